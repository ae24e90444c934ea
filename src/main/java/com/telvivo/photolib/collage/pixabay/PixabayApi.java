package com.telvivo.photolib.collage.pixabay;

import f.q.f_2;
import f.q.t;

import com.telvivo.photolib.collage.fragment.pixabay.entities.SearchResult;

/**
 * The interface for the network request operation
 */
public interface PixabayApi {
    /**
     * per_page=200 sets the size of each result list. The five query arguments come from
     * PixabayFragment.search.
     */
    @f_2("?key=YOUR_PIXABAY_API_KEY&per_page=200")
    f.b_2<SearchResult> searchPixabay(
            @t("q") String searchQuery,
            @t("image_type") String imageType,
            @t("category") String category,
            @t("orientation") String orientation,
            @t("safesearch") Boolean safeSearch
    );
}
