/*
 * Process-wide mutable flags: a mode number plus drag and swipe switches, both on by default.
 */
package com.telvivo.photolib.util;

public class AppSettings {

    public static int mode = 1;

    public static boolean enableDrag = true;

    public static boolean enableSwipe = true;

}
