/*
 * An ImageView that clips its drawing to a rectangle with 10dp rounded corners. onLayout records
 * the view's size, and onDraw rebuilds a path from that size on every draw, clipping the canvas
 * before the ImageView draws its content. Until a layout pass runs, the sizes stay 0 and nothing
 * is clipped.
 */
package com.sohu.appwidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    /**
     * Converts 10dp to pixels using the display density, for example 30 px at density 3; field
     * initializers run after the super constructor, so getContext is already set.
     */
    int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
    float width;
    float height;
    Path path = new Path();

    /**
     * Each constructor delegates to the next and then calls init, so the one-argument form runs
     * init three times.
     */
    public RoundedImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Views smaller than the radius in width or height are drawn without clipping.
        if (width >= radius && height >radius){
            path.reset();
            // Each corner is a quadratic curve whose control point is the rectangle's corner,
            // approximating a quarter circle of the given radius.
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
