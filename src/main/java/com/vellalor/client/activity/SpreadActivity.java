/*
 * Fetches the user's invitation code and text once when the screen opens, then lets the user share
 * them as plain text through the system chooser. The sharetext field links the two steps: it stays
 * empty until a "pass" reply fills it, and the share button refuses to act while it is empty.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.vellalor.client.tools.URLManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广：邀请信息和分享
 */
public class SpreadActivity extends BaseActivity {
    @BindView(R.id.spread_code)
    TextView spreadCode;
    @BindView(R.id.spread_content)
    TextView spreadContent;
    /**
     * Empty means the invitation has not loaded yet. It is set only on a "pass" reply, and only
     * initDatas calls getInviteinfo, so a failed fetch leaves sharing off for the rest of this
     * screen's life.
     */
    private String sharetext = "";

    @Override
    protected int bindLayout() {
        return R.layout.spread_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        getInviteinfo();
    }

    @OnClick({R.id.spread_back, R.id.spread_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.spread_back:
                finish();
                break;
            case R.id.spread_share:
                // Guards against sharing before the reply arrives.
                if (sharetext.equals("")) {
                    showMessage("正在获取邀请信息");
                    return;
                }
                // ACTION_SEND with text/plain wrapped in createChooser shows the app picker each
                // time, not a remembered default.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharetext);
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }

    private void getInviteinfo() {
        // Without a network no request is made, and sharetext stays empty.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", FutileUtils.getValue(context, "customer_id"));
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getInviteinfo(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "邀请信息>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        // Both fields are read before any view is updated, so a missing key goes
                        // to the JSON error branch with nothing changed.
                        String invite_code = obj.getString("invite_code");
                        String content = obj.getString("content");
                        spreadCode.setText(invite_code);
                        spreadContent.setText(content);
                        // Example: content "X" and code "AB12" give "X，邀请码：AB12".
                        sharetext = content + "，邀请码：" + invite_code;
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
            }
        });
    }
}
