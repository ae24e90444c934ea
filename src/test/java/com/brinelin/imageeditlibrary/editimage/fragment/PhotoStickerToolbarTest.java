/*
 * Drives the editor activity in Robolectric so that a photo sticker sits on the photo, then checks
 * what the sticker's tool row does. The sticker arrives in one of two ways: as a cut-out result
 * read on resume, or as a gallery photo imported through a home MainActivity. Each test then
 * selects the sticker with a down/up pair at its mapped centre before it taps a row item. Each
 * test registers the PhotoMediaStore provider under "media" first, and the checks read visibility,
 * drawn pixels, the saved file or the next started activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static com.bramerel.clipboard.ClipboardActivityTest.count;
import static com.bramerel.clipboard.ClipboardActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.bramerel.collage.photo.grid.MainActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.image.singleselector.ImageProductionActivityTest;
import com.jalrevik.CutOutEditActivity;
import com.jalrevik.SaveCutoutTask;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The photo editor's photo-sticker tool bar: a tap on a photo sticker opens it; its filter row fades the sticker, its Border panel, opened from its place in the row, takes a gallery photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStickerToolbarTest {

    @Test
    public void theFilterRowFadesTheTappedPhotoSticker() throws Exception {
        // The provider object is kept because saveAndReadBack needs it at the end to read the
        // saved photo back.
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        ActivityController<EditImageActivity> controller = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = controller.get();
        // Opening the sticker page first puts the editor in the state to which a cut-out result is
        // returned.
        activity.findViewById(R.id.sticker_item_layout).performClick();
        EditImageActivityTest.idle(10);

        // A photo sticker, as the cut-out screen hands one back to the sticker page.
        Bitmap cutOut = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A solid colour lets the final pixel check tell the sticker apart from the photo beneath.
        cutOut.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The order matters: the path and the flag are set while the activity is paused, so the
        // resume sees them, and the assertion below expects exactly one sticker after it; commit()
        // writes at once, unlike apply().
        controller.pause();
        SaveCutoutTask.savePath = file.getPath();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_exit_cutout_activity", true).commit();
        controller.resume();
        EditImageActivityTest.idle(20);
        assertEquals(1, activity.stickerView.getStickerCount());
        // Apply leaves sticker mode; mode 0 is the value the other tests check after Apply as
        // well.
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        assertEquals(0, activity.stickerMode);

        // The point is in stickerView's own coordinates, which fits here because the events go
        // straight to stickerView rather than through the window.
        float[] centre = activity.stickerView.stickerList.get(0).getMappedCenterPoint();
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and the up comes 50 ms later at the same point: a tap
        // with no drag.
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        EditImageActivityTest.idle(2);
        // The tool row shows only once the tap has chosen the sticker.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.sticker_tools_scroll_view).getVisibility());

        // Filter tool, then the row's third item (faded).
        activity.findViewById(ViewIds.tool_item_layout_4).performClick();
        EditImageActivityTest.idle(2);
        // The filter row must be open before its third item can be clicked.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.filter_scroll_view).getVisibility());
        activity.findViewById(ViewIds.bottom_item_layout_3).performClick();
        EditImageActivityTest.idle(2);

        // Saved: the faded green sticker over the photo (which shows through), where it stood on screen.
        // (A cut-out sticker is not in the free list: the save asks a paid user.)
        android.graphics.RectF photo = activity.imageViewTouch.getBitmapRect();
        // The flag is set only now, after the screen work, so that the save goes through.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        assertNotNull(saved);
        // Maps the screen centre into the saved bitmap: offset from the photo rect, then scaled by
        // saved size over rect size; e.g. left 20, width 500, centre x 270, saved width 1000 gives
        // (250 × 1000 / 500) = 500.
        int x = (int) ((centre[0] - photo.left) * saved.getWidth() / photo.width());
        int y = (int) ((centre[1] - photo.top) * saved.getHeight() / photo.height());
        int c = saved.getPixel(x, y);
        // Opaque, with green between 60 and 200 (neither full nor gone) and some red plus blue
        // from the photo, is what a part-transparent green over the photo gives.
        assertTrue("a faded green sticker over the photo: " + Integer.toHexString(c), Color.alpha(c) == 255
                && Color.green(c) > 60 && Color.green(c) < 200 && Color.red(c) + Color.blue(c) > 40);
    }

    /** A finger on an imported photo sticker, through the window, chooses it: its tool row shows, and Cut out there opens the cut-out screen. */
    @Test
    public void aTapOnThePhotoStickerShowsItsRowAndCutOut() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        // The returned string is what importPhoto later uses to pick this photo.
        String green = ImageProductionActivityTest.saveWork(media, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.png"), 1614945600L, Color.GREEN);
        // The home activity is needed by importPhoto and, in the Border test, by pickForScreen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        CropToolFragmentTest.importPhoto(home, editor, green);
        View window = activity.getWindow().getDecorView();
        // The window is drawn before the tap and again after it, before the row item is tapped.
        draw(window);

        float[] centre = activity.stickerView.stickerList.get(0).getMappedCenterPoint();
        int[] at = new int[2];
        activity.stickerView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window coordinates are stickerView's offset plus the centre; e.g. at = (0, 150) and
        // centre (540, 400) give (540, 550).
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + centre[0], at[1] + centre[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + centre[0], at[1] + centre[1], 0));
        EditImageActivityTest.idle(2);
        draw(window);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.tool_item_layout_3));
        EditImageActivityTest.idle(2);
        // getNextStartedActivity returns the intent the editor started; only its target class is
        // compared.
        assertEquals(CutOutEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Border panel's photo option (BackgroundEditFragment) asks the home for a photo; the one picked in the gallery fills the sticker's border. */
    @Test
    public void theBorderPhotoOptionFillsTheBorderWithThePickedPhoto() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String yellow = ImageProductionActivityTest.saveWork(media, new File(camera, "yellow.png"), 1614945600L, Color.YELLOW);
        // Yellow becomes the sticker and green is the gallery pick, so each colour counted in the
        // drawing has a single source.
        String green = ImageProductionActivityTest.saveWork(media, new File(camera, "green.png"), 1614945600L, Color.GREEN);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        CropToolFragmentTest.importPhoto(home, editor, yellow);

        float[] centre = activity.stickerView.stickerList.get(0).getMappedCenterPoint();
        long now = SystemClock.uptimeMillis();
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        EditImageActivityTest.idle(2);
        // The sticker's tool row shows its Border tool on screen; a tap there opens the Border panel.
        View border = activity.findViewById(ViewIds.tool_item_layout_1);
        int[] at = new int[2];
        border.getLocationInWindow(at);
        // The bottom of the Border item must lie within the decor view's height, so the item is
        // reachable on screen and not cut off below it.
        assertTrue(border.isShown() && border.getHeight() > 0 && at[1] + border.getHeight() <= activity.getWindow().getDecorView().getHeight());
        PuzzleActivityTest.tap(border);
        EditImageActivityTest.idle(6);
        assertTrue(activity.findViewById(ViewIds.bottom_panel_container).isShown());
        // A zero green count here makes the later green count a sign of the pick alone.
        assertEquals(0, count(draw(activity.stickerView), Color.GREEN));

        RecyclerView options = activity.findViewById(ViewIds.clipboardListId);
        // findViewHolderForAdapterPosition gives null for items that are not laid out, so the list
        // is measured and laid out at a fixed 1080×200 first.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 200);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.colorThumbnailId).performClick();
        // Pausing and resuming around pickForScreen plays out leaving for the gallery and coming
        // back.
        editor.pause();
        ImageProductionActivityTest.pickForScreen(home, green);
        editor.resume();
        // Polls for up to 100 idle steps and stops at the first green pixel, since the picked
        // photo may arrive after the resume.
        for (int i = 0; i < 100 && count(draw(activity.stickerView), Color.GREEN) == 0; i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue("the picked photo fills the border", count(draw(activity.stickerView), Color.GREEN) > 0);
        // Yellow still showing means the border photo was added around the sticker rather than
        // drawn over all of it.
        assertTrue("the sticker still shows", count(draw(activity.stickerView), Color.YELLOW) > 0);
    }

    /** The Border panel's colour picker (Cancel/Apply and its ring) closes when the row's Filter takes the place. */
    @Test
    public void theRowsFilterClosesTheBorderColourPicker() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        String yellow = ImageProductionActivityTest.saveWork(media, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/yellow.png"), 1614945600L, Color.YELLOW);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        CropToolFragmentTest.importPhoto(home, editor, yellow);
        float[] centre = activity.stickerView.stickerList.get(0).getMappedCenterPoint();
        long now = SystemClock.uptimeMillis();
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        // frames() is used here in place of idle() to advance the screen between taps.
        EditImageActivityTest.frames(activity, 2);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.tool_item_layout_1));
        EditImageActivityTest.frames(activity, 6);
        RecyclerView options = activity.findViewById(ViewIds.clipboardListId);
        // Position 2 of the Border options opens the colour picker, whose bottom panel is checked
        // next.
        PuzzleActivityTest.tap(options.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.colorThumbnailId));
        EditImageActivityTest.frames(activity, 6);
        assertTrue(activity.findViewById(ViewIds.bottom_panel).isShown());

        PuzzleActivityTest.tap(activity.findViewById(ViewIds.tool_item_layout_4));
        EditImageActivityTest.frames(activity, 6);
        assertTrue(activity.findViewById(ViewIds.filter_scroll_view).isShown());
        assertFalse(activity.findViewById(ViewIds.bottom_panel).isShown());
        // The filter row, the bottom panel and the picker ring are all checked, so a picker left
        // drawn under the filter row would fail.
        assertFalse(activity.findViewById(ViewIds.color_picker_view).isShown());
    }
}
