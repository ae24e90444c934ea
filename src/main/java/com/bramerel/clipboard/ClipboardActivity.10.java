package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.StringRes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClipboardActivity extends AppCompatActivity {

    private Bitmap sourceBitmap;
    private String outputPath;
    private int imageWidth, imageHeight;
    private Selection selection;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private boolean cropFull;

    private LinearLayout bottomPanel;
    private FrameLayout contentLayout;
    private LinearLayout layerTab, borderTab, deleteTab;
    private ImageView adjustIcon, iconB;
    private RotateLoading loadingView;

    /**
     * Scales the bitmap passed as the first argument to the selected size and saves it in the
     * selected format. It returns true only when the save step reports success. On Android Q and
     * later the image goes through MediaStoreHelper into a DCIM folder; on older versions it is
     * written to outputPath.
     */
    private final class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            if (TextUtils.isEmpty(outputPath)) return false;
            if (selection == null) return false;
            SizeOption sizeOption = selection.getItem();
            if (sizeOption == null || params[0] == null) return false;
            int width = sizeOption.getWidth();
            int height = sizeOption.getHeight();
            // A size option with a zero side means "original size", so the stored image dimensions
            // are used instead.
            if (width == 0 || height == 0) {
                width = imageWidth;
                height = imageHeight;
            }
            int originW = params[0].getWidth();
            int originH = params[0].getHeight();
            try {
                // In full-crop mode the size option is ignored and the bitmap keeps its own
                // dimensions.
                if (cropFull) {
                    sourceBitmap = Bitmap.createBitmap(params[0]);
                } else {
                    // "Middle" and "Normal" keep the source aspect ratio, so only the option's
                    // width is used and the height is derived. A null label throws here, and the
                    // catch below turns that into false.
                    if (sizeOption.getLabel().equals("Middle") || sizeOption.getLabel().equals("Normal")) {
                        // For example, a 4000x3000 source gives a ratio of about 1.333, so a width
                        // of 2000 yields round(2000 / 1.333) = 1500. A 3000x4000 source gives
                        // 0.75, so a width of 1080 yields 1440.
                        float ratio = (originW * 1.0f / originH) * 1.0f;
                        if (ratio > 1f) {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    Math.round(width / ratio), true);
                        } else if (ratio == 1f) {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    width, true);
                        } else {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    Math.round(width / ratio), true);
                        }
                    } else {
                        sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                height, true);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                return false;
            }
            try {
                // From Q on, the file is inserted through MediaStore by display name and folder.
                // outputPath is only recomputed to the matching DCIM path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The selection text is the extension with its dot, ".png" or ".jpg". Anything
                    // else fails the save.
                    String selectFormat = selection.getText();
                    if (".png".equals(selectFormat)) {
                        // When this check is true, the generic DCIM "Camera" folder is used
                        // instead of a folder chosen by package.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            // The timestamp has one-second resolution, so two saves within the
                            // same second produce the same display name.
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            return  MediaStoreHelper.savePngToGallery(ClipboardActivity.this,sourceBitmap, displayName,"Camera");
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            // The first matching package check decides the folder. If none
                            // matches, folderName stays null, outputPath keeps its earlier value,
                            // and null is passed on as the folder.
                            String folderName = null;
                            if (ChannelChecker.isOneS20Camera(getPackageName())) {
                                folderName = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isCoolOsCam(getPackageName())) {
                                folderName = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isCoolMiCamera(getPackageName())) {
                                folderName = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isOneS24Camera(getPackageName())) {
                                folderName = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isS24Camera(getPackageName())) {
                                folderName = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isSCamera2(getPackageName())) {
                                folderName = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isMixCamera(getPackageName())) {
                                folderName = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isOneHwCamera(getPackageName())) {
                                folderName = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isPhotoEditor(getPackageName())) {
                                folderName = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            else if (ChannelChecker.isOs14Camera(getPackageName())) {
                                folderName = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            return  MediaStoreHelper.savePngToGallery(ClipboardActivity.this,sourceBitmap, displayName,folderName);
                        }
                    } else if (".jpg".equals(selectFormat)) {
                        // Same folder rules as the PNG branch, with a ".jpg" name and JPEG
                        // encoding.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            return  MediaStoreHelper.saveJpegToGallery(ClipboardActivity.this,sourceBitmap, displayName,"Camera");
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            // If no package check matches, folderName stays null and outputPath is
                            // left unchanged.
                            String folderName = null;
                            if (ChannelChecker.isOneS20Camera(getPackageName())) {
                                folderName = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isCoolOsCam(getPackageName())) {
                                folderName = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isCoolMiCamera(getPackageName())) {
                                folderName = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isOneS24Camera(getPackageName())) {
                                folderName = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isS24Camera(getPackageName())) {
                                folderName = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isSCamera2(getPackageName())) {
                                folderName = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isMixCamera(getPackageName())) {
                                folderName = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isOneHwCamera(getPackageName())) {
                                folderName = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isPhotoEditor(getPackageName())) {
                                folderName = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            else if (ChannelChecker.isOs14Camera(getPackageName())) {
                                folderName = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            return  MediaStoreHelper.saveJpegToGallery(ClipboardActivity.this,sourceBitmap, displayName,folderName);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Before Q the bitmap is written straight to outputPath, which must already be
                    // set; the check at the top of this method rejects an empty path.
                    String format = selection.getText();
                    if (sourceBitmap == null) return false;
                    if (".png".equals(format)) {
                        // outputPath is expected to carry ".jpg". For PNG, every ".jpg" in the
                        // path is replaced, so the field keeps the ".png" path afterwards.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return savePng(sourceBitmap, outputPath);
                    } else if (".jpg".equals(format)) {
                        return saveJpeg(sourceBitmap, outputPath);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // AsyncTask's default onCancelled(Result) calls onCancelled(), so on cancel both
            // bodies run and the loading view is hidden twice.
            super.onCancelled(aBoolean);
            if (loadingView != null) {
                loadingView.h();
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The Handler is created on the UI thread, where onPostExecute runs, so the delayed
            // block also runs there, 300 ms after the task ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // Sharing happens before the bitmap is recycled, so shareResult still sees
                        // a live sourceBitmap.
                        shareResult();
                        try {
                            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                                sourceBitmap.recycle();
                                sourceBitmap = null;
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // On failure the reference is dropped without recycling.
                        sourceBitmap = null;
                        try {
                            ToastUtils2.makeText(ClipboardActivity.this, StringRes.saveFailed, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    // Selection is cleared after every run. A later task then returns false at the
                    // selection check unless a new selection has been set.
                    selection = null;
                    if (loadingView != null) {
                        loadingView.h();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is made visible on the UI thread before the background work starts.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.f();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loadingView != null) {
                loadingView.h();
                loadingView.setVisibility(View.GONE);
            }
        }
    }

}
