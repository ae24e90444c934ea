package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import com.filter.photofilters.imageprocessors.ImageFilter;

/**
 * The numbered photo filters of the editor and the collage filter rows. Type 0 is the original;
 * each other type is a colour preset, run in plain Java, so the filters are always loaded.
 */
public class PhotoProcessing {

    private static ImageFilter preset(int type) {
        switch ((type - 1) % 12) {
            case 0: return new ImageFilter().saturation(0f).contrast(1.15f);
            case 1: return new ImageFilter().colorOverlay(0.3f, 160, 110, 60).saturation(0.6f);
            case 2: return new ImageFilter().colorOverlay(0.15f, 230, 150, 60).brightness(10);
            case 3: return new ImageFilter().colorOverlay(0.15f, 40, 90, 200).contrast(1.1f);
            case 4: return new ImageFilter().saturation(1.5f).contrast(1.2f);
            case 5: return new ImageFilter().contrast(0.75f).brightness(20).saturation(0.7f);
            case 6: return new ImageFilter().contrast(1.4f);
            case 7: return new ImageFilter().brightness(30);
            case 8: return new ImageFilter().brightness(-30).contrast(1.1f);
            case 9: return new ImageFilter().colorOverlay(0.2f, 220, 80, 160);
            case 10: return new ImageFilter().colorOverlay(0.2f, 60, 200, 120).saturation(1.2f);
            default: return new ImageFilter().saturation(0.4f).colorOverlay(0.1f, 240, 220, 180);
        }
    }

    /** Filters bitmap with the numbered filter; type 0 or less gives bitmap back unchanged. */
    public static Bitmap filterPhoto(Bitmap bitmap, int type) {
        if (bitmap == null || type <= 0) return bitmap;
        return preset(type).processFilter(bitmap);
    }

    public static Bitmap applyFilter(Bitmap bitmap, int type) {
        return filterPhoto(bitmap, type);
    }

    public static boolean isLoaded() {
        return true;
    }
}
