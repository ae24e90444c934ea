/*
 * Holds the ids of the gallery's drawables from the app's R class, under the short names the
 * gallery code uses. Some names keep the style of an underscore name, as in ic_camera_x, and
 * others use camel case.
 */
package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * 图片资源
 */
public final class DrawableRes {
    public static final int favoriteOn = R.drawable.gallery_favorite_on;
    public static final int favoriteOff = R.drawable.gallery_favorite_off;
    /**
     * The tab icons come in pairs: the plain icon and the one whose resource name ends in
     * _selected.
     */
    public static final int imageTabIcon = R.drawable.gallery_tab_image;
    public static final int imageTabAltIcon = R.drawable.gallery_tab_image_selected;
    public static final int folderTabIcon = R.drawable.gallery_tab_folder;
    public static final int folderTabAltIcon = R.drawable.gallery_tab_folder_selected;
    public static final int homeIconDefault = R.drawable.gallery_home_default;
    public static final int homeIconFromHomepage = R.drawable.gallery_home_from_homepage;
    public static final int ic_camera_x = R.drawable.gallery_camera_x;
    public static final int ic_s9_camera = R.drawable.gallery_camera_s9;
    /**
     * Loop, playback and play-icon images also come as pairs of two looks for one control.
     */
    public static final int iconLoopOn = R.drawable.gallery_loop_on;
    public static final int iconLoopOff = R.drawable.gallery_loop_off;
    public static final int iconPlaying = R.drawable.gallery_playing;
    public static final int iconPaused = R.drawable.gallery_paused;
    public static final int image_placeholder = R.drawable.gallery_image_placeholder;
    public static final int playIcon = R.drawable.gallery_play_icon;
    public static final int playIconHidden = R.drawable.gallery_play_icon_hidden;
    public static final int video_play_icon = R.drawable.gallery_video_play;
}
