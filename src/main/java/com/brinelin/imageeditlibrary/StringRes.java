/*
 * Gives each string resource of the tool screens a Java name, so callers can resolve it with
 * getString. Each constant is copied from one R field when the class initializes, so it holds a
 * resource id, not text. Most constants share the name of their resource. The later groups map
 * onto prefixed resources such as clip_, pe_, tools_ and share_, and one maps to a string array.
 * Two constants can hold the same id, as saveFailed and save_failed do.
 */
package com.brinelin.imageeditlibrary;

/** Strings of the tool screens. */
public final class StringRes {
    /**
     * In this run each name matches its resource name one to one. So camelCase and snake_case
     * pairs such as edit_error and editError point at separate resources.
     */
    public static final int crop_rotate_error = R.string.crop_rotate_error;
    /**
     * errorMessage resolves to R.string.error_message. The constant named error_message further
     * down points at tools_error_message instead, so the two names give different resources.
     */
    public static final int errorMessage = R.string.error_message;
    public static final int error_tip = R.string.error_tip;
    public static final int image_load_error = R.string.image_load_error;
    public static final int adjust = R.string.adjust;
    public static final int background = R.string.background;
    public static final int blur = R.string.blur;
    public static final int border = R.string.border;
    public static final int clipboard = R.string.clipboard;
    public static final int crop = R.string.crop;
    public static final int cropFailed = R.string.cropFailed;
    public static final int deleteFailed = R.string.deleteFailed;
    public static final int deviceNotSupported = R.string.deviceNotSupported;
    public static final int discardMessage = R.string.discardMessage;
    public static final int doodle = R.string.doodle;
    public static final int doodleSaveEmpty = R.string.doodleSaveEmpty;
    public static final int downloadComplete = R.string.downloadComplete;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloadUnavailable = R.string.downloadUnavailable;
    public static final int download_finished = R.string.download_finished;
    public static final int downloading = R.string.downloading;
    public static final int editError = R.string.editError;
    public static final int editFailed = R.string.editFailed;
    public static final int edit_error = R.string.edit_error;
    public static final int edit_failed = R.string.edit_failed;
    public static final int edit_title_default = R.string.edit_title_default;
    public static final int edit_title_template = R.string.edit_title_template;
    public static final int effect = R.string.effect;
    public static final int error_occurred = R.string.error_occurred;
    public static final int failedtoadjust = R.string.failedtoadjust;
    public static final int filter = R.string.filter;
    public static final int filterErrorMessage = R.string.filterErrorMessage;
    public static final int flare = R.string.flare;
    public static final int frame = R.string.frame;
    public static final int imageLoadFailed = R.string.imageLoadFailed;
    public static final int imageUnavailable = R.string.imageUnavailable;
    public static final int image_path_empty = R.string.image_path_empty;
    public static final int loadFailedMessage = R.string.loadFailedMessage;
    public static final int load_error = R.string.load_error;
    public static final int load_failed = R.string.load_failed;
    public static final int mirror = R.string.mirror;
    public static final int mosaic = R.string.mosaic;
    public static final int networkError = R.string.networkError;
    public static final int networkUnavailable = R.string.networkUnavailable;
    /**
     * network_unavailable, networkUnavailable, no_network and noNetworkMessage are four distinct
     * ids. Editing the text behind one leaves the others unchanged.
     */
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int noNetworkMessage = R.string.noNetworkMessage;
    public static final int no_image = R.string.no_image;
    public static final int no_network = R.string.no_network;
    public static final int openFailed = R.string.openFailed;
    public static final int preview_degraded = R.string.preview_degraded;
    public static final int rotate = R.string.rotate;
    public static final int saveFailedMessage = R.string.saveFailedMessage;
    public static final int save_failed = R.string.save_failed;
    public static final int sendButtonName = R.string.sendButtonName;
    public static final int sticker = R.string.sticker;
    public static final int stickerAdded = R.string.stickerAdded;
    public static final int stickerExists = R.string.stickerExists;
    public static final int stickerFirstShowTip = R.string.stickerFirstShowTip;
    public static final int stickerNotSupported = R.string.stickerNotSupported;
    /**
     * sticker_added and stickerAdded are separate resources, as are sticker_first_tip and
     * stickerFirstShowTip. Pick the one the screen in question already uses.
     */
    public static final int sticker_added = R.string.sticker_added;
    public static final int sticker_already_added = R.string.sticker_already_added;
    public static final int sticker_delete_failed = R.string.sticker_delete_failed;
    public static final int sticker_first_tip = R.string.sticker_first_tip;
    public static final int sticker_not_found = R.string.sticker_not_found;
    public static final int tag = R.string.tag;
    public static final int tagHint = R.string.tagHint;
    public static final int text = R.string.text;
    public static final int tilt_shift = R.string.tilt_shift;
    public static final int vignette = R.string.vignette;
    /**
     * downloadError keeps the same-name rule even though it sits after the alphabetical run.
     */
    public static final int downloadError = R.string.downloadError;

    // photo editor (promo dialogs)
    public static final int resolutionOriginal = R.string.resolutionOriginal;
    /**
     * Each resolution constant maps to a resource of the same name.
     */
    public static final int resolutionRecommended = R.string.resolutionRecommended;
    public static final int resolutionReduced = R.string.resolutionReduced;
    public static final int resolutionUpscaled = R.string.resolutionUpscaled;
    public static final int rewardNotReady = R.string.rewardNotReady;
    public static final int cutout_failed = R.string.cutout_failed;
    /**
     * The Java name and the resource name differ here. Looking up error_message in the resource
     * files finds the id behind errorMessage, not this one.
     */
    public static final int error_message = R.string.tools_error_message;
    /**
     * open_failed and openFailed are distinct ids with distinct resources.
     */
    public static final int open_failed = R.string.open_failed;
    /**
     * saveFailed and save_failed both take R.string.save_failed, so they are equal ints and give
     * the same text.
     */
    public static final int saveFailed = R.string.save_failed;

    // clipboard editor (ClipboardActivity and its panels)
    public static final int exit_tip = R.string.clip_exit_tip;
    /**
     * From here on, the Java names drop the clip_ prefix of their resources. For example,
     * frameLoadFailed reads clip_frame_load_failed.
     */
    public static final int frameLoadFailed = R.string.clip_frame_load_failed;
    public static final int genericError = R.string.clip_generic_error;
    public static final int load_image_failed = R.string.clip_load_image_failed;
    public static final int no_size_selected = R.string.clip_no_size_selected;
    public static final int operationFailed = R.string.clip_operation_failed;
    /**
     * Holds an R.array id, not a string id. Read it with getStringArray rather than getString.
     */
    public static final int swatchSlotWords = R.array.clip_swatch_slot_words;
    // SavePathDialog
    public static final int confirm = R.string.clip_confirm;
    // photo editor pages
    public static final int stickerNotFound = R.string.pe_sticker_not_found;
    // photo editor core
    public static final int pe_loading_message = R.string.pe_loading_message;
    /**
     * saved_to_gallery reads share_saved_to_gallery, so the text lives with the share strings, not
     * the pe_ ones.
     */
    public static final int saved_to_gallery = R.string.share_saved_to_gallery;
}
