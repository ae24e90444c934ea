/*
 * Paints one bitmap stretched to the drawable's bounds in one of three ways, chosen from state set
 * beforehand. setBitmap checks the top-left pixel; when it is fully transparent it builds an
 * alpha-only mask, and draw stamps that mask in a ring to form an outline behind the image.
 * Otherwise draw clips the image to a rounded rectangle and strokes the same path as a border.
 * setFilterType sets a colour matrix or blend mode on the bitmap paint. draw reads bounds and,
 * when solidColor is false, shaderBitmap without null checks, so setBounds and setShaderBitmap
 * must come first.
 */
package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;

public class FilteredImageDrawable extends Drawable {
    /**
     * Paint for the outline or border only; setAlpha and setColorFilter act on it, not on the
     * image.
     */
    private Paint paint;
    /**
     * maskBitmap holds only the alpha channel of bitmap and is rebuilt by setBitmap.
     */
    private Bitmap bitmap, frame, shaderBitmap, maskBitmap;
    /**
     * Float copy of the bounds made by setBounds; it stays null until that is called.
     */
    private RectF bounds;
    private Path clipPath;
    /**
     * Scratch rectangle reused by draw for each mask stamp and for the rounded clip, so draw
     * allocates no rectangles.
     */
    private RectF clipBounds;
    private Matrix matrix;

    private String label;
    private int cornerRadius, borderWidth, borderColor;
    private boolean selected, solidColor, enabled;
    private boolean shadowed;
    private boolean alphaMask;
    private boolean highlighted;
    private boolean unclipped;
    private boolean editable;

    private int filterType = 0;

    public int fontSize = 28;
    public int alpha = 255;

    public String fontPath = "fonts/Roboto-Regular.ttf";
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public float lineSpacing = 1f;
    public int shadowRadius = 0, shadowDx = 0, shadowDy = 0;
    public int shadowColor = Color.BLACK;

    public float offsetX = 0, offsetY = 0, scale = 0;
    public int marginLeft = 0, marginTop = 0, marginRight = 0;

    public float[] points = new float[10];
    public float[] matrixValues = new float[9];

    private Paint bitmapPaint;
    /**
     * Kept apart from paint because paint.setColor replaces the paint's alpha, so draw scales each
     * border colour's own alpha by this value again.
     */
    private int paintAlpha = 255;

    public FilteredImageDrawable() {
        // Initialize paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        clipPath = new Path();
        clipBounds = new RectF();
        matrix = new Matrix();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public Bitmap getShaderBitmap() {
        return shaderBitmap;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void draw(Canvas canvas) {
        // Sets the anti-alias and bitmap-filter flags on every paint drawn through this canvas,
        // and leaves the filter on the canvas after draw returns.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (alphaMask) {
            // Image with a transparent top-left pixel: outline drawn from its alpha mask
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(Color.TRANSPARENT);

            paint.setStyle(Paint.Style.FILL);
            if (solidColor) {
                paint.setShader(null);
                paint.setColor(borderColor);
                // Combines the colour's alpha with the drawable's alpha, e.g. colour alpha 128 and
                // paintAlpha 128 give 128*128/255 = 64 by integer division.
                paint.setAlpha(Color.alpha(borderColor) * paintAlpha / 255);
            } else {
                paint.setAlpha(paintAlpha);
                paint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            if (borderWidth > 0) {
                canvas.save();
                // Shrinks to 85% so the offset stamps stay inside the clip. The pivot is the
                // centre of bounds.
                canvas.scale(0.85f, 0.85f, bounds.centerX(), bounds.centerY());
                // 36 stamps at 10-degree steps, angles 0 to 350; their union widens the opaque
                // shape by about borderWidth pixels in every direction.
                for (int angle = 0; angle < 360; angle = angle + 10) {
                    // With borderWidth 4, angle 90 gives dx near 0 and dy 4, a copy shifted
                    // straight down.
                    float dx = borderWidth * (float) Math.cos(Math.toRadians(angle));
                    float dy = borderWidth * (float) Math.sin(Math.toRadians(angle));
                    clipBounds.set(bounds);
                    clipBounds.offset(dx, dy);
                    // Drawn with paint, the alpha-only mask takes its colour from the paint's
                    // colour or shader, so each stamp is the shape filled with the border fill.
                    canvas.drawBitmap(maskBitmap, null, clipBounds, paint);
                }
                canvas.restore();
                canvas.save();
                canvas.scale(0.85f, 0.85f, bounds.centerX(), bounds.centerY());
                // In this mode too the bitmap is stretched to bounds, as in the other branches.
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
                canvas.restore();
            } else {
                // With no border, the image is drawn at full size with no shrink and no outline.
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            }
            canvas.restore();
        } else if (unclipped) {
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
        } else {

            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(Color.TRANSPARENT);

            canvas.save();

            clipPath.reset();
            clipBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            // Rebuilt on every draw from the current bounds and cornerRadius, so later changes to
            // either take effect on the next frame.
            clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CCW);

            // From API 28, clip operations other than intersect and difference are rejected, so
            // the plain overload is used there; the rounded path lies inside bounds, so REPLACE on
            // older versions yields the same clip.
            if (Build.VERSION.SDK_INT >= 28) {
                canvas.clipPath(clipPath);
            } else {
                canvas.clipPath(clipPath, Region.Op.REPLACE);
            }

            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);

            // The stroke is centred on the clip path, so its outer half is clipped away; a width
            // of 6 leaves 3 visible pixels inside the edge.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            if (solidColor) {
                paint.setShader(null);
                if (borderWidth == 0) {
                    // A stroke width of 0 draws a one-pixel hairline, so a transparent colour
                    // hides it.
                    paint.setColor(Color.TRANSPARENT);
                } else {
                    paint.setColor(borderColor);
                    paint.setAlpha(Color.alpha(borderColor) * paintAlpha / 255);
                }
            } else {
                // The paint's alpha applies to the shader: the requested alpha, not the
                // transparent colour a zero-width border left.
                paint.setAlpha(paintAlpha);
                paint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            // Drawn after the bitmap so the border lies over the image's edge.
            canvas.drawPath(clipPath, paint);

            // Two restores undo the path clip and then the rectangle clip, in reverse order of the
            // saves.
            canvas.restore();
            canvas.restore();
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getFilterType() {
        return filterType;
    }

    @Override
    public int getIntrinsicHeight() {
        if (bitmap != null) return bitmap.getHeight();
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        if (bitmap != null) return bitmap.getWidth();
        return 0;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSolidColor() {
        return solidColor;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public boolean isAlphaMask() {
        return alphaMask;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setShaderBitmap(Bitmap shaderBitmap) {
        this.shaderBitmap = shaderBitmap;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Requires a non-null bitmap. The pixel must equal 0 exactly (fully transparent black) to
        // select the outline mode.
        if (this.bitmap.getPixel(0, 0) == Color.TRANSPARENT) {
            // Top-left pixel is transparent
            this.alphaMask = true;
            // Initialize mask bitmap
            maskBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas maskCanvas = new Canvas(maskBitmap);
            // Drawing into an ALPHA_8 canvas keeps only each pixel's alpha, giving the shape used
            // as a stencil in draw.
            maskCanvas.drawBitmap(this.bitmap, 0, 0, null);
        } else {
            // Top-left pixel is not transparent
            this.alphaMask = false;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setAlpha(int alpha) {
        // bitmapPaint is not changed, so the image itself keeps its full opacity; only the outline
        // and border use this alpha.
        paintAlpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw reads this RectF, not the integer bounds held by the base class.
        this.bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Filters only the outline paint; the image's own colour effects come from setFilterType.
        paint.setColorFilter(colorFilter);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setSolidColor(boolean solid) {
        this.solidColor = solid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
        // Each case clears whichever of colour filter and blend mode it does not set, so only one
        // effect is active. Any other value is stored but leaves bitmapPaint as the previous call
        // set it.
        switch (filterType) {
            case 0:
                // Regular - remove any color filter or xfermode
                bitmapPaint.setColorFilter(null);
                bitmapPaint.setXfermode(null);
                break;
            case 1:
                // High Contrast - boost RGB, scale alpha to 0.8
                bitmapPaint.setXfermode(null);
                ColorMatrix contrastMatrix = new ColorMatrix();
                // Red, green and blue are multiplied by 1.5 and clamped: 100 becomes 150 and 200
                // becomes 255; alpha 255 becomes 204.
                contrastMatrix.set(new float[] {
                        1.5f, 0, 0, 0, 0,
                        0, 1.5f, 0, 0, 0,
                        0, 0, 1.5f, 0, 0,
                        0, 0, 0, 0.8f, 0
                });
                bitmapPaint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
                break;
            case 2:
                // Faded - reduce RGB brightness, scale alpha to 0.8
                bitmapPaint.setXfermode(null);
                ColorMatrix fadeMatrix = new ColorMatrix();
                // Colour channels drop to 60%, e.g. 200 becomes 120; alpha is scaled by 0.8 as in
                // case 1.
                fadeMatrix.set(new float[] {
                        0.6f, 0, 0, 0, 0,
                        0, 0.6f, 0, 0, 0,
                        0, 0, 0.6f, 0, 0,
                        0, 0, 0, 0.8f, 0
                });
                bitmapPaint.setColorFilter(new ColorMatrixColorFilter(fadeMatrix));
                break;
            case 3:
                // Bright - use ADD xfermode
                bitmapPaint.setColorFilter(null);
                // ADD sums the image's colour with what is already on the canvas beneath it,
                // lightening the result.
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                break;
            case 4:
                // Shadow - use MULTIPLY xfermode
                bitmapPaint.setColorFilter(null);
                // MULTIPLY multiplies the image's colour by the canvas colour beneath, darkening
                // the result.
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                break;
            case 5:
                // Vivid - boost saturation and scale alpha to 0.8
                bitmapPaint.setXfermode(null);
                ColorMatrix vividMatrix = new ColorMatrix();
                vividMatrix.setSaturation(1.5f);  // Increase saturation
                ColorMatrix alphaMatrix = new ColorMatrix();
                alphaMatrix.setScale(1f, 1f, 1f, 0.8f);  // Scale alpha by 0.8
                // postConcat applies the alpha scale after the saturation boost, so colours
                // saturate and then alpha becomes 80%.
                vividMatrix.postConcat(alphaMatrix);
                bitmapPaint.setColorFilter(new ColorMatrixColorFilter(vividMatrix));
                break;
            case 6:
                // Soft Light - use SCREEN xfermode
                bitmapPaint.setColorFilter(null);
                // SCREEN inverts, multiplies and inverts again, lightening less than ADD.
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                break;
        }
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    @Override
    public int getOpacity() {
        // Rounded corners, the area outside an outline and partial alpha all leave transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
