/*
 * A horizontal slider that draws a track and one or two round thumbs and reports values as the
 * user drags. Each thumb keeps a fraction of the track; getRangeSeekBarState turns the fractions
 * into range values, and setProgress plus every touch step report them through
 * RangeChangedListener. A touch-down picks the thumb to drag, moves update it from the absolute
 * touch x, and up or cancel ends the drag. sliderWidth is set in onSizeChanged, and until then
 * positionToValue returns 0, so a touch before layout can only move a thumb to 0.
 */
package com.adjust;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;

/**
 * A seek bar with one thumb (mode 1) or two (mode 2) over a value range. Thumb positions are
 * fractions of the track, 0 to 1; listeners get values between the range's ends. The adjust
 * screen reads the left value as its slider value. The protected fields are the ones
 * StepInRangeSeekBar uses; sliderWidth is the track width in px.
 */
public class RangeSeekBar extends View {

    /** The state of a thumb as listeners see it: its value within the range. */
    public static class ThumbState {
        /**
         * Worked out as minValue + (maxValue - minValue) * position; for a range of 0 to 100 and
         * position 0.25 this is 25.
         */
        public float value;
        /**
         * Set to true only for the left thumb's state; the right one keeps the default false.
         */
        public boolean isMin;
    }

    /** One thumb: a circle on the track at a fraction of its width. */
    public class Thumb {
        public float position;
        /**
         * Reset to 0 by finishDrag at the end of a drag.
         */
        public float animProgress;
        /**
         * Read by drawThumb to paint a pressed thumb light grey instead of white.
         */
        private boolean pressed;

        /** Hits within one and a half radii of the thumb centre. */
        public boolean containsTouch(float x, float y) {
            // The centre is worked out the same way as in drawThumb; with a 10 dp radius at
            // density 2 the hit circle is 30 px around it.
            float cx = getProgressLeft() + position * sliderWidth;
            float cy = getHeight() / 2.0f;
            float r = thumbRadius * 1.5f;
            return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
        }

        /** Sets the thumb at a track fraction, kept in [0, 1] and on its side of the other thumb. */
        public void setValue(float fraction) {
            float p = Math.max(0.0f, Math.min(1.0f, fraction));
            // In two-thumb mode the thumbs may meet but never cross: with the right thumb at 0.4,
            // setting the left one to 0.7 leaves it at 0.4.
            if (thumbCount == 2) {
                if (this == leftThumb) {
                    p = Math.min(p, rightThumb.position);
                } else {
                    p = Math.max(p, leftThumb.position);
                }
            }
            position = p;
        }

        public void finishDrag() {
            animProgress = 0.0f;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }
    }

    /**
     * Taken from rsb_mode, default 1; only the value 2 turns on the second thumb in the shown
     * code.
     */
    protected int thumbCount;
    protected float minValue;
    protected float maxValue;
    protected int stepCount;
    protected boolean touchEnabled = true;
    protected float lastTouchX;
    protected float lastTouchY;
    /**
     * Stays 0 until the first onSizeChanged.
     */
    protected int sliderWidth;
    protected Thumb leftThumb;
    protected Thumb rightThumb;
    /**
     * The thumb that touch moves now; chosen again on every ACTION_DOWN.
     */
    protected Thumb activeThumb;
    protected RangeChangedListener rangeListener;

    private Drawable progressDrawable;
    private final float thumbRadius;
    private final float trackHeight;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Radius and track height are given in dp and turned into pixels with the screen density.
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        thumbCount = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 1);
        minValue = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0.0f);
        maxValue = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100.0f);
        stepCount = a.getInt(R.styleable.RangeSeekBar_rsb_steps, 10);
        progressDrawable = a.getDrawable(R.styleable.RangeSeekBar_rsb_progress_drawable);
        a.recycle();
        // With no rsb_progress_drawable attribute the track falls back to a flat grey gradient, so
        // onDraw always has a drawable to draw.
        if (progressDrawable == null) {
            progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.GRAY, Color.GRAY});
        }
        leftThumb = new Thumb();
        rightThumb = new Thumb();
        // The right thumb starts at the track's end, so in mode 2 the first range is the whole of
        // it.
        rightThumb.position = 1.0f;
        activeThumb = leftThumb;
        thumbPaint.setColor(Color.WHITE);
        trackPaint.setColor(Color.DKGRAY);
    }

    public void setOnRangeChangedListener(RangeChangedListener listener) {
        rangeListener = listener;
    }

    /** Moves the left thumb to a value of the range and reports it with fromUser false. */
    public void setProgress(float value) {
        // The value becomes a track fraction before setValue clamps it: for 0 to 100, 25 gives
        // 0.25 and 150 gives 1.5, clamped to 1.
        leftThumb.setValue((value - minValue) / (maxValue - minValue));
        invalidate();
        if (rangeListener != null) {
            ThumbState[] states = getRangeSeekBarState();
            // The listener is called even when the position did not change.
            rangeListener.onRangeChanged(this, states[0].value, states[1].value, false);
        }
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // While disabled, onTouchEvent still returns true, so touches are consumed but move
        // nothing.
        touchEnabled = enabled;
    }

    /** Both thumbs' values; in mode 1 the right one is the range's end. */
    public ThumbState[] getRangeSeekBarState() {
        ThumbState left = new ThumbState();
        left.value = minValue + (maxValue - minValue) * leftThumb.position;
        left.isMin = true;
        ThumbState right = new ThumbState();
        // In mode 1 the right value is always maxValue, whatever the right thumb's position.
        right.value = thumbCount == 2 ? minValue + (maxValue - minValue) * rightThumb.position : maxValue;
        return new ThumbState[]{left, right};
    }

    protected int getProgressLeft() {
        // The track starts one thumb radius in from the padding, so a thumb at 0 is drawn whole.
        return getPaddingLeft() + (int) thumbRadius;
    }

    protected float getTouchX(MotionEvent ev) {
        return ev.getX();
    }

    protected float getTouchY(MotionEvent ev) {
        return ev.getY();
    }

    /** The track fraction under x, kept in [0, 1]. */
    protected float positionToValue(float x) {
        // Before layout there is no track to measure, so every touch maps to 0.
        if (sliderWidth <= 0) {
            return 0.0f;
        }
        float fraction = (x - getProgressLeft()) / (float) sliderWidth;
        return Math.max(0.0f, Math.min(1.0f, fraction));
    }

    /** Marks the tracked thumb as pressed before a drag. */
    protected void prepareThumbDrag() {
        activeThumb.setPressed(true);
    }

    protected void resetPressedState() {
        leftThumb.setPressed(false);
        rightThumb.setPressed(false);
    }

    protected void setTouchActive(boolean active) {
        setPressed(active);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is the width minus both paddings and one thumb diameter: 300 px with no
        // padding and a 20 px radius gives 260 px.
        sliderWidth = Math.max(0, w - getPaddingLeft() - getPaddingRight() - 2 * (int) thumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2.0f;
        int left = getProgressLeft();
        progressDrawable.setBounds(left, (int) (cy - trackHeight / 2), left + sliderWidth, (int) (cy + trackHeight / 2));
        progressDrawable.draw(canvas);
        drawThumb(canvas, leftThumb, cy);
        // The right thumb is drawn only in mode 2.
        if (thumbCount == 2) {
            drawThumb(canvas, rightThumb, cy);
        }
    }

    private void drawThumb(Canvas canvas, Thumb thumb, float cy) {
        float cx = getProgressLeft() + thumb.position * sliderWidth;
        thumbPaint.setColor(thumb.pressed ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return true;
        }
        float x = getTouchX(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = getTouchY(ev);
                float fraction = positionToValue(x);
                // In mode 2 the right thumb is taken when it is nearer the touch, or when both
                // thumbs sit together and the touch is to their right or both are at 0; at 0 the
                // left thumb cannot move left, so the right one must be dragged.
                if (thumbCount == 2 && (Math.abs(rightThumb.position - fraction) < Math.abs(leftThumb.position - fraction)
                        || rightThumb.position == leftThumb.position
                        && (fraction > rightThumb.position || rightThumb.position == 0.0f))) {
                    activeThumb = rightThumb;
                } else {
                    activeThumb = leftThumb;
                }
                prepareThumbDrag();
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (rangeListener != null) {
                    rangeListener.onRangeStartTracking(this, activeThumb == leftThumb);
                }
                setTouchActive(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The thumb jumps to the finger's absolute position, not by the distance moved
                // since the last event.
                activeThumb.setValue(positionToValue(x));
                lastTouchX = x;
                if (rangeListener != null) {
                    ThumbState[] states = getRangeSeekBarState();
                    rangeListener.onRangeChanged(this, states[0].value, states[1].value, true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both report the final values with fromUser false, but only up
                // sends onRangeStopTracking.
                activeThumb.finishDrag();
                resetPressedState();
                if (rangeListener != null) {
                    ThumbState[] states = getRangeSeekBarState();
                    rangeListener.onRangeChanged(this, states[0].value, states[1].value, false);
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        rangeListener.onRangeStopTracking(this, activeThumb == leftThumb);
                    }
                }
                setTouchActive(false);
                invalidate();
                break;
        }
        // Always returning true keeps the move and up events coming to this view after the down.
        return true;
    }
}
