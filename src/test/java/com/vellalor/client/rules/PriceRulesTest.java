/*
 * Checks the pricing and formatting rules in FutileUtils. The price tables come from the first
 * branch of the stub server's seed.json. One setup reads that file once: dj holds the driving
 * tables, the distance table first and the time table second, and car holds the first car table.
 * The tests then trace inputs across each table's included allowance and its started steps, the
 * null-table case, half-up rounding, phone and md5 checks, order status labels, and the star row.
 */
package com.vellalor.client.rules;

import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.entity.PriceList;
import com.vellalor.client.tools.FutileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.*;

/** Price, number, phone, md5, order status and star rules of FutileUtils, over the server seed's tables. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {
    private static List<PriceList> dj;
    private static PriceList car;

    @BeforeClass
    public static void tables() throws Exception {
        AppTestSupport.startServer();
        try (InputStream in = PriceRulesTest.class.getResourceAsStream("/stubserver/seed.json")) {
            // Only branches[0] is used; its "prices" array becomes dj, and element 0 of
            // "car_prices" becomes car.
            JSONObject branch = JSON.<JSONObject>parseObject(in, JSONObject.class).getJSONArray("branches").getJSONObject(0);
            dj = branch.getJSONArray("prices").toJavaList(PriceList.class);
            car = branch.getJSONArray("car_prices").getObject(0, PriceList.class);
        }
    }

    @Test
    public void distancePriceCoversStartDistanceThenChargesEachStartedStep() {
        PriceList day = dj.get(0); // 39元 含10km, +20元/5km
        assertEquals(39, FutileUtils.getDriverMonery("10", day));
        // 10.1 km is 0.1 km over the included 10 km, and any started 5 km step is charged: 39 + 20
        // = 59. Exactly 15 km fills one step and stays at 59, while 15.2 km starts a second step,
        // giving 79.
        assertEquals(59, FutileUtils.getDriverMonery("10.1", day));
        assertEquals(59, FutileUtils.getDriverMonery("15", day));
        assertEquals(79, FutileUtils.getDriverMonery("15.2", day));
        // 5.5 km is 2.5 km over 3 km, so three started 1 km steps at 3 each are added: 14 + 9 =
        // 23.
        assertEquals(23, FutileUtils.getDriverMonery("5.5", car)); // 14元 含3km, +3元/km
    }

    @Test
    public void timePriceCoversStartMinutesThenChargesEachStartedStep() {
        PriceList time = dj.get(1); // 59元 含60min, +20元/30min
        assertEquals(59, FutileUtils.getDriverTimePrice("60", time));
        // 61 min is 1 min over 60, so one 30 min step is added (79). 91 min is 31 min over, so two
        // steps are added (99).
        assertEquals(79, FutileUtils.getDriverTimePrice("61", time));
        assertEquals(99, FutileUtils.getDriverTimePrice("91", time));
    }

    @Test
    public void waitMoneyFromSecondsFreeMinutesThenPerStep() {
        PriceList day = dj.get(0); // 10 min free, then 10元/10min
        // The input is in seconds. 600 s is 10 min and all free, so 0. 660 s is 11 min, 1 min
        // over, so one 10 min step (10). 1260 s is 21 min, 11 min over, so two steps (20). For
        // car, 480 s is 8 min, 3 min past the 5 free, so 3.
        assertEquals(0, FutileUtils.getWaitMoney("600", day));
        assertEquals(10, FutileUtils.getWaitMoney("660", day));
        assertEquals(20, FutileUtils.getWaitMoney("1260", day));
        assertEquals(3, FutileUtils.getWaitMoney("480", car)); // 5 min free, 1元/min
    }

    @Test
    public void noTableNoPrice() {
        // A missing table gives a price of 0 rather than an exception.
        assertEquals(0, FutileUtils.getDriverMonery("20", null));
        assertEquals(0, FutileUtils.getDriverTimePrice("90", null));
        assertEquals(0, FutileUtils.getWaitMoney("1200", null));
    }

    @Test
    public void getbignumRoundsHalfUpToTheGivenDecimals() {
        assertEquals("12.3", FutileUtils.getbignum("12.345", 1));
        // 12.25 becomes 12.3, so ties round up and not to even, which would give 12.2. 12.345
        // drops 0.045 and becomes 12.3. "0" keeps the requested scale, giving "0.0".
        assertEquals("12.3", FutileUtils.getbignum("12.25", 1));
        assertEquals("15", FutileUtils.getbignum("14.6", 0));
        assertEquals("0.0", FutileUtils.getbignum("0", 1));
    }

    @Test
    public void phoneAndMd5() {
        assertTrue(FutileUtils.contentisphone("13940000001"));
        // The rejected cases are 10 digits, 12 digits, a first digit of 2, a second digit of 2,
        // and a letter.
        for (String bad : new String[]{"1394000000", "139400000012", "23940000001", "12940000001", "1394000000a"}) {
            assertFalse(bad, FutileUtils.contentisphone(bad));
        }
        // The digest is expected as 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", FutileUtils.md5("123456"));
    }

    @Test
    public void djOrderStatusLabels() {
        String[] labels = {"无司机接单", "等待司机接单", "司机已接单", "司机已取消", "客户已取消",
                "司机已就位", "服务中", "待支付", "已完成", "已评价"};
        // Codes 0 to 9 map to the labels in array order, and a code outside that range, such as
        // 12, gives the unknown-status label.
        for (int code = 0; code < labels.length; code++) {
            assertEquals(labels[code], FutileUtils.getDjOrderStatus("" + code));
        }
        assertEquals("未知状态", FutileUtils.getDjOrderStatus("12"));
    }

    @Test
    public void starsShownAreTheRoundedCountAtMostFive() {
        LinearLayout stars = new LinearLayout(RuntimeEnvironment.getApplication());
        FutileUtils.getXingji(stars, "4");
        assertEquals(4, stars.getChildCount());
        // Each call replaces the row instead of adding to it. 4.6 rounds to 5, 8 is capped at 5,
        // and an empty string clears the row without throwing.
        FutileUtils.getXingji(stars, "4.6");
        assertEquals(5, stars.getChildCount());
        FutileUtils.getXingji(stars, "8");
        assertEquals(5, stars.getChildCount());
        FutileUtils.getXingji(stars, "");
        assertEquals(0, stars.getChildCount());
    }
}
