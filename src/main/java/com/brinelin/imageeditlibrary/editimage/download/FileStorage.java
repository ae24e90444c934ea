package com.brinelin.imageeditlibrary.editimage.download;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The two downloadable overlay filter packs of the filter page: index 0 Art, index 1 Halo. A pack
 * is downloaded when its folder exists and the download dialog stored a value under its folder
 * name.
 */
public class FileStorage {
    public static final String[] downloadUrls = {
            "https://resources.example/photo_editor/resource/s20_camera/ArtFilters.zip",
            "https://resources.example/photo_editor/resource/s20_camera/HaloFilters.zip"};

    public static final String[] folderNames = {"art_filters", "halo_filters"};

    private static String dir(Context context, int index) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + folderNames[index];
    }

    private static boolean isDownloaded(Context context, int index) {
        return new File(dir(context, index)).exists()
                && PreferenceManager.getDefaultSharedPreferences(context).getString(folderNames[index], null) != null;
    }

    public static String getArtFilterPath(Context context) {
        return dir(context, 0);
    }

    public static String getHaloFilterPath(Context context) {
        return dir(context, 1);
    }

    /** The Art pack's folder (FilterThumbAdapter). */
    public static String getDirPath(Context context) {
        return getArtFilterPath(context);
    }

    /** The Halo pack's folder (HaloFilterAdapter). */
    public static String getDirectoryPath(Context context) {
        return getHaloFilterPath(context);
    }

    public static boolean isArtFilterDownloaded(Context context) {
        return isDownloaded(context, 0);
    }

    public static boolean isHaloFilterDownloaded(Context context) {
        return isDownloaded(context, 1);
    }

    public static boolean isDirAvailable(Context context) {
        return isArtFilterDownloaded(context);
    }

    public static boolean isDirectoryAvailable(Context context) {
        return isHaloFilterDownloaded(context);
    }
}
