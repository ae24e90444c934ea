package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import c.e.c.a.c.b_2;

import com.common.code.util.ToastUtils;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.ByteBuffer;

/**
 * Turns the segmentation mask into a cutout of the original image and saves it. pixels must hold
 * width*height colors in row-major order.
 */
class PuzzleActivity$CutoutSuccessListener implements OnSuccessListener<b_2> {
    final PuzzleActivity owner;
    final int width;
    final int height;
    final int[] pixels;
    final Dialog dialog;
    PuzzleActivity$CutoutSuccessListener(PuzzleActivity owner, int width, int height, int[] pixels, Dialog dialog) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(b_2 mask) {
        // Any exception while masking is only printed. The finally block still closes the dialog.
        try {
            ByteBuffer buffer = mask.a();
            int maskWidth = mask.c();
            int maskHeight = mask.b();
            RectF rect = new RectF(0, 0, maskWidth, maskHeight);

            // Apply mask to original image
            int[] maskedPixels = new int[width * height];
            // Walks the image row by row. Each pixel inside the mask rectangle takes exactly one
            // float from the buffer, so the buffer order must match this walk. Example: a 2x2 mask
            // on a 4-wide image reads floats for (0,0), (1,0), (0,1), (1,1).
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    if (rect.contains(x, y)) {
                        float confidence = buffer.getFloat();
                        // The original pixel is kept only when confidence is above 0.3. A value of
                        // exactly 0.3 becomes transparent.
                        if (confidence > 0.3) {
                            maskedPixels[index] = pixels[index];
                        } else {
                            maskedPixels[index] = Color.TRANSPARENT;
                        }
                    } else {
                        // Pixels beyond the mask's width or height are always transparent.
                        maskedPixels[index] = Color.TRANSPARENT;
                    }
                }
            }

            // Build the masked bitmap
            Bitmap maskedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskedImage.setPixels(maskedPixels, 0, width, 0, 0, width, height);
            owner.saveBitmapAsync(maskedImage, false);
        ToastUtils.r("Successfully cutout");
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dialog.dismiss();
        }
    }
}
