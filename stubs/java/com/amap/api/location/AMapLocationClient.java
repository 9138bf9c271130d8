// Stand-in for the AMap SDK's AMapLocationClient (the SDK's positioning needs its remote server): fixes from Android's LocationManager at the option's interval, city and POI name from android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LocationListener> updates = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private Location last;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /** Listens to the providers that the device has and first hands over the newest last known fix among them. */
    public void startLocation() {
        stopLocation();
        Location newest = null;
        try {
            for (String provider : providers()) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                LocationListener l = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location fix) {
                        deliver(fix);
                    }
                };
                manager.requestLocationUpdates(provider, option.getInterval(), 0, l, Looper.getMainLooper());
                updates.add(l);
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (SecurityException e) {
            stopLocation();
            final AMapLocation denied = new AMapLocation(12, "缺少定位权限");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onLocationChanged(denied);
                }
            });
            return;
        }
        started = true;
        if (newest != null) {
            final Location fix = newest;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (started) deliver(fix);
                }
            });
        }
    }

    public void stopLocation() {
        for (LocationListener l : updates) {
            manager.removeUpdates(l);
        }
        updates.clear();
        started = false;
        last = null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER);
    }

    private void deliver(Location fix) {
        // the passive provider repeats every other provider's fix: hand each fix over once
        if (last != null && last.getTime() == fix.getTime() && last.getLatitude() == fix.getLatitude() && last.getLongitude() == fix.getLongitude()) {
            return;
        }
        last = fix;
        // Coordinates are passed on as Android reports them (WGS-84), whereas the AMap SDK reports
        // GCJ-02 coordinates inside mainland China.
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.city = a.getLocality() != null ? a.getLocality() : "";
                    location.poiName = a.getFeatureName() != null ? a.getFeatureName() : "";
                }
            } catch (IOException e) {
                // no address service reachable: city and POI name stay empty
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
