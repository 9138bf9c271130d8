// Stand-in for the AMap SDK's AMapLocationListener (the SDK's positioning needs its remote server): receives each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
