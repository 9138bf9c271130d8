// Stands in for okhttpfinal's HttpRequest (the okhttpfinal library is not served by Maven Central): posts the form through OkHttp, callbacks on the main thread.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, RequestParams params, final BaseHttpRequestCallback<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        for (String[] part : params.parts) {
            form.add(part[0], part[1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(-1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        finish(0, null, response.body().string());
                    } else {
                        finish(response.code(), response.message(), null);
                    }
                } catch (IOException e) {
                    finish(-1, String.valueOf(e.getMessage()), null);
                } finally {
                    response.close();
                }
            }

            private void finish(final int code, final String msg, final String body) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(code, msg);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
