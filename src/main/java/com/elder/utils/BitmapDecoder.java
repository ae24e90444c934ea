package com.elder.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The name PuzzleActivity uses for {@link BitmapLoader#loadBitmap}.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    public static Bitmap decode(Context context, String path) {
        return BitmapLoader.loadBitmap(context, path);
    }
}
