/*
 * Lists the drivers the customer has saved and lets each one be removed after a confirmation
 * dialog. getKeepDrivers fills the list passed to the adapter in place. Each row's cancel button
 * opens dialogdefault, whose confirm button calls cancelKeepDriver with that row's driver. When
 * the server answers a removal with "pass", the same object is dropped from the list and the view
 * refreshes, with no reload from the server.
 */
package com.vellalor.client.activity;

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
import com.vellalor.client.R;
import com.vellalor.client.adapter.MyBaseAdapter;
import com.vellalor.client.entity.DriversInfo;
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
 * 我的司机：收藏的司机，可取消收藏
 */
public class MyDriCollActivity extends BaseActivity {
    @BindView(R.id.mydricoll_list)
    ListView mydricollList;
    private String customer_id = "";
    /**
     * Shared by the adapter and both callbacks: loads clear and refill it, and a removal deletes
     * one entry, so the object itself is never replaced.
     */
    private List<DriversInfo> list = new ArrayList<>();
    private MyBaseAdapter<DriversInfo> adapter;

    @Override
    protected int bindLayout() {
        return R.layout.mydricoll_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        adapter = new MyBaseAdapter<DriversInfo>(MyDriCollActivity.this, R.layout.mydricoll_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                // Declared final so the click listeners below capture the driver at this position
                // when the row is filled.
                final DriversInfo driver = getList().get(position);
                ((TextView) converView.findViewById(R.id.mydricoll_item_name)).setText(driver.getName());
                FutileUtils.getXingji((LinearLayout) converView.findViewById(R.id.mydricoll_item_stars), driver.getStars());
                // A new listener is set each time the row is filled, so a tap acts on the driver
                // the row currently shows.
                converView.findViewById(R.id.mydricoll_item_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button gets a listener; the null passes no action for
                        // the cancel button.
                        dialogdefault("温馨提示", "是否取消收藏" + driver.getName() + "?", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelKeepDriver(driver);
                            }
                        }, null);
                    }
                });
            }
        };
        mydricollList.setAdapter(adapter);
        getKeepDrivers();
    }

    @OnClick(R.id.mydricoll_back)
    public void onViewClicked(View view) {
        finish();
    }

    private void getKeepDrivers() {
        // When offline, nothing is requested and the list stays as it was.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.get_keep_driver(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "收藏司机>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        list.clear();
                        // The drivers array is parsed into DriversInfo objects and added after the
                        // clear, so the list holds only the server's latest set. An empty set
                        // shows no_result.
                        list.addAll(JSON.parseArray(obj.getString("drivers"), DriversInfo.class));
                        adapter.notifyDataSetChanged();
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

    private void cancelKeepDriver(final DriversInfo driver) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        // The driver id tells the server which of this customer's saved drivers to remove.
        params.addFormDataPart("driver_id", driver.getId());
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getCancel_keep_driver(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "取消收藏>>" + obj.toString());
                    // The server's message is shown for both outcomes; only "pass" changes the
                    // list.
                    showMessage(obj.getString("message"));
                    if (obj.getString("result").equals("pass")) {
                        // Removes the captured driver object that the row was built from, then
                        // redraws the remaining rows.
                        list.remove(driver);
                        adapter.notifyDataSetChanged();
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
