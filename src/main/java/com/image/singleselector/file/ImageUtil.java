package com.image.singleselector.file;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import com.common.code.util.ScreenUtil;
import com.image.singleselector.DrawableRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUtil {
    public static String[] CAMERA_PACKAGES = new String[]{"com.camera.x", "com.camera.s9.camera"};
    public static String[] CAMERA_LABELS = new String[]{"Camera X", "S9 Camera"};
    public static int[] CAMERA_ICONS = new int[]{DrawableRes.ic_camera_x, DrawableRes.ic_s9_camera};
    public static int CURRENT_SELECTED_CAMERA_INDEX = 0;

    public static Context appContext;
    public static String CURRENT_FOLDER_N;

    public static boolean IS_SELECTED = false;
    public static boolean IS_FIRST_SELECT = false;
    public static boolean IS_TAKE_PHOTO = false;
    public static boolean IS_FACE_ALIIVE = true;
    public static boolean IS_CHECKCAMERA = false;
    public static String LAST_PATH = null;

    public static boolean IS_LOCKED = false;
    public static boolean IS_ZOOMED = false;
    public static boolean IS_FOCUSED = false;
    public static boolean IS_SAVING = false;
    public static boolean IS_MUTED = false;
    public static boolean IS_HDR = false;
    public static boolean IS_GRID_SHOWN = false;
    public static boolean IS_TIMER_ON = false;
    public static boolean IS_SOUND_ON = false;

    public static boolean IS_REVERSED = false;
    public static boolean IS_FRONT_CAMERA = false;
    public static boolean IS_LANDSCAPE = false;
    public static float START_ALPHA = 0f;
    public static float END_ALPHA = 0f;
    public static boolean CAPTURED_UPDATE = false;
    public static boolean IS_PERMISSION_ALLOW = false;

    public static String VIDEO_PATH = null;
    public static boolean IS_CONTINUING = false;

    public static float INITIAL_ZOOM_LEVEL = 1.0f;
    public static float INITIAL_FOCUS_DISTANCE = 0.0f;

    public static boolean IS_VALID_LANE = false;
    public static float[] CSV_BUFFER = new float[10];
    public static boolean IS_INFERRED = false;
    public static boolean IS_MIRROR = false;
    public static boolean IS_RECORDING = false;
    public static boolean IS_FLASH_ON = false;
    public static boolean IS_VIDEO_MODE = false;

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
    public static boolean IS_READY = false;
    public static boolean IS_LOADED = false;
    public static boolean IS_INITIALIZED = false;
    public static boolean IS_VISIBLE = false;
    public static boolean IS_UPDATED = false;
    public static boolean IS_DONE = false;
    public static boolean IS_FINISHED = false;

    public static boolean wideScreen()  {
        float screenRatio = ScreenUtil.getScreenHeight() * 1f / ScreenUtil.getScreenWidth() * 1f;
        if(screenRatio > 2.05f) {
            return true;
        }
        return false;
    }


    public static boolean wideScreen18()  {
        float screenRatio = ScreenUtil.getRealScreenHeight() * 1f / ScreenUtil.getScreenWidth() * 1f;
        if(screenRatio > 2.22f) {
            return true;
        }
        return false;
    }


    // true when the contrast ratio against the fully opaque second color is at least 2
    private static boolean isColorsSimilar(int color, int otherColor) {
        return ColorUtils.calculateContrast(color, ColorUtils.setAlphaComponent(otherColor, 255)) >= 2.0;
    }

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


    public static boolean isBKImage(Bitmap mBitmapSource) {
        boolean isBKImage = false;
        Palette palette = Palette.from(mBitmapSource).clearFilters().generate();

        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            //黑色
            isBKImage = !IsMostlySameColor(Color.BLACK, swatches);
        }
        return isBKImage;
    }

    public static boolean isWTImage(Bitmap mBitmapSource) {
        boolean isWTImage = false;
        Palette palette = Palette.from(mBitmapSource).clearFilters().generate();
        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            isWTImage = !IsMostlySameColor(Color.WHITE, swatches);
        }
        return isWTImage;
    }

    public static boolean isPublicPath(String path) {
        if (path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())
                || path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                || path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
            return true;
        } else {
            return false;
        }
    }

    public static void putValueRecursively(String key, Object value, Object object) {
        try {
            if (object instanceof JSONArray) {
                JSONArray tmp = (JSONArray) object;
                for (int i = 0; i < tmp.length(); i++) {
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
                            tmp.put(key, value);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    public static boolean isSEA() {
        return Build.MANUFACTURER.equals("HUAWEI") && Build.MODEL.equals("SEA-AL10");
    }

}
