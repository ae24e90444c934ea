/*
 * Lets the user paint an image effect over a photo with one finger and erase it again, with undo
 * and redo. setBitmap must run first: it keeps the photo and prebuilds four photo-based effect
 * images. A drag builds a live path that onDraw previews; on lift, commitStroke stores it as a
 * Stroke and renderMask replays every stored stroke into maskBitmap, which onDraw layers over the
 * photo. A second finger drops the live path and hands pan and zoom to the surrounding
 * GestureFrameLayout.
 */
package com.bramerel.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;

import java.util.ArrayList;

public class MosaicView extends View {

  private Context context;
  private int mode = 1;  //1 马赛克 2 模糊 3 菱形 4 圆形
  private Path mosaicPath;
  private Path erasePath;
  private Paint mosaicPaint;
  private Paint erasePaint;
  private Paint circlePaint;
  private int paintSize = 60;
  private LinearLayout functionLayout;
  /**
   * True makes drags add effect strokes; false makes them erase earlier strokes from the mask.
   */
  private boolean paintMode = true;
  private boolean showCircle;
  private int touchState = 1; //1 绘制模式 2 拖拽、缩放模式
  private GestureFrameLayout paintGestureView;
  private Bitmap baseBitmap;
  private Bitmap blurBitmap;
  private Bitmap smallBitmap;
  private Bitmap circleBitmap;
  private Bitmap diamondBitmap;
  /**
   * Photo-sized result of replaying strokes: effect pixels where mosaic strokes landed,
   * transparent elsewhere so the photo shows through.
   */
  private Bitmap maskBitmap;
  /**
   * Shared by undo and redo, so any call within 500 ms of the last accepted one is dropped.
   */
  private long lastActionTime;
  private float lastX;
  private float lastY;
  /**
   * Committed history, oldest first; undo moves its last entry onto redoStrokes and redo moves it
   * back.
   */
  private ArrayList<Stroke> strokes = new ArrayList<>();
  private ArrayList<Stroke> redoStrokes = new ArrayList<>();
  private ImageView undoView;
  private ImageView redoView;

  public MosaicView(Context context) {
    this(context, null);
  }

  public MosaicView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initPaints();
  }

  /**
   * Called on a second finger: turns pan and zoom back on, limited to 0.6x to 4x, with double tap
   * off and no overscroll.
   */
  private void configureGesture() {
    paintGestureView.getController()
        .getSettings()
        .setMinZoom(0.6F)
        .setMaxZoom(4.0F)
        .setDoubleTapZoom(-1.0F)
        .setPanEnabled(true)
        .setZoomEnabled(true)
        .setDoubleTapEnabled(false)
        .setOverscrollDistance(0.0F, 0.0F)
        .setOverzoomFactor(2.0F);
  }

  /**
   * Rebuilds the mask from scratch on each call, replaying strokes in order, so an erase stroke
   * clears only effect laid down before it and an undone stroke vanishes completely.
   */
  private void renderMask() {
    try {
      Bitmap maskBitmap =
          Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas maskCanvas = new Canvas(maskBitmap);
      int w = maskCanvas.getWidth();
      int h = maskCanvas.getHeight();

      for (int i = 0; i < strokes.size(); i++) {
        if (strokes.get(i).isMosaic()) {
          // The path must be opaque for SRC_IN to keep anything, and the paint copied from
          // mosaicPaint may still hold color 0.
          strokes.get(i).getPaint().setColor(Color.BLACK);
          // The separate layer keeps SRC_IN from cutting into strokes already on the mask: only
          // this stroke's black path acts as the stencil the effect image fills.
          int sc = maskCanvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
          maskCanvas.drawPath(strokes.get(i).getPath(), strokes.get(i).getPaint());
          strokes.get(i).getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          if (strokes.get(i).getKind() == 1) {
            // Kind 1's image is 5% of the photo's size, so it is stretched to the photo's bounds;
            // each of its pixels then spans about 20×20 photo pixels.
            maskCanvas.drawBitmap(strokes.get(i).getBitmap(), null,
                new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()),
                strokes.get(i).getPaint());
          } else if (strokes.get(i).getKind() == 2) {
            maskCanvas.drawBitmap(strokes.get(i).getBitmap(), 0, 0, strokes.get(i).getPaint());
          } else if (strokes.get(i).getKind() == 3) {
            maskCanvas.drawBitmap(strokes.get(i).getBitmap(), 0, 0, strokes.get(i).getPaint());
          } else if (strokes.get(i).getKind() == 4) {
            maskCanvas.drawBitmap(strokes.get(i).getBitmap(), 0, 0, strokes.get(i).getPaint());
          }
          strokes.get(i).getPaint().setXfermode(null);
          maskCanvas.restoreToCount(sc);
        } else {
          strokes.get(i).getPaint().setColor(Color.BLACK);
          // CLEAR wipes mask pixels along the path directly on the mask canvas, removing effect
          // from every earlier stroke it crosses.
          strokes.get(i).getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
          maskCanvas.drawPath(strokes.get(i).getPath(), strokes.get(i).getPaint());
          strokes.get(i).getPaint().setXfermode(null);
        }
      }
      // The mask is swapped only after a full rebuild; if allocation or drawing fails, the
      // previous mask stays on screen.
      this.maskBitmap = maskBitmap;
    } catch (Exception | OutOfMemoryError ignored) {
    }
  }

  private void initPaints() {
    mosaicPath = new Path();
    erasePath = new Path();

    // Round joins and caps give the brush a round tip of diameter paintSize, matching the ring
    // onDraw shows.
    mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mosaicPaint.setDither(true);
    mosaicPaint.setColor(0);
    mosaicPaint.setStyle(Paint.Style.STROKE);
    mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
    mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
    mosaicPaint.setStrokeWidth(paintSize);

    erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    erasePaint.setDither(true);
    erasePaint.setColor(0);
    erasePaint.setStyle(Paint.Style.STROKE);
    erasePaint.setStrokeJoin(Paint.Join.ROUND);
    erasePaint.setStrokeCap(Paint.Cap.ROUND);
    erasePaint.setStrokeWidth(paintSize);

    circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setStyle(Paint.Style.STROKE);
    circlePaint.setStrokeJoin(Paint.Join.ROUND);
    circlePaint.setStrokeCap(Paint.Cap.ROUND);
    circlePaint.setColor(Color.WHITE);
    circlePaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
  }

  /**
   * Shows the active, tinted icon when a stack has entries and the white inactive one when it is
   * empty; the tint depends on ChannelChecker for the package name. Exceptions, such as the
   * buttons not being set yet, are swallowed.
   */
  private void updateButtons() {
    try {
      if (strokes.size() > 0) {
        undoView.setImageResource(DrawableIds.undoActive);
        if (ChannelChecker.isVariantL(context.getPackageName())) {
          undoView.setColorFilter(context.getResources().getColor(ColorRes.accentVariant));
        } else {
          undoView.setColorFilter(context.getResources().getColor(ColorRes.accent));
        }
      } else {
        undoView.setImageResource(DrawableIds.undoInactive);
        undoView.setColorFilter(Color.WHITE);
      }

      if (redoStrokes.size() > 0) {
        redoView.setImageResource(DrawableIds.redoActive);
        if (ChannelChecker.isVariantL(context.getPackageName())) {
          redoView.setColorFilter(context.getResources().getColor(ColorRes.accentVariant));
        } else {
          redoView.setColorFilter(context.getResources().getColor(ColorRes.accent));
        }
      } else {
        redoView.setImageResource(DrawableIds.redoInactive);
        redoView.setColorFilter(Color.WHITE);
      }
    } catch (Exception ignored) {
    }
  }

  private void extendStroke(float x, float y) {
    try {
      float dx = Math.abs(x - lastX);
      float dy = Math.abs(y - lastY);

      // Moves under 4 pixels on both axes are skipped without updating lastX/lastY, so jitter adds
      // no tiny segments.
      if (dx >= 4 || dy >= 4) {
        if (paintMode) {
          // The curve runs to the midpoint of the last and new points with the last point as
          // control: from (10,10), a move to (20,14) adds quadTo(10,10,15,12).
          mosaicPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        } else {
          erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        }
        lastX = x;
        lastY = y;
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Resets both paths on every touch-down because paintMode decides later which one grows; the
   * controls layout stays hidden until the stroke ends.
   */
  private void startStroke(float x, float y) {
    try {
      functionLayout.setVisibility(GONE);

      lastX = x;
      lastY = y;

      mosaicPath.reset();
      mosaicPath.moveTo(x, y);

      erasePath.reset();
      erasePath.moveTo(x, y);
    } catch (Exception ignored) {
    }
  }

  /**
   * Saves the finished live path as a history entry and rebuilds the mask; the caller invalidates
   * afterwards.
   */
  private void commitStroke() {
    try {
      functionLayout.setVisibility(VISIBLE);
      Stroke stroke = new Stroke();
      stroke.setMosaic(paintMode);

      if (paintMode) {
        // Paint and path are copied so resetting the live path or changing the brush size later
        // leaves this stroke as drawn.
        Paint tempMosaicPaint = new Paint();
        tempMosaicPaint.set(mosaicPaint);

        Path tempMosaicPath = new Path();
        tempMosaicPath.set(mosaicPath);

        stroke.setPaint(tempMosaicPaint);
        stroke.setPath(tempMosaicPath);
        stroke.setKind(mode);

        if (mode == 1) {
          // Each stroke owns a mutable copy of the effect image, which release recycles
          // separately; if setBitmap has not run, this throws and the stroke is not added.
          stroke.setBitmap(smallBitmap.copy(smallBitmap.getConfig(), true));
        } else if (mode == 2) {
          stroke.setBitmap(blurBitmap.copy(blurBitmap.getConfig(), true));
        } else if (mode == 3) {
          stroke.setBitmap(diamondBitmap.copy(diamondBitmap.getConfig(), true));
        } else if (mode == 4) {
          stroke.setBitmap(circleBitmap.copy(circleBitmap.getConfig(), true));
        }

        strokes.add(stroke);
        renderMask();
      } else {
        Paint tempMosaicPaint = new Paint();
        tempMosaicPaint.set(erasePaint);

        Path tempMosaicPath = new Path();
        tempMosaicPath.set(erasePath);

        stroke.setPaint(tempMosaicPaint);
        stroke.setPath(tempMosaicPath);
        stroke.setKind(mode);

        strokes.add(stroke);
        renderMask();
      }

      mosaicPath.reset();
      erasePath.reset();

      // A new stroke starts a new branch of history, so the redo stack is emptied.
      redoStrokes.clear();
      updateButtons();
    } catch (Exception ignored) {

    }
  }

  /**
   * Called on each first-finger touch so a one-finger drag draws instead of panning the image.
   */
  public void disableGesture() {
    paintGestureView.getController()
        .getSettings()
        .setPanEnabled(false)
        .setZoomEnabled(false)
        .setDoubleTapEnabled(false);

    paintGestureView.getController().getState().getZoom();
  }

  public void redo() {
    // Moves the newest undone stroke back onto strokes and rebuilds the mask; within 500 ms of the
    // last undo or redo the call does nothing.
    if (System.currentTimeMillis() - lastActionTime >= 500) {
      if (redoStrokes.size() > 0) {
        strokes.add(redoStrokes.get(redoStrokes.size() - 1));
        redoStrokes.remove(redoStrokes.size() - 1);
      }

      updateButtons();
      renderMask();
      invalidate();

      lastActionTime = System.currentTimeMillis();
    }
  }

  /**
   * Recycles the photo, the mask, the four effect images and every stroke's own copy, then empties
   * both stacks; the bitmap given to setBitmap is recycled too, and setBitmap must run again
   * before more strokes can be committed.
   */
  public void release() {
    try {
      if (baseBitmap != null && !baseBitmap.isRecycled()) {
        baseBitmap.recycle();
        baseBitmap = null;
      }

      if (maskBitmap != null && !maskBitmap.isRecycled()) {
        maskBitmap.recycle();
        maskBitmap = null;
      }

      recycleBitmap(blurBitmap);
      blurBitmap = null;
      recycleBitmap(diamondBitmap);
      diamondBitmap = null;
      recycleBitmap(circleBitmap);
      circleBitmap = null;
      recycleBitmap(smallBitmap);
      smallBitmap = null;
      for (Stroke stroke : strokes) {
        recycleBitmap(stroke.getBitmap());
      }
      for (Stroke stroke : redoStrokes) {
        recycleBitmap(stroke.getBitmap());
      }

      strokes.clear();
      redoStrokes.clear();
    } catch (Exception ignored) {
    }
  }

  private void recycleBitmap(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }

  /**
   * Mirror of redo: moves the newest stroke onto redoStrokes, rebuilds the mask without it and
   * repaints, with the same 500 ms guard.
   */
  public void undo() {
    if (System.currentTimeMillis() - lastActionTime >= 500) {
      if (strokes.size() > 0) {
        redoStrokes.add(strokes.get(strokes.size() - 1));
        strokes.remove(strokes.get(strokes.size() - 1));
      }

      updateButtons();
      renderMask();
      invalidate();

      lastActionTime = System.currentTimeMillis();
    }
  }

  /**
   * Draws the photo at the view's origin, then the committed mask, then a preview of the live path
   * using the same layer technique as renderMask.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = canvas.getWidth();
    int h = canvas.getHeight();

    if (baseBitmap != null) {
      canvas.drawBitmap(baseBitmap, 0, 0, null);

      if (paintMode) {
        if (maskBitmap != null) {
          canvas.drawBitmap(maskBitmap, 0, 0, null);
        }

        if (!mosaicPath.isEmpty()) {
          mosaicPaint.setColor(Color.BLACK);
          // The live stroke gets its own layer: black path first, then SRC_IN keeps the current
          // effect image only inside it.
          int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
          canvas.drawPath(mosaicPath, mosaicPaint);
          mosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

          if (mode == 1) {
            canvas.drawBitmap(smallBitmap, null, new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), mosaicPaint);
          } else if (mode == 2) {
            canvas.drawBitmap(blurBitmap, 0, 0, mosaicPaint);
          } else if (mode == 3) {
            canvas.drawBitmap(diamondBitmap, 0, 0, mosaicPaint);
          } else if (mode == 4) {
            canvas.drawBitmap(circleBitmap, 0, 0, mosaicPaint);
          }
          mosaicPaint.setXfermode(null);
          canvas.restoreToCount(sc);
        }
      } else {
        if (!erasePath.isEmpty()) {
          erasePaint.setColor(Color.BLACK);
          // The erase preview copies the mask into a layer and clears along the live path there,
          // so maskBitmap stays untouched until commitStroke rebuilds it.
          int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
          if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
          }
          erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
          canvas.drawPath(erasePath, erasePaint);
          mosaicPaint.setXfermode(null);
          canvas.restoreToCount(sc);
        } else {
          if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
          }
        }
      }
    }

    if (showCircle) {
      // The brush-size ring is centred in the view with radius paintSize / 2, e.g. 30 for the
      // default 60.
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, paintSize / 2, circlePaint);
    }
  }

  /**
   * Always returns true so the view keeps receiving the rest of the gesture.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchState = 1;
        disableGesture();
        startStroke(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_UP:
        if (touchState == 1) {
          commitStroke();
          invalidate();
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger switches to gesture mode: the live path is discarded, and later moves
        // and the lift are ignored until the next first-finger touch.
        touchState = 2;
        configureGesture();
        mosaicPath.reset();
        erasePath.reset();
        invalidate();
        functionLayout.setVisibility(VISIBLE);
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchState == 1) {
          extendStroke(event.getX(), event.getY());
          invalidate();
        }
        break;
    }
    return true;
  }

  public void setBitmap(Bitmap bitmap) {
    // The caller's bitmap is kept, not copied, and release later recycles it.
    baseBitmap = bitmap;
    Matrix matrix = new Matrix();
    // A 5% copy, e.g. 1000×800 becomes 50×40, which mode 1 stretches back to full size.
    matrix.postScale(0.05f, 0.05f);
    smallBitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // Modes 2 to 4 get full-size images, each built from its own mutable copy of the photo:
    // BitmapUtil.blur with 20, and diamond and circle pixelations on a 30-pixel grid.
    blurBitmap = BitmapUtil.blur(bitmap.copy(bitmap.getConfig(), true), 20f);
    diamondBitmap =
        PixelateRenderer.pixelate(bitmap.copy(bitmap.getConfig(), true),
            new PixelateLayer.Builder(PixelateLayer.Shape.Diamond).cellSize(30f).shapeSize(30f).build());
    circleBitmap =
        PixelateRenderer.pixelate(bitmap.copy(bitmap.getConfig(), true),
            new PixelateLayer.Builder(PixelateLayer.Shape.Circle).cellSize(30f).shapeSize(30f).build());
  }

  public void setFunctionLayout(LinearLayout linearLayout) {
    functionLayout = linearLayout;
  }

  public void setIsShowCircle(boolean is) {
    showCircle = is;
    invalidate();
  }

  /**
   * Affects the live preview and the next committed stroke; committed strokes keep their own kind.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setPaintGestureView(GestureFrameLayout view) {
    paintGestureView = view;
  }

  public void setPaintMode(boolean paintMode) {
    this.paintMode = paintMode;
  }

  /**
   * Committed strokes keep the width they were copied with; only the live paints and the ring
   * change.
   */
  public void setPaintSize(int paintSize) {
    this.paintSize = paintSize;
    mosaicPaint.setStrokeWidth(paintSize);
    erasePaint.setStrokeWidth(paintSize);
    invalidate();
  }

  public void setRedoView(ImageView redoView) {
    this.redoView = redoView;
  }

  public void setUndoView(ImageView undoView) {
    this.undoView = undoView;
  }
}
