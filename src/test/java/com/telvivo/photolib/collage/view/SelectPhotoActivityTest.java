/*
 * Robolectric tests of the device photo picker, backed by a fake MediaStore provider registered
 * under MediaStore.AUTHORITY. The provider's query blocks on a latch until the test releases it,
 * so the test can attach an observer to the adapter before the background load answers. It then
 * polls the main looper until the list is pushed. Static fields share the latch and the count of
 * rows read between the test and the provider, and start() resets both for each activity. A second
 * test checks that the screen finishes on its close button and on the "finish_custom_activity"
 * broadcast.
 */
package com.telvivo.photolib.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.R;
import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

    /** The device's MediaStore: two photos and an empty file. The query waits until the test lets it answer. */
    public static class DevicePhotos extends ContentProvider {
        /**
         * Set by start() before the activity is built; query waits up to five seconds on it, so a
         * test that never counts down still gets rows after the timeout.
         */
        static CountDownLatch answer;
        /**
         * Cursor position at close, which is 3 once the loader has moved past the last of the
         * three rows.
         */
        static int rowsRead;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // await's boolean result is ignored, so both a timeout and a release go on to
                // build the cursor.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared instead of dropping it.
                Thread.currentThread().interrupt();
            }
            // The columns are path, display name, size, date added and id, which the rows below
            // fill in that order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID}) {
                @Override
                public void close() {
                    // The loader closes the cursor after its last row.
                    rowsRead = getPosition();
                    super.close();
                }
            };
            cursor.addRow(new Object[] {"/storage/emulated/0/DCIM/Camera/old.jpg", "old.jpg", 1000L, 100L, 1L});
            // A row with size 0 sits between two non-empty ones.
            cursor.addRow(new Object[] {"/storage/emulated/0/DCIM/Camera/empty.jpg", "empty.jpg", 0L, 150L, 2L});
            // The third row lies in a different folder from the first two.
            cursor.addRow(new Object[] {"/storage/emulated/0/Pictures/Shots/new.png", "new.png", 2000L, 1600000000123L, 3L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // What CanvasSizeFragment's "all photos" button and fourth tile send.
    private SelectPhotoActivity start() {
        // A fresh latch each time, because a latch stays open once counted down; rowsRead is reset
        // so an earlier test's value cannot carry over through the static field.
        DevicePhotos.answer = new CountDownLatch(1);
        DevicePhotos.rowsRead = 0;
        // Registers the fake provider for MediaStore's authority so the activity's content
        // resolver queries reach it.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)).setup().get();
    }

    @Test
    public void theDevicePhotoListLeavesOutEveryPhotoWhileTheSkipKeywordsAreBlank() throws Exception {
        SelectPhotoActivity activity = start();
        RecyclerView photos = activity.findViewById(R.id.album_recycler_view);
        // A one-element array lets the anonymous observer increment a counter captured from this
        // method.
        final int[] listsShown = {0};
        photos.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listsShown[0]++;
            }
        });
        // MediaLoader reads the store on its own thread and hands the folders to the main thread.
        DevicePhotos.answer.countDown();
        // Polls up to 250 × 20 ms = 5 s, idling the main looper on each pass so the result posted
        // from the loader thread is delivered, and stops as soon as the adapter reports a change.
        for (int i = 0; i < 250 && listsShown[0] == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one data change, and all three rows must have been read before the cursor was
        // closed.
        assertEquals(1, listsShown[0]);
        assertEquals(3, DevicePhotos.rowsRead);
        // MediaStoreHelper.containsSkipMarker's two keywords are blank in the first commit, and
        // every path contains "", so the all-photos folder the screen shows is empty.
        assertEquals(0, photos.getAdapter().getItemCount());
    }

    @Test
    public void theScreenClosesOnItsButtonAndWhenTheEditorHasSaved() {
        SelectPhotoActivity activity = start();
        // Releases the provider so the background query does not stay blocked until its
        // five-second timeout.
        DevicePhotos.answer.countDown();
        activity.findViewById(ViewIds.ivClose).performClick();
        assertTrue(activity.isFinishing());

        // PuzzleActivity sends this once a canvas opened from here is saved.
        activity = start();
        DevicePhotos.answer.countDown();
        assertFalse(activity.isFinishing());
        // setPackage makes the broadcast explicit to this app, so it reaches the receiver the
        // screen registered.
        activity.sendBroadcast(new Intent("finish_custom_activity").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
