package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.ShowTemplateActivity;
import com.telvivo.photolib.puzzle.StickerTextView;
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
import java.time.Duration;

import poster.maker.art.design.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTemplateTest {

    private static final File SERVED_LIST = new File("stubs/standin/server/data/files/template_json/templates.json");

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("poster.hosts", "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port + ",pixabay.com=127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The template list as the Templates tab caches it from the server.
    private static void cacheServedTemplateList() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.copy(SERVED_LIST.toPath(), new File(dir, "templates.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    // The Intent ShowTemplateActivity ("More" of a Templates tab row) sends for the served "red_sale" template.
    private static Intent templateIntentFromShowTemplate() throws Exception {
        cacheServedTemplateList();
        Intent more = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        more.putExtra("flag", "WhatsApp\n Story");
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, more).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int position = 1; position <= 2; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Intent open = shadowOf(show).getNextStartedActivity();
            if (open.getStringExtra("previewImage_url").endsWith("red_sale.png")) {
                return open;
            }
        }
        throw new AssertionError("red_sale is not listed");
    }

    /** Templates tab -> More -> a template: the editor's canvas holds the template's photo slot and text. */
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
    }
}
