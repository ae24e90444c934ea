/*
 * Draws the tilt-shift guide overlay into an offscreen square bitmap that the view then displays.
 * Callers pass positions and band width in layout pixels, and every draw divides them by scale to
 * get bitmap pixels. draw clears the clipped area, strokes two parallel lines at the band edges,
 * then lays a rotated white gradient over them whose transparent middle marks the sharp zone. The
 * clip rectangle comes from setBound and is moved to the bitmap centre once, on the first draw
 * that uses it.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.bramerel.blur.BlurUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LineView extends AppCompatImageView {
    /**
     * Clip area in bitmap pixels, held as the view's own copy and shifted in place to the bitmap
     * centre the first time draw uses it.
     */
    private RectF bound;
    private boolean needsBoundCentering = true;
    /**
     * Layout pixels per bitmap pixel; for example, a 1080-pixel layout over an 800-pixel bitmap
     * gives 1.35.
     */
    private double scale;
    private int size;
    private Paint gradientPaint;
    private Paint clearPaint;
    private Paint linePaint;
    /**
     * Square working surface of side size, drawn through canvas and recycled when the view leaves
     * the window.
     */
    private Bitmap bitmap;
    private Canvas canvas;


    /**
     * Only this constructor allocates the bitmap, canvas and paints, and draw needs all of them,
     * so the view must be built this way before draw is called.
     */
    public LineView(Context context, int size, double scale) {
        this(context, null);
        this.size = size;
        this.scale = scale;
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        initPaints();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a vertical six-stop gradient over the full bitmap height: opaque white above and
     * below the band, fading to transparent over its outer quarters and fully transparent in its
     * middle half. With size 800, cY 400 and blurX 150, the stops 325, 362.5, 437.5 and 475 become
     * positions 0.40625, 0.453125, 0.546875 and 0.59375. Clamping keeps the positions within 0 to
     * 1 and in order when the band runs off the bitmap.
     */
    private void drawBlurBand(float x, float y, float angle, float blurBandWidth) {
        float cX = (float) (x / this.scale);
        float cY = (float) (y / this.scale);
        float blurX = (float) (blurBandWidth / this.scale);
        int blurColor = android.graphics.Color.WHITE;
        double angleMod = ((360f - angle) % 180);

        int[] blurBandColors = new int[]{blurColor, blurColor, 0x00ffffff, 0x00ffffff, blurColor, blurColor};
        float blurBandGradientStart = cY - blurX / 2;
        float blurBandGradientBright1 = blurBandGradientStart + blurX * 0.25f;
        float blurBandGradientBright2 = blurBandGradientStart + blurX * 0.75f;
        float blurBandGradientEnd = cY + blurX / 2;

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
        canvas.save();
        canvas.rotate(angle, cX, cY);
        // The rectangle reaches one size past every edge, so after rotation about the band centre
        // it still covers the bitmap.
        canvas.drawRect(-size, -size, size * 2, size * 2, gradientPaint);
        canvas.restore();
    }

    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setARGB(178, 255, 255, 255);
            linePaint.setStrokeWidth(3);
            linePaint.setAntiAlias(true);
        }

        if (gradientPaint == null) {
            gradientPaint = new Paint();
            gradientPaint.setARGB(178, 255, 255, 255);
        }
    }

    /**
     * Redraws the whole overlay for a band centred at (x, y) in layout pixels, rotated by angle
     * degrees and blurBandWidth wide. The lines and the gradient share the same pivot and the same
     * clamped edges, so they stay aligned at any angle.
     */
    public void draw(float x, float y, float angle, float blurBandWidth) {
        canvas.save();
        if (bound != null) {
            if (needsBoundCentering) {
                // A fresh bitmap canvas reports clip bounds equal to the bitmap, so this moves the
                // bound's centre onto (size/2, size/2); an 800 by 600 bound becomes (0, 100, 800,
                // 700).
                Rect clipBounds = canvas.getClipBounds();
                int centerWidth = clipBounds.centerX();
                int centerHeight = clipBounds.centerY();
                float boundCenterX = bound.centerX();
                float boundCenterY = bound.centerY();
                bound.offset(centerWidth - boundCenterX, centerHeight - boundCenterY);
                needsBoundCentering = false;
            }
            canvas.clipRect(bound);
        }
        // Clearing runs after the clip is set, so only the bound area is wiped before the redraw.
        canvas.drawPaint(clearPaint);
        double actualBlurBandWidth = blurBandWidth / scale;
        float cY = (float) (y / scale);
        float blurX = (float) (actualBlurBandWidth / 2f);
        // Example: y 540, width 202.5 and scale 1.35 give cY 400 and a half-band of 75, so the
        // lines sit at 325 and 475.
        float minY = BlurUtils.clamp(cY - blurX, 0, size);
        float maxY = BlurUtils.clamp(cY + blurX, 0, size);
        canvas.save();
        canvas.rotate(angle, (float) (x / scale), cY);
        canvas.drawLine(-size, minY, size * 2, minY, linePaint);
        canvas.drawLine(-size, maxY, size * 2, maxY, linePaint);
        canvas.restore();
        // The band is drawn after the line rotation is undone but while the clip is still active;
        // drawBlurBand does its own save, rotate and restore.
        drawBlurBand(x, y, angle, blurBandWidth);
        canvas.restore();
        // The bitmap is handed to the view again after each redraw; this is skipped once
        // onDetachedFromWindow has recycled it and cleared the field.
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            setImageBitmap(bitmap);
        }
    }

    public RectF getBound() {
        return bound;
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

    /**
     * Copies the values into a RectF this view owns, so later changes to the caller's object do
     * not move the clip. Centring happens only once per view, so a bound set after the first
     * clipped draw is used exactly as given.
     */
    public void setBound(RectF bound) {
        if (this.bound == null) {
            this.bound = new RectF();
        }
        this.bound.set(bound);
    }
}
