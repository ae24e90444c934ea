/*
 * Writes a folder and everything under it into one zip file at zipPath, replacing any file already
 * there. zipFolder checks that the folder exists, opens the zip stream and passes the folder to
 * addEntry. addEntry calls itself for each child, adding a name ending in "/" for every directory
 * and streaming every file in 8 KB chunks. The zip stream is closed in a finally block, so a
 * failed read still releases the output file.
 */
package com.elder.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip whose entries start with the folder's name, the layout
 * {@link com.common.code.util.ZipExtractor} unpacks.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static void zipFolder(String folderPath, String zipPath) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            throw new IOException("missing " + folderPath);
        }
        // The stream is opened only after the existence check, so a missing folder leaves no empty
        // zip behind.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // Names are rooted at the folder's own name: folder /a/b holding c.txt gives the
            // entries "b/" and "b/c.txt".
            addEntry(out, folder, folder.getName());
        } finally {
            out.close();
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            // listFiles gives null for an unreadable directory; only its own entry is then
            // written. Children are added in listFiles order, unsorted.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    addEntry(out, child, entryName + "/" + child.getName());
                }
            }
            // Without this return, the directory would fall through and be opened as a file.
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // If a read throws, the entry stays open and the exception reaches zipFolder, whose
            // finally closes the zip.
            in.close();
        }
        out.closeEntry();
    }
}
