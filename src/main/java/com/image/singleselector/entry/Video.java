package com.image.singleselector.entry;

import java.util.Comparator;

/**
 * A device video for the video picker: its path, when it was last changed (seconds) and its
 * duration (ms). As a Comparator it orders videos oldest first.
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

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int compare(Video video, Video video2) {
        return Long.compare(video.time, video2.time);
    }
}
