// Stand-in for the AMap SDK's UiSettings (the SDK is a native map renderer that cannot run here): the map's control switches, which a map that draws nothing has no use for.
package com.amap.api.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
