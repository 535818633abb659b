/*
 * Draws a one-pixel grey dashed line running vertically from top to bottom of the view. The dash
 * and gap lengths are converted from 6dp and 3dp to pixels when the view is built with attributes.
 * On each draw a new dash-effect paint and path are built and stroked.
 */
package com.cynelia.rwb.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 虚线
 */
public class HDashedLineView extends View {

    /**
     * Raw pixel defaults. Only the one-argument constructor keeps them, because it skips initData;
     * the other constructors replace them with density-scaled values.
     */
    private int dashWidth = 6;
    private int dashGap = 3;

    public HDashedLineView(Context context) {
        super(context);
    }

    public HDashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context){
        // applyDimension multiplies by the screen density and the int cast truncates, so 6dp is
        // 12px at density 2.0, and 3dp at density 1.5 becomes 4px rather than 4.5.
        dashWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources()
                        .getDisplayMetrics());
        dashGap= (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources()
                        .getDisplayMetrics());
    }


    public HDashedLineView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    public HDashedLineView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        // Delegating to the three-argument constructor already runs initData, so the call on the
        // next line only recomputes the same two values.
        this(context, attrs, defStyleAttr);
        initData(context);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint, effect and Path are created on each draw, which is why the allocation lint
        // warning is suppressed above.
        final Paint paintDots = new Paint();
        paintDots.setStyle(Paint.Style.STROKE);
        paintDots.setColor(Color.parseColor("#666666"));
        // The interval array alternates on and off lengths; with phase 0 the pattern starts with a
        // full dash at the top, then repeats dash, gap down the view.
        PathEffect pe = new DashPathEffect(new float[]{dashWidth, dashGap,dashWidth,dashGap}, 0);
        paintDots.setPathEffect(pe);
        paintDots.setStrokeWidth(1);
        Path p = new Path();
        // The x position is 1 rather than 0 because the one-pixel stroke is centred on the path,
        // and at x 0 half of it would fall outside the left edge.
        p.moveTo(1, 0);// 竖线的起点
        p.lineTo(1, this.getHeight());
        canvas.drawPath(p, paintDots);
    }
}
