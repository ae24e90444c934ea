/*
 * Checks that the share screen loads the file named by "extra_output" into its preview, and that
 * its "more" button opens a chooser. The chooser's ACTION_SEND must carry the media store content
 * URI of that file. The test registers its own media store with another photo's row inserted
 * first, so the right row can only be chosen by matching the file path, not by being the first or
 * only row.
 */
package com.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.bumptech.glide.Glide;

import java.io.File;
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

    @Test
    public void showsTheSavedImageAndSharesIt() throws Exception {
        // Glide keeps the content resolver of the test that first used it; this test's media store
        // lives in this test's application.
        Glide.tearDown();
        // A store that, like the tests' photo editor store, answers the blank id column with the row
        // id and makes no thumbnails; another photo's row stands before the saved one.
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_other.png");
        Bitmap cyan = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        cyan.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(other)) {
            // The other photo is cyan, so a preview of the wrong file fails the red pixel check.
            cyan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", other.getAbsolutePath());
        // The test inserts no row for the saved file itself; the lookup below expects to find one
        // with that file's path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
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
        // Glide decodes off the main thread, so the loop waits up to 40 rounds of real sleep and
        // looper time, about 2 seconds each way, until the drawable appears.
        for (int i = 0; i < 40 && preview.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("the preview shows the saved image", preview.getDrawable());
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A red centre pixel shows that the preview decoded the saved file rather than the cyan
        // one.
        assertEquals("the preview shows the saved photo", Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        activity.findViewById(ViewIds.share_more).performClick();

        // The click's only started activity is taken as the chooser wrapping the real send Intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        long saved = -1;
        // The row id is found by scanning the provider's rows for a "_data" equal to the saved
        // file's path; if none matches, saved stays -1 and the URI check fails.
        for (ContentValues r : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if (file.getAbsolutePath().equals(r.getAsString("_data"))) saved = r.getAsLong("_id");
        }
        // The stream has to be the standard images content URI ending in that row's id.
        assertEquals("the saved photo's row", Uri.parse("content://media/external/images/media/" + saved), stream);
    }
}
