package com.elder.utils;

import android.content.Context;

import com.common.code.util.FontDirUtils;

/**
 * The name the text panel uses for {@link FontDirUtils#getFontDir(Context)}.
 */
public final class PathUtil {

    private PathUtil() {
    }

    public static String getDataDir(Context context) {
        return FontDirUtils.getFontDir(context);
    }
}
