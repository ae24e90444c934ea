package com.common.code.util;

import android.app.Activity;

/**
 * Called once a search has been sent: the keyboard goes so the results show.
 */
public final class CodeUtils {

    private CodeUtils() {
    }

    public static void onSearch(Activity activity) {
        FragmentUtil.hideKeyboard(activity);
    }
}
