// Stands in for WildGeo (the WildGeo library is not served by Maven Central): geo queries over a node whose children hold "l" = [lat, lng].
package com.wilddog.wildgeo;

import com.wilddog.client.SyncReference;

public class WildGeo {

    private final SyncReference reference;

    public WildGeo(SyncReference reference) {
        this.reference = reference;
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
