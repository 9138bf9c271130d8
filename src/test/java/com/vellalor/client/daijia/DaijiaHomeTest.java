/*
 * Tests the 代驾 home screen in MainActivity against the stub server and the WilddogSync store.
 * Drivers put online near the location become map markers. The estimate text follows the distance
 * or time mode and the chosen end address. Drawer entries open the price and history lists. Each
 * test signs in with a different phone number and uses helpers inherited from DaijiaTestBase to
 * start screens, wait on conditions and read orders back.
 */
package com.vellalor.client.daijia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.vellalor.client.R;
import com.vellalor.client.activity.HistoryOrdActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.PriceListActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.geomap.SearchLocationActivity;
import com.vellalor.client.tools.FutileUtils;
import com.wilddog.client.WilddogSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The 代驾 home screen: start point, prices, nearby drivers, estimates, end address, drawer lists. */
@RunWith(RobolectricTestRunner.class)
public class DaijiaHomeTest extends DaijiaTestBase {

    @Test
    public void homeShowsStartEstimateAndTheSixNearestOfSevenDrivers() {
        // Writes profiles for drivers 4 to 7 under drivers/<id> before all seven are put online.
        for (int i = 4; i <= 7; i++) {
            Map<String, Object> d = new HashMap<>();
            d.put("id", "" + i);
            d.put("name", "司机" + i);
            d.put("driver_portrait_url", "");
            d.put("stars", "4");
            d.put("is_crown", "0");
            d.put("is_full_time", "1");
            WilddogSync.getInstance().getReference("drivers/" + i).setValue(d);
        }
        // Driver i sits 0.0005 degrees of latitude times i north of LAT. Driver 7, at 0.0035, is
        // the farthest and the one left out when six are shown.
        for (int i = 1; i <= 7; i++) online("" + i, LAT + 0.0005 * i);
        MainActivity m = main("13900000101");
        // Waits for the 39 yuan estimate and at least one marker, then requires exactly six
        // markers, none whose title carries driver 7's id.
        await(() -> text(m, R.id.daijia_estimate).contains("预估价 39 元") && !driverMarkers(m).isEmpty());
        assertEquals(6, driverMarkers(m).size());
        for (Marker k : driverMarkers(m)) assertFalse(k.getTitle().contains("\"id\":\"7\""));
    }

    @Test
    public void switchingModesChangesTheEstimateAndTheOrderCarriesTheTimeEstimate() {
        // The fix lies in 海阳市, whose branch offers only a time table (seed.json).
        fixLat = 36.7764;
        // The single driver sits 0.001 degrees north of the moved location.
        online("1", fixLat + 0.001);
        MainActivity m = main("13900000102");
        click(m, R.id.daijia_timemodel);
        // In time mode the estimate shows the 59 yuan starting price.
        await(() -> text(m, R.id.daijia_estimate).contains("预估价 59 元"));
        click(m, R.id.daijia_distancemodel);
        click(m, R.id.daijia_endaddress);
        Intent search = startedIntent(SearchLocationActivity.class);
        // Delivers the picked end place to MainActivity as a search result with title, lat and lon
        // extras.
        shadowOf(m).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("title", "烟台大学").putExtra("lat", 37.4755).putExtra("lon", 121.4498));
        click(m, R.id.daijia_xiadan);
        // After daijia_xiadan the estimate switches to the mileage form, starting with a non-zero
        // digit. Switching to time mode must then change it to the time-and-price form.
        await(() -> text(m, R.id.daijia_estimate).matches("预估里程 [1-9].*"));
        String byDistance = text(m, R.id.daijia_estimate);
        click(m, R.id.daijia_timemodel);
        String byTime = text(m, R.id.daijia_estimate);
        assertNotEquals(byDistance, byTime);
        assertTrue(byTime, byTime.matches("预估时间 \\d+ 分钟  预估价 \\d+ 元"));
        click(m, R.id.daijia_submitxiadan);
        String id = orderId(next(WaitingDriverActivity.class));
        assertEquals("1", order(id, "is_time_order"));
        // The order must store the time-mode price, extracted from the estimate as the digits
        // before the final 元.
        assertEquals(byTime.replaceAll(".*预估价 (\\d+) 元", "$1"), order(id, "prediction_driving_charge"));
        assertEquals("烟台大学", order(id, "end_address"));
    }

    @Test
    public void endAddressSearchRefusesAnEmptyKeywordAndReturnsThePickedPlace() {
        MainActivity m = main("13900000103");
        click(m, R.id.daijia_endaddress);
        Intent intent = startedIntent(SearchLocationActivity.class);
        // Built from the exact Intent MainActivity sent, so the search result can be passed back
        // with receiveResult.
        SearchLocationActivity s = start(SearchLocationActivity.class, intent);
        click(s, R.id.searchlocation_search);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.searchlocation_key)).setText("博物馆");
        click(s, R.id.searchlocation_search);
        ListView list = s.findViewById(R.id.searchlocation_list);
        // The keyword yields two places; picking the first finishes the search screen with a
        // result.
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(s.isFinishing());
        shadowOf(m).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("张裕酒文化博物馆", text(m, R.id.daijia_endaddress));
        click(m, R.id.daijia_xiadan);
        // The route to the first place measures 1.5 km.
        await(() -> text(m, R.id.daijia_estimate).startsWith("预估里程 1.5 公里"));
        // A second end address replaces the drawn route instead of adding one.
        int shown = ((TextureMapView) m.findViewById(R.id.daijia_mapView)).getMap().getMapScreenMarkers().size();
        click(m, R.id.daijia_endaddress);
        shadowOf(m).receiveResult(startedIntent(SearchLocationActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("title", "烟台大学").putExtra("lat", 37.4755).putExtra("lon", 121.4498));
        // After the second address the estimate changes. The marker count must equal the one taken
        // before, so the old route's markers were replaced.
        await(() -> !text(m, R.id.daijia_estimate).startsWith("预估里程 1.5 "));
        assertEquals(shown, ((TextureMapView) m.findViewById(R.id.daijia_mapView)).getMap().getMapScreenMarkers().size());
    }

    /** Once the home screen is gone its driver query stops: a driver going online later is not listed. */
    @Test
    public void destroyedHomeListsNoLaterDriver() {
        MainActivity m = main("13900000106");
        // The home screen's controller is taken through pause, stop and destroy before driver 2
        // goes online.
        started.get(0).pause().stop().destroy();
        online("2", LAT + 0.001);
        shadowOf(getMainLooper()).idle();
        // A result of -1 after the idle delivered pending updates means driver 2 was not listed.
        assertEquals("-1", m.daijiagetdriver(""));
    }

    @Test
    public void drawerPriceListShowsTheBranchDistanceAndTimeTables() {
        MainActivity m = main("13900000104");
        click(m, R.id.myown_pricelist);
        PriceListActivity p = next(PriceListActivity.class);
        LinearLayout distance = p.findViewById(R.id.pricelist_distance), time = p.findViewById(R.id.pricelist_time);
        // Waits on the time table, then expects two distance rows and one time row. Their first
        // rows quote 39 yuan for 10 km and 59 yuan for 60 minutes.
        await(() -> time.getChildCount() == 1);
        assertEquals(2, distance.getChildCount());
        assertTrue(((TextView) distance.getChildAt(0)).getText().toString().contains("起步价39元，含10公里"));
        assertTrue(((TextView) time.getChildAt(0)).getText().toString().contains("起步价59元，含60分钟"));
    }

    @Test
    public void drawerHistoryListsFinishedOrdersAndRefreshes() throws Exception {
        MainActivity m = main("13900000105");
        String cid = FutileUtils.getValue(m, "customer_id");
        // The first order is created on the server and set to status 9, which the history list
        // shows as finished.
        driverWrites(serverOrder(cid), "status", "9");
        click(m, R.id.myown_myorder);
        HistoryOrdActivity h = next(HistoryOrdActivity.class);
        ListView list = h.findViewById(R.id.historyord_list);
        await(() -> list.getAdapter().getCount() == 1);
        String second = serverOrder(cid);
        driverWrites(second, "status", "9");
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // directly runs the screen's refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(h.findViewById(R.id.historyord_refresh))).onRefresh();
        await(() -> list.getAdapter().getCount() == 2);
        // The newer order is listed first.
        assertEquals("订单号：" + second, text(list.getAdapter().getView(0, null, list), R.id.historyord_dj_id));
    }
}
