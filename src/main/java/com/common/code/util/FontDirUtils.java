package com.common.code.util;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded fonts and their config files (fonts_cfg.txt ...) are kept:
 * &lt;external files dir&gt;/fonts. Fonts whose path starts with "fonts" and lies outside it are
 * read from the assets.
 */
public final class FontDirUtils {

    private FontDirUtils() {
    }

    public static String getFontDir(Context context) {
        File dir = context.getExternalFilesDir("fonts");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "fonts");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getFontDir() {
        return getFontDir(AppInitUtil.getContext());
    }

    public static String getAppPackageName() {
        return AppInitUtil.getContext().getPackageName();
    }
}
