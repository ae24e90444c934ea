/*
 * Drives FilterShopActivity under Robolectric against the server that StandInServer starts once
 * for the class. Tests write the "is_remove_ad" preference to choose the paid path, tap a row's
 * thumbnail or download mark, and poll the main looper until the "outside_r" preference reaches 1.
 * Then they check the unpacked LUT files. The "editor_to_filter_store" preference decides where
 * Apply goes: with it set, Apply sends a "filter_apply" broadcast and the activity finishes;
 * without it, the activity ends with result code 1 and the group id in "apply_filter". The row
 * helper lays the list out so that view holders exist.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class FilterShopActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // StandInHosts is pointed at the port that start returns, so every test in the class talks
        // to this one server.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test, so the server does not outlive the class.
        StandInServer.stop();
    }

    /**
     * Measures and lays out the list at 1080x1920 on every call. RecyclerView only creates view
     * holders for positions that are laid out, so without this findViewHolderForAdapterPosition
     * returns null. Positions 0 and 1 both fit in that height.
     */
    private static RecyclerView.ViewHolder row(FilterShopActivity activity, int position) {
        RecyclerView list = activity.findViewById(ViewIds.filter_shop_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Opened from the editor's filter page by a paid user: lists the asset's groups, downloads one, applies it. */
    @Test
    public void listsGroupsDownloadsAndAppliesOne() throws Exception {
        // Paid state, set by the test only.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_remove_ad", true).apply();
        // What FilterListFragment.openFilterStore sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterShopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so the list is already bound when the flag below
        // is written.
        ActivityController<FilterShopActivity> controller = Robolectric.buildActivity(FilterShopActivity.class, intent).setup();
        FilterShopActivity activity = controller.get();
        // Written after setup but before the Apply tap. With this flag set, Apply sends the
        // "filter_apply" broadcast and finishes the activity, as asserted at the end of this test,
        // instead of returning a result.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("editor_to_filter_store", true).apply();

        RecyclerView list = activity.findViewById(ViewIds.filter_shop_list);
        // The test expects exactly 19 groups, with "Outside Retro" first and "Black White" second.
        assertEquals(19, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = row(activity, 0);
        assertEquals("Outside Retro", ((TextView) first.itemView.findViewById(ViewIds.filterName)).getText().toString());
        assertEquals("Black White",
                ((TextView) row(activity, 1).itemView.findViewById(ViewIds.filterName)).getText().toString());

        // For a paid user, tapping the thumbnail of an undownloaded group starts its download; the
        // "outside_r" preference becomes 1 when the download is done.
        first.itemView.findViewById(ViewIds.filterThumbnail).performClick();
        File folder = new File(activity.getFilesDir(), "filter/outside_r");
        // Polls for up to 10000 ms. Idling the main looper runs posted callbacks, and the 20 ms
        // sleep lets work off the test thread go on. On timeout the assertion below fails instead
        // of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (PreferenceManager.getDefaultSharedPreferences(activity).getInt("outside_r", 0) != 1
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("outside_r", 0));
        // Every path that FilterShop.getLocalFilterPaths returns must decode to a bitmap of
        // positive width. An empty list would pass this loop, which is why one named file is
        // checked after it.
        for (String path : FilterShop.getLocalFilterPaths(activity.getFilesDir().getAbsolutePath(), "outside_r")) {
            byte[] png = java.nio.file.Files.readAllBytes(new File(path).toPath());
            Bitmap lut = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertNotNull(path, lut);
            assertTrue(lut.getWidth() > 0);
        }
        assertTrue(new File(folder, "filter_lut_outside_retro_r1.png").isFile());

        // Fetches row 0 again instead of reusing first, since the list may have rebound its holder
        // after the download.
        row(activity, 0).itemView.findViewById(ViewIds.filterApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("outside_r", FilterShopActivity.lastAppliedFilter);
        assertTrue(activity.isFinishing());
        // Takes the last broadcast, not the first, because earlier broadcasts may already be in
        // the list.
        java.util.List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("filter_apply", sent.get(sent.size() - 1).getAction());
    }

    /** Unpaid: a group that is not downloaded opens the paywall and downloads nothing. */
    @Test
    public void unpaidTapOpensPaywallWithoutDownload() throws Exception {
        // No "is_remove_ad" is written here, so the activity takes the unpaid path.
        FilterShopActivity activity = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        row(activity, 0).itemView.findViewById(ViewIds.filterThumbnail).performClick();
        // The 300 ms pause gives any download time to begin before the checks that no file
        // appeared and no "outside_r" count was stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0: the paywall broadcast must be the first one sent.
        assertEquals("show_prime_view", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(new File(activity.getFilesDir(), "filter/outside_r/filter_lut_outside_retro_r1.png").exists());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("outside_r", 0));
    }

    /** Only variants O and F wire the Prime banner and its Close; this build shows neither. */
    @Test
    public void noUnwiredPrimeBannerShows() {
        // No preference is set here. The banner view must exist, because isShown is called on it,
        // yet it must not be shown after the frame pass.
        FilterShopActivity activity = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        assertFalse("the Prime banner shows, though nothing wires its taps",
                activity.findViewById(ViewIds.prime_banner).isShown());
    }

    /** Without the editor's flag the pick goes back as the activity result. */
    @Test
    public void pickWithoutEditorFlagReturnsResult() {
        // Without "editor_to_filter_store", tapping Apply on row 1 ends the activity with result
        // code 1 and the id "blackwhite" in the result intent, rather than sending a broadcast.
        ActivityController<FilterShopActivity> controller = Robolectric.buildActivity(FilterShopActivity.class).setup();
        FilterShopActivity activity = controller.get();
        row(activity, 1).itemView.findViewById(ViewIds.filterApply).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("blackwhite", shadowOf(activity).getResultIntent().getStringExtra("apply_filter"));
    }

    /**
     * At 320x470 the row's not-downloaded and downloaded states each show their picture with their
     * word, and the word goes with its state: a tap where the download mark shows downloads the
     * group, then Apply shows and its tap applies it.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void eachStateShowsItsWordAndTheMarksTakeTheirTaps() throws Exception {
        // Paid state, set by the test only.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_remove_ad", true).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterShopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // visible() attaches the window so that isShown and the word checks see drawn views; the
        // qualifiers above give a 320x470 dp screen.
        FilterShopActivity activity = Robolectric.buildActivity(FilterShopActivity.class, intent).setup().visible().get();
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        RecyclerView list = activity.findViewById(ViewIds.filter_shop_list);
        // Before the download, row 0 must show "Download" and must not show "Apply".
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(first, "Download"));
        assertFalse("the word Apply shows with no apply picture",
                com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(first, "Apply"));

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(first.findViewById(ViewIds.filterDownload));
        // Up to 100 rounds of a 50 ms sleep plus a frame pass, stopping as soon as "outside_r"
        // reaches 1.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(activity).getInt("outside_r", 0) != 1; i++) {
            Thread.sleep(50);
            com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 50);
        }
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        // Reads the holder for position 0 again, because the row is rebound once the download
        // changes its state.
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertFalse("the word Download stays after the download",
                com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(first, "Download"));
        assertTrue(com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(first, "Apply"));

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(first.findViewById(ViewIds.filterApply));
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        // No editor flag was set, so the applied group comes back through the result intent.
        assertEquals("outside_r", shadowOf(activity).getResultIntent().getStringExtra("apply_filter"));
    }
}
