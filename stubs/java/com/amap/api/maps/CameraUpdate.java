// Stand-in for the AMap SDK's CameraUpdate (the SDK is a native map renderer that cannot run here): a change of the map's centre and zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of the given size in pixels; a null target or NaN zoom keeps the current one. */
    CameraPosition apply(CameraPosition now, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : now.target, clamp(Float.isNaN(zoom) ? now.zoom : zoom));
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double tile = 256 * density;
        double dx = Projection.worldX(ne.longitude) - Projection.worldX(sw.longitude);
        double dy = Projection.worldY(sw.latitude) - Projection.worldY(ne.latitude);
        double zx = Math.log(Math.max(width - 2 * padding, 1) / (tile * dx)) / Math.log(2);
        double zy = Math.log(Math.max(height - 2 * padding, 1) / (tile * dy)) / Math.log(2);
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(centre, clamp((float) Math.min(zx, zy)));
    }

    private static float clamp(float zoom) {
        return Math.max(3, Math.min(20, zoom));
    }
}
