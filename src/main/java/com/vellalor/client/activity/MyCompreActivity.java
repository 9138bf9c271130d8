/*
 * Shows one screen in account, customer-service or settings mode, chosen by the "actiontype"
 * extra, and hides the rows that do not belong to that mode. initDatas reads the customer id and
 * permission flags from the stored login JSON. The click handler uses those flags to open recharge
 * or invoice screens, or shows confirm dialogs for dialling and logout. In settings mode,
 * checkUpdate posts the current version to the server; on a "pass" reply a dialog hands the
 * download to VersionUpdate. bindService, the VersionUpdateImpl callback, binds DownloadService,
 * whose progress fills the update dialog's bar until completion unbinds it.
 */
package com.vellalor.client.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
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
import com.vellalor.client.presenter.VersionUpdateImpl;
import com.vellalor.client.service.DownloadService;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.tools.VersionUpdate;
import com.vellalor.client.view.NumberProgressBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的
 */
public class MyCompreActivity extends BaseActivity implements VersionUpdateImpl{

    /**
     * Each flag stays "0" until initDatas copies it from UserInfo. Only the invoice model is
     * tested here, against "1"; the payment flags are passed on to the recharge screen.
     */
    private String customer_invoice_model="0"; //客户发票权限
    private String wechat_pay="0"; //客户微信充值权限
    private String alipay="0";   //客户alipay充值权限
    private String mini_charge="0";   //客户使用改派车费余额支付权限

    /**
     * Sent as "c_id" in the update check.
     */
    private String customer_id="0";   //客户id

    /**
     * True only while the binding made in bindService is held. onComplete and onDestroy both test
     * it and clear it, so unbindService runs at most once per binding.
     */
    private boolean isBindService;

    /**
     * Passed to bindService. Once connected, it registers a progress listener on the service,
     * which ties download events to the update dialog and its bar.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because DownloadService hands back its DownloadBinder.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                    LogUtil.showELog(TAG,"下载进度："+fraction);
                    if (number_bar!=null){
                        // fraction is read as 0 to 1 and truncated to a percent, so 0.375 shows as
                        // 37. number_bar stays null until showupdatedialog has run.
                        number_bar.setProgress((int) (fraction * 100));
                    }
                }

                @Override
                public void onComplete(boolean completed, String message) {

                    // Unbinds before acting on the result, so the connection is released whether
                    // the download succeeded or failed.
                    if (isBindService) {
                        unbindService(conn);
                        isBindService = false;
                    }

                    // Both branches show the service's message and close the dialog. Success also
                    // pins the bar at 100 in case the last progress value truncated below it.
                    if (completed) {
                        if (number_bar!=null){
                            number_bar.setProgress(100);
                        }
                        showMessage(message);
                        updatedialog.dismiss();

                    } else {

                        showMessage(message);
                        updatedialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * A new dialog is created for each download in showupdatedialog and dismissed only from
     * onComplete.
     */
    private Dialog updatedialog = null;// 更新
    private NumberProgressBar number_bar = null;

    @BindView(R.id.mycompre_balance)
    TextView mycompreBalance;   //余额充值
    @BindView(R.id.mycompre_invoice)
    TextView mycompreInvoice; //充值发票
    @BindView(R.id.mycompre_toptip)
    TextView mycompreToptip;
    @BindView(R.id.mycompre_callcenter)
    TextView mycompreCallcenter; //客服
    @BindView(R.id.mycompre_feedback)
    TextView mycompreFeedback; //意见
    @BindView(R.id.mycompre_mydriver)
    TextView mycompreMydriver;
    @BindView(R.id.mycompre_guanyuwomen)
    TextView mycompreGuanyuwomen;
    @BindView(R.id.mycompre_version)
    TextView mycompreVersion;//版本信息
    @BindView(R.id.mycompre_exit)
    TextView mycompreExit;//退出

    @BindView(R.id.mycompre_callcenterll)
    LinearLayout mycompreCallcenterll; //客服
    @BindView(R.id.mycompre_versionll)
    LinearLayout mycompreVersionll;//版本


    @Override
    protected int bindLayout() {
        return R.layout.mycompre_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {

        Intent intent = getIntent();

        //获取用户的id
        customer_id=FutileUtils.getValue(context, "customer_id");

        //获取的json
        String loginjson = FutileUtils.getValue(context, "json");

        // The permission flags come from the login JSON stored under "json", not from a fresh
        // request.
        UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
        wechat_pay=userInfo.getWechat_pay();
        alipay= userInfo.getAlipay();
        mini_charge= userInfo.getMini_charge();
        customer_invoice_model=userInfo.getCustomer_invoice_model();


         // "myacc" keeps only balance and invoice, and "callcenter" keeps only the hotline and
         // feedback. "set" keeps my-driver, about, version and exit. Any other value leaves every
         // row visible.
         switch (intent.getStringExtra("actiontype")){
             case "myacc": //账号
                 mycompreToptip.setText("账户");
                 // 隐藏其他的UI
                 mycompreCallcenterll.setVisibility(View.GONE);
                 mycompreFeedback.setVisibility(View.GONE);
                 mycompreMydriver.setVisibility(View.GONE);
                 mycompreGuanyuwomen.setVisibility(View.GONE);
                 mycompreVersionll.setVisibility(View.GONE);
                 mycompreExit.setVisibility(View.GONE);

                 break;
             case "callcenter": //客服
                 mycompreToptip.setText("客服中心");

                 // 隐藏其他的UI
                 mycompreBalance.setVisibility(View.GONE);
                 mycompreInvoice.setVisibility(View.GONE);
                 mycompreMydriver.setVisibility(View.GONE);
                 mycompreGuanyuwomen.setVisibility(View.GONE);
                 mycompreVersionll.setVisibility(View.GONE);
                 mycompreExit.setVisibility(View.GONE);
                 // The hotline row shows the same constant that the dial dialog later calls.
                 mycompreCallcenter.setText(Constants.DJ_kefuphone);

                 break;
             case "set": //设置
                 mycompreToptip.setText("设置");

                 // 隐藏其他的UI
                 mycompreBalance.setVisibility(View.GONE);
                 mycompreInvoice.setVisibility(View.GONE);
                 mycompreCallcenterll.setVisibility(View.GONE);
                 mycompreFeedback.setVisibility(View.GONE);

                 //版本信息的更新

                 mycompreVersion.setText(Constants.VERSION_NAME);
                 break;
         }
    }
    //通过注解方式 自动获得 id 并且设置监听（所有控件）
    @OnClick({R.id.mycompre_back,R.id.mycompre_balance, R.id.mycompre_invoice, R.id.mycompre_callcenterll, R.id.mycompre_feedback,
            R.id.mycompre_mydriver, R.id.mycompre_guanyuwomen,R.id.mycompre_versionll,R.id.mycompre_exit})
    public void onViewClicked(View view) {
        // Back closes the screen. The other rows open screens through ActivityJumpControl, start
        // the update check, or open confirm dialogs for dialling and logout.
        switch (view.getId()) {
            case R.id.mycompre_back:
                //返回按钮
                finish();
                break;
            // The third recharge argument is a literal "0", while the other three are the stored
            // flags.
            case R.id.mycompre_balance:
                //余额充值
                ActivityJumpControl.getInstance(activity).gotoRechargeActivity(wechat_pay,alipay,"0",mini_charge);

                break;

            // The invoice screen opens only when the stored model is exactly "1"; any other value,
            // including the default "0", shows a not-enabled message.
            case R.id.mycompre_invoice:
                //发票充值

                if(customer_invoice_model.equals("1")){
                    ActivityJumpControl.getInstance(activity).gotoMyInvoiceActivity();
                }else{
                    showMessage("未开通此功能!请联系管理员!");
                }
                break;

            case R.id.mycompre_callcenterll:
                //联系客服
                dialogdefault("温馨提示", "是否拨打：" + Constants.DJ_kefuphone, "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only fills the number into the dialer, so the user still
                        // places the call and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + Constants.DJ_kefuphone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }, null);
                break;
            case R.id.mycompre_feedback:
                //意见反馈

                //跳转到反馈
                ActivityJumpControl.getInstance(activity).gotoFeedBackActivity();
                break;
            case R.id.mycompre_mydriver:
                //跳转到我的代驾
                ActivityJumpControl.getInstance(activity).gotoMyDriCollActivity();
                break;
            case R.id.mycompre_guanyuwomen:
                //关于我们

                //跳转到关于我们
                ActivityJumpControl.getInstance(activity).gotoAbuotUsActivity();
                break;
            case R.id.mycompre_versionll://检测版本更新

                //版本信息

                checkUpdate();
                break;
            case R.id.mycompre_exit:
                //退出

                dialogdefault("温馨提示", "是否退出登录?", "退出", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logout goes through MainActivity.exituser. If MainActivity is not found,
                        // nothing happens and this screen stays open.
                        if (ActivityJumpControl.isActivityExist(MainActivity.class)){

                            final MainActivity mainActivity =ActivityJumpControl.getActivity(MainActivity.class);
                            mainActivity.exituser();

                            // This screen closes 600 ms after exituser is called, not at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },600);


                        }

                    }
                }, null);

                break;



        }

    }

    //删除旧的版本
    private void removeOldApk() {

        // Reads the APK path stored under "download.path".
        String download_path = FutileUtils.getValue(context, "download.path");

        File fileName = new File(download_path);
        LogUtil.showELog(TAG, "老APK的存储路径 =" + download_path);
        // Deletes only an existing regular file, so a missing path or a directory leaves the disk
        // untouched.
        if (fileName.exists() && fileName.isFile()) {
            //老Apk存在就删除
            fileName.delete();
            LogUtil.showELog(TAG, "存储器内存在老APK，进行删除操作");
        }
    }


    /**
     * 绑定服务
     *
     * @param download_url  下载的url
     * @param title         提示更新的标题
     * @param fileName      下载的APK名称
     */
    @Override
    public void bindService(String download_url, String title, String fileName) {
        // The extras carry the URL, title and file name to DownloadService. BIND_AUTO_CREATE
        // creates the service if it is not running, and the returned success flag decides whether
        // later unbinds run.
        Intent service = new Intent(this, DownloadService.class);
        service.putExtra("download_url", download_url);
        service.putExtra("title", title);
        service.putExtra("app_name", fileName);

        isBindService = bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a binding that is still open when the screen dies mid-download, so the
        // connection is not leaked past the activity.
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
    }

    //检测版本更新
    private void checkUpdate() {

        // Deletes the previous download first, then posts the customer id, version code, client
        // type, app name and company to the check-update URL.
        LogUtil.showELog(TAG, "检测更新");

        // 先删除上次的老版本

        removeOldApk();


        RequestParams parameters = new RequestParams(MyCompreActivity.this);
        // 上传服务器的参数值
        parameters.addFormDataPart("c_id", customer_id);
        parameters.addFormDataPart("version", Constants.VERSION_CODE);
        parameters.addFormDataPart("client", "android");
        parameters.addFormDataPart("appname", "示例应用");
        parameters.addFormDataPart("company", Constants.ComPany);


        HttpRequest.post(URLManager.customer_check_update(), parameters, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(final String jsonresult) {

                LogUtil.showELog(TAG, "检测更新" + jsonresult);

                try {

                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "检测更新>>>" + obj.toString());
                    String result = obj.getString("result");
                    // Only "pass" means a newer build exists, and "updateurl" and "currentversion"
                    // are read only then; any other result shows the up-to-date message. A
                    // malformed reply is printed and nothing is shown. onFailure is empty, so a
                    // network error also shows nothing.
                    if (result.equals("pass")) {

                        final String updateurl = obj.getString("updateurl");
                        final String currentversion = obj.getString("currentversion");


                       dialogdefault("温馨提示!", "发现新版本!", "去下载!", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String title = "示例应用正在更新";
                                String packageName = "com.sampleapp.client";
                                // The package name is split on dots: "com.sampleapp.client" gives
                                // three parts, and part two is "client". The name becomes
                                // "client_sampleapp_v" plus currentversion, so "2.1" gives
                                // "client_sampleapp_v2.1". A name like "com.a.b" would give
                                // "a_b_v2.1". With fewer than three parts, the full package name
                                // plus "_v" and the version is kept.
                                String[] temstrs = packageName.replace(".", ",").split(",");
                                String fileName = packageName + "_v" + currentversion;   //下载的APK名称
                                if (temstrs.length > 2) {
                                    fileName =
                                            (temstrs[2].equals("client") ? "client" : temstrs[1])
                                                    + "_"
                                                    + (temstrs[2].equals("client") ? temstrs[1]
                                                    : temstrs[2]) + "_v" + currentversion;
                                }

                                // The dialog is shown before the download starts, so number_bar
                                // exists when the first progress value arrives.
                                showupdatedialog(title);

                                VersionUpdate.checkVersion(MyCompreActivity.this, updateurl, title, fileName);
                            }
                        }, null);

                    } else {

                        showMessage("已是最新版本!!");

                    }
                } catch (JSONException e) {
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


    /**
     * Back and outside taps cannot close the dialog; only onComplete dismisses it. Each call
     * replaces updatedialog and number_bar, and the service listener writes to the newest pair.
     */
    private void showupdatedialog(final String title) {

        updatedialog = new Dialog(context, R.style.myDialog_style);
        updatedialog.setContentView(R.layout.dialog_update);
        updatedialog.setCancelable(false);
        updatedialog.setCanceledOnTouchOutside(false);
        number_bar = (NumberProgressBar) updatedialog.findViewById(R.id.number_bar);

        TextView progress_title = (TextView) updatedialog.findViewById(R.id.progress_title);

        progress_title.setText(title);

        updatedialog.show();

    }
}
