/*
 * Reports a download's start, success and failure to the code that opened the download dialog.
 */
package com.bramerel.clipboard;

public interface DownloadCallback {
    void onDownloadStarted();

    void onDownloadFinished();

    void onDownloadFailed();
}
