/*
 * Resolves a uri to a File. A file uri, or one with no scheme, maps directly to its path. A
 * content uri is queried for a readable media store path and its display name. If no readable path
 * is found, the uri's stream is copied into the cache directory under that name. Other schemes, a
 * missing context or a failed copy give null.
 */
package com.common.code.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a shared or picked uri into a readable file.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * A file uri gives its path. A content uri gives the media store's file when it can be read,
     * else its data is copied into the app's cache. Null when none of that works.
     */
    public static File uri2File(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A scheme-less uri, such as one parsed from a bare path, is treated as a file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        Context context = AppInitUtil.getContext();
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            // An exception during the query is printed, and the method still goes on to the copy,
            // with name possibly still null.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex != -1) {
                    String path = cursor.getString(dataIndex);
                    // A null or unreadable path falls through to the copy rather than being
                    // returned.
                    if (path != null && new File(path).canRead()) {
                        return new File(path);
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            // Without a display name, a time-based name such as "uri_" plus the current
            // milliseconds is used.
            name = "uri_" + System.currentTimeMillis();
        }
        // getName keeps only the last segment, so a display name like "a/b.jpg" is written as
        // "b.jpg" in the cache directory. An existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on success and on failure.
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
    }
}
