/*
 * Drives the car-service flows from a signed-in MainActivity the way a user would. The tests use
 * simulated GPS locations, read and write the WilddogSync tree through the write and tree helpers,
 * and capture started screens with Robolectric instead of launching them. next() picks the wanted
 * Intent out of an activity's started list, and each test builds that next screen itself, so
 * control passes screen by screen. The instance field time only grows, so each simulated location
 * is later than the one before. The tests cover the car tab's estimate and car pick, a full order
 * through acceptance to balance payment, city-line booking, listing and cancelling the current
 * order, and refusal without a destination or a nearby car.
 */
package com.vellalor.client.zhuanche;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.CurrentOrdActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.PayOrdActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.activity.ZCCityLineActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogSync;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.vellalor.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car-service (专车) jobs, started from MainActivity as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class ZhuancheJobsTest {
    /**
     * This is the base point for every location and place in these tests, and all of them are
     * offsets from it.
     */
    private static final double LAT = 37.5446, LNG = 121.3835;
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    /**
     * It starts at the wall clock and is raised by 20 s for each simulated location.
     */
    private long time = System.currentTimeMillis();

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void closeOldScreens() {
        // The activity stack is static, so screens from earlier tests are finished here.
        ActivityJumpControl.removeAllActivity();
    }

    @Test
    public void carTabShowsCarsAndEstimate_andForgetsCarsOfOldArea() {
        // car 9 is online but has no record
        WilddogSync.getInstance().getReference("cardrivers_online_baichuantong/9").setValue(Collections.singletonMap("l", Arrays.asList(LAT, LNG)));
        openCarTab("13920000001");
        choose(R.id.zc_endaddress, LAT + 0.09);
        // The destination is 0.09° of latitude north, about 10 km, so this waits until the
        // estimate shows the new trip.
        assertTrue(waitFor(() -> text(main, R.id.zc_estimate).contains("10.0")));
        // 14元 covers 3 km, + 7 km x 3元; waiting 2 min a km = 20 min, 5 free, + 15 x 1元
        assertEquals("预估里程 10.0 公里  预估价 50 元", text(main, R.id.zc_estimate).replace('\u00a0', ' '));
        // zhuanchegetdriver is expected to pick car 1, the online car that has a record; car 9 is
        // online but has no record.
        assertEquals("1", main.zhuanchegetdriver(""));
        choose(R.id.zc_address, LAT + 0.3);
        // Once the start moves 0.3° north, about 33 km, the picker is expected to return "-1",
        // because the cars seen near the old start are no longer offered.
        assertEquals("-1", main.zhuanchegetdriver(""));
        // Taking car 9 offline keeps it from appearing in later tests.
        WilddogSync.getInstance().getReference("cardrivers_online_baichuantong/9").setValue(null);
    }

    @Test
    public void orderedCarIsAcceptedFinishedAndPaidFromBalance() {
        openCarTab("13920000002");
        Intent waiting = order();
        assertEquals("car", waiting.getStringExtra("action_type"));
        String id = waiting.getStringExtra("order_id");
        assertEquals("1", tree("car_orders/" + id + "/cardriver_id"));
        WaitingDriverActivity wd = Robolectric.buildActivity(WaitingDriverActivity.class, waiting).setup().get();
        // A location at the start point lets the waiting screen show its search animation.
        fix(LAT);
        assertTrue(waitFor(() -> wd.findViewById(R.id.wd_animation_range).getVisibility() == View.VISIBLE));
        // Status 2 is the accepted state ("司机已接单"), so the waiting screen should show the driver.
        write("car_orders/" + id, "status", "2");
        assertTrue(waitFor(() -> text(wd, R.id.wd_driver_name).equals("孙师傅")));
        assertEquals("等待司机", text(wd, R.id.wd_toptitle));
        // The charges are written in the same update as status 7 (awaiting payment), which is
        // expected to make the waiting screen open the pay screen.
        write("car_orders/" + id, "driving_charge", "30", "waiting_charge", "5", "status", "7");
        Intent payIntent = next(wd, PayOrdActivity.class);
        assertEquals("car", payIntent.getStringExtra("action_type"));
        PayOrdActivity pay = Robolectric.buildActivity(PayOrdActivity.class, payIntent).setup().get();
        click(pay, R.id.payord_gotopay);
        assertTrue(waitFor(pay::isFinishing));
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", tree("car_orders/" + id + "/online_pay_status"));
        // Payment from the balance is expected to set online_pay_status to 1 and move the order to
        // status 8 (finished).
        assertEquals("8", tree("car_orders/" + id + "/status"));
    }

    @Test
    public void cityLineBookingOpensWaitingScreen() {
        openMain("13920000003");
        click(main, R.id.main_cj);
        ZCCityLineActivity line = Robolectric.buildActivity(ZCCityLineActivity.class, next(main, ZCCityLineActivity.class)).setup().get();
        ListView lv = line.findViewById(R.id.zccityline_list);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        // A null view is passed; only the position, 0, picks the first route line.
        lv.performItemClick(null, 0, 0);
        ((EditText) line.findViewById(R.id.zccityline_num)).setText("2");
        click(line, R.id.zccityline_submit);
        Intent waiting = next(line, WaitingDriverActivity.class);
        assertEquals("carline", waiting.getStringExtra("action_type"));
        String node = "car_orders/" + waiting.getStringExtra("order_id");
        assertEquals("2", tree(node + "/order_type"));
        assertEquals("120", tree(node + "/expect_money"));
    }

    @Test
    public void currentCarOrderIsListedAndCancelled() {
        openCarTab("13920000004");
        String id = order().getStringExtra("order_id");
        // Pausing and resuming makes MainActivity go through onResume again, after which the
        // current-order line is expected to show.
        mc.pause().resume();
        assertTrue(waitFor(() -> text(main, R.id.zc_now_ord).contains("订单号：" + id + "   司机：孙师傅")));
        click(main, R.id.zc_now_ord);
        Intent list = next(main, CurrentOrdActivity.class);
        assertEquals("car", list.getStringExtra("action_type"));
        CurrentOrdActivity cur = Robolectric.buildActivity(CurrentOrdActivity.class, list).setup().get();
        ListView lv = cur.findViewById(R.id.currentord_list);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("订单号：" + id, text(row, R.id.dj_item_id));
        assertEquals("等待司机接单", text(row, R.id.dj_item_status));
        row.findViewById(R.id.currentord_dj).performClick();
        WaitingDriverActivity wd = Robolectric.buildActivity(WaitingDriverActivity.class, next(cur, WaitingDriverActivity.class)).setup().get();
        click(wd, R.id.wd_canceldriving);
        // The cancel confirmation opens a dialog, and pressing its positive button should leave
        // the order at status 4 (cancelled by the customer).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(wd::isFinishing));
        assertEquals("4", tree("car_orders/" + id + "/status"));
    }

    @Test
    public void orderRefusedWithoutDestinationOrCarNearby() {
        // The start is 0.5° of latitude north, about 55 km, with no car online there.
        carTab("13920000005", LAT + 0.5);
        // The start field has to be filled before ordering, so the first refusal is about the
        // missing destination only.
        assertTrue(waitFor(() -> text(main, R.id.zc_address).equals("南大街")));
        click(main, R.id.zc_ljxd);
        assertEquals("请选择目的地!", ShadowToast.getTextOfLatestToast());
        choose(R.id.zc_endaddress, LAT + 0.6);
        click(main, R.id.zc_ljxd);
        // With a destination but no car, a toast and a dialog are expected, and no screen may be
        // started.
        assertEquals("附近没有专车司机", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("没有专车司机"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void openMain(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        // The location permissions are granted before setup, so the screen does not stop on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.signIn(app, phone);
        // setup() takes MainActivity through create, start and resume.
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
    }

    /** The signed-in home screen switched to the car tab, with a fix at (lat, LNG). */
    private void carTab(String phone, double lat) {
        openMain(phone);
        click(main, R.id.main_zc);
        // This waits until the car tab's map view is in the layout before any location is sent to
        // it.
        assertTrue(waitFor(() -> main.findViewById(R.id.zc_mapView) != null));
        fix(lat);
    }

    /** The car tab with car driver 1 online near the fix; returns once its car marker shows. */
    private void openCarTab(String phone) {
        WilddogSync.getInstance().getReference("cardrivers_online_baichuantong/1")
                .setValue(Collections.singletonMap("l", Arrays.asList(LAT + 0.002, LNG + 0.001)));
        carTab(phone, LAT);
        TextureMapView map = main.findViewById(R.id.zc_mapView);
        // Any marker with a title counts as the car marker here, which proves the online car was
        // drawn.
        assertTrue(waitFor(() -> map.getMap().getMapScreenMarkers().stream().anyMatch((Marker m) -> m.getTitle() != null)));
    }

    /** ButterKnife ignores clicks until its re-enable post has run on the main looper. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(LNG);
        fix.setAccuracy(10);
        // Each location is 20 s later than the last, and the elapsed realtime is derived from the
        // same millisecond count (×1,000,000 ns).
        fix.setTime(time += 20000);
        fix.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Clicks a start/end field and answers the search screen it opens with a place at (lat, LNG). */
    private void choose(int field, double lat) {
        click(main, field);
        // The search screen is not run; its Intent is answered with RESULT_OK and title, lat and
        // lon extras, the way onActivityResult would receive them.
        Intent search = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("title", "地点" + lat).putExtra("lat", lat).putExtra("lon", LNG));
    }

    private Intent order() {
        choose(R.id.zc_endaddress, LAT + 0.09);
        click(main, R.id.zc_ljxd);
        return next(main, WaitingDriverActivity.class);
    }

    private static Intent next(Activity from, Class<?> screen) {
        // A one-element array lets the lambda hand back the Intent it finds.
        Intent[] got = {null};
        assertTrue(waitFor(() -> {
            // Started intents are drained until one of the wanted class turns up; any other intent
            // read along the way is consumed and lost.
            for (Intent i; got[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) got[0] = i;
            }
            return got[0] != null;
        }));
        return got[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void write(String path, String... kv) {
        Map<String, Object> m = new HashMap<>();
        // The arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        // updateChildren changes only the given keys and leaves the node's other children as they
        // are.
        WilddogSync.getInstance().getReference(path).updateChildren(m);
    }

    private static Object tree(String path) {
        // v[1] marks that the callback ran, because v[0] can itself be null when the path holds no
        // value.
        Object[] v = {null, null};
        WilddogSync.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
                v[1] = true;
            }

            @Override
            public void onCancelled(SyncError e) {
            }
        });
        waitFor(() -> v[1] != null);
        return v[0];
    }
}
