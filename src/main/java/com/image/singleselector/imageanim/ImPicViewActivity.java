/*
 * Shows one image full-screen, animating it out of a thumbnail rectangle on entry and back into it
 * on exit. onCreate reads the path, the thumbnail Rect and the scale type from intent extras. It
 * loads the picture either through Glide or by a down-sampled BitmapFactory decode, depending on
 * MediaStoreHelper markers, file size, pixel dimensions and Android version. A posted runnable
 * then fades the mask in and animates the PinchImageView's mask and matrix from the thumbnail to
 * full size, storing thumbRect and transformMatrix. finish() later replays these in reverse and
 * runs the real finish only when the fade-out ends.
 */
package com.image.singleselector.imageanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.common.code.util.FileUtil;
import com.image.singleselector.IdRes;
import com.image.singleselector.LayoutRes;
import com.image.singleselector.file.ImageUtil;
import com.base.common.imageanim.PinchImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImPicViewActivity extends AppCompatActivity {
    private PinchImageView imageView;
    /**
     * Maps the full-view placement onto the thumbnail placement; built in the posted runnable and
     * used only by finish(), so it stays null until that runnable has run.
     */
    private Matrix transformMatrix;
    /**
     * Thumbnail bounds from the "rect" extra as a RectF, set in the posted runnable and reused as
     * the exit mask target.
     */
    private RectF thumbRect;
    /**
     * Shared by the enter fade and the exit fade; finish() checks it to decide whether an
     * animation is already in progress.
     */
    private ObjectAnimator alphaAnimator;
    private View maskView;
    @Override
    public void finish() {
        // Returns while either fade is running, so repeated taps or back presses during the 200 ms
        // exit fade, and also during the 200 ms enter fade, start no second exit.
        if(alphaAnimator != null && alphaAnimator.isRunning()){
            return;
        }
        // Starts from the mask's current alpha rather than 1, so an exit that begins while the
        // mask is partly visible fades on from there to 0.
        alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", maskView.getAlpha(), 0);
        alphaAnimator.setDuration(200);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Goes through super to reach Activity.finish, because this class's finish() only
                // starts the animation and never closes the activity itself.
                ImPicViewActivity.super.finish();
                // Zero resources turn off the window exit transition, so the only visible exit is
                // the mask fade and the matrix move.
                ImPicViewActivity.this.overridePendingTransition(0, 0);
            }
        });
        alphaAnimator.start();
        if (imageView != null) {
            // Reverses the enter animation over the same 200 ms as the fade: the visible mask
            // shrinks back to the thumbnail bounds and the image matrix moves to transformMatrix.
            imageView.animateMaskTo(thumbRect, 200);
            imageView.animateMatrixTo(transformMatrix, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // image_file is the path to show, rect the thumbnail's bounds, and scaleType the
        // thumbnail's scale type, later used to place the picture inside those bounds.
        final String imagePath = getIntent().getStringExtra("image_file");
        final Rect rect = getIntent().getParcelableExtra("rect");
        final ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");

        setContentView(LayoutRes.imPicView);

        maskView = findViewById(IdRes.maskView);
        imageView = findViewById(IdRes.imageView);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        com.bumptech.glide.request.RequestOptions rgb565Options = new com.bumptech.glide.request.RequestOptions();
        // Both option sets ask Glide for the frame at 1000 microseconds and skip the memory and
        // disk caches; rgb565Options also turns off animation and transformations and is used only
        // for files over 100 after the size division below.
        options.frame(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        rgb565Options.frame(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().dontTransform();
        if(imagePath != null) {
            BitmapFactory.Options myBitmapOptions = new BitmapFactory.Options();

            // The loading path depends on the markers. If both containsExcludedMarker and
            // containsSkipMarker are true, Glide loads it with a size-dependent option set. If
            // only containsExcludedMarker is true, a bounds probe leads to a down-sampled decode
            // or to Glide. Otherwise Glide loads it through the video URI on Q and later.
            boolean isGif = MediaStoreHelper.containsExcludedMarker(imagePath);

            if (isGif) {
                if(MediaStoreHelper.containsSkipMarker(imagePath)) {
                    // The two integer divisions truncate. A size of 105,906,175 gives 103,423 and
                    // then 100, which takes the else branch; only results of 101 and up exceed
                    // 100.
                    long gifFileSize = FileUtil.getFileSize(imagePath)/1024/1024;
                    if(gifFileSize > 100) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Q and later, a path that contains the package name and is outside
                            // public folders is loaded by path. Any other path is first turned
                            // into a MediaStore image URI.
                            if(imagePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(imagePath)) {
                                com.bumptech.glide.Glide.with(this)
                                        .setDefaultRequestOptions(rgb565Options)
                                        .load(imagePath)
                                        .thumbnail(0.1f)
                                        .into(imageView);
                            } else {
                                com.bumptech.glide.Glide.with(this)
                                        .setDefaultRequestOptions(rgb565Options)
                                        .load(MediaStoreHelper.getImageUri(ImPicViewActivity.this, imagePath))
                                        .thumbnail(0.1f)
                                        .into(imageView);
                            }
                        } else {
                            com.bumptech.glide.Glide.with(this)
                                    .setDefaultRequestOptions(rgb565Options)
                                    .load(imagePath)
                                    .thumbnail(0.1f)
                                    .into(imageView);
                        }
                    } else {
                        // Same path-or-URI choice as the branch above, but with options, which
                        // keep Glide's default animation and transformations.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if(imagePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(imagePath)) {
                                com.bumptech.glide.Glide.with(this)
                                        .setDefaultRequestOptions(options)
                                        .load(imagePath)
                                        .thumbnail(0.1f)
                                        .into(imageView);
                            } else {
                                com.bumptech.glide.Glide.with(this)
                                        .setDefaultRequestOptions(options)
                                        .load(MediaStoreHelper.getImageUri(ImPicViewActivity.this, imagePath))
                                        .thumbnail(0.1f)
                                        .into(imageView);
                            }
                        } else {
                            com.bumptech.glide.Glide.with(this)
                                    .setDefaultRequestOptions(options)
                                    .load(imagePath)
                                    .thumbnail(0.1f)
                                    .into(imageView);
                        }
                    }
                } else {
                    // Probe pass: only outWidth and outHeight are filled, and no pixels are
                    // decoded.
                    myBitmapOptions.inJustDecodeBounds = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStoreHelper.loadBitmapWithOptions(this, imagePath, myBitmapOptions);
                    } else {
                        BitmapFactory.decodeFile(imagePath, myBitmapOptions);
                    }
                    // The sample size follows the first matching band, checked width or height in
                    // this order. A 4000 x 3000 image gets inSampleSize 2 and decodes to 2000 x
                    // 1500. A 6000-wide one gets 4, 12000 gets 8, and 20000 or more gets 16. A
                    // 4000 x 12000 image matches the first band and gets 2.
                    if ((myBitmapOptions.outWidth >= 3500 && myBitmapOptions.outWidth < 5000) || (myBitmapOptions.outHeight >= 3500 && myBitmapOptions.outHeight < 5000)) {
                        // The probe's options object is reused, so inJustDecodeBounds must be
                        // cleared or the decode would again return only bounds.
                        myBitmapOptions.inJustDecodeBounds = false;
                        myBitmapOptions.inSampleSize = 2;
                        Bitmap bitmap;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreHelper.loadBitmapWithOptions(this, imagePath, myBitmapOptions);
                        } else {
                            // Below Q the decoded bitmap is rotated by the EXIF rotation read for
                            // the file; the Q branch applies no rotation here.
                            bitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(this, imagePath), BitmapFactory.decodeFile(imagePath, myBitmapOptions));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if ((myBitmapOptions.outWidth >= 5000 && myBitmapOptions.outWidth < 10000) || (myBitmapOptions.outHeight >= 5000 && myBitmapOptions.outHeight < 10000)) {
                        myBitmapOptions.inJustDecodeBounds = false;
                        myBitmapOptions.inSampleSize = 4;
                        Bitmap bitmap;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreHelper.loadBitmapWithOptions(this, imagePath, myBitmapOptions);
                        } else {
                            bitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(this, imagePath), BitmapFactory.decodeFile(imagePath, myBitmapOptions));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if ((myBitmapOptions.outWidth >= 10000 && myBitmapOptions.outWidth < 20000) || (myBitmapOptions.outHeight >= 10000 && myBitmapOptions.outHeight < 20000)) {
                        myBitmapOptions.inJustDecodeBounds = false;
                        myBitmapOptions.inSampleSize = 8;
                        Bitmap bitmap;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreHelper.loadBitmapWithOptions(this, imagePath, myBitmapOptions);
                        } else {
                            bitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(this, imagePath), BitmapFactory.decodeFile(imagePath, myBitmapOptions));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if ((myBitmapOptions.outWidth >= 20000) || (myBitmapOptions.outHeight >= 20000)) {
                        myBitmapOptions.inJustDecodeBounds = false;
                        myBitmapOptions.inSampleSize = 16;
                        Bitmap bitmap;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreHelper.loadBitmapWithOptions(this, imagePath, myBitmapOptions);
                        } else {
                            bitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(this, imagePath), BitmapFactory.decodeFile(imagePath, myBitmapOptions));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Unlike the marked branches, this one on Q always loads through the
                            // MediaStore image URI, with no package-name check.
                            com.bumptech.glide.Glide.with(this)
                                    .setDefaultRequestOptions(options)
                                    .load(MediaStoreHelper.getImageUri(ImPicViewActivity.this, imagePath))
                                    .thumbnail(0.1f)
                                    .into(imageView);
                        } else {
                            com.bumptech.glide.Glide.with(this)
                                    .setDefaultRequestOptions(options)
                                    .load(imagePath)
                                    .thumbnail(0.1f)
                                    .into(imageView);
                        }
                    }
                }
            } else {
                // Loads through a video content URI on Q and later; with the frame option, Glide
                // shows one still frame of it.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
                    com.bumptech.glide.Glide.with(this)
                            .setDefaultRequestOptions(options)
                            .load(MediaStoreHelper.getVideoUri(ImPicViewActivity.this, imagePath))
                            .thumbnail(0.1f)
                            .into(imageView);
                } else {
                    com.bumptech.glide.Glide.with(this)
                            .setDefaultRequestOptions(options)
                            .load(imagePath)
                            .thumbnail(0.1f)
                            .into(imageView);
                }
            }
        }
        // Posted so it runs after layout, when getWidth and getHeight report the real view size
        // needed for the full-screen rectangle.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Any exception is caught and ignored, so the setup simply stops at the failing
                // step and the image stays as loaded.
                try {
                    imageView.setAlpha(1.0f);
                    // Stored in the shared field, so finish() ignores close requests until this
                    // 200 ms fade ends.
                    alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
                    alphaAnimator.setDuration(200);
                    alphaAnimator.start();
                    thumbRect = new RectF(rect);

                    RectF fullRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                    // Duration 0 snaps the mask to the thumbnail first, so the 200 ms call that
                    // follows grows it from the thumbnail out to the whole view.
                    imageView.animateMaskTo(thumbRect, 0);
                    imageView.animateMaskTo(fullRect, 200);

                    // sFullRect is filled by the first call from the thumbnail bounds. sThumbRect
                    // is then overwritten by the second call with the centred full-view placement.
                    // After both calls, the names hold each other's roles.
                    RectF sFullRect = new RectF();
                    RectF sThumbRect = new RectF(rect);

                    // 计算缩略图在全屏下的位置
                    PinchImageView.ScaleHelper.fitRectInContainer(
                            sThumbRect,
                            100,
                            100,
                            scaleType,
                            sFullRect
                    );

                    // 计算全屏下的居中位置
                    PinchImageView.ScaleHelper.fitRectInContainer(
                            new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
                            100,
                            100,
                            ImageView.ScaleType.FIT_CENTER,
                            sThumbRect
                    );

                    // Matrix from the full-view placement to the thumbnail placement, saved for
                    // the exit; the enter animation itself moves the image matrix to identity.
                    transformMatrix = new Matrix();
                    PinchImageView.ScaleHelper.rectToRectMatrix(sThumbRect, sFullRect, transformMatrix);
                    imageView.animateMatrixTo(new Matrix(), 200);
                }catch (Exception e){
                }
            }
        });
        // A tap goes through the overridden finish(), so closing always plays the reverse
        // animation.
        if(imageView != null){
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    finish();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        // Detaches the drawable's callback and clears the background before dropping the
        // reference, so the drawable no longer calls back into this view. Nulling imageView also
        // makes the null check in finish() skip the matrix animation.
        super.onDestroy();
        if(imageView != null){
            Drawable drawable = imageView.getDrawable();
            if(drawable != null){
                drawable.setCallback(null);
            }
            imageView.setBackground(null);
            imageView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
