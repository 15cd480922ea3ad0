/*
 * Sets up Glide's caches. The memory cache and the bitmap pool each get a quarter of the maximum
 * heap. A 30 MiB disk cache sits in a glide folder under the external cache directory, or under
 * the internal one when there is no external directory.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class MyGlideModule implements GlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();  //取得最大的运行内存
        // With a 256 MiB heap limit, the memory cache and the bitmap pool each get 64 MiB.
        int cacheSize = maxMemory / 4;  //我们取1/4来当做缓存的大小
        builder.setMemoryCache(new LruResourceCache(cacheSize));  //设置内存缓存大小

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        calculator.getMemoryCacheSize();
        calculator.getBitmapPoolSize();

        File cacheDir = context.getExternalCacheDir();  //取得缓存的目录（缓存到sd卡）
        // getExternalCacheDir returns null when shared storage is not available, hence the
        // internal fallback.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getPath(), "glide", 30 * 1024 * 1024));  //30M当做外部缓存
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        builder.setBitmapPool(new LruBitmapPool(cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
