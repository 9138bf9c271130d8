/*
 * Puts one marker per driver on the map and removes them again. addToMap parses each driver's
 * latitude and longitude strings, stores the driver serialised to JSON as the marker title, and
 * asks the subclass for the icon by list index. removeMarkers removes only the markers this
 * instance created.
 */
package com.vellalor.client.geomap;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.vellalor.client.entity.DriversInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机图层：每个司机一个marker，标题是司机的JSON（点击marker时解析）
 */
public abstract class PointForDriver {
    protected AMap mAMap;
    protected List<DriversInfo> mPois;
    /**
     * Only the created markers are tracked here. mPois is the caller's own list, held by reference
     * rather than copied.
     */
    private List<Marker> mPoiMarks = new ArrayList<>();

    public PointForDriver(AMap amap, List<DriversInfo> pois) {
        mAMap = amap;
        mPois = pois;
    }

    /**
     * 第position个司机的图标
     */
    protected abstract BitmapDescriptor getBitmapDescriptor(int position);

    public void addToMap() {
        for (int i = 0; i < mPois.size(); i++) {
            DriversInfo driver = mPois.get(i);
            // The coordinates are parsed from text, so a null or non-numeric value throws and ends
            // the loop, leaving the markers already placed on the map.
            LatLng position = new LatLng(Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
            mPoiMarks.add(mAMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(JSON.toJSONString(driver))
                    .icon(getBitmapDescriptor(i))));
        }
    }

    public void removeMarkers() {
        for (Marker marker : mPoiMarks) {
            marker.remove();
        }
        mPoiMarks.clear();
    }
}
