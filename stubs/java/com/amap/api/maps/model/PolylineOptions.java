// Stand-in for the AMap SDK's PolylineOptions (the SDK is a native map renderer that cannot run here): the points, width and colour of a new line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng p : more) {
            points.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
