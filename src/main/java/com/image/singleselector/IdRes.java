/*
 * Holds view ids from the app's R class for the gallery screens, grouped under the screen or row
 * layout that each group comment names. Some ids appear under two names. The video info group
 * reuses the photo info dialog's ids, and date_text is also infoDate. A lookup searches only one
 * view tree, so the row and the dialog each find their own view under the same id.
 */
package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * 控件 id
 */
public final class IdRes {
    // ImageProductionActivity
    public static final int normalBar = R.id.normalBar;
    public static final int selectionBar = R.id.selectionBar;
    public static final int titleText = R.id.titleText;
    public static final int scrollTopButton = R.id.scrollTopButton;
    public static final int shareButton = R.id.shareButton;
    public static final int deleteButton = R.id.deleteButton;
    public static final int favoriteButton = R.id.favoriteButton;
    public static final int selectedCountText = R.id.selectedCountText;
    public static final int viewPager = R.id.viewPager;
    public static final int tabStrip = R.id.tabStrip;

    // ImageAdapter and FolderAdapter rows
    public static final int image_thumbnail = R.id.image_thumbnail;
    public static final int image_selected = R.id.image_selected;
    public static final int selection_mask = R.id.selection_mask;
    public static final int video_duration = R.id.video_duration;
    public static final int video_icon = R.id.video_icon;
    /**
     * Same id as infoDate below; a row and the info dialog each resolve it inside their own view
     * tree.
     */
    public static final int date_text = R.id.date_text;
    public static final int folder_cover = R.id.folder_cover;
    public static final int folder_name = R.id.folder_name;
    public static final int folder_count = R.id.folder_count;
    public static final int camera_layout = R.id.camera_layout;
    public static final int camera_icon = R.id.camera_icon;

    // PreviewAdapter page
    public static final int preview_image = R.id.preview_image;

    // VideoActivity
    public static final int videoContainer = R.id.videoContainer;
    public static final int surfaceView = R.id.surfaceView;
    public static final int backButton = R.id.backButton;
    public static final int infoButton = R.id.infoButton;
    public static final int playButton = R.id.playButton;
    public static final int loopButton = R.id.loopButton;
    public static final int seekBar = R.id.seekBar;
    public static final int currentTime = R.id.currentTime;
    public static final int totalTime = R.id.totalTime;
    /**
     * The six speed buttons each have their own id; which rate each one sets is decided where they
     * are handled.
     */
    public static final int speedHalf = R.id.speedHalf;
    public static final int speedThreeQuarter = R.id.speedThreeQuarter;
    public static final int speedNormal = R.id.speedNormal;
    public static final int speedOneQuarter = R.id.speedOneQuarter;
    public static final int speedOneHalf = R.id.speedOneHalf;
    public static final int speedDouble = R.id.speedDouble;

    // Video info dialog (the same rows as the photo info dialog)
    public static final int infoName = R.id.name_text;
    /**
     * Points at the location row's id, not a video-specific one.
     */
    public static final int infoVideoText = R.id.location_text;
    public static final int infoDate = R.id.date_text;
    public static final int infoWidth = R.id.width_text;
    public static final int infoHeight = R.id.height_text;
    public static final int infoDuration = R.id.duration_text;
    public static final int infoSize = R.id.size_text;
    public static final int infoPath = R.id.path_text;
    /**
     * The close control is a layout id, not a button id.
     */
    public static final int infoClose = R.id.close_layout;

    // ImPicViewActivity
    public static final int maskView = R.id.maskView;
    /**
     * maskView and imageView are the two ids looked up on the picture view screen.
     */
    public static final int imageView = R.id.imageView;
}
