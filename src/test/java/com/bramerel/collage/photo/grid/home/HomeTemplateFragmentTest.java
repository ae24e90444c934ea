/*
 * Robolectric tests of the Templates tab on MainActivity's home screen. They cover the list the
 * server serves and its cached json, test mode, and the tab's exits to search, payment, a
 * category's "More" and a template preview. They also cover the Free and PRO badges, the rating
 * prompt on the fifth tap, and old preview adapters being let go when rows rebind. templatesList
 * waits until the list has rows and lays it out at 1080x1920. first, collect, collectBadges and
 * collectPreviews then walk the laid-out view tree depth-first.
 */
package com.bramerel.collage.photo.grid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.bramerel.collage.photo.grid.ShowTemplateActivity;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.payment.NewPayActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import poster.maker.art.design.R;
import standin.server.StandInServer;
import standin.server.StandInHosts;

/**
 * Only the test-mode test resets the static AppSettings.mode, in its own finally block.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTemplateFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void templatesTabListsWhatTheServerServes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_template);
        // Up to 100 rounds of idle followed by a 100 ms sleep, about 10 s, for the list to load
        // off the main thread.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list is cached for the search screen and later launches.
        assertTrue(new File(main.getExternalFilesDir("templateJson"), "templates.json").exists());
        // The first group (social media) shows one row per category: 14.
        assertEquals(14, list.getAdapter().getItemCount());
        // EXACTLY specs fix the list at 1080x1920, so the visible rows are bound and their texts
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        // Gathers the text of every TextView in the laid-out rows, so titles and "More" buttons
        // can both be found.
        collect(list, titles);
        assertTrue(titles.contains("WhatsApp Story"));
        assertTrue(titles.contains("More"));
    }

    /** Test mode (5, set in the settings screen) lists the test templates from the storage host instead. */
    @Test
    public void testModeListsTheTestTemplates() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("usermode", 5).apply();
        // The finally block resets the static mode even when an assertion fails, so later tests
        // start in mode 1.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = main.findViewById(R.id.recycler_template);
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            File tests = new File(main.getExternalFilesDir("templateJson"), "test_templates.json");
            // In test mode the test list is cached as test_templates.json, and it holds the
            // "test_navy" entry.
            assertTrue(new String(java.nio.file.Files.readAllBytes(tests.toPath()), java.nio.charset.StandardCharsets.UTF_8).contains("test_navy"));
            assertFalse(new File(main.getExternalFilesDir("templateJson"), "templates.json").exists());
            // The test list still yields 14 rows for the first group.
            assertEquals(14, list.getAdapter().getItemCount());
        } finally {
            com.telvivo.photolib.util.AppSettings.mode = 1;
        }
    }

    /** The tab's ways out: the search bar, the crown, a row's "More", and a template preview. */
    @Test
    public void searchBarCrownMoreAndAPreviewOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = templatesList(main);

        main.findViewById(R.id.template_searchBar).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the template beans it searches over, and the list is not empty.
        assertFalse(search.getParcelableArrayListExtra("searchBeans").isEmpty());

        // The store answers unpaid, so the crown opens the payment page.
        main.findViewById(R.id.show_payment).performClick();
        assertEquals(NewPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // first skips views that are not VISIBLE, so this is the first shown "More" in the list.
        first(list, R.id.poster_home_more_text).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowTemplateActivity.class.getName(), more.getComponent().getClassName());
        // The flag can carry a line break, which is removed before comparing.
        assertEquals("WhatsApp Story", more.getStringExtra("flag").replace("\n", ""));

        // A preview bounces, then opens the template in the collage editor.
        first(list, R.id.preview_image).performClick();
        // 600 ms of looper time lets the bounce finish and the delayed launch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), open.getComponent().getClassName());
        // The defaults are the opposite of the expected values, so these checks fail if an extra
        // is missing.
        assertFalse(open.getBooleanExtra("isRecovering", true));
        assertFalse(open.getBooleanExtra("isFromMyDesign", true));
        assertTrue(open.getStringExtra("previewImage_url"), open.getStringExtra("previewImage_url").startsWith("http"));
        // With a default of 0, this passes only if a positive ratio is actually sent.
        assertTrue(open.getFloatExtra("ratio", 0) > 0);
    }

    /** An unpaid user sees a badge on each preview: Free on free templates, PRO on PRO ones. */
    @Test
    public void previewsShowFreeAndProBadgesToAnUnpaidUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> badges = new ArrayList<>();
        // Only laid-out, visible badges with a drawable are counted.
        collectBadges(templatesList(main), badges);
        assertTrue(badges.toString(), badges.contains(R.drawable.free));
        assertTrue(badges.toString(), badges.contains(R.drawable.pro_sign));
    }

    /**
     * The fifth template tap, ten minutes after the last prompt, asks for a rating instead of
     * opening; "rate" opens the store page, and a user who stays there 10 s or more counts as rated
     * and is not asked again.
     */
    @Test
    public void fifthTapAfterTenMinutesAsksForARatingUntilRated() throws Exception {
        android.content.SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // A count of 4 makes the next tap the fifth, and 11 minutes ago is past the ten-minute
        // gap.
        sp.edit().putInt("rate_clickNum_5", 4).putLong("ten_minutes", System.currentTimeMillis() - 11 * 60 * 1000L).apply();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = templatesList(main);

        first(list, R.id.preview_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // No activity is started; the tap shows the rating dialog instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Showing the prompt sets the tap count back to 0.
        assertEquals(0, sp.getInt("rate_clickNum_5", -1));

        rate.findViewById(R.id.dialog_rate_star).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store page is opened for this app's own package id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + main.getPackageName()));
        // Back from the store after 10 s or more: rated, so the next tap opens the template.
        sp.edit().putLong("is_two_minutes", System.currentTimeMillis() - 11000).apply();
        // The resume after the store visit is when the time spent there is checked.
        controller.pause().resume();
        assertTrue(sp.getBoolean("is_rated", false));
        Thread.sleep(1600); // taps within 1.5 s of the last one are ignored
        first(list, R.id.preview_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once rated, a tap opens the template instead of prompting again.
        assertEquals(PuzzleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another group rebinds the rows: a previews list that gets new previews lets go of the old ones. */
    @Test
    public void aReboundRowLetsGoOfItsOldPreviews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = templatesList(main);
        // Maps each preview list to the adapter it holds before the switch, so a swap can be
        // detected later.
        java.util.Map<RecyclerView, RecyclerView.Adapter> before = new java.util.HashMap<>();
        collectPreviews(list, before);
        first(list, R.id.market_btn).performClick();
        // Called again to wait for and lay out the rows of the newly chosen group.
        templatesList(main);

        int rebound = 0;
        for (java.util.Map.Entry<RecyclerView, RecyclerView.Adapter> e : before.entrySet()) {
            // Lists that kept their adapter were not rebound and are skipped.
            if (e.getKey().getAdapter() == e.getValue()) continue;
            rebound++;
            // RecyclerView observes its adapter while attached, so an old adapter with no
            // observers has been released.
            assertFalse(e.getValue().hasObservers());
        }
        // Requires at least one rebound row, so the loop above checked something.
        assertTrue(rebound > 0);
    }

    /** The tab's rows once the served list is in, laid out on a 1080x1920 screen. */
    private static RecyclerView templatesList(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recycler_template);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Depth-first, it returns the first view in pre-order with the id that is VISIBLE, skipping
     * hidden copies in other rows.
     */
    private static View first(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectBadges(View v, List<Integer> out) {
        // A width above 0 limits this to badges that were laid out, and getCreatedFromResId gives
        // the drawable resource each one shows.
        if (v.getId() == R.id.isPro_image && v.getVisibility() == View.VISIBLE && v.getWidth() > 0
                && ((android.widget.ImageView) v).getDrawable() != null) {
            out.add(shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectBadges(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void collectPreviews(View v, java.util.Map<RecyclerView, RecyclerView.Adapter> out) {
        // Records each preview list with its current adapter, which may be null.
        if (v.getId() == R.id.poster_home_preview_list) out.put((RecyclerView) v, ((RecyclerView) v).getAdapter());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectPreviews(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void collect(View v, List<String> out) {
        // Buttons are TextViews too, so their labels are collected along with the titles.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
