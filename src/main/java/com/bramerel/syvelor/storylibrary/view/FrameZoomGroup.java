/*
 * Turns touches on this group into panning and pinch zooming of the activity's frame card, moving
 * and scaling the card and the emerge button together. During a pinch, each move adds the first
 * finger's offset since the second finger landed to the committed translation. It also changes the
 * scale by the change in finger spacing over the card's width. Lifting a finger commits the
 * translation. Static flags publish the gesture's state. setActivity must be called before any
 * touch or setScale, since every path reads the activity.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import app.resid.ViewIds;

import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

public class FrameZoomGroup extends FrameLayout {

    /**
     * Current zoom of the card, as last set or computed.
     */
    private float scale = 1;
    private SyveLorActivity activity;

    /**
     * Baseline point: the touch-down position, or the first finger's position when the second
     * finger lands.
     */
    private float startX;
    private float startY;

    /**
     * Translation committed when a finger lifts. Each move adds the offset from the start point to
     * it, so a pan is absolute within a gesture, not accumulated per event.
     */
    private float transX;    // last
    private float transY;    // last

    private int pointerMode; // 0 for none, 1 for pointers

    /**
     * Static gesture flags readable from other code and shared by every instance.
     */
    public static boolean isScaling = false;
    public static boolean isTouching = false;
    public static boolean isMoved = false;
    /**
     * Reused buffer for the card's window position, with the title bar height and, from API 23,
     * the status bar height taken off y.
     */
    int[] location = new int[2];
    /**
     * Finger spacing at the previous pinch event, so each move adds only the latest change.
     */
    private float startDistance;


    /**
     * Distance in pixels between the first two pointers; the event must have at least two.
     */
    public float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x + y * y));
    }

    public FrameZoomGroup(Context context) {
        super(context);

    }

    /**
     * Bounds are four fifths of this group's size in each direction, using integer division. For
     * example, a width of 1080 gives 1080 / 5 * 4 = 864, so tx stays within -864 to 864.
     */
    private void clampTranslation(float tx, float ty) {
        int width = getWidth();
        int height = getHeight();
        float minTx = -width / 5 * 4, maxTx = -minTx;
        float minTy = -height / 5 * 4, maxTy = -minTy;

        if (tx < minTx)
            tx = minTx;
        else if (tx > maxTx)
            tx = maxTx;
        if (ty < minTy)
            ty = minTy;
        else if (ty > maxTy)
            ty = maxTy;

        // The card and emerge button always move together.
        activity.getFrameCard().setTranslationX(tx);
        activity.getFrameCard().setTranslationY(ty);
        activity.getEmergeButton().setTranslationX(tx);
        activity.getEmergeButton().setTranslationY(ty);
        activity.getFrameCard().getLocationInWindow(location);
        location[1] -= (activity.findViewById(ViewIds.titleBar).getLayoutParams().height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The status bar height is looked up from the platform's dimen resource by name.
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int heightDiff = getResources().getDimensionPixelSize(resourceId);
            location[1] -= heightDiff;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                return false;
            }
        });

        float x = event.getX(), y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                isTouching = true;
                if (pointerMode == 2) {
                    float newTransX = transX + (x - startX);
                    float newTransY = transY + (y - startY);

                    clampTranslation(newTransX, newTransY);

                    if (scale < 0.8) {
                        isMoved = false;
                    } else if (scale < 1.5) {
                        isMoved = Math.abs(x - startX) == 0 && Math.abs(y - startY) == 0 ? false : true;
                    } else if (scale < 2) {
                        isMoved = Math.abs(x - startX) < 0.3 && Math.abs(y - startY) < 0.3 ? false : true;
                    } else {
                        isMoved = Math.abs(x - startX) < 0.1 && Math.abs(y - startY) < 0.1 ? false : true;
                    }
                } else if (pointerMode == 1) {
                    float newDistance, delta;
                    isMoved = true;
                    newDistance = pointerSpacing(event);

                    delta = newDistance - startDistance;

                    scale = activity.getFrameCard().getScaleX();
                    // The scale grows by the spacing change over the card's width. For example,
                    // width 1000 and spacing 300 to 400 take 1.0 to 1.1.
                    scale += delta / activity.getFrameCard().getWidth();

                    // Values from 0.8 to 5 are applied, anything below is held at 0.8, and above 5
                    // the views keep their previous scale.
                    if (scale >= 0.8f && scale <= 5) {
                        setScale(scale);
                    } else if (scale < 0.8f) {
                        setScale(0.8f);
                    }

                    // Redraws every child after the first.
                    for (int i = 0; i < getChildCount() - 1; i++) {
                        getChildAt(i + 1).invalidate();
                    }
                    // While pinching, the first finger also pans, measured from where it was when
                    // the second finger landed.
                    float newTransX = transX + (x - startX);
                    float newTransY = transY + (y - startY);

                    clampTranslation(newTransX, newTransY);


                    startDistance = newDistance;
                } else if (pointerMode == 0) {
                    // A single finger only marks the gesture as moved; it does not pan.
                    isMoved = true;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // isTouching becomes true only on the first move.
                isTouching = false;
                isMoved = false;
                startX = x;
                startY = y;
                pointerMode = 0;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerMode = 1;
                // Starts a pinch, taking the finger spacing and the first finger's position as the
                // baseline.
                startDistance = pointerSpacing(event);
                startX = event.getX(0);
                startY = event.getY(0);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger ends the pinch, commits the card's translation and clears
                // scaling.
                activity.hideAngleText();
                pointerMode = 0;
                transX = activity.getFrameCard().getTranslationX();
                transY = activity.getFrameCard().getTranslationY();
                isScaling = false;
                if (activity.fragmentPanel.getVisibility() != View.VISIBLE) {
                    // With the fragment panel hidden, a zoom of 1 or less snaps back to 1 and
                    // returns the card to the centre.
                    if (scale <= 1) {
                        scale = 1;
                        setScale(1);
                        clampTranslation(0, 0);
                        transX = 0;
                        transY = 0;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                pointerMode = 0;
                isTouching = false;
                isMoved = false;
                // Commits the final translation so the next gesture pans from here.
                transX = activity.getFrameCard().getTranslationX();
                transY = activity.getFrameCard().getTranslationY();
                isScaling = false;
                break;
            }
        }

        // Always consumes the event, so this group keeps receiving the whole gesture.
        return true;
    }

    public void setActivity(SyveLorActivity activity) {
        this.activity = activity;
    }

    /**
     * Scales the card and emerge button together, then refreshes location the same way
     * clampTranslation does.
     */
    public void setScale(float scale) {
        this.scale = scale;
        activity.getFrameCard().setScaleX(scale);
        activity.getFrameCard().setScaleY(scale);
        activity.getEmergeButton().setScaleX(scale);
        activity.getEmergeButton().setScaleY(scale);
        activity.getFrameCard().getLocationInWindow(location);
        location[1] -= (activity.findViewById(ViewIds.titleBar).getLayoutParams().height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int heightDiff = getResources().getDimensionPixelSize(resourceId);
            location[1] -= heightDiff;
        }
    }

    public FrameZoomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameZoomGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
