// Stand-in for the photofilters library's preset filters (the editor's "processed" filter row,
// positions 1-5): each preset is an ImageFilter of colour adjustments.
package com.filter.photofilters;

import com.filter.photofilters.imageprocessors.ImageFilter;

public class SampleFilters {

    public static ImageFilter cool() {
        return new ImageFilter().colorOverlay(0.15f, 40, 90, 200).contrast(1.1f);
    }

    public static ImageFilter warm() {
        return new ImageFilter().colorOverlay(0.15f, 230, 150, 60).brightness(10);
    }

    public static ImageFilter vivid() {
        return new ImageFilter().saturation(1.5f).contrast(1.2f);
    }

    public static ImageFilter fade() {
        return new ImageFilter().contrast(0.75f).brightness(20).saturation(0.7f);
    }

    public static ImageFilter mono() {
        return new ImageFilter().saturation(0f).contrast(1.15f);
    }
}
