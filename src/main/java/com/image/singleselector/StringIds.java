/*
 * Holds string ids from the app's R class for the gallery. Many ids appear under more than one
 * name. folder_selected, special_folder_name and specialFolderName all point at
 * gallery_folder_selected, and each info label exists both as xLabel and as labelX. Changing the
 * text behind one of these names changes every alias.
 */
package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * 字符串资源
 */
public final class StringIds {
    public static final int defaultTitle = R.string.gallery_default_title;
    public static final int folder_selected = R.string.gallery_folder_selected;
    public static final int folder_all = R.string.gallery_folder_all;
    public static final int folder_gallery = R.string.gallery_folder_gallery;
    /**
     * Counts use a one/many pair of plain string resources, not a plurals resource, so the caller
     * picks one of the pair by the count.
     */
    public static final int folder_count_one = R.string.gallery_folder_count_one;
    public static final int folder_count_many = R.string.gallery_folder_count_many;
    /**
     * Text for a folder with no items; special folders have their own three strings below.
     */
    public static final int folder_empty = R.string.gallery_folder_empty;
    /**
     * The favourites folder: the one AlbumLoader builds from ProductionLauncher.selectedImages.
     */
    public static final int special_folder_name = R.string.gallery_folder_selected;
    /**
     * A third name for gallery_folder_selected, next to folder_selected and special_folder_name.
     */
    public static final int specialFolderName = R.string.gallery_folder_selected;
    public static final int special_folder_count_one = R.string.gallery_special_folder_count_one;
    public static final int special_folder_count_many = R.string.gallery_special_folder_count_many;
    public static final int special_folder_empty = R.string.gallery_special_folder_empty;
    public static final int selectedSuffix = R.string.gallery_selected_suffix;
    public static final int shareTitle = R.string.gallery_share_title;
    public static final int deleteMessage = R.string.gallery_delete_message;
    /**
     * Three delete prompts: a general one, and one each for an image and a video.
     */
    public static final int deleteImageMessage = R.string.gallery_delete_image_message;
    public static final int deleteVideoMessage = R.string.gallery_delete_video_message;
    public static final int positiveLabel = R.string.gallery_positive_label;
    public static final int negativeLabel = R.string.gallery_negative_label;
    public static final int noImageMessage = R.string.gallery_no_image;
    /**
     * unknownLocation is the text of a missing location; locationLabel is its heading.
     */
    public static final int unknownLocation = R.string.gallery_unknown_location;
    public static final int locationLabel = R.string.gallery_location_label;

    /**
     * The label names in this group and the next share the same seven ids.
     */
    public static final int nameLabel = R.string.gallery_name_label;
    public static final int dateLabel = R.string.gallery_date_label;
    public static final int widthLabel = R.string.gallery_width_label;
    public static final int heightLabel = R.string.gallery_height_label;
    public static final int durationLabel = R.string.gallery_duration_label;
    public static final int sizeLabel = R.string.gallery_size_label;
    public static final int pathLabel = R.string.gallery_path_label;

    /**
     * Repeats the group above in labelX order, each with the same id as its xLabel twin.
     */
    public static final int labelName = R.string.gallery_name_label;
    public static final int labelDate = R.string.gallery_date_label;
    public static final int labelWidth = R.string.gallery_width_label;
    public static final int labelHeight = R.string.gallery_height_label;
    public static final int labelDuration = R.string.gallery_duration_label;
    public static final int labelSize = R.string.gallery_size_label;
    public static final int labelPath = R.string.gallery_path_label;
}
