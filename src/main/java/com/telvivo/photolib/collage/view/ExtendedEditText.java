/*
 * Mirrors each added TextWatcher in a private list, which is created on first add and set back to
 * null once cleared.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * 一个自定义的EditText，只是简单记录下其
 * 注册的所有TextWatcher，并且可以通过clearTextWatchers
 * 一次性删除这些监听器，以避免内存泄漏
 */
public class ExtendedEditText extends AppCompatEditText {
    private ArrayList<TextWatcher> watchers = null;


    public ExtendedEditText(Context context) {
        super(context);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        // The watcher is recorded before it is handed to the base class, so the list tracks every
        // registration.
        super.addTextChangedListener(watcher);
    }

    public void clearTextWatchers() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // Calls the base remove directly, because the override would change the list
                // during this loop and break the iteration.
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // Only the first matching entry is dropped, so a watcher added twice stays listed
            // once.
            int i = watchers.indexOf(watcher);
            if (i >= 0) {
                watchers.remove(i);
            }
        }
        // The base remove runs even for a watcher that was never tracked.
        super.removeTextChangedListener(watcher);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
