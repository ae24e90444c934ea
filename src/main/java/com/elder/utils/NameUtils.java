package com.elder.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NameUtils {

    private NameUtils() {
    }

    /** A new file name from the time, with a leading separator, e.g. "/20240131_235959_123". */
    public static String newFileName() {
        return File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
