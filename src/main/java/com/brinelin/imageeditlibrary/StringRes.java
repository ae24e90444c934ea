package com.brinelin.imageeditlibrary;

/** Strings of the tool screens. */
public final class StringRes {
    public static final int crop_rotate_error = R.string.crop_rotate_error;
    public static final int errorMessage = R.string.error_message;
    public static final int error_tip = R.string.error_tip;
    public static final int image_load_error = R.string.image_load_error;
}
