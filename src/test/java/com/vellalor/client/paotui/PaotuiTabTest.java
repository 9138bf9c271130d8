package com.vellalor.client.paotui;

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

    /** Job 1 (mend 1: the 跑腿 tab created no fragment): prices for the fix and the knights nearby on the map. */
    @Test
    public void errandTabFetchesPricesAndShowsKnights() {
        online("1", LAT + 0.003, LNG + 0.002);
        openErrands("13910000101");
        assertTrue(AppTestSupport.waitFor(() -> markerAt(pt.getView().findViewById(R.id.pt_mapView), LAT + 0.003, LNG + 0.002)));
        assertTrue(knightPicked("1", "1", "1", ""));
        PriceList buy = JSON.parseObject(tapUntil(pt.getView().findViewById(R.id.pt_bwm), PTFillInActivity.class)
                .getStringExtra("price"), PriceList.class);
        assertEquals("2", buy.getKnight_type());
        assertEquals("12", buy.getPrice());
    }

    /** Mend 7: once the start moves to a new area the old area's knights can no longer be picked. */
    @Test
    public void newAreaDropsOldAreaKnights() {
        online("1", LAT + 0.003, LNG);
        online("2", LAT + 0.203, LNG);
        openErrands("13910000102");
        assertTrue(AppTestSupport.waitFor(() -> knightPicked("1", "1", "1", "")));
        // nothing in the app clears it again; it is the fragment's only way to take a new start point
        pt.lastlat = 0;
        fix(LAT + 0.2, LNG);
        assertTrue(AppTestSupport.waitFor(() -> knightPicked("2", "1", "0", "")));
        assertNull(main.paotuigetdriver("1", "1", ""));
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
