package com.common.code.util;

import android.app.Activity;

/**
 * The names PuzzleActivity uses for the keyboard helpers of {@link FragmentUtil}.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static boolean isSoftInputVisible(Activity activity) {
        return FragmentUtil.isKeyboardShowing(activity);
    }

    public static void hideSoftInput(Activity activity) {
        FragmentUtil.hideKeyboard(activity);
    }
}
