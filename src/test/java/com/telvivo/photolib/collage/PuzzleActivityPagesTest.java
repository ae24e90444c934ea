package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.image.singleselector.file.ImageUtil;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Multi-page projects in the collage editor: start, add a page, switch pages, each page saved with its own elements. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityPagesTest {

    private PuzzleActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(600);
    }

    /** The page lists and the multi-page flag are static: the next editor starts single-page. */
    @After
    public void singlePageAgain() {
        ImageUtil.isDone = false;
        ImageUtil.recentPaths.clear();
        ImageUtil.selectedPaths.clear();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo picked in the gallery, as the picker's broadcast hands it to the editor. */
    private void pick(int color) throws Exception {
        PuzzleActivityTest.pickPhoto(activity, "picked" + Integer.toHexString(color) + ".png", PuzzleActivityTest.solid(300, 200, color));
        idle(1200);
    }

    /** The colours of the photos on the canvas. */
    private String photos() {
        StringBuilder colors = new StringBuilder();
        for (View view : activity.allViews) {
            if (view instanceof StickerView) {
                Bitmap src = ((StickerView) view).getSrcImage();
                colors.append(Integer.toHexString(src.getPixel(src.getWidth() / 2, src.getHeight() / 2))).append(' ');
            }
        }
        return colors.toString().trim();
    }

    /** Starts multi-page from the tool bar: the canvas becomes page 1 and a blank page 2 is opened. */
    private void startPages() {
        activity.findViewById(ViewIds.pz_multi_page_button).performClick();
        idle(1500);
    }

    /** Taps a page's thumbnail in the page strip; the page on screen is saved first (the editor skips a save within a second of the last). */
    private void openPage(int index) throws InterruptedException {
        Thread.sleep(1100);
        RecyclerView strip = activity.findViewById(ViewIds.page_list);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
        strip.findViewHolderForAdapterPosition(index).itemView.findViewById(ViewIds.item_image).performClick();
        idle(1500);
    }

    @Test
    public void eachPageKeepsItsOwnPhotosAndIsSavedInTheProject() throws Exception {
        start();
        pick(Color.RED);
        startPages();

        assertEquals(2, ImageUtil.recentPaths.size());
        assertEquals(2, ImageUtil.selectedPaths.size());
        assertTrue(ImageUtil.selectedPaths.get(1).endsWith("multi_2.json"));
        assertEquals("", photos()); // the new page is blank, on the canvas's white background
        assertTrue(new String(Files.readAllBytes(new File(ImageUtil.selectedPaths.get(1)).toPath())).contains("\"isFromColor\":true,\"color\":-1"));
        pick(Color.BLUE);
        assertEquals("ff0000ff", photos());

        openPage(0);
        assertEquals("ffff0000", photos());
        // page 2 was saved on leaving it: its JSON holds the blue photo, its image shows it
        String page2 = new String(Files.readAllBytes(new File(ImageUtil.selectedPaths.get(1)).toPath()));
        assertEquals(1, page2.split("\"stickerview\"").length - 1);
        Bitmap image = BitmapFactory.decodeFile(ImageUtil.recentPaths.get(1));
        assertTrue(hasColor(image, Color.BLUE));
        assertFalse(hasColor(image, Color.RED));

        openPage(1);
        assertEquals("ff0000ff", photos());
    }

    /** Save, PNG, all pages: each page's image is written to the album, then the share screen opens. */
    @Test
    public void allPagesAreSavedToTheAlbum() throws Exception {
        com.bramerel.clipboard.ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(com.bramerel.clipboard.ClipboardActivityTest.FileMediaStore.class, "media");
        start();
        pick(Color.RED);
        startPages();
        pick(Color.BLUE);
        openPage(0);

        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_all_pages_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = PuzzleActivityTest.nextStarted(activity, 100);
        assertEquals(com.image.singleselector.ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, media.rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        assertTrue(hasColor(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath()), Color.RED));
        assertTrue(hasColor(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_2").getPath()), Color.BLUE));
    }

    /** Undo and redo after a page change reach only the page on screen: a photo undone on page 1 doesn't come back on page 2. */
    @Test
    public void undoAndRedoAfterAPageChangeLeaveTheOtherPageAlone() throws Exception {
        start();
        pick(Color.RED);
        activity.findViewById(ViewIds.pz_undo_button).performClick();
        idle(600);
        startPages();

        activity.findViewById(ViewIds.pz_redo_button).performClick();
        idle(600);
        assertEquals("", photos());
        activity.findViewById(ViewIds.pz_undo_button).performClick();
        idle(600);
        assertEquals("", photos());
    }

    /**
     * By taps in the page strip (after swiping the tool row to Pages): a page's picture opens it, the current page's Edit
     * opens the page menu, which copies and deletes the page, and the strip's + adds a page.
     */
    @Test
    public void thePageStripSwitchesCopiesDeletesAndAddsPagesByTaps() throws Exception {
        start();
        pick(Color.RED);
        tapPages();
        pick(Color.BLUE);

        Thread.sleep(1100);
        PuzzleActivityTest.tap(page(0).findViewById(ViewIds.item_image));
        PuzzleActivityTest.frame(activity, 1500);
        assertEquals("ffff0000", photos());
        PuzzleActivityTest.tap(page(0).findViewById(ViewIds.item_container));
        PuzzleActivityTest.frame(activity, 100);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.page_copy));
        PuzzleActivityTest.frame(activity, 600);
        assertEquals(3, ImageUtil.selectedPaths.size());
        assertEquals(3, ImageUtil.recentPaths.size());
        PuzzleActivityTest.tap(page(0).findViewById(ViewIds.item_container));
        PuzzleActivityTest.frame(activity, 100);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.page_delete));
        PuzzleActivityTest.frame(activity, 1500);

        assertEquals(2, ImageUtil.selectedPaths.size());
        assertTrue(ImageUtil.selectedPaths.get(1).endsWith("multi_2.json"));
        assertEquals("ffff0000", photos()); // the copy, now page 1, is on screen
        assertTrue(hasColor(BitmapFactory.decodeFile(ImageUtil.recentPaths.get(0)), Color.RED));
        assertTrue(hasColor(BitmapFactory.decodeFile(ImageUtil.recentPaths.get(1)), Color.BLUE));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.add_page_button));
        PuzzleActivityTest.frame(activity, 1500);
        assertEquals(3, ImageUtil.selectedPaths.size());
        assertEquals("", photos()); // the added page is blank
    }

    /** The tool row swiped to Pages and Pages tapped: the canvas becomes page 1 and a blank page 2 opens. */
    private void tapPages() {
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_multi_page_button)));
        PuzzleActivityTest.frame(activity, 1500);
    }

    /** Save, an image format, All pages, Export: each tapped where it shows. */
    private void exportAllPages(int format) {
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_save_button)));
        PuzzleActivityTest.frame(activity, 500);
        PuzzleActivityTest.tap(activity.findViewById(format));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_all_pages_radio));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.pz_export_button));
    }

    /**
     * Three pages made by taps while the photo bar and the page strip come and go (a photo, Pages, a photo, its bar's
     * Close, the strip's +) are exported as three PNGs of one size and as a PDF whose page holds the three, each filling
     * its third.
     */
    @Test
    @Config(shadows = PuzzleActivityExportTest.ShadowPdfDocument.class)
    public void allPagesAreExportedAtOneSize() throws Exception {
        com.bramerel.collage.photo.grid.home.MyDesignFragmentTest.GalleryMediaStore media =
                Robolectric.setupContentProvider(com.bramerel.collage.photo.grid.home.MyDesignFragmentTest.GalleryMediaStore.class, "media");
        PuzzleActivityExportTest.ShadowPdfDocument.pages.clear();
        startWithARedPageAndABluePage();
        for (androidx.fragment.app.Fragment bar : activity.getSupportFragmentManager().getFragments()) {
            if (bar instanceof com.telvivo.photolib.collage.chosen.ImageToolsFragment) {
                PuzzleActivityTest.tap(bar.getView().findViewById(ViewIds.s5)); // the photo bar's Close saves the page
            }
        }
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.add_page_button));
        PuzzleActivityTest.frame(activity, 1500);

        exportAllPages(ViewIds.pz_png_radio);
        assertEquals(com.image.singleselector.ShareActivity.class.getName(), PuzzleActivityTest.nextStarted(activity, 100).getComponent().getClassName());
        List<ContentValues> rows = media.rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(3, rows.size());
        Bitmap first = album(rows.get(0));
        for (ContentValues row : rows) {
            Bitmap page = album(row);
            assertEquals(first.getWidth() + "x" + first.getHeight(), page.getWidth() + "x" + page.getHeight());
        }

        // A new store for the PDF: the stand-in store numbers its rows across its tables.
        Robolectric.setupContentProvider(com.bramerel.collage.photo.grid.home.MyDesignFragmentTest.GalleryMediaStore.class, "media");
        exportAllPages(ViewIds.pz_extra_format_radio);
        assertNotNull(PuzzleActivityTest.nextStarted(activity, 100));
        Bitmap pdf = PuzzleActivityExportTest.ShadowPdfDocument.pages.get(0);
        assertEquals(first.getWidth() + "x" + first.getHeight() * 3, pdf.getWidth() + "x" + pdf.getHeight());
        for (int i = 1; i <= 3; i++) {
            assertEquals(255, Color.alpha(pdf.getPixel(pdf.getWidth() - 1, first.getHeight() * i - 1))); // page i reaches its corner
        }
    }

    /**
     * On a screen where the canvas fills the height (320x470): page 1 saved by Pages, page 2 last saved by an Adjust's
     * Confirm with the photo bar still showing; the two PNGs of all pages come out at one size.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void aPageSavedByAnAdjustsConfirmIsExportedAtTheOtherPagesSize() throws Exception {
        com.bramerel.collage.photo.grid.home.MyDesignFragmentTest.GalleryMediaStore media =
                Robolectric.setupContentProvider(com.bramerel.collage.photo.grid.home.MyDesignFragmentTest.GalleryMediaStore.class, "media");
        startWithARedPageAndABluePage();
        adjustDarkerAndConfirm();

        exportAllPages(ViewIds.pz_png_radio);
        assertNotNull(PuzzleActivityTest.nextStarted(activity, 100));
        List<ContentValues> rows = media.rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(2, rows.size());
        Bitmap first = album(rows.get(0));
        Bitmap second = album(rows.get(1));
        assertTrue(hasColor(second, Color.rgb(0, 0, 205)));
        assertEquals(first.getWidth() + "x" + first.getHeight(), second.getWidth() + "x" + second.getHeight());
    }

    /** A red photo on page 1, Pages, a blue photo on page 2, with the shared storage that the exports write to. */
    private void startWithARedPageAndABluePage() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        start();
        pick(Color.RED);
        tapPages();
        pick(Color.BLUE);
        Thread.sleep(1100);
    }

    /** FileProvider keeps the roots it first read (this test's storage) for the JVM: they are dropped, as a new process would. */
    @After
    public void forgetShareRoots() {
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private static Bitmap album(ContentValues row) {
        return BitmapFactory.decodeFile(new File(android.os.Environment.getExternalStoragePublicDirectory(row.getAsString("relative_path")),
                row.getAsString("_display_name")).getPath());
    }

    /** After Pages, and after the strip's +, the blank new page shows no photo bar; a photo picked on it brings the bar. */
    @Test
    public void aNewPageShowsNoPhotoBarUntilAPhotoIsChosen() throws Exception {
        start();
        pick(Color.RED);
        View bar = activity.findViewById(ViewIds.pz_bottom_panel_2);
        assertTrue(bar.isShown());
        tapPages();
        assertFalse(bar.isShown());
        pick(Color.BLUE);
        assertTrue(bar.isShown());
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.add_page_button));
        PuzzleActivityTest.frame(activity, 1500);
        assertFalse(bar.isShown());
    }

    /** The strip's toggle hides and shows its + with the thumbnails; the word Add page goes with the +. */
    @Test
    public void theAddPageWordHidesWithItsButton() throws Exception {
        start();
        tapPages();
        View window = activity.getWindow().getDecorView();
        assertTrue("the + shows no word", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(window, "Add page"));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.page_list_toggle));
        PuzzleActivityTest.frame(activity, 100);
        assertFalse(activity.findViewById(ViewIds.add_page_button).isShown());
        assertFalse("the word Add page stays with no +", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(window, "Add page"));
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.page_list_toggle));
        PuzzleActivityTest.frame(activity, 100);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.add_page_button));
        PuzzleActivityTest.frame(activity, 1500);
        assertEquals(3, ImageUtil.selectedPaths.size());
    }

    /** A photo chosen on page 2, then its Edit, Delete page: page 1 shows no photo bar until its photo is tapped. */
    @Test
    public void deletingAPageWithAPhotoChosenLeavesNoPhotoBar() throws Exception {
        start();
        pick(Color.RED);
        tapPages();
        pick(Color.BLUE);
        View bar = activity.findViewById(ViewIds.pz_bottom_panel_2);
        assertTrue(bar.isShown());
        PuzzleActivityTest.tap(page(1).findViewById(ViewIds.item_container));
        PuzzleActivityTest.frame(activity, 100);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.page_delete));
        PuzzleActivityTest.frame(activity, 1500);
        assertFalse(bar.isShown());
        PuzzleActivityTest.tap(activity.allViews.get(0));
        PuzzleActivityTest.frame(activity, 600);
        assertTrue(bar.isShown());
    }

    /** A photo left chosen on page 2 is still there after the strip's + and a tap back on page 2's picture. */
    @Test
    public void theStripsPlusKeepsTheChosenPhotoOfThePageLeft() throws Exception {
        start();
        tapPages();
        pick(Color.BLUE);
        Thread.sleep(1100);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.add_page_button));
        PuzzleActivityTest.frame(activity, 1500);
        PuzzleActivityTest.tap(page(1).findViewById(ViewIds.item_image));
        PuzzleActivityTest.frame(activity, 1500);
        assertEquals("ff0000ff", photos());
    }

    /** The chosen photo's Adjust, the brightness slider dragged left by a finger, Confirm (the page is saved, the photo bar stays). */
    private void adjustDarkerAndConfirm() {
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(PuzzleActivityPanelsTest.panel(activity, com.telvivo.photolib.collage.chosen.ImageToolsFragment.class).findViewById(ViewIds.B5)));
        PuzzleActivityTest.frame(activity, 600);
        PuzzleActivityPanelsTest.dragToItsLeftEnd(PuzzleActivityPanelsTest.panel(activity, com.telvivo.photolib.collage.filter.ColorAdjustFragment.class).findViewById(ViewIds.brightnessSeekBar));
        PuzzleActivityTest.frame(activity, 1500);
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_panel_confirm_button)));
        PuzzleActivityTest.frame(activity, 600);
    }

    /** A photo chosen on page 2, its Adjust, a slider moved, Confirm: the page is saved with the darker photo, which keeps its handles. */
    @Test
    public void aConfirmedAdjustOnAPageKeepsThePhotosHandles() throws Exception {
        start();
        tapPages();
        pick(Color.BLUE);
        Thread.sleep(1100);
        adjustDarkerAndConfirm();

        Bitmap page = BitmapFactory.decodeFile(ImageUtil.recentPaths.get(1));
        assertTrue(hasColor(page, Color.rgb(0, 0, 205)));
        assertFalse(hasColor(page, Color.BLUE));
        View handles = activity.findViewById(ViewIds.control_button_view);
        Bitmap drawn = Bitmap.createBitmap(handles.getWidth(), handles.getHeight(), Bitmap.Config.ARGB_8888);
        handles.draw(new android.graphics.Canvas(drawn));
        assertFalse(drawn.sameAs(Bitmap.createBitmap(handles.getWidth(), handles.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Background, a picture picked in the gallery (its broadcast, mode 1), the background bar's Adjust, the brightness slider
     * dragged left by a finger, the editor's confirm (the page is saved).
     */
    private void adjustedBackground(int color) throws Exception {
        PuzzleActivityPanelsTest.pickAndDarkenBackground(activity, "background" + Integer.toHexString(color) + ".png", PuzzleActivityTest.solid(300, 300, color));
        PuzzleActivityTest.frame(activity, 1500);
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_panel_confirm_button)));
        PuzzleActivityTest.frame(activity, 600);
    }

    /** Each page's background picture adjusted, then page 1's picture in the strip: page 1 shows its own darkened background. */
    @Test
    public void aPageOpenedFromTheStripShowsItsOwnAdjustedBackground() throws Exception {
        start();
        adjustedBackground(Color.YELLOW);
        tapPages();
        adjustedBackground(Color.GRAY);
        Thread.sleep(1100);
        PuzzleActivityTest.tap(page(0).findViewById(ViewIds.item_image));
        PuzzleActivityTest.frame(activity, 1500);

        View canvas = activity.canvasLayout;
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(drawn));
        assertTrue(hasColor(drawn, Color.rgb(205, 205, 0)));
        assertFalse(hasColor(drawn, Color.rgb(78, 78, 78)));
    }

    /** A page's thumbnail in the page strip as it is laid out on screen. */
    private View page(int index) {
        RecyclerView strip = activity.findViewById(ViewIds.page_list);
        return strip.findViewHolderForAdapterPosition(index).itemView;
    }

    private static boolean hasColor(Bitmap image, int color) {
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int pixel = image.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }
}
