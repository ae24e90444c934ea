/*
 * Holds process-wide static state shared across the app's screens, plus stateless helpers:
 * screen-shape and notch checks, a Palette test for mostly black or white bitmaps, a public-folder
 * path test, a recursive JSON value replacement and a one-device check. The fields are plain
 * statics with no locking, so any thread or screen sees and changes the same values; their meaning
 * is set by the code that reads them.
 */
package com.image.singleselector.file;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.common.code.util.ScreenUtil;
import com.image.singleselector.DrawableRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUtil {
    /**
     * CAMERA_PACKAGES, CAMERA_LABELS and CAMERA_ICONS are parallel: entry i of each describes the
     * same camera, so they must keep equal length and order; CURRENT_SELECTED_CAMERA_INDEX picks
     * the entry and starts at the first.
     */
    public static String[] CAMERA_PACKAGES = new String[]{"com.camera.x", "com.camera.s9.camera"};
    public static String[] CAMERA_LABELS = new String[]{"Camera X", "S9 Camera"};
    public static int[] CAMERA_ICONS = new int[]{DrawableRes.ic_camera_x, DrawableRes.ic_s9_camera};
    public static int CURRENT_SELECTED_CAMERA_INDEX = 0;

    public static Context appContext;
    public static String CURRENT_FOLDER_N;

    public static boolean isSelected = false;
    public static boolean IS_FIRST_SELECT = false;
    public static boolean IS_TAKE_PHOTO = false;
    public static boolean IS_FACE_ALIIVE = true;
    public static boolean IS_CHECKCAMERA = false;
    public static String lastImagePath = null;

    public static boolean IS_LOCKED = false;
    public static boolean IS_ZOOMED = false;
    public static boolean IS_FOCUSED = false;
    public static boolean IS_SAVING = false;
    public static boolean IS_MUTED = false;
    public static boolean IS_HDR = false;
    public static boolean IS_GRID_SHOWN = false;
    public static boolean IS_TIMER_ON = false;
    public static boolean isSoundOn = false;

    public static boolean IS_REVERSED = false;
    public static boolean isFrontCamera = false;
    public static boolean IS_LANDSCAPE = false;
    public static float START_ALPHA = 0f;
    public static float END_ALPHA = 0f;
    public static boolean CAPTURED_UPDATE = false;
    public static boolean IS_PERMISSION_ALLOW = false;

    public static String videoPath = null;
    public static boolean IS_CONTINUING = false;

    public static float INITIAL_ZOOM_LEVEL = 1.0f;
    public static float INITIAL_FOCUS_DISTANCE = 0.0f;

    public static boolean IS_VALID_LANE = false;
    public static float[] CSV_BUFFER = new float[10];
    public static boolean IS_INFERRED = false;
    public static boolean IS_MIRROR = false;
    public static boolean isRecording = false;
    public static boolean isFlashOn = false;
    public static boolean isVideoMode = false;

    public static float widthRatio = 0;
    public static float heightRatio  = 0;
    public static float startX = 0;
    public static float startY = 0;

    public static String LAST_FILE_NAME = null;
    public static float offsetX;
    public static float offsetY;
    public static float[] VALUE_BUFFER = new float[10];
    public static int SELECTED_INDEX = 0;
    public static ArrayList<String> PATH_LIST = new ArrayList<>();
    public static ArrayList<String> NAME_LIST = new ArrayList<>();
    public static ArrayList<String> TAG_LIST = new ArrayList<>();
    public static ArrayList<Long> TIME_LIST = new ArrayList<>();
    public static ArrayList<Long> ID_LIST = new ArrayList<>();
    public static boolean IS_PAUSED = false;
    public static boolean isReady = false;
    public static boolean IS_LOADED = false;
    public static boolean IS_INITIALIZED = false;
    public static boolean IS_VISIBLE = false;
    public static boolean IS_UPDATED = false;
    public static boolean isDone = false;
    public static boolean IS_FINISHED = false;

    // Shared state of the editors, read and written across screens
    public static ArrayList<String> recentPaths = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<String> pendingPaths = new ArrayList<>();
    public static ArrayList<String> selectedImages = new ArrayList<>();
    public static ArrayList<Long> imageIds = new ArrayList<>();
    public static ArrayList<Long> videoIds = new ArrayList<>();
    public static ArrayList<Long> downloadStartTimes = new ArrayList<>();
    public static ArrayList<Long> downloadEndTimes = new ArrayList<>();
    public static ArrayList<Long> downloadFileSizes = new ArrayList<>();
    public static float[] scratchBuffer = new float[10];
    public static float[] historyBuffer = new float[10];
    public static float zoomLevel = 1.0f;
    public static float lastX;
    public static float lastY;
    /**
     * Read once, when the class is initialised, so these keep that moment's size and do not follow
     * later rotation or resizing.
     */
    public static float screenWidth = ScreenUtil.getScreenWidth();
    public static float screenHeight = ScreenUtil.getScreenHeight();
    public static float shapeScale = 1.0f;
    public static float exposureValue;
    public static int retryCount;
    public static String pendingTitle;
    public static String pendingName;
    public static boolean hasAudio = false;
    public static boolean isDragging = false;
    public static boolean isAnimating = false;
    public static boolean isEnabled = false;
    public static boolean hasEdited = false;
    public static boolean hasCamera = false;
    public static boolean isShown = false;
    public static boolean isBusy = false;
    public static boolean hasStorage = false;
    public static boolean isCancelled = false;
    public static boolean hasPermission = false;
    public static boolean isSupported = false;
    public static boolean isMultiMode = false;
    public static boolean isShapeMode = false;
    public static boolean isPosterMode = false;
    public static boolean isHidden = false;
    public static boolean simpleMode = false;
    public static boolean showGroupPanel = false;
    public static boolean elementSearchShowing = false;
    public static boolean elementDetailShowing = false;
    public static boolean resultPending = false;
    public static boolean exitPending = false;
    public static boolean cameraPending = false;
    public static boolean bottomBarShown = false;
    public static boolean blankItemShown = false;
    public static boolean alignGuideVisible = false;
    public static boolean alignGuideShown = false;

    public static boolean isWideScreen()  {
        // Height over width; the first 1f forces float division, so a 2340 x 1080 screen gives
        // about 2.17 and counts as wide, while 1920 x 1080 gives about 1.78 and does not.
        float screenRatio = ScreenUtil.getScreenHeight() * 1f / ScreenUtil.getScreenWidth() * 1f;
        if(screenRatio > 2.05f) {
            return true;
        }
        return false;
    }


    public static boolean isUltraWideScreen()  {
        // Same test on the real screen height with a higher bar: 2400 x 1080 gives 2.222..., just
        // above 2.22, so it passes.
        float screenRatio = ScreenUtil.getRealScreenHeight() * 1f / ScreenUtil.getScreenWidth() * 1f;
        if(screenRatio > 2.22f) {
            return true;
        }
        return false;
    }


    /**
     * Screens at least 800 dp tall.
     */
    public static boolean isLargeScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Height in dp is pixels over density: 2400 px at density 3.0 is exactly 800 dp and
        // passes, while 2200 px at that density is about 733 dp and fails.
        return metrics.heightPixels / metrics.density >= 800f;
    }

    /**
     * A status bar taller than the standard 24 dp is taken as a display cutout.
     */
    public static boolean hasNotch() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which is read as no
        // notch.
        if (id <= 0) {
            return false;
        }
        // At density 2.75 the bar must exceed 66 px, so an 80 px bar counts as a notch and a 66 px
        // bar does not.
        return resources.getDimensionPixelSize(id) > 24 * resources.getDisplayMetrics().density;
    }

    // true when the contrast ratio against the fully opaque second color is at least 2
    private static boolean isColorsSimilar(int color, int otherColor) {
        return ColorUtils.calculateContrast(color, ColorUtils.setAlphaComponent(otherColor, 255)) >= 2.0;
    }

    /**
     * Splits the swatches' pixel populations by isColorsSimilar: swatches reaching a contrast
     * ratio of 2 with the color add to similarPixels, the rest to fixedPixels, and the result is
     * true only when similarPixels is larger; a tie, including an empty swatch list, gives false.
     */
    private static boolean IsMostlySameColor(int color, List<Palette.Swatch> swatches) {
        int fixedPixels = 0;
        int similarPixels = 0;
        boolean isSameColor = false;
        for (Palette.Swatch swatch : swatches) {
            if (isColorsSimilar(color, swatch.getRgb())) {
                similarPixels += swatch.getPopulation();
            } else {
                fixedPixels += swatch.getPopulation();
            }
        }
        isSameColor = similarPixels > fixedPixels;
        return isSameColor;
    }


    public static boolean isNotBlackImage(Bitmap mBitmapSource) {
        boolean isBKImage = false;
        // clearFilters drops Palette's default filter, which would otherwise discard near-black
        // and near-white colors, so those pixels are counted; generate works synchronously on the
        // calling thread.
        Palette palette = Palette.from(mBitmapSource).clearFilters().generate();

        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            //黑色
            isBKImage = !IsMostlySameColor(Color.BLACK, swatches);
        }
        return isBKImage;
    }

    public static boolean isNotWhiteImage(Bitmap mBitmapSource) {
        boolean isWTImage = false;
        Palette palette = Palette.from(mBitmapSource).clearFilters().generate();
        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            // Same negated test as isNotBlackImage, against white.
            isWTImage = !IsMostlySameColor(Color.WHITE, swatches);
        }
        return isWTImage;
    }

    public static boolean isInPublicFolder(String path) {
        // Uses contains, not a prefix test, so a path matches when any of the public DCIM,
        // Pictures or Download directory paths appears anywhere in it, as in
        // /storage/emulated/0/DCIM/Camera/a.jpg; a null path throws NullPointerException.
        if (path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())
                || path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                || path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks a JSON tree and sets value on every occurrence of key whose current value is neither
     * an object nor an array, at any depth: with key color, {a:{color:red},b:[{color:blue}]} gets
     * both color entries replaced. A key holding an object or array is searched into, not
     * replaced.
     */
    public static void putValueRecursively(String key, Object value, Object object) {
        try {
            if (object instanceof JSONArray) {
                JSONArray tmp = (JSONArray) object;
                for (int i = 0; i < tmp.length(); i++) {
                    // getJSONObject throws for an array element that is not an object; the outer
                    // catch then ends the whole walk quietly, leaving later elements and keys
                    // untouched.
                    ImageUtil.putValueRecursively(key, value, tmp.getJSONObject(i));
                }
            } else if (object instanceof JSONObject) {
                JSONObject tmp = (JSONObject) object;
                Iterator<?> keys = tmp.keys();
                while (keys.hasNext()) {
                    String next = keys.next().toString();
                    Object valueNode = tmp.get(next);
                    if (valueNode == null) {
                        continue;
                    }
                    if (valueNode instanceof JSONArray) {
                        ImageUtil.putValueRecursively(key, value, valueNode);
                    } else if (valueNode instanceof JSONObject) {
                        ImageUtil.putValueRecursively(key, value, valueNode);
                    } else {
                        if (next.equals(key)) {
                            // key equals a key already present, so put only replaces a value and
                            // the key set being iterated keeps its size.
                            tmp.put(key, value);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * The one device model that restores a design slowly enough to need the long wait.
     */
    public static boolean needsLongLoad() {
        // Exact, case-sensitive match of the build manufacturer and model against one fixed pair.
        return Build.MANUFACTURER.equals("HUAWEI") && Build.MODEL.equals("SEA-AL10");
    }

}
