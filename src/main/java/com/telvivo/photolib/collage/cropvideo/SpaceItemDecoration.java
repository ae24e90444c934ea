/*
 * Adds configurable blank space before the first item and after the last item of a RecyclerView,
 * leaving the inner items flush.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpace;
    private int rightSpace;
    private int itemCount;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        itemCount = state.getItemCount();
        // A single item is both first and last, so it gets both spaces. Middle items fall through
        // and keep the zero offsets RecyclerView passes in.
        if(position == 0 && itemCount == 1) {
            outRect.left = leftSpace;
            outRect.right = rightSpace;
        } else if (position == 0) {
            outRect.left = leftSpace;
            outRect.right = 0;
        } else if (position == itemCount - 1) {
            outRect.left = 0;
            outRect.right = rightSpace;
        }
    }

    public void setLeftSpace(int space) {
        this.leftSpace = space;
    }

    public void setRightSpace(int space) {
        this.rightSpace = space;
    }
}
