/*
 * Bitmap helpers, several reachable under two or three names that forward to one method. blur
 * shrinks the bitmap, runs boxBlur over its pixel array and scales back. saveBitmap creates the
 * file through FileUtil and closes the stream with its closeQuietly.
 */
package com.common.code.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: blur, crop, copy, resize, decode, render a view, save to a file.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * A blurred copy: the bitmap is scaled by scale (1 keeps its size), blurred with the radius in
     * pixels of that scaled copy (three box passes, close to a gaussian) and scaled back.
     */
    public static Bitmap blur(Bitmap source, float scale, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Math.max keeps at least one pixel for a tiny scale. Example: 1000x800 at scale 0.25
        // gives 250x200, and radius 5 there spans about 20 pixels of the full-size photo.
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        // The copy is a mutable ARGB_8888 bitmap apart from source, so setPixels below never
        // writes into the caller's bitmap, even at scale 1.
        Bitmap working = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 0.5 still blurs, with a 3-pixel window (r = 1).
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[scaledWidth * scaledHeight];
        int[] buffer = new int[pixels.length];
        working.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        // Each pass runs rows from pixels into buffer and columns from buffer back into pixels, so
        // the finished result always ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, scaledWidth, scaledHeight, r, true);
            boxBlur(buffer, pixels, scaledWidth, scaledHeight, r, false);
        }
        working.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        // When the scaled size rounds back to the original, the working copy is already the result
        // and is not scaled again.
        if (scaledWidth == width && scaledHeight == height) {
            return working;
        }
        Bitmap result = Bitmap.createScaledBitmap(working, width, height, true);
        working.recycle();
        return result;
    }

    public static Bitmap blur(Bitmap source, float radius) {
        return blur(source, 1.0f, radius);
    }

    /** One moving-average pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // Primes the sum of the window around position 0; clamping repeats the first pixel r
            // times, e.g. with r = 1 the sum is p0 + p0 + p1.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // >>> 24 reads alpha unsigned, where a signed shift would turn opaque pixels
                // negative; each channel sum stays below 255 times the window, far inside int.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each average, e.g. a sum of 767 over a window of 3
                // gives 255.
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters, so the sum covers i + 1 - r to i + 1 + r; clamping repeats the last
                // pixel at the far edge.
                int pOut = in[index(line, clamp(i - r, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // In a horizontal pass line is the row and i the column; in a vertical pass line is the
        // column and i the row, both in the same row-major array.
        return horizontal ? line * width + i : i * width + line;
    }

    /** The x, y, width, height part of the bitmap; recycle frees the source afterwards. */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(source, x, y, width, height);
        // createBitmap can hand back source itself when the area is the whole bitmap, so source is
        // recycled only when a new bitmap was made.
        if (recycle && result != source && !source.isRecycled()) {
            source.recycle();
        }
        return result;
    }

    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        return cropBitmap(source, x, y, width, height, false);
    }

    public static Bitmap crop(Bitmap source, int x, int y, int width, int height, boolean recycle) {
        return cropBitmap(source, x, y, width, height, recycle);
    }

    /** A mutable ARGB_8888 copy, or null for a missing or recycled bitmap. */
    public static Bitmap copyBitmap(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap copy(Bitmap source) {
        return copyBitmap(source);
    }

    public static Bitmap resize(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadResource(int resId) {
        Context context = AppInitUtil.getContext();
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The view drawn at its current size into a new ARGB_8888 bitmap. */
    public static Bitmap viewToBitmap(View view) {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        return viewToBitmap(view);
    }

    public static Bitmap getViewBitmap(View view) {
        return viewToBitmap(view);
    }

    /** Saves at quality 100, creating the folders; true when the file is written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = FileUtil.getFileByPath(path);
        // A null or blank path fails here. The file is created before compressing, so a failed
        // compress leaves it in place.
        if (!FileUtil.createOrExistsFile(file)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is what compress reports; an IOException from flush gives false instead,
            // and the stream is closed either way.
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, path, format);
    }
}
