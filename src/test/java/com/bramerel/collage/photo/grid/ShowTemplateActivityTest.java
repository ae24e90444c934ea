package com.bramerel.collage.photo.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.settings.SettingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;
import com.telvivo.photolib.collage.payment.NewPayActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import poster.maker.art.design.R;
import standin.server.StandInHosts;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShowTemplateActivityTest {

    /**
     * Runs once before all tests in the class, and the server is stopped after all of them have
     * run.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInHosts.pointAt(StandInServer.start(0));
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void moreListsTheCategorysTemplatesAfterTheBlankCanvasAndOpensSettings() throws Exception {
        // The cached list is copied into the directory the activity reads from, so the list can be
        // built without a network fetch.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.copy(new File("stubs/standin/server/data/files/template_json/templates.json").toPath(), new File(dir, "templates.json").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        // The flag keeps a line break, while the editor intent later carries "WhatsApp Story", the
        // key used in the JSON, so the break is dropped when the flag is read.
        intent.putExtra("flag", "WhatsApp\n Story");
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        // Waits at most 50 rounds for the blank canvas plus the two templates to arrive from the
        // worker.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The blank canvas, then the two templates the server lists under "WhatsApp Story".
        assertEquals(3, list.getAdapter().getItemCount());
        show.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings openings from the list count across visits: the sixth one, on a later visit, asks for a rating. */
    @Test
    public void theSixthSettingsOpeningOnALaterVisitAsksForARating() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.copy(new File("stubs/standin/server/data/files/template_json/templates.json").toPath(), new File(dir, "templates.json").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        intent.putExtra("flag", "WhatsApp\n Story");
        // The controller for the first visit is kept so that visit can be destroyed before the
        // second one starts.
        org.robolectric.android.controller.ActivityController<ShowTemplateActivity> first = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup();
        PuzzleActivityTest.frame(first.get(), 50);
        // Each of five taps consumes its started intent, so the sixth tap's intent is the next one
        // read.
        for (int i = 0; i < 5; i++) {
            PuzzleActivityTest.tap(first.get().findViewById(R.id.setting));
            PuzzleActivityTest.frame(first.get(), 50);
            shadowOf(first.get()).getNextStartedActivity();
        }
        // Ending the first visit puts the sixth opening on a later visit, which tests that the
        // count carries over.
        first.pause().stop().destroy();

        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
        PuzzleActivityTest.frame(show, 50);
        PuzzleActivityTest.tap(show.findViewById(R.id.setting));
        PuzzleActivityTest.frame(show, 50);
        Intent open = shadowOf(show).getNextStartedActivity();
        // The sixth opening carries 5, the number of earlier openings, and that value is enough
        // for Settings to show the rating dialog.
        assertEquals(5, open.getIntExtra("openSize", 0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // 400 frames give Settings time to show its dialog.
        PuzzleActivityTest.frame(settings, 400);
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The rating dialog is identified by its R.id.rate view, not merely by the fact that some
        // dialog is showing.
        assertTrue(rate != null && rate.isShowing() && rate.findViewById(R.id.rate) != null);
    }

    /** The blank canvas and a free template open the collage editor; a PRO template opens the payment page (unpaid). */
    @Test
    public void blankCanvasAndFreeTemplateOpenTheEditorAndAProTemplateThePaymentPage() throws Exception {
        // The cached list as the templates tab saved it, with the second WhatsApp Story template made PRO.
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/standin/server/data/files/template_json/templates.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Index 1, the second WhatsApp Story template, is marked PRO, and the whole object is
        // written back as the cached list.
        all.getAsJsonObject("WhatsApp Story").getAsJsonArray("templates").get(1).getAsJsonObject().addProperty("isPro", true);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.write(new File(dir, "templates.json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        intent.putExtra("flag", "WhatsApp\n Story");
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        // The loading ends once the worker has built the list and its PRO flags.
        for (int i = 0; i < 50 && show.findViewById(R.id.template_loading).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Laying out at 1080x1920 creates view holders that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // Position 0 is always the blank canvas, which opens the editor with isBlank set and a
        // 1080x1920 custom size.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent blank = shadowOf(show).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), blank.getComponent().getClassName());
        assertTrue(blank.getBooleanExtra("isBlank", false));
        assertEquals("WhatsApp Story", blank.getStringExtra("flag"));
        assertEquals(1080f, blank.getFloatExtra("custom_size_width", 0), 0);
        assertEquals(1920f, blank.getFloatExtra("custom_size_height", 0), 0);

        // The two templates come in shuffled order: the free one opens in the editor, the PRO one the payment page.
        List<String> opened = new ArrayList<>();
        // Because of the shuffle, each of positions 1 and 2 is clicked and its outcome collected,
        // instead of tying an outcome to a position.
        for (int position = 1; position <= 2; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Intent next = shadowOf(show).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(PuzzleActivity.class.getName())) {
                assertFalse(next.getBooleanExtra("isBlank", true));
                assertFalse(next.getBooleanExtra("isPro", true));
                opened.add(next.getStringExtra("previewImage_url"));
            } else {
                opened.add(next.getComponent().getClassName());
            }
        }
        // red_sale, which is listed first and left free, opens the editor, and the PRO template
        // opens NewPayActivity.
        assertTrue(opened.toString(), opened.contains("https://assets.example/template_json/thumb/red_sale.png"));
        assertTrue(opened.toString(), opened.contains(NewPayActivity.class.getName()));
    }

    /** In the mode Settings calls "ui" the template list's bar shows Delete, its word with it. */
    @Test
    public void theDeleteShowsItsWordInTheUiMode() throws Exception {
        // An empty intent is enough here; setting_change_ll opens the mode dialog, and its ui
        // button switches the mode.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        settings.findViewById(R.id.setting_change_ll).performClick();
        ((android.widget.RadioButton) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ui)).performClick();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
            intent.putExtra("flag", "WhatsApp\n Story");
            ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
            com.telvivo.photolib.collage.PuzzleActivityTest.frame(show, 50);
            assertTrue(show.findViewById(R.id.delete_template).isShown());
            assertTrue("the delete shows no word", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(show.getWindow().getDecorView(), "Delete"));
        } finally {
            // Runs even when an assertion fails, so the changed static mode is always reset.
            com.telvivo.photolib.util.AppSettings.mode = 1;
        }
    }

    /**
     * Designer mode, chosen by taps in Settings: the list's Delete removes the ticked card's
     * template, the red_sale that shows second though the server lists it first, from the cached
     * list's "Home Templates" and from its own section, and no other.
     */
    @Test
    public void designerDeleteRemovesTheTickedCardsTemplate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShowTemplateActivity show = more(main);
        PuzzleActivityTest.tap(show.findViewById(R.id.setting));
        PuzzleActivityTest.frame(show, 100);
        // Settings is built from the intent the list's setting tap started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        PuzzleActivityTest.frame(settings, 100);
        PuzzleActivityTest.tap(settings.findViewById(R.id.setting_change_ll));
        PuzzleActivityTest.frame(settings, 100);
        // Tapping ui turns on the Designer mode that the delete needs.
        PuzzleActivityTest.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ui));
        PuzzleActivityTest.frame(settings, 100);
        try {
            // The list opens again in Designer mode until its shuffle shows green_party first.
            RecyclerView list = null;
            // Up to 20 reopenings, each finishing the previous list, until red_sale is drawn at
            // position 2.
            for (int i = 0; i < 20 && (list == null || !"red_sale".equals(shown(list, 2))); i++) {
                show.finish();
                show = more(main);
                list = show.findViewById(R.id.template_thumb_list);
            }
            assertEquals("green_party", shown(list, 1));
            // Ticking card 2 marks red_sale as the template to delete.
            PuzzleActivityTest.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.select_template));
            PuzzleActivityTest.frame(show, 100);
            ArrayList<View> word = new ArrayList<>();
            // Delete is found by its visible text, and the first match is tapped.
            show.getWindow().getDecorView().findViewsWithText(word, "Delete", View.FIND_VIEWS_WITH_TEXT);
            PuzzleActivityTest.tap(word.get(0));
            PuzzleActivityTest.frame(show, 100);
            File cached = new File(show.getExternalFilesDir("templateJson"), "templates.json");
            // The app closes once the list is written.
            for (int i = 0; i < 50 && !org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
                Thread.sleep(50);
                PuzzleActivityTest.frame(show, 100);
            }
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            // red_sale was removed from both sections, leaving exactly one entry, green_party.zip,
            // in each.
            for (String section : new String[]{"Home Templates", "WhatsApp Story"}) {
                com.google.gson.JsonArray left = all.getAsJsonObject(section).getAsJsonArray("templates");
                assertEquals(section, 1, left.size());
                assertEquals(section, "green_party.zip", left.get(0).getAsJsonObject().get("resourceName").getAsString());
            }
        } finally {
            com.telvivo.photolib.util.AppSettings.mode = 1;
        }
    }

    /** The home's first row's More, tapped once the served list shows; the list it opens, drawn with its cards' previews. */
    private static ShowTemplateActivity more(MainActivity main) throws Exception {
        // Polls up to 100 frames until the home rows have an adapter with items.
        RecyclerView rows = main.findViewById(R.id.recycler_template);
        for (int i = 0; i < 100 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
            PuzzleActivityTest.frame(main, 100);
        }
        PuzzleActivityTest.frame(main, 100);
        // findViewById returns the first More it finds in the rows, which is the first row's.
        PuzzleActivityTest.tap(rows.findViewById(R.id.poster_home_more_text));
        PuzzleActivityTest.frame(main, 100);
        // Robolectric does not launch started activities, so the list is built from the intent the
        // home screen recorded.
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        // Waits until both template cards draw a preview colour that can be recognised.
        for (int i = 0; i < 50 && (shown(list, 1) == null || shown(list, 2) == null); i++) {
            Thread.sleep(50);
            PuzzleActivityTest.frame(show, 100);
        }
        return show;
    }

    /** The template whose preview the window draws at the top of a card, told by its colour; null while none shows. */
    private static String shown(RecyclerView list, int position) {
        // The holder is null while that position is not laid out, and null is returned in that
        // case.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(position);
        if (card == null) {
            return null;
        }
        int[] at = new int[2];
        card.itemView.getLocationInWindow(at);
        // Samples the card's horizontal centre, 40 px below its top, in a bitmap of the root view.
        // #DC3C3C has red 220 and green 60, which gives red_sale; #3CAA50 has green 170 and red
        // 60, which gives green_party; any other colour, such as a preview not yet drawn, gives
        // null.
        int color = com.bramerel.clipboard.ClipboardActivityTest.draw(list.getRootView()).getPixel(at[0] + card.itemView.getWidth() / 2, at[1] + 40);
        // red_sale's preview is #DC3C3C, green_party's #3CAA50.
        return Color.red(color) > 200 && Color.green(color) < 80 ? "red_sale" : Color.green(color) > 150 && Color.red(color) < 80 ? "green_party" : null;
    }
}
