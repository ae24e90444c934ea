package com.brinelin.imageeditlibrary;

/**
 * Layouts of the editor screens, each the R field of its name.
 */
public final class LayoutRes {
    // photo editor
    public static final int confirmDialog = R.layout.confirmDialog;
    public static final int dialog_alert = R.layout.dialog_alert;

    // clipboard editor (ClipboardActivity and its panels)
    public static final int dialog_exit = R.layout.clip_dialog_exit;
}
