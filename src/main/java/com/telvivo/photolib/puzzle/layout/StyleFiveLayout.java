package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 5 photos; theme picks one of LayoutCatalog's.
 */
public class StyleFiveLayout extends PuzzleHolder {

    public StyleFiveLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(5, theme);
    }
}
