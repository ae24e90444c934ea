package com.image.singleselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The speed-limited list of the photo library, used as the saved-work pager. While double tap is
 * disabled (a page is zoomed in), the list leaves every touch to its page instead of paging.
 */
public class SpeedRecyclerView extends com.telvivo.photolib.util.SpeedRecyclerView {
    private boolean doubleTapEnabled = true;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDoubleTapEnabled(boolean enabled) {
        this.doubleTapEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return doubleTapEnabled && super.onInterceptTouchEvent(e);
    }
}
