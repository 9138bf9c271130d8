package com.vellalor.client.paotui;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.entity.PriceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaotuiTabTest extends ErrandTestBase {

    /** Prices for the fix and the knights nearby on the map; knight 9 has no record. */
    @Test
    public void errandTabFetchesPricesAndShowsKnights() {
        online("1", LAT + 0.003, LNG + 0.002);
        online("9", LAT + 0.001, LNG);
        openErrands("13910000101");
        assertTrue(AppTestSupport.waitFor(() -> markerAt(pt.getView().findViewById(R.id.pt_mapView), LAT + 0.003, LNG + 0.002)));
        assertTrue(knightPicked("1", "1", "1", ""));
        PriceList buy = JSON.parseObject(tapUntil(pt.getView().findViewById(R.id.pt_bwm), PTFillInActivity.class)
                .getStringExtra("price"), PriceList.class);
        assertEquals("2", buy.getKnight_type());
        assertEquals("12", buy.getPrice());
        online("9", null, 0);
    }

    /** The 拼单 toggle (on at first) switches the form between the share table and the plain one: 5.6 km is 12 + 3 × 1 or 12 + 3 × 2. */
    @Test
    public void shareToggleSwitchesThePriceTable() {
        openErrands("13910000102");
        PTFillInActivity form = fillIn(R.id.pt_bwm, LAT, LAT + 0.05);
        assertEquals("距离 5.6 公里  预估价 15 元", price(form));
        click(form.findViewById(R.id.ptfillin_share));
        assertEquals("距离 5.6 公里  预估价 18 元", price(form));
    }

    static String price(PTFillInActivity form) {
        return ((TextView) form.findViewById(R.id.ptfillin_price)).getText().toString().replace('\u00a0', ' ');
    }

    /** The pick WaitingDriverActivity and the pay screens rest on: nearest first, share mode, spare load, skipped ids. */
    @Test
    public void pickFollowsShareModeLoadAndSkips() {
        online("1", LAT + 0.01, LNG);
        online("2", LAT + 0.002, LNG);
        openErrands("13910000103");
        assertTrue(AppTestSupport.waitFor(() -> knightPicked("2", "1", "0", "") && knightPicked("1", "1", "1", "")));
        assertTrue(knightPicked("1", "6", "0", ""));
        assertTrue(knightPicked("1", "1", "0", "2"));
        assertNull(main.paotuigetdriver("25", "0", ""));
    }
}
