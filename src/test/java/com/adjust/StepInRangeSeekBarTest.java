/*
 * Tests the stepped range seek bar and the white-balance range value. A drag on a bar configured
 * and laid out by hand must snap to whole steps and report start, changes and stop in that order.
 * The range value must map the bar's -5 to 5 span linearly onto a filter's range.
 */
package com.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepInRangeSeekBarTest {

    @Test
    public void dragSnapsToTheNearestStepAndReportsStartChangeStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set up like the white-balance bars of the adjust layout: -5 to 5 in 10 steps.
        StepInRangeSeekBar bar = new StepInRangeSeekBar(activity);
        bar.minValue = -5f;
        bar.maxValue = 5f;
        bar.stepCount = 10;
        // Laying the bar out gives it a width; without it the track has no size and touch
        // positions cannot map to values.
        bar.layout(0, 0, 420, 40);
        final List<String> calls = new ArrayList<>();
        bar.setOnRangeChangedListener(new RangeChangedListener() {
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                // Rounding to two decimals keeps float noise out of the string comparisons below.
                calls.add("change " + Math.round(min * 100) / 100f + " " + fromUser);
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean isLeft) {
                calls.add("start");
            }
            public void onRangeStopTracking(RangeSeekBar v, boolean isLeft) {
                calls.add("stop");
            }
        });
        // 0.37 of the track is 3.7 steps, rounded to 4: -5 + 4 = -1.
        float x = bar.getProgressLeft() + bar.sliderWidth * 0.37f;
        long t = SystemClock.uptimeMillis();
        // The events go straight to onTouchEvent, so the bar's own tracking is tested without
        // parent dispatch.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getProgressLeft(), 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals("start", calls.get(0));
        assertTrue(calls.contains("change -1.0 true"));
        // After the finger lifts, the bar reports the snapped value once more with fromUser false,
        // and stop comes last.
        assertEquals("change -1.0 false", calls.get(calls.size() - 2));
        assertEquals("stop", calls.get(calls.size() - 1));
        // Four of the ten steps is 0.4 of the track; the thumb stores its position as this
        // fraction.
        assertEquals(0.4f, bar.leftThumb.position, 1e-6f);
    }

    @Test
    public void rangeValuesMapTheirRangeOntoTheFilters() {
        WhiteBalanceRangeValue wb = new WhiteBalanceRangeValue(
                new jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter(5000f, 0f), -5f, 5f);
        // The middle of -5..5 maps to the neutral 5000 K, the ends to 2000 and 8000.
        assertEquals(5000f, wb.mapValue(0f, 2000f, 8000f), 1e-3f);
        assertEquals(8000f, wb.mapValue(5f, 2000f, 8000f), 1e-3f);
        // The low end of the bar maps to the low end of whatever range is given, here -100.
        assertEquals(-100f, wb.mapValue(-5f, -100f, 100f), 1e-3f);
    }
}
