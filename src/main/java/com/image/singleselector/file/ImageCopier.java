package com.image.singleselector.file;

/**
 * Tells saved videos from saved images by their path.
 */
public class ImageCopier {

    /**
     * The editors save videos as MP4 only, so a null path or any other extension is an image.
     */
    public static boolean isVideoPath(String path) {
        return path != null && path.toLowerCase().endsWith(".mp4");
    }
}
