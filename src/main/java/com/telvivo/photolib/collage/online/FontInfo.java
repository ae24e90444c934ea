/*
 * Mutable holder for one downloadable font's name, file URL and thumbnail URL, which FontParser
 * fills through the setters.
 */
package com.telvivo.photolib.collage.online;

public class FontInfo {
    private String name;
    private String url;
    private String thumbnailUrl;

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * When FontParser builds the object, this URL is already percent-encoded.
     */
    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
