package com.image.singleselector.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toasts of the gallery screens. The toast's view, where it has one, gets a SafeToast context, so
 * a window token that is gone when the toast shows drops the toast instead of crashing.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        // Text toasts have no view of their own from Android 11 on; there is then nothing to guard.
        if (view != null) {
            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(view, new SafeToast(context, toast));
            } catch (Throwable throwable) {
            }
        }
        return toast;
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
