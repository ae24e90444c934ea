/*
 * Keeps an ordered list of stickers drawn above the view's children, tracks one selected sticker,
 * and turns touches into matrix changes on it. A press picks a handle of the selected sticker or
 * the topmost sticker under the finger. It then records that sticker's matrix in downMatrix, its
 * pivot in midX/midY, and the finger's distance and angle in oldDistance/oldRotation. Each move
 * rebuilds moveMatrix from that snapshot rather than adding to the last frame. Handle events get
 * down, move and up and may call back into zoomAndRotateCurrentSticker, which uses the same
 * snapshot. Adds, deletions, flips, drags, clicks and zoom ends go to the optional listener.
 */
package com.bramerel.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker layer over a photo: holds the stickers in drawing order, the selected one gets a
 * border and the corner handles (StickerIcon). One finger moves a sticker, two fingers zoom and
 * turn it, a handle runs its event. The screen hears of each step through
 * OnStickerOperationListener.
 */
public class StickerView extends FrameLayout {

    /** Placement flags of addSticker(sticker, position). */
    public static final int CENTER = 1;
    /**
     * The flags are single bits, so they can be combined, e.g. TOP | LEFT. TOP is tested before
     * BOTTOM and LEFT before RIGHT, so TOP wins over BOTTOM and LEFT over RIGHT. CENTER has no
     * test of its own: an axis without a flag stays centred.
     */
    public static final int TOP = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int BOTTOM = 16;

    /**
     * Set on each press and reset on release; it decides what a move does.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_WITH_TWO_FINGER = 2;
    private static final int MODE_ICON = 3;

    /**
     * Milliseconds allowed between the event times of two clicks for the second one to also count
     * as a double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = 300;

    /** The stickers, first drawn first. */
    public final List<Sticker> stickerList = new ArrayList<>();
    /**
     * Handles drawn at the selected sticker's corners; on a press the first handle in this list
     * that is hit wins.
     */
    private final List<StickerIcon> icons = new ArrayList<>();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matrix of the selected sticker when the gesture started; every move starts again from it, so
     * the result depends only on the current finger position.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Scratch matrix reused on every move event instead of allocating a new one.
     */
    private final Matrix moveMatrix = new Matrix();
    /**
     * Pixels a finger may travel between press and release and still count as a click rather than
     * a drag.
     */
    private final int touchSlop;

    private boolean showBorder = true;
    private boolean showIcons = true;
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private int currentMode = MODE_NONE;
    /**
     * Press point; the pivot midX/midY is the sticker's centre for a press and the midpoint of
     * both fingers for a two-finger zoom.
     */
    private float downX;
    private float downY;
    private float midX;
    private float midY;
    /**
     * Baseline distance and angle at the start of the gesture; moves divide by oldDistance and
     * subtract oldRotation.
     */
    private float oldDistance;
    private float oldRotation;
    /**
     * Event time of the last click; 0 until the first one.
     */
    private long lastClickTime;
    /**
     * Only stored and returned by this class.
     */
    private int shapeItemSelectPosition;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        // 2dp converted to pixels, e.g. 6px at density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Dark grey shadow of radius 2 around the white border lines.
        borderPaint.setShadowLayer(2, 0, 0, Color.DKGRAY);
        // Clears the skip-drawing flag that a ViewGroup sets by default.
        setWillNotDraw(false);
    }

    /**
     * The screens lay the layer out centred over their picture and resize it to the picture's
     * rect: the stickers keep their place about its centre, so one placed in the middle stays in
     * the middle of the picture. A sticker the smaller layer would cut shrinks about the centre
     * as the layer did, so one that was whole stays whole.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout the old size is 0, so there is nothing to re-centre and no ratio to
        // compute.
        if (oldw > 0 && oldh > 0) {
            // Example: 1000x800 to 800x800 gives scale min(0.8, 1) = 0.8. Each sticker is shifted
            // by (-100, 0) to keep its offset from the centre. Only if it now sticks out is it
            // scaled by 0.8 about (400, 400).
            float scale = Math.min(w / (float) oldw, h / (float) oldh);
            for (Sticker sticker : stickerList) {
                sticker.getMatrix().postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
                RectF bound = sticker.getMappedBound();
                // A bound up to 1px outside the view still counts as inside, and a growing layer
                // never scales stickers.
                if (scale < 1f && (bound.left < -1 || bound.top < -1 || bound.right > w + 1 || bound.bottom > h + 1)) {
                    sticker.getMatrix().postScale(scale, scale, w / 2f, h / 2f);
                }
            }
        }
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /**
     * The handles are copied into this view's own list, so later changes to the caller's list have
     * no effect here.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
    }

    /** Redraws the handles after setIcons. */
    public void refreshIcons() {
        // Also needed after changes to the handles themselves, since they are only repositioned
        // and drawn in dispatchDraw.
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public boolean getIsShowBorder() {
        return showBorder;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public int getShapeItemSelectPosition() {
        return shapeItemSelectPosition;
    }

    public void setShapeItemSelectPosition(int shapeItemSelectPosition) {
        this.shapeItemSelectPosition = shapeItemSelectPosition;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public int getStickerCount() {
        return stickerList.size();
    }

    /**
     * Adds a sticker, shrunk to fit the view when larger, placed by the position flags, and
     * selects it. Before the view has a size the placement waits for the layout.
     */
    public void addSticker(final Sticker sticker, final int position) {
        // Without a size the call is posted to run after the pending layout; if the size is still
        // 0 then, it posts itself again.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker, position);
                }
            });
            return;
        }
        float w = sticker.getWidth(), h = sticker.getHeight();
        // Only shrinks, never enlarges. A 2000x1000 sticker in a 1000x800 view gets min(1,
        // min(0.5, 0.8)) = 0.5, is drawn 1000x500 and centred at dx 0, dy 150.
        float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
        float dx = (getWidth() - w * scale) / 2f;
        float dy = (getHeight() - h * scale) / 2f;
        // TOP puts the sticker's centre at a quarter of the height. With height 800 and drawn
        // height 500, dy = 200 - 250 = -50, which the clamp below turns into 0.
        if ((position & TOP) != 0) {
            dy = getHeight() / 4f - h * scale / 2f;
        } else if ((position & BOTTOM) != 0) {
            dy = getHeight() * 3 / 4f - h * scale / 2f;
        }
        if ((position & LEFT) != 0) {
            dx = getWidth() / 4f - w * scale / 2f;
        } else if ((position & RIGHT) != 0) {
            dx = getWidth() * 3 / 4f - w * scale / 2f;
        }
        Matrix matrix = new Matrix();
        // Scale comes before translate, so dx and dy are view pixels and are not scaled again.
        matrix.postScale(scale, scale);
        // The clamp only keeps the left and top edges from going negative.
        matrix.postTranslate(Math.max(0, dx), Math.max(0, dy));
        sticker.setMatrix(matrix);
        addPlacedSticker(sticker);
    }

    /**
     * Adds a sticker with its four corners (left-top, right-top, left-bottom, right-bottom as x,y
     * pairs) at the given view points, e.g. a copy beside the one it copies.
     */
    public void addSticker(Sticker sticker, float[] dstPoints) {
        Matrix matrix = new Matrix();
        // Four point pairs give a full mapping, so the result may carry scale, rotation, skew or
        // perspective, in whatever form the destination corners have.
        matrix.setPolyToPoly(sticker.getBoundPoints(), 0, dstPoints, 0, 4);
        sticker.setMatrix(matrix);
        addPlacedSticker(sticker);
    }

    private void addPlacedSticker(Sticker sticker) {
        // Appended last, so it is drawn on top and is the first one found by the top-down hit test
        // in onTouchDown.
        stickerList.add(sticker);
        currentSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** The selected sticker's place taken by the given one, at the same matrix and flips. */
    public boolean replace(Sticker sticker) {
        // Scale 1 keeps the new content at its own size under the old transform.
        return replaceSticker(sticker, 1f);
    }

    /**
     * The selected sticker's place taken by the given one; scale resizes the new content (old
     * width / new width keeps its width on screen).
     */
    public boolean replaceSticker(Sticker sticker, float scale) {
        if (currentSticker == null || sticker == null) {
            return false;
        }
        Matrix matrix = new Matrix(currentSticker.getMatrix());
        // preScale applies before the old transform, in the sticker's own coordinates, so position
        // and rotation are kept. An old sticker 200 wide and a new one 400 wide with scale 0.5
        // keep 200px on screen.
        matrix.preScale(scale, scale);
        sticker.setMatrix(matrix);
        sticker.setFlippedHorizontally(currentSticker.isFlippedHorizontally());
        sticker.setFlippedVertically(currentSticker.isFlippedVertically());
        // The new sticker takes the old one's index, so drawing order is unchanged; the listener
        // is not told of a replacement.
        int index = stickerList.indexOf(currentSticker);
        stickerList.set(index, sticker);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    public void swapStickers(int oldPos, int newPos) {
        // Out-of-range positions are ignored. A swap changes both drawing order and which sticker
        // wins a hit test.
        if (oldPos >= 0 && newPos >= 0 && oldPos < stickerList.size() && newPos < stickerList.size()) {
            Collections.swap(stickerList, oldPos, newPos);
            invalidate();
        }
    }

    public boolean deleteCurrentSticker() {
        return remove(currentSticker);
    }

    public boolean remove(Sticker sticker) {
        // A null sticker or one not in the list returns false, leaving selection and listener
        // untouched.
        if (sticker == null || !stickerList.remove(sticker)) {
            return false;
        }
        // The selection is cleared only when it was the removed sticker, so its border and handles
        // vanish.
        if (sticker == currentSticker) {
            currentSticker = null;
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    /** The sticker's four corners on the view; eight zeros for none. */
    public float[] getStickerPoints(Sticker sticker) {
        if (sticker == null) {
            // Eight zeros let callers read all four corners without a null check.
            return new float[8];
        }
        return sticker.getMappedBoundPoints();
    }

    public void flipCurrentSticker(boolean horizontally) {
        if (currentSticker == null) {
            return;
        }
        if (horizontally) {
            currentSticker.setFlippedHorizontally(!currentSticker.isFlippedHorizontally());
        } else {
            currentSticker.setFlippedVertically(!currentSticker.isFlippedVertically());
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    /**
     * Zooms (and with rotate, turns) the selected sticker around its centre after the finger of
     * a handle: the distance and angle from the centre to the finger against those at the press.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event, boolean rotate) {
        if (currentSticker == null) {
            return;
        }
        // The pivot is the sticker centre recorded by onTouchDown, and the distance and angle are
        // measured from it to the finger.
        float distance = distance(midX, midY, event.getX(), event.getY());
        float rotation = rotation(midX, midY, event.getX(), event.getY());
        moveMatrix.set(downMatrix);
        // A press exactly on the centre leaves oldDistance 0; then the sticker only turns. From
        // 50px to 100px it doubles about the centre.
        if (oldDistance > 0) {
            moveMatrix.postScale(distance / oldDistance, distance / oldDistance, midX, midY);
        }
        if (rotate) {
            // The angle difference is in degrees. A finger that moves from 0° to 90° about the
            // centre turns the sticker 90° clockwise on screen.
            moveMatrix.postRotate(rotation - oldRotation, midX, midY);
        }
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /**
     * Package-private so handle events in this package can report the end of a handle zoom.
     */
    void notifyZoomFinished() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerZoomFinished(currentSticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the stickers in list order, then the border and handles
        // over everything.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickerList) {
            sticker.draw(canvas);
        }
        // Nothing is selected, or the selected sticker has left the list.
        if (currentSticker == null || !stickerList.contains(currentSticker)) {
            return;
        }
        // Corners come as left-top, right-top, left-bottom and right-bottom, so the lines are the
        // top, left, right and bottom edges.
        float[] p = currentSticker.getMappedBoundPoints();
        if (showBorder) {
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        }
        if (showIcons) {
            for (StickerIcon icon : icons) {
                // The handle's position is read as a corner index 0 to 3, e.g. 3 takes p[6], p[7],
                // the right-bottom corner. The handle is then placed at that screen point before
                // drawing, which is where the hit test on the next press looks.
                int corner = icon.getPosition();
                icon.setPosition(p[corner * 2], p[corner * 2 + 1]);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children, so they never receive touches and all of them
        // reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A zoom starts only if the second finger lands on the selected sticker; otherwise
                // the current mode continues with the first finger.
                if (currentSticker != null && event.getPointerCount() > 1
                        && currentSticker.contains(event.getX(1), event.getY(1))) {
                    currentMode = MODE_ZOOM_WITH_TWO_FINGER;
                    downMatrix.set(currentSticker.getMatrix());
                    // The midpoint at the second finger's press stays the pivot for the whole
                    // zoom, even when both fingers move.
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. The remaining finger does nothing until a
                // new press.
                if (currentMode == MODE_ZOOM_WITH_TWO_FINGER) {
                    notifyZoomFinished();
                }
                currentMode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Returning false on a blank press declines the gesture, so its later move and up events are
     * not delivered here.
     */
    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentMode = MODE_NONE;
        currentIcon = null;
        // Handles are only tested when a sticker is selected and handles are shown, since only
        // then does dispatchDraw place them.
        if (currentSticker != null && showIcons) {
            for (StickerIcon icon : icons) {
                if (icon.isHit(downX, downY)) {
                    currentIcon = icon;
                    break;
                }
            }
        }
        if (currentIcon != null) {
            currentMode = MODE_ICON;
        } else {
            Sticker touched = null;
            // Searched from the end, so the topmost of overlapping stickers is picked.
            for (int i = stickerList.size() - 1; i >= 0; i--) {
                if (stickerList.get(i).contains(downX, downY)) {
                    touched = stickerList.get(i);
                    break;
                }
            }
            if (touched == null) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onBlankTouched();
                }
                return false;
            }
            currentSticker = touched;
            currentMode = MODE_DRAG;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(touched);
            }
        }
        // Reached on both the handle and the sticker path; either way currentSticker is set here.
        downMatrix.set(currentSticker.getMatrix());
        float[] center = currentSticker.getMappedCenterPoint();
        midX = center[0];
        midY = center[1];
        // Baseline for zoomAndRotateCurrentSticker when a handle drags.
        oldDistance = distance(midX, midY, downX, downY);
        oldRotation = rotation(midX, midY, downX, downY);
        if (currentIcon != null) {
            // Called after the baseline is set, so the handle event sees this gesture's values.
            currentIcon.onActionDown(this, event);
        }
        invalidate();
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        switch (currentMode) {
            case MODE_DRAG:
                moveMatrix.set(downMatrix);
                // The offset is measured from the press, e.g. press at (100,100) and finger at
                // (130,90) moves the sticker (30,-10) from where it started.
                moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                currentSticker.setMatrix(moveMatrix);
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerMoved(currentSticker);
                }
                invalidate();
                break;
            case MODE_ZOOM_WITH_TWO_FINGER:
                // The second pointer's coordinates exist only while two fingers are down.
                if (event.getPointerCount() > 1) {
                    float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float rotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    moveMatrix.set(downMatrix);
                    // The ratio is taken against the starting distance, e.g. fingers 200px apart
                    // growing to 300px give 1.5.
                    moveMatrix.postScale(distance / oldDistance, distance / oldDistance, midX, midY);
                    moveMatrix.postRotate(rotation - oldRotation, midX, midY);
                    currentSticker.setMatrix(moveMatrix);
                    invalidate();
                }
                break;
            case MODE_ICON:
                // MODE_ICON is set only together with a found handle, and both are reset on
                // release.
                currentIcon.onActionMove(this, event);
                break;
            default:
                break;
        }
    }

    private void onTouchUp(MotionEvent event) {
        // Event time in milliseconds, the same clock as lastClickTime.
        long now = event.getEventTime();
        if (currentMode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (currentMode == MODE_DRAG && currentSticker != null) {
            // It counts as moved if either axis reached the slop; otherwise it is a click.
            boolean moved = Math.abs(event.getX() - downX) >= touchSlop
                    || Math.abs(event.getY() - downY) >= touchSlop;
            if (onStickerOperationListener != null) {
                if (!moved) {
                    onStickerOperationListener.onStickerClicked(currentSticker);
                    // Clicks at times 1000 and 1250 differ by 250 < 300, so the second reports
                    // both a click and a double tap.
                    if (now - lastClickTime < DOUBLE_TAP_TIMEOUT) {
                        onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                    }
                } else {
                    onStickerOperationListener.onStickerDragFinished(currentSticker);
                }
            }
            // Recorded even without a listener; a drag does not reset the double-tap window.
            if (!moved) {
                lastClickTime = now;
            }
        }
        currentMode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Degrees of the vector from the first point to the second, from -180 to 180. They grow
     * clockwise on screen because y points down.
     */
    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * What the screen hears from the layer.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        /**
         * Sent only when a press selects a sticker, not when it hits a handle.
         */
        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        /**
         * Sent when a press hits neither a handle nor a sticker; that press is then not consumed.
         */
        void onBlankTouched();
    }
}
