/*
 * A grid layout manager that lets vertical scrolling happen only while scrollEnabled is true and
 * the base grid also allows it.
 */
package com.bramerel.collage.photo.grid.fragment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InstagramLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public InstagramLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException raised during layout is printed and dropped, so it never
        // reaches RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
}
