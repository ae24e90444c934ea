/*
 * Produces the linear tilt-shift blur layer. It draws one of two source images, fitted to its
 * aspect ratio and centred, into a square bitmap, then masks it with a rotated gradient so the
 * image stays opaque away from the band and fades to transparent across it. Positions and widths
 * arrive in layout pixels and are divided by scale. The masked bitmap is both shown by the view
 * and returned by getLinearShiftBitmap.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.common.code.util.BitmapUtil;
import com.bramerel.blur.BlurUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LinearBlurView extends AppCompatImageView {
    private Paint gradientPaint;
    private int size;
    private Bitmap bitmap;
    private Canvas canvas;
    private double scale;

    public LinearBlurView(Context context, int size, double scale) {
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

    public LinearBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits the longer side to size and scales the other side in proportion using integer division;
     * a 1600 by 1200 source becomes 800 by 600 and is drawn at (0, 100). Null or recycled sources
     * are skipped, which leaves the earlier contents in place.
     */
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
     * drawImageIndex 0 picks firstBitmap, and any other value picks secondBitmap.
     */
    public void drawLinearShift(int drawImageIndex, float x, float y, float angle, float blurBandWidth, Bitmap firstBitmap, Bitmap secondBitmap) {
        float cX = (float) (x / this.scale);
        float cY = (float) (y / this.scale);
        float blurX = (float) (blurBandWidth / this.scale);

        if (drawImageIndex == 0) {
            drawScaledSource(firstBitmap);
        } else {
            drawScaledSource(secondBitmap);

        }

        int blurColor = android.graphics.Color.WHITE;
        double angleMod = ((360f - angle) % 180);

        int[] blurBandColors = new int[]{blurColor, blurColor, 0x00ffffff, 0x00ffffff, blurColor, blurColor};
        float blurBandGradientStart = cY - blurX / 2;
        float blurBandGradientBright1;
        float blurBandGradientBright2;
        float blurBandGradientEnd = cY + blurX / 2;
        // Index 0 puts the transparent plateau 3 pixels inside each band edge, for a nearly hard
        // edge; other indexes fade across the outer quarters. With cY 400 and blurX 150, index 0
        // gives inner stops of 328 and 472, and index 1 gives 362.5 and 437.5.
        if (drawImageIndex == 0) {
            blurBandGradientBright1 = blurBandGradientStart + 3;
            blurBandGradientBright2 = blurBandGradientStart + blurX - 3;
        } else {
            blurBandGradientBright1 = cY - blurX / 4;
            blurBandGradientBright2 = cY + blurX / 4;
        }
        float minYg = BlurUtils.clamp(blurBandGradientStart, 0, size);
        float bright1g = BlurUtils.clamp(blurBandGradientBright1, 0, size);
        float bright2g = BlurUtils.clamp(blurBandGradientBright2, 0, size);
        float maxYg = BlurUtils.clamp(blurBandGradientEnd, 0, size);
        float[] blurBandPositions = new float[]{
                0,
                minYg / (float) size,
                bright1g / (float) size,
                bright2g / (float) size,
                maxYg / (float) size,
                1};

        Shader blurBandShader = new LinearGradient(0, 0, 0, size, blurBandColors, blurBandPositions, Shader.TileMode.CLAMP);
        gradientPaint.setShader(blurBandShader);
        gradientPaint.setAntiAlias(true);
        // DST_IN keeps the drawn image only where the gradient is opaque and scales its alpha by
        // the gradient's alpha, so the transparent middle cuts a see-through band out of the
        // image.
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.save();
        canvas.rotate(angle, cX, cY);
        // The mask is oversized like the line overlay, so the rotated mask still covers the whole
        // bitmap.
        canvas.drawRect(-size, -size, size * 2, size * 2, gradientPaint);
        canvas.restore();

        if ((bitmap != null) && (!bitmap.isRecycled())) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the live working bitmap, not a copy; it becomes null once the view has been
     * detached.
     */
    public Bitmap getLinearShiftBitmap() {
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
