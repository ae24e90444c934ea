/*
 * Robolectric tests cover the editor's tool menu and the pages or screens its tools open. tapTool
 * is the shared way in, and the background and border tests also use it: it waits for the menu
 * row's slide-in, scrolls the tool into view, checks that it lies wholly in the window with a
 * non-empty label, and taps it with touch events. importPhoto builds on tapTool, answering the
 * request through the home screen's gallery pick. The tests map each tool to a pager page or a
 * started activity, build the crop screen from the intent the editor started and read the square
 * result back, and follow a confirmed text sticker through the Filter and Sticker pages into the
 * saved file.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static com.bramerel.clipboard.ClipboardActivityTest.count;
import static com.bramerel.clipboard.ClipboardActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.AdjustPhotoActivity;
import com.bramerel.blur.BlurActivity;
import com.bramerel.clipboard.ClipboardActivity;
import com.bramerel.clipboard.ClipboardActivityTest;
import com.bramerel.collage.photo.grid.PhotoPickActivity;
import com.bramerel.mosaic.MosaicActivity;
import com.example.doodle.MappingActivity;
import com.example.effectlibrary.EffectActivity;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.cropandrotate.CropAndRotateActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.ProcessedFilterAdapter;
import com.example.fontlibs.FontTextSticker;
import com.image.singleselector.ImageProductionActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The photo editor's tool menu: each tool opens from its place on screen; the crop screen opens on the photo and its square crop comes back; Import photo adds a gallery photo. */
@RunWith(RobolectricTestRunner.class)
public class CropToolFragmentTest {

    /** The tool menu's Import photo, answered (through the home) with the gallery's photo at path; waits for the new sticker. */
    public static void importPhoto(MainActivity home, ActivityController<EditImageActivity> editor, String path) throws Exception {
        EditImageActivity activity = editor.get();
        // The sticker count before the tap is the baseline the wait below compares against.
        int before = activity.stickerView.getStickerCount();
        tapTool(activity, R.id.import_item_layout);
        // The editor is paused before the pick and resumed after it, as when the gallery covers it
        // and then returns.
        editor.pause();
        ImageProductionActivityTest.pickForScreen(home, path);
        editor.resume();
        // Waits up to 100 idle steps for the count to change; nothing is asserted here, so callers
        // must check the count themselves.
        for (int i = 0; i < 100 && activity.stickerView.getStickerCount() == before; i++) {
            EditImageActivityTest.idle(1);
        }
    }

    /** Swipes the menu row to the tool, which shows in the window with its picture and word, and taps it there. */
    static void tapTool(EditImageActivity activity, int id) throws InterruptedException {
        View tool = activity.findViewById(id);
        View row = (View) tool.getParent();
        // The row's intro slides it in from the left.
        for (int i = 0; i < 60 && row.getTranslationX() != 0; i++) {
            EditImageActivityTest.idle(1);
        }
        ((View) row.getParent()).scrollTo(tool.getLeft(), 0);
        EditImageActivityTest.idle(1);
        int[] at = new int[2];
        tool.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The row's alpha must be exactly 1 too, so the tap never lands while the row is still
        // fading in.
        assertTrue(tool.isShown() && tool.getWidth() > 0 && tool.getHeight() > 0 && row.getAlpha() == 1);
        // The tool must lie wholly within the decor view, so the tap's coordinates fall inside the
        // window.
        assertTrue(at[0] >= 0 && at[0] + tool.getWidth() <= window.getWidth() && at[1] >= 0 && at[1] + tool.getHeight() <= window.getHeight());
        // Child 1 of the tool is its label; child 0 is taken to be its picture.
        View word = ((ViewGroup) tool).getChildAt(1);
        assertTrue(word instanceof TextView && ((TextView) word).getText().length() > 0);
        // The tap is sent as touch events at the tool's place on screen, not via performClick.
        PuzzleActivityTest.tap(tool);
        // Some pages finish their setup in a post 200 ms on.
        EditImageActivityTest.idle(5);
    }

    /** Each tool the menu shows, tapped at its place on screen, opens its page (back returns to the menu) or its screen; Import photo asks the home for a photo. */
    @Test
    public void eachToolOpensFromItsPlaceOnScreen() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // Each pair holds a tool id and the pager page it must open; back must return the pager to
        // page 0 before the next tool.
        int[][] pages = {{R.id.sticker_item_layout, 1}, {R.id.filter_item_layout, 2}, {R.id.mirror_item_layout, 14},
                {R.id.rotate_item_layout, 4}, {R.id.frame_item_layout, 8}, {R.id.vignette_item_layout, 11},
                {R.id.background_item_layout, 12}, {R.id.border_item_layout, 13}, {R.id.flare_item_layout, 15},
                {R.id.shape_item_layout, 16}};
        for (int[] page : pages) {
            tapTool(activity, page[0]);
            assertEquals(page[1], activity.customViewPager.getCurrentItem());
            activity.onBackPressed();
            EditImageActivityTest.idle(2);
            assertEquals(0, activity.customViewPager.getCurrentItem());
        }
        // These tools start another activity instead. getNextStartedActivity removes each intent
        // it returns, so every check sees only the one its own tap started.
        Object[][] screens = {{R.id.crop_item_layout, CropAndRotateActivity.class}, {R.id.doodle_item_layout, MappingActivity.class},
                {R.id.adjust_item_layout, AdjustPhotoActivity.class}, {R.id.blur_item_layout, BlurActivity.class},
                {R.id.effect_item_layout, EffectActivity.class}, {R.id.clipboard_item_layout, ClipboardActivity.class},
                {R.id.mosaic_item_layout, MosaicActivity.class}};
        for (Object[] screen : screens) {
            tapTool(activity, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        tapTool(activity, R.id.import_item_layout);
        // The import request is started from the home activity, so the home's shadow is checked,
        // not the editor's.
        assertEquals(PhotoPickActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapTool(activity, R.id.text_item_layout);
        // Text opens the sticker edit layout, not a pager page.
        assertTrue(activity.stickerEditLayout.rootView.isShown());
        // Back closes the text page; the menu shows again where it was.
        activity.onBackPressed();
        EditImageActivityTest.idle(5);
        // Opening Sticker after the text page checks that the menu still works where it was.
        tapTool(activity, R.id.sticker_item_layout);
        assertEquals(1, activity.customViewPager.getCurrentItem());
    }

    /** Import photo asks the home for a photo (import_photo); the one picked in the gallery is added to the photo as a sticker. */
    @Test
    public void importPhotoAddsThePhotoPickedInTheGallery() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        // A green photo is saved into the camera folder and registered with the media store; it
        // becomes the gallery's pick.
        String green = ImageProductionActivityTest.saveWork(media,
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.png"), 1614945600L, Color.GREEN);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        // No green shows before the import, so any green later must come from the imported
        // sticker.
        assertEquals(0, count(draw(activity.stickerView), Color.GREEN));

        importPhoto(home, editor, green);
        assertEquals(1, activity.stickerView.getStickerCount());
        assertTrue("the picked photo is drawn", count(draw(activity.stickerView), Color.GREEN) > 0);
    }

    @Test
    public void squareCropComesBackIntoTheEditor() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        assertNotNull(activity.sourceBitmap);

        // The crop tool is clicked directly, and the started intent is read from the editor's
        // shadow.
        activity.findViewById(R.id.crop_item_layout).performClick();
        EditImageActivityTest.idle(5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CropAndRotateActivity.class.getName(), next.getComponent().getClassName());

        editor.pause();
        // The crop screen is built from the very intent the editor started, so it opens on the
        // same photo.
        CropAndRotateActivity crop = Robolectric.buildActivity(CropAndRotateActivity.class, next).setup().get();
        EditImageActivityTest.idle(8);
        // The 1:1 ratio is chosen before confirm; the loop waits up to 40 idle steps for the crop
        // screen to finish.
        crop.findViewById(ViewIds.ratio_1_1_layout).performClick();
        EditImageActivityTest.idle(2);
        crop.findViewById(ViewIds.btn_confirm).performClick();
        for (int i = 0; i < 40 && !crop.isFinishing(); i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue(crop.isFinishing());

        // Resuming the editor lets it take the crop's result; 30 idle steps give it time to load.
        editor.resume();
        EditImageActivityTest.idle(30);
        Bitmap result = activity.sourceBitmap;
        // Cropping the 200x100 photo to a square gives 100x100.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        int left = result.getPixel(25, 50), right = result.getPixel(75, 50);
        // Loose thresholds accept resampled colours: x 25 must still be mostly red and x 75 mostly
        // blue.
        assertTrue(Integer.toHexString(left), Color.red(left) > 180 && Color.blue(left) < 80);
        assertTrue(Integer.toHexString(right), Color.blue(right) > 180 && Color.red(right) < 80);
    }

    /** A confirmed text stays through pages opened from the menu (Filter's Vintage applied, Sticker left): it shows, a finger chooses it, and the save draws it. */
    @Test
    public void aConfirmedTextStaysThroughThePages() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        tapTool(activity, R.id.text_item_layout);
        // The sticker is captured before confirm, so the same object can be followed through later
        // pages.
        FontTextSticker text = activity.currentSticker;
        PuzzleActivityTest.tap(activity.stickerEditLayout.confirmButton);
        EditImageActivityTest.frames(activity, 10);

        tapTool(activity, R.id.filter_item_layout);
        EditImageActivityTest.frames(activity, 10);
        View page = activity.filterListFragment.getView();
        // Vintage chooses the filter group; the thumbnail at position 0 then picks a filter, and
        // the list's holders come from the frames already drawn.
        PuzzleActivityTest.tap(page.findViewById(ViewIds.vintageButton));
        EditImageActivityTest.frames(activity, 10);
        RecyclerView list = page.findViewById(ViewIds.filterList);
        PuzzleActivityTest.tap(((ProcessedFilterAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0)).thumbnail);
        EditImageActivityTest.frames(activity, 5);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.frames(activity, 10);
        assertTrue(text.isShown());
        // Sticker is opened and left with back, without applying, before the text is checked
        // again.
        tapTool(activity, R.id.sticker_item_layout);
        activity.onBackPressed();
        EditImageActivityTest.frames(activity, 10);

        assertTrue(text.isShown());
        // A finger on the text chooses it: its frame is drawn around it.
        int bare = count(draw(text), Color.TRANSPARENT);
        PuzzleActivityTest.tap(text);
        EditImageActivityTest.frames(activity, 5);
        assertTrue(count(draw(text), Color.TRANSPARENT) < bare);

        // The photo is red|blue; the text's pixels are neither.
        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        int other = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                if (c != Color.RED && c != Color.BLUE) other++;
            }
        }
        // The non-red, non-blue pixels must exceed four whole columns' worth; for a 100-high
        // image, that means more than 400.
        assertTrue("text pixels: " + other, other > 4 * saved.getHeight());
    }
}
