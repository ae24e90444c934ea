package com.bramerel.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.ViewIds;
import com.image.singleselector.FakeMediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The clipboard editor, opened as the photo editor's crop tool menu (CropToolFragment) opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardActivityTest {

    /** The test media store, whose rows keep their bytes in one file each, as the system's do. */
    public static class FileMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + ContentUris.parseId(uri));
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void opensWithTheSourceBitmapSavesAndShares() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        ClipboardActivity.setPendingBitmap(source);
        ClipboardActivity activity = Robolectric.buildActivity(ClipboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipboardActivity.class)).setup().get();
        idle(20);
        assertEquals(1, activity.stickerView.getStickerCount());

        // The title text is the save control; the first save shows SavePathDialog (size, format).
        activity.findViewById(ViewIds.hint_text).performClick();
        idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(".png", ((TextView) dialog.findViewById(ViewIds.option_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(ViewIds.path_text)).getText().toString().endsWith("DCIM/Camera"));
        dialog.findViewById(ViewIds.confirm_button).performClick();
        idle(60);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("extra_output"));
        // On Q+ the image goes through MediaStore into DCIM/Camera (a build of no named package);
        // the first row is the saved image, the source sticker drawn in it.
        assertEquals("DCIM/Camera", media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getAsString("relative_path"));
        Bitmap saved = BitmapFactory.decodeFile(media.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getPath());
        assertNotNull(saved);
        int blue = 0;
        for (int y = 0; y < saved.getHeight(); y += 4) {
            for (int x = 0; x < saved.getWidth(); x += 4) {
                if (saved.getPixel(x, y) == Color.BLUE) blue++;
            }
        }
        assertTrue("the source sticker is in the saved image", blue > 0);
    }
}
