package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 9 photos; theme picks one of LayoutCatalog's.
 */
public class StyleNineLayout extends PuzzleHolder {

    public StyleNineLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(9, theme);
    }
}
