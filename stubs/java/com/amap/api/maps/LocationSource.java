// Stand-in for the AMap SDK's LocationSource (the SDK is a native map renderer that cannot run here): the app's feed of the user's position to the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
