/*
 * Distance helpers used to order drivers: one method computes metres between two coordinates with
 * the haversine formula, and the sort applies it against one fixed point.
 */
package com.vellalor.client.geomap;

import com.vellalor.client.entity.DriversInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 地图距离工具
 */
public class GeoMapUtil {

    /**
     * 两点间的大圆距离，单位米
     */
    public static float getDaistance(double lat1, double lng1, double lat2, double lng2) {
        // This is the haversine formula with an Earth radius of 6371000 m. For example, two points
        // one degree of latitude apart on the same meridian give about 111195 m.
        double rlat1 = Math.toRadians(lat1), rlat2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((rlat2 - rlat1) / 2), 2)
                + Math.cos(rlat1) * Math.cos(rlat2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /**
     * 按与(lat, lng)的距离由近到远排序，返回新列表，不改动传入的列表
     */
    public static List<DriversInfo> sortdriverByValue(List<DriversInfo> drivers, final double lat, final double lng) {
        // The input is copied and the copy is sorted, and distances are recomputed on every
        // comparison. A driver whose latitude or longitude is null or not a number makes
        // parseDouble throw, which aborts the whole sort.
        List<DriversInfo> sorted = new ArrayList<>(drivers);
        Collections.sort(sorted, new Comparator<DriversInfo>() {
            @Override
            public int compare(DriversInfo a, DriversInfo b) {
                return Float.compare(distance(a), distance(b));
            }

            private float distance(DriversInfo d) {
                return getDaistance(lat, lng, Double.parseDouble(d.getLatitude()), Double.parseDouble(d.getLongitude()));
            }
        });
        return sorted;
    }
}
