/*
 * Drives a phone-number login screen: the user enters an 11-digit number, requests an SMS code
 * from the account endpoint, then submits the number and code to the login endpoint along with the
 * current location. Text watchers copy the phone and code fields into phone and yzm and enable the
 * buttons from them. A content observer on the SMS store hands a message to a handler that fills
 * the code field and tries to log in without a tap. Both network calls read gdlocation, taken from
 * MainActivity or loginhandler, so every path that calls them checks it for null first. A
 * successful login saves the account, code, customer id and raw response, then closes the screen.
 */
package com.vellalor.client.activity;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.vellalor.client.R;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.presenter.RequestPermissionsListener;
import com.vellalor.client.service.SmsContent;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.TimeUtils;
import com.vellalor.client.tools.URLManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.login_phone_clear)
    TextView login_phone_clear;
    @BindView(R.id.login_yzm)
    EditText loginYzm;
    @BindView(R.id.login_getyzm)
    TextView loginGetyzm;
    @BindView(R.id.login_login)
    TextView loginLogin;
    /**
     * Resend countdown, created only after the server accepts a code request; it stays null until
     * then, which is why onDestroy checks it before cancelling.
     */
    private TimeCount timeCount;

    /**
     * Account saved by the last successful login, or empty; it pre-fills the phone field and
     * blocks requesting a code for that same number.
     */
    private String account = "";

    private SmsContent smsContent;

    /**
     * Location sent with both requests; login and getAccount dereference it, so callers must check
     * it for null before calling them.
     */
    private AMapLocation gdlocation = null;


    /**
     * Accepts a location update as a message with what 4 and an AMapLocation in obj; any other
     * message is ignored.
     */
    public Handler loginhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                gdlocation = (AMapLocation) msg.obj;
            }
        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.login_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        String customer_id = FutileUtils.getValue(context, "customer_id");
        String password = FutileUtils.getValue(context, "password");

        account = FutileUtils.getValue(context, "account");

        // Code input gets the filter from FutileUtils plus a six-character cap, which also applies
        // to setText, so a longer auto-filled SMS body is cut to six characters.
        loginYzm.setFilters(new InputFilter[]{
                FutileUtils.getEnglishNumberInput(), new InputFilter.LengthFilter(6)});
        // A stored customer id means an earlier login passed, so the get-code button is hidden and
        // the saved code (kept under "password") is restored into the code field below instead.
        if (!customer_id.equals("")) {
            loginGetyzm.setVisibility(View.GONE);
        } else {
            loginGetyzm.setVisibility(View.VISIBLE);
        }
        // Takes an already known location from a running MainActivity so requests can go out
        // without waiting for loginhandler.
        if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
            MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
            gdlocation = mainActivity.getGeolocation();
        }
        // A denial of READ_SMS only shows a notice; the observer is still registered right after,
        // and manual entry keeps working either way.
        permissionRequests(Manifest.permission.READ_SMS, new RequestPermissionsListener() {
            @Override
            public void PermissionRationale(boolean passRequestPermiss) {
                if (!passRequestPermiss) {
                    showMessage("自动获取短信已禁止!");
                }
            }
        });
        setsmslistener();
        loginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps phone current so setviewvis and the click handlers see the latest text.
                phone = editable.toString();
                if (phone.length() > 0) {
                    login_phone_clear.setVisibility(View.VISIBLE);
                } else {
                    login_phone_clear.setVisibility(View.INVISIBLE);
                }
                // The code button is enabled only at exactly 11 characters; the number's format is
                // checked later by contentisphone when the button is clicked.
                if (phone.length() == 11) {
                    loginGetyzm.setEnabled(true);
                } else {
                    loginGetyzm.setEnabled(false);
                }
                setviewvis();
            }
        });
        loginYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                yzm = editable.toString();
                setviewvis();
            }
        });

        // The watchers are attached before these calls, so the restored account and code also
        // update phone, yzm and the button states.
        loginPhone.setText(account);
        loginYzm.setText(password);


    }

    /**
     * Login is enabled only when the phone text is 11 characters and the code is non-empty, e.g.
     * 11 digits plus "1234" enables it, while 10 digits does not.
     */
    private void setviewvis() {
        if (phone.length() == 11 && !yzm.equals("")) {
            loginLogin.setEnabled(true);
        } else {
            loginLogin.setEnabled(false);
        }
    }

    @OnClick({R.id.login_back, R.id.login_phone_clear, R.id.login_getyzm, R.id.login_login})
    public void onViewClicked(View view) {
        showKeyboard(false);
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_phone_clear:
                loginPhone.setText("");
                break;
            case R.id.login_getyzm:
                phone = loginPhone.getText().toString().trim();
                if (!FutileUtils.contentisphone(phone)) {

                    showMessage(context.getResources().getString(R.string.phonehint1));
                } else {
                    // Requesting a code for the number that is already logged in is refused with a
                    // notice.
                    if (!account.equals("") && phone.equals(account)) {
                        showMessage("当前账号已登录");
                    } else {
                        // Without a location no request is sent; the tap only retries pulling the
                        // location from MainActivity, so the user has to tap again once one is
                        // available.
                        if (gdlocation == null) {
                            showMessage(context.getResources().getString(R.string.zzdwqsh));

                            if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                                MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                                gdlocation = mainActivity.getGeolocation();
                            }
                        } else {
                            getAccount(phone);

                        }

                    }

                }
                break;
            case R.id.login_login:
                phone = loginPhone.getText().toString().trim();
                yzm = loginYzm.getText().toString().trim();
                // The literal number 12345678901 is accepted without consulting contentisphone;
                // any other number must pass that check.
                if (phone.equals("12345678901") || FutileUtils.contentisphone(phone)) {
                    if (yzm.equals("")) {
                        showMessage(context.getResources().getString(R.string.yzmhint1));
                    } else {
                        if (gdlocation == null) {
                            showMessage(context.getResources().getString(R.string.zzdwqsh));

                            if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                                MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                                gdlocation = mainActivity.getGeolocation();
                            }
                        } else {
                            login(phone, yzm);

                        }


                    }
                } else {
                    showMessage(context.getResources().getString(R.string.phonehint1));
                }
                break;
            default:
                break;
        }
    }

    private void login(final String phone, final String smscode) {


        // With no network nothing is sent and only an error message appears; the loading indicator
        // is not shown in that case.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {

            RequestParams params = new RequestParams(this);
            params.addFormDataPart("phoneno", phone);
            params.addFormDataPart("smscode", smscode);
            // Coordinates are sent as the default string form of their double values, e.g. "39.9"
            // and "116.4".
            params.addFormDataPart("latitude", gdlocation.getLatitude() + "");
            params.addFormDataPart("longitude", gdlocation.getLongitude() + "");
            params.addFormDataPart("device_info", FutileUtils.getDevice_info(context));
            // The requset value matches getAccount's, so the two requests differ by URL and by
            // smscode and device_info here versus time and token there.
            params.addFormDataPart("requset", "requestsmscode");
            params.addFormDataPart("client", "android");
            params.addFormDataPart("version", "1.0");
            params.addFormDataPart("appname", "示例应用");
            params.addFormDataPart("company", Constants.ComPany);

            HttpRequest.post(URLManager.getLogin(), params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG, "登录>>" + obj.toString());
                        // Only a result of "pass" counts as success; getString throws
                        // JSONException when result, customer_id or message is missing, which
                        // lands in the catch and shows the JSON error text.
                        if (obj.getString("result").equals("pass")) {
                            String user_id = obj.getString("customer_id");
                            // These values are what initDatas reads back on the next launch to
                            // pre-fill the fields and hide the get-code button.
                            FutileUtils.saveValue(context, "account", phone);
                            FutileUtils.saveValue(context, "password", smscode);
                            FutileUtils.saveValue(context, "customer_id", user_id);
                            FutileUtils.saveValue(context, "json", jsonresult);
                            finish();

                        } else {
                            String message = obj.getString("message");
                            showMessage(message);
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

                    // Pairs with showloading in onStart so the indicator is removed once the
                    // request ends.
                    dismissloading();
                }
            });


        }

    }

    private void getAccount(final String phone) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            // The same timestamp goes out as time and, hashed with FutileUtils.md5, as token.
            String nowtime = TimeUtils.getnowtimedata();
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("phoneno", phone);
            params.addFormDataPart("latitude", gdlocation.getLatitude() + "");
            params.addFormDataPart("longitude", gdlocation.getLongitude() + "");
            params.addFormDataPart("requset", "requestsmscode");
            params.addFormDataPart("client", "android");
            params.addFormDataPart("version", "1.0");
            params.addFormDataPart("appname", "示例应用");
            params.addFormDataPart("company", Constants.ComPany);
            params.addFormDataPart("time", nowtime);
            params.addFormDataPart("token", FutileUtils.md5(nowtime));


            HttpRequest.post(URLManager.getAccount(), params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        LogUtil.showELog(TAG, "获取验证码>>" + jsonresult);
                        JSONObject obj = new JSONObject(jsonresult);
                        if (obj.getString("result").equals("pass")) {
                            // The countdown starts only after the server accepts, so a rejected or
                            // failed request leaves the button usable at once; it runs 60000 ms
                            // with a tick each 1000 ms.
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                        } else {
                            String message = obj.getString("message");
                            showMessage(message);
                        }

                    } catch (JSONException e) {
                        showMessage(getResources().getString(R.string.jsonerr));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
                }

                @Override
                public void onFinish() {

                    dismissloading();
                }
            });
        }

    }




    /**
     * Locks the get-code button while counting down, shows the remaining whole seconds, then
     * re-enables it with a retry label.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            loginGetyzm.setEnabled(true);
            loginGetyzm.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick because the phone watcher re-enables the button whenever an
            // 11-character number is typed during the countdown.
            loginGetyzm.setEnabled(false);
            // Integer division truncates, so 42300 ms left shows "42s后重发".
            loginGetyzm.setText(millisUntilFinished / 1000 + "s后重发");
        }
    }

    /**
     * Current phone and code texts, kept in step by the watchers; they start empty so the length
     * and equals checks never meet null.
     */
    private String phone = "";
    private String yzm = "";

    private void setsmslistener() {
        // The handler reacts only to what 1, taking obj's text as the code, then repeats the login
        // button's checks and logs in without a tap.
        smsContent = new SmsContent(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        String smsBody = msg.obj.toString();
                        LogUtil.showELog(TAG, "smsBody received");
                        loginYzm.setText(smsBody);
                        // Both values are read back from the fields, so the code used is the one
                        // after the six-character cap, and these locals shadow the phone and yzm
                        // fields.
                        String phone = loginPhone.getText().toString().trim();
                        String yzm = loginYzm.getText().toString().trim();
                        if (phone.equals("12345678901") || FutileUtils.contentisphone(phone)) {
                            if (yzm.equals("")) {
                                showMessage(context.getResources().getString(R.string.yzmhint1));
                            } else {
                                if (gdlocation == null) {
                                    showMessage(context.getResources().getString(R.string.zzdwqsh));

                                    if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                                        MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                                        gdlocation = mainActivity.getGeolocation();
                                    }
                                } else {
                                    login(phone, yzm);

                                }


                            }
                        } else {
                            showMessage(context.getResources().getString(R.string.phonehint1));
                        }
                        break;
                    default:
                        break;
                }
            }

        }, 4);
        // Watches the SMS provider URI and, with the true flag, its descendant URIs, so changes
        // there reach the SmsContent observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsContent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the observer registered in setsmslistener and cancels any running countdown so
        // onTick no longer writes to this screen's views.
        getContentResolver().unregisterContentObserver(smsContent);
        if (timeCount != null) timeCount.cancel();
    }
}
