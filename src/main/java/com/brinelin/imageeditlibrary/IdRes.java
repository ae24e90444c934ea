package com.brinelin.imageeditlibrary;

/**
 * View ids of the dialogs of the editor screens, each the R field of its name.
 */
public final class IdRes {
    // photo editor
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_ok = R.id.tv_ok;
}
