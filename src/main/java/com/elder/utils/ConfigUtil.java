package com.elder.utils;

public final class ConfigUtil {

    private ConfigUtil() {
    }

    /** The backup address while the backup is in use, the primary one otherwise. */
    public static String pickUrl(boolean usingBackupUrl, String backupUrl, String primaryUrl) {
        return usingBackupUrl ? backupUrl : primaryUrl;
    }
}
