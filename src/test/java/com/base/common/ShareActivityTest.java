package com.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.ViewIds;
import com.bumptech.glide.Glide;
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

/** The share screen the clipboard and photo editor open after saving, with "extra_output". */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The test media store, whose rows open the file their "_data" names, as the system's do. */
    public static class FileMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            long id = ContentUris.parseId(uri);
            for (ContentValues row : rows(uri)) {
                if (row.getAsLong("_id") == id) {
                    return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
                }
            }
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    public void showsTheSavedImageAndSharesIt() throws Exception {
        // Glide keeps the content resolver of the test that first used it; this test's media store
        // lives in this test's application.
        Glide.tearDown();
        Robolectric.setupContentProvider(FileMediaStore.class, "media");
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_saved.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As ClipboardActivity.shareResult starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("extra_output", file.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(ViewIds.preview_image);
        for (int i = 0; i < 40 && preview.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("the preview shows the saved image", preview.getDrawable());

        activity.findViewById(ViewIds.share_more).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), String.valueOf(stream).startsWith("content://media/external/images/media"));
    }
}
