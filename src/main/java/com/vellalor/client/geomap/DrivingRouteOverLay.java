/*
 * Draws one driving route on an AMap map and can remove it again. The constructor converts the
 * start and end to map coordinates and keeps the path and any optional waypoints. addToMap then
 * places markers for the start, the end and each waypoint, plus the first point of each step when
 * node icons are enabled, and draws one polyline through every step point. Every marker and
 * polyline it creates is kept in two lists, so removeFromMap removes exactly those. The two
 * setters only affect the next addToMap call, and zoomToSpan fits the camera to the path whether
 * or not it was drawn.
 */
package com.vellalor.client.geomap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.vellalor.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点标记和路线
 */
public class DrivingRouteOverLay {
    private Context context;
    private AMap aMap;
    private DrivePath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    private List<LatLonPoint> throughPointList;
    /**
     * These lists hold every map object this overlay added. Calling addToMap twice without
     * removeFromMap draws a second set, but both sets stay tracked here.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Polyline> lines = new ArrayList<>();
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;

    public DrivingRouteOverLay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = path;
        // The conversion happens once here, so start and end must be non-null because latLng
        // dereferences its argument.
        this.startPoint = latLng(start);
        this.endPoint = latLng(end);
        // This may be null, in which case addToMap adds no waypoint markers.
        this.throughPointList = throughPointList;
    }

    /**
     * 是否显示每一段路的节点marker
     */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    /**
     * 是否按路况着色
     */
    public void setIsColorfulline(boolean colorful) {
        isColorfulline = colorful;
    }

    public void addToMap() {
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.loc_blue)))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.loc_orange)))));
        if (throughPointList != null) {
            for (LatLonPoint p : throughPointList) {
                markers.add(aMap.addMarker(new MarkerOptions().position(latLng(p))));
            }
        }
        // The line begins and ends at the exact start and end points, so any gap between them and
        // the first or last step point is drawn as a straight segment.
        List<LatLng> points = new ArrayList<>();
        points.add(startPoint);
        for (DriveStep step : drivePath.getSteps()) {
            List<LatLonPoint> line = step.getPolyline();
            // A step with an empty polyline gets no node marker, which avoids calling get(0) on an
            // empty list.
            if (nodeIconVisible && !line.isEmpty()) {
                markers.add(aMap.addMarker(new MarkerOptions().position(latLng(line.get(0)))));
            }
            for (LatLonPoint p : line) {
                points.add(latLng(p));
            }
        }
        points.add(endPoint);
        // 路径不带路况数据，按路况着色时整条路按畅通显示为绿色
        lines.add(aMap.addPolyline(new PolylineOptions().addAll(points).width(18)
                .color(isColorfulline ? Color.parseColor("#00b050") : Color.parseColor("#537edc"))));
    }

    /**
     * Removes only what this instance added and then empties both lists, so a second call does
     * nothing and addToMap can be used again afterwards.
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : lines) {
            line.remove();
        }
        markers.clear();
        lines.clear();
    }

    /**
     * 移动镜头，使起点、终点和整条路线都在屏幕内
     */
    public void zoomToSpan() {
        // The bounds take the start, the end and every step point, but not the waypoint markers.
        // The 50 passed to newLatLngBounds is the screen padding around those bounds.
        LatLngBounds.Builder b = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                b.include(latLng(p));
            }
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }

    /**
     * Converts the search SDK's point type to the map SDK's coordinate type, in the same
     * latitude-then-longitude order.
     */
    private static LatLng latLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
