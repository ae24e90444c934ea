/*
 * Builds the round tilt-shift layer. A blurred bitmap is fitted into a square cache and then
 * masked in DST_IN mode by a radial gradient centred on the focus, so the blur is removed inside a
 * circle and kept outside it. The focus and radius arrive in view units and are divided by scale
 * for the gradient. The result is shown as the view's image and is returned by
 * getRoundShiftBitmap.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurRoundBlurView extends AppCompatImageView {
  private Canvas drawCanvas;
  private Paint radialPaint;
  private Bitmap cacheBitmap;
  private double scale;
  private int size;

  public BlurRoundBlurView(Context context, int size, double scale) {
    this(context, null);
    this.size = size;
    this.scale = scale;
    cacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
    if (drawCanvas == null) {
      drawCanvas = new Canvas(cacheBitmap);
    }
    if (radialPaint == null) {
      radialPaint = new Paint();
    }
  }

  public BlurRoundBlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The longer side becomes size and the image is centred in the square; null or recycled sources
   * are skipped, leaving the old pixels.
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
   * Type 0 draws blurredBitmapOriginCanvas and fades over the last 3 units of the radius. Other
   * types draw blurredBitmapCopy and fade over the outer half of the radius.
   */
  public void drawRoundBlur(int type, float focusX, float focusY, float strippedRadius,
      Bitmap blurredBitmapOriginCanvas, Bitmap blurredBitmapCopy) {
    float radius = strippedRadius / 2;

    if (type == 0) {
      drawScaledBitmap(blurredBitmapOriginCanvas);
    } else {
      drawScaledBitmap(blurredBitmapCopy);
    }

    // 0x00FFFFFF is fully transparent white for the focused center
    int[] colors = new int[] {0x00FFFFFF, 0x00FFFFFF, Color.WHITE, Color.WHITE};

    float r1;

    // Example: strippedRadius 200 gives r1 197 (position 0.985) for type 0 and r1 100 (position
    // 0.5) otherwise. r2 is 200, giving position 1.0, so the mask is clear at the centre and fully
    // white at the edge.
    if (type == 0) {
      r1 = strippedRadius - 3;
    } else {
      r1 = strippedRadius - radius;
    }

    r1 = Math.max(Math.min(r1, (float) (size * scale)), 0);

    float r2 = Math.max(Math.min(strippedRadius, (float) (size * scale)), 0);

    // r1 and r2 are clamped to 0..size * scale, then taken as fractions of strippedRadius.
    float[] positions = new float[] {0.0f, r1 / strippedRadius, r2 / strippedRadius, 1.0f};

    RadialGradient radialGradient =
        new RadialGradient((float) (focusX / scale), (float) (focusY / scale),
            (float) (strippedRadius / scale), colors, positions, Shader.TileMode.CLAMP);

    // DST_IN keeps cached pixels only where the gradient is opaque, erasing the blur around the
    // focus.
    PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    radialPaint.setShader(radialGradient);
    radialPaint.setXfermode(porterDuffXfermode);
    // The rectangle covers the whole cache, so pixels beyond the radius get white from CLAMP and
    // keep the blur.
    drawCanvas.drawRect(0, 0, size, size, radialPaint);

    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
      setImageBitmap(cacheBitmap);
    }
  }

  /**
   * The live cache, not a copy; it is recycled when the view is detached.
   */
  public Bitmap getRoundShiftBitmap() {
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
