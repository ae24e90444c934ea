package com.common.code.util;

import android.content.Context;

import java.io.File;

import app.picker.util.PhotoFileUtils;

/**
 * The names PuzzleActivity uses for helpers of {@link FileUtil} and {@link PhotoFileUtils}.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean createOrExistsDir(String path) {
        return FileUtil.createOrExistsDir(path);
    }

    public static boolean deleteAllInDir(String path) {
        return FileUtil.clearDirectory(path);
    }

    public static File newPhotoFile(Context context) {
        return PhotoFileUtils.newPhotoFile(context);
    }
}
