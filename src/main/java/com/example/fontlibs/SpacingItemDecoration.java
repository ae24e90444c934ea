/*
 * Adds leftSpacing before the first item and rightSpacing after the last item of a RecyclerView.
 * Every other item gets no extra offset, since RecyclerView clears the rect before asking each
 * decoration.
 */
package com.example.fontlibs;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpacing;
    private int rightSpacing;
    private int spanCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // spanCount is overwritten on every call with the current item count. For example, with 5
        // items position 0 gets the left spacing and position 4 gets the right spacing.
        spanCount = state.getItemCount();

        // A lone item is both first and last, so it gets both spacings.
        if (position == 0 && spanCount == 1) {
            // 处理只有一个 item 的情况
            outRect.left = leftSpacing;
            outRect.right = rightSpacing;
        } else if (position == 0) {
            // 第一个 item，设置左边距
            outRect.left = leftSpacing;
            outRect.right = 0;
        } else if (position == spanCount - 1) {
            // 最后一个 item，设置右边距
            outRect.left = 0;
            outRect.right = rightSpacing;
        }
    }

    // 设置左边距
    public void setLeftSpacing(int leftSpacing) {
        this.leftSpacing = leftSpacing;
    }

    // 设置右边距
    public void setRightSpacing(int rightSpacing) {
        this.rightSpacing = rightSpacing;
    }
}
