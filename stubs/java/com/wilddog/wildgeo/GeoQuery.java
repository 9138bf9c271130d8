// Stands in for WildGeo's GeoQuery (the WildGeo library is not served by Maven Central): watches a node's children's "l" = [lat, lng] and reports keys entering, leaving and moving within radius km, on the main thread.
package com.wilddog.wildgeo;

import android.os.Handler;
import android.os.Looper;

import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {

    private final SyncReference reference;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private boolean ready;

    private final ValueEventListener nodeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            update(dataSnapshot.getValue());
        }

        @Override
        public void onCancelled(SyncError error) {
            // This is never reached with the WilddogSync stub, which never calls onCancelled,
            // whereas WildGeo passes such cancellations to its listeners through onGeoQueryError.
            for (GeoQueryEventListener l : new ArrayList<>(listeners)) l.onGeoQueryError(error);
        }
    };

    GeoQuery(SyncReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            reference.addValueEventListener(nodeListener);
        } else if (ready) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!listeners.contains(listener)) return;
                    for (Map.Entry<String, GeoLocation> e : inside.entrySet()) listener.onKeyEntered(e.getKey(), e.getValue());
                    listener.onGeoQueryReady();
                }
            });
        }
    }

    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            reference.removeEventListener(nodeListener);
            inside = new LinkedHashMap<>();
            ready = false;
        }
    }

    private void update(Object value) {
        Map<String, Object> children = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.put((String) e.getKey(), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) children.put(String.valueOf(i), list.get(i));
        }
        Map<String, GeoLocation> now = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            if (!(e.getValue() instanceof Map)) continue;
            Object l = ((Map<?, ?>) e.getValue()).get("l");
            if (!(l instanceof List) || ((List<?>) l).size() < 2) continue;
            GeoLocation loc = new GeoLocation(Double.parseDouble(String.valueOf(((List<?>) l).get(0))),
                    Double.parseDouble(String.valueOf(((List<?>) l).get(1))));
            if (distanceKm(center, loc) <= radius) now.put(e.getKey(), loc);
        }
        Map<String, GeoLocation> old = inside;
        inside = now;
        for (GeoQueryEventListener listener : new ArrayList<>(listeners)) {
            for (String key : old.keySet()) {
                if (!now.containsKey(key)) listener.onKeyExited(key);
            }
            for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                GeoLocation was = old.get(e.getKey());
                if (was == null) {
                    listener.onKeyEntered(e.getKey(), e.getValue());
                } else if (was.latitude != e.getValue().latitude || was.longitude != e.getValue().longitude) {
                    listener.onKeyMoved(e.getKey(), e.getValue());
                }
            }
            if (!ready) listener.onGeoQueryReady();
        }
        ready = true;
    }

    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }
}
