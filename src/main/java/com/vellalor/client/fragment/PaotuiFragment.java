/*
 * Shows a map of the user's start point with nearby online riders, and loads the price tables and
 * pending-order count that the service buttons rely on. Location messages reach paotuihandler. The
 * first usable fix sets latitude/longitude and calls updatastartaddress, which centres the map,
 * places the location marker and calls getDrivers to open a Wilddog geo query around that point.
 * onlinedriverListener fetches each rider's record, keeps driversmap, homeListlist and
 * sorthomeListlist in step, and redraws the markers through addmapmark. Button clicks read the
 * fetched price tables, and the lifecycle callbacks are passed on to the map view.
 */
package com.vellalor.client.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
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
import com.vellalor.client.R;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.PriceList;
import com.vellalor.client.geomap.GeoMapUtil;
import com.vellalor.client.geomap.PointForDriver;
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

/**
 * A simple {@link BaseFragment} subclass.
 */
public class PaotuiFragment extends BaseFragment implements AMap.OnMarkerClickListener {

    /**
     * Bound by ButterKnife; ptNowOrd stays hidden until getPtcurrent_orders reports at least one
     * pending order.
     */
    @BindView(R.id.pt_now_ord)
    TextView ptNowOrd;
    @BindView(R.id.pt_onoffmess)
    LinearLayout ptOnoffmess;
    @BindView(R.id.pt_actionll)
    LinearLayout ptActionll;
    @BindView(R.id.pt_mapView)
    TextureMapView ptMapView;
    private String Tag = "PaotuiFragment";
    private AMap aMap;
    /**
     * An empty value means no logged-in customer; getcurrentord reloads it from storage, and
     * chickedlogin relies on it.
     */
    private String customer_id = "";
    private Marker marker;
    /**
     * Set true in initDatas and toggled in onHiddenChanged; this class never reads it.
     */
    public boolean onpaotuifrag=false;  //是否是当前页面
    /**
     * Centre of the last geo query opened; zero until a query succeeds. While lastlat is zero,
     * each location message replaces the start position.
     */
    public double lastlat=0;
    public double lastlong=0;
    /**
     * Current start position; a zero in either coordinate counts as unknown, and map, driver and
     * price work is skipped until both are set.
     */
    private double latitude=0;
    private double longitude=0;
    /**
     * Holds the Constants.ComPany value whose price table was last requested; it is reset to "" on
     * any failure so the next location message requests again.
     */
    private String latcompany = "";   //记录上次获取下订单需要调用的公司
    /**
     * Only what==2 is handled, and obj must then be an AMapLocation.
     */
    public Handler paotuihandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2){
                AMapLocation gdlocation = (AMapLocation) msg.obj;
                if (lastlat==0){
                    latitude=gdlocation.getLatitude();
                    longitude=gdlocation.getLongitude();
                    updatastartaddress();
                }
                // Example: with ComPany "A" and latcompany "", prices are fetched and latcompany
                // becomes "A"; later messages with "A" skip the fetch. An empty ComPany refetches
                // on every message.
                if (longitude!=0&&latitude!=0&&(Constants.ComPany.equals("")||!Constants.ComPany.equals(latcompany))){
                    latcompany = Constants.ComPany;
                    getPaotuiprice();//获取跑腿价格表
                }
            }
        }
    };
    /**
     * Marker overlay for the sorted riders; addmapmark replaces it whole each time.
     */
    private NearDriver NearOnlineDriver;
    /**
     * Active online-rider query, or null when none is open; closelistener detaches it.
     */
    private GeoQuery geoQueryonline = null;
    /**
     * Maps a geo query key to its rider so onKeyExited can find the record to remove.
     */
    private Map<String,DriversInfo> driversmap = new HashMap<>();
    /**
     * Kept unique by rider id through hasdriver; sorthomeListlist is rebuilt from it after every
     * change and feeds the markers and getdriverlist.
     */
    private ArrayList<DriversInfo> homeListlist = new ArrayList<>();  //保存所有在线骑手
    private List<DriversInfo> sorthomeListlist = new ArrayList<>();

    /**
     * Both lists are replaced wholesale by getPaotuiprice and searched by getnowprice and
     * getnowshareprice.
     */
    private List<PriceList> pricelist = new ArrayList<>(); //所有价格表
    private List<PriceList> sharepricelist = new ArrayList<>(); //所有拼车价格表
    private PriceList currentprice;
    private PriceList currentshareprice;

    public PaotuiFragment() {
        // Required empty public constructor
    }


    @Override
    protected int bindLayout() {
        return R.layout.fragment_paotui;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        // The map view's lifecycle must begin before getMap is called on it.
        ptMapView.onCreate(savedInstanceState);// 此方法必须重写
        // The guard ensures setUpMap runs once per fragment instance, even when initDatas runs
        // again.
        if (aMap == null) {
            aMap = ptMapView.getMap();
            setUpMap();
        }
        onpaotuifrag = true;
    }

    @OnClick({R.id.pt_onoffmess, R.id.pt_now_ord,R.id.pt_bws, R.id.pt_bwm, R.id.pt_dpd, R.id.pt_location, R.id.pt_bwb,R.id.pt_freight})
    public void onViewClicked(View view) {
        // The first switch stops the listed buttons and opens login when nobody is logged in;
        // pt_onoffmess and pt_location work without login.
        switch (view.getId()) {
            case R.id.pt_bws:
            case R.id.pt_bwm:
            case R.id.pt_dpd:
            case R.id.pt_freight://同城跑腿
            case R.id.pt_now_ord:  //有未处理订单
            case R.id.pt_bwb:
                if (!chickedlogin()){
                    return;
                }
                break;
        }

        switch (view.getId()){
            case R.id.pt_bws://一单带走
                // Knight types "1", "2" and "3" belong to these three buttons; only the main price
                // must exist, so a missing share price is still serialized and passed on.
                currentprice = getnowprice("1");
                currentshareprice = getnowshareprice("1");
                if (currentprice==null){
                   showMessage("没有当前时间段价格表!!");
                   break;
                }
                String pricestr = JSON.toJSONString(currentprice);
                String sharepricestr = JSON.toJSONString(currentshareprice);
                ActivityJumpControl.getInstance(activity).gotoPTFillInActivity("bws",pricestr,sharepricestr);
                break;
            case R.id.pt_bwm://一送到底
                currentprice = getnowprice("2");
                currentshareprice = getnowshareprice("2");
                if (currentprice==null){
                 showMessage("没有当前时间段价格表!!");
                 break;
                }
                String pricestr2 = JSON.toJSONString(currentprice);
                String sharepricestr2 = JSON.toJSONString(currentshareprice);
                ActivityJumpControl.getInstance(activity).gotoPTFillInActivity("bwm",pricestr2,sharepricestr2);
                break;
            case R.id.pt_dpd://物品返送
                currentprice = getnowprice("3");
                currentshareprice = getnowshareprice("3");
                if (currentprice==null){
                showMessage("没有当前时间段价格表!!");
                break;
                }
                String pricestr3 = JSON.toJSONString(currentprice);
                String sharepricestr3 = JSON.toJSONString(currentshareprice);
                ActivityJumpControl.getInstance(activity).gotoPTFillInActivity("dpd",pricestr3,sharepricestr3);
                break;
            case R.id.pt_bwb://门店快招
                showMessage("敬请期待!!");
                break;
            case R.id.pt_now_ord:
                ActivityJumpControl.getInstance(activity).gotoCurrentOrdActivity("knight","0");
                break;
            case R.id.pt_onoffmess://主页右侧消息按钮
                // Toggles the action panel and mirrors its state in the button's selected flag.
                if(ptActionll.getVisibility()==View.VISIBLE){
                    ptActionll.setVisibility(View.GONE);
                    ptOnoffmess.setSelected(false);
                }else{
                    ptActionll.setVisibility(View.VISIBLE);
                    ptOnoffmess.setSelected(true);
                }
                break;
            case R.id.pt_location:
                // Clearing latcompany makes the next location message fetch prices again; the map
                // re-centres on the stored position, not on a new fix.
                latcompany = "";
                updatastartaddress();
                break;
            case R.id.pt_freight://同城跑腿
                ActivityJumpControl.getInstance(activity).gotoPTCityLineActivity();
                break;
        }
    }

    private boolean chickedlogin() {
        boolean gologin=true;
        if (customer_id.equals("")){
            ActivityJumpControl.getInstance(activity).gotoLoginActivity();
            gologin = false;
        }
        return gologin;
    }

    /**
     * Scans the whole list and keeps the last entry whose type matches and whose is_current_price
     * is "1", or null when none does. Example: entries (1,"0"), (1,"1"), (1,"1") return the third.
     */
    private PriceList getnowprice(String knight_type){
        PriceList price = null;
        for (int t=0;t<pricelist.size();t++){
            PriceList pricept = pricelist.get(t);
            if (pricept.getKnight_type().equals(knight_type)&&pricept.getIs_current_price().equals("1")){
                price = pricept;
            }
        }
        return price;
    }

    private PriceList getnowshareprice(String knight_type){
        PriceList price = null;
        for (int t=0;t<sharepricelist.size();t++){
            PriceList pricept = sharepricelist.get(t);
            if (pricept.getKnight_type().equals(knight_type)&&pricept.getIs_current_price().equals("1")){
                price = pricept;
            }
        }
        return price;
    }



    private void updatastartaddress() {
        LogUtil.showELog(Tag,"updatastartaddress>>>>>>");
        if(longitude!=0&&latitude!=0){
            // Centres the map at zoom level 14 before the marker and the rider query are set up.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(latitude,longitude),14));
            addLocationMarker(longitude,latitude);
            getDrivers();  //获取周边跑腿
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onpaotuifrag = !hidden;
        // Each time the fragment is shown again, the pending-order count is refreshed.
        if (!hidden){
            getcurrentord();
        }
    }

    // 关闭查询监听
    private void closelistener() {
        // Detaching and nulling the query lets getDrivers open a fresh one and stops callbacks
        // after onDestroy.
        if (geoQueryonline!=null){
            geoQueryonline.removeGeoQueryEventListener(onlinedriverListener);
            geoQueryonline=null;
        }
    }

    // 在线司机监听
    private GeoQueryEventListener onlinedriverListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(final String key, final GeoLocation geoLocation) {
            LogUtil.showDLog(Tag, "online表半径" + Constants.search_radius + "查询到跑腿司机>>" + key);
            // Key "0" is skipped both on entry and on exit.
            if (!key.equals("0")) {
                try {
                    // Each entered key triggers its own asynchronous read of the rider's record
                    // under "knights".
                    WilddogController.getInstance(activity).queryDriver("knights", key, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The snapshot value goes through a JSON string to map it onto
                            // DriversInfo; an empty node gives null and is ignored.
                            String dristr = JSON.toJSONString(dataSnapshot.getValue());
                            DriversInfo drivers = JSON.parseObject(dristr,DriversInfo.class);
                            if (drivers == null) {
                                return;
                            }
                            // Coordinates come from the geo query result, not from the stored
                            // record.
                            drivers.setLatitude(geoLocation.latitude+"");
                            drivers.setLongitude(geoLocation.longitude + "");

                            // The map entry is always refreshed, but the list only gains the rider
                            // when its id is not yet present; an id already listed keeps its
                            // earlier list entry.
                            driversmap.put(key,drivers);
                            if (hasdriver(drivers) == -1) {
                                homeListlist.add(drivers);
                            }
                            // Every record read re-sorts the whole list against the current start
                            // position and redraws all markers.
                            sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist,latitude,longitude);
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
                // The rider is looked up by key and dropped from the list by id before the map
                // entry goes; markers are then redrawn.
                DriversInfo drivers = driversmap.get(key);
                if (drivers!=null&&drivers.getId()!=null){
                    removedate(drivers);
                }
                driversmap.remove(key);
                addmapmark();
            }
        }

        @Override
        public void onKeyMoved(String key, GeoLocation location) {
        }

        @Override
        public void onGeoQueryReady() {
        }

        @Override
        public void onGeoQueryError(SyncError error) {
        }
    };

    /**
     * 获取附近的司机信息
     */
    private void getDrivers() {
        // A new query opens only when the start has moved more than 500 by
        // GeoMapUtil.getDaistance. The first call measures from (0,0), so it always passes once a
        // real fix exists.
        if ((lastlat!=latitude||lastlong!=longitude)&&GeoMapUtil.getDaistance(lastlat,lastlong,latitude,longitude)>500){ //起点有了变化才去添加机器
            closelistener();
            // Only the key map and markers are cleared here; homeListlist keeps its entries.
            driversmap.clear();
            if (NearOnlineDriver != null) {
                NearOnlineDriver.removeMarkers();
            }
            try{
                geoQueryonline = WilddogController.getInstance(activity).queryOnlineDrivers("knights_online_baichuantong", latitude,longitude,Constants.search_radius, onlinedriverListener);
                LogUtil.showELog(Tag,"geoQueryonline>>>>>>");
                // The new centre is recorded only after the query opens, so a failed attempt is
                // retried on the next call.
                lastlat=latitude;
                lastlong=longitude;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Linear scan that returns the index of the last entry with the same id, or -1; the given
     * rider's id must not be null.
     */
    private int hasdriver(DriversInfo messageitem) {
        int onpes = -1;
        for (int i = 0; i < homeListlist.size(); i++) {
            if (messageitem.getId().equals( homeListlist.get(i).getId())) {
                onpes = i;
            }
        }
        return onpes;
    }

    /**
     * 根据重量、是否拼车及忽略的骑手，获取最近可派单的司机
     * @param good_weight   货物重量
     * @param is_share_order    是否拼车接
     * @param lastknightid  忽略骑手的id
     * @return 最近的可派单司机，没有则为null
     */
    public DriversInfo getdriverlist(double good_weight, String is_share_order, String lastknightid){
        DriversInfo driver = null;
        if (sorthomeListlist!=null&&sorthomeListlist.size()>0){
            for (int i=0;i<sorthomeListlist.size();i++){
                DriversInfo driversInfo = sorthomeListlist.get(i);
                // lastknightid may hold several ids, separated by commas. A rider is skipped
                // when its id is one of them.
                if (!Arrays.asList(lastknightid.split(",")).contains(driversInfo.getId())){
                    String isso = driversInfo.getIs_share_order();
                    String real_weight = driversInfo.getReal_weight();    //司机待完成的订单重量
                    String allow_weight = driversInfo.getAllow_weight();  //司机车上可运载的总重量
                    // Both weights must be numeric strings, or parsing throws
                    // NumberFormatException.
                    double rw = Double.parseDouble(real_weight);
                    double aw = Double.parseDouble(allow_weight);
                    // A rider qualifies when its share flag equals the request or is "2", and its
                    // free capacity covers the goods. Example: allow 20, real 12 leaves 8, so 5 is
                    // accepted and 10 is not. The first qualifying rider in sorted order wins.
                    if ((is_share_order.equals(isso)||isso.equals("2"))&&(aw-rw)>=good_weight){
                        driver = sorthomeListlist.get(i);
                        break;
                    }
                }
            }
        }
        return driver;
    }


    /**
     * 移除司机
     */
    public void removedate(DriversInfo messageitem) {
        // Re-sorts the list but does not redraw; the caller handles markers.
        int hd = hasdriver(messageitem);
        if (hd != -1) {
            homeListlist.remove(hd);
            sorthomeListlist = GeoMapUtil.sortdriverByValue(homeListlist, latitude, longitude);
        }
    }

    //在地图上展示marker
    private void addmapmark() {
        // Old markers are removed before a new overlay is built, so no stale rider icons stay on
        // the map.
        if (NearOnlineDriver != null) {
            NearOnlineDriver.removeMarkers();
        }
        NearOnlineDriver = new NearDriver(aMap, sorthomeListlist);
        NearOnlineDriver.addToMap();
    }

    private class NearDriver extends PointForDriver {
        NearDriver(AMap aMap, List<DriversInfo> mPois) {
            super(aMap, mPois);
        }

        @Override
        protected BitmapDescriptor getBitmapDescriptor(int position) {
            // Every rider gets the same knight icon, decoded again for each marker.
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(PaotuiFragment.this.getResources(), R.mipmap.icon_knight));
        }
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Zoom buttons, the my-location button, tilt and rotate gestures are all turned off.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // 地图的marker点击事件
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * marker点击事件，直接消费不做处理
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
    /**
     * 在地图上添加marker
     */
    private void addLocationMarker(double lon, double lat) {
        // Keeps a single location marker by removing the previous one first.
        if (marker!=null){
            marker.remove();
        }
        marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat,lon))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_position)))
                .draggable(true));

    }

    @Override
    public void onResume() {
        super.onResume();
        ptMapView.onResume();
        // Refreshes the pending-order count on every resume.
        getcurrentord();  //获取当前跑腿未处理的订单
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ptMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        ptMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ptMapView.onDestroy();
        // Stops rider callbacks once the fragment is destroyed.
        closelistener();
    }

    //获取当前跑腿未处理的订单
    private void getcurrentord() {
        // The stored id is read on every call, so a login or logout elsewhere is picked up here.
        customer_id = FutileUtils.getValue(context, "customer_id");
        if (!customer_id.equals("")){
            getPtcurrent_orders();
        }
    }

    /**
     * 获取当前未处理的跑腿订单
     */
    private void getPtcurrent_orders() {
        // Hidden first; it only reappears when the server returns pending orders, so a failure or
        // empty result leaves it hidden.
        ptNowOrd.setVisibility(View.GONE);
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id",customer_id);
        params.addFormDataPart("appname","通百川代驾");
        params.addFormDataPart("company",Constants.ComPany);
        HttpRequest.post(URLManager.getPtcurrent_orders(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "获取跑腿未处理订单>>"+obj.toString());
                    // The count is shown only for a "pass" result with a non-empty order array.
                    if (obj.getString("result").equals("pass")) {
                        JSONArray orders = obj.getJSONArray("order");
                        if (orders.length() > 0) {
                            ptNowOrd.setVisibility(View.VISIBLE);
                            String now_dd_str = "您有" + orders.length() + "个订单未处理。";
                            ptNowOrd.setText(now_dd_str);
                            ptNowOrd.requestFocus();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获取同城跑腿价格表，根据当前经纬度获取该区域的公司名称来调用下订单获取公司信息的接口
     */
    private void getPaotuiprice() {
        // Clearing latcompany lets the next location message retry the fetch.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            latcompany = "";  //清空记录的公司
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("latitude", latitude);
        params.addFormDataPart("longitude", longitude);
        params.addFormDataPart("appname","通百川代驾");
        params.addFormDataPart("company",Constants.ComPany);
        HttpRequest.post(URLManager.getPtprice(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "获取跑腿价格表>>"+obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        String prices = obj.getString("knight_prices");
                        // If knight_share_prices is missing, getString throws after pricelist has
                        // already been replaced; the catch then resets latcompany.
                        pricelist =JSON.parseArray(prices,PriceList.class);
                        sharepricelist =JSON.parseArray(obj.getString("knight_share_prices"),PriceList.class);
                    }else {
                        latcompany = "";  //清空记录的公司
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    latcompany = "";  //清空记录的公司
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request resets latcompany so the price table is requested again on the
                // next location message.
                latcompany = "";  //清空记录的公司
                LogUtil.showELog(Tag, "errorCode>>" + errorCode);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
