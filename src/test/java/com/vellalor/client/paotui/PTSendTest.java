package com.vellalor.client.paotui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.KnightWhereActivity;
import com.vellalor.client.activity.PTCityLineActivity;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.activity.PayPTOrderActivity;
import com.vellalor.client.activity.WaitingDriverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 帮我送 orders, following the courier, and 同城跑腿 route lines. */
@RunWith(RobolectricTestRunner.class)
public class PTSendTest extends ErrandTestBase {
    PTFillInActivity form;

    /** 帮我送 from the fragment's button: the form orders for the picked knight. */
    PTFillInActivity sendForm(String phone) {
        openErrands(phone);
        PTFillInActivity form = fillIn(R.id.pt_bws, LAT + 0.01, LAT + 0.02);
        type(form, R.id.ptfillin_weight, "3");
        return form;
    }

    /** The order goes to the knight MainActivity picks and the waiting screen opens on it. */
    @Test
    public void sendOrdersForPickedKnight() {
        Intent waiting = sent("13910000301");
        assertEquals("knight", waiting.getStringExtra("action_type"));
        Map<?, ?> order = (Map<?, ?>) tree("knight_orders/" + waiting.getStringExtra("order_id"));
        assertEquals("1", order.get("knight_id"));
        assertEquals("1", order.get("knight_type"));
        assertEquals("3", order.get("good_weight"));
        assertTrue(form.isFinishing());
    }

    /** Without a knight nearby nothing is ordered. */
    @Test
    public void sendWithoutKnightOrdersNothing() {
        PTFillInActivity form = sendForm("13910000302");
        click(form.findViewById(R.id.ptfillin_submit));
        assertEquals("附近没有配送员", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    /** 帮我送 ordered for knight 1, which MainActivity picks; returns the waiting screen's intent. */
    Intent sent(String phone) {
        online("1", LAT + 0.003, LNG);
        form = sendForm(phone);
        assertTrue(AppTestSupport.waitFor(() -> main.paotuigetdriver("3", "1", "") != null));
        click(form.findViewById(R.id.ptfillin_submit));
        return next(WaitingDriverActivity.class);
    }

    /** The knight takes the order; KnightWhereActivity shows where the knight is, from the tree, until the user leaves. */
    @Test
    public void takenOrderShowsCourierOnMap() {
        KnightWhereActivity map = taken(sent("13910000303"));
        assertTrue(AppTestSupport.waitFor(() -> markerAt(map.findViewById(R.id.kwmapView), LAT + 0.005, LNG + 0.001)));
        click(map.findViewById(R.id.wkdo_back));
        online("1", LAT + 0.006, LNG + 0.001);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(markerAt(map.findViewById(R.id.kwmapView), LAT + 0.006, LNG + 0.001));
    }

    /** Nobody takes the order in 40 s: the knight who let it lapse is not asked again; with no other, cancelling is offered. */
    @Test
    public void lapsedSendIsNotOfferedToTheSameKnight() {
        WaitingDriverActivity w = build(WaitingDriverActivity.class, sent("13910000306"));
        fix(LAT + 0.0001, LNG);
        assertTrue(AppTestSupport.waitFor(() -> w.findViewById(R.id.wd_messll).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("暂无空闲配送员接单")));
    }

    /** The courier sets the amount (6, then 7 with subtotal): the pay screen opens once, waits, then the balance pays it. */
    @Test
    public void pricedSendIsPaidByBalanceOnce() {
        Intent waiting = sent("13910000305");
        String id = waiting.getStringExtra("order_id");
        PayPTOrderActivity pay = courierAsks(waiting, "status", "6", "bws");
        assertTrue(AppTestSupport.waitFor(() -> !pay.findViewById(R.id.payord_gotopay).isEnabled()));
        put("knight_orders/" + id + "/subtotal", "15");
        put("knight_orders/" + id + "/status", "7");
        assertTrue(AppTestSupport.waitFor(() -> pay.findViewById(R.id.payord_gotopay).isEnabled()));
        assertEquals("实付：￥15.0", ((TextView) pay.findViewById(R.id.payord_topay)).getText().toString());
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(PayPTOrderActivity.class.getName()));
        }
        click(pay.findViewById(R.id.payord_gotopay));
        assertTrue(AppTestSupport.waitFor(pay::isFinishing));
        Map<?, ?> order = (Map<?, ?>) tree("knight_orders/" + id);
        assertEquals("8", order.get("status"));
        assertEquals("15", order.get("paid_amount"));
    }

    /** The freight button lists the route lines; booking one reaches the server. */
    @Test
    public void freightBooksRouteLine() {
        openErrands("13910000304");
        PTCityLineActivity lines = build(PTCityLineActivity.class, tapUntil(pt.getView().findViewById(R.id.pt_freight), PTCityLineActivity.class));
        ListView list = lines.findViewById(R.id.zccityline_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        type(lines, R.id.zccityline_num, "2");
        click(lines.findViewById(R.id.zccityline_submit));
        assertTrue(AppTestSupport.waitFor(() -> "预约成功，请等待配送员联系".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(lines.isFinishing());
    }
}
