/*
 * LinearLayoutManager that smooth-scrolls at a fixed 0.8 ms per pixel, slower than the grid
 * variant, and catches exceptions from laying out children. Each of the three constructors runs
 * initSpeedFactor once, after the superclass is built.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedLinearLayoutManager extends LinearLayoutManager {
    private Context context;
    /**
     * Scaled by density once. Density 2 turns 0.8 into 1.6, which calculateSpeedPerPixel divides
     * back to 0.8, so 1000 px takes about 800 ms.
     */
    private float speedFactor = 0.8F;

    public SpeedLinearLayoutManager(Context context) {
        super(context);
        this.initSpeedFactor(context);
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initSpeedFactor(context);
    }

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.initSpeedFactor(context);
    }

    /**
     * Must run exactly once per instance; a second call would multiply the density in again and
     * slow every scroll by that factor.
     */
    private void initSpeedFactor(Context context) {
        this.context = context;
        this.speedFactor *= context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // Milliseconds per pixel; the density cancels out, so the speed is the same on every screen
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return SpeedLinearLayoutManager.this.speedFactor / displayMetrics.density;
            }
        };
        // The target must be set before startSmoothScroll, which hands the scroller to
        // RecyclerView and begins the scroll.
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Any exception from the normal layout pass is swallowed rather than passed to
            // RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // layout errors are ignored
        }
    }
}
