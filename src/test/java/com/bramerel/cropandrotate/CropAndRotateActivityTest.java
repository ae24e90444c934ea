/*
 * Runs CropAndRotateActivity end to end under Robolectric. start passes the source bitmap through
 * the static setter and opens the screen; each test then picks a ratio, rotation, skew or size.
 * confirm presses the confirm button, waits for the activity to finish and checks for the
 * finish_croprotate_view broadcast. It then decodes the JPEG whose path the activity stores under
 * croprotate_result_file_path. Colours are compared with near because JPEG shifts pixel values.
 */
package com.bramerel.cropandrotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropAndRotateActivityTest {

    /**
     * Red and blue are far apart in both the red and the blue channel, so near can still tell them
     * apart after JPEG loss.
     */
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 220);

    /** 200 x 100: left half red, right half blue, or (turned) top half red, bottom half blue. */
    private static Bitmap source(boolean leftRight) {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // With leftRight the split falls at x = 100; otherwise it falls at y = 50.
                b.setPixel(x, y, (leftRight ? x < 100 : y < 50) ? RED : BLUE);
            }
        }
        return b;
    }

    /** Starts the screen the way CropToolFragment does: static setter, then the Intent. */
    private static CropAndRotateActivity start(Bitmap source) {
        // The static must be set before the activity is built; a null source closes the screen, as
        // the last test shows.
        CropAndRotateActivity.setSourceBitmap(source);
        CropAndRotateActivity a = Robolectric.buildActivity(CropAndRotateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropAndRotateActivity.class)).setup().get();
        // 400 ms of looper time lets the screen's delayed start-up posts run before any clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return a;
    }

    private static Bitmap confirm(CropAndRotateActivity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(ViewIds.btn_confirm).performClick();
        // Up to 40 rounds of 50 ms, about 2 s, for the save to finish the activity.
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        boolean sent = false;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "finish_croprotate_view".equals(i.getAction());
        }
        assertTrue(sent);
        String path = PreferenceManager.getDefaultSharedPreferences(a).getString("croprotate_result_file_path", null);
        // The result is always written to files/croprotate.jpg.
        assertEquals(new File(a.getFilesDir(), "croprotate.jpg").getAbsolutePath(), path);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(out);
        return out;
    }

    private static boolean near(int expected, int actual) {
        // Green is ignored, and red and blue must each be within 39 of the expected value; for
        // example, a red channel of 220 accepts anything from 181 to 259.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void squareRatioCropsTheCentreAtTheShorterSide() throws Exception {
        CropAndRotateActivity a = start(source(true));
        a.findViewById(ViewIds.ratio_1_1_layout).performClick();

        Bitmap out = confirm(a);
        // The 200 x 100 source gives a centred 100 x 100 square covering source columns 50 to 149,
        // so the colour split lands at x = 50: x = 25 is red and x = 75 is blue.
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        assertTrue(near(RED, out.getPixel(25, 50)));
        assertTrue(near(BLUE, out.getPixel(75, 50)));
    }

    /** A 4:3 crop of the 2:1 photo holds only the photo: no grid, cover, spinner or empty band. */
    @Test
    public void fourByThreeCropHoldsOnlyThePhoto() throws Exception {
        CropAndRotateActivity a = start(source(true));
        a.findViewById(ViewIds.ratio_4_3_layout).performClick();

        Bitmap out = confirm(a);
        // Width × 3 must equal height × 4 to within 4, which allows for rounding of a 4:3 frame.
        assertEquals(out.getWidth() * 3, out.getHeight() * 4, 4);
        // Skips a 2-pixel border; the check below also skips the 5 columns around the middle,
        // where the colour edge blurs.
        for (int y = 2; y < out.getHeight() - 2; y++) {
            for (int x = 2; x < out.getWidth() - 2; x++) {
                int expected = x < out.getWidth() / 2 ? RED : BLUE;
                if (Math.abs(x - out.getWidth() / 2) > 2) {
                    assertTrue(x + "," + y + ": " + Integer.toHexString(out.getPixel(x, y)), near(expected, out.getPixel(x, y)));
                }
            }
        }
    }

    @Test
    public void rotateLeftTurnsTheImageCounterClockwise() throws Exception {
        CropAndRotateActivity a = start(source(false));
        a.findViewById(ViewIds.btn_rotate_left).performClick();

        Bitmap out = confirm(a);
        // Free ratio keeps the typed width 200 and the crop box's aspect.
        assertEquals(200, out.getWidth());
        assertTrue(Math.abs(out.getHeight() - 100) <= 3);
        // The red top is now on the left of the turned picture, which is pillarboxed in black.
        assertTrue(near(RED, out.getPixel(90, 50)));
        assertTrue(near(BLUE, out.getPixel(110, 50)));
        // Column 10 lies in the black band, so both its red and its blue channels are below 40.
        assertTrue(Color.red(out.getPixel(10, 50)) < 40 && Color.blue(out.getPixel(10, 50)) < 40);
    }

    @Test
    public void horizontalSkewWidensTheRightSide() throws Exception {
        CropAndRotateActivity a = start(source(true));
        a.findViewById(ViewIds.btn_skew_horizontal).performClick();
        // The mode button hands the skew view its picture in a post; the drag comes after.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = a.findViewById(ViewIds.angle_seekbar);
        bar.setProgress(bar.getMax());
        // The listener is called by hand with fromUser true, as a real drag would report it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);

        Bitmap out = confirm(a);
        // Unskewed, the red/blue boundary lies in the middle; the skew stretches the right (blue)
        // side, so the column at 40% of the width turns blue from top to bottom.
        int x = out.getWidth() * 2 / 5;
        for (int y : new int[]{10, out.getHeight() / 2, out.getHeight() - 10}) {
            assertTrue(y + ": " + Integer.toHexString(out.getPixel(x, y)), near(BLUE, out.getPixel(x, y)));
        }
    }

    @Test
    public void customSizeOver5000IsRejectedAndAcceptedSizeIsUsed() throws Exception {
        CropAndRotateActivity a = start(source(true));
        TextView width = a.findViewById(ViewIds.crop_width);
        // After a preset the output is scaled to exactly the typed width and height.
        a.findViewById(ViewIds.ratio_1_1_layout).performClick();

        a.findViewById(ViewIds.crop_size_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.crop_width)).setText("6000");
        d.findViewById(ViewIds.dialog_ok).performClick();
        assertEquals("Width and height cannot exceed 5000", ShadowToast.getTextOfLatestToast());
        assertEquals("100", width.getText().toString());

        a.findViewById(ViewIds.crop_size_layout).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.crop_width)).setText("80");
        ((EditText) d.findViewById(ViewIds.crop_height)).setText("40");
        d.findViewById(ViewIds.dialog_ok).performClick();
        // Lets the new size settle before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Bitmap out = confirm(a);
        // The output is scaled to exactly the typed 80 x 40.
        assertEquals(80, out.getWidth());
        assertEquals(40, out.getHeight());
    }

    @Test
    public void blankCustomSizeKeepsTheScreenAndTheSize() throws Exception {
        CropAndRotateActivity a = start(source(true));
        a.findViewById(ViewIds.ratio_1_1_layout).performClick();

        a.findViewById(ViewIds.crop_size_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.crop_width)).setText("");
        d.findViewById(ViewIds.dialog_ok).performClick();
        assertEquals("100", ((TextView) a.findViewById(ViewIds.crop_width)).getText().toString());

        Bitmap out = confirm(a);
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
    }

    @Test
    public void withoutASourceBitmapTheScreenClosesWithoutAResult() {
        // With no source the screen finishes during creation and stores no result path.
        CropAndRotateActivity.setSourceBitmap(null);
        CropAndRotateActivity a = Robolectric.buildActivity(CropAndRotateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropAndRotateActivity.class)).setup().get();
        assertTrue(a.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(a).getString("croprotate_result_file_path", null));
    }
}
