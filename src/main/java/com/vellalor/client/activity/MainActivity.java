/*
 * Runs the home screen. It has a side drawer menu and a bottom bar that swaps the Daijia, Paotui
 * and Zhuanche fragments inside one frame, and it owns the AMap location client. Each successful
 * fix is stored in gdlocation and sent as a Handler message to the fragment that reports itself
 * active, and to a login or waiting-driver activity if one is registered with ActivityJumpControl.
 * onResume reloads the stored customer id and starts a one-time update check per login. It also
 * refetches slide ads when Constants.ComPany changes and refreshes user info over HTTP. The needup
 * flag makes the update prompt and the ad dialog take turns. Download progress arrives from a
 * bound DownloadService.
 */
package com.vellalor.client.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.vellalor.client.R;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.SlidesAD;
import com.vellalor.client.entity.UserInfo;
import com.vellalor.client.fragment.DaijiaFragment;
import com.vellalor.client.fragment.PaotuiFragment;
import com.vellalor.client.fragment.ZhuancheFragment;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.presenter.PicassoImageLoader;
import com.vellalor.client.presenter.RequestPermissionsListener;
import com.vellalor.client.presenter.VersionUpdateImpl;
import com.vellalor.client.service.DownloadService;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.tools.VersionUpdate;
import com.vellalor.client.view.CircleImageView;
import com.vellalor.client.view.NumberProgressBar;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bindService below is the VersionUpdateImpl hook, and this activity instance is the object handed
 * to VersionUpdate.checkVersion when the user accepts an update.
 */
public class MainActivity extends BaseActivity implements VersionUpdateImpl {
    /**
     * Back button in the header; backviewvis shows it and backviewgone hides it, always together
     * with the opposite visibility on btnToPersonal.
     */
    @BindView(R.id.btn_back)
    TextView zcbtnBack;
    @BindView(R.id.home_title)
    TextView homeTitle;
    @BindView(R.id.btn_to_banner)
    TextView btnToBanner;
    @BindView(R.id.btn_to_personal)
    TextView btnToPersonal;
    @BindView(R.id.myown_header)
    CircleImageView myownHeader;
    @BindView(R.id.myown_phone)
    TextView myownPhone;
    @BindView(R.id.myown_coupon)
    TextView myownCoupon;
    @BindView(R.id.myown_messagenum)
    TextView myownMessagenum;
    @BindView(R.id.myown_spread)
    TextView myownSpread;
    @BindView(R.id.llMenu)
    View llMenu;
    @BindView(R.id.dlMenu)
    DrawerLayout dlMenu;
    @BindView(R.id.main_dj)
    TextView mainDj;
    @BindView(R.id.main_pt)
    TextView mainPt;
    @BindView(R.id.main_zc)
    TextView mainZc;
    @BindView(R.id.main_cj)
    TextView mainCj;
    @BindView(R.id.main_bar)
    LinearLayout mainBar;
    @BindView(R.id.main_framelayout)
    FrameLayout mainFramelayout;

    /**
     * An empty string means nobody is logged in; every menu action and the update check test for
     * it with equals(""), so it must never be set to null.
     */
    private String customer_id = "";//用户id
    private String loginphone = "";//用户电话
    /**
     * Set true when an update check starts, so it runs at most once while logged in; logout, a
     * failed request or unparsable JSON set it back to false so the next onResume retries.
     */
    private boolean haschack = false;//是否检查过更新
    /**
     * Company value the current slide ads were fetched for; every failure path of getSlides resets
     * it to "" so the next onResume fetches again.
     */
    private String latcompany = "";//上次的公司
    private Fragment daijiaFragment;
    private Fragment paotuiFragment;
    private Fragment zhuancheFragment;
    private Fragment chengjiFragment;
    /**
     * Transaction opened by setSelect; hideFragmnet uses it and must only run after setSelect has
     * created a fresh one.
     */
    private FragmentTransaction transaction;
    /**
     * After creatUI this is always 1: the bottom bar stays hidden, and the price list and order
     * history go straight to the "dj" variants. Any other value would show the bar and use the
     * sub-list screens instead.
     */
    private int barnum = 0;
    /**
     * Reset to true on every onResume; the first successful fix afterwards fetches the
     * notification ids for that fix's city and clears it, so later fixes in the same visit don't
     * repeat the request.
     */
    private boolean upuserdata = true;

    //类的实例
    private AMapLocationClient locationClient = null;
    /**
     * Null until the first fix with error code 0; menu items that need a city show a "locating"
     * message while it is null.
     */
    private AMapLocation gdlocation = null;//定位的信息
    /**监听*/
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null) {
                showMessage("定位失败,请手动输入或选择地址");
            } else {
                if (amapLocation.getErrorCode() == 0) {
                    gdlocation = amapLocation;
                    if (upuserdata) {
                        upuserdata = false;
                        getNotificationsid("" + gdlocation.getCity());
                    }
                    sendfragmentlocmess();
                    sendactivitylocmess();
                }
            }
        }
    };

    /**
     * Holds the currently highlighted bottom-bar tab so visandgone can restore it before marking a
     * new one; it never holds more than one entry.
     */
    private ArrayList<TextView> list = new ArrayList<TextView>();
    /**下载完成或者报错的时候的回调*/
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                    LogUtil.showELog(TAG, "下载进度：" + fraction);
                    if (number_bar != null) {
                        number_bar.setProgress((int) (fraction * 100));
                    }
                }

                @Override
                public void onComplete(boolean completed, String message) {
                    // The guard makes unbinding happen once even though onDestroy also unbinds,
                    // because isBindService is cleared here.
                    if (isBindService) {
                        unbindService(conn);
                        isBindService = false;
                    }
                    // Both outcomes show the service's message and close the update dialog; a
                    // successful download also fills the bar to 100 first.
                    if (completed) {
                        if (number_bar != null) {
                            number_bar.setProgress(100);
                        }
                        showMessage(message);
                        updatedialog.dismiss();
                    }else{
                        showMessage(message);
                        updatedialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * True while an update prompt is pending or accepted; while it is set, neither getSlides nor
     * checkUpdate opens the ad dialog automatically.
     */
    private boolean needup = false;
    /**
     * Holds the boolean returned by bindService and is cleared on each unbind, so unbindService is
     * only called for a live binding.
     */
    private boolean isBindService;


    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");//用户id
        initState();
        startloc();
        creatUI();
    }

    /**
     * Kept in step by the drawer listener set in creatUI; onBackPressed reads it to decide between
     * closing the drawer and exiting.
     */
    private boolean dlMenuisopen = false;

    @OnClick({R.id.btn_to_personal, R.id.message_ico,
            R.id.btn_back, R.id.btn_to_banner,
            R.id.main_dj, R.id.main_pt, R.id.main_zc, R.id.main_cj,
            R.id.myown_pricelist, R.id.myown_account, R.id.myown_coupon,
            R.id.myown_myorder, R.id.myown_agreement, R.id.myown_spread,
            R.id.myown_kefu, R.id.myown_set})
    public void onViewClicked(View view) {
        // The first cases (personal, back, banner, tabs, intercity) work without login; every
        // other id falls into default, where a missing customer_id redirects to login before the
        // inner switch runs.
        switch (view.getId()) {
            /**打开个人中心界面*/
            case R.id.btn_to_personal:
                if (customer_id.equals("")) {
                    ActivityJumpControl.getInstance(activity).gotoLoginActivity();
                } else {
                    dlMenu.openDrawer(llMenu);
                }
                break;
            /**返回主界面*/
            case R.id.btn_back:
                // Only acts when the Daijia fragment exists and reports ondaijiafrag; it then
                // closes that fragment's view and restores the normal header.
                if (daijiaFragment != null)
                    if (((DaijiaFragment) daijiaFragment).ondaijiafrag) {
                        ((DaijiaFragment) daijiaFragment).clooseview();
                        backviewgone();
                    }
                break;
            /**查看广告界面*/
            case R.id.btn_to_banner:
                if (images != null && images.size() > 0) showbannerdialog();
                break;
            /**到代驾界面*/
            case R.id.main_dj:
                setSelect(0);
                // The cast is safe here because setSelect(0) has just created daijiaFragment if it
                // was null; the header follows the fragment's iscreat flag.
                if (!((DaijiaFragment) daijiaFragment)
                        .iscreat) {
                    backviewgone();
                } else {
                    backviewvis();
                }
                break;
            /**切换到跑腿界面*/
            case R.id.main_pt:
                setSelect(1);
                backviewgone();
                break;
            /**切换到专车界面*/
            case R.id.main_zc:
                setSelect(2);
                break;
            /**跳转到城际界面*/
            case R.id.main_cj:
                ActivityJumpControl.getInstance(activity).gotoZCCityLineActivity();
                break;

            default:
                if (customer_id.equals("")) {
                    ActivityJumpControl.getInstance(activity).gotoLoginActivity();
                } else {
                    switch (view.getId()) {
                        /**跳转到消息列表界面*/
                        case R.id.message_ico:
                            // The message list is opened with the city of the last fix, so it
                            // waits until gdlocation exists.
                            if (gdlocation == null)
                                showMessage("正在定位");
                            else
                                ActivityJumpControl.getInstance(activity).gotoSysMessActivity(gdlocation.getCity());
                            break;
                        /**跳转到价格列表界面*/
                        case R.id.myown_pricelist:
                            if (gdlocation == null)
                                showMessage("正在定位");
                            else {
                                // With barnum equal to 1 the single-service "dj" price list opens
                                // directly; otherwise a sub-list screen is shown.
                                if (barnum != 1)
                                    ActivityJumpControl.getInstance(activity).gotoPriceListSubActivity();
                                else
                                    ActivityJumpControl.getInstance(activity).gotoPriceListActivity("dj");
                            }
                            break;
                        /**跳转到账户界面*/
                        case R.id.myown_account://"账户"
                            ActivityJumpControl.getInstance(activity).gotoMyCompreActivity("myacc");
                            break;
                        /**跳转到优惠券界面*/
                        case R.id.myown_coupon://优惠券
                            ActivityJumpControl.getInstance(activity).gotoCouponsActivity("all", 5);
                            break;
                        /**跳转到历史订单界面*/
                        case R.id.myown_myorder://服务
                            if (barnum != 1)
                                ActivityJumpControl.getInstance(activity).gotoHistoryOrdSubActivity();
                            else
                                ActivityJumpControl.getInstance(activity).gotoHistoryOrdActivity("dj");
                            break;
                        /**协议书*/
                        case R.id.myown_agreement:
                            ActivityJumpControl.getInstance(activity).AgreementActivity();
                            break;
                        /**跳转到分享界面*/
                        case R.id.myown_spread://"推广"
                            ActivityJumpControl.getInstance(activity).gotoSpreadActivity();
                            break;
                        /**呼叫客服*/
                        case R.id.myown_kefu://"客服"
                            // When no service phone is known yet, a fetch starts and the default
                            // number is set at once, so the next screen has a number; the
                            // asynchronous result overwrites it later.
                            if (Constants.DJ_kefuphone.equals("")) {
                                getbranchs_phone();
                                Constants.DJ_kefuphone = Constants.defaultkefuphone;
                            }
                            ActivityJumpControl.getInstance(activity).gotoMyCompreActivity("callcenter");
                            break;
                        /**跳转到设置界面*/
                        case R.id.myown_set://"设置"
                            ActivityJumpControl.getInstance(activity).gotoMyCompreActivity("set");
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Clears the in-memory id and the update flag, so the next login runs a fresh update check,
     * then removes the stored id, password, account and user JSON and closes the drawer.
     */
    public void exituser() {
        customer_id = "";
        haschack = false;
        FutileUtils.romveValue(context, "customer_id");//用户id
        FutileUtils.romveValue(context, "password");//用户密码
        FutileUtils.romveValue(context, "account");//用户电话
        FutileUtils.romveValue(context, "json");//用户信息的json
        dlMenu.closeDrawer(llMenu);
    }

    @Override
    protected void onResume() {
        // The id is reread on every resume because a login or logout on another screen changes the
        // stored value.
        super.onResume();
        upuserdata = true;
        customer_id = FutileUtils.getValue(context, "customer_id");//用户id
        if (!(customer_id.equals("")) && !haschack) {
            LogUtil.showELog(TAG, "检测更新");
            haschack = true;
            checkUpdate();
        }
        // Example: latcompany "" and ComPany "A" leads to a fetch, and latcompany becomes "A". A
        // later resume with "A" skips the fetch unless a failure has reset latcompany to "".
        if (Constants.ComPany.equals("") || !Constants.ComPany.equals(latcompany)) {
            latcompany = Constants.ComPany;//记录公司
            getSlides();
        }
        loginphone = FutileUtils.getValue(context, "account");//用户电话
        // Retries the service-phone lookup on each resume until a value is set.
        if (Constants.DJ_kefuphone.equals("")) {
            getbranchs_phone();
        }
        updataUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoploc();
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
    }

    /**
     * Delegates to the Daijia fragment and returns "-1" when that fragment has not been created
     * yet.
     */
    public String daijiagetdriver(String lastdriver) {
        String driverid = "-1";
        if (daijiaFragment != null) {
            driverid = ((DaijiaFragment) daijiaFragment).getdriverlist(lastdriver);
        }
        return driverid;
    }

    /**
     * Returns true unless the Daijia fragment exists and reports hasordertopay; with no fragment,
     * ordering is allowed.
     */
    public boolean usercantoorder() {
        boolean cantoorder = true;
        if (daijiaFragment != null) {
            if (!((DaijiaFragment) daijiaFragment).hasordertopay) {
                cantoorder = true;
            } else {
                cantoorder = false;
            }
        }
        return cantoorder;
    }

    /**
     * Returns null when the Daijia fragment is absent; otherwise passes its start address, the
     * stored login phone and the fixed arguments "1" and "0" to the fragment.
     */
    public Map<String, String> getrequestparams(String driver_id) {
        Map<String, String> message = null;
        if (daijiaFragment != null) {
            String address = ((DaijiaFragment) daijiaFragment).getStartaddress();
            message = ((DaijiaFragment) daijiaFragment).getrequestparams(driver_id, "1", loginphone, "0", address);
        }
        return message;
    }

    /**
     * good_weight is parsed as a double first; a null or non-numeric weight is caught, and the
     * method returns null just as it does when the Paotui fragment is absent.
     */
    public DriversInfo paotuigetdriver(String good_weight, String is_share_order, String lastknightid) {
        DriversInfo knight = null;
        try {
            double gw = Double.parseDouble(good_weight);
            if (paotuiFragment != null) {
                knight = ((PaotuiFragment) paotuiFragment).getdriverlist(gw, is_share_order, lastknightid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return knight;
    }

    /**
     * Returns "-1" when the Zhuanche fragment has not been created, otherwise whatever the
     * fragment picks.
     */
    public String zhuanchegetdriver(String lastcardriverid) {
        String cardriverid = "-1";
        if (zhuancheFragment != null) {
            cardriverid = ((ZhuancheFragment) zhuancheFragment).getdriverlist(lastcardriverid);
        }
        return cardriverid;
    }


    /**
     * Switches the header to the confirm-call title with a back button. The bottom bar is only
     * touched when barnum is not 1, because with barnum 1 it is already hidden.
     */
    public void backviewvis() {
        homeTitle.setText(context.getResources().getString(R.string.qrhj));
        btnToPersonal.setVisibility(View.GONE);
        zcbtnBack.setVisibility(View.VISIBLE);
        if (barnum != 1)
            if (mainBar.getVisibility() == View.VISIBLE)
                mainBar.setVisibility(View.GONE);
    }

    /**
     * Reverse of backviewvis: app title, personal button shown, back hidden, and the bar shown
     * again only in the multi-tab mode.
     */
    public void backviewgone() {
        homeTitle.setText(context.getResources().getString(R.string.app_name));
        btnToPersonal.setVisibility(View.VISIBLE);
        zcbtnBack.setVisibility(View.GONE);
        if (barnum != 1)
            if (mainBar.getVisibility() == View.GONE)
                mainBar.setVisibility(View.VISIBLE);
    }

    //用于初始化控件
    private void creatUI() {
        // Only open and closed events matter; they keep dlMenuisopen in sync for the back-button
        // handling.
        dlMenu.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                dlMenuisopen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                dlMenuisopen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        myownCoupon.setVisibility(View.VISIBLE);
        // Reset then incremented, so barnum is 1 and the else branch below runs: the bar is hidden
        // and the Daijia tab is selected through the same click path a user tap takes.
        barnum = 0;
        barnum++;
        mainDj.setText("代驾");
        if (barnum != 1) {
            mainBar.setVisibility(View.VISIBLE);
            onViewClicked(mainDj);
            tabbarvisgone();
        } else {
            mainBar.setVisibility(View.GONE);
            onViewClicked(mainDj);
        }

    }

    /** 用于隐藏下方切换栏中其他栏目*/
    private void tabbarvisgone() {
        mainPt.setVisibility(View.GONE);
        mainZc.setVisibility(View.GONE);
        mainCj.setVisibility(View.GONE);
    }

    //用于更新UI界面
    private void updataUI() {
        // When logged out, the avatar is hidden. When logged in, the cached user JSON is rendered
        // at once and freshcustomerinfo then fetches fresh data and renders again.
        customer_id = FutileUtils.getValue(context, "customer_id");//用户id
        if (customer_id.equals("")) {
            myownHeader.setVisibility(View.GONE);
        } else {
            myownHeader.setVisibility(View.VISIBLE);
            String loginjson = FutileUtils.getValue(context, "json");//用户信息的json
            UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
            refreshUidate(userInfo);
            freshcustomerinfo();
        }
    }

    //刷新界面
    private void refreshUidate(UserInfo userInfo) {
        if (userInfo != null) {
            String has_invite_menu = userInfo.getHas_invite_menu();//是否显示分享
            String loginphone = FutileUtils.getValue(context, "account");
            int srad = Integer.parseInt(userInfo.getSearch_radius());
            String driver_type = userInfo.getDriver_type();
            // If either the radius or the driver type differs from Constants, both are overwritten
            // and the Daijia fragment's lastlat and lastlong are zeroed. Example: stored radius 3
            // and server radius 5 update both values, even if the type is unchanged.
            if (srad != Constants.search_radius) {
                Constants.search_radius = srad;
                Constants.driver_type = driver_type;
                if (daijiaFragment != null) {
                    ((DaijiaFragment) daijiaFragment).lastlat = 0;
                    ((DaijiaFragment) daijiaFragment).lastlong = 0;
                }
            } else {
                if (!Constants.driver_type.equals(driver_type)) {
                    Constants.search_radius = srad;
                    Constants.driver_type = driver_type;
                    if (daijiaFragment != null) {
                        ((DaijiaFragment) daijiaFragment).lastlat = 0;
                        ((DaijiaFragment) daijiaFragment).lastlong = 0;
                    }
                }
            }

            // The share entry is hidden only for the exact value "0"; any other value, including
            // "", shows it.
            if (has_invite_menu.equals("0")) {
                myownSpread.setVisibility(View.GONE);
            } else {
                myownSpread.setVisibility(View.VISIBLE);
            }
            myownPhone.setText(loginphone);
        }
    }

    //开启定位
    private void startloc() {
        // Only coarse location is requested. On grant the client is built once and started if it
        // is not already running; on denial a message is shown and no location ever arrives.
        permissionRequests("android.permission.ACCESS_COARSE_LOCATION", new RequestPermissionsListener() {
            @Override
            public void PermissionRationale(boolean passRequestPermiss) {
                if (passRequestPermiss) {//用户已授予网络定位权限
                    if (locationClient == null) {
                        setgeolocation();
                    }
                    //启动定位
                    if (!locationClient.isStarted()) {
                        locationClient.startLocation();
                    }
                } else {
                    showMessage("网络定位权限被拒绝");
                }
            }
        });

    }

    //关闭定位
    private void stoploc() {
        // Stops the client if it is running and drops the reference, so a later startloc would
        // build a new client.
        if (locationClient != null) {
            if (locationClient.isStarted())
                locationClient.stopLocation();
            locationClient = null;
        }
    }

    public AMapLocation getGeolocation() {
        return gdlocation;
    }

    /**
     * Returns null until the Daijia fragment exists; otherwise the fragment's own start point,
     * which may differ from the raw fix.
     */
    public LatLonPoint getStartlocation() {
        LatLonPoint latLng = null;
        if (daijiaFragment != null) {
            latLng = ((DaijiaFragment) daijiaFragment).getStartlocation();
        }
        return latLng;
    }

    /** 设置定位 */
    private void setgeolocation() {
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption locationOption = FutileUtils.getdefLocationOption(5000L);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    /**把定位结果发送给我们的Fragment*/
    private void sendfragmentlocmess() {
        // Only the first fragment in Daijia, Paotui, Zhuanche order whose active flag is set gets
        // the fix. The what codes 1, 2 and 3 tell the receiving handler which screen sent it. A
        // new Message is built per call because a sent Message cannot be reused.
        if (gdlocation != null) {
            //把定位结果发送给我们的Fragment
            Message fragmentmessage = new Message();
            fragmentmessage.obj = gdlocation;
            if (daijiaFragment != null && ((DaijiaFragment) daijiaFragment).ondaijiafrag) {
                fragmentmessage.what = 1;
                ((DaijiaFragment) daijiaFragment).daijiahandler.sendMessage(fragmentmessage);
            } else if (paotuiFragment != null && ((PaotuiFragment) paotuiFragment).onpaotuifrag) {
                fragmentmessage.what = 2;
                ((PaotuiFragment) paotuiFragment).paotuihandler.sendMessage(fragmentmessage);
            } else if (zhuancheFragment != null && ((ZhuancheFragment) zhuancheFragment).onzhuanchefrag) {
                fragmentmessage.what = 3;
                ((ZhuancheFragment) zhuancheFragment).zhuanchehandler.sendMessage(fragmentmessage);
            }
        }
    }

    /** 把定位结果发送给我们的activity*/
    private void sendactivitylocmess() {
        // The fix goes out with what 4; a live login activity takes precedence, and the
        // waiting-driver activity only receives it when no login activity is registered.
        if (gdlocation != null) {//把定位结果发送给我们的activity
            LoginActivity loginActivity = null;
            WaitingDriverActivity waitingDriverActivity = null;
            if (ActivityJumpControl.isActivityExist(LoginActivity.class)) {
                loginActivity = ActivityJumpControl.getActivity(
                        LoginActivity.class);
            }
            if (ActivityJumpControl.isActivityExist(WaitingDriverActivity.class)) {
                waitingDriverActivity = ActivityJumpControl.getActivity(
                        WaitingDriverActivity.class);
            }
            Message messageactivity = new Message();
            messageactivity.what = 4;
            messageactivity.obj = gdlocation;
            if (loginActivity != null) {
                loginActivity.loginhandler.sendMessage(messageactivity);
            } else if (waitingDriverActivity != null) {
                waitingDriverActivity.waitingdriverhandler.sendMessage(messageactivity);
            }
        }
    }

    /**隐藏Fragment */
    private void hideFragmnet() {
        // Hides every fragment created so far inside the pending transaction, so after commit only
        // the one setSelect shows stays visible.
        if (daijiaFragment != null)
            transaction.hide(daijiaFragment);
        if (paotuiFragment != null)
            transaction.hide(paotuiFragment);
        if (zhuancheFragment != null)
            transaction.hide(zhuancheFragment);
        if (chengjiFragment != null)
            transaction.hide(chengjiFragment);
    }

    /*选中某个Fragment */
    private void setSelect(int i) {
        // Each call opens its own transaction, hides all fragments, adds or shows the chosen one
        // and commits. It then resends the current fix so a newly shown fragment gets location
        // without waiting for the next update. Any index other than 0 to 2 just hides everything.
        FragmentManager manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        hideFragmnet();
        switch (i) {
            case 0:
                // A fragment is created and added only on its first selection; later selections
                // show the same instance, so its state survives tab switches.
                if (daijiaFragment == null) {
                    daijiaFragment = new DaijiaFragment();
                    transaction.add(R.id.main_framelayout, daijiaFragment);
                } else {
                    transaction.show(daijiaFragment);
                }

                visandgone(mainDj);
                break;
            case 1:
                if (paotuiFragment == null) {
                    paotuiFragment = new PaotuiFragment();
                    transaction.add(R.id.main_framelayout, paotuiFragment);
                } else {
                    transaction.show(paotuiFragment);
                }

                visandgone(mainPt);
                break;
            case 2:
                if (zhuancheFragment == null) {
                    zhuancheFragment = new ZhuancheFragment();
                    transaction.add(R.id.main_framelayout, zhuancheFragment);
                } else {
                    transaction.show(zhuancheFragment);
                }

                visandgone(mainZc);
                break;
            default:
                break;
        }
        transaction.commit();
        sendfragmentlocmess();
    }

    //底部bar点击事件
    private void visandgone(TextView mtv) {
        // The list holds at most one tab, so this loop resets that single entry to the grey
        // enabled state and removes it before the new tab is marked.
        for (int i = 0; i < list.size(); i++) {//把之前选中的栏目恢复成可点击、未选中和起初的颜色
            TextView maintv = list.get(i);
            maintv.setEnabled(true);
            maintv.setSelected(false);
            maintv.setTextColor(Color.parseColor("#3b3b3b"));
            list.remove(i);
        }
        mtv.setTextColor(Color.parseColor("#36b3a2"));
        mtv.setSelected(true);
        // The active tab is disabled, so tapping it again does not fire onViewClicked.
        mtv.setEnabled(false);
        list.add(mtv);
    }
    //获取公告id
    private void getNotificationsid(String cityname) {
        // The badge is hidden until the response arrives. On "pass" the id list is saved and the
        // badge is shown when there are more notification ids than read ids. Example: "3,7,9"
        // against "3,7" gives 3 > 2, so it is visible.
        myownMessagenum.setVisibility(View.INVISIBLE);
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("branch_name", cityname);
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getNotificationsid(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }
            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "获取公告id" + obj);
                    if (obj.getString("result").equals("pass")) {
                        String notifications = obj.getString("notifications");
                        FutileUtils.saveValue(context, "notifications", notifications);
                        String readmessageId = FutileUtils.getValue(context, "readmessageId");
                        String[] suoyouids = notifications.split(",");
                        String[] yiduids = readmessageId.split(",");
                        if ((suoyouids.length) > (yiduids.length)) {
                            myownMessagenum.setVisibility(View.VISIBLE);
                        } else {
                            myownMessagenum.setVisibility(View.INVISIBLE);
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

    //获取客服电话
    private void getbranchs_phone() {
        // Offline, an error is shown and the phone value is left as it was. Otherwise a loading
        // indicator covers the request, and any non-"success" result, JSON error or HTTP failure
        // falls back to Constants.defaultkefuphone.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("city", Constants.ComPany);
            params.addFormDataPart("appname", "通百川代驾");//应用名称
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.getbranchs_phone(), params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG, "客服电话>>>" + obj.toString());
                        if (obj.getString("result").equals("success")) {
                            Constants.DJ_kefuphone = obj.getString("phone");
                        } else {
                            Constants.DJ_kefuphone = Constants.defaultkefuphone;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Constants.DJ_kefuphone = Constants.defaultkefuphone;
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
                    Constants.DJ_kefuphone = Constants.defaultkefuphone;
                }

                @Override
                public void onFinish() {
                    // onFinish closes the loading indicator opened in onStart on both success and
                    // failure.
                    dismissloading();
                }
            });
        }
    }

    private void freshcustomerinfo() {
        // On "pass" the whole response replaces the cached user JSON, the Daijia fragment gets the
        // new max appointment time, and the UI is re-rendered. Failures leave the cached data in
        // place without a message.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("c_id", customer_id);//用户id
            params.addFormDataPart("appname", "通百川代驾");//应用名称
            params.addFormDataPart("company", Constants.ComPany);
            HttpRequest.post(URLManager.freshcustomerinfo(), params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG, "获取用户信息>>>" + obj.toString());
                        if (obj.getString("result").equals("pass")) {
                            FutileUtils.saveValue(activity, "json", obj.toString());//用户信息的json
                            UserInfo userInfo = JSON.parseObject(obj.toString(), UserInfo.class);
                            if (daijiaFragment != null)
                                ((DaijiaFragment) daijiaFragment).max_appointment_time = userInfo.getMax_appointment_time();
                            refreshUidate(userInfo);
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
    }

    /**获取广告图*/
    private void getSlides() {
        // latcompany is cleared on every failure path (offline, bad JSON, HTTP failure, no
        // images), so the next onResume fetches the slides again.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            latcompany = "";
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("appname", "通百川代驾");
            params.addFormDataPart("company", Constants.ComPany);
            LogUtil.showELog(TAG, "params>>>" + params.toString());
            HttpRequest.post(URLManager.getSlides(), params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    // The banner button is hidden while loading and shown again in onFinish only
                    // if images exist.
                    btnToBanner.setVisibility(View.GONE);
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(TAG, "获取广告图>>>" + obj.toString());
                        if (obj.getString("result").equals("pass")) {
                            // Both lists are cleared and the old dialog is dropped, because
                            // showbannerdialog binds the images only when it builds a new dialog.
                            slidesADs.clear();
                            images.clear();
                            if (bannerdialog != null) bannerdialog.dismiss();
                            bannerdialog = null;
                            String slides = obj.getString("slides");
                            // A slides string of two characters or fewer, such as an empty JSON
                            // array "[]", is skipped, leaving both lists empty.
                            if (slides.length()>2){
                                slidesADs = JSON.parseArray(slides, SlidesAD.class);
                                for (SlidesAD slidesAD : slidesADs) {
                                    images.add(slidesAD.getImg());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        latcompany = "";
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    LogUtil.showELog(TAG, "errorCode>>>" + errorCode);
                    latcompany = "";
                }

                @Override
                public void onFinish() {
                    if (images != null && images.size() > 0) {
                        btnToBanner.setVisibility(View.VISIBLE);
                        // The ad dialog opens automatically only when no update prompt is pending.
                        if (!needup) showbannerdialog();
                    } else {
                        latcompany = "";
                    }
                }
            });
        }
    }


    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms exits.
     */
    private long mExitTime;// 用于计算返回键时间

    /**
     * Kept parallel to slidesADs: images[i] is the picture of slidesADs[i], so a banner click
     * position can be used to index slidesADs.
     */
    private List<String> images = new ArrayList<>();
    private List<SlidesAD> slidesADs = new ArrayList<>();
    private Dialog bannerdialog = null;
    private Dialog updatedialog = null;
    private NumberProgressBar number_bar = null;

    /**
     * Deletes the file at the stored "download.path" only if it exists and is a regular file; it
     * runs before each update check.
     */
    private void removeOldApk() {
        // 判断该手机是否有老版本，有的话就先删除老版本
        String download_path = FutileUtils.getValue(context, "download.path");//安装好的版本路径
        File fileName = new File(download_path);
        LogUtil.showELog(TAG, "老APK的存储路径" + " =" + download_path);
        if (fileName.exists() && fileName.isFile()) {
            fileName.delete();
            LogUtil.showELog(TAG, "存储器内存在老APK，进行删除操作");
        }
    }

    /** 绑定下载服务 */
    @Override
    public void bindService(String apkUrl, String title, String appName) {
        // The download URL, notification title and app name travel to DownloadService as intent
        // extras.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", apkUrl);
        intent.putExtra("title", title);
        intent.putExtra("app_name", appName);
        // BIND_AUTO_CREATE starts the service if needed; the returned flag decides whether
        // onDestroy or onComplete later unbinds.
        isBindService = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**检查更新*/
    private void checkUpdate() {
        // needup is reset before the request, so a prompt from an earlier check does not keep
        // suppressing the ad dialog.
        LogUtil.showELog(TAG, "检测更新");
        needup = false;
        removeOldApk();
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("version", Constants.VERSION_CODE);
        params.addFormDataPart("client", "android");
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.customer_check_update(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                LogUtil.showELog(TAG, "检测更新" + jsonresult);
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "检测更新>>>" + obj.toString());
                    // On "pass" the ad dialog is closed and the prompt is shown; choosing cancel
                    // clears needup, while accepting keeps it set.
                    if (obj.getString("result").equals("pass")) {//返回状态pass，去更新
                        needup = true;
                        if (bannerdialog != null) bannerdialog.dismiss();
                        String updateurl = obj.getString("updateurl");
                        String currentversion = obj.getString("currentversion");

                        dialogdefault("温馨提示!", "发现新版本!",
                                "去下载!", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String title = "通百川代驾正在更新";
                                        String packname = "com.baichuantong.client";
                                        // The package name is split on dots. With at least three
                                        // segments, a third segment "client" gives
                                        // "client_<second>_v<version>", and anything else gives
                                        // "<second>_<third>_v<version>". Example: a.b.client with
                                        // version 12 gives "client_b_v12".
                                        String[] strs = packname.replace(".", ",").split(",");
                                        String filename = packname + "_v" + currentversion;
                                        if (strs.length > 2)
                                            filename = (strs[2].equals("client") ? "client" : strs[1]) + "_" + (strs[2].equals("client") ? strs[1] : strs[2]) + "_v" + currentversion;
                                        // The progress dialog is created before the download
                                        // starts, so number_bar exists when the first progress
                                        // callback arrives.
                                        showupdatedialog(title);
                                        VersionUpdate.checkVersion(MainActivity.this, updateurl, title, filename);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        needup = false;
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON allows a new check on the next resume.
                    haschack = false;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                haschack = false;
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onFailure; it shows the ads only if no update is
                // pending, which covers the case where getSlides finished first and held back.
                if (!needup && images != null && images.size() > 0) showbannerdialog();
            }
        });
    }

    /**设置透明状态栏，并用占位栏填充状态栏的高度*/
    private void initState() {
        // On KitKat and later the status bar becomes translucent and the ll_bar spacer is given
        // the status-bar height; if that height lookup fails it is 0 and the spacer collapses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //获取状态栏高度
            LinearLayout linear_bar = (LinearLayout) findViewById(R.id.ll_bar);
            linear_bar.setVisibility(View.VISIBLE);
            int statusHeight = getStatusBarHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear_bar.getLayoutParams();
            params.height = statusHeight;//这里的statusBarHeight就是上面代码中获取到的高度
            linear_bar.setLayoutParams(params);
        }
    }

    //通过反射获取状态栏高度，失败时返回0
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try {
            // The internal dimen class field holds a resource id, which getDimensionPixelSize
            // turns into pixels for the current display.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer instead of counting toward exit.
        if (dlMenuisopen) {
            dlMenu.closeDrawers();
            dlMenuisopen = false;
        } else {
            // Example: with mExitTime 0 a press at 10000 ms shows the hint and stores 10000. A
            // press at 11500 ms is within 2000 ms and exits. A press at 12500 ms would show the
            // hint again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showMessage("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                exitact();
            }
        }
    }

    public void exitact() {
        // Clears the activities tracked by ActivityJumpControl and then ends the process.
        ActivityJumpControl.removeAllActivity();// 移除所有的Activity
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
        System.exit(0);
    }

    private void showbannerdialog() {
        // The dialog is built once and reused by later calls; getSlides sets it to null when new
        // images arrive so the next call rebuilds it with the new list.
        if (bannerdialog == null) {
            bannerdialog = new Dialog(context, R.style.myDialog_style);
            bannerdialog.setContentView(R.layout.dialog_adver);
            bannerdialog.setCancelable(true);//可取消
            bannerdialog.setCanceledOnTouchOutside(true);//点击外部可消

            TextView banner_dismiss = (TextView) bannerdialog.findViewById(R.id.banner_dismiss);
            Banner banner = (Banner) bannerdialog.findViewById(R.id.banner);
            //设置图片加载器
            banner.setImageLoader(new PicassoImageLoader());
            //设置图片集合
            banner.setImages(images);
            //banner设置方法全部调用完毕时最后调用
            banner.start();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // A click position indexes slidesADs; an empty redirect does nothing, and any
                    // other value opens it in the web view screen.
                    String redirect = slidesADs.get(position).getRedirect();
                    if (!redirect.equals("")) {
                        ActivityJumpControl.getInstance(activity).gotoWebViewActivity(redirect);
                    }
                }
            });
            banner_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerdialog.dismiss();
                }
            });
        }
        bannerdialog.show();
    }

    private void showupdatedialog(String title) {
        // A new non-cancelable dialog is built for each accepted update, so it stays open until
        // onComplete dismisses it, and number_bar is pointed at its progress bar.
        updatedialog = new Dialog(context, R.style.myDialog_style);
        updatedialog.setContentView(R.layout.dialog_update);
        updatedialog.setCancelable(false);//点击外部不可消
        updatedialog.setCanceledOnTouchOutside(false);

        number_bar = (NumberProgressBar) updatedialog.findViewById(R.id.number_bar);
        TextView progress_title = (TextView) updatedialog.findViewById(R.id.progress_title);
        progress_title.setText(title);
        updatedialog.show();
    }
}
