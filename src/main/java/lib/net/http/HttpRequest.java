package lib.net.http;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * The app's HTTP entry over OkGo: the application sets up the shared client once, screens start
 * GET downloads and POST uploads from here and cancel them by tag or all at once.
 */
public class HttpRequest {
    private static final HttpRequest INSTANCE = new HttpRequest();

    private HttpRequest() {
    }

    public static HttpRequest getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return OkGo.get(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return OkGo.post(url);
    }

    public HttpRequest init(Application app) {
        OkGo.getInstance().init(app);
        return this;
    }

    public HttpRequest setOkHttpClient(OkHttpClient client) {
        OkGo.getInstance().setOkHttpClient(client);
        return this;
    }

    public HttpRequest setRetryCount(int retryCount) {
        OkGo.getInstance().setRetryCount(retryCount);
        return this;
    }

    public void cancelTag(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    public void cancelAll() {
        OkGo.getInstance().cancelAll();
    }
}
