/*
 * Holds the view ids of the production viewer screen, its share panel and its info and rate
 * dialogs. The info dialog ids are the same R ids that IdRes lists for its info rows. For example,
 * ID_NAME_TEXT and IdRes.infoName are both name_text, and ID_DATE_TEXT also equals
 * IdRes.date_text.
 */
package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * ShowProductionImageActivity 的控件 id
 */
public final class ViewIds {
    /**
     * The loading layout and the recycler view are separate ids.
     */
    public static final int ID_LOADING_LAYOUT = R.id.loading_layout;
    public static final int ID_RECYCLER_VIEW = R.id.recycler_view;
    public static final int ID_BACK_LAYOUT = R.id.back_layout;
    public static final int ID_HOME_BUTTON = R.id.home_button;
    public static final int ID_HOME_ICON = R.id.home_icon;
    public static final int ID_FAVORITE_BUTTON = R.id.favorite_button;
    public static final int ID_FAVORITE_ICON = R.id.favorite_icon;
    public static final int ID_GALLERY_BUTTON = R.id.gallery_button;
    public static final int ID_OPEN_SHARE_BUTTON = R.id.open_share_button;
    public static final int ID_MORE_BUTTON = R.id.more_button;
    public static final int ID_EDIT_BUTTON = R.id.edit_button;
    public static final int ID_INFO_BUTTON = R.id.info_button;
    /**
     * The toolbar's rate button, and also the positive button inside the rate dialog.
     */
    public static final int ID_RATE_BUTTON = R.id.rate_button;
    public static final int ID_ROTATE_ICON = R.id.rotate_icon;
    public static final int ID_PLAY_ICON = R.id.play_icon;

    /**
     * The share panel has one button per named service, plus a general share button and a share
     * menu button, each with its own id.
     */
    public static final int ID_SHARE_PANEL = R.id.share_panel;
    public static final int ID_INSTAGRAM_BUTTON = R.id.instagram_button;
    public static final int ID_TWITTER_BUTTON = R.id.twitter_button;
    public static final int ID_WHATSAPP_BUTTON = R.id.whatsapp_button;
    public static final int ID_FACEBOOK_BUTTON = R.id.facebook_button;
    public static final int ID_LINKEDIN_BUTTON = R.id.linkedin_button;
    /**
     * share_button and share_menu_button are distinct ids, so each needs its own listener.
     */
    public static final int ID_SHARE_BUTTON = R.id.share_button;
    public static final int ID_SHARE_MENU_BUTTON = R.id.share_menu_button;

    // Info dialog
    public static final int ID_NAME_TEXT = R.id.name_text;
    /**
     * The location row is also read as IdRes.infoVideoText, which holds the same id.
     */
    public static final int ID_LOCATION_TEXT = R.id.location_text;
    public static final int ID_DATE_TEXT = R.id.date_text;
    public static final int ID_WIDTH_TEXT = R.id.width_text;
    public static final int ID_HEIGHT_TEXT = R.id.height_text;
    public static final int ID_DURATION_TEXT = R.id.duration_text;
    public static final int ID_SIZE_TEXT = R.id.size_text;
    public static final int ID_PATH_TEXT = R.id.path_text;
    /**
     * Same close_layout id as IdRes.infoClose.
     */
    public static final int ID_CLOSE_LAYOUT = R.id.close_layout;

    // Rate dialog
    public static final int ID_CLOSE_ICON = R.id.close_icon;
    /**
     * title_text is a different id from IdRes.titleText, whose R name is titleText.
     */
    public static final int ID_TITLE_TEXT = R.id.title_text;
    public static final int ID_LATER_TEXT = R.id.later_text;
}
