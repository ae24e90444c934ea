package com.image.singleselector.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list page one item at a time and keeps the index of the page shown. The
 * optional counter view reads "page/total", starting at 1.
 */
public class ImagePagerSnapHelper extends PagerSnapHelper {
    private int position;
    private RecyclerView attachedView;
    private TextView counterView;

    private final RecyclerView.OnScrollListener pageListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                View snapView = findSnapView(recyclerView.getLayoutManager());
                if (snapView != null) {
                    position = recyclerView.getLayoutManager().getPosition(snapView);
                    updateCounter();
                }
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStartPosition(int position) {
        setPosition(position);
    }

    public int getPosition() {
        return position;
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * Attaching again to the same list only moves it to the current position; the counter may be
     * null. The move jumps next to the page and scrolls the last step, so the list reports its
     * scroll states (the viewer shows the list on the idle state).
     */
    public void attach(RecyclerView recyclerView, TextView counterView) {
        this.counterView = counterView;
        if (attachedView != recyclerView) {
            if (attachedView != null) {
                attachedView.removeOnScrollListener(pageListener);
            }
            attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(pageListener);
            attachedView = recyclerView;
        }
        recyclerView.scrollToPosition(Math.max(position - 1, 0));
        recyclerView.smoothScrollToPosition(position);
        updateCounter();
    }

    private void updateCounter() {
        if (counterView != null && attachedView != null && attachedView.getAdapter() != null) {
            counterView.setText((position + 1) + "/" + attachedView.getAdapter().getItemCount());
        }
    }
}
