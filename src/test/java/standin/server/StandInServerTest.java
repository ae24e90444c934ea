package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StandInServerTest {

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static HttpURLConnection open(String path, String host) throws Exception {
        // The URL takes only the path; the host name is sent separately in the Host header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestProperty("Host", host);
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        // Fails the test on any status but 200 before reading the body.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void stickerListAndItsZipHoldTheGroupFolderTheStoreUnzips() throws Exception {
        JsonObject config = JsonParser.parseString(new String(body(open("/sticker_cfg.txt", "stickers.example")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Takes the zip URL from key "1" of the first entry in the "sticker" array; the group is
        // the file name without its extension, so a URL ending /abc.zip gives abc.
        String url = config.getAsJsonArray("sticker").get(0).getAsJsonObject().get("1").getAsString();
        String group = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));

        List<String> entries = new ArrayList<>();
        // Only the path of that URL is reused, so the zip is always fetched from the local server.
        try (ZipInputStream zip = new ZipInputStream(open(new URL(url).getPath(), "stickers.example").getInputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    // On a ZipInputStream, readAllBytes reads only the current entry; 0x89 is the
                    // first byte of the PNG signature.
                    byte[] png = zip.readAllBytes();
                    assertEquals((byte) 0x89, png[0]);
                    entries.add(entry.getName());
                }
            }
        }
        // StickerStoreActivity unzips into its sticker folder and lists <group>/.
        assertEquals(List.of(group + "/1.png", group + "/2.png"), entries);
    }

    @Test
    public void pixabaySearchAnswersOnlyTheHitsTaggedWithTheQuery() throws Exception {
        JsonObject answer = JsonParser.parseString(new String(body(open("/api/?key=K&per_page=200&q=ocean&image_type=all", "pixabay.com")), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(1, answer.getAsJsonArray("hits").size());
        assertTrue(answer.getAsJsonArray("hits").get(0).getAsJsonObject().get("tags").getAsString().contains("ocean"));
    }

    @Test
    public void multipartUploadLandsInTheUploadFolder() throws Exception {
        HttpURLConnection connection = open("/api/postermake_ui_upload_frame.php", "uploads.example");
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        // A single part with boundary XyZ, CRLF line ends and a closing --XyZ--.
        form.write(("--XyZ\r\nContent-Disposition: form-data; name=\"userJson\"; filename=\"123.json\"\r\n"
                + "Content-Type: application/json\r\n\r\n{\"storyRatio\":1}\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toByteArray());
        }
        // Called for its 200 check; the file is read only after the response has come back.
        body(connection);

        // The test expects the request path without its leading slash, with the next slash turned
        // into an underscore, as a folder holding the part under its own filename.
        File landed = new File(StandInServer.uploadDir(), "api_postermake_ui_upload_frame.php/123.json");
        assertEquals("{\"storyRatio\":1}", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
    }
}
