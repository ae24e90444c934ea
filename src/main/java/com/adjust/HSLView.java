/*
 * Displays a bitmap scaled to fit the view and shifts hue, saturation and lightness only for
 * pixels whose hue falls in a chosen band. setBitmap makes two ARGB_8888 copies and two pixel
 * arrays: originalPixels stays fixed as the source, while modifiedPixels shares pixelBuffer's
 * backing array. applyAdjustment starts a ColorApplyTask whose background pass converts each pixel
 * to HSL, edits those in currentRange, writes through modifiedPixels and copies pixelBuffer into
 * bitmap, after which onPostExecute redraws. setHslSpinKitView must be called before
 * applyAdjustment; without setBitmap or setCurrentRange the pass throws and is swallowed, leaving
 * the picture unchanged. The pass and setBitmap both lock the view, and copying into bitmap and
 * drawing it both lock bitmap.
 */
package com.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import utils.graphics.color.RgbToHslConverter;

import com.base.common.loading.RotateLoading;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HSLView extends View {
    /**
     * Edited copy that onDraw shows unless showOrignal is set; the background pass copies pixels
     * into it under its own lock.
     */
    private Bitmap bitmap;
    /**
     * Unedited copy, drawn only while showOrignal is true.
     */
    private Bitmap originalBitmap;

    /**
     * After setBitmap this is pixelBuffer's backing array, so writes here change what gets copied
     * into bitmap.
     */
    private byte[] modifiedPixels;
    /**
     * RGBA snapshot that every pass reads from, so repeating an adjustment on the same range
     * replaces the earlier edit instead of stacking on it.
     */
    private byte[] originalPixels;
    private ByteBuffer pixelBuffer;
    private colorRange currentRange;
    private ColorApplyTask colorTask = null;
    private int currentFilterID = 0;
    /**
     * Scratch triple filled by rgbToHsl and then edited by adjustPixel; only the synchronized pass
     * uses it.
     */
    private float[] hsl = new float[3];
    /**
     * Output of hslToRgb; static, so all instances write the same array and a caller reads it
     * right after the call.
     */
    private static byte[] rgbOut = new byte[3];
    private boolean dirty = false;
    /**
     * Scale-and-center transform built by fitBitmap and applied to both bitmaps in onDraw.
     */
    private Matrix matrix;
    private boolean showOrignal = false;
    private RotateLoading spinKitView;

    // Converts an HSL triple to RGB and stores the result in rgbOut.
    public static void hslToRgb(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];

        // c is the chroma, m lifts every channel to the target lightness, and x is the middle
        // channel. Example: h 120, s 1, l 0.5 gives c 1, m 0 and x 0, so segment 2 yields (0, 255,
        // 0).
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float m = l - 0.5f * c;
        float x = c * (1 - Math.abs((h / 60) % 2 - 1));

        // Each 60-degree sector orders the channels differently; case 6 catches a hue of exactly
        // 360, and a segment above 6 or below 0 matches no case, leaving r, g and b at 0.
        int hueSegment = (int) h / 60;

        int r = 0, g = 0, b = 0;

        switch (hueSegment) {
            case 0:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * (x + m));
                b = Math.round(255 * m);
                break;
            case 1:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * (c + m));
                b = Math.round(255 * m);
                break;
            case 2:
                r = Math.round(255 * m);
                g = Math.round(255 * (c + m));
                b = Math.round(255 * (x + m));
                break;
            case 3:
                r = Math.round(255 * m);
                g = Math.round(255 * (x + m));
                b = Math.round(255 * (c + m));
                break;
            case 4:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (c + m));
                break;
            case 5:
            case 6:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (x + m));
                break;
        }

        // Values above 127 become negative bytes, which read back as 128 to 255 once masked with
        // 0xFF.
        rgbOut[0] = (byte) clamp(r, 0, 255);
        rgbOut[1] = (byte) clamp(g, 0, 255);
        rgbOut[2] = (byte) clamp(b, 0, 255);
    }

    /**
     * Hue bands tested in applyRangeAdjustment; red wraps around 0 and takes hues at or below 15
     * or at or above 345.
     */
    public enum colorRange {
        red, orange, yellow, green, blue, indigo, purple, pink
    }

    public HSLView(Context context) {
        super(context);
        initMatrix();
    }

    public HSLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public HSLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMatrix();
    }

    // Pixels are stored as RGBA, 4 bytes each; only pixels whose hue lies in the current range are changed.
    private synchronized void applyRangeAdjustment(float hueShift, float satShift, float lightShift) {
        // A null currentRange makes this switch throw; doInBackground swallows it and bitmap stays
        // as it was.
        switch (currentRange) {
            case red:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    // Band bounds are inclusive, so a hue of exactly 15 counts as both red and
                    // orange. Pixels outside the band keep whatever modifiedPixels already holds,
                    // including edits made under another range.
                    if (hsl[0] > 15.0f && hsl[0] < 345.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;
            case orange:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 15.0f || hsl[0] > 45.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case yellow:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 45.0f || hsl[0] > 75.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case green:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 75.0f || hsl[0] > 120.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case indigo:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 120.0f || hsl[0] > 225.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case blue:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 225.0f || hsl[0] > 270.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case purple:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 270.0f || hsl[0] > 290.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;

            case pink:
                for (int i = 0; i < originalPixels.length; i += 4) {
                    int r = originalPixels[i] & 0xFF;
                    int g = originalPixels[i + 1] & 0xFF;
                    int b = originalPixels[i + 2] & 0xFF;
                    RgbToHslConverter.rgbToHsl(r, g, b, hsl);
                    if (hsl[0] < 290.0f || hsl[0] > 345.0f) {
                        continue;
                    }
                    adjustPixel(i, hueShift, satShift, lightShift);
                }
                break;
        }
        ((Buffer) pixelBuffer).rewind();
        synchronized (bitmap) {
            bitmap.copyPixelsFromBuffer(pixelBuffer);
        }
    }

    /**
     * Expects hsl to hold this pixel's values from the caller's rgbToHsl call. Hue wraps once: 350
     * plus 20 gives 10, and 10 minus 30 gives 340, so the result stays in [0, 360) only for shifts
     * within one turn. Saturation and lightness clamp to [0, 1], and alpha at i + 3 is left alone.
     */
    private void adjustPixel(int i, float hueShift, float satShift, float lightShift) {

        if (hsl[0] + hueShift < 0.0f) {
            hsl[0] = hsl[0] + hueShift + 360.0f;
        } else if (hsl[0] + hueShift >= 360.0f) {
            hsl[0] = hsl[0] + hueShift - 360.0f;
        } else {
            hsl[0] = hsl[0] + hueShift;
        }
        hsl[1] = clamp(hsl[1] + satShift, 0.0f, 1.0f);
        hsl[2] = clamp(hsl[2] + lightShift, 0.0f, 1.0f);

        hslToRgb(hsl);

        modifiedPixels[i] = rgbOut[0];
        modifiedPixels[i + 1] = rgbOut[1];
        modifiedPixels[i + 2] = rgbOut[2];
    }

    /**
     * Serves float values and, by widening, the int channels in hslToRgb.
     */
    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private void initMatrix() {
        matrix = new Matrix();
    }

    /**
     * cancel(true) keeps the old task's onPostExecute from running; the new pass still waits for
     * the view lock, so two passes never run at once.
     */
    public void applyAdjustment(float hueShift, float satShift, float lightShift) {
        if (colorTask != null) {
            colorTask.cancel(true);
            colorTask = null;
        }
        colorTask = new ColorApplyTask();
        colorTask.execute(hueShift, satShift, lightShift);
    }

    public colorRange getCurrentRange() {
        return currentRange;
    }


    /**
     * Picks one uniform scale from which sides exceed or fall short of the view, later cases
     * overriding earlier ones, then centers. Example: 2000 x 1000 into 1000 x 1000 hits the first
     * case, scale 0.5, moveX -0.25, moveY 249.75. Sizes matching no case, such as equal ones, keep
     * scale 1; a 0 x 0 view, as before layout, gives scale 0.
     */
    protected void fitBitmap(Bitmap bitmap, float width, float height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = 1.0F;

        matrix.reset();
        if (bitmapWidth > width && bitmapHeight <= height) {
            scale = 1.0F * width / (float) bitmapWidth;
        }

        if (bitmapHeight > height && bitmapWidth < width) {
            scale = 1.0F * height / (float) bitmapHeight;
        }

        if (bitmapWidth > width && bitmapHeight > height) {
            scale = Math.min(width * 1.0F / bitmapWidth, height * 1.0F / bitmapHeight);
        }

        if (bitmapWidth < width && bitmapHeight < height) {
            scale = Math.min(width * 1.0F / bitmapWidth, height * 1.0F / bitmapHeight);
        }

        if (bitmapWidth == width && bitmapHeight > height) {
            scale = 1.0F * height / (float) bitmapHeight;
        }

        float moveX = width / 2.0F - ((float) bitmapWidth * scale + 0.5F) / 2.0F;
        float moveY = height / 2.0F - ((float) bitmapHeight * scale + 0.5F) / 2.0F;
        matrix.postScale(scale, scale);
        matrix.postTranslate(moveX, moveY);
    }

    /**
     * Returns a new mutable ARGB_8888 copy of the edited bitmap, or null when none is set or the
     * copy fails, OutOfMemoryError included.
     */
    public Bitmap getBitmapCopy() {
        Bitmap bitmapCopy;
        if (bitmap != null) {
            try {
                bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception | OutOfMemoryError e) {
                bitmapCopy = null;
            }

            return bitmapCopy;
        } else {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Black fills whatever the fitted bitmap leaves uncovered.
        canvas.drawColor(Color.BLACK);
        if (showOrignal) {
            if (originalBitmap != null) {
                canvas.drawBitmap(originalBitmap, matrix, null);
            }
        } else {
            if (bitmap != null) {
                synchronized (bitmap) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // An OutOfMemoryError silently skips the remaining steps. Fields are assigned only after
        // every allocation succeeds, so a failure keeps their previous values.
        try {
            Bitmap newOriginalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // ARGB_8888 uses 4 bytes per pixel, matching the stride of 4 in applyRangeAdjustment;
            // a 100 x 50 bitmap gives 20000 bytes.
            int size = newBitmap.getByteCount();
            ByteBuffer newPixelBuffer = ByteBuffer.allocate(size);
            byte[] newModifiedPixels = new byte[size];
            byte[] newOriginalPixels = new byte[size];
            newBitmap.copyPixelsToBuffer(newPixelBuffer);
            // modifiedPixels shares the buffer's backing array, so edits go straight into pixelBuffer
            newModifiedPixels = newPixelBuffer.array();
            // originalPixels is a separate array, so later writes through modifiedPixels leave the
            // source intact.
            System.arraycopy(newModifiedPixels, 0, newOriginalPixels, 0, newModifiedPixels.length);
            // Uses the view's current size, so the fit depends on the view having been laid out.
            fitBitmap(bitmap, getWidth(), getHeight());
            this.originalBitmap = newOriginalBitmap;
            this.bitmap = newBitmap;
            this.pixelBuffer = newPixelBuffer;
            modifiedPixels = newModifiedPixels;
            originalPixels = newOriginalPixels;
            invalidate();
        } catch (OutOfMemoryError ignored) {

        }
    }

    public void setCurrentRange(colorRange currentRange) {
        this.currentRange = currentRange;
    }

    /**
     * Takes hue, saturation and lightness shifts in that order. onPreExecute and onPostExecute run
     * on the UI thread and use spinKitView, which must already be set.
     */
    class ColorApplyTask extends AsyncTask<Float, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinKitView.setVisibility(VISIBLE);
            spinKitView.start();
        }


        @Override
        protected Void doInBackground(Float... params) {
            try {
                // Any exception from the pass is dropped; onPostExecute still redraws whatever
                // bitmap holds.
                applyRangeAdjustment(params[0], params[1], params[2]);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            spinKitView.stop();
            spinKitView.setVisibility(GONE);
        }

    }

    public void setHslSpinKitView(RotateLoading spinKitView) {
        this.spinKitView = spinKitView;
    }

    /**
     * Picks which bitmap onDraw paints and forces a redraw.
     */
    public void setIsShowOriginalBitmap(boolean show) {
        showOrignal = show;
        invalidate();
    }

}
