/*
 * Shows toasts on the application context, on the main thread whatever thread calls.
 */
package com.common.code.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread, shown on the main thread with the application context.
 */
public final class ToastUtils {

    /**
     * Created on the main looper when the class loads, so every post runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(final CharSequence text) {
        final Context context = AppInitUtil.getContext();
        // With no application context or no text, nothing is shown and no error is raised.
        if (context == null || text == null) {
            return;
        }
        // On the main thread the toast is shown at once, without going through the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showShort(CharSequence text) {
        show(text);
    }
}
