package com.telvivo.photolib.collage.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.image.singleselector.ShareActivity;
import com.telvivo.photolib.R;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentTest {

    private static final File SERVED = new File("stubs/standin/server/data/files/posterMake");

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static void copyDir(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // The home screen leaves the served material config and thumbnail zips unpacked in these
    // folders (HomeTemplateFragmentTest covers that download); the panel reads them from there.
    private static void placeServedConfigAndThumbnails(Context context) throws Exception {
        File json = new File(context.getExternalFilesDir("templateJson"), "material_config.json");
        Files.copy(new File(SERVED, "template_json/v2_material_config.zip/v2_material_config.json").toPath(), json.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File thumbs = new File(context.getExternalFilesDir("MaterialResource"), "thumbnail");
        copyDir(new File(SERVED, "material/thumbnail/Sticker/Art Text.zip/Art Text"), new File(thumbs, "Sticker/Art Text"));
        copyDir(new File(SERVED, "material/thumbnail/Frames/Polaroid.zip/Polaroid"), new File(thumbs, "Frames/Polaroid"));
        copyDir(new File(SERVED, "material/thumbnail/Sticker/Emoji.zip/Emoji"), new File(thumbs, "Sticker/Emoji"));
        copyDir(new File(SERVED, "material/news_preview/C_Preview.zip/Preview"), new File(thumbs, "Collections/Preview"));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1500);
    }

    private static RecyclerView innerList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = innerList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitForElement(PuzzleActivity activity) throws Exception {
        for (int i = 0; i < 100 && activity.newSticker == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Opens the element panel and clicks the first item of the given category list.
    private static PuzzleActivity clickFirstItem(int listId) throws Exception {
        placeServedConfigAndThumbnails(RuntimeEnvironment.getApplication());
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.pz_add_element_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        first.itemView.findViewById(R.id.item_image).performClick();
        waitForElement(activity);
        return activity;
    }

    @Test
    public void aServedStickerLandsOnTheCanvasAndItsBarReplacesAndDeletesIt() throws Exception {
        // The first Art Text sticker is not cached yet: the click fetches Sticker/Art Text/1.png.
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        PuzzleActivity activity = clickFirstItem(R.id.sticker_recycler_view);
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Sticker/Art Text/1.png").length() > 0);
        assertNotNull("the element is not on the canvas", activity.newSticker);

        // The element's bar (CollageEditFragment): Replace, then the panel's pick, puts the picked
        // element in place of the old one.
        StickerView replaced = activity.newSticker;
        View bar = null;
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof CollageEditFragment) bar = panel.getView();
        }
        bar.findViewById(ViewIds.replace_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.sticker_recycler_view);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_image).performClick();
        for (int i = 0; i < 100 && activity.newSticker == replaced; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull("the old element stayed on the canvas", replaced.getParent());
        assertNotNull(activity.newSticker.getParent());

        // Saved as PNG (as in PuzzleActivityTest): the share screen opens and the purple sticker
        // (150,70,190, opaque) is in the image in its own colour.
        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = PuzzleActivityTest.nextStarted(activity, 100);
        assertNotNull("no share screen started", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath());
        int purple = 0;
        for (int y = 0; y < saved.getHeight(); y += 4) {
            for (int x = 0; x < saved.getWidth(); x += 4) {
                int c = saved.getPixel(x, y);
                if (c == Color.rgb(150, 70, 190)) purple++;
            }
        }
        assertTrue("the opaque sticker is not in the saved image", purple > 0);

        // The bar's Delete takes the element off the canvas.
        bar.findViewById(ViewIds.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull("the element is still on the canvas", activity.newSticker.getParent());
    }

    @Test
    public void aServedFrameArchiveIsUnpackedAndLandsOnTheCanvas() throws Exception {
        // Frames are archives: Frames/Polaroid/polaroid_01.zip is fetched and unpacked.
        PuzzleActivity activity = clickFirstItem(R.id.frame_recycler_view);
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Frames/Polaroid/polaroid_01/1.png").isFile());
        assertNotNull("the element is not on the canvas", activity.newSticker);
    }

    @Test
    public void theStickerListShowsTheServedCategoriesAndDownloadsAnItem() throws Exception {
        placeServedConfigAndThumbnails(RuntimeEnvironment.getApplication());
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.pz_add_element_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sticker_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One row per category the served config lists under "Sticker": Art Text, Emoji.
        RecyclerView categories = activity.findViewById(R.id.material_panel_container).findViewById(ViewIds.materialRecycler);
        layOut(categories);
        assertEquals(2, categories.getAdapter().getItemCount());
        RecyclerView.ViewHolder emoji = categories.findViewHolderForAdapterPosition(1);
        RecyclerView items = innerList(emoji.itemView);
        layOut(items);
        assertEquals(30, items.getAdapter().getItemCount());
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForElement(activity);
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Sticker/Emoji/1.png").length() > 0);
        assertNotNull("the element is not on the canvas", activity.newSticker);

        // Back closes the open category panel first, leaving the element panel open.
        activity.findViewById(ViewIds.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.material_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.pz_panel_container).getVisibility());
    }
}
