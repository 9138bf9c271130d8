/*
 * Sets up the errand tests. It signs a customer in, opens MainActivity's errand tab and waits for
 * its PaotuiFragment, then sends GPS fixes and moves knights on and off line in the sync tree. The
 * helpers then walk an order forward: fillIn() feeds address results into the form, next() and
 * tapUntil() pick out the intent of the screen the app opened, and build() starts that screen.
 * taken() and courierAsks() play the courier app by writing into knight_orders. Activities are
 * built directly and are not tracked for teardown.
 */
package com.vellalor.client.paotui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.KnightWhereActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.activity.PayPTOrderActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.fragment.PaotuiFragment;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared start of the errand jobs: a signed-in customer, MainActivity on its 跑腿 tab, a fix, knights online. */
abstract class ErrandTestBase {
    /**
     * The customer's position. Knights and addresses are placed by offsets from it, and 0.01° of
     * latitude is about 1.1 km.
     */
    static final double LAT = 37.5446, LNG = 121.3835;
    final Context app = RuntimeEnvironment.getApplication();
    MainActivity main;
    PaotuiFragment pt;
    /**
     * Counts the fixes sent. JUnit makes a new instance for each test, so the count restarts at 0
     * in every test.
     */
    private int fixes;

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void clean() {
        ActivityJumpControl.removeAllActivity();
        // Both knights start offline, so a test sees only the knights it puts online itself.
        online("1", null, 0);
        online("2", null, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A click's pending ButterKnife re-enable must run before the looper is reset, or later clicks in the JVM are dropped. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The knight app going online at (lat, lng), or offline when lat is null. */
    static void online(String knight, Double lat, double lng) {
        // Writing null deletes the node; lng is then ignored.
        WilddogSync.getInstance().getReference("knights_online_baichuantong/" + knight)
                .setValue(lat == null ? null : Collections.singletonMap("l", Arrays.asList(lat, lng)));
    }

    static void put(String path, Object value) {
        WilddogSync.getInstance().getReference(path).setValue(value);
    }

    static Object tree(String path) {
        // Slot 0 holds the value and slot 1 marks its arrival, so a null value can be told apart
        // from no answer yet.
        final Object[] got = {null, null};
        WilddogSync.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                got[0] = s.getValue();
                got[1] = true;
            }

            public void onCancelled(SyncError e) {
            }
        });
        // The wait's result is not checked; if nothing arrives, null is returned.
        AppTestSupport.waitFor(() -> got[1] != null);
        return got[0];
    }

    void openErrands(String phone) {
        AppTestSupport.signIn(app, phone);
        // Not recorded anywhere, so nothing destroys this activity after the test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.main_pt));
        assertTrue("跑腿 tab shows no PaotuiFragment", AppTestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Keeps the last visible PaotuiFragment among all fragments. The wait also needs
                // its onpaotuifrag flag set before the first fix is sent.
                if (f instanceof PaotuiFragment && f.isVisible()) pt = (PaotuiFragment) f;
            }
            return pt != null && pt.onpaotuifrag;
        }));
        fix(LAT, LNG);
    }

    void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        fixes++;
        // Each fix is 20 s newer than the one before: the third fix of a test is stamped now +
        // 60000 ms with 60 s of elapsed time.
        l.setTime(System.currentTimeMillis() + fixes * 20000L);
        l.setElapsedRealtimeNanos(fixes * 20_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    boolean knightPicked(String id, String weight, String share, String skip) {
        // Calls paotuigetdriver twice with the same arguments; the result is true only when it
        // returns a knight whose id matches.
        return main.paotuigetdriver(weight, share, skip) != null && id.equals(main.paotuigetdriver(weight, share, skip).getId());
    }

    static boolean markerAt(View mapView, double lat, double lng) {
        for (Marker m : ((MapView) mapView).getMap().getMapScreenMarkers()) {
            // Positions are compared exactly, so the expected coordinates must be the very values
            // that were written.
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) return true;
        }
        return false;
    }

    /** The next activity of that class started by anyone, waiting for it up to ~10 s (others are skipped). */
    Intent next(Class<?> cls) {
        final Intent[] found = {null};
        AppTestSupport.waitFor(() -> {
            Intent i;
            // Stops draining once a match is found, so later intents stay queued, while
            // non-matching ones before it are consumed. If none came, it returns null after the
            // wait, and build() then fails.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a button whose screen needs data still loading until it opens that screen. */
    Intent tapUntil(View button, Class<?> cls) {
        final Intent[] found = {null};
        AppTestSupport.waitFor(() -> {
            // Clicks again on every poll. All queued intents are drained each time, and the last
            // match is kept.
            click(button);
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Knight 1 takes the order (status 2) and moves; on the next fix the waiting screen gives way to KnightWhereActivity. */
    KnightWhereActivity taken(Intent waiting) {
        String id = waiting.getStringExtra("order_id");
        // The waiting screen is built before the courier side changes the order.
        build(WaitingDriverActivity.class, waiting);
        put("knight_orders/" + id + "/status", "2");
        // Knight 1 moves to about 555 m north and slightly east, and the customer's own fix shifts
        // a few metres.
        online("1", LAT + 0.005, LNG + 0.001);
        fix(LAT + 0.0001, LNG);
        Intent where = next(KnightWhereActivity.class);
        assertEquals(id, where.getStringExtra("order_id"));
        return build(KnightWhereActivity.class, where);
    }

    /** The courier app writes field = value into the taken order; KnightWhereActivity opens the pay screen in that mode. */
    PayPTOrderActivity courierAsks(Intent waiting, String field, String value, String mode) {
        taken(waiting);
        // Written after taken(), so the KnightWhereActivity built there sees the change; the mode
        // it opens comes back as the actiontype extra.
        put("knight_orders/" + waiting.getStringExtra("order_id") + "/" + field, value);
        Intent pay = next(PayPTOrderActivity.class);
        assertEquals(mode, pay.getStringExtra("actiontype"));
        return build(PayPTOrderActivity.class, pay);
    }

    static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // Fails with the class name when next() or tapUntil() found no intent.
        assertTrue(cls.getSimpleName() + " not started", intent != null);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** PaotuiFragment's button opens the form; addresses come back from SearchLocationActivity. */
    PTFillInActivity fillIn(int button, double fromLat, double toLat) {
        PTFillInActivity f = build(PTFillInActivity.class, tapUntil(pt.getView().findViewById(button), PTFillInActivity.class));
        place(f, R.id.ptfillin_from, "南大街", fromLat);
        // A toLat of 0 leaves the destination empty, as in the queueing errand.
        if (toLat != 0) place(f, R.id.ptfillin_to, "滨海路", toLat);
        return f;
    }

    private static void place(Activity f, int id, String title, double lat) {
        click(f.findViewById(id));
        // The form's click started a search for a result. Replying RESULT_OK to that same intent
        // delivers the title, the lat and the fixed LNG as lon.
        ShadowActivity.IntentForResult search = shadowOf(f).getNextStartedActivityForResult();
        shadowOf(f).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("title", title).putExtra("lat", lat).putExtra("lon", LNG));
    }

    /** ButterKnife lets the next click through only after the main looper has run. */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
