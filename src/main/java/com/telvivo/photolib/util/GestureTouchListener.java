/*
 * Turns taps and long presses on a RecyclerView into calls to two empty hooks, onItemClick and
 * onItemLongClick, passing the ViewHolder under the finger; a subclass overrides the hooks to act
 * on them.
 */
package com.telvivo.photolib.util;

import androidx.core.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Feeds every event to the gesture detector in both onTouchEvent and onInterceptTouchEvent. Since
 * onInterceptTouchEvent always returns false, this listener only observes events.
 */
public class GestureTouchListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;

    private GestureDetectorCompat gestureDetector;

    public GestureTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new TapGestureListener());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    /**
     * Empty by default; called from onLongPress with the holder of the pressed child.
     */
    public void onItemLongClick(RecyclerView.ViewHolder holder) {

    }

    /**
     * Empty by default; called on single tap up, so it fires without waiting to rule out a double
     * tap.
     */
    public void onItemClick(RecyclerView.ViewHolder holder) {

    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // A press that lands between items, where findChildViewUnder returns null, calls no hook.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
                onItemLongClick(childViewHolder);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Same lookup as onLongPress: the touch point, in RecyclerView coordinates, picks the
            // child, and a tap between items calls nothing.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
                onItemClick(childViewHolder);
            }
            // Returns true even when no child was hit.
            return true;
        }
    }
}
