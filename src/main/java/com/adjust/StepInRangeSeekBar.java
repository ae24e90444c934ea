/*
 * Handles touch for a range seek bar with one or two thumbs, snapping dragged values to a grid of
 * stepCount steps. Down picks the active thumb and either starts a drag or jumps the nearer thumb
 * to the touch; move can switch thumbs when both coincide, snaps the value and reports it; up and
 * cancel clear pressed state and report the final values with a false flag. Thumbs, counts,
 * listener and helpers are inherited from RangeSeekBar.
 */
package com.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StepInRangeSeekBar extends RangeSeekBar {


    public StepInRangeSeekBar(Context context) {
        super(context);
    }

    public StepInRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While touchEnabled is false, every touch is consumed and ignored.
        if (!touchEnabled) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = getTouchX(ev);
                lastTouchY = getTouchY(ev);

                // With one thumb, leftThumb always takes the touch and starts dragging.
                if (thumbCount == 2) {


                    // leftThumb takes the touch only when rightThumb sits at 1.0 and the touch
                    // hits leftThumb. Otherwise rightThumb's hit area is checked first, so it wins
                    // where both overlap.
                    if (rightThumb.position < 1.0F || !leftThumb.containsTouch(getTouchX(ev), getTouchY(ev))) {
                        if (rightThumb.containsTouch(getTouchX(ev), getTouchY(ev))) {
                            activeThumb = rightThumb;
                            prepareThumbDrag();
                        } else {
                            // Touch hit no thumb: move the nearer thumb to the touch position
                            float value = (lastTouchX - (float) getProgressLeft()) * 1.0F / (float) sliderWidth;
                            float valueOfLeftThumb = Math.abs(leftThumb.position - value);
                            float valueOfRightThumb = Math.abs(rightThumb.position - value);
                            // value is the touch's fraction of sliderWidth from the progress left
                            // edge. Example: left edge 20, width 200, touch at 120 gives 0.5;
                            // thumbs at 0.3 and 0.8 are 0.2 and 0.3 away, so leftThumb jumps. A
                            // tie goes to rightThumb, and the jumped value is not snapped until
                            // the next move.
                            if (valueOfLeftThumb < valueOfRightThumb) {
                                activeThumb = leftThumb;
                            } else {
                                activeThumb = rightThumb;
                            }

                            value = positionToValue(lastTouchX);
                            activeThumb.setValue(value);
                        }
                    } else {
                        activeThumb = leftThumb;
                        prepareThumbDrag();
                    }


                } else {
                    activeThumb = leftThumb;
                    prepareThumbDrag();
                }

                // Keeps a scrolling parent from taking over the gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (rangeListener != null) {
                    // The flag is true when leftThumb is the tracked thumb.
                    rangeListener.onRangeStartTracking(this, activeThumb == leftThumb);
                }

                setTouchActive(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getTouchX(ev);
                // While both thumbs share a position, drag direction picks the thumb: rightward
                // gives rightThumb, otherwise leftThumb. The listener sees a stop and then a
                // start, so it can follow the switch.
                if (thumbCount == 2 && leftThumb.position == rightThumb.position) {

                    activeThumb.finishDrag();
                    if (rangeListener != null) {
                        rangeListener.onRangeStopTracking(this, activeThumb == leftThumb);
                    }
                    if (x - lastTouchX > 0.0F) {
                        if (activeThumb != rightThumb) {
                            activeThumb.setPressed(false);
                            resetPressedState();
                            activeThumb = rightThumb;
                        }
                    } else {
                        if (activeThumb != leftThumb) {
                            activeThumb.setPressed(false);
                            resetPressedState();
                            activeThumb = leftThumb;
                        }
                    }
                    if (rangeListener != null) {
                        rangeListener.onRangeStartTracking(this, activeThumb == leftThumb);
                    }

                }


                prepareThumbDrag();
                // Grows by 0.1 per move event and is set to 1.0 once it has reached 1.0.
                activeThumb.animProgress = activeThumb.animProgress >= 1.0F ? 1.0F : activeThumb.animProgress + 0.1F;
                float value = positionToValue(x);
                // Snap the value to the nearest step
                float step = 1.0F / (float) stepCount;
                // stepCount must be positive, since zero makes the step infinite and the
                // result NaN. Example: with 10 steps, 0.37 gives 3.7, rounded half up to 4, so
                // 0.4.
                int k = (new BigDecimal(value / step)).setScale(0, RoundingMode.HALF_UP).intValue();
                activeThumb.setValue(step * (float) k);
                // Stored after the direction check above, so the next move compares against this
                // position.
                lastTouchX = x;
                activeThumb.setPressed(true);

                if (rangeListener != null) {
                    ThumbState[] states = getRangeSeekBarState();
                    // true marks the change as coming from an ongoing drag; up and cancel report
                    // their values with false.
                    rangeListener.onRangeChanged(this, states[0].value, states[1].value, true);
                }

                invalidate();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setTouchActive(true);
                break;
            // Unlike ACTION_UP, cancel neither calls finishDrag nor reports onRangeStopTracking;
            // it only clears pressed state and reports the values.
            case MotionEvent.ACTION_CANCEL:
                if (thumbCount == 2) {
                    rightThumb.setPressed(false);
                }

                if (activeThumb == leftThumb) {
                    resetPressedState();
                } else if (activeThumb == rightThumb) {
                    resetPressedState();
                }
                leftThumb.setPressed(false);
                if (rangeListener != null) {
                    ThumbState[] states = getRangeSeekBarState();
                    rangeListener.onRangeChanged(this, states[0].value, states[1].value, false);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setTouchActive(false);
                break;
            case MotionEvent.ACTION_UP:
                if (thumbCount == 2) {
                    rightThumb.setPressed(false);
                }

                leftThumb.setPressed(false);
                // activeThumb is the thumb chosen on down or switched during move; final values
                // are reported before onRangeStopTracking.
                activeThumb.finishDrag();
                resetPressedState();
                if (rangeListener != null) {
                    ThumbState[] states = getRangeSeekBarState();
                    rangeListener.onRangeChanged(this, states[0].value, states[1].value, false);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (rangeListener != null) {
                    rangeListener.onRangeStopTracking(this, activeThumb == leftThumb);
                }
                setTouchActive(false);
                break;
        }

        // Returning true keeps every event of the gesture coming to this view, even while touch is
        // disabled.
        return true;
    }


}
