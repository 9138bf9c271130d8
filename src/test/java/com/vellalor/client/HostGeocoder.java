package com.vellalor.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The host device's geocoder (Robolectric's answers nothing): every fix lies on 南大街, in 海阳市 south of 37°N, else in 烟台市. */
@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.CHINA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAdminArea("山东省");
        address.setLocality(latitude < 37 ? "海阳市" : "烟台市");
        address.setFeatureName("南大街");
        return Collections.singletonList(address);
    }
}
