package com.telvivo.photolib.collage.fragment.pixabay.entities;

/**
 * One Pixabay video hit as the video panel reads it: its id, the medium video url, the tiny
 * video url used as thumbnail, the duration in seconds and the medium file size in bytes.
 */
public class VideoBean {
    private final String id;
    private final String videoUrl;
    private final String thumbnailUrl;
    private final long duration;
    private final long size;

    public VideoBean(String id, String videoUrl, String thumbnailUrl, long duration, long size) {
        this.id = id;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }
}
