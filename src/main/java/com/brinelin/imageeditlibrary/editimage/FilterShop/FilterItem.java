package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * One downloadable LUT group of the filter shop (one row of FilterShopActivity's list), built by
 * FilterShopModel from the asset FilterShopData.json.
 */
public class FilterItem {
    /** Zip of the group's LUT files. */
    public String url;
    public String groupClass;
    public String groupName;
    /** Folder under files/filter/ the zip is unpacked to; also the group's key. */
    public String localDirectory;
    public int totalAmount;
    public String size;

    /** Shown on the row: title, subtitle and "(count)". */
    public String title;
    public String subtitle;
    public int count;
    /** Handed back when the group is applied. */
    public String name;
    /** Group folder name FilterShop resolves the LUT file names with. */
    public String directory;

    public boolean downloaded;
    public boolean downloading;

    @Override
    public String toString() {
        return "FilterItem{" + groupClass + "/" + groupName + ", " + url + "}";
    }
}
