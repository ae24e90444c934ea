package com.common.code.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** "sticker" gives "Sticker"; null and "" come back as they are. */
    public static String upperFirstLetter(String s) {
        if (s == null || s.isEmpty() || !Character.isLowerCase(s.charAt(0))) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
