/*
 * Maps each server operation the client uses to a full URL by joining one of three bases, DJ, PT
 * or ZC, with a relative path held in a private constant. Every public getter takes no arguments,
 * keeps no state and returns base plus path, so each call builds a fresh string; only welcomevideo
 * is computed once. The paths carry no leading slash, so each base must end in one. Which base a
 * getter uses is fixed in its body and does not follow the path's prefix, so two getters can share
 * a path and differ only by host.
 */
package com.vellalor.client.tools;

/**
 * network service API paths management
 */
public class URLManager {

    /**
     * Each default ends with a slash because the paths start without one; a property value given
     * without it runs host and path together, e.g. a base ending in .example joined with
     * customersv2/account gives .examplecustomersv2/account.
     */
    private static final String DJ_APP_SERVER_URL = System.getProperty("dj.server.url", "https://adminv3.example/");
    private static final String PT_APP_SERVER_URL = System.getProperty("pt.server.url", "https://shansong.example/");
    private static final String ZC_APP_SERVER_URL = System.getProperty("zc.server.url", "https://zhuanche.example/");

    /**
     * Joined verbatim to a base. Some paths end in their own version segment such as /v1 or /v3,
     * so a different endpoint version means editing the constant, not the base.
     */
    private static final String getdjprice = "customersv1/get_price/v1";//代驾定价
    private static final String getcharge = "customersv1/charge";//代驾追加费用
    private static final String getmyvouchers = "customersv1/get_my_vouchers";//坐标代金券
    private static final String getmyvouchersused = "customersv1/get_my_vouchers_used";//最近代金券
    private static final String getorderhistory = "customersv1/get_order_history/v1";//计算历史
    private static final String getinviteinfo = "androidcustomers/get_invite_info";//邀请好友
    private static final String ordercomment = "androidcustomers/comment/v1";//订单评价
    private static final String feedback = "androidcustomers/feedback/v1";//意见反馈
    private static final String getptorderhistory = "androidcustomers/get_order_history";//跑腿历史订单
    private static final String getcurrentorders = "androidcustomers/get_current_orders";//当前计算
    private static final String balancepayorder = "customersv1/balance_pay_order";//余额订单代驾
    private static final String ptbalancepayorder = "androidcustomers/balance_pay_order";//余额订单跑腿
    private static final String chargefororder = "customersv2/charge_for_order";//  代驾支付
    private static final String ptchargefororder = "customersv1/charge_for_order";//  跑腿支付
    private static final String customer_cancel_order = "customersv1/customer_cancel_order";//代驾消单
    private static final String djcancel_order = "orders/customer_cancel_order";//代驾消单
    private static final String ptcancel_order = "knight_orders/customer_cancel_order";//跑腿消单
    private static final String check_order_status = "androidcustomers/check_order_status";//定单状态查询
    private static final String checkorderstatus = "androidcustomers/check_order_status";//定单状态查询
    private static final String get_slides = "customersv1/get_slides";//首页数据
    private static final String get_pay_info = "customersv1/get_pay_info";//查询支付方式
    private static final String get_order_by_id = "customersv1/get_order_by_id";//查询定单详情
    private static final String order_oneclick = "customersv2/order_oneclick/v3";//预约代驾


    /* 乘客端 */
    private static final String login = "androidcustomers/account_verify/v1";// 用户登录
    private static final String balance_pay_create_order = "androidcustomers/balance_pay_create_order";// 跑腿下单
    private static final String charge_for_create_order = "androidcustomers/charge_for_create_order";// 跑腿追加费用
    private static final String charge_for_create_list = "androidcustomers/charge_for_create_list";// 搜红包
    private static final String balance_pay_create_list = "androidcustomers/balance_pay_create_list";//查询红包
    private static final String balance_pay_difference = "androidcustomers/balance_pay_difference";//支付差价
    private static final String charge_for_difference = "customersv1/charge_for_difference";//支付差价
    private static final String getprice = "androidcustomers/get_price_new";//跑腿定价
    private static final String getnotifications = "androidcustomers/get_notifications";   // 获取通知消息

    private static final String order_car = "androidcustomers/order_car"; // 专车预约
    private static final String get_car_price = "androidcustomers/get_car_price"; // 专车预约获取价格

    private static final String get_order_now = "androidcustomers/get_order_now"; // 立即用车单
    private static final String my_carorder = "androidcustomers/my_carorder";   // 专车当前订单和历史订单
    private static final String balance_pay_car_order = "androidcustomers/balance_pay_car_order"; // 专车余额支付

    /* 新版本接口 */
    private static final String charge_for_car_order1 = "customersv1/charge_for_car_order";
    private static final String zccancelorder = "car_orders/customer_cancel_order";
    private static final String ordercitycar = "customersv1/order_car";
    private static final String customer_check_update = "customersv2/customer_check_update";
    private static final String get_route_lines = "customersv1/get_route_lines";
    private static final String get_order_now1 = "customersv1/get_order_now"; // 立即订车

    private static final String getpricebyorderid = "androidcustomers/get_price_by_order_id";  //返回完成单费用
    private static final String account = "customersv2/account";        //个人中心
    private static final String ptxdorders = "androidcustomers/order_new";
    private static final String get_keep_driver = "customersv2/get_keep_driver";
    private static final String keep_driver = "customersv2/keep_driver";
    private static final String cancel_keep_driver = "customersv2/cancel_keep_driver";
    private static final String get_driver_by_id = "customersv2/get_driver_by_id";
    private static final String route_lines = "customersv2/get_route_lines";    //专车站点
    private static final String city_order = "customersv2/city_order";    //专车订单
    private static final String zccharge_for_order = "customersv1/charge_for_order";// 专车支付
    private static final String balancepaycityorder = "customersv1/balance_pay_car_order";// 专车支付
    private static final String get_customer_invoice = "customersv2/get_customer_invoice";// 代驾发票记录
    private static final String fresh_customer_info = "customersv2/fresh_customer_info";// 刷新用户信息
    private static final String customer_invoice = "customersv2/customer_invoice";// 代驾发票申请
    private static final String getTypeVouchers = "customersv1/get_my_vouchers_pay";// 获取可用抵用券（下单）
    private static final String customer_sign_invoice = "customersv2/customer_sign_invoice";// 代驾发票申请
    private static final String get_current_orders = "androidcustomers/get_current_orders_new";// 获取我的订单（下单）
    private static final String get_comments = "androidcustomers/get_comments";//司机的评论
    private static final String get_djprice = "customersv1/get_price_for_app";//代驾定价
    private static final String getnotificationsid = "customersv2/get_notifications_id";//获取消息
    private static final String get_branchs_phone = "androidcustomers/get_branchs_phone";//获取城市客服


    //电子发票记录
    public static String getCustomer_invoice() {
        // The bases are read from the system properties dj.server.url, pt.server.url and
        // zc.server.url when this class loads, defaulting to the hosts above.
        return DJ_APP_SERVER_URL + customer_invoice;
    }
    //电子发票记录
    public static String getCustomer_invoice_hist() {
        return DJ_APP_SERVER_URL + get_customer_invoice;
    }
    //电子发票记录
    public static String getCustomer_sign_invoice() {
        return DJ_APP_SERVER_URL + customer_sign_invoice;
    }
    // 路线预约
    public static String getKeep_driver() {
        return DJ_APP_SERVER_URL + keep_driver;
    }
    // 取消路线预约
    public static String getCancel_keep_driver() {
        return DJ_APP_SERVER_URL + cancel_keep_driver;
    }
    /* 预约代驾列表，和路线是一个关联 */
    public static String get_keep_driver() {
        return DJ_APP_SERVER_URL + get_keep_driver;
    }
    // 常驻司机信息
    public static String get_driver_by_id() {
        return DJ_APP_SERVER_URL + get_driver_by_id;
    }
    // 版本更新
    public static String customer_check_update() {
        return DJ_APP_SERVER_URL + customer_check_update;
    }

    // 会员中心，余额中心
    public static String getAccount() {
        // Joins customersv2/account to the DJ base; the private constant account here is unrelated
        // to the preference key of the same name in Constants.
        return DJ_APP_SERVER_URL + account;
    }
    /* 代驾版本首页接口&个人中心 ---- latitude longitude */
    public static String getLogin() {
        return DJ_APP_SERVER_URL + login;
    }
    // 获取消息
    public static String getNotificationsid() {
        return DJ_APP_SERVER_URL + getnotificationsid;
    }
    // 000获取城市客服电话
    public static String getbranchs_phone() {
        return DJ_APP_SERVER_URL + get_branchs_phone;
    }
    // 000刷新用户余额
    public static String freshcustomerinfo() {
        return DJ_APP_SERVER_URL + fresh_customer_info;
    }
    // 获取系统消息 ---- customer_id
    public static String getNotifications() {
        return DJ_APP_SERVER_URL + getnotifications;
    }
    // 代驾定价
    public static String getDJprice() {
        // get_djprice and getdjprice are different paths: this one is
        // customersv1/get_price_for_app, while getDaijiaprice below uses customersv1/get_price/v1.
        return  DJ_APP_SERVER_URL + get_djprice;
    }
    /* 代驾版立即呼叫，判断距离-获取预计里程 ----
    customer_id latitude longitude */
    public static String getDaijiaprice() {
        return  DJ_APP_SERVER_URL + getdjprice;
    }
    /* 代驾版等待司机延时，和追加费用一样
      ---- orderNo */
    public static String getCharge() {
        return  DJ_APP_SERVER_URL + getcharge;
    }
    /* 代驾版全部优惠券
    ---- customer_id */
    public static String getTypeVouchers() {
        return  PT_APP_SERVER_URL + getTypeVouchers;
    }
    /* 代驾版全部优惠券
    ---- customer_id */
    public static String getMyvouchers() {
        return  DJ_APP_SERVER_URL + getmyvouchers;
    }
    /* 代驾版最近使用的优惠券
    ---- customer_id customer_id */
    public static String getMyvouchersused() {
        return  DJ_APP_SERVER_URL + getmyvouchersused;
    }
    /* 代驾版历史订单
    ---- customer_id status_id */
    public static String getOrderhistory() {
        return  DJ_APP_SERVER_URL + getorderhistory;
    }
    /* 代驾版评论
    ---- ordercomment orderId comment stars isLower30 ratingIds:1,2*/
    public static String getOrdercomment() {
        return  DJ_APP_SERVER_URL + ordercomment;
    }
    // 0000意见反馈
    public static String getFeedback() {
        return  DJ_APP_SERVER_URL + feedback;
    }
    /* 代驾版邀请好友
     ---- */
    public static String getInviteinfo() {
        return  DJ_APP_SERVER_URL + getinviteinfo;
    }
    // 000获取代驾司机评论
    public static String getDrivercomments() {
        return  DJ_APP_SERVER_URL + get_comments;
    }
    /* 代驾版当前订单 ---- customer_id */
    public static String getCurrentorders() {
        // Uses the constant getcurrentorders; the similarly named get_current_orders holds a
        // different path ending in _new and is returned by getPtcurrent_orders on the PT base.
        return  DJ_APP_SERVER_URL + getcurrentorders;
    }
    /* 代驾版支付订单 ---- orderNo amount pay_way isCredits:-1 */
    public static String getBalancepayorder() {
        return  DJ_APP_SERVER_URL + balancepayorder;
    }
    // 代驾版微信支付
    public static String getCharge_for_order() {
        return  DJ_APP_SERVER_URL + chargefororder;
    }
    // 代驾版取消订单
    public static String getCancel_order() {
        // Sends orders/customer_cancel_order, not the customersv1 path in customer_cancel_order;
        // that one is joined to the ZC base by getZCcustomercancelorder.
        return  DJ_APP_SERVER_URL + djcancel_order;
    }
    // 代驾版查询订单状态 ---- order_id
    public static String getCheck_order_status() {
        // Same relative path as getPTCheck_order_status, since checkorderstatus and
        // check_order_status hold equal strings; only the base differs, DJ here and PT there.
        return  DJ_APP_SERVER_URL + checkorderstatus;
    }
    // 获取首页数据
    public static String getSlides() {
        return  DJ_APP_SERVER_URL + get_slides;
    }
    /* 查询订单状态 */
    public static String getOrder_by_id() {
        return DJ_APP_SERVER_URL + get_order_by_id;
    }
    // 打地址下单
    public static String getOrder_oneclick() {
        return DJ_APP_SERVER_URL + order_oneclick;
    }
    /* 跑腿版历史订单 */
    public static String getPtOrderhistory() {
        return  PT_APP_SERVER_URL + getptorderhistory;
    }
    /* 跑腿定价 */
    public static String getPtprice() {
        return  PT_APP_SERVER_URL + getprice;
    }
    // 0000当前订单
    public static String getPtcurrent_orders() {
        // Despite the constant's name the path is androidcustomers/get_current_orders_new.
        return  PT_APP_SERVER_URL + get_current_orders;
    }
    // 跑腿下单 custSend custSndPhon custAddrSend custRec custRcvPhon custAddrRec
    public static String getPtXiadanorder() {
        // Joins androidcustomers/order_new to the PT base.
        return  PT_APP_SERVER_URL + ptxdorders;
    }
    /* 跑腿创建订单 orderNo */
    public static String getPtbalance_pay_create_order() {
        return  PT_APP_SERVER_URL + balance_pay_create_order;
    }
    /* 跑腿追加费用微信支付 orderNo pluschrgAmn:1 */
    public static String getPtcharge_for_create_order() {
        return  PT_APP_SERVER_URL + charge_for_create_order;
    }
    /* 跑腿追加费用微信支付用 orderNo  */
    public static String getPtcharge_for_create_list() {
        return  PT_APP_SERVER_URL + charge_for_create_list;
    }
    /* 跑腿查询红包 orderNo */
    public static String getPtbalance_pay_create_list() {
        return  PT_APP_SERVER_URL + balance_pay_create_list;
    }
    // 跑腿订单状态
    public static String getPTCheck_order_status() {
        return PT_APP_SERVER_URL + check_order_status;
    }

    // 跑腿取单
    public static String getPTcancel_order() {
        return  PT_APP_SERVER_URL + ptcancel_order;
    }

    // 跑腿余额支付
    public static String getPTBalancepayorder() {
        return PT_APP_SERVER_URL + ptbalancepayorder;
    }
    // 跑腿支付差价余额 orderNo amount pay_way isCredits
    public static String getPTbalance_pay_difference() {
        // Balance payment of a price difference; getPTcharge_for_difference is the matching charge
        // path, served from customersv1 rather than androidcustomers.
        return  PT_APP_SERVER_URL + balance_pay_difference;
    }
    // 跑腿微信支付 orderno
    public static String getPTCharge_for_order() {
        // Shares customersv1/charge_for_order with getZCcharge_for_order, so the two URLs differ
        // only by host; if both bases are set to the same value they become identical.
        return  PT_APP_SERVER_URL + ptchargefororder;
    }
    // 跑腿支付差价微信 orderNo totalFee:1
    public static String getPTcharge_for_difference() {
        return  PT_APP_SERVER_URL + charge_for_difference;
    }
    /* 根据of订单号获取计算详情 */
    public static String getPTpricebyorderid() {
        return  PT_APP_SERVER_URL + getpricebyorderid;
    }
    // 专车下单 （选择接送点）orderNo
    public static String getZCorder_car() {
        // Uses the androidcustomers order_car path; getZCordercitycar joins the customersv1
        // order_car path to the same base.
        return ZC_APP_SERVER_URL + order_car;
    }
    public static String getZCcancel_order() {
        // Cancels through car_orders/customer_cancel_order; getZCcustomercancelorder returns the
        // customersv1 cancel path on the same base, so the caller chooses between them.
        return  ZC_APP_SERVER_URL + zccancelorder;
    }
    /* 专车支付微信支付 */
    public static String getZCcharge_for_order() {
        return  ZC_APP_SERVER_URL + zccharge_for_order;
    }
    // 专车支付余额支付
    public static String getZCbalance_pay() {
        // Uses androidcustomers/balance_pay_car_order; getZCbalance_paycity ends in the same
        // segment but under customersv1.
        return  ZC_APP_SERVER_URL + balance_pay_car_order;
    }
    // 专车预约获取价格
    public static String getZCcar_price() {
        return ZC_APP_SERVER_URL + get_car_price;
    }
    // 立即用车单
    public static String getZCorder_now() {
        // Older immediate-order path under androidcustomers; getZCorder_now1 gives the customersv1
        // one on the same base.
        return ZC_APP_SERVER_URL + get_order_now;
    }
    // 专车当前订单和历史订单
    public static String getZCcarorder() {
        return ZC_APP_SERVER_URL + my_carorder;
    }
    // 获取路线站点
    public static String getZCroutelines() {
        // Uses customersv1/get_route_lines, while getPTget_route_lines joins
        // customersv2/get_route_lines to the PT base.
        return ZC_APP_SERVER_URL + get_route_lines;
    }
    // 城市专车下单
    public static String getZCordercitycar() {
        return ZC_APP_SERVER_URL + ordercitycar;
    }
    // 取单
    public static String getZCcustomercancelorder() {
        return  ZC_APP_SERVER_URL + customer_cancel_order;
    }
    // 立即订车 orderNo
    public static String getZCorder_now1() {
        return  ZC_APP_SERVER_URL + get_order_now1;
    }
    // 支付 orderNo amount
    public static String getZCpayinfo() {
        // Joins customersv1/get_pay_info to the ZC base.
        return  ZC_APP_SERVER_URL + get_pay_info;
    }
    // 新版专车支付
    public static String getZCchargeforcarorder() {
        // Uses the customersv1 charge_for_car_order path, distinct from the charge_for_order path
        // in getZCcharge_for_order.
        return ZC_APP_SERVER_URL + charge_for_car_order1;
    }
    // ------- 新版本统一接口 -- 统一订单支付余额
    public static String getZCbalance_paycity() {
        return ZC_APP_SERVER_URL + balancepaycityorder;
    }
    // 跑腿路线站点
    public static String getPTget_route_lines() {
        return PT_APP_SERVER_URL + route_lines;
    }
    // 城市跑腿预约
    public static String getPTcity_order() {
        // Joins customersv2/city_order to the PT base.
        return PT_APP_SERVER_URL + city_order;
    }
    public static final String welcomevideo = ZC_APP_SERVER_URL + "welcome/video";

}
