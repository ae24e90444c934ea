/*
 * Reads and writes whole text files through FileUtil's path and folder helpers, always as UTF-8;
 * readFile and the two-argument writes are shorter forms, and the latter never append.
 */
package com.common.code.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files (JSON configs, drafts, logs) as UTF-8.
 */
public final class FileTextUtils {

    private FileTextUtils() {
    }

    /** The file's text with its line breaks, or null when it can't be read. */
    public static String readText(String path) {
        File file = FileUtil.getFileByPath(path);
        // A null or blank path, a missing file or a folder gives null; an empty file gives an
        // empty text.
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Chunks of 8192 chars keep the text exactly, line breaks included, unlike reading
            // line by line.
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.closeQuietly(reader);
        }
    }

    public static String readFile(String path) {
        return readText(path);
    }

    /** Writes the text, creating the file and its folders; append adds to the end. */
    public static boolean writeText(String path, String content, boolean append) {
        File file = FileUtil.getFileByPath(path);
        // Null content fails before any file is created. With append false an existing file is
        // truncated; with true the text goes after its last byte.
        if (content == null || !FileUtil.createOrExistsFile(file)) {
            return false;
        }
        Writer writer = null;
        // Any IOException while opening or writing gives false, and the writer is closed in
        // finally either way.
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.closeQuietly(writer);
        }
    }

    public static boolean writeText(String path, String content) {
        return writeText(path, content, false);
    }

    public static boolean writeFile(String path, String content) {
        return writeText(path, content, false);
    }
}
