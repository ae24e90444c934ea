package com.telvivo.photolib.collage.view;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

    /** The device's MediaStore: two photos, and an empty file the picker leaves out. */
    public static class DevicePhotos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID});
            // Oldest first, as the query's DATE_ADDED order asks.
            cursor.addRow(new Object[] {"/storage/emulated/0/DCIM/Camera/old.jpg", "old.jpg", 1000L, 100L, 1L});
            cursor.addRow(new Object[] {"/storage/emulated/0/DCIM/Camera/empty.jpg", "empty.jpg", 0L, 150L, 2L});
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

    @Test
    public void pickingADevicePhotoOpensTheSizeScreenForIt() throws Exception {
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        // What CanvasSizeFragment's "all photos" button and fourth tile send.
        SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)).setup().get();
        RecyclerView photos = activity.findViewById(R.id.album_recycler_view);
        // MediaLoader reads the store on its own thread and hands the folders to the main thread.
        for (int i = 0; i < 200 && (photos.getAdapter() == null || photos.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, photos.getAdapter().getItemCount());

        // Newest first: the top-left photo is new.png.
        RecyclerView.ViewHolder first = photos.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(ViewIds.photoImage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoCanvasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/storage/emulated/0/Pictures/Shots/new.png", next.getStringExtra("filePath"));
    }
}
