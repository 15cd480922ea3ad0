/*
 * A view that draws one ring in the primary color with a text label centered inside it. setText
 * changes the label and asks for a redraw. Stroke width and text size are set in dp and converted
 * to pixels.
 */
package com.cyrono.ddyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.utils.DimenUtil;

/**
 * 功能：圆形签到按钮，圆环中间显示文字
 */
public class InnerDonutsView extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public InnerDonutsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(DimenUtil.dp2px(context, 4));
        mRingPaint.setColor(color);
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(DimenUtil.dp2px(context, 20));
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centered on the circle's path, so half its width is subtracted to keep the
        // ring inside the view. Example: 200x160 px with an 8 px stroke gives cx=100, cy=80 and
        // radius 80-4=76.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // ascent is negative and descent is positive, so subtracting half their sum moves the
        // baseline down and centers the glyphs on cy. Example: ascent -40, descent 10 puts the
        // baseline at cy+15.
        canvas.drawText(mText, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
