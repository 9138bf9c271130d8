/*
 * Lists the customer's past orders one page at a time. A pull-down refresh requests page 0 and
 * replaces the list, and reaching the bottom requests the page after page_num and appends it. Both
 * gestures and the first load go through getorders, whose callback merges rows into the list the
 * adapter was built with and clears both refresh indicators when done. page_num is the shared
 * cursor and moves only when a page brings back rows.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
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
import com.vellalor.client.entity.OrderInfo;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单：下拉刷新第一页，拉到底加载下一页
 */
public class HistoryOrdActivity extends BaseActivity {
    @BindView(R.id.historyord_list)
    ListView historyordList;
    @BindView(R.id.historyord_refresh)
    RefreshLayout historyordRefresh;
    private String customer_id = "";
    private List<OrderInfo> list = new ArrayList<>();
    private MyBaseAdapter<OrderInfo> adapter;
    /**
     * Index of the last page that returned orders. It starts at 0 because the first load asks for
     * page 0.
     */
    private int page_num = 0;

    @Override
    protected int bindLayout() {
        return R.layout.historyord_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        historyordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getorders(0);
            }
        });
        historyordRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Once pages 0 and 1 have loaded, page_num is 1, so the next load asks for page 2.
                getorders(page_num + 1);
            }
        });
        adapter = new MyBaseAdapter<OrderInfo>(HistoryOrdActivity.this, R.layout.historyord_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                OrderInfo orderInfo = getList().get(position);
                converView.findViewById(R.id.historyord_dj).setVisibility(View.VISIBLE);
                ((TextView) converView.findViewById(R.id.historyord_dj_id)).setText("订单号：" + orderInfo.getId());
                ((TextView) converView.findViewById(R.id.historyord_dj_time)).setText(orderInfo.getCreated_at());
                ((TextView) converView.findViewById(R.id.historyord_dj_start)).setText(orderInfo.getAddress_label());
                ((TextView) converView.findViewById(R.id.historyord_dj_money)).setText(orderInfo.getDriving_charge() + "元");
                ((TextView) converView.findViewById(R.id.historyord_dj_pingjia)).setText(FutileUtils.getDjOrderStatus(orderInfo.getStatus()));
            }
        };
        historyordList.setAdapter(adapter);
        getorders(0);
    }

    @OnClick(R.id.historyord_back)
    public void onViewClicked(View view) {
        finish();
    }

    private void getorders(final int page) {
        // When offline, both the refresh spinner and the load-more indicator are reset here,
        // because no request callback will reach onFinish to do it.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            historyordRefresh.setRefreshing(false);
            historyordRefresh.setLoading(false);
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("page_number", page + "");
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getOrderhistory(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "历史订单>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        List<OrderInfo> orders = JSON.parseArray(obj.getString("orders"), OrderInfo.class);
                        // Page 0 clears the list first so that a refresh replaces the rows; any
                        // other page appends to what is already shown.
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(orders);
                        adapter.notifyDataSetChanged();
                        // An empty page leaves page_num unchanged, so after 没有更多订单了 the next load
                        // asks for the same page again. On page 0 the no_result string is shown
                        // instead.
                        if (orders.size() > 0) {
                            page_num = page;
                        } else {
                            showMessage(page == 0 ? getResources().getString(R.string.no_result) : "没有更多订单了");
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
                // Resets both indicators, whichever gesture started the request.
                historyordRefresh.setRefreshing(false);
                historyordRefresh.setLoading(false);
            }
        });
    }
}
