package com.bramerel.collage.photo.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import poster.maker.art.design.R;

@RunWith(RobolectricTestRunner.class)
public class ShowTemplateActivityTest {

    @Test
    public void moreListsTheCategorysTemplatesAfterTheBlankCanvasAndOpensSettings() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("templateJson");
        Files.copy(new File("stubs/standin/server/data/files/template_json/templates.json").toPath(), new File(dir, "templates.json").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class);
        intent.putExtra("flag", "WhatsApp\n Story");
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
        RecyclerView list = show.findViewById(R.id.template_thumb_list);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The blank canvas, then the two templates the server lists under "WhatsApp Story".
        assertEquals(3, list.getAdapter().getItemCount());
        show.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }
}
