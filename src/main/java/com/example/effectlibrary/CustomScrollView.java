/*
 * Horizontal scroll view that passes each scroll-position change to one optional listener, after
 * the base class has handled it. With no listener set, it behaves like a plain
 * HorizontalScrollView.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView
{
    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context)
    {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        super.onScrollChanged(x, y, oldx, oldy);
        // When no listener is set, the change is not reported to anyone.
        if (scrollViewListener != null)
        {
            scrollViewListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener
    {
        void onScrolled(CustomScrollView scrollView, int x, int y,
                        int oldx, int oldy);
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }
}
