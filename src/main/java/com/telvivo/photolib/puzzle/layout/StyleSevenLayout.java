package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 7 photos; theme picks one of LayoutCatalog's.
 */
public class StyleSevenLayout extends PuzzleHolder {

    public StyleSevenLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(7, theme);
    }
}
