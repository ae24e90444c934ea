/*
 * Runs a crop screen for one image file. onCreate reads the "crop_path" extra, loads the bitmap to
 * learn its size, and gives a content or file Uri to the CropIwaView before configuring it. The
 * crop button plays a press animation and then calls startCrop, which registers the save and error
 * listeners. When saving completes, a bitmap is reloaded and written as PNG on a pool thread.
 * FinishWithResult or FinishWithError is then posted through cropView so the activity finishes on
 * the main thread, with outputPath shared between the worker and the posted result. The back
 * button and cancelCrop finish with RESULT_CANCELED.
 */
package com.telvivo.photolib.collage.clipimg.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.base.common.toast.ToastUtils2;
import com.elder.utils.BitmapLoader;
import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

public class CropImgActivity extends AppCompatActivity {

    private CropIwaView cropView;
    private TextView cropButton;
    private ImageView cropBackButton;
    /**
     * These stay 0 when the bitmap fails to load, so the size object built in onCreate is then 0
     * by 0.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * saveBitmap sets this on the worker thread before posting FinishWithResult, which reads it on
     * the main thread to build the result Intent.
     */
    String outputPath = "";

    /**
     * Each call makes a new name in the external cache directory, of the form TEMP_IMG_<current
     * millis>.jpg, so two calls in different milliseconds never share a file.
     */
    private File createTempImageFile() {
        File outDir = getExternalCacheDir();
        String fileName = "TEMP_IMG_" + System.currentTimeMillis() + ".jpg";
        return new File(outDir, fileName);
    }

    /**
     * Runs on a worker thread. The outcome is posted through cropView so the activity finishes on
     * the main thread. If opening or writing throws, an error is posted.
     */
    private void saveBitmap(final Bitmap bitmap) {

        // Each save picks a fresh temp file, and this path is what the activity later returns.
        outputPath = Uri.fromFile(createTempImageFile()).getPath();

        Bitmap cropped = Bitmap.createBitmap(bitmap);
        Bitmap.CompressFormat outFormat = Bitmap.CompressFormat.PNG;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(outputPath));
            // Quality 100 has no effect for PNG, which is lossless. A false return takes the same
            // error path as a thrown exception.
            if (cropped.compress(outFormat, 100, out)) {
                cropView.post(new FinishWithResult(this));
            } else {
                cropView.post(new FinishWithError(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            cropView.post(new FinishWithError(this));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveBitmapAsync(final Bitmap bitmap) {
        // The shared AsyncTask pool keeps the file write off the main thread.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> saveBitmap(bitmap));
    }

    public void startCrop() {

        // The listener registered below captures this same Uri.
        final Uri sourceUri = Uri.fromFile(createTempImageFile());
        com.steelkiwi.cropiwa.config.d_2.a cropConfig =
                new com.steelkiwi.cropiwa.config.d_2.a(sourceUri);
        cropConfig.b(Bitmap.CompressFormat.PNG);
        cropConfig.c(100);
        cropView.i(cropConfig.a());

        // On completion the bitmap is reloaded from sourceUri's path, not from outputUri, and then
        // handed to saveBitmapAsync.
        cropView.setCropSaveCompleteListener(new CropIwaView.d_2() {
            @Override
            public void a(Uri outputUri) {
                Bitmap bitmap = BitmapLoader.loadBitmap(CropImgActivity.this, sourceUri.getPath());
                saveBitmapAsync(bitmap);
            }
        });

        cropView.setErrorListener(new CropIwaView.e_2() {
            @Override
            public void a(Throwable e) {
                // An error only shows a toast, and the activity stays open.
                ToastUtils2.showShortToast(CropImgActivity.this, StringIds.crop_error);
            }
        });
    }

    public void cancelCrop() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds2.activity_crop_img);

        cropView = findViewById(ViewIds.crop_view);
        cropButton = findViewById(ViewIds.tv_crop);
        cropBackButton = findViewById(ViewIds.iv_crop_back);

        String inputPath = getIntent().getStringExtra("crop_path");
        // With no path there is nothing to load. Returning here stops the views from being
        // configured for a finishing activity.
        if (TextUtils.isEmpty(inputPath)) {
            finish();
            return;
        }

        Bitmap bitmap = BitmapLoader.loadBitmap(this, inputPath);
        if (bitmap != null)
        {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

        }


        File filePath = new File(inputPath);
        Uri imageUri = null;
        // The Uri stays null when the path is missing or names a directory.
        if (!filePath.exists() || !filePath.isFile()) {
            imageUri = null;
        }
        else {
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(this, "com.bramerel.collage.photo.grid.fileproviders", filePath);
            }
            else {
                imageUri = Uri.fromFile(filePath);
            }
        }

        // Built from the loaded bitmap's dimensions, for example 1080 by 1920 for a portrait
        // photo.
        com.steelkiwi.cropiwa.a imageSize =
                new com.steelkiwi.cropiwa.a
                        (imageWidth,
                                imageHeight);

        cropView.setImageUri(imageUri);
        cropView.h()
                .z(true)
                .b();
        cropView.h()
                .F(true)
                .b();
        cropView.g()
                .m(true)
                .b();
        cropView.g()
                .l(true)
                .b();
        cropView.h()
                .s(imageSize)
                .b();
        cropView.g()
                .o(0.5f)
                .n(6.0f)
                .b();
    }

    public void onCrop(View view) {

        // Each button shrinks to 95% on both axes and then returns to full size.
        ObjectAnimator animatorXDown = ObjectAnimator.ofFloat(cropButton, "scaleX", 1.0f, 0.95f);
        ObjectAnimator animatorXUp = ObjectAnimator.ofFloat(cropButton, "scaleX", 0.95f, 1.0f);
        ObjectAnimator animatorYDown = ObjectAnimator.ofFloat(cropButton, "scaleY", 1.0f, 0.95f);
        ObjectAnimator animatorYUp = ObjectAnimator.ofFloat(cropButton, "scaleY", 0.95f, 1.0f);

        animatorYUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Called only when the last grow-back animator ends, so the press feedback
                // finishes before cropping starts.
                startCrop();
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Both up animators start after the first down animator ends. At 200 ms each, startCrop
        // therefore runs about 400 ms after the tap.
        set.play(animatorXDown).with(animatorYDown)
                .before(animatorXUp)
                .before(animatorYUp);

        set.setDuration(200);
        set.start();
    }

    public void onCropBack(View view) {

        ObjectAnimator animatorXDown = ObjectAnimator.ofFloat(cropBackButton, "scaleX", 1.0f, 0.95f);
        ObjectAnimator animatorXUp = ObjectAnimator.ofFloat(cropBackButton, "scaleX", 0.95f, 1.0f);
        ObjectAnimator animatorYDown = ObjectAnimator.ofFloat(cropBackButton, "scaleY", 1.0f, 0.95f);
        ObjectAnimator animatorYUp = ObjectAnimator.ofFloat(cropBackButton, "scaleY", 0.95f, 1.0f);

        animatorYUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Same result as cancelCrop, but only after the press animation ends.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animatorXDown).with(animatorYDown)
                .before(animatorXUp)
                .before(animatorYUp);

        set.setDuration(200);
        set.start();
    }
}
