package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo with a radial vignette on top. Intensity runs from -100 (edges lightened) to
 * 100 (edges darkened with the chosen color), feather from 0 (hard edge) to 1 (soft from the
 * centre). getOriginBitmap renders the same vignette onto a copy of the photo at full size.
 */
public class VignetteImageView extends ImageView {
    private int color = Color.BLACK;
    private int intensity = 50;
    private float feather = 0.7f;
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Outline of the vignette's clear area, shown while editing; set to 0 before reading the result.
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteImageView(Context context) {
        this(context, null);
    }

    public VignetteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VignetteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2f);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setAlpha(0);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setVignetteIntensity(int intensity) {
        this.intensity = Math.max(-100, Math.min(100, intensity));
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        this.feather = Math.max(0f, Math.min(1f, feather));
        invalidate();
    }

    public float getPaintAlpha() {
        return guidePaint.getAlpha();
    }

    public void setPaintAlpha(float alpha) {
        guidePaint.setAlpha((int) alpha);
        invalidate();
    }

    private void drawVignette(Canvas canvas, RectF rect) {
        float radius = (float) Math.hypot(rect.width(), rect.height()) / 2f;
        if (radius <= 0 || intensity == 0) return;
        int edge = intensity > 0 ? color : Color.WHITE;
        int alpha = Math.round(Math.abs(intensity) / 100f * 255f);
        int edgeColor = Color.argb(alpha, Color.red(edge), Color.green(edge), Color.blue(edge));
        int clear = edgeColor & 0x00FFFFFF;
        // The clear centre shrinks as feather grows: feather 0 keeps 0.99 of the radius clear.
        float start = Math.max(0f, Math.min(0.99f, 1f - feather));
        vignettePaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), radius,
                new int[]{clear, clear, edgeColor}, new float[]{0f, start, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, vignettePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null) return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        drawVignette(canvas, rect);
        if (guidePaint.getAlpha() > 0) {
            float r = (float) Math.hypot(rect.width(), rect.height()) / 2f * Math.max(0f, Math.min(0.99f, 1f - feather));
            canvas.drawCircle(rect.centerX(), rect.centerY(), r, guidePaint);
        }
    }

    /** Shows the photo to darken. */
    public void initBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * The photo's rectangle on the main image view. This view fits the photo itself (FIT_CENTER over
     * the same area), so onDraw already works out that rectangle; nothing to keep.
     */
    public void setBitmapRectF(RectF rect) {
    }

    /** The shown photo with the vignette drawn in, or null when there is no photo or no memory. */
    public Bitmap getOriginBitmap() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return null;
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        try {
            Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
            drawVignette(new Canvas(out), new RectF(0, 0, out.getWidth(), out.getHeight()));
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
