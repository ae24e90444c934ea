/*
 * Plain holder for one list entry: a display name, a drawable resource id and an optional bitmap;
 * EffectAdapter shows a stored thumbnail file instead of the drawable when the id is -1.
 */
package com.example.effectlibrary;

import android.graphics.Bitmap;

public class EffectItem
{
    private int resourceId;
    private String name;

    private Bitmap thumbnail;

    public Bitmap getThumbnail()
    {
        return thumbnail;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }



    public void setThumbnail(Bitmap bitmap)
    {
        this.thumbnail = bitmap;
    }

    public void setResourceId(int imageId) {
        this.resourceId = imageId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
