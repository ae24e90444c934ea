package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.util.ArrayList;

/**
 * Root of the asset FilterShopData.json (read by Gson): the download address the group zips lie
 * under, the local directory, and the filter classes.
 */
public class JsonFilterShopData {
    public String address;
    public String directory;
    public ArrayList<JsonFilterData> filterData;
}
