/*
 * Draws a spinner that animates itself: while started, each onDraw paints two 100-degree arcs half
 * a turn apart, moves them 10 degrees on and asks for another frame. The loop runs until stop()
 * clears the flag and onDraw returns without asking again.
 */
package com.base.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy spinner: two arcs turning round the centre of the view. start() shows it and sets it
 * turning, stop() stops it and hides it.
 */
public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean started;
    private float angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        started = true;
        setVisibility(View.VISIBLE);
        // Triggers the first frame of the draw loop.
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(View.GONE);
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // The stroke is a tenth of the shorter side, at least 2 px, and the arcs are inset by it,
        // so an 80 by 60 view gets stroke 6 and arcs in 6, 6, 74, 54.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(arcRect, angle, 100, false, paint);
        canvas.drawArc(arcRect, angle + 180, 100, false, paint);
        // Wraps at 360, so 350 goes to 0.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
