/*
 * Groups the element lists of one named layout: image, shape, text, sticker and line entries, each
 * a list of the matching bean type. The lists are held by reference rather than copied, so
 * additions or removals made through the caller's list, or through a list returned by a getter,
 * show up in both places.
 */
package com.bramerel.collage.photo.grid.bean.frame;

import java.util.List;

public class StoryMarginBean {
    private List<LineMarginBean> lineMarginBeans;
    private List<MarginBean> marginBeans;
    private String name;
    private List<ShapeMarginBean> shapeMarginBeans;
    private List<StickerMarginBean> stickerMarginBeans;
    private List<TextMarginBean> textMarginBeans;

    /**
     * marginBeans is assigned unconditionally. The other four lists are each assigned only when
     * non-null; a null argument leaves that field at its default null. A getter for an omitted
     * category therefore returns null, not an empty list, and callers must check before iterating.
     */
    public StoryMarginBean(String name, List<MarginBean> marginBeans, List<ShapeMarginBean> shapeMarginBeans, List<TextMarginBean> textMarginBeans, List<StickerMarginBean> stickerMarginBeans, List<LineMarginBean> lineMarginBeans) {
        this.name = name;
        this.marginBeans = marginBeans;
        if (shapeMarginBeans != null) {
            this.shapeMarginBeans = shapeMarginBeans;
        }
        if (textMarginBeans != null) {
            this.textMarginBeans = textMarginBeans;
        }
        if (stickerMarginBeans != null) {
            this.stickerMarginBeans = stickerMarginBeans;
        }
        if (lineMarginBeans != null) {
            this.lineMarginBeans = lineMarginBeans;
        }
    }

    public String getName() {
        return this.name;
    }

    public List<MarginBean> getMarginBeans() {
        return this.marginBeans;
    }

    public List<ShapeMarginBean> getShapeMarginBeans() {
        return this.shapeMarginBeans;
    }

    public List<TextMarginBean> getTextMarginBeans() {
        return this.textMarginBeans;
    }

    public List<StickerMarginBean> getStickerMarginBeans() {
        return this.stickerMarginBeans;
    }

    public List<LineMarginBean> getLineMarginBeans() {
        return this.lineMarginBeans;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setters store whatever list they are given, including null, with no copy and without the
     * constructor's null checks.
     */
    public void setMarginBeans(List<MarginBean> marginBeans) {
        this.marginBeans = marginBeans;
    }

    public void setShapeMarginBeans(List<ShapeMarginBean> shapeMarginBeans) {
        this.shapeMarginBeans = shapeMarginBeans;
    }

    public void setTextMarginBeans(List<TextMarginBean> textMarginBeans) {
        this.textMarginBeans = textMarginBeans;
    }

    public void setStickerMarginBeans(List<StickerMarginBean> stickerMarginBeans) {
        this.stickerMarginBeans = stickerMarginBeans;
    }

    public void setLineMarginBeans(List<LineMarginBean> lineMarginBeans) {
        this.lineMarginBeans = lineMarginBeans;
    }
}
