package com.bramerel.collage.photo.grid.view.materialsearchbar;

/**
 * Told when the search bar's query is confirmed or its clear button is pressed.
 */
public interface SearchActionListener {

    void onSearchConfirmed(CharSequence text);

    void onButtonClicked();
}
