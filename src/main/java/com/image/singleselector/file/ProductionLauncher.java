package com.image.singleselector.file;

import android.app.Activity;

import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

public class ProductionLauncher {
    public static ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Set once AlbumLoader has read the saved favourites (favorite_table) into selectedImages.
     */
    public static boolean favoritesRead;
    /**
     * Name of the folder the gallery shows; the gallery and the viewer return to it.
     */
    public static String cachedPath;

    public static void launchProduction(Activity context, int maxSelectNum, boolean showCamera, int requestCode, String type) {
        ImageProductionActivity.start2(context, maxSelectNum, showCamera, requestCode, type);
    }
}
