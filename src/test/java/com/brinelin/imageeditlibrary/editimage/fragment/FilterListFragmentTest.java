/*
 * Runs EditImageActivity under Robolectric through its filter page and checks pixels of the
 * bitmaps that result. One server is started before all tests and hosts are routed to it, so the
 * Halo, Art and Outside Retro packs are fetched from it; it is stopped after the last test. Most
 * tests launch the activity on a photo from EditImageActivityTest.writePhoto, set the
 * "is_remove_ad" preference, open a category, wait for its pack by polling, click a thumbnail,
 * press apply, then sample sourceBitmap or the bitmap shown in imageViewTouch.
 * pickFirstHaloOverlay is shared by three tests and expects the activity to be launched already.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.basic.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.download.FileStorage;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.FilterThumbAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.OutsideRAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.PresetAdapter;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The photo editor's filter page (tool menu "filter"): the Halo category downloads its pack, a picked overlay is applied, its strength bar mixes it. */
@RunWith(RobolectricTestRunner.class)
public class FilterListFragmentTest {

    /**
     * Class-wide setup: every test in the class shares the one server, so downloads made by one
     * test are served by the same instance the next test uses.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Passes 0 and routes StandInHosts at whatever port start returns, so the tests never
        // depend on a fixed port.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test in the class, pairing with startServer above.
        StandInServer.stop();
    }

    /** Opens the filter page, downloads the Halo pack through its button and picks the first overlay. */
    private static void pickFirstHaloOverlay(EditImageActivity activity) throws Exception {
        // The page is read from filterListFragment only after idle(10), giving the click's work a
        // chance to run first.
        activity.findViewById(R.id.filter_item_layout).performClick();
        EditImageActivityTest.idle(10);
        FilterListFragment page = activity.filterListFragment;
        // Precondition: no Halo pack on disk yet, so the button below takes the download path
        // instead of opening a stored pack.
        assertFalse(FileStorage.isHaloFilterDownloaded(activity));

        // Halo has no pack yet: the tap downloads HaloFilters.zip and opens the category.
        page.getView().findViewById(ViewIds.haloButton).performClick();
        // Polls at most 100 single idle rounds and stops as soon as the pack is reported present;
        // a download that never finishes makes the assertTrue below fail instead of the loop
        // hanging.
        for (int i = 0; i < 100 && !FileStorage.isHaloFilterDownloaded(activity); i++) {
            EditImageActivityTest.idle(1);
        }
        // Extra rounds after the download give the category time to open and set its adapter
        // before the list is inspected.
        EditImageActivityTest.idle(10);
        assertTrue(FileStorage.isHaloFilterDownloaded(activity));
        RecyclerView list = page.getView().findViewById(ViewIds.filterList);
        assertTrue(list.getAdapter() instanceof HaloFilterAdapter);
        // 13 items; callers treat position 1 as the first overlay, so position 0 is the entry
        // before the overlays.
        assertEquals(13, list.getAdapter().getItemCount());

        // The list is measured and laid out by hand at 1080x300; without a layout no view holders
        // are bound, findViewHolderForAdapterPosition returns null and the cast below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((HaloFilterAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        // Short idle so the work started by the thumbnail click runs before the caller presses
        // apply.
        EditImageActivityTest.idle(5);
    }

    /**
     * A paid user's apply must put a new, filtered bitmap into sourceBitmap that changes both
     * halves while keeping each half's dominant colour.
     */
    @Test
    public void haloDownloadsItsPackAndAPickedOverlayIsApplied() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // The overlays past the original are for paying users; the test user has paid.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        // Kept for an identity check: after apply sourceBitmap must hold a different Bitmap
        // object.
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);
        pickFirstHaloOverlay(activity);

        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        Bitmap filtered = activity.sourceBitmap;
        assertNotSame(before, filtered);
        // The page filters the photo as the screen shows it (fitted to the width), same shape.
        assertEquals(2 * filtered.getHeight(), filtered.getWidth());
        // One sample inside each half on the middle row; for a 400x200 result that is x=100 and
        // x=300 at y=100.
        int w = filtered.getWidth(), y = filtered.getHeight() / 2;
        int left = filtered.getPixel(w / 4, y), right = filtered.getPixel(w * 3 / 4, y);
        // An exact Color.RED or Color.BLUE would mean the overlay left that side untouched.
        assertTrue("the overlay tints the photo", left != Color.RED && right != Color.BLUE);
        // Left must stay red-dominant and right blue-dominant, so the overlay tints the photo
        // without covering it.
        assertTrue("the photo shows through", Color.red(left) > Color.blue(left) && Color.blue(right) > Color.red(right));
    }

    /** An unpaid user's apply of a paid overlay asks for the upgrade and leaves the photo as it was. */
    @Test
    public void unpaidApplyOfAPaidOverlayAsksForTheUpgrade() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // No "is_remove_ad" preference is written in this test, so the user is unpaid when apply
        // is pressed.
        Bitmap before = activity.sourceBitmap;
        pickFirstHaloOverlay(activity);

        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        boolean asked = false;
        // Scans every broadcast recorded for the application; the |= keeps asked true once any one
        // has the action, whatever its position.
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            asked |= "show_prime_view".equals(sent.getAction());
        }
        assertTrue(asked);
        // Identity, not pixels: the very same Bitmap object must still be in sourceBitmap.
        assertSame(before, activity.sourceBitmap);
        // The mode stays 2 instead of dropping to 0, the value FrameSelectFragmentTest sees after
        // a completed apply.
        assertEquals(2, activity.stickerMode);
    }

    /** The strength bar at half mixes the overlay half into the photo, and apply keeps that mix. */
    @Test
    public void halfStrengthAppliesAnEvenMix() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        pickFirstHaloOverlay(activity);
        // The full-strength overlay as shown; its size can differ from sourceBitmap, so every
        // sample point is scaled between the two bitmaps.
        Bitmap full = ((BitmapDrawable) activity.imageViewTouch.getDrawable()).getBitmap();
        int x = full.getWidth() / 4, y = full.getHeight() / 2;
        // Scaled by the width and height ratios: x=270 in a 1080-wide shown bitmap maps to
        // x=270*400/1080=100 in a 400-wide source.
        int overlaid = full.getPixel(x, y), photo = activity.sourceBitmap.getPixel(
                x * activity.sourceBitmap.getWidth() / full.getWidth(), y * activity.sourceBitmap.getHeight() / full.getHeight());

        SeekBar strength = activity.sliderSeekBar;
        // The bar is moved and then the listener recorded by Robolectric's shadow is called
        // directly with fromUser true, so the page reacts as to a user drag.
        strength.setProgress(strength.getMax() / 2);
        shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, strength.getMax() / 2, true);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        Bitmap result = activity.sourceBitmap;
        int mixed = result.getPixel(x * result.getWidth() / full.getWidth(), y * result.getHeight() / full.getHeight());
        // Puts photo, overlay and result in hex into every failure message below.
        String seen = Integer.toHexString(photo) + " / " + Integer.toHexString(overlaid) + " -> " + Integer.toHexString(mixed);
        // Guard: overlay and photo must differ in red or green here, otherwise the half-mix checks
        // would pass with no mixing at all.
        assertTrue(seen, Color.red(photo) != Color.red(overlaid) || Color.green(photo) != Color.green(overlaid));
        // Each channel must be within 11 of the integer mean; photo red 255 and overlay red 155
        // give 205, so a mixed red of 194 to 216 passes.
        assertTrue(seen, Math.abs(Color.red(mixed) - (Color.red(photo) + Color.red(overlaid)) / 2) < 12);
        assertTrue(seen, Math.abs(Color.green(mixed) - (Color.green(photo) + Color.green(overlaid)) / 2) < 12);
        assertTrue(seen, Math.abs(Color.blue(mixed) - (Color.blue(photo) + Color.blue(overlaid)) / 2) < 12);
    }

    /** A LUT group downloaded from the page itself (Outside Retro) lands where its presets read it, and a preset turns the photo its colour. */
    @Test
    public void outsideRetroDownloadedFromThePageChangesThePhoto() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        activity.findViewById(R.id.filter_item_layout).performClick();
        EditImageActivityTest.idle(10);
        FilterListFragment page = activity.filterListFragment;
        RecyclerView list = page.getView().findViewById(ViewIds.filterList);

        // The page's own button fetches the group; the loop waits up to 100 idle rounds for the
        // list to switch to OutsideRAdapter.
        page.getView().findViewById(ViewIds.outsideRButton).performClick();
        for (int i = 0; i < 100 && !(list.getAdapter() instanceof OutsideRAdapter); i++) {
            EditImageActivityTest.idle(1);
        }
        // The LUT must land at this path under getFilesDir(), the place the presets read from.
        assertTrue(new File(activity.getFilesDir(), "filter/outside_r/filter_lut_outside_retro_r1.png").isFile());
        assertTrue(list.getAdapter() instanceof OutsideRAdapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((PresetAdapter.PresetViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        EditImageActivityTest.idle(5);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);

        // The stand-in's LUT maps every colour to rgb(200, 150, 100).
        Bitmap result = activity.sourceBitmap;
        int y = result.getHeight() / 2;
        // Both halves are checked, so one colour across the red and the blue half shows the LUT
        // replaced the photo's colours; each channel may be off by at most 11.
        for (int x : new int[]{result.getWidth() / 4, result.getWidth() * 3 / 4}) {
            int c = result.getPixel(x, y);
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 200) < 12 && Math.abs(Color.green(c) - 150) < 12 && Math.abs(Color.blue(c) - 100) < 12);
        }
    }

    /** Each Art overlay name draws its own texture: the second one ("Layering") draws art_02, the blue one. */
    @Test
    public void anArtOverlayDrawsTheTextureOfItsName() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        activity.findViewById(R.id.filter_item_layout).performClick();
        EditImageActivityTest.idle(10);
        FilterListFragment page = activity.filterListFragment;
        // The Art button downloads its pack; the loop polls isArtFilterDownloaded for up to 100
        // idle rounds, then idle(10) lets the list update.
        page.getView().findViewById(ViewIds.artButton).performClick();
        for (int i = 0; i < 100 && !FileStorage.isArtFilterDownloaded(activity); i++) {
            EditImageActivityTest.idle(1);
        }
        EditImageActivityTest.idle(10);
        RecyclerView list = page.getView().findViewById(ViewIds.filterList);
        assertTrue(list.getAdapter() instanceof FilterThumbAdapter);
        // Laid out by hand, as for the Halo list, so position 2 has a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((FilterThumbAdapter.ThumbViewHolder) list.findViewHolderForAdapterPosition(2)).thumbnail.performClick();
        EditImageActivityTest.idle(5);

        // The texture lies at alpha 90 over the red half: the tint points from red to art_02's colour.
        Bitmap shown = ((BitmapDrawable) activity.imageViewTouch.getDrawable()).getBitmap();
        // A quarter of the width lies in the photo's red half, where the expected blend below
        // assumes a pure red base.
        int c = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        // Candidate texture colours as 0xRRGGBB; the test asserts which index comes closest.
        int[] textures = {0xdc322f, 0x268bd2, 0x859900, 0xd33682, 0x2aa198, 0xb58900, 0x6c71c4, 0xcb4b16, 0x008000, 0x800080, 0x0000a0, 0xa0522d};
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < textures.length; i++) {
            // Texture over pure red at alpha 90: red is 255 + (t - 255) * 90/255, so a texture red
            // of 0 gives 165; green and blue start from 0, so they are t * 90/255 alone, 255
            // giving 90.
            double dr = 255 + (((textures[i] >> 16) & 0xff) - 255) * 90 / 255.0 - Color.red(c);
            double dg = ((textures[i] >> 8) & 0xff) * 90 / 255.0 - Color.green(c);
            double db = (textures[i] & 0xff) * 90 / 255.0 - Color.blue(c);
            // Squared RGB distance; no square root is taken because only the order matters.
            double d = dr * dr + dg * dg + db * db;
            // Strict < keeps the earlier index when two candidates tie.
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        // 1 is the second entry of the table.
        assertEquals("shown " + Integer.toHexString(c), 1, nearest);
    }

    /** A photo with a see-through half keeps that half see-through after an overlay is applied. */
    @Test
    public void appliedOverlayKeepsThePhotosTransparentPixels() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        // A new ARGB_8888 bitmap starts fully transparent; only the left 100 columns are painted
        // red, so the right half keeps alpha 0.
        Bitmap cutout = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                cutout.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "cutout.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG keeps the alpha channel, so the transparent half survives the file; the quality
            // value 100 has no effect for PNG.
            cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditImageActivity activity = EditImageActivityTest.launch(file.getPath()).get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        // Precondition: x=150 lies in the transparent half, so alpha must survive loading before
        // apply is judged.
        assertEquals(0, Color.alpha(activity.sourceBitmap.getPixel(150, 50)));
        pickFirstHaloOverlay(activity);

        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        Bitmap result = activity.sourceBitmap;
        // Quarter and three-quarter width fall in the painted and the transparent half when the
        // result keeps the 2:1 shape.
        int w = result.getWidth(), y = result.getHeight() / 2;
        assertEquals("the photo half stays opaque", 255, Color.alpha(result.getPixel(w / 4, y)));
        assertEquals("the see-through half stays see-through", 0, Color.alpha(result.getPixel(w * 3 / 4, y)));
    }
}
