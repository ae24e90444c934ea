package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

/**
 * One downloadable group of FilterShopData.json: its name, its folder (and zip) name, how many
 * LUTs it holds and the download size shown.
 */
public class JsonFilterGroupData {
    public String filterGroupName;
    public String filterGroupLocalDirectory;
    public int totalAmount;
    public String size;
}
