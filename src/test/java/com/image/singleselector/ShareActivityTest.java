/*
 * Starts the share screen with a saved file's path in "extra_output", backed by FakeMediaStore,
 * and checks the intents it starts. A single image or clip is shared through the row the store
 * already has for it, and a finished batch from ImageUtil through a row per page. The app button
 * targets one package, a missing file shows a toast instead, and tapping the preview opens an
 * image viewer or a video player. ImageUtil's static batch state is cleared after each test.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.imageanim.ImPicViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import poster.maker.art.design.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen the collage and story editors open after saving, with "extra_output".
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * A new store for each test; one test swaps in a DeviceMediaStore.
     */
    private FakeMediaStore media;

    @org.junit.Before
    public void mediaStore() {
        media = FakeMediaStore.install();
    }

    /** The Uri of the store's row for the file at path; the row must be there. */
    private Uri row(String path) {
        // Looks only in the images table and builds the Uri from the row's _id; a missing row
        // fails the test.
        for (ContentValues r : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if (path.equals(r.getAsString("_data"))) return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.getAsLong("_id"));
        }
        throw new AssertionError("no row for " + path);
    }

    @After
    public void clearBatch() {
        // Static batch state; left set, a later test would start in batch mode.
        ImageUtil.recentPaths.clear();
        ImageUtil.isDone = false;
    }

    private static String savePng(String name) throws Exception {
        // A 40 by 30 red PNG in the app's external files folder; it has no store row unless the
        // test inserts one.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static ShareActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("extra_output", path);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent);
        // setup takes the activity through create, start and resume before the test clicks.
        return controller.setup().get();
    }

    private static Intent sharedIntent(ShareActivity activity) {
        // Fails when nothing was started, so a skipped share does not pass silently.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareButtonSendsTheSavedImage() throws Exception {
        // Inserted first, so the saved work's row gets _id 2 rather than 1: a share that picked
        // the first row would send the wrong Uri.
        ContentValues other = new ContentValues();
        other.put("_data", savePng("other.png"));
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);
        // As on a device, the saved work has its row already, behind another photo's.
        String saved = savePng("saved.png");
        ContentValues own = new ContentValues();
        own.put("_data", saved);
        Uri savedRow = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, own);
        ShareActivity activity = start(saved);

        activity.findViewById(R.id.share_button).performClick();

        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(savedRow, stream);
        // Still two rows, so the share reused the existing row.
        assertEquals("the share adds no row", 2, media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        // No package, so the system chooser offers every app.
        assertNull(send.getPackage());
    }

    /** A device's store has no blank column: there the preview's getImageUri finds no Uri (README). */
    public static class DeviceMediaStore extends FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (projection != null && Arrays.asList(projection).contains("")) throw new IllegalArgumentException("Invalid column ");
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void shareButtonSendsTheExportedClip() throws Exception {
        // This test's store, also used by the row count at the end.
        media = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // The collage editor's MP4 export, saved to the album, has its row already, behind another clip's.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PosterMaker");
        album.mkdirs();
        ContentValues other = new ContentValues();
        other.put("_data", new File(album, "Poster_1.mp4").getPath());
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, other);
        File clip = new File(album, "Poster_2.mp4");
        // An empty file, just so the clip exists on disk.
        new FileOutputStream(clip).close();
        ContentValues own = new ContentValues();
        own.put("_data", clip.getPath());
        Uri clipRow = media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, own);
        ShareActivity activity = start(clip.getPath());

        activity.findViewById(R.id.share_button).performClick();

        Intent send = sharedIntent(activity);
        assertEquals("video/*", send.getType());
        assertEquals(clipRow, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("the share adds no row", 2, media.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void appButtonSharesToThatAppOnly() throws Exception {
        ShareActivity activity = start(savePng("saved.png"));

        // The share targets one app through the intent's package.
        activity.findViewById(R.id.whatsapp_button).performClick();

        assertEquals("com.whatsapp", sharedIntent(activity).getPackage());
    }

    @Test
    public void finishedBatchIsPagedAndSharedTogether() throws Exception {
        // The pages have no rows yet: the share adds one for each.
        ImageUtil.recentPaths.add(savePng("page1.png"));
        ImageUtil.recentPaths.add(savePng("page2.png"));
        ImageUtil.isDone = true;
        ShareActivity activity = start(ImageUtil.recentPaths.get(0));

        // In batch mode the single preview is hidden and a counter shows page 1 of 2.
        assertEquals(View.GONE, activity.findViewById(R.id.preview_image).getVisibility());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.page_counter)).getText().toString());

        activity.findViewById(R.id.share_button).performClick();

        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The streams follow recentPaths' order, and row fails if the share added no row for a
        // page.
        assertEquals(row(ImageUtil.recentPaths.get(0)), streams.get(0));
        assertEquals(row(ImageUtil.recentPaths.get(1)), streams.get(1));
    }

    @Test
    public void missingFileShowsAnErrorInsteadOfSharing() {
        // The file is never written.
        ShareActivity activity = start(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.png").getAbsolutePath());

        activity.findViewById(R.id.share_button).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The error toast stands in for the chooser.
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewOpensTheZoomViewerForImagesAndThePlayerForVideos() throws Exception {
        String image = savePng("saved.png");
        ShareActivity activity = start(image);
        assertEquals(View.GONE, activity.findViewById(R.id.video_icon).getVisibility());

        activity.findViewById(R.id.preview_image).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImPicViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, viewer.getStringExtra("image_file"));

        // Runs main-looper tasks due within the next second before the second screen starts.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Never written; only the path is given to the screen.
        String video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4").getAbsolutePath();
        ShareActivity videoShare = start(video);
        assertEquals(View.VISIBLE, videoShare.findViewById(R.id.video_icon).getVisibility());

        videoShare.findViewById(R.id.preview_image).performClick();

        Intent player = shadowOf(videoShare).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the path under a different extra name than the image viewer.
        assertEquals(video, player.getStringExtra("saved_media_file"));
    }
}
