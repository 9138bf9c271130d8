/*
 * Drives a map screen for booking a car: location fixes arrive as message 3 on zhuanchehandler and
 * fill the pickup and destination points, which can also be replaced through
 * SearchLocationActivity results. Each new pickup point re-centres the map, restarts a Wilddog geo
 * query for online drivers and asks AMap for a driving route to the destination. Driver records
 * gathered by the query are kept in a map and a list and re-sorted for the markers and for the
 * order. The route distance combined with the price table from the server gives the estimate in
 * zcEstimate. The order button then posts the pickup, destination and estimate with the first
 * selectable driver's id. All of these steps share the coordinate, address, distance and subtotal
 * fields, so the estimate only becomes non-zero once both a route result and a price table have
 * arrived.
 */
package com.vellalor.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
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
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.PriceList;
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

public class ZhuancheFragment extends BaseFragment implements AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {
    private String Tag = "ZhuancheFragment";
    @BindView(R.id.zc_mapView)
    TextureMapView zcMapView;
    @BindView(R.id.zc_now_ord)
    TextView zcNowOrd;
    @BindView(R.id.zc_address)
    TextView zcAddress;
    @BindView(R.id.zc_endaddress)
    TextView zcEndaddress;
    @BindView(R.id.zc_estimate)
    TextView zcEstimate;
    /**
     * Reloaded from stored values in getcurrentord on resume and when the fragment is shown; an
     * empty customer_id is what chickedlogin treats as logged out.
     */
    private String customer_id = "", loginphone = "";
    /**
     * 搜索
     */
    private RouteSearch mRouteSearch;
    /**
     * Set true in initDatas and afterwards mirrors visibility in onHiddenChanged.
     */
    public boolean onzhuanchefrag = false;
    //标记marker,用来显示自己的位置
    private Marker marker;
    private AMap aMap;
    /**
     * Centre of the running driver query, written by getDrivers only after a query starts. While
     * lastlat is 0 the handler lets location fixes refresh the pickup point, and the zc_location
     * button resets both to 0 to get that behaviour back.
     */
    public double lastlat = 0;
    public double lastlong = 0;
    /**
     * Pickup point; a value of 0 in either coordinate means "not chosen", and the order button,
     * updatastartaddress and getRouteDistance all test for it.
     */
    private double latitude = 0;
    private double longitude = 0;


    /**
     * Destination point, initialised from the first location fix so that a route request has a
     * valid end before the user picks one.
     */
    private double endlatitude = 0;
    private double endlongitude = 0.0;

    public String address = "";
    public String endaddress = "";

    /**
     * Company for which the price table was last requested; clearing it makes the next location
     * fix request prices again.
     */
    private String latcompany = "";
    private NearDriver NearOnlineDriver;
    /**
     * Message 3 carries an AMapLocation. Only while lastlat is 0 does a fix update the pickup (if
     * no address is set) and the destination (if neither its name nor its latitude is set), and
     * then redraw via updatastartaddress. After that the price check runs on every fix.
     */
    public Handler zhuanchehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    AMapLocation gdlocation = (AMapLocation) msg.obj;
                    if (lastlat == 0) {
                        if (address.equals("")) {
                            latitude = gdlocation.getLatitude();
                            longitude = gdlocation.getLongitude();
                            if (gdlocation.getPoiName() != null) {
                                address = gdlocation.getPoiName();
                            } else {
                                // Either way address becomes non-empty, so later fixes in this
                                // branch stop overwriting the pickup until zc_location clears it.
                                address = context.getResources().getString(R.string.zhengzaidingwei);
                            }

                        }
                        // A destination the user already chose is kept; only an empty one takes
                        // the current fix, which makes start and end equal until a search result
                        // replaces it.
                        if (endaddress.equals("") && endlatitude == 0) {
                            endlatitude = gdlocation.getLatitude();
                            endlongitude = gdlocation.getLongitude();
                        }
                        updatastartaddress();

                    }
                    // Prices are requested when Constants.ComPany is empty or differs from the
                    // last requested company. Example: first fix with company "A" and latcompany
                    // "" fetches and stores "A"; later fixes with "A" skip; an empty company
                    // refetches on every fix.
                    if (longitude != 0 && latitude != 0) {
                        //城市切换后重新获取价格
                        if (Constants.ComPany.equals("") || !Constants.ComPany.equals(latcompany)) {
                            latcompany = Constants.ComPany;
                            getCar_price();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.fragment_zhuanche;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        // The fragment is the route listener, so results come back in onDriveRouteSearched.
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
        // The map view needs onCreate with the saved state before getMap; the null check keeps
        // setUpMap to one run per fragment instance.
        zcMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = zcMapView.getMap();
            setUpMap();
        }
        onzhuanchefrag = true;
    }


    /**
     * Click handler for the current-order banner, the re-locate button, both address fields and
     * the order button.
     */
    @OnClick({R.id.zc_now_ord, R.id.zc_location, R.id.zc_address, R.id.zc_endaddress, R.id.zc_ljxd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.zc_now_ord:
                if (chickedlogin()) {
                    ActivityJumpControl.getInstance(activity).gotoCurrentOrdActivity("car", "0");
                }

                break;
            case R.id.zc_location:
                // Clearing these makes the next location fix refill the pickup, move the camera,
                // re-query drivers from a (0,0) centre and fetch prices again.
                latcompany = "";
                address = "";
                lastlat = 0;
                lastlong = 0;
                break;
            case R.id.zc_address:
                // Request code 1 edits the pickup and 2 the destination; the search screen starts
                // from the given point and the answer is handled in onActivityResult.
                gotosearch(latitude, longitude, 1);
                break;
            case R.id.zc_endaddress:
                gotosearch(endlatitude, endlongitude, 2);
                break;
            case R.id.zc_ljxd:
                if(chickedlogin()) {
                    // The order needs a login, a complete pickup and a complete destination,
                    // checked in that order; the first failing check shows its message and stops.
                    if (address.equals("") || latitude == 0 || longitude == 0) {
                        showMessage("请选择上车位置!");
                    } else if (endaddress.equals("") || endlatitude == 0 || endlongitude == 0) {
                        showMessage("请选择目的地!");
                    } else {
                        // An empty exclusion list splits into a single empty string, so no real
                        // driver id is skipped and the first entry of the sorted list is taken.
                        String special_id = getdriverlist("");
                        if (special_id.equals("-1")) {
                            // "-1" means the sorted driver list is empty; the dialog offers to
                            // dial the support number, falling back to Constants.defaultkefuphone
                            // when none was loaded.
                            showMessage("附近没有专车司机");
                            if (Constants.DJ_kefuphone.equals("")) {
                                Constants.DJ_kefuphone = Constants.defaultkefuphone;
                            }
                            dialogdefault("温馨提示", "对不起，您的附近没有专车司机。\n如需服务请拨打" + Constants.DJ_kefuphone, "拨打", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + Constants.DJ_kefuphone);
                                    intent.setData(data);
                                    startActivity(intent);

                                }
                            }, null);
                        } else {
                            LogUtil.showELog(Tag, "special_id>>" + special_id);
                            // subtotal and distance hold the latest estimate, which is still "0"
                            // if no route or price has arrived yet.
                            getZCXiadanorder(special_id, subtotal, distance);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns false and opens the login screen when no customer id is stored; callers only
     * continue on true.
     */
    private boolean chickedlogin() {
        boolean isLogin=true;
        if (customer_id.equals("")) {
            ActivityJumpControl.getInstance(activity).gotoLoginActivity();
            isLogin=false;
        }
        return isLogin;
    }

    /**
     * Does nothing while the pickup has a zero coordinate. Otherwise it centres the camera at zoom
     * 14, shows the address, redraws the own-position marker, refreshes the driver query and
     * requests a route to the destination.
     */
    private void updatastartaddress() {
        LogUtil.showELog(Tag, "address>>>>>>" + address);
        if (longitude != 0 && latitude != 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
            zcAddress.setText(address);
            addLocationMarker(longitude, latitude);
            getDrivers();
            getRouteDistance(latitude, longitude, endlatitude, endlongitude);
        }
    }

    /**
     * Passes the current point as pointLat and pointLng so the search screen can start from it.
     */
    private void gotosearch(double startPointLat, double startPointLng, int requestCode) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("pointLat", startPointLat);
        bundle.putDouble("pointLng", startPointLng);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    address = bundle.getString("title");
                    // Missing coordinates fall back to the driver query centre for the pickup,
                    // while the destination falls back to its own previous values.
                    latitude = bundle.getDouble("lat", lastlat);
                    longitude = bundle.getDouble("lon", lastlong);
                    updatastartaddress();
                    break;
                case 2:
                    bundle = data.getExtras();
                    endaddress = bundle.getString("title");
                    endlatitude = bundle.getDouble("lat", endlatitude);
                    endlongitude = bundle.getDouble("lon", endlongitude);
                    zcEndaddress.setText(endaddress);
                    // The route is only requested when both ends are complete; a pickup change
                    // requests it inside updatastartaddress instead.
                    if (!address.equals("") && latitude != 0 && longitude != 0 && !endaddress.equals("") && endlatitude != 0 && endlongitude != 0) {
                        getRouteDistance(latitude, longitude, endlatitude, endlongitude);
                    }
                    break;
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible re-reads the login and the current orders, as onResume does.
        onzhuanchefrag = !hidden;
        if (!hidden) {
            getcurrentord();
        }
    }

    //停止加载司机列表
    private void closelistener() {
        // Detaches the listener and drops the query; called before every new query and on destroy
        // so only one query feeds the lists.
        if (geoQueryonline != null) {
            geoQueryonline.removeGeoQueryEventListener(onlinedriverListener);
            geoQueryonline = null;
        }
    }

    //获取当前坐标点半径内的司机
    private void getDrivers() {
        // The query is only rebuilt when the pickup moved more than 500 units of
        // GeoMapUtil.getDaistance from the last centre; smaller moves keep the existing query,
        // lists and markers. If starting the query throws, lastlat and lastlong stay unchanged, so
        // the next call tries again.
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
                    // Results stream into onlinedriverListener for drivers inside
                    // Constants.search_radius around the pickup.
                    geoQueryonline = WilddogController.getInstance(activity).queryOnlineDrivers("cardrivers_online_baichuantong", latitude, longitude, Constants.search_radius, onlinedriverListener);
                    LogUtil.showELog(Tag, "geoQueryonline>>>>>>");
                    lastlat = latitude;
                    lastlong = longitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan by id that returns the index of the last match, or -1; the item's id must not be
     * null because equals is called on it.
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
     * driversmap finds a driver by query key when it leaves; homeListlist holds at most one entry
     * per id; sorthomeListlist is the ordering from GeoMapUtil.sortdriverByValue that the markers
     * and the order button read.
     */
    private GeoQuery geoQueryonline = null;
    private Map<String, DriversInfo> driversmap = new HashMap<>();
    private ArrayList<DriversInfo> homeListlist = new ArrayList<DriversInfo>();
    private List<DriversInfo> sorthomeListlist = new ArrayList<>();

    /**
     * Entries trigger a lookup of the full driver record and a redraw; exits remove the driver and
     * redraw. Moves, readiness and errors are ignored, so a driver keeps the coordinates it had on
     * entry.
     */
    private GeoQueryEventListener onlinedriverListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(final String key, final GeoLocation geoLocation) {
            LogUtil.showDLog(Tag, "online表半径" + Constants.search_radius + "查询到跑腿司机>>" + key);
            // Key "0" is ignored both on entry and on exit.
            if (!key.equals("0")) {
                try {
                    WilddogController.getInstance(activity).queryDriver("cardrivers", key, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The snapshot value is converted to JSON text and parsed into
                            // DriversInfo; a null result means there is no record, and nothing
                            // changes.
                            String dristr = JSON.toJSONString(dataSnapshot.getValue());
                            DriversInfo drivers = JSON.parseObject(dristr, DriversInfo.class);
                            if (drivers == null) {
                                return;
                            }
                            // The position reported by the geo query replaces whatever coordinates
                            // the record carried.
                            drivers.setLatitude("" + geoLocation.latitude);
                            drivers.setLongitude("" + geoLocation.longitude);
                            driversmap.put(key, drivers);
                            // A repeat entry for a known id updates driversmap but does not add a
                            // second list entry.
                            if (hasdriver(drivers) == -1) {
                                homeListlist.add(drivers);
                            }
                            // Re-sorting uses the pickup at the moment of arrival, then every
                            // marker is redrawn.
                            sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist, latitude, longitude);
                            addmapmark();
                        }

                        @Override
                        public void onCancelled(SyncError wilddogError) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onKeyExited(String key) {
            LogUtil.showDLog(Tag, "半径" + Constants.search_radius + "跑腿司机>>" + key + "退出了>>");
            if (!key.equals("0")) {
                DriversInfo drivers = driversmap.get(key);
                if (drivers != null && drivers.getId() != null) {
                    removedate(drivers);
                }
                // The key is removed even when the stored record has no id, so the map does not
                // keep stale entries.
                driversmap.remove(key);
                addmapmark();
            }
        }

        @Override
        public void onKeyMoved(String key, GeoLocation geoLocation) {

        }

        @Override
        public void onGeoQueryReady() {

        }

        @Override
        public void onGeoQueryError(SyncError wilddogError) {

        }
    };


    /**
     * Returns the id of the nearest driver whose id is not among the comma-separated ids in
     * lastcardriverid, or "-1" when the sorted list is empty or every id is excluded.
     */
    public String getdriverlist(String lastcardriverid) {
        String driverid = "-1";
        if (sorthomeListlist == null || sorthomeListlist.size() <= 0) {
            return driverid;
        } else {
            // Example: sorted ids 7, 9, 4 with exclusion "7,9" return "4"; with "7,9,4" the loop
            // finds none and "-1" stays.
            for (int i = 0; i < sorthomeListlist.size(); i++) {
                if (!Arrays.asList(lastcardriverid.split(",")).contains(sorthomeListlist.get(i).getId())) {
                    driverid = sorthomeListlist.get(i).getId();
                    break;
                }
            }
        }
        return driverid;
    }

    /**
     * Removes by id and re-sorts; an unknown driver leaves both lists untouched.
     */
    public void removedate(DriversInfo messageitem) {
        int hd = hasdriver(messageitem);
        if (hd != -1) {
            homeListlist.remove(hd);
            sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist, latitude, longitude);
        }
    }

    /**
     * Every change redraws the whole set: the old NearDriver removes its markers and a new one is
     * built over the current sorted list.
     */
    private void addmapmark() {
        if (NearOnlineDriver != null) {
            NearOnlineDriver.removeMarkers();
        }
        NearOnlineDriver = new NearDriver(aMap, sorthomeListlist);
        NearOnlineDriver.addToMap();
    }


    /**
     * distance is kilometres as text from onDriveRouteSearched, subtotal the estimated price; both
     * feed the order request.
     */
    private String distance = "0";
    private String subtotal = "0";

    //更新预估里程和价格
    private void upestimatetext() {
        // Without a price table the estimate is left alone and latcompany is cleared, so the next
        // location fix requests prices again.
        if (pricecar == null) {
            latcompany = "";
        } else {
            double yugudistance = Double.parseDouble(distance);
            int driverMonery = FutileUtils.getDriverMonery(distance, pricecar);
            // Example: distance "12.5" becomes (int) 12 and 12 * 120 = 1440, passed as "1440" to
            // FutileUtils.getWaitMoney.
            int waitMoney = FutileUtils.getWaitMoney(((int) yugudistance * 120) + "", pricecar);
            // The sum of both amounts is what the order sends as expect_money.
            subtotal = (driverMonery + waitMoney) + "";
            CharSequence text = Html.fromHtml("预估里程&nbsp;<font color='#fc7d45'>" + distance + "</font>&nbsp;公里&nbsp;&nbsp;预估价&nbsp;<font color='#fc7d45'>" + subtotal + "</font>&nbsp;元");
            zcEstimate.setText(text);
        }
    }

    //规划路径
    private void getRouteDistance(double startlat, double startlng, double endlat, double endlng) {
        // Any zero coordinate means an end is not chosen, and no search is made.
        if (startlat == 0 || startlng == 0 || endlat == 0 || endlng == 0) {
        } else {
            // Equal start and end set the estimate for 0 km at once; the route search below is
            // still issued and may overwrite it.
            if (startlat == endlat && startlng == endlng) {
                distance = "0";
                upestimatetext();
            }

            LatLonPoint mStartPoint = new LatLonPoint(startlat, startlng);
            LatLonPoint mEndPoint = new LatLonPoint(endlat, endlng);
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");

            // Asynchronous; the answer arrives in onDriveRouteSearched.
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }

    }

    // 公交规划，未用到
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // 1000 表示查询成功
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            // A missing result or path list and any error code show the same no-result message.
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths()
                            .get(0);
                    // Only the first path is used; its metres are divided by 1000, e.g. 12345 m
                    // gives "12.345" before FutileUtils.getbignum with 1.
                    distance = FutileUtils.getbignum((drivePath.getDistance() / 1000.0) + "", 1);
                    upestimatetext();
                } else if (result.getPaths() == null) {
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
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);//设置地图是否可以倾斜
        uiSettings.setRotateGesturesEnabled(false);//禁止旋转
        // Marker clicks go to onMarkerClick below.
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes every marker click, so the map does not run its own marker
        // handling.
        return true;
    }

    //添加自己的位置
    private void addLocationMarker(double lon, double lat) {
        // Keeps a single own-position marker by removing the previous one first.
        if (marker != null) {
            marker.remove();
        }
        marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_position))).draggable(true));
    }

    /**
     * Draws every driver in the list with the same car icon, whatever its position in the list.
     */
    private class NearDriver extends PointForDriver {
        NearDriver(AMap aMap, List<DriversInfo> mPois) {
            super(aMap, mPois);
        }

        @Override
        protected BitmapDescriptor getBitmapDescriptor(int position) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_frag_car));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map view has to receive the fragment's lifecycle calls; onResume also refreshes the
        // current orders.
        zcMapView.onResume();
        getcurrentord();
    }

    @Override
    public void onPause() {
        super.onPause();
        zcMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        zcMapView.onDestroy();
        // Detaching the listener on destroy stops further driver updates to this fragment.
        closelistener();
    }

    /**
     * Stored id and phone are read each time, so a login made elsewhere takes effect on the next
     * resume or show; orders are only fetched with an id.
     */
    private void getcurrentord() {
        customer_id = FutileUtils.getValue(context, "customer_id");
        loginphone = FutileUtils.getValue(context, "account");
        if (!customer_id.equals("")) {
            getCurrentorders();
        }
    }

    // 判断是否有当前专车订单
    private boolean hasordertopay = false;

    /**
     * The banner is hidden and the flag cleared before each request, so the banner only shows
     * again when the server answers "1" with a non-empty carorders array.
     */
    private void getCurrentorders() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            hasordertopay = false;
            zcNowOrd.setVisibility(View.GONE);

            RequestParams params = new RequestParams(this);
            params.addFormDataPart("c_id", customer_id);
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.getZCorder_now(), params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "获取当前专车订单>>" + obj.toString());
                        if (obj.getString("result").equals("1")) {
                            JSONArray orders = obj.getJSONArray("carorders");
                            if (orders.length() > 0) {
                                zcNowOrd.setVisibility(View.VISIBLE);
                                hasordertopay = true;
                                String now_dd_str;
                                // One order shows its id, driver name and phone; several show only
                                // the count.
                                if (orders.length() == 1) {
                                    JSONObject oneorder = orders.getJSONObject(0);
                                    now_dd_str = "您有1个当前订单：订单号：" + oneorder.getString("order_id") + "   司机：" + oneorder.getString("driver_name") + " 电话：" + oneorder.getString("driver_contact_phone");
                                } else {
                                    now_dd_str = "您有" + orders.length() + "个订单未处理。";
                                }
                                zcNowOrd.setText(now_dd_str);
                                zcNowOrd.requestFocus();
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
    }

    //获取专车每公里价格
    private PriceList pricecar = null;

    /**
     * Posts the pickup and company; any network error, JSON error or missing table only shows a
     * message and leaves pricecar as it was.
     */
    private void getCar_price() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("latitude", latitude);
            params.addFormDataPart("longitude", longitude);
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.getZCcar_price(), params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {

                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "专车获取价格表>>" + obj.toString());
                        if (obj.getString("result").equals("pass")) {
                            JSONArray pricearry = obj.getJSONArray("car_prices");
                            if (pricearry.length() > 0) {
                                // No break, so the last entry marked "1" wins; entries that fail
                                // to parse are skipped, and if none is marked, the previous
                                // pricecar stays.
                                for (int i = 0; i < pricearry.length(); i++) {
                                    String prices = pricearry.getString(i);
                                    try {
                                        PriceList price = JSON.parseObject(prices, PriceList.class);
                                        if ("1".equals(price.getIs_current_price())) {
                                            pricecar = price;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // With a table in place the estimate is recalculated from the
                                // current distance.
                                if (pricecar != null) {
                                    upestimatetext();
                                }
                            } else {
                                showMessage("该城市还没有价格信息...");
                            }
                        } else {
                            showMessage("该城市还没有价格信息...");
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
    }


    //    专车下单
    private void getZCXiadanorder(String cardriver_id, String expect_money, String expect_distance) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("c_id", customer_id);
            params.addFormDataPart("cardriver_id", cardriver_id);
            params.addFormDataPart("contactphoneno", loginphone);
            params.addFormDataPart("address", address);
            params.addFormDataPart("latitude", latitude + "");
            params.addFormDataPart("longitude", longitude + "");
            params.addFormDataPart("end_address", endaddress + "");
            params.addFormDataPart("end_latitude", endlatitude + "");
            params.addFormDataPart("end_longitude", endlongitude + "");
            params.addFormDataPart("expect_distance", expect_distance + "");
            params.addFormDataPart("expect_money", expect_money);
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            LogUtil.showELog(Tag, "params>>" + params.toString());
            HttpRequest.post(URLManager.getZCorder_car(), params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "专车下单>>" + obj.toString());
                        // A missing result or message key raises JSONException, which is only
                        // logged, so the user sees no message.
                        String result = obj.getString("result");
                        String message = obj.getString("message");
                        if (result.equals("pass")) {
                            String order_id = obj.getString("order_id");
                            showMessage("" + message);
                            //跳转到等待接单的activity
                            ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("car", order_id);
                        } else {
                            showMessage(message);
                        }
                    } catch (JSONException e) {
                        LogUtil.showELog(Tag, "专车下单>>" + jsonresult);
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
}
