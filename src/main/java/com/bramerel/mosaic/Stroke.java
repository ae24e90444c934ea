/*
 * Holds one history entry for MosaicView: a copied path and paint, the effect kind, and a flag
 * saying whether replaying it paints the effect or clears the mask.
 */
package com.bramerel.mosaic;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public class Stroke {
    /**
     * This stroke's own effect image; stays null for erase strokes.
     */
    private Bitmap bitmap;

    private int kind; //1 马赛克 2 模糊 3 菱形 4 圆形

    private Paint paint;

    private Path path;

    private boolean mosaic;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getKind() {
        return kind;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public boolean isMosaic() {
        return mosaic;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setMosaic(boolean mosaic) {
        this.mosaic = mosaic;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
