/*
 * Smooth-scrolls one item past position when that item sits at the start or end of the visible
 * window, so its neighbour comes into view. The RecyclerView must have a LinearLayoutManager and
 * an adapter; otherwise the cast or the call throws, and the catch turns the whole call into a
 * no-op.
 */
package com.base.common.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollHelper {

    /**
     * 当目标位于可见区域边缘时，把相邻的 item 滚入视野：
     * ① 目标在首部边缘且未到顶 ⇒ 滚到前一个
     * ② 目标在尾部边缘且未到底 ⇒ 滚到后一个
     */
    public static void scrollToNeighbor(RecyclerView recyclerView, int position)  {
        try {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstView = lm.findFirstVisibleItemPosition();
            int firstCompletelyVisible = lm.findFirstCompletelyVisibleItemPosition();
            int lastVisible = lm.findLastVisibleItemPosition();
            int lastCompletelyVisible = lm.findLastCompletelyVisibleItemPosition();
            int itemCount = recyclerView.getAdapter().getItemCount(); // adapter 总数

            boolean reachedBottom = lastCompletelyVisible == itemCount - 1;      // 右侧/底部
            boolean isTarget = lastVisible == position || lastCompletelyVisible == position;
            boolean atTop = (firstCompletelyVisible == 0);                       // 左侧/顶部
            boolean isFirstTarget = firstView == position || firstCompletelyVisible == position;

            // The start edge is checked first, so an item that is both first and last visible
            // scrolls backward unless the list is already at its top.
            if (!atTop && isFirstTarget) {  // 目标在首部边缘：滚到前一个
                int previous = position - 1;
                recyclerView.smoothScrollToPosition(previous >= 0 ? previous : 0);
            } else if (!reachedBottom && isTarget) {  // 目标在尾部边缘：滚到后一个
                int next = position + 1;
                recyclerView.smoothScrollToPosition(next <= itemCount - 1 ? next : itemCount - 1);
            }
        } catch (Exception e) {
        }
    }
}
