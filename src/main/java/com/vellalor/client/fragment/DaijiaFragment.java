/*
 * Runs a driver-booking screen on an AMap map. It tracks a pickup point, watches nearby online
 * drivers through a Wilddog geo query, loads a price table, and posts orders. Location fixes come
 * in through daijiahandler, which sets the start point, starts the driver query through getDrivers
 * and asks for prices through getDjprice. Driver callbacks fill driversmap and homeListlist and
 * redraw markers with addmapmark. Picking a destination starts an async drive-route search, and
 * its distance feeds predictionmess for the estimate. Submitting chooses a driver with
 * getdriverlist and posts the order in getOrder_oneclick.
 */
package com.vellalor.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.qqtheme.framework.picker.OptionPicker;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.vellalor.client.R;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.PriceList;
import com.vellalor.client.entity.UserInfo;
import com.vellalor.client.geomap.DrivingRouteOverLay;
import com.vellalor.client.geomap.GeoMapUtil;
import com.vellalor.client.geomap.PointForDriver;
import com.vellalor.client.geomap.SearchLocationActivity;
import com.vellalor.client.presenter.BaseFragment;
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
import com.wilddog.client.ValueEventListener;
import com.wilddog.wildgeo.GeoLocation;
import com.wilddog.wildgeo.GeoQuery;
import com.wilddog.wildgeo.GeoQueryEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾fragment
 */
public class DaijiaFragment extends BaseFragment implements AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Log tag only; every LogUtil call in the class passes it.
     */
    private String Tag = "DaijiaFragment";
    private AMap aMap;
    /**
     * Public visibility flag. This class sets it in initDatas and onHiddenChanged but never reads
     * it itself.
     */
    public boolean ondaijiafrag = false;//当前fragment
    /**
     * True while the order-entry layout is shown. Only upcreatorder assigns it, and
     * onDriveRouteSearched draws the route overlay only when it is true.
     */
    public boolean iscreat = false;//下单模式

    @BindView(R.id.daijia_now_ord)
    TextView daijiaNowOrd;
    @BindView(R.id.daijia_mapView)
    TextureMapView daijiaMapView;
    @BindView(R.id.daijia_address)
    TextView daijiaAddress;
    @BindView(R.id.daijia_endaddress)
    TextView daijiaEndaddress;
    @BindView(R.id.daijia_myphone)
    TextView daijiaMyphone;
    @BindView(R.id.daijia_drivernum)
    TextView daijiaDrivernum;
    @BindView(R.id.daijia_xiadan)
    TextView daijiaXiadan;
    @BindView(R.id.daijia_startll)
    LinearLayout daijiaStartll;
    @BindView(R.id.daijia_distancemodel)
    TextView daijiaDistancemodel;
    @BindView(R.id.daijia_timemodel)
    TextView daijiaTimemodel;
    @BindView(R.id.daijia_modelll)
    LinearLayout daijiaModelll;
    @BindView(R.id.daijia_submitxiadan)
    TextView daijiaSubmitxiadan;
    @BindView(R.id.daijia_estimate)
    TextView daijiaEstimate;
    @BindView(R.id.daijia_starttime)
    TextView daijiaStarttime;
    @BindView(R.id.daijia_creatll)
    LinearLayout daijiaCreatll;

    private String customer_id = "";
    private String customer_type_id = "";
    /**
     * Billing mode sent to the server: "0" bills by distance and "1" by time. The two mode buttons
     * set it, and predictionmess and getrequestparams branch on it.
     */
    private String is_time_order = "0";
    /**
     * The pickup pin. addLocationMarker replaces it, and it is removed when the screen enters
     * order mode so only the start and end markers show.
     */
    private Marker marker;
    private String loginphone = "";
    /**
     * Longest allowed delay in minutes, kept as a string. showordermodel overwrites it from the
     * saved user info, and the start-time picker divides it by 15 to size its list.
     */
    public String max_appointment_time = "60";
    private LatLonPoint mStartPoint = null;
    private LatLonPoint mEndPoint = null;
    private boolean hasdisandtimemodel = false;//是否时间距离模式同时存在
    /**
     * Destination coordinates. 0.0 means no destination has been chosen, and getRouteDistance,
     * addstartanendmark and upcreatorder all treat zero as unset.
     */
    private double endlatitude = 0.0;
    private double endlongitude = 0.0;
    /**
     * Pickup coordinates. 0 means no position yet, and both order buttons refuse to go on in that
     * case.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Position around which the current driver query was started. getRouteDistance also overwrites
     * these with the route start. While lastlat is 0, daijiahandler accepts the next location fix
     * as the pickup point.
     */
    public double lastlat = 0;
    public double lastlong = 0;
    private String address = "";
    private String endaddress = "";
    /**
     * The live online-driver query, or null when none is running. getDrivers replaces it and
     * closelistener detaches it.
     */
    private GeoQuery geoQueryonline = null;
    /**
     * Maps each geo key to the accepted driver record. onKeyExited needs it because homeListlist
     * is matched by driver id, not by geo key.
     */
    private Map<String,DriversInfo> driversmap = new HashMap<>();
    /**
     * Each key that enters the radius is looked up once in the "drivers" node. The position stored
     * on the driver comes from the geo event, not from the driver record.
     */
    private GeoQueryEventListener onlinedriverListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(final String key, final GeoLocation geoLocation) {
            LogUtil.showDLog(Tag,"online表半径"+Constants.search_radius+"查询到代驾司机" + ">>" + key);
            // Key "0" is ignored both on entry and on exit.
            if (key.equals("0")) {

            } else {
                try {
                    WilddogController.getInstance(activity).queryDriver("drivers", key, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The snapshot value is turned into a JSON string and parsed back so
                            // it maps onto DriversInfo. An empty snapshot parses to null and the
                            // driver is dropped.
                            String dristr = JSON.toJSONString(dataSnapshot.getValue());
                            DriversInfo drivers = JSON.parseObject(dristr, DriversInfo.class);
                            if (drivers == null) {
                                return;
                            }
                            // Coordinates are stored as strings because getdriverlist reads them
                            // back with Double.parseDouble.
                            drivers.setLatitude("" + geoLocation.latitude);
                            drivers.setLongitude("" + geoLocation.longitude);


                            //是否加入代驾队列
                            //全能
                            if(Constants.driver_type.equals("0") || Constants.driver_type.equals("3")){
                                // Driver type "0" or "3" accepts every driver. "1" keeps only
                                // drivers whose is_full_time is "1", and "2" only those with "0".
                                // Any other type returns here, so the driver reaches neither the
                                // list nor the map.
                                driversmap.put(key, drivers);
                            }else{
                                /**忙闲不限
                                 * 0 全能司机 , 1 全功能  , 2 半功能
                                 * */
                                if (Constants.driver_type.equals("1") && drivers.getIs_full_time().equals("1")) {//全功能
                                    driversmap.put(key, drivers);
                                } else if (Constants.driver_type.equals("2") && drivers.getIs_full_time().equals("0")) {//半功能
                                    driversmap.put(key, drivers);
                                } else{
                                    return;
                                }
                            }

                            // Dedupes by id. A key reported again updates driversmap but adds no
                            // second list entry, so the list keeps the older object and its
                            // coordinates.
                            int hd = hasdriver(drivers);
                            if (hd == -1) {
                                homeListlist.add(drivers);
                            }
                            // The markers are rebuilt from the whole list after each driver is
                            // accepted.
                            addmapmark();
                        }

                        @Override
                        public void onCancelled(SyncError wilddogError) {

                        }
                    });
                } catch (Exception e) {
                    // A failure while setting up the lookup is only printed, and the driver is not
                    // added.
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onKeyExited(String key) {
            LogUtil.showDLog(Tag,"半径"+Constants.search_radius+"代驾司机" + ">>" + key + "退出了" + ">>");
            if (key.equals("0")) {

            } else {
                // The stored record is needed to find the driver's id, because homeListlist is
                // matched by id rather than by key.
                DriversInfo drivers = driversmap.get(key);
                if (drivers != null && drivers.getId() != null) {
                    int hd = hasdriver(drivers);
                    if (hd != -1) {
                        homeListlist.remove(hd);
                    }
                }
                // The key is removed from the map even when no record was stored for it, and the
                // markers are redrawn.
                driversmap.remove(key);
                addmapmark();
            }
        }

        // Moves inside the radius are ignored, so list coordinates stay the ones recorded in
        // onKeyEntered.
        @Override
        public void onKeyMoved(String s, GeoLocation geoLocation) {
        }

        @Override
        public void onGeoQueryReady() {
            LogUtil.showDLog(Tag,"半径"+Constants.search_radius+"代驾司机查询完毕");
        }

        @Override
        public void onGeoQueryError(SyncError wilddogError) {
            LogUtil.showELog(Tag, wilddogError.getMessage());
        }
    };
    /**
     * Accepted drivers, unique by id. It is the source for sorting, map markers and driver
     * selection.
     */
    private ArrayList<DriversInfo> homeListlist = new ArrayList<>();
    /**
     * Last sorted list from GeoMapUtil.sortdriverByValue. addmapmark and getdriverlist rebuild it
     * on each call.
     */
    private List<DriversInfo> sorthomeListlist = new ArrayList<>();
    /**
     * The Constants.ComPany value for which a price request was last sent. Failure paths reset it
     * to "" so the next location fix asks again.
     */
    private String latcompany = "";
    /**
     * Receives location fixes as what == 1 with an AMapLocation in obj. A fix becomes the pickup
     * point only while lastlat is 0. Once a query or route has recorded a position, later fixes
     * leave the start alone until daijia_loc resets it.
     */
    public Handler daijiahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                AMapLocation gdlocation = (AMapLocation) msg.obj;
                //定位成功
                if (lastlat == 0.0) {
                    latitude = gdlocation.getLatitude();
                    longitude = gdlocation.getLongitude();
                    // If the fix has no POI name, the zhengzaidingwei string is shown.
                    // getStartaddress and the order button treat that string as having no address.
                    if (gdlocation.getPoiName() != null && !gdlocation.getPoiName().equals("")) {
                        address = gdlocation.getPoiName();
                    } else {
                        address = context.getResources().getString(R.string.zhengzaidingwei);
                    }
                    updatastartaddress();
                }
                // Prices are fetched on every fix while the company is empty, and once per company
                // otherwise. The city of the fix is sent as the branch name.
                if (Constants.ComPany.equals("") || !Constants.ComPany.equals(latcompany)) {
                    latcompany = Constants.ComPany;
                    getDjprice(gdlocation.getCity());
                }
            }
        }
    };
    private Marker startmarker = null;
    private Marker endmarker = null;
    private DrivingRouteOverLay drivingRouteOverlay = null;
    public boolean hasordertopay = false;
    private PriceList timeprice = null;
    private PriceList disprice = null;
    private String driving_charge = "0";
    private String distance = "0";
    private String start_time = "0";
    private String distancetime = "0";

    @Override
    protected int bindLayout() {
        return R.layout.fragment_daijia;
    }

    /**
     * mapView.onCreate must run before getMap. clooseview calls upcreatorder(false), which uses
     * aMap, so it has to come after setUpMap.
     */
    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
        daijiaMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = daijiaMapView.getMap();
            setUpMap();
        }
        iscreat = false;
        clooseview();
        ondaijiafrag = true;
    }


    /**
     * Hides the keyboard before handling any click. showordermodel also calls this directly with
     * the mode views, to reuse the distance and time branches.
     */
    @OnClick({R.id.daijia_now_ord, R.id.daijia_loc, R.id.daijia_distancemodel, R.id.daijia_timemodel, R.id.daijia_starttimell,
            R.id.daijia_address, R.id.daijia_endaddress, R.id.daijia_xiadan,
            R.id.daijia_drivernumll, R.id.daijia_submitxiadan})
    public void onViewClicked(View view) {
        showKeyboard(false);
        switch (view.getId()) {
            case R.id.daijia_now_ord:
                if (chickedlogin()) {
                    ActivityJumpControl.getInstance(activity).gotoCurrentOrdActivity("driver","0");
                }
                break;
            case R.id.daijia_loc:
                // Clearing latcompany forces a fresh price request, and lastlat = 0 lets the next
                // fix set the pickup point. getDrivers then measures from (0,0), so that fix
                // starts a new driver query.
                latcompany = "";
                lastlat = 0;
                lastlong = 0;
                address = context.getResources().getString(R.string.zhengzaidingwei);
                daijiaAddress.setText(address);
                break;
            case R.id.daijia_distancemodel:
                // Picking a mode only recomputes the estimate. getrequestparams reads the choice
                // when the order is built.
                is_time_order = "0";//按距离计费 是否按时间计费 0 否 1 是
                predictionmess();
                break;
            case R.id.daijia_timemodel:
                is_time_order = "1";//按距离计费 是否按时间计费 0 否 1 是
                predictionmess();
                break;
            case R.id.daijia_starttimell:
                // The picker has max_appointment_time / 15 steps plus "now", using integer
                // division, and a parse failure keeps 4. For "60": 4 steps, five entries, 0 to 60
                // minutes. For "50": 3 steps, up to 45 minutes.
                int maxtim = 4;
                try {
                    maxtim = Integer.parseInt(max_appointment_time) / 15;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String[] timss = new String[maxtim + 1];
                // Minute values that line up index for index with the visible labels. The picked
                // one becomes start_time, for example "30" for the third entry.
                final String[] timss2 = new String[maxtim + 1];
                for (int i = 0; i < maxtim + 1; i++) {
                    if (i == 0) {
                        timss[i] = "立即出发";
                    } else {
                        timss[i] = i * 15 + "分钟后";
                    }
                    timss2[i] = i * 15 + "";
                }
                if (timss.length > 0) {
                    OptionPicker timepicker = new OptionPicker(activity, timss);
                    timepicker.setOffset(3);
                    timepicker.setAnimationStyle(0);
                    timepicker.setSelectedIndex(0);
                    timepicker.setTextSize(15);
                    timepicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            daijiaStarttime.setText(item);
                            start_time = timss2[index];
                            LogUtil.showELog(Tag, "start_time:" + start_time);
                        }
                    });
                    timepicker.show();
                }
                break;
            case R.id.daijia_address:
                // Request code 1 edits the start and 2 edits the destination, and onActivityResult
                // branches on that code. Each search opens centred on the point it edits, which is
                // (0,0) for an unset destination.
                gotosearch(latitude, longitude, 1);
                break;
            case R.id.daijia_endaddress:
                gotosearch(endlatitude, endlongitude, 2);
                break;
            case R.id.daijia_xiadan:
                if (chickedlogin()) {
                    // The order button needs, in turn, a login, a known pickup position, no
                    // unfinished order and a real address text. Only then does it switch to order
                    // mode.
                    if (latitude == 0.0 || longitude == 0.0) {
                        showMessage("请开启定位获取位置!");
                        break;
                    }

                    if (usercantoorder()) {
                        // This local variable hides the address field and checks the text actually
                        // displayed.
                        String address = daijiaAddress.getText().toString().trim();
                        if (address.equals("") || address.equals(context.getResources().getString(R.string.zhengzaidingwei))) {
                            showMessage("地址不能为空");
                            break;
                        }
                        upcreatorder(true);
                    }
                }
                break;
            case R.id.daijia_drivernumll:
                // Driver count from 1 to 4. It is sent as "amount", and a result of "1" opens the
                // waiting screen after the order succeeds.
                OptionPicker picker = new OptionPicker(activity, new String[]{"1", "2", "3", "4"});
                picker.setOffset(3);
                picker.setAnimationStyle(0);
                picker.setSelectedIndex(0);
                picker.setTextSize(15);
                picker.setLabel("人");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        daijiaDrivernum.setText(item);
                    }
                });
                picker.show();
                break;
            case R.id.daijia_submitxiadan:
                // Unlike the order button, this path does not check the login. It checks the
                // position, a pending order, the phone, and that at least one driver is available.
                String phone = daijiaMyphone.getText().toString().trim();
                String drivernum = daijiaDrivernum.getText().toString().trim();
                if (latitude == 0.0 || longitude == 0.0) {
                    showMessage("请开启定位获取位置!");
                    break;
                }

                if (usercantoorder()) {
                    if (phone.equals("")) {
                        showMessage("号码不能为空");
                        break;
                    }
                    // An empty exclusion list skips nobody, so the best candidate overall is
                    // chosen.
                    String driver_id = getdriverlist("");
                    if (driver_id.equals("-1")) {
                        showMessage("附近没有司机");
                        break;
                    }
                    // Passes the address field set by location or search, not the text shown in
                    // the view.
                    Map<String, String> params = getrequestparams(driver_id, drivernum, phone, start_time, address);
                    //一键叫车
                    getOrder_oneclick(drivernum, params);
                }
                break;
        }
    }

    /**
     * Returns false while an unfinished order exists, and shows a dialog whose button opens the
     * current-orders screen.
     */
    private boolean usercantoorder(){
        boolean canto = true;
        if (hasordertopay) {
            dialogdefault("温馨提示", "您有订单尚未完成", "确定", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(activity).gotoCurrentOrdActivity("driver","0");
                }
            }, null);
            canto = false;
        }
        return canto;
    }

    /**
     * Switches between browse mode (false) and order mode (true). It swaps the two bottom layouts
     * and rebuilds the map content for that mode.
     */
    private void upcreatorder(boolean iscreat) {
        this.iscreat = iscreat;
        daijiaStartll.setVisibility(iscreat ? View.GONE : View.VISIBLE);
        daijiaCreatll.setVisibility(iscreat ? View.VISIBLE : View.GONE);
        if (iscreat) {
            if (marker != null) {
                marker.remove();
            }
            ((MainActivity) activity).backviewvis();
            daijiaNowOrd.setVisibility(View.GONE);
            // The estimate row shows only when both the pickup and the destination are non-zero.
            if (latitude != 0.0 && longitude != 0.0) {
                if (endlatitude != 0.0 && endlongitude != 0.0) {
                    //显示预价信息
                    daijiaEstimate.setVisibility(View.VISIBLE);
                } else {
                    daijiaEstimate.setVisibility(View.GONE);
                }
            } else {
                daijiaEstimate.setVisibility(View.GONE);
            }

            // The route search is async and returns early while the destination is unset, so no
            // route is drawn until one is picked.
            getRouteDistance(latitude,longitude,endlatitude,endlongitude);
            addstartanendmark(latitude, longitude, endlatitude, endlongitude);
        } else {
            if (aMap != null) {
                // clear removes every marker and overlay, including the route and driver markers.
                // The pin and the drivers are then added again below.
                aMap.clear();
            }
            if (longitude != 0.0 && latitude != 0.0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
                addLocationMarker(longitude, latitude);
            }
            if (startmarker != null) startmarker.remove();
            if (endmarker != null) endmarker.remove();
            if (hasordertopay) {
                daijiaNowOrd.setVisibility(View.VISIBLE);
            }
            addmapmark();
        }
    }

    /**
     * Public way back to browse mode. getOrder_oneclick also calls it after a single-driver order
     * succeeds.
     */
    public void clooseview() {
        upcreatorder(false);
    }

    private boolean chickedlogin() {
        // The id is read from storage on every call, so a login made elsewhere is picked up. An
        // empty id opens the login screen and returns false.
        customer_id = FutileUtils.getValue(context, "customer_id");
        if (customer_id.equals("")) {
            ActivityJumpControl.getInstance(activity).gotoLoginActivity();
            return false;
        }
        return true;
    }

    /**
     * Refreshes the order options each time the screen becomes visible. It fills the phone from
     * the saved account if the field is empty, hides the mode bar for guests, and otherwise
     * applies the saved user settings and checks for current orders.
     */
    private void showordermodel() {
        customer_id = FutileUtils.getValue(context, "customer_id");
        loginphone = FutileUtils.getValue(context, "account");
        if (daijiaMyphone.getText().toString().trim().equals("")) {
            daijiaMyphone.setText(loginphone);
        }
        if (customer_id.equals("")) {
            daijiaModelll.setVisibility(View.GONE);
        } else {
            String loginjson = FutileUtils.getValue(context, "json");
            UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
            // Parses the saved "json" user record. Mode value "1" means enabled. With both enabled
            // the bar shows with distance selected; with one enabled that mode is used; with
            // neither, distance is used.
            max_appointment_time = userInfo.getMax_appointment_time();
            String time_model = userInfo.getTime_model();
            String distance_model = userInfo.getDistance_model();
            customer_type_id = userInfo.getCustomer_type_id();
            if (time_model.equals("1") && distance_model.equals("1")) {
                hasdisandtimemodel = true;
                daijiaModelll.setVisibility(View.VISIBLE);
                onViewClicked(daijiaDistancemodel);
            } else {
                hasdisandtimemodel = false;
                if (time_model.equals("1")) {
                    onViewClicked(daijiaTimemodel);
                } else {
                    onViewClicked(daijiaDistancemodel);
                }
            }
            //获取当前订单
            getCurrentorders();
        }
    }

    /**
     * The current point goes to the search screen as pointLat and pointLng. The pick comes back to
     * onActivityResult under requestCode.
     */
    private void gotosearch(double startPointLat, double startPointLng, int requestCode) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("pointLat", startPointLat);
        bundle.putDouble("pointLng", startPointLng);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Public accessor that returns "" while the start text is still the zhengzaidingwei string.
     */
    public String getStartaddress() {
        String address = daijiaAddress.getText().toString().trim();
        if (address.equals(context.getResources().getString(R.string.zhengzaidingwei))) {
            address = "";
        }
        return address;
    }

    /**
     * Can return (0,0) before any fix or pick.
     */
    public LatLonPoint getStartlocation(){
        return new LatLonPoint(latitude,longitude);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled search changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    address = bundle.getString("title");
                    // Missing coordinates fall back to lastlat and lastlong. updatastartaddress
                    // already calls getDrivers. The second call does nothing unless the first one
                    // failed, because either lastlat now equals the new start or the move was 500
                    // or less.
                    latitude = bundle.getDouble("lat", lastlat);
                    longitude = bundle.getDouble("lon", lastlong);
                    updatastartaddress();
                    getDrivers();
                    getRouteDistance(latitude,longitude,endlatitude,endlongitude);
                    break;
                case 2:
                    endaddress = data.getStringExtra("title");
                    daijiaEndaddress.setText(endaddress);
                    daijiaEndaddress.setTextColor(Color.parseColor("#3b3b3b"));
                    // Missing coordinates fall back to the start point, which getRouteDistance
                    // rejects as the same as the start, so no route is searched.
                    endlatitude = data.getDoubleExtra("lat", latitude);
                    endlongitude = data.getDoubleExtra("lon", longitude);
                    getRouteDistance(latitude,longitude,endlatitude,endlongitude);
                    break;
                case 3:
                    // Request code 3 only fills the phone field.
                    String contact_number = data.getStringExtra("contact_number");
                    daijiaMyphone.setText(contact_number);
                    break;
            }
        }
    }

    /**
     * Restarts the query only after a move of more than 500 in getDaistance units. On the first
     * fix lastlat is 0, so the distance from (0,0) is large and a query starts. A 300 move keeps
     * the old query. If creating the query throws, lastlat is not updated, so the next call tries
     * again.
     */
    private void getDrivers() {
        if (lastlat != latitude || lastlong != longitude) {
            if (GeoMapUtil.getDaistance(lastlat, lastlong, latitude, longitude) > 500) {
                closelistener();
                driversmap.clear();
                homeListlist.clear();
                sorthomeListlist.clear();
                if (NearOnlineDriver != null) {
                    NearOnlineDriver.removeMarkers();
                }

                try {
                    geoQueryonline = WilddogController.getInstance(activity).queryOnlineDrivers("drivers_online_baichuantong", latitude, longitude, Constants.search_radius, onlinedriverListener);
                    LogUtil.showELog(Tag, "geoQueryonline>>>>>>");
                    lastlat = latitude;
                    lastlong = longitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void closelistener() {
        if (geoQueryonline != null) {
            LogUtil.showELog(Tag, "closelistener>>>>>>");
            geoQueryonline.removeGeoQueryEventListener(onlinedriverListener);
            geoQueryonline = null;
        }
    }

    /**
     * Scans the whole list without breaking, so it returns the last matching index, or -1. Adds
     * are guarded by this check, so at most one entry matches.
     */
    private int hasdriver(DriversInfo messageitem) {
        int onpes = -1;
        for (int i = 0; i < homeListlist.size(); i++) {
            if (messageitem.getId().equals(homeListlist.get(i).getId())) {
                onpes = i;
            }
        }
        return onpes;
    }


    /**
     * Returns the id of the driver to send the order to, or "-1" if none qualifies. lastdriver
     * lists ids to skip, separated by commas.
     */
    public String getdriverlist(String lastdriver) {
        String driverid = "-1";
        LogUtil.showELog(Tag, "lastdriver>>" + lastdriver);
        if (homeListlist != null && homeListlist.size() > 0) {
            // The list is sorted again on each call, so newly entered drivers are included.
            sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist, latitude, longitude);
            for (int i = 0; i < sorthomeListlist.size(); i++) {
                DriversInfo driver = sorthomeListlist.get(i);
                // split(",") on "" gives [""], so an empty list excludes only an empty id. For
                // "12,34", drivers 12 and 34 are skipped.
                if (!Arrays.asList(lastdriver.split(",")).contains(driver.getId())) {
                    if (driverid.equals("-1")) {
                        // First pass: the first non-excluded driver in sorted order whose is_crown
                        // is "1" and who lies within 3000 of the pickup, in the same units as
                        // getDrivers' 500 threshold.
                        float di = GeoMapUtil.getDaistance(latitude, longitude, Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
                        if (driver.getIs_crown().equals("1") && di < 3000) {
                            driverid = driver.getId();
                            LogUtil.showELog(Tag, "driverid>>" + driverid);
                            break;
                        }
                    }
                }
            }
            // Fallback: the first non-excluded driver in sorted order, whatever its crown flag or
            // distance.
            if (driverid.equals("-1")) {
                for (int i = 0; i < sorthomeListlist.size(); i++) {
                    if (!Arrays.asList(lastdriver.split(",")).contains(sorthomeListlist.get(i).getId())) {
                        driverid = sorthomeListlist.get(i).getId();
                        LogUtil.showELog(Tag, "driverid>>" + driverid);
                        break;
                    }
                }
            }
        }
        return driverid;
    }

    /**
     * Does nothing while either coordinate is 0. Otherwise it centres the map at zoom 14, moves
     * the pin, shows the address and may restart the driver query.
     */
    private void updatastartaddress() {
        LogUtil.showELog(Tag, "updatastartaddress" + ">>>>>>");
        if (longitude == 0.0 || latitude == 0.0) {

        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
            addLocationMarker(longitude, latitude);

            daijiaAddress.setText(address);
            getDrivers();
        }
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards the state so the map view can restore from the bundle passed to onCreate in
        // initDatas.
        super.onSaveInstanceState(outState);
        daijiaMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        daijiaMapView.onResume();
        // Order options and current orders are reloaded on every resume.
        showordermodel();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads the order options, just as onResume does.
        ondaijiafrag = !hidden;
        if (!hidden) {
            showordermodel();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        daijiaMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        daijiaMapView.onDestroy();
        // Detaches the geo listener after the map is destroyed, so no more driver callbacks
        // arrive.
        closelistener();
    }

    /**
     * Turns off the zoom buttons, the location button, and the tilt and rotate gestures. Marker
     * taps are sent to onMarkerClick.
     */
    private void setUpMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//地图缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);//设置是否允许倾斜手势
        uiSettings.setRotateGesturesEnabled(false);//设置是否可旋转手势
        aMap.setOnMarkerClickListener(this);
    }


    /**
     * Note the argument order: longitude first. Any previous pin is removed first, so at most one
     * exists.
     */
    private void addLocationMarker(double lon, double lat) {
        if (marker != null) {
            marker.remove();
        }
        marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_position)))
                .draggable(true));
    }


    /**
     * marker点击事件回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers whose title is non-empty and not the text "null" are handled, and the title
        // is parsed as driver JSON. Returning true in every case consumes the tap.
        if (marker.getTitle() != null && !marker.getTitle().equals("null") && !marker.getTitle().equals("")) {
            DriversInfo driversInfo = JSON.parseObject(marker.getTitle(), DriversInfo.class);
            String drivermess = JSON.toJSONString(driversInfo);
            String driver_id = driversInfo.getId();
            // Uses the customer_id field as it was last loaded, not a fresh read from storage.
            if (customer_id.equals("")) {
                ActivityJumpControl.getInstance(activity).gotoLoginActivity();
            } else {
                String phone = daijiaMyphone.getText().toString().trim();
                if (latitude == 0.0 || address.equals("") || address.equals(context.getResources().getString(R.string.zhengzaidingwei))) {
                    showMessage(context.getResources().getString(R.string.zzdwqsh));
                } else {
                    if (phone.equals("")) {
                        showMessage("请填写电话");
                    } else {
                        // A marker tap always books one driver and hands the prepared params to
                        // the driver-detail screen.
                        Map<String, String> params = getrequestparams(driver_id, "1", phone, start_time, address);
                        ActivityJumpControl.getInstance(activity).gotoDriverMessActivity(drivermess, "" + latitude, "" + longitude, phone, params);
                    }
                }
            }
        }
        return true;
    }

    private void addmapmark() {
        sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist, latitude, longitude);
        if (NearOnlineDriver != null) {
            NearOnlineDriver.removeMarkers();
        }
        // At most the six nearest drivers of the sorted list are drawn. subList returns a view
        // backed by sorthomeListlist, not a copy.
        NearOnlineDriver = new NearDriver(aMap, sorthomeListlist.size()>6?sorthomeListlist.subList(0,6):sorthomeListlist);
        NearOnlineDriver.addToMap();
    }

    private NearDriver NearOnlineDriver;

    /**
     * Supplies one icon per driver for PointForDriver. mPois is the list given to the constructor,
     * which addmapmark caps at six.
     */
    private class NearDriver extends PointForDriver {
        NearDriver(AMap aMap, List<DriversInfo> mPois) {
            super(aMap, mPois);
        }

        @Override
        protected BitmapDescriptor getBitmapDescriptor(int position) {
            DriversInfo driver = mPois.get(position);
            // A fresh view is inflated for each marker and turned into a bitmap by fromView.
            View view = LayoutInflater.from(context).inflate(R.layout.driver_view_onmap, null);
            CircleImageView driverview_head = view.findViewById(R.id.driverview_head);
            TextView driverview_name = view.findViewById(R.id.driverview_name);

            LinearLayout driverview_startsll = view.findViewById(R.id.driverview_startsll);
            TextView driverview_advice = view.findViewById(R.id.driverview_advice);
            driverview_advice.setVisibility(View.GONE);
            driverview_name.setText(driver.getName());

            String head = driver.getDriver_portrait_url();
            // An empty portrait URL uses the launcher icon. Otherwise Picasso loads the URL, with
            // the launcher icon as placeholder and error image.
            if (!head.equals("")) {
                Picasso.with(context).load(head).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(driverview_head);
            } else {
                Picasso.with(context).load(R.mipmap.ic_launcher).into(driverview_head);
            }
            FutileUtils.getXingji(driverview_startsll, driver.getStars());
            return BitmapDescriptorFactory.fromView(view);
        }
    }

    /**
     * Created in initDatas with this fragment as listener, so results arrive in the
     * on*RouteSearched callbacks.
     */
    private RouteSearch mRouteSearch;
    /**
     * 路径规划工具类
     */
    private void getRouteDistance(double startlat, double startlng,double endlat, double endlng) {
        // Skips the search when any coordinate is 0 or when start and end are the same point.
        if (startlat == 0.0 || startlng == 0.0 || endlat == 0.0 || endlng == 0.0) {
            return;
        }
        if (startlat == endlat && startlng == endlng) {
            return;
        }
        // Also records the start in lastlat and lastlong, which getDrivers compares against on its
        // next call.
        lastlat = startlat;
        lastlong = startlng;
        mStartPoint = new LatLonPoint(startlat, startlng);
        mEndPoint = new LatLonPoint(endlat, endlng);
        LogUtil.showELog(Tag, "开始搜索路径规划方案>>>");
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        // Single default driving strategy, with no waypoints, avoid areas or avoid roads.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * The start and end markers are replaced separately. A zero coordinate pair leaves that marker
     * as it was.
     */
    private void addstartanendmark(double startlat, double startlng, double endlat, double endlng) {
        if (startlat != 0.0 && startlng != 0.0) {
            if (startmarker != null) {
                startmarker.remove();
            }

            startmarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(startlat, startlng))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loc_blue))));
        }

        if (endlat != 0.0 && endlng != 0.0) {
            if (endmarker != null) {
                endmarker.remove();
            }
            endmarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(endlat, endlng))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loc_orange))));
        }
    }

    /**
     * Only driving routes are requested, so the bus, walk and ride callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only a success code with at least one path is used, and only the first path counts.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    final DrivePath drivePath = result.getPaths().get(0);
                    // getDistance is in metres, so 12345 becomes "12.345" before getbignum with 1
                    // is applied. If that throws, the distance falls back to "0".
                    distance = "" + drivePath.getDistance() / 1000.0;

                    try {
                        distance = FutileUtils.getbignum(distance, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        distance = "0";
                    }
                    // Outside order mode only the distance is stored. The estimate and route
                    // appear when order mode calls predictionmess or a new search completes.
                    if (iscreat) {
                        predictionmess();
                        if (drivingRouteOverlay != null) {
                            drivingRouteOverlay.removeFromMap();
                        }
                        drivingRouteOverlay = new DrivingRouteOverLay(
                                context, aMap, drivePath,
                                result.getStartPos(),
                                result.getTargetPos(), null);
                        drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();
                    }
                } else if (result.getPaths() == null) {
                    // A non-null result with an empty path list shows nothing.
                    showMessage(getResources().getString(R.string.no_result));
                }

            } else {
                showMessage(getResources().getString(R.string.no_result));
            }
        } else {
            showMessage(getResources().getString(R.string.no_result));
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /*
      获取当前订单
     */
    private void getCurrentorders() {
        // Without a network the banner and hasordertopay keep their state. Otherwise both are
        // cleared before the request, and only a response with orders sets them again.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        daijiaNowOrd.setVisibility(View.GONE);
        hasordertopay = false;
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getCurrentorders(), params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "获取当前订单>>" + obj.toString());
                    // With exactly one order the banner names that order's driver, account and
                    // mobile. With several it shows only the count.
                    if (obj.getString("result").equals("pass")) {
                        JSONArray orders = obj.getJSONArray("order");
                        if (orders.length() > 0) {
                            daijiaNowOrd.setVisibility(View.VISIBLE);
                            hasordertopay = true;
                            String now_dd_str = "您有" + orders.length() + "个订单未处理。";
                            if (orders.length() == 1) {
                                JSONObject oneorder = orders.getJSONObject(0);
                                now_dd_str = "您有1个当前订单：司机：" + oneorder.getString("name") + "   工号：" + oneorder.getString("account") + " 电话：" + oneorder.getString("mobile");
                            }

                            daijiaNowOrd.setText(now_dd_str);
                            daijiaNowOrd.requestFocus();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Builds the form fields shared by a marker tap and one-click ordering. Time mode sends
     * prediction_time and distance mode sends prediction_distance. The charge and end fields are
     * added only when that mode's price table has loaded.
     */
    public Map<String, String> getrequestparams(String driver_id, String amount, String phone, String start_time, String address) {
        Map<String, String> message = new HashMap<>();
        message.put("c_id", customer_id);
        message.put("driver_id", driver_id);
        message.put("amount", amount);
        message.put("contactphoneno", phone);
        message.put("address", address);
        message.put("order_source", "app");
        message.put("mark", "");
        message.put("start_time", start_time);
        message.put("is_time_order", is_time_order);
        message.put("source", "1");//订单来源
        if (is_time_order.equals("1")) {
            message.put("prediction_time", distancetime);
            if(timeprice!=null) {
                message.put("prediction_driving_charge", driving_charge);//预估费用
                message.put("end_address", endaddress);
                message.put("end_lat", endlatitude + "");
                message.put("end_lng", endlongitude + "");
            }
        } else {
            message.put("prediction_distance", distance);
            if(disprice!=null) {
                message.put("prediction_driving_charge", driving_charge);//预估费用
                message.put("end_address", endaddress);
                message.put("end_lat", endlatitude + "");
                message.put("end_lng", endlongitude + "");
            }
        }
        message.put("latitude", "" + latitude);
        message.put("longitude", "" + longitude);
        message.put("alias", loginphone);
        // appointment_time is always "0". The chosen delay goes in start_time, in minutes.
        message.put("appointment_time", "0");
        message.put("driver_type", Constants.driver_type + "");
        message.put("appname", "通百川代驾");
        message.put("company", Constants.ComPany);
        return message;
    }


    private void getOrder_oneclick(final String amount, Map<String, String> messages) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // Cleared before sending. getCurrentorders sets it again the next time it finds orders.
        hasordertopay = false;
        RequestParams params = new RequestParams(this);
        // Each map entry becomes one form field with the same key.
        for (String key : messages.keySet()) {
            params.addFormDataPart("" + key, messages.get(key));
        }
        HttpRequest.post(URLManager.getOrder_oneclick(), params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "代驾下单>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        String order_id = obj.getString("order_id");
                        showMessage("订单已下发 , 请耐心等待");
                        // With one driver the screen returns to browse mode and opens the waiting
                        // screen for the new order id. Otherwise it opens current orders with "1".
                        if (amount.equals("1")) {
                            clooseview();
                            ((MainActivity) activity).backviewgone();
                            ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("driver",order_id);
                        } else {
                            ActivityJumpControl.getInstance(activity).gotoCurrentOrdActivity("driver","1");
                        }
                    } else {
                        // A response other than "pass" shows the server's msg text.
                        String message = obj.getString("msg");
                        showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
                // The loading dialog opened in onStart is dismissed here for both success and
                // failure.
                dismissloading();
            }
        });
    }


    /**
     * Loads the price table for the city of the latest fix. Every failure path resets latcompany,
     * so the next location message retries.
     */
    private void getDjprice(String branch_name) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            latcompany = "";
            return;
        }
        RequestParams params = new RequestParams(this);
        // Guests send empty customer fields.
        if (customer_id.equals("")) {
            params.addFormDataPart("customer_type_id", "");
            params.addFormDataPart("c_id", "");
        } else {
            params.addFormDataPart("customer_type_id", customer_type_id);
            params.addFormDataPart("c_id", customer_id);
        }
        params.addFormDataPart("branch_name", branch_name);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getDJprice(), params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    LogUtil.showELog(Tag, "代驾价格表>>" + jsonresult);
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "代驾价格表>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        JSONArray prices = obj.getJSONArray("prices");
                        if (prices.length() > 0) {
                            for (int i = 0; i < prices.length(); i++) {
                                JSONObject pr = prices.getJSONObject(i);
                                PriceList pd = JSON.parseObject(pr.toString(), PriceList.class);
                                // Only entries marked current are kept, sorted into the time or
                                // distance table. A later current entry of the same kind replaces
                                // an earlier one.
                                if (pd.getIs_current_price().equals("1")) {
                                    if (pd.getIs_time_order().equals("1")) {
                                        timeprice = pd;
                                    } else {
                                        disprice = pd;
                                    }
                                    LogUtil.showELog(Tag, "代驾>>>>当前时间价格表:" + JSON.toJSONString(pd));
                                }
                            }

                            // Sets the charge from the active mode's table, then predictionmess
                            // refreshes the estimate text.
                            if (is_time_order.equals("1")) {
                                if(timeprice!=null)
                                    driving_charge = timeprice.getPrice();
                            } else {
                                if(disprice!=null)
                                driving_charge = disprice.getPrice();
                            }
                            predictionmess();
                        } else {
                            // latcompany stays set here, so there is no refetch until the company
                            // changes or becomes empty.
                            LogUtil.showELog(Tag, "prices.length() < 0");
                        }
                    } else {
                        latcompany = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    latcompany = "";
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
                latcompany = "";
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds the estimate line for the active mode and marks that mode's button as selected. In
     * distance mode the charge is FutileUtils.getDriverMonery applied to distance and disprice,
     * which may still be null before prices load.
     */
    private void predictionmess() {
        Spanned estimatetext = null;
        if (!is_time_order.equals("1")) {
            driving_charge = FutileUtils.getDriverMonery(distance, disprice) + "";
            estimatetext = Html.fromHtml("预估里程&nbsp;<font color='#fc7d45'>" + distance + "</font>&nbsp;公里&nbsp;&nbsp;预估价&nbsp;<font color='#fc7d45'>" + driving_charge + "</font>&nbsp;元");
            // The active mode is drawn dark and selected, the other grey and unselected.
            daijiaDistancemodel.setTextColor(Color.parseColor("#3b3b3b"));
            daijiaTimemodel.setTextColor(Color.parseColor("#767676"));
            daijiaDistancemodel.setSelected(true);
            daijiaTimemodel.setSelected(false);
        } else {
            double dis = Double.parseDouble(distance);
            // Predicted minutes are twice the kilometre figure, passed to getbignum with 0. For
            // distance "7.5" the input is "15.0". The time price is then worked out from that
            // result.
            distancetime = FutileUtils.getbignum(2 * dis + "", 0);
            driving_charge = FutileUtils.getDriverTimePrice(distancetime, timeprice) + "";
            estimatetext = Html.fromHtml("预估时间&nbsp;<font color='#fc7d45'>" + distancetime + "</font>&nbsp;分钟&nbsp;&nbsp;预估价&nbsp;<font color='#fc7d45'>" + driving_charge + "</font>&nbsp;元");
            daijiaDistancemodel.setTextColor(Color.parseColor("#767676"));
            daijiaTimemodel.setTextColor(Color.parseColor("#3b3b3b"));
            daijiaDistancemodel.setSelected(false);
            daijiaTimemodel.setSelected(true);
        }
        // The text is set even while the row is hidden, because upcreatorder controls its
        // visibility.
        daijiaEstimate.setText(estimatetext);
    }


}
