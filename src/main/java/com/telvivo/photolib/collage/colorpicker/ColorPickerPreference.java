package com.telvivo.photolib.collage.colorpicker;

import android.graphics.Color;

/**
 * Colour string conversions of the colour pickers: an int colour to "#AARRGGBB" and back.
 */
public class ColorPickerPreference {

    /**
     * "#AARRGGBB" with two upper-case hex digits per channel, e.g. 0x80FF0000 gives "#80FF0000".
     */
    public static String convertToARGB(int color) {
        return String.format("#%02X%02X%02X%02X", Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the "#" may be left out); a six-digit colour is opaque.
     *
     * @throws IllegalArgumentException for a string that is no such colour
     */
    public static int convertToColorInt(String argb) throws IllegalArgumentException {
        if (!argb.startsWith("#")) {
            argb = "#" + argb;
        }
        return Color.parseColor(argb);
    }
}
