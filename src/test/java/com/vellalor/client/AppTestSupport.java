package com.vellalor.client;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalor.client.tools.FutileUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the company-server stand-in, waiting on the main looper, and a signed-in customer. */
public final class AppTestSupport {

    private static final OkHttpClient client = new OkHttpClient();

    /** Starts the server stand-in on 127.0.0.1 once and points URLManager's three hosts at it (call before URLManager loads). */
    public static String startServer() {
        String base = StubServer.start();
        System.setProperty("dj.server.url", base + "dj/");
        System.setProperty("pt.server.url", base + "pt/");
        System.setProperty("zc.server.url", base + "zc/");
        return base;
    }

    /** Runs the main looper, its clock following real time, until the condition holds (true) or about 10 s pass (false). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Logs the phone in through the server (SMS code, then account_verify) and stores what LoginActivity stores; returns the customer_id. */
    public static String signIn(Context context, String phone) {
        String base = startServer();
        JSONObject sent = post(base + "dj/customersv2/account", "phoneno", phone);
        if (!"pass".equals(sent.getString("result"))) throw new IllegalStateException(sent.toJSONString());
        String code = StubServer.lastSms(phone).replaceAll("\\D+", "");
        JSONObject login = post(base + "dj/androidcustomers/account_verify/v1", "phoneno", phone, "smscode", code);
        if (!"pass".equals(login.getString("result"))) throw new IllegalStateException(login.toJSONString());
        FutileUtils.saveValue(context, "account", phone);
        FutileUtils.saveValue(context, "password", code);
        FutileUtils.saveValue(context, "customer_id", login.getString("customer_id"));
        FutileUtils.saveValue(context, "json", login.toJSONString());
        return login.getString("customer_id");
    }

    private static JSONObject post(String url, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
    }
}
