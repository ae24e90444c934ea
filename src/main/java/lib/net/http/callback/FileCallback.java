package lib.net.http.callback;

/**
 * Saves a download as destFileDir/destFileName; see OkGo's FileCallback.
 */
public abstract class FileCallback extends com.lzy.okgo.callback.FileCallback {
    public FileCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }
}
