package com.example.effectlibrary;

/**
 * Mutable bag of six integer adjustment values, all 0 until set. Each setter stores its argument
 * as given, with no range checks, and the getters return it unchanged.
 */
public class ImageAdjustments
{
    private int brightness;

    private int hue;

    private int contrast;

    private int saturation;

    private int warmth;

    private int intensity;

    public int getWarmth()
    {
        return warmth;
    }

    public int getBrightness()
    {
        return brightness;
    }

    public int getHue()
    {
        return hue;
    }


    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }


    public void setWarmth(int warmth)
    {
        this.warmth = warmth;
    }

    public void setBrightness(int brightness)
    {
        this.brightness = brightness;
    }

    public void setHue(int hue)
    {
        this.hue = hue;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }


    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }



    /**
     * Stored without clamping, like the other values.
     */
    public void setIntensity(int intensity)
    {
        this.intensity = intensity;
    }


}
