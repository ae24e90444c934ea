package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.puzzle.StickerTextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTextTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Add Text opens the text panel; a typed, red text is styled in the text editor and saved. */
    @Test
    public void aTextAddedAndStyledInTheTextPanelIsSavedInItsColour() throws Exception {
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);

        // Add Text shows the text panel: its style tabs and the server's text templates.
        activity.findViewById(ViewIds.pz_add_text_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.textTemplateFragment.isVisible());
        RecyclerView templates = activity.textTemplateFragment.getView().findViewById(ViewIds.templateRecyclerView);
        for (int i = 0; i < 100 && templates.getAdapter() == null; i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertEquals(16, templates.getAdapter().getItemCount());

        // The first style tab adds a normal text; 100 ms later the text editor opens on it.
        activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab).performClick();
        StickerTextView text = activity.currentTextView;
        assertEquals("Add normal text", text.getText());
        idle(600);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.textEditFragment.isVisible());

        // Colour tab, the red cell, then the typed text.
        View editor = activity.textEditFragment.getView();
        assertNull(editor.findViewById(ViewIds.color_list)); // the shape colour panel keeps its picker out of the text's picker
        PuzzleActivityTest.tap(editor.findViewById(ViewIds.alignCenterIcon));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = editor.findViewById(ViewIds.fillColorList);
        colours.findViewHolderForAdapterPosition(9).itemView.findViewById(ViewIds.imageId).performClick();
        ((EditText) editor.findViewById(ViewIds.textInput)).setText("HELLO");
        assertEquals("#F63A39", text.getFontColor());
        assertEquals("HELLO", text.getText());
        PuzzleActivityTest.tap(editor.findViewById(ViewIds.alignCenterIcon2)); // the Style tab, where the size box is
        shadowOf(Looper.getMainLooper()).idle();
        EditText size = editor.findViewById(ViewIds.fontSizeInput);
        size.setText("200");
        size.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(194, ((android.widget.SeekBar) editor.findViewById(ViewIds.fontSizeSeekBar)).getProgress()); // the size bar spans 6..260
        PuzzleActivityTest.tap(editor.findViewById(ViewIds.closeTextFrame)); // closes the panel as its confirm does
        idle(300);
        assertEquals(View.GONE, activity.findViewById(ViewIds.pz_panel_container).getVisibility());

        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = PuzzleActivityTest.nextStarted(activity, 100);
        assertNotNull("no share screen started", share);
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath());
        int red = 0;
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 110 && Color.blue(c) < 110) red++;
            }
        }
        assertTrue("no red text in the saved image", red > 20);
    }

    /** The text editor's font tab lists the server's fonts after the six bundled ones; a tapped one is downloaded and set on the text. */
    @Test
    public void aFontPickedInTheFontTabIsDownloadedAndSetOnTheText() throws Exception {
        PuzzleActivity activity = textPanel();
        activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab).performClick();
        StickerTextView text = activity.currentTextView;
        idle(600);
        activity.getSupportFragmentManager().executePendingTransactions();
        View editor = activity.textEditFragment.getView();
        editor.findViewById(ViewIds.alignLeftIcon2).performClick(); // the font tab
        RecyclerView fonts = editor.findViewById(ViewIds.fontRecyclerView);
        for (int i = 0; i < 100 && (fonts.getAdapter() == null || fonts.getAdapter().getItemCount() < 8); i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertEquals(8, fonts.getAdapter().getItemCount());
        fonts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 1080, 400);
        fonts.scrollToPosition(6);
        fonts.layout(0, 0, 1080, 400);
        android.graphics.Typeface before = text.getmTypeface();
        fonts.findViewHolderForAdapterPosition(6).itemView.performClick(); // "Sans One"
        File font = new File(activity.getExternalFilesDir("fonts"), "Sans One");
        for (int i = 0; i < 100 && !font.getPath().equals(text.getFontPath()); i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertEquals(font.getPath(), text.getFontPath());
        assertTrue(font.length() > 1000);
        assertTrue(before != text.getmTypeface());
    }

    private static PuzzleActivity textPanel() {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_add_text_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * A new text takes the colour that shows on the canvas (black on white, white on black); a
     * style tab adds no second text while a text is selected; an emptied text stays empty; a
     * missing font file keeps the font the text has; a text chosen again keeps its shadow offset.
     */
    @Test
    public void newTextRules() throws Exception {
        PuzzleActivity activity = textPanel();
        View tabs = activity.textTemplateFragment.getView();
        tabs.findViewById(ViewIds.textStyleFourthTab).performClick();
        StickerTextView text = activity.currentTextView;
        assertEquals("Add small size text", text.getText());
        assertEquals("#000000", text.getFontColor());
        idle(600);
        int views = activity.allViews.size();
        tabs.findViewById(ViewIds.textStyleSecondTab).performClick();
        assertEquals(views, activity.allViews.size());
        assertSame(text, activity.currentTextView);

        ((EditText) activity.textEditFragment.getView().findViewById(ViewIds.textInput)).setText("");
        assertEquals("", text.getText());
        android.graphics.Typeface font = text.getmTypeface();
        activity.textEditFragment.onFontSelected(new File(activity.getCacheDir(), "missing.ttf").getPath());
        assertSame(font, text.getmTypeface());

        // The colour tab's pick-from-canvas cell shows the absorb done button every time; Done, or
        // the back key, ends the pick.
        View done = activity.findViewById(ViewIds.pz_absorb_done_button);
        PuzzleActivityTest.tap(activity.textEditFragment.getView().findViewById(ViewIds.alignCenterIcon));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = activity.textEditFragment.getView().findViewById(ViewIds.fillColorList);
        for (int i = 0; i < 2; i++) {
            colours.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.imageId).performClick();
            idle(100);
            assertEquals(View.VISIBLE, done.getVisibility());
            if (i == 0) {
                done.performClick();
            } else {
                // no element panel open (static flags other tests leave set)
                com.image.singleselector.file.ImageUtil.isReady = false;
                com.image.singleselector.file.ImageUtil.isBusy = false;
                activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            }
            idle(100);
            assertEquals(View.GONE, done.getVisibility());
        }

        // Over a photo picked in the gallery (the picker's broadcast), filling the canvas, black in
        // its middle half and white around it, the text at the canvas centre is white.
        PuzzleActivity dark = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        Bitmap black = PuzzleActivityTest.solid(270, 480, Color.WHITE);
        new android.graphics.Canvas(black).drawRect(68, 120, 203, 360, new android.graphics.Paint());
        PuzzleActivityTest.pickPhoto(dark, "black.png", black);
        idle(300);
        dark.findViewById(ViewIds.pz_add_text_button).performClick();
        dark.getSupportFragmentManager().executePendingTransactions();
        dark.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab).performClick();
        assertEquals("#ffffff", dark.currentTextView.getFontColor());

        // The text chosen again after another photo keeps the shadow offset its bar gave it.
        StickerTextView light = dark.currentTextView;
        idle(600);
        ((android.widget.SeekBar) dark.textEditFragment.getView().findViewById(ViewIds.shadowXBar)).setProgress(130);
        PuzzleActivityTest.pickPhoto(dark, "black.png", black);
        idle(300);
        dark.findViewById(ViewIds.pz_layer_button).performClick();
        idle(600);
        RecyclerView layers = org.robolectric.util.ReflectionHelpers.getField(dark, "layerRecyclerView");
        layers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 600, 1200);
        layers.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.O5).performClick(); // the text's row
        idle(300);
        dark.onTextSelected(light);
        idle(300);
        assertEquals(3f, light.getShadowX(), 0.01f);
    }

    /** The art style "none" resets the shadow: both shadow bars go back to their middle, 0%. */
    @Test
    public void theNoneArtStyleCentresTheShadow() throws Exception {
        PuzzleActivity activity = textPanel();
        activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab).performClick();
        StickerTextView text = activity.currentTextView;
        idle(600);
        activity.getSupportFragmentManager().executePendingTransactions();
        View editor = activity.textEditFragment.getView();
        ((android.widget.SeekBar) editor.findViewById(ViewIds.shadowXBar)).setProgress(130);
        assertEquals(3f, text.getShadowX(), 0.01f);

        PuzzleActivityTest.tap(editor.findViewById(ViewIds.alignIconLeft)); // the art tab
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView arts = editor.findViewById(ViewIds.artList);
        arts.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.item_image).performClick();
        assertEquals(0f, text.getShadowX(), 0.01f);
        assertEquals(0f, text.getShadowY(), 0.01f);
        assertEquals("0%", ((android.widget.TextView) editor.findViewById(ViewIds.shadowXValue)).getText().toString());
    }

    /** A bubble from the last rows (76 to 100) is laid out with its own insets. */
    @Test
    public void aBubbleFromTheLastRowsTakesItsOwnInsets() throws Exception {
        PuzzleActivity activity = textPanel();
        activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab).performClick();
        StickerTextView text = activity.currentTextView;
        idle(600);
        activity.getSupportFragmentManager().executePendingTransactions();
        View editor = activity.textEditFragment.getView();
        PuzzleActivityTest.tap(editor.findViewById(ViewIds.bubbleToggleIcon)); // the bubble tab
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView bubbles = editor.findViewById(ViewIds.bubbleList);
        bubbles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bubbles.layout(0, 0, 1080, 800);
        bubbles.scrollToPosition(80);
        bubbles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bubbles.layout(0, 0, 1080, 800);
        bubbles.findViewHolderForAdapterPosition(80).itemView.findViewById(ViewIds.item_image).performClick();
        assertEquals(80, text.getBubbleStylePosition());
        // bubble 80's right inset in the bubble table, 312, less the 5 dp the sticker trims for it
        assertEquals(312 - com.common.code.util.DensityUtil.dp2px(5), text.getBubbleShowWidth());
    }

    private static void writeTextTemplates(PuzzleActivity activity, String elements, String... categories) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (String category : categories) {
            String name = json.length() == 1 ? "../outside" : category.toLowerCase();
            json.append('"').append(category).append("\":{\"templates\":[{\"resourceName\":\"").append(name)
                    .append("\",\"material_url\":\"https://templates.example/posterMake/text_template/material/x.zip\",")
                    .append("\"previewImage_url\":\"https://templates.example/posterMake/text_template/thumb/text_1.png\",\"elements\":").append(elements).append("}]},");
        }
        json.setCharAt(json.length() - 1, '}');
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir("templateJson"), "textTemplate.json"))) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }


    /**
     * A text template picked in the text panel (the server's list) has its material downloaded and
     * unpacked, and puts its text on the canvas as one chosen group.
     */
    @Test
    public void aTextTemplatePickedInTheTextPanelPutsItsTextOnTheCanvasAsAGroup() throws Exception {
        PuzzleActivity activity = textPanel();
        RecyclerView list = activity.textTemplateFragment.getView().findViewById(ViewIds.templateRecyclerView);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(10);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // Coupon's first
        StickerTextView text = null;
        for (int i = 0; i < 100 && text == null; i++) {
            Thread.sleep(100);
            idle(100);
            for (View view : activity.allViews) {
                if (view instanceof StickerTextView) text = (StickerTextView) view;
            }
        }
        assertTrue(new File(activity.getExternalFilesDir("arttext"), "coupon_1").isDirectory());
        assertNotNull(text);
        assertEquals("Coupon 1", text.getText());
        assertSame(activity.canvasLayout, text.getParent());
        idle(700);
        com.telvivo.photolib.collage.view.ControlButtonView control = org.robolectric.util.ReflectionHelpers.getField(activity, "controlButtonView");
        assertEquals(java.util.Collections.singletonList(text), control.getGroupChosenViewSet());
    }

    /** A template list that can't be downloaded (no server answers) stops the panel's spinner. */
    @Test
    public void aFailedTemplateListDownloadStopsTheSpinner() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        String hosts = System.getProperty("poster.hosts");
        StandInHosts.pointAt(closed.getLocalPort());
        try {
            PuzzleActivity activity = textPanel();
            View spinner = activity.textTemplateFragment.getView().findViewById(ViewIds.templateLoading);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(100);
                idle(10);
            }
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            System.setProperty("poster.hosts", hosts);
        }
    }

    /** Two templates picked while the first one's material still downloads each unpack their own material. */
    @Test
    public void twoTemplatesPickedTogetherUnpackEachItsOwnMaterial() throws Exception {
        PuzzleActivity activity = textPanel();
        RecyclerView list = activity.textTemplateFragment.getView().findViewById(ViewIds.templateRecyclerView);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(10);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // subtitle_1
        second.itemView.performClick(); // subtitle_2
        okhttp3.Dispatcher downloads = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 100 && downloads.runningCallsCount() + downloads.queuedCallsCount() > 0; i++) {
            Thread.sleep(100);
        }
        idle(1000);
        for (String name : new String[]{"subtitle_1", "subtitle_2"}) {
            File served = new File("stubs/standin/server/data/files/posterMake/text_template/material/" + name + ".zip/preview.png");
            File unpacked = new File(activity.getExternalFilesDir("arttext"), name + "/preview.png");
            assertTrue(name, unpacked.isFile());
            assertTrue(name, java.util.Arrays.equals(java.nio.file.Files.readAllBytes(served.toPath()), java.nio.file.Files.readAllBytes(unpacked.toPath())));
        }
    }

    /**
     * The text panel reads a cached template list instead of downloading it; a template whose
     * name leaves the arttext folder is ignored; a list missing one of the eight categories leaves
     * the grid hidden, and a row picked before that reload is still applied.
     */
    @Test
    public void textTemplateListRules() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        String[] categories = {"Subtitle", "Coupon", "Festivals", "Button", "Magazine", "Neon", "Time", "Art"};
        writeTextTemplates(activity, "[]", categories);
        activity.findViewById(ViewIds.pz_add_text_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.textTemplateFragment.getView().findViewById(ViewIds.templateRecyclerView);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertEquals(8, list.getAdapter().getItemCount());

        // "arttext/../outside" exists, so only the name check keeps the row from being applied.
        assertTrue(new File(activity.getExternalFilesDir("arttext").getParentFile(), "outside").mkdirs());
        RecyclerView.ViewHolder outside = list.findViewHolderForAdapterPosition(0);
        outside.itemView.performClick();
        idle(100);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.templateItemLoading).getVisibility());

        // A row whose material is unpacked is applied a second later; a reload in that second
        // leaves the row its own entry.
        assertTrue(new File(activity.getExternalFilesDir("arttext"), "coupon").mkdirs());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        writeTextTemplates(activity, "[]", java.util.Arrays.copyOf(categories, 7));
        activity.findViewById(ViewIds.pz_add_text_button).performClick();
        Thread.sleep(2000);
        idle(10);
        assertEquals(View.GONE, list.getVisibility());
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(ViewIds.pz_panel_container).getVisibility());
    }
}
