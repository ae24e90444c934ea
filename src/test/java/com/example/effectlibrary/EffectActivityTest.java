/*
 * Tests EffectActivity, the photo-effect screen, under Robolectric. start() gives it a 160×160
 * grey (200,200,200) source through the static setter, sets it up and polls until the effect list
 * has an adapter. tapEffect finds an effect by its shown name. frame and render draw the window or
 * the effect view to a bitmap, and waitUntilFinishing polls after a save. The tests cover saving
 * the Magnifier result with its broadcast, a store pick sent in as a broadcast, the store lock
 * tied to is_prime_month, the centring of the preview, and undo and redo of a slider step.
 */
package com.example.effectlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    /** Starts the screen as CropToolFragment does and waits for the effect list to be built. */
    static EffectActivity start() throws InterruptedException {
        Bitmap source = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 200, 200));
        // Must come before buildActivity, because setup() creates the screen, which takes its
        // source from this static.
        EffectActivity.setSourceBitmap(source);
        Application app = RuntimeEnvironment.getApplication();
        EffectActivity activity =
                Robolectric.buildActivity(EffectActivity.class, new Intent(app, EffectActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.effect_recycler);
        // Polls for up to 60 s, 20 ms apart, idling the main looper each pass. On timeout it
        // simply returns.
        long end = System.currentTimeMillis() + 60000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the looper clock on 400 ms, so delayed posts queued once the adapter is set also
        // run before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    /** Taps the effect of that name; the list's order is shuffled once per install. */
    static void tapEffect(EffectActivity activity, String name) {
        RecyclerView list = activity.findViewById(ViewIds.effect_recycler);
        // A 600×3000 layout gives room for holders at every position the name search below reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        int position = 0;
        // contentEquals compares the TextView's CharSequence directly. The search stops at the
        // first row whose name matches, so that name must be among the laid-out holders.
        while (!name.contentEquals(((EffectViewHolder) list.findViewHolderForAdapterPosition(position)).nameText.getText())) {
            position++;
        }
        // The click goes to the thumbnail inside the row, which is the view these tests tap to
        // apply an effect.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window once, as the display does after each change. */
    static void frame(EffectActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Drawing onto a throwaway bitmap of the window's size runs a draw pass. The tests use
        // this in place of a display frame before they read state.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void waitUntilFinishing(EffectActivity activity) throws InterruptedException {
        // The PNG is written on a worker thread, which then finishes the screen on the main looper.
        long end = System.currentTimeMillis() + 60000;
        // Gives up after 60 s without failing; the caller's assertTrue(isFinishing()) then reports
        // it.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void magnifierIsSavedToPhotoeffectPngAndAnnounced() throws Exception {
        EffectActivity activity = start();
        RecyclerView list = activity.findViewById(ViewIds.effect_recycler);
        // There are 45 built-in rows before any store pick. storeEffectStaysLockedUntilPaid sees
        // 46 after one.
        assertEquals(45, list.getAdapter().getItemCount());

        tapEffect(activity, "Magnifier"); // the image is darkened, a circle in the middle keeps it
        frame(activity);
        // With a built-in effect this button saves at once, unlike a store effect, which stays
        // locked until paid.
        activity.findViewById(ViewIds.unlock_btn).performClick();
        waitUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("photoeffect_result_file_path", null);
        assertEquals(new File(activity.getFilesDir(), "photoeffect.png").getAbsolutePath(), path);
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The saved size is not fixed to 160. Only a near-square shape, within 2 px, is required,
        // matching the square source.
        assertTrue(w > 0 && Math.abs(w - h) <= 2);
        // The saved picture is the Magnifier's rendering: the middle keeps the source, the rest is darker.
        assertEquals(Color.rgb(200, 200, 200), saved.getPixel(w / 2, h / 2));
        int corner = saved.getPixel(w / 10, h / 10);
        // Sampled a tenth of the way in, outside the kept circle. Red below the source's 200 shows
        // it was darkened.
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 200);

        Application app = RuntimeEnvironment.getApplication();
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only the action is checked here, not the package.
            sent |= "finish_photoeffect_view".equals(i.getAction());
        }
        assertTrue(sent);
    }

    /** What EffectStoreActivity sends after a yellow light is downloaded and picked. */
    static void pickFromStore(EffectActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pick is a 40×40 yellow PNG at effect_res/light_1/1.png under external files. That is
        // the same two-level layout EffectStoreActivityTest checks its downloads against.
        File dir = new File(activity.getExternalFilesDir(null), "effect_res/light_1");
        dir.mkdirs();
        File effect = new File(dir, "1.png");
        Bitmap light = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.YELLOW);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(effect)) {
            light.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent("click_effect_store_item");
        picked.putExtra("effect_store_thumb_path", effect.getAbsolutePath());
        picked.putExtra("effect_store_path", effect.getAbsolutePath());
        picked.setPackage(app.getPackageName());
        app.sendBroadcast(picked);
        // Idling delivers the broadcast and runs what it triggers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a store pick the list shows its rows; None and the picked effect apply from them, and its sliders open. */
    @Test
    public void aStorePickShowsTheListWithThePickedEffect() throws Exception {
        EffectActivity activity = start();
        frame(activity);
        pickFromStore(activity);
        frame(activity);
        RecyclerView list = activity.findViewById(ViewIds.effect_recycler);
        PuzzleActivityTest.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.thumbnail)); // None
        shadowOf(Looper.getMainLooper()).idle();
        frame(activity);
        // None leaves the centre at the source grey exactly.
        assertEquals(Color.rgb(200, 200, 200), middle(activity));
        PuzzleActivityTest.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.thumbnail)); // Store
        shadowOf(Looper.getMainLooper()).idle();
        frame(activity);
        // Yellow has no blue, so blue below 100 at the centre, against the grey's 200, shows the
        // light drawn over it.
        assertTrue(Integer.toHexString(middle(activity)), Color.blue(middle(activity)) < 100); // the yellow light
        // A second tap opens its sliders.
        PuzzleActivityTest.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.thumbnail));
        shadowOf(Looper.getMainLooper()).idle();
        frame(activity);
        assertTrue(activity.findViewById(ViewIds.seek_bar_1).isShown());
    }

    @Test
    public void storeEffectStaysLockedUntilPaid() throws Exception {
        EffectActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();
        pickFromStore(activity);
        RecyclerView list = activity.findViewById(ViewIds.effect_recycler);
        // One more than the 45 built-ins: the picked store effect is added as a row.
        assertEquals(46, list.getAdapter().getItemCount());

        activity.findViewById(ViewIds.unlock_btn).performClick();
        // A fixed 300 ms wait, because a refused save gives no event to poll for.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(new File(activity.getFilesDir(), "photoeffect.png").exists());
        boolean askedToBuy = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            askedToBuy |= "show_prime_view".equals(i.getAction());
        }
        assertTrue(askedToBuy);

        // commit() writes synchronously, so the next click already sees is_prime_month as true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_prime_month", true).commit();
        frame(activity);
        activity.findViewById(ViewIds.unlock_btn).performClick();
        waitUntilFinishing(activity);
        assertTrue(activity.isFinishing());
        assertTrue(new File(activity.getFilesDir(), "photoeffect.png").isFile());
    }

    private static Bitmap render(EffectActivity activity) {
        View view = activity.findViewById(ViewIds.effect_view);
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // non-zero size.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static int middle(EffectActivity activity) {
        Bitmap shown = render(activity);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static int icon(EffectActivity activity, int id) {
        // Reads the drawable resource id that Robolectric's shadow recorded, which tells the
        // enabled and disabled icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The screen's first frame shows the photo fitted and centred in its area, as the saved file has it. */
    @Test
    public void previewIsCentred() throws Exception {
        Bitmap shown = render(start());
        int y = shown.getHeight() / 2;
        int left = 0;
        while (left < shown.getWidth() && shown.getPixel(left, y) != Color.rgb(200, 200, 200)) left++;
        int right = shown.getWidth() - 1;
        while (right > left && shown.getPixel(right, y) != Color.rgb(200, 200, 200)) right--;
        assertTrue("the photo is on the middle row", right > left);
        assertEquals("black left and right of the photo", left, shown.getWidth() - 1 - right, 1);
        assertEquals("the photo fills the height", shown.getHeight(), right - left + 1, 2);
    }

    /** A slider step on an effect: Undo puts the picture back, Redo brings the step again; the icons follow. */
    @Test
    public void undoUndoesAndRedoRedoes() throws Exception {
        EffectActivity activity = start();
        tapEffect(activity, "Magnifier"); // the first slider sizes the kept circle
        frame(activity);
        Bitmap before = render(activity);
        SeekBar bar = activity.findViewById(ViewIds.seek_bar_1);
        // Moves the bar far from where it sits, to 10 if above 50 and to 90 otherwise, so the
        // render must change.
        int step = bar.getProgress() > 50 ? 10 : 90;
        bar.setProgress(step);
        // setProgress fires only onProgressChanged. The end of a drag is sent by hand through the
        // shadow's listener, as a user's release would send it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        frame(activity);
        Bitmap stepped = render(activity);
        assertFalse(before.sameAs(stepped));
        // After one step, undo is enabled and redo disabled; after the undo below, they swap.
        assertEquals(DrawableIds.ic_undo_enabled, icon(activity, ViewIds.undo_btn));
        assertEquals(DrawableIds.ic_redo_disabled, icon(activity, ViewIds.redo_btn));

        activity.findViewById(ViewIds.undo_btn).performClick();
        frame(activity);
        assertTrue(before.sameAs(render(activity)));
        assertEquals(DrawableIds.ic_undo_disabled, icon(activity, ViewIds.undo_btn));
        assertEquals(DrawableIds.ic_redo_enabled, icon(activity, ViewIds.redo_btn));

        activity.findViewById(ViewIds.redo_btn).performClick();
        frame(activity);
        // Redo puts the slider back to the step as well as the picture.
        assertEquals(step, bar.getProgress());
        assertTrue(stepped.sameAs(render(activity)));
    }
}
