package com.brinelin.imageeditlibrary.editimage.download;

import android.content.Context;
import android.graphics.Typeface;

import com.common.code.util.FontDirUtils;

import java.io.File;

/**
 * The twelve fonts of the text and tag pages. Slots 0 and 1 are bundled (their names stay empty);
 * slots 2 to 11 are downloaded into the font folder under fontNames and count as downloaded once
 * the file is there.
 */
public class FontManager {
    private static final String BASE = "https://resources.example/posterMake/fonts/";

    public static final String[] fontNames = {"", "",
            "font_2.ttf", "font_3.ttf", "font_4.ttf", "font_5.ttf", "font_6.ttf",
            "font_7.ttf", "font_8.ttf", "font_9.ttf", "font_10.ttf", "font_11.ttf"};

    public static final String[] fontUrls = new String[fontNames.length];

    static {
        for (int i = 0; i < fontNames.length; i++) {
            fontUrls[i] = fontNames[i].isEmpty() ? "" : BASE + fontNames[i];
        }
    }

    public static String getFontDir(Context context) {
        return FontDirUtils.getFontDir(context);
    }

    public static String getFontPath(Context context, int index) {
        return getFontDir(context) + File.separator + fontNames[index];
    }

    public static boolean isFontDownloaded(Context context, int index) {
        return index < 2 || new File(getFontPath(context, index)).isFile();
    }

    /** The slot's typeface, or the default one when its file is missing or unreadable. */
    public static Typeface getTypeface(Context context, int index) {
        if (index < 2 || !isFontDownloaded(context, index)) return Typeface.DEFAULT;
        try {
            return Typeface.createFromFile(getFontPath(context, index));
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface loadTypeface(Context context, int index) {
        return getTypeface(context, index);
    }
}
