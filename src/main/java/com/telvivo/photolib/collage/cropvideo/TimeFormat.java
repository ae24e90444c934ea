/*
 * Formats milliseconds as minutes:seconds with two-digit padding, e.g. 125000 gives "02:05" and
 * 3725000 gives "62:05".
 */
package com.telvivo.photolib.collage.cropvideo;

public class TimeFormat {

    public static String formatTime(long millis) {
        long min = millis / 60000;
        int sec = (int)Math.floor(millis % 60000 / 1000.0f);
        String ms = "";

        if (min < 10)
            ms += (ms + "0");

        ms += min + ":";

        if (sec < 10)
            ms += "0";

        ms += sec;
        return ms;
    }

}
