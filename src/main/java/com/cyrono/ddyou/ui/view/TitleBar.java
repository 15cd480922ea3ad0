/*
 * A horizontal title bar built in code. A square back icon sits on the left and a single-line
 * title takes the remaining width. Back clicks go to the listener if one is set.
 * SimpleTitleBarClickListener is an empty implementation for callers that want a no-op listener.
 */
package com.cyrono.ddyou.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.utils.DimenUtil;

/**
 * 功能：页面标题栏，左边返回图标，中间标题；标题可在布局中用 android:text 给出
 */
public class TitleBar extends LinearLayout {
    private final TextView mTitle;
    private OnTitleBarClickListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp in pixels, used for the icon's width and height and for the title's right margin.
        int size = DimenUtil.dp2px(context, 48);

        ImageView back = new ImageView(context);
        back.setImageResource(R.mipmap.ic_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        // The listener is read at click time, so it can be set after construction; with no
        // listener, clicks do nothing.
        back.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLeftImageClick();
            }
        });
        addView(back, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine();
        // Reads android:text from the layout attributes. When the attribute is missing, getText
        // returns null and the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitle.setText(a.getText(0));
        // A TypedArray must be recycled once it has been read.
        a.recycle();
        // Width 0 with weight 1 fills the space left after the icon. A right margin equal to the
        // icon width keeps the title centered. Example: a 360 dp bar puts the title between 48 and
        // 312, centered at 180.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.rightMargin = size;
        addView(mTitle, params);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mListener = listener;
    }

    public interface OnTitleBarClickListener {
        void onLeftImageClick();
    }

    public static class SimpleTitleBarClickListener implements OnTitleBarClickListener {
        @Override
        public void onLeftImageClick() {
        }
    }
}
