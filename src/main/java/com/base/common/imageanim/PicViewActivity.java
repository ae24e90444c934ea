/*
 * Full-screen image viewer that opens by growing out of a rectangle passed in the intent and
 * closes by shrinking back into it. onCreate loads the image, then a runnable posted to run after
 * layout fades the background in, expands the mask from that rectangle to the whole view and
 * animates the image matrix to identity. That runnable stores cropRect and imageMatrix for finish,
 * which plays the same animations backward. The real finish comes only when the background fade
 * ends, and fadeAnimator is shared by both fades.
 */
package com.base.common.imageanim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class PicViewActivity extends AppCompatActivity {

    private PinchImageView imageView;
    private View backgroundView;
    private ObjectAnimator fadeAnimator;
    private RectF cropRect;
    private Matrix imageMatrix;

    @Override
    public void finish() {
        // A finish during either fade, the entry fade included, is dropped. The real finish
        // happens when the exit fade ends, or at once if there is no background view.
        if (fadeAnimator != null && fadeAnimator.isRunning())
            return;
        if (backgroundView == null) {
            super.finish();
            return;
        }
        // Starts from the background's current alpha rather than a fixed 1.
        fadeAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", backgroundView.getAlpha(), 0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the superclass finish directly, bypassing this class's override and its
                // fade.
                PicViewActivity.super.finish();
                // Turns off the window exit animation, because the fade has already hidden the
                // background.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.start();
        if (imageView != null) {
            // The mask and matrix return to the values the entry animation started from, over the
            // same 200 ms as the fade.
            imageView.animateMaskTo(cropRect, 200);
            imageView.animateMatrixTo(imageMatrix, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String path = getIntent().getStringExtra("image_file");
            final Rect rect = (Rect) getIntent().getParcelableExtra("rect");
            final ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
            setContentView(EditResourceIds.picViewLayout);
            imageView = findViewById(ViewIds.imageView);
            backgroundView = findViewById(ViewIds.backgroundView);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the dimensions into outWidth and outHeight, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStoreHelper.loadBitmapWithOptions(this, path, options);
                } else {
                    BitmapFactory.decodeFile(path, options);
                }
                // An image with both sides under 3500 px goes through Glide; a 4000 by 3000 photo
                // takes the sampled path instead.
                if (options.outWidth < 3500 && options.outHeight < 3500) {
                    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
                    // No memory or disk cache, no crossfade and no transformation, so the image is
                    // read fresh each time and Glide does not reshape it.
                    requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().dontTransform();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Glide.with(this).setDefaultRequestOptions(requestOptions)
                                .load(MediaStoreHelper.getImageUri(this, path)).into(imageView);
                    } else {
                        Glide.with(this).setDefaultRequestOptions(requestOptions)
                                .load(path).into(imageView);
                    }
                } else {
                    // large images are decoded directly at a quarter of their size
                    options.inJustDecodeBounds = false;
                    // A 4000 by 3000 image decodes at 1000 by 750, one sixteenth of the pixels.
                    options.inSampleSize = 4;
                    Bitmap bitmap;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = MediaStoreHelper.loadBitmapWithOptions(this, path, options);
                    } else {
                        bitmap = BitmapFactory.decodeFile(path, options);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception ignored) {
            }
            // Posted so that it runs after layout, when the view's width and height are known.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        imageView.setAlpha(1.0f);
                        fadeAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
                        fadeAnimator.setDuration(200);
                        fadeAnimator.start();
                        cropRect = new RectF(rect);
                        RectF viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                        // Duration 0 puts the mask on the source rectangle at once; it then grows
                        // to the full view over 200 ms.
                        imageView.animateMaskTo(cropRect, 0);
                        imageView.animateMaskTo(viewRect, 200);
                        RectF sourceFit = new RectF();
                        // Both rectangles are fitted with the same 100 by 100 size, the source one
                        // by the caller's scale type and the view one by FIT_CENTER. imageMatrix
                        // maps the view fit onto the source fit; the image jumps to it and then
                        // animates to identity.
                        PinchImageView.ScaleHelper.fitRectInContainer(new RectF(rect), 100, 100, scaleType, sourceFit);
                        RectF viewFit = new RectF();
                        PinchImageView.ScaleHelper.fitRectInContainer(new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
                                100, 100, ImageView.ScaleType.FIT_CENTER, viewFit);
                        imageMatrix = new Matrix();
                        PinchImageView.ScaleHelper.rectToRectMatrix(viewFit, sourceFit, imageMatrix);
                        imageView.animateMatrixTo(imageMatrix, 0);
                        imageView.animateMatrixTo(new Matrix(), 200);
                    }catch (Exception ignored){
                    }
                }
            });
            if (imageView != null) {
                // Tapping the image closes the viewer through the animated finish.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception | OutOfMemoryError ignored) {
            // Any failure, out-of-memory included, closes the viewer through finish(), animated
            // when the background view is present.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After imageView is cleared, a later finish still fades the background but skips the mask
        // and matrix animations.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // 断开与目标的关联
                drawable.setCallback(null);
            }
            imageView.setBackground(null);
            imageView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to BitmapLoader with this activity.
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }
}
