package com.common.code.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Soft keyboard and activity state helpers for the screens and their panel fragments.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * The keyboard counts as shown when the visible part of the window is shorter than the
     * window's root view by more than the status and navigation bars.
     */
    public static boolean isKeyboardShowing(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int hidden = decorView.getRootView().getHeight() - visible.bottom;
        return hidden > StatusBarUtil.getStatusBarHeight() + NavBarUtil.getNavBarHeight()
                + DensityUtil.dpToPx(50);
    }

    public static boolean isKeyboardShown(Activity activity) {
        return isKeyboardShowing(activity);
    }

    public static boolean isShowing(Activity activity) {
        return isKeyboardShowing(activity);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    public static void dismiss(Activity activity) {
        hideKeyboard(activity);
    }

    /** Shows the keyboard for the focused view, or for the window when nothing has focus. */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /** An activity still able to take UI work: not finishing and not destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }

    /** True once the activity is alive and its window is attached. */
    public static boolean checkReady(Activity activity) {
        return isAlive(activity) && activity.getWindow().getDecorView().isAttachedToWindow();
    }

    /** Runs the fragment transactions still pending, so the panels are in place. */
    public static void prepare(FragmentActivity activity) {
        update(activity);
    }

    public static void update(FragmentActivity activity) {
        if (isAlive(activity) && !activity.getSupportFragmentManager().isStateSaved()) {
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /** The floating window permission is asked for when it is missing (Android 6 and later). */
    public static boolean shouldRequestPermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
    }

    public static void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
