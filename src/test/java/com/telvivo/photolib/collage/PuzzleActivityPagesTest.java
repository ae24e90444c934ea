package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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

    /** The page menu opens from the current page's thumbnail: copy puts a copy of the page after it, delete removes the page and shows the next. */
    @Test
    public void thePageMenuCopiesAndDeletesAPage() throws Exception {
        start();
        pick(Color.RED);
        startPages();
        pick(Color.BLUE);
        openPage(0);

        openPageMenu(0).findViewById(ViewIds.page_copy).performClick();
        idle(600);
        assertEquals(3, ImageUtil.selectedPaths.size());
        assertEquals(3, ImageUtil.recentPaths.size());
        openPageMenu(0).findViewById(ViewIds.page_delete).performClick();
        idle(1500);

        assertEquals(2, ImageUtil.selectedPaths.size());
        assertTrue(ImageUtil.selectedPaths.get(1).endsWith("multi_2.json"));
        assertEquals("ffff0000", photos()); // the copy, now page 1, is on screen
        assertTrue(hasColor(BitmapFactory.decodeFile(ImageUtil.recentPaths.get(0)), Color.RED));
        assertTrue(hasColor(BitmapFactory.decodeFile(ImageUtil.recentPaths.get(1)), Color.BLUE));
    }

    /** Taps the edit area of a page's thumbnail (the current page's), which opens the page menu. */
    private View openPageMenu(int index) {
        RecyclerView strip = activity.findViewById(ViewIds.page_list);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
        strip.findViewHolderForAdapterPosition(index).itemView.findViewById(ViewIds.item_container).performClick();
        View menu = activity.findViewById(ViewIds.page_menu_layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(ViewIds.page_delete).getVisibility()); // shown from two pages on
        return menu;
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
