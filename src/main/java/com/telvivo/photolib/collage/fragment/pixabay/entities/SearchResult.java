/*
 * Gson data holder for a Pixabay search response, holding the two totals and the list of image
 * items it returned.
 */
package com.telvivo.photolib.collage.fragment.pixabay.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {

    @Expose
    @SerializedName("total")
    private Long total;
    @Expose
    @SerializedName("totalHits")
    private Long totalHits;

    public ArrayList<PixabayItem> getHits() {
        return hits;
    }

    /**
     * Starts as an empty list, so a response without a hits key gives an empty list from getHits
     * rather than null.
     */
    @Expose
    @SerializedName("hits")
    private ArrayList<PixabayItem> hits = new ArrayList<PixabayItem>();

    @Override
    public String toString() {
        return "SearchEntity{" +
                "total=" + total +
                ", totalHits=" + totalHits +
                ", items=" + hits +
                '}';
    }
}
