package com.image.singleselector.file;

/**
 * Path checks of the album loader: which paths name a folder and which files the gallery shows.
 */
public class ImageFilter {
    private static final String[] SUPPORTED_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif", ".mp4"};

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Photos and the saved videos, by file extension, in any case.
     */
    public static boolean isSupported(String path) {
        if (!isNotEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(java.util.Locale.ROOT);
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
