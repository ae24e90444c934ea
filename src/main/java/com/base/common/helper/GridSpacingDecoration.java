/*
 * Sets the inset around each cell of a RecyclerView grid from the item's adapter position. The
 * column is the position modulo the span count, which assumes every item takes one span. With
 * includeEdge the spacing is split so that every gap, the outer edges included, has the same
 * width. Without it, only grids of 3, 4 or 5 columns get fixed patterns, and any other span count
 * leaves outRect as RecyclerView passed it in.
 */
package com.base.common.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.code.util.DensityUtil;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);  // item position
        // A spanCount of zero makes this modulo throw ArithmeticException, so the constructor's
        // value must be positive.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Each cell's right inset plus the next cell's left inset equals spacing. For
            // spanCount 3 and spacing 30, column 0 gets 30 and 10, column 1 gets 20 and 20, and
            // column 2 gets 10 and 30; integer division truncates when spacing is not a multiple
            // of spanCount.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top inset; later rows rely on the bottom inset of the row
            // above, so vertical gaps are not doubled.
            if (position < spanCount) { // item在第一行
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // 每个 item 下方间距
        } else {
            if (spanCount == 3) {
                if (1 == column) {
                    // Only the middle column is inset sideways, by half the spacing less 2.5 dp on
                    // each side; the two outer columns get no side insets.
                    outRect.left = spacing / 2 - DensityUtil.dp2px(2.5f);
                    outRect.top = spacing / 2;
                    outRect.right = spacing / 2 - DensityUtil.dp2px(2.5f);
                    outRect.bottom = 0;
                } else if (0 == column) {
                    outRect.left = 0;
                    outRect.top = spacing / 2;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (2 == column) {
                    outRect.left = 0;
                    outRect.top = spacing / 2;
                    outRect.right = 0;
                    outRect.bottom = 0;
                }
            } else if (spanCount == 4) {
                // Every column gets half the spacing on its left and the full spacing on top, and
                // only the last column adds half on its right. With spacing 20, each cell sits 10
                // from its neighbour and 10 from both outer edges.
                if (0 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (1 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (2 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (3 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = spacing / 2;
                    outRect.bottom = 0;
                }
            } else if (spanCount == 5) {
                // Same pattern as the four-column case, with column 4 closing the right edge.
                if (0 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (1 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (2 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (3 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else if (4 == column) {
                    outRect.left = spacing / 2;
                    outRect.top = spacing;
                    outRect.right = spacing / 2;
                    outRect.bottom = 0;
                }
            }
        }
    }
}
