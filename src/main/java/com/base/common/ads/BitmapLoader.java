package com.base.common.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Shared state and helpers of the editors: the flags the screens hand each other, the app version
 * set at start, bitmap loading with EXIF rotation, and the event calls of the analytics and ad
 * SDKs. Those SDKs are not part of this build: the event calls only log, and the ad calls show
 * nothing.
 */
public class BitmapLoader {

    private static final String TAG = "BitmapLoader";

    public static String versionName;
    public static int versionCode;

    /** Set while a tool panel of the editor is open; cleared when it closes. */
    public static boolean debugMode = false;
    /** Whether the cut-out screen keeps the drawing of its last run. */
    public static boolean dirtyFlag = false;
    public static boolean unchanged = false;
    /** Whether the editor shows its loading hint for the image it opens. */
    public static boolean hintVisible = false;
    /** With autoSave on, the clipboard leaves without its exit dialog. */
    public static boolean autoSave = false;
    /** The tool menu plays its intro once a run while this is set. */
    public static boolean initialized = true;
    /** How many times the tool menu intro has played. */
    public static int counter = 0;
    public static boolean isFromFunction = false;
    public static boolean cutoutFlag = false;

    // ---- events (analytics stand-in) ----

    public static void notifyPath(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void notifyPair(Context context, String event, String value) {
        Log.d(TAG, "event " + event + " = " + value);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    // ---- ads (stand-in: no ad network here, nothing is shown) ----

    public static void checkPermission(Activity activity, String key, boolean show) {
    }

    public static void showAd(Activity activity, String key, boolean show) {
    }

    // ---- device ----

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isManufacturerEmpty() {
        return TextUtils.isEmpty(Build.MANUFACTURER);
    }

    /**
     * Whether the path lies in the shared DCIM or Pictures folder. From Android 10 on such a file
     * is read through the MediaStore even when its path names this app.
     */
    public static boolean isInPublicPictureDir(String path) {
        if (path == null) {
            return false;
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return (dcim != null && path.startsWith(dcim.getPath()))
                || (pictures != null && path.startsWith(pictures.getPath()));
    }

    // ---- bitmaps ----

    /**
     * Returns the bitmap turned clockwise by degree; 0, or a null bitmap, returns it unchanged.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) the EXIF orientation of the image asks for.
     */
    public static int readExifRotation(Context context, String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation;
            if (readsThroughMediaStore(context, path)) {
                InputStream in = context.getContentResolver().openInputStream(MediaStoreHelper.getImageUri(context, path));
                if (in == null) {
                    return 0;
                }
                try {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    in.close();
                }
            } else {
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            switch (orientation) {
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

    /**
     * Decodes the image as stored, without turning it; null when it can't be read.
     */
    public static Bitmap decodeBitmap(Context context, String path) {
        return decode(context, path, null);
    }

    /**
     * Decodes the image and turns it upright by its EXIF orientation.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        return rotateBitmap(readExifRotation(context, path), decodeBitmap(context, path));
    }

    /**
     * Like loadBitmap, but sampled down so that its longer side is no more than twice the longer
     * side of the screen.
     */
    public static Bitmap loadScaledBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, path, bounds);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = 2 * Math.max(metrics.widthPixels, metrics.heightPixels);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSide > 0 && side / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        return rotateBitmap(readExifRotation(context, path), decode(context, path, options));
    }

    private static boolean readsThroughMediaStore(Context context, String path) {
        return Build.VERSION.SDK_INT >= 29 && context != null
                && (!path.contains(context.getPackageName()) || isInPublicPictureDir(path))
                && !new File(path).canRead();
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        try {
            if (!readsThroughMediaStore(context, path)) {
                return BitmapFactory.decodeFile(path, options);
            }
            Uri uri = MediaStoreHelper.getImageUri(context, path);
            if (uri == null) {
                return null;
            }
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            } finally {
                pfd.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
