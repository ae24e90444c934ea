// Stand-in for the photofilters library's filter (not served by a registry): an ordered set of
// colour adjustments (brightness, contrast, saturation, colour overlay) applied to every pixel of
// a bitmap through a ColorMatrix. Written from the editor's calls (processFilter).
package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageFilter {

    private final ColorMatrix matrix = new ColorMatrix();

    /** Adds value (-255..255) to each colour channel. */
    public ImageFilter brightness(float value) {
        return concat(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Scales each channel's distance from mid grey by scale (1 leaves it). */
    public ImageFilter contrast(float scale) {
        float t = 128f * (1 - scale);
        return concat(new float[]{
                scale, 0, 0, 0, t,
                0, scale, 0, 0, t,
                0, 0, scale, 0, t,
                0, 0, 0, 1, 0});
    }

    /** 0 is grey, 1 leaves the colours, above 1 strengthens them. */
    public ImageFilter saturation(float value) {
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(value);
        matrix.postConcat(saturation);
        return this;
    }

    /** Mixes depth (0..1) of the colour (r, g, b) into every pixel. */
    public ImageFilter colorOverlay(float depth, int red, int green, int blue) {
        float keep = 1 - depth;
        return concat(new float[]{
                keep, 0, 0, 0, depth * red,
                0, keep, 0, 0, depth * green,
                0, 0, keep, 0, depth * blue,
                0, 0, 0, 1, 0});
    }

    private ImageFilter concat(float[] values) {
        matrix.postConcat(new ColorMatrix(values));
        return this;
    }

    /** The filtered picture, same size as the input (the input is changed when it is mutable). */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap source = out == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }
}
