/*
 * Base for the detail views that InfoDetailActivity uses: each holds a context, its own item type
 * for isNeed and a main-thread handler, and is set up once with init(parent) before bind(item) is
 * called.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;

public abstract class InfoDetailBase {

    protected final int mType;
    protected final Context mContext;
    protected final Handler mHandler;

    public InfoDetailBase(Context context, int type) {
        mContext = context;
        mType = type;
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected boolean isNeed(int type) {
        return mType == type;
    }

    protected void jumpWeb(Context context, String url) {
        // Empty or null urls open nothing; any other url is handed to whichever app handles
        // ACTION_VIEW.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    protected abstract void init(View parent);

    protected abstract void bind(InfoMultiItem item);

}
