package com.brinelin.imageeditlibrary.editimage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropToolFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;
import com.example.fontlibs.FontStickerContentLayout;
import com.bramerel.clipboard.ClipboardFrameView;

public class EditImageActivity extends BaseCommonActivity {
    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them.
     */
    public static int currentModeIndex;
    /**
     * 贴图layout
     */
    public FontStickerContentLayout stickerContentLayout;
    public CropToolFragment baseFragment;
    public DoodleFragment doodleFragment;
    public CropFragment cropFragment;

    public String filePath;

    public MirrorLeftView mirrorLeftView;
    public MirrorRightView mirrorRightView;
    /**
     * loading
     */
    public RotateLoading loadingView;

    private int reqWidth;
    private int reqHeight;
    private ImageView previewImage2;
    /**
     * Size of the full-resolution source after EXIF rotation, not of the preview bitmap; 0 by 0
     * means unknown and is replaced by the preview size once loading finishes.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * 初始化图片异步
     */
    private final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Paths outside this app's package, or inside the public pictures folder, are read
                // through MediaStoreHelper on API 29 and up rather than decoded from the file
                // path.
                if (!params[0].contains(getPackageName()) || (com.base.common.ads.BitmapLoader.isInPublicPictureDir(params[0]))) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        Bitmap bitmap = com.base.common.ads.MediaStoreHelper.loadBitmap(EditImageActivity.this, params[0]);
                        // This first pass decodes at full size only to record the canvas size;
                        // that bitmap is not returned.
                        canvasWidth = bitmap.getWidth();
                        canvasHeight = bitmap.getHeight();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                        bitmap = com.base.common.ads.BitmapLoader.rotateBitmap(com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, params[0]), bitmap);
                        canvasWidth = bitmap.getWidth();
                        canvasHeight = bitmap.getHeight();
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                    bitmap = com.base.common.ads.BitmapLoader.rotateBitmap(com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, params[0]), bitmap);
                    canvasWidth = bitmap.getWidth();
                    canvasHeight = bitmap.getHeight();
                }

            }
            catch (Exception e){
                canvasWidth = 0;
                canvasHeight =0;
            }catch (OutOfMemoryError e){
                canvasWidth = 0;
                canvasHeight =0;

            }


            // The preview is decoded separately, sampled to the requested bounds. A null, recycled
            // or failed decode returns null, and onPostExecute then shows the degraded-preview
            // toast.
            try {
                Bitmap loaded = BitmapUtils.decodeSampledBitmap(
                        EditImageActivity.this, params[0], reqWidth, reqHeight);
                if (loaded == null || loaded.isRecycled()) {
                    return null;
                }
                // Scaled against twice the requested size, so a 540 by 960 request gives 1080 by
                // 1920.
                return BitmapUtils.scaleBitmap(loaded, reqWidth * 2, reqHeight * 2);
            } catch (Exception | OutOfMemoryError ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (loadingView != null) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
            // stays true unless the bitmap was loaded and rotated successfully
            boolean failed = true;
            if (result != null) {
                try {
                    mainBitmap = result;

                    // Rotation is read from filePath, not from the task argument. If it throws,
                    // the unrotated preview is still shown but the toast is raised.
                    int deslRotate = com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, filePath);
                    boolean rotateFailed = false;
                    try {
                        mainBitmap = com.base.common.ads.BitmapLoader.rotateBitmap(deslRotate , mainBitmap);
                    } catch (Exception e) {
                        System.gc();
                        rotateFailed = true;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        rotateFailed = true;
                    }
                    // Only used when the background pass failed.
                    if (canvasWidth == 0 && canvasHeight == 0) {
                        canvasWidth = mainBitmap.getWidth();
                        canvasHeight = mainBitmap.getHeight();
                    }
                    // Mutable copy kept apart from mainBitmap, so edits drawn on mainBitmap do not
                    // reach it.
                    originalBitmap = Bitmap.createBitmap(mainBitmap.copy(mainBitmap.getConfig(), true));

                    mainImage.setImageBitmap(mainBitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    mainImage.setScaleEnabled(false);

                    secondaryImage.setImageBitmap(Bitmap.createBitmap(mainBitmap));
                    secondaryImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    secondaryImage.setScaleEnabled(false);


                    // The 200 ms delay lets the tool fragment attach first. Each preference opens
                    // one tool. Filter, then frame, then effect can all fire, and each click's
                    // exception is swallowed so it cannot stop the others.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_filter", false)) {
                                if (baseFragment != null) {
                                    try {
                                        baseFragment.filterLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_frame", false)) {
                                if (baseFragment != null) {

                                    try {
                                        baseFragment.clipboardLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_effect", false)) {
                                if (baseFragment != null) {

                                    try {
                                        baseFragment.effectLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }, 200);
                    // Run at 400 ms, after the fit-to-screen layout, so getBitmapRect reports the
                    // on-screen placement. A 1080 by 719.6 rect gives overlays of 1080 by 719
                    // after the int cast.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // size the overlays to the displayed bitmap's bounds
                            try {
                                RectF rect = mainImage.getBitmapRect();
                                if (rect != null) {
                                    FrameLayout.LayoutParams squareParams = (FrameLayout.LayoutParams) imageOverlayView.getLayoutParams();
                                    squareParams.width = (int) rect.width();
                                    squareParams.height = (int) rect.height();
                                    imageOverlayView.setLayoutParams(squareParams);
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerContentLayout.getLayoutParams();
                                    layoutParams.width = (int) rect.width();
                                    layoutParams.height = (int) rect.height();
                                    stickerContentLayout.setLayoutParams(layoutParams);
                                    ClipboardFrameView clipboardView = clipboardFrameView;
                                    if (null != clipboardView)
                                        clipboardView.setClipRectF(rect);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400);
                    // Set before the delayed runnables run, so their failures never trigger the
                    // toast.
                    failed = rotateFailed;
                } catch (Exception e) {
                    failed = true;
                } catch (OutOfMemoryError e) {
                    failed = true;
                }
            }
            if (failed) {
                try {
                    ToastUtils2.makeText(EditImageActivity.this, StringRes.preview_degraded, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }
    }


    private final class BitmapProcessTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog progressDialog;
    }


}
