/*
 * Edits a cut-out image by touch in three ways: eraser strokes make pixels transparent, repair
 * strokes paint pixels back from a reference bitmap, and a lasso plus a tap clears pixels close in
 * color to the tapped one, inside or outside the lasso, on a background task. Touch events go to
 * startPath, extendPath and commitStroke. These methods build paths in view coordinates and, at
 * commit, map them through the inverse of imageMatrix into bitmap coordinates before drawing them
 * into currentBitmap. Every committed result is pushed as a full snapshot onto undoStack, which
 * holds at most ten. Two-finger gestures scale and pan imageMatrix, and a popup magnifier shows a
 * crop around the finger. The host must hand over the activity, buttons, labels and loading view
 * through the setters first, because most methods dereference them directly.
 */
package com.jalrevik;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.UI.MagnifierView;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.common.code.util.StatusBarUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DrawViewEdit extends View {

    /**
     * Position of the first finger at press, compared on release: a movement under 10 px on both
     * axes counts as a tap and triggers startAutoFill.
     */
    private float downX;
    private float downY;

    private ImageView autoIcon;
    private TextView autoLabel;
    private TextView animatedView;
    /**
     * Vertical distance between the finger and the point that is actually drawn. Strokes start and
     * extend at y minus this value, so the finger does not cover them. When it is zero, onDraw
     * leaves out the handle bitmap.
     */
    private int touchOffset = DensityUtil.dp2px(65);
    /**
     * Radius in view pixels of the brush cursor ring for manual and repair modes. setBrushSize
     * keeps it at half the brush width.
     */
    private int radius = 30;

    /**
     * Dash phase that animHandler advances by 5 on every tick, so the lasso outline appears to
     * move.
     */
    private int dashPhase = 1;

    /**
     * currentBitmap is the image that is shown and edited. repairBitmap is the source that repair
     * strokes copy pixels from. initialBitmap is a snapshot of the fitted cut-out result.
     * fallbackBitmap is the fitted source image, used when the activity reports that the cut-out
     * failed.
     */
    private Bitmap currentBitmap;
    private Bitmap  repairBitmap;
    private Bitmap  initialBitmap;
    private Bitmap  fallbackBitmap;

    /**
     * Full-size snapshots, one per committed edit, oldest first. The top entry is the state now
     * shown. Every push trims the list to the ten most recent. redoStack receives the entries that
     * undo pops.
     */
    public ArrayList<Bitmap> undoStack = new ArrayList<>();
    public  ArrayList<Bitmap> redoStack = new ArrayList<>();
    private Paint eraserPaint;
    /**
     * Set to false while a PixelEraseTask is pending or running. startAutoFill and fillAtOrigin
     * start a new fill only while it is true. stopAutoFill and onPostExecute set it back.
     */
    private boolean taskIdle = true;
    private PixelEraseTask eraseTask;
    /**
     * manualPath and repairPath hold the stroke in view coordinates until commit, when they are
     * transformed into bitmap space. repairMirrorPath receives the same segments but stays in view
     * space, so it can be drawn as the on-screen preview. autoPath is the lasso.
     */
    private Path manualPath;
    private Path repairPath;
    private Path repairMirrorPath;
    private Path autoPath;
    public int screenWidth;
    private int screenHeight;
    /**
     * Whether the tap seed fell inside the lasso region. It selects which side of the lasso
     * doInBackground clears.
     */
    private boolean insideRegion = false;

    private int normalColor;
    private int repairColor;

    /**
     * Static, so the value is shared by every instance. Each color channel of a pixel must lie
     * strictly within this distance of the seed color for the pixel to be cleared. commitStroke
     * sets it to 300 when a lasso closes, and that exact value also switches doInBackground to a
     * scan of the whole bitmap.
     */
    private static float tolerance = 25;
    /**
     * Finger position while the lasso is drawn. onDraw draws a 30 px ring there, shifted up by
     * touchOffset.
     */
    private float anchorX;
    private float anchorY;

    private RotateLoading loadingView;
    /**
     * True once the lasso has been closed. onDraw then clips to the path, so only the inner half
     * of the dashed outline shows.
     */
    private boolean autoCompleted;
    private LinearLayout sideLayout, actionLayout;
    private ImageView undoButton, redoButton;
    private Paint repairPaint, repairPreviewPaint;


    /**
     * After initBitmap all four hold the fitted bitmap's size. bitmapWidth and bitmapHeight size
     * the scratch bitmaps and the region clip. imageWidth and imageHeight bound the magnifier
     * crop.
     */
    private int imageWidth, imageHeight, bitmapWidth, bitmapHeight;
    private Paint dashPaint;
    private Paint ringPaint;
    private Paint anchorPaint;
    private Paint cursorPaint;
    private Paint fillPaint;
    private Paint circlePaint;
    /**
     * True while a new lasso may be drawn: a press then starts autoPath. startAutoFill acts only
     * when it is false. setMode clears it whenever the mode leaves AUTO_CLEAR.
     */
    private boolean autoMode;
    /**
     * Copy of the last closed lasso. setMode and restoreAutoPath put it back into autoPath.
     */
    private Path autoPathBackup;
    /**
     * Source image at alpha 100, drawn beneath currentBitmap while overlayVisible is set.
     */
    private Bitmap overlayBitmap;
    public boolean overlayVisible;
    /**
     * Latest magnifier crop. It is recycled and replaced on every cropMagnifier call.
     */
    private Bitmap magnifierBitmap;
    private Bitmap regionBitmap;
    private View magnifierLayout;
    private MagnifierView magnifier;
    private PopupWindow magnifierPopup;
    /**
     * Source image at alpha 55, drawn beneath the image in repair mode to show what a repair
     * stroke would bring back.
     */
    private Bitmap repairOverlay;
    private SeekBar sizeSeekBar;
    private Activity activity;
    /**
     * Raw finger position. The cursor ring is drawn at pointerY minus touchOffset, and the handle
     * bitmap is centred on the finger itself.
     */
    private float pointerX, pointerY;
    /**
     * End point of the last accepted path segment. The next quadTo uses it as its control point.
     */
    private float lastX, lastY;
    private float cursorX, cursorY;
    /**
     * First point of the lasso. commitStroke draws a line back to it to close the loop.
     */
    private float startX, startY;
    /**
     * Side of the square magnifier crop, one eighth of the screen height, the same size as the
     * popup window.
     */
    private int magnifierSize;
    private boolean repairOverlayEnabled = true;
    public boolean magnifierEnabled = false;

    /**
     * Editing modes. startPath, extendPath, commitStroke, onDraw and onTouchEvent branch on these
     * values to decide which path a touch extends and how it is committed.
     */
    public enum DrawViewAction {
        AUTO_CLEAR,
        MANUAL_CLEAR,
        REPAIR_CLEAR,
        ZOOM
    }

    private DrawViewAction mode;

    // Animates the dashed outline of the auto-clear path
    private Handler animHandler = new Handler() {

        // Each message adds 5 to the dash phase, rebuilds the 20-on, 30-off DashPathEffect,
        // requests a redraw and posts the next message 50 ms later. Once started, the loop runs
        // about 20 times a second until removeMessages(0) is called, which setMode,
        // restoreAutoPath, clearPaths and release do.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dashPhase == 150) {
                dashPhase = 1;
            }

            dashPhase += 5;
            dashPaint.setPathEffect(new DashPathEffect(new float[]{
                    20, 30}, dashPhase));
            invalidate();

            animHandler.sendEmptyMessageDelayed(0, 50);
        }
    };
    /**
     * One-shot flags for the magnifier corners. The first time the finger enters a top corner, the
     * popup is dismissed so it can be shown again at the other side. hideMagnifier resets both
     * flags.
     */
    private boolean leftPopupPending = true, rightPopupPending = true;
    private Bitmap handleBitmap;
    private int touchState = 0; // 0: idle, 1: one finger down, 2: two fingers down (zoom)
    private float downRawX = 0, downRawY = 0; // single-finger touch start
    private PointF midPoint = new PointF();
    private float startDistance = 1f; // initial distance between two fingers
    private Matrix imageMatrix = new Matrix(); // current image transform
    private Matrix tempMatrix = new Matrix(); // working copy while moving or zooming
    /**
     * Copy of imageMatrix taken at every press and second-finger press. Gestures rebuild
     * tempMatrix from it, so each move applies the total change since the gesture began rather
     * than adding to the previous move.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Scratch array for reading the matrix values in commitStroke.
     */
    private float[] matrixValues = new float[9];
    /**
     * X scale of imageMatrix at the last commit. Brush widths are divided by it so a stroke covers
     * the same screen width after being mapped into bitmap space. For example, a brush width of 40
     * at 2x zoom becomes 20 bitmap pixels.
     */
    private float matrixScale = 1;

    /**
     * Reads the two mode colors, creates empty paths, configures the paints, measures the screen,
     * inflates the magnifier content and loads the handle bitmap scaled to 20 dp square. No image
     * is set here: loadBitmap and onSizeChanged provide it.
     */
    public DrawViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        normalColor = res.getColor(ColorRes.normal);
        repairColor = res.getColor(ColorRes.repair);

        manualPath = new Path();
        repairPath = new Path();
        repairMirrorPath = new Path();
        autoPath = new Path();
        autoPathBackup = new Path();


        // Eraser
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setDither(true);
        eraserPaint.setColor(0xFF000000);
        // With DST_OUT, an opaque stroke removes destination alpha wherever it covers, so drawing
        // manualPath onto a copy of currentBitmap leaves those pixels transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        // Only the coverage of this paint matters. commitStroke draws the path with it, then draws
        // repairBitmap with SRC_IN so that repair pixels survive only under the stroke.
        repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        repairPaint.setDither(true);
        repairPaint.setColor(0xFF000000);
        repairPaint.setStyle(Paint.Style.STROKE);
        repairPaint.setStrokeJoin(Paint.Join.ROUND);
        repairPaint.setStrokeCap(Paint.Cap.ROUND);

        // Draws the uncommitted repair stroke on screen in normalColor. setBrushSize sets its
        // width.
        repairPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        repairPreviewPaint.setDither(true);
        repairPreviewPaint.setColor(normalColor);
        repairPreviewPaint.setStyle(Paint.Style.STROKE);
        repairPreviewPaint.setStrokeJoin(Paint.Join.ROUND);
        repairPreviewPaint.setStrokeCap(Paint.Cap.ROUND);

        // Dashed auto-clear path
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setDither(true);
        dashPaint.setColor(normalColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dash pattern of 20 px drawn and 30 px skipped. animHandler replaces the effect on every
        // tick to move the phase.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{
                20, 30}, 1));
        dashPaint.setStrokeWidth(10);
        // Ring drawn at the finger while the lasso is being drawn.
        anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anchorPaint.setColor(normalColor);
        anchorPaint.setStyle(Paint.Style.STROKE);
        anchorPaint.setStrokeWidth(DensityUtil.dp2px(2));
        anchorPaint.setStrokeJoin(Paint.Join.ROUND);
        anchorPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0x80FFFFFF);
        ringPaint.setStrokeWidth(DensityUtil.dp2px(1));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // Outline of the eraser tip during a manual stroke. commitStroke makes it transparent and
        // startPath restores normalColor.
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(normalColor);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeWidth(DensityUtil.dp2px(2));
        //Paint.FILL
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Its color switches together with circlePaint's between transparent and the color of the
        // current mode. captureRegion clears it, and hideMagnifier restores it.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(normalColor);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        //Paint.Stroke
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Outline of the brush cursor in onDraw. Setting it transparent, as hideCursor and
        // commitStroke do, hides the cursor.
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(normalColor);
        circlePaint.setStrokeWidth(DensityUtil.dp2px(2));
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        // Also the side of the popup window, so crop and popup are the same size.
        magnifierSize = screenHeight / 8;


        LayoutInflater inflater = LayoutInflater.from(context);
        // Magnifier popup content
        magnifierLayout = inflater.inflate(EditResourceIds.magnifierPopup, null);
        magnifier = magnifierLayout.findViewById(ViewIds.magnifierView);

        // The handle is drawn centred on the finger, below the offset ring, whenever touchOffset
        // is not zero.
        handleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.cursorHandle);
        handleBitmap = Bitmap.createScaledBitmap(handleBitmap, DensityUtil.dp2px(20), DensityUtil.dp2px(20), true);
    }


    /**
     * Fits currentBitmap to the view and records its size. On first setup (isExisting false) it
     * chooses the repair source, then rebuilds the two translucent overlays from the activity's
     * source image. It returns early while the view has no size, which is the case when loadBitmap
     * runs before layout; onSizeChanged calls it again once the view is measured. Failures,
     * including out-of-memory, are swallowed, and fields set up to that point are kept.
     */
    private void initBitmap(int viewWidth, int viewHeight, boolean isExisting) {
        if (viewWidth <= 0 || viewHeight <= 0)
            return;
        if (currentBitmap == null || currentBitmap.isRecycled())
            return;

        currentBitmap = BitmapEffects.fitBitmap(currentBitmap, viewWidth, viewHeight);
        if (currentBitmap != null) {
            try {
                currentBitmap.setHasAlpha(true);
                imageWidth = currentBitmap.getWidth();
                imageHeight = currentBitmap.getHeight();
                bitmapWidth = currentBitmap.getWidth();
                bitmapHeight = currentBitmap.getHeight();
                if (!isExisting) {
                    // The activity's static flag selects the repair source. After a successful
                    // cut-out, repair copies from a snapshot of the fitted result. Otherwise it
                    // copies from the fitted source image, which is kept as fallbackBitmap.
                    if (CutOutEditActivity.cutOutSucceeded) {
                        initialBitmap = Bitmap.createBitmap(currentBitmap);
                        repairBitmap = Bitmap.createBitmap(initialBitmap);
                    } else {
                        fallbackBitmap = Bitmap.createBitmap(BitmapEffects.fitBitmap(CutOutEditActivity.sourceBitmap, viewWidth, viewHeight));
                        repairBitmap = Bitmap.createBitmap(fallbackBitmap);
                    }
                }
                repairOverlay = CutOutEditActivity.applyAlpha(BitmapEffects.fitBitmap(CutOutEditActivity.sourceBitmap, viewWidth, viewHeight), 55);
                overlayBitmap = CutOutEditActivity.applyAlpha(BitmapEffects.fitBitmap(CutOutEditActivity.sourceBitmap, viewWidth, viewHeight), 100);
                // Integer division happens before the multiplication. A width of 1081 gives 270 ×
                // 3 = 810, which places the first cursor in the upper right quarter of the image.
                pointerX = imageWidth / 4 * 3;
                pointerY = imageHeight / 4 * 1;
                invalidate();
            } catch (Exception | OutOfMemoryError e) {
            }

        }
    }

    /**
     * Captures the view region from the activity, crops a magnifierSize square around the point,
     * clamped inside the image, and shows the popup at x = 0. Clamp trace with size 200 and
     * imageWidth 1000: x 50 gives 0, x 500 gives 400, x 950 gives 850, and because 1000 − 850 ≤
     * 200 the result is 800.
     */
    private void updateMagnifier(int eventX, int eventY) {
        if (magnifierEnabled) {
            captureRegion(eventX, eventY);
            int magnifierX = eventX - magnifierSize / 2 <= 0 ? 0
                    : (imageWidth - (eventX - magnifierSize / 2) <= magnifierSize ? imageWidth - magnifierSize
                    : eventX - magnifierSize / 2);
            int magnifierY = eventY - magnifierSize / 2 <= 0 ? 0
                    : (imageHeight - (eventY - magnifierSize / 2) <= magnifierSize ? imageHeight - magnifierSize
                    : eventY - magnifierSize / 2);
            cropMagnifier(regionBitmap, magnifierX, magnifierY, magnifierSize, magnifierSize);
            if (eventX < screenHeight / 8 && eventY < screenHeight / 8) {
                showMagnifier(0);
            } else {
                showMagnifier(0);
            }
        }
    }

    /**
     * Same crop as updateMagnifier. In addition, the popup moves to the opposite side when the
     * finger enters a top corner square of side screenHeight/8: left corner sends it to the right
     * edge, right corner to x = 0. PopupWindow.showAtLocation does nothing while the popup is
     * already showing, so the one-shot dismiss is what lets the new position take effect.
     */
    private void updateMagnifierEdges(int eventX, int eventY) {
        if (magnifierEnabled) {
            captureRegion(eventX, eventY);
            int magnifierX = eventX - magnifierSize / 2 <= 0 ? 0
                    : (imageWidth - (eventX - magnifierSize / 2) <= magnifierSize ? imageWidth - magnifierSize
                    : eventX - magnifierSize / 2);
            int magnifierY = eventY - magnifierSize / 2 <= 0 ? 0
                    : (imageHeight - (eventY - magnifierSize / 2) <= magnifierSize ? imageHeight - magnifierSize
                    : eventY - magnifierSize / 2);
            cropMagnifier(regionBitmap, magnifierX, magnifierY, magnifierSize, magnifierSize);
            // Move the magnifier to the opposite corner when the finger reaches its area
            if (eventX < screenHeight / 8 && eventY < screenHeight / 8) {
                if (leftPopupPending) {
                    leftPopupPending = false;
                    rightPopupPending = true;
                    if (magnifierPopup != null && magnifierPopup.isShowing()) {
                        magnifierPopup.dismiss();
                    }
                }
                showMagnifier((screenWidth - screenHeight / 8));
            }
            // The right corner is measured against imageWidth, not screenWidth.
            if (eventX > (imageWidth - screenHeight / 8) && eventY < screenHeight / 8) {
                if (rightPopupPending) {
                    rightPopupPending = false;
                    leftPopupPending = true;
                    if (magnifierPopup != null && magnifierPopup.isShowing()) {
                        magnifierPopup.dismiss();
                    }
                }
                showMagnifier(0);
            }
            // Pushes the new crop to the view on every move, including moves outside both corners,
            // where showMagnifier is not called.
            magnifier.setImageBitmap(magnifierBitmap);
        }
    }

    /**
     * Creates the popup lazily: screenHeight/8 square, not focusable, placed just below the
     * activity's toolbarFrame plus the status bar, at horizontal position x. The cast needs the
     * activity to be a CutOutEditActivity. Any exception is swallowed, so the magnifier then
     * simply does not appear.
     */
    private void showMagnifier(int x) {
        try {
            if (magnifierPopup == null) {
                magnifierPopup = new PopupWindow(magnifierLayout, screenHeight / 8, screenHeight / 8, false);
                magnifierLayout.measure(0, 0);
            }
            if (magnifierBitmap != null) {
                magnifier.setImageBitmap(magnifierBitmap);
            }
            magnifierPopup.showAtLocation(((CutOutEditActivity) activity).toolbarFrame, Gravity.NO_GRAVITY, x, ((CutOutEditActivity) activity).toolbarFrame.getHeight()+StatusBarUtil.getStatusBarHeight());
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Distance between the first two pointers. For example, (0,0) and (30,40) give 50. Callers use
     * it only once a second pointer is down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Adds a quadratic segment whose control point is the previous point and whose end is the
     * midpoint to the new point, which smooths the stroke. From (100,100) to (110,102) the segment
     * ends at (105,101). Moves under 4 px on both axes are ignored and lastX/lastY stay where they
     * were. The manual cursor, however, follows every move.
     */
    private void extendPath(float x, float y) {
        if (mode == DrawViewAction.MANUAL_CLEAR) {
            cursorX = x;
            cursorY = y;
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                manualPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        } else if (mode == DrawViewAction.REPAIR_CLEAR) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                repairPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                // The same segment goes into both paths: repairPath is transformed at commit,
                // while the mirror stays in view space for the preview.
                repairMirrorPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        } else if (mode == DrawViewAction.AUTO_CLEAR) {
            if (autoMode) {
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                if (dx >= 4 || dy >= 4) {
                    autoPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
            }
        }
    }

    /**
     * Starts a stroke at the given point. Any new touch clears the redo history, so redo never
     * replays states that came before this edit.
     */
    private void startPath(float x, float y) {
        lastX = x;
        lastY = y;

        redoStack.clear();
        redoButton.setEnabled(false);
        if (mode == DrawViewAction.AUTO_CLEAR) {
            // In AUTO_CLEAR, every press hides the cursor and cancels a running fill. A new lasso
            // starts only while autoMode is set.
            circlePaint.setColor(Color.TRANSPARENT);
            fillPaint.setColor(Color.TRANSPARENT);
            if (autoMode) {
                autoPath.reset();
                invalidate();
                autoCompleted = false;
                startX = x;
                startY = y;
                autoPath.moveTo(x, y);
            }
            stopAutoFill();
        } else if (mode == DrawViewAction.REPAIR_CLEAR) {
            repairPath.moveTo(x, y);
            repairMirrorPath.moveTo(x, y);
        } else if (mode == DrawViewAction.MANUAL_CLEAR) {
            cursorPaint.setColor(normalColor);
            cursorX = x;
            cursorY = y;
            manualPath.moveTo(x, y);
        }
    }


    /**
     * Commits the finished stroke according to the mode, then pushes a snapshot onto undoStack and
     * makes it currentBitmap. The path is built in view coordinates, so it is mapped through the
     * inverse of imageMatrix and the stroke width is divided by the current scale before drawing
     * into bitmap space. On failure the stroke is dropped, no snapshot is pushed, and width and
     * colors are restored.
     */
    private void commitStroke() {
        if (mode == DrawViewAction.MANUAL_CLEAR) {
            float backupStrokeWidth = eraserPaint.getStrokeWidth();
            try {
                circlePaint.setColor(Color.TRANSPARENT);
                fillPaint.setColor(Color.TRANSPARENT);
                cursorPaint.setColor(Color.TRANSPARENT);

                // Ends the stroke at the last accepted point. With round caps, a press that never
                // moved still leaves a round dot.
                manualPath.lineTo(lastX, lastY);
                Matrix invertMatrix = new Matrix();
                Matrix currentMatrix = imageMatrix;
                currentMatrix.invert(invertMatrix);
                currentMatrix.getValues(matrixValues);
                // Only MSCALE_X is read. This is enough because onTouchEvent always scales x and y
                // by the same factor.
                matrixScale = matrixValues[Matrix.MSCALE_X];
                eraserPaint.setStrokeWidth(backupStrokeWidth / matrixScale);
                Bitmap cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                cacheCanvas.drawBitmap(currentBitmap, 0, 0, null);
                manualPath.transform(invertMatrix);
                cacheCanvas.drawPath(manualPath, eraserPaint);
                // Two copies are made, so the undo entry and the shown bitmap are separate
                // objects. The scratch bitmap is recycled afterwards.
                undoStack.add(Bitmap.createBitmap(cacheBitmap));
                currentBitmap = Bitmap.createBitmap(cacheBitmap);
                cacheBitmap.recycle();
                manualPath.reset();
                undoButton.setEnabled(true);
                // When an eleventh snapshot arrives, the oldest is recycled and removed, and the
                // remaining ten are rebuilt in the same order.
                if (undoStack.size() > 10) {
                    undoStack.get(0).recycle();
                    undoStack.remove(0);
                    ArrayList<Bitmap> copyBitmaps = new ArrayList<>();
                    copyBitmaps.add(undoStack.get(0));
                    copyBitmaps.add(undoStack.get(1));
                    copyBitmaps.add(undoStack.get(2));
                    copyBitmaps.add(undoStack.get(3));
                    copyBitmaps.add(undoStack.get(4));
                    copyBitmaps.add(undoStack.get(5));
                    copyBitmaps.add(undoStack.get(6));
                    copyBitmaps.add(undoStack.get(7));
                    copyBitmaps.add(undoStack.get(8));
                    copyBitmaps.add(undoStack.get(9));
                    undoStack.clear();
                    for (Bitmap bitmap : copyBitmaps) {
                        undoStack.add(bitmap);
                    }
                }
                // Restores the width in view units, so the next stroke is scaled from the brush
                // size and not from the already divided value.
                eraserPaint.setStrokeWidth(backupStrokeWidth);
                circlePaint.setColor(normalColor);
                fillPaint.setColor(normalColor);
            } catch (Exception | OutOfMemoryError e) {
                manualPath.reset();
                eraserPaint.setStrokeWidth(backupStrokeWidth);
                circlePaint.setColor(normalColor);
                fillPaint.setColor(normalColor);
            }
        } else if (mode == DrawViewAction.REPAIR_CLEAR) {
            // The stroke is drawn opaque onto an empty bitmap. repairBitmap is then drawn over it
            // with SRC_IN, which keeps source pixels only under the stroke. That patch is laid
            // over a copy of currentBitmap with normal blending.
            float backupStrokeWidth = repairPaint.getStrokeWidth();
            try {
                circlePaint.setColor(Color.TRANSPARENT);
                fillPaint.setColor(Color.TRANSPARENT);
                repairPath.lineTo(lastX, lastY);
                repairMirrorPath.lineTo(lastX, lastY);
                // Resetting the mirror path removes the on-screen preview as soon as the stroke is
                // committed.
                repairMirrorPath.reset();
                Matrix invertMatrix = new Matrix();
                Matrix currentMatrix = imageMatrix;
                currentMatrix.invert(invertMatrix);
                currentMatrix.getValues(matrixValues);
                matrixScale = matrixValues[Matrix.MSCALE_X];
                // Stroke width in bitmap coordinates
                repairPaint.setStrokeWidth(backupStrokeWidth / matrixScale);
                repairPath.transform(invertMatrix);
                Bitmap repairCacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas repairCacheCanvas = new Canvas(repairCacheBitmap);
                repairCacheCanvas.drawPath(repairPath, repairPaint);
                repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if (repairBitmap != null) {
                    repairCacheCanvas.drawBitmap(repairBitmap, 0, 0, repairPaint);
                }
                // The Xfermode is cleared because the same paint draws the path of the next repair
                // stroke.
                repairPaint.setXfermode(null);
                Bitmap bitmapResult = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvasBitmapResult = new Canvas(bitmapResult);
                canvasBitmapResult.drawBitmap(currentBitmap, 0, 0, null);
                canvasBitmapResult.drawBitmap(repairCacheBitmap, 0, 0, null);
                undoStack.add(Bitmap.createBitmap(bitmapResult));
                currentBitmap = Bitmap.createBitmap(bitmapResult);
                repairCacheBitmap.recycle();
                bitmapResult.recycle();
                repairPath.reset();
                undoButton.setEnabled(true);
                if (undoStack.size() > 10) {
                    undoStack.get(0).recycle();
                    undoStack.remove(0);
                    ArrayList<Bitmap> copyBitmaps = new ArrayList<>();
                    copyBitmaps.add(undoStack.get(0));
                    copyBitmaps.add(undoStack.get(1));
                    copyBitmaps.add(undoStack.get(2));
                    copyBitmaps.add(undoStack.get(3));
                    copyBitmaps.add(undoStack.get(4));
                    copyBitmaps.add(undoStack.get(5));
                    copyBitmaps.add(undoStack.get(6));
                    copyBitmaps.add(undoStack.get(7));
                    copyBitmaps.add(undoStack.get(8));
                    copyBitmaps.add(undoStack.get(9));
                    undoStack.clear();
                    for (Bitmap bitmap : copyBitmaps) {
                        undoStack.add(bitmap);
                    }
                }
                repairPaint.setStrokeWidth(backupStrokeWidth);
                circlePaint.setColor(repairColor);
                fillPaint.setColor(repairColor);
            } catch (Exception | OutOfMemoryError e) {
                repairPath.reset();
                repairPaint.setStrokeWidth(backupStrokeWidth);
                circlePaint.setColor(repairColor);
                fillPaint.setColor(repairColor);
            }
        } else if (mode == DrawViewAction.AUTO_CLEAR) {
            // Closes the lasso with a line to the last point and one back to the start. It then
            // starts the dash animation, keeps a backup copy, and pulses animatedView to 0.6 scale
            // and back over one second.
            try {
                if (autoMode) {
                    autoCompleted = true;
                    autoPath.lineTo(lastX, lastY);
                    autoPath.lineTo(startX, startY);
                    autoMode = true;
                    autoIcon.setEnabled(false);
                    autoLabel.setTextColor(activity.getResources().getColor(ColorRes.repair));
                    animHandler.sendEmptyMessage(0);
                    autoPathBackup.set(autoPath);
                    // Channels range from 0 to 255, so with 300 every channel difference passes
                    // the test. For example, seed 0 and pixel 255 pass because −300 < 255 < 300.
                    // The fill therefore clears every pixel on the chosen side of the lasso.
                    tolerance = 300;
                    circlePaint.setColor(normalColor);
                    fillPaint.setColor(normalColor);
                    PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX",
                            new float[]{1f, 0.6f, 1f});
                    PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY",
                            new float[]{1f, 0.6f, 1f});
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(animatedView, pvhScaleX,
                            pvhScaleY);
                    animator.setDuration(1000);
                    animator.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Recycles the previous crop first. Bitmap.createBitmap throws when the rectangle falls
     * outside the source; the exception is swallowed, and null is returned with magnifierBitmap
     * left null.
     */
    private Bitmap cropMagnifier(Bitmap bitmap, int startX, int startY, int width, int height) {
        try {
            if (magnifierBitmap != null)
                magnifierBitmap.recycle();
            magnifierBitmap = null;
            magnifierBitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
            return magnifierBitmap;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Recycles the previous capture, makes fillPaint transparent and requests a redraw, then lets
     * the activity capture the region around the point.
     */
    private Bitmap captureRegion(int eventX, int eventY) {
        if (regionBitmap != null)
            regionBitmap.recycle();
        fillPaint.setColor(Color.TRANSPARENT);
        this.invalidate();
        regionBitmap = ((CutOutEditActivity) activity).captureRegion(this, eventX, eventY);
        return regionBitmap;
    }

    /**
     * Starts the color-keyed clear for a tap in AUTO_CLEAR, only when no lasso is being drawn and
     * no fill is pending. The tap, in view coordinates, is tested against the lasso region,
     * clipped to the bitmap bounds, to choose the inside or outside. A stale task is cancelled
     * before a new one starts. The task maps the seed into bitmap space itself.
     */
    private void startAutoFill(float x, float y) {
        redoStack.clear();
        redoButton.setEnabled(false);
        if (mode == DrawViewAction.AUTO_CLEAR) {
            if (!autoMode && taskIdle) {
                Region region = new Region();
                region.setPath(autoPath, new Region(0, 0, bitmapWidth, bitmapHeight));
                if (region.contains((int) (x), (int) y)) {
                    insideRegion = true;
                } else {
                    insideRegion = false;
                }
                if (taskIdle) {
                    taskIdle = false;
                    if (eraseTask == null) {
                        eraseTask = new PixelEraseTask(this);
                        eraseTask.execute((int) (x), (int) y);
                    } else {
                        eraseTask.cancel(true);
                        eraseTask = null;
                        eraseTask = new PixelEraseTask(this);
                        eraseTask.execute((int) (x), (int) y);
                    }
                }
            }
        }
    }

    /**
     * Same as startAutoFill, but with the seed fixed at view point (1,1) and no autoMode check.
     * triggerAutoFill uses it.
     */
    private void fillAtOrigin() {
        redoStack.clear();
        redoButton.setEnabled(false);

        if (mode == DrawViewAction.AUTO_CLEAR) {
            Region region = new Region();
            region.setPath(autoPath, new Region(0, 0, bitmapWidth, bitmapHeight));
            if (region.contains(1, 1)) {
                insideRegion = true;
            } else {
                insideRegion = false;
            }
            if (taskIdle) {
                taskIdle = false;
                if (eraseTask == null) {
                    eraseTask = new PixelEraseTask(this);
                    eraseTask.execute(1, 1);
                } else {
                    eraseTask.cancel(true);
                    eraseTask = null;
                    eraseTask = new PixelEraseTask(this);
                    eraseTask.execute(1, 1);
                }
            }
        }
    }

    /**
     * Midpoint of the first two pointers. It is the pivot for pinch scaling.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Moves the newest redo snapshot back onto undoStack and shows it. The entries move between
     * the stacks as the same objects, without copying.
     */
    public void redo() {
        if (redoStack.size() > 0) {
            currentBitmap = redoStack.get(redoStack.size() - 1);
            undoStack.add(redoStack.get(redoStack.size() - 1));
            redoStack.remove(redoStack.size() - 1);
            if (redoStack.isEmpty()) {
                redoButton.setEnabled(false);
            }
            undoButton.setEnabled(true);
            invalidate();
        }
    }

    /**
     * Recycles every snapshot in both stacks and stops the dash animation. Errors are swallowed.
     */
    public void release() {
        try {
            if (undoStack.size() > 0) {
                for (Bitmap bitmap : undoStack) {
                    bitmap.recycle();
                }
            }
            if (redoStack.size() > 0) {
                for (Bitmap bitmap : redoStack) {
                    bitmap.recycle();
                }
            }
            animHandler.removeMessages(0);
        } catch (Exception e) {
        }
    }

    //Gets
    public DrawViewAction getMode() {
        return mode;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    //Sets
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAutoIcon(ImageView auto) {
        this.autoIcon = auto;
    }

    public void setActionLayout(LinearLayout actionLayout) {
        this.actionLayout = actionLayout;
    }

    public void setAutoLabel(TextView label) {
        this.autoLabel = label;
    }

    /**
     * Leaving AUTO_CLEAR hides the lasso (its backup stays) and stops the animation. Entering it
     * restores the backup and restarts the animation. Repair mode uses repairColor for the cursor
     * and takes fallbackBitmap as the repair source when there is one. For example, after a
     * successful cut-out fallbackBitmap is null, so repairBitmap keeps the initialBitmap copy.
     * Other modes use normalColor and pick the source by cutOutSucceeded. The whole body is in a
     * try block, so missing views cancel the rest of it without an error.
     */
    public void setMode(DrawViewAction mode) {
        try {
            this.mode = mode;
            if (mode != DrawViewAction.AUTO_CLEAR) {
                autoMode = false;
                autoIcon.setEnabled(false);
                autoLabel.setTextColor(activity.getResources().getColor(ColorRes.repair));
                autoPath.reset();
                this.invalidate();
                animHandler.removeMessages(0);
            } else {
                autoPath.set(autoPathBackup);
                this.invalidate();
                animHandler.sendEmptyMessage(0);
            }
            if (mode == DrawViewAction.REPAIR_CLEAR) {
                circlePaint.setColor(repairColor);
                fillPaint.setColor(repairColor);
                if (fallbackBitmap != null)
                    repairBitmap = Bitmap.createBitmap(fallbackBitmap);
            } else {
                circlePaint.setColor(normalColor);
                fillPaint.setColor(normalColor);
                if (CutOutEditActivity.cutOutSucceeded) {
                    if (initialBitmap != null)
                        repairBitmap = Bitmap.createBitmap(initialBitmap);
                } else {
                    if (fallbackBitmap != null)
                        repairBitmap = Bitmap.createBitmap(fallbackBitmap);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public void setLoadingView(RotateLoading loadingView) {
        this.loadingView = loadingView;
    }

    public void setSizeSeekBar(SeekBar sizeSeekBar) {
        this.sizeSeekBar = sizeSeekBar;
    }

    public void setSideLayout(LinearLayout sideLayout) {
        this.sideLayout = sideLayout;
    }

    public void setMagnifierEnabled(boolean magnifierEnabled) {
        this.magnifierEnabled = magnifierEnabled;
    }

    /**
     * Applies the width to all three stroke paints through fresh Paint copies, and sets the cursor
     * radius to half of it. A width of 40 gives radius 20. commitStroke later divides the width by
     * the zoom.
     */
    public void setBrushSize(int width) {
        eraserPaint = new Paint(eraserPaint);
        eraserPaint.setStrokeWidth(width);
        repairPaint = new Paint(repairPaint);
        repairPaint.setStrokeWidth(width);
        repairPreviewPaint = new Paint(repairPreviewPaint);
        repairPreviewPaint.setStrokeWidth(width);
        radius = width / 2;
        invalidate();
    }

    /**
     * Pending messages are removed before one is sent, so exactly one animation chain runs after
     * this call.
     */
    public void restoreAutoPath() {
        autoPath.set(autoPathBackup);
        this.invalidate();
        animHandler.removeMessages(0);
        animHandler.sendEmptyMessage(0);
    }

    /**
     * undoStack holds only states after edits. When one entry is left, undo therefore returns to
     * the base image, initialBitmap or fallbackBitmap depending on cutOutSucceeded. Otherwise it
     * shows the second entry from the top. The popped entry goes to redo. Example: stack [A,B,C]
     * shows B, the stack becomes [A,B] and redo becomes [C].
     */
    public void undo() {
        if (undoStack.size() > 0) {
            if (undoStack.size() == 1) {
                if (CutOutEditActivity.cutOutSucceeded) {
                    currentBitmap = initialBitmap;
                } else {
                    currentBitmap = fallbackBitmap;
                }
                redoStack.add(undoStack.get(undoStack.size() - 1));
                undoStack.remove(undoStack.size() - 1);
                if (undoStack.isEmpty()) {
                    undoButton.setEnabled(false);
                }
                redoButton.setEnabled(true);
                invalidate();
            } else {
                currentBitmap = undoStack.get(undoStack.size() - 2);
                redoStack.add(undoStack.get(undoStack.size() - 1));
                undoStack.remove(undoStack.size() - 1);
                if (undoStack.isEmpty()) {
                    undoButton.setEnabled(false);
                }
                redoButton.setEnabled(true);
                invalidate();
            }
        }
    }

    public void setUndoRedoButtons(ImageView undoButton, ImageView redoButton) {
        this.undoButton = undoButton;
        this.redoButton = redoButton;
    }

    public void setTouchOffset(int value) {
        touchOffset = value;
        this.invalidate();
    }

    /**
     * Writes the static field, so the value applies to every instance. A value of exactly 300
     * selects the scan of the whole image.
     */
    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * A null bitmap shows a toast and changes nothing. Otherwise a copy becomes currentBitmap, it
     * is fitted if the view already has a size, and both history stacks and their buttons are
     * reset.
     */
    public void loadBitmap(Bitmap bitmap, boolean isExisting) {
        if (bitmap == null) {
            try {
                ToastUtils2.makeText(activity, StringRes.imageLoadFailed, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        try {
            currentBitmap = Bitmap.createBitmap(bitmap);
            initBitmap(this.getWidth(), this.getHeight(), isExisting);
            undoStack.clear();
            redoStack.clear();
            redoButton.setEnabled(false);
            undoButton.setEnabled(false);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public void setAutoMode(boolean b) {
        autoMode = b;
    }

    public void setRepairOverlayEnabled(boolean b) {
        repairOverlayEnabled = b;

    }

    public void setAnimatedView(TextView animatedView) {
        this.animatedView = animatedView;
    }

    /**
     * Fits the bitmap to the view size and pushes a copy as a new undo entry, trimmed to ten like
     * the other pushes. currentBitmap is not changed here.
     */
    public void pushHistory(Bitmap otherBitmap) {
        Bitmap copy = BitmapEffects.fitBitmap(otherBitmap, this.getWidth(), this.getHeight());
        undoStack.add(Bitmap.createBitmap(copy));
        if (undoStack.size() > 10) {
            undoStack.get(0).recycle();
            undoStack.remove(0);
            ArrayList<Bitmap> copyBitmaps = new ArrayList<>();
            copyBitmaps.add(undoStack.get(0));
            copyBitmaps.add(undoStack.get(1));
            copyBitmaps.add(undoStack.get(2));
            copyBitmaps.add(undoStack.get(3));
            copyBitmaps.add(undoStack.get(4));
            copyBitmaps.add(undoStack.get(5));
            copyBitmaps.add(undoStack.get(6));
            copyBitmaps.add(undoStack.get(7));
            copyBitmaps.add(undoStack.get(8));
            copyBitmaps.add(undoStack.get(9));
            undoStack.clear();
            for (Bitmap bitmap : copyBitmaps) {
                undoStack.add(bitmap);
            }
        }
        undoButton.setEnabled(true);
    }

    /**
     * Hides the spinner if it is showing, cancels any task and marks the fill idle. A cancelled
     * AsyncTask goes to onCancelled instead of onPostExecute, so its result never reaches
     * undoStack.
     */
    public void stopAutoFill() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
        }
        if (eraseTask != null) {
            eraseTask.cancel(true);
            eraseTask = null;
        }
        taskIdle = true;
    }

    /**
     * Draws, in this order, the repair overlay (repair mode only), the source overlay, and
     * currentBitmap, all through imageMatrix. After that come the uncommitted stroke or lasso,
     * which are already in view coordinates and so are drawn without the matrix, and finally the
     * cursor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            if (mode == DrawViewAction.REPAIR_CLEAR && repairOverlayEnabled) {
                if (repairOverlay != null) {
                    canvas.drawBitmap(repairOverlay, imageMatrix, null);
                }
            }
            if (overlayVisible) {
                if (overlayBitmap != null) {
                    canvas.drawBitmap(overlayBitmap, imageMatrix, null);
                }
            }
            canvas.drawBitmap(currentBitmap, imageMatrix, null);
            if (mode == DrawViewAction.MANUAL_CLEAR) {
                canvas.drawPath(manualPath, eraserPaint);
                if (!manualPath.isEmpty()) {
                    canvas.drawCircle(cursorX, cursorY, eraserPaint.getStrokeWidth() / 2, cursorPaint);
                }
            }
            if (mode == DrawViewAction.REPAIR_CLEAR) {
                canvas.drawPath(repairMirrorPath, repairPreviewPaint);
            }
            if (mode == DrawViewAction.AUTO_CLEAR) {
                // Once closed, the outline is clipped to its own path, so only the inner half of
                // the dashed stroke shows.
                if (autoCompleted) {
                    canvas.save();
                    canvas.clipPath(autoPath);
                    canvas.drawPath(autoPath, dashPaint);
                    canvas.restore();
                } else {
                    canvas.drawPath(autoPath, dashPaint);
                    if (!autoPath.isEmpty()) {
                        canvas.drawCircle(anchorX, anchorY - touchOffset, 30, anchorPaint);
                    }
                }
            }
            // Cursor
            if (mode == DrawViewAction.MANUAL_CLEAR || mode == DrawViewAction.REPAIR_CLEAR) {
                // Both branches draw the ring at pointerY − touchOffset. The handle bitmap,
                // centred on the finger, is added only when the offset is not zero.
                if (touchOffset == 0) {
                    canvas.drawCircle(pointerX, pointerY - touchOffset, radius, circlePaint);
                } else {
                    canvas.drawCircle(pointerX, pointerY - touchOffset, radius, circlePaint);
                    canvas.drawBitmap(handleBitmap, pointerX - handleBitmap.getWidth() / 2,
                            pointerY - handleBitmap.getHeight() / 2, null);
                }
            } else if (mode == DrawViewAction.AUTO_CLEAR) {
                if (touchOffset == 0) {
                    canvas.drawCircle(pointerX,
                            pointerY - touchOffset, 30, circlePaint);
                } else {
                    canvas.drawCircle(pointerX,
                            pointerY - touchOffset, 30, circlePaint);
                    canvas.drawBitmap(handleBitmap, pointerX - handleBitmap.getWidth() / 2,
                            pointerY - handleBitmap.getHeight() / 2, null);

                }

            }

        }
        canvas.restore();
    }


    /**
     * Each size change runs first-time setup again, so the initial, fallback and repair sources
     * are derived anew from whatever currentBitmap and the source image hold at that moment.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBitmap(w, h, false);
    }

    // Touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until an image is loaded. The method always returns true, so the
        // view keeps receiving the rest of the gesture.
        if (currentBitmap != null) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A press starts the one-finger state, stores its origin and saves the matrix.
                    // In AUTO_CLEAR a path starts only while autoMode is set. The path starts
                    // touchOffset above the finger.
                    touchState = 1;
                    downX = event.getX();
                    downY = event.getY();
                    downRawX = event.getX();
                    downRawY = event.getY();
                    savedMatrix.set(imageMatrix);
                    if (mode == DrawViewAction.AUTO_CLEAR) {
                        if (autoMode) {

                            anchorX = event.getX();
                            anchorY = event.getY();
                            pointerX = event.getX();
                            pointerY = event.getY();
                            startPath(event.getX(), event.getY() - touchOffset);
                            updateMagnifier((int) event.getX(), (int) event.getY() - touchOffset);
                        }

                    } else {

                        pointerX = event.getX();
                        pointerY = event.getY();
                        startPath(event.getX(), event.getY() - touchOffset);
                        updateMagnifier((int) (event.getX()), (int) event.getY() - touchOffset);
                    }
                    invalidate();
                    break;
                // A second finger switches to zoom. The starting spacing, midpoint and matrix are
                // saved as the reference for scaling.
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    startDistance = spacing(event);
                    midpoint(midPoint, event);
                    savedMatrix.set(imageMatrix);
                    break;
                // Only a release in the one-finger state commits. After a pinch, ACTION_POINTER_UP
                // has already set the state to 0, so lifting the last finger commits nothing.
                case MotionEvent.ACTION_UP:
                    if (touchState == 1) {
                        try {
                            // A release at (205,308) after a press at (200,300) moved less than 10
                            // px on both axes, so it counts as a tap.
                            if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                                startAutoFill(event.getX(), event.getY());
                            }
                            commitStroke();
                            invalidate();
                        } catch (OutOfMemoryError ignored) {
                        }
                        hideMagnifier();
                        touchState = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        if (mode == DrawViewAction.AUTO_CLEAR) {
                            if (autoMode) {

                                anchorX = event.getX();
                                anchorY = event.getY();
                                pointerX = event.getX();
                                pointerY = event.getY();

                                extendPath(event.getX(), event.getY() - touchOffset);
                                updateMagnifierEdges((int) event.getX(),
                                        (int) event.getY() - touchOffset);


                            }

                        } else {

                            pointerX = event.getX();
                            pointerY = event.getY();
                            extendPath(event.getX(), event.getY() - touchOffset);
                            updateMagnifierEdges((int) event.getX(), (int) event.getY() - touchOffset);
                        }
                        // Resetting to the saved matrix means a one-finger drag draws but never
                        // pans the image.
                        tempMatrix.set(savedMatrix);
                        imageMatrix.set(tempMatrix);
                        invalidate();
                    } else if (touchState == 2) {
                        // A pinch discards any strokes in progress, so a half-drawn stroke is
                        // never committed under the changed matrix.
                        hideMagnifier();
                        manualPath.reset();
                        repairMirrorPath.reset();
                        repairPath.reset();
                        // Zoom
                        tempMatrix.set(savedMatrix);
                        // The scale is relative to the start of the gesture: spacing 200 at the
                        // start and 300 now give 1.5, applied about the first midpoint. The pan is
                        // the primary pointer's movement since the first press.
                        float scale = spacing(event) / startDistance;
                        tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                        // Move
                        tempMatrix.postTranslate(event.getX() - downRawX,
                                event.getY() - downRawY);
                        imageMatrix.set(tempMatrix);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    hideMagnifier();
                    touchState = 0;
                    break;
                // Falls through into the empty default branch.
                case MotionEvent.ACTION_CANCEL:
                    hideMagnifier();
                    touchState = 0;
                default:
            }
        }
        return true;
    }

    /**
     * Removes both the shown lasso and its backup, so setMode and restoreAutoPath afterwards
     * restore an empty path.
     */
    public void clearPaths() {
        autoPath.reset();
        autoPathBackup.reset();
        this.invalidate();
        animHandler.removeMessages(0);
    }

    /**
     * Makes the cursor transparent until the next commit or mode change restores its color.
     */
    public void hideCursor() {
        circlePaint.setColor(Color.TRANSPARENT);
        fillPaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Dismisses a showing popup, resets the corner flags and restores fillPaint to the color of
     * the current mode, which captureRegion had made transparent.
     */
    public void hideMagnifier() {
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            leftPopupPending = true;
            rightPopupPending = true;
            magnifierPopup.dismiss();
            if (mode == DrawViewAction.REPAIR_CLEAR) {
                fillPaint.setColor(repairColor);
            } else {
                fillPaint.setColor(normalColor);
            }
            invalidate();
        }
    }

    /**
     * Runs the color-keyed clear away from the UI thread. onPreExecute and onPostExecute run on
     * the main thread and update the view's state and widgets. doInBackground reads currentBitmap,
     * imageMatrix, autoPath and insideRegion through the weak reference.
     */
    private static class PixelEraseTask extends AsyncTask<Integer, Void, Bitmap> {

        private WeakReference<DrawViewEdit> viewRef;

        PixelEraseTask(DrawViewEdit view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the fill as busy from the main thread before the background work starts.
            viewRef.get().taskIdle = false;
            viewRef.get().loadingView.setVisibility(View.VISIBLE);
            viewRef.get().loadingView.start();
        }

        /**
         * Maps the seed into bitmap space, samples its color, copies all pixels into an array and
         * builds the lasso region in bitmap coordinates. It then sets to 0 (fully transparent)
         * every pixel on the chosen side whose four channels each lie strictly within tolerance of
         * the seed. With tolerance 25 and seed red 100, only red values 76 to 124 pass.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            try {
                // Clears pixels whose color is close to the touched one; tolerance 300 scans the whole image,
                // otherwise only a band around the touched row
                if (tolerance == 300) {
                    Bitmap inBitmap = viewRef.get().currentBitmap;
                    // The inverse matrix turns the view tap into bitmap pixels. At 2x scale with
                    // no translation, view (400,600) becomes bitmap (200,300).
                    float[] seed = {params[0], params[1]};
                    Matrix seedMatrix = new Matrix();
                    viewRef.get().imageMatrix.invert(seedMatrix);
                    seedMatrix.mapPoints(seed);
                    // getPixel throws when the mapped seed lies outside the bitmap. The catch
                    // below then returns currentBitmap unchanged.
                    int originalColor = inBitmap.getPixel((int) seed[0], (int) seed[1]);
                    int inWidth = inBitmap.getWidth();
                    int inHeight = inBitmap.getHeight();
                    int[] pixels = new int[inWidth * inHeight];
                    inBitmap.getPixels(pixels, 0, inWidth, 0, 0, inWidth, inHeight);
                    int originalAlpha = (originalColor >> 24) & 0xFF;
                    int originalRed = (originalColor >> 16) & 0xFF;
                    int originalGreen = (originalColor >> 8) & 0xFF;
                    int originalBlue = originalColor & 0xFF;

                    Region inRegion = new Region();
                    Path cacheAutoPath = new Path();
                    cacheAutoPath.set(viewRef.get().autoPath);
                    Matrix invertMatrix = new Matrix();
                    viewRef.get().imageMatrix.invert(invertMatrix);
                    cacheAutoPath.transform(invertMatrix);
                    // The region is clipped to the bitmap bounds, so "outside the lasso" means the
                    // rest of the image rectangle.
                    inRegion.setPath(cacheAutoPath, new Region(0, 0, inWidth, inHeight));

                    for (int y = 0; y < inHeight; y++) {
                        for (int x = 0; x < inWidth; x++) {
                            int pixelIndex = y * inWidth + x;
                            int colour = pixels[pixelIndex];
                            int alpha = (colour >> 24) & 0xFF;
                            int red = (colour >> 16) & 0xFF;
                            int green = (colour >> 8) & 0xFF;
                            int blue = colour & 0xFF;

                            if (viewRef.get().insideRegion) {
                                if (inRegion.contains(x, y)) {
                                    if (originalAlpha - tolerance < alpha && alpha < originalAlpha + tolerance
                                            && originalRed - tolerance < red && red < originalRed + tolerance
                                            && originalGreen - tolerance < green && green < originalGreen + tolerance
                                            && originalBlue - tolerance < blue && blue < originalBlue + tolerance) {
                                        pixels[pixelIndex] = 0;
                                    }
                                }
                            } else {
                                if (!inRegion.contains(x, y)) {
                                    if (originalAlpha - tolerance < alpha && alpha < originalAlpha + tolerance
                                            && originalRed - tolerance < red && red < originalRed + tolerance
                                            && originalGreen - tolerance < green && green < originalGreen + tolerance
                                            && originalBlue - tolerance < blue && blue < originalBlue + tolerance) {
                                        pixels[pixelIndex] = 0;
                                    }
                                }

                            }
                        }
                    }
                    Bitmap outBitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
                    outBitmap.setPixels(pixels, 0, inWidth, 0, 0, inWidth, inHeight);
                    return outBitmap;
                } else {

                    Bitmap inBitmap = viewRef.get().currentBitmap;
                    float[] seed = {params[0], params[1]};
                    Matrix seedMatrix = new Matrix();
                    viewRef.get().imageMatrix.invert(seedMatrix);
                    seedMatrix.mapPoints(seed);
                    // Only rows from 100 dp above to 100 dp below the seed are tested, clamped to
                    // the image. If dp2px(100) gives 300, a seed at y 150 scans rows 0 to 449.
                    int startY = (int) seed[1] - DensityUtil.dp2px(100);
                    startY = startY <= 0 ? 0 : startY;
                    int endY = (int) seed[1] + DensityUtil.dp2px(100);
                    endY = endY >= inBitmap.getHeight() ? inBitmap.getHeight() : endY;

                    int originalColor = inBitmap.getPixel((int) seed[0], (int) seed[1]);
                    int inWidth = inBitmap.getWidth();
                    int inHeight = inBitmap.getHeight();
                    // The whole image is still copied, so rows outside the band reach the output
                    // unchanged.
                    int[] pixels = new int[inWidth * inHeight];
                    inBitmap.getPixels(pixels, 0, inWidth, 0, 0, inWidth, inHeight);
                    int originalAlpha = (originalColor >> 24) & 0xFF;
                    int originalRed = (originalColor >> 16) & 0xFF;
                    int originalGreen = (originalColor >> 8) & 0xFF;
                    int originalBlue = originalColor & 0xFF;

                    Region inRegion = new Region();
                    Path cacheAutoPath = new Path();
                    cacheAutoPath.set(viewRef.get().autoPath);
                    Matrix invertMatrix = new Matrix();
                    viewRef.get().imageMatrix.invert(invertMatrix);
                    cacheAutoPath.transform(invertMatrix);
                    inRegion.setPath(cacheAutoPath, new Region(0, 0, inWidth, inHeight));
                    for (int y = startY; y < endY; y++) {
                        for (int x = 0; x < inWidth; x++) {
                            int pixelIndex = y * inWidth + x;
                            int colour = pixels[pixelIndex];
                            int alpha = (colour >> 24) & 0xFF;
                            int red = (colour >> 16) & 0xFF;
                            int green = (colour >> 8) & 0xFF;
                            int blue = colour & 0xFF;

                            if (viewRef.get().insideRegion) {
                                if (inRegion.contains(x, y)) {
                                    if (originalAlpha - tolerance < alpha && alpha < originalAlpha + tolerance
                                            && originalRed - tolerance < red && red < originalRed + tolerance
                                            && originalGreen - tolerance < green && green < originalGreen + tolerance
                                            && originalBlue - tolerance < blue && blue < originalBlue + tolerance) {
                                        pixels[pixelIndex] = 0;
                                    }
                                }
                            } else {
                                if (!inRegion.contains(x, y)) {
                                    if (originalAlpha - tolerance < alpha && alpha < originalAlpha + tolerance
                                            && originalRed - tolerance < red && red < originalRed + tolerance
                                            && originalGreen - tolerance < green && green < originalGreen + tolerance
                                            && originalBlue - tolerance < blue && blue < originalBlue + tolerance) {
                                        pixels[pixelIndex] = 0;
                                    }
                                }

                            }
                        }
                    }
                    Bitmap outBitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
                    outBitmap.setPixels(pixels, 0, inWidth, 0, 0, inWidth, inHeight);
                    return outBitmap;
                }
            } catch (Exception e) {
                // On any failure the current bitmap itself is returned, and onPostExecute pushes
                // that same object as a new entry.
                return viewRef.get().currentBitmap;
            } catch (OutOfMemoryError e) {
                return viewRef.get().currentBitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            viewRef.get().undoStack.add(result);
            viewRef.get().currentBitmap = result;
            viewRef.get().undoButton.setEnabled(true);
            viewRef.get().loadingView.stop();
            viewRef.get().loadingView.setVisibility(View.GONE);
            viewRef.get().invalidate();
            if (viewRef.get().undoStack.size() > 10) {
                viewRef.get().undoStack.get(0).recycle();
                viewRef.get().undoStack.remove(0);
                ArrayList<Bitmap> copyBitmaps = new ArrayList<>();
                copyBitmaps.add(viewRef.get().undoStack.get(0));
                copyBitmaps.add(viewRef.get().undoStack.get(1));
                copyBitmaps.add(viewRef.get().undoStack.get(2));
                copyBitmaps.add(viewRef.get().undoStack.get(3));
                copyBitmaps.add(viewRef.get().undoStack.get(4));
                copyBitmaps.add(viewRef.get().undoStack.get(5));
                copyBitmaps.add(viewRef.get().undoStack.get(6));
                copyBitmaps.add(viewRef.get().undoStack.get(7));
                copyBitmaps.add(viewRef.get().undoStack.get(8));
                copyBitmaps.add(viewRef.get().undoStack.get(9));
                viewRef.get().undoStack.clear();
                for (Bitmap bitmap : copyBitmaps) {
                    viewRef.get().undoStack.add(bitmap);
                }
            }
            viewRef.get().taskIdle = true;
        }
    }

    /**
     * Leaves the lasso-drawing state, fires the click listener attached to actionLayout, then runs
     * a fill seeded at view point (1,1). The fill starts only if no other fill is pending.
     */
    public void triggerAutoFill() {
        autoMode = false;
        actionLayout.performClick();
        fillAtOrigin();
    }
}
