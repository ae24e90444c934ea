package com.common.code.util;

/**
 * The names PuzzleActivity uses for folder helpers of {@link FileUtil}.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean createOrExistsDir(String path) {
        return FileUtil.createOrExistsDir(path);
    }

    public static boolean deleteAllInDir(String path) {
        return FileUtil.clearDirectory(path);
    }
}
