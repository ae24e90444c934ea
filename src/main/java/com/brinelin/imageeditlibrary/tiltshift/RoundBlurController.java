/*
 * Turns touch input into a circular focus-blur effect. It keeps a focus center and radius, changes
 * them through taps, one-finger drags and two-finger pinches, and pushes each change through
 * applyBlur to a RoundBlurView and a RoundView ring. setViews must run before show or
 * onTouchEvent, because it supplies both views and loads the animations. Each animation's
 * callbacks read the shared animState field, so the state passed with the most recently started
 * animation decides what they do.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.bramerel.blur.BlurUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;

public class RoundBlurController {
    private TouchPoint center = new TouchPoint();
    private TouchPoint anchor = new TouchPoint();
    private TouchPoint movePoint = new TouchPoint();
    private RoundBlurView blurView;
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private float radius;
    private Animation showAnimation;
    private Animation pressAnimation;
    private Animation releaseAnimation;
    private double lastSpan;
    private long touchDownTime;
    private boolean dragging;
    private int viewSize;
    private RoundView roundView;
    private Context context;
    private int animState;

    /**
     * A true flag sizes the square area as screen height minus 170 dp; otherwise it uses screen
     * width. The focus starts at its middle with a quarter of it as radius, so width 1080 gives
     * center (540, 540) and radius 270.
     */
    public RoundBlurController(Context context, boolean concern) {
        this.context = context;
        if (concern) {
            viewSize = BlurUtils.getScreenHeight(context) - DensityUtil.dpToPx(170.0F);
        } else viewSize = BlurUtils.getScreenWidth(context);


        center.setPosition(viewSize / 2, viewSize / 2);
        radius = viewSize * 0.25f;
    }

    /**
     * State 1 (show or tap) chains straight into the release animation as state 3. States 2 and 3
     * redraw with mode 0 or 1 and then hide the ring.
     */
    private void onAnimationFinished() {
        switch (animState) {
            case 1:
                startAnimation(roundView, releaseAnimation, 3);
                break;
            case 2:
                applyBlur(0);
                roundView.setVisibility(View.GONE);
                break;
            case 3:
                applyBlur(1);
                roundView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * On start, states 1 and 3 redraw with mode 0, and states 1 and 2 make the ring visible.
     */
    private void onAnimationBegan() {
        switch (animState) {
            case 1:
                applyBlur(0);
                roundView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roundView.setVisibility(View.VISIBLE);
                break;
            case 3:
                applyBlur(0);
                break;
        }
    }

    private void loadAnimations() {
        pressAnimation = AnimationUtils.loadAnimation(context, AnimRes.touchAnim);
        releaseAnimation = AnimationUtils.loadAnimation(context, AnimRes.releaseAnim);
        showAnimation = AnimationUtils.loadAnimation(context, AnimRes.showAnim);

        setupAnimation(pressAnimation);
        setupAnimation(releaseAnimation);
        setupAnimation(showAnimation);
    }

    /**
     * Fill-after keeps the view at the animation's final transform. The listener routes both
     * callbacks through animState, not through the animation that fired.
     */
    private void setupAnimation(Animation animation) {
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                onAnimationBegan();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Dereferences both views, so setViews must have run. Both views are invalidated so they
     * repaint with the current center and radius.
     */
    private void applyBlur(int renderMode) {
        blurView.drawRoundShift(renderMode, center.x, center.y, radius, blurredBitmap, originalBitmap);
        blurView.invalidate();
        roundView.draw(center.x, center.y, radius);
        roundView.invalidate();
    }

    private void startAnimation(View view, Animation animation, int state) {
        animState = state;
        view.startAnimation(animation);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The second finger's arrival sets the baseline span that pinch scaling divides by.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = BlurUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no drag counts as a tap. The focus jumps to the lift point, and the
                // press animation runs as state 1, which then chains into release.
                if (event.getPointerCount() == 1) {
                    if (!dragging) {
                        center.x = event.getX();
                        center.y = event.getY();
                        startAnimation(roundView, pressAnimation, 1);
                    } else {
                        startAnimation(roundView, releaseAnimation, 3);
                        applyBlur(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // (-1, -1) is the marker left by ACTION_POINTER_UP. The first move after a finger
                // lifts only re-bases the anchor, so the center does not jump.
                if (anchor.x == -1 && anchor.y == -1) {
                    anchor.x = event.getX();
                    anchor.y = event.getY();
                    break;
                }
                if (event.getPointerCount() == 1) {
                    movePoint.x = event.getX();
                    movePoint.y = event.getY();
                    // A move counts as a drag only when both x and y changed or the press is older
                    // than 300 ms. From anchor (100, 100), a move to (110, 100) at 100 ms is
                    // ignored and the anchor stays put; a later (110, 105) then shifts the center
                    // by (10, 5).
                    if ((Math.abs(movePoint.x - anchor.x) > 0.00000001 &&
                            Math.abs(movePoint.y - anchor.y) > 0.00000001) || (
                            System.currentTimeMillis() - touchDownTime > 300)) {
                        if (!dragging) {
                            dragging = true;
                            startAnimation(roundView, pressAnimation, 2);
                        }
                        center.x += movePoint.x - anchor.x;
                        center.y += movePoint.y - anchor.y;
                        anchor.x = movePoint.x;
                        anchor.y = movePoint.y;
                        applyBlur(0);
                    }
                    break;
                }
                if (event.getPointerCount() == 2) {
                    dragging = true;
                    double span = BlurUtils.getSpacing(event);
                    double scale = span / lastSpan;
                    // The radius scales by the span ratio, with a floor of 40. For example, radius
                    // 270 with spans 300 then 360 gives 324.
                    radius = (float) (radius * scale);
                    radius = Math.max(radius, 40);
                    applyBlur(0);
                    lastSpan = span;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                anchor.x = event.getX();
                anchor.y = event.getY();
                // A new gesture clears dragging and restarts the 300 ms hold clock.
                if (event.getPointerCount() == 1) {
                    dragging = false;
                    touchDownTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                anchor.x = -1f;
                anchor.y = -1f;
                break;
        }
        return true;
    }

    public void setViews(RoundBlurView blurView, RoundView roundView, Bitmap srcBitmap, Bitmap blurredBitmap) {
        this.blurView = blurView;
        this.roundView = roundView;
        this.originalBitmap = srcBitmap;
        this.blurredBitmap = blurredBitmap;
        loadAnimations();
    }

    /**
     * The change shows only on the next applyBlur.
     */
    public void setBitmaps(Bitmap srcBitmap, Bitmap blurredBitmap) {
        this.originalBitmap = srcBitmap;
        this.blurredBitmap = blurredBitmap;
    }

    /**
     * Runs as state 1: it draws and shows the ring at start, then chains into release, which hides
     * the ring after a mode-1 draw.
     */
    public void show() {
        blurView.setVisibility(View.VISIBLE);
        startAnimation(roundView, showAnimation, 1);
    }
}
