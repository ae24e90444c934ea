/*
 * Each test builds a fresh PhotoGridAdapter over the folder tree that setUp writes under the app's
 * external files dir, binds one folder row by hand, then binds every cell of that row's inner grid
 * and idles the main looper. No RecyclerView scrolls here: the test calls createViewHolder and
 * bindViewHolder itself, in the order a list would. Cell clicks reach a listener that turns each
 * call into a string in clicks, so assertions compare folder, file name and index. Folders are
 * made before any row is bound, except in the test that checks a row waiting for its folder.
 */
package com.telvivo.photolib.collage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The element panel's material grid (MaterialFragment's thumbnail list): one row per folder, its
 * files in number order, the PRO lock of unpaid users, and the click that starts an item's load.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridAdapterTest {
    private FragmentActivity activity;
    private File materialDir;
    /**
     * Each listener call appends one entry; JUnit makes a new test instance per method, so the
     * list starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each subfolder here stands for one folder name passed to the adapter, so "Cute" and
        // "Neon" must match the names in newAdapter.
        materialDir = new File(activity.getExternalFilesDir(null), "pz_materials");
        // 10 stickers named out of number order, and a PRO folder of 3
        makeFolder("Cute", "cute_10.png", "cute_2.png", "cute_1.png", "cute_3.png", "cute_4.png",
                "cute_5.png", "cute_6.png", "cute_7.png", "cute_8.png", "cute_9.png");
        makeFolder("Neon", "neon_1.png", "neon_2.png", "neon_3.png");
    }

    private void makeFolder(String name, String... files) throws Exception {
        File dir = new File(materialDir, name);
        // mkdirs returns false for a folder that already exists; the isDirectory check lets
        // makeFolder run on an existing folder without failing.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        for (String file : files) {
            // The files are empty; the tests check names, order, locks and clicks, not images.
            assertTrue(new File(dir, file).createNewFile());
        }
    }

    /** Binds the folder row at folderIndex and every cell of its grid, as the list does. */
    private List<View> bindFolder(PhotoGridAdapter adapter, int folderIndex) {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        PhotoGridAdapter.FolderViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, folderIndex);
        RecyclerView grid = row.itemView.findViewById(ViewIds.folderGrid);
        RecyclerView.Adapter cells = grid.getAdapter();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < cells.getItemCount(); i++) {
            // The inner grid is bound the same way, one holder per item, so every cell exists even
            // if it would be off screen.
            RecyclerView.ViewHolder cell = cells.createViewHolder(grid, 0);
            cells.bindViewHolder(cell, i);
            views.add(cell.itemView);
        }
        // Runs work that binding posted to the main thread before the cells are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return views;
    }

    private PhotoGridAdapter newAdapter() {
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, materialDir, (byte) 4,
                new String[]{"Cute", "Neon"}, new ArrayList<>(Arrays.asList((byte) 1, (byte) 1)));
        // Each callback tags its string differently, so a test can tell which one fired; these
        // tests only assert on onImageClick's format.
        adapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onImageClick(RotateLoading loadingView, String folderName, String fileName, int index, boolean isEdit) {
                // For example, cell 1 of Cute gives "Cute/cute_2.png@1".
                clicks.add(folderName + "/" + fileName + "@" + index + (isEdit ? " edit" : ""));
            }

            @Override
            public void onLayerImageClick(RotateLoading loadingView, String folderName, String fileName, int index, boolean isEdit) {
                clicks.add("layer " + folderName + "/" + fileName);
            }

            @Override
            public void onLockableImageClick(RotateLoading loadingView, String folderName, String fileName, int index, boolean flag, boolean isPurchased) {
                clicks.add("lockable " + folderName + "/" + fileName);
            }
        });
        return adapter;
    }

    private static boolean locked(View cell) {
        return cell.findViewById(ViewIds.imageLock).getVisibility() == View.VISIBLE;
    }

    @Test
    public void clickingACellStartsItsLoadWithTheSortedFileName() {
        List<View> cells = bindFolder(newAdapter(), 0);
        assertEquals(10, cells.size());

        cells.get(1).performClick();
        // Files sort by their number, cute_1 to cute_10, so index 1 is cute_2 and index 9 is
        // cute_10; a plain text sort would put cute_10 at index 1.
        assertEquals(Arrays.asList("Cute/cute_2.png@1"), clicks);
        RotateLoading first = cells.get(1).findViewById(ViewIds.imageLoading);
        assertTrue(first.isStart());

        // a second pick while the first still loads cancels the downloads and stops the first spinner
        cells.get(9).performClick();
        assertEquals("Cute/cute_10.png@9", clicks.get(1));
        assertFalse(first.isStart());
        assertTrue(((RotateLoading) cells.get(9).findViewById(ViewIds.imageLoading)).isStart());
    }

    @Test
    public void unpaidUsersGetTheFirstEightFreeAndProFoldersLocked() {
        List<View> cute = bindFolder(newAdapter(), 0);
        for (int i = 0; i < cute.size(); i++) {
            // With ten cells, only 8 and 9 (cute_9 and cute_10) are locked.
            assertEquals("cell " + i, i >= 8, locked(cute.get(i)));
        }
        for (View cell : bindFolder(newAdapter(), 1)) {
            assertTrue(locked(cell));
        }
    }

    @Test
    public void aPaidUserSeesNoLock() {
        // commit writes at once, so the flag is set before the rows below are bound.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_sub_success", true).commit();
        for (View cell : bindFolder(newAdapter(), 0)) {
            assertFalse(locked(cell));
        }
        for (View cell : bindFolder(newAdapter(), 1)) {
            assertFalse(locked(cell));
        }
    }

    @Test
    public void aRowReusedWhileItsFolderLoadsKeepsTheFolderItNowShows() throws Exception {
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, materialDir, (byte) 4,
                new String[]{"Cute", "Later"}, new ArrayList<>(Arrays.asList((byte) 1, (byte) 1)));
        PhotoGridAdapter.FolderViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        // No "Later" folder exists at this point.
        adapter.bindViewHolder(row, 1); // not downloaded yet: the row waits for it
        adapter.bindViewHolder(row, 0); // scrolled on, the row now shows Cute
        makeFolder("Later", "later_1.png", "later_2.png");
        // Two seconds of idling lets any delayed check run after Later has been created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecyclerView grid = row.itemView.findViewById(ViewIds.folderGrid);
        // 10 is Cute's file count; Later's 2 would mean the old bind overwrote the row.
        assertEquals(10, grid.getAdapter().getItemCount());
    }
}
