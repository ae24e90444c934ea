package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.util.ArrayList;

/**
 * One filter class of FilterShopData.json and its groups.
 */
public class JsonFilterData {
    public String filterGroupClass;
    public int filterGroupSubClassAmount;
    public ArrayList<JsonFilterGroupData> filterGroupSubClass;
}
