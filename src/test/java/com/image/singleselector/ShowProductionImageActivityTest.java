/*
 * Drives the saved-works viewer through Robolectric the way a user reaches it: each test builds
 * the gallery activity over a fake media store, taps a grid row, and starts the viewer with the
 * exact Intent the gallery recorded. The @Before seeds three works with distinct date_added
 * values, and the helpers borrowed from ImageProductionActivityTest wait for the grid to list them
 * in that date order. Assertions then read back what the viewer did: the chooser Intent from the
 * share button, the favourite table in the app database, the media store rows and files left after
 * a delete, and the activities started next. Static selection state in ProductionLauncher and
 * SelectedPaths is reset after every test so one test's selection cannot leak into the next.
 */
package com.image.singleselector;

import static com.image.singleselector.ImageProductionActivityTest.galleryIntent;
import static com.image.singleselector.ImageProductionActivityTest.row;
import static com.image.singleselector.ImageProductionActivityTest.saveWork;
import static com.image.singleselector.ImageProductionActivityTest.waitForGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.ImageResultHelper;
import com.bramerel.clipboard.ClipboardActivityTest;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.database.DatabaseHelper;
import com.image.singleselector.entry.SelectedPaths;
import com.image.singleselector.file.ProductionLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The full-screen viewer, opened by a tap in the gallery of saved works.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {
    /**
     * Replaces the media provider for the test; its rows are read and edited directly to set up or
     * check what the gallery lists.
     */
    private FakeMediaStore mediaStore;
    /**
     * Absolute paths returned by saveWork for the three seeded works; tests compare them with
     * Intent extras, database rows and _data columns.
     */
    private String older;
    private String newer;
    private String camera;

    @Before
    public void savedWorks() throws Exception {
        mediaStore = FakeMediaStore.install();
        File root = Environment.getExternalStorageDirectory();
        // The date_added values set the order: newer (1615118400) is 60 s after camera
        // (1615118340), and older (1614945600) precedes both, so the grid lists newer, camera,
        // older.
        older = saveWork(mediaStore, new File(root, "Pictures/PosterMaker/older.png"), 1614945600L);
        newer = saveWork(mediaStore, new File(root, "Pictures/PosterMaker/newer.png"), 1615118400L);
        // A work outside the Pictures/PosterMaker folder, which the grid still lists with the
        // other two.
        camera = saveWork(mediaStore, new File(root, "DCIM/Camera/camera.png"), 1615118340L);
    }

    @After
    public void clearStatics() {
        // These hold static state that outlives a test in the same JVM; clearing it keeps each
        // test starting from an empty selection.
        ProductionLauncher.selectedImages.clear();
        ProductionLauncher.cachedPath = null;
        SelectedPaths.setSelectedPaths(new ArrayList<>());
    }

    /** Taps the grid row at this position and opens the viewer with the Intent the gallery sent. */
    private ActivityController<ShowProductionImageActivity> openFromGallery(int row) throws Exception {
        ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent()).setup().get();
        // Blocks until the grid shows the three works in this order, so the row index clicked next
        // maps to a known work.
        waitForGrid(gallery, newer, camera, older);
        // Row numbers are not work indexes: row 0 is not a work, row 2 opens camera and row 4
        // opens older.
        row(gallery, ImageAdapter.class, row).performClick();
        // Robolectric only records the gallery's startActivity; the viewer is built from that
        // recorded Intent so it gets the same extras.
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        ActivityController<ShowProductionImageActivity> controller = Robolectric.buildActivity(ShowProductionImageActivity.class, viewer).setup();
        // Runs the viewer's posted main-thread work so its pages are bound before the test
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The buttons drop a tap within 1 s of the last one, by the real clock. */
    private static void pastDebounce() throws InterruptedException {
        // Sleeps 1100 ms, 100 ms past the 1 s window, because the debounce reads the wall clock,
        // which idling the Robolectric looper does not advance.
        Thread.sleep(1100);
    }

    private Uri mediaUri(String path) {
        for (ContentValues row : mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if (path.equals(row.getAsString("_data"))) {
                return Uri.parse("content://media/external/images/media/" + row.getAsLong("_id"));
            }
        }
        throw new AssertionError("no row for " + path);
    }

    /** Shares the page on show and returns the stream the chooser was given. */
    private static Uri sharedImage(ShowProductionImageActivity viewer) throws InterruptedException {
        // Waits out the debounce first so the share tap is not dropped after an earlier button
        // tap.
        pastDebounce();
        viewer.findViewById(ViewIds.ID_SHARE_BUTTON).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND Intent in EXTRA_INTENT; the shared file is that
        // inner Intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static int favouriteIcon(ShowProductionImageActivity viewer) {
        // Reads back which drawable resource the icon was created from, so the favourite state is
        // checked without comparing bitmaps.
        return shadowOf(((ImageView) viewer.findViewById(ViewIds.ID_FAVORITE_ICON)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTappedWorkSharesItAndTogglesItsFavourite() throws Exception {
        // Row 2 is camera, the second work in date order, so the viewer opens on page 1.
        ActivityController<ShowProductionImageActivity> controller = openFromGallery(2);
        ShowProductionImageActivity viewer = controller.get();
        // With no swipe, the loading dialog is gone and the tapped work (page 1) is shown whole.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(viewer.progressDialog.isShowing());
        assertEquals(1f, viewer.recyclerView.getAlpha(), 0f);
        assertEquals(1, ((LinearLayoutManager) viewer.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        // Sharing sends camera's media store Uri, which ties the page on show to the tapped row.
        assertEquals(mediaUri(camera), sharedImage(viewer));

        pastDebounce();
        viewer.findViewById(ViewIds.ID_FAVORITE_BUTTON).performClick();
        assertEquals(DrawableRes.favoriteOn, favouriteIcon(viewer));
        // The table is queried only after pause and stop, the lifecycle point at which the
        // favourite is expected to be stored.
        controller.pause().stop();
        try (Cursor cursor = DatabaseHelper.getInstance(viewer).getReadableDatabase()
                .rawQuery("SELECT favorite_path, favorite_time FROM favorite_table", null)) {
            assertTrue(cursor.moveToFirst());
            // Exactly one row: the favourited path with its date_added (1615118340) as
            // favorite_time, not the time of the tap.
            assertEquals(camera, cursor.getString(0));
            assertEquals(1615118340L, cursor.getLong(1));
            assertFalse(cursor.moveToNext());
        }

        // Restart brings the same activity instance back, so the next tap toggles the favourite
        // just saved.
        controller.restart().resume();
        pastDebounce();
        viewer.findViewById(ViewIds.ID_FAVORITE_BUTTON).performClick();
        assertEquals(DrawableRes.favoriteOff, favouriteIcon(viewer));
        // Turning the only favourite off leaves ProductionLauncher.selectedImages empty as well.
        assertTrue(ProductionLauncher.selectedImages.isEmpty());
        // The removed last favourite is gone from the table too.
        controller.pause().stop();
        try (Cursor cursor = DatabaseHelper.getInstance(viewer).getReadableDatabase()
                .rawQuery("SELECT favorite_path FROM favorite_table", null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    /** A page shows the whole work, fitted to it: all three stripes of a 160x90 work. */
    @Test
    public void aPageShowsTheWholeWork() throws Exception {
        // A 160x90 bitmap split into three vertical stripes about 53.3 px wide (160/3), drawn with
        // float edges so they cover the width with no gap.
        Bitmap stripes = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stripes);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(160 * i / 3f, 0, 160 * (i + 1) / 3f, 90, paint);
        }
        // Removes the three seeded works so the stripes work is the only one: grid row 1 and
        // viewer page 0.
        mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).clear();
        String work = saveWork(mediaStore, new File(Environment.getExternalStorageDirectory(), "Pictures/PosterMaker/stripes.png"), 1615200000L, stripes);
        ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent()).setup().get();
        waitForGrid(gallery, work);
        row(gallery, ImageAdapter.class, 1).performClick();
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();

        // Page 0's preview image view, drawn to a bitmap below.
        View page = viewer.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(IdRes.preview_image);
        // The three stripes show in equal parts.
        ImageProductionActivityTest.waitFor(() -> {
            Bitmap shown = ClipboardActivityTest.draw(page);
            int green = ClipboardActivityTest.count(shown, Color.GREEN);
            // Red and blue must each be within a tenth of the green count; a crop to a narrower
            // shape would trim the outer stripes and fail this, and green > 0 rules out a blank
            // drawing.
            return green > 0 && Math.abs(ClipboardActivityTest.count(shown, Color.RED) - green) < green / 10
                    && Math.abs(ClipboardActivityTest.count(shown, Color.BLUE) - green) < green / 10;
        });
    }

    @Test
    public void editOpensThePhotoEditorAndTheEditedWorkComesBackFirst() throws Exception {
        // Row 4 opens the older work, as the file_path extra checked below confirms.
        ShowProductionImageActivity viewer = openFromGallery(4).get();

        pastDebounce();
        viewer.findViewById(ViewIds.ID_EDIT_BUTTON).performClick();

        // The editor is started for a result, so the viewer gets the edited path back through its
        // result callback.
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the plain file path of the page on show and the origin tag
        // single_image_to_edit.
        assertEquals(older, edit.getStringExtra("file_path"));
        assertEquals("single_image_to_edit", edit.getStringExtra("image_from_where"));

        // The editor hands its saved image back as it does on leaving.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).create().get();
        // The edited work gets a later date_added (1615200000) than every seeded work, so it sorts
        // first.
        String edited = saveWork(mediaStore, new File(Environment.getExternalStorageDirectory(), "Pictures/PosterMaker/edited.png"), 1615200000L);
        ImageResultHelper.finishWithImageResult(editor, edited);
        // Delivers the editor's result code and Intent to the viewer as the framework would when
        // the editor finishes.
        shadowOf(viewer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Lets the viewer reload its pages before the share below reports the page on show.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertFalse(viewer.isFinishing());
        // The viewer stays open and now shows the edited work, so the share carries its Uri.
        assertEquals(mediaUri(edited), sharedImage(viewer));
    }

    @Test
    public void deleteRemovesTheWorkAndShowsTheNext() throws Exception {
        ShowProductionImageActivity viewer = openFromGallery(2).get();

        pastDebounce();
        // The more button opens a confirmation dialog; deletion starts only from its positive
        // button.
        viewer.findViewById(ViewIds.ID_MORE_BUTTON).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Runs pending main-thread work so the dialog is shown before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete completes asynchronously; the test waits until the file is gone and
        // hasDeleted is set.
        ImageProductionActivityTest.waitFor(() -> !new File(camera).exists() && viewer.hasDeleted);

        // Two of the three rows remain: only camera's row is removed.
        assertEquals(2, mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        assertFalse(viewer.isFinishing());
        // With camera gone from page 1, older moves into page 1 and is the page on show.
        assertEquals(mediaUri(older), sharedImage(viewer));
    }

    @Test
    public void deletingTheLastWorkClosesTheViewerAndReopensTheGallery() throws Exception {
        // Keeps only older's row so the viewer opens with a single page.
        mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).removeIf(row -> !older.equals(row.getAsString("_data")));
        ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent()).setup().get();
        waitForGrid(gallery, older);
        row(gallery, ImageAdapter.class, 1).performClick();
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();

        pastDebounce();
        viewer.findViewById(ViewIds.ID_MORE_BUTTON).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no page left the viewer finishes itself rather than show an empty pager.
        ImageProductionActivityTest.waitFor(viewer::isFinishing);

        assertFalse(new File(older).exists());
        assertTrue(mediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        // The gallery that opened the viewer is finished too, and the viewer starts a fresh
        // gallery activity.
        assertTrue(gallery.isFinishing());
        Intent reopened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), reopened.getComponent().getClassName());
    }

    @Test
    public void aSavedVideoIsListedInTheGalleryFolderAndPlaysFromTheViewer() throws Exception {
        // As ImageCopier.saveVideoToAlbum leaves it: a row in the video table.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/PosterMaker/poster.mp4");
        // Writes known bytes so each shared stream can be compared byte for byte.
        video.getParentFile().mkdirs();
        byte[] bytes = "saved video".getBytes("US-ASCII");
        Files.write(video.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put("_data", video.getAbsolutePath());
        row.put("_display_name", video.getName());
        row.put("date_added", 1615200000L);
        // The row goes into the video table, not the image table; duration is in milliseconds.
        row.put("duration", 125000L);
        mediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent()).setup().get();
        waitForGrid(gallery, newer, camera, older);

        // Folder row 2 carries the folder_gallery label; tapping it switches the grid to that
        // folder, whose only entry is the video at row 1.
        View folder = row(gallery, FolderAdapter.class, 2);
        assertEquals(gallery.getString(StringIds.folder_gallery), ((TextView) folder.findViewById(IdRes.folder_name)).getText().toString());
        folder.performClick();
        waitForGrid(gallery, video.getAbsolutePath());
        row(gallery, ImageAdapter.class, 1).performClick();
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView pages = viewer.findViewById(ViewIds.ID_RECYCLER_VIEW);
        // Measuring and laying out the pager at 1080x1920 makes the view holder for page 0 exist
        // for the lookup below.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        View play = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(IdRes.video_icon);
        // A video page shows the play icon; tapping it starts VideoActivity with the file path in
        // saved_media_file.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), player.getStringExtra("saved_media_file"));

        // The share hands a FileProvider Uri that opens to the video's bytes.
        try (InputStream shared = viewer.getContentResolver().openInputStream(sharedImage(viewer))) {
            assertArrayEquals(bytes, shared.readAllBytes());
        }

        // One app's share button sends it as a video too.
        pastDebounce();
        // This button targets one app by package and must still send type video/mp4, with a stream
        // that reads back the same bytes.
        viewer.findViewById(ViewIds.ID_WHATSAPP_BUTTON).performClick();
        Intent toApp = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toApp.getPackage());
        assertEquals("video/mp4", toApp.getType());
        try (InputStream shared = viewer.getContentResolver().openInputStream(toApp.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(bytes, shared.readAllBytes());
        }
    }
}
