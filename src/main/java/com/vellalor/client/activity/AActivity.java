/*
 * Shows a paged list of announcements fetched from the notifications endpoint, with
 * pull-to-refresh and load-more. A refresh goes through getannoucements, which asks for page 0 and
 * replaces the shared list. Load-more goes through getmore, which asks for page_num+1 and appends
 * to that list. The onrefreshing flag links the two: load-more is ignored until a refresh has
 * produced a non-empty first page. A successful first page also copies the stored notifications
 * marker into the read-message marker.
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
import com.vellalor.client.entity.MyAnnouncement;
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

public class AActivity extends BaseActivity {
    @BindView(R.id.a_list)
    ListView aListview;
    @BindView(R.id.a_refresh)
    RefreshLayout aRefresh;
    /**
     * Read from stored values in initDatas and sent as the driver_id form field by both requests.
     */
    private String customer_id="";
    private MyBaseAdapter<MyAnnouncement> adapter;
    /**
     * The same list backs the adapter. getannoucements replaces it with the parsed array, and
     * getmore appends to it.
     */
    private List<MyAnnouncement> list=new ArrayList<>();
    /**
     * Index of the last page loaded. A refresh resets it to 0, and it grows only after a
     * successful load-more. After two such loads it is 2, so the next request asks for page 3.
     */
    private int page_num = 0;
    /**
     * Starts true, so load-more does nothing before the first page arrives. Each refresh sets it
     * to true, and only a non-empty first page sets it back to false.
     */
    private boolean onrefreshing=true;
    @Override
    protected int bindLayout() {
        return R.layout.a_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id=FutileUtils.getValue(context,"customer_id");

        aRefresh.setDistanceToTriggerSync(100);
        aRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                getannoucements();
            }
        });
        aRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad()
            {
                // Load-more runs only after a refresh has delivered entries. Otherwise the loading
                // indicator is cleared at once so it does not stay visible.
                if (!onrefreshing)
                {
                    getmore();
                }
                else
                {
                    aRefresh.setLoading(false);
                }
            }
        });

        creatAdapter();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on resume only when entries are held; an empty list skips the notify.
        if (list!=null&&list.size()>0){
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.a_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
        }
    }

    private void creatAdapter() {
        // Each row reuses the history-order item layout and fills one text view with the
        // announcement content. getList() reads the adapter's current list, so rows follow every
        // setList call.
        adapter=new MyBaseAdapter<MyAnnouncement>(AActivity.this, R.layout.historyord_activity_item,list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                TextView view=converView.findViewById(R.id.historyord_dj_pingjia);
                view.setText(getList().get(position).getContent());

            }
        };
        aListview.setAdapter(adapter);
        // The first load starts as soon as the adapter is attached.
        getannoucements();
    }
    private void getannoucements()
    {
        // No request is sent while offline, so no onFinish will run; the spinner has to be stopped
        // here instead.
        if (!NetworkUtil.isNetAvailable(context))
        {
            showMessage(getResources().getString(R.string.httperr));
            aRefresh.setRefreshing(false);
        }
        else {
            // Marks a refresh in progress, so onLoad drops load-more attempts until this page
            // succeeds with entries.
            onrefreshing=true;
            page_num = 0;
            final RequestParams params = new RequestParams(AActivity.this);
            params.addFormDataPart("driver_id", customer_id);
            // A refresh always asks for page 0, whatever page_num held before.
            params.addFormDataPart("page_number", "0");
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.getNotifications(), params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG,"获取公告"+obj.toString());
                        // getString throws JSONException when "result" is missing, which lands in
                        // the catch below and shows the JSON error message.
                        String result = obj.getString("result");
                        if (result.equals("1")) {
                            list = JSON.parseArray(obj.getString("annoucements"), MyAnnouncement.class);
                            // An empty or null array counts as no result and leaves onrefreshing
                            // true, which keeps load-more disabled.
                            if (list != null && list.size() > 0) {
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                                // 公告已读：MainActivity 下次比对时消息红点消失
                                FutileUtils.saveValue(context, Constants.readmessageId, FutileUtils.getValue(context, Constants.notifications));
                                onrefreshing=false;
                            }else {
                                showMessage(getResources().getString(R.string.no_result));
                            }
                        }  else {
                            showMessage(getResources().getString(R.string.no_result));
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
                    // Runs after both success and failure, so the refresh spinner is always
                    // cleared.
                    aRefresh.setRefreshing(false);
                }
            });
        }
    }
    private void getmore()
    {
        if (!NetworkUtil.isNetAvailable(context))
        {
            showMessage(getResources().getString(R.string.httperr));
            aRefresh.setLoading(false);
        }
        else {
            final RequestParams params = new RequestParams(AActivity.this);
            params.addFormDataPart("driver_id", customer_id);
            // Asks for the page after the last one loaded. Right after a refresh, page_num is 0,
            // so this sends "1".
            params.addFormDataPart("page_number", (page_num+1) + "");
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.getNotifications(), params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG,"获取更多公告"+obj.toString());
                        String result = obj.getString("result");
                        if (result.equals("1")) {
                            List<MyAnnouncement> newList = JSON.parseArray(obj.getString("annoucements"), MyAnnouncement.class);
                            // New entries are appended only when the list already holds some.
                            // page_num still advances whenever the result is "1".
                            if (list != null && list.size() > 0) {
                                list.addAll(newList);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                            page_num++;
                        } else {
                            // Unlike a refresh, a non-"1" result shows the server's own msg field.
                            // If that field is absent, getString throws and the JSON error message
                            // is shown instead.
                            String msg = obj.getString("msg");
                            showMessage(msg);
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
                    // Clears the load indicator whatever the outcome.
                    aRefresh.setLoading(false);
                }
            });
        }
    }

}
