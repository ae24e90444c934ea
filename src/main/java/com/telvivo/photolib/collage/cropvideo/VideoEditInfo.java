/*
 * Serializable data holder that pairs a path and a time with a Bitmap, an index, a width and a
 * last-item flag. Every field is public. The bitmap, index, width and flag also have getters and
 * setters, while path and time are reached only through the fields. toString prints only the path
 * and the time.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VideoEditInfo implements  Serializable {
    public String path;
    public long time;
    public Bitmap bitmap;
    public int index;
    public int thumbWidth;
    public boolean isLastThumb=false;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }


    public boolean isLastThumb() {
        return isLastThumb;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLastThumb(boolean lastThumb) {
        isLastThumb = lastThumb;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }


    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
