package com.vellalor.client.paotui;

import android.content.Intent;
import android.widget.ListView;

import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.KnightWhereActivity;
import com.vellalor.client.activity.PTCityLineActivity;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.activity.WaitingDriverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 帮我送 orders, following the courier, and 同城跑腿 route lines. */
@RunWith(RobolectricTestRunner.class)
public class PTSendTest extends ErrandTestBase {

    /** 帮我送 from the fragment's button: the form orders for the picked knight. */
    PTFillInActivity sendForm(String phone) {
        openErrands(phone);
        PTFillInActivity form = fillIn(R.id.pt_bws, LAT + 0.01, LAT + 0.02);
        type(form, R.id.ptfillin_weight, "3");
        return form;
    }

    /** Job 3: the order goes to the knight MainActivity picks and the waiting screen opens on it. */
    @Test
    public void sendOrdersForPickedKnight() {
        online("1", LAT + 0.003, LNG);
        PTFillInActivity form = sendForm("13910000301");
        assertTrue(AppTestSupport.waitFor(() -> main.paotuigetdriver("3", "1", "") != null));
        click(form.findViewById(R.id.ptfillin_submit));
        Intent waiting = next(WaitingDriverActivity.class);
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

    /** Job 5: the knight takes the order; KnightWhereActivity shows where the knight is, from the tree. */
    @Test
    public void takenOrderShowsCourierOnMap() {
        online("1", LAT + 0.003, LNG);
        PTFillInActivity form = sendForm("13910000303");
        assertTrue(AppTestSupport.waitFor(() -> main.paotuigetdriver("3", "1", "") != null));
        click(form.findViewById(R.id.ptfillin_submit));
        Intent waitingIntent = next(WaitingDriverActivity.class);
        String id = waitingIntent.getStringExtra("order_id");
        build(WaitingDriverActivity.class, waitingIntent);
        put("knight_orders/" + id + "/status", "2");
        online("1", LAT + 0.005, LNG + 0.001);
        fix(LAT + 0.0001, LNG);
        Intent where = next(KnightWhereActivity.class);
        assertEquals(id, where.getStringExtra("order_id"));
        KnightWhereActivity map = build(KnightWhereActivity.class, where);
        assertTrue(AppTestSupport.waitFor(() -> markerAt(map.findViewById(R.id.kwmapView), LAT + 0.005, LNG + 0.001)));
    }

    /** Job 6: the freight button lists the route lines; booking one reaches the server. */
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
