/*
 * ItemTouchHelper callback that lets the user drag items and reports moves and swipes to an
 * ItemActionListener. While an item is picked up it is tinted light gray. On release, its alpha
 * and the background saved at first selection are put back, and an optional ItemClearListener is
 * told. Movement flags allow four drag directions in a grid and up/down otherwise.
 */
package com.telvivo.photolib.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    private ItemActionListener actionListener;

    /**
     * Saved once, from the first item ever selected, and reused for every later item; stays null
     * when that item had no background.
     */
    private Drawable originalBackground = null;

    /**
     * -1 means nothing has been saved yet; the only other value stored is 0, meaning the first
     * selected item had no background drawable.
     */
    private int originalColor = -1;

    private ItemClearListener clearListener;

    /**
     * ItemTouchHelper. RecyclerView还提供了更高级一些的类——ItemTouchHelper，
     * 这个类封装了RecyclerView.ItemDecoration的功能，
     * 也就是说“拖拽”和“侧滑”这些功能在ItemTouchHelper里面就可以帮助我们自动实现。
     */
    public ItemSwipeCallback(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press drag off, a drag begins only when ItemTouchHelper.startDrag is called
        // for a holder.
        return false;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // left | right | up | down
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            // up | down
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        final View holderItemView = viewHolder.itemView;
        if (holderItemView != null) {
            holderItemView.setAlpha(1.0f);
            if (originalBackground != null) {
                // At most one of these two branches runs, since onSelectedChanged stores only one
                // of the two values.
                viewHolder.itemView.setBackgroundDrawable(originalBackground);
            }
            if (originalColor != -1) {
                viewHolder.itemView.setBackgroundColor(originalColor);
            }
        }
        if (clearListener != null) {
            clearListener.onItemCleared(viewHolder);
        }
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is the idle state
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (originalBackground == null && originalColor == -1) {
                if (viewHolder.itemView != null) {
                    Drawable drawable = viewHolder.itemView.getBackground();
                    if (drawable == null) {
                        originalColor = 0;
                    } else {
                        originalBackground = drawable;
                    }
                }
            }
            //长按选中Item的时候开始调用
            if (viewHolder.itemView != null) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        actionListener.onItemMoved(fromPos, toPos);
        // Returning true tells ItemTouchHelper the move is accepted; adapter positions, which can
        // be RecyclerView.NO_POSITION during a pending layout, are passed on unchanged, and
        // reordering the data is left to the listener.
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int position = viewHolder.getAdapterPosition();
        actionListener.onItemSwiped(position);
    }


    public ItemSwipeCallback setClearListener(ItemClearListener clearListener) {
        this.clearListener = clearListener;
        // Returns this so it can be chained onto the constructor.
        return this;
    }

    public interface ItemActionListener {

        void onItemSwiped(int position);

        void onItemMoved(int fromPosition, int toPosition);

    }

    public interface ItemClearListener {

        void onItemCleared(RecyclerView.ViewHolder viewHolder);
    }

}
