// Stands in for WildGeo's GeoLocation (the WildGeo library is not served by Maven Central).
package com.wilddog.wildgeo;

public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
