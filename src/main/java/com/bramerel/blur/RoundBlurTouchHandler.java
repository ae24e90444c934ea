/*
 * Drives the round blur overlay the way the linear handler drives its own, but without rotation.
 * One finger drags the circle's centre, two fingers scale its radius by the change in finger
 * spacing, and a tap moves the centre to the tapped point. Each change redraws the blur view and
 * the circle view together. A state field set by startStateAnimation tells the shared animation
 * listener whether a show, drag or hide is starting or ending, and a finished show starts the
 * hide. setViews has to be called first, because it provides the views and loads the animations.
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

public class RoundBlurTouchHandler {
    private Animation showAnimation;
    private Animation dragAnimation;
    private Animation hideAnimation;
    /**
     * Holds the last state passed to startStateAnimation, read by the listener when a callback
     * fires.
     */
    private int state;
    private final int State_Showing = 1;
    private final int State_Dragging = 2;
    private final int State_Hiding = 3;

    private BlurRoundBlurView roundBlurView;
    private BlurRoundView roundView;
    private int size;
    private float radius;
    private Context context;

    private Bitmap blurBitmap;
    private Bitmap shiftBitmap;
    private FloatPoint lastPoint = new FloatPoint();
    private FloatPoint currentPoint = new FloatPoint();

    /**
     * Circle centre in view pixels, starting at the middle of the square overlay.
     */
    private FloatPoint shiftOffset = new FloatPoint();
    private boolean moved;
    private long touchDownTime;
    private double spacing;


    /**
     * A finished show chains into the hide animation. A finished drag redraws with mode 0 and
     * hides the circle. A finished hide redraws with mode 1 and hides it.
     */
    private void handleAnimationEnd() {
        switch (state) {
            case State_Showing: {
                startStateAnimation(roundView, hideAnimation, State_Hiding);
                break;
            }
            case State_Dragging: {
                applyBlur(0);
                roundView.setVisibility(View.GONE);
                break;
            }
            case State_Hiding: {
                applyBlur(1);
                roundView.setVisibility(View.GONE);
                break;
            }
        }
    }


    /**
     * A starting show redraws in mode 0 and makes the circle visible, a drag only makes it
     * visible, and a hide redraws in mode 0.
     */
    private void handleAnimationStart() {
        switch (state) {
            case State_Showing: {
                applyBlur(0);
                roundView.setVisibility(View.VISIBLE);
                break;
            }
            case State_Dragging: {
                roundView.setVisibility(View.VISIBLE);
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
        setupAnimation(dragAnimation);
        setupAnimation(hideAnimation);
        setupAnimation(showAnimation);
    }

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
     * Example: size 1080 gives centre (540, 540) and radius 270.
     */
    public RoundBlurTouchHandler(Context context, boolean portrait) {
        this.context = context;
        if (portrait){
            size = BlurUtils.getScreenHeight(context) - DensityUtil.dp2px(170);
        } else {
            size = BlurUtils.getScreenWidth(context);
        }
        shiftOffset.set(size / 2, size / 2);
        radius = 0.25f*size;
    }

    /**
     * Any Exception or OutOfMemoryError while drawing is swallowed, leaving both views as last
     * drawn.
     */
    private void applyBlur(int mode){
        try {
            roundBlurView.drawRoundBlur(mode, shiftOffset.x, shiftOffset.y, radius, shiftBitmap, blurBitmap);
            roundBlurView.invalidate();

            roundView.drawRoundBlur(shiftOffset.x, shiftOffset.y, radius);
            roundView.invalidate();
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    private void startStateAnimation(View targetView, Animation animation, int state) {
        this.state = state;
        targetView.startAnimation(animation);
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.x = event.getX();
                lastPoint.y = event.getY();

                if (event.getPointerCount() == 1) {
                    moved = false;
                    touchDownTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting spacing is captured only when exactly two fingers are down; a third
                // finger leaves it unchanged.
                if (event.getPointerCount() == 2) {
                    spacing = BlurUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A stale lastPoint after a pointer lift is only re-seeded here, so the centre
                // does not jump to the remaining finger.
                if (lastPoint.x == -1 && lastPoint.y == -1) {
                    lastPoint.x = event.getX();
                    lastPoint.y = event.getY();
                    return true;
                }
                if (event.getPointerCount() == 1) {
                    currentPoint.x = event.getX();
                    currentPoint.y = event.getY();

                    // Accepted only when both coordinates changed or more than 300 ms have passed
                    // since the down; a skipped step is added later because lastPoint is not
                    // advanced.
                    if ((Math.abs(currentPoint.x - lastPoint.x) > 0.00000001 && Math.abs(currentPoint.y - lastPoint.y) > 0.00000001) || System.currentTimeMillis() - touchDownTime > 300) {

                        if (!moved) {
                            moved = true;
                            startStateAnimation(roundView, dragAnimation, State_Dragging);
                        }
                        shiftOffset.x += currentPoint.x - lastPoint.x;
                        shiftOffset.y += currentPoint.y - lastPoint.y;
                        lastPoint.x = currentPoint.x;
                        lastPoint.y = currentPoint.y;

                        applyBlur(0);
                    }
                } else if (event.getPointerCount() == 2) {
                    // Any two-finger move marks the gesture as moved, so the release then hides
                    // the overlay instead of acting as a tap.
                    moved = true;
                    double nowSpace = BlurUtils.getSpacing(event);
                    // Example: spacing going from 200 to 100 halves the radius, and the result
                    // never drops below 40.
                    double touchDelta = nowSpace / spacing;
                    spacing = nowSpace;
                    radius *= touchDelta;

                    radius=Math.max(radius, 40);

                    applyBlur(0);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks lastPoint as stale for the next move.
                lastPoint.x = -1;
                lastPoint.y = -1;
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // A tap moves the centre to the release point and runs the drag animation
                    // under State_Showing, which ends by starting the hide. After movement, hiding
                    // starts and mode 1 is drawn immediately.
                    if (!moved) {
                        shiftOffset.x = event.getX();
                        shiftOffset.y = event.getY();

                        startStateAnimation(roundView, dragAnimation, State_Showing);
                    } else {
                        startStateAnimation(roundView, hideAnimation, State_Hiding);
                        applyBlur(1);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Must run before show or handleTouch: it supplies the views and bitmaps and loads the
     * animations.
     */
    public void setViews(BlurRoundBlurView roundBlurView, BlurRoundView roundView, Bitmap blurBitmap, Bitmap shiftBitmap) {
        this.roundBlurView = roundBlurView;
        this.roundView = roundView;
        this.blurBitmap = blurBitmap;
        this.shiftBitmap = shiftBitmap;
        loadAnimations();
    }

    /**
     * The new bitmaps take effect at the next applyBlur.
     */
    public void setBitmaps(Bitmap blurBitmap, Bitmap shiftBitmap){
        this.blurBitmap = blurBitmap;
        this.shiftBitmap = shiftBitmap;
    }

    /**
     * Shows the blur view and starts the show animation on the circle view, which redraws and then
     * chains into hiding.
     */
    public void show() {
        roundBlurView.setVisibility(View.VISIBLE);
        startStateAnimation(roundView, showAnimation, State_Showing);
    }

}
