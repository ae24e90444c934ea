/*
 * Draws the circular guide overlay for the round blur. Within the centred clip it clears the
 * bitmap, strokes a circle at the band radius, places a centre marker icon, then paints a white
 * radial gradient that is transparent near the centre. Inputs are in layout pixels and are divided
 * by scale. The icon is decoded once at construction, at a size of 25 dp divided by scale in
 * bitmap pixels.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.common.code.util.BitmapUtil;
import com.bramerel.blur.BlurUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brinelin.imageeditlibrary.DrawableIds;

public class RoundView extends AppCompatImageView {
    private RectF bound;
    private boolean needsBoundCentering = true;
    private double scale;
    private Paint gradientPaint;
    private Paint circlePaint;
    private Paint clearPaint;
    /**
     * Kept so getCenterBitmap can reach resources; both constructors set it.
     */
    private Context context;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Centre marker, decoded once and reused on every draw.
     */
    private Bitmap centerBitmap;

    /**
     * context and scale are assigned before getCenterBitmap runs, because it reads both. size only
     * sets the bitmap dimension; drawGradient reads it back from the bitmap width.
     */
    public RoundView(Context context, int size, double scale) {
        this(context, null);
        this.context = context;
        this.scale = scale;
        centerBitmap = getCenterBitmap();
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        initPaints();
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setARGB(178, 255, 255, 255);
            circlePaint.setStrokeWidth(3);
        }
        if (gradientPaint == null) {
            gradientPaint = new Paint();
            gradientPaint.setARGB(178, 255, 255, 255);
        }
    }

    private Bitmap getCenterBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.round_center);
        // Example: 25 dp on a density-3 screen is 75 pixels, and dividing by scale 1.35 gives 55
        // after the int cast.
        int H = (int) (BlurUtils.dpToPx(context, 25.0F) / scale);
        return BitmapUtil.resize(bitmap, H, H);
    }

    /**
     * Uses the same stops as the round blur mask: transparent out to half the radius, fading to
     * white at the radius, and white beyond it. Here the gradient is painted with normal blending,
     * so it tints the area outside the circle rather than cutting anything out.
     */
    public void drawGradient(float x, float y, float blurBandWidth) {
        int size = bitmap.getWidth();
        int blurColor = android.graphics.Color.WHITE;
        int[] blurBandColors1 = new int[]{0x00ffffff, 0x00ffffff, blurColor, blurColor};
        float blurX = blurBandWidth / 2f;
        float blurBandGradientBright1 = blurBandWidth - blurX;
        float minYg = Math.max(Math.min(blurBandGradientBright1, size), 0);
        float bright1g = Math.max(Math.min(blurBandWidth, size), 0);
        float[] blurBandPositions = new float[]{0, minYg / blurBandWidth, bright1g / blurBandWidth, 1};
        RadialGradient shader = new RadialGradient((float) (x / scale), (float) (y / scale), (float) (blurBandWidth / scale), blurBandColors1, blurBandPositions, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        canvas.drawRect(0, 0, size, size, gradientPaint);
    }

    /**
     * Clears the area, then strokes the circle and the icon before the gradient, so the gradient
     * lies on top of them.
     */
    public void draw(float x, float y, float blurBandWidth) {
        canvas.save();
        if (bound != null) {
            // Centring works as in the line overlay: it happens once per view and moves the bound
            // onto the bitmap's centre.
            if (needsBoundCentering) {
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
        canvas.drawPaint(clearPaint);
        canvas.drawCircle((float) (x / scale), (float) (y / scale), (float) (blurBandWidth / scale), circlePaint);
        // Offsets by half the icon size so the icon's centre lands on the touch point.
        canvas.drawBitmap(centerBitmap, (float) (x / scale) - centerBitmap.getWidth() / 2, (float) (y / scale) - centerBitmap.getHeight() / 2, null);
        drawGradient(x, y, blurBandWidth);
        canvas.restore();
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
     * Copies the values into a RectF this view owns. Centring happens only once, so a bound set
     * after the first clipped draw is used exactly as given.
     */
    public void setBound(RectF bound) {
        if (this.bound == null) {
            this.bound = new RectF();
        }
        this.bound.set(bound);
    }
}
