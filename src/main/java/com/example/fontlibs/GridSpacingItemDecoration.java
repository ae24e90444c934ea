/*
 * Sets gap offsets around each grid cell from its column, position % spanCount. With includeEdge,
 * the spacing is split so that the outer edges and inner gutters are equal. Otherwise fixed
 * per-column offsets are used for 3, 4 or 5 columns, and any other span count leaves the offsets
 * as RecyclerView passed them, at zero.
 */
package com.example.fontlibs;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.code.util.DensityUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;  // 列数
    private int spacing;    // 间距
    private boolean includeEdge;  // 是否包含边缘

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1). Its column is then -1, and without
        // includeEdge no branch matches.
        int position = parent.getChildAdapterPosition(view);  // 当前项的位置
        int column = position % spanCount; // 当前项的列位置

        if (includeEdge) {  // 包含边缘情况
            // Example: spanCount 3 and spacing 30 give columns 0, 1, 2 a left of 30, 20, 10 and a
            // right of 10, 20, 30. Adjacent right and left sum to 30, so every gutter and both
            // edges are 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top gap, while every row gets a bottom gap, so rows stay
            // spacing apart.
            if (position < spanCount) {  // 第一行
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {  // 不包含边缘，动态调整每列的间距
            // Three columns: the middle column gets spacing/2 minus 2.5dp on each side and the
            // outer columns get none. Every cell has spacing/2 above and nothing below. Example:
            // spacing 40 with dpToPx(2.5f) of 7 gives 13px on each side of the middle column.
            if (spanCount == 3) {
                if (column == 0) {
                    outRect.left = 0;
                    outRect.top = spacing / 2; // 设置顶部间隙
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 1) {
                    // 中间列
                    outRect.left = (spacing / 2) - DensityUtil.dpToPx(2.5f);
                    outRect.top = spacing / 2;
                    outRect.right = (spacing / 2) - DensityUtil.dpToPx(2.5f); // 和左边一致
                    outRect.bottom = 0;    // 不设置底部间隙
                } else if (column == 2) {
                    // 右边列
                    outRect.left = 0;
                    outRect.top = spacing / 2;
                    outRect.right = 0;
                    outRect.bottom = 0;
                }
            } else if (spanCount == 4) {
                if (column == 0) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing; // 设置顶部间隙
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 1) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;    // 不设置底部间隙
                } else if (column == 2) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 3) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = spacing / 2;
                    outRect.bottom = 0;
                }
            } else if (spanCount == 5) {
                if (column == 0) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing; // 设置顶部间隙
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 1) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;    // 不设置底部间隙
                } else if (column == 2) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 3) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (column == 4) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = spacing / 2;
                    outRect.bottom = 0;
                }
            }
        }
    }
}
