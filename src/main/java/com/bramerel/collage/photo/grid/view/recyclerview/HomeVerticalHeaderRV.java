/*
 * A HeaderRecyclerView that intercepts touches only once the tracked pointer has moved past the
 * touch slop along a direction its layout manager can scroll, leaving other moves to child views.
 * Down events record the pointer and its start point; move events compare the offset against
 * touchSlop and defer to RecyclerView's own interception once dragging has begun.
 * setScrollingTouchSlop keeps touchSlop matched to the slop constant passed to RecyclerView.
 */
package com.bramerel.collage.photo.grid.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HomeVerticalHeaderRV extends HeaderRecyclerView {
    /**
     * Pointer and start coordinates of the gesture being tracked, rounded to whole pixels.
     */
    private int activePointerId;
    private int downX;
    private int downY;
    private int touchSlop;

    public HomeVerticalHeaderRV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the default touch slop; setScrollingTouchSlop replaces it with the default or paging
        // slop.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                downX = Math.round(e.getX() + 0.5F);
                downY = Math.round(e.getY() + 0.5F);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over tracking, and its position becomes the new start point.
                activePointerId = e.getPointerId(actionIndex);
                downX = Math.round(e.getX(actionIndex) + 0.5F);
                downY = Math.round(e.getY(actionIndex) + 0.5F);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                int index = e.findPointerIndex(activePointerId);
                // The tracked pointer is not in this event, so nothing is intercepted.
                if (index < 0) {
                    return false;
                }

                int x = Math.round(e.getX(index) + 0.5F);
                int y = Math.round(e.getY(index) + 0.5F);

                // scroll state 1: dragging
                if (getScrollState() == SCROLL_STATE_DRAGGING || getLayoutManager() == null)
                    return super.onInterceptTouchEvent(e);

                int dx = x - downX;
                int dy = y - downY;
                boolean startScroll = false;

                // Example: with canScrollHorizontally() true and canScrollVertically() false, dx 20,
                // dy 30 and touchSlop 8 do not start a scroll, because |dx| is less than |dy|.
                if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop && (getLayoutManager().canScrollVertically() || Math.abs(dx) > Math.abs(dy)))
                    startScroll = true;

                // Vertical counterpart; when both directions scroll, passing the slop on either
                // axis is enough.
                if (getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop && (getLayoutManager().canScrollHorizontally() || Math.abs(dy) > Math.abs(dx)))
                    startScroll = true;

                if (startScroll) {
                    return super.onInterceptTouchEvent(e);
                }
                // Below the slop, or moving along a direction that does not scroll, the children
                // keep the event.
                return false;
            }
        }

        // Other actions, such as up and cancel, go straight to RecyclerView.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);

        ViewConfiguration vc = ViewConfiguration.get(getContext());

        // Any other constant leaves touchSlop as it was.
        switch(slopConstant) {
            case TOUCH_SLOP_DEFAULT: // default touch slop
                touchSlop = vc.getScaledTouchSlop(); break;
            case TOUCH_SLOP_PAGING: // paging touch slop
                touchSlop = vc.getScaledPagingTouchSlop(); break;
        }
    }
}
