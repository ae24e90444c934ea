/*
 * Gives every item the same padding on all four sides.
 */
package com.telvivo.photolib.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public SpacingItemDecoration(int padding) {
        super();
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side is set, so neighbours end up twice the padding apart while the list edges get
        // it once; padding 8 gives 16 between items.
        outRect.left = padding;
        outRect.top = padding;
        outRect.right = padding;
        outRect.bottom = padding;
    }
}
