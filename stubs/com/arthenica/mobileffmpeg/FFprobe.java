/*
 * Replacement for mobile-ffmpeg's FFprobe (not served by any registry): runs the machine's ffprobe
 * program and reads its JSON report of the file's streams. Only the member the app calls.
 */
package com.arthenica.mobileffmpeg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FFprobe {

    /**
     * The streams of the media file at path, or null when ffprobe can't read it.
     */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json", "-show_streams", path)
                    .redirectErrorStream(false)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                return null;
            }
            JsonObject root = JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
            MediaInformation information = new MediaInformation();
            JsonArray streams = root.has("streams") ? root.getAsJsonArray("streams") : new JsonArray();
            for (JsonElement element : streams) {
                JsonObject stream = element.getAsJsonObject();
                information.getStreams().add(new StreamInformation(
                        stream.has("codec_name") ? stream.get("codec_name").getAsString() : null));
            }
            return information;
        } catch (IOException | RuntimeException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
