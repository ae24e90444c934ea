package com.elder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.common.code.util.BitmapUtil;

/**
 * Loads a photo upright (its EXIF rotation applied) and saves bitmaps for the collage and story
 * editors.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The clockwise rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int getRotationDegree(Context context, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The decoded photo turned upright, or null when the file can't be decoded. */
    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degree = getRotationDegree(context, path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap decodeFile(Context context, String path) {
        return loadBitmap(context, path);
    }

    public static Bitmap load(Context context, String path) {
        return loadBitmap(context, path);
    }

    /** PNG when the path ends with .png, JPEG otherwise. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return path != null && path.toLowerCase().endsWith(".png") ? savePng(bitmap, path) : saveJpg(bitmap, path);
    }

    public static boolean saveJpg(Bitmap bitmap, String path) {
        return BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        return BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }
}
