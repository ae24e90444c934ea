package com.common.code.util;

/**
 * The name PuzzleActivity uses for {@link FileTextUtils#readText}.
 */
public final class FileIOUtil {

    private FileIOUtil() {
    }

    public static String readString(String path) {
        return FileTextUtils.readText(path);
    }
}
