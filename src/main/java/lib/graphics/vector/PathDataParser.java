package lib.graphics.vector;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Turns the pathData of a vector drawable (e.g. "M2,2 L22,2 L12,20 Z") into a Path; the parsing is
 * the served androidx PathParser's. Malformed data throws a RuntimeException.
 */
public final class PathDataParser {

    private PathDataParser() {
    }

    public static Path createPath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
