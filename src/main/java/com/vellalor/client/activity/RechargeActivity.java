/*
 * Lets the user top up a balance. The intent extras decide which payment options appear, the
 * amount typed in is checked against a minimum, and a form post asks the server to create a
 * charge. The reply is handed to the base class's payByWechat or payByAlipay. A WeChat success is
 * picked up later in onResume through the shared static flag Constants.wxpayok. The cangotopay
 * field blocks a second post while one is still running; it is cleared just before the post and
 * set again in onFinish.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.client.R;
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
 * 余额充值：金额不低于mini_charge，开通的支付方式（标志为"1"）
 */
public class RechargeActivity extends BaseActivity {
    @BindView(R.id.recharge_amount)
    EditText rechargeAmount;
    @BindView(R.id.recharge_payofwx)
    TextView rechargePayofwx;
    @BindView(R.id.recharge_payofzfb)
    TextView rechargePayofzfb;

    /**
     * These "0" defaults are replaced in initDatas by the intent extras, which can be null when an
     * extra is absent. Every check uses "1".equals(...), so a null counts as not enabled.
     */
    private String wechat_pay = "0";
    private String alipay = "0";
    /**
     * Kept as text. The minimum is parsed only at submit, and only after a null and empty check,
     * so an absent minimum skips that rule.
     */
    private String mini_charge = "0";
    /**
     * True when no charge request is pending.
     */
    private boolean cangotopay = true;

    @Override
    protected int bindLayout() {
        return R.layout.recharge_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        Intent intent = getIntent();
        wechat_pay = intent.getStringExtra("wechat_pay");
        alipay = intent.getStringExtra("alipay");
        mini_charge = intent.getStringExtra("mini_charge");
        rechargeAmount.setHint("请输入充值金额（最低" + mini_charge + "元）");
        rechargePayofwx.setVisibility("1".equals(wechat_pay) ? View.VISIBLE : View.GONE);
        rechargePayofzfb.setVisibility("1".equals(alipay) ? View.VISIBLE : View.GONE);
        // If both methods are enabled, WeChat is preselected. If neither is, both views are
        // hidden, so submit later stops at "请选择支付方式!".
        if ("1".equals(wechat_pay)) {
            rechargePayofwx.setSelected(true);
        } else if ("1".equals(alipay)) {
            rechargePayofzfb.setSelected(true);
        } else {
            showMessage("未开通在线充值!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static shared state. Clearing it before finish means one success produces
        // one message, and a later resume does not finish the screen again.
        if (Constants.wxpayok) {
            Constants.wxpayok = false;
            showMessage("充值成功");
            finish();
        }
    }

    @OnClick({R.id.recharge_back, R.id.recharge_payofwx, R.id.recharge_payofzfb, R.id.recharge_gotopay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.recharge_back:
                finish();
                break;
            case R.id.recharge_payofwx:
                // The two selections are kept mutually exclusive because getCharge picks the
                // method from rechargePayofwx alone.
                rechargePayofwx.setSelected(true);
                rechargePayofzfb.setSelected(false);
                break;
            case R.id.recharge_payofzfb:
                rechargePayofzfb.setSelected(true);
                rechargePayofwx.setSelected(false);
                break;
            case R.id.recharge_gotopay:
                if (!cangotopay) {
                    showMessage("正在支付!请稍后...");
                    return;
                }
                // Input that cannot be parsed, such as "" or "abc", leaves val at 0 and falls into
                // the "请输入充值金额" branch.
                double val = 0;
                try {
                    val = Double.parseDouble(rechargeAmount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (val <= 0) {
                    showMessage("请输入充值金额");
                } else if (mini_charge != null && !mini_charge.equals("") && val < Double.parseDouble(mini_charge)) {
                    showMessage("充值金额不能低于" + mini_charge + "元");
                } else if (!rechargePayofwx.isSelected() && !rechargePayofzfb.isSelected()) {
                    showMessage("请选择支付方式!");
                } else {
                    getCharge(val);
                }
                break;
        }
    }

    private void getCharge(double val) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // "1" means WeChat and "2" means Alipay; the same code is sent as pay_style and is used
        // again in onSuccess.
        final String pay_style = rechargePayofwx.isSelected() ? "1" : "2";
        String total_fee = "" + val;
        if (pay_style.equals("1")) {
            // For WeChat the amount is multiplied by 100 before formatting: 12.5 becomes "1250.0",
            // which is passed to getbignum with 0. Alipay sends the plain double text, such as
            // "12.5".
            total_fee = FutileUtils.getbignum("" + 100 * val, 0);
        }
        RequestParams params = new RequestParams(this);
        // The same nowtime string goes out as "time" and is hashed into "token", so both must come
        // from this one value.
        String nowtime = TimeUtils.getnowtimedata();
        params.addFormDataPart("time", nowtime);
        params.addFormDataPart("token", FutileUtils.md5(nowtime));
        params.addFormDataPart("c_id", FutileUtils.getValue(context, "customer_id"));
        params.addFormDataPart("pay_style", pay_style);
        params.addFormDataPart("amount", total_fee);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        // Set before the post so that taps during the request get "正在支付" instead of a second
        // charge.
        cangotopay = false;
        HttpRequest.post(URLManager.getCharge(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "充值>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        if (pay_style.equals("1")) {
                            // payByWechat reports failure through its boolean result; success is
                            // announced in onResume, not here.
                            if (!payByWechat(obj)) {
                                showMessage("充值失败");
                            }
                        } else {
                            // The "alipay" field of the reply is passed on as is.
                            payByAlipay(obj.getString("alipay"), "充值");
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
                // Re-enables the pay button once the request has ended.
                cangotopay = true;
            }
        });
    }
}
