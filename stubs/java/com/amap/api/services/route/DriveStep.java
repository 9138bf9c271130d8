// Stand-in for the AMap SDK's DriveStep (route planning runs on the SDK's remote server): one leg of a path and the points along it.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline;

    DriveStep(LatLonPoint... points) {
        polyline = Arrays.asList(points);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
