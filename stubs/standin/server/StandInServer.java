// Stand-in for the app's download and upload servers (the *.example hosts, the fixed IP of the
// text-font list and Pixabay's search API), none of which can be had here. It serves the data
// folder on 127.0.0.1 only, through the JDK's com.sun.net.httpserver.
//
// Settings (system properties):
//   standin.server.port     port to listen on (main only; default 8089)
//   standin.server.data     data folder (default stubs/standin/server/data under the working dir)
//   standin.server.uploads  where uploads land (default target/standin-server/uploads)
// The app's hosts are pointed here by the OkGo stand-in's host map (-Dposter.hosts=...), not here.
//
// GET <path> answers data/hosts/<Host><path> where that exists (two hosts sharing one path), else
// data/files/<path>. A folder named *.zip is sent as a zip of its files; an empty *.ttf/*.otf file
// is sent as a copy of a font the machine has (fc-match, else /usr/share/fonts). /api/ and
// /api/videos/ (Pixabay) answer data/pixabay/images.json or videos.json with only the hits whose
// tags hold the q words. A multipart POST stores its file parts under uploads/<path>/; any other
// POST (download statistics) is accepted and appended to uploads/<path>.log.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    public static final String PORT = "standin.server.port";
    public static final String DATA = "standin.server.data";
    public static final String UPLOADS = "standin.server.uploads";

    private static HttpServer server;
    private static File dataDir;
    private static File uploadDir;
    private static File machineFont;

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        dataDir = new File(System.getProperty(DATA, "stubs/standin/server/data")).getAbsoluteFile();
        uploadDir = new File(System.getProperty(UPLOADS, "target/standin-server/uploads")).getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static File uploadDir() {
        return uploadDir;
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(System.getProperty(PORT, "8089")));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + dataDir
                + ", uploads to " + uploadDir);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(method) || "PUT".equals(method)) {
                receive(exchange, path);
            } else if (path.equals("/api/") || path.equals("/api/videos/")) {
                search(exchange, path.equals("/api/") ? "images.json" : "videos.json");
            } else {
                serve(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void serve(HttpExchange exchange, String path) throws IOException {
        File file = resolve(exchange, path);
        if (file == null) {
            send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        } else if (file.isDirectory() && file.getName().endsWith(".zip")) {
            send(exchange, 200, "application/zip", zip(file));
        } else if (file.isFile()) {
            send(exchange, 200, type(file.getName()), read(file));
        } else {
            send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file for a path: the Host's own copy first, then the shared one; null outside data. */
    private static File resolve(HttpExchange exchange, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null) {
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            File own = inside(new File(dataDir, "hosts/" + host), path);
            if (own != null && own.exists()) return own;
        }
        File shared = inside(new File(dataDir, "files"), path);
        return shared != null && shared.exists() ? shared : null;
    }

    private static File inside(File root, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.toPath().startsWith(root.getCanonicalFile().toPath()) ? file : null;
    }

    /** A file's bytes; an empty font file stands for a copy of the machine's font. */
    private static byte[] read(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (file.length() == 0 && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
            return Files.readAllBytes(machineFont().toPath());
        }
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addToZip(out, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                out.closeEntry();
                addToZip(out, child, prefix + child.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                out.write(read(child));
                out.closeEntry();
            }
        }
    }

    private static synchronized File machineFont() throws IOException {
        if (machineFont != null) return machineFont;
        try {
            Process p = new ProcessBuilder("fc-match", "-f", "%{file}", "sans").redirectErrorStream(true).start();
            String found = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (p.waitFor() == 0 && new File(found).isFile()) machineFont = new File(found);
        } catch (IOException | InterruptedException e) {
            // no fontconfig: look in the font folder below
        }
        if (machineFont == null) {
            try (java.util.stream.Stream<java.nio.file.Path> fonts = Files.walk(new File("/usr/share/fonts").toPath())) {
                machineFont = fonts.map(java.nio.file.Path::toFile)
                        .filter(f -> f.getName().toLowerCase(Locale.ROOT).endsWith(".ttf"))
                        .findFirst().orElseThrow(() -> new IOException("no font on this machine"));
            }
        }
        return machineFont;
    }

    /** Pixabay search: the stored hits whose tags hold every word of q (all hits for no q). */
    private static void search(HttpExchange exchange, String listName) throws IOException {
        String q = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        String list = new String(Files.readAllBytes(new File(dataDir, "pixabay/" + listName).toPath()), StandardCharsets.UTF_8);
        JsonArray found = new JsonArray();
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        for (JsonElement hit : JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("hits")) {
            String tags = hit.getAsJsonObject().get("tags").getAsString().toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                if (!word.isEmpty() && !tags.contains(word)) match = false;
            }
            if (match) found.add(hit);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.addProperty("totalHits", found.size());
        answer.add("hits", found);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads: multipart file parts land under uploads/<path>/; other bodies are logged. */
    private static void receive(HttpExchange exchange, String path) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String folderName = path.replaceAll("[^A-Za-z0-9._-]+", "_").replaceAll("^_|_$", "");
        File folder = new File(uploadDir, folderName.isEmpty() ? "root" : folderName);
        List<String> saved = new ArrayList<>();
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            folder.mkdirs();
            for (Part part : parts(body, boundary)) {
                if (part.fileName == null) continue;
                String name = new File(part.fileName).getName();
                Files.write(new File(folder, name).toPath(), part.data);
                saved.add(name);
            }
        } else {
            uploadDir.mkdirs();
            Files.write(new File(folder.getPath() + ".log").toPath(), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "success");
        JsonArray files = new JsonArray();
        saved.forEach(files::add);
        answer.add("files", files);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static class Part {
        String fileName;
        byte[] data;
    }

    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (m.find()) part.fileName = m.group(1);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".json") || n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
