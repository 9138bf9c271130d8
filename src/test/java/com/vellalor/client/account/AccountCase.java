package com.vellalor.client.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.tools.ActivityJumpControl;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: the server stand-in, MainActivity started as the program starts it, clicks and what they open. */
abstract class AccountCase {
    static String base;
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> mainCtl;
    MainActivity main;

    /** In @Before: the stand-in's sync listeners need the main looper, which @BeforeClass lacks. */
    @Before
    public void setUp() {
        base = AppTestSupport.startServer();
        ActivityJumpControl.removeAllActivity();
    }

    /** MainActivity signed in as phone (null: nobody), located by one fix. */
    MainActivity startMain(String phone) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS);
        if (phone != null) AppTestSupport.signIn(app, phone);
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        fix(0);
        assertTrue(AppTestSupport.waitFor(() -> main.getGeolocation() != null));
        return main;
    }

    /** One fix at the branch, seconds after the first (LocationManager drops fixes closer than the 5 s interval). */
    void fix(int seconds) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5446);
        fix.setLongitude(121.3835);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks id on a and builds the activity the click starts, which must be cls. */
    <T extends Activity> T open(Activity a, int id, Class<T> cls) {
        shadowOf(app).clearNextStartedActivities();
        click(a, id);
        return Robolectric.buildActivity(cls, started(cls.getName())).setup().get();
    }

    Intent started(String className) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(className, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) {
        return AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the update's progress dialog is still up. */
    static boolean updateShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.number_bar) != null) return true;
        }
        return false;
    }

    /** The shown AlertDialog asking message; its positive button is pressed. */
    static void accept(String message) {
        answer(message, AlertDialog.BUTTON_POSITIVE);
    }

    static void answer(String message, int button) {
        AlertDialog[] found = new AlertDialog[1];
        assertTrue(message, AppTestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        }));
        click(found[0].getButton(button));
    }
}
