package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleHolder;

/**
 * The layout PuzzleLayouts falls back to for an unknown photo count: one cell, the whole canvas.
 */
public class StyleOneLayout extends PuzzleHolder {

    public StyleOneLayout(int theme) {
        super(theme);
    }

    @Override
    protected float[][] getCells() {
        return new float[][]{{0f, 0f, 1f, 1f}};
    }
}
