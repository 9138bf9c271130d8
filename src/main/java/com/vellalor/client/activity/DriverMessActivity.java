/*
 * Shows one driver's profile and reviews, and places a one-click order with that driver. initDatas
 * decodes the intent extras: the driver as DriversInfo JSON, the ready-made order form as a string
 * map, the customer's position and a phone number. It then fills the header views, computes the
 * distance, builds the review adapter and starts getDrivercomments. Pressing the order button
 * sends the stored map through getOrder_oneclick, which on "pass" opens the waiting screen for the
 * new order id and closes this one. Both requests later read the driver and params fields set in
 * initDatas.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.vellalor.client.R;
import com.vellalor.client.adapter.MyBaseAdapter;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.geomap.GeoMapUtil;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机详情：司机信息、评价，并向该司机下单
 */
public class DriverMessActivity extends BaseActivity {
    @BindView(R.id.drivermess_head)
    CircleImageView drivermessHead;
    @BindView(R.id.drivermess_name)
    TextView drivermessName;
    @BindView(R.id.drivermess_startsll)
    LinearLayout drivermessStartsll;
    @BindView(R.id.drivermess_experience)
    TextView drivermessExperience;
    @BindView(R.id.drivermess_distance)
    TextView drivermessDistance;
    @BindView(R.id.drivermess_phone)
    TextView drivermessPhone;
    @BindView(R.id.drivermess_list)
    ListView drivermessList;

    private String customer_id = "";
    /**
     * Decoded from the "drivermess" extra. Its id keys the review request and its coordinates feed
     * the distance label.
     */
    private DriversInfo driver;
    /**
     * Holds the order form fields decoded from the "params" extra; getOrder_oneclick posts them
     * unchanged, one form part per entry.
     */
    private Map<String, String> params = new HashMap<>();
    private List<com.alibaba.fastjson.JSONObject> list = new ArrayList<>();
    private MyBaseAdapter<com.alibaba.fastjson.JSONObject> adapter;

    @Override
    protected int bindLayout() {
        return R.layout.drivermess_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        Intent intent = getIntent();
        driver = JSON.parseObject(intent.getStringExtra("drivermess"), DriversInfo.class);
        // The anonymous TypeReference subclass keeps the HashMap<String, String> type at runtime,
        // so fastjson builds a string map rather than a generic object.
        params = JSON.parseObject(intent.getStringExtra("params"), new TypeReference<HashMap<String, String>>() {
        });
        // The lat and lng extras are parsed with Double.parseDouble, so they must hold numeric
        // text; they give the customer's side of the distance.
        double lat = Double.parseDouble(intent.getStringExtra("lat"));
        double lng = Double.parseDouble(intent.getStringExtra("lng"));

        String head = driver.getDriver_portrait_url();
        // A non-empty portrait URL is loaded with the launcher icon as placeholder and error
        // image. A null or empty URL shows that icon directly.
        if (head != null && !head.equals("")) {
            Picasso.with(context).load(head).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(drivermessHead);
        } else {
            Picasso.with(context).load(R.mipmap.ic_launcher).into(drivermessHead);
        }
        drivermessName.setText(driver.getName());
        FutileUtils.getXingji(drivermessStartsll, driver.getStars());
        drivermessExperience.setText("驾龄" + driver.getExperience() + "年");
        // The driver's latitude and longitude strings are parsed the same way. The result is
        // divided by 1000 before being labelled in kilometres, so 2350 becomes "2.35" before
        // FutileUtils.getbignum is called with 1.
        float dis = GeoMapUtil.getDaistance(lat, lng, Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
        drivermessDistance.setText("距您" + FutileUtils.getbignum(dis / 1000.0 + "", 1) + "公里");
        drivermessPhone.setText("联系电话：" + intent.getStringExtra("phone"));

        adapter = new MyBaseAdapter<com.alibaba.fastjson.JSONObject>(context, R.layout.drivermess_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                com.alibaba.fastjson.JSONObject comment = getList().get(position);
                ((TextView) converView.findViewById(R.id.drivermess_item_customer)).setText(comment.getString("customer"));
                ((TextView) converView.findViewById(R.id.drivermess_item_time)).setText(comment.getString("created_at"));
                ((TextView) converView.findViewById(R.id.drivermess_item_content)).setText(comment.getString("content"));
                // Each review's stars string goes to FutileUtils.getXingji along with that row's
                // star container.
                FutileUtils.getXingji((LinearLayout) converView.findViewById(R.id.drivermess_item_startsll), comment.getString("stars"));
            }
        };
        drivermessList.setAdapter(adapter);
        getDrivercomments();
    }

    @OnClick({R.id.drivermess_back, R.id.drivermess_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.drivermess_back:
                finish();
                break;
            case R.id.drivermess_order:
                getOrder_oneclick();
                break;
        }
    }

    //司机的评论
    private void getDrivercomments() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // This local RequestParams shadows the params map field, so the review request carries
        // only the four form parts set here.
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver.getId());
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getDrivercomments(), params, new BaseHttpRequestCallback<String>() {
            // The review load shows no loading dialog, because onStart and onFinish are both
            // empty.
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "司机评论>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        // The comments array replaces list and is passed to adapter.setList. An
                        // empty array clears the rows and shows 暂无评价.
                        list = JSON.parseArray(obj.getString("comments"), com.alibaba.fastjson.JSONObject.class);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            showMessage("暂无评价");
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
            }
        });
    }

    //向该司机下单
    private void getOrder_oneclick() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams requestParams = new RequestParams(this);
        // Every entry of the params map becomes a form part with the same key and value. Nothing
        // else is added here, so only what the map holds is sent.
        for (String key : params.keySet()) {
            requestParams.addFormDataPart("" + key, params.get(key));
        }
        HttpRequest.post(URLManager.getOrder_oneclick(), requestParams, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "代驾下单>>" + obj.toString());
                    // On "pass", the order_id from the response is handed to
                    // gotoWaitingDriverActivity with "driver", and finish then closes this screen.
                    // On any other result the text is read from the msg key, whereas the review
                    // request reads message.
                    if (obj.getString("result").equals("pass")) {
                        String order_id = obj.getString("order_id");
                        showMessage("订单已下发 , 请耐心等待");
                        ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("driver", order_id);
                        finish();
                    } else {
                        showMessage(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed order response is only printed to the stack trace and no message
                    // is shown; the loading dialog is closed in onFinish.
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
