/*
 * Keeps a static list of live activities and wraps navigation to the app's screens. Lookups walk
 * the list by exact class, and getActivity scans from the end so it returns the most recently
 * added match. Each getInstance call makes a new wrapper around the given activity, whose context
 * starts every screen. Most goto methods pass their string extras as key, value pairs through go;
 * the map, JSON and result-returning cases build their intents in their own ways.
 */
package com.vellalor.client.tools;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.activity.AActivity;
import com.vellalor.client.activity.AbuotUsActivity;
import com.vellalor.client.activity.AgreementActivity;
import com.vellalor.client.activity.CouponsActivity;
import com.vellalor.client.activity.CurrentOrdActivity;
import com.vellalor.client.activity.DriverMessActivity;
import com.vellalor.client.activity.FeedBackActivity;
import com.vellalor.client.activity.HistoryOrdActivity;
import com.vellalor.client.activity.KnightWhereActivity;
import com.vellalor.client.activity.LoginActivity;
import com.vellalor.client.activity.MyCompreActivity;
import com.vellalor.client.activity.MyDriCollActivity;
import com.vellalor.client.activity.MyInvoiceActivity;
import com.vellalor.client.activity.PTCityLineActivity;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.activity.PayOrdActivity;
import com.vellalor.client.activity.PayPTOrderActivity;
import com.vellalor.client.activity.PriceListActivity;
import com.vellalor.client.activity.RechargeActivity;
import com.vellalor.client.activity.SpreadActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.activity.WebViewActivity;
import com.vellalor.client.activity.ZCCityLineActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面跳转，以及当前存活界面的栈（BaseActivity创建时加入，销毁时移除）
 */
public class ActivityJumpControl {
    /**
     * Shared by all wrappers and not synchronized; each activity stays referenced here until
     * removeActivity runs.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Starts each screen, and receives results from startActivityForResult.
     */
    private Activity activity;

    private ActivityJumpControl(Activity activity) {
        this.activity = activity;
    }

    public static ActivityJumpControl getInstance(Activity activity) {
        // A fresh wrapper per call, not a shared instance, so it lives only as long as the caller
        // keeps it.
        return new ActivityJumpControl(activity);
    }

    public static void addActivity(Activity activity) {
        // Duplicates are allowed; List.remove drops only the first match, so adding the same
        // activity twice needs two removes.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static boolean isActivityExist(Class<?> cls) {
        for (Activity act : activities) {
            // Exact class match, so a subclass of cls does not count.
            if (act.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /** 最近打开的该类界面，没有时为null */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                return (T) activities.get(i);
            }
        }
        return null;
    }

    /** 关闭所有界面 */
    public static void removeAllActivity() {
        // Iterates a copy, so a removeActivity call made during the loop cannot break the
        // iteration.
        for (Activity act : new ArrayList<>(activities)) {
            // Activities already finishing are skipped instead of being finished again.
            if (!act.isFinishing()) {
                act.finish();
            }
        }
        // Emptied at once rather than waiting for each activity's own removal.
        activities.clear();
    }

    private void go(Class<?> cls, String... extras) {
        Intent intent = new Intent(activity, cls);
        // Pairs are read in order; an odd trailing key is ignored, e.g. ("a", "1", "b") puts only
        // a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.startActivity(intent);
    }

    public void gotoLoginActivity() {
        go(LoginActivity.class);
    }

    public void gotoAbuotUsActivity() {
        go(AbuotUsActivity.class);
    }

    public void AgreementActivity() {
        go(AgreementActivity.class);
    }

    /** actiontype: myacc 账户, callcenter 客服, set 设置 */
    public void gotoMyCompreActivity(String actiontype) {
        go(MyCompreActivity.class, "actiontype", actiontype);
    }

    /** action_type: driver/knight/car；order_type "0" 从接口获取，其他从野狗获取 */
    public void gotoCurrentOrdActivity(String action_type, String order_type) {
        go(CurrentOrdActivity.class, "action_type", action_type, "order_type", order_type);
    }

    public void gotoWaitingDriverActivity(String action_type, String order_id) {
        go(WaitingDriverActivity.class, "action_type", action_type, "order_id", order_id);
    }

    /** 配送员位置 */
    public void gotoKnightOrderActivity(String order_id) {
        go(KnightWhereActivity.class, "order_id", order_id);
    }

    /** 系统消息 */
    public void gotoSysMessActivity(String city) {
        go(AActivity.class, "city", city);
    }

    /** message：bwm/dpd 下单参数（subtotal、good_weight、is_share_order 等） */
    public void gotoPayPTOrderActivity(String actiontype, String knight_id, String order_id, Map<String, String> message) {
        Intent intent = new Intent(activity, PayPTOrderActivity.class);
        intent.putExtra("actiontype", actiontype);
        intent.putExtra("knight_id", knight_id);
        intent.putExtra("order_id", order_id);
        if (message != null) {
            // Copied into a HashMap because putExtra needs a Serializable value and Map itself is
            // not one.
            intent.putExtra("message", new HashMap<>(message));
        }
        activity.startActivity(intent);
    }

    public void gotoDriverMessActivity(String drivermess, String lat, String lng, String phone, Map<String, String> params) {
        // params is serialized to a JSON string with fastjson, so the receiver has to parse it
        // back.
        go(DriverMessActivity.class, "drivermess", drivermess, "lat", lat, "lng", lng, "phone", phone,
                "params", JSON.toJSONString(params));
    }

    public void gotoPayOrdActivity(String action_type, String order_id, String order) {
        go(PayOrdActivity.class, "action_type", action_type, "order_id", order_id, "order", order);
    }

    /** type: bws/bwm/dpd；price、shareprice为价格表json */
    public void gotoPTFillInActivity(String type, String price, String shareprice) {
        go(PTFillInActivity.class, "type", type, "price", price, "shareprice", shareprice);
    }

    public void gotoCouponsActivity(String type, int requestCode) {
        Intent intent = new Intent(activity, CouponsActivity.class);
        intent.putExtra("type", type);
        // The result comes back to the wrapped activity's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public void gotoWebViewActivity(String url) {
        go(WebViewActivity.class, "url", url);
    }

    /** 车内视频 */
    public void gotoWebViewInCarActivity(String url) {
        // Same target and extra as gotoWebViewActivity.
        go(WebViewActivity.class, "url", url);
    }

    public void gotoPriceListActivity(String type) {
        go(PriceListActivity.class, "type", type);
    }

    public void gotoPriceListSubActivity() {
        // Opens the price list with type "dj".
        gotoPriceListActivity("dj");
    }

    public void gotoHistoryOrdActivity(String type) {
        go(HistoryOrdActivity.class, "type", type);
    }

    public void gotoHistoryOrdSubActivity() {
        // Opens the order history with type "dj".
        gotoHistoryOrdActivity("dj");
    }

    public void gotoSpreadActivity() {
        go(SpreadActivity.class);
    }

    public void gotoMyInvoiceActivity() {
        go(MyInvoiceActivity.class);
    }

    public void gotoFeedBackActivity() {
        go(FeedBackActivity.class);
    }

    public void gotoMyDriCollActivity() {
        go(MyDriCollActivity.class);
    }

    public void gotoZCCityLineActivity() {
        go(ZCCityLineActivity.class);
    }

    public void gotoPTCityLineActivity() {
        go(PTCityLineActivity.class);
    }

    /** 各参数为"1"时表示开通该充值方式 */
    public void gotoRechargeActivity(String wechat_pay, String alipay, String unionpay, String mini_charge) {
        // Each flag travels as its own string extra.
        go(RechargeActivity.class, "wechat_pay", wechat_pay, "alipay", alipay, "unionpay", unionpay, "mini_charge", mini_charge);
    }
}
