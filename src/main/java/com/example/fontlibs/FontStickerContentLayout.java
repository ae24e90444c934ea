/*
 * A FrameLayout that swallows any exception thrown while touch events are dispatched to its
 * children.
 */
package com.example.fontlibs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FontStickerContentLayout extends FrameLayout {
    private String tag = getClass().getName();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only Exception subtypes are caught here; an Error still propagates.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public FontStickerContentLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public FontStickerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontStickerContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
