/*
 * Robolectric tests of the home screen's Frames tab. They check the templates loaded from the
 * server and their unpacked cache file, and that tapping one opens the editor at its position.
 * They also check the ratio dialog behind "+", the theme tabs and the tag search in the search
 * bar, and the hidden "+" button. The server is started once for the class. The list fills in the
 * background, so idleUntil alternates real sleeps with looper time until a condition holds.
 * withText and first search the view tree depth-first to reach views that have no ids to look up.
 */
package com.bramerel.collage.photo.grid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.syvelor.storylibrary.activity.DesignSyveLorActivity;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import poster.maker.art.design.R;
import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The Frames tab of the home screen, with its frame templates from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFrameFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        // Points the app's hosts at the port the server returned, so its requests reach this
        // server.
        StandInHosts.pointAt(port);
    }

    /**
     * Up to 200 rounds of a 50 ms sleep plus 50 ms of looper time, about 10 s, for work running on
     * other threads. It returns without failing when time runs out, leaving the caller's
     * assertions to report.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so an already true condition costs no
        // waiting.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void listsServerFramesOpensOneAndStartsADesignAtTheChosenRatio() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_frame);
        RecyclerView list = main.findViewById(R.id.home_frame_list);
        // Waits for both the adapter and at least one row, since the adapter may still be null
        // while the list loads.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Both templates of the server's frame_templates.zip, unpacked into templateJson.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(new File(main.getExternalFilesDir("templateJson"), "frame_templates.json").exists());

        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Row 1 is chosen so the position extra below can only be 1 if the tap maps to that row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SyveLorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));

        // "+" asks for a ratio; 1:1 opens the designer with ratio 1.
        main.findViewById(R.id.add_story_frame_template).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second choice with position 1 and id 1, which the dialog's list treats as
        // selecting that item.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The designer is started from work posted to the main looper, so it only shows up after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent design = shadowOf(main).getNextStartedActivity();
        assertEquals(DesignSyveLorActivity.class.getName(), design.getComponent().getClassName());
        // A delta of 0 requires exactly 1.0.
        assertEquals(1.0f, design.getFloatExtra("ratio", 0f), 0f);
    }

    /** The search bar opens the theme tabs; a tab shows its theme's frames, a search the frames whose tags hold the text. */
    @Test
    public void themeTabsAndTagSearchFilterTheFrames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_frame);
        RecyclerView list = main.findViewById(R.id.home_frame_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        android.view.ViewGroup searchBar = main.findViewById(R.id.story_frame_searchBar);

        // Opening the search shows the tabs, "All" first.
        withText(searchBar, main.getString(R.string.home_search_frames_hint)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tabs = main.findViewById(R.id.theme_tab_list);
        assertEquals(android.view.View.VISIBLE, tabs.getVisibility());
        // With "All" selected, both frames are still listed.
        assertEquals(2, list.getAdapter().getItemCount());
        // An exact width of 4000 lays out every tab, so the Travel tab has a bound view to find.
        tabs.measure(android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 4000, 200);
        View travel = withText(tabs, "Travel");
        while (travel.getParent() != tabs) travel = (View) travel.getParent();
        travel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        android.widget.EditText input = (android.widget.EditText) first(searchBar, android.widget.EditText.class);
        input.setText("blue");
        // Sending IME_ACTION_SEARCH acts like the keyboard's search key, which submits the text.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one frame has a tag containing "blue".
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The Birthday frame is the first of the server's list.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));

        input.setText("nothing");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Text matching no frame's tags leaves the list empty rather than falling back to all
        // frames.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The code keeps "+" hidden; its word "New" hides with it, so no idle word stands beside the search field. */
    @Test
    public void theHiddenNewButtonLeavesNoWordOnTheBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(main.findViewById(R.id.main_tab_frame));
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(main, 100);
        // Checked against the window's decor view, the root of everything the activity shows.
        assertTrue("the word New shows with no button", !com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(main.getWindow().getDecorView(), "New"));
        // The crown beside the bar is still shown, so the bar itself is on screen.
        assertTrue(main.findViewById(R.id.show_payment).isShown());
    }

    /**
     * Pre-order depth-first search that returns the first TextView whose text equals the given
     * string exactly, or null if there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the view itself if it is of the type, otherwise the first match in a depth-first
     * search of its children, or null.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
