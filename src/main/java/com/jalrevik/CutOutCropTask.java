/*
 * Crops a bitmap in the background to the rectangle held in BitmapEffects.cropRect, lets the user
 * pick an output size and format, saves the result to the gallery and then opens ShareActivity
 * with the saved path. The outer task runs first: onPreExecute picks a default path under DCIM,
 * doInBackground crops, and onPostExecute either shows a SavePathDialog or replays the stored
 * choice through one. The selection callback scales the crop to the chosen width and starts the
 * inner SaveAndShareTask. That task writes the file and hands the final path to the share screen.
 * Both tasks and the dialog callbacks read and overwrite the same outer fields (bitmap,
 * outputPath, selectedSaveOption), so the order above is what keeps them consistent.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;

import com.base.common.ShareActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.ResolutionOptions;
import com.base.common.loading.LoadingDialog;
import com.base.common.popup.SavePathDialog;
import com.base.common.popup.SelectCallback;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.StringRes;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Takes the source bitmap as input and produces the cropped bitmap; the save step is chained from
 * onPostExecute rather than run here, because it needs a dialog on the UI thread.
 */
class CutOutCropTask extends AsyncTask<Bitmap, Void, Bitmap> {

    /**
     * Held weakly so the running tasks do not keep the activity alive; only the delayed share step
     * checks it for null.
     */
    private final WeakReference<CutOutActivity> activityRef;
    /**
     * Gives every file name the form IMG_<yyyyMMdd_HHmmss> plus an extension, both in the default
     * path and in the Android 10+ save names.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set by a dialog callback just before scaling. SaveAndShareTask reads it for the format and
     * clears it when it finishes, so each save needs a fresh selection.
     */
    private Selection selectedSaveOption;

    /**
     * The most recently started save, kept so that starting another one first cancels it.
     */
    private SaveAndShareTask saveTask;
    /**
     * First set in onPreExecute with a .png name, then rewritten by SaveAndShareTask to the path
     * actually written, and finally passed to ShareActivity and the media scan.
     */
    private String outputPath;
    /**
     * Holds the cropped bitmap after the crop finishes; scaleBitmap replaces it with the scaled
     * copy that gets saved.
     */
    private Bitmap bitmap;

    CutOutCropTask(CutOutActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // 按所选尺寸的宽度等比缩放位图
    private boolean scaleBitmap() {
        // Returns true only when a scaled copy was made. A missing selection, a missing size
        // option, or a failure during scaling (including running out of memory) all give false,
        // and the caller then shows the error toast.
        boolean z = false;
        if (selectedSaveOption == null) return false;
        SizeOption option = selectedSaveOption.getItem();
        if (option != null) {
            int targetWidth = option.getWidth();
            option.getHeight();
            try {
                int bwidth = bitmap.getWidth();
                int bheight = bitmap.getHeight();
                // One factor, taken from the target width, is used for both axes, so the aspect
                // ratio is kept. For example, a 2000x1000 crop with a target width of 1000 gives a
                // factor of 0.5 and a 1000x500 result.
                float scale_width = ((float) targetWidth) / ((float) bwidth);
                Matrix matrix = new Matrix();
                matrix.postScale(scale_width, scale_width);
                // With filtering enabled, the scaled pixels are smoothed. The field now points at
                // the new bitmap, which launchSaveTask hands to the save task.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bwidth, bheight, matrix, true);
                z = true;
            } catch (Exception | OutOfMemoryError unused) { }
        }
        return z;
    }

    /**
     * Cancels any earlier save still in progress so that two saves do not race on outputPath and
     * selectedSaveOption.
     */
    private void launchSaveTask() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveAndShareTask();
        saveTask.execute(bitmap);
    }

    /**
     * Called from both dialog callbacks once selectedSaveOption is set; scaling must succeed
     * before any save starts.
     */
    private void scaleAndSave() {
        if (!scaleBitmap()) {
            ToastUtils2.makeText(activityRef.get(), StringRes.error, 0).show();
        } else {
            launchSaveTask();
        }
    }

    /**
     * Used when the preferences say not to show the dialog. It feeds the remembered size label and
     * format into the dialog and then triggers its confirm action in code.
     */
    private void saveWithStoredSettings() {
        String cutout_save_quality_save_dialog = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getString("cutout_save_quality_without_show_save_dialog", (String) null);
        String cutout_save_format_without_show_save_dialog = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getString("cutout_save_format_without_show_save_dialog", (String) null);
        // If either stored value is missing, the remembered choice cannot be replayed, so the full
        // dialog is shown instead.
        if (cutout_save_quality_save_dialog == null || cutout_save_format_without_show_save_dialog == null) {
            saveWithDialog();
            return;
        }
        // Same behaviour as the callback in saveWithDialog. When the second argument is false, it
        // turns off the dialog preference and stores the chosen size label and format text, so the
        // next save goes through saveWithStoredSettings.
        SelectCallback callback = new SelectCallback() {
            @Override
            public void onEmpty() {
                ToastUtils2.makeText(activityRef.get(), StringRes.error, 0).show();
            }

            @Override
            public void onSelected(Selection selection, boolean z) {
                if (!z) {
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                    String label = ResolutionOptions.resolutionLabel(selection);
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putString("cutout_save_quality_without_show_save_dialog", label).putString("cutout_save_format_without_show_save_dialog", selection.getText()).apply();
                }
                selectedSaveOption = selection;
                scaleAndSave();
            }
        };
        // The size options are built from the cropped bitmap's dimensions, so bitmap must already
        // hold the crop here.
        ArrayList<SizeOption> resolutionOptions = ResolutionOptions.buildResolutionOptions(activityRef.get().getResources(), bitmap.getWidth(), bitmap.getHeight());
        SavePathDialog savePathDialog = new SavePathDialog(activityRef.get(), cutout_save_quality_save_dialog, cutout_save_format_without_show_save_dialog, outputPath, resolutionOptions, callback);
        // Clicking the confirm button in code makes the dialog report the stored selection through
        // the callback without user input. If there is no button, the dialog is shown normally.
        Button button = savePathDialog.confirmButton;
        if (button != null) {
            button.performClick();
        } else {
            savePathDialog.showDialog();
        }
    }

    /**
     * Defaults the dialog to "Original" size and ".png" format, with the path chosen in
     * onPreExecute.
     */
    private void saveWithDialog() {
        SelectCallback callback = new SelectCallback() {
            @Override
            public void onEmpty() {
                ToastUtils2.makeText(activityRef.get(), StringRes.error, 0).show();
            }

            @Override
            public void onSelected(Selection selection, boolean z) {
                if (!z) {
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                    String label = ResolutionOptions.resolutionLabel(selection);
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putString("cutout_save_quality_without_show_save_dialog", label).putString("cutout_save_format_without_show_save_dialog", selection.getText()).apply();
                }
                selectedSaveOption = selection;
                scaleAndSave();
            }
        };
        ArrayList<SizeOption> resolutionOptions = ResolutionOptions.buildResolutionOptions(activityRef.get().getResources(), bitmap.getWidth(), bitmap.getHeight());
        new SavePathDialog(activityRef.get(), "Original", ".png", outputPath, resolutionOptions, callback).showDialog();
    }

    /**
     * Runs off the UI thread. A null input or any failure during cropping, including running out
     * of memory, results in null.
     */
    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        try {
            // The float crop rectangle is rounded to whole pixels. For example, left 10.4 becomes
            // 10 and width 99.6 becomes 100.
            if (bitmaps[0] != null) {
                // 在这里执行实际的裁剪操作
                return BitmapUtil.cropBitmap(bitmaps[0], Math.round(BitmapEffects.cropRect.left),
                            Math.round(BitmapEffects.cropRect.top), Math.round(BitmapEffects.cropRect.width()),
                            Math.round(BitmapEffects.cropRect.height()));
            }
        } catch (Exception | OutOfMemoryError unused) {
        }
        // Reached when the input bitmap is null; onPostExecute then shows the error toast.
        return null;
    }

    /**
     * Runs on the UI thread, so the dialogs can be created here.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // 当裁剪任务完成时，此方法会在UI线程中调用

        if (bitmap != null) {
            // Stored for scaleBitmap and for building the size options in the dialogs.
            this.bitmap = bitmap;

            // The preference defaults to true, so the dialog is shown until a selection is made
            // with the flag that stores it.
            boolean cutout_save_dialog_need_show = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getBoolean("cutout_save_dialog_need_show", true);
            try {
                // Any failure while setting up a dialog is swallowed, so nothing is saved and no
                // message is shown.
                if (!cutout_save_dialog_need_show) {
                    saveWithStoredSettings();
                } else {
                    saveWithDialog();
                }
            } catch (Exception | OutOfMemoryError unused) {
            }
        } else {
            // A null crop result shows the error toast, and no dialog or save follows.
            ToastUtils2.makeText(activityRef.get(), StringRes.error, 0).show();
        }
    }

    /**
     * As an inner class it reads and writes the outer fields directly: outputPath,
     * selectedSaveOption, activityRef and dateFormat.
     */
    private final class SaveAndShareTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it stays on screen for the whole
         * write.
         */
        private Dialog progressDialog;

        /**
         * Returns whether the image was written.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // outputPath is filled in by the outer onPreExecute. If the manufacturer check fails
            // and no channel check matches, it names the DCIM/Camera folder.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }

            // Cleared by a finished save, so a save started without a new selection stops here.
            if (selectedSaveOption == null) {
                return false;
            }

            try {
                // On Android 10 and later the image is handed to MediaStoreHelper with a display
                // name and DCIM folder name. Earlier versions write straight to a file at
                // outputPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String text = selectedSaveOption.getText();
                    // The format text from the selection picks the encoder; only ".png" and ".jpg"
                    // are handled, and any other text returns false.
                    if (".png".equals(text)) {
                        String folder;
                        // A fresh timestamped name is built here rather than reusing the one from
                        // onPreExecute, so the saved name reflects when the save ran.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            folder = "Camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            return MediaStoreHelper.savePngToGallery(activityRef.get(), params[0], displayName, folder);
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            // The package name is checked against each channel in a fixed order
                            // and the first match wins. outputPath is set to the matching DCIM
                            // path so the share screen receives it.
                            if (ChannelChecker.isOneS20Camera(activityRef.get().getPackageName())) {
                                folder = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isCoolOsCam(activityRef.get().getPackageName())) {
                                folder = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isCoolMiCamera(activityRef.get().getPackageName())) {
                                folder = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isOneS24Camera(activityRef.get().getPackageName())) {
                                folder = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isS24Camera(activityRef.get().getPackageName())) {
                                folder = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isSCamera2(activityRef.get().getPackageName())) {
                                folder = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isMixCamera(activityRef.get().getPackageName())) {
                                folder = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isOneHwCamera(activityRef.get().getPackageName())) {
                                folder = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isPhotoEditor(activityRef.get().getPackageName())) {
                                folder = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + displayName).getPath();
                            }  else if (ChannelChecker.isOs14Camera(activityRef.get().getPackageName())) {
                                folder = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + displayName).getPath();
                            } else {
                                // With no channel match the file goes to the standard "Camera"
                                // folder, as in the outer onPreExecute.
                                folder = "Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            }

                            // The folder chosen above goes to MediaStoreHelper together with the
                            // display name; outputPath only reports where the image went.
                            return MediaStoreHelper.savePngToGallery(activityRef.get(), params[0], displayName, folder);
                        }
                    } else if (".jpg".equals(text)) {
                        String folder;
                        if (BitmapLoader.isManufacturerEmpty()) {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            folder = "Camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            return MediaStoreHelper.saveJpegToGallery(activityRef.get(), params[0], displayName, folder);
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            if (ChannelChecker.isOneS20Camera(activityRef.get().getPackageName())) {
                                folder = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isCoolOsCam(activityRef.get().getPackageName())) {
                                folder = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isCoolMiCamera(activityRef.get().getPackageName())) {
                                folder = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isOneS24Camera(activityRef.get().getPackageName())) {
                                folder = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isS24Camera(activityRef.get().getPackageName())) {
                                folder = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isSCamera2(activityRef.get().getPackageName())) {
                                folder = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isMixCamera(activityRef.get().getPackageName())) {
                                folder = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isOneHwCamera(activityRef.get().getPackageName())) {
                                folder = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + displayName).getPath();
                            } else if (ChannelChecker.isPhotoEditor(activityRef.get().getPackageName())) {
                                folder = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + displayName).getPath();
                            }  else if (ChannelChecker.isOs14Camera(activityRef.get().getPackageName())) {
                                folder = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + displayName).getPath();
                            } else {
                                folder = "Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            }

                            return MediaStoreHelper.saveJpegToGallery(activityRef.get(), params[0], displayName, folder);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Below Android 10, outputPath from onPreExecute is used as a real file path.
                    String text = selectedSaveOption.getText();
                    if (".png".equals(text)) {
                        // The default path always ends in .png, so this leaves it unchanged. The
                        // .jpg branch swaps the extension instead, turning IMG_<timestamp>.png
                        // into IMG_<timestamp>.jpg.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return saveAsPng(params[0], outputPath);
                    } else if (".jpg".equals(text)) {
                        outputPath = outputPath.replace(".png", ".jpg");
                        return saveAsJpeg(params[0], outputPath);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Runs on the UI thread after the write. It closes the loading dialog, then waits 200 ms
         * before acting on the result.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            // The Handler is created on the UI thread, so the delayed step also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CutOutActivity activity = activityRef.get();
                    // If the activity is gone, no screen or toast is shown, but the selection is
                    // still cleared.
                    if (activity == null) {
                        selectedSaveOption = null;
                        return;
                    }
                    // On success the final outputPath is passed to ShareActivity and then to the
                    // media scan, so both see the path chosen in doInBackground.
                    if (success) {
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtra("enter_from_camera", false);
                        intent.putExtra("extra_output", outputPath);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(AnimRes.activityIn, 0);

                        // 通知媒体扫描服务器刷新
                        MediaStoreHelper.saveImageAndScan(activity.getApplicationContext(), outputPath);
                    } else {
                        ToastUtils2.makeText(activity, StringRes.error, 0).show();
                    }
                    // Cleared after every result, so a repeated save cannot reuse an old format or
                    // size.
                    selectedSaveOption = null;
                }
            }, 200);
        }

        /**
         * Shows the loading dialog on the UI thread before the background write starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(activityRef.get());
            progressDialog.show();
        }
    }

    /**
     * Writes at the highest JPEG quality and returns false for a null or recycled bitmap, or if
     * opening or writing the file throws, for example when the folder does not exist.
     */
    public boolean saveAsJpeg(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(filePath);
        // Any existing file at the same path is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The result of compress is not checked; true is returned once the stream closes
            // without an exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as saveAsJpeg, using the PNG encoder.
     */
    public boolean saveAsPng(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread before the crop starts. It fixes the default outputPath that the
     * dialogs show and that saves below Android 10 use.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 在裁剪任务开始之前，确定默认的输出路径
        if (BitmapLoader.isManufacturerEmpty()) {
            // With an empty manufacturer check, the path is always in DCIM/Camera, whatever the
            // package name.
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
        } else {
            // The channel checks run in the same order as in SaveAndShareTask, so both choose the
            // same folder for a given package.
            if (ChannelChecker.isOneS20Camera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isCoolOsCam(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isCoolMiCamera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isOneS24Camera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isS24Camera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isSCamera2(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isMixCamera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isOneHwCamera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else if (ChannelChecker.isPhotoEditor(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            }  else if (ChannelChecker.isOs14Camera(activityRef.get().getPackageName())) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            } else {
                // With no channel match, the path falls back to DCIM/Camera, named
                // IMG_<yyyyMMdd_HHmmss>.png.
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
            }
        }
    }

}
