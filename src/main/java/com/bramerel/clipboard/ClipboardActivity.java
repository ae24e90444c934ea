package com.bramerel.clipboard;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.loading.RotateLoading;
import com.bramerel.sticker.StickerView;
import com.base.common.popup.SavePathDialog;
import com.base.common.popup.SelectCallback;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils2;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.ResolutionOptions;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.StringRes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClipboardActivity extends AppCompatActivity {
    private static Bitmap cachedBitmap;
    private static boolean fromHomepage;
    private Bitmap originalBitmap;
    private Bitmap previewBitmap;
    private Bitmap previewBitmap2;
    private Bitmap sourceBitmap;
    private Bitmap sourceBitmap2;
    public FrameLayout canvasContainer;
    private FrameLayout filterLayout;
    private ClipboardFragment bgFragment;
    private FrameLayout cropFrame;
    private ClipboardBackgroundFragment backgroundFragment;
    private FrameLayout contentLayout;
    private ClipboardRatioFragment frameMenu;
    private FrameLayout bgPanel;
    private ClipboardFrameFragment effectController;

    private ImageView backIcon;
    private ImageView cancelButton;
    private ImageView doneButton;

    private ClipboardFrameView frameView;

    private LinearLayout bottomPanel;

    private ImageView backgroundImage;
    private ImageView borderIcon;
    private ImageView shapeIcon;
    private ImageView cutOutIcon;

    public ClipboardColorView colorView;
    private ImageView colorCancelButton;
    private ImageView adjustIcon;

    private TextView labelTwo;
    private TextView labelThree;
    private TextView labelFive;
    private TextView labelSix;
    private TextView hintLabel;
    private TextView adjustLabel;
    private TextView hintText;
    private TextView cropLabel;
    private TextView titleText;
    private TextView captionTwo;
    private TextView captionThree;
    private TextView captionFive;
    private TextView captionSix;
    private TextView formatLabel;
    private HorizontalScrollView bottomScroll;
    public ImageViewTouch imageView;
    public StickerView stickerView;
    public RelativeLayout rootLayout;
    private SeekBar opacitySeekBar;
    private int imageWidth;
    private int imageHeight;
    private Selection selection;

    private LinearLayout addPhotoTab;
    private LinearLayout layerDownTab;
    private LinearLayout deleteTab;
    private ImageView actionIconOne;
    private ImageView actionIconTwo;
    private ImageView actionIconThree;
    private ImageView actionIconFour;
    private ImageView actionIconFive;
    private LinearLayout layerTab;
    private LinearLayout bgTab;
    private LinearLayout borderTab;
    private TextView actionLabelOne;
    private TextView actionLabelTwo;
    private TextView actionLabelThree;
    private TextView actionLabelFour;
    private TextView actionLabelFive;
    private boolean bgActive;
    private boolean borderActive;
    private boolean frameActive;

    private boolean isDrawing;

    private FrameLayout  borderPanel;
    private TextView rotateValueView;
    private FrameLayout panelOne;
    private FrameLayout panelThree;
    private FrameLayout panelFour;
    private FrameLayout panelFive;
    private FrameLayout panelSix;
    private FrameLayout panelSeven;
    private LinearLayout shapeTab;
    private LinearLayout cutOutTab;
    private LinearLayout borderToggleTab;
    private HorizontalScrollView toolScroll;
    private LinearLayout bottomRowTwo;
    private LinearLayout bottomRowFive;
    private ImageView iconButton;
    private ImageView iconButton2;

    /**
     * Static border settings are shared across instances and outlive any single activity.
     */
    public static boolean borderEnabled;
    public static int borderWidth;
    public static int borderOpacity;
    public static Bitmap borderBitmap;
    public static int maxSize;
    private String sourcePath;
    private String outputPath;
    /**
     * SimpleDateFormat is not thread-safe, so this instance should be used from one thread at a
     * time.
     */
    private SimpleDateFormat dateFormat =new SimpleDateFormat("yyyyMMdd_HHmmss");
    private SaveBitmapTask saveTask;
    private ImageLoadTask loadTask;
    private RotateLoading loadingView;

    private RectF cropRect;
    private int cropX;
    private int cropY;
    private boolean cropFull;

    /**
     * Static reference to the current screen; it outlives the activity unless it is cleared.
     */
    public static ClipboardActivity instance;

    public static boolean isForeground;

    public boolean adLocked = false;
    private boolean adReady = false;

    /**
     * Handles local broadcasts: one closes the screen with the exit animation, and the other two
     * show or hide the rotation angle in degrees.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("receiver_finish")) {
                        finish();
                        overridePendingTransition(0, AnimRes.activity_out);
                    } else if (action.equals("show_rotate_value")) {
                        // A missing extra shows as 0°.
                        int value = intent.getIntExtra("value", 0);
                        // The view may not be bound yet when a broadcast arrives, hence the null
                        // check.
                        if (rotateValueView != null) {
                            rotateValueView.setVisibility(View.VISIBLE);
                            rotateValueView.setText(value + "°");
                        }
                    } else if (action.equals("hide_rotate_value")) {
                        if (rotateValueView != null) {
                            rotateValueView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Saves using the quality and format stored from an earlier dialog choice. The dialog is built
     * but normally never shown.
     */
    private void saveWithDefaultSettings() {
        // The defaults "Original" and ".jpg" apply only when nothing has been stored yet.
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clipboard_save_quality_without_show_save_dialog", "Original");
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clipboard_save_format_without_show_save_dialog", ".jpg");
        if (quality != null && format != null) {
            ArrayList<SizeOption> defaultResolutions;
            try {
                // With the transparent-background option on, size choices come from the source
                // file and its dimensions; otherwise they come from the crop rectangle.
                boolean isTransparent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false);
                if (isTransparent) {
                    defaultResolutions = ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight);
                } else {
                    defaultResolutions = ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
                }
            } catch (Exception e) {
                defaultResolutions = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false) ?
                        ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight) :
                        ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
            }

            SavePathDialog dialog = new SavePathDialog(this, quality, format, outputPath, defaultResolutions, new SelectCallback() {
                @Override
                public void onEmpty() {
                    try {
                        ToastUtils2.makeText(ClipboardActivity.this, StringRes.no_size_selected, 0).show();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSelected(Selection selection, boolean use_default) {
                    // A choice not marked as default turns off the save dialog and stores this
                    // quality and format for later silent saves.
                    if (!use_default) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("clipboard_save_dialog_need_show", false).apply();
                        String res = ResolutionOptions.resolutionLabel(selection);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_quality_without_show_save_dialog", res).apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_format_without_show_save_dialog", selection.getText()).apply();
                    }

                    // saveImage reads this field, so it must be set before that call.
                    ClipboardActivity.this.selection = selection;
                    saveImage();
                }
            });

            // Auto-confirm by simulating button click
            Button confirmButton = dialog.confirmButton;
            if (confirmButton != null) {
                confirmButton.performClick();
            } else {
                // Fallback if button not found
                dialog.show();
            }
        } else {
            // Fallback to PNG save dialog if preferences not found
            saveAsPng();
        }
    }

    /**
     * Static handoff set before the activity starts. The bitmap stays referenced by the class
     * until it is replaced.
     */
    public static void setPendingBitmap(Bitmap bitmap) {
        fromHomepage = true;
        cachedBitmap = bitmap;
    }

    /**
     * Only the first matching check sets the path; if none matches, outputPath keeps its previous
     * value. File names are IMG_ plus a yyyyMMdd_HHmmss timestamp, so they differ only from one
     * second to the next.
     */
    private void updateSavePath() {

        // This check comes before all the package-name checks and sends the file to DCIM/Camera.
        if (BitmapLoader.isManufacturerEmpty()) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +  File.separator +  "Camera"+ File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneS20Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isCoolOsCam(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isCoolMiCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneS24Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isS24Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isSCamera2(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isMixCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneHwCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isPhotoEditor(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isS9Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOs14Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }

    /**
     * Always shows the dialog, preset to original quality and PNG, and persists the user's choice
     * the same way as the silent save.
     */
    private void saveAsPng() {
        ArrayList<SizeOption> defaultResolutions;
        try {
            boolean isTransparent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false);
            if (isTransparent) {
                defaultResolutions = ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight);
            } else {
                defaultResolutions = ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
            }
        } catch (Exception e) {
            defaultResolutions = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false) ?
                    ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight) :
                    ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
        }

        SavePathDialog dialog = new SavePathDialog(this, "Original", ".png", outputPath, defaultResolutions, new SelectCallback() {
            @Override
            public void onEmpty() {
                try {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.no_size_selected, 0).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSelected(Selection selection, boolean use_default) {
                if (!use_default) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("clipboard_save_dialog_need_show", false).apply();
                    String res = ResolutionOptions.resolutionLabel(selection);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_quality_without_show_save_dialog", res).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_format_without_show_save_dialog", selection.getText()).apply();
                }

                ClipboardActivity.this.selection = selection;
                saveImage();
            }
        });

        dialog.show();
    }

    /**
     * Picks a power-of-two BitmapFactory sample size that keeps both decoded sides at or above the
     * requested size. For a 4000x3000 image and a 1000x1000 request, the halves are 2000x1500; the
     * loop doubles to 2 and stops because 1500/2 is below 1000, so the decode comes out 2000x1500.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the request on both sides is decoded at full size (sample size
        // 1).
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first makes each doubling leave both sides at least the requested size; a
            // stricter test here would let one side drop below the request.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap the same size as src, blurred with the given radius applied at 1/8
     * scale.
     */
    private Bitmap applyBlur(Bitmap src, int radius) {
        // Radius 0 still returns a mutable copy, so the caller gets a separate bitmap in every
        // case.
        if (radius == 0) {
            return src.copy(src.getConfig(), true);
        }
        // src must be at least 8 px on each side, or the 1/8 size becomes 0 and createScaledBitmap
        // throws. A 1080x1920 source is blurred at 135x240 and then scaled back to 1080x1920.
        int width = src.getWidth();
        int height = src.getHeight();
        // Scale down for faster blur, then scale back up
        Bitmap scaled = Bitmap.createScaledBitmap(src, width / 8, height / 8, true);
        Bitmap blurred = BitmapUtil.blur(scaled, radius);
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }

    /**
     * Decodes a downsampled bitmap in two passes: bounds only, then pixels. Returns null on
     * out-of-memory or any exception instead of throwing.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight) {
        ParcelFileDescriptor pfd = null;
        BitmapFactory.Options options;
        try {
            // Below API 29 the file is read by path; from 29 on it goes through a MediaStore
            // content URI.
            if (Build.VERSION.SDK_INT < 29) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                try {
                    return BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
            // The descriptor is opened separately for each pass, because the bounds pass has
            // already read from the first one.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreHelper.getImageUri(context, path), "r");
                if (!(pfd == null || pfd.getFileDescriptor() == null)) {
                    BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
            } catch (Exception e2) {
            }
            // Any failure in the bounds pass is swallowed and decoding still goes ahead. The
            // descriptor is closed and cleared here so the second pass starts from a fresh open.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e3) {
                }
                pfd = null;
            }
            // If the bounds pass read nothing, the stored size does not exceed the request and the
            // sample size stays 1.
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // A null descriptor gives a null result rather than an exception.
            try {
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreHelper.getImageUri(context, path), "r");
                Bitmap bitmap = null;
                if (pfd != null && pfd.getFileDescriptor() != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
                return bitmap;
            } catch (Exception | OutOfMemoryError e5) {
                return null;
            }
            finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e6) {
                    }
                }
            }
        } catch (Exception e7) {
            return null;
        }
    }
}
