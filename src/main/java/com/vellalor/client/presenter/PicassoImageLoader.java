/*
 * Adapts Picasso to the banner's image loader: the path object is converted with String.valueOf
 * and loaded into the given view.
 */
package com.vellalor.client.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 广告图加载器
 */
public class PicassoImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load(String.valueOf(path)).into(imageView);
    }
}
