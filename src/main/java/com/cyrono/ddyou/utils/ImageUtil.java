/*
 * Loads remote images into ImageViews through Glide with the application context, a cross-fade and
 * caching of all disk-cache variants. The three loaders differ only in the placeholder shown while
 * loading. The file also strips the youtu.be short-link prefix from a video URL.
 */
package com.cyrono.ddyou.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyrono.ddyou.R;

public class ImageUtil {

    public static void displayImage(Context context, ImageView imageView, String url) {
        // The application context ties the request to the application's lifetime rather than to
        // the screen that made the call.
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.ic_load_default)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void displayVideoImage(Context context, ImageView imageView, String url) {
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.color.color_232323)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void displaySquareImage(Context context, ImageView imageView, String url) {
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.ic_load_square)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static String getVideoId(String videoUrl) {
        return videoUrl.replace("https://youtu.be/", "");
    }
}
