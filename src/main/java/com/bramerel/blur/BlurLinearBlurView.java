/*
 * Builds the linear tilt-shift layer: a blurred bitmap fitted into a square cache, with a straight
 * band through the focus made transparent. drawLinearBlur draws the chosen bitmap and then masks
 * it with a rotated white gradient in DST_IN mode, which keeps blurred pixels only where the
 * gradient is opaque. Positions arrive in view units and are divided by scale. The cache is shown
 * as the view's image and is returned as it is by getLinearShiftBitmap.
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
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurLinearBlurView extends AppCompatImageView {
  private Paint gradientPaint;
  private Canvas drawCanvas;
  private Bitmap cacheBitmap;
  private double scale;
  private int size;

  public BlurLinearBlurView(Context context, int size, double scale) {
    this(context, null);
    this.size = size;
    this.scale = scale;

    cacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
    if (drawCanvas == null) {
      drawCanvas = new Canvas(cacheBitmap);
    }

    if (gradientPaint == null) {
      gradientPaint = new Paint();
    }
  }

  public BlurLinearBlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Fits the source inside size x size, keeping its aspect ratio, and centres it. Example: a
   * 2000x1000 source with size 1000 becomes 1000x500 and is drawn at 0,250. A null or recycled
   * source draws nothing and leaves the previous pixels.
   */
  private void drawScaledBitmap(Bitmap source) {
    if (source == null || source.isRecycled()) return;

    int targetWidth, targetHeight;

    if (source.getWidth() > source.getHeight()) {
      targetWidth = size;
      targetHeight = size * source.getHeight() / source.getWidth();
    } else {
      targetWidth = size * source.getWidth() / source.getHeight();
      targetHeight = size;
    }

    source = BitmapScaler.scaleBitmap(source, targetWidth, targetHeight);
    drawCanvas.drawBitmap(source, (size - targetWidth) / 2, (size - targetHeight) / 2, null);
  }

  /**
   * Type 0 uses blurredBitmapOriginCanvas with a 3-pixel fade at each band edge. Any other type
   * uses blurredBitmapCopy and fades over a quarter of the band width on each side.
   */
  public void drawLinearBlur(int type, float focusX, float focusY, float angle,
      float strippedWidth, Bitmap blurredBitmapOriginCanvas, Bitmap blurredBitmapCopy) {
    float x = (float) (focusX / scale);
    float y = (float) (focusY / scale);
    float width = (float) (strippedWidth / scale);

    if (type == 0) { //origin canvas
      drawScaledBitmap(blurredBitmapOriginCanvas);
    } else {
      drawScaledBitmap(blurredBitmapCopy);
    }

    // 0x00FFFFFF is fully transparent white for the focused band
    int[] colors = new int[] {
        Color.WHITE, Color.WHITE, 0x00FFFFFF, 0x00FFFFFF, Color.WHITE, Color.WHITE
    };

    double degreesToRotate = 360;
    while (degreesToRotate - angle >= 180) {
      degreesToRotate -= 180;
    }

    float ys, y1, y2, ye;

    ys = y - width / 2;
    ys = BlurUtils.clamp(ys, 0, size);

    // Example with y 500 and width 400: ys is 300 and ye is 700. Type 0 gives y1 303 and y2 697,
    // while other types give y1 400 and y2 600.
    if (type == 0) {
      y1 = y - width / 2 + 3;
      y1 = BlurUtils.clamp(y1, 0, size);

      y2 = y + width / 2 - 3;
      y2 = BlurUtils.clamp(y2, 0, size);
    } else {
      y1 = y - width / 4;
      y1 = BlurUtils.clamp(y1, 0, size);

      y2 = y + width / 4;
      y2 = BlurUtils.clamp(y2, 0, size);
    }

    ye = y + width / 2;
    ye = BlurUtils.clamp(ye, 0, size);

    float[] positions = new float[] {0.0f, ys / size, y1 / size, y2 / size, ye / size, 1.0f};

    LinearGradient shader = new LinearGradient(0, 0, 0, size, colors, positions, Shader.TileMode.CLAMP);

    // DST_IN scales the existing pixels by the gradient's alpha. The transparent middle of the
    // band therefore erases the blur there, and the white outer parts keep it.
    PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    gradientPaint.setShader(shader);
    gradientPaint.setAntiAlias(true);
    gradientPaint.setXfermode(porterDuffXfermode);

    drawCanvas.save();
    // Rotating about the focus tilts the band; the oversized rectangle covers the whole bitmap at
    // any angle.
    drawCanvas.rotate(angle, x, y);
    drawCanvas.drawRect(-size, -size, size * 2, size * 2, gradientPaint);
    drawCanvas.restore();

    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
      setImageBitmap(cacheBitmap);
    }
  }

  /**
   * Returns the live cache, not a copy: later draws change it and detaching recycles it.
   */
  public Bitmap getLinearShiftBitmap() {
    return cacheBitmap;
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
}
