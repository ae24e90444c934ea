/*
 * Immutable snapshot of a download's progress: bytes read so far, the total length, and whether
 * reading has finished. It travels as a Message payload.
 */
package com.example.fontlibs;

/**
 * 用于存储进度信息
 */

public class ProgressInfo {

    private long bytesRead;
    private long totalBytes;
    private Boolean done;

    public ProgressInfo(long bytesRead, long totalBytes, boolean done) {
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
        this.done = done;
    }

    public long getBytesRead(){
        return bytesRead;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Boolean getDone() {
        return done;
    }
}
