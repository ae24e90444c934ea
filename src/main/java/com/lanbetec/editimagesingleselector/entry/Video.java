package com.lanbetec.editimagesingleselector.entry;

import java.util.Comparator;

/**
 * One video of the device's MediaStore. Compares by time (seconds) in ascending order; a null video
 * sorts before any video.
 */
public class Video implements Comparator<Video> {
    private String path;

    private long time;

    private long duration;

    public Video() {
    }

    public Video(String path, long time, long duration) {
        this.path = path;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public int compare(Video video, Video video2) {
        if (video == null && video2 == null)
            return 0;
        if (video == null)
            return -1;
        if (video2 == null)
            return 1;
        return Long.compare(video.getTime(), video2.getTime());
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    /**
     * In milliseconds, as MediaStore gives it.
     */
    public long getDuration() {
        return duration;
    }
}
