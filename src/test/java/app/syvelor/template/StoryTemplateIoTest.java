package app.syvelor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.StandInServer;

/** A designer's frame upload, as MyFramesFragment sends it: a multipart POST of the json, thumbnail and zip. */
@RunWith(RobolectricTestRunner.class)
public class StoryTemplateIoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("poster.hosts", "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port
                + ",pixabay.com=127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static File file(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void deleteFiles(File folder) {
        File[] old = folder.listFiles();
        if (old != null) {
            for (File f : old) f.delete();
        }
    }

    private static boolean broadcast(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return false;
    }

    @Test
    public void frameUploadLandsInTheServersFolderAndIsAnnounced() throws Exception {
        File folder = new File(StandInServer.uploadDir(), "api_postermake_ui_upload_frame.php");
        deleteFiles(folder);
        File json = file("frame_77.json", "{\"storyRatio\":1}");
        File thumb = file("frame_77.png", "png");
        File zip = file("frame_77.zip", "zip");
        StoryTemplateIo.uploadTemplate(RuntimeEnvironment.getApplication(), "https://uploads.example/api/postermake_ui_upload_frame.php",
                json.getPath(), thumb.getPath(), zip.getPath());
        assertTrue(broadcast("is_upload_frame_finish"));
        assertEquals("{\"storyRatio\":1}", new String(Files.readAllBytes(new File(folder, "frame_77.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "frame_77.png").isFile());
        assertTrue(new File(folder, "frame_77.zip").isFile());
    }
}
