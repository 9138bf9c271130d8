// Stand-in for the AMap SDK's AMapLocation (the SDK's positioning needs its remote server): an Android Location plus the city, POI name and error code it reports.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String city = "";
    String poiName = "";
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getPoiName() {
        return poiName;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
