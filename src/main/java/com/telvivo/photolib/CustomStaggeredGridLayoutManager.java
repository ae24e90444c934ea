/*
 * A staggered grid layout manager whose child layout pass catches and discards any exception
 * thrown by the framework instead of letting it propagate.
 */
package com.telvivo.photolib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CustomStaggeredGridLayoutManager(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Exceptions are dropped without logging or rethrowing, so a failed pass ends silently
            // and leaves no trace.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
