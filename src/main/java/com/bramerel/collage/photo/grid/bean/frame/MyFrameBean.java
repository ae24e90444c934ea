package com.bramerel.collage.photo.grid.bean.frame;

/**
 * One saved frame of the Mine tab: its template json, its thumbnail, its ratio, the name of its
 * resource folder and its theme. Stored as a Gson list.
 */
public class MyFrameBean {
    private String jsonPath;
    private String thumbPath;
    private float storyRatio;
    private String resourceName;
    private String theme;

    public MyFrameBean() {
    }

    /**
     * A copy of another saved frame, so the list holds its own object.
     */
    public MyFrameBean(MyFrameBean other) {
        this.jsonPath = other.jsonPath;
        this.thumbPath = other.thumbPath;
        this.storyRatio = other.storyRatio;
        this.resourceName = other.resourceName;
        this.theme = other.theme;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public float getStoryRatio() {
        return storyRatio;
    }

    public void setStoryRatio(float storyRatio) {
        this.storyRatio = storyRatio;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
