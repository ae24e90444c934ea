/*
 * Robolectric tests of the custom canvas size screen. A typed width and height, in the unit chosen
 * on the spinner, become a pixel size and a ratio that are passed to PuzzleActivity as a blank
 * canvas. A preset either launches the editor or broadcasts a request to the template list, and
 * missing or oversized input is refused with a toast. Each test starts a fresh activity and idles
 * the main looper so that fragments and lists are attached before any view lookup.
 */
package com.telvivo.photolib.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewUserCustomActivityTest {

    // What the Mine tab's create button sends.
    private NewUserCustomActivity start() {
        // setup() drives the activity to resumed, and the idle after it runs posted fragment
        // transactions so the spinner, the inputs and the template list can be found.
        NewUserCustomActivity activity = Robolectric.buildActivity(NewUserCustomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewUserCustomActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void typedSizeInCentimetresOpensABlankCanvasOfThatSize() {
        NewUserCustomActivity activity = start();
        ((Spinner) activity.findViewById(ViewIds.unitSpinner)).setSelection(0);
        ((EditText) activity.findViewById(ViewIds.widthInput)).setText("20");
        ((EditText) activity.findViewById(ViewIds.heightInput)).setText("10");
        // With spinner position 0 (centimetres, as the expected values show) and 20 x 10 typed,
        // the click is expected to launch the editor.
        activity.findViewById(ViewIds.confirmButton).performClick();

        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertTrue(puzzle.getBooleanExtra("isBlank", false));
        assertTrue(puzzle.getBooleanExtra("isFromCustom", false));
        assertEquals("Custom", puzzle.getStringExtra("flag"));
        // The ratio is width over height: 20 / 10 = 2.0.
        assertEquals(2.0f, puzzle.getFloatExtra("ratio", 0), 0.001f);
        // 20 cm = 200 mm at 3.78 px per mm.
        assertEquals(756f, puzzle.getFloatExtra("custom_size_width", 0), 0.5f);
        // 10 cm = 100 mm × 3.78 = 378 px, within half a pixel; the width is twice that, 756.
        assertEquals(378f, puzzle.getFloatExtra("custom_size_height", 0), 0.5f);
    }

    /** Back from the editor, confirm again: the same typed size opens the same canvas. */
    @Test
    public void confirmingTheTypedSizeAgainOpensTheSameCanvas() {
        NewUserCustomActivity activity = start();
        ((Spinner) activity.findViewById(ViewIds.unitSpinner)).setSelection(0);
        ((EditText) activity.findViewById(ViewIds.widthInput)).setText("20");
        ((EditText) activity.findViewById(ViewIds.heightInput)).setText("10");
        activity.findViewById(ViewIds.confirmButton).performClick();
        // Pops the first launch so the next pop can only see the intent from the second click; the
        // fields are not retyped in between.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(ViewIds.confirmButton).performClick();

        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(2.0f, puzzle.getFloatExtra("ratio", 0), 0.001f);
        assertEquals(756f, puzzle.getFloatExtra("custom_size_width", 0), 0.5f);
        assertEquals(378f, puzzle.getFloatExtra("custom_size_height", 0), 0.5f);
    }

    /** Turning the device rebuilds the screen; it must still show one size panel, not two stacked. */
    @Test
    public void afterTurningTheDeviceTheScreenShowsOneSizePanel() {
        ActivityController<NewUserCustomActivity> controller = Robolectric.buildActivity(NewUserCustomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewUserCustomActivity.class)).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does; if the
        // size fragment were added again on top of the restored one, the container would hold two
        // children.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = controller.get().findViewById(ViewIds.fragmentContainer);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void sizesBeyondTheUnitsLimitOrMissingAreRefused() {
        NewUserCustomActivity activity = start();
        // Both fields are still empty on this first click.
        activity.findViewById(ViewIds.confirmButton).performClick();
        assertEquals("Please enter the width and height value", ShadowToast.getTextOfLatestToast());

        // px is the default unit; its limit is 5000.
        ((EditText) activity.findViewById(ViewIds.widthInput)).setText("6000");
        ((EditText) activity.findViewById(ViewIds.heightInput)).setText("100");
        activity.findViewById(ViewIds.confirmButton).performClick();
        // A width of 6000 px is over the limit, so the toast names the limit and no activity is
        // launched, even though the height of 100 is in range.
        assertEquals("Value less than 5000px", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void presetsOpenTheEditorOrHandTheNameToTheTemplateList() {
        NewUserCustomActivity activity = start();
        RecyclerView templates = activity.findViewById(ViewIds.templateList);
        // The list is expected to hold 29 presets.
        assertEquals(29, templates.getAdapter().getItemCount());

        // "Instagram Story(9:16)" goes to the template list under its short name.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        List<String> flags = new ArrayList<>();
        // Keeps only the go_to_show_template broadcasts and their "flag" extras; exactly one with
        // the short name is expected, and no activity may start, because this preset only hands
        // the name over.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("go_to_show_template".equals(sent.getAction())) {
                flags.add(sent.getStringExtra("flag"));
            }
        }
        assertEquals(List.of("Instagram Story"), flags);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoPhotosOnTheDeviceAPhotoTileOpensTheDefaultCanvas() {
        NewUserCustomActivity activity = start();
        // With no photos on the device in the test runtime, the tile is expected to fall back to a
        // 1080 x 1920 canvas.
        activity.findViewById(ViewIds.image1).performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(1080f, puzzle.getFloatExtra("custom_size_width", 0), 0f);
        assertEquals(1920f, puzzle.getFloatExtra("custom_size_height", 0), 0f);

        // The select-photo button opens the full photo picker screen.
        activity.findViewById(ViewIds.selectPhotoButton).performClick();
        assertEquals(SelectPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
