package com.brinelin.imageeditlibrary.editimage.utils;

/** Switch for committing pending crop changes on tool exit; on unless turned off. */
public class EditConfigUtils {
    private static final boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
