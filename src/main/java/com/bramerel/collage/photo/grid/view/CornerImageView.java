/*
 * Draws the image through a rounded-rectangle clip. The 8 dp corner radius is converted to pixels
 * once, at construction.
 */
package com.bramerel.collage.photo.grid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.picker.util.DisplayUtils;

/**
 * Image view that clips its picture to rounded corners (the shared designs of the Mine tab).
 */
public class CornerImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DisplayUtils.dpToPx(context, 8.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is rebuilt on every draw from the current width and height, so a resized view
        // keeps its corners without extra code.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip, so it limits only this view's own drawing and not
        // what the canvas draws afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
