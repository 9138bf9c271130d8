// Stand-in for the AMap SDK's MapView (the SDK is a native map renderer that cannot run here): an empty view that owns an AMap keeping the map's state and passes taps to it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA = "com.amap.api.maps.camera";
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the map, back at the saved camera when there is one. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA);
        map = new AMap(this, c == null ? null : new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]));
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        // nothing is drawn, so there is no rendering to resume
    }

    public void onPause() {
        // nothing is drawn, so there is no rendering to pause
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }
}
