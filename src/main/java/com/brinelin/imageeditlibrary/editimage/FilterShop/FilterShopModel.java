/*
 * Turns parsed catalog JSON into a flat list of downloadable FilterItem entries, one per
 * sub-group, in class order and then sub-group order. The constructor copies the source fields,
 * derives two counts and then builds the list; each of these steps reads filterData.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterGroupData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;

import java.util.ArrayList;

public class FilterShopModel {
    private String address;
    public ArrayList<FilterItem> items;
    private String directory;
    /**
     * A sum of each class's declared sub-group amount, so it can differ from items.size(), which
     * counts the sub-group entries actually present.
     */
    private int groupTotalAmount;
    private int classTotalAmount;
    public ArrayList<JsonFilterData> filterData;
    public JsonFilterShopData shopData;

    /**
     * jsonFilterShopData must not be null, because it is dereferenced at once. filterData must be
     * assigned before the count and build calls that read it.
     */
    public FilterShopModel(JsonFilterShopData jsonFilterShopData) {
        this.shopData = jsonFilterShopData;
        this.address = shopData.address;
        this.directory = shopData.directory;
        this.filterData = shopData.filterData;
        this.groupTotalAmount = countGroups();
        this.classTotalAmount = countClasses();
        this.items = buildItems();
    }

    private int countClasses() {
        if (this.filterData == null)
            return 0;
        return filterData.size();
    }

    /**
     * Example: two classes declaring 3 and 2 sub-groups give 5. Null or empty data gives 0.
     */
    private int countGroups() {
        if (filterData == null || filterData.size() == 0) {
            return 0;
        }
        int amount = 0;
        for (int i = 0, count = filterData.size(); i < count; i++) {
            amount += filterData.get(i).filterGroupSubClassAmount;
        }
        return amount;
    }

    /**
     * Returns an empty list, never null, for null or empty data. A class whose sub-group list is
     * null adds no items.
     */
    private ArrayList<FilterItem> buildItems() {
        if (filterData == null || filterData.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<FilterItem> items = new ArrayList<>();
        JsonFilterData filterDataJSON;
        JsonFilterGroupData filterDataSubGroupJson;
        FilterItem item;
        for (int i = 0, count = filterData.size(); i < count; i++) {
            filterDataJSON = filterData.get(i);
            ArrayList<JsonFilterGroupData> filterDataSubGroupJsonArrayList = filterDataJSON.filterGroupSubClass;
            if (filterDataSubGroupJsonArrayList == null) {
                continue;
            }
            for (int j = 0, subCount = filterDataSubGroupJsonArrayList.size(); j < subCount; j++) {
                filterDataSubGroupJson = filterDataSubGroupJsonArrayList.get(j);
                item = new FilterItem();
                // Plain concatenation with no separator added: address "A/" and directory "film"
                // give "A/film.zip".
                item.url = address + filterDataSubGroupJson.filterGroupLocalDirectory + ".zip";
                item.groupClass = filterDataJSON.filterGroupClass;
                item.groupName = filterDataSubGroupJson.filterGroupName;
                item.localDirectory = filterDataSubGroupJson.filterGroupLocalDirectory;
                item.totalAmount = filterDataSubGroupJson.totalAmount;
                item.size = filterDataSubGroupJson.size;
                // The display fields repeat the group fields: title is the group name, subtitle
                // the class, count the total amount, and name and directory the local directory.
                item.title = item.groupName;
                item.subtitle = item.groupClass;
                item.count = item.totalAmount;
                item.name = item.localDirectory;
                item.directory = item.localDirectory;
                items.add(item);
            }
        }
        return items;
    }

    public int getClassTotalAmount() {
        return classTotalAmount;
    }

    public int getGroupTotalAmount() {
        return groupTotalAmount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FilterShopMode: filterAddress - ")
                .append(address)
                .append(", filterDirectory - ")
                .append(directory)
                .append(", filterGroupTotalAmount - ")
                .append(groupTotalAmount)
                .append(", filterGroupClassTotalAmount - ")
                .append(classTotalAmount);
        // The item list is appended only when present, after the address, directory and both
        // counts.
        if (items != null) {
            sb.append(", ")
                    .append(items.toString());
        }
        return sb.toString();
    }
}
