/*
 * Mutable description of one media item: its path plus the positions that VideoFrameExtractor
 * turns into sample times. In edit mode 0 the sampled span is getEndPosition() starting from
 * getCurrentPosition(). In edit mode 1 the span is getStartPosition() starting from
 * getLastPosition().
 */
package com.telvivo.photolib.collage.cropvideo;

import android.graphics.Bitmap;

public class MediaInfo {

    public long totalTime = 0;
    public long frameSize = 0;
    public long sampleCount = 0;
    public long bitrateIndex = 0;
    public long paddingSize = 0;
    public long channelFlags = 0;
    public long headerOffset = 0;
    public long frameOffset = 0;
    public int sampleIndex = 0;
    public int channelCount = 0;
    public static int sampleRates[] = {48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
    public static int mpeg1Bitrates[] = {320, 256, 224, 192, 160, 128, 112, 96, 80, 64, 56, 48, 40, 32};
    public static int mpeg2Bitrates[] = {160, 144, 128, 112, 96, 80, 64, 56, 48, 40, 32, 24, 16, 8};
    public static int mpeg25Bitrates[] = {64, 56, 48, 40, 32, 24, 16, 8};

    /**
     * These fields are static, so sessionCount and totalBytes are shared by every instance in the
     * process rather than kept per item.
     */
    public static int sessionCount = 0;
    private String path;
    public static long totalBytes = 0;
    private boolean isCancelled = false;
    /**
     * Positions are in milliseconds: the extractor multiplies them by 1000 before calling
     * MediaMetadataRetriever.getFrameAtTime, which takes microseconds.
     */
    private long startPosition, endPosition;
    private long lastPosition = 0, currentPosition = 0;
    private String errorMessage = "";

    private boolean isPlaying = false;
    private Bitmap thumbnail = null;
    private String logTag = MediaInfo.class.getName();

    /**
     * This is the span sampled across in edit mode 1.
     */
    public long getStartPosition() {
        return startPosition;
    }

    /**
     * Edit mode 0 divides this value into equal steps, one per thumbnail.
     */
    public long getEndPosition() {
        return endPosition;
    }

    /**
     * Edit mode 0 adds this to every sampled time. For example, a current position of 4000 with a
     * step of 1250 samples 4000, 5250, 6500 and so on.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * In edit mode 1 this offset is added to every sampled time.
     */
    public long getLastPosition() {
        return lastPosition;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Must be non-null before extraction, because on API 29 and later the extractor calls contains
     * on it.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
