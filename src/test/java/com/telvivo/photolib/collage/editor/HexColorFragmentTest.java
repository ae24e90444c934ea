/*
 * Hosts HexColorFragment in a plain FragmentActivity, with a callback that appends every entered
 * and every selected colour to two lists, and then drives the fragment only through its views. One
 * test opens the hex keypad, clears the digits, types 80FF0000, and checks the text, the last
 * entered colour and the preview background; it then checks that back hides the keypad but keeps
 * the entry. The other test touches the top edge of the picker view and checks that the selected
 * colour is red and that the hex text shows the same colour.
 */
package com.telvivo.photolib.collage.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The hex colour panel the colour pickers host (ColorPanelFragment, ColorPickerFragment ...). */
@RunWith(RobolectricTestRunner.class)
public class HexColorFragmentTest {
    /**
     * The callbacks append in call order, so the tests read the last element as the newest colour.
     */
    private final List<Integer> entered = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private View root;

    @Before
    public void openPanel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HexColorFragment fragment = new HexColorFragment();
        fragment.setOnColorChangedListener(new HexColorFragment.ColorCallback() {
            @Override
            public void onHexColorEntered(int color) {
                entered.add(color);
            }

            @Override
            public void dismiss() {
            }

            @Override
            public void onColorSelected(int color) {
                selected.add(color);
            }
        });
        // commitNow attaches the fragment at once, so getView is non-null on the next line; the
        // idle then runs whatever the view posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void keypadEntryGivesTheTypedColour() {
        press(ViewIds.hexText);
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.hexKeyboard).getVisibility());
        // Eight deletes clear an AARRGGBB value of any length, so typing starts from an empty
        // field.
        for (int i = 0; i < 8; i++) {
            press(ViewIds.deleteKey);
        }
        // The keys spell 80FF0000: alpha 0x80 (about half opaque) and full red, giving 0x80FF0000.
        for (int key : new int[]{ViewIds.key8, ViewIds.key0, ViewIds.keyF, ViewIds.keyF,
                ViewIds.key0, ViewIds.key0, ViewIds.key0, ViewIds.key0}) {
            press(key);
        }
        assertEquals("#80FF0000", ((TextView) root.findViewById(ViewIds.hexText)).getText().toString());
        assertEquals(0x80FF0000, (int) entered.get(entered.size() - 1));
        assertEquals(0x80FF0000, ((ColorDrawable) root.findViewById(ViewIds.colorPreview).getBackground()).getColor());

        // back keeps a complete entry and shows the picker again
        press(ViewIds.backButton);
        // A complete eight-digit entry survives back, with the keypad hidden and the text
        // unchanged.
        assertEquals(View.GONE, root.findViewById(ViewIds.hexKeyboard).getVisibility());
        assertEquals("#80FF0000", ((TextView) root.findViewById(ViewIds.hexText)).getText().toString());
    }

    @Test
    public void touchingThePickerSelectsItsColour() {
        // The width check shows the picker was laid out by setup; a zero width would put the touch
        // at x = 0.
        View picker = root.findViewById(ViewIds.colorPickerView);
        assertTrue(picker.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // top right of the saturation/value square: full saturation and value of hue 0 (red)
        float x = picker.getWidth() * 0.74f;
        // y = 0 is the view's top edge; the down and up events share one timestamp, so this is a
        // single tap with no drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 0f, 0));

        int color = selected.get(selected.size() - 1);
        assertEquals(255, Color.red(color));
        // Green and blue only have to stay under 40, since the touch point may not fall exactly on
        // the corner of full saturation.
        assertTrue(Color.green(color) < 40 && Color.blue(color) < 40);
        assertEquals(ColorPickerPreference.convertToARGB(color), ((TextView) root.findViewById(ViewIds.hexText)).getText().toString());
    }
}
