package com.telvivo.photolib.puzzle.model;

import android.graphics.RectF;

/**
 * One cell of a puzzle layout, in view pixels once the layout has been laid out.
 */
public class PieceArea {
    public final RectF rect = new RectF();

    /**
     * The cell less the given border on every side: the part of the canvas the piece may draw in.
     */
    public RectF getClipRect(int border) {
        RectF clip = new RectF(rect);
        clip.inset(border, border);
        return clip;
    }

    /**
     * The outline of the piece inside the border, rounded by the caller.
     */
    public RectF getPathRect(int border) {
        return getClipRect(border);
    }

    public float width() {
        return rect.width();
    }

    public float height() {
        return rect.height();
    }
}
