/*
 * Draws the tilt-shift guide overlay into a square offscreen bitmap and shows it as the view's
 * image. Callers pass the focus point, angle and band height in view units, and each value is
 * divided by scale to get bitmap pixels. drawBlurLines clears the clipped area, draws two
 * translucent lines at the band edges rotated about the focus, and then lays a white gradient that
 * is transparent across the band's middle. setBound supplies a clip rectangle, which is centred on
 * the canvas once, at the first draw.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurLineView extends AppCompatImageView {
  /**
   * View units per bitmap pixel; every input coordinate is divided by it. Example: with scale 2, a
   * focus at 800 maps to 400.
   */
  private double scale;
  private RectF bound;
  /**
   * True until the first draw that has a bound. After that the bound is used as it stands, so
   * rectangles passed to setBound later are not recentred.
   */
  private boolean needsCenterOffset = true;
  private Paint strokePaint;
  private Paint gradientPaint;
  private Paint clearPaint;
  private Canvas drawCanvas;
  /**
   * A size x size ARGB_4444 bitmap that every draw writes into; only the three-argument
   * constructor creates it and drawCanvas.
   */
  private Bitmap cacheBitmap;
  private int size;

  public BlurLineView(Context context, int size, double scale) {
    this(context, null);
    this.size = size;
    this.scale = scale;

    cacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
    if (drawCanvas == null) {
      drawCanvas = new Canvas(cacheBitmap);
    }

    initPaints();
  }

  public BlurLineView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The gradient runs top to bottom over size pixels. It is white down to ys, fades to transparent
   * at y1 a quarter of the band inward, stays transparent to y2, and is white again from ye.
   * Example: size 1000, scale 1, focusY 500 and height 400 give ys 300, y1 400, y2 600, ye 700, so
   * the positions are 0, 0.3, 0.4, 0.6, 0.7, 1.
   */
  private void drawGradientStrip(float focusX, float focusY, float angle, float strippedHeight) {
    float x = (float) (focusX / scale);
    float y = (float) (focusY / scale);
    float height = (float) (strippedHeight / scale);

    // 0x00FFFFFF is fully transparent white for the focused band
    int[] colors =
        new int[] {
            Color.WHITE, Color.WHITE, 0x00FFFFFF, 0x00FFFFFF, Color.WHITE, Color.WHITE
        };

    double degree = 360;
    while (degree - angle >= 180) {
      degree -= 180;
    }

    float ys = 0, y1, y2, ye;

    ys = y - height / 2;

    ys = BlurUtils.clamp(ys, 0, size);

    y1 = y - height / 2 + height * 0.25f;
    y1 = BlurUtils.clamp(y1, 0, size);

    y2 = y + height / 2 - height * 0.25f;
    y2 = BlurUtils.clamp(y2, 0, size);

    ye = y + height / 2;
    ye = BlurUtils.clamp(ye, 0, size);

    float[] positions =
        new float[] {
            0.0f, ys / size, y1 / size, y2 / size, ye / size, 1.0f
        };

    LinearGradient shader = new LinearGradient(0, 0, 0, size, colors, positions, Shader.TileMode.CLAMP);

    gradientPaint.setShader(shader);
    gradientPaint.setAntiAlias(true);

    drawCanvas.save();

    // Rotating about the focus tilts the horizontal band to the given angle. The rectangle reaches
    // size beyond every edge so the rotated fill still covers the whole bitmap.
    drawCanvas.rotate(angle, x, y);
    drawCanvas.drawRect(-size, -size, size * 2, size * 2, gradientPaint);
    drawCanvas.restore();
  }

  /**
   * Each paint is created only once; clearPaint's CLEAR mode erases pixels instead of painting
   * over them.
   */
  private void initPaints() {
    if (clearPaint == null) {
      clearPaint = new Paint();
      clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    if (strokePaint == null) {
      strokePaint = new Paint();
      strokePaint.setARGB(178, 255, 255, 255);
      strokePaint.setStrokeWidth(3);
      strokePaint.setAntiAlias(true);
    }

    if (gradientPaint == null) {
      gradientPaint = new Paint();
      gradientPaint.setARGB(178, 255, 255, 255);
    }
  }

  public void drawBlurLines(float focusX, float focusY, float angle, float strippedHeight) {
    // This save pairs with the restore after drawGradientStrip and removes the clip, so the next
    // call starts unclipped.
    drawCanvas.save();

    if (bound != null) {
      if (needsCenterOffset) {
        // Example: a canvas clip of 1000x1000 (centre 500,500) and a bound of 0,0,600,400 (centre
        // 300,200) shift the bound by 200,300 to 200,300,800,700.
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

    // Erases the previous frame inside the clip, since the same cache bitmap is reused on every
    // call.
    drawCanvas.drawPaint(clearPaint);

    float x = (float) (focusX / scale);
    float y = (float) (focusY / scale);
    float height = (float) (strippedHeight / scale);

    float ys = y - height / 2;
    ys = BlurUtils.clamp(ys, 0, size);

    float ye = y + height / 2;
    ye = BlurUtils.clamp(ye, 0, size);

    drawCanvas.save();
    drawCanvas.rotate(angle, x, y);

    // The lines mark the clamped band edges ys and ye in the same rotated frame as the gradient.
    drawCanvas.drawLine(-size, ys, size * 2, ys, strokePaint);
    drawCanvas.drawLine(-size, ye, size * 2, ye, strokePaint);
    drawCanvas.restore();

    drawGradientStrip(focusX, focusY, angle, strippedHeight);
    drawCanvas.restore();

    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
      setImageBitmap(cacheBitmap);
    }
  }

  public RectF getBound() {
    return bound;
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
   * Copies the values into a RectF owned by this view, so the centring offset never changes the
   * caller's rectangle.
   */
  public void setBound(RectF bound) {
    if (this.bound == null) {
      this.bound = new RectF();
    }
    this.bound.set(bound);
  }
}
