/*
 * Radial version of the linear blur layer. It draws the chosen source image, fitted to its aspect
 * ratio, into a square bitmap, then masks it with a radial gradient centred on the touch point.
 * The image becomes transparent inside the circle and stays opaque outside it. The result is
 * displayed and also returned by getRoundShiftBitmap.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.common.code.util.BitmapUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundBlurView extends AppCompatImageView {
    private double scale;
    private Paint gradientPaint;
    private int size;
    private Bitmap bitmap;
    private Canvas canvas;

    public RoundBlurView(Context context, int size, double scale) {
        this(context, null);
        this.size = size;
        this.scale = scale;
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        if (gradientPaint == null) {
            gradientPaint = new Paint();
        }
    }

    public RoundBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawScaledSource(Bitmap source) {
        if ((source == null) || (source.isRecycled())) {
            return;
        }
        int width = 0;
        int height = 0;
        if (source.getWidth() > source.getHeight()) {
            width = size;
            height = (source.getHeight() * size / source.getWidth());
        } else {
            height = size;
            width = (source.getWidth() * size / source.getHeight());
        }
        canvas.drawBitmap(BitmapUtil.resize(source, width, height), (size - width) / 2, (size - height) / 2, null);
    }

    /**
     * blurBandWidth is the radius in layout pixels; indexImage 0 selects firstBitmap, and any
     * other value selects secondBitmap.
     */
    public void drawRoundShift(int indexImage, float x, float y, float blurBandWidth, Bitmap firstBitmap, Bitmap secondBitmap) {
        float blurX = blurBandWidth / 2;
        if (indexImage == 0) {
            drawScaledSource(firstBitmap);
        } else {
            drawScaledSource(secondBitmap);
        }

        int blurColor = android.graphics.Color.WHITE;
        int[] blurBandColors = new int[]{0x00ffffff, 0x00ffffff, blurColor, blurColor};

        // Other indexes fade from half the radius to the full radius, while index 0 starts the
        // fade 3 pixels inside the radius. With a width of 202.5 the inner stops are 0.5 and 1 for
        // index 1, and about 0.985 and 1 for index 0.
        float blurBandGradientBright1 = blurBandWidth - blurX;
        if (indexImage == 0) {
            blurBandGradientBright1 = blurBandWidth - 3;
        }
        // The stops are clamped against size, so a width above size caps them; with size 800, a
        // width of 1000 gives 0.5 and 0.8.
        float minYg = Math.max(Math.min(blurBandGradientBright1, size), 0);
        float bright1g = Math.max(Math.min(blurBandWidth, size), 0);
        float[] blurBandPositions = new float[]{
                0,
                minYg / blurBandWidth,
                bright1g / blurBandWidth,
                1};
        // CLAMP extends the outer stop's opaque white beyond the radius, so the mask keeps the
        // whole image outside the circle.
        RadialGradient shader = new RadialGradient((float) (x / scale), (float) (y / scale), (float) (blurBandWidth / scale), blurBandColors, blurBandPositions, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        // DST_IN multiplies the image alpha by the gradient alpha, making the centre see-through.
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, size, size, gradientPaint);
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            setImageBitmap(bitmap);
        }
    }

    public Bitmap getRoundShiftBitmap() {
        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
        }
    }
}
