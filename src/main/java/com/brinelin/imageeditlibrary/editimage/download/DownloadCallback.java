package com.brinelin.imageeditlibrary.editimage.download;

/**
 * Told by ResourceDownloadDialog when a download starts, when its file is saved (and unpacked),
 * and when it fails.
 */
public interface DownloadCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
