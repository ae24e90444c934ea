/*
 * Draws a white arc that turns while the loading flag is set. startLoading shows the view and asks
 * for a draw. Each onDraw paints the arc, advances the angle and schedules the next frame 16 ms
 * later. stopLoading or detaching clears the flag, so the next onDraw returns without drawing or
 * rescheduling, which ends the loop.
 */
package com.elder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.common.code.util.DensityUtil;

/**
 * The spinner shown while a template is being downloaded and opened: a turning arc, visible from
 * startLoading until stopLoading.
 */
public class TemplateLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean loading;
    /**
     * The arc's start in degrees. It advances 10 per frame and stays in 0 to 359.
     */
    private float startAngle;

    public TemplateLoadingView(Context context) {
        this(context, null);
    }

    public TemplateLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dpToPx(3));
        paint.setColor(Color.WHITE);
    }

    public void startLoading() {
        loading = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) {
            return;
        }
        // The square is inset by the stroke width so the round stroke isn't clipped. For example,
        // a 100 by 60 view with a 6 px stroke gives a 48 px square at left 26 and top 6.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, startAngle, 270, false, paint);
        // 10 degrees per 16 ms frame is about 625 degrees, or roughly 1.7 turns, per second.
        startAngle = (startAngle + 10) % 360;
        postInvalidateDelayed(16);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag stops the redraw loop once the view leaves the window, and isLoading
        // then reports false.
        loading = false;
        super.onDetachedFromWindow();
    }
}
