/*
 * Loads a list of lines from the server, lets the user tap one, and posts a booking with a contact
 * phone and a count. The list field is the same object the adapter holds, so getLines fills it in
 * place and then notifies. The selected field holds the tapped index; it drives both the row
 * highlight and which line id is sent. The two endpoints, the form key for the count and the step
 * after a successful booking come from four protected hooks (linesurl, orderurl, numkey, ordered),
 * which a subclass can override to reuse the flow. initDatas loads the lines, and submit validates
 * its input before calling order.
 */
package com.vellalor.client.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.vellalor.client.tools.ActivityJumpControl;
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
 * 城际专车：线路列表，选一条线路填电话和人数预约；PTCityLineActivity（同城跑腿）换了接口和文字
 */
public class ZCCityLineActivity extends BaseActivity {
    @BindView(R.id.zccityline_title)
    TextView zccitylineTitle;
    @BindView(R.id.zccityline_list)
    ListView zccitylineList;
    @BindView(R.id.zccityline_phone)
    EditText zccitylinePhone;
    @BindView(R.id.zccityline_num)
    EditText zccitylineNum;
    private String customer_id = "";
    /**
     * Shared by reference with the adapter. It must be changed in place with clear and addAll, not
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<com.alibaba.fastjson.JSONObject> list = new ArrayList<>();
    private MyBaseAdapter<com.alibaba.fastjson.JSONObject> adapter;
    /**
     * -1 means no line is chosen. It is reset on every reload because old indexes would point at
     * different lines.
     */
    private int selected = -1;

    @Override
    protected int bindLayout() {
        return R.layout.zccityline_activity;
    }

    protected String linesurl() {
        return URLManager.getZCroutelines();
    }

    protected String orderurl() {
        return URLManager.getZCordercitycar();
    }

    /**
     * Form key for the count. With this default a count of 3 is posted as seat_num=3.
     */
    protected String numkey() {
        return "seat_num";
    }

    /**
     * Default success step: show the server message, open the waiting screen with "carline" and
     * the order id, then close this screen.
     */
    protected void ordered(String order_id, String message) {
        showMessage(message);
        ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("carline", order_id);
        finish();
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        // Prefills the contact phone with the stored account value; the user can edit it.
        zccitylinePhone.setText(FutileUtils.getValue(context, "account"));
        adapter = new MyBaseAdapter<com.alibaba.fastjson.JSONObject>(context, R.layout.zccityline_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                com.alibaba.fastjson.JSONObject line = getList().get(position);
                ((TextView) converView.findViewById(R.id.zccityline_item_route)).setText(line.getString("start_city") + " → " + line.getString("end_city"));
                ((TextView) converView.findViewById(R.id.zccityline_item_time)).setText(line.getString("start_time") + " 出发");
                ((TextView) converView.findViewById(R.id.zccityline_item_price)).setText(line.getString("price") + "元");
                // Every row sets its colour explicitly because row views are recycled; without the
                // TRANSPARENT branch a reused view would keep an old highlight.
                converView.setBackgroundColor(position == selected ? Color.parseColor("#d7f0ec") : Color.TRANSPARENT);
            }
        };
        zccitylineList.setAdapter(adapter);
        zccitylineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Notifying redraws all rows, so the previous highlight is cleared and the new one
                // is painted.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        getLines();
    }

    @OnClick({R.id.zccityline_back, R.id.zccityline_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.zccityline_back:
                finish();
                break;
            case R.id.zccityline_submit:
                String phone = zccitylinePhone.getText().toString().trim();
                String num = zccitylineNum.getText().toString().trim();
                // Checks run in order: a line is chosen, then the phone, then the count. Only the
                // first failure is shown.
                if (selected < 0) {
                    showMessage("请选择线路");
                } else if (!FutileUtils.contentisphone(phone)) {
                    showMessage(getResources().getString(R.string.phonehint1));
                } else if (!num.matches("[1-9][0-9]*")) {
                    showMessage(zccitylineNum.getHint().toString());
                } else {
                    // The index is valid against the current list because every reload resets
                    // selected to -1.
                    order(list.get(selected).getString("id"), phone, num);
                }
                break;
        }
    }

    private void getLines() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(linesurl(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "线路>>" + jsonresult);
                    if ("pass".equals(obj.getString("result"))) {
                        list.clear();
                        // The "lines" value is read as a string and parsed by fastjson into row
                        // objects. If the key is missing, org.json throws and the JSON error is
                        // shown.
                        list.addAll(JSON.parseArray(obj.getString("lines"), com.alibaba.fastjson.JSONObject.class));
                        selected = -1;
                        adapter.notifyDataSetChanged();
                        // An empty but successful reply still clears the old rows and reports that
                        // there are no results.
                        if (list.size() == 0) {
                            showMessage(getResources().getString(R.string.no_result));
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
            }
        });
    }

    private void order(String line_id, String phone, String num) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("line_id", line_id);
        params.addFormDataPart("contactphoneno", phone);
        // The count goes out under whatever key numkey returns.
        params.addFormDataPart(numkey(), num);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(orderurl(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "线路预约>>" + jsonresult);
                    if ("pass".equals(obj.getString("result"))) {
                        // Both order_id and message must be present, otherwise the JSON error
                        // branch runs and no navigation happens.
                        ordered(obj.getString("order_id"), obj.getString("message"));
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
