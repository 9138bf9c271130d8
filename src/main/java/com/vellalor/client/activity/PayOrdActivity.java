/*
 * Shows the charges of a finished order and pays them from the account balance, an online channel,
 * or both. initDatas sums the driving and waiting charges into payable, shows the cached user info
 * at once, and then refreshes it from the server. upuserinfo and each balance toggle rerun
 * upordpaydata, which keeps needpay and the selected online channel consistent. The pay button
 * sends a balance-only payment when the balance covers everything; otherwise it requests online
 * payment parameters for the remainder. cangotopay blocks a second request while one is running.
 * action_type "car" switches the order-id key and both endpoints to their car variants.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.R;
import com.vellalor.client.entity.UserInfo;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.TimeUtils;
import com.vellalor.client.tools.URLManager;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾/专车订单支付：余额、微信、支付宝
 */
public class PayOrdActivity extends BaseActivity {
    @BindView(R.id.payord_orderid)
    TextView payordOrderid;
    @BindView(R.id.payord_charges)
    TextView payordCharges;
    @BindView(R.id.payord_subtotal)
    TextView payordSubtotal;
    @BindView(R.id.payord_yue)
    TextView payordYue;
    @BindView(R.id.payord_payofwx)
    TextView payordPayofwx;
    @BindView(R.id.payord_payofzfb)
    TextView payordPayofzfb;
    @BindView(R.id.payord_restpay)
    TextView payordRestpay;

    /**
     * action_type chooses between the car and the other order endpoints; order_id and the order
     * JSON come from the launching intent.
     */
    private String customer_id = "", action_type = "", order_id = "";
    /**
     * wechat_pay and alipay are "1"/"0" switches from the user info. usercredit is the balance
     * formatted to one decimal. zffs holds the chosen online channel: "wx", "alipay" or "" for
     * none.
     */
    private String usercredit = "0", wechat_pay = "0", alipay = "0", zffs = "";
    /**
     * payable is the full order total; needpay is what remains for online payment after any
     * balance and is clamped so it never goes below 0.
     */
    private double payable = 0, needpay = 0;
    /**
     * Cleared while a payment request runs and set again in its onFinish, so repeated taps cannot
     * start two payments.
     */
    private boolean cangotopay = true;

    @Override
    protected int bindLayout() {
        return R.layout.payord_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        Intent intent = getIntent();
        action_type = intent.getStringExtra("action_type");
        order_id = intent.getStringExtra("order_id");
        com.alibaba.fastjson.JSONObject order = JSON.parseObject(intent.getStringExtra("order"));
        // fastjson's getDoubleValue yields 0 for a missing charge, so payable is the sum of
        // whichever charges the order carries.
        double driving_charge = order.getDoubleValue("driving_charge");
        double waiting_charge = order.getDoubleValue("waiting_charge");
        payable = driving_charge + waiting_charge;
        payordOrderid.setText("订单号：" + order_id);
        payordCharges.setText("行驶" + order.getString("distance") + "公里  里程费" + FutileUtils.getbignum(driving_charge + "", 1)
                + "元  等待费" + FutileUtils.getbignum(waiting_charge + "", 1) + "元");
        payordSubtotal.setText(Html.fromHtml("总价：<font color='#3b3b3b'>" + FutileUtils.getbignum(payable + "", 1) + "元</font>"));
        // The cached login JSON fills the screen immediately; freshcustomerinfo then replaces it
        // with the server's current balance.
        upuserinfo(FutileUtils.getValue(context, "json"));
        freshcustomerinfo();
    }

    private void upuserinfo(String loginjson) {
        UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
        wechat_pay = userInfo.getWechat_pay();
        alipay = userInfo.getAlipay();
        usercredit = FutileUtils.getbignum(userInfo.getCredit(), 1);
        payordYue.setText(Html.fromHtml("余额支付：<font color='#3b3b3b'>(剩余￥" + usercredit + ")</font>"));
        // Balance payment starts selected only when the balance is positive.
        payordYue.setSelected(Double.parseDouble(usercredit) > 0);
        // Recalculates the remainder whenever the balance or channel flags change.
        upordpaydata();
    }

    @OnClick({R.id.payord_back, R.id.payord_yue, R.id.payord_payofwx, R.id.payord_payofzfb, R.id.payord_gotopay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.payord_back:
                finish();
                break;
            case R.id.payord_yue:
                payordYue.setSelected(!payordYue.isSelected());
                upordpaydata();
                break;
            case R.id.payord_payofwx:
                // A channel that is switched off for this user cannot be picked; picking one
                // deselects the other, so at most one online channel is active.
                if (wechat_pay.equals("0")) {
                    showMessage("未开通微信支付!");
                    return;
                }
                zffs = "wx";
                payordPayofwx.setSelected(true);
                payordPayofzfb.setSelected(false);
                break;
            case R.id.payord_payofzfb:
                if (alipay.equals("0")) {
                    showMessage("未开通支付宝支付!");
                    return;
                }
                zffs = "alipay";
                payordPayofzfb.setSelected(true);
                payordPayofwx.setSelected(false);
                break;
            case R.id.payord_gotopay:
                if (!cangotopay) {
                    showMessage("正在支付!请稍后...");
                    return;
                }
                // With balance off, the whole needpay goes online with balance "0". With balance
                // on and a shortfall, the shortfall goes online together with the credit as
                // balance, but only if a channel is chosen. When the balance covers everything,
                // the full payable is paid from the balance. For example, payable 50 with credit
                // 30 sends 20 online; credit 80 pays 50 from the balance.
                if (!payordYue.isSelected() && !payordPayofwx.isSelected() && !payordPayofzfb.isSelected()) {
                    dialogdefault("温馨提示", "请选择支付方式!", "确定", "", null, null);
                    return;
                }
                if (!payordYue.isSelected()) {
                    getCharge_for_order(needpay, "0");
                } else if (needpay > 0) {
                    if (payordPayofwx.isSelected() || payordPayofzfb.isSelected()) {
                        getCharge_for_order(needpay, usercredit);
                    } else {
                        dialogdefault("温馨提示", "余额不足,请选择支付方式!", "确定", "", null, null);
                    }
                } else {
                    getBalancepayorder(payable + "");
                }
                break;
        }
    }

    private void upordpaydata() {
        // Example: payable 50 and credit 30 with balance on leaves 20 for online payment; credit
        // 80 gives -30, which the else branch clamps to 0.
        needpay = payordYue.isSelected() ? payable - Double.parseDouble(usercredit) : payable;
        if (needpay > 0) {
            // 余额不够时默认选中已开通的在线支付方式
            if (zffs.equals("")) {
                // An earlier explicit choice is kept; otherwise wx is preferred over alipay when
                // both are enabled, and neither is picked when both are off.
                zffs = wechat_pay.equals("1") ? "wx" : alipay.equals("1") ? "alipay" : "";
            }
            payordPayofwx.setSelected(zffs.equals("wx"));
            payordPayofzfb.setSelected(zffs.equals("alipay"));
        } else {
            // The balance covers the order, so any online choice is cleared and the pay button
            // will take the balance-only path.
            needpay = 0;
            zffs = "";
            payordPayofwx.setSelected(false);
            payordPayofzfb.setSelected(false);
        }
        // The amount shown is needpay with one decimal, so it is the sum the pay button will
        // request online.
        payordRestpay.setText(Html.fromHtml("￥<font color='#36b3a2'><big><big>" + FutileUtils.getbignum("" + needpay, 1) + "</big></big></font>"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This screen only reads and clears the shared Constants.wxpayok flag; when the flag is
        // true on resume, it is reset so a later visit is not affected, and the screen closes.
        if (Constants.wxpayok) {
            Constants.wxpayok = false;
            finish();
        }
    }

    private void addorderid(RequestParams params) {
        params.addFormDataPart("c_id", customer_id);
        // Car orders send the id under car_order_id; all others send it as order_id.
        params.addFormDataPart(action_type.equals("car") ? "car_order_id" : "order_id", order_id);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
    }

    //刷新用户余额
    private void freshcustomerinfo() {
        // Without a network the screen keeps using the cached user info already shown.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.freshcustomerinfo(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    if (obj.getString("result").equals("pass")) {
                        // The response is saved back under "json" so later reads of that key see
                        // the fresh balance, then it is shown here.
                        FutileUtils.saveValue(activity, "json", obj.toString());
                        upuserinfo(obj.toString());
                    }
                } catch (JSONException e) {
                    // A parse failure, like any failed request in this callback, is silent and
                    // leaves the cached values on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    //余额支付
    private void getBalancepayorder(String balance) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        addorderid(params);
        // Called with the full payable as a string, since this path is used only when the balance
        // covers the whole order.
        params.addFormDataPart("balance", balance);
        String url = action_type.equals("car") ? URLManager.getZCbalance_paycity() : URLManager.getBalancepayorder();
        // Set before posting so a second tap sees the payment as running.
        cangotopay = false;
        LogUtil.showELog(TAG, "余额支付>>url:" + url + " params:" + params.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "余额支付订单>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        showMessage("支付成功!");
                        finish();
                    } else {
                        showMessage("" + obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage("支付失败...请联系客服");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
                dismissloading();
                cangotopay = true;
            }
        });
    }

    //在线支付：获取支付参数后调起微信或支付宝
    private void getCharge_for_order(double val, String balance) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // zffs "wx" maps to pay_style 1; anything else, including "alipay", maps to 2.
        final String pay_style = zffs.equals("wx") ? "1" : "2";
        // For pay_style 1 the amount is 100 times val formatted by getbignum with no decimals, so
        // 20.5 becomes 2050; pay_style 2 sends val as Java prints it, for example 20.5.
        String total_fee = pay_style.equals("1") ? FutileUtils.getbignum("" + 100 * val, 0) : "" + val;
        RequestParams params = new RequestParams(this);
        // The token is the md5 of the same time string sent as "time", so both must come from this
        // one call.
        String nowtime = TimeUtils.getnowtimedata();
        params.addFormDataPart("time", nowtime);
        params.addFormDataPart("token", FutileUtils.md5(nowtime));
        params.addFormDataPart("pay_style", pay_style);
        addorderid(params);
        params.addFormDataPart("amount", total_fee);
        params.addFormDataPart("balance", balance);
        // pay_for tells the server the order kind: 2 for car orders, 1 otherwise.
        params.addFormDataPart("pay_for", action_type.equals("car") ? "2" : "1");
        String url = action_type.equals("car") ? URLManager.getZCchargeforcarorder() : URLManager.getCharge_for_order();
        cangotopay = false;
        LogUtil.showELog(TAG, "在线支付>>url:" + url + " params:" + params.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "在线支付订单>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        // The whole response goes to payByWechat, which reports failure by
                        // returning false; for pay_style 2 only the "alipay" field is handed to
                        // payByAlipay.
                        if (pay_style.equals("1")) {
                            if (!payByWechat(obj)) {
                                showMessage("支付失败");
                            }
                        } else {
                            payByAlipay(obj.getString("alipay"), "支付");
                        }
                    } else {
                        showMessage(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
                dismissloading();
                // Re-enables the pay button once the request ends, whether it succeeded or not.
                cangotopay = true;
            }
        });
    }
}
