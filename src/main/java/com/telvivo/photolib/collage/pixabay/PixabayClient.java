package com.telvivo.photolib.collage.pixabay;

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
                    .build()
                    .create(PixabayApi.class);
        }
        return api;
    }
}
