/*
 * Draws its drawable through the Sticker matrix. The flip flags are applied inside that matrix as
 * a mirror about the content centre.
 */
package com.bramerel.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable (a picture, a photo cut-out) at its intrinsic size.
 */
public class StickerItem extends Sticker {

    private Drawable drawable;

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        // Kept at least 1, so a drawable with no intrinsic size (reported as -1) still gives a
        // nonzero width and height. This keeps bound points, the centre and hit tests from
        // collapsing.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        // A scale of -1 about the centre mirrors the content in place. For example, with width
        // 200, x = 0 maps to 200 and x = 50 maps to 150, so the mapped bounds are unchanged.
        if (isFlippedHorizontally() || isFlippedVertically()) {
            canvas.scale(isFlippedHorizontally() ? -1 : 1, isFlippedVertically() ? -1 : 1,
                    getWidth() / 2f, getHeight() / 2f);
        }
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
