package com.brinelin.imageeditlibrary.editimage;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;
import com.brinelin.imageeditlibrary.StringRes;
import com.base.common.toast.ToastUtils2;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.loading.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//图片编辑主页面Actyivity,包含多个编辑模式
public class EditImageActivity extends BaseCommonActivity {

    public String outputPath;

    /**
     * These are used as the save size only when the chosen option has a zero side. They stay 0
     * until assigned.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;

    public View bottomBar;

    public VignetteFragment bottomFragment2;
    public BorderEditFragment colorFragment;
    public RotateLoading loadingView;

    /**
     * The pattern gives 15 characters: 8 date digits, an underscore and 6 time digits.
     * SimpleDateFormat is not thread-safe, and this shared instance is used from the worker
     * thread, so it must not be used concurrently.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private LinearLayout toolItemLayout7;

    /**
     * This must be set before the task runs, otherwise the task returns false. It is cleared after
     * every run, whether the save succeeded or failed.
     */
    private Selection pendingSaveOption;

    private boolean isSaveInProgress = false;

    /**
     * 异步缩放并保存编辑后的图片
     */
    private final class BitmapProcessTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cast requires createLoadingDialog to return a LoadingDialog, otherwise it throws
            // ClassCastException.
            progressDialog = BaseActivity.createLoadingDialog(EditImageActivity.this);
            ((LoadingDialog) progressDialog).setColor(loadingColor);
            // show() can throw if the activity's window is no longer valid. The exception is
            // swallowed and the save still runs without a visible dialog.
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        /**
         * Runs on the worker thread. params[0] is the source bitmap, and the scaled copy is kept
         * in resultBitmap. Returns true only when a save call reports success.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // The path, the pending option, its item and the source must all be present. Any of
            // them missing ends the task with false before scaling.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }
            if (pendingSaveOption == null) {
                return false;
            }
            SizeOption sizeOption = pendingSaveOption.getItem();
            if (sizeOption == null || params[0] == null) {
                return false;
            }
            //保存size
            int[] pixels = new int[2];
            pixels[0] = sizeOption.getWidth();
            pixels[1] = sizeOption.getHeight();
            // If either configured side is zero, both sides fall back to the canvas size. The
            // canvas size starts at 0, and createScaledBitmap rejects a side of 0 or less with an
            // exception, so this task then returns false.
            if (pixels[0] == 0 || pixels[1] == 0) {
                pixels[0] = canvasWidth;
                pixels[1] = canvasHeight;
            }

            int bitmapWidth = params[0].getWidth();
            int bitmapHeight = params[0].getHeight();
            try {
                //计算缩放比例，并缩放图片
                if (sizeOption.getLabel().equals("Middle") || sizeOption.getLabel().equals("Normal")) {
                    // Width over height of the source. For example, 4000x3000 gives 1.333, and
                    // 3000x4000 gives 0.75. Only these two labels keep the source aspect ratio,
                    // and for them the configured height is ignored.
                    float bitmapRatio = 1.0f * bitmapWidth / bitmapHeight * 1.0f;
                    if (bitmapRatio > 1) {
                        // Landscape source: width is fixed to the target width and height follows
                        // the ratio. With 1080 wide and ratio 1.333, the height is round(1080 /
                        // 1.333) = 810.
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], Math.round(pixels[0] / bitmapRatio), true);

                    } else if (bitmapRatio == 1) {
                        // A square source gives a square result with both sides set to the target
                        // width.
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], pixels[0], true);
                    } else {
                        // Portrait source uses the same formula, so the height comes out larger
                        // than the width. With 1080 wide and ratio 0.75, the height is 1440.
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], Math.round(pixels[0] / bitmapRatio), true);
                    }
                } else {
                    // Any other label is scaled to the exact target size, so a source with a
                    // different aspect ratio is stretched.
                    resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], pixels[1], true);
                }
            } catch (Exception | OutOfMemoryError e) {

                return false;
            }

            //使用MediaStore 保存圖片
            try {
                // The file-based save applies on every SDK level when this channel check or the
                // "is_from_template" preference is true. Each path inside returns, so the
                // MediaStore branch below is never reached in that case.
                if (ChannelChecker.isVariantL(getPackageName()) || PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_from_template", false))
                    //等于L的时候要用之前的保存方式
                {
                    String extension = pendingSaveOption.getText();
                    if (resultBitmap != null) {
                        if (".png".equals(extension)) {
                            //执行png的格式保存
                            outputPath = outputPath.replace(".jpg", ".png");
                            return BitmapUtils.saveBitmapAsPng(resultBitmap, outputPath);
                        } else if (".jpg".equals(extension)) {
                            //执行jpg格式保存
                            return BitmapUtils.saveBitmapAsJpeg(resultBitmap, outputPath);

                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }


                // From SDK 29 the pixels are written through MediaStoreHelper using displayName
                // and folderName. Here outputPath is only rebuilt to record a DCIM path, and
                // nothing is written to it directly.
                if (Build.VERSION.SDK_INT >= 29) {
                    // The option text holds the extension with its dot. Anything other than ".png"
                    // or ".jpg" makes the save fail.
                    String extension = pendingSaveOption.getText();
                    if (".png".equals(extension)) {
                        //执行png的格式保存
                        String displayName;
                        // This is the default folder. The variant B branch below does not reassign
                        // it and relies on this value.
                        String folderName = "cool mi camera";

                        // When this check is true, the image goes to the "Camera" folder and no
                        // channel checks run.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".png";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                            return MediaStoreHelper.savePngToGallery(EditImageActivity.this, resultBitmap, displayName, "Camera");

                        } else {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".png";

                            // Channel checks run in this order, and the first match sets both the
                            // recorded path and the folder. Keep the path and the folder name in
                            // each branch in step.
                            if (ChannelChecker.isVariantJ(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s20 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one s20 camera";

                            } else if (ChannelChecker.isVariantH(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool os cam" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "cool os cam";
                            } else if (ChannelChecker.isVariantB(getPackageName())) {
                                // folderName keeps its default here, which matches the folder in
                                // this path.
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool mi camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();

                            } else if (ChannelChecker.isVariantM(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one s24 camera";
                            } else if (ChannelChecker.isVariantN(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "s24 camera";
                            } else if (ChannelChecker.isVariantP(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s camera 2" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "s camera 2";
                            } else if (ChannelChecker.isVariantF(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "mix camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "mix camera";
                            } else if (ChannelChecker.isVariantE(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one hw camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one hw camera";
                            } else if (ChannelChecker.isVariantK(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "photo editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "photo editor";
                            } else if (ChannelChecker.isVariantI(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "os14 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "os14 camera";
                            } else if (ChannelChecker.isVariantA(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "Artist Cam Editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "Artist Cam Editor";
                            } else if (ChannelChecker.isVariantC(getPackageName())) {
                                // This branch is the only one whose recorded path starts with
                                // "Pic_". displayName still starts with "IMG".
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cuji cam" + File.separator + "Pic_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "cuji cam";
                            } else {
                                // When no channel matches, folderName is null and outputPath keeps
                                // whatever value it had before.
                                folderName = null;
                            }
                            return MediaStoreHelper.savePngToGallery(EditImageActivity.this, resultBitmap, displayName, folderName);
                        }

                    } else if (".jpg".equals(extension)) {
                        //执行jpg格式保存
                        String displayName;
                        String folderName = "cool mi camera";
                        if (BitmapLoader.isManufacturerEmpty()) {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".jpg";

                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                            return MediaStoreHelper.saveJpegToGallery(EditImageActivity.this, resultBitmap, displayName, "Camera");

                        } else {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".jpg";

                            if (ChannelChecker.isVariantJ(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s20 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one s20 camera";
                            } else if (ChannelChecker.isVariantH(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool os cam" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "cool os cam";
                            } else if (ChannelChecker.isVariantB(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool mi camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (ChannelChecker.isVariantM(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one s24 camera";
                            } else if (ChannelChecker.isVariantN(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "s24 camera";
                            } else if (ChannelChecker.isVariantP(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s camera 2" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "s camera 2";
                            } else if (ChannelChecker.isVariantF(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "mix camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "mix camera";
                            } else if (ChannelChecker.isVariantE(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one hw camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one hw camera";
                            } else if (ChannelChecker.isVariantK(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "photo editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "photo editor";
                            } else if (ChannelChecker.isVariantI(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "os14 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "os14 camera";
                            } else if (ChannelChecker.isVariantA(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "Artist Cam Editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "Artist Cam Editor";
                            } else if (ChannelChecker.isVariantC(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cuji cam" + File.separator + "Pic_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "cuji cam";
                            } else {
                                folderName = null;
                            }
                            return MediaStoreHelper.saveJpegToGallery(EditImageActivity.this, resultBitmap, displayName, folderName);
                        }

                    } else {
                        return false;
                    }

                } else {
                    // Below SDK 29 the same file-based save is used as in the channel branch
                    // above.
                    String extension = pendingSaveOption.getText();
                    if (resultBitmap != null) {
                        if (".png".equals(extension)) {
                            //执行png的格式保存
                            outputPath = outputPath.replace(".jpg", ".png");
                            return BitmapUtils.saveBitmapAsPng(resultBitmap, outputPath);
                        } else if (".jpg".equals(extension)) {
                            //执行jpg格式保存
                            return BitmapUtils.saveBitmapAsJpeg(resultBitmap, outputPath);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {

            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // onPostExecute runs on the main thread, so this Handler posts to the main looper. The
            // 300 ms delay also postpones sharing, the failure toast and dismissing the dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {

                        shareImage();

                        try {
                            // resultBitmap is recycled only after shareImage returns, and never
                            // when it is the same object as mainBitmap, because recycling that
                            // would also invalidate the edited image.
                            if (resultBitmap != mainBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                                resultBitmap.recycle();
                                resultBitmap = null;
                            }
                        } catch (Exception e) {

                        }
                        // The flag is reset only after a successful save.
                        BitmapLoader.debugMode = false;

                    } else {
                        resultBitmap = null;
                        try {
                            ToastUtils2.makeText(EditImageActivity.this, StringRes.save_failed, 0).show();
                        } catch (Exception e) {

                        }

                    }
                    // Clearing the option means the next save needs a fresh selection before the
                    // task runs again.
                    pendingSaveOption = null;
                    progressDialog.dismiss();

                }
            }, 300);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }


        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }
}
