/*
 * Turns touches on the collage workspace into panning and pinch-zooming of the activity's ratio
 * frame layout, and decides when touches go to the child views instead. dispatchTouchEvent runs
 * first. It gives the control button view the first chance at a fresh press, works out the static
 * touchingSticker flag, and feeds qualifying events into onTouchEvent. onTouchEvent tracks a
 * one-finger drag or a two-finger pinch through touchMode and applies the result through
 * setClampedTranslation and setScale. On release it snaps back to the fitted scale from
 * fitToScreen and restores the selection. setActivity and setControlButtonView must both be called
 * before any touch or fit, since every path dereferences them.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

public class ZoomGroup extends FrameLayout {
    private PuzzleActivity activity;
    /**
     * Gesture state: 0 is idle, 1 is a two-finger pinch, 2 is a one-finger drag; only 1 and 2 move
     * or scale the frame.
     */
    private int touchMode;
    /**
     * Static, so it is shared by every ZoomGroup and readable from other classes; moves set it
     * through scale-dependent thresholds, and presses and releases clear it.
     */
    public static boolean fastMove;
    /**
     * Finger spacing at the previous pinch step; each move resets it to the current spacing, so
     * scale changes build up step by step.
     */
    private float startDistance;
    /**
     * Frame translation when the current gesture began; each drag move adds the finger's offset
     * from startX/startY to it, and the end of each gesture saves the frame's current translation
     * back here.
     */
    private float oldOffsetX;
    private float oldOffsetY;
    private float startX;
    private float startY;
    private ControlButtonView controlButtonView;
    /**
     * Static flags shared across instances; touchingSticker is recomputed on each press and
     * cleared when fingers lift.
     */
    public static boolean touchingSticker;
    public static boolean touchActive;
    private boolean touchedView;
    /**
     * Floor that releases snap back to; it stays 1 until fitToScreen stores the fitted scale here.
     */
    private float minScale = 1.0f;

    public float getDistance(MotionEvent motionEvent) {
        try {
            // Reads pointer indexes 0 and 1; with a single pointer the second read throws, and the
            // catch below returns 1 instead.
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 1.0f;
        }
    }

    public void invalidatePhotos() {
        // Redraws each PhotoView among the activity's views and leaves other view types alone.
        for (int i = 0; i < activity.getAllViews().size(); i++) {
            if (activity.getAllViews().get(i) instanceof PhotoView) {
                ((PhotoView) activity.getAllViews().get(i)).invalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // On a fresh press, and only while no sticker gesture is in progress, the control button
        // view sees the event first; if it consumes the event, the zoom logic below is skipped and
        // the event goes straight to the children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !touchingSticker) {
            if (controlButtonView.dispatchTouchEvent(ev)) {
                return super.dispatchTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A StickerView is a zoom target unless it is moving an embed or absorb mode is
                // on; any other current view, including none, always counts.
                if(activity.getCurrentView() instanceof  StickerView) {
                    touchingSticker = !((StickerView) activity.getCurrentView()).isMovingEmbed() && !activity.getControlButtonView().isAbsorbMode();
                }else{
                    touchingSticker = true;
                }

                if(touchingSticker) {
                    try {
                        // With the bottom panel open, the press starts a pan or pinch here; with
                        // it closed, the press instead deselects the current view and hides the
                        // panel.
                        if (activity.bottomPanel.getVisibility() == VISIBLE) {
                            touchedView = true;
                            onTouchEvent(ev);

                        } else {
                            touchedView = true;
                            activity.onHandlingViewSelected(null);
                            activity.hideBottomPanel();
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (activity.getCurrentView() instanceof StickerView) {
                    touchingSticker = !((StickerView) activity.getCurrentView()).isMovingEmbed() && !activity.getControlButtonView().isAbsorbMode();
                } else {
                    touchingSticker = true;
                }
                if (touchingSticker) {
                    try {
                        if (activity.bottomPanel.getVisibility() == VISIBLE) {
                            touchedView = true;
                            onTouchEvent(ev);
                        } else {
                            touchedView = true;
                            activity.onHandlingViewSelected(null);
                            activity.hideBottomPanel();
                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
        // While the flag holds, every event of the gesture, moves and lifts included, feeds
        // onTouchEvent unless a PuzzleView or FreePathView is current; the current view's edit
        // frame is then turned off and redrawn.
        if(touchingSticker) {
            if (!(activity.getCurrentView() instanceof PuzzleView) && !(activity.getCurrentView() instanceof FreePathView)) {
                onTouchEvent(ev);
                if (activity.getCurrentView() instanceof PhotoView) {
                    ((PhotoView) activity.getCurrentView()).setFirst(true);
                } else if (activity.getCurrentView() instanceof StickerView) {
                    ((StickerView) activity.getCurrentView()).setEdit(false);
                    ((StickerView) activity.getCurrentView()).invalidate();
                } else if (activity.getCurrentView() instanceof StickerTextView) {
                    ((StickerTextView) activity.getCurrentView()).setEdit(false);
                    ((StickerTextView) activity.getCurrentView()).invalidate();
                } else if (activity.getCurrentView() instanceof VideoTextureView) {
                    ((VideoTextureView) activity.getCurrentView()).setEdit(false);
                    ((VideoTextureView) activity.getCurrentView()).invalidate();
                }
            }
        }
        // The event is always passed on to the children as well, whatever the branches above did.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reused on each release to hit-test the lift point against the fitted canvas area.
     */
    private RectF groupRect = new RectF();
    private float scale = 1;
    /**
     * Scratch array for window locations, shared by updateControlOffset and the release code.
     */
    int[] offset = new int[2];

    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }

    public ZoomGroup(Context context) {
        super(context);
    }

    public ZoomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void fitToScreen() {
        // Picks the axis that limits the fit: if the frame is relatively narrower than this view,
        // height decides, else width. For a 1080×1920 view and a 1000×1000 frame, the frame ratio
        // 1 is not below 0.5625, so width decides; with 20 dp = 60 px, scale = (1080 − 60) / 1000
        // = 1.02.
        float ratio = (float) getWidth() / getHeight();
        if (((float) activity.getRatioFrameLayout().getWidth()) / activity.getRatioFrameLayout().getHeight() < ratio) {
            // Wide screens keep a 30 dp margin, others 20 dp.
            if(ImageUtil.isWideScreen()) {
                scale = ((float)(getHeight() - DensityUtil.dp2px(30.0f))) / activity.getRatioFrameLayout().getHeight();
            }else{
                scale = ((float)(getHeight()- DensityUtil.dp2px(20.0f))) / activity.getRatioFrameLayout().getHeight();
            }
        } else {
            if(ImageUtil.isWideScreen()) {
                scale = ((float)(getWidth() - DensityUtil.dp2px(30.0f))) / activity.getRatioFrameLayout().getWidth();
            }else{
                scale = ((float)(getWidth()- DensityUtil.dp2px(20.0f))) / activity.getRatioFrameLayout().getWidth();
            }
        }
        // Unscaled frame size, kept for the release hit-test, which multiplies it by minScale.
        ImageUtil.lastX = activity.getRatioFrameLayout().getWidth();
        ImageUtil.lastY = activity.getRatioFrameLayout().getHeight();
        setScale(scale);
        // The fitted scale becomes the floor that releases snap back to.
        minScale = scale;
    }

    public void setClampedTranslation(float x, float y) {
        // Translation may reach four fifths of this view's size in either direction; integer
        // division runs first, so a width of 1080 gives -1080/5 = -216, times 4 = -864, and x is
        // held in [-864, 864].
        float minX = -getWidth() / 5 * 4;
        float minY = -getHeight() / 5 * 4;
        float maxX = -minX;
        float maxY = -minY;
        if (x < minX) {
            x = minX;
        } else if (x > maxX) x = maxX;
        if (y < minY) {
            y = minY;
        } else if (y > maxY) y = maxY;
        activity.getRatioFrameLayout().setTranslationX(x);
        activity.getRatioFrameLayout().setTranslationY(y);
        // Moving the frame shifts its window position, so the control button view's offset is
        // refreshed.
        updateControlOffset();
    }

    /**
     * Hands the control button view the canvas's place in the window, made relative to the view's
     * own place in the window, wherever the window puts it (below the top bar, and the status bar
     * or none).
     */
    private void updateControlOffset() {
        activity.getRatioFrameLayout().getLocationInWindow(offset);
        int[] at = new int[2];
        controlButtonView.getLocationInWindow(at);
        offset[0] -= at[0];
        offset[1] -= at[1];
        controlButtonView.setOffset(offset);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls the FrameLayout handler first, then always returns true below, so the rest of the
        // gesture keeps arriving here.
        super.onTouchEvent(event);
        ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                return false;
            }
        });
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press clears the move flags, records the anchor for drag offsets and
                // always enters drag mode.
                touchActive = false;
                fastMove = false;
                startX = x;
                startY = y;
                if(activity.bottomPanel.getVisibility() == View.VISIBLE){
                    touchMode = 2;
                }else{
                    touchMode = 2;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN://双点触摸
                // A second finger switches to pinch, takes the anchor from pointer 0 and the
                // starting spacing, and deselects the current view.
                touchMode = 1;
                startDistance = getDistance(event);
                startX = event.getX(0);
                startY = event.getY(0);
                activity.onHandlingViewSelected(null);
                break;
            case MotionEvent.ACTION_MOVE:
                touchActive = true;
                if (touchMode == 2) {//移动
                    // The offset is measured from the press point and added to the translation
                    // saved at gesture start, so each move sets an absolute position rather than
                    // adding to the last one.
                    float offsetX = x - startX;
                    float offsetY = y - startY;
                    setClampedTranslation(oldOffsetX + offsetX, oldOffsetY + offsetY);
                    // fastMove thresholds tighten as zoom grows: below 0.8 it stays false, below
                    // 1.5 any movement sets it, below 2 it needs at least 0.3 px on either axis,
                    // and above that 0.1 px.
                    if(scale  < 0.8){
                        fastMove = false;
                    }else if(scale < 1.5) {
                        fastMove = !(Math.abs(offsetX) == 0f && Math.abs(offsetY) == 0f);
                    }else if(scale < 2) {
                        fastMove = !(Math.abs(offsetX) < 0.3 && Math.abs(offsetY) < 0.3);
                    }else{
                        fastMove = !(Math.abs(offsetX) < 0.1 && Math.abs(offsetY) < 0.1);
                    }
                    // Raises ImageUtil.hasPermission only once the finger is more than 10 dp from
                    // the press point on either axis.
                    if (Math.abs(offsetX) > DensityUtil.dp2px(10) ||
                            Math.abs(offsetY) > DensityUtil.dp2px(10)) {
                        ImageUtil.hasPermission = true;
                    } else {
                        ImageUtil.hasPermission = false;
                    }
                } else if (touchMode == 1) {//缩放
                    fastMove = true;
                    ImageUtil.hasCamera = true;
                    float d = getDistance(event);
                    // The change in spacing becomes a scale step relative to the frame's width:
                    // with scaleX 1.0, spacing going from 400 to 500 px and a width of 1000, scale
                    // = 1.0 + 100/1000 = 1.1.
                    scale = activity.getRatioFrameLayout().getScaleX() + (d - startDistance) / activity.getRatioFrameLayout().getWidth();
                    // The result is kept in [0.8, 5]; setScale then overwrites the field with the
                    // clamped value, and the activity is told the same value.
                    if(scale >= 0.8f&& scale <= 5) {
                        setScale(scale);
                        activity.onScaleChanged(scale);
                    }else{
                        if(scale < 0.8f) {
                            setScale(0.8f);
                            activity.onScaleChanged(0.8f);
                        }else if(scale > 5) {
                            setScale(5);
                            activity.onScaleChanged(5);
                        }
                    }
                    // Redraws the children from index 1 onward, leaving child 0 out.
                    for(int i=0;i<getChildCount()-1;i++){
                        getChildAt(i+1).invalidate();
                    }
                    // event.getX() reads pointer 0, so the frame also follows the first finger
                    // while pinching.
                    float offsetX = x - startX;
                    float offsetY = y - startY;
                    setClampedTranslation(oldOffsetX + offsetX, oldOffsetY + offsetY);
                    // The next step measures from this spacing.
                    startDistance = d;
                }else if(touchMode == 0){
                    fastMove = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Runs only when touchMode is 0 at the final lift, for example after the pinch's
                // other finger lifted first, and no puzzle or free-path view is open; it confirms
                // the layout, then restores the fitted scale and recentres the frame if the scale
                // is below it.
                if (touchMode != 1 && touchMode != 2
                        && activity.puzzleView == null && activity.freePathView == null) {
                    activity.confirmLayout.performClick();
                    if(scale  < minScale) {
                        setScale(minScale);
                        activity.onScaleChanged(minScale);
                        setClampedTranslation(0, 0);
                        oldOffsetX = 0;
                        oldOffsetY = 0;
                    }
                }
                touchMode = 0;
                touchActive = false;
                fastMove = false;
                // The end position becomes the base for the next gesture's offsets.
                oldOffsetX = activity.getRatioFrameLayout().getTranslationX();
                oldOffsetY = activity.getRatioFrameLayout().getTranslationY();
                touchingSticker = false;
                activity.getRatioFrameLayout().getLocationInWindow(offset);
                // The rect starts at the frame's window position and spans its fitted size (lastX
                // and lastY times minScale); it is tested against the lift's raw coordinates.
                groupRect.set(offset[0], offset[1], offset[0] + ImageUtil.lastX * minScale, offset[1] + ImageUtil.lastY * minScale);
                // Lifting inside the rect reselects the control view's anchor view; lifting
                // outside leaves group mode.
                if (touchedView && groupRect.contains(event.getRawX(), event.getRawY())) {
                    activity.onHandlingViewSelected(activity.getControlButtonView().anchorView);
                }
                if (!groupRect.contains(event.getRawX(), event.getRawY())) {
                    activity.disableGroupMode();
                }
                // 300 ms later, hides the panel and clears it if the lift left nothing selected
                // and multi-choice is off.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getCurrentView() == null && !controlButtonView.getMultiChoice()) {
                            activity.hideBottomPanelAndClear();
                        }

                    }
                },300);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Losing a finger ends the pinch: mode 0 stops the remaining finger from panning,
                // and the translation so far becomes the new base.
                activity.hideAngleLabel();
                touchMode = 0;
                touchingSticker = false;
                oldOffsetX = activity.getRatioFrameLayout().getTranslationX();
                oldOffsetY = activity.getRatioFrameLayout().getTranslationY();
                // Snaps back below the fitted scale only when the bottom panel is hidden.
                if (activity.bottomPanel.getVisibility() != View.VISIBLE) {
                    if (scale < minScale) {
                        setScale(minScale);
                        activity.onScaleChanged(minScale);
                        setClampedTranslation(0, 0);
                        oldOffsetX = 0;
                        oldOffsetY = 0;
                    }
                }
                if (touchedView) {
                    ImageUtil.hasCamera = false;
                    activity.onHandlingViewSelected(activity.getControlButtonView().anchorView);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setScale(float ratio) {
        scale = ratio;
        // Same factor on both axes; the control button offset is refreshed because scaling moves
        // the frame within the window.
        activity.getRatioFrameLayout().setScaleX(scale);
        activity.getRatioFrameLayout().setScaleY(scale);
        updateControlOffset();
    }

    public void setControlButtonView(ControlButtonView controlButtonView) {
        // Links both ways so the control button view can call back into this group.
        this.controlButtonView = controlButtonView;
        controlButtonView.setZoomGroup(this);
    }

    public void setOldOffsetY(float oldOffsetY) {
        this.oldOffsetY = oldOffsetY;
    }
}
