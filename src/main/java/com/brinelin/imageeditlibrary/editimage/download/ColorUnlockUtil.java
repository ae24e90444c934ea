package com.brinelin.imageeditlibrary.editimage.download;

import android.content.Context;

import java.io.File;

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

    /** File name of each tag as the editor's tag page downloads it (the same files). */
    public static final String[] names = tagFileNames;

    /** Download address of each tag; the bundled ones have none. */
    public static final String[] urls = new String[tagFileNames.length];

    static {
        for (int i = 0; i < urls.length; i++) {
            urls[i] = tagFileNames[i].isEmpty() ? "" : "https://media-cdn.example/photo_editor/resource/s20_camera/Tags/" + tagFileNames[i];
        }
    }

    // Which tags are on disk, as of the last refresh.
    private static boolean[] unlocked;

    /** The folder the tags are saved in (the same as the story editor's tag picker). */
    public static String getSaveDir(Context context) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + "Tags_new";
    }

    public static String getLocalPath(Context context, int position) {
        return getSaveDir(context) + File.separator + names[position];
    }

    /** Reads again which tags are on disk. */
    public static void refresh(Context context) {
        boolean[] state = new boolean[names.length];
        for (int i = 0; i < state.length; i++) {
            state[i] = names[i].isEmpty() || new File(getLocalPath(context, i)).exists();
        }
        unlocked = state;
    }

    /** A bundled tag, or a downloaded one as of the last refresh (the first call refreshes). */
    public static boolean isUnlocked(Context context, int position) {
        if (unlocked == null) refresh(context);
        return position < unlocked.length && unlocked[position];
    }
}
