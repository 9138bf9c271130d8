/*
 * Exercises the activity stack kept by ActivityJumpControl and two BaseActivity helpers,
 * dialogdefault and permissionRequests, through AbuotUsActivity instances built by Robolectric.
 * The stack is shared static state, so it is emptied before each test, and
 * AppTestSupport.startServer runs once for the class. Activities are driven through their
 * lifecycle with ActivityController, so the stack sees them register and leave as real screens
 * would. Two private helpers back the tests: answer replies to the last permission request an
 * activity made, and click presses a dialog button and then drains the main looper.
 */
package com.vellalor.client.rules;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.vellalor.client.AppTestSupport;
import com.vellalor.client.activity.AbuotUsActivity;
import com.vellalor.client.tools.ActivityJumpControl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity's part the screens rest on: the activity stack, dialogdefault and permissionRequests. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void emptyStack() {
        // Without this, activities built by an earlier test would still be on the shared stack,
        // and the false and null lookups below could find them.
        ActivityJumpControl.removeAllActivity();
    }

    @Test
    public void startedActivityIsFoundUntilDestroyed() {
        ActivityController<AbuotUsActivity> first = Robolectric.buildActivity(AbuotUsActivity.class).setup();
        ActivityController<AbuotUsActivity> second = Robolectric.buildActivity(AbuotUsActivity.class).setup();
        assertTrue(ActivityJumpControl.isActivityExist(AbuotUsActivity.class));
        // With two instances of the same class on the stack, the lookup is expected to return the
        // one started most recently.
        assertSame(second.get(), ActivityJumpControl.getActivity(AbuotUsActivity.class));
        second.pause().stop().destroy();
        // Destroying the newer instance is expected to take it off the stack, so the lookup falls
        // back to the earlier one.
        assertSame(first.get(), ActivityJumpControl.getActivity(AbuotUsActivity.class));
        first.pause().stop().destroy();
        assertFalse(ActivityJumpControl.isActivityExist(AbuotUsActivity.class));
        // Once no instance is left, getActivity is expected to return null rather than throw.
        assertNull(ActivityJumpControl.getActivity(AbuotUsActivity.class));
    }

    @Test
    public void removeAllActivityFinishesEveryScreen() {
        AbuotUsActivity a = Robolectric.buildActivity(AbuotUsActivity.class).setup().get();
        AbuotUsActivity b = Robolectric.buildActivity(AbuotUsActivity.class).setup().get();
        ActivityJumpControl.removeAllActivity();
        // removeAllActivity is expected to call finish on every registered screen as well as empty
        // the stack.
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(ActivityJumpControl.isActivityExist(AbuotUsActivity.class));
    }

    @Test
    public void dialogdefaultButtons() {
        AbuotUsActivity act = Robolectric.buildActivity(AbuotUsActivity.class).setup().get();
        // An empty negative label with null listeners is expected to give a one-button dialog
        // whose negative button is GONE, and whose positive button still closes it.
        act.dialogdefault("温馨提示", "请选择支付方式!", "确定", "", null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        List<String> clicked = new ArrayList<>();
        // With both labels and listeners set, pressing the negative button must run only its own
        // listener, exactly once, and close the dialog.
        act.dialogdefault("温馨提示", "是否退出登录?", "退出", "取消", v -> clicked.add("ok"), v -> clicked.add("cancel"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[cancel]", clicked.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionRequestsAnswersGrantAndRefusal() {
        AbuotUsActivity act = Robolectric.buildActivity(AbuotUsActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // A permission that is already granted is answered at once, true, without waiting for a
        // request round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        act.permissionRequests(Manifest.permission.READ_SMS, ok -> answers.add("sms " + ok));
        assertEquals("[sms true]", answers.toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A denied permission opens a request, so the callback must not run yet, and the list
        // stays unchanged.
        act.permissionRequests(Manifest.permission.ACCESS_FINE_LOCATION, ok -> answers.add("gps " + ok));
        assertEquals("[sms true]", answers.toString());
        // The refusal now reaches the pending callback, which adds "gps false".
        answer(act, PackageManager.PERMISSION_DENIED);
        AbuotUsActivity other = Robolectric.buildActivity(AbuotUsActivity.class).setup().get();
        // A second activity asking for the same permission gets its own callback, which the grant
        // answers with true; the final list shows each callback ran once, in order.
        other.permissionRequests(Manifest.permission.ACCESS_FINE_LOCATION, ok -> answers.add("again " + ok));
        answer(other, PackageManager.PERMISSION_GRANTED);
        assertEquals("[sms true, gps false, again true]", answers.toString());
    }

    private static void answer(AbuotUsActivity act, int result) {
        // The request code Robolectric recorded is passed back, so the activity can match the
        // answer to the callback it is holding.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Dismissal and click handlers are posted to the main looper, so they have run only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
