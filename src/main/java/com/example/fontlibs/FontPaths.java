/*
 * Builds absolute paths under the app's external files directory, where a fontsConfig folder and a
 * fonts folder share the same CoolVideoEditor root.
 */
package com.example.fontlibs;

import android.content.Context;

import java.io.File;

public class FontPaths {
    /**
     * 获取字体配置文件存储目录
     */
    public static String getFontsConfigDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator
                + "CoolVideoEditor"  // 根目录
                + File.separator
                + "fontsConfig";  // 字体配置目录
    }

    /**
     * 获取字体文件存储目录
     */
    public static String getFontsDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator
                + "CoolVideoEditor"  // 根目录
                + File.separator
                + "fonts";  // 字体目录
    }

    /**
     * 获取字体文件路径
     */
    public static String getFontFilePath(Context context, int id, String fontPath) {
        // Appends fontPath to the fonts directory; for example "a.ttf" gives getFontsDir(context)
        // + File.separator + "a.ttf". Nothing is created on disk here.
        return getFontsDir(context) + File.separator + fontPath;
    }
}
