/*
 * Each setter stores one value and calls invalidate, and onDraw reads them all together on the
 * next pass. setProgress clamps against the range as it is at that moment, so a caller sets the
 * start and end before the progress. onDraw builds a new gradient shader from the padded left edge
 * to the right edge on every pass, so the colours are spread over the whole width and not over the
 * filled part alone.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The font download dialog's horizontal bar: a rounded track and the part from startProgress to
 * the current progress, filled with a gradient from the start to the end colour.
 */
public class FontHorizontalProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startProgress;
    private float endProgress = 100f;
    private float progress;
    private int startColor = Color.rgb(0xf7, 0xb9, 0x35);
    private int endColor = Color.rgb(0xf7, 0xb9, 0x35);
    private boolean trackEnabled;
    private int animateType;

    public FontHorizontalProgressView(Context context) {
        this(context, null);
    }

    public FontHorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        invalidate();
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
        invalidate();
    }

    /** Kept for the caller; the bar moves straight to each progress value. */
    public void setAnimateType(int animateType) {
        this.animateType = animateType;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // With start 0 and end 100, an input of 130 becomes 100 and -5 becomes 0; if end is below
        // start, the result is start.
        this.progress = Math.max(startProgress, Math.min(endProgress, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives both ends a full semicircle.
        float radius = getHeight() / 2f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        if (trackEnabled) {
            // The track spans the full height from 0; only the left and right padding are applied.
            rect.set(left, 0, right, getHeight());
            canvas.drawRoundRect(rect, radius, radius, trackPaint);
        }
        float span = endProgress - startProgress;
        // With an empty or reversed range, only the track is drawn, and the division below never
        // sees zero.
        if (span <= 0) {
            return;
        }
        // Example: left 0, right 300, start 0, end 100, progress 40 gives end = 0 + 300 × 40 / 100
        // = 120.
        float end = left + (right - left) * (progress - startProgress) / span;
        // The gradient runs across the whole track, so at 40% the fill shows only the first 40% of
        // the colour blend.
        progressPaint.setShader(new LinearGradient(left, 0, right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        rect.set(left, 0, end, getHeight());
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
