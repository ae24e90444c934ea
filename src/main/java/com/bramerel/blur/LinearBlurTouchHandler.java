/*
 * Drives the linear blur overlay from touch input and a chain of view animations. One finger drags
 * the blur centre, two fingers rotate the blur and pinch its radius, and a tap moves the centre to
 * the tapped point. Every change redraws both the blur view and the line view through applyBlur.
 * Each call to startStateAnimation records a state, and the shared listener reads it when an
 * animation starts or ends to redraw and hide the lines; a finished show chains into the hide
 * animation. setViews must run before show or handleTouch, because it supplies the views and loads
 * the animations.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;

public class LinearBlurTouchHandler {
    private Animation showAnimation;
    private Animation dragAnimation;
    private Animation hideAnimation;
    /**
     * Holds the last state passed to startStateAnimation. The listener reads it when a callback
     * fires, not when that animation began, so the callbacks follow the most recent start.
     */
    private int state;
    private final int State_Showing = 1;
    private final int State_Dragging = 2;
    private final int State_Hiding = 3;

    private BlurLinearBlurView linearBlurView;
    private BlurLineView lineView;
    /**
     * size is the side of the square overlay in pixels. radius and rotation (in degrees, kept
     * within 0..360) are the geometry sent to both views on each redraw.
     */
    private int size;
    private float radius;
    private float rotation;
    private Context context;

    /**
     * Positions of the first two pointers at the previous two-finger step (down fields) and at the
     * current one (move fields). Rotation is measured between the vectors joining each pair.
     */
    private FloatPoint downFirst = new FloatPoint();
    private FloatPoint moveFirst = new FloatPoint();

    private FloatPoint downSecond = new FloatPoint();
    private FloatPoint moveSecond = new FloatPoint();

    private Bitmap blurBitmap;
    private Bitmap shiftBitmap;
    /**
     * lastPoint is the previous accepted single-finger position; the value -1,-1 marks it as stale
     * after a pointer lifts.
     */
    private FloatPoint lastPoint = new FloatPoint();
    private FloatPoint currentPoint = new FloatPoint();

    /**
     * Blur centre in view pixels.
     */
    private FloatPoint shiftOffset = new FloatPoint();
    private boolean moved;
    private long touchDownTime;
    private double spacing;


    /**
     * When an animation ends, a finished show starts the hide animation. A finished drag redraws
     * with mode 0 and hides the lines. A finished hide redraws with mode 1 and hides the lines.
     */
    private void handleAnimationEnd() {
        switch (state) {
            case State_Showing: {
                startStateAnimation(lineView, hideAnimation, State_Hiding);
                break;
            }
            case State_Dragging: {
                applyBlur(0);
                lineView.setVisibility(View.GONE);
                break;
            }
            case State_Hiding: {
                applyBlur(1);
                lineView.setVisibility(View.GONE);
                break;
            }
        }
    }


    /**
     * When an animation starts, a show redraws in mode 0 and makes the lines visible, a drag only
     * makes them visible, and a hide redraws in mode 0.
     */
    private void handleAnimationStart() {
        switch (state) {
            case State_Showing: {
                applyBlur(0);
                lineView.setVisibility(View.VISIBLE);
                break;
            }
            case State_Dragging: {
                lineView.setVisibility(View.VISIBLE);
                break;
            }
            case State_Hiding: {
                applyBlur(0);
                break;
            }
        }
    }

    private void loadAnimations() {
        dragAnimation = AnimationUtils.loadAnimation(context, AnimRes.blur_drag);
        hideAnimation = AnimationUtils.loadAnimation(context, AnimRes.blur_hide);
        showAnimation = AnimationUtils.loadAnimation(context, AnimRes.blur_show);
        setupAnimation(showAnimation);
        setupAnimation(dragAnimation);
        setupAnimation(hideAnimation);
    }

    /**
     * Fill-after keeps each animation's final transform on the line view after it ends. All three
     * animations get the same listener logic, so what a callback does depends only on state.
     */
    private void setupAnimation(Animation animation) {
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                handleAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handleAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * size follows the same rule as the controller's viewSize. Example: a 1080-pixel-wide screen
     * with portrait false gives size 1080, centre (540, 540) and radius 405.
     */
    public LinearBlurTouchHandler(Context context, boolean portrait) {
        this.context = context;
        if (portrait){
            size = BlurUtils.getScreenHeight(context) - DensityUtil.dp2px(170);
        } else {
            size = BlurUtils.getScreenWidth(context);
        }
        shiftOffset.set(size / 2, size / 2);
        rotation = 0;
        radius = 0.375f*size;
    }

    /**
     * Redraws the blur and the lines from the current centre, rotation and radius. Any Exception
     * or OutOfMemoryError is swallowed, so a failed redraw leaves both views as last drawn and the
     * gesture goes on.
     */
    private void applyBlur(int mode){
        try {

            linearBlurView.drawLinearBlur(mode, shiftOffset.x, shiftOffset.y, rotation, radius, shiftBitmap, blurBitmap);
            linearBlurView.invalidate();

            lineView.drawBlurLines(shiftOffset.x, shiftOffset.y, rotation, radius);
            lineView.invalidate();
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * The state is recorded first so the listener sees it when the callbacks for this animation
     * run.
     */
    private void startStateAnimation(View targetView, Animation animation, int state) {
        this.state = state;
        targetView.startAnimation(animation);
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.x = event.getX();
                lastPoint.y = event.getY();

                // Seeds the two-finger reference points. moved and the down time are reset only
                // for a one-pointer down.
                downFirst.x = event.getX(0);
                downFirst.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    downSecond.x = event.getX(1);
                    downSecond.y = event.getY(1);
                }
                if (event.getPointerCount() == 1) {
                    moved = false;
                    touchDownTime = System.currentTimeMillis();
                }
                break;
            // When another finger lands, the reference points and the starting finger spacing are
            // reset for the next rotation and pinch steps.
            case MotionEvent.ACTION_POINTER_DOWN:
                 downFirst.x = event.getX(0);
                 downFirst.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    downSecond.x = event.getX(1);
                    downSecond.y = event.getY(1);
                    spacing = BlurUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a pointer lift this move only re-seeds lastPoint, so the remaining finger
                // does not shift the centre by the gap to the finger that left.
                if (lastPoint.x == -1 && lastPoint.y == -1) {
                    lastPoint.x = event.getX();
                    lastPoint.y = event.getY();
                    return true;
                }
                if (event.getPointerCount() == 1) {
                    currentPoint.x = event.getX();
                    currentPoint.y = event.getY();

                    // A one-finger move is accepted only when both x and y changed, or when more
                    // than 300 ms have passed since the down. Example: a purely horizontal step 50
                    // ms after touching is skipped and lastPoint keeps its old value, so that step
                    // is added once a later move is accepted.
                    if ((Math.abs(currentPoint.x - lastPoint.x) > 0.00000001 && Math.abs(currentPoint.y - lastPoint.y) > 0.00000001) || System.currentTimeMillis() - touchDownTime > 300) {

                        // Only the first accepted move of a gesture starts the drag animation.
                        if (!moved) {
                            moved = true;
                            startStateAnimation(lineView, dragAnimation, State_Dragging);
                        }
                        currentPoint.x = event.getX();
                        currentPoint.y = event.getY();
                        // The centre moves by the finger delta since the last accepted position.
                        shiftOffset.x += currentPoint.x - lastPoint.x;
                        shiftOffset.y += currentPoint.y - lastPoint.y;
                        lastPoint.x = currentPoint.x;
                        lastPoint.y = currentPoint.y;

                        applyBlur(0);
                    }
                } else if (event.getPointerCount() == 2) {
                    moved = true;

                    moveFirst.x = event.getX(0);
                    moveFirst.y = event.getY(0);
                    moveSecond.x = event.getX(1);
                    moveSecond.y = event.getY(1);
                    //计算一次oldVec和newVec之间的旋转角
                    // 旋转
                    float newP1X = moveFirst.x;
                    float newP1Y = moveFirst.y;
                    float newP2X = moveSecond.x;
                    float newP2Y = moveSecond.y;
                    float oldP1X = downFirst.x;
                    float oldP1Y = downFirst.y;
                    float oldP2X = downSecond.x;
                    float oldP2Y = downSecond.y;

                    float oldVex = oldP2X - oldP1X;
                    float oldVey = oldP2Y - oldP1Y;

                    float newVex = newP2X - newP1X;
                    float newVey = newP2Y - newP1Y;

                    // Cosine of the angle between the previous and current finger vectors: their
                    // dot product over the product of their lengths.
                    double cosDegree = (oldVex * newVex + oldVey * newVey)
                            / Math.sqrt(oldVex * oldVex + oldVey * oldVey)
                            / Math.sqrt(newVex * newVex + newVey * newVey);
                    // Clamping into [0, 1] keeps acos defined and limits one step to at most 90
                    // degrees. The degree value below divides by Math.acos(-1), which is pi, to
                    // turn radians into degrees.
                    cosDegree = Math.max(Math.min(cosDegree, 1.0), 0.0);
                    // 解决 acos 在 [1.0001, +INF) 区间内值为 NaN
                    float degree = (float) ((float) Math.acos(cosDegree) * 180.0f / Math.acos(-1));
                    // The sign of the 2D cross product gives the turn direction. Example: old
                    // vector (100, 0) and new vector (0, 100) give cosine 0 and angle 90; the
                    // cross product is 100*100 - 0*0 = 10000, so the step is +90.
                    float all = oldVex * newVey - newVex * oldVey;
                    if (all < 0) {
                        degree = -degree;
                    }

                    rotation += degree;

                    // Wraps rotation back into range, e.g. 370 becomes 10 and -30 becomes 330;
                    // exactly 360 is kept.
                    while (rotation > 360) {
                        rotation -= 360;
                    }
                    while (rotation < 0) {
                        rotation += 360;
                    }

                    double nowSpace = BlurUtils.getSpacing(event);
                    // The radius scales with the ratio of finger spacings since the last step,
                    // e.g. spacing going from 200 to 300 pixels multiplies it by 1.5. spacing is
                    // updated so the next step is relative again.
                    double touchDelta = nowSpace / spacing;
                    spacing = nowSpace;
                    radius *= touchDelta;

                    // Pinching cannot bring the radius below 40 pixels.
                    radius=Math.max(radius, 40);

                    applyBlur(0);

                    // The current positions become the reference, so each move adds only its own
                    // rotation step.
                    downFirst.x = moveFirst.x;
                    downFirst.y = moveFirst.y;
                    downSecond.x = moveSecond.x;
                    downSecond.y = moveSecond.y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks lastPoint as stale so the next move re-seeds it.
                lastPoint.x = -1;
                lastPoint.y = -1;
                break;
            case MotionEvent.ACTION_UP:
                // A release without an accepted move moves the centre to the release point and
                // runs the drag animation under State_Showing, which chains into hiding when it
                // ends. After a move, hiding starts and mode 1 is drawn at once.
                if (event.getPointerCount() == 1) {
                    if (!moved) {
                        shiftOffset.x = event.getX();
                        shiftOffset.y = event.getY();

                        startStateAnimation(lineView, dragAnimation, State_Showing);
                    } else {
                        startStateAnimation(lineView, hideAnimation, State_Hiding);
                        applyBlur(1);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Must be called before show or handleTouch. It supplies the views and bitmaps and loads new
     * animation instances tied to this handler's listener.
     */
    public void setViews(BlurLinearBlurView linearBlurView, BlurLineView lineView, Bitmap blurBitmap, Bitmap shiftBitmap) {
        this.linearBlurView = linearBlurView;
        this.lineView = lineView;
        this.blurBitmap = blurBitmap;
        this.shiftBitmap = shiftBitmap;
        loadAnimations();
    }

    /**
     * Replaces the bitmaps used from the next redraw; the views and animations stay as they are.
     */
    public void setBitmaps(Bitmap blurBitmap, Bitmap shiftBitmap){
        this.blurBitmap = blurBitmap;
        this.shiftBitmap = shiftBitmap;
    }

    /**
     * Makes the blur view visible and starts the show animation on the line view, which redraws
     * and then chains into hiding.
     */
    public void show() {
        linearBlurView.setVisibility(View.VISIBLE);
        startStateAnimation(lineView, showAnimation, State_Showing);
    }

}
