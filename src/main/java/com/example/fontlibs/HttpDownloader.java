/*
 * Starts asynchronous HTTP GET downloads whose response bodies report read progress. Each call
 * derives a client from the shared base client, adds a network interceptor that wraps the response
 * body in ProgressResponseBody, and enqueues the request. The callback then runs on OkHttp's
 * dispatcher thread.
 */
package com.example.fontlibs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {
    private static OkHttpClient client;


    static {
        // Shared base client whose 10s connect, 30s read and 10s write timeouts apply to every
        // download. The host map (poster.hosts) applies here as on the OkGo client.
        client = com.lzy.okgo.HostMapInterceptor.install(new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .build());
    }

    public static Call enqueue(String url, final ProgressResponseBody.ProgressListener listener, Callback callback) {
        // newBuilder keeps the base client's settings, connection pool and dispatcher, so only the
        // interceptor differs per download.
        OkHttpClient client = HttpDownloader.client.newBuilder().addNetworkInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener)).build();
            }

        }).build();

        // Request.Builder.url throws IllegalArgumentException for a malformed URL before anything
        // is enqueued.
        Request request = new Request.Builder().url(url).build();


        Call call = client.newCall(request);
        call.enqueue(callback);

        // The returned Call can be cancelled to stop the download.
        return call;
    }
}
