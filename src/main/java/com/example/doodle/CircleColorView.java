/*
 * Draws one filled, anti-aliased circle sized to the view and filled with a single colour,
 * starting white. Calling setColor swaps the colour and redraws.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 颜色球
 */
public class CircleColorView extends View {
    private Paint paint;

    /**
     * The one- and two-argument constructors call the three-argument one, which already runs init,
     * so init runs twice and the second call only replaces the Paint with another white one.
     */
    public CircleColorView(Context context) {
        this(context, null, 0);
        init();
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Centre and radius come from the view's size, with integer division. A 40x40 view
        // gives centre (20,20) and radius 20, touching all four edges.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
    }

    /**
     * invalidate schedules onDraw, so the new colour shows on the next frame.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
