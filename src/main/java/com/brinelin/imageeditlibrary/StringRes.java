package com.brinelin.imageeditlibrary;

/** Strings of the tool screens. */
public final class StringRes {
    public static final int cutout_failed = R.string.cutout_failed;
    public static final int error_message = R.string.tools_error_message;
    public static final int imageLoadFailed = R.string.image_load_failed;
    public static final int load_failed = R.string.load_failed;
    public static final int networkUnavailable = R.string.network_unavailable;
    public static final int open_failed = R.string.open_failed;
    public static final int rewardNotReady = R.string.reward_not_ready;
    public static final int saveFailed = R.string.save_failed;
}
