package com.bramerel.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.ViewIds;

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
    }
}
