/*
 * Runs the app's start-up under Robolectric. It calls AppTestSupport.startServer and prints the
 * result, grants location permissions, writes three online drivers through WilddogSync, launches
 * MainActivity and feeds it one GPS fix through the shadowed LocationManager. Once the map shows
 * more than three markers, it prints the home screen's title, start address, estimate and marker
 * count, then draws the window into target/home.png. Screen size and density come from the @Config
 * qualifiers, and native graphics mode makes the captured bitmap hold real pixels.
 */
package com.vellalor.client;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.vellalor.client.activity.MainActivity;
import com.wilddog.client.WilddogSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, with Robolectric as its host (`mvn -q test -Dtest=AppStart`): the company-server
 * stand-in on 127.0.0.1, MainActivity launched, the location permission granted and one fix delivered
 * through LocationManager; prints what the home screen shows and saves target/home.png.
 * Three drivers go online near the fix, as the driver app would do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + AppTestSupport.startServer());
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so MainActivity already holds location permission
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Driver i is placed at lat + 0.002 × i, lng + 0.001 × i, so driver 3 sits at 37.5506,
        // 121.3865.
        double lat = 37.5446, lng = 121.3835;
        for (int i = 1; i <= 3; i++) {
            // Each driver node holds key "l" with a [lat, lng] list, written before MainActivity
            // starts.
            WilddogSync.getInstance().getReference("drivers_online_baichuantong/" + i)
                    .setValue(Collections.singletonMap("l", Arrays.asList(lat + 0.002 * i, lng + 0.001 * i)));
        }
        // setup() runs create, start, postCreate, resume and visible, so the screen is built
        // before the fix arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Sends the fix to the listeners registered with the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextureMapView map = main.findViewById(R.id.daijia_mapView);
        // More than three means at least four markers are on screen; the condition is handed to
        // AppTestSupport.waitFor.
        AppTestSupport.waitFor(() -> map.getMap().getMapScreenMarkers().size() > 3);

        System.out.println("title:         " + text(main, R.id.home_title));
        System.out.println("start address: " + text(main, R.id.daijia_address));
        TextView estimate = main.findViewById(R.id.daijia_estimate);
        // Printed even when hidden, with a note saying so.
        System.out.println("estimate:      " + estimate.getText()
                + (estimate.getVisibility() == View.VISIBLE ? "" : " (shown once an end address is chosen)"));
        System.out.println("map markers:   " + map.getMap().getMapScreenMarkers().size()
                + " (the location marker and the drivers online nearby)");

        View window = main.getWindow().getDecorView();
        // At xhdpi (2x), a 360x640 dp screen is 720x1280 px; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the path is relative to the
        // working directory, so target/ has to exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved:  target/home.png");
    }

    private static CharSequence text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText();
    }
}
