package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 6 photos; theme picks one of LayoutCatalog's.
 */
public class StyleSixLayout extends PuzzleHolder {

    public StyleSixLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(6, theme);
    }
}
