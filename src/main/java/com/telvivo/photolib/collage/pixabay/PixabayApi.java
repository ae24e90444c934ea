/*
 * Retrofit search call: a GET to the client's base URL with the parameters below, whose body is
 * parsed as a SearchResult.
 */
package com.telvivo.photolib.collage.pixabay;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.telvivo.photolib.collage.fragment.pixabay.entities.SearchResult;

/**
 * The interface for the network request operation
 */
public interface PixabayApi {
    /**
     * The fixed part of every search request; per_page=200 asks for up to 200 hits per page.
     */
    @GET("?key=YOUR_PIXABAY_API_KEY&per_page=200")
    Call<SearchResult> searchPixabay(
            @Query("q") String searchQuery,
            @Query("image_type") String imageType,
            @Query("category") String category,
            @Query("orientation") String orientation,
            @Query("safesearch") Boolean safeSearch
    );
}
