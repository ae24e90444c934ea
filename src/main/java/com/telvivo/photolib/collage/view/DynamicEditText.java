/*
 * An edit field that takes focus, selects all its text and asks for the soft keyboard as soon as
 * it is attached to a window, then hides the keyboard when it is detached.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class DynamicEditText extends AppCompatEditText {
    /**
     * Looked up once per instance while the field is constructed, and null-checked before each
     * use.
     */
    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    public DynamicEditText(Context context) {
        super(context);
    }


    /**
     * 当View被绑定到一个窗口时触发
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 主动请求获取焦点
        requestFocus();
        // 选中编辑框的内容，方便用户重新编辑
        if (!Build.MANUFACTURER.equals("vivo")) {
            selectAll();
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, 0);
        }
    }

    /**
     * 当View被从窗口拆离时触发
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (inputMethodManager != null) {
            // The window token is read after the super call, and hiding is keyed to that window.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public DynamicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
