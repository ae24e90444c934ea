package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.common.code.util.AppInitUtil;
import com.telvivo.photolib.R;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.clipimg.bgcrop.BackgroupCropImageActivity;
import com.telvivo.photolib.collage.colorpicker.ColorPickerView;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.HexColorFragment;
import com.telvivo.photolib.collage.editor.MaterialFragmentTest;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment2;
import com.telvivo.photolib.collage.editor.StickerAlphaFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment2;
import com.telvivo.photolib.collage.editor.StickerMoveFragment;
import com.telvivo.photolib.collage.filter.ToolPanelFragment;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.google.android.material.tabs.TabLayout;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/**
 * The collage editor's panels, each opened as the editor opens it and checked on the saved image
 * or on the element it changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PuzzleActivityPanelsTest {

    private ActivityController<PuzzleActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * AppInitUtil keeps, for the JVM, the application of an earlier test class that accepted the
     * terms (ScreenTourTest's, at its density), and BitmapUtil.loadResource decodes the frame masks
     * through it; it is dropped, as a new process would.
     */
    @Before
    public void forgetTheEarlierApplication() {
        org.robolectric.util.ReflectionHelpers.setStaticField(AppInitUtil.class, "app", null);
    }

    /** Runs the main looper until done holds, for work that other threads hand back. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
    }

    private PuzzleActivity start() {
        controller = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup();
        // The panels are added 200 ms after the start.
        idle(300);
        return controller.get();
    }

    /** A blue photo (or element, fromSticker) sticker, added and selected as its panel adds it. */
    private static StickerView addPhoto(PuzzleActivity activity, boolean fromSticker) {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        activity.addStickerFromBitmap(photo, "photo.png", 0, 0, 0d, 1d, 255, "#ffffff",
                false, false, false, false, fromSticker);
        idle(100);
        return activity.newSticker;
    }

    /** The view of the editor's panel of the given class. */
    public static View panel(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** A picture file as the device picker hands it on: left half blue, right half green. */
    private static String picture(PuzzleActivity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 150, 300);
        canvas.drawColor(Color.BLUE);
        File file = new File(activity.getExternalFilesDir(null), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps item position of a list, laid out first so its holders exist. */
    private static void tapItem(RecyclerView list, int position, int childId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? item : item.findViewById(childId)).performClick();
        idle(100);
    }

    /** A blue photo picked in the gallery (it comes chosen, its bar under the canvas); the bar's tool id tapped where it shows. */
    private static StickerView pickAndTapOnItsBar(PuzzleActivity activity, int tool) throws Exception {
        idle(300); // the editor's first 600 ms, as PuzzleActivityEditTest waits before a pick
        PuzzleActivityTest.pickPhoto(activity, "blue.png", PuzzleActivityTest.solid(300, 200, Color.BLUE));
        idle(300);
        // drawn once, as on screen, so its corners are known
        activity.newSticker.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        View button = panel(activity, ImageToolsFragment.class).findViewById(tool);
        ((View) button.getParent().getParent()).scrollTo(button.getLeft(), 0); // the bar's row swiped to it
        idle(100);
        PuzzleActivityTest.tap(button);
        idle(500);
        return activity.newSticker;
    }

    /** Saves the design as PNG through the save panel and reads the image back. */
    private static Bitmap save(PuzzleActivity activity) throws InterruptedException {
        Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        // the panel closes first, giving the canvas its room back
        activity.findViewById(ViewIds.pz_panel_confirm_button).performClick();
        idle(500);
        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        assertNotNull("nothing saved", PuzzleActivityTest.nextStarted(activity, 100));
        return BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath());
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 12 && Math.abs(Color.green(color) - Color.green(expected)) < 12
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 12;
    }

    /** Background button, Color tab, a swatch: the canvas is filled with it. */
    @Test
    public void aBackgroundColourFillsTheSavedImage() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_background_button));
        idle(500);
        ViewPager tabs = activity.findViewById(ViewIds.tabsViewPager);
        assertTrue(tabs.isShown());
        tabs.setCurrentItem(2);
        idle(100);
        // swatch 8 is #F63A39
        tapItem(tabs.findViewById(ViewIds.color_list), 8, ViewIds.colorSwatch);

        Bitmap saved = save(activity);
        int red = Color.parseColor("#F63A39");
        assertTrue(near(saved.getPixel(2, 2), red));
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3), red));
    }

    /** Background button, Color tab, the first gradient swatch after the colours: the canvas shows that gradient. */
    @Test
    public void aGradientSwatchOfTheColourListFillsTheSavedImage() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_background_button));
        idle(500);
        ViewPager tabs = activity.findViewById(ViewIds.tabsViewPager);
        tabs.setCurrentItem(2);
        idle(100);
        // the 22 colours end at item 23; item 24 is the first gradient
        tapItem(tabs.findViewById(ViewIds.color_list), 24, ViewIds.gradientCard);

        Bitmap saved = save(activity);
        Bitmap gradient = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradient1);
        assertTrue(near(saved.getPixel(2, 2), gradient.getPixel(0, 0)));
    }

    /** Background button, Color tab, More colours: a touch on the picker fills the canvas with the colour it shows. */
    @Test
    public void aColourTouchedInTheBackgroundPickerFillsTheSavedImage() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_background_button));
        PuzzleActivityTest.frame(activity, 500);
        View tabs = panel(activity, CollageTabsFragment.class);
        PuzzleActivityTest.tap(((ViewGroup) ((TabLayout) tabs.findViewById(ViewIds.tabLayout)).getChildAt(0)).getChildAt(2));
        PuzzleActivityTest.frame(activity, 300);
        RecyclerView swatches = tabs.findViewById(ViewIds.color_list);
        PuzzleActivityTest.tap(swatches.getChildAt(0).findViewById(ViewIds.colorSwatch));
        PuzzleActivityTest.frame(activity, 300);
        ColorPickerView picker = tabs.findViewById(ViewIds.colorPickerView);
        PuzzleActivityTest.tap(picker);
        PuzzleActivityTest.frame(activity, 300);

        assertEquals(255, Color.alpha(picker.getColor()));
        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(2, 2), picker.getColor()));
    }

    /** Background button, Color tab, a two-colour palette entry: a top-to-bottom gradient. */
    @Test
    public void aBackgroundGradientRunsDownTheSavedImage() throws Exception {
        PuzzleActivity activity = start();
        activity.findViewById(ViewIds.pz_background_button).performClick();
        ViewPager tabs = activity.findViewById(ViewIds.tabsViewPager);
        tabs.setCurrentItem(2);
        idle(100);
        // palette entry 3: type 1 (top to bottom)
        tapItem(tabs.findViewById(ViewIds.palette_list), 3, ViewIds.h5);

        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, 0), -36439));
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 1), -7314221));
        assertTrue(near(saved.getPixel(0, saved.getHeight() / 2), saved.getPixel(saved.getWidth() - 1, saved.getHeight() / 2)));
    }

    /**
     * Gallery tab of the background editor (the picker's broadcast, mode 1), then the edit bar's
     * crop: BackgroupCropImageActivity crops it to the canvas and the editor takes the result back.
     */
    @Test
    public void aBackgroundPictureIsCroppedToTheCanvasAndHandedBack() throws Exception {
        PuzzleActivity activity = start();
        activity.findViewById(ViewIds.pz_background_button).performClick();
        Intent picked = new Intent("receiver_change_picture");
        picked.setPackage(activity.getPackageName());
        picked.putExtra("path", picture(activity));
        picked.putExtra("mode", 1);
        activity.sendBroadcast(picked);
        idle(100);

        activity.onHandlingViewSelected(activity.photoView);
        activity.findViewById(ViewIds.O).performClick(); // the background bar's Crop
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroupCropImageActivity.class.getName(), crop.getComponent().getClassName());
        BackgroupCropImageActivity cropper = Robolectric.buildActivity(BackgroupCropImageActivity.class, crop).setup().get();
        idleUntil(() -> cropper.findViewById(ViewIds.cropView).getVisibility() == View.VISIBLE);
        cropper.findViewById(ViewIds.cropButton).performClick();
        idleUntil(cropper::isFinishing);
        controller.pause().resume();
        idle(100);

        // the square picture came back cut to the canvas's shape
        Bitmap background = activity.photoView.getImageBitmap();
        assertEquals((float) activity.canvasLayout.getWidth() / activity.canvasLayout.getHeight(),
                (float) background.getWidth() / background.getHeight(), 0.05f);
        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(2, saved.getHeight() / 2), Color.BLUE));
        assertTrue(near(saved.getPixel(saved.getWidth() - 3, saved.getHeight() / 2), Color.GREEN));
    }

    /** Add Image, its Image tab: a Pixabay search on the server, the picked photo on the canvas. */
    @Test
    public void anOnlinePhotoFoundOnPixabayIsAddedToTheCanvas() throws Exception {
        PuzzleActivity activity = start();
        activity.findViewById(ViewIds.pz_add_image_button).performClick();
        idle(100);
        ViewPager pages = activity.findViewById(ViewIds.imageViewPager);
        // the add panel is the image tool panel, whose pickers add (mode 0)
        assertTrue(pages.isShown());
        pages.setCurrentItem(1);
        idle(100);
        View pixabay = ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        ((SearchView) pixabay.findViewById(ViewIds.searchView)).setQuery("ocean", true);
        RecyclerView results = pixabay.findViewById(ViewIds.recyclerView);
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        assertEquals(1, results.getAdapter().getItemCount());

        tapItem(results, 0, ViewIds.pixabayImage);
        idleUntil(() -> activity.newSticker != null && activity.newSticker.getPictureResource().endsWith("1002.png"));
        assertTrue(activity.allViews.contains(activity.newSticker));
    }

    /** The sticker bar's Transparency: the slider sets the photo's alpha, drawn into the image. */
    @Test
    public void theTransparencySliderFadesThePhotoSticker() throws Exception {
        PuzzleActivity activity = start();
        StickerView sticker = addPhoto(activity, false);
        panel(activity, ImageToolsFragment.class).findViewById(ViewIds.F5).performClick();
        idle(100);
        SeekBar slider = panel(activity, StickerAlphaFragment.class).findViewById(ViewIds.Dc);
        assertTrue(slider.isShown());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 128, true);

        assertEquals(128, sticker.getTransparency());
        Bitmap saved = save(activity);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // half blue over the white canvas
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) > 100 && Color.red(middle) < 160);
    }

    /** The sticker bar's Nudge pad: a tap on left moves the photo two pixels left. */
    @Test
    public void theNudgePadMovesThePhotoSticker() {
        PuzzleActivity activity = start();
        StickerView sticker = addPhoto(activity, false);
        float[] values = new float[9];
        sticker.getStickerMatrix().getValues(values);
        float before = values[Matrix.MTRANS_X];
        panel(activity, ImageToolsFragment.class).findViewById(ViewIds.h7).performClick();
        idle(100);
        View left = panel(activity, StickerMoveFragment.class).findViewById(ViewIds.btnMoveLeft);
        assertTrue(left.isShown());
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));

        sticker.getStickerMatrix().getValues(values);
        assertEquals(before - 2, values[Matrix.MTRANS_X], 0.01f);
    }

    /** The element menu's Color: a swatch of the sticker colour panel tints the element. */
    @Test
    public void aStickerColourTintsTheElement() throws Exception {
        PuzzleActivity activity = start();
        StickerView sticker = addPhoto(activity, true);
        panel(activity, CollageMenuFragment.class).findViewById(ViewIds.menu_flip_all_button).performClick();
        idle(100);
        RecyclerView swatches = panel(activity, StickerColorFragment2.class).findViewById(ViewIds.colorRecycler);
        assertTrue(swatches.isShown());
        // swatch 9 is #F63A39
        tapItem(swatches, 9, ViewIds.colorSwatch);

        assertEquals(Color.parseColor("#F63A39"), sticker.getColor());
        // the blue photo is drawn in the picked colour
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int tinted = 0;
        for (int y = 0; y < 400; y += 4) {
            for (int x = 0; x < 400; x += 4) {
                assertTrue(Color.blue(drawn.getPixel(x, y)) < 200);
                tinted += near(drawn.getPixel(x, y), Color.parseColor("#F63A39")) ? 1 : 0;
            }
        }
        assertTrue(tinted > 100);
    }

    /** Add Element, search "smile": the server's search index finds the Emoji, a tap adds it. */
    @Test
    public void theElementSearchFindsAServedElementAndAddsIt() throws Exception {
        PuzzleActivity activity = MaterialFragmentTest.elementPanelFromHome();
        // the search index comes from the server (search/element_search_cfg.txt)
        idleUntil(() -> new File(activity.getExternalFilesDir(null), "element_search.txt").length() > 0);
        Thread.sleep(200);

        EditText search = activity.findViewById(R.id.search_edit_text);
        search.setText("smile");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.search_recycler_view);
        assertTrue(results.isShown());
        assertEquals(1, results.getAdapter().getItemCount());
        tapItem(results, 0, R.id.item_image);
        idleUntil(() -> activity.newSticker != null);
        assertTrue(activity.allViews.contains(activity.newSticker));
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Sticker/Emoji/2.png").length() > 0);
    }

    /**
     * Add Element's panel (home screen, blank canvas): a sticker tapped where it shows lands on the
     * canvas and the panel is gone; opened again, its Confirm closes it.
     */
    @Test
    public void theElementPanelClosesAfterAPickAndAfterItsConfirm() throws Exception {
        PuzzleActivity activity = MaterialFragmentTest.elementPanelFromHome();
        RecyclerView stickers = activity.findViewById(R.id.sticker_recycler_view);
        stickers.requestRectangleOnScreen(new android.graphics.Rect(0, 0, stickers.getWidth(), stickers.getHeight()), true);
        idle(100);
        PuzzleActivityTest.tap(stickers.getChildAt(0).findViewById(R.id.item_image));
        idleUntil(() -> activity.newSticker != null);
        idle(600);
        assertTrue(activity.allViews.contains(activity.newSticker));
        assertFalse(stickers.isShown());

        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_add_element_button));
        idle(600);
        assertTrue(stickers.isShown());
        View confirm = activity.findViewById(ViewIds.pz_panel_confirm_button);
        ((View) confirm.getParent().getParent()).scrollTo(confirm.getLeft(), 0); // the tool row swiped to Confirm
        idle(100);
        PuzzleActivityTest.tap(confirm);
        idle(600);
        assertFalse(stickers.isShown());
    }

    /** The sticker bar's Adjust: the colour adjust panel's brightness slider darkens the photo. */
    @Test
    public void theAdjustPanelDarkensThePhotoSticker() throws Exception {
        PuzzleActivity activity = start();
        // drawn once, as on screen, so its corners are known
        StickerView sticker = addPhoto(activity, false);
        sticker.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        panel(activity, ImageToolsFragment.class).findViewById(ViewIds.B5).performClick();
        idle(100);
        SeekBar brightness = panel(activity, com.telvivo.photolib.collage.filter.ColorAdjustFragment.class)
                .findViewById(ViewIds.brightnessSeekBar);
        assertTrue(brightness.isShown());
        // 0 takes 50 off each channel
        brightness.setProgress(0);
        // the adjusted photo is written to a file, then taken by the sticker
        idleUntil(() -> !"photo.png".equals(sticker.getPictureResource()));

        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.rgb(0, 0, 205)));
    }

    /** A photo picked in the gallery (it comes chosen), its bar's Adjust, the brightness slider dragged left by a finger, until its picture is darkened. */
    private static StickerView pickAndDarken(PuzzleActivity activity, String name, Bitmap photo, int darkened) throws Exception {
        PuzzleActivityTest.pickPhoto(activity, name, photo);
        PuzzleActivityTest.frame(activity, 1200);
        StickerView sticker = activity.newSticker;
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(panel(activity, ImageToolsFragment.class).findViewById(ViewIds.B5)));
        PuzzleActivityTest.frame(activity, 600);
        dragToItsLeftEnd(panel(activity, com.telvivo.photolib.collage.filter.ColorAdjustFragment.class).findViewById(ViewIds.brightnessSeekBar));
        idleUntil(() -> !sticker.getPictureResource().endsWith(name) && near(sticker.getSrcImage().getPixel(0, 0), darkened));
        PuzzleActivityTest.frame(activity, 1500);
        return sticker;
    }

    /**
     * Two photos on one page, each adjusted in turn (Adjust, a slider dragged, Confirm, then the
     * next): each keeps its own size and only its own darkened picture, also in the file it is saved as.
     */
    @Test
    public void eachPhotoAdjustedInTurnKeepsItsOwnSizeAndPicture() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.frame(activity, 300);
        StickerView yellow = pickAndDarken(activity, "yellow.png", PuzzleActivityTest.solid(200, 140, Color.YELLOW), Color.rgb(205, 205, 0));
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_panel_confirm_button)));
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(panel(activity, ImageToolsFragment.class).findViewById(ViewIds.s5)); // the photo bar's Close
        PuzzleActivityTest.frame(activity, 600);
        StickerView grey = pickAndDarken(activity, "grey.png", PuzzleActivityTest.solid(160, 160, Color.rgb(128, 128, 128)), Color.rgb(78, 78, 78));

        Bitmap[][] pictures = {{yellow.getSrcImage(), BitmapFactory.decodeFile(yellow.getPictureResource())},
                {grey.getSrcImage(), BitmapFactory.decodeFile(grey.getPictureResource())}};
        int[][] expected = {{200, 140, Color.rgb(205, 205, 0)}, {160, 160, Color.rgb(78, 78, 78)}};
        for (int i = 0; i < 2; i++) {
            for (Bitmap picture : pictures[i]) {
                assertEquals(expected[i][0] + "x" + expected[i][1], picture.getWidth() + "x" + picture.getHeight());
                for (int y = 0; y < picture.getHeight(); y += 4) {
                    for (int x = 0; x < picture.getWidth(); x += 4) {
                        assertTrue(Integer.toHexString(picture.getPixel(x, y)) + " at " + x + "," + y, near(picture.getPixel(x, y), expected[i][2]));
                    }
                }
            }
        }
        float[] corners = grey.getPoints();
        assertEquals(Math.hypot(corners[2] - corners[0], corners[3] - corners[1]), Math.hypot(corners[6] - corners[0], corners[7] - corners[1]), 2);
    }

    /** A slider dragged by a finger through the window from its middle to its left end. */
    static void dragToItsLeftEnd(View slider) {
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        PuzzleActivityTest.drag(slider.getRootView(), at[0] + slider.getWidth() / 2f, at[1] + slider.getHeight() / 2f, -slider.getWidth() / 2f, 0);
    }

    /** Background, a picture picked in the gallery (its broadcast, mode 1), the background bar's Adjust, the brightness slider dragged left by a finger. */
    static void pickAndDarkenBackground(PuzzleActivity activity, String name, Bitmap picture) throws Exception {
        pickBackgroundAndOpenAdjust(activity, name, picture);
        dragToItsLeftEnd(activity.findViewById(ViewIds.brightnessSeekBar));
    }

    /** Background, a picture picked in the gallery (its broadcast, mode 1). */
    private static void pickBackground(PuzzleActivity activity, String name, Bitmap picture) throws Exception {
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_background_button)));
        PuzzleActivityTest.frame(activity, 500);
        PuzzleActivityTest.pickPhoto(activity, name, picture, 1);
        PuzzleActivityTest.frame(activity, 500);
    }

    /** Background, a picture picked in the gallery (its broadcast, mode 1), the background bar's Adjust. */
    static void pickBackgroundAndOpenAdjust(PuzzleActivity activity, String name, Bitmap picture) throws Exception {
        pickBackground(activity, name, picture);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.N)); // the background bar's Adjust
        PuzzleActivityTest.frame(activity, 600);
    }

    /**
     * Two backgrounds of different sizes, each picked in the Background panel (the gallery's
     * broadcast, mode 1), then its bar's Adjust with the brightness slider dragged by a finger and
     * the panel's tick: each keeps its own size and only its own darkened picture, also in the
     * file it is saved as.
     */
    @Test
    public void eachBackgroundAdjustedInTurnKeepsItsOwnSizeAndPicture() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.frame(activity, 300);
        Bitmap[] photos = {PuzzleActivityTest.solid(300, 300, Color.YELLOW), PuzzleActivityTest.solid(200, 400, Color.rgb(128, 128, 128))};
        int[] darkened = {Color.rgb(205, 205, 0), Color.rgb(78, 78, 78)};
        for (int i = 0; i < 2; i++) {
            pickAndDarkenBackground(activity, "background" + i + ".png", photos[i]);
            idleUntil(() -> activity.photoView.getResourcePath().endsWith("background_adjust.jpg"));
            PuzzleActivityTest.frame(activity, 600);

            for (Bitmap picture : new Bitmap[]{activity.photoView.getImageBitmap(), BitmapFactory.decodeFile(activity.photoView.getResourcePath())}) {
                assertEquals(photos[i].getWidth() + "x" + photos[i].getHeight(), picture.getWidth() + "x" + picture.getHeight());
                for (int y = 0; y < picture.getHeight(); y += 4) {
                    for (int x = 0; x < picture.getWidth(); x += 4) {
                        assertTrue(Integer.toHexString(picture.getPixel(x, y)) + " at " + x + "," + y, near(picture.getPixel(x, y), darkened[i]));
                    }
                }
            }
            PuzzleActivityTest.tap(activity.findViewById(ViewIds.saveButton)); // the Adjust panel's tick
            PuzzleActivityTest.frame(activity, 600);
        }
    }

    /**
     * A first background darkened and ticked, then a second picked and its bar's Adjust ticked
     * with no slider moved: the second keeps its own picture, on screen and in the saved image.
     */
    @Test
    public void aSecondBackgroundTickedUnmovedKeepsItsOwnPicture() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.frame(activity, 300);
        pickAndDarkenBackground(activity, "yellow.png", PuzzleActivityTest.solid(300, 300, Color.YELLOW));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.saveButton)); // the Adjust panel's tick
        PuzzleActivityTest.frame(activity, 600);
        pickBackgroundAndOpenAdjust(activity, "grey.png", PuzzleActivityTest.solid(200, 400, Color.GRAY));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.saveButton));
        PuzzleActivityTest.frame(activity, 600);

        Bitmap shown = activity.photoView.getImageBitmap();
        assertEquals("200x400", shown.getWidth() + "x" + shown.getHeight());
        assertTrue(near(shown.getPixel(100, 200), Color.GRAY));
        Bitmap saved = save(activity);
        assertTrue(Integer.toHexString(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.GRAY));
    }

    /** Background, a yellow picture picked in the gallery (its broadcast, mode 1), the panel's Confirm, the background bar's Close. */
    private static void pickYellowBackgroundAndCloseItsBar(PuzzleActivity activity) throws Exception {
        pickBackground(activity, "yellow.png", PuzzleActivityTest.solid(300, 300, Color.YELLOW));
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_panel_confirm_button)));
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.L)); // the background bar's Close
        PuzzleActivityTest.frame(activity, 600);
    }

    /**
     * A background picked, the panel confirmed and its bar closed; later a finger on the background
     * brings its bar back, whose Adjust darkens it, on screen and in the saved image.
     */
    @Test
    public void aBackgroundOnThePageTappedIsAdjustedThroughItsBar() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.frame(activity, 300);
        pickYellowBackgroundAndCloseItsBar(activity);
        PuzzleActivityTest.tap(activity.photoView);
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.N)); // the background bar's Adjust
        PuzzleActivityTest.frame(activity, 600);
        dragToItsLeftEnd(activity.findViewById(ViewIds.brightnessSeekBar));
        idleUntil(() -> activity.photoView.getResourcePath().endsWith("background_adjust.jpg"));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.saveButton)); // the Adjust panel's tick
        PuzzleActivityTest.frame(activity, 600);

        Bitmap shown = activity.photoView.getImageBitmap();
        assertTrue(Integer.toHexString(shown.getPixel(150, 150)), near(shown.getPixel(150, 150), Color.rgb(205, 205, 0)));
        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.rgb(205, 205, 0)));
    }

    /**
     * A background picked, then an orange photo added; a finger on the background beside the
     * photo, its bar's Adjust closed unmoved, then Adjust again with a slider dragged and ticked:
     * the background keeps its own picture, plain then darkened, on screen, in its file and in
     * the saved image.
     */
    @Test
    public void aBackgroundTappedAfterAPhotoIsAdjustedFromItsOwnPicture() throws Exception {
        PuzzleActivity activity = start();
        PuzzleActivityTest.frame(activity, 300);
        pickYellowBackgroundAndCloseItsBar(activity);
        PuzzleActivityTest.pickPhoto(activity, "orange.png", PuzzleActivityTest.solid(90, 90, 0xffff8c00));
        PuzzleActivityTest.frame(activity, 1200);
        // a finger on the background beside the photo, down for a frame as on a device
        int[] at = new int[2];
        activity.photoView.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        PuzzleActivityTest.frame(activity, 50);
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.N)); // the background bar's Adjust
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(panel(activity, ColorAdjustFragment2.class).findViewById(ViewIds.closeButton));
        PuzzleActivityTest.frame(activity, 600);

        for (Bitmap picture : new Bitmap[]{activity.photoView.getImageBitmap(), BitmapFactory.decodeFile(activity.photoView.getResourcePath())}) {
            assertEquals("300x300", picture.getWidth() + "x" + picture.getHeight());
            assertTrue(Integer.toHexString(picture.getPixel(150, 150)), near(picture.getPixel(150, 150), Color.YELLOW));
        }
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.N));
        PuzzleActivityTest.frame(activity, 600);
        dragToItsLeftEnd(activity.findViewById(ViewIds.brightnessSeekBar));
        idleUntil(() -> activity.photoView.getResourcePath().endsWith("background_adjust.jpg"));
        Bitmap adjusted = BitmapFactory.decodeFile(activity.photoView.getResourcePath());
        assertEquals("300x300", adjusted.getWidth() + "x" + adjusted.getHeight());
        assertTrue(Integer.toHexString(adjusted.getPixel(150, 150)), near(adjusted.getPixel(150, 150), Color.rgb(205, 205, 0)));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.saveButton)); // the Adjust panel's tick
        PuzzleActivityTest.frame(activity, 600);

        for (Bitmap picture : new Bitmap[]{activity.photoView.getImageBitmap(), BitmapFactory.decodeFile(activity.photoView.getResourcePath())}) {
            assertEquals("300x300", picture.getWidth() + "x" + picture.getHeight());
            assertTrue(Integer.toHexString(picture.getPixel(150, 150)), near(picture.getPixel(150, 150), Color.rgb(205, 205, 0)));
        }
        Bitmap saved = save(activity);
        assertTrue(Integer.toHexString(saved.getPixel(10, 10)), near(saved.getPixel(10, 10), Color.rgb(205, 205, 0)));
    }

    /**
     * The sticker bar's Border: the photo's Border Style panel (its own rows, none of a shape's
     * dash tabs), where a corner radius typed in rounds the photo's drawn corners.
     */
    @Test
    public void theBorderStylePanelRoundsThePhotoCorners() {
        PuzzleActivity activity = start();
        StickerView sticker = addPhoto(activity, false);
        panel(activity, ImageToolsFragment.class).findViewById(ViewIds.D5).performClick();
        idle(100);
        EditText radius = panel(activity, StickerAdjustFragment2.class).findViewById(ViewIds.sizeInput);
        assertTrue(radius.isShown());
        assertNull(panel(activity, StickerAdjustFragment2.class).findViewById(ViewIds.tabFrame1));
        radius.setText("100");
        radius.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Bitmap drawn = Bitmap.createBitmap(activity.canvasLayout.getWidth(), activity.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        float[] corners = sticker.getPoints();
        assertEquals(Color.TRANSPARENT, drawn.getPixel((int) corners[0] + 3, (int) corners[1] + 3));
        assertTrue(near(drawn.getPixel((int) corners[0] + 3, (int) (corners[1] + corners[5]) / 2), Color.BLUE));
    }

    /**
     * Add Element, a tile of its Shape row: the served SVG becomes a shape sticker in its fill
     * colour; the shape bar's Border opens the outline panel, which sets the outline width.
     */
    @Test
    public void aShapeFromTheElementPanelIsSavedInItsFillColour() throws Exception {
        PuzzleActivity activity = MaterialFragmentTest.elementPanelFromHome();
        RecyclerView shapes = activity.findViewById(R.id.shape_recycler_view);
        assertTrue(shapes.isShown());
        // the first tile fetches Shape/1.xml, a square filled #2E7D32
        tapItem(shapes, 0, R.id.item_image);
        idleUntil(() -> activity.getCurrentView() instanceof StickerView && ((StickerView) activity.getCurrentView()).isFromGraph());
        StickerView shape = (StickerView) activity.getCurrentView();
        assertTrue(activity.allViews.contains(shape));

        panel(activity, CollageEditFragment.class).findViewById(ViewIds.border_button).performClick();
        idle(100);
        EditText width = panel(activity, StickerAdjustFragment.class).findViewById(ViewIds.opacityText);
        assertTrue(width.isShown());
        width.setText("8");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(8, shape.getSticker().getOutlineWidth());

        float[] corners = shape.getPoints();
        Bitmap saved = save(activity);
        float scale = (float) saved.getWidth() / activity.canvasLayout.getWidth();
        int green = Color.parseColor("#2E7D32");
        assertTrue(near(saved.getPixel((int) ((corners[0] + corners[4]) / 2 * scale), (int) ((corners[1] + corners[5]) / 2 * scale)), green));
    }

    /** The element's Color panel: a colour set in its picker is listed first, also next time. */
    @Test
    public void aPickedStickerColourIsListedFirstNextTime() {
        PuzzleActivity activity = start();
        addPhoto(activity, true);
        panel(activity, CollageMenuFragment.class).findViewById(ViewIds.menu_flip_all_button).performClick();
        idle(100);
        View colours = panel(activity, StickerColorFragment2.class);
        // the grid's first cell opens the picker
        tapItem(colours.findViewById(ViewIds.colorRecycler), 0, ViewIds.colorSwatch);
        View picker = colours.findViewById(ViewIds.stickerColorPickerContainer);
        assertTrue(picker.isShown());
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof StickerColorFragment2) {
                ((HexColorFragment) panel.getChildFragmentManager().findFragmentById(ViewIds.stickerColorPickerContainer))
                        .setColorInstant(Color.parseColor("#ff8449fd"));
            }
        }
        picker.findViewById(ViewIds.backButton).performClick();
        RecyclerView recent = colours.findViewById(ViewIds.stickerColorRecycler);
        assertEquals(5, recent.getAdapter().getItemCount());

        controller.pause().stop().destroy();
        PuzzleActivity next = start();
        addPhoto(next, true);
        panel(next, CollageMenuFragment.class).findViewById(ViewIds.menu_flip_all_button).performClick();
        idle(100);
        RecyclerView listed = panel(next, StickerColorFragment2.class).findViewById(ViewIds.stickerColorRecycler);
        tapItem(listed, 0, ViewIds.colorImage);
        assertEquals(Color.parseColor("#ff8449fd"), next.newSticker.getColor());
    }

    /**
     * The photo bar's Filter: the tool panel shows its tool row over the filter list; a filter
     * tapped there recolours the photo as that filter does.
     */
    @Test
    public void aFilterFromThePhotosFilterPanelRecoloursThePhoto() throws Exception {
        PuzzleActivity activity = start();
        StickerView photo = pickAndTapOnItsBar(activity, ViewIds.q5);
        View tools = panel(activity, ToolPanelFragment.class);
        assertTrue(tools.findViewById(ViewIds.filterLayout).isShown());
        // the filter page lies in the panel, under its tool row
        RecyclerView filters = tools.findViewById(ViewIds.recyclerView);
        String before = photo.getPictureResource();
        PuzzleActivityTest.tap(filters.getChildAt(2).findViewById(ViewIds.imageId));
        idleUntil(() -> !before.equals(photo.getPictureResource()));

        int filtered = PhotoProcessing.applyFilter(PuzzleActivityTest.solid(4, 4, Color.BLUE), 2).getPixel(2, 2);
        assertFalse(near(filtered, Color.BLUE));
        Bitmap saved = save(activity);
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), filtered));
    }

    /** The photo bar's Frame (onActionK): the frame list shows; a frame tapped re-cuts the photo through it, and the ring stops. */
    @Test
    public void aFrameFromThePhotosFrameListRecutsThePhoto() throws Exception {
        PuzzleActivity activity = start();
        StickerView photo = pickAndTapOnItsBar(activity, ViewIds.r5);
        RecyclerView frames = panel(activity, ToolPanelFragment.class).findViewById(ViewIds.frameList);
        String before = photo.getPictureResource();
        PuzzleActivityTest.tap(frames.getChildAt(1).findViewById(ViewIds.S3));
        idleUntil(() -> !before.equals(photo.getPictureResource()));
        assertNotEquals(before, photo.getPictureResource());
        idle(100);
        assertFalse("the ring stops once the framed photo is in place", activity.loadingView2.isStart());

        // the frame masks are opaque placeholders: the photo is kept whole, at its size
        Bitmap cut = BitmapFactory.decodeFile(photo.getPictureResource());
        assertEquals(300, cut.getWidth());
        assertEquals(200, cut.getHeight());
        assertTrue(near(cut.getPixel(150, 100), Color.BLUE));
    }

    /** Layers, a photo's enable switch off: its bar offers only Edit, which enables it again. */
    @Test
    public void aDisabledPhotoIsEnabledAgainFromItsBar() {
        PuzzleActivity activity = start();
        StickerView sticker = addPhoto(activity, false);
        activity.findViewById(ViewIds.pz_layer_button).performClick();
        idle(100);
        // the top layer is listed first
        tapItem(activity.findViewById(ViewIds.pz_layer_recycler_view), 0, ViewIds.layerEnableButton);
        assertFalse(sticker.isEnabled());
        View bar = panel(activity, ImageToolsFragment.class);
        // the row of tools (Delete among them) is hidden; Edit and its row are not
        assertEquals(View.GONE, bar.findViewById(ViewIds.A9).getVisibility());
        View edit = bar.findViewById(ViewIds.I5);
        for (View shown = edit; shown != bar; shown = (View) shown.getParent()) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        edit.performClick();
        assertTrue(sticker.isEnabled());
    }
}
