// Stand-in for the AMap SDK's AMap (the SDK is a native map renderer that cannot run here): keeps markers, lines, camera and my-location without drawing; a tap on a marker's icon reaches the click listener.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    AMap(View view, CameraPosition camera) {
        this.view = view;
        // the SDK opens on Beijing at zoom 10
        this.camera = camera != null ? camera : new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(polylines, options);
        polylines.add(line);
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers whose position lies inside the map view at the current camera. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<>();
        Projection projection = getProjection();
        for (Marker m : markers) {
            Point p = projection.toScreenLocation(m.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                shown.add(m);
            }
        }
        return shown;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning it on activates the location source; its first fix centres the camera. Turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocation == null) {
                        camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom);
                    }
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    /** A tap at view pixel (x, y): the topmost marker whose icon (anchored bottom centre) covers it goes to the click listener. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            int w = m.getIcon() != null ? m.getIcon().getWidth() : 48;
            int h = m.getIcon() != null ? m.getIcon().getHeight() : 48;
            if (Math.abs(x - p.x) <= w / 2f && y <= p.y && y >= p.y - h) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
    }
}
