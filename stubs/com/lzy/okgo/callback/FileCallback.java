// Stand-in for OkGo's com.lzy.okgo.callback.FileCallback: writes the response body to
// destFileDir/destFileName (the URL's last segment when no name is given), reporting
// downloadProgress on the main thread as the bytes arrive.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long REFRESH_MILLIS = 100;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String url = response.request().url().toString();
        // The default folder is the app's external files dir, unlike OkGo's FileConvert, which
        // defaults to a download folder on external storage.
        String dir = destFileDir != null ? destFileDir
                : OkGo.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
        // The name comes only from the URL's last path segment, whereas OkGo first tries the
        // Content-Disposition header.
        String name = destFileName != null ? destFileName : response.request().url().pathSegments()
                .get(response.request().url().pathSize() - 1);
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        ResponseBody body = response.body();
        if (body == null) return null;
        long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= REFRESH_MILLIS || done == total) {
                    lastReport = now;
                    report(url, file, total, done);
                }
            }
        }
        if (done != total) report(url, file, total, done);
        return file;
    }

    private void report(String url, File file, long total, long done) {
        final Progress progress = new Progress(url, null, total, done);
        progress.filePath = file.getAbsolutePath();
        progress.fileName = file.getName();
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
    }
}
