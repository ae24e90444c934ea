/*
 * Static, process-wide view width and height, both zero until a caller assigns them.
 */
package com.telvivo.photolib.collage.clipimg.bgcrop;

public class CropFlags {

    public static int viewWidth = 0;
    public static int viewHeight = 0;

    /*
     * 宽和高都不为0时返回true
     */
    public static boolean isSizeKnown() {
        return viewWidth != 0 && viewHeight != 0;
    }
}
