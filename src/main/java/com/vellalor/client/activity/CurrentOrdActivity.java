/*
 * Shows the customer's current orders in a pull-to-refresh list, and the "order_type" extra picks
 * one of two ways to load them. When it is "0", onResume posts a delayed HTTP POST to an endpoint
 * chosen by the "action_type" extra and fills the list from the JSON reply. Otherwise it
 * subscribes once to the customer's "current_order_ids" value in Wilddog, and for each
 * comma-separated id it attaches a listener that appends the order read from the "orders" node.
 * Both paths write into the same list field behind the adapter, whose row binder switches between
 * an errand layout for "knight" and an order layout for the other types. onResume and both loaders
 * depend on the extras, URL and adapter that initDatas sets up, and onDestroy drops pending posts
 * and the Wilddog listener.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.vellalor.client.entity.OrderInfo;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.TimeUtils;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.tools.WilddogController;
import com.vellalor.client.view.RefreshLayout;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentOrdActivity extends BaseActivity {
    @BindView(R.id.currentord_list)
    ListView currentordListview;
    @BindView(R.id.currentord_refresh)
    RefreshLayout currentordRefresh;
    /**
     * Read from stored values in initDatas; sent to the server as "c_id" and used as the user key
     * for the Wilddog subscription.
     */
    private String customer_id = "";
    /**
     * Expected values are "driver", "knight" or "car"; this picks the endpoint and the row layout,
     * and any other value leaves currentordurl empty.
     */
    private String action_type = "";
    /**
     * "0" selects the HTTP path; any other value selects the live Wilddog path, where
     * pull-to-refresh only stops its spinner.
     */
    private String order_type = "";
    private String currentordurl = "";
    /**
     * Runs the delayed HTTP fetch; onDestroy clears its queue so that fetch cannot run after the
     * screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Shared by both loaders and the adapter; the non-driver HTTP path replaces this reference
     * with a newly parsed list, so later appends go to whichever list the field then holds.
     */
    private List<OrderInfo> list = new ArrayList<OrderInfo>();
    private MyBaseAdapter<OrderInfo> adapter;
    /**
     * Null until the first subscription; the null check in getCurrentordersFromWilddog keeps
     * repeated onResume calls from attaching the listener twice, and onDestroy uses this reference
     * to detach it.
     */
    private SyncReference uservaluelisvalue = null;
    private ValueEventListener uservaluelistene = new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            // A null snapshot, a null value or an empty string all mean no current orders and go
            // to the branch that clears the rows.
            if (dataSnapshot != null && dataSnapshot.getValue() != null && !"".equals(dataSnapshot.getValue().toString())) {
                try {
                    // Clearing and rebinding before re-reading the ids rebuilds the rows from
                    // scratch on every change instead of stacking them onto the previous set.
                    adapter.removeAll();
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    // For example, "12,15" yields two ids, and each gets its own listener on
                    // orders/<id>; rows appear in the order the answers arrive, not in id order.
                    String[] orderids = dataSnapshot.getValue().toString().split(",");
                    for (String orderid : orderids) {
                        WilddogController.getInstance(activity).queryOrderlistener("orders", orderid, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null && dataSnapshot.getValue() != null && !"".equals(dataSnapshot.getValue().toString())) {
                                    // The snapshot value is turned back into JSON text with
                                    // fastjson and then parsed into OrderInfo, so the stored field
                                    // names map straight onto the bean.
                                    String ordstr = JSON.toJSONString(dataSnapshot.getValue());
                                    OrderInfo orderinfo = JSON.parseObject(ordstr, OrderInfo.class);
                                    list.add(orderinfo);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(SyncError wilddogError) {
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures are only printed; the rows already added stay as they are.
                    e.printStackTrace();
                }
            } else {
                // No current order ids left: the finished orders leave the list.
                adapter.removeAll();
            }
        }

        @Override
        public void onCancelled(SyncError wilddogError) {
        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.currentord_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        Intent intent = getIntent();
        action_type = intent.getStringExtra("action_type");
        // An action_type outside the three cases leaves currentordurl as the empty string.
        switch (action_type) {
            case "driver":
                currentordurl = URLManager.getCurrentorders();
                break;
            case "knight":
                currentordurl = URLManager.getPtcurrent_orders();
                break;
            case "car":
                currentordurl = URLManager.getZCorder_now();
                break;
        }
        order_type = intent.getStringExtra("order_type");
        currentordRefresh.setDistanceToTriggerSync(100);
        currentordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the HTTP mode reloads on pull; in live mode Wilddog pushes changes, so the
                // spinner is simply stopped.
                if (order_type.equals("0")) {
                    getCurrentorders();
                } else {
                    currentordRefresh.setRefreshing(false);
                }
            }
        });

        currentordRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // There is no paging, so a load-more gesture ends at once.
                currentordRefresh.setLoading(false);
            }
        });
        creatAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.showELog(TAG, "order_type>>" + order_type);
        // The HTTP mode refetches every time the screen resumes, after a 500 ms delay; the live
        // mode subscribes only on the first resume because of the null guard.
        if (order_type.equals("0")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCurrentorders();
                }
            }, 500);
        } else {
            getCurrentordersFromWilddog();
        }
    }

    @OnClick(R.id.currentord_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.currentord_back:
                finish();
                break;
        }
    }

    private void creatAdapter() {
        // The binder reads each row from the adapter's current list, which may be a different list
        // object from the one passed here after a non-driver HTTP load.
        adapter = new MyBaseAdapter<OrderInfo>(CurrentOrdActivity.this, R.layout.currentord_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                final OrderInfo orderInfo = getList().get(position);
                // Both blocks get their visibility set on every bind because row views are
                // recycled between knight and non-knight layouts.
                if (action_type.equals("knight")) {
                    LinearLayout currentord_dj = (LinearLayout) converView.findViewById(R.id.currentord_dj);
                    LinearLayout currentord_pt = (LinearLayout) converView.findViewById(R.id.currentord_pt);
                    currentord_dj.setVisibility(View.GONE);
                    currentord_pt.setVisibility(View.VISIBLE);

                    TextView pt_item_type = (TextView) converView.findViewById(R.id.pt_item_type);
                    TextView pt_time = (TextView) converView.findViewById(R.id.pt_item_time);
                    TextView pt_item_from = (TextView) converView.findViewById(R.id.pt_item_from);
                    TextView pt_item_to = (TextView) converView.findViewById(R.id.pt_item_to);
                    TextView pt_item_det = (TextView) converView.findViewById(R.id.pt_item_det);

                    String type = orderInfo.getKnight_type();
                    final String order_id = orderInfo.getId();
                    String status = orderInfo.getStatus();
                    String item_type = "";
                    String item_from = "";
                    String item_det = "";
                    // Errand type "2" shows the buy address, "3" shows the queue place and a
                    // formatted queue time with the destination line hidden, and any other value
                    // is treated as a delivery; for subtotal "25", distance "3" and weight "2",
                    // item_det becomes "25元/3公里/2公斤".
                    switch (type) {
                        case "2":
                            item_type = "帮我买" + orderInfo.getId();
                            item_from = orderInfo.getBuy_address();
                            item_det = orderInfo.getSubtotal() + "元/" + orderInfo.getDistance() + "公里/" + orderInfo.getGood_weight() + "公斤";
                            // Each branch sets the destination line's visibility because a
                            // recycled row may still have it hidden from a queue order.
                            pt_item_to.setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            item_type = "代排队" + orderInfo.getId();
                            item_from = "排队位置:" + orderInfo.getList_address() + orderInfo.getList_content();
                            // list_time must be a whole number; anything else throws
                            // NumberFormatException while the row is being bound.
                            int lt = Integer.parseInt(orderInfo.getList_time());
                            String listtime = TimeUtils.FormatTime2(lt);
                            item_det = orderInfo.getSubtotal() + "元/" + listtime;
                            pt_item_to.setVisibility(View.GONE);
                            break;
                        default:
                            item_type = "帮我送" + orderInfo.getId();
                            item_from = orderInfo.getSender_address();
                            item_det = orderInfo.getSubtotal() + "元/" + orderInfo.getDistance() + "公里/" + orderInfo.getGood_weight() + "公斤";
                            pt_item_to.setVisibility(View.VISIBLE);
                            break;
                    }
                    pt_item_type.setText(item_type);
                    pt_item_from.setText(item_from);
                    pt_item_to.setText(orderInfo.getReciever_address());
                    pt_time.setText(orderInfo.getCreated_at());
                    pt_item_det.setText(item_det);
                    // Tapping an errand row opens the waiting page with the screen's action_type
                    // and this order's id.
                    currentord_pt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.showELog(TAG, "点击了>>" + order_id);
                            ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity(action_type, order_id);
                        }
                    });
                } else {
                    LinearLayout currentord_dj = (LinearLayout) converView.findViewById(R.id.currentord_dj);
                    LinearLayout currentord_pt = (LinearLayout) converView.findViewById(R.id.currentord_pt);
                    currentord_dj.setVisibility(View.VISIBLE);
                    currentord_pt.setVisibility(View.GONE);

                    TextView dj_id = (TextView) converView.findViewById(R.id.dj_item_id);
                    TextView dj_start = (TextView) converView.findViewById(R.id.dj_item_start);
                    TextView dj_time = (TextView) converView.findViewById(R.id.dj_item_time);
                    TextView dj_status = (TextView) converView.findViewById(R.id.dj_item_status);

                    final String order_id = orderInfo.getId();
                    // This local shadows the field of the same name and holds the order's own
                    // type, used by the click handler below.
                    final String order_type = orderInfo.getOrder_type();
                    String time = orderInfo.getCreated_at();
                    // Falls back to the "time" field when created_at is empty; driver orders
                    // loaded over HTTP fill both.
                    if (time.equals("")) {
                        time = orderInfo.getTime();
                    }
                    LogUtil.showELog(TAG, "order>>" + JSON.toJSONString(orderInfo));
                    String address_label = orderInfo.getAddress_label();
                    String status = orderInfo.getStatus();
                    final String pay_style = orderInfo.getPay_style();
                    final String online_pay_status = orderInfo.getOnline_pay_status();
                    String orderstatus = FutileUtils.getDjOrderStatus(status);
                    // The status text from getDjOrderStatus is replaced with a paid label only
                    // when both online_pay_status and pay_style are "1".
                    if (online_pay_status.equals("1") && pay_style.equals("1")) {
                        orderstatus = "已支付";
                    }

                    LogUtil.showELog(TAG, "online_pay_status>>" + online_pay_status);
                    LogUtil.showELog(TAG, "pay_style>>" + pay_style);
                    dj_id.setText("订单号：" + order_id);
                    dj_start.setText(address_label);
                    dj_time.setText(time);
                    dj_status.setText(orderstatus);

                    LogUtil.showELog(TAG, "time>>" + time);
                    LogUtil.showELog(TAG, "time>>" + orderInfo.getCreated_at());
                    LogUtil.showELog(TAG, "time>>" + orderInfo.getTime());
                    currentord_dj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A car order with type "2" opens the waiting page in "carline" mode,
                            // an order paid online does nothing when tapped, and any other order
                            // opens the page with the screen's action_type.
                            if (action_type.equals("car") && order_type.equals("2")) {
                                ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("carline", order_id);
                            } else if (online_pay_status.equals("1") && pay_style.equals("1")) {

                            } else {
                                ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity(action_type, order_id);
                            }
                        }
                    });
                }
            }
        };
        currentordListview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including the delayed fetch posted in
        // onResume.
        handler.removeCallbacksAndMessages(null);
        if (uservaluelisvalue != null) {
            uservaluelisvalue.removeEventListener(uservaluelistene);
        }
    }

    private void getCurrentordersFromWilddog() {
        if (uservaluelisvalue == null) {
            try {
                uservaluelisvalue = WilddogController.getInstance(activity).addUserValuelisvalue(customer_id, "current_order_ids", uservaluelistene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getCurrentorders() {
        // Without a network the request is skipped, and the spinner is stopped here because
        // onFinish will not run.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            currentordRefresh.setRefreshing(false);
        } else {
            // The rows are cleared before the request, so a failed reload leaves the list empty.
            adapter.removeAll();
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("c_id", customer_id);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(currentordurl, params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {

                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG, "获取当前订单>>" + obj.toString());
                        // The server reports success as either "pass" or "1", depending on the
                        // endpoint.
                        String result = obj.getString("result");
                        if (result.equals("pass") || result.equals("1")) {
                            String order;
                            // Orders come under "order", or under "carorders" when that key is
                            // absent; if neither key exists getString throws and the JSON error
                            // message is shown.
                            if (obj.has("order")) {
                                order = obj.getString("order");
                            } else {
                                order = obj.getString("carorders");
                            }
                            // "[]" is two characters long, so an empty array counts as no orders:
                            // a message is shown and the screen closes.
                            if (order.length() > 2) {
                                if (action_type.equals("driver")) {
                                    // Driver orders are built field by field from the "order"
                                    // array, mapping server keys onto the bean (order_id to id,
                                    // start_address to address_label, driver_lat and driver_lng to
                                    // the driver coordinates); a missing key throws JSONException
                                    // and is caught below.
                                    JSONArray orders = obj.getJSONArray("order");
                                    for (int i = 0; i < orders.length(); i++) {
                                        OrderInfo driverOrderInfo = new OrderInfo();
                                        JSONObject orderobj = orders.getJSONObject(i);
                                        driverOrderInfo.setId(orderobj.getString("order_id"));
                                        driverOrderInfo.setAddress_label(orderobj.getString("start_address"));
                                        driverOrderInfo.setStatus(orderobj.getString("status"));
                                        driverOrderInfo.setDriver_id(orderobj.getString("driver_id"));
                                        driverOrderInfo.setDriver_latitude(orderobj.getString("driver_lat"));
                                        driverOrderInfo.setDriver_longitude(orderobj.getString("driver_lng"));
                                        driverOrderInfo.setOnline_pay_status(orderobj.getString("online_pay_status"));
                                        driverOrderInfo.setPay_style(orderobj.getString("pay_style"));
                                        driverOrderInfo.setDriving_charge(orderobj.getString("driving_charge"));
                                        driverOrderInfo.setTime(orderobj.getString("time"));
                                        driverOrderInfo.setCreated_at(orderobj.getString("created_at"));
                                        list.add(driverOrderInfo);
                                    }
                                } else {
                                    // Other types are parsed in one pass with fastjson, and the
                                    // new list replaces the shared field; setList below rebinds
                                    // the adapter to it.
                                    list = JSON.parseArray(order, OrderInfo.class);
                                }
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                showMessage("没有未执行的订单...");
                                finish();
                            }
                        } else {
                            // A result other than "pass" or "1" shows the server's "msg" text and
                            // closes the screen.
                            String message = obj.getString("msg");
                            showMessage(message);
                            finish();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON shows an error message but leaves the screen open with
                        // whatever rows were added before the failure.
                        e.printStackTrace();
                        showMessage(getResources().getString(R.string.jsonerr));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // A network failure only shows a message; the spinner is stopped in onFinish.
                    showMessage(getResources().getString(R.string.httperr));
                }

                @Override
                public void onFinish() {
                    // onFinish stops the spinner after both success and failure.
                    currentordRefresh.setRefreshing(false);
                }
            });
        }
    }
}
