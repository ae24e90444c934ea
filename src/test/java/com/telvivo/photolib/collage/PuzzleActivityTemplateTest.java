package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.bramerel.clipboard.ClipboardActivityTest.FileMediaStore;
import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.ShowTemplateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.NetPieceFragment;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.collage.view.NewUserCustomActivity;
import com.telvivo.photolib.puzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.AppSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import poster.maker.art.design.R;
import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The collage editor opened from a template, a saved draft and the grid layouts; the template panel and the template zip export. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTemplateTest {

    private static final File SERVED_LIST = new File("stubs/standin/server/data/files/template_json/templates.json");

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void resetUserMode() {
        // MainActivity loads the stored user mode into this static.
        AppSettings.mode = 1;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The template list as the Templates tab caches it from the server.
    private static void cacheServedTemplateList() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.copy(SERVED_LIST.toPath(), new File(dir, "templates.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // The Intent ShowTemplateActivity ("More" of a Templates tab row) sends for a served template, "red_sale" unless named.
    private static Intent templateIntentFromShowTemplate() throws Exception {
        return templateIntentFromShowTemplate("red_sale");
    }

    private static Intent templateIntentFromShowTemplate(String name) throws Exception {
        cacheServedTemplateList();
        Intent more = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        more.putExtra("flag", "WhatsApp\n Story");
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, more).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int position = 1; position <= 2; position++) {
            // The list's rows are bound from lists that its loading thread fills; a row bound
            // before they were whole has no click, so it is laid out again until a click opens.
            Intent open = null;
            for (int i = 0; i < 50 && open == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list.getAdapter().notifyDataSetChanged();
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                open = shadowOf(show).getNextStartedActivity();
                if (open == null) {
                    Thread.sleep(50);
                }
            }
            if (open.getStringExtra("previewImage_url").endsWith(name + ".png")) {
                return open;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    // The editor's canvas as it draws on screen.
    private static Bitmap drawn(PuzzleActivity activity) {
        View canvas = activity.canvasLayout;
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Templates tab -> More -> a template: the editor's canvas shows the template's preview under its blue photo slot and text. */
    @Test
    public void aTemplateOpenedFromTheTemplateListPutsItsElementsOnTheCanvas() throws Exception {
        Intent intent = templateIntentFromShowTemplate();
        assertEquals(1, intent.getIntExtra("position", 0));
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle(300);
        assertFalse(activity.isFinishing());

        assertEquals(1, activity.stickerTextViews.size());
        StickerTextView text = activity.stickerTextViews.get(0);
        assertEquals("Summer Sale", text.getText());
        assertTrue(text.getIsBold());
        assertEquals(1, activity.stickerViews.size());
        StickerView slot = activity.stickerViews.get(0);
        assertTrue(activity.allViews.contains(slot));
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
        // The slot spans 40..280 of the template's 320-wide page, this screen's width; the
        // canvas's base is the template's preview, which Glide fetches from the server.
        int preview = BitmapFactory.decodeFile("stubs/standin/server/data/files/template_json/thumb/red_sale.png").getPixel(8, 8);
        Bitmap canvas = waitFor(() -> {
            Bitmap shown = drawn(activity);
            return shown.getPixel(5, shown.getHeight() - 5) == preview ? shown : null;
        });
        assertNotNull("the preview is not under the template", canvas);
        assertEquals(Color.BLUE, canvas.getPixel(100, 200));
    }

    /** Mine -> Create -> 800 x 600 px -> Create, back; Templates -> red_sale: its text is drawn at its size, as on a fresh start. */
    @Test
    public void aTemplateOpenedAfterACustomCanvasDrawsItsTextAtItsSize() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PuzzleActivityTest.tap(main.findViewById(R.id.main_tab_mine));
        PuzzleActivityTest.frame(main, 300);
        PuzzleActivityTest.tap(main.findViewById(R.id.tv_create));
        NewUserCustomActivity custom = Robolectric.buildActivity(NewUserCustomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PuzzleActivityTest.frame(custom, 100);
        ((EditText) custom.findViewById(ViewIds.widthInput)).setText("800");
        ((EditText) custom.findViewById(ViewIds.heightInput)).setText("600");
        PuzzleActivityTest.tap(custom.findViewById(ViewIds.confirmButton));
        PuzzleActivity canvas = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(custom).getNextStartedActivity()).setup().get();
        PuzzleActivityTest.frame(canvas, 300);
        PuzzleActivityTest.tap(canvas.findViewById(ViewIds.back_button));
        PuzzleActivityTest.frame(canvas, 300);

        PuzzleActivityTest.tap(main.findViewById(R.id.main_tab_template));
        RecyclerView rows = main.findViewById(R.id.recycler_template);
        // A row shuffles its previews: red_sale's is the one that shows its picture.
        int thumb = BitmapFactory.decodeFile("stubs/standin/server/data/files/template_json/thumb/red_sale.png").getPixel(8, 8);
        View preview = waitFor(() -> {
            PuzzleActivityTest.frame(main, 100);
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup list = rows.getChildAt(i).findViewById(R.id.poster_home_preview_list);
                for (int j = 0; list != null && j < list.getChildCount(); j++) {
                    View found = list.getChildAt(j).findViewById(R.id.preview_image);
                    if (found != null && found.isShown() && ClipboardActivityTest.draw(found).getPixel(found.getWidth() / 2, found.getHeight() / 2) == thumb) {
                        return found;
                    }
                }
            }
            return null;
        });
        PuzzleActivityTest.tap(preview);
        PuzzleActivityTest.frame(main, 600);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getStringExtra("previewImage_url").endsWith("red_sale.png"));
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, open).setup().get();
        PuzzleActivityTest.frame(activity, 300);
        // "Summer Sale" in its pure red: a fresh start draws 2,554 such pixels here, the text
        // at its plain size at its box's top-left 700.
        Bitmap shown = drawn(activity);
        int red = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                red += shown.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + red, red > 2000);
    }

    /** A PRO template as the Templates tab opens it (isPro true): unpaid, Save opens the payment page and writes nothing; paid, it saves. */
    @Test
    public void aProTemplateIsSavedOnlyOncePaid() throws Exception {
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // The Templates tab's preview sends what the list sends, with the template's isPro.
        Intent intent = templateIntentFromShowTemplate();
        intent.putExtra("isPro", true);
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle(300);

        activity.findViewById(ViewIds.pz_save_button).performClick();
        assertEquals(NewPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(ViewIds.pz_save_panel).getVisibility());
        assertTrue(media.rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        // The purchase as the store confirms it (only a test sets it).
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_pay_success", true).commit();
        activity.findViewById(ViewIds.pz_save_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.pz_save_panel).getVisibility());
        activity.findViewById(ViewIds.pz_jpg_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = PuzzleActivityTest.nextStarted(activity, 100);
        assertNotNull("no share screen started", share);
        assertTrue(share.getStringExtra("extra_output").endsWith(".jpg"));
        assertEquals(1, media.rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    /** A template whose picture is in its material zip: the editor downloads and unpacks it under its loading overlay, and the picture shows on the canvas. */
    @Test
    public void aTemplatePictureFromItsMaterialZipIsOnTheCanvas() throws Exception {
        Intent intent = templateIntentFromShowTemplate();
        // red_sale's slot as a picture in its material folder, at the path the exporter writes (tempates/<name>/...).
        File list = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson"), "templates.json");
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject template = all.getAsJsonObject("WhatsApp Story").getAsJsonArray("templates").get(0).getAsJsonObject();
        template.addProperty("material-url", "https://assets.example/template_json/material/red_sale.zip");
        JsonObject picture = template.getAsJsonArray("page").get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject();
        picture.addProperty("isFromColor", false);
        picture.addProperty("PictureResource", new File(RuntimeEnvironment.getApplication().getExternalFilesDir("tempates"), "red_sale/background.png").getPath());
        Files.write(list.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));

        org.robolectric.android.controller.ActivityController<PuzzleActivity> editor = Robolectric.buildActivity(PuzzleActivity.class, intent).create();
        PuzzleActivity activity = editor.get();
        // The loading overlay is up until the material is in and the template is down.
        assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());
        editor.start().postCreate(null).resume().visible();
        StickerView slot = waitFor(() -> activity.stickerViews.isEmpty() ? null : activity.stickerViews.get(0));
        assertNotNull("the picture is not on the canvas", slot);
        Bitmap served = BitmapFactory.decodeFile("stubs/standin/server/data/files/template_json/material/red_sale.zip/red_sale/background.png");
        assertEquals(served.getPixel(8, 8), slot.getSrcImage().getPixel(slot.getSrcImage().getWidth() / 2, slot.getSrcImage().getHeight() / 2));
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
    }

    /** Home, then green_party from More: its shape and sticker, pictures of its material zip, are on the canvas; the shape's colour opens the Effect panel, the sticker's menu Color the sticker colour panel. */
    @Test
    public void aTemplatesShapeAndStickerOpenTheirColourPanels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(waitFor(() -> new File(main.getExternalFilesDir(null), "shapesvg.json").exists() ? main : null));
        Intent intent = templateIntentFromShowTemplate("green_party");
        for (int sticker = 0; sticker < 2; sticker++) {
            PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
            assertNotNull("the template's pictures are not on the canvas", waitFor(() -> activity.stickerViews.size() == 2 ? activity : null));
            PuzzleActivityTest.frame(activity, 2100); // a template's editor shows the bars 2 s after it opens
            PuzzleActivityExportTest.tapPhoto(activity.stickerViews.get(sticker));
            if (sticker == 0) {
                PuzzleActivityTest.tap(((RecyclerView) visiblePanel(activity, CollageEditFragment.class).getView().findViewById(ViewIds.gradient_recycler)).getChildAt(0));
                PuzzleActivityTest.frame(activity, 500);
                assertTrue(visiblePanel(activity, EffectPanelFragment.class).getView().isShown());
            } else {
                PuzzleActivityTest.tap(activity.findViewById(ViewIds.menu_flip_all_button));
                PuzzleActivityTest.frame(activity, 500);
                assertTrue(visiblePanel(activity, StickerTransparencyFragment.class).getView().isShown());
            }
        }
    }

    // A photo of one colour picked in the gallery reaches the editor as the picker's broadcast.
    private static File pickPhoto(PuzzleActivity activity, String name, int color) throws Exception {
        File photo = PuzzleActivityTest.pickPhoto(activity, name, PuzzleActivityTest.solid(120, 120, color));
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    private static <T> T waitFor(Callable<T> found) throws Exception {
        T result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(100);
            idle(100);
            result = found.call();
        }
        return result;
    }

    /** With a template open, no panel's text shows above the photo's bar, and the template tool row, whose words do nothing, is not offered. */
    @Test
    public void anOpenTemplateShowsNoDeadToolRow() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, templateIntentFromShowTemplate()).setup().get();
        idle(2100); // a template's editor shows the bars 2 s after it opens
        pickPhoto(activity, "picked.png", Color.GREEN); // its bar shows over the menu
        idle(600);
        assertTrue(activity.findViewById(ViewIds.s5).isShown());
        assertFalse(activity.findViewById(ViewIds.E7).isShown()); // the font panel's preview, in the bars' place
        assertFalse(activity.findViewById(ViewIds.menu_layout).isShown());
    }

    /** Mine tab: an edited template saved as a draft on exit reopens (isRecovering) with its slot, text and photo. */
    @Test
    public void aDraftOpenedFromTheMineTabRestoresItsElements() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PuzzleActivity editor = Robolectric.buildActivity(PuzzleActivity.class, templateIntentFromShowTemplate()).setup().get();
        idle(300);
        pickPhoto(editor, "picked.png", Color.GREEN);
        // Where the photo's centre lies on the canvas, drawn once as on screen before leaving.
        StickerView photo = editor.newSticker;
        float[] centre = {photo.getSrcImage().getWidth() / 2f, photo.getSrcImage().getHeight() / 2f};
        photo.getSticker().getMatrix().mapPoints(centre);
        assertEquals(Color.GREEN, drawn(editor).getPixel(Math.round(centre[0]), Math.round(centre[1])));
        editor.findViewById(ViewIds.back_button).performClick();
        RecyclerView drafts = main.findViewById(R.id.rl_mydesign);
        assertNotNull("no draft listed", waitFor(() -> drafts.getAdapter() != null && drafts.getAdapter().getItemCount() == 1 ? drafts : null));

        // A tap bounces the card for 0.4 s, then opens the draft with MyDesignFragment's Intent.
        drafts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        drafts.layout(0, 0, 1080, drafts.getMeasuredHeight());
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        idle(600);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isRecovering", false));
        PuzzleActivity restored = Robolectric.buildActivity(PuzzleActivity.class, open).setup().get();
        idle(2500);

        assertEquals(1, restored.stickerTextViews.size());
        assertEquals("Summer Sale", restored.stickerTextViews.get(0).getText());
        assertEquals(2, restored.stickerViews.size());
        assertEquals(View.GONE, restored.loadingOverlay.getVisibility());
        // The photo comes back on its corners.
        assertEquals(Color.GREEN, drawn(restored).getPixel(Math.round(centre[0]), Math.round(centre[1])));
    }

    /** Designer (user mode 0) save -> share -> terms agreed: the template json and its material zip are written. */
    @Test
    public void theTemplateExportWritesTheJsonAndAZipOfItsMaterial() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("usermode", 0).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, AppSettings.mode);
        PuzzleActivity editor = Robolectric.buildActivity(PuzzleActivity.class, templateIntentFromShowTemplate()).setup().get();
        idle(300);
        File photo = pickPhoto(editor, "pz_export.png", Color.GREEN);

        PuzzleActivityTest.frame(editor, 100);
        PuzzleActivityTest.tap(editor.findViewById(ViewIds.pz_action_panel));
        PuzzleActivityTest.frame(editor, 100);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(ViewIds.shareButton).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(ViewIds.termsAgree).performClick();
        assertTrue(editor.isFinishing());

        File[] zips = editor.getExternalFilesDir("tempates").listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        String resName = zips[0].getName().replace(".zip", "");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains(resName + "/" + photo.getName()));
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File(editor.getExternalFilesDir("PosterMakeUserJson"), resName + ".json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(resName + ".zip", json.get("resourceName").getAsString());
        JsonArray elements = json.getAsJsonArray("page").get(0).getAsJsonObject().getAsJsonArray("elements");
        assertTrue(elements.toString(), elements.toString().contains("Summer Sale"));
    }

    private static TemplateFragment templatePanel(PuzzleActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateFragment) {
                return (TemplateFragment) fragment;
            }
        }
        throw new AssertionError("no template panel");
    }

    // The editor's Template button: the panel lists the canvas category's templates.
    private static RecyclerView openTemplatePanel(PuzzleActivity activity) throws Exception {
        activity.findViewById(ViewIds.pz_template_button).performClick();
        RecyclerView list = templatePanel(activity).getView().findViewById(com.telvivo.photolib.R.id.U8);
        assertNotNull("nothing listed", waitFor(() -> list.getAdapter() != null ? list : null));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** A blank WhatsApp Story canvas -> Template (no cached list: the panel downloads it) -> the first template -> Replace: the canvas holds that template. */
    @Test
    public void aTemplatePickedInTheEditorsTemplatePanelIsAppliedToTheCanvas() throws Exception {
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson"), "templates.json").delete();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        RecyclerView list = openTemplatePanel(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.telvivo.photolib.R.id.d3).performClick();
        idle(300);
        assertEquals(1, activity.stickerTextViews.size());
        assertEquals("Summer Sale", activity.stickerTextViews.get(0).getText());
        assertEquals(1, activity.stickerViews.size());
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
    }

    /** Error path: a template whose list is gone leaves the canvas empty and the editor usable. */
    @Test
    public void aTemplateWhoseListIsGoneLeavesTheCanvasEmpty() throws Exception {
        Intent intent = templateIntentFromShowTemplate();
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson"), "templates.json").delete();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle(300);
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.stickerViews.size() + activity.stickerTextViews.size());
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
    }

    /** Rule: while unpaid, a PRO template in the panel opens the payment page and the canvas stays as it was. */
    @Test
    public void aProTemplateInThePanelOpensThePaymentPageWhileUnpaid() throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(SERVED_LIST.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        all.getAsJsonObject("WhatsApp Story").getAsJsonArray("templates").get(0).getAsJsonObject().addProperty("isPro", true);
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson"), "templates.json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        Dialog before = ShadowDialog.getLatestDialog();

        openTemplatePanel(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(300);
        assertEquals(NewPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, activity.stickerViews.size() + activity.stickerTextViews.size());
    }

    // Taps the middle of a grid cell, as a finger selects it.
    private static void tapCell(PuzzleView grid, PuzzlePiece cell) {
        float x = cell.getArea().rect.centerX();
        float y = cell.getArea().rect.centerY();
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment visiblePanel(PuzzleActivity activity, Class<?> type) {
        Fragment panel = visiblePanel(activity.getSupportFragmentManager(), type);
        if (panel == null) {
            throw new AssertionError("no visible " + type.getSimpleName());
        }
        return panel;
    }

    // The shown panel of that type, on the editor's panels or on the pages of one of them.
    private static Fragment visiblePanel(androidx.fragment.app.FragmentManager manager, Class<?> type) {
        for (Fragment panel : manager.getFragments()) {
            Fragment found = type.isInstance(panel) ? panel : visiblePanel(panel.getChildFragmentManager(), type);
            if (found != null && found.isVisible()) {
                return found;
            }
        }
        return null;
    }

    /** Add Collage -> a 2-photo grid -> each cell gets a collage piece from the server -> PNG: each cell of the saved image shows its piece. */
    @Test
    public void aTwoPhotoGridIsSavedWithEachPhotoInItsCell() throws Exception {
        Robolectric.setupContentProvider(FileMediaStore.class, "media");
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_add_collage_button).performClick();
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1920);
        // Position 1 is the first layout of two cells.
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        PuzzleView grid = (PuzzleView) activity.allViews.get(1);
        assertEquals(2, grid.getPuzzlePieces().size());

        // A tapped cell's bar -> Replace -> the collage panel's online page, which lists the server's pieces.
        int[] colors = new int[2];
        for (int i = 0; i < 2; i++) {
            tapCell(grid, grid.getPuzzlePieces().get(i));
            visiblePanel(activity, BottomBarFragment.class).getView().findViewById(ViewIds.b1).performClick();
            idle(100);
            RecyclerView pieces = visiblePanel(activity, NetPieceFragment.class).getView().findViewById(com.telvivo.photolib.R.id.recycler_view);
            assertNotNull("no pieces listed", waitFor(() -> pieces.getAdapter().getItemCount() == 2 ? pieces : null));
            pieces.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pieces.layout(0, 0, 1080, 1920);
            pieces.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.U5).performClick();
            PuzzlePiece cell = grid.getPuzzlePieces().get(i);
            assertNotNull("piece " + i + " not placed", waitFor(() -> cell.isColor() ? null : cell));
            Bitmap served = BitmapFactory.decodeFile("stubs/standin/server/data/files/collage/collage_" + (i + 1) + ".png");
            colors[i] = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        }
        assertTrue(colors[0] != colors[1]);

        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        assertNotNull("no share screen started", waitFor(() -> shadowOf(activity).getNextStartedActivity()));
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath());
        float scale = saved.getWidth() / (float) grid.getWidth();
        for (int i = 0; i < 2; i++) {
            PuzzlePiece cell = grid.getPuzzlePieces().get(i);
            int c = saved.getPixel((int) (cell.getArea().rect.centerX() * scale), (int) (cell.getArea().rect.centerY() * scale));
            assertEquals("cell " + i + " " + Integer.toHexString(c), colors[i], c);
        }
    }

    /** The Background panel's online patterns, then a grid cell's bar -> Replace: the cell's online page lists the served collage pieces alone. */
    @Test
    public void aCellsOnlinePiecesAfterTheOnlinePatternsListOnlyThePieces() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_background_button).performClick();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(ViewIds.tabsViewPager)).setCurrentItem(3);
        idle(100);
        RecyclerView patterns = activity.findViewById(ViewIds.netPhotoRecycler);
        assertNotNull("no patterns listed", waitFor(() -> patterns.getAdapter().getItemCount() == 2 ? patterns : null));

        activity.findViewById(ViewIds.pz_add_collage_button).performClick();
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1920);
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        PuzzleView grid = (PuzzleView) activity.allViews.get(1);
        tapCell(grid, grid.getPuzzlePieces().get(0));
        visiblePanel(activity, BottomBarFragment.class).getView().findViewById(ViewIds.b1).performClick();
        idle(100);
        RecyclerView pieces = visiblePanel(activity, NetPieceFragment.class).getView().findViewById(com.telvivo.photolib.R.id.recycler_view);
        assertNotNull("no pieces listed", waitFor(() -> pieces.getAdapter().getItemCount() > 0 ? pieces : null));
        idle(2100);
        assertEquals(2, pieces.getAdapter().getItemCount());
    }

    /** A grid cell's bar -> Edit, by a finger: the Edit Collage panel takes the bar's place, and a finger on its Flip opens the Flip panel. */
    @Test
    public void aGridCellsEditPanelTakesTheBarsPlaceAndItsFlipATap() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().visible().get();
        PuzzleView grid = twoCellGrid(activity);
        tapCell(grid, grid.getPuzzlePieces().get(0));
        PuzzleActivityTest.frame(activity, 500);
        View bar = visiblePanel(activity, BottomBarFragment.class).getView();
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(bar.findViewById(ViewIds.Y0)));
        PuzzleActivityTest.frame(activity, 500);
        assertFalse(bar.isShown());

        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(visiblePanel(activity, CollageEditFragment.class).getView().findViewById(ViewIds.flip_button)));
        PuzzleActivityTest.frame(activity, 500);
        assertEquals("Flip", ((TextView) activity.findViewById(ViewIds.title_text)).getText().toString());
        assertTrue(activity.flipController.getView().isShown());
        // The panel opens for the chosen cell, which stays chosen.
        assertSame(grid, activity.getCurrentView());
        assertSame(grid.getPuzzlePieces().get(0), grid.getHandlingPiece());
    }

    /** Edit -> Flip on one cell, then Edit -> Replace on the other (a grid cell has no replace panel): the Flip panel stays closed and Edit Collage's tools take the finger. */
    @Test
    public void aGridCellsReplaceBringsNoOldPanelBackOverEditCollage() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().visible().get();
        PuzzleView grid = twoCellGrid(activity);
        for (int cell = 0; cell < 2; cell++) {
            tapCell(grid, grid.getPuzzlePieces().get(cell));
            PuzzleActivityTest.frame(activity, 500);
            PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(visiblePanel(activity, BottomBarFragment.class).getView().findViewById(ViewIds.Y0)));
            PuzzleActivityTest.frame(activity, 500);
            PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(visiblePanel(activity, CollageEditFragment.class).getView().findViewById(cell == 0 ? ViewIds.flip_button : ViewIds.replace_button)));
            PuzzleActivityTest.frame(activity, 500);
        }
        assertFalse(activity.flipController.getView().isShown());
        PuzzleActivityTest.tap(visiblePanel(activity, CollageEditFragment.class).getView().findViewById(ViewIds.flip_horizontal_button));
        PuzzleActivityTest.frame(activity, 500);
        assertEquals("Embed Photo", ((TextView) activity.findViewById(ViewIds.title_text)).getText().toString());
    }

    // Add Collage through the window, then its first layout of two cells (position 1).
    private static PuzzleView twoCellGrid(PuzzleActivity activity) {
        PuzzleActivityTest.frame(activity, 300);
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_add_collage_button)));
        PuzzleActivityTest.frame(activity, 500);
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        PuzzleActivityTest.tap(layouts.findViewHolderForAdapterPosition(1).itemView);
        PuzzleActivityTest.frame(activity, 500);
        return (PuzzleView) activity.allViews.get(1);
    }

    /** A six-photo grid (an Instagram Post canvas lists the layouts of 2-9 photos): the grid built is the one its thumbnail shows. */
    @Test
    public void aSixPhotoGridIsTheLayoutItsThumbnailShows() {
        Intent intent = PuzzleActivityTest.blankCanvasIntent();
        intent.putExtra("flag", "Instagram Post");
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_add_collage_button).performClick();
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.scrollToPosition(71); // the first six-photo layout
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1920);
        View item = layouts.findViewHolderForAdapterPosition(71).itemView;
        com.telvivo.photolib.puzzle.PuzzleHolder shown = ((com.telvivo.photolib.puzzle.RatioPuzzleView) item.findViewById(ViewIds.puzzleView)).getPuzzleLayout();
        item.performClick();
        idle(300);
        PuzzleView grid = (PuzzleView) activity.allViews.get(1);
        assertEquals(6, grid.getPuzzlePieces().size());
        com.telvivo.photolib.puzzle.PuzzleHolder made = org.robolectric.util.ReflectionHelpers.getField(activity, "puzzleHolder");
        assertEquals(shown.getClass(), made.getClass());
        assertEquals(shown.getTheme(), made.getTheme());
    }

    /** Branch: a shaped grid of collagelist.json (position 18, the first of three photos) is built as the thumbnail shows it. */
    @Test
    public void aThreePhotoShapedGridIsTheLayoutItsThumbnailShows() {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_add_collage_button).performClick();
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.scrollToPosition(18);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1920);
        View item = layouts.findViewHolderForAdapterPosition(18).itemView;
        Object shown = org.robolectric.util.ReflectionHelpers.getField(item.findViewById(ViewIds.freePathView), "layoutModel");
        item.performClick();
        idle(300);
        assertSame(activity.freePathView, activity.allViews.get(1));
        assertSame(activity.canvasLayout, activity.freePathView.getParent());
        assertEquals(3, activity.freePathView.getFreePathPieces().size());
        assertSame(shown, activity.freePathView.getCollageLayoutModel());
    }

    /** A shaped grid's cell pinched by two fingers that rest half a second before they spread: the cell's photo zooms (no long press turns it into a swap). */
    @Test
    public void aShapedGridCellPinchedAfterAPauseZooms() {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().visible().get();
        PuzzleActivityTest.frame(activity, 300);
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_add_collage_button)));
        PuzzleActivityTest.frame(activity, 500);
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.scrollToPosition(18);
        PuzzleActivityTest.frame(activity, 300);
        PuzzleActivityTest.tap(layouts.findViewHolderForAdapterPosition(18).itemView);
        PuzzleActivityTest.frame(activity, 500);
        com.telvivo.photolib.FreePath.FreePathPiece cell = activity.freePathView.getFreePathPieces().get(0);
        android.graphics.RectF bounds = cell.getPathBounds();
        int[] at = new int[2];
        activity.freePathView.getLocationInWindow(at);
        // Above the layout panel, which covers the canvas' lower half.
        float x = at[0] + bounds.centerX(), y = at[1] + 40;
        float[] before = new float[9];
        cell.getMatrix().getValues(before);

        View window = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 20));
        PuzzleActivityTest.frame(activity, 600);
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, x - 8 * i, y, 20 + 16 * i));
        }
        window.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 80, y, 180));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - 80, y, 0));
        PuzzleActivityTest.frame(activity, 300);
        float[] after = new float[9];
        cell.getMatrix().getValues(after);
        assertTrue(before[0] + " -> " + after[0], after[0] > before[0] * 1.5f);
    }

    // Finger 0 at (x, y), finger 1 gap px to its right.
    private static MotionEvent twoFingers(long downTime, int action, float x, float y, float gap) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * gap;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Branch: a grid left as a draft reopens (isRecovering, as MyDesignFragment opens it) as a grid of the same cells. */
    @Test
    public void aGridDraftIsRestoredAsAGridOfItsCells() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().get();
        idle(300);
        activity.findViewById(ViewIds.pz_add_collage_button).performClick();
        RecyclerView layouts = activity.layoutPickerFragment.getView().findViewById(ViewIds.layoutRecyclerView);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 1920);
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        List<String> cellColors = new ArrayList<>();
        for (PuzzlePiece cell : ((PuzzleView) activity.allViews.get(1)).getPuzzlePieces()) {
            cellColors.add(cell.getStringColor());
        }
        // Back closes the grid panel, then drops the selection, then leaves with the draft.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(ViewIds.back_button).performClick();
            idle(200);
        }
        File dir = activity.getExternalFilesDir("PosterMakeUserJson");
        File draft = waitFor(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            return files != null && files.length > 0 ? files[0] : null;
        });
        assertNotNull("no draft written", draft);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        open.putExtra("filename", draft.getAbsolutePath());
        open.putExtra("flag", "WhatsApp Story");
        open.putExtra("isRecovering", true);
        open.putExtra("isFromMyDesign", true);
        open.putExtra("ratio", 0.5625f);
        PuzzleActivity restored = Robolectric.buildActivity(PuzzleActivity.class, open).setup().get();
        idle(2500);
        PuzzleView grid = null;
        for (View view : restored.allViews) {
            if (view instanceof PuzzleView) {
                grid = (PuzzleView) view;
            }
        }
        assertNotNull(restored.allViews.toString(), grid);
        List<String> restoredColors = new ArrayList<>();
        for (PuzzlePiece cell : grid.getPuzzlePieces()) {
            restoredColors.add(cell.getStringColor());
        }
        assertEquals(cellColors, restoredColors);
    }
}
