package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 2 photos; theme picks one of LayoutCatalog's.
 */
public class StyleTwoLayout extends PuzzleHolder {

    public StyleTwoLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(2, theme);
    }
}
