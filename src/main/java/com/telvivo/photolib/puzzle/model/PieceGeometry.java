package com.telvivo.photolib.puzzle.model;

import android.graphics.Matrix;

/**
 * Places a piece's bitmap in its cell.
 */
public class PieceGeometry {

    /**
     * The matrix that scales a bitmap of width x height to cover the cell grown by extraSize (so
     * the picture can be moved a little inside it) and centres it on the cell.
     */
    public static Matrix generateMatrix(PieceArea area, int width, int height, float extraSize) {
        Matrix matrix = new Matrix();
        if (width <= 0 || height <= 0) {
            return matrix;
        }
        float scale = Math.max((area.width() + extraSize) / width, (area.height() + extraSize) / height);
        matrix.postScale(scale, scale);
        matrix.postTranslate(area.rect.centerX() - width * scale / 2f, area.rect.centerY() - height * scale / 2f);
        return matrix;
    }
}
