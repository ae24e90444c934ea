/*
 * Holds one shared design entry that DesignStorage.loadShares rebuilds from the JSON under
 * "SCanvasShare". With Gson's default naming, each field name is its JSON key, so a rename breaks
 * reading stored data.
 */
package com.telvivo.photolib.collage.bean;

public class ShareDesignBean {
    private String name;
    private String bitmap;
    private float ratio;
    private String path;
    /**
     * Unlike MyPosterBean.sort, this starts null.
     */
    private String sort;

    public String getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public float getRatio() {
        return ratio;
    }

    public String getSort() {
        return sort;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
