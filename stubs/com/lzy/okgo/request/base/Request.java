// Stand-in for OkGo's com.lzy.okgo.request.base.Request: url, tag and parameters of one request,
// and execute(callback), which runs it on OkGo's client (retrying failed connections
// OkGo.getRetryCount() times) and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Headers.Builder headers = new Headers.Builder();
    protected Callback<T> callback;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /** The OkHttp request this one sends. */
    protected abstract okhttp3.Request generateRequest();

    /** Takes any callback, as the app passes them to requests built without a type argument. */
    @SuppressWarnings("unchecked")
    public void execute(Callback<?> callback) {
        this.callback = (Callback<T>) callback;
        Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(() -> this.callback.onStart(this));
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliver(Response.error(null, null, e));
            return;
        }
        enqueue(OkGo.getInstance().getOkHttpClient().newCall(request), OkGo.getInstance().getRetryCount());
    }

    private void enqueue(Call call, int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is retried while the call is not canceled, whereas OkGo's cache
                // policies retry only on SocketTimeoutException.
                if (retriesLeft > 0 && !call.isCanceled()) {
                    enqueue(call.clone(), retriesLeft - 1);
                } else {
                    deliver(Response.error(call, null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every non-2xx code counts as an error here, whereas OkGo fails only 404 and
                    // codes of 500 and above and converts the rest.
                    if (!response.isSuccessful()) {
                        deliver(Response.error(call, response,
                                new IOException("HTTP " + response.code() + " " + response.message())));
                        return;
                    }
                    T body = callback.convertResponse(response);
                    deliver(Response.success(body, call, response));
                } catch (Throwable t) {
                    deliver(Response.error(call, response, t));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Only onSuccess or onError is ever delivered; onCacheSuccess is never called, since this stub
     * has no cache mode.
     */
    private void deliver(Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
