package com.bramerel.collage.photo.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.bramerel.collage.photo.grid.bean.SearchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import poster.maker.art.design.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Files.copy without REPLACE_EXISTING throws if templates.json already exists in the target
     * directory.
     */
    private static Intent searchIntent(android.content.Context context) throws Exception {
        // templates.json as the Templates tab saves it from the server.
        File dir = context.getExternalFilesDir("templateJson");
        Files.copy(new File("stubs/standin/server/data/files/template_json/templates.json").toPath(), new File(dir, "templates.json").toPath());
        ArrayList<SearchBean> beans = new ArrayList<>();
        // The first test finds exactly one result for "PART", and only the second bean's "party"
        // contains that text once case is ignored.
        beans.add(new SearchBean(0, "sale,red;home templates"));
        beans.add(new SearchBean(1, "party,green;home templates"));
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putParcelableArrayListExtra("searchBeans", beans);
        return intent;
    }

    /** Waits until the search has finished (its ring stops; a result is tappable only then) with count results. */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        // The ring is looked up from the root view because it sits outside the RecyclerView.
        RotateLoading ring = list.getRootView().findViewById(R.id.search_loading);
        // Up to 200 rounds of 50 ms, about 10 s. Looping until both the count matches and the ring
        // has stopped matters, because a matching count can arrive while the ring still spins and
        // results are not yet tappable. The last idle flushes anything posted after the final
        // check.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != count || ring.isStart()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFindsTemplatesByTagSubstring() throws Exception {
        Intent intent = searchIntent(org.robolectric.RuntimeEnvironment.getApplication());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.search_edit_text);
        RecyclerView results = search.findViewById(R.id.search_results);

        // Upper-case "PART" still matches "party", so the count of 1 shows that the match ignores
        // case.
        input.setText("PART");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(results, 1);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_no_result_container).getVisibility());

        // "nothing" is contained in neither bean's text, so an empty result is expected.
        input.setText("nothing");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The lists are cleared at once; the worker thread posts the empty result later.
        View noResult = search.findViewById(R.id.search_no_result_container);
        // Waits at most 50 rounds of 50 ms for the worker's empty result to show the no-result
        // view.
        for (int i = 0; i < 50 && noResult.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());
    }

    /** Typing shows the field's Clear with its word; a tap on it empties the field and both go. */
    @Test
    public void theClearWordShowsAndHidesWithItsButton() throws Exception {
        Intent intent = searchIntent(org.robolectric.RuntimeEnvironment.getApplication());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.search_edit_text);
        input.setText("par");
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(search, 50);
        // The word check scans the whole decor view, so it finds "Clear" wherever it is drawn on
        // screen.
        assertTrue("the clear shows no word", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(search.getWindow().getDecorView(), "Clear"));
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(search.findViewById(R.id.search_clear));
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(search, 50);
        // An empty string confirms the tap cleared the field, before the check that the word is
        // gone.
        assertEquals("", input.getText().toString());
        assertTrue("the word Clear stays with no clear", !com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(search.getWindow().getDecorView(), "Clear"));
    }

    @Test
    public void tagPickingReturnsTheTagWithResult886() throws Exception {
        Intent intent = searchIntent(org.robolectric.RuntimeEnvironment.getApplication());
        // With isGraspTag set, a tag tap finishes the screen with result 886 and the tag in the
        // "tag" extra instead of running a search.
        intent.putExtra("isGraspTag", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        search.onTagClick("Festival");
        assertTrue(search.isFinishing());
        assertEquals(886, shadowOf(search).getResultCode());
        assertEquals("Festival", shadowOf(search).getResultIntent().getStringExtra("tag"));
    }

    /** A found template opens in the collage editor and the search closes. */
    @Test
    public void aResultOpensTheTemplateInTheEditor() throws Exception {
        Intent intent = searchIntent(org.robolectric.RuntimeEnvironment.getApplication());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.search_edit_text);
        RecyclerView results = search.findViewById(R.id.search_results);
        input.setText("party");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(results, 1);
        // Measuring and laying out at 1080x1920 creates the view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);

        // The card bounces for 0.4 s, then the template opens; a busy machine may take longer.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.template_image).performClick();
        Intent open = null;
        // Each round advances the looper clock by 100 ms so the 0.4 s bounce can finish, then
        // sleeps 50 ms of real time for other threads; the loop gives up after 200 rounds.
        for (int i = 0; i < 200 && open == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            open = shadowOf(search).getNextStartedActivity();
            // Once the intent is found, the zero sleep skips the wait.
            Thread.sleep(open == null ? 50 : 0);
        }
        // The URL, flag and ratio extras come from the green_party entry in the copied
        // templates.json.
        assertEquals(com.telvivo.photolib.collage.PuzzleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://assets.example/template_json/thumb/green_party.png", open.getStringExtra("previewImage_url"));
        assertEquals("Home Templates", open.getStringExtra("flag"));
        // green_party is the second template of the list: the editor gets its index plus one.
        assertEquals(2, open.getIntExtra("position", 0));
        // 0.5625 is 9/16, the same as 1080/1920.
        assertEquals(0.5625f, open.getFloatExtra("ratio", 0), 0.001f);
        assertTrue(search.isFinishing());
    }
}
