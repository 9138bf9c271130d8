// Stands in for Wilddog's WilddogApp (the Wilddog SDK is not served by Maven Central); the sync tree itself lives in memory (WilddogSync).
package com.wilddog.wilddogcore;

import android.content.Context;

public class WilddogApp {

    private static WilddogApp app;

    final Context context;
    final WilddogOptions options;

    private WilddogApp(Context context, WilddogOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized WilddogApp initializeApp(Context context, WilddogOptions options) {
        app = new WilddogApp(context, options);
        return app;
    }
}
