/*
 * Covers the pay screen for 帮我买 and 代排队 errands. buyScreen() takes a customer from the errand tab
 * through the filled form to PayPTOrderActivity. Tests then check the order summary carried in its
 * "message" extra, pay by balance or Alipay, pick a coupon, or have the courier ask for a price
 * difference. They confirm the results in knight_orders and in the screens that close or open.
 */
package com.vellalor.client.paotui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalor.client.AppTestSupport;
import com.vellalor.client.R;
import com.vellalor.client.activity.CouponsActivity;
import com.vellalor.client.activity.PTFillInActivity;
import com.vellalor.client.activity.PayPTOrderActivity;
import com.vellalor.client.activity.WaitingDriverActivity;
import com.vellalor.client.tools.FutileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 帮我买 / 代排队: the form, then PayPTOrderActivity (new customers have credit 50 and two vouchers). */
@RunWith(RobolectricTestRunner.class)
public class PTPayTest extends ErrandTestBase {
    /**
     * The form of the current test, kept so that its finishing can be asserted after payment.
     */
    PTFillInActivity form;

    /** 帮我买 from the fragment's button, a 1.1 km errand (12 元), up to the pay screen. */
    PayPTOrderActivity buyScreen(String phone) {
        // Knight 1 about 330 m north of the customer.
        online("1", LAT + 0.003, LNG);
        openErrands(phone);
        // From 0.01° north to 0.02° north: two points about 1.1 km apart.
        form = fillIn(R.id.pt_bwm, LAT + 0.01, LAT + 0.02);
        type(form, R.id.ptfillin_content, "两瓶矿泉水");
        type(form, R.id.ptfillin_weight, "2");
        click(form.findViewById(R.id.ptfillin_submit));
        return build(PayPTOrderActivity.class, next(PayPTOrderActivity.class));
    }

    /**
     * Reads the text as it is, without the non-breaking-space replacement of the designated-driver
     * helpers.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** With credit the balance starts chosen and pays; the server creates the order, the waiting screen opens. */
    @Test
    public void buyPaidByBalanceOpensWaiting() {
        PayPTOrderActivity pay = buyScreen("13910000201");
        Map<?, ?> message = (Map<?, ?>) pay.getIntent().getSerializableExtra("message");
        // The "message" extra carries the errand summary the pay screen works from: knight_type
        // "2", the typed content and the 12 元 subtotal.
        assertEquals("2", message.get("knight_type"));
        assertEquals("两瓶矿泉水", message.get("buy_content"));
        assertEquals("12", message.get("subtotal"));
        assertTrue(pay.findViewById(R.id.payord_yue).isSelected());
        click(pay.findViewById(R.id.payord_gotopay));
        Intent waiting = next(WaitingDriverActivity.class);
        assertEquals("knight", waiting.getStringExtra("action_type"));
        // The order node created for the paid errand names knight 1 and marks the online payment
        // as done.
        Map<?, ?> order = (Map<?, ?>) tree("knight_orders/" + waiting.getStringExtra("order_id"));
        assertEquals("1", order.get("knight_id"));
        assertEquals("1", order.get("online_pay_status"));
        assertTrue(form.isFinishing() && pay.isFinishing());
    }

    /** The courier asks a price difference on the taken order: the pay screen opens on it and the balance pays it. */
    @Test
    public void buyDifferenceIsPaidByBalance() {
        PayPTOrderActivity pay = buyScreen("13910000205");
        click(pay.findViewById(R.id.payord_gotopay));
        Intent waiting = next(WaitingDriverActivity.class);
        String id = waiting.getStringExtra("order_id");
        // The courier writes a price difference of 5 on the taken order, and the pay screen opens
        // in "bwmdif" mode showing 5.0 to pay.
        PayPTOrderActivity dif = courierAsks(waiting, "price_difference", "5", "bwmdif");
        assertTrue(AppTestSupport.waitFor(() -> "实付：￥5.0".equals(text(dif, R.id.payord_topay))));
        click(dif.findViewById(R.id.payord_gotopay));
        assertTrue(AppTestSupport.waitFor(dif::isFinishing));
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        Map<?, ?> order = (Map<?, ?>) tree("knight_orders/" + id);
        // After payment the difference field is removed and paid_amount reads 17: the 12 paid
        // first plus the 5.
        assertFalse(order.containsKey("price_difference"));
        assertEquals("17", order.get("paid_amount"));
    }

    /** Balance short (65 元 > 50) with Alipay goes to the online charge, which stays unpaid. */
    @Test
    public void queueShortOfBalanceGoesToOnlineCharge() {
        online("1", LAT + 0.003, LNG);
        openErrands("13910000202");
        // pt_dpd with a toLat of 0 gives a queueing errand with no destination; with a wait time
        // of 120, the form reaches a subtotal of 65.
        form = fillIn(R.id.pt_dpd, LAT + 0.01, 0);
        type(form, R.id.ptfillin_content, "医院挂号");
        type(form, R.id.ptfillin_time, "120");
        click(form.findViewById(R.id.ptfillin_submit));
        PayPTOrderActivity pay = build(PayPTOrderActivity.class, next(PayPTOrderActivity.class));
        assertEquals("65", ((Map<?, ?>) pay.getIntent().getSerializableExtra("message")).get("subtotal"));
        // Chooses Alipay before paying. The app answers with a toast, keeps the pay screen open
        // and starts no waiting screen.
        click(pay.findViewById(R.id.payord_payofzfb));
        click(pay.findViewById(R.id.payord_gotopay));
        assertTrue(AppTestSupport.waitFor(() -> "帮我买带排队原生支付为配置".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(pay.isFinishing());
        for (Intent i; (i = shadowOf(pay).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(WaitingDriverActivity.class.getName()));
        }
    }

    /** A customer without balance does not start with the balance chosen. */
    @Test
    public void zeroBalanceStartsUnchosen() {
        online("1", LAT + 0.003, LNG);
        openErrands("13910000203");
        form = fillIn(R.id.pt_bwm, LAT + 0.01, LAT + 0.02);
        type(form, R.id.ptfillin_content, "一束花");
        type(form, R.id.ptfillin_weight, "1");
        click(form.findViewById(R.id.ptfillin_submit));
        JSONObject account = JSON.parseObject(FutileUtils.getValue(app, "json"));
        // Zeroes the credit in the stored account JSON after submitting but before the pay screen
        // is built, so the screen starts from a zero balance.
        FutileUtils.saveValue(app, "json", account.fluentPut("credit", "0").toJSONString());
        PayPTOrderActivity pay = build(PayPTOrderActivity.class, next(PayPTOrderActivity.class));
        assertFalse(pay.findViewById(R.id.payord_yue).isSelected());
        // The remaining amount still shows the full 12.0.
        assertTrue(text(pay, R.id.payord_restpay).contains("12.0"));
    }

    /** The coupon row lists the usable vouchers; the chosen 8折 (save 20%) one lowers the payable 12 -> 9.6. */
    @Test
    public void chosenCouponLowersPayable() {
        PayPTOrderActivity pay = buyScreen("13910000204");
        click(pay.findViewById(R.id.ll_select_coupon));
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("knight", pick.intent.getStringExtra("type"));
        // Only created, not resumed; setting the calling activity lets it return a result.
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, pick.intent).create().get();
        shadowOf(coupons).setCallingActivity(new ComponentName(pay, PayPTOrderActivity.class));
        ListView list = coupons.findViewById(R.id.coupons_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        // Picks row 1, the second voucher; its result is then fed back to the pay screen under the
        // picking intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("实付：￥9.6", text(pay, R.id.payord_topay));
    }
}
