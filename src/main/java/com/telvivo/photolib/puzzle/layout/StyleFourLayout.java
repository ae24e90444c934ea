package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 4 photos; theme picks one of LayoutCatalog's.
 */
public class StyleFourLayout extends PuzzleHolder {

    public StyleFourLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(4, theme);
    }
}
