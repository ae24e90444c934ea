package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * Makes LutFilters from LUT images. A LUT image holds size slices of size x size pixels, one per
 * blue level; inside a slice red grows to the right and green downwards. The slices run left to
 * right, then top to bottom: a square 512 x 512 image holds 8 x 8 slices of 64, a strip 256 x 16
 * holds 16 slices of 16.
 */
public class LutFilterFactory {

    public static LutFilter empty() {
        return new LutFilter(null, 0);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Reads the table from the bitmap; a null bitmap, or one of no LUT shape, gives the empty
         * filter.
         */
        public LutFilter build() {
            if (bitmap == null) {
                return empty();
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = (int) Math.round(Math.cbrt((double) width * height));
            if (size < 2 || (long) size * size * size != (long) width * height || width % size != 0) {
                return empty();
            }
            int columns = width / size;
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] table = new int[size * size * size];
            for (int b = 0; b < size; b++) {
                int left = (b % columns) * size;
                int top = (b / columns) * size;
                for (int g = 0; g < size; g++) {
                    for (int r = 0; r < size; r++) {
                        table[r + size * (g + size * b)] = pixels[(top + g) * width + left + r];
                    }
                }
            }
            return new LutFilter(table, size);
        }
    }
}
