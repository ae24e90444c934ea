package com.telvivo.photolib.collage.bean;

/**
 * One template cell of the template panel: its preview image url and its PRO and video flags, as
 * parsed from the template list.
 */
public class TemplateBean {
    private final String imageUrl;
    private final boolean pro;
    private final boolean video;

    public TemplateBean(String imageUrl, boolean pro, boolean video) {
        this.imageUrl = imageUrl;
        this.pro = pro;
        this.video = video;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isVideo() {
        return video;
    }
}
