package com.telvivo.photolib.collage.pixabay;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Pixabay image search API once, on the app's shared HTTP client, with results parsed
 * from JSON.
 */
public class PixabayClient {
    private static final String BASE_URL = "https://pixabay.com/api/";
    private static PixabayApi api;

    public static synchronized PixabayApi getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(OkGo.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies on the main thread, as Retrofit gives them on Android (the fragment
                    // fills its views from them); a JVM host would give them on OkHttp's thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(PixabayApi.class);
        }
        return api;
    }
}
