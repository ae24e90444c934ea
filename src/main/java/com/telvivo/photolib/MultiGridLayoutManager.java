/*
 * A grid layout manager that runs the normal child layout but catches and discards any exception
 * it throws.
 */
package com.telvivo.photolib;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MultiGridLayoutManager extends GridLayoutManager {

    public MultiGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Errors are neither logged nor rethrown; the layout pass simply ends.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }
}
