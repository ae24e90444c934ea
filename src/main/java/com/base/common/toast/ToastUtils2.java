/*
 * Wraps a platform text toast so that its view runs with a substitute context, and hands the
 * wrapper back as an ordinary Toast. makeText builds the real toast, swaps the context of its view
 * by reflection, then wraps it. The overridden methods forward to that inner toast, so the outer
 * Toast built by super is never shown through show(). The two static helpers instead show one-off
 * toasts from a custom layout near the screen bottom, without the context swap.
 */
package com.base.common.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.photolib.R;

import java.lang.reflect.Field;

/**
 * A toast that survives a window token that is gone by the time it shows: the real toast's view
 * gets a SafeToastContext, whose window manager drops the BadTokenException instead of crashing.
 * Callers keep one instance and change its text (setText) to reuse it.
 */
public class ToastUtils2 extends Toast {

    /**
     * The toast that is really displayed; each overridden method below acts on it, not on this
     * object.
     */
    private final Toast toast;

    private ToastUtils2(Context context, Toast toast) {
        super(context);
        this.toast = toast;
    }

    public static ToastUtils2 makeText(Context context, CharSequence text, int duration) {
        @SuppressLint("ShowToast")
        Toast toast = Toast.makeText(context, text, duration);
        // The swap happens here, before any show, so the view already holds the substitute context
        // when the toast appears; a null view is left alone by guardView.
        guardView(toast.getView(), new SafeToastContext(context, toast));
        return new ToastUtils2(context, toast);
    }

    public static ToastUtils2 makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     * Text toasts have no view of their own from Android 11 on; there is then nothing to guard.
     */
    private static void guardView(View view, Context context) {
        if (view == null) {
            return;
        }
        try {
            // Writes View's private mContext field directly; any failure, such as a missing field
            // or blocked reflective access, is swallowed and leaves the view with its own context.
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, context);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }

    @Override
    public void setText(int resId) {
        toast.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public int getDuration() {
        return toast.getDuration();
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setView(View view) {
        toast.setView(view);
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    public static void showShortToast(Context context, int resId) {
        Toast toast = new Toast(context);
        @SuppressLint("InflateParams")
        View v = View.inflate(context, R.layout.toast_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        tv.setText(resId);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The font is loaded from assets again on every call, and a missing file throws at this
        // line.
        Typeface mFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tv.setTypeface(mFont1);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Lifts the toast above the bottom edge by a sixth of the screen width; on a
        // 1080-pixel-wide screen that is 180 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, screenWidth / 6);
        toast.show();
    }

    /**
     * Same steps as showShortToast, but it takes the text itself instead of a resource id and
     * shows for LENGTH_LONG.
     */
    public static void showLongToast(Context context, String content) {
        Toast toast = new Toast(context);
        @SuppressLint("InflateParams")
        View v = View.inflate(context, R.layout.toast_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        tv.setText(content);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        Typeface mFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tv.setTypeface(mFont1);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        toast.setGravity(Gravity.BOTTOM, 0, screenWidth / 6);
        toast.show();
    }
}
