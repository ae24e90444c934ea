/*
 * Converts between inches, millimetres, centimetres and pixels with fixed factors, and between dp
 * and px with the current density. It also detects a navigation bar and rescales the system
 * display metrics so the screen width spans 360 design units. initDensity has to run before
 * adaptToWidth, because it stores the system metrics and base densities that applyScale reads. It
 * also registers a callback that keeps the shared base scaled density current when the font scale
 * changes.
 */
package app.picker.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 单位的转换，以及以 360 宽（或 640 高）为设计基准的屏幕密度适配
 */
public class DisplayUtils {

    /**
     * Density captured on the first initDensity call. Zero means initDensity has not run yet.
     */
    private static float baseDensity;
    private static float baseScaledDensity;
    /**
     * The system DisplayMetrics. It is null until initDensity runs, and applyScale dereferences
     * it.
     */
    private static DisplayMetrics systemMetrics;

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static float inchToMm(Context context, float value) {
        return (float) (25.4D * value);
    }

    public static float inchToCm(Context context, float value) {
        return (float) (value * 25.4D / 10.0D);
    }

    /**
     * Uses 3.78 px per mm, so one inch gives 25.4 × 3.78 ≈ 96.01 px. None of these fixed-factor
     * conversions read the device density.
     */
    public static float inchToPx(Context context, float value) {
        return (float) (25.4D * value * 3.78D);
    }

    public static float mmToInch(Context context, float value) {
        return (float) (value / 25.4D);
    }

    public static float mmToCm(Context context, float value) {
        return value / 10.0F;
    }

    public static float mmToPxScaled(Context context, float value) {
        return (float) (value * 3.78D);
    }

    public static float cmToInch(Context context, float value) {
        return (float) (value / 2.54D);
    }

    public static float cmToMm(Context context, float value) {
        return 10.0F * value;
    }

    public static float cmToPx(Context context, float value) {
        return (float) (value * 10.0F * 3.78D);
    }

    public static float pxToInch(Context context, float value) {
        return (float) (value / 3.78D / 25.4D);
    }

    public static float pxToMmBase(Context context, float value) {
        return (float) (value / 3.78D);
    }

    public static float pxToCmScaled(Context context, float value) {
        return (float) (value / 3.78D / 10.0D);
    }

    /**
     * Adds 0.5 but returns a float without truncating, so 10 at density 2.0 returns 20.5.
     */
    public static float dpToPx(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return value * density + 0.5F;
    }

    public static int pxToDp(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest whole number: 45 px at density 2.0 gives 22.5 + 0.5, truncated to
        // 23.
        return (int) (value / density + 0.5F);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasBar = false;
        Resources resources = context.getResources();
        // Framework boolean resource. An id of 0 means it does not exist, and the default false
        // stays.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasBar = resources.getBoolean(id);
        }

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", new Class[]{String.class});
            // Reads the qemu.hw.mainkeys system property by reflection. "1" forces no bar and "0"
            // forces a bar. Any other value, or a reflection failure, keeps the resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(navBarOverride)) {
                hasBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasBar = true;
            }
        } catch (Exception e) {
        }

        return hasBar;
    }
    
    /**
     * Example: 1080 px wide gives scale 1080 / 360 = 3.0, densityDpi 480, and a scaledDensity of
     * 3.0 times the base font ratio. The height branch divides by 640 instead.
     */
    private static void applyScale(Activity activity, String dimension) {
        float scale;
        if (dimension.equals("width")) {
            scale = ratio((float)systemMetrics.widthPixels, 360.0F);
        } else {
            scale = ratio((float)systemMetrics.heightPixels, 640.0F);
        }

        float scaledDensity = baseScaledDensity / baseDensity * scale;
        int densityDpi = (int)(160.0F * scale);

        // These are the system Resources metrics, shared across the process, and they are changed
        // in place.
        DisplayMetrics appDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        if (scale > 0.0F && densityDpi > 0 && scaledDensity > 0.0F) {
            // Values are written only when all three are positive and no navigation bar is
            // reported. A zero scale from ratio therefore leaves the metrics untouched.
            if (!hasNavigationBar(activity)) {
                appDisplayMetrics.density = scale;
                appDisplayMetrics.densityDpi = densityDpi;
                appDisplayMetrics.scaledDensity = scaledDensity;
            }

        }
    }

    public static void adaptToWidth(Activity activity) {
        applyScale(activity, "width");
    }

    public static void initDensity(Application application) {
        systemMetrics = Resources.getSystem().getDisplayMetrics();
        // The baseDensity guard means the bases are captured and the callback registered once.
        // systemMetrics is still refreshed on every call.
        if (baseDensity == 0.0F) {
            baseDensity = systemMetrics.density;
            baseScaledDensity = systemMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                public void onConfigurationChanged(Configuration configuration) {
                    if (configuration != null && configuration.fontScale > 0.0F) {
                        // Picks up the new scaled density after a font size change, so later
                        // applyScale calls follow it.
                        DisplayUtils.baseScaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
                    }

                }

                public void onLowMemory() {
                }
            });
        }
    }

    public static float ratio(float currentLength, float designBaseline) {
        // Returns 0 for a zero baseline instead of dividing.
        return designBaseline != 0.0F ? currentLength / designBaseline : 0.0F;
    }

}
