/*
 * Shows a customer's order from placement until a driver, knight or car driver takes it, arrives,
 * drives and finishes, on an AMap map. initDatas reads the order id and action_type and picks the
 * cancel and check URLs. The first location message (what 4) to waitingdriverhandler subscribes
 * orderListener to the order's Wilddog node, and each status change then drives the screen. A
 * waiting status starts timerunnable, a 40-second countdown that asks MainActivity for another
 * candidate and posts the order to it. A confirmed status starts busydriverloclistener for the
 * driver's live position, and completion opens the payment screen; closelistener detaches both
 * listeners.
 */
package com.vellalor.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.vellalor.client.R;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.OrderInfo;
import com.vellalor.client.geomap.GeoMapUtil;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.tools.WilddogController;
import com.vellalor.client.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function : 等待司机接单
 **/
public class WaitingDriverActivity extends BaseActivity {
    /**
     * ButterKnife fills each annotated field with the view of that id in the layout returned by
     * bindLayout.
     */
    @BindView(R.id.wd_mapView)
    TextureMapView wdMapView;
    @BindView(R.id.wd_toptitle)
    TextView wdToptitle;
    @BindView(R.id.wd_animation_range)
    ImageView wdAnimationRange;
    @BindView(R.id.wd_canceldriving)
    TextView wdCanceldriving;
    @BindView(R.id.wd_driver_messll)
    LinearLayout wdDriverMessll;
    @BindView(R.id.wd_driver_mess)
    TextView wdDriverMess;
    @BindView(R.id.wd_startsll)
    LinearLayout wdStartsll;
    @BindView(R.id.wd_nexttime)
    TextView wd_nexttime;
    @BindView(R.id.wd_nexttime_icon)
    ImageView wd_nexttime_icon;
    @BindView(R.id.wd_messll)
    RelativeLayout wd_messll;
    @BindView(R.id.wd_order_mess)
    TextView wd_order_mess;
    @BindView(R.id.wd_head)
    CircleImageView wdHead;
    @BindView(R.id.wd_driver_name)
    TextView wdDriverName;
    @BindView(R.id.wcs_location)
    TextView wcs_location;
    @BindView(R.id.wcs_cheneishikuang)
    RelativeLayout wcs_cheneishikuang;
    /**
     * action_type decides the Wilddog node, the URLs, the form field names and which status switch
     * runs. Only "driver", "knight", "car" and "carline" are handled; any other value leaves the
     * URLs empty and every switch does nothing.
     */
    private String customer_id = "", action_type = "", order_id = "";    //action_type：啥业务
    /**
     * Loaded in initDatas and played on the range image while the order waits for acceptance.
     */
    private Animation scale = null;
    /**
     * Seeded from MainActivity in initDatas when that activity exists, then replaced by every
     * location message.
     */
    private AMapLocation gdlocation;
    /**
     * status holds the latest order status for busydriverloclistener to check. phone stays ""
     * until queryDrivermess fills it. good_weight and is_share_order are updated only for knight
     * orders and keep the defaults "0" and "1" until the first knight snapshot.
     */
    private String status = "", reject_driver_id = "", phone = "",good_weight = "0",is_share_order = "1";           //返回单子状态
    /**
     * Chosen once in initDatas from action_type and left empty for an unknown type.
     */
    private String cancel_orderurl = "", check_orderurl = "";
    private AMap aMap;
    /**
     * Stays null until the first location message, so moveToCenter ignores it before then.
     */
    private LatLng mylatlng = null;//当前定位位置
    /**
     * A non-null value means orderListener is attached; the handler checks it so the order node is
     * subscribed only once.
     */
    private SyncReference orderwilddog = null;//订单状态监听
    /**
     * The one own-position marker, removed and re-added on each location update.
     */
    private Marker marker;

    /**
     * Created on the thread that builds the activity. Only what 4 is handled, and msg.obj must
     * then be an AMapLocation.
     */
    public Handler waitingdriverhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                gdlocation = (AMapLocation) msg.obj;
                mylatlng = new LatLng(gdlocation.getLatitude(), gdlocation.getLongitude());
                // driverbusy is true while the camera follows the driver, so own updates only move
                // the marker and leave the camera alone.
                if (!driverbusy) {
                    moveToCenter(mylatlng);
                }
                addLocationMarker(mylatlng);
                // The order subscription waits for the first fix, so mylatlng is already set when
                // a confirmed status reaches statuedrivercome, which reads it.
                if (orderwilddog == null) {
                    LogUtil.showELog(TAG, "(orderwilddog == null)");
                    try {
                        String WilddogOrd = "";
                        // Maps action_type to the Wilddog node holding the order; "car" and
                        // "carline" share one node.
                        switch (action_type) {
                            case "driver":
                                WilddogOrd = "orders";
                                break;
                            case "knight":
                                WilddogOrd = "knight_orders";
                                break;
                            case "car":
                            case "carline":
                                WilddogOrd = "car_orders";
                                break;
                        }
                        LogUtil.showELog(TAG, "WilddogOrd>>>" + WilddogOrd);
                        LogUtil.showELog(TAG, "order_id>>>" + order_id);
                        if (!WilddogOrd.equals("")) {
                            // The returned reference is kept so closelistener can remove
                            // orderListener later.
                            orderwilddog = WilddogController.getInstance(activity).setOrderlistener(WilddogOrd, order_id, orderListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.waitingdriver_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        // Sent as c_id in the check and cancel requests.
        customer_id = FutileUtils.getValue(context, "customer_id");
        Intent intent = getIntent();
        action_type = intent.getStringExtra("action_type");
        order_id = intent.getStringExtra("order_id");
        // finish() only schedules the close, so the rest of this method still runs.
        if (order_id.equals("") || action_type.equals("")) {
            finish();
        }
        // Only "knight" has its own check URL; "driver", "car" and "carline" share one. Each type
        // has its own cancel URL.
        switch (action_type) {
            case "driver":
                cancel_orderurl = URLManager.getCancel_order();
                check_orderurl = URLManager.getCheck_order_status();
                break;
            case "knight":
                cancel_orderurl = URLManager.getPTcancel_order();
                check_orderurl = URLManager.getPTCheck_order_status();
                break;
            case "car":
                cancel_orderurl = URLManager.getZCcancel_order();
                check_orderurl = URLManager.getCheck_order_status();
                break;
            case "carline":
                cancel_orderurl = URLManager.getZCcustomercancelorder();
                check_orderurl = URLManager.getCheck_order_status();
                break;
        }
        // Only gdlocation is seeded here; mylatlng still waits for a location message.
        if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
            MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
            gdlocation = mainActivity.getGeolocation();
        }
        scale = AnimationUtils.loadAnimation(this, R.anim.scale);
        // The map view must get onCreate with the saved state before getMap; later lifecycle calls
        // are forwarded below.
        wdMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = wdMapView.getMap();
            setUpMap();
        }
    }


    @OnClick({R.id.wd_back, R.id.wd_canceldriving, R.id.wd_call_phone, R.id.wcs_location, R.id.wcs_cheneishikuang})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wd_back:
                finish();
                break;
            case R.id.wd_canceldriving:
                // The confirm listener calls getCancel_order, which closes the screen only if the
                // server reports success.
                dialogdefault("温馨提示", "确认取消本次行程吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCancel_order();
                    }
                }, null);
                break;
            case R.id.wd_call_phone:
                // phone is "" until queryDrivermess runs, and "null" covers a missing mobile
                // serialized as text.
                if (!phone.equals("") && !phone.equals("null")) {
                    dialogdefault("司机电话", "" + phone, "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }, null);
                } else {
                    showMessage("正在查找司机电话，请耐心等待！");
                }
                break;
            case R.id.wcs_location://回到定位点
                // Clearing driverbusy lets later own-location updates move the camera again.
                driverbusy = false;
                moveToCenter(mylatlng);
                break;
            case R.id.wcs_cheneishikuang:
                // driver_id comes from order snapshots and is empty until one names a driver.
                if (driver_id != null && !driver_id.equals("")) {
                    ActivityJumpControl.getInstance(activity).gotoWebViewInCarActivity("http://video.example/welcome/video?cardriver_id=" + driver_id);
                }
                break;
        }
    }

    private void moveToCenter(LatLng latLng) {
        if (latLng != null) {
            // Zoom level 14; a null position, as before the first fix, is ignored.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    private void addLocationMarker(LatLng latLng) {
        // Removing the old marker first keeps a single own-position marker on the map.
        if (marker != null) {
            marker.remove();
        }
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_position)))
                .draggable(true)
        );
    }

    //关闭当前Activity
    private void finishact() {
        // Listeners are detached before finish so no later snapshot touches a closing screen.
        closelistener();
        finish();
    }

    private void closelistener() {
        // Both references are set to null, so a second call does nothing.
        if (orderwilddog != null) {
            orderwilddog.removeEventListener(orderListener);
            orderwilddog = null;
        }
        if (busydriverwilddog != null) {
            busydriverwilddog.removeEventListener(busydriverloclistener);
            busydriverwilddog = null;
        }
    }

    private void clooserunnable() {
        // Stops the countdown and, if the countdown row is showing, swaps it back for the order
        // message line.
        rechandler.removeCallbacks(timerunnable);
        if (wd_messll.getVisibility() == View.VISIBLE) {
            wd_messll.clearAnimation();
            wd_messll.setVisibility(View.GONE);
            wd_order_mess.setVisibility(View.VISIBLE);
        }

    }

    //当前司机拒单
    private int rectime = 40;
    /**
     * Comma-separated ids of drivers whose countdown ran out, newest first; added to the exclusion
     * list on every reassignment.
     */
    private String lastdrivers = "";
    private Handler rechandler = new Handler();
    /**
     * Each run while rectime is above zero lowers it by one, shows it and reposts itself one
     * second later. Starting from 40 it shows 39 down to 0; the next run finds 0 and picks a new
     * candidate.
     */
    private Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            if (rectime == 0) {
                // Moving rectime to -1 ends the countdown: this branch does not repost, so it
                // stops until a status or check result resets rectime to 40.
                rectime--;
                // The current driver goes in front: "" with driver 12 gives "12", then driver 9
                // gives "9,12".
                lastdrivers = lastdrivers.equals("") ? driver_id : driver_id + "," + lastdrivers;
                // "-1" means no candidate; it also remains when MainActivity is not in the stack.
                String newdriver_id = "-1";
                // Exclusion list for the next pick: the drivers already timed out, current driver
                // first, then the rejecters. For example lastdrivers "12,9" with reject_driver_id
                // "7,3" gives "12,9,7,3".
                String rejectaddnew = reject_driver_id.equals("") ? lastdrivers : lastdrivers + "," + reject_driver_id;
                String driver_nickname = "司机";
                // Each type asks MainActivity through its own method. The knight lookup also
                // passes the goods weight and share flag and changes the role word in the
                // messages.
                switch (action_type) {
                    case "driver":
                        if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                            MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                            newdriver_id = mainActivity.daijiagetdriver(rejectaddnew);
                        }
                        break;
                    case "knight":
                        if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                            MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                            DriversInfo knight = mainActivity.paotuigetdriver(good_weight, is_share_order, rejectaddnew);
                            if (knight == null) {
                                newdriver_id = "-1";
                            } else {
                                newdriver_id = knight.getId();
                            }
                            driver_nickname = "配送员";
                        }
                        break;
                    case "car":
                    case "carline":
                        if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                            MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
                            newdriver_id = mainActivity.zhuanchegetdriver(rejectaddnew);
                        }
                        break;
                }
                // Without a candidate the order is cancelled through the dialog; otherwise the
                // order is posted to the new driver.
                if (newdriver_id.equals("-1")) {
                    nodriveracceptorder(driver_nickname, true);
                    showMessage("您的附近没有符合要求的" + driver_nickname + "....");
                } else {
                    getCheck_order_status(newdriver_id);
                }
            } else {
                rectime--;
                rechandler.postDelayed(timerunnable, 1000);
                wd_order_mess.setVisibility(View.GONE);
                // The countdown row and its spinning icon start only when the row first appears,
                // so the animation is not restarted each second.
                if (wd_messll.getVisibility() == View.GONE) {
                    wd_messll.setVisibility(View.VISIBLE);
                    Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    wd_nexttime_icon.setAnimation(rotate);
                    wd_nexttime_icon.startAnimation(rotate);
                }
                // Seconds left followed by two apostrophes, for example 39''.
                wd_nexttime.setText(rectime + "''");
            }
        }
    };


    //订单状态变化
    private String driver_id = "";
    /**
     * Runs on each change of the order node. Every update first stops the countdown; only a
     * waiting status starts it again from 40.
     */
    private ValueEventListener orderListener = new ValueEventListener() {
        @SuppressLint("InflateParams")
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // An empty snapshot, as when the node is removed, is ignored.
            if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                return;
            }
            // The value is turned into JSON text and parsed into OrderInfo; the same text goes to
            // the payment screen.
            String ordstr = JSON.toJSONString(dataSnapshot.getValue());
            LogUtil.showELog(TAG, "ordstr>>>" + ordstr);
            final OrderInfo orderinfo = JSON.parseObject(ordstr, OrderInfo.class);
            status = orderinfo.getStatus();
            if (action_type.equals("carline"))
            {
                if(!status.equals("1"))
                {

                }
            }
            LogUtil.showELog(TAG, "sttuse:" + status);
            clooserunnable();
            switch (action_type) {
                case "driver":
                    String rejectdriverid = orderinfo.getReject_driver_id();
                    driver_id = orderinfo.getDriver_id();
                    // A new, non-empty reject id replaces the stored one and resets rectime to 40.
                    // This alone does not post timerunnable; only the waiting case or a passed
                    // check does.
                    if (!rejectdriverid.equals(reject_driver_id) && !rejectdriverid.equals("null") && !rejectdriverid.equals("")) {
                        reject_driver_id = rejectdriverid;
                        rectime = 40;
                    }
                    switch (status) {
                        // No driver left: the dialog cancels the order with either button.
                        case Constants.ORDER_STATUS_REJECTED_BY_ALL:
                            wdDriverMessll.setVisibility(View.GONE);
                            nodriveracceptorder("司机", true);
                            break;
                        // removeCallbacks before post keeps a single countdown running, so seconds
                        // are never counted twice.
                        case Constants.ORDER_STATUS_WAITING:
                            wdDriverMessll.setVisibility(View.GONE);
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdAnimationRange.setVisibility(View.VISIBLE);
                            wdAnimationRange.startAnimation(scale);
                            rectime = 40;
                            rechandler.removeCallbacks(timerunnable);
                            rechandler.post(timerunnable);
                            break;
                        // Loads driver details, follows the driver's live position under the busy
                        // node and, if the order already carries non-zero coordinates, shows
                        // distance and arrival time at once.
                        case Constants.ORDER_STATUS_DRIVER_CONFIRMED://司机出发
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdAnimationRange.clearAnimation();
                            wdAnimationRange.setVisibility(View.GONE);
                            wdToptitle.setText("等待司机");
                            queryDrivermess("drivers", driver_id);
                            querybusydriverloc("drivers_busy_baichuantong", driver_id);
                            double driver_latitude = Double.parseDouble(orderinfo.getDriver_latitude());
                            double driver_longitude = Double.parseDouble(orderinfo.getDriver_longitude());
                            if (driver_latitude != 0 && driver_longitude != 0) {
                                statuedrivercome(driver_latitude, driver_longitude);
                            }
                            break;
                        case Constants.ORDER_STATUS_DRIVER_CANCEL://订单被取消
                            wdDriverMessll.setVisibility(View.GONE);
                            // The dialog has only a confirm button, which closes the screen.
                            dialogdefault("温馨提示", "对不起，您的订单已经被司机取消", "确定", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishact();
                                }
                            }, null);
                            break;
                        case Constants.ORDER_STATUS_CUSTOMER_CANCEL:
                            finishact();
                            break;
                        // The driver has arrived, so live tracking stops. The camera centres on
                        // the last known driver position, else on the customer.
                        case Constants.ORDER_STATUS_ON_SITE_WAITING:
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdToptitle.setText("司机到达");
                            if (phone.equals("")) {
                                queryDrivermess("drivers", driver_id);
                            }
                            if (busydriverwilddog != null) {
                                busydriverwilddog.removeEventListener(busydriverloclistener);
                                busydriverwilddog = null;
                            }
                            // Here the waiting time is shown as sent, without converting to
                            // minutes.
                            upwdordermess("司机已到达&nbsp;正在等待&nbsp;&nbsp;<font color='#36b3a2'>" + orderinfo.getWaiting_time() + "</font>&nbsp;");
                            if (driverlatlng != null) {
                                moveToCenter(driverlatlng);
                            } else if (mylatlng != null) {
                                moveToCenter(mylatlng);
                            }
                            break;
                        // Trip running: cancelling is hidden, tracking stops and the line shows
                        // distance, minutes and the total fee.
                        case Constants.ORDER_STATUS_SERVICE_START://行程中
                            wdToptitle.setText("行驶中");
                            wdCanceldriving.setVisibility(View.GONE);
                            if (phone.equals(""))
                                queryDrivermess("drivers", driver_id);
                            if (busydriverwilddog != null) {
                                busydriverwilddog.removeEventListener(busydriverloclistener);
                                busydriverwilddog = null;
                            }
                            String istimeorder = orderinfo.getIs_time_order();
                            int waiting_time = 0, driving_charge = 0, waiting_charge = 0;
                            // Fields equal to "0" skip parsing and stay 0. If getbignum gives
                            // "150" for the waiting time, 150 / 60 shows 2 minutes; charges 30 and
                            // 5 show 35.
                            if (!orderinfo.getWaiting_time().equals("0"))
                                waiting_time = Integer.parseInt(FutileUtils.getbignum(orderinfo.getWaiting_time(), 0)) / 60;
                            if (!orderinfo.getDriving_charge().equals("0"))
                                driving_charge = Integer.parseInt(FutileUtils.getbignum(orderinfo.getDriving_charge(), 0));
                            if (!orderinfo.getWaiting_charge().equals("0"))
                                waiting_charge = Integer.parseInt(FutileUtils.getbignum(orderinfo.getWaiting_charge(), 0));
                            // is_time_order "1" shows the driving label before the minutes, any
                            // other value the waiting label.
                            upwdordermess("行驶&nbsp;<font color='#36b3a2'>" + orderinfo.getDistance() + "</font>&nbsp;km&nbsp;&nbsp;" +
                                    (istimeorder.equals("1") ? "行驶" : "等待") + "&nbsp;<font color='#36b3a2'>" + waiting_time + "</font>&nbsp;分钟&nbsp;&nbsp;费用&nbsp;<font color='#36b3a2'>"
                                    + (driving_charge + waiting_charge) + "</font>&nbsp;元");
                            if (mylatlng != null) {
                                LogUtil.showELog(TAG, "mylatlng>>>>" + mylatlng.toString());
                                moveToCenter(mylatlng);
                            }
                            break;
                        // The payment screen gets action_type, order id and the raw order JSON
                        // before this screen closes.
                        case Constants.ORDER_STATUS_SERVICE_DONE:
                        case Constants.ORDER_STATUS_COMPLETED:
                            driverbusy = false;
                            wdDriverMessll.setVisibility(View.GONE);
                            wdCanceldriving.setVisibility(View.GONE);
                            ActivityJumpControl.getInstance(activity).gotoPayOrdActivity(action_type, order_id, ordstr);
                            finishact();
                            break;
                    }
                    break;
                // Knight orders use literal status codes and knight field names; weight and share
                // flag are refreshed for the next candidate lookup.
                case "knight":
                    String rejectknightid = orderinfo.getReject_knight_id();
                    if (!rejectknightid.equals(reject_driver_id) && !rejectknightid.equals("null") && !rejectknightid.equals("")) {
                        reject_driver_id = rejectknightid;
                        rectime = 40;
                    }
                    driver_id = orderinfo.getKnight_id();
                    good_weight = orderinfo.getGood_weight();
                    is_share_order = orderinfo.getIs_share_order();
                    LogUtil.showELog(TAG,"status:"+status);
                    // "0" means nobody took it, "1" waiting, "3" knight cancel, "4" closes quietly
                    // and "5" shows another cancel dialog. Any other code counts as accepted and
                    // opens the knight order screen.
                    switch (status) {
                        case "0":
                            wdDriverMessll.setVisibility(View.GONE);
                            wdCanceldriving.setVisibility(View.GONE);
                            nodriveracceptorder("配送员", true);
                            break;
                        case "1":
                            wdDriverMessll.setVisibility(View.GONE);
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdAnimationRange.setVisibility(View.VISIBLE);
                            wdAnimationRange.startAnimation(scale);
                            rectime = 40;
                            rechandler.removeCallbacks(timerunnable);
                            rechandler.post(timerunnable);
                            break;
                        case "3"://订单被取消
                            wdDriverMessll.setVisibility(View.GONE);
                            wdCanceldriving.setVisibility(View.GONE);
                            dialogdefault("温馨提示", "对不起，您的订单已经被配送员取消", "确定", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishact();
                                }
                            }, null);
                            break;
                        case "4":
                            finishact();
                            break;
                        case "5"://订单被取消
                            dialogdefault("温馨提示", "对不起，您的订单已经被后台取消", "确定", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishact();
                                }
                            }, null);
                            break;
                        default://订单被接走了
                            ActivityJumpControl.getInstance(activity).gotoKnightOrderActivity(order_id);
                            finishact();
                            break;
                    }
                    break;
                // Same flow as "driver" but with the cardriver fields and the "cardrivers" nodes.
                case "car":
                case "carline":
                    String rejectcardriverid = orderinfo.getReject_driver_id();
                    driver_id = orderinfo.getCardriver_id();
                    if (!rejectcardriverid.equals(reject_driver_id) && !rejectcardriverid.equals("null") && !rejectcardriverid.equals("")) {
                        reject_driver_id = rejectcardriverid;
                        rectime = 40;
                    }
                    switch (status) {
                        case Constants.ORDER_STATUS_REJECTED_BY_ALL:
                            wdDriverMessll.setVisibility(View.GONE);
                            nodriveracceptorder("司机", true);
                            break;
                        case Constants.ORDER_STATUS_WAITING:
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdDriverMessll.setVisibility(View.GONE);
                            wdAnimationRange.setVisibility(View.VISIBLE);
                            wdAnimationRange.startAnimation(scale);
                            rectime = 40;
                            rechandler.removeCallbacks(timerunnable);
                            rechandler.post(timerunnable);
                            break;
                        case Constants.ORDER_STATUS_DRIVER_CONFIRMED://司机出发
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            // Unlike the "driver" branch, the driver panel is shown right away
                            // instead of after queryDrivermess returns.
                            wdDriverMessll.setVisibility(View.VISIBLE);
                            wdAnimationRange.clearAnimation();
                            wdAnimationRange.setVisibility(View.GONE);
                            wdToptitle.setText("等待司机");
                            queryDrivermess("cardrivers", driver_id);
                            querybusydriverloc("cardrivers_busy_baichuantong", driver_id);
                            double driver_latitude = Double.parseDouble(orderinfo.getCardriver_latitude());
                            double driver_longitude = Double.parseDouble(orderinfo.getCardriver_longitude());
                            if (driver_latitude != 0 && driver_longitude != 0) {
                                statuedrivercome(driver_latitude, driver_longitude);
                            }
                            break;
                        case Constants.ORDER_STATUS_DRIVER_CANCEL://订单被取消
                            wdDriverMessll.setVisibility(View.GONE);
                            dialogdefault("温馨提示", "对不起，您的订单已经被司机取消", "确定", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishact();
                                }
                            }, null);
                            break;
                        case Constants.ORDER_STATUS_CUSTOMER_CANCEL:
                            finishact();
                            break;
                        case Constants.ORDER_STATUS_ON_SITE_WAITING:
                            wdCanceldriving.setVisibility(View.VISIBLE);
                            wdToptitle.setText("司机到达");
                            if (phone.equals("")) {
                                queryDrivermess("cardrivers", driver_id);
                            }
                            if (busydriverwilddog != null) {
                                busydriverwilddog.removeEventListener(busydriverloclistener);
                                busydriverwilddog = null;
                            }
                            // Seconds become whole minutes unless the value is "0", and the
                            // waiting charge is shown as sent.
                            String waiting_time = orderinfo.getWaiting_time();
                            if (!waiting_time.equals("0"))
                                waiting_time = "" + Integer.parseInt(FutileUtils.getbignum(waiting_time, 0)) / 60;
                            upwdordermess("等待&nbsp;<font color='#36b3a2'>" + waiting_time + "</font>&nbsp;分钟&nbsp;&nbsp;费用&nbsp;<font color='#36b3a2'>"
                                    + orderinfo.getWaiting_charge() + "</font>&nbsp;元");
                            if (driverlatlng != null) {
                                moveToCenter(driverlatlng);
                            } else if (mylatlng != null) {
                                moveToCenter(mylatlng);
                            }
                            break;
                        case Constants.ORDER_STATUS_SERVICE_START://行程中
                            wdToptitle.setText("行驶中");
                            wdCanceldriving.setVisibility(View.GONE);
                            if (phone.equals(""))
                                queryDrivermess("cardrivers", driver_id);
                            if (busydriverwilddog != null) {
                                busydriverwilddog.removeEventListener(busydriverloclistener);
                                busydriverwilddog = null;
                            }
                            int waiting_time1 = 0, driving_charge = 0, waiting_charge = 0;
                            if (!orderinfo.getWaiting_time().equals("0"))
                                waiting_time1 = Integer.parseInt(FutileUtils.getbignum(orderinfo.getWaiting_time(), 0)) / 60;
                            if (!orderinfo.getDriving_charge().equals("0"))
                                driving_charge = Integer.parseInt(FutileUtils.getbignum(orderinfo.getDriving_charge(), 0));
                            if (!orderinfo.getWaiting_charge().equals("0"))
                                waiting_charge = Integer.parseInt(FutileUtils.getbignum(orderinfo.getWaiting_charge(), 0));
                            // Car trips always use the driving label before the minutes.
                            upwdordermess("行驶&nbsp;<font color='#36b3a2'>" + orderinfo.getDistance() + "</font>&nbsp;km&nbsp;&nbsp;行驶&nbsp;<font color='#36b3a2'>"
                                    + waiting_time1 + "</font>&nbsp;分钟&nbsp;&nbsp;费用&nbsp;<font color='#36b3a2'>"
                                    + (driving_charge + waiting_charge) + "</font>&nbsp;元");
                            if (mylatlng != null) {
                                LogUtil.showELog(TAG, "mylatlng>>>>" + mylatlng.toString());
                                moveToCenter(mylatlng);
                            }
                            break;
                        case Constants.ORDER_STATUS_SERVICE_DONE:
                        case Constants.ORDER_STATUS_COMPLETED:
                            // Only "car" opens the payment screen; "carline" just closes.
                            if (action_type.equals("car")) {
                                driverbusy = false;
                                wdDriverMessll.setVisibility(View.GONE);
                                wdCanceldriving.setVisibility(View.GONE);
                                ActivityJumpControl.getInstance(activity).gotoPayOrdActivity(action_type, order_id, ordstr);
                            }
                            finishact();
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onCancelled(SyncError wilddogError) {

        }
    };

    //实时更新司机位置
    private SyncReference busydriverwilddog = null;
    /**
     * The last driver position from statuedrivercome, used to centre the map on arrival.
     */
    private LatLng driverlatlng = null;
    /**
     * Set by the live location listener and cleared by the location button or on completion.
     */
    private boolean driverbusy = false;
    /**
     * Expects the snapshot to be an array of latitude then longitude. It moves the view only when
     * both are non-zero, status is "2" and action_type is a driver or car type.
     */
    private ValueEventListener busydriverloclistener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                // No position yet: the message line shows that the driver is being located.
                upwdordermess("正在寻找司机位置..");
                return;
            }
            String locstr = JSON.toJSONString(dataSnapshot.getValue());
            LogUtil.showDLog(TAG, "locstr>" + locstr);
            try {
                JSONArray locobj = new JSONArray(locstr);
                double driver_latitude = locobj.getDouble(0);
                double driver_longitude = locobj.getDouble(1);
                LogUtil.showDLog(TAG, "driver_latitude>>" + driver_latitude);
                LogUtil.showDLog(TAG, "driver_longitude>>" + driver_longitude);
                LogUtil.showDLog(TAG, "status>>" + status);
                if (driver_latitude != 0 && driver_longitude != 0 && status.equals("2")) {
                    switch (action_type) {
                        case "driver":
                        case "car":
                        case "carline":
                            // Marks the camera as following the driver so own-location updates
                            // stop recentring it.
                            driverbusy = true;
                            statuedrivercome(driver_latitude, driver_longitude);
                            break;
                    }
                }
            } catch (JSONException e) {
                // A value that is not an array of at least two numbers is logged and skipped.
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(SyncError wilddogError) {

        }
    };

    private void querybusydriverloc(String WilddogBusy, String driver_id) {
        // The old subscription is removed first so only one live location listener exists; the new
        // reference is kept for closelistener.
        if (busydriverwilddog != null) {
            busydriverwilddog.removeEventListener(busydriverloclistener);
            busydriverwilddog = null;
        }
        try {
            LogUtil.showDLog(TAG, "querybusydriverloc>>driver_id>>" + driver_id);
            LogUtil.showDLog(TAG, "querybusydriverloc>>WilddogBusy>>" + WilddogBusy);
            busydriverwilddog = WilddogController.getInstance(activity).setBusyDriverloc(WilddogBusy, driver_id, busydriverloclistener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询司机信息
    private void queryDrivermess(String WilddogBusy, String driver_id) {
        try {
            // Sets phone for the call button and fills the driver panel. Knight orders hide the
            // panel. Car types show portrait and name and hide the stars. Driver orders also show
            // years of experience and a star rating.
            WilddogController.getInstance(activity).queryDriver(WilddogBusy, driver_id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String knstr = JSON.toJSONString(dataSnapshot.getValue());
                    wdDriverMessll.setVisibility(View.VISIBLE);
                    DriversInfo driversInfo = JSON.parseObject(knstr, DriversInfo.class);//司机信息
                    phone = driversInfo.getMobile();
                    switch (action_type) {
                        case "knight":
                            wdDriverMessll.setVisibility(View.GONE);
                            break;
                        case "carline":
                        case "car":
                            String head = driversInfo.getDriver_portrait_url();
                            String drivername = driversInfo.getName();
                            // The portrait is loaded only when a URL is present; otherwise the
                            // view keeps its current image.
                            if (!head.equals("")) {
                                Picasso.with(context).load(head).into(wdHead);
                            }
                            wdDriverName.setText(drivername);
                            wdDriverMess.setText("");
                            wdStartsll.setVisibility(View.GONE);
                            break;
                        case "driver":
                            String head1 = driversInfo.getDriver_portrait_url();
                            String drivername1 = driversInfo.getName();
                            String experience = driversInfo.getExperience();
                            String stars = driversInfo.getStars();
                            if (!head1.equals("")) {
                                Picasso.with(context).load(head1).into(wdHead);
                            }
                            wdDriverName.setText(drivername1);
                            wdDriverMess.setText("驾龄" + experience + "年");
                            FutileUtils.getXingji(wdStartsll, stars);
                            break;
                    }
                }

                @Override
                public void onCancelled(SyncError wilddogError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //司机已出发
    private void statuedrivercome(double driver_latitude, double driver_longitude) {
        driverlatlng = new LatLng(driver_latitude, driver_longitude);
        // The result of getDaistance is divided by 1000 for kilometres, then passed to getbignum
        // with 1. If getbignum with 0 then gives 5, the estimate is 5 * 3 = 15 minutes; 0 shows 2
        // minutes.
        String between_distance = FutileUtils.getbignum((GeoMapUtil.getDaistance(mylatlng.latitude, mylatlng.longitude, driver_latitude, driver_longitude) / 1000.0) + "", 1);
        int bti = Integer.parseInt(FutileUtils.getbignum(between_distance, 0));
        String time = bti == 0 ? "2" : (bti * 3) + "";
        upwdordermess("距离您&nbsp;<font color='#36b3a2'>" + between_distance + "</font>&nbsp;km&nbsp;&nbsp;预计&nbsp;<font color='#36b3a2'>" + time + "</font>&nbsp;分钟后到达");
        moveToCenter(driverlatlng);
    }

    private void upwdordermess(String mess) {
        // Messages are small HTML fragments. &nbsp; gives spacing and font tags give colour, so
        // plain text with < or & would be read as markup.
        CharSequence ordermess = Html.fromHtml(mess);
        // The countdown hides this line, so it is shown again before new text is set.
        if (wd_order_mess.getVisibility() == View.GONE)
            wd_order_mess.setVisibility(View.VISIBLE);
        LogUtil.showELog(TAG, "upwdordermess>>>" + mess);
        wd_order_mess.setText(ordermess);
    }

    //初始化地图
    private void setUpMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        // Zoom buttons, the location button, tilt and rotation are off; the custom marker stands
        // for the customer.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(false);
    }

    //暂无司机接单
    private void nodriveracceptorder(String name, final boolean hascannel) {
        // Both buttons cancel the order when hascannel is true and then close. The cancel request
        // runs in the background, so its result arrives after finishact.
        dialogdefault("温馨提示", "暂无空闲" + name + "接单,请稍后再试。\n 如需服务请拨打" + Constants.DJ_kefuphone, "拨打", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + Constants.DJ_kefuphone);
                intent.setData(data);
                startActivity(intent);
                if (hascannel)
                    getCancel_order();
                finishact();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hascannel)
                    getCancel_order();
                finishact();
            }
        });
    }

    /**
     * 重新指派司机并下单
     */
    private void getCheck_order_status(String driver_id) {
        // Without a network only an error is shown; the countdown stays stopped with rectime at
        // -1.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        } else {
            showMessage("当前司机已拒单,正在重新查找司机并下单");
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("order_id", order_id);
        // The new candidate's id goes under a field named for the order type.
        switch (action_type) {
            case "driver":
                params.addFormDataPart("driver_id", driver_id);
                break;
            case "knight":
                params.addFormDataPart("knight_id", driver_id);
                break;
            case "car":
            case "carline":
                params.addFormDataPart("cardriver_id", driver_id);
                break;
        }
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(check_orderurl, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "司机拒单后重新下单>>" + obj.toString());
                    // "pass" restarts the 40-second countdown for the new driver; any other result
                    // stops it and restores the message line.
                    if (obj.getString("result").equals("pass")) {
                        rectime = 40;
                        rechandler.removeCallbacks(timerunnable);
                        rechandler.post(timerunnable);
                    } else {
                        clooserunnable();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr) + "请联系客服");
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
     * 取消订单
     */
    private void getCancel_order() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        // Car types send the id as car_order_id, the others as order_id.
        switch (action_type) {
            case "driver":
            case "knight":
                params.addFormDataPart("order_id", order_id);
                break;
            case "car":
            case "carline":
                params.addFormDataPart("car_order_id", order_id);
                break;
        }
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        LogUtil.showELog(TAG, "cancel_orderurl>>" + cancel_orderurl);
        LogUtil.showELog(TAG, "params>>" + params.toString());
        HttpRequest.post(cancel_orderurl, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                // A loading indicator covers the request and is dismissed in onFinish, whatever
                // the outcome.
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    LogUtil.showELog(TAG, "取消订单>>" + jsonresult);
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "取消订单>>" + obj.toString());
                    // Only result "1" closes the screen; otherwise the order stays and a failure
                    // message is shown.
                    if (obj.getString("result").equals("1")) {
                        finishact();
                    } else {
                        showMessage("取消订单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr) + "请联系客服");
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

    @Override
    protected void onResume() {
        super.onResume();
        // AMap map views need each lifecycle call forwarded to render and release correctly.
        wdMapView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        wdMapView.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state with the activity's.
        wdMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners and the reassign countdown are removed before the map view is destroyed and
        // nulled, so no late update touches a dead screen.
        closelistener();
        rechandler.removeCallbacks(timerunnable);
        wdMapView.onDestroy();
        wdMapView = null;
    }
}
