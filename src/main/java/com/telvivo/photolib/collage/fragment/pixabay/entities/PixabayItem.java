/*
 * Gson data holder for one image entry of a Pixabay search response. Gson fills it from JSON using
 * the key in each SerializedName, and code reads it back through three getters and a debug
 * toString. Every field is a boxed type, so a key missing from the JSON leaves its field null
 * rather than zero.
 */
package com.telvivo.photolib.collage.fragment.pixabay.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PixabayItem {
    /**
     * Expose only matters when the Gson instance is built to exclude unannotated fields; every
     * field here carries it, so all of them are read either way.
     */
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("pageURL")
    private String pageUrl;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("tags")
    private String tags;
    @Expose
    @SerializedName("previewURL")
    private String previewUrl;
    @Expose
    @SerializedName("previewWidth")
    private Integer previewWidth;
    @Expose
    @SerializedName("previewHeight")
    private Integer previewHeight;
    @Expose
    @SerializedName("webformatURL")
    private String webformatUrl;

    public Long getId() {
        return id;
    }

    /**
     * Returns the value of the largeImageURL key, or null if the response did not include it.
     */
    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    @Expose
    @SerializedName("largeImageURL")
    private String largeImageUrl;
    @Expose
    @SerializedName("webformatWidth")
    private Integer webformatWidth;
    @Expose
    @SerializedName("webformatHeight")
    private Integer webformatHeight;
    @Expose
    @SerializedName("imageWidth")
    private Integer imageWidth;

    public String getWebformatUrl() {
        return webformatUrl;
    }

    @Expose
    @SerializedName("imageHeight")
    private Integer imageHeight;
    @Expose
    @SerializedName("imageSize")
    private Long imageSize;
    @Expose
    @SerializedName("views")
    private Long views;
    @Expose
    @SerializedName("downloads")
    private Long downloads;
    /**
     * favorites and likes are declared as String while the other counters are Long; Gson reads a
     * JSON number into a String field as its text.
     */
    @Expose
    @SerializedName("favorites")
    private String favorites;
    @Expose
    @SerializedName("likes")
    private String likes;
    @Expose
    @SerializedName("comments")
    private Long comments;
    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("user")
    private String userName;
    @Expose
    @SerializedName("userImageURL")
    private String userImageUrl;

    @Override
    public String toString() {
        // Prints every field for logging, with null fields shown as the word null; string fields
        // are wrapped in single quotes and numbers are not.
        return "ItemEntity{" +
                "id=" + id +
                ", pageURL='" + pageUrl + '\'' +
                ", type='" + type + '\'' +
                ", tags='" + tags + '\'' +
                ", previewURL='" + previewUrl + '\'' +
                ", previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", webformatURL='" + webformatUrl + '\'' +
                ", webformatWidth=" + webformatWidth +
                ", webformatHeight=" + webformatHeight +
                ", largeImageURL='" + largeImageUrl + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", imageSize=" + imageSize +
                ", views=" + views +
                ", downloads=" + downloads +
                ", favorites=" + favorites +
                ", likes=" + likes +
                ", comments=" + comments +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userImageURL='" + userImageUrl + '\'' +
                '}';
    }
}
