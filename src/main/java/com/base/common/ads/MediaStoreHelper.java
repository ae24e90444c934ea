/*
 * Connects file paths with MediaStore content URIs for images and videos. It turns content and
 * document URIs back into file paths. It finds the MediaStore row for a path, or inserts one, and
 * on API 29+ opens shared images through a content resolver instead of the file path. The bitmap
 * loaders first get a URI from getImageUri, then open a descriptor, decode the image, and rotate
 * it by the EXIF angle from BitmapLoader. saveImageAndScan inserts a row and then passes the path
 * to MediaScanTrigger, whose callbacks connect, scan and disconnect. Most failures are caught and
 * come back as null or false.
 */
package com.base.common.ads;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.OutputStream;

/**
 * Helper for MediaStore operations supporting different Android storage APIs.
 */
public class MediaStoreHelper {

    /**
     * Register an image file with the media library and trigger a scan
     */
    public static void saveImageAndScan(Context context, String path) {
        try {
            // An empty path or a null context returns at once, so no row is inserted and no scan
            // starts.
            if (TextUtils.isEmpty(path) || context == null) {
                return;
            }
            ContentValues values = new ContentValues(2);
            // The MIME subtype comes from the file suffix. For example, "/sdcard/a/pic.png" gives
            // "image/png", and a path with no suffix falls back to "image/jpeg".
            String extension = getExtension(path);
            values.put("mime_type", "image/" + (TextUtils.isEmpty(extension) ? "jpeg" : extension));
            values.put("_data", path);
            // Setting the _data column registers the existing file by its path. If the insert
            // throws, the catch below still starts a scan for the same path.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The constructor connects by itself and no reference is kept, so the connection
            // callbacks carry the work from here.
            new MediaScanTrigger(context, path);
        } catch (Exception e) {
            new MediaScanTrigger(context, path);
        }
    }

    /**
     * Queries only the _data column and returns the first row's value. It returns null when the
     * cursor is null or empty, or when any step throws.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try {
            Cursor cursor = null;
            String[] projection = {"_data"};
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                }
            } catch (Exception e) {
                // On a query error the cursor is closed before the method falls through to return
                // null.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * API 19 is where DocumentsContract first appeared. Older releases have only plain content
     * URIs, so they go straight to the _data query.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 19) {
            return getPathFromDocumentUri(context, uri);
        }
        return getPathFromUriLegacy(context, uri);
    }

    /**
     * Returns the text after the last '.' (character 46). For example, "a/b.jpg" gives "jpg". A
     * null or empty path, a path with no dot, or a trailing dot such as "a/b." gives "".
     */
    public static String getExtension(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }
        int dotIndex = path.lastIndexOf(46);
        return (dotIndex <= -1 || dotIndex >= path.length() - 1) ? "" : path.substring(dotIndex + 1);
    }

    public static Uri getImageUri(Context context, String path) {
        try {
            Cursor query = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{""}, "_data=? ", new String[]{path}, null);
            if (query != null && query.moveToFirst()) {
                int id = query.getInt(query.getColumnIndex(""));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                // The cursor is closed before the built URI is returned, and in the no-match case
                // below as well.
                query.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
            if (query != null) {
                query.close();
            }
            // Only a file that exists gets registered, so a path to a missing file yields null
            // rather than a new row.
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Document URIs are handled by provider authority. Media documents carry a "type:id" document
     * id, and downloads documents carry a numeric id appended to the public downloads URI. Other
     * content URIs query _data directly, and file URIs return their own path. Any other URI, or
     * any exception, yields null.
     */
    @SuppressLint({"NewApi"})
    private static String getPathFromDocumentUri(Context context, Uri uri) {
        String path = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if (isMediaDocument(uri)) {
                    // Takes the part after the first colon, so "image:42" gives "42". An id with
                    // no colon throws, and the outer catch leaves path null.
                    String id = documentId.split(":")[1];
                    String[] selectionArgs = {id};
                    path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "", selectionArgs);
                }else if (isDownloadsDocument(uri)) {
                    // Long.valueOf throws on a non-numeric document id, which the outer catch
                    // turns into null.
                    path = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = queryDataColumn(context, uri, null, null);
            } else if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            }
        } catch (Exception e) {
        }
        return path;
    }

    private static String getPathFromUriLegacy(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    public static Uri getVideoUri(Context context, String path) {
        try {
            Cursor query = context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{""}, "_data=? ", new String[]{path}, null);
            if (query != null && query.moveToFirst()) {
                int id = query.getInt(query.getColumnIndex(""));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                query.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
            if (query != null) {
                query.close();
            }
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * On API 29+, a path that contains the app's package name and is not in the public picture
     * directory (as BitmapLoader decides) counts as app storage and is checked with File.exists.
     * Any other path is probed by opening a descriptor on its MediaStore URI, and the result is
     * true when one opens. Before API 29 only File.exists is used.
     */
    public static boolean canAccessFile(Context context, String path) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (path.contains(context.getPackageName()) && !BitmapLoader.isInPublicPictureDir(path)) {
                return new File(path).exists();
            }
            ParcelFileDescriptor pfd = null;
            try {
                // getImageUri may insert a MediaStore row for an existing file that has none, so
                // this check can add an entry as a side effect.
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(getImageUri(context, path), "");
                if (pfd != null && pfd.getFileDescriptor() != null) {
                    try {
                        // The descriptor is only a probe, so a failure while closing it still
                        // reports the file as accessible.
                        pfd.close();
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e2) {
                    }
                }
                return false;
            } catch (Exception e3) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e) {
                    }
                }
                return false;
            } catch (Throwable th) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e4) {
                    }
                }
                throw th;
            }
        }
        return new File(path).exists();
    }

    /**
     * Returns true as soon as str contains any entry of keywords. A null str throws inside the try
     * and gives false.
     */
    public static boolean containsSkipMarker(String str) {
        try {
            String[] keywords = {"", ""};
            for (String substring : keywords) {
                if (str.contains(substring)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Follows the same contains loop as containsSkipMarker over a longer keyword list. It also
     * returns false for a null str.
     */
    public static boolean containsExcludedMarker(String str) {
        try {
            String[] keywords = {"", "", "", "", "", "", "", "", "", "", "", ""};
            for (String substring : keywords) {
                if (str.contains(substring)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Opens the image through its MediaStore URI rather than its path, decodes it, then rotates it
     * by the EXIF angle read from the path. It returns null if no descriptor opens or if anything
     * throws. The descriptor is closed on the success path, on the exception path and before a
     * rethrow.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        ParcelFileDescriptor pfd = null;
        Bitmap bitmap = null;
        try {
            pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(getImageUri(context, path), "");
            if (pfd != null && pfd.getFileDescriptor() != null) {
                // Decodes at full resolution with default options.
                Bitmap decoded = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                // The rotation is read by path, separately from the descriptor used for decoding.
                int rotation = BitmapLoader.readExifRotation(context, path);
                bitmap = BitmapLoader.rotateBitmap(rotation, decoded);
            }
            if (pfd == null) {
                return bitmap;
            }
            try {
                pfd.close();
                return bitmap;
            } catch (Exception e) {
                return bitmap;
            }
        } catch (Exception e3) {
            if (pfd == null) {
                return null;
            }
            try {
                pfd.close();
                return null;
            } catch (Exception e) {
                return null;
            }
        } catch (Throwable th) {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }

    /**
     * Follows the same flow as loadBitmap but passes options to the decoder. For example,
     * inSampleSize 4 decodes a 4000x3000 image as 1000x750 before rotation.
     */
    public static Bitmap loadBitmapWithOptions(Context context, String path, BitmapFactory.Options options) {
        ParcelFileDescriptor pfd = null;
        Bitmap bitmap = null;
        try {
            pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(getImageUri(context, path), "");
            if (pfd != null && pfd.getFileDescriptor() != null) {
                Bitmap decoded = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                int rotation = BitmapLoader.readExifRotation(context, path);
                bitmap = BitmapLoader.rotateBitmap(rotation, decoded);
            }
            if (pfd == null) {
                return bitmap;
            }
            try {
                pfd.close();
                return bitmap;
            } catch (Exception e) {
                return bitmap;
            }
        } catch (Exception e3) {
            if (pfd == null) {
                return null;
            }
            try {
                pfd.close();
                return null;
            } catch (Exception e) {
                return null;
            }
        } catch (Throwable th) {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }

    /**
     * Save bitmap to DCIM folder
     */
    public static boolean saveJpegToGallery(Context context, Bitmap image, String fileName, String folderName) {
        // Inserts a row with a display name and a relative path of DCIM/<folderName>, so
        // folderName "Edits" lands in DCIM/Edits. It then writes the bitmap as JPEG at quality 100
        // into a stream opened on the new URI. Any exception returns false.
        try {
            android.content.ContentValues contentValues = new android.content.ContentValues();
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM" + File.separator + folderName);
            Uri imagePath = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream outputStream = context.getApplicationContext().getContentResolver().openOutputStream(imagePath);
            image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save bitmap as PNG to DCIM folder
     */
    public static boolean savePngToGallery(Context context, Bitmap image, String fileName, String folderName) {
        // Works like saveJpegToGallery but encodes PNG. PNG is lossless, so the quality value 100
        // has no effect on the output.
        try {
            android.content.ContentValues contentValues = new android.content.ContentValues();
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            contentValues.put(android.provider.MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM" + File.separator + folderName);
            Uri imagePath = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream outputStream = context.getApplicationContext().getContentResolver().openOutputStream(imagePath);
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Owns one MediaScannerConnection for one path. The constructor connects,
     * onMediaScannerConnected asks for the scan, and onScanCompleted disconnects, so the whole job
     * runs through these callbacks.
     */
    public static class MediaScanTrigger implements MediaScannerConnection.MediaScannerConnectionClient {

        private String path;

        private MediaScannerConnection connection;

        public MediaScanTrigger(Context context, String path) {
            this.path = path;
            this.connection = new MediaScannerConnection(context, this);
            if (this.connection != null) {
                this.connection.connect();
            }
        }

        @Override
        public void onMediaScannerConnected() {
            if (this.connection != null) {
                try {
                    // A null MIME type lets the scanner work out the type from the file extension.
                    this.connection.scanFile(this.path, null);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            if (this.connection != null) {
                // Disconnecting after the first completed scan releases the scanner service
                // binding.
                this.connection.disconnect();
            }
        }
    }
}
