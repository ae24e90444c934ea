package com.elder.utils;

import android.content.Context;

import com.common.code.util.FontDirUtils;

/**
 * The name the text panel uses for {@link FontDirUtils#getFontDir(Context)}.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static String getAppDir(Context context) {
        return FontDirUtils.getFontDir(context);
    }
}
