/*
 * Downloads an APK over HTTP when a client binds, reports progress and the outcome to a listener,
 * then stores the file path and opens the package installer. onBind reads the URL and file name
 * from the binding intent, picks a folder and starts download on a new thread. The returned
 * DownloadBinder lets the client reach this service and call setOnProgressListener. Progress,
 * completion and install are all posted to one main-looper Handler, so the listener is read only
 * on the main thread and sees onComplete before the installer starts.
 */
package com.vellalor.client.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本APK：绑定时开始下载，进度和结果回调到主线程，下载完成后保存路径并打开安装
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private final DownloadBinder binder = new DownloadBinder();
    /**
     * The post helpers all share this handler; posts run in order, so every progress post comes
     * before the final onComplete.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked when each posted task runs, so an event whose task runs while this is null is lost,
     * not kept for later.
     */
    private OnProgressListener onProgressListener;

    /**
     * Returned from onBind so that a bound client can get this service instance and register its
     * listener.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface OnProgressListener {
        /** fraction：0~1 */
        void onProgress(float fraction);

        /** completed：是否下载成功；message：给用户的提示 */
        void onComplete(boolean completed, String message);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String url = intent.getStringExtra("download_url");
        String title = intent.getStringExtra("title");
        String appName = intent.getStringExtra("app_name");
        LogUtil.showELog(TAG, title + ">>" + url);
        // getExternalFilesDir returns null when shared storage is not available; the same
        // subfolder under internal storage is then used.
        File dir = getExternalFilesDir(Constants.dirname);
        if (dir == null) {
            dir = new File(getFilesDir(), Constants.dirname);
        }
        // The download starts before the binder is returned, e.g. appName "app" writes app.apk
        // into the chosen folder.
        download(url, new File(dir, appName + ".apk"));
        return binder;
    }

    private void download(final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call, which is why it runs on this worker thread; each download
                    // builds its own OkHttpClient.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body ends here, before the file is created.
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        complete(false, "下载失败,请稍后重试");
                        return;
                    }
                    // Creates the target folder first, which the internal fallback may still need.
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length; then no progress is
                    // posted, only the final result.
                    long total = body.contentLength();
                    long done = 0;
                    long lastpost = 0;
                    byte[] buf = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            // Posts at most once per 200 ms, plus once when the last byte arrives:
                            // with total 1,000,000, the read that reaches done 1,000,000 posts
                            // exactly 1.0 whatever the timer says.
                            if (total > 0 && (done == total || System.currentTimeMillis() - lastpost > 200)) {
                                lastpost = System.currentTimeMillis();
                                progress(done / (float) total);
                            }
                        }
                    } finally {
                        // Closes the file and the response whether the copy finishes or throws.
                        out.close();
                        response.close();
                    }
                    // The path is saved before success is reported, so it is already stored when
                    // the listener runs.
                    FutileUtils.saveValue(DownloadService.this, Constants.SP_DOWNLOAD_PATH, file.getAbsolutePath());
                    complete(true, "下载完成");
                    // Posted after complete, so the listener's onComplete runs first on the main
                    // thread.
                    install(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    complete(false, "下载失败,请稍后重试");
                }
            }
        }).start();
    }

    private void progress(final float fraction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) onProgressListener.onProgress(fraction);
            }
        });
    }

    private void complete(final boolean completed, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) onProgressListener.onComplete(completed, message);
            }
        });
    }

    /** 打开安装界面 */
    private void install(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
}
