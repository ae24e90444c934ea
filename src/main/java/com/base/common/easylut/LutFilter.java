package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * A colour lookup table: every pixel's red, green and blue pick one entry of a size x size x size
 * cube. Alpha is kept. A filter with no table (LutFilterFactory.empty()) leaves the image as it is.
 */
public class LutFilter {

    /** RGB of entry (r, g, b) at r + size * (g + size * b); null for the empty filter. */
    private int[] table;
    private final int size;

    LutFilter(int[] table, int size) {
        this.table = table;
        this.size = size;
    }

    /**
     * Returns a new bitmap with the table applied, or the source itself for the empty filter.
     */
    public Bitmap apply(Bitmap source) {
        int[] lut = table;
        if (lut == null || size < 2) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int max = size - 1;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (((c >> 16) & 0xff) * max + 127) / 255;
            int g = (((c >> 8) & 0xff) * max + 127) / 255;
            int b = ((c & 0xff) * max + 127) / 255;
            pixels[i] = (c & 0xff000000) | (lut[r + size * (g + size * b)] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Drops the table; the filter then leaves images as they are.
     */
    public void release() {
        table = null;
    }
}
