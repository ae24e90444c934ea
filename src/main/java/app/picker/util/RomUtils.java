/*
 * Compares Build.MANUFACTURER with one fixed name, case-sensitively. Also holds a mutable public
 * static flag.
 */
package app.picker.util;

import android.os.Build;

public class RomUtils {
    public static boolean flag;

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
