package com.telvivo.photolib.util;

import static org.junit.Assert.assertArrayEquals;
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

/** A designer's template upload, as MyDesignFragment sends it: a multipart POST of the json, thumbnail and zip. */
@RunWith(RobolectricTestRunner.class)
public class TemplateExporterTest {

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
    public void templateUploadLandsInTheServersFolderAndIsAnnounced() throws Exception {
        File folder = new File(StandInServer.uploadDir(), "api_upload.php");
        deleteFiles(folder);
        File json = file("81234.json", "{\"resourceName\":\"81234.zip\"}");
        File thumb = file("81234.jpg", "thumb");
        File zip = file("81234.zip", "zip");
        TemplateExporter.uploadTemplate(RuntimeEnvironment.getApplication(), "https://templates.example/api/upload.php",
                json.getPath(), thumb.getPath(), zip.getPath(), "3");
        assertTrue(broadcast("is_upload_finish"));
        assertEquals("{\"resourceName\":\"81234.zip\"}", new String(Files.readAllBytes(new File(folder, "81234.json").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals("thumb".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "81234.jpg").toPath()));
        assertArrayEquals("zip".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "81234.zip").toPath()));
    }
}
