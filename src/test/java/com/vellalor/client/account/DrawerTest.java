/*
 * Tests MainActivity's drawer entries other than the account rows, plus the message icon, the
 * slide dialog and the update offer. Every test starts MainActivity signed in as PHONE and follows
 * a click into the screen it opens. In-app screens are built from the Intent the click recorded.
 * Dialing, sharing and installing are checked only through the recorded Intent, matched by action
 * when it has no component.
 */
package com.vellalor.client.account;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.R;
import com.vellalor.client.activity.AActivity;
import com.vellalor.client.activity.AgreementActivity;
import com.vellalor.client.activity.CouponsActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.activity.MyCompreActivity;
import com.vellalor.client.activity.SpreadActivity;
import com.vellalor.client.activity.WebViewActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.vellalor.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's drawer and message entry, its slide and its update offer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AccountCase {
    static final String PHONE = "13930000002";

    /**
     * Reads row i through a fresh getView; message rows carry their text in the view with id
     * historyord_dj_pingjia.
     */
    static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.historyord_dj_pingjia)).getText().toString();
    }

    @Test
    public void messagesShowAnnouncementsAndLoadTheNextPageAtTheEnd() {
        // The unread dot must become visible after sign-in and the first location, before the
        // message list is ever opened.
        View dot = startMain(PHONE).findViewById(R.id.myown_messagenum);
        assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));
        AActivity a = open(main, R.id.message_ico, AActivity.class);
        ListView list = a.findViewById(R.id.a_list);
        // The first page holds 10 messages; the count of 12 checked after paging means the second
        // page adds 2.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));
        assertEquals("司机到达后10分钟内免费等候。", row(list, 0));

        // The next page loads only at the end of the list, so the last row must be visible before
        // the drag.
        list.setSelection(9);
        assertTrue(waitFor(() -> list.getLastVisiblePosition() == 9));
        ViewGroup refresh = a.findViewById(R.id.a_refresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to 250 and up at 100 form an upward drag of 300 px at x 100, all
        // with one timestamp. They go to the refresh container so its own touch handling sees the
        // gesture.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12));
        assertEquals("烟台市代驾服务已开通，欢迎使用。", row(list, 11));

        // back on the home screen the next fix checks again: everything is read, the dot clears
        FutileUtils.romveValue(app, "notifications");
        // Pausing and resuming runs MainActivity's resume path. fix(20) then sends a location 20 s
        // after the first so it is not dropped as too close.
        mainCtl.pause().resume();
        fix(20);
        assertTrue(waitFor(() -> !FutileUtils.getValue(app, "notifications").isEmpty()));
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void callCenterShowsTheBranchPhone() {
        MyCompreActivity cc = open(startMain(PHONE), R.id.myown_kefu, MyCompreActivity.class);
        assertEquals("客服中心", text(cc, R.id.mycompre_toptip));
        // The branch phone is shown. After the confirmation dialog it is handed to the dialer as a
        // tel: URI through ACTION_DIAL.
        assertEquals("13800000000", text(cc, R.id.mycompre_callcenter));
        click(cc, R.id.mycompre_callcenterll);
        accept("是否拨打：13800000000");
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals(Uri.parse("tel:13800000000"), dial.getData());
    }

    @Test
    public void spreadShowsTheInviteAndShares() {
        SpreadActivity spread = open(startMain(PHONE), R.id.myown_spread, SpreadActivity.class);
        // The expected code comes from the sign-in response saved under json, so the test follows
        // whatever code the server issued.
        String code = JSON.parseObject(FutileUtils.getValue(spread, "json")).getString("invite_code");
        assertTrue(waitFor(() -> code.equals(text(spread, R.id.spread_code))));
        click(spread, R.id.spread_share);
        // Sharing goes through a chooser. The wrapped ACTION_SEND Intent is taken from
        // EXTRA_INTENT and its text must end with the invite code.
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
    }

    @Test
    public void agreementShowsItsText() {
        AgreementActivity agreement = open(startMain(PHONE), R.id.myown_agreement, AgreementActivity.class);
        assertTrue(text(agreement, R.id.wtxy_tv).contains("代驾"));
    }

    @Test
    public void couponsListTheCustomersVouchersForViewingOnly() {
        CouponsActivity coupons = open(startMain(PHONE), R.id.myown_coupon, CouponsActivity.class);
        // A calling activity makes the screen look started for a result. Even so, tapping a coupon
        // must not finish it, which keeps the list view-only.
        shadowOf(coupons).setCallingActivity(new ComponentName(main, MainActivity.class));
        ListView list = coupons.findViewById(R.id.coupons_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.coupons_item_name);
        assertEquals("新用户代金券", name.getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void tappedSlideOpensItsPage() {
        MainActivity main = startMain(PHONE);
        // The slide button is shown only after the slide data has loaded, hence the wait on
        // isShown.
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_to_banner).isShown()));
        click(main, R.id.btn_to_banner);
        ViewGroup[] pager = new ViewGroup[1];
        // The slides open in a Dialog. The pager is the banner view's first child, and the wait
        // ends only when it has at least one page to click.
        assertTrue(waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.banner) != null) pager[0] = (ViewGroup) ((ViewGroup) d.findViewById(R.id.banner)).getChildAt(0);
            }
            return pager[0] != null && pager[0].getChildCount() > 0;
        }));
        // Cleared so started() reads the Intent this click launches rather than one recorded
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        click(pager[0].getChildAt(0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class.getName())).setup().get();
        WebView view = web.findViewById(R.id.webview_web);
        // The page URL is resolved under the dj path of the base the stub server returned.
        assertEquals(base + "dj/files/activity.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void acceptedUpdateDownloadsWithProgressAndInstalls() {
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            startMain(PHONE);
            // MainActivity offers the update on its own after starting; accepting it begins the
            // download.
            accept("发现新版本!");
            assertTrue(toast("下载完成"));
            // The saved download.path must end with the offered version's file name and point to a
            // non-empty file.
            String path = FutileUtils.getValue(app, "download.path");
            assertTrue(path.endsWith("_v5.3.4.apk") && new File(path).length() > 0);
            // Installation starts only after the download completes, so the test waits for an
            // Intent before reading it. It must be an ACTION_VIEW on the file URI with the APK
            // MIME type.
            assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent install = started(Intent.ACTION_VIEW);
            assertEquals(Uri.fromFile(new File(path)), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    @Test
    public void failedUpdateDownloadClosesItsProgress() {
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // a folder where the APK goes: the download cannot be saved
            assertTrue(new File(app.getExternalFilesDir(Constants.dirname), "client_baichuantong_v5.3.4.apk").mkdirs());
            startMain(PHONE);
            accept("发现新版本!");
            // With a directory at the APK path the save fails. The failure toast appears and the
            // progress dialog is closed rather than left showing.
            assertTrue(toast("下载失败,请稍后重试"));
            assertFalse(updateShown());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
