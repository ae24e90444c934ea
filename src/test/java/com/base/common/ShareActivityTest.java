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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.base.common.ads.MediaStoreHelper;
import com.base.common.imageanim.PicViewActivity;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bumptech.glide.Glide;
import com.image.singleselector.FakeMediaStore;
import com.telvivo.photolib.collage.PuzzleActivityTest;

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
        File file = savedRedImage("IMG_saved.png");
        // As ClipboardActivity.shareResult starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("extra_output", file.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shown(activity.findViewById(ViewIds.preview_image));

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

    /** A red picture in the app's files, with the test media store that opens its rows' files. */
    private static File savedRedImage(String name) throws Exception {
        // Glide keeps the content resolver of the test that first used it; this test's media store
        // lives in this test's application.
        Glide.tearDown();
        Robolectric.setupContentProvider(FileMediaStore.class, "media");
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ImageView shown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 40 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("no picture", view.getDrawable());
        return view;
    }

    /** The photo editor's save puts the file in the media store first; the preview and the zoom viewer a tap opens show it. */
    @Test
    public void theSavedImageShowsInThePreviewAndInTheZoomViewer() throws Exception {
        File file = savedRedImage("IMG_edited.png");
        // As EditImageActivity.shareImage hands it on.
        MediaStoreHelper.saveImageAndScan(RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("extra_output", file.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView preview = shown(activity.findViewById(ViewIds.preview_image));

        PuzzleActivityTest.tap(preview);
        shadowOf(Looper.getMainLooper()).idle();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), zoom.getComponent().getClassName());
        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, zoom).setup().get();
        Bitmap picture = ((BitmapDrawable) shown(viewer.findViewById(ViewIds.imageView)).getDrawable()).getBitmap();
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }
}
