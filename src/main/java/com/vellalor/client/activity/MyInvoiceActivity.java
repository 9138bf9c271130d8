/*
 * Shows the customer's invoice history and lets them request a new invoice from a three-field
 * form. initDatas builds the row adapter over list and loads the history. The submit click
 * requires title, amount and email to be non-empty after trimming before requestInvoice posts
 * them. When a request is accepted, the form is cleared and getInvoices runs again so the list
 * picks up the new record. The history load shows no loading dialog, while the request does.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.R;
import com.vellalor.client.adapter.MyBaseAdapter;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发票：开票记录和开票申请
 */
public class MyInvoiceActivity extends BaseActivity {
    @BindView(R.id.myinvoice_title)
    EditText myinvoiceTitle;
    @BindView(R.id.myinvoice_amount)
    EditText myinvoiceAmount;
    @BindView(R.id.myinvoice_email)
    EditText myinvoiceEmail;
    @BindView(R.id.myinvoice_list)
    ListView myinvoiceList;
    private String customer_id = "";
    /**
     * Filled in place by getInvoices with clear then addAll, so the adapter keeps the same list
     * object.
     */
    private List<com.alibaba.fastjson.JSONObject> list = new ArrayList<>();
    private MyBaseAdapter<com.alibaba.fastjson.JSONObject> adapter;

    @Override
    protected int bindLayout() {
        return R.layout.myinvoice_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        adapter = new MyBaseAdapter<com.alibaba.fastjson.JSONObject>(MyInvoiceActivity.this, R.layout.myinvoice_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                com.alibaba.fastjson.JSONObject invoice = getList().get(position);
                ((TextView) converView.findViewById(R.id.myinvoice_item_title)).setText(invoice.getString("title"));
                ((TextView) converView.findViewById(R.id.myinvoice_item_amount)).setText(invoice.getString("amount") + "元");
                ((TextView) converView.findViewById(R.id.myinvoice_item_email)).setText(invoice.getString("email"));
                ((TextView) converView.findViewById(R.id.myinvoice_item_time)).setText(invoice.getString("created_at"));
            }
        };
        myinvoiceList.setAdapter(adapter);
        getInvoices();
    }

    @OnClick({R.id.myinvoice_back, R.id.myinvoice_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.myinvoice_back:
                finish();
                break;
            case R.id.myinvoice_submit:
                String title = myinvoiceTitle.getText().toString().trim();
                String amount = myinvoiceAmount.getText().toString().trim();
                String email = myinvoiceEmail.getText().toString().trim();
                // A single blank field stops the request and shows one prompt. The values are not
                // checked any further, so amount and email are sent as typed.
                if (title.equals("") || amount.equals("") || email.equals("")) {
                    showMessage("请填写完整的发票信息");
                } else {
                    requestInvoice(title, amount, email);
                }
                break;
        }
    }

    /**
     * Called at startup and again after each accepted request; each call replaces the whole list.
     */
    private void getInvoices() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getCustomer_invoice_hist(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "发票记录>>" + jsonresult);
                    if ("pass".equals(obj.getString("result"))) {
                        list.clear();
                        // The invoices array is parsed into fastjson objects. An empty array
                        // clears the rows and no message is shown.
                        list.addAll(JSON.parseArray(obj.getString("invoices"), com.alibaba.fastjson.JSONObject.class));
                        adapter.notifyDataSetChanged();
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
            }
        });
    }

    /**
     * Posts the three form values together with the stored customer id and the app and company
     * constants.
     */
    private void requestInvoice(String title, String amount, String email) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("title", title);
        params.addFormDataPart("amount", amount);
        params.addFormDataPart("email", email);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getCustomer_invoice(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "发票申请>>" + jsonresult);
                    // The server's message is shown for both outcomes. The fields are emptied only
                    // on "pass", so a rejected request leaves the input in place for correction.
                    showMessage(obj.getString("message"));
                    if ("pass".equals(obj.getString("result"))) {
                        myinvoiceTitle.setText("");
                        myinvoiceAmount.setText("");
                        myinvoiceEmail.setText("");
                        // Reloads the history so the accepted invoice appears; this second request
                        // has no loading dialog of its own.
                        getInvoices();
                    }
                } catch (JSONException e) {
                    // A malformed response shows the jsonerr string and leaves the form as typed.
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
                // Closes the loading dialog opened in onStart.
                dismissloading();
            }
        });
    }
}
