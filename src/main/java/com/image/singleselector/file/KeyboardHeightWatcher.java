package com.image.singleselector.file;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: when the visible part of the window shrinks
 * by more than a quarter of its height the keyboard counts as shown, with that height; when it
 * grows back, as hidden.
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private OnKeyboardListener listener;
    private int keyboardHeight;

    public KeyboardHeightWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight() - visible.bottom;
        boolean shown = height > rootView.getHeight() / 4;
        if (shown && keyboardHeight == 0) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        } else if (!shown && keyboardHeight != 0) {
            int last = keyboardHeight;
            keyboardHeight = 0;
            if (listener != null) {
                listener.onKeyboardHidden(last);
            }
        }
    }

    public interface OnKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
