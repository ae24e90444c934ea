/*
 * Narrows a preview view's measured size to a requested width-to-height ratio. It keeps the
 * measured side that limits the ratio and derives the other from it, so one side shrinks to match.
 * setRatio stores the ratio and centres the view in its FrameLayout parent, so the narrowed view
 * sits in the middle of its space. While ratio is 0, the measured size is kept unchanged.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.base.common.ads.ConfigFlags;

public class RatioPuzzleView extends PreviewPuzzleView {

    /**
     * Width divided by height; 0 leaves the measured size unchanged.
     */
    private float ratio;


    public RatioPuzzleView(Context context) {
        super(context);
    }

    public RatioPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioPuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float viewRatio = width * 1.0f / height;
        ConfigFlags.logMessage("RatioPuzzleView", "onMeasure() viewRatio: " + viewRatio);

        // Keep the side that limits the requested ratio and derive the other one from it
        int baseSize;
        // Measured 1000x800 gives viewRatio 1.25. For ratio 1.0 height limits and the result is
        // 800x800; for ratio 2.0 width limits and the result is 1000x500.
        if (viewRatio <= ratio) {
            baseSize = width;
        } else {
            baseSize = height;
        }

        if (ratio != 0) {
            if (baseSize == width) {
                height = Math.round(baseSize * 1.0f / ratio);
                width = baseSize;
            } else if (baseSize == height) {
                width = Math.round(ratio * baseSize);
                height = baseSize;
            }
        }
        ConfigFlags.logMessage("RatioPuzzleView", "onMeasure() width: " + width);
        ConfigFlags.logMessage("RatioPuzzleView", "onMeasure() height: " + height);

        setMeasuredDimension(width, height);


    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // The cast requires FrameLayout.LayoutParams, so the view must sit in a FrameLayout.
        // Setting the params again requests a new layout, which reruns onMeasure with the new
        // ratio.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        invalidate();
    }
}
