/*
 * Draws the round focus overlay into a square offscreen bitmap: an outlined circle, a small centre
 * icon at the focus and a white radial shading that is clear inside half the radius. drawRoundBlur
 * clears the clipped area, draws the circle and icon, calls drawRadialGradient and then sets the
 * cache as the view's image. Inputs are in view units and are divided by scale. The cache is
 * recycled on detach and rebuilt on re-attach when the view was created with a size.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class BlurRoundView extends AppCompatImageView {
  private Paint clearPaint;
  private Paint strokePaint;
  private Paint gradientPaint;
  private Canvas drawCanvas;
  private Bitmap centerBitmap;
  private Bitmap cacheBitmap;
  private double scale;
  private RectF bound;
  private boolean needsCenterOffset = true;
  private Context context;
  /**
   * Kept so that onAttachedToWindow can rebuild a cache of the same size. It stays 0 for views
   * created from XML attributes, so those views never get a cache there.
   */
  private int cacheSize;

  public BlurRoundView(Context context, int size, double scale) {
    this(context, null);
    this.context = context;
    this.scale = scale;

    // Runs after context and scale are assigned, because getCenterBitmap needs both.
    centerBitmap = getCenterBitmap();

    cacheSize = size;
    cacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);

    if (drawCanvas == null) {
      drawCanvas = new Canvas(cacheBitmap);
    }

    initPaints();
  }

  public BlurRoundView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  private void initPaints() {
    if (clearPaint == null) {
      clearPaint = new Paint();
      clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    if (strokePaint == null) {
      strokePaint = new Paint();
      strokePaint.setAntiAlias(true);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setARGB(178, 255, 255, 255);
      strokePaint.setStrokeWidth(3);
    }

    if (gradientPaint == null) {
      gradientPaint = new Paint();
      gradientPaint.setARGB(178, 255, 255, 255);
    }
  }

  /**
   * Scales the icon to a square whose side is BlurUtils.dpToPx for 25 divided by scale. Example:
   * if that call returns 75 and scale is 1.5, the icon becomes 50x50.
   */
  private Bitmap getCenterBitmap() {
    Bitmap center =
        BitmapFactory.decodeResource(context.getResources(),
            DrawableIds.CENTER_BITMAP);
    int width = (int) (BlurUtils.dpToPx(context, 25) / scale);
    return BitmapScaler.scaleBitmap(center, width, width);
  }

  /**
   * gradientPaint keeps the default blending, so the shading is painted over the circle and icon
   * instead of masking them. Example: radius 200 in a 1000-pixel cache gives r1 100 and positions
   * 0, 0.5, 1, 1, which is clear out to half the radius and white from the radius outward.
   */
  public void drawRadialGradient(float focusX, float focusY, float radius) {
    int width = cacheBitmap.getWidth();

    // 0x00FFFFFF is fully transparent white for the focused center
    int[] colors = new int[] {0x00FFFFFF, 0x00FFFFFF, Color.WHITE, Color.WHITE};

    float r1 = (float) (radius - radius / 2);
    r1 = Math.max(Math.min(r1, width), 0);

    float r2 = radius;
    r2 = Math.max(Math.min(r2, width), 0);

    float[] positions = new float[] {0.0f, r1 / radius, r2 / radius, 1.0f};

    RadialGradient radialGradient =
        new RadialGradient((float) (focusX / scale), (float) (focusY / scale), (float) (radius / scale),
            colors, positions, Shader.TileMode.CLAMP);

    gradientPaint.setShader(radialGradient);

    // Covers the whole cache, so everything outside the circle is shaded.
    drawCanvas.drawRect(0, 0, width, width, gradientPaint);
  }

  public void drawRoundBlur(float focusX, float focusY, float radius) {
    // This save pairs with the final restore and removes the clip once the frame is drawn.
    drawCanvas.save();
    if (bound != null) {
      // On the first draw with a bound, the bound's centre is moved to the centre of the canvas
      // clip; later draws leave it where it is.
      if (needsCenterOffset) {
        Rect canvasBound = drawCanvas.getClipBounds();
        int dx = canvasBound.centerX();
        int dy = canvasBound.centerY();
        float centerX = bound.centerX();
        float centerY = bound.centerY();
        bound.offset(dx - centerX, dy - centerY);
        needsCenterOffset = false;
      }

      drawCanvas.clipRect(bound);
    }

    // Erases the previous frame inside the clip, since the same cache bitmap is redrawn on each
    // call.
    drawCanvas.drawPaint(clearPaint);

    float originX = (float) (focusX / scale);
    float originY = (float) (focusY / scale);
    float originRadius = (float) (radius / scale);

    drawCanvas.drawCircle(originX, originY, originRadius, strokePaint);
    // Offsets the icon by half its size so that it is centred on the focus.
    drawCanvas.drawBitmap(centerBitmap, originX - centerBitmap.getWidth() / 2,
        originY - centerBitmap.getHeight() / 2, null);

    drawRadialGradient(focusX, focusY, radius);
    drawCanvas.restore();

    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
      setImageBitmap(cacheBitmap);
    }
  }

  public RectF getBound() {
    return bound;
  }

  /**
   * Rebuilds the cache and its canvas after a detach recycled them, so drawing can resume once the
   * view is attached again.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (cacheBitmap == null && cacheSize > 0) {
      cacheBitmap = Bitmap.createBitmap(cacheSize, cacheSize, Bitmap.Config.ARGB_4444);
      drawCanvas = new Canvas(cacheBitmap);
      setImageBitmap(cacheBitmap);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
        cacheBitmap.recycle();
        cacheBitmap = null;
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Copies the values into this view's own RectF, so the centring offset leaves the caller's
   * rectangle unchanged.
   */
  public void setBound(RectF bound) {
    if (this.bound == null) {
      this.bound = new RectF();
    }
    this.bound.set(bound);
  }
}
