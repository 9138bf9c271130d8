/*
 * Tests MyCompreActivity's rows end to end. Each test signs in through the stub server, waits for
 * MainActivity to get its first location and clicks a drawer row that opens MyCompreActivity. It
 * then clicks through to the target screen and checks toasts, list adapters and stored
 * preferences. Every test but removedKeptDriverLeavesTheList signs in as PHONE. The account,
 * service-centre and settings rows all open the same activity class.
 */
package com.vellalor.client.account;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalor.client.R;
import com.vellalor.client.activity.AbuotUsActivity;
import com.vellalor.client.activity.FeedBackActivity;
import com.vellalor.client.activity.MyCompreActivity;
import com.vellalor.client.activity.MyDriCollActivity;
import com.vellalor.client.activity.MyInvoiceActivity;
import com.vellalor.client.activity.RechargeActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.vellalor.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MyCompreActivity's rows as the drawer opens them: account, service centre and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountCase {
    static final String PHONE = "13930000003";

    /**
     * startMain only returns once the first location has reached MainActivity. The same
     * MyCompreActivity class serves the account, service-centre and settings rows, so drawerItem
     * alone decides which variant is opened.
     */
    MyCompreActivity compre(String phone, int drawerItem) {
        return open(startMain(phone), drawerItem, MyCompreActivity.class);
    }

    /**
     * Casts the found view to EditText, so id must name an EditText or the cast throws. The text
     * is set directly rather than typed key by key.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void rechargeRefusesLessThanTheMinimumAndWeChatStaysUnpaid() {
        RechargeActivity recharge = open(compre(PHONE, R.id.myown_account), R.id.mycompre_balance, RechargeActivity.class);
        // An amount of 5 is below the 10 minimum. The toast is read straight after the click
        // without waiting, so the refusal must happen on the main thread with no server round
        // trip.
        type(recharge, R.id.recharge_amount, "5");
        click(recharge, R.id.recharge_gotopay);
        assertEquals("充值金额不能低于10元", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.recharge_amount, "50");
        // After choosing the payofwx option, paying 50 must end in the failure toast with
        // RechargeActivity still open, so a failed payment does not close the screen.
        click(recharge, R.id.recharge_payofwx);
        click(recharge, R.id.recharge_gotopay);
        assertTrue(toast("充值失败"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void invoiceRequestAppearsInTheRecords() {
        MyInvoiceActivity invoice = open(compre(PHONE, R.id.myown_account), R.id.mycompre_invoice, MyInvoiceActivity.class);
        ListView list = invoice.findViewById(R.id.myinvoice_list);
        type(invoice, R.id.myinvoice_title, "示例公司");
        type(invoice, R.id.myinvoice_email, "a@example.com");
        // Title and e-mail are already filled, so an amount of 0 is the only reason for the
        // refusal checked next.
        type(invoice, R.id.myinvoice_amount, "0");
        click(invoice, R.id.myinvoice_submit);
        assertTrue(toast("开票金额有误"));
        type(invoice, R.id.myinvoice_amount, "100");
        click(invoice, R.id.myinvoice_submit);
        assertTrue(toast("发票申请已提交"));
        // Records load asynchronously after the submission. Expecting exactly one row also shows
        // that the refused 0 request left no record.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // getView with a null convertView inflates a fresh row, so the text comes from the
        // adapter's data, not from a view already on screen.
        TextView amount = list.getAdapter().getView(0, null, list).findViewById(R.id.myinvoice_item_amount);
        assertEquals("100元", amount.getText().toString());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOne() {
        FeedBackActivity feedback = open(compre(PHONE, R.id.myown_kefu), R.id.mycompre_feedback, FeedBackActivity.class);
        // An empty content field is refused at once. The second submission must show the thanks
        // toast and finish the activity.
        click(feedback, R.id.feedback_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "司机很准时");
        click(feedback, R.id.feedback_submit);
        assertTrue(toast("感谢您的反馈"));
        assertTrue(feedback.isFinishing());
    }

    /** Kept drivers exist only for the seed customer. */
    @Test
    public void removedKeptDriverLeavesTheList() {
        MyCompreActivity set = compre("13800000001", R.id.myown_set);
        MyDriCollActivity drivers = open(set, R.id.mycompre_mydriver, MyDriCollActivity.class);
        ListView list = drivers.findViewById(R.id.mydricoll_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        // Counted after the first load, so the later check expects exactly one fewer row whatever
        // the server started with.
        int kept = list.getAdapter().getCount();
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.mydricoll_item_cancel));
        // The confirmation text embeds the driver's name from row 0. It is read from a fresh row
        // view to rebuild the exact message the AlertDialog must show.
        accept("是否取消收藏" + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mydricoll_item_name)).getText() + "?");
        assertTrue(toast("已取消收藏"));
        // A new MyDriCollActivity opened from the same settings screen loads the list again from
        // the server, so the count does not reflect the old adapter.
        MyDriCollActivity again = open(set, R.id.mycompre_mydriver, MyDriCollActivity.class);
        ListView after = again.findViewById(R.id.mydricoll_list);
        assertTrue(waitFor(() -> after.getAdapter().getCount() == kept - 1));
    }

    @Test
    public void settingsOpenAboutUsAndExitClearsTheCustomer() {
        MyCompreActivity set = compre(PHONE, R.id.myown_set);
        AbuotUsActivity about = open(set, R.id.mycompre_guanyuwomen, AbuotUsActivity.class);
        assertTrue(text(about, R.id.gywm_content).contains("示例出行"));
        // Exit needs confirmation. Once accepted, customer_id and json read back as empty strings
        // and MyCompreActivity finishes.
        click(set, R.id.mycompre_exit);
        accept("是否退出登录?");
        assertEquals("", FutileUtils.getValue(app, "customer_id"));
        assertEquals("", FutileUtils.getValue(app, "json"));
        assertTrue(waitFor(set::isFinishing));
    }

    @Test
    public void failedUpdateDownloadClosesItsProgress() {
        // Enabled only around this test; the finally block clears it so other tests in the same
        // JVM run without it.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // a folder where the APK goes: the download cannot be saved
            assertTrue(new File(app.getExternalFilesDir(Constants.dirname), "client_sampleapp_v5.3.4.apk").mkdirs());
            MyCompreActivity set = compre(PHONE, R.id.myown_set);
            // Declining the update MainActivity offers on start leaves the version row's click as
            // the only source of the next identical dialog.
            answer("发现新版本!", AlertDialog.BUTTON_NEGATIVE); // the home screen's own offer
            click(set, R.id.mycompre_versionll);
            accept("发现新版本!");
            // With a directory at the APK path the save fails, the failure toast appears, and no
            // dialog holding number_bar stays on screen.
            assertTrue(toast("下载失败,请稍后重试"));
            assertFalse(updateShown());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
