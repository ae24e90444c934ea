package app.picker.util;

public class StringUtils {
    /**
     * 如果给定字符串为null或空字符串，则返回false，否则返回true。
     *
     * @param str 给定字符串
     * @return 如果给定字符串为null或空字符串，则返回fasle，否则true
     */
    public static boolean isNotEmpty(String str) {
        // Whitespace-only strings count as not empty.
        return str != null && str.length() > 0;
    }
}
