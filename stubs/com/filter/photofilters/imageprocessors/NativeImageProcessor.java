// Stand-in for the photofilters library's native processor loader: the filters here are plain
// Java (ImageFilter), so they are always available.
package com.filter.photofilters.imageprocessors;

public class NativeImageProcessor {

    public static boolean isLoaded() {
        return true;
    }
}
