/*
 * Frame layout that forces its measured size to a width-to-height ratio, shrinking whichever side
 * exceeds it, then measures each child to exactly that size. setRatio stores the ratio, using 1
 * for 0 or NaN, and reassigns the layout params so a new measure pass runs; onLayout then records
 * the final size in the Point returned by getmPoint. Every touch tells a hosting PuzzleActivity to
 * lock dragging, and the scale setters swallow exceptions.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.image.singleselector.file.ImageUtil;

public class RatioFrameLayout extends FrameLayout {
    private float originalWidth;
    private float originalHeight;
    private boolean edited = false;
    public boolean visibleBorder = false;
    private float ratio;

    private Point viewSize = new Point();

    public RatioFrameLayout(Context context) {
        super(context);
        this.ratio = 1.0f;
    }

    public RatioFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.ratio = 1.0f;
    }

    public RatioFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.ratio = 1.0f;
    }

    /**
     * Locks dragging before the children receive the event, on every touch action, not only
     * ACTION_DOWN.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (getContext() instanceof PuzzleActivity) {
            ((PuzzleActivity) getContext()).setDragLocked(true);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public float getRatio() {
        return this.ratio;
    }

    /**
     * Returns the same Point that onLayout updates, so callers see later sizes through it.
     */
    public Point getmPoint() {
        return this.viewSize;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewSize.x = getWidth();
        this.viewSize.y = getHeight();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The side that limits the requested ratio
        int baseSize = measuredHeight;
        // Example: 1000x400 with ratio 2 gives 2.5 > 2, so height limits and width becomes 800;
        // 1000x1000 gives 1.0 <= 2, so width limits and height becomes 500.
        if ((((float) measuredWidth) * 1.0f) / ((float) measuredHeight) <= this.ratio) {
            baseSize = measuredWidth;
        }
        float currentRatio = this.ratio;
        if (currentRatio != 0.0f) {
            if (baseSize == measuredWidth) {
                measuredHeight = Math.round((((float) measuredWidth) * 1.0f) / currentRatio);
                float width = this.originalWidth;
                if (width != 0.0f) {
                    ImageUtil.zoomLevel = ScreenUtil.getScreenWidth() / width;
                }
            } else {
                measuredWidth = Math.round(currentRatio * ((float) baseSize));
                float height = this.originalHeight;
                if (height != 0.0f) {
                    ImageUtil.zoomLevel = DensityUtil.dp2px(350.0f) / height;
                }
            }
        }
        // Whatever the branches above set, zoomLevel is 1.0 after every measure pass.
        ImageUtil.zoomLevel = 1.0f;
        setMeasuredDimension(measuredWidth, measuredHeight);
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                // EXACTLY specs make every child fill the ratio-corrected box.
                getChildAt(childIndex).measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setOriginalHeight(float originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(float originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setRatio(float ratio) {
        // Zero or NaN would break the divisions in onMeasure, so both fall back to a square.
        if (ratio == 0.0f || Float.isNaN(ratio)) {
            this.ratio = 1.0f;
        } else {
            this.ratio = ratio;
        }
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Reassigning the params requests a layout, which reruns onMeasure with the new ratio.
            setLayoutParams((RelativeLayout.LayoutParams) getLayoutParams());
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            setLayoutParams(layoutParams);
            // It is set on the same params object after setLayoutParams and
            // takes effect on the next layout.
            layoutParams.gravity = Gravity.CENTER;
        }
        invalidate();
    }

    public void setScale(float scale) {
        // NaN fails this comparison, so NaN scales are ignored along with negative infinity.
        if (scale > -3.4028235E38) {
            try {
                setScaleX(scale);
                setScaleY(scale);
            } catch (Exception unused) {
            }
        }
    }

    public void setScaleX(float scaleX) {
        try {
            super.setScaleX(scaleX);
        } catch (Exception unused) {
        }
    }

    public void setScaleY(float scaleY) {
        try {
            super.setScaleY(scaleY);
        } catch (Exception unused) {
        }
    }

    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
    }

    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }
}
