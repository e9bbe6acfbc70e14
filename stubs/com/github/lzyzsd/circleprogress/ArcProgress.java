// Stand-in for com.github.lzyzsd:circleprogress, which is not served: an arc that fills with
// progress / max, the progress and suffix in its middle and a bottom text under it.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mMax = 100;
    private String mSuffixText = "%";
    private String mBottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
    }

    public int getProgress() { return mProgress; }
    public int getMax() { return mMax; }
    public String getBottomText() { return mBottomText; }

    public void setProgress(int progress) { mProgress = progress; invalidate(); }
    public void setMax(int max) { mMax = max; invalidate(); }
    public void setSuffixText(String text) { mSuffixText = text; invalidate(); }
    public void setBottomText(String text) { mBottomText = text; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        mArcPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, size - stroke, size - stroke);
        float start = 270f - ARC_ANGLE / 2f;
        float done = mMax > 0 ? ARC_ANGLE * Math.min(mProgress, mMax) / mMax : 0f;
        mArcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, start, ARC_ANGLE, false, mArcPaint);
        mArcPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawArc(mRect, start, done, false, mArcPaint);
        mTextPaint.setTextSize(size / 5f);
        canvas.drawText(mProgress + mSuffixText, size / 2f, size / 2f + size / 15f, mTextPaint);
        mTextPaint.setTextSize(size / 10f);
        canvas.drawText(mBottomText, size / 2f, size - stroke, mTextPaint);
    }
}
