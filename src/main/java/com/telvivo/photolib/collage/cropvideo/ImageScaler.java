/*
 * Shrinks a thumbnail bitmap so its longer side fits a bound, optionally freeing the original.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.graphics.Bitmap;

public class ImageScaler {

    // Scales src so its longer side equals maxWidth; keeps src if it is already small enough or memory runs out
    public static Bitmap scale(Bitmap src, int maxWidth, boolean recycle) {
        if (src == null)
            return null;

        try {
            final float testWidth;
            final float testHeight;

            // Landscape and square sources are pinned by width, portrait ones by height. For
            // example, 1920x1080 with maxWidth 180 gives a ratio of 1.78 and a target of 180x101.
            float ratio = (float) src.getWidth() / src.getHeight();
            if (ratio >= 1) {
                testWidth = maxWidth;
                testHeight = testWidth / ratio;
            } else {
                testHeight = maxWidth;
                testWidth = ratio * testHeight;
            }

            // Keeps the source when it holds fewer bytes than a 4-byte-per-pixel target, e.g. a
            // 100x50 ARGB_8888 source (20000 bytes) against a 180x90 target (64800).
            if (src.getByteCount() < testWidth * testHeight * 4)
                return src;

            Bitmap dst = Bitmap.createScaledBitmap(src, (int) testWidth, (int) testHeight, true);
            // createScaledBitmap can return the source itself, and recycling it would free the
            // returned bitmap.
            if (dst == src)
                return dst;

            if (recycle && !src.isRecycled())
                src.recycle();

            return dst;
        } catch (OutOfMemoryError e) {
            return src;
        }
    }
}
