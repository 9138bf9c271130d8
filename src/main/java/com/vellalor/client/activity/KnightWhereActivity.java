/*
 * Shows a delivery order on an AMap map and follows it live for the user. The map drives the flow:
 * enabling its location layer calls activate, which starts a location client, and the first
 * successful fix subscribes to the order record in the Wilddog sync store. Each order update sets
 * the start and end markers, and for statuses that need it the code re-subscribes to the rider's
 * position record, whose updates move the rider marker and the camera. The same update can close
 * the screen or open a payment screen, and closelistener detaches both subscriptions on exit.
 */
package com.vellalor.client.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.vellalor.client.R;
import com.vellalor.client.entity.OrderInfo;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.WilddogController;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as both the map's LocationSource and the location client's listener, so every fix feeds the
 * map's own-position dot and this activity's fields.
 */
public class KnightWhereActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    @BindView(R.id.kwmapView)
    MapView kwmapView;


    /**
     * Read from the launching intent's "order_id" extra; it is used as the record key when the
     * order subscription is attached.
     */
    private String order_id = "";
    /**
     * Stays "" until the first order update, so the refresh button pressed earlier subscribes with
     * an empty id.
     */
    private String knight_id = "";
    /**
     * The first pair is the user's last successful fix and the second pair is the rider's last
     * reported position; both stay 0 until set.
     */
    private double latitude = 0, longitude = 0, knight_latitude = 0, knight_longitude = 0;
    private SyncReference statuswilddog = null, knightwilddog = null;
    private LatLonPoint mStartPoint = null, mEndPoint = null;
    /**
     * Once true, the marker points are no longer recomputed; knight_type "2" never sets it, so
     * those orders redraw start and end markers on every update.
     */
    private boolean roteisok = false;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private String status = "";
    private boolean payopened = false;//支付界面只打开一次
    private ValueEventListener statusListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                // Serializing the generic snapshot value and parsing it again maps the store's
                // key/value data onto OrderInfo's fields.
                String strAll = JSON.toJSONString(dataSnapshot.getValue());
                OrderInfo orderinfo = JSON.parseObject(strAll, OrderInfo.class);
                // Logs the status from the previous update, before it is overwritten below.
                LogUtil.showDLog(TAG, "status>>" + status);
                status = orderinfo.getStatus();
                knight_id = orderinfo.getKnight_id();
                String knight_type = orderinfo.getKnight_type();
                if (!roteisok) {
                    // Type "3" starts at the user's own current position, which is already filled
                    // because this listener is only attached after the first successful fix.
                    switch (knight_type) {
                        case "1":
                            mStartPoint = orderinfo.getSenderPoint();
                            mEndPoint = orderinfo.getRecieverPoint();
                            roteisok = true;
                            break;
                        case "2":
                            mStartPoint = orderinfo.getBuyPoint();
                            mEndPoint = orderinfo.getRecieverPoint();
                            break;
                        case "3":
                            mStartPoint = new LatLonPoint(latitude, longitude);
                            mEndPoint = orderinfo.getListPoint();
                            roteisok = true;
                            break;
                    }
                    // An unrecognised knight_type leaves both points as they were, so markers are
                    // drawn only when both have been set at some point.
                    if (mStartPoint != null && mEndPoint != null) {
                        addmapmark();
                    }
                }
                // Statuses 2, 6, 7, 8 and 9 re-subscribe to the rider's position; 3 and 5 show a
                // dialog whose button closes the screen; 4 closes at once; 10 shows a message and
                // closes 300 ms later.
                switch (status) {
                    case "2":
                        querybusydriverloc(knight_id);
                        break;
                    case "3":
                        dialogdefault("温馨提示", "对不起，您的订单已经被配送员取消", "确定", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishact();
                            }
                        }, null);
                        break;
                    case "4":
                        finishact();
                        break;
                    case "5":
                        dialogdefault("温馨提示", "对不起，您的订单已经被后台取消", "确定", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishact();
                            }
                        }, null);
                        break;
                    case "6":
                        querybusydriverloc(knight_id);
                        break;
                    case "7":
                        querybusydriverloc(knight_id);
                        break;
                    case "8":
                        querybusydriverloc(knight_id);
                        break;
                    case "9":
                        querybusydriverloc(knight_id);
                        break;
                    case "10":
                        showMessage("验货完毕，结束跑腿！");
                        // The 300 ms delay lets the message appear before the activity finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishact();
                            }
                        }, 300);
                        break;
                    default:
                        break;
                }
                // 帮我送待付款(6/7且未在线支付)、帮我买有差价、代排队垫付超出预付时打开支付界面
                String payaction = "";
                switch (knight_type) {
                    case "1":
                        if ((status.equals("6") || status.equals("7")) && !"1".equals(orderinfo.getOnline_pay_status())) {
                            payaction = "bws";
                        }
                        break;
                    case "2":
                        if (orderinfo.getPrice_difference() > 0) {
                            payaction = "bwmdif";
                        }
                        break;
                    case "3":
                        if (Double.parseDouble(orderinfo.getGood_charge()) > Double.parseDouble(orderinfo.getFront_money())) {
                            payaction = "dpddif";
                        }
                        break;
                }
                // Later updates that still qualify do nothing, because payopened is set before the
                // jump.
                if (!payopened && !payaction.equals("")) {
                    payopened = true;
                    ActivityJumpControl.getInstance(activity).gotoPayPTOrderActivity(payaction, knight_id, order_id, null);
                }
            }
        }

        @Override
        public void onCancelled(SyncError wilddogError) {
        }
    };
    /**
     * Expects the rider record to be a two-element array, with latitude at index 0 and longitude
     * at index 1; a malformed value raises JSONException, which is logged, and the marker is left
     * unchanged.
     */
    private ValueEventListener knightlocListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                String strAll = JSON.toJSONString(dataSnapshot.getValue());
                try {
                    JSONArray locobj = new JSONArray(strAll);
                    knight_latitude = locobj.getDouble(0);
                    knight_longitude = locobj.getDouble(1);
                    LogUtil.showDLog(TAG, "knight_latitude>>" + knight_latitude);
                    LogUtil.showDLog(TAG, "knight_longitude>>" + knight_longitude);
                    addknightmark();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(SyncError wilddogError) {
        }
    };
    /**
     * Kept so that each redraw removes the previous marker first, which leaves at most one rider,
     * start and end marker on the map.
     */
    private Marker knighmarker = null, startmarker = null, endmarker = null;

    @Override
    protected int bindLayout() {
        return R.layout.knightwhere_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        order_id = getIntent().getStringExtra("order_id");
        // The MapView must get onCreate before getMap is called, and the other lifecycle methods
        // below forward to it the same way.
        kwmapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = kwmapView.getMap();
            setUpMap();
        }
    }

    @OnClick({R.id.wkdo_back, R.id.wkdo_flushdriving})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wkdo_back:
                finishact();
                break;
            // Re-subscribes to the rider's position, which replaces the current subscription with
            // a fresh one.
            case R.id.wkdo_flushdriving:
                querybusydriverloc(knight_id);
                break;
        }
    }

    /**
     * Detaches the store listeners before finishing; onDestroy runs closelistener again, and that
     * second run has nothing left to remove.
     */
    private void finishact() {
        closelistener();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        kwmapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        kwmapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        kwmapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are detached and location updates stopped before the map view is destroyed and
        // released.
        closelistener();
        deactivate();
        kwmapView.onDestroy();
        kwmapView = null;
    }

    private void setUpMap() {
        // Registering this as the location source and then enabling the location layer makes the
        // map call activate, which starts the location flow.
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * 查询忙碌配送员位置
     *
     * @param driver_id
     */
    private void querybusydriverloc(String driver_id) {
        // The old subscription is removed first so that only one rider listener is ever attached,
        // even when several statuses each trigger a query.
        if (knightwilddog != null) {
            knightwilddog.removeEventListener(knightlocListener);
            knightwilddog = null;
        }
        try {
            LogUtil.showDLog(TAG, "querybusydriverloc>>driver_id>>" + driver_id);
            // If this throws, the error is only logged and knightwilddog stays null until the next
            // query.
            knightwilddog = WilddogController.getInstance(activity).setBusyDriverloc("knights_online_baichuantong", driver_id, knightlocListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both mStartPoint and mEndPoint must be non-null here; the only caller checks this.
     */
    private void addmapmark() {
        if (startmarker != null) {
            startmarker.remove();
        }
        if (endmarker != null) {
            endmarker.remove();
        }
        startmarker = aMap.addMarker(new MarkerOptions().position(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loc_blue))));
        endmarker = aMap.addMarker(new MarkerOptions().position(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loc_orange))));
    }

    private void addknightmark() {
        LatLng knightlatlng = new LatLng(knight_latitude, knight_longitude);
        if (knighmarker != null) {
            knighmarker.remove();
        }
        knighmarker = aMap.addMarker(new MarkerOptions().position(knightlatlng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_knight))));
        // Every rider update recentres the camera on the rider at zoom 14, which overrides any
        // panning the user has done.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(knightlatlng, 14));
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // mListener is null after deactivate, so fixes that arrive after that are ignored.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                LogUtil.showELog(TAG, "getbdloc>>>>>");
                // Only the first successful fix attaches the order listener; if attaching throws,
                // initStatus stays false and the next fix, about 10 s later, tries again.
                if (!initStatus) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                    try {
                        statuswilddog = WilddogController.getInstance(activity).setOrderlistener("knight_orders", order_id, statusListener);
                        initStatus = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A failed fix is only logged; the client keeps running and delivers the next fix
                // at the usual interval.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtil.showELog("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created once per activation and reports a fix every 10000 ms in
        // high-accuracy mode until deactivate stops it.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);

            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Nulling the client lets a later activate build a new one; calling this twice only clears
        // fields.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Runs from both finishact and onDestroy. On the second run statuswilddog and knightwilddog are
     * already null, so removal is skipped. statusListener is nulled, so it cannot be attached again.
     */
    private void closelistener() {
        if (statuswilddog != null) {
            statuswilddog.removeEventListener(statusListener);
        }
        statuswilddog = null;
        statusListener = null;
        if (knightwilddog != null) {
            knightwilddog.removeEventListener(knightlocListener);
        }
        knightwilddog = null;
    }

    /**
     * Stays false until the order listener is first attached successfully in onLocationChanged.
     */
    private boolean initStatus = false;
}
