/*
 * Holds values shared across the client: display labels, storage and preference keys, feature
 * switches, string codes for order status, driver status and order source, and a device
 * description. Most fields are final, but several are plain static fields (ComPany, driver_type,
 * wxpayok, DJ_kefuphone, search_radius, location, WxAppid, file) that any code can overwrite. They
 * act as process-wide shared state with no synchronization, so every reader sees whatever was
 * assigned last.
 */
package com.vellalor.client.tools;

import com.amap.api.location.AMapLocation;

/**
 * constants of activity name,number and so on
 */
public class Constants {

    public static final String knights_name = "配送员";
    public static final String VIP_dj_name = "代驾";
    public static final String VIP_pt_name = "跑腿";
    public static final String VIP_car_name = "专车";
    public static final String AppName = "示例出行";
    public static final String defaultkefuphone = "13800000000";
    public static String ComPany = "示例公司";
    public static final String notifications = "notifications";
    public static final String readmessageId = "readmessageId";
    public static String driver_type = "0";
    public static final String provincecompany = "示例省示例市";
    public static final String account = "account";
    public static final String password = "password";
    public static final String loginjson = "json";
    public static final String customer_id = "customer_id";
    public static final String lastSaveKmTime = "lastSaveKmTime";
    public static final String data = "data";
    public static final String dirname = "clientaction";
    /**
     * Same name as dirname, wrapped in slashes so it can be appended to a base path; keep the two
     * in step when renaming.
     */
    public static final String dirnamefile = "/clientaction/";
    public static final String sendaddress = "sendaddress";
    public static final String receiveaddress = "receiveaddress";
    /**
     * These switches are compile-time constants, so javac copies their values into every class
     * that reads them; changing one needs those classes recompiled, and branches guarded by a
     * false flag are dropped.
     */
    public static final boolean has_dj = true;
    public static final boolean has_zc = false;
    public static final boolean has_pt = false;
    public static final boolean has_yhq = true;
    public static final boolean has_cj = false;
    public static boolean wxpayok = false;
    public static final boolean has_video = false;

    public static String DJ_kefuphone = "";

    public static final boolean action_company = false;
    public static final String packagename = "com.baichuantong.client";
    public static int search_radius = 5;
    /**
     * Null until some code stores a fix, so every reader must handle null.
     */
    public static AMapLocation location = null;
    /**
     * Codes are strings, so compare them with equals: a value parsed from a response is a
     * different object from these literals. "0" means rejected by all, not the first step.
     */
    public static final String ORDER_STATUS_WAITING = "1";
    public static final String ORDER_STATUS_REJECTED_BY_ALL = "0";
    public static final String ORDER_STATUS_DRIVER_CONFIRMED = "2";
    public static final String ORDER_STATUS_DRIVER_CANCEL = "3";
    public static final String ORDER_STATUS_CUSTOMER_CANCEL = "4";
    public static final String ORDER_STATUS_ON_SITE_WAITING = "5";
    public static final String ORDER_STATUS_SERVICE_START = "6";
    public static final String ORDER_STATUS_SERVICE_DONE = "7";
    public static final String ORDER_STATUS_COMPLETED = "8";
    public static final String ORDER_STATUS_COMMENTED = "9";

    /**
     * Driver codes reuse "0" to "5", the same strings as the order codes, so a bare value cannot
     * show which set it came from.
     */
    public static final String DRIVER_STATUS_ONLINE = "0";
    public static final String DRIVER_STATUS_GO_CUSTOMER = "1";
    public static final String DRIVER_STATUS_VALUETION = "2";
    public static final String DRIVER_STATUS_SUBMIT = "3";
    public static final String DRIVER_STATUS_OFFLINE = "4";
    public static final String DRIVER_STATUS_OFFLINE_FORCE = "5";

    /**
     * Source codes overlap the two sets above in the same way, so the field a value came from
     * decides its meaning.
     */
    public static final String ORDER_SOURCE_OPERATOR = "0";
    public static final String ORDER_SOURCE_ANDROID = "1";
    public static final String ORDER_SOURCE_IOS = "2";
    public static final String ORDER_SOURCE_WECHAT = "3";
    public static final String ORDER_SOURCE_DRIVER_START = "4";

    public static final String VERSION_NAME = "5.3.3";
    public static final String VERSION_CODE = "84";

    public static final String SP_DOWNLOAD_PATH = "download.path";
    public static String WxAppid = "";

    /**
     * Computed once during class initialization from Build.MODEL, the string field
     * Build.VERSION.SDK and Build.VERSION.RELEASE, with each label on its own line.
     */
    public static String file = "手机型号: " + android.os.Build.MODEL + ",\nSDK版本:" + android.os.Build.VERSION.SDK + ",\n系统版本:"
            + android.os.Build.VERSION.RELEASE;
}
