package com.bramerel.collage.photo.grid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import poster.maker.art.design.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTemplateFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("poster.hosts", "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port + ",pixabay.com=127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void templatesTabListsWhatTheServerServes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_template);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list is cached for the search screen and later launches.
        assertTrue(new File(main.getExternalFilesDir("templateJson"), "templates.json").exists());
        // The first group (social media) shows one row per category: 14.
        assertEquals(14, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        collect(list, titles);
        assertTrue(titles.contains("WhatsApp Story"));
        assertTrue(titles.contains("More"));
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
