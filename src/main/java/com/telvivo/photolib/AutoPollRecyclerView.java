/*
 * A RecyclerView that scrolls itself one pixel right and one pixel down every 20 ms through a
 * Runnable that posts itself again. startAutoScroll sets both flags and posts the task. The task
 * posts itself again only while both flags are true, so clearing either one ends the loop at the
 * next tick. A touch-down cancels the pending task, while lifting the finger only clears
 * scrollActive. Either way, scrolling resumes only through another startAutoScroll call.
 */
package com.telvivo.photolib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    // autoScrolling: a scroll task is scheduled; scrollActive: the task may keep scrolling
    private boolean scrollActive, autoScrolling;
    AutoScrollTask scrollTask = new AutoScrollTask(this);

    public AutoPollRecyclerView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (autoScrolling) stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (scrollActive) pauseAutoScroll();
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void pauseAutoScroll() {
        scrollActive = false;
    }

    public void startAutoScroll() {
        // Removing any pending task first keeps a second call from leaving two tasks posted, which
        // would double the scroll speed.
        if (autoScrolling) {
            stopAutoScroll();
        }
        scrollActive = true;
        autoScrolling = true;
        postDelayed(scrollTask, 20);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollTask);
    }

    static class AutoScrollTask implements Runnable {
        /**
         * Held weakly so that a pending task does not itself keep the view reachable.
         */
        private final WeakReference<AutoPollRecyclerView> viewRef;

        public AutoScrollTask(AutoPollRecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null && view.autoScrolling && view.scrollActive) {
                view.scrollBy(1, 1);
                view.postDelayed(view.scrollTask, 20);
            }
        }
    }
}
