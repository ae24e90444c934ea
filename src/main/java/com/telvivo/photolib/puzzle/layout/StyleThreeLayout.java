package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The puzzle layouts for 3 photos; theme picks one of LayoutCatalog's.
 */
public class StyleThreeLayout extends PuzzleHolder {

    public StyleThreeLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return LayoutCatalog.getCells(3, theme);
    }
}
