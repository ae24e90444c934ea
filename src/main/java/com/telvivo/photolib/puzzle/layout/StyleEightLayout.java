package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 8 photos; theme picks one of LayoutCatalog's.
 */
public class StyleEightLayout extends PuzzleHolder {

    public StyleEightLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(8, theme);
    }
}
