/*
 * Shows the source photo and builds the blurred layers that a BlurController works on for
 * tilt-shift editing. setSourceBitmap starts a worker thread that halves the image, blurs it and
 * makes two editable copies, then posts message 0. The handler then creates the controller on its
 * own thread and leaves it in mode 2. setBlurRadius rebuilds both copies on the calling thread and
 * posts message 1, which hands them to the existing controller through updateBitmaps and refresh.
 * Touches go first to an optional press/release listener and then to the controller, and
 * getTiltShiftBitmap crops the controller's current result to its bounds.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.base.common.ads.ConfigFlags;
import com.common.code.util.BitmapUtil;

public class BlurImageView extends AppCompatImageView implements View.OnTouchListener {
  /**
   * The full-size photo; the worker returns at once when it is null or recycled.
   */
  public Bitmap sourceBitmap;
  /**
   * Half-size copy of sourceBitmap that every blur starts from; setSourceBitmap resets it to null
   * so that a new source is rescaled.
   */
  public Bitmap scaledBitmap;

  private BlurActivity activity;
  private BlurController blurEngine;
  private final int defaultRadius = 5;
  /**
   * The worker and setBlurRadius read this value when they run, so a radius set before the first
   * blur finishes is used by that blur.
   */
  private int blurRadius = defaultRadius;
  private TiltShiftTouchListener touchListener;
  /**
   * Two separate mutable bitmaps with the same pixels, both passed to the controller; each rebuild
   * replaces the references with new bitmaps instead of editing the old ones.
   */
  private Bitmap blurredBitmap, blurredBitmapCopy;
  /**
   * The no-argument Handler uses the Looper of the thread that constructs the view, so controller
   * work runs there and not on the worker. Message 0 builds a new controller from the current pair
   * and ends in mode 2 via requestFullRedraw; message 1 only updates an existing controller and is
   * dropped if none exists yet.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;

      try {
        if (what == 0) {
          blurEngine =
              new BlurController(activity, BlurImageView.this.blurredBitmap, BlurImageView.this.blurredBitmapCopy);
          blurEngine.setMode(0);
          requestFullRedraw();
        } else if (what == 1) {
          if (blurEngine != null) {
            blurEngine.updateBitmaps(BlurImageView.this.blurredBitmap,
                BlurImageView.this.blurredBitmapCopy);
            blurEngine.refresh();
          }
        }
      } catch (OutOfMemoryError e) {
      }
    }
  };
  /**
   * Runs on workerThread. Example: a 3000x2000 source becomes a 1500x1000 scaledBitmap through the
   * 0.5 scale matrix with filtering on.
   */
  private Runnable initRunnable = new Runnable() {
    public void run() {
      if (sourceBitmap == null || sourceBitmap.isRecycled()) {
        return;
      }
      try {
        if (scaledBitmap == null) {
          Matrix matrix = new Matrix();
          matrix.postScale(0.5f, 0.5f);
          scaledBitmap =
              Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                  sourceBitmap.getHeight(), matrix, true);
        }

        try {
          // A throwing blur is ignored; if blurredBitmap is still null afterwards, the unblurred
          // half-size image is copied into both slots instead.
          blurredBitmap = RenderScriptBlur.blurBitmap(getContext(), scaledBitmap, blurRadius);
        } catch (Exception ignored) {
        }

        if (blurredBitmap != null) {
          blurredBitmapCopy = blurredBitmap.copy(blurredBitmap.getConfig(), true);
        } else {
          blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
          blurredBitmapCopy = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        }

        // Posted only after both bitmaps have been assigned; an exception or OutOfMemoryError
        // earlier means no controller is built for this source.
        handler.sendEmptyMessage(0);
      } catch (Exception | OutOfMemoryError e) {
      }
    }
  };
  private Runnable updateRunnable = new Runnable() {
    public void run() {
      if (sourceBitmap == null) return;
      try {
        if (blurRadius <= 1) {
          blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
          blurredBitmapCopy = scaledBitmap.copy(scaledBitmap.getConfig(), true);
          handler.sendEmptyMessage(1);
          return;
        }

        try {
          blurredBitmap = BitmapUtil.blur(scaledBitmap, blurRadius);
        } catch (Exception ignored) {
        }

        if (blurredBitmap != null) {
          blurredBitmapCopy = blurredBitmap.copy(blurredBitmap.getConfig(), true);
        }

        handler.sendEmptyMessage(1);
      } catch (Exception | OutOfMemoryError ignored) {
      }
    }
  };
  private Thread workerThread;

  public BlurImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setTiltShiftImageViewTouchListener(TiltShiftTouchListener tiltShiftImageViewTouchListener) {
    touchListener = tiltShiftImageViewTouchListener;
  }

  @Override
  public void draw(Canvas canvas) {
    // Exceptions from drawing are dropped so that a failed frame is skipped instead of ending the
    // app.
    try {
      super.draw(canvas);
    } catch (Exception ignored) {
    }
  }

  /**
   * Renders the view's current look at the view's size into a new ARGB_4444 bitmap, going through
   * the guarded draw above.
   */
  public Bitmap getOriginBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
    Canvas canvasTransparent = new Canvas(bitmap);
    draw(canvasTransparent);
    return bitmap;
  }

  /**
   * Mode 1 takes the controller's linear bitmap and mode 2 its round bitmap. Mode 0, a missing or
   * recycled bitmap, a null controller or any exception all give null.
   */
  public Bitmap getTiltShiftBitmap() {
    try {
      Bitmap currentBitmap = null;
      if (blurEngine.getMode() == 1) {
        currentBitmap = blurEngine.getLinearBitmap();
      } else if (blurEngine.getMode() == 2) {
        currentBitmap = blurEngine.getRoundBitmap();
      }

      RectF bitmapBound = blurEngine.getBounds();
      ConfigFlags.logMessage("test", "bitmapBound： " + bitmapBound.toString());
      int width = (int) bitmapBound.width();
      int height = (int) bitmapBound.height();

      if (currentBitmap != null && !currentBitmap.isRecycled()) {
        int shiftBitmapWidth = currentBitmap.getWidth();
        int shiftBitmapHeight = currentBitmap.getHeight();

        ConfigFlags.logMessage("test", "shiftBitmapWidth： " + shiftBitmapWidth);
        ConfigFlags.logMessage("test", "shiftBitmapHeight： " + shiftBitmapHeight);
        // Cuts the bounds-sized area from the centre. Example: a 1000x1000 result with 1000x750
        // bounds is cut from x 0, y 125.
        Bitmap cropBitmap = Bitmap.createBitmap(currentBitmap, (shiftBitmapWidth - width) / 2,
            (shiftBitmapHeight - height) / 2, width, height);
        return cropBitmap;
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  /**
   * Each call starts a new worker thread. The touch listener is set even when the bitmap is null
   * or recycled, in which case touches reach only touchListener until a controller exists.
   */
  public void setSourceBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
      setImageBitmap(sourceBitmap);
    }

    setOnTouchListener(this);
    scaledBitmap = null;
    workerThread = new Thread(initRunnable);
    workerThread.start();
  }

  /**
   * Switches an existing controller to mode 1; does nothing before message 0 has been handled.
   */
  public void requestBlurUpdate() {
    if (blurEngine != null) {
      blurEngine.setMode(1);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Passing the width spec twice ties the height to the width the parent gives.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  /**
   * Returns true for every event so that, after ACTION_DOWN, the view keeps receiving the move and
   * up events of the gesture.
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      if (touchListener != null) {
        touchListener.onPress();
      }
    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      if (touchListener != null) {
        touchListener.onRelease();
      }
    }
    if (blurEngine != null) {
      blurEngine.onTouch(motionEvent);
    }
    return true;
  }

  public void requestFullRedraw() {
    if (blurEngine != null) {
      blurEngine.setMode(2);
    }
  }

  public void setActivity(BlurActivity blurActivity) {
    activity = blurActivity;
  }

  /**
   * Runs on the calling thread, unlike the first blur. A radius of 1 or less skips blurring and
   * uses two plain copies of scaledBitmap. If scaledBitmap is still null because the worker has
   * not finished, the copy throws, the exception is swallowed and nothing is posted.
   */
  public void setBlurRadius(int radius) {
    blurRadius = radius;
    if (sourceBitmap == null) return;
    try {
      if (radius <= 1) {
        try {
          blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
          blurredBitmapCopy = scaledBitmap.copy(scaledBitmap.getConfig(), true);
          handler.sendEmptyMessage(1);
        } catch (Exception ignored) {
        }
        return;
      }

      try {
        // When BitmapUtil.blur throws, blurredBitmap keeps its previous bitmap, and a fresh copy
        // of that bitmap is still sent with message 1.
        blurredBitmap = BitmapUtil.blur(scaledBitmap, radius);
      } catch (Exception ignored) {
      }

      try {
        if (blurredBitmap != null) {
          blurredBitmapCopy = blurredBitmap.copy(blurredBitmap.getConfig(), true);
        }
        handler.sendEmptyMessage(1);
      } catch (Exception ignored) {
      }
    } catch (OutOfMemoryError ignored) {
    }
  }

  /**
   * Called on ACTION_DOWN and ACTION_UP from onTouch, before the controller sees the event.
   */
  public interface TiltShiftTouchListener {
    void onRelease();

    void onPress();
  }
}
