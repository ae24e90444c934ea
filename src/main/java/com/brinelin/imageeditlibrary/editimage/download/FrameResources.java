package com.brinelin.imageeditlibrary.editimage.download;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The downloadable shape frame pack (shape_frame_NN.png and shape_texture_* files). Downloaded
 * when its folder exists and the download dialog stored a value under resourceKeys[0].
 */
public class FrameResources {
    public static final String[] resourceUrls = {
            "https://resources.example/photo_editor/resource/s20_camera/ShapeFrame.zip"};

    public static final String[] resourceKeys = {"shape_frame"};

    public static String getShapeFrameDir(Context context) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + resourceKeys[0];
    }

    /** The folder the frame adapters and FrameHelper read the shape frame files from. */
    public static String getFrameDir(Context context) {
        return getShapeFrameDir(context);
    }

    public static boolean isShapeFrameDownloaded(Context context) {
        return new File(getShapeFrameDir(context)).exists()
                && PreferenceManager.getDefaultSharedPreferences(context).getString(resourceKeys[0], null) != null;
    }
}
