package com.image.singleselector.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Tells saved videos from saved images by their path, and copies finished works (PDF, MP4, GIF)
 * into the shared album through MediaStore.
 */
public class ImageCopier {

    /**
     * The editors save videos as MP4 only, so a null path or any other extension is an image.
     */
    public static boolean isVideoPath(String path) {
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    /** Writes the PDF into Download/folderName (Android 10 and up). */
    public static boolean savePdf(Context context, PdfDocument pdfDocument, String fileName, String folderName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + folderName);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                pdfDocument.writeTo(out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies a video file into DCIM/folderName. */
    public static boolean saveVideoToAlbum(Context context, String srcPath, String fileName, String folderName) {
        return copyToAlbum(context, srcPath, fileName, folderName, "video/mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** Copies a GIF into DCIM/folderName. */
    public static boolean saveGifToAlbum(Context context, String srcPath, String fileName, String folderName) {
        return copyToAlbum(context, srcPath, fileName, folderName, "image/gif", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private static boolean copyToAlbum(Context context, String srcPath, String fileName, String folderName, String mimeType, Uri collection) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + folderName);
        try (InputStream in = new FileInputStream(srcPath)) {
            Uri uri = context.getContentResolver().insert(collection, values);
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies a file the app may only read through its content uri (a path or a content:// string) to dstPath. */
    public static boolean copyFile(Context context, String srcPath, String dstPath) {
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = srcPath.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(srcPath))
                : new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks the media scanner to index the saved file. */
    public static void notifyMediaStore(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Tells the gallery apps that the file changed. */
    public static void refreshGallery(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
