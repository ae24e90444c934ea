/*
 * GridLayoutManager that smooth-scrolls at a fixed 0.5 ms per pixel and catches any exception
 * thrown while laying out children. It has only the four-argument constructor used when inflating
 * from XML attributes.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedGridLayoutManager extends GridLayoutManager {
    /**
     * Multiplied by the screen density in initSpeedFactor. With density 3 it becomes 1.5, and
     * calculateSpeedPerPixel divides it back to 0.5, so a 1000 px scroll takes about 500 ms.
     */
    private float speedFactor = 0.5F;
    private Context context;

    public SpeedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initSpeedFactor(context);
    }

    private void initSpeedFactor(Context context) {
        this.context = context;
        this.speedFactor *= context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Gives the scroller the direction toward a target that is not laid out yet, using
                // the grid's own vector.
                return SpeedGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // Milliseconds per pixel; the density cancels out, so the speed is the same on every screen
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return SpeedGridLayoutManager.this.speedFactor / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Exceptions from the normal layout pass are caught and dropped here, so they never
            // reach RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // layout errors are ignored
        }
    }
}
