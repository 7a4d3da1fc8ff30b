/*
 * Each setter stores its value and calls invalidate(), so the next onDraw picks up the change.
 * onDraw centres both shapes on the view and uses radius, which is already in pixels. Until
 * setRadius is called, radius is 0.
 */
package com.sohu.appwidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The countdown ring: a grey track circle of the given radius (dp) and, over it, an arc from the top
 * that covers progressNow out of totalProgress.
 */
public class RingProgressBarView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float radius;
    private int totalProgress;
    private int progressNow;

    public RingProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 6dp stroke is centred on the circle's path, so the ring reaches about 3dp past
        // radius on each side.
        float strokeWidth = dp(6);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps round off both ends of the arc, and each cap sticks out by half the stroke
        // width beyond the swept angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF7A29"));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRadius(int radius) {
        // dp is turned into pixels once, here. At density 2, setRadius(40) stores 80px.
        this.radius = dp(radius);
        invalidate();
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        invalidate();
    }

    public void setProgressNow(int progressNow) {
        this.progressNow = progressNow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // This guard avoids dividing by zero. When totalProgress is 0 or less, only the grey track
        // is drawn.
        if (totalProgress > 0) {
            // The oval is reset on every draw because the view size can change. It reuses one
            // field, so onDraw allocates nothing.
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees starts the arc at twelve o'clock and it sweeps clockwise. The clamp caps
            // the sweep at a full circle. For example, progressNow 3 of 12 gives 90 degrees, and
            // 15 of 12 gives 360.
            canvas.drawArc(oval, -90, 360f * Math.min(progressNow, totalProgress) / totalProgress, false, progressPaint);
        }
    }
}
