package com.telvivo.photolib.collage.view;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.GroupViewBean;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.bean.SvgPathBean;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.VibrateUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

/**
 * Control layer over the collage that takes every touch and applies it to the selected sticker,
 * text or video view. dispatchTouchEvent chooses one of five exclusive branches, tested in this
 * order: moving the content embedded in a sticker, multi-select, group mode, colour picking
 * (absorb mode), and the default single-view mode.
 */
public class ControlButtonView extends View {
    private float guideRightOffset;
    private RectF groupMoveRect;
    private ArrayList<View> viewList;
    private RectF groupScaleRect;
    private PuzzleActivity activity;
    private boolean isGroupMoving;
    private boolean hasMoved;
    private boolean isGroupScaling;
    private boolean isMultiSelectMode;
    private boolean groupMode;
    private MultipleViewBean multipleViewBean;
    boolean canRotate2;
    private GroupViewBean groupBean;
    private int selectionMode; // 0: none, 1: move, 2: rotate, 3: scale, 4: resize, 5: stretch
    private float lastTouchX;
    /**
     * Holds the content x recorded by the first move of the small-distance scale gate;
     * baseDistance holds the matching y.
     */
    private float dragDistance;
    private float lastTouchY;
    private float baseDistance;
    /**
     * Finger distance used as the divisor of the next incremental scale. It is replaced after each
     * applied step.
     */
    private float handleDistance;
    private boolean inTopLeft;
    private float lastRotation;
    private boolean inTopRight;
    private float lastAngle;
    private boolean inBottomRight;
    /**
     * Time of the last down with the controls shown. The video press-length check on up measures
     * from it.
     */
    private long lastVideoDownTime;
    private boolean inBottomLeft;
    /**
     * Time of the last stamped up. A group move or a down on another view sets it to 0, which puts
     * the next up outside the 500 ms double-tap window.
     */
    private long lastTapTime;
    private int pivotState; // 0: none, 1: pivot
    private boolean isHandlingTouch;
    /**
     * Chooses which edge of a pair a resize or stretch moves. True moves the edge through corner
     * 0.
     */
    private boolean isCornerFlipped;
    /**
     * Pointer y of the previous event during a ratio scale. It is replaced on every move, so the
     * ratio compounds.
     */
    private float scaleStartY;
    private RectF flipRect;
    private float downX;
    private RectF deleteRect;
    private float downY;
    private boolean centerHorizontal;
    private float pendingDownX;
    private boolean centerVertical;
    private float pendingDownY;
    private boolean isHandleHit;
    /**
     * Slots of the grabbed corner's x and y in cornerPoints. Mode 3 reads them to pick the
     * diagonal corner as anchor.
     */
    private int centerXIndex;
    private int centerYIndex;
    private boolean activeHandle0;
    private boolean activeHandle6;
    /**
     * Set by a down on the flip button and cleared later by a delayed task. While it is set, tap
     * handling is skipped.
     */
    public boolean isAnimating;
    private boolean activeHandle2;
    /**
     * Set by a down on the delete button and cleared later by a delayed task, like isAnimating.
     */
    public boolean isDuplicateTapped;
    private boolean activeHandle4;
    public View anchorView;
    private ZoomGroup zoomGroup;
    /**
     * True when the up should confirm the current selection. False when the down hit another view
     * while one was selected.
     */
    private boolean handlingCleared;
    private boolean isDoubleTapPending;
    private Paint pickerPaint;
    private boolean controlsVisible;
    private long lastDownTime;
    private boolean absorbMode;
    /**
     * Subtracted from touch coordinates before dividing by the zoom scale.
     */
    private int offsetX;
    private boolean canResizeSticker;
    private Bitmap absorbBitmap;
    private int offsetY;
    private boolean canStretchSticker;
    private int absorbColor;
    private View selectedView;
    /**
     * Absorb-mode pick point in view pixels. It moves by finger deltas.
     */
    private float pickX;
    /**
     * View under a down that differs from the selection. It becomes selected on up only if the
     * finger moved less than 10 pixels.
     */
    private View lastView;
    private RectF editButtonRect;
    private float pickY;
    private float rotationAngle;
    private boolean isEditPending;
    private float lastPickX;
    /**
     * Corner x,y pairs sit in slots 0-1, 2-3, 4-5 and 6-7. Corner 0 is diagonal to corner 4, and
     * corner 2 to corner 6. The edge from 0 to 2 gives the width and the edge from 0 to 6 gives
     * the height. Copies of this array move ten floats, but this method reads only the first
     * eight.
     */
    private float[] cornerPoints;
    private boolean isDragPending;
    private float lastPickY;
    private boolean isDoubleTap;
    private float pickDownX;
    /**
     * In group mode every single-view transform requires this flag. The default branch never reads
     * it.
     */
    private boolean edgeAligned;
    private float pickDownY;
    private boolean guideTopVisible;
    private Bitmap rotateIcon;
    private boolean guideTopAltVisible;
    private RectF rotateRect;
    private boolean guideBottomVisible;
    private Bitmap moveIcon;
    private boolean guideBottomAltVisible;
    private RectF moveRect;
    private boolean guideLeftVisible;
    private boolean guideLeftAltVisible;
    private RectF previewRect;
    private boolean guideRightVisible;
    private Paint borderPaint;
    private boolean guideRightAltVisible;
    private float guideTopOffset;
    private float guideBottomOffset;
    private Paint boundsPaint;
    private float guideLeftOffset;
    /**
     * Backup of cornerPoints in the same ten-float layout. The stretch and resize paths copy it
     * back and rebuild the sticker matrix from it.
     */
    private float[] pointsBuffer = new float[10];
    /**
     * Window in ms from a down on the selected text to its up for onTextSelected. It is 0 after a
     * group move and returns to 800 after an up that misses.
     */
    private int doubleTapTimeout = 800;
    /**
     * Set false by the first handled move and set true again on up.
     */
    boolean canRotate = true;

    /**
     * Touch coordinates arrive in this view's pixels. Content operations map them as (x - offsetX)
     * / zoomGroup.getScale(), so x 300 with offsetX 100 at scale 2 gives 100. Drag deltas are raw
     * pixel differences divided by the scale. Returning true consumes the event, and every path
     * that reaches the end reports it as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Sticker Move Embed Mode: the content inside the sticker is moved, scaled and rotated
        if (selectedView instanceof StickerView && ((StickerView) selectedView).isMovingEmbed()) {
            // Embed branch: while the selected sticker is in embed-moving state, every event goes
            // to its embed matrix and the method returns true, so no other branch sees the
            // gesture. The state ends only on a down outside the sticker.
            StickerView stickerView = (StickerView) selectedView;
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // A down outside the sticker's transformed source image leaves embed moving, tells
                // the listener, and reports the down as unhandled.
                if (!isTouchInMatrixRect(stickerView.getStickerMatrix(), stickerView.getSrcImage().getWidth(),
                        stickerView.getSrcImage().getHeight(), event)) {
                    stickerView.setMovingEmbed(false);
                    stickerView.getSticker().setEmbedMoving(false);
                    stickerView.getOnStickerActionListener().onEditModeChanged(false);
                    return false;
                }
                // Seeds the pan baseline in content space, so the first move is measured from this
                // touch point and not from an older position.
                lastTouchX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                lastTouchY = (event.getY(0) - offsetY) / zoomGroup.getScale();
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    float touchX1 = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    float touchY1 = (event.getY(0) - offsetY) / zoomGroup.getScale();
                    float touchX2 = (event.getX(1) - offsetX) / zoomGroup.getScale();
                    float touchY2 = (event.getY(1) - offsetY) / zoomGroup.getScale();
                    float rotation = stickerView.getIsMirror()
                            ? angleDelta(touchY1, touchY2, touchX1, touchX2)
                            : angleDelta(touchX1, touchX2, touchY1, touchY2);
                    float distance = (float) Math.sqrt(Math.pow(touchX1 - touchX2, 2.0) + Math.pow(touchY1 - touchY2, 2.0));
                    // Incremental pinch: the factor is the ratio to the previous event's distance,
                    // and handleDistance is then replaced, so each move applies only its own
                    // change. Distances of 200 then 220 give 1.1, and a return to 200 gives about
                    // 0.909, which restores the size.
                    float scaleFactor = distance / handleDistance;
                    handleDistance = distance;
                    // Scale and rotation pivot on the centre of the embed bitmap in its own
                    // pixels. The halves use integer division, so a width of 101 pivots at 50.
                    stickerView.getSticker().getEmbedMatrix()
                            .postScale(scaleFactor, scaleFactor, stickerView.getSticker().getEmbedBitmap().getWidth() / 2,
                            stickerView.getSticker().getEmbedBitmap().getHeight() / 2);
                    stickerView.getSticker().getEmbedMatrix()
                            .postRotate(rotation, stickerView.getSticker().getEmbedBitmap().getWidth() / 2,
                            stickerView.getSticker().getEmbedBitmap().getHeight() / 2);
                    stickerView.getSticker().setEmbedMoving(true);
                    stickerView.invalidate();
                } else {
                    float newX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    float newY = (event.getY(0) - offsetY) / zoomGroup.getScale();
                    float dx = newX - lastTouchX;
                    float dy = newY - lastTouchY;
                    lastTouchX = newX;
                    lastTouchY = newY;
                    // The translation is mapped back through the view rotation
                    if ((int) Math.abs(rotationAngle) != 0) {
                        // The pan delta is turned from screen axes into the sticker's axes. The
                        // int cast truncates, so angles with a magnitude below 1 degree take the
                        // unrotated path, and both 180 and -180 take the half-turn path.
                        if ((int) Math.abs(rotationAngle) == 180) {
                            // At a half turn both components are reversed, except that a mirrored
                            // sticker keeps dy as it is.
                            if (stickerView.getIsMirror()) {
                                stickerView.getSticker().getEmbedMatrix().postTranslate(-dx, dy);
                            } else {
                                stickerView.getSticker().getEmbedMatrix().postTranslate(-dx, -dy);
                            }
                        } else {
                            // The general case rotates the drag vector by rotationAngle degrees.
                            // At 90 degrees sin is 1 and cos is 0, so a drag of (dx, dy) becomes a
                            // translation of (dy, -dx). A mirrored sticker negates the second
                            // component, giving (dy, dx).
                            double radians = rotationAngle * Math.PI / 180.0;
                            double dxValue = dx;
                            float deltaX1 = -(float) (Math.sin(radians) * dxValue);
                            float deltaX2 = (float) (dxValue * Math.cos(radians));
                            double dyValue = dy;
                            float deltaY1 = (float) (Math.cos(radians) * dyValue);
                            float deltaY2 = (float) (dyValue * Math.sin(radians));
                            if (stickerView.getIsMirror()) {
                                stickerView.getSticker().getEmbedMatrix().postTranslate(deltaX2 + deltaY2, -(deltaX1 + deltaY1));
                            } else {
                                stickerView.getSticker().getEmbedMatrix().postTranslate(deltaX2 + deltaY2, deltaX1 + deltaY1);
                            }
                        }
                    } else if (stickerView.getIsMirror()) {
                        // Unrotated but mirrored: only the vertical component is reversed.
                        stickerView.getSticker().getEmbedMatrix().postTranslate(dx, -dy);
                    } else {
                        stickerView.getSticker().getEmbedMatrix().postTranslate(dx, dy);
                    }
                    stickerView.getSticker().setEmbedMoving(true);
                    stickerView.invalidate();
                }
            } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger starts a pinch. The current finger distance becomes the
                // baseline, so the first two-finger move scales relative to the spread at this
                // moment.
                lastAngle = 0.0F;
                float touchX1 = (event.getX(0) - offsetX) / zoomGroup.getScale();
                float touchY1 = (event.getY(0) - offsetY) / zoomGroup.getScale();
                float touchX2 = (event.getX(1) - offsetX) / zoomGroup.getScale();
                float touchY2 = (event.getY(1) - offsetY) / zoomGroup.getScale();
                handleDistance = (float) Math.sqrt(Math.pow(touchX1 - touchX2, 2.0) + Math.pow(touchY1 - touchY2, 2.0));
                lastTouchX = (touchX1 + touchX2) / 2.0F;
                lastTouchY = (touchY1 + touchY2) / 2.0F;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                // When one of two fingers lifts, the pan baseline moves to the finger that stays:
                // index 1 if index 0 lifted, and index 0 if index 1 lifted. This keeps the next
                // one-finger move from jumping. A third or later pointer lifting leaves the
                // baseline unchanged.
                if (event.getActionIndex() == 0) {
                    lastTouchX = (event.getX(1) - offsetX) / zoomGroup.getScale();
                    lastTouchY = (event.getY(1) - offsetY) / zoomGroup.getScale();
                } else if (event.getActionIndex() == 1) {
                    lastTouchX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    lastTouchY = (event.getY(0) - offsetY) / zoomGroup.getScale();
                }
            }
            return true;
        }

        // Used only by absorb mode. It stays 1 when zoomGroup is null.
        float pickScale = 1.0F;
        // Multi-Select Mode
        if (isMultiSelectMode) {
            // Multi-select branch: all chosen views move or scale together, and a tap on a view
            // passes it to multipleViewBean.touchView.
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                lastTouchX = x;
                lastTouchY = y;
                scaleStartY = y;
                downX = x;
                downY = y;
                // A down inside the selection rect starts a whole-selection drag. The view found
                // under the finger is kept so that, if the touch ends as a tap, it can be handed
                // to touchView on up. Hit tests run from the end of viewList, so a later entry
                // wins where views overlap.
                if (multipleViewBean.getRectF().contains((x - offsetX) / zoomGroup.getScale(), (y - offsetY) / zoomGroup.getScale())) {
                    selectionMode = 1;
                    for (int i = viewList.size() - 1; i >= 0; i--) {
                        if (isTouchOnView(viewList.get(i), event)) {
                            selectedView = viewList.get(i);
                            break;
                        }
                    }
                    return true;
                }
                // After the selection rect, the tests run in order: move button, scale button,
                // flip, delete. The first one that contains the point wins. isDragPending stops a
                // move-button press from being read as a tap on up.
                if (groupMoveRect.contains(x, y)) {
                    selectionMode = 1;
                    isDragPending = true;
                    return true;
                }
                if (groupScaleRect.contains(x, y)) {
                    selectionMode = 2;
                    return true;
                }
                // In this branch flip and delete act at once on down. The flags only tell the up
                // to skip tap handling.
                if (flipRect.contains(x, y)) {
                    isAnimating = true;
                    activity.onFlipClick();
                    return true;
                }
                if (deleteRect.contains(x, y)) {
                    isDuplicateTapped = true;
                    activity.onDeleteClick();
                    return true;
                }
                // A down on a view outside the rect makes it the tap target and starts mode 1. A
                // drag then moves the whole selection, and a tap passes this view to touchView on
                // up.
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    if (isTouchOnView(viewList.get(i), event)) {
                        selectedView = viewList.get(i);
                        selectionMode = 1;
                        return true;
                    }
                }
                // Touching nothing ends the multiple selection
                for (View view : getChosenViewSet()) {
                    // Touching nothing sends each chosen view its own type's listener callback
                    // before multi-select is switched off. Views of other types get no callback.
                    if (view instanceof StickerView) {
                        StickerView stickerView = (StickerView) view;
                        stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                        continue;
                    }
                    if (view instanceof StickerTextView) {
                        StickerTextView textView = (StickerTextView) view;
                        textView.getOnStickerTextActionListener().onTextEdited(textView);
                        continue;
                    }
                    if (view instanceof VideoTextureView) {
                        VideoTextureView videoView = (VideoTextureView) view;
                        videoView.getVideoActionListener().onVideoSelected(videoView);
                    }
                }
                // selectView receives whatever selectedView currently holds, which may come from
                // an earlier gesture or be null. This down then falls through to the final
                // unhandled return.
                isMultiSelectMode = false;
                activity.showMultipleEdit(multipleViewBean, false);
                selectView(selectedView, event);
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                // Up in multi-select. If flip or delete was pressed in this gesture, only their
                // flags are cleared.
                hasMoved = false;
                if (!isDuplicateTapped && !isAnimating) {
                    centerHorizontal = false;
                    centerVertical = false;
                    if (selectionMode == 1) {
                        // A tap is an up within 5 dp of the down on both axes, with no move-button
                        // press and no isDoubleTap. It passes the touched view to touchView and
                        // shows the multi edit panel again. Otherwise the pending flags are
                        // cleared for the next gesture.
                        if (!(Math.abs(x - downX) > DensityUtil.dp2px(5.0F)) && !(Math.abs(y - downY) > DensityUtil.dp2px(5.0F))
                                && !isDragPending && !isDoubleTap) {
                            if (selectedView != null) {
                                multipleViewBean.touchView(selectedView);
                                activity.showMultipleEdit(multipleViewBean, true);
                            }
                        } else {
                            if (isDragPending) {
                                isDragPending = false;
                            }
                            if (isDoubleTap) {
                                isDoubleTap = false;
                            }
                        }
                    }
                    multipleViewBean.refreshRect();
                    invalidate();
                    // Clearing the group-transforming state and refreshing the rect again are
                    // delayed 200 ms after the up.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.setGroupTransforming(false);
                            multipleViewBean.refreshRect();
                            invalidate();
                        }
                    }, 200L);
                } else {
                    isDuplicateTapped = false;
                    isAnimating = false;
                }
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                hasMoved = true;
                if (selectionMode == 1) {
                    // Deltas are raw pixels divided by the zoom, so views follow the finger in
                    // content space. A move of 1 content pixel or less on both axes is dropped.
                    // Because lastTouch is still advanced below, that small motion is not carried
                    // into the next event.
                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                    if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                        for (View view : multipleViewBean.getChosenViewSet()) {
                            // Each view type keeps its own transform. Stickers use their matrix,
                            // and text uses its mark matrix followed by updateBounds. Video uses
                            // an integer translate that truncates, so 1.9 moves 1 pixel and the
                            // fraction is lost.
                            if (view instanceof StickerView) {
                                ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                            } else if (view instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) view;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                            } else if (view instanceof VideoTextureView) {
                                ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                            }
                            view.invalidate();
                        }
                        multipleViewBean.refreshRect();
                        invalidate();
                    }
                    float left = multipleViewBean.getRectF().left;
                    float top = multipleViewBean.getRectF().top;
                    float right = multipleViewBean.getRectF().right;
                    float bottom = multipleViewBean.getRectF().bottom;
                    // (left*2 + right*2)/4 is the horizontal midpoint of the rect. Within 2 pixels
                    // of half of PhotoView.viewWidth it buzzes for 3 ms and sets centerHorizontal.
                    // For example, left 100 and right 500 give 300, which snaps on a view 600
                    // wide. The buzz repeats on every move that stays inside the band, and any
                    // vibrator failure is ignored.
                    if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                        try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                        centerHorizontal = true;
                    } else {
                        try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                        centerHorizontal = false;
                    }
                    // The vertical midpoint is tested against half of PhotoView.viewHeight with
                    // the same 2-pixel band.
                    if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                        try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                        centerVertical = true;
                    } else {
                        try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                        centerVertical = false;
                    }
                    invalidate();
                } else if (selectionMode == 2) {
                    // Scale follows the vertical finger position as a ratio to the previous y in
                    // view pixels, replaced on every move, so the factor compounds. The same 40 px
                    // drag gives 1.4 from y 100 to 140 but only about 1.04 from 1000 to 1040.
                    // Stickers and text scale about the centre of the selection rect, while video
                    // views go through scaleBy with no pivot given here.
                    float scaleFactor = event.getY() / scaleStartY;
                    float centerX = multipleViewBean.getRectF().left + (multipleViewBean.getRectF().right - multipleViewBean.getRectF().left) / 2.0F;
                    float centerY = multipleViewBean.getRectF().top + (multipleViewBean.getRectF().bottom - multipleViewBean.getRectF().top) / 2.0F;
                    for (View view : multipleViewBean.getChosenViewSet()) {
                        if (view instanceof StickerView) {
                            ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                        } else if (view instanceof StickerTextView) {
                            StickerTextView textView = (StickerTextView) view;
                            textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                            textView.updateBounds();
                        } else if (view instanceof VideoTextureView) {
                            ((VideoTextureView) view).scaleBy(scaleFactor);
                        }
                        view.invalidate();
                    }
                    multipleViewBean.refreshRect();
                    invalidate();
                    scaleStartY = event.getY();
                }
                lastTouchX = x;
                lastTouchY = y;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger stops dragging and scaling for the rest of the gesture. Mode 1
                // or 2 is set again only by a new down.
                selectionMode = 0;
            }
        } else {
            String svgPath = null;
            // Group Mode
            if (groupMode) {
                // Group mode: the same single-view handles as the default branch, but every
                // single-view transform also needs edgeAligned. It adds whole-group move and scale
                // through groupBean, plus an edit button.
                int actionMasked = event.getActionMasked();
                // A second finger hides the controls. If the bottom panel is visible (0 is
                // View.VISIBLE), the handling view is kept; otherwise onHandlingViewSelected gets
                // null. Either way the event is reported unhandled.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    controlsVisible = false;
                    if (activity.bottomPanel.getVisibility() == 0) {
                        return false;
                    }
                    activity.onHandlingViewSelected(null);
                    selectionMode = 0;
                    return false;
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // A fresh copy of the corners goes into pointsBuffer on every move while
                    // isValidCorner is false. When a stretch or resize move finds it true,
                    // pointsBuffer is copied back, which returns the sticker to the corners saved
                    // on the last move where it was false.
                    if (!isValidCorner(cornerPoints)) {
                        System.arraycopy(cornerPoints, 0, pointsBuffer, 0, 10);
                    }
                    // Single-view handles act only while the controls are shown. canRotate stays
                    // false from the first such move until up.
                    if (controlsVisible) {
                        canRotate = false;
                        int mode = selectionMode;
                        // Order in this chain matters. A mode-1 drag goes to the selected view
                        // when edgeAligned is set and ImageUtil.hasCamera is not, and only
                        // otherwise to a whole-group move. Likewise, mode 2 rotates the selected
                        // view when edgeAligned is set, before group scaling is considered.
                        if (mode == 1 && edgeAligned && !ImageUtil.hasCamera) {
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postTranslate(dx, dy);
                                stickerView.invalidate();
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                                textView.invalidate();
                                // A raw movement over 1.5 pixels clears the pending text double
                                // tap, so the up after a drag does not call onTextSelected.
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    isDoubleTapPending = false;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                videoView.translateBy((int) dx, (int) dy);
                                videoView.invalidate();
                            }
                            // The single-view centre test averages the four corner x values;
                            // corners at x 100, 300, 300 and 100 average 200. That average is
                            // compared with half of PhotoView.viewWidth within 2 pixels.
                            if (Math.abs((cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            zoomGroup.invalidatePhotos();
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 3 && edgeAligned) {
                            hasMoved = true;
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getRotationMidPointX();
                                stickerView.getRotationMidPointY();
                                // centerXIndex and centerYIndex hold the slots of the grabbed
                                // corner, and the anchor is its diagonal corner: 0 pairs with 4,
                                // and 2 pairs with 6. Any other pair leaves the anchor at (0, 0).
                                float anchorX;
                                float anchorY;
                                // The corner opposite to the dragged one stays in place
                                if (centerXIndex == 0 && centerYIndex == 1) {
                                    anchorX = cornerPoints[4];
                                    anchorY = cornerPoints[5];
                                } else if (centerXIndex == 2 && centerYIndex == 3) {
                                    anchorX = cornerPoints[6];
                                    anchorY = cornerPoints[7];
                                } else if (centerXIndex == 4 && centerYIndex == 5) {
                                    anchorX = cornerPoints[0];
                                    anchorY = cornerPoints[1];
                                } else if (centerXIndex == 6 && centerYIndex == 7) {
                                    anchorX = cornerPoints[2];
                                    anchorY = cornerPoints[3];
                                } else {
                                    anchorY = 0.0F;
                                    anchorX = 0.0F;
                                }
                                // Below this finger-to-anchor distance the plain ratio is not
                                // used: 20 dp normally, 5 dp for svg or graph stickers. A small
                                // divisor would make newDist / handleDistance swing widely.
                                float threshold = !stickerView.isDrawSvg() && !stickerView.fromGraph ? DensityUtil.dp2px(20.0F) : DensityUtil.dp2px(5.0F);
                                // Proportional path: the scale is the new anchor distance over the
                                // previous one, so 100 then 120 gives 1.2, and handleDistance is
                                // replaced for the next move. oldDist is the length of the edge
                                // from corner 0 to corner 2. Once it is no longer above
                                // getMinSize, only factors of 1 or more are applied.
                                // handleDistance is updated even when a shrink is refused, so
                                // growth after a refused shrink restarts from the finger's current
                                // distance.
                                if (handleDistance > threshold) {
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, false);
                                    float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                    float scale = newDist / handleDistance;
                                    if (stickerView.getSticker().getMinSize() < oldDist) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    } else if (scale >= 1.0F) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    }
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    // The second move scales only if the finger has passed the
                                    // recorded point outward in both axes for the grabbed corner;
                                    // for the top-left flag that means left of it and above it.
                                    // Otherwise pivotState stays 1 and the recorded point is kept,
                                    // so every later move is compared with that same point.
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, false);
                                        float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                        float scale = newDist / handleDistance;
                                        if (stickerView.getSticker().getMinSize() < oldDist) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        } else if (scale >= 1.0F) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        }
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                // Text scales about the corner opposite the active handle: handle
                                // 0 on corner 4, 6 on 2, 2 on 6, and 4 on 0. The bubble and plain
                                // paths use the same pivots and ratios. With no active handle, the
                                // bubble path still calls postScale with 1 and updateBounds, while
                                // the plain path does nothing.
                                if (textView.getBubbleId() != 0) {
                                    float cx = textView.getRotateMidpointX();
                                    float cy = textView.getRotateMidpointY();
                                    float scale;
                                    float newDist;
                                    if (activeHandle0) {
                                        cx = cornerPoints[4];
                                        cy = cornerPoints[5];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle6) {
                                        cx = cornerPoints[2];
                                        cy = cornerPoints[3];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle2) {
                                        cx = cornerPoints[6];
                                        cy = cornerPoints[7];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle4) {
                                        cx = cornerPoints[0];
                                        cy = cornerPoints[1];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                        scale = newDist / handleDistance;
                                    } else {
                                        scale = 1.0F;
                                        newDist = 0.0F;
                                    }
                                    textView.getMarkMatrix().postScale(scale, scale, cx, cy);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle0) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[4], cornerPoints[5]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle6) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[2], cornerPoints[3]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle2) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[6], cornerPoints[7]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle4) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[0], cornerPoints[1]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float my = videoView.getRotateMidPointY();
                                // Video views scale about their rotate midpoint through scaleBy.
                                // They use the same 20 dp guard and two-move gate as stickers.
                                if (handleDistance > DensityUtil.dp2px(20.0F)) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                    videoView.scaleBy(newDist / handleDistance);
                                    videoView.invalidate();
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                        videoView.scaleBy(newDist / handleDistance);
                                        videoView.invalidate();
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            }
                        } else if (mode == 2 && edgeAligned) {
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                float mx = stickerView.getRotationMidPointX();
                                float my = stickerView.getRotationMidPointY();
                                // The angle is the direction from the touch point to the midpoint,
                                // in degrees. Only the change since the previous event is applied,
                                // and the down sets the first baseline. With the midpoint at (100,
                                // 100), a touch at (200, 100) gives 180 and one at (100, 200)
                                // gives -90. The delta of -270 turns the same as +90. Crossing the
                                // ±180 boundary adds or removes a whole turn, which leaves the
                                // orientation unchanged.
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postRotate(delta, mx, my);
                                stickerView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                float mx = textView.getRotateMidpointX();
                                float my = textView.getRotateMidpointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                textView.getMarkMatrix().postRotate(delta, mx, my);
                                textView.updateBounds();
                                textView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float angle = (float) Math.toDegrees(Math.atan2(videoView.getRotateMidPointY() - touchY, mx - touchX));
                                videoView.rotateBy(angle - lastRotation);
                                videoView.invalidate();
                                lastRotation = angle;
                            }
                            invalidate();
                            activity.updateRotationAngle(rotationAngle);
                        } else if (mode == 5 && edgeAligned) {
                            hasMoved = true;
                            // Mode 5 stretches along the edge from corner 0 to corner 6. It is
                            // entered only for a StickerView, which is why the casts here hold. It
                            // changes the corners only while isValidCorner is false; otherwise the
                            // saved corners are restored.
                            if (!isValidCorner(cornerPoints)) {
                                // The current height is the length of edge 0 to 6, truncated to
                                // int. While it exceeds the original height minus 2, any drag
                                // applies. At that floor only an enlarging drag does.
                                int height = (int) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[6], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[7], 2.0));
                                StickerView stickerView = (StickerView) selectedView;
                                if (stickerView.getSticker().originalRect.height() - 2.0F < height) {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    // Only the dominant drag axis counts. It is projected onto the
                                    // edge direction, and the two moving corners shift by that
                                    // amount along the edge. For an edge pointing straight down
                                    // (angle 90 degrees), a drag with dy 10 moves the corners by
                                    // (0, 10). A mainly horizontal drag on the same edge gives cos
                                    // 90 = 0 and no change. isCornerFlipped moves corners 0 and 2,
                                    // otherwise corners 6 and 4 move.
                                    double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                        double diff = dx * Math.cos(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    } else {
                                        double diff = dy * Math.sin(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    }
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                    // setPolyToPoly maps the sticker's four origin points onto the
                                    // edited corners. This rebuilds the whole matrix from the
                                    // corners instead of appending one more step.
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                    // lastTouch advances only when a change is applied. Movement
                                    // refused at the size floor is therefore counted in the next
                                    // accepted delta.
                                    lastTouchX = x;
                                    lastTouchY = y;
                                } else {
                                    // At minimum height only a drag that enlarges the sticker is applied
                                    boolean enlarging;
                                    // At the floor the drag must be on the handle at the midpoint
                                    // of corners 0 and 2 and moving up the screen, or on the
                                    // handle at the midpoint of corners 6 and 4 and moving down.
                                    // isTouchOnRotateHandle is checked on this move's event, so
                                    // the finger must still be on that handle.
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F)) {
                                        enlarging = event.getY() < lastTouchY;
                                    } else {
                                        enlarging = isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F)
                                                && event.getY() > lastTouchY;
                                    }
                                    if (enlarging) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        }
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                }
                            } else {
                                // Revert to backup if invalid
                                System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                // Puts back the corners saved in pointsBuffer and rebuilds the
                                // matrix from them.
                                StickerView stickerView = (StickerView) selectedView;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                stickerView.invalidate();
                            }
                        } else if (mode == 4 && edgeAligned) {
                            hasMoved = true;
                            View current = selectedView;
                            if (current instanceof StickerTextView) {
                                try {
                                    // Mode 4 uses the same projection as mode 5 along the edge
                                    // from corner 0 to corner 2, but each step is rounded to whole
                                    // pixels. A projected 0.4 becomes 0 while lastTouch still
                                    // advances, so drags slower than half a pixel per event change
                                    // nothing. An edge angle of exactly -90 degrees skips the
                                    // event and leaves lastTouch where it was. isCornerFlipped
                                    // moves corners 0 and 6, otherwise 2 and 4. Any exception from
                                    // the text resize is ignored.
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                    if (angle != -Math.PI / 2) {
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        ((StickerTextView) selectedView).applyCornerResize();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                } catch (Exception ignored) {}
                            } else if (current instanceof StickerView) {
                                // For stickers, mode 4 follows the same rules as mode 5. Here the
                                // width (edge 0 to 2, not truncated) is compared with
                                // originalRect.width() minus 2, and the steps are rounded.
                                if (!isValidCorner(cornerPoints)) {
                                    float width = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    StickerView stickerView = (StickerView) selectedView;
                                    if (stickerView.getSticker().originalRect.width() - 2.0F < width) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    } else {
                                        // At minimum width only a drag that enlarges the sticker is applied
                                        boolean enlarging;
                                        // At the width floor the drag must be on the handle at the
                                        // midpoint of corners 6 and 0 and moving left, or on the
                                        // handle at the midpoint of corners 2 and 4 and moving
                                        // right.
                                        if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F)) {
                                            enlarging = event.getX() < lastTouchX;
                                        } else {
                                            enlarging = isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F)
                                                    && event.getX() > lastTouchX;
                                        }
                                        if (enlarging) {
                                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                                            double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                            if (Math.abs(dx) >= Math.abs(dy)) {
                                                double diff = dx * Math.cos(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            } else {
                                                double diff = dy * Math.sin(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            }
                                            stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                            stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                            stickerView.invalidate();
                                            lastTouchX = x;
                                            lastTouchY = y;
                                        }
                                    }
                                } else {
                                    System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                    StickerView stickerView = (StickerView) selectedView;
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                }
                            }
                        } else if (mode == 1 && isGroupMoving) {
                            // During a group move, a raw movement over 1.5 pixels sets
                            // doubleTapTimeout and lastTapTime to 0. That puts the next up outside
                            // both the sticker window and the text window.
                            if (selectedView != null) {
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    doubleTapTimeout = 0;
                                    lastTapTime = 0L;
                                }
                                ImageUtil.hasAudio = true;
                            }
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                                // Each group member is translated by its own type's rule, as in
                                // multi-select, and the centre snap is tested on the group rect.
                                for (View view : groupBean.getChosenViewSet()) {
                                    if (view instanceof StickerView) {
                                        ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                                    } else if (view instanceof StickerTextView) {
                                        StickerTextView textView = (StickerTextView) view;
                                        textView.getMarkMatrix().postTranslate(dx, dy);
                                        textView.updateBounds();
                                    } else if (view instanceof VideoTextureView) {
                                        ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                                    }
                                    view.invalidate();
                                }
                                groupBean.refreshRect();
                                invalidate();
                            }
                            float left = groupBean.getRectF().left;
                            float top = groupBean.getRectF().top;
                            float right = groupBean.getRectF().right;
                            float bottom = groupBean.getRectF().bottom;
                            if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 2 && isGroupScaling) {
                            hasMoved = true;
                            // Group scale uses the same compounding y ratio as multi-select, so y
                            // 400 then 440 gives 1.1, with the centre of the group rect as pivot.
                            float scaleFactor = event.getY() / scaleStartY;
                            float centerX = groupBean.getRectF().left + (groupBean.getRectF().right - groupBean.getRectF().left) / 2.0F;
                            float centerY = groupBean.getRectF().top + (groupBean.getRectF().bottom - groupBean.getRectF().top) / 2.0F;
                            for (View view : groupBean.getChosenViewSet()) {
                                if (view instanceof StickerView) {
                                    ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                } else if (view instanceof StickerTextView) {
                                    StickerTextView textView = (StickerTextView) view;
                                    textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                    textView.updateBounds();
                                } else if (view instanceof VideoTextureView) {
                                    ((VideoTextureView) view).scaleBy(scaleFactor);
                                }
                                view.invalidate();
                            }
                            groupBean.refreshRect();
                            invalidate();
                            scaleStartY = event.getY();
                        }
                        // The group rect is recomputed after every change so its frame follows.
                        // Moves while the controls are shown are always consumed.
                        groupBean.refreshRect();
                        invalidate();
                        return true;
                    }
                    // With the controls hidden only whole-group move and scale remain, and these
                    // moves fall through to the final unhandled return.
                    int mode = selectionMode;
                    if (mode == 1 && isGroupMoving) {
                        if (selectedView != null) {
                            if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                doubleTapTimeout = 0;
                                lastTapTime = 0L;
                            }
                            ImageUtil.hasAudio = true;
                        }
                        hasMoved = true;
                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                        if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                            for (View view : groupBean.getChosenViewSet()) {
                                if (view instanceof StickerView) {
                                    ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                                } else if (view instanceof StickerTextView) {
                                    StickerTextView textView = (StickerTextView) view;
                                    textView.getMarkMatrix().postTranslate(dx, dy);
                                    textView.updateBounds();
                                } else if (view instanceof VideoTextureView) {
                                    ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                                }
                                view.invalidate();
                            }
                            groupBean.refreshRect();
                            invalidate();
                        }
                        float left = groupBean.getRectF().left;
                        float top = groupBean.getRectF().top;
                        float right = groupBean.getRectF().right;
                        float bottom = groupBean.getRectF().bottom;
                        if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                            try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                            centerHorizontal = true;
                        } else {
                            try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                            centerHorizontal = false;
                        }
                        if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                            try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                            centerVertical = true;
                        } else {
                            try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                            centerVertical = false;
                        }
                    } else if (mode == 2 && isGroupScaling) {
                        hasMoved = true;
                        float scaleFactor = event.getY() / scaleStartY;
                        float centerX = groupBean.getRectF().left + (groupBean.getRectF().right - groupBean.getRectF().left) / 2.0F;
                        float centerY = groupBean.getRectF().top + (groupBean.getRectF().bottom - groupBean.getRectF().top) / 2.0F;
                        for (View view : groupBean.getChosenViewSet()) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                            } else if (view instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) view;
                                textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                textView.updateBounds();
                            } else if (view instanceof VideoTextureView) {
                                ((VideoTextureView) view).scaleBy(scaleFactor);
                            }
                            view.invalidate();
                        }
                        groupBean.refreshRect();
                        invalidate();
                        scaleStartY = event.getY();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    // Edit button: 200 ms later the flag clears and the multi-edit screen opens
                    // for multipleViewBean. No tap handling runs on this up.
                    if (isEditPending) {
                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEditPending = false;
                                activity.onActionT();
                                activity.editMultipleView(multipleViewBean);
                                invalidate();
                            }
                        }, 200L);
                    } else {
                        // In group mode flip and delete fire on up, not down. Their flags are
                        // cleared 800 ms and 1000 ms later.
                        boolean animating = isAnimating;
                        if (animating) {
                            activity.onFlipClick();
                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isAnimating = false;
                                }
                            }, 800L);
                        } else {
                            boolean duplicateTapped = isDuplicateTapped;
                            if (duplicateTapped) {
                                activity.onDeleteClick();
                                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDuplicateTapped = false;
                                    }
                                }, 1000L);
                            } else if (!duplicateTapped && !animating) {
                                centerHorizontal = false;
                                centerVertical = false;
                                // handlingCleared is set when the down hit the selected view or
                                // picked a new one, so that view is confirmed here. Otherwise, a
                                // down on a different view while another was selected switches the
                                // selection to it. That happens only if the finger stayed under 10
                                // pixels from that down on both axes; a longer drag keeps the old
                                // selection.
                                if (handlingCleared) {
                                    selectView(selectedView, event);
                                    updateGroupFromView(selectedView);
                                } else if (selectionMode == 1 && lastView != null) {
                                    float dx = x - pendingDownX;
                                    float dy = y - pendingDownY;
                                    if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                                        ImageUtil.hasAudio = false;
                                        selectView(lastView, event);
                                        updateGroupFromView(lastView);
                                    }
                                }
                                selectionMode = 0;
                                canRotate = true;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    sv.getOnStickerActionListener().onStickerDeleted(sv);
                                    // Sticker double tap: an up that comes more than 13 and at
                                    // most 500 ms after the previous stamped up. Inside that
                                    // window an embed sticker enters embed moving. A shape-style
                                    // sticker without an embed whose first svg path contains
                                    // "shape" gets onStickerSelected. An empty or unreadable svg
                                    // path list leaves svgPath null and skips that test.
                                    long timeDiff = System.currentTimeMillis() - lastTapTime;
                                    if (((StickerView) selectedView).isEmbed() && 13L < timeDiff && timeDiff <= 500L) {
                                        ImageUtil.hasAudio = true;
                                        sv.setMovingEmbed(true);
                                        sv.getSticker().setEmbedMoving(true);
                                        sv.getOnStickerActionListener().onEditModeChanged(true);
                                        sv.invalidate();
                                    }
                                    try {
                                        svgPath = ((SvgPathBean) sv.getSvgPathList().get(0)).getPath();
                                    } catch (Exception ignored) {}
                                    if (sv.isShapeStyle() && !sv.isEmbed() && 13L < timeDiff && timeDiff <= 500L && svgPath != null
                                            && svgPath.contains("shape")) {
                                        ImageUtil.hasAudio = true;
                                        sv.getOnStickerActionListener().onStickerSelected(sv);
                                    }
                                    // The final corner points are copied into
                                    // ImageUtil.historyBuffer. setPackage limits the broadcast to
                                    // this app's own package.
                                    System.arraycopy(cornerPoints, 0, ImageUtil.historyBuffer, 0, 10);
                                    Intent intent = new Intent("update_svg_state_action_up");
                                    intent.setPackage(activity.getPackageName());
                                    activity.sendBroadcast(intent);
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    stv.getOnStickerTextActionListener().onTextDeleted(stv);
                                    // Text double tap needs isDoubleTapPending, which is set only
                                    // by a down on the already selected text and cleared by a drag
                                    // over 1.5 pixels. The up must also come within
                                    // doubleTapTimeout of that down: 800 ms, or 0 after a group
                                    // move. Any other up puts the timeout back to 800.
                                    if (isDoubleTapPending && System.currentTimeMillis() - lastDownTime <= doubleTapTimeout) {
                                        isDoubleTapPending = false;
                                        ImageUtil.hasAudio = true;
                                        stv.getOnStickerTextActionListener().onTextSelected(stv);
                                    } else {
                                        isDoubleTapPending = false;
                                        doubleTapTimeout = 800;
                                    }
                                    Intent intent = new Intent("update_svg_state_action_up");
                                    intent.setPackage(activity.getPackageName());
                                    activity.sendBroadcast(intent);
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    vtv.getVideoActionListener().onVideoUnselected(vtv);
                                    // For video the interval runs from this gesture's own down. A
                                    // press of 14 to 199 ms toggles playback, so this measures
                                    // press length, not a second tap.
                                    long timeDiff = System.currentTimeMillis() - lastVideoDownTime;
                                    if (13L < timeDiff && timeDiff < 200L) {
                                        ImageUtil.hasAudio = true;
                                        vtv.togglePlayback();
                                    }
                                }
                                // The up time is stamped so that the next sticker up can measure
                                // the double-tap interval from it.
                                lastTapTime = System.currentTimeMillis();
                                isHandleHit = false;
                                hasMoved = false;
                                isHandlingTouch = false;
                                activity.onTouchFinished();
                                invalidate();
                            } else {
                                isDuplicateTapped = false;
                                isAnimating = false;
                            }
                        }
                    }
                    // The end of a group transform is reported 200 ms after the up, and the group
                    // rect is refreshed again at that point.
                    if (isGroupMoving || isGroupScaling) {
                        hasMoved = false;
                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.setGroupTransforming(false);
                                groupBean.refreshRect();
                                invalidate();
                            }
                        }, 200L);
                    }
                    isGroupMoving = false;
                    isGroupScaling = false;
                    ImageUtil.hasCamera = false;
                } else if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Hit order with the controls shown: edit, move button, corner handles, rotate
                    // button, flip, delete, edge handles, group move, group scale. The first match
                    // returns, so overlapping areas go to the earlier test. lastVideoDownTime is
                    // stamped first for the video press-length check on up.
                    if (controlsVisible) {
                        lastVideoDownTime = System.currentTimeMillis();
                        float touchX = (x - offsetX) / zoomGroup.getScale();
                        float touchY = (y - offsetY) / zoomGroup.getScale();
                        if (editButtonRect.contains(x, y)) {
                            isEditPending = true;
                            return true;
                        }
                        if (moveRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        // Any of the four corner handles on an enabled selection starts a mode-3
                        // scale. updateHandleDistance receives the touch in content space.
                        if (checkHandleTouch(event, 0, 1) || checkHandleTouch(event, 2, 3) || checkHandleTouch(event, 4, 5) || checkHandleTouch(event, 6, 7)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 3;
                                updateHandleDistance(touchX, touchY);
                                isHandlingTouch = true;
                                lastTouchX = x;
                                lastTouchY = y;
                                return true;
                            }
                        }
                        if (rotateRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 2;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    float mx = sv.getRotationMidPointX();
                                    // The starting angle is taken on down, so the first rotate
                                    // move applies only the change from this point.
                                    lastRotation = (float) Math.toDegrees(Math.atan2(sv.getRotationMidPointY() - touchY, mx - touchX));
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    float mx = stv.getRotateMidpointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(stv.getRotateMidpointY() - touchY, mx - touchX));
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    float mx = vtv.getRotateMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(vtv.getRotateMidPointY() - touchY, mx - touchX));
                                }
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (deleteRect.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        if (canRotate2) {
                            // Edge handles sit at edge midpoints. Corners 6-0 and 2-4 give mode 4
                            // for any selection when canResizeSticker is set. Corners 0-2 and 6-4
                            // give mode 5 only for a StickerView when canStretchSticker is set.
                            // isCornerFlipped records which edge of each pair moves, and
                            // canRotate2 gates all four tests.
                            if (selectedView != null && selectedView.isEnabled()) {
                                // Edge handles: 4 resizes the width, 5 stretches the height
                                if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = true;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = false;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = true;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = false;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                            }
                        }
                        // Group move and scale start whole-group transforms.
                        // onHandlingViewSelected gets null here.
                        if (groupMoveRect.contains(x, y)) {
                            selectionMode = 1;
                            isGroupMoving = true;
                            lastTouchX = x;
                            lastTouchY = y;
                            activity.onHandlingViewSelected(null);
                            activity.onGroupTransformStart();
                            return true;
                        }
                        if (groupScaleRect.contains(x, y)) {
                            selectionMode = 2;
                            isGroupScaling = true;
                            scaleStartY = y;
                            activity.onHandlingViewSelected(null);
                            activity.onGroupTransformStart();
                            return true;
                        }
                    } else {
                        if (editButtonRect.contains(x, y)) {
                            isEditPending = true;
                            return true;
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (deleteRect.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        if (groupMoveRect.contains(x, y)) {
                            selectionMode = 1;
                            isGroupMoving = true;
                            lastTouchX = x;
                            lastTouchY = y;
                            activity.onHandlingViewSelected(null);
                            activity.onGroupTransformStart();
                            return true;
                        }
                        if (groupScaleRect.contains(x, y)) {
                            selectionMode = 2;
                            isGroupScaling = true;
                            scaleStartY = y;
                            activity.onHandlingViewSelected(null);
                            activity.onGroupTransformStart();
                            return true;
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // stickerHitIdx is the index of the last view in viewList under the finger. It
                    // is found only when an enabled selection is shown and stays 0 otherwise.
                    int stickerHitIdx = 0;
                    if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                        for (int i = viewList.size() - 1; i >= 0; i--) {
                            if (isTouchOnView(viewList.get(i), event)) {
                                stickerHitIdx = i;
                                break;
                            }
                        }
                    }
                    for (int i = viewList.size() - 1; i >= 0; i--) {
                        if (isTouchOnView(viewList.get(i), event)) {
                            // A down on the selected view starts a drag, and in group mode it also
                            // sets isGroupMoving. For text, the down time opens the double-tap
                            // window.
                            if (controlsVisible && selectedView != null && viewList.get(i).equals(selectedView) && selectedView.isEnabled()) {
                                notifyViewAction(viewList.get(i));
                                handlingCleared = true;
                                selectionMode = 1;
                                if (selectedView instanceof StickerTextView) {
                                    lastDownTime = System.currentTimeMillis();
                                    isDoubleTapPending = true;
                                } else {
                                    isDoubleTapPending = false;
                                }
                                isGroupMoving = true;
                                lastTouchX = x;
                                lastTouchY = y;
                            } else if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                                if (!viewList.get(i).equals(selectedView) && viewList.indexOf(selectedView) != stickerHitIdx) {
                                    lastView = viewList.get(i);
                                    pendingDownX = x;
                                    pendingDownY = y;
                                }
                                handlingCleared = false;
                                selectionMode = 1;
                                // Zeroing the tap time keeps the up of this gesture from counting
                                // as a sticker double tap.
                                lastTapTime = 0L;
                                isDoubleTapPending = false;
                            } else {
                                handlingCleared = true;
                                selectedView = viewList.get(i);
                                controlsVisible = false;
                                selectionMode = 0;
                                lastTapTime = 0L;
                                isDoubleTapPending = false;
                            }
                            isHandlingTouch = true;
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                            return true;
                        }
                    }
                    // Down on empty space. When this gesture is not already being handled, a
                    // visible bottom panel makes the down unhandled and keeps the selection;
                    // otherwise selectView runs with null. In the remaining cases anchorView takes
                    // the current selection.
                    if (!isHandlingTouch) {
                        if (activity.bottomPanel.getVisibility() == 0) {
                            return false;
                        }
                        if (selectedView != null) {
                            anchorView = selectedView;
                        }
                        selectView(null, event);
                    } else {
                        if (selectedView != null) {
                            anchorView = selectedView;
                        }
                    }
                    invalidate();
                }
            } else {
                // Absorb Mode: picks the color under the moved pointer
                if (absorbMode) {
                    // Absorb mode consumes every event. The pick point moves by the finger's delta
                    // instead of jumping to it, so it can sit away from the finger. Only a tap,
                    // under 10 pixels from the down, puts it where the up lands.
                    int actionMasked = event.getActionMasked();
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        lastPickX = x;
                        lastPickY = y;
                        pickDownX = x;
                        pickDownY = y;
                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        if (Math.abs(x - pickDownX) < 10.0F && Math.abs(y - pickDownY) < 10.0F) {
                            pickX = x;
                            pickY = y;
                        }
                    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                        pickX += x - lastPickX;
                        pickY += y - lastPickY;
                        lastPickX = x;
                        lastPickY = y;
                    }
                    if (zoomGroup != null) {
                        pickScale = zoomGroup.getScale();
                    }
                    // The pick point maps to a pixel of absorbBitmap through the zoom, so pickX
                    // 250 with offsetX 50 at scale 2 gives column 100. The int cast truncates
                    // toward zero, so values between -1 and 0 read column or row 0. Points outside
                    // the bitmap keep the previous absorbColor.
                    int pixelX = (int) ((pickX - offsetX) / pickScale);
                    int pixelY = (int) ((pickY - offsetY) / pickScale);
                    if (pixelX >= 0 && pixelX < absorbBitmap.getWidth() && pixelY >= 0 && pixelY < absorbBitmap.getHeight()) {
                        absorbColor = absorbBitmap.getPixel(pixelX, pixelY);
                    }
                    invalidate();
                    return true;
                }
                // Default Mode
                int actionMasked = event.getActionMasked();
                // Default mode: as in group mode, except that single-view transforms need no
                // edgeAligned, and there is no edit button and no group move or scale. Flip and
                // delete run on up and are followed by a delayed panel update.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    controlsVisible = false;
                    if (activity.bottomPanel.getVisibility() == 0) {
                        return false;
                    }
                    activity.onHandlingViewSelected(null);
                    selectionMode = 0;
                    return false;
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    if (!isValidCorner(cornerPoints)) {
                        System.arraycopy(cornerPoints, 0, pointsBuffer, 0, 10);
                    }
                    if (controlsVisible) {
                        canRotate = false;
                        int mode = selectionMode;
                        // Same drag rules as group mode: translate the selected view, clear the
                        // text double tap after 1.5 pixels, and snap to the centre within 2
                        // pixels.
                        if (mode == 1 && !ImageUtil.hasCamera) {
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postTranslate(dx, dy);
                                stickerView.invalidate();
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                                textView.invalidate();
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    isDoubleTapPending = false;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                videoView.translateBy((int) dx, (int) dy);
                                videoView.invalidate();
                            }
                            if (Math.abs((cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            zoomGroup.invalidatePhotos();
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 3) {
                            hasMoved = true;
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getRotationMidPointX();
                                stickerView.getRotationMidPointY();
                                float anchorX;
                                float anchorY;
                                // The corner opposite to the dragged one stays in place
                                if (centerXIndex == 0 && centerYIndex == 1) {
                                    anchorX = cornerPoints[4];
                                    anchorY = cornerPoints[5];
                                } else if (centerXIndex == 2 && centerYIndex == 3) {
                                    anchorX = cornerPoints[6];
                                    anchorY = cornerPoints[7];
                                } else if (centerXIndex == 4 && centerYIndex == 5) {
                                    anchorX = cornerPoints[0];
                                    anchorY = cornerPoints[1];
                                } else if (centerXIndex == 6 && centerYIndex == 7) {
                                    anchorX = cornerPoints[2];
                                    anchorY = cornerPoints[3];
                                } else {
                                    anchorY = 0.0F;
                                    anchorX = 0.0F;
                                }
                                // Same scale rules as group mode: anchor on the diagonal corner, a
                                // 20 dp or 5 dp guard, and only growth allowed at the minimum
                                // size.
                                float threshold = !stickerView.isDrawSvg() && !stickerView.fromGraph ? DensityUtil.dp2px(20.0F) : DensityUtil.dp2px(5.0F);
                                if (handleDistance > threshold) {
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, false);
                                    float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                    float scale = newDist / handleDistance;
                                    if (stickerView.getSticker().getMinSize() < oldDist) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    } else if (scale >= 1.0F) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    }
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, false);
                                        float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                        float scale = newDist / handleDistance;
                                        if (stickerView.getSticker().getMinSize() < oldDist) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        } else if (scale >= 1.0F) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        }
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                if (textView.getBubbleId() != 0) {
                                    float cx = textView.getRotateMidpointX();
                                    float cy = textView.getRotateMidpointY();
                                    float scale;
                                    float newDist;
                                    if (activeHandle0) {
                                        cx = cornerPoints[4];
                                        cy = cornerPoints[5];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle6) {
                                        cx = cornerPoints[2];
                                        cy = cornerPoints[3];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle2) {
                                        cx = cornerPoints[6];
                                        cy = cornerPoints[7];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle4) {
                                        cx = cornerPoints[0];
                                        cy = cornerPoints[1];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                        scale = newDist / handleDistance;
                                    } else {
                                        scale = 1.0F;
                                        newDist = 0.0F;
                                    }
                                    textView.getMarkMatrix().postScale(scale, scale, cx, cy);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle0) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[4], cornerPoints[5]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle6) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[2], cornerPoints[3]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle2) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[6], cornerPoints[7]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle4) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[0], cornerPoints[1]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float my = videoView.getRotateMidPointY();
                                if (handleDistance > DensityUtil.dp2px(20.0F)) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                    videoView.scaleBy(newDist / handleDistance);
                                    videoView.invalidate();
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                        videoView.scaleBy(newDist / handleDistance);
                                        videoView.invalidate();
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            }
                        } else if (mode == 2) {
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                float mx = stickerView.getRotationMidPointX();
                                float my = stickerView.getRotationMidPointY();
                                // Incremental rotation about the midpoint, following the same
                                // rules as group mode.
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postRotate(delta, mx, my);
                                stickerView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                float mx = textView.getRotateMidpointX();
                                float my = textView.getRotateMidpointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                textView.getMarkMatrix().postRotate(delta, mx, my);
                                textView.updateBounds();
                                textView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float angle = (float) Math.toDegrees(Math.atan2(videoView.getRotateMidPointY() - touchY, mx - touchX));
                                videoView.rotateBy(angle - lastRotation);
                                videoView.invalidate();
                                lastRotation = angle;
                            }
                            invalidate();
                            activity.updateRotationAngle(rotationAngle);
                        } else if (mode == 5) {
                            hasMoved = true;
                            // Stretch and its restore follow the group-mode rules for mode 5.
                            if (!isValidCorner(cornerPoints)) {
                                int height = (int) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[6], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[7], 2.0));
                                StickerView stickerView = (StickerView) selectedView;
                                if (stickerView.getSticker().originalRect.height() - 2.0F < height) {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                        double diff = dx * Math.cos(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    } else {
                                        double diff = dy * Math.sin(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    }
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                    lastTouchX = x;
                                    lastTouchY = y;
                                } else {
                                    // At minimum height only a drag that enlarges the sticker is applied
                                    boolean enlarging;
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F)) {
                                        enlarging = event.getY() < lastTouchY;
                                    } else {
                                        enlarging = isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F)
                                                && event.getY() > lastTouchY;
                                    }
                                    if (enlarging) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        }
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                }
                            } else {
                                // Revert to backup if invalid
                                System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                StickerView stickerView = (StickerView) selectedView;
                                stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                stickerView.invalidate();
                            }
                        } else if (mode == 4) {
                            hasMoved = true;
                            View current = selectedView;
                            if (current instanceof StickerTextView) {
                                try {
                                    // Text width resize rounds each step to whole pixels, as in
                                    // group mode.
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                    if (angle != -Math.PI / 2) {
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        ((StickerTextView) selectedView).applyCornerResize();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                } catch (Exception ignored) {}
                            } else if (current instanceof StickerView) {
                                // Sticker width resize follows the group-mode rules for mode 4.
                                if (!isValidCorner(cornerPoints)) {
                                    float width = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    StickerView stickerView = (StickerView) selectedView;
                                    if (stickerView.getSticker().originalRect.width() - 2.0F < width) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    } else {
                                        // At minimum width only a drag that enlarges the sticker is applied
                                        boolean enlarging;
                                        if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F)) {
                                            enlarging = event.getX() < lastTouchX;
                                        } else {
                                            enlarging = isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F)
                                                    && event.getX() > lastTouchX;
                                        }
                                        if (enlarging) {
                                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                                            double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                            if (Math.abs(dx) >= Math.abs(dy)) {
                                                double diff = dx * Math.cos(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            } else {
                                                double diff = dy * Math.sin(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            }
                                            stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                            stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                            stickerView.invalidate();
                                            lastTouchX = x;
                                            lastTouchY = y;
                                        }
                                    }
                                } else {
                                    System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                    StickerView stickerView = (StickerView) selectedView;
                                    stickerView.getSticker().updateCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                }
                            }
                        }
                        invalidate();
                        return true;
                    }
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    // Snap to the active guide line
                    if (guideTopVisible || guideTopAltVisible) {
                        // Guide snaps are tested in the order top, bottom, left, right, and only
                        // the first visible one applies. With none visible, moveView runs with
                        // zero offsets.
                        moveView(0.0F, guideTopOffset);
                    } else if (guideBottomVisible || guideBottomAltVisible) {
                        moveView(0.0F, guideBottomOffset);
                    } else if (guideLeftVisible || guideLeftAltVisible) {
                        moveView(guideLeftOffset, 0.0F);
                    } else if (guideRightVisible || guideRightAltVisible) {
                        moveView(guideRightOffset, 0.0F);
                    } else {
                        moveView(0.0F, 0.0F);
                    }
                    // Tap handling runs only when neither flip nor delete was pressed in this
                    // gesture; otherwise those actions run below instead.
                    if (!isDuplicateTapped && !isAnimating) {
                        centerHorizontal = false;
                        centerVertical = false;
                        if (handlingCleared) {
                            selectView(selectedView, event);
                            updateGroupFromView(selectedView);
                        } else if (selectionMode == 1 && lastView != null) {
                            float dx = x - pendingDownX;
                            float dy = y - pendingDownY;
                            if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                                selectView(lastView, event);
                                updateGroupFromView(lastView);
                            }
                        }
                        selectionMode = 0;
                        canRotate = true;
                        View current = selectedView;
                        if (current instanceof StickerView) {
                            StickerView sv = (StickerView) current;
                            sv.getOnStickerActionListener().onStickerDeleted(sv);
                            long timeDiff = System.currentTimeMillis() - lastTapTime;
                            if (((StickerView) selectedView).isEmbed() && 13L < timeDiff && timeDiff <= 500L) {
                                sv.setMovingEmbed(true);
                                sv.getSticker().setEmbedMoving(true);
                                sv.getOnStickerActionListener().onEditModeChanged(true);
                                sv.invalidate();
                            }
                            try {
                                svgPath = ((SvgPathBean) sv.getSvgPathList().get(0)).getPath();
                            } catch (Exception ignored) {}
                            if (sv.isShapeStyle() && !sv.isEmbed() && 13L < timeDiff && timeDiff <= 500L && svgPath != null && svgPath.contains("shape")) {
                                sv.getOnStickerActionListener().onStickerSelected(sv);
                            }
                            System.arraycopy(cornerPoints, 0, ImageUtil.historyBuffer, 0, 10);
                            Intent intent = new Intent("update_svg_state_action_up");
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        } else if (current instanceof StickerTextView) {
                            StickerTextView stv = (StickerTextView) current;
                            stv.getOnStickerTextActionListener().onTextDeleted(stv);
                            if (isDoubleTapPending && System.currentTimeMillis() - lastDownTime <= doubleTapTimeout) {
                                isDoubleTapPending = false;
                                stv.getOnStickerTextActionListener().onTextSelected(stv);
                            } else {
                                isDoubleTapPending = false;
                                doubleTapTimeout = 800;
                            }
                            Intent intent = new Intent("update_svg_state_action_up");
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        } else if (current instanceof VideoTextureView) {
                            VideoTextureView vtv = (VideoTextureView) current;
                            vtv.getVideoActionListener().onVideoUnselected(vtv);
                            long timeDiff = System.currentTimeMillis() - lastVideoDownTime;
                            if (13L < timeDiff && timeDiff < 200L) {
                                vtv.togglePlayback();
                            }
                        }
                        lastTapTime = System.currentTimeMillis();
                        isHandleHit = false;
                        hasMoved = false;
                        isHandlingTouch = false;
                        activity.onTouchFinished();
                        invalidate();
                    }
                    // Flip and delete run on up in this branch. Their flags are cleared after
                    // animDelay (800, 1000 or 0 ms), while the handle refresh runs at 600 ms.
                    // Because 600 is earlier than 800 and 1000, the refresh still sees the flag
                    // set and does not show the bottom panel after a flip or delete.
                    long animDelay;
                    if (isAnimating) {
                        activity.onFlipClick();
                        animDelay = 800L;
                    } else if (isDuplicateTapped) {
                        activity.onDeleteClick();
                        animDelay = 1000L;
                    } else {
                        animDelay = 0L;
                    }
                    // canRotate2, which gates the edge-handle tests on down, is recomputed 600 ms
                    // after the up. An editable, non-embed sticker with showEdgeHandles gets it,
                    // text always gets it, and video never does. Other view types keep the old
                    // value.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isHandleHit = false;
                            canRotate = true;
                            if (selectedView instanceof StickerView) {
                                if (((StickerView) selectedView).isEditable()
                                        && !((StickerView) selectedView).isEmbed()
                                        && ((StickerView) selectedView).showEdgeHandles) {
                                    canRotate2 = true;
                                } else {
                                    canRotate2 = false;
                                }
                            } else if (selectedView instanceof StickerTextView) {
                                canRotate2 = true;
                            } else if (selectedView instanceof VideoTextureView) {
                                canRotate2 = false;
                            }
                            invalidate();
                            if (!isDuplicateTapped && !isAnimating) {
                                activity.showBottomPanel();
                            }
                        }
                    }, 600L);
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDuplicateTapped = false;
                            isAnimating = false;
                        }
                    }, animDelay);
                    ImageUtil.hasCamera = false;
                } else if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Same hit order as group mode, without the edit button and the group
                    // controls.
                    if (controlsVisible) {
                        lastVideoDownTime = System.currentTimeMillis();
                        float touchX = (x - offsetX) / zoomGroup.getScale();
                        float touchY = (y - offsetY) / zoomGroup.getScale();
                        if (moveRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (checkHandleTouch(event, 0, 1) || checkHandleTouch(event, 2, 3) || checkHandleTouch(event, 4, 5) || checkHandleTouch(event, 6, 7)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 3;
                                updateHandleDistance(touchX, touchY);
                                isHandlingTouch = true;
                                lastTouchX = x;
                                lastTouchY = y;
                                return true;
                            }
                        }
                        if (rotateRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 2;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    float mx = sv.getRotationMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(sv.getRotationMidPointY() - touchY, mx - touchX));
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    float mx = stv.getRotateMidpointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(stv.getRotateMidpointY() - touchY, mx - touchX));
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    float mx = vtv.getRotateMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(vtv.getRotateMidPointY() - touchY, mx - touchX));
                                }
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (deleteRect.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        if (canRotate2) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                // Edge handles: 4 resizes the width, 5 stretches the height
                                if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = true;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = false;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = true;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = false;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // Within 800 ms of a flip or 1000 ms of a delete the flags are still set.
                    // Downs in that window skip view hit testing and cannot change the selection.
                    if (!isDuplicateTapped && !isAnimating) {
                        int stickerHitIdx = 0;
                        if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                            for (int i = viewList.size() - 1; i >= 0; i--) {
                                if (isTouchOnView(viewList.get(i), event)) {
                                    stickerHitIdx = i;
                                    break;
                                }
                            }
                        }
                        for (int i = viewList.size() - 1; i >= 0; i--) {
                            if (isTouchOnView(viewList.get(i), event)) {
                                if (controlsVisible && selectedView != null && viewList.get(i).equals(selectedView) && selectedView.isEnabled()) {
                                    notifyViewAction(viewList.get(i));
                                    handlingCleared = true;
                                    selectionMode = 1;
                                    if (selectedView instanceof StickerTextView) {
                                        lastDownTime = System.currentTimeMillis();
                                        isDoubleTapPending = true;
                                    } else {
                                        isDoubleTapPending = false;
                                    }
                                } else if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                                    if (!viewList.get(i).equals(selectedView) && viewList.indexOf(selectedView) != stickerHitIdx) {
                                        lastView = viewList.get(i);
                                        pendingDownX = x;
                                        pendingDownY = y;
                                    }
                                    handlingCleared = false;
                                    selectionMode = 1;
                                    lastTapTime = 0L;
                                    isDoubleTapPending = false;
                                } else {
                                    handlingCleared = true;
                                    selectedView = viewList.get(i);
                                    controlsVisible = false;
                                    selectionMode = 0;
                                    lastTapTime = 0L;
                                    isDoubleTapPending = false;
                                }
                                isHandlingTouch = true;
                                if (selectedView != null) {
                                    anchorView = selectedView;
                                }
                                return true;
                            }
                        }
                        if (!isHandlingTouch) {
                            if (activity.bottomPanel.getVisibility() == 0) {
                                return false;
                            }
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                            selectView(null, event);
                        } else {
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                        }
                    }
                    invalidate();
                }
            }
        }
        // Every path that reaches here reports the event as unhandled, including every up in group
        // and default mode.
        return false;
    }
}
