/*
 * A colour picker view that passes each colour it reports to an optional listener. The superclass
 * handles every touch first, and only then is getColor read and sent on.
 */
package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The story editor's colour picker view, telling a listener each colour it picks up.
 */
public class AbsorbColorView extends com.bramerel.syvelor.storylibrary.view.AbsorbColorView {
    private OnAbsorbColorListener listener;

    public interface OnAbsorbColorListener {
        void onColorAbsorbed(int color);
    }

    public AbsorbColorView(Context context) {
        super(context);
    }

    public AbsorbColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsorbColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAbsorColorListener(OnAbsorbColorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Called for every touch event, moves and lifts included, even when the colour did not
        // change.
        if (listener != null) listener.onColorAbsorbed(getColor());
        return handled;
    }
}
