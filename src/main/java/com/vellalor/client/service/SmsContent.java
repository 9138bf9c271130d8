/*
 * Watches the SMS store and, on each change, reads the newest inbox message; if it contains 验证码,
 * the first standalone run of exactly length digits goes to the handler. Passing the handler to
 * super makes onChange run on that handler's looper.
 */
package com.vellalor.client.service;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库：收到含"验证码"的新短信时取出其中length位的验证码，以 what = 1, obj = 验证码 发给handler
 */
public class SmsContent extends ContentObserver {
    private Activity activity;
    private Handler handler;
    private Pattern pattern;

    public SmsContent(Activity activity, Handler handler, int length) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
        // The lookbehind and lookahead reject digits touching the run: with length 6, "1234567"
        // has no match while "code 123456." gives 123456.
        this.pattern = Pattern.compile("(?<!\\d)\\d{" + length + "}(?!\\d)");
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Sorted newest first, so moveToFirst lands on the latest message; only the body
            // column is fetched.
            cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // 只取验证码短信，其它短信（如银行"尾号1234"）里的数字不算
                Matcher matcher = pattern.matcher(body == null || !body.contains("验证码") ? "" : body);
                if (matcher.find()) {
                    handler.obtainMessage(1, matcher.group()).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
