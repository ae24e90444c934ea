package com.example.effectlibrary;

import android.graphics.Bitmap;

/**
 * Mutable record of one image transform: an offset, a crop size, rotation, a flip value and a
 * bitmap. Numbers start at 0 and the bitmap at null until set. Setters store values as given with
 * no checks, and the bitmap reference is kept as passed, so the caller and this record share the
 * same object.
 */
public class TransformState {

    /**
     * Position of the crop within the image; setters and getters leave the values untouched.
     */
    private int offsetX,offsetY;

    private int cropWidth,cropHeight;

    private int rotation;

    /**
     * Kept as an int; its meaning rests with whatever code reads it.
     */
    private int flip;

    private Bitmap bitmap;

    public int getRotation()
    {
        return rotation;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getOffsetX()
    {
        return offsetX;
    }


    public int getOffsetY()
    {
        return offsetY;
    }


    public void setFlip(int flip)
    {
        this.flip = flip;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }


    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }



    public void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }


    public void setOffsetY(int offsetY)
    {
        this.offsetY = offsetY;
    }

    public void setCropWidth(int cropWidth)
    {
        this.cropWidth = cropWidth;
    }


    public void setCropHeight(int cropHeight)
    {
        this.cropHeight = cropHeight;
    }


}
