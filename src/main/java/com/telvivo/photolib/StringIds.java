/*
 * Names the string resources the photolib screens show, so callers use these fields rather than R.
 */
package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * String ids of the photolib screens.
 */
public final class StringIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int alreadyPurchased = R.string.alreadyPurchased;
    public static final int termsLinkText = R.string.termsLinkText;
    public static final int termsFullText = R.string.termsFullText;
    public static final int exitTip = R.string.pz_exit_tip;
    /**
     * load_failed here and loadError under canvas screens are two separate strings, as are
     * save_success (pz_save_success) and saveSuccess (story_save_success); pick the one that
     * belongs to the screen being changed.
     */
    public static final int load_failed = R.string.pz_load_failed;
    public static final int saveFailed = R.string.pz_save_failed;
    public static final int saveFailedMessage = R.string.pz_save_failed_message;
    public static final int saveTip = R.string.pz_save_tip;
    public static final int save_success = R.string.pz_save_success;

    // Resources of the collage panels (collage-panels).
    public static final int textInputHint = R.string.textInputHint;
    public static final int crop_error = R.string.crop_error;

    // canvas screens
    public static final int loadError = R.string.loadError;

    // frame editor (SyveLorActivity)
    public static final int saveSuccess = R.string.story_save_success;
}
