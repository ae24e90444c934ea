/*
 * Static helpers: one buckets a line segment's angle into one of four direction codes, the other
 * drops duplicate files from a list in place.
 */
package com.telvivo.photolib.util;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DirectionUtils {

    public static int computeDirection(float[] vector) {
        int dir = 0;
        // vector holds x0, y0, x1, y1; for (0,0) to (1,-1) the angle is -45 degrees, giving 2, and
        // (0,0) to (-1,1) gives 135, giving 6.
        double radians = Math.atan2(vector[3] - vector[1], vector[2] - vector[0]);
        float angel = (float) Math.toDegrees(radians);

        if (90 <= angel && angel <= 180) {
            dir = 6;
        } else if (-180 <= angel && angel < -90) {
            dir = 4;
        } else if (-90 <= angel && angel < 0) {
            dir = 2;
        } else if (0 <= angel && angel < 90) {
            dir = 0;
        }

        return dir;
    }

    public static void removeDuplicates(List<File> imagesUrl) {
        // Keeps the first occurrence of each File, in list order, comparing by File.equals.
        Set set = new LinkedHashSet();
        set.addAll(imagesUrl);
        imagesUrl.clear();
        imagesUrl.addAll(set);
    }

}
