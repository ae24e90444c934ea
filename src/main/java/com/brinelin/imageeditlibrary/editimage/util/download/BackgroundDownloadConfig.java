/*
 * Gives each background pack's download URL, folder and downloaded state by one index shared by
 * downloadUrls and downloadKeys. The first three packs hand both questions to BackgroundResources.
 * The other five build their folder from the base dir plus their key, and count as downloaded only
 * when that folder and a preference under the same key are both present. prepare creates the base
 * dir, the parent that dir assumes for every pack folder.
 */
package com.brinelin.imageeditlibrary.editimage.util.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bramerel.clipboard.BackgroundResources;

import java.io.File;

/**
 * The eight downloadable background packs of the background page. Index order of downloadUrls
 * and downloadKeys: 0 type one, 1 type three, 2 type four (the clipboard's BackgroundResources
 * packs), 3 flower, 4 fruit, 5 geometry, 6 morandi, 7 ornament. A pack counts as downloaded when
 * its folder exists and the download dialog has stored a value under its key.
 */
public class BackgroundDownloadConfig {
    private static final String BASE = "https://resources.example/photo_editor/resource/s20_camera/";

    /**
     * Index i here and in downloadKeys describes the same pack, so a pack is added or moved at the
     * same position in both arrays, and the fixed indices 3 to 7 below must follow that order.
     */
    public static final String[] downloadUrls = {
            BackgroundResources.DOWNLOAD_URLS[0], BackgroundResources.DOWNLOAD_URLS[1], BackgroundResources.DOWNLOAD_URLS[2],
            BASE + "BgFlower.zip", BASE + "BgFruit.zip", BASE + "BgGeometry.zip", BASE + "BgMorandi.zip", BASE + "BgOrnament.zip"};

    public static final String[] downloadKeys = {
            BackgroundResources.NEW_FOLDER_NAMES[0], BackgroundResources.NEW_FOLDER_NAMES[1], BackgroundResources.NEW_FOLDER_NAMES[2],
            "bg_flower", "bg_fruit", "bg_geometry", "bg_morandi", "bg_ornament"};

    /** Makes the packs' base folder, so a download can unpack into it. */
    public static void prepare(Context context) {
        new File(BackgroundResources.getBaseDir(context)).mkdirs();
    }

    private static String dir(Context context, int index) {
        // For index 3 this gives the base dir, a separator and "bg_flower"; the key names the
        // folder as well as the preference entry.
        return BackgroundResources.getBaseDir(context) + File.separator + downloadKeys[index];
    }

    private static boolean isDownloaded(Context context, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only whether a value is stored is checked, not what it is; a folder without the entry,
        // or an entry whose folder was removed, both read as not downloaded.
        return new File(dir(context, index)).exists() && prefs.getString(downloadKeys[index], null) != null;
    }

    /**
     * Types one, three and four take path and readiness from BackgroundResources, so dir and
     * isDownloaded play no part for them.
     */
    public static String getByTypeOnePath(Context context) { return BackgroundResources.getBgTypeOneDir(context); }
    public static String getByTypeThreePath(Context context) { return BackgroundResources.getBgTypeThreeDir(context); }
    public static String getByTypeFourPath(Context context) { return BackgroundResources.getBgTypeFourDir(context); }
    public static String getFlowerPath(Context context) { return dir(context, 3); }
    public static String getFruitPath(Context context) { return dir(context, 4); }
    public static String getGeometryPath(Context context) { return dir(context, 5); }
    public static String getMorandiPath(Context context) { return dir(context, 6); }
    public static String getOrnamentPath(Context context) { return dir(context, 7); }

    public static boolean isByTypeOneDownloaded(Context context) { return BackgroundResources.isBgTypeOneReady(context); }
    public static boolean isByTypeThreeDownloaded(Context context) { return BackgroundResources.isBgTypeThreeReady(context); }
    public static boolean isByTypeFourDownloaded(Context context) { return BackgroundResources.isBgTypeFourReady(context); }
    public static boolean isFlowerDownloaded(Context context) { return isDownloaded(context, 3); }
    public static boolean isFruitDownloaded(Context context) { return isDownloaded(context, 4); }
    public static boolean isGeometryDownloaded(Context context) { return isDownloaded(context, 5); }
    public static boolean isMorandiDownloaded(Context context) { return isDownloaded(context, 6); }
    public static boolean isOrnamentDownloaded(Context context) { return isDownloaded(context, 7); }
}
