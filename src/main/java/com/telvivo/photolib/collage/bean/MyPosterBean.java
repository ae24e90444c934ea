/*
 * Holds one saved poster entry; DesignStorage.loadPosters rebuilds a list of these from the JSON
 * under "SCanvas". With Gson's default naming, each field name is its JSON key, so renaming a
 * field stops stored values from loading into it.
 */
package com.telvivo.photolib.collage.bean;

public class MyPosterBean {
    private String name;
    private String bitmap;
    private float width;
    private float height;
    private float ratio;
    private String fileName;
    /**
     * Only field with a non-default start value: an empty string instead of null.
     */
    private String sort = "";

    public String getBitmap() {
        return bitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public float getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public float getRatio() {
        return ratio;
    }

    public String getSort() {
        return sort;
    }

    public float getWidth() {
        return width;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
