package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.image.singleselector.FakeMediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    /**
     * The test media store with its rows' files: it opens a row's _data file. MediaStoreHelper asks
     * for the id under a blank column name (a hidden string of the first commit, kept blank); this
     * store answers that column with the row id, as the system store answers "_id".
     */
    public static class PhotoMediaStore extends FakeMediaStore {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            android.database.Cursor rows = super.query(uri, projection, selection, selectionArgs, sortOrder);
            if (projection == null || projection.length != 1 || !projection[0].isEmpty()) {
                return rows;
            }
            android.database.MatrixCursor ids = new android.database.MatrixCursor(projection);
            android.database.Cursor all = super.query(uri, new String[]{"_id"}, selection, selectionArgs, sortOrder);
            while (all.moveToNext()) {
                ids.addRow(new Object[]{all.getLong(0)});
            }
            all.close();
            rows.close();
            return ids;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            long id = ContentUris.parseId(uri);
            for (android.content.ContentValues row : rows(uri)) {
                if (row.getAsLong("_id") == id) {
                    return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void trial() throws Exception {
        PhotoMediaStore media = Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap src = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.launch(caller, photo.getPath(), "", 2, "single_image_to_edit");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle(40);
        System.out.println("TRIAL finishing=" + activity.isFinishing() + " src=" + activity.sourceBitmap + " path=" + photo);
        assertNotNull(activity.sourceBitmap);
    }
}
