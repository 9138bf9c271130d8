// Stands in for WildGeo's GeoQueryEventListener (the WildGeo library is not served by Maven Central).
package com.wilddog.wildgeo;

import com.wilddog.client.SyncError;

public interface GeoQueryEventListener {

    void onKeyEntered(String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(String key, GeoLocation location);

    void onGeoQueryReady();

    void onGeoQueryError(SyncError error);
}
