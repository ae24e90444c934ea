/*
 * Turns touch input into a linear (band) focus-blur effect. It keeps a center, rotation and
 * radius, changes them through taps, one-finger drags and two-finger pinch-rotate gestures, and
 * draws each change through applyBlur to a LinearBlurView and a LineView overlay. setViews must
 * run before show or onTouchEvent, since it supplies both views and loads the animations. The
 * animation callbacks read the shared animState field, so the state given to the most recently
 * started animation decides whether they draw, chain into release or hide the line.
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

public class TiltShiftController {
    private TouchPoint startFirst = new TouchPoint();
    private TouchPoint currentFirst = new TouchPoint();
    private TouchPoint startSecond = new TouchPoint();
    private TouchPoint currentSecond = new TouchPoint();
    private TouchPoint anchor = new TouchPoint();
    private TouchPoint movePoint = new TouchPoint();
    private TouchPoint center = new TouchPoint();
    private LinearBlurView blurView;
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private float rotation;
    private float radius;
    private Animation showAnimation;
    private Animation pressAnimation;
    private Animation releaseAnimation;
    private double lastSpan;
    private long touchDownTime;
    private boolean dragging;
    private int viewSize;
    private LineView lineView;
    private Context context;
    private int animState;

    /**
     * A true flag uses screen height minus 170 dp as the square size; otherwise it uses screen
     * width. With width 1080, this gives center (540, 540), rotation 0 and radius 405.
     */
    public TiltShiftController(Context context, boolean concern) {
        this.context = context;
        if (concern) {
            viewSize = BlurUtils.getScreenHeight(context) - DensityUtil.dpToPx(170.0F);
        } else viewSize = BlurUtils.getScreenWidth(context);

        center.setPosition(viewSize / 2, viewSize / 2);
        rotation = 0;
        radius = viewSize * 0.375f;
    }

    /**
     * State 1 (show or tap) chains into the release animation as state 3. States 2 and 3 redraw
     * with mode 0 or 1 and then hide the line overlay.
     */
    private void onAnimationFinished() {
        switch (animState) {
            case 1:
                startAnimation(lineView, releaseAnimation, 3);
                break;
            case 2:
                applyBlur(0);
                lineView.setVisibility(View.GONE);
                break;
            case 3:
                applyBlur(1);
                lineView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * At start, states 1 and 3 redraw with mode 0, and states 1 and 2 make the line visible; a
     * drag's press animation shows the line without redrawing.
     */
    private void onAnimationBegan() {
        switch (animState) {
            case 1:
                applyBlur(0);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 2:
                lineView.setVisibility(View.VISIBLE);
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
        setupAnimation(showAnimation);
        setupAnimation(pressAnimation);
        setupAnimation(releaseAnimation);
    }

    /**
     * Fill-after holds the final transform. Both callbacks dispatch on animState, so every
     * animation shares one state table.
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
     * Needs the views from setViews. Sends center, rotation, radius and both bitmaps to the blur
     * view, and the same geometry to the line, then invalidates both.
     */
    private void applyBlur(int renderMode) {
        blurView.drawLinearShift(renderMode,
                center.x, center.y, rotation, radius, blurredBitmap, originalBitmap);
        blurView.invalidate();
        lineView.draw(center.x, center.y, rotation, radius);
        lineView.invalidate();
    }

    private void startAnimation(View view, Animation animation, int state) {
        animState = state;
        view.startAnimation(animation);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stores pointers 0 and 1 as the reference pair, so the first two-finger move
                // measures rotation and scale against where the fingers were when the second one
                // landed.
                startFirst.x = event.getX(0);
                startFirst.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    startSecond.x = event.getX(1);
                    startSecond.y = event.getY(1);
                    lastSpan = BlurUtils.getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no drag is a tap: the center jumps to the lift point and the press
                // animation runs as state 1, then chains into release.
                if (event.getPointerCount() == 1) {
                    if (!dragging) {
                        center.x = event.getX();
                        center.y = event.getY();
                        startAnimation(lineView, pressAnimation, 1);
                    } else {
                        startAnimation(lineView, releaseAnimation, 3);
                        applyBlur(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // (-1, -1) is set on ACTION_POINTER_UP. The next move only re-bases the anchor, so
                // the finger left down does not make the center jump.
                if (anchor.x == -1 && anchor.y == -1) {
                    anchor.x = event.getX();
                    anchor.y = event.getY();
                    break;
                }
                if (event.getPointerCount() == 1) {
                    movePoint.x = event.getX();
                    movePoint.y = event.getY();
                    // A drag needs both axes to have moved or the press to be older than 300 ms.
                    // From anchor (100, 100), a move to (110, 100) at 100 ms is skipped without
                    // updating the anchor; a later (110, 105) moves the center by (10, 5).
                    if ((Math.abs(movePoint.x - anchor.x) > 0.00000001 &&
                            Math.abs(movePoint.y - anchor.y) > 0.00000001) || (
                            System.currentTimeMillis() - touchDownTime > 300)) {
                        // The press animation runs once per gesture, as state 2, when dragging
                        // first starts.
                        if (!dragging) {
                            dragging = true;
                            startAnimation(lineView, pressAnimation, 2);
                        }
                        movePoint.x = event.getX();
                        movePoint.y = event.getY();
                        center.x += movePoint.x - anchor.x;
                        center.y += movePoint.y - anchor.y;
                        anchor.x = movePoint.x;
                        anchor.y = movePoint.y;
                        applyBlur(0);
                    }
                    break;
                }
                if (event.getPointerCount() == 2) {
                    // Setting dragging here keeps the final lift of a pinch from being taken as a
                    // tap.
                    dragging = true;
                    currentFirst.x = event.getX(0);
                    currentFirst.y = event.getY(0);
                    currentSecond.x = event.getX(1);
                    currentSecond.y = event.getY(1);

                    // Angle in degrees between the previous and the current two-finger vectors
                    float angle = (float) ((float) Math
                            .acos(Math.max(Math.min(
                                    ((startSecond.x - startFirst.x) * (currentSecond.x - currentFirst.x) + (startSecond.y - startFirst.y) * (currentSecond.y - currentFirst.y))
                                            / Math.sqrt((startSecond.x - startFirst.x) * (startSecond.x - startFirst.x) + (startSecond.y - startFirst.y) * (startSecond.y - startFirst.y))
                                            / Math.sqrt((currentSecond.x - currentFirst.x) * (currentSecond.x - currentFirst.x) + (currentSecond.y - currentFirst.y) * (currentSecond.y - currentFirst.y)), 1), 0))
                            * 180.0f / Math.acos(-1.0));
                    // The cross product's sign gives the direction of rotation
                    float rotation = (((startSecond.x - startFirst.x) * (currentSecond.y - currentFirst.y) - (currentSecond.x - currentFirst.x) * (startSecond.y - startFirst.y)) < 0)
                            ? -angle : angle;
                    // Because the cosine is clamped to [0, 1], each event adds between -90 and 90
                    // degrees. The loops then wrap the total into [0, 360], so 350 + 15 becomes 5
                    // and -5 becomes 355.
                    this.rotation += rotation;
                    while (this.rotation > 360)
                        this.rotation -= 360;
                    while (this.rotation < 0)
                        this.rotation += 360;

                    double span = BlurUtils.getSpacing(event);
                    double scale = span / lastSpan;
                    // The radius scales by the span ratio and never drops below 40. For example,
                    // radius 405 with spans 200 then 250 becomes 506.25.
                    radius = (float) (radius * scale);
                    radius = Math.max(radius, 40);

                    applyBlur(0);
                    lastSpan = span;
                    // The current pair becomes the reference, so each event adds only the rotation
                    // since the previous event, not since the pinch began.
                    startFirst.x = currentFirst.x;
                    startFirst.y = currentFirst.y;
                    startSecond.x = currentSecond.x;
                    startSecond.y = currentSecond.y;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                anchor.x = event.getX();
                anchor.y = event.getY();
                // Pointer 0 becomes the first reference point on every down.
                startFirst.x = event.getX(0);
                startFirst.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    startSecond.x = event.getX(1);
                    startSecond.y = event.getY(1);
                }
                // A new single-finger gesture clears dragging and restarts the 300 ms hold clock.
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

    public void setViews(LinearBlurView blurView, LineView lineView, Bitmap srcBitmap, Bitmap blurredBitmap) {
        this.blurView = blurView;
        this.lineView = lineView;
        this.originalBitmap = srcBitmap;
        this.blurredBitmap = blurredBitmap;
        loadAnimations();
    }

    /**
     * Only replaces the bitmaps; the next applyBlur draws with them.
     */
    public void setBitmaps(Bitmap srcBitmap, Bitmap blurredBitmap) {
        this.originalBitmap = srcBitmap;
        this.blurredBitmap = blurredBitmap;
    }

    /**
     * Runs as state 1: it draws and shows the line at start, then chains into release, which ends
     * with a mode-1 draw and hides the line.
     */
    public void show() {
        blurView.setVisibility(View.VISIBLE);
        startAnimation(lineView, showAnimation, 1);
    }
}
