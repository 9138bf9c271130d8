/*
 * The common base for screens. onCreate sets the context fields, inflates the subclass layout,
 * binds views with ButterKnife, registers the screen with ActivityJumpControl and only then calls
 * initDatas, and onDestroy undoes the registration. It also provides toasts, one reusable loading
 * dialog, simple alert dialogs, permission requests keyed by a rising request code, keyboard
 * control, and the hand-off of payment parameters to WeChat or Alipay. Subclasses supply
 * bindLayout and initDatas, and bound views are already available inside initDatas.
 */
package com.vellalor.client.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有界面的基类：布局、注解绑定、界面栈、提示、加载框、对话框、权限、软键盘
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context context;
    protected Activity activity;
    protected String TAG;
    /**
     * The dialog is created on the first showloading call and then reused, so repeated show calls
     * display a single dialog and one dismiss closes it.
     */
    private ProgressDialog loadingdialog;
    /**
     * The code is incremented before each request, so the first request code is 1 and each pending
     * listener gets its own key.
     */
    private int permissioncode = 0;
    private Map<Integer, RequestPermissionsListener> permissionlisteners = new HashMap<>();

    protected abstract int bindLayout();

    protected abstract void initDatas(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        TAG = getClass().getSimpleName();
        setContentView(bindLayout());
        // Binding must follow setContentView, or the annotated views are not found. initDatas runs
        // last so that it can use them.
        ButterKnife.bind(this);
        ActivityJumpControl.addActivity(this);
        initDatas(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // This closes the loading dialog so it does not outlive its window.
        dismissloading();
        ActivityJumpControl.removeActivity(this);
        super.onDestroy();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showloading() {
        if (loadingdialog == null) {
            loadingdialog = new ProgressDialog(this);
            loadingdialog.setMessage("加载中...");
            loadingdialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingdialog.isShowing()) {
            loadingdialog.show();
        }
    }

    public void dismissloading() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }

    /**
     * 空的取消文字不显示取消按钮；监听为null时按钮只关闭对话框
     */
    public void dialogdefault(String title, String message, String oktext, String canceltext,
                              final View.OnClickListener oklistener, final View.OnClickListener cancellistener) {
        // The dialog cannot be cancelled by back or by touching outside it, so the user must press
        // a button. Each button closes the dialog, and a non-null listener receives the pressed
        // Button view.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(oktext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (oklistener != null) {
                            oklistener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                });
        // Null or empty cancel text produces a single-button dialog.
        if (!TextUtils.isEmpty(canceltext)) {
            builder.setNegativeButton(canceltext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancellistener != null) {
                        cancellistener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * 已授予时立即回调true；否则申请，结果在onRequestPermissionsResult里回调
     */
    public void permissionRequests(String permission, RequestPermissionsListener listener) {
        // If the permission is already granted, the listener runs synchronously with true and no
        // request code is used.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.PermissionRationale(true);
        } else {
            permissioncode++;
            permissionlisteners.put(permissioncode, listener);
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissioncode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Using remove makes each listener fire at most once, and a code this class did not issue
        // is ignored. Empty grant results, which Android returns when the request is interrupted,
        // count as denied.
        RequestPermissionsListener listener = permissionlisteners.remove(requestCode);
        if (listener != null) {
            listener.PermissionRationale(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm == null) {
            return;
        }
        if (show) {
            if (view != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // When hiding, this falls back to the window's root view token if nothing has focus.
            // When showing, it needs a focused view and otherwise does nothing.
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 微信支付：把服务器返回的支付参数交给微信，未能调起微信时返回false
     */
    public boolean payByWechat(JSONObject obj) throws JSONException {
        // The app id, package, nonce, timestamp and sign come from the nested wxpay object, while
        // partnerid and prepay_id are read from the outer object. Any missing key throws
        // JSONException before anything is sent.
        JSONObject wxpay = obj.getJSONObject("wxpay");
        String appid = wxpay.getString("appid");
        // This is shared static state that is overwritten on every WeChat payment.
        Constants.WxAppid = appid;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
        wxapi.registerApp(appid);
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = obj.getString("partnerid");
        req.prepayId = obj.getString("prepay_id");
        req.packageValue = wxpay.getString("package");
        req.nonceStr = wxpay.getString("nonce_str");
        req.timeStamp = wxpay.getString("timestamp");
        req.sign = wxpay.getString("sign");
        // A return of true only means WeChat accepted the request; this method does not learn
        // whether the payment succeeded.
        return wxapi.sendReq(req);
    }

    /**
     * 支付宝支付：resultStatus 为9000则提示"what成功"并关闭界面，否则提示"what失败"
     */
    public void payByAlipay(final String payInfo, final String what) {
        final Handler main = new Handler(Looper.getMainLooper());
        // payV2 blocks, so it runs on a new thread. The result is posted back to the main looper
        // because showing toasts and calling finish must happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult payResult = new PayResult(new PayTask(activity).payV2(payInfo, true));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 9000 counts as success and closes the screen. Any other
                        // status, including the empty default from a null result map, shows the
                        // failure text.
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            showMessage(what + "成功");
                            finish();
                        } else {
                            showMessage(what + "失败");
                        }
                    }
                });
            }
        }).start();
    }
}
