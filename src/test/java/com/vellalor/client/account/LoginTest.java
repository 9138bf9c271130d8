package com.vellalor.client.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.vellalor.client.R;
import com.vellalor.client.activity.LoginActivity;
import com.vellalor.client.activity.MainActivity;
import com.vellalor.client.tools.FutileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.vellalor.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountCase {
    static final String PHONE = "13930000001";

    /** The phone's SMS inbox: newest message first, observers told of each arrival. */
    public static class Inbox extends ContentProvider {
        /**
         * Kept in arrival order; query walks it backwards so the newest body comes first.
         */
        final List<String> bodies = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"body"});
            // Projection, selection, arguments and sort order are ignored. Every body is returned,
            // newest first, in a single body column.
            for (int i = bodies.size() - 1; i >= 0; i--) c.addRow(new Object[]{bodies.get(i)});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // notifyChange is what lets an observer registered on the inbox react to each insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void smsCodeLogsInAndMainShowsTheCustomer() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        MainActivity main = startMain(null);
        LoginActivity login = open(main, R.id.btn_to_personal, LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_phone), code = login.findViewById(R.id.login_yzm);

        // A seven-digit number is refused with phonehint1, and the stub server records no SMS for
        // it.
        phone.setText("1393000");
        click(login, R.id.login_getyzm);
        assertEquals(login.getString(R.string.phonehint1), ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastSms("1393000"));
        assertTrue(login.findViewById(R.id.login_phone_clear).isShown());
        click(login, R.id.login_phone_clear);
        assertEquals("", phone.getText().toString());

        phone.setText(PHONE);
        click(login, R.id.login_getyzm);
        assertTrue(waitFor(() -> StubServer.lastSms(PHONE) != null));
        String sms = StubServer.lastSms(PHONE), sent = sms.replaceAll("\\D+", "");
        // Enters a code that surely differs from the one sent: 1111 if the sent code was 0000,
        // otherwise 0000.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        click(login, R.id.login_login);
        assertTrue(toast("验证码错误"));
        assertEquals("", FutileUtils.getValue(login, "customer_id"));

        ContentValues message = new ContentValues();
        message.put("body", "【银行】您尾号1234的储蓄卡支出50.00元。");
        // An SMS with digits that is not the login message must leave the wrong code in the field
        // untouched.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent.equals("0000") ? "1111" : "0000", code.getText().toString());
        message.put("body", sms);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
        // Inserting the real SMS must fill in the code and log in on its own, ending with
        // LoginActivity finishing.
        assertTrue(waitFor(login::isFinishing));
        assertEquals(sent, code.getText().toString());
        assertEquals(PHONE, FutileUtils.getValue(login, "account"));
        // The stored json is the login response, so it contains the customer_id saved beside it.
        assertTrue(FutileUtils.getValue(login, "json").contains(FutileUtils.getValue(login, "customer_id")));

        // On resume MainActivity shows the stored account. Now that it is signed in, the personal
        // button starts no activity.
        mainCtl.pause().resume();
        assertEquals(PHONE, text(main, R.id.myown_phone));
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.btn_to_personal);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
