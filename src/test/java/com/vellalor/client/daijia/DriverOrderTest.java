/*
 * Exercises ordering a designated driver end to end through MainActivity, the waiting screen,
 * driver pages, the current-orders list and payment. Each test puts drivers online at set
 * distances north of the customer and signs in its own customer. It then acts as the driver app by
 * writing status and fare fields into the order node, and checks both the screens that open and
 * what the order node and the server report afterwards. Countdowns are driven by advancing the
 * main looper's clock, not by waiting in real time.
 */
package com.vellalor.client.daijia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.CurrentOrdActivity;
import com.vellalor.client.activity.DriverMessActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.PayOrdActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.tools.FutileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling drivers: waiting, reassigning, paying, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DriverOrderTest extends DaijiaTestBase {

    @Test
    public void oneClickOrderIsFollowedToPaymentByBalanceWhileWeChatStaysUnpaid() throws Exception {
        // Driver 1 about 220 m north of the customer.
        online("1", LAT + 0.002);
        MainActivity m = main("13900000201");
        String cid = FutileUtils.getValue(m, "customer_id");
        WaitingDriverActivity w = call(m);
        String id = orderId(w);
        assertEquals("1", order(id, "driver_id"));
        // Status "2" written from the driver side makes the waiting screen show the driver's name
        // while its title stays unchanged.
        driverWrites(id, "status", "2");
        await(() -> "张师傅".equals(text(w, R.id.wd_driver_name)));
        assertEquals("等待司机", text(w, R.id.wd_toptitle));
        // Status "7" with a distance of 8 and a charge of 39 makes the app leave the waiting
        // screen for the pay screen.
        driverWrites(id, "status", "7", "distance", "8", "driving_charge", "39");
        PayOrdActivity p = next(PayOrdActivity.class);
        assertTrue(w.isFinishing());
        click(p, R.id.payord_yue);
        click(p, R.id.payord_gotopay);
        // A progress dialog that exists but is hidden shows that the first pay request has
        // finished. That request must have failed, left online_pay_status at "0" and kept the pay
        // screen open.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", order(id, "online_pay_status"));
        assertFalse(p.isFinishing());
        // The second choice of the balance row followed by pay succeeds. The screen closes, the
        // order reads status "8" and paid, and the server's customer record shows credit "11"
        // after the 39 charge.
        click(p, R.id.payord_yue);
        click(p, R.id.payord_gotopay);
        await(p::isFinishing);
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("8", order(id, "status"));
        assertEquals("1", order(id, "online_pay_status"));
        assertEquals("11", post("dj/customersv2/fresh_customer_info", "c_id", cid).getString("credit"));
    }

    @Test
    public void unansweredOrderGoesToTheNextDriverNeverBackToOneWhoTimedOut() {
        // Driver 2 is nearest (about 110 m), driver 1 is about 330 m away and driver 3 about 550
        // m, yet driver 1 is called first.
        online("2", LAT + 0.001);
        online("1", LAT + 0.003);
        online("3", LAT + 0.005);
        MainActivity m = main("13900000202");
        await(() -> driverMarkers(m).size() == 3);
        String id = orderId(call(m));
        assertEquals("1", order(id, "driver_id")); // the crowned driver within 3 km comes first
        // 41 s of looper time lets the unanswered driver time out, and the order moves on to
        // driver 2. A second timeout moves it to driver 3, never back to driver 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        await(() -> "2".equals(order(id, "driver_id")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        await(() -> "3".equals(order(id, "driver_id")));
    }

    @Test
    public void lastDriverTimingOutOffersToCancelAndCancels() {
        online("1", LAT + 0.002);
        MainActivity m = main("13900000203");
        WaitingDriverActivity w = call(m);
        // Once the only driver has timed out, the screen offers to cancel. Here the negative
        // button is the one that cancels, and the test counts the cancel as done when the order
        // node shows status "4".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("暂无空闲司机接单"));
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        await(() -> "4".equals(order(orderId(w), "status")));
        assertTrue(w.isFinishing());
    }

    @Test
    public void driverMarkerOpensTheDriverPageWhoseOrderButtonCallsThatDriver() {
        online("2", LAT + 0.002);
        MainActivity m = main("13900000204");
        await(() -> driverMarkers(m).size() == 1);
        // Tapping the single driver's marker opens that driver's page, which loads one comment
        // before its order button is used.
        tap(m, driverMarkers(m).get(0));
        DriverMessActivity d = next(DriverMessActivity.class);
        ListView comments = d.findViewById(R.id.drivermess_list);
        await(() -> comments.getAdapter().getCount() == 1);
        assertEquals("李师傅", text(d, R.id.drivermess_name));
        assertEquals("路线熟悉", text(comments.getAdapter().getView(0, null, comments), R.id.drivermess_item_content));
        click(d, R.id.drivermess_order);
        WaitingDriverActivity w = next(WaitingDriverActivity.class);
        // The order made from the driver page goes to that driver, 2, and the page closes.
        assertEquals("2", order(orderId(w), "driver_id"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void leavingTheWaitingScreenStopsItsCountdown() {
        online("1", LAT + 0.002);
        online("2", LAT + 0.004);
        MainActivity m = main("13900000207");
        await(() -> driverMarkers(m).size() == 2);
        click(m, R.id.daijia_xiadan);
        click(m, R.id.daijia_submitxiadan);
        // Built directly instead of through start(), so tearDown holds no controller for it and
        // the test destroys it itself.
        ActivityController<WaitingDriverActivity> w = Robolectric.buildActivity(WaitingDriverActivity.class, startedIntent(WaitingDriverActivity.class)).setup();
        fix();
        await(() -> w.get().findViewById(R.id.wd_messll).getVisibility() == View.VISIBLE);
        click(w.get(), R.id.wd_back);
        w.pause().stop().destroy();
        // After the screen has been left and destroyed, 41 s pass without the reassign toast, so
        // no countdown outlived the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertFalse("当前司机已拒单,正在重新查找司机并下单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twoDriverOrderIsListedAsOpenOrdersAndBothCanBeCancelled() {
        online("1", LAT + 0.002);
        online("2", LAT + 0.004);
        MainActivity m = main("13900000205");
        await(() -> driverMarkers(m).size() == 2);
        click(m, R.id.daijia_xiadan);
        click(m, R.id.daijia_drivernumll);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setItemChecked(1, true);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", text(m, R.id.daijia_drivernum));
        click(m, R.id.daijia_submitxiadan);
        // With two drivers the app opens the current-orders list, one row per order, instead of a
        // waiting screen.
        CurrentOrdActivity c = next(CurrentOrdActivity.class);
        ListView list = c.findViewById(R.id.currentord_list);
        await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the order id behind a prefix; stripping the prefix gives the id to match
        // against the waiting screen.
        String id = text(row, R.id.dj_item_id).replace("订单号：", "");
        row.findViewById(R.id.currentord_dj).performClick();
        WaitingDriverActivity w = next(WaitingDriverActivity.class);
        assertEquals(id, orderId(w));
        click(w, R.id.wd_canceldriving);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Cancelling one order drops it from the list; cancelling the remaining one empties the
        // list.
        await(() -> "4".equals(order(id, "status")) && w.isFinishing());
        await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.currentord_dj).performClick();
        WaitingDriverActivity last = next(WaitingDriverActivity.class);
        click(last, R.id.wd_canceldriving);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void anOpenOrderBlocksANewCallAndLeadsToTheCurrentOrders() throws Exception {
        // signIn returns the customer id used for the server order. The order is placed before
        // MainActivity starts, so it is already open when the screen loads.
        serverOrder(AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "13900000206"));
        MainActivity m = main("13900000206");
        await(() -> text(m, R.id.daijia_now_ord).contains("张师傅"));
        click(m, R.id.daijia_xiadan);
        // With an open order, the call button only shows a dialog and the order panel stays
        // hidden; confirming leads to the current orders with order_type "0".
        assertEquals("您有订单尚未完成", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(View.GONE, m.findViewById(R.id.daijia_creatll).getVisibility());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", startedIntent(CurrentOrdActivity.class).getStringExtra("order_type"));
    }
}
