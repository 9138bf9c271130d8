/*
 * Drives the app's designated-driver screens under Robolectric against a local server and the sync
 * tree. A test signs a customer in through main(), which starts MainActivity and feeds it a GPS
 * fix. It then puts drivers online, plays the driver app by writing order fields, and reads
 * results back with tree() and order(). Activities opened through start() or next() are collected
 * so tearDown() can destroy them, and every driver put online is removed from the tree again.
 * After each click, write or fix the main looper is idled, so posted work has run before the next
 * assertion.
 */
package com.vellalor.client.daijia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogSync;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the designated-driver tests: MainActivity at a fix near the 烟台 branch, drivers online, the tree. */
public abstract class DaijiaTestBase {
    /**
     * The customer's default position. Drivers are placed north of it by adding to the latitude,
     * and 0.001° of latitude is about 111 m.
     */
    static final double LAT = 37.5446, LNG = 121.3835;
    /** Where fix() places the customer: at LAT in 烟台市 unless a test moves it. */
    double fixLat = LAT;
    /**
     * Static, so fix times keep rising across tests in one JVM. Each fix adds 20 s: if the clock
     * starts at T ms, the first fix is stamped T+20000 ms and (T+20000) × 1,000,000 ns elapsed, so
     * no fix repeats an earlier time.
     */
    private static long clock = System.currentTimeMillis();
    /**
     * Controllers of the activities opened by start(); tearDown walks them backwards.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Driver ids written by online(); tearDown clears their nodes.
     */
    private final List<String> online = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Runs once per class; post() calls it again to get the base URL it puts in front of each
        // path.
        AppTestSupport.startServer();
    }

    @Before
    public void closeOldScreens() {
        // Drops activities the app still tracks from an earlier test, so they do not react to this
        // test's data.
        ActivityJumpControl.removeAllActivity();
    }

    @After
    public void tearDown() {
        // Writing null deletes each driver node, so the next test starts with no drivers online.
        for (String id : online) WilddogSync.getInstance().getReference("drivers_online_baichuantong/" + id).setValue(null);
        // Destroys the activities in reverse of the order in which they were started.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        // Runs whatever the destroyed activities posted before the next test begins.
        shadowOf(getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        assertTrue(AppTestSupport.waitFor(condition));
    }

    /** A signed-in customer's MainActivity, location granted, one fix at the branch; the update offer is dismissed. */
    MainActivity main(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(app, phone);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity m = start(MainActivity.class, null);
        fix();
        // The dismiss below needs the dialog to exist, so the wait covers both the address set
        // after the fix and the dialog appearing.
        await(() -> "南大街".equals(text(m, R.id.daijia_address)) && ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return m;
    }

    void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(fixLat);
        l.setLongitude(LNG);
        l.setAccuracy(5);
        // Advances the shared clock before stamping, so this fix is newer than every earlier one.
        l.setTime(clock += 20000);
        l.setElapsedRealtimeNanos(clock * 1000000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    void online(String id, double lat) {
        online.add(id);
        // The node holds {"l": [lat, LNG]}; only the latitude differs between drivers.
        WilddogSync.getInstance().getReference("drivers_online_baichuantong/" + id).setValue(Collections.singletonMap("l", Arrays.asList(lat, LNG)));
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() runs the activity through create, start and resume before it is recorded for
        // teardown.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the app started of that class (others skipped). */
    static Intent startedIntent(Class<?> c) {
        Intent[] found = {null};
        await(() -> {
            // Drains the queue of started intents. Non-matching intents before the match are
            // consumed and lost; the search returns at the first match and leaves later intents
            // queued.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    <T extends Activity> T next(Class<T> c) {
        return start(c, startedIntent(c));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // Non-breaking spaces become plain spaces, so expected strings can be written with
        // ordinary spaces.
        return ((TextView) v.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    static List<Marker> driverMarkers(MainActivity m) {
        List<Marker> out = new ArrayList<>();
        for (Marker k : ((TextureMapView) m.findViewById(R.id.daijia_mapView)).getMap().getMapScreenMarkers()) {
            // Only titled markers count as drivers; markers with a null or empty title are
            // skipped.
            if (k.getTitle() != null && !k.getTitle().isEmpty()) out.add(k);
        }
        return out;
    }

    /** A finger lifted on the marker's icon, just above its anchor. */
    static void tap(MainActivity m, Marker marker) {
        TextureMapView map = m.findViewById(R.id.daijia_mapView);
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        // An ACTION_UP two pixels above the projected anchor, with event times and meta state 0,
        // so the hit lands on the icon rather than below it.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the order panel, calls one driver and waits on the waiting screen until its countdown runs. */
    WaitingDriverActivity call(MainActivity m) {
        click(m, R.id.daijia_xiadan);
        click(m, R.id.daijia_submitxiadan);
        WaitingDriverActivity w = next(WaitingDriverActivity.class);
        // A second fix while the waiting screen is open; the wait then holds until its message
        // panel is visible.
        fix();
        await(() -> w.findViewById(R.id.wd_messll).getVisibility() == View.VISIBLE);
        return w;
    }

    static String orderId(Activity waiting) {
        return waiting.getIntent().getStringExtra("order_id");
    }

    /** A value of the sync tree, as the server stand-in also sees it. */
    static String tree(String path) {
        // Holds the value delivered by the single-value listener; it stays null if nothing
        // arrived.
        Object[] v = {null};
        WilddogSync.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
            }

            @Override
            public void onCancelled(SyncError e) {
            }
        });
        // Idling lets the listener callback run before the value is read.
        shadowOf(getMainLooper()).idle();
        // String.valueOf turns a missing value into "null", so a comparison with an expected
        // string fails instead of throwing.
        return String.valueOf(v[0]);
    }

    static String order(String id, String key) {
        return tree("orders/" + id + "/" + key);
    }

    /** What the driver app writes to an order node. */
    static void driverWrites(String id, String... keyValues) {
        Map<String, Object> m = new HashMap<>();
        // The arguments are key, value pairs, and an odd count throws on the missing value.
        // updateChildren changes only the given keys and leaves the rest of the order in place.
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        WilddogSync.getInstance().getReference("orders/" + id).updateChildren(m);
        shadowOf(getMainLooper()).idle();
    }

    static JSONObject post(String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(AppTestSupport.startServer() + path).post(form.build()).build();
        // try-with-resources closes the response once its body has been parsed as JSON.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** An order for driver 1 placed on the server directly (as another device of the customer would). */
    static String serverOrder(String cid) throws IOException {
        // Sends driver 1, amount 1 and the same address and coordinates that the base uses for the
        // customer, and returns the order_id field of the reply.
        return post("dj/customersv2/order_oneclick/v3", "c_id", cid, "driver_id", "1", "amount", "1", "address", "南大街",
                "latitude", "" + LAT, "longitude", "" + LNG).getString("order_id");
    }
}
