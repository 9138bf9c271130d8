/*
 * Sends free-text feedback for the stored customer and closes the screen once the server accepts
 * it. The submit click trims the input and rejects an empty result with a prompt. Otherwise
 * sendFeedback posts the text with Constants.file as phone_info, plus the app and company
 * constants.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.feedback_content)
    EditText feedbackContent;

    @Override
    protected int bindLayout() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
    }

    @OnClick({R.id.feedback_back, R.id.feedback_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_submit:
                // Because of the trim, input made only of spaces counts as empty and is never
                // sent.
                String content = feedbackContent.getText().toString().trim();
                if (content.equals("")) {
                    showMessage("请输入反馈内容");
                } else {
                    sendFeedback(content);
                }
                break;
        }
    }

    private void sendFeedback(String content) {
        // Without a network connection, no request is made and the httperr string is shown,
        // leaving the text in the field.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        // The customer id is read from storage at send time rather than kept in a field.
        params.addFormDataPart("c_id", FutileUtils.getValue(context, "customer_id"));
        params.addFormDataPart("content", content);
        params.addFormDataPart("phone_info", Constants.file);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getFeedback(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "意见反馈>>" + obj.toString());
                    // The server's message is shown for both outcomes. Only a "pass" result
                    // finishes the activity, so after a rejection the typed text stays in place
                    // for another try.
                    showMessage(obj.getString("message"));
                    if (obj.getString("result").equals("pass")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or that lacks message or result, shows the
                    // jsonerr string, and the screen stays open.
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
