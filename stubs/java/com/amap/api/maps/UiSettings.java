// Stand-in for the AMap SDK's UiSettings (the SDK is a native map renderer that cannot run here): the map's control switches, kept as set.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, myLocationButton, tiltGestures = true, rotateGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
