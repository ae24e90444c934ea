package com.brinelin.imageeditlibrary.editimage.download;

/**
 * Names of the downloadable resources that unlock once their file is on disk. The tag list
 * (TagPickerFragment, SyveLorActivity) counts 11 bundled tags (0 to 10) and 11 downloaded ones
 * (11 to 21), indexed by the tag's position in the list.
 */
public class ColorUnlockUtil {

    /** File name of each tag in the tag directory; the bundled ones have none. */
    public static final String[] tagFileNames = {
            "", "", "", "", "", "", "", "", "", "", "",
            "tag7.9.png", "tag9.9.png", "tag10.9.png", "tag11.9.png", "tag12.9.png", "tag13.9.png",
            "tag14.9.png", "tag15.9.png", "tag16.9.png", "tag19.9.png", "tag20.9.png"};

    /** Preference key under which the path of each downloaded tag is stored. */
    public static final String[] tagPrefKeys = new String[tagFileNames.length];

    static {
        for (int i = 0; i < tagPrefKeys.length; i++) {
            tagPrefKeys[i] = "tag_path_" + i;
        }
    }
}
