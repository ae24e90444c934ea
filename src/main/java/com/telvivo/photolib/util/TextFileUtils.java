package com.telvivo.photolib.util;

import com.common.code.util.FileTextUtils;

/**
 * Reads a text file (template lists, configs) under the names the collage and home screens call;
 * the reading is FileTextUtils'.
 */
public class TextFileUtils {

    public static String readText(String path) {
        return FileTextUtils.readText(path);
    }

    public static String readFile(String path) {
        return FileTextUtils.readText(path);
    }

    public static String read(String path) {
        return FileTextUtils.readText(path);
    }
}
