/*
 * Drives the saved-works gallery under Robolectric against FakeMediaStore. Before each test, three
 * PNG works are written and given rows with fixed date_added values; each test launches the
 * activity and polls the grid adapter, idling the main looper, until the expected items appear.
 * The grid's items mix date rows (type 0) and photos (type 1), and the helpers find the pager's
 * pages by adapter type and lay them out at a fixed size so view holders exist. Static state in
 * ProductionLauncher, SelectedPaths and the default time zone is reset after each test so it
 * cannot carry into the next.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.PhotoPickActivity;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.database.DatabaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.SelectedPaths;
import com.image.singleselector.file.ProductionLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The gallery of saved works, started as the story editors and ProductionLauncher start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {
    /** 2021-03-05 12:00 and 2021-03-07 12:00 UTC, in seconds as MediaStore keeps date_added. */
    private static final long MARCH_5 = 1614945600L;
    /**
     * Two days apart, so these works fall under two different date rows.
     */
    private static final long MARCH_7 = 1615118400L;

    private FakeMediaStore mediaStore;
    /**
     * Absolute paths from saveWork; the grid lists them newest first as newer, camera, older.
     */
    private String older;
    private String newer;
    private String camera;

    /**
     * Read when the test instance is built, before savedWorks replaces the default, so
     * clearStatics can put it back.
     */
    private final TimeZone machineZone = TimeZone.getDefault();

    @Before
    public void savedWorks() throws Exception {
        // The date rows are local dates: the noon-UTC dates above, read in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Installed first because saveWork inserts its rows through it.
        mediaStore = FakeMediaStore.install();
        File root = Environment.getExternalStorageDirectory();
        older = saveWork(mediaStore, new File(root, "Pictures/PosterMaker/older.png"), MARCH_5);
        newer = saveWork(mediaStore, new File(root, "Pictures/PosterMaker/newer.png"), MARCH_7);
        // Sixty seconds before newer: same day, so it shares the Mar 07 date row but sorts just
        // after newer.
        camera = saveWork(mediaStore, new File(root, "DCIM/Camera/camera.png"), MARCH_7 - 60);
    }

    @After
    public void clearStatics() {
        TimeZone.setDefault(machineZone);
        // These statics outlive each activity; left filled, one test's selections, favourites or
        // cached path would appear in the next.
        ProductionLauncher.selectedImages.clear();
        ProductionLauncher.cachedPath = null;
        SelectedPaths.setSelectedPaths(new ArrayList<>());
    }

    static String saveWork(FakeMediaStore mediaStore, File file, long dateAdded) throws Exception {
        // Blue is the default colour for works that need no particular one.
        return saveWork(mediaStore, file, dateAdded, Color.BLUE);
    }

    /** A photo of one colour in the device's media store. */
    public static String saveWork(FakeMediaStore mediaStore, File file, long dateAdded, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return saveWork(mediaStore, file, dateAdded, bitmap);
    }

    /** A photo in the device's media store. */
    static String saveWork(FakeMediaStore mediaStore, File file, long dateAdded, Bitmap bitmap) throws Exception {
        // The folder may not exist yet on the test's storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        // Read after the PNG is closed, so the row's size matches the file on disk.
        row.put("_size", file.length());
        row.put("date_added", dateAdded);
        // Lands in the "images" table of the fake store.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds; each round runs queued main-looper tasks
        // so results posted by background loading are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle even when the condition already holds, so callbacks queued at that moment
        // run before the caller looks at views; a still-false condition then fails with "timed
        // out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static RecyclerView page(Activity activity, Class<?> adapterType) {
        ViewGroup pager = activity.findViewById(IdRes.viewPager);
        // Only direct children are scanned, and pages are matched by adapter class, not by their
        // position in the pager.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && adapterType.isInstance(((RecyclerView) child).getAdapter())) {
                return (RecyclerView) child;
            }
        }
        throw new AssertionError("no page for " + adapterType.getSimpleName());
    }

    static ImageAdapter grid(Activity activity) {
        return (ImageAdapter) page(activity, ImageAdapter.class).getAdapter();
    }

    /** Waits for the grid to show these paths, in this order, under their date rows. */
    static void waitForGrid(Activity activity, String... paths) throws InterruptedException {
        waitFor(() -> {
            // Null until the first load has been delivered to the adapter.
            ArrayList<Image> items = grid(activity).getItems();
            if (items == null) {
                return false;
            }
            List<String> shown = new ArrayList<>();
            for (Image item : items) {
                // Date rows are skipped, and the list comparison also checks the photos' order.
                if (item.getType() == 1) {
                    shown.add(item.getPath());
                }
            }
            return shown.equals(java.util.Arrays.asList(paths));
        });
    }

    static View row(Activity activity, Class<?> adapterType, int position) throws InterruptedException {
        RecyclerView list = page(activity, adapterType);
        waitFor(() -> {
            // Measures and lays out on every poll at 1080 by 4000 so holders get bound for
            // positions within that height; the position is an adapter position, date rows
            // included.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers a screen's photo request as the app does: the home's receiver has started
     * PhotoPickActivity, which opens this gallery in picker mode; the work at path is tapped (a null
     * path leaves with the back key), and the gallery's result goes back to PhotoPickActivity.
     */
    public static void pickForScreen(MainActivity home, String path) throws InterruptedException {
        // Runs pending main-looper work so the receiver's start of PhotoPickActivity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        PhotoPickActivity host = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        // The gallery is built from the exact intent PhotoPickActivity started for a result.
        ImageProductionActivity picker = start(gallery.intent).get();
        if (path == null) {
            picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            waitFor(() -> grid(picker).getItems() != null && paths(picker).contains(path));
            // paths keeps date rows too, so indexOf yields the adapter position row needs.
            row(picker, ImageAdapter.class, paths(picker).indexOf(path)).performClick();
        }
        // Both a tap and the back key must finish the picker before its result is passed on.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the host as its onActivityResult would get
        // them.
        shadowOf(host).receiveResult(gallery.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(host.isFinishing());
    }

    private static List<String> paths(Activity activity) {
        // Every item, date rows included, so an index here equals the adapter position.
        List<String> paths = new ArrayList<>();
        for (Image item : grid(activity).getItems()) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private static ActivityController<ImageProductionActivity> start(Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(ImageProductionActivity.class, intent).setup();
    }

    static Intent galleryIntent() {
        // No action and no extras: the plain gallery, not picker mode.
        return new Intent(RuntimeEnvironment.getApplication(), ImageProductionActivity.class);
    }

    @Test
    public void savedWorksAreListedByDateAndFolderAndATapOpensTheViewer() throws Exception {
        ImageProductionActivity activity = start(galleryIntent()).get();

        waitForGrid(activity, newer, camera, older);
        ArrayList<Image> items = grid(activity).getItems();
        // Three photos and two date rows: Mar 07 row, newer, camera, Mar 05 row, older.
        assertEquals(5, items.size());
        assertEquals(0, items.get(0).getType());
        assertEquals(0, items.get(3).getType());
        // The dates are formatted in UTC, set in savedWorks, so noon UTC stays on its own day.
        assertEquals("Mar 07 2021", ((TextView) row(activity, ImageAdapter.class, 0).findViewById(IdRes.date_text)).getText().toString());
        assertEquals("Mar 05 2021", ((TextView) row(activity, ImageAdapter.class, 3).findViewById(IdRes.date_text)).getText().toString());

        // Folders: favourites, all, gallery, then one per folder of the saved works.
        RecyclerView folders = page(activity, FolderAdapter.class);
        // Three fixed folders plus one each for the two folders holding the works.
        assertEquals(5, folders.getAdapter().getItemCount());
        // Position 3 is the first of the per-folder entries.
        View posterMaker = row(activity, FolderAdapter.class, 3);
        assertEquals("PosterMaker", ((TextView) posterMaker.findViewById(IdRes.folder_name)).getText().toString());
        posterMaker.performClick();
        // Filtered to that folder: the camera work drops out, and the grid becomes Mar 07 row,
        // newer, Mar 05 row, older.
        waitForGrid(activity, newer, older);
        assertEquals("PosterMaker", ((TextView) activity.findViewById(IdRes.titleText)).getText().toString());

        // Adapter position 3 is older.
        row(activity, ImageAdapter.class, 3).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets older's index among photos only (newer 0, older 1), not its adapter
        // position 3.
        assertEquals(1, viewer.getIntExtra("select_position", -1));
        // The viewer's list is the shown folder's photos, in grid order.
        assertEquals(java.util.Arrays.asList(newer, older), SelectedPaths.getSelectedPaths());
    }

    /**
     * A work chosen by a long press, its row dragged out of sight and back with one finger: the row
     * comes back marked, as the work is still chosen.
     */
    @Test
    public void aChosenWorkKeepsItsMarkWhenItsRowScrollsBack() throws Exception {
        // Forty more works, each one second apart on Mar 05, make the list long enough to scroll:
        // 43 photos plus two date rows give 45 items.
        for (int i = 0; i < 40; i++) {
            saveWork(mediaStore, new File(Environment.getExternalStorageDirectory(), "Pictures/PosterMaker/work" + i + ".png"), MARCH_5 + i);
        }
        ImageProductionActivity activity = start(galleryIntent()).get();
        waitFor(() -> grid(activity).getItemCount() == 45);
        RecyclerView list = page(activity, ImageAdapter.class);
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        // Position 1 is newer, the first photo under the first date row.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        first.performLongClick();
        assertEquals(View.VISIBLE, first.findViewById(IdRes.image_selected).getVisibility());

        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        // The finger goes down 10 px above the list's bottom edge.
        float y = at[1] + list.getHeight() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // part climbs 0.1 to 1.0 over the first ten moves and falls back to 0.0: at i = 10 the
            // finger is the list's height minus 20 px higher, and at i = 20 it is back at the
            // start.
            float part = (i <= 10 ? i : 20 - i) / 10f;
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y - (list.getHeight() - 20) * part, 0));
            com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 16);
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);

        // After the scroll, position 1 may be held by a different, rebound view, so its mark has
        // to come from the selection kept apart from the old view.
        View back = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, back.findViewById(IdRes.image_selected).getVisibility());
        assertEquals(View.VISIBLE, back.findViewById(IdRes.selection_mask).getVisibility());
    }

    @Test
    public void selectedWorksAreDeletedFromTheMediaStoreAndTheDisk() throws Exception {
        ImageProductionActivity activity = start(galleryIntent()).get();
        waitForGrid(activity, newer, camera, older);

        // The long press starts selection with newer; a plain tap in that mode then adds camera.
        row(activity, ImageAdapter.class, 1).performLongClick();
        row(activity, ImageAdapter.class, 2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.selectionBar).getVisibility());
        assertEquals("2 " + activity.getString(StringIds.selectedSuffix), ((TextView) activity.findViewById(IdRes.selectedCountText)).getText().toString());
        activity.findViewById(IdRes.deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Lets the dialog finish showing before its button is used.
        shadowOf(Looper.getMainLooper()).idle();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only older remains in the grid, on disk and in the store.
        waitForGrid(activity, older);
        assertFalse(new File(newer).exists());
        assertFalse(new File(camera).exists());
        assertTrue(new File(older).exists());
        List<ContentValues> rows = mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals(older, rows.get(0).getAsString("_data"));
        assertEquals(View.GONE, activity.findViewById(IdRes.selectionBar).getVisibility());
    }

    @Test
    public void favouritesAreWrittenToTheFavoriteTableAndReadBackOnTheNextRun() throws Exception {
        ActivityController<ImageProductionActivity> controller = start(galleryIntent());
        ImageProductionActivity activity = controller.get();
        waitForGrid(activity, newer, camera, older);

        // Adapter position 4 is older.
        row(activity, ImageAdapter.class, 4).performLongClick();
        activity.findViewById(IdRes.favoriteButton).performClick();
        // The in-memory favourites list is filled as well as the table.
        waitFor(() -> ProductionLauncher.selectedImages.size() == 1);
        // Stops the activity before the table is read directly.
        controller.pause().stop();

        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT favorite_path, favorite_time FROM favorite_table", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(older, cursor.getString(0));
            // favorite_time holds the work's date_added, not the moment it was made a favourite.
            assertEquals(MARCH_5, cursor.getLong(1));
            assertFalse(cursor.moveToNext());
        }
        // Position 0 is the favourites folder.
        View favourites = row(activity, FolderAdapter.class, 0);
        assertEquals(activity.getString(StringIds.folder_selected), ((TextView) favourites.findViewById(IdRes.folder_name)).getText().toString());
        favourites.performClick();
        waitForGrid(activity, older);
        controller.destroy();

        // The next run of the app starts with no favourites in memory and reads the table.
        ProductionLauncher.selectedImages.clear();
        // Cleared along with the list, as on a fresh process, so nothing is left in memory from
        // the first run.
        ProductionLauncher.favoritesRead = false;
        ImageProductionActivity nextRun = start(galleryIntent()).get();
        waitForGrid(nextRun, newer, camera, older);
        row(nextRun, FolderAdapter.class, 0).performClick();
        waitForGrid(nextRun, older);
    }

    @Test
    public void pickerModeReturnsTheTappedPath() throws Exception {
        // As the story editors start it for a photo slot.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("select_picture_path", true).putBoolean("from_homepage_edit", true).apply();
        ImageProductionActivity activity = start(galleryIntent()).get();
        waitForGrid(activity, newer, camera, older);

        // Adapter position 2 is camera.
        row(activity, ImageAdapter.class, 2).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(camera, shadowOf(activity).getResultIntent().getStringExtra("path"));
        // In picker mode a tap returns the path instead of opening the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The default read here is true, so false shows the activity wrote false rather than
        // leaving the key unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("select_picture_path", true));

        // Another app's PICK gets the MediaStore row of the tapped work.
        ImageProductionActivity pick = start(galleryIntent().setAction(Intent.ACTION_PICK)).get();
        waitForGrid(pick, newer, camera, older);

        // Adapter position 4 is older.
        row(pick, ImageAdapter.class, 4).performClick();

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Row 0 is older's, since savedWorks inserted it first.
        long olderId = mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getAsLong("_id");
        assertEquals("content://media/external/images/media/" + olderId, shadowOf(pick).getResultIntent().getData().toString());
    }

    @Test
    public void shareSendsOnlyTheSelectedWorksStillOnDisk() throws Exception {
        ImageProductionActivity activity = start(galleryIntent()).get();
        waitForGrid(activity, newer, camera, older);
        row(activity, ImageAdapter.class, 1).performLongClick();
        // Position 4 is older, added to the selection begun on newer.
        row(activity, ImageAdapter.class, 4).performClick();
        // Removed by another app after the list was loaded.
        assertTrue(new File(newer).delete());

        activity.findViewById(IdRes.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<android.net.Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        long olderId = mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getAsLong("_id");
        // Only older's Uri: newer's file is gone, so it is left out of the share.
        assertEquals(java.util.Collections.singletonList(android.net.Uri.parse("content://media/external/images/media/" + olderId)), streams);

        // With no selected file left, nothing is shared.
        assertTrue(new File(older).delete());
        // Past the buttons' 500 ms debounce, by the real clock.
        Thread.sleep(600);
        activity.findViewById(IdRes.shareButton).performClick();
        // No chooser this time.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsASelectedVideoByItsMediaStoreRow() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/PosterMaker/poster.mp4");
        video.getParentFile().mkdirs();
        // Gives the file content so it exists; what it holds does not matter.
        java.nio.file.Files.write(video.toPath(), "saved video".getBytes("US-ASCII"));
        ContentValues row = new ContentValues();
        row.put("_data", video.getAbsolutePath());
        row.put("_display_name", video.getName());
        row.put("date_added", MARCH_7);
        row.put("duration", 125000L);
        // The id is taken from the returned Uri; with the shared counter it follows the three
        // image rows.
        String id = mediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row).getLastPathSegment();
        ImageProductionActivity activity = start(galleryIntent()).get();
        // The default view still lists only the three images.
        waitForGrid(activity, newer, camera, older);
        // Folder position 2 lists the video.
        row(activity, FolderAdapter.class, 2).performClick();
        waitForGrid(activity, video.getAbsolutePath());
        // Position 1 is the video, after its date row.
        row(activity, ImageAdapter.class, 1).performLongClick();

        activity.findViewById(IdRes.shareButton).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<android.net.Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A video is shared by its video-table Uri, not the images one.
        assertEquals(java.util.Collections.singletonList(android.net.Uri.parse("content://media/external/video/media/" + id)), streams);
    }
}
