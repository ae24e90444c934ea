/*
 * Drives the collage editor's element panel end to end against a local server: the home screen
 * fetches a material config, a blank canvas opens, and Add Element fills rows of thumbnails that
 * land in folders under MaterialResource. elementPanelFromHome and canvasFromHome build that state
 * for every test, and elementPanelFromHome is public so that other test classes can start from it.
 * The tests click items to fetch a sticker or a frame archive onto the canvas, replace, save and
 * delete an element through its bar, embed a chosen photo in a shape, browse the sticker
 * categories and clear the search field. The waits mix real sleeps with main-looper time because
 * OkHttp runs the downloads on its own threads while the results are delivered on the main looper.
 */
package com.telvivo.photolib.collage.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.bramerel.collage.photo.grid.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.ShareActivity;
import com.lzy.okgo.OkGo;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentTest {

    /**
     * Port 0 lets the system pick any free port; the port actually bound is passed to
     * StandInHosts.pointAt so that the requests reach this server for every test in the class.
     */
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
     * ROWS and MORE line up by index; ROWS has one extra entry, the collections list, which has no
     * More button, so the row loop below runs over MORE.length.
     */
    private static final int[] ROWS = {R.id.lines_recycler_view, R.id.shape_recycler_view, R.id.frame_recycler_view,
            R.id.sticker_recycler_view, R.id.collection_recycler_view};
    private static final int[] MORE = {R.id.lines_more, R.id.shape_more, R.id.frame_more, R.id.sticker_more};

    /**
     * Up to 300 rounds of a 50 ms real sleep and 50 ms of looper time (at least 15 s) until done
     * is true; it returns without failing, so each caller asserts the condition again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The element panel as the app opens it: the home screen downloads the material config, a
     * blank canvas opens and its Add Element asks the home screen for the thumbnails. Returns once
     * every type the config lists has its thumbnail folder and each row shows its thumbnails.
     */
    public static PuzzleActivity elementPanelFromHome() throws Exception {
        PuzzleActivity activity = canvasFromHome();
        File config = new File(activity.getExternalFilesDir("templateJson"), "material_config.json");
        activity.findViewById(ViewIds.pz_add_element_button).performClick();
        // "classification" and "type" are parallel arrays: type[i] lists the types of
        // classification[i], and each pair names a folder thumbnail/<classification>/<type>, for
        // example thumbnail/Sticker/Art Text.
        JsonObject served = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), "UTF-8")).getAsJsonObject();
        List<File> folders = new ArrayList<>();
        for (int i = 0; i < served.getAsJsonArray("classification").size(); i++) {
            for (JsonElement type : served.getAsJsonArray("type").get(i).getAsJsonArray()) {
                folders.add(new File(activity.getExternalFilesDir("MaterialResource"),
                        "thumbnail/" + served.getAsJsonArray("classification").get(i).getAsString() + "/" + type.getAsString()));
            }
        }
        // It waits until every folder the config lists exists and all five rows are visible,
        // because the rows can appear before the last folder does.
        waitFor(() -> folders.stream().allMatch(File::isDirectory)
                && Arrays.stream(ROWS).allMatch(id -> activity.findViewById(id).getVisibility() == View.VISIBLE));
        for (File folder : folders) {
            assertTrue(folder.getPath(), folder.isDirectory());
        }
        // Each thumbnail that lands asks the home screen again, a second later; those rounds end
        // before the test goes on (a later test's folders would get their files).
        okhttp3.Dispatcher downloads = OkGo.getInstance().getOkHttpClient().dispatcher();
        // quiet counts consecutive polls with no running or queued OkHttp call and drops back to 0
        // whenever one appears; 30 quiet polls in a row (about 1.5 s) end the loop, and 300 rounds
        // cap it if the calls never settle.
        for (int quiet = 0, i = 0; quiet < 30 && i < 300; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = downloads.runningCallsCount() + downloads.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
        // Each row shows its first thumbnail; the rows, each a More button over its list, lie one
        // under another, the collections last.
        View panel = activity.findViewById(R.id.material_scroll_view);
        // Measuring and laying out at 1080×1500 gives every view real tops and heights for the
        // position checks below.
        layOut(panel);
        int bottom = 0;
        for (int row = 0; row < MORE.length; row++) {
            RecyclerView list = activity.findViewById(ROWS[row]);
            waitFor(() -> thumbnail(list) != null);
            assertNotNull("no thumbnail in row " + row, thumbnail(list));
            View more = activity.findViewById(MORE[row]);
            // Each More button must start at or below the previous list's bottom, and its list
            // below the button; bottom then moves to this list's lower edge.
            assertTrue(top(more, panel) >= bottom && top(list, panel) >= top(more, panel) + more.getHeight());
            bottom = top(list, panel) + list.getHeight();
        }
        // The collections row names the served collections (each type's pass fetches their
        // previews again, so a preview may be mid-write when it is first drawn).
        RecyclerView collections = activity.findViewById(R.id.collection_recycler_view);
        assertTrue(top(collections, panel) >= bottom);
        // Only the first collection tile is checked, against the second entry of type[2] in the
        // served config.
        assertEquals(served.getAsJsonArray("type").get(2).getAsJsonArray().get(1).getAsString(),
                ((TextView) collections.getChildAt(0).findViewById(R.id.previewLabel)).getText().toString());
        return activity;
    }

    /** The home screen, once it has downloaded the material config, then a blank canvas. */
    private static PuzzleActivity canvasFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        File config = new File(home.getExternalFilesDir("templateJson"), "material_config.json");
        // Only the file's existence is waited for, so the canvas opens once the home screen has
        // written the config.
        waitFor(config::isFile);
        assertTrue("the home screen left no material config", config.isFile());
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * Returns null when the list has no child yet; otherwise it returns the first item's drawable,
     * which stays null until its thumbnail loads.
     */
    private static android.graphics.drawable.Drawable thumbnail(RecyclerView list) {
        View first = list.getChildAt(0);
        return first == null ? null : ((ImageView) first.findViewById(R.id.item_image)).getDrawable();
    }

    /**
     * Sums getTop up the parent chain until it reaches panel, giving the view's top in panel
     * coordinates; view must lie inside panel for the walk to end there.
     */
    private static int top(View view, View panel) {
        return view == panel ? 0 : view.getTop() + top((View) view.getParent(), panel);
    }

    /**
     * Both sizes are EXACTLY, so the view takes 1080×1500 whatever its layout parameters ask for.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1500);
    }

    /**
     * Depth-first search that returns view itself if it is a RecyclerView, otherwise the first one
     * found among its descendants in child order, or null if there is none.
     */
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

    /**
     * It only waits for newSticker to become non-null (up to 100 × 100 ms), so the replace step
     * below polls for a different sticker instead of calling this.
     */
    private static void waitForElement(PuzzleActivity activity) throws Exception {
        for (int i = 0; i < 100 && activity.newSticker == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Opens the element panel and clicks the first item of the given category list.
    private static PuzzleActivity clickFirstItem(int listId) throws Exception {
        PuzzleActivity activity = elementPanelFromHome();
        RecyclerView list = activity.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list is given a 300-pixel-high layout so that position 0 has a bound view holder;
        // without it findViewHolderForAdapterPosition returns null.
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
        // If more than one CollageEditFragment is attached, the last one in the fragment manager's
        // list becomes bar.
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof CollageEditFragment) bar = panel.getView();
        }
        bar.findViewById(ViewIds.replace_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.sticker_recycler_view);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_image).performClick();
        // Polls until newSticker is no longer the old view, since waitForElement would return at
        // once here.
        for (int i = 0; i < 100 && activity.newSticker == replaced; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A null parent means the old view was removed from the canvas, not merely hidden.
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
        // Sampling every fourth pixel in each direction checks 1 in 16 pixels; an exact colour
        // match is possible because PNG is lossless.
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

    /**
     * Embed, on a chosen photo's bar: after the Frames tab and back, one list shows, and a shape
     * picked there takes the photo: the shape draws the photo's red left half and blue right half.
     */
    @Test
    public void embedPutsTheChosenPhotoIntoAPickedShape() throws Exception {
        PuzzleActivity activity = canvasFromHome();
        Bitmap photo = PuzzleActivityTest.solid(300, 300, Color.RED);
        android.graphics.Paint blue = new android.graphics.Paint();
        blue.setColor(Color.BLUE);
        new android.graphics.Canvas(photo).drawRect(150, 0, 300, 300, blue);
        PuzzleActivityTest.pickPhoto(activity, "embedded.png", photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // imageToolsFragment is read by reflection because the test has no other way to reach the
        // chosen photo's bar.
        Fragment bar = org.robolectric.util.ReflectionHelpers.getField(activity, "imageToolsFragment");
        bar.getView().findViewById(ViewIds.C5).performClick(); // Embed
        View embed = activity.materialFragment2.getView();
        // Switching to Frames and back to Lines/Shape checks that the switch leaves a single list,
        // not one list per visit.
        embed.findViewById(ViewIds.framesTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        embed.findViewById(ViewIds.linesShapeTab).performClick();
        ViewGroup lists = embed.findViewById(ViewIds.materialListContainer);
        // innerList is called again on each poll, because the list and its adapter are attached
        // only after the tab's content loads.
        waitFor(() -> innerList(lists) != null && innerList(lists).getAdapter() != null);
        assertEquals(1, lists.getChildCount());

        layOut(embed);
        View row = innerList(lists).getChildAt(0);
        assertEquals("Shape", ((TextView) row.findViewById(R.id.folderTitle)).getText().toString());
        RecyclerView shapes = innerList(row);
        layOut(shapes);
        ImageView first = shapes.getChildAt(0).findViewById(R.id.imageView);
        waitFor(() -> first.getDrawable() != null);
        assertNotNull("the shape shows no thumbnail", first.getDrawable());
        shapes.getChildAt(0).performClick();
        waitFor(() -> activity.stickerViews.size() == 2 && activity.stickerViews.get(1).isEmbed());
        StickerView shape = activity.stickerViews.get(1);
        Bitmap drawn = Bitmap.createBitmap(activity.canvasLayout.getWidth(), activity.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        shape.draw(new android.graphics.Canvas(drawn));
        float[] corners = shape.getPoints();
        // getPoints returns corner x,y pairs: y is midway between the first and fourth corners' y
        // values, and the two samples lie a quarter and three quarters of the way across the top
        // edge; with x from 100 to 500 they fall at 200 (red half) and 400 (blue half).
        int y = Math.round((corners[1] + corners[7]) / 2);
        assertEquals(Color.RED, drawn.getPixel(Math.round(corners[0] + (corners[2] - corners[0]) / 4), y));
        assertEquals(Color.BLUE, drawn.getPixel(Math.round(corners[2] - (corners[2] - corners[0]) / 4), y));
    }

    @Test
    public void aServedFrameArchiveIsUnpackedAndLandsOnTheCanvas() throws Exception {
        // Frames are archives: Frames/Polaroid/polaroid_01.zip is fetched and unpacked.
        PuzzleActivity activity = clickFirstItem(R.id.frame_recycler_view);
        // The file inside the polaroid_01 folder exists only if the fetched archive was unpacked.
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Frames/Polaroid/polaroid_01/1.png").isFile());
        assertNotNull("the element is not on the canvas", activity.newSticker);
    }

    @Test
    public void theStickerListShowsTheServedCategoriesAndDownloadsAnItem() throws Exception {
        PuzzleActivity activity = elementPanelFromHome();
        activity.findViewById(R.id.sticker_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back closes the open category panel first, leaving the element panel open.
        activity.findViewById(ViewIds.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back hides only the category panel; the element panel's container stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.material_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.pz_panel_container).getVisibility());
        activity.findViewById(R.id.sticker_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One row per category the served config lists under "Sticker": Art Text, Emoji.
        RecyclerView categories = activity.findViewById(R.id.material_panel_container).findViewById(ViewIds.materialRecycler);
        layOut(categories);
        // The served config lists two categories under Sticker, and the Emoji category at position
        // 1 serves 30 items.
        assertEquals(2, categories.getAdapter().getItemCount());
        RecyclerView.ViewHolder emoji = categories.findViewHolderForAdapterPosition(1);
        RecyclerView items = innerList(emoji.itemView);
        layOut(items);
        assertEquals(30, items.getAdapter().getItemCount());
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForElement(activity);
        // The click is expected to download Emoji/1.png into the resource folder before the
        // element appears on the canvas.
        assertTrue(new File(activity.getExternalFilesDir("MaterialResource"), "resource/Sticker/Emoji/1.png").length() > 0);
        assertNotNull("the element is not on the canvas", activity.newSticker);
    }

    /** Add Element's search field: typing shows its Clear with the word; a tap empties the field and both go. */
    @Test
    public void theSearchClearWordHidesWithItsButton() throws Exception {
        PuzzleActivity activity = elementPanelFromHome();
        android.widget.EditText search = activity.findViewById(R.id.search_edit_text);
        search.setText("smile");
        // frame(activity, 50) gives the text change time to show or hide the Clear word before the
        // window is searched.
        PuzzleActivityTest.frame(activity, 50);
        View window = activity.getWindow().getDecorView();
        assertTrue("the clear shows no word", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(window, "Clear"));
        PuzzleActivityTest.tap(activity.findViewById(R.id.search_clear));
        PuzzleActivityTest.frame(activity, 50);
        // The field is empty and the word Clear is gone from the whole window, so the button and
        // its word hide together.
        assertEquals("", search.getText().toString());
        assertTrue("the word Clear stays with no clear", !com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(window, "Clear"));
    }
}
