package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.base.common.ads.AdService;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.PromoDialogs;
import com.base.common.ads.ResolutionOptions;
import com.base.common.helper.ImageResultHelper;
import com.base.common.popup.SavePathDialog;
import com.base.common.popup.SelectCallback;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.LayoutRes;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BlurFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorAdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FlareFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MirrorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.task.ImageSaveTask;
import com.brinelin.imageeditlibrary.editimage.ui.TextEditPanel;
import com.example.fontlibs.FontTextSticker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the editing tools, with one field per tool panel; applyCurrentMode picks the panel to
 * close or reset from stickerMode.
 */
public class EditImageActivity extends BaseCommonActivity {

    // File path and output path for saving and exporting the image
    public String filePath, outputPath;

    // Dimensions compared against the current bitmap when building save options
    private int canvasWidth;
    private int canvasHeight;
    // Date formatter for naming saved images
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    // Fragment managers for various image editing tools and panels
    public StickerFragment3 adjustFragment;
    public FilterListFragment filterListFragment;
    public CropFragment brushFragment;
    public RotateFragment cropFragment;
    public TextEditPanel cropPanel;
    public DoodleFragment blurFragment;
    public ColorAdjustFragment bottomFragment;
    public BlurFragment brushFragment2;
    public VignetteFragment bottomFragment2;
    public com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment secondaryFragment;
    public com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment addTagFragment;
    public ShapeFrameFragment adjustFragment2;
    public MirrorFragment mirrorFragment;
    public BorderEditFragment colorFragment;
    public FlareFragment curveFragment;
    public FrameSelectFragment adjustFragment3;
    public BackgroundFragment doodleFragment;
    public StickerFragment2 clipFragment;
    // Option chosen in the save dialog
    private Selection pendingSaveOption;
    // Top toolbar icons
    private ImageView toolIcon1, toolIcon2, toolIcon3, toolIcon4, toolIcon5, toolIcon6;
    private AdService adService;
    // Labels for editing tools and toolbar actions
    private TextView toolLabel1, toolLabel2, toolLabel3, toolLabel4, toolLabel5, toolLabel6;
    private TextView bottomLabel1, bottomLabel2, bottomLabel3, bottomLabel4, bottomLabel5, bottomLabel6, bottomLabel7;
    private ImageView previewImage2;
    public LinearLayout alphaPanel;
    public View bottomBar;
    // Must be set for a loaded ad to be shown
    private boolean isSaveInProgress;

    /**
     * Stores sticker elements applied to the image
     */
    public ArrayList<FontTextSticker> stickers = new ArrayList<>();


    /**
     * Checks if the device has a navigation bar
     *
     * @param activity The activity to check
     * @return true if a navigation bar is present, false otherwise
     */
    public static boolean hasNavigationBar(Activity activity) {
        // Looks for a decor child whose resource entry name is navigationBarBackground. The result
        // depends on that view already being attached when this runs.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                decorView.getChildAt(i).getContext().getPackageName();
                int viewId = decorView.getChildAt(i).getId();
                // Views with no id (-1) are skipped, since they have no resource entry name to
                // look up.
                if (viewId != -1) {
                    String entryName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());
                    if ("navigationBarBackground".equals(entryName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets up the ad service and loads an ad. Once an ad is ready it is shown,
     * unless ads are removed or the save flag is not set.
     *
     * @param activity The activity showing the ad
     */
    private void initAds(Activity activity) {
        // The callback reads the ad-free preferences when the ad is ready, not when it is set up.
        // A purchase made in between therefore still suppresses the ad.
        this.adService = AdService.getInstance(activity);
        this.adService.setListener(new AdService.AdListener() {
            @Override
            public void onAdReady(String count) {
                if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                    // A loaded ad is dropped unless a save is in progress. The promo dialog is
                    // shown before the ad.
                    if (EditImageActivity.this.isSaveInProgress) {
                        PromoDialogs.showSimpleDialog(activity);
                        EditImageActivity.this.adService.show(activity, count);
                    }
                }
            }
        });
        this.adService.load();
    }

    /**
     * Tints top toolbar icons to white and their labels to the primary text color.
     */
    private void tintToolIcons() {
        // Stops at the first failing view, for example one not yet bound; views already tinted
        // keep their colour. The failure is not reported.
        try {
            toolIcon1.setColorFilter(Color.WHITE);
            toolIcon2.setColorFilter(Color.WHITE);
            toolIcon3.setColorFilter(Color.WHITE);
            toolIcon4.setColorFilter(Color.WHITE);
            toolIcon5.setColorFilter(Color.WHITE);
            toolIcon6.setColorFilter(Color.WHITE);

            toolLabel1.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel2.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel3.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel4.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel5.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel6.setTextColor(getResources().getColor(ColorRes.textPrimary));
        } catch (Exception e) {
        }
    }

    /**
     * Tints text labels in the bottom action bar to white.
     */
    private void tintBottomLabels() {
        // Stops at the first failing label; labels already set keep their colour.
        try {
            bottomLabel1.setTextColor(Color.WHITE);
            bottomLabel2.setTextColor(Color.WHITE);
            bottomLabel3.setTextColor(Color.WHITE);
            bottomLabel4.setTextColor(Color.WHITE);
            bottomLabel5.setTextColor(Color.WHITE);
            bottomLabel6.setTextColor(Color.WHITE);
            bottomLabel7.setTextColor(Color.WHITE);
        } catch (Exception e) {
        }
    }

    /**
     * Applies changes based on the current editing mode and executes related operations.
     * Handles sticker views, fragment interactions, and mode-specific logic.
     */
    private void applyCurrentMode() {
        // Mode 0 is the main screen, where overlays are flattened into mainBitmap. Modes 1 to 16
        // each reset their own panel. Any other value only falls through to runBitmapTask.
        switch (stickerMode) {
            case 0:
                // Leave edit mode on all stickers
                if (stickerView.getStickerCount() > 0) {
                    // Borders, icons and edit handles are hidden first because the capture below
                    // draws the container exactly as it appears on screen. Anything still visible
                    // would end up in the saved pixels.
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }

                if (stickers.size() > 0) {
                    for (int i = 0; i < stickers.size(); i++) {
                        stickers.get(i).setInEdit(false);
                    }
                }


                if (textStickerView.getChildCount() != 0) {
                    textStickerView.hideEditing();
                }
                if (tagStickerView.getChildCount() != 0) {
                    tagStickerView.hideEditing();
                }

                // Flatten the container into the main bitmap
                if (stickerView.getStickerCount() > 0) {
                    try {
                        // Clearing the background keeps it out of the captured pixels behind the
                        // image.
                        imageContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        imageContainer.draw(canvas);
                        mainBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }
                if (stickers.size() > 0) {

                    try {
                        imageContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        imageContainer.draw(canvas);
                        mainBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }

                if (textStickerView.getChildCount() != 0) {
                    try {
                        imageContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        imageContainer.draw(canvas);
                        mainBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }

                if (clipboardFrameView != null && clipboardFrameView.getVisibility() == View.VISIBLE) {
                    try {
                        imageContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        imageContainer.draw(canvas);
                        mainBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }
                // When tag stickers exist, ImageSaveTask takes over with the current view matrix.
                // The return skips the runBitmapTask call at the end of this method.
                if (tagStickerView.getChildCount() != 0) {
                    ImageSaveTask task = new ImageSaveTask(this);
                    task.setImageMatrix(imageViewTouch.getImageViewMatrix());
                    task.execute(mainBitmap);
                    return;
                }

                break;
            case 1:
                // H is checked before N. Every other package uses the default sticker panel.
                if(ChannelChecker.isVariantH(getPackageName())) {
                    clipFragment.restoreEditorLayout();
                }else if(ChannelChecker.isVariantN(getPackageName())) {
                    secondaryFragment.restoreEditLayout();
                } else {
                    adjustFragment.restoreEditPanel();
                }
                break;
            case 2:
                filterListFragment.resetFilterState();
                break;
            case 3:
                brushFragment.resetState();
                break;
            case 4:
                cropFragment.resetRotation();
                break;
            case 5:
                cropPanel.closeTextPanel();
                break;
            case 6:
                blurFragment.resetEditState();
                break;
            case 7:
                addTagFragment.resetTagEditor();
                break;
            case 8:
                adjustFragment2.restoreMainView();
                break;
            case 9:
                bottomFragment.resetEditState();
                break;
            case 10:
                brushFragment2.resetEditUi();
                break;
            case 11:
                bottomFragment2.resetVignetteUi();
                break;
            case 12:
                doodleFragment.showStickerLayers();
                break;
            case 13:
                colorFragment.reset();
                break;
            case 14:
                mirrorFragment.resetEditor();
                break;
            case 15:
                curveFragment.restoreEditor();
                break;
            case 16:
                adjustFragment3.exitFrameMode();
                break;
            default:
                break;
        }

        // Reached for every mode, except mode 0 when tag stickers are present.
        runBitmapTask();
    }

    /**
     * Builds the save dialog from the stored default quality and format settings.
     */
    private void showSavePathDialog() {
        String savedSaveQuality = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("edit_save_quality_without_show_save_dialog", "Original");
        String savedSaveFormat = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("edit_save_format_without_show_save_dialog", ".jpg");

        if (savedSaveQuality != null && savedSaveFormat != null) {
            ArrayList<SizeOption> resolutionOptions;

            try {
                int imageWidth = mainBitmap.getWidth();
                int imageHeight = mainBitmap.getHeight();

                // Zero canvas dimensions mean they were never recorded, so options are built from
                // the bitmap size. Only when the bitmap still has the canvas size are options read
                // from the file at filePath.
                if (canvasWidth != 0 && canvasHeight != 0) {
                    if (canvasWidth == imageWidth && canvasHeight == imageHeight) {
                        resolutionOptions = ResolutionOptions.getFileResolutionOptions(
                                this, getResources(), filePath, imageWidth, imageHeight);
                    } else {
                        resolutionOptions = ResolutionOptions.buildResolutionOptions(
                                getResources(), mainBitmap.getWidth(), mainBitmap.getHeight());
                    }
                } else {
                    resolutionOptions = ResolutionOptions.buildResolutionOptions(
                            getResources(), mainBitmap.getWidth(), mainBitmap.getHeight());
                }
            } catch (Exception e) {
                // Reached when mainBitmap cannot be read, for example when it is null. Options
                // then come from the file and the stored canvas size.
                resolutionOptions = ResolutionOptions.getFileResolutionOptions(
                        this, getResources(), filePath, canvasWidth, canvasHeight);
            }

            SavePathDialog saveDialog = new SavePathDialog(
                    this,
                    savedSaveQuality,
                    savedSaveFormat,
                    outputPath,
                    resolutionOptions,
                    new SelectCallback() {
                        @Override
                        public void onEmpty() {
                            try {
                                ToastUtils2.makeText(EditImageActivity.this, StringRes.saveFailedMessage, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onSelected(Selection selection, boolean dontShowDialogAgain) {
                            // The choice is stored as the new default, and the dialog flag is
                            // cleared, only when dontShowDialogAgain is false.
                            if (!dontShowDialogAgain) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putBoolean("edit_save_dialog_need_show", false).apply();

                                String quality = ResolutionOptions.resolutionLabel(selection);

                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();

                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putString("edit_save_format_without_show_save_dialog", selection.getText()).apply();
                            }

                            // Stored before applyCurrentMode runs, so the selection is already set
                            // when flattening and the bitmap task start.
                            pendingSaveOption = selection;
                            applyCurrentMode();
                        }
                    });

            // Confirm right away when the dialog has a confirm button
            if (saveDialog.confirmButton != null) {
                // In this branch the dialog is never shown; the stored quality and format are used
                // as they are.
                saveDialog.confirmButton.performClick();
            } else {
                saveDialog.show();
            }

        } else {
            saveImage();
        }
    }

    /**
     * Prepares the final output file path based on app variant and device manufacturer.
     */
    private void prepareOutputPath() {
        // The first matching branch wins. The L variant or the template flow always writes to the
        // same temp.png in the app's external files directory, replacing it each time.
        if (ChannelChecker.isVariantL(getPackageName())
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false)) {

            // For special variants, use external app files directory
            outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.png";

        } else if (BitmapLoader.isManufacturerEmpty()) {

            // The name is IMG_ followed by the timestamp, which is exact to the second. Two saves
            // in the same second produce the same path.
            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantJ(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantH(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantB(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantM(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantN(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantP(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantF(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantE(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantK(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantO(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantI(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantA(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "Artist Cam Editor" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantC(getPackageName())) {

            // C is the only variant that uses the Pic_ prefix. If no branch matches, outputPath
            // keeps whatever value it had before.
            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cuji cam" + File.separator
                            + "Pic_" + dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }


    /**
     * Displays a confirmation dialog; confirming hands the output path back as the result.
     */
    public void showConfirmDialog() {
        View view = View.inflate(this, LayoutRes.confirmDialog, null);
        TextView title = view.findViewById(ViewIds.dialogMessage);
        TextView cancelButton = view.findViewById(ViewIds.dialogCancel);
        TextView okButton = view.findViewById(ViewIds.dialogConfirm);

        title.setText(StringRes.discardMessage);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // getIdentifier returns 0 when the system has no titleDivider. findViewById then yields
        // null, which the check below handles.
        final View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the result is returned, so it is not left
                // attached when the activity finishes.
                dialog.dismiss();

                // Only the F variant without ad-free flags runs checkPermission before returning
                // the result. Every path returns outputPath.
                if (ChannelChecker.isVariantF(getPackageName())) {
                    if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            || PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                    } else {
                        BitmapLoader.checkPermission(EditImageActivity.this, "YOUR_AD_UNIT_ID", true);
                        ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                    }
                } else {
                    ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                }

                // Written after the result is handed back, on every confirm path.
                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                        .edit()
                        .putBoolean("from_homepage_edit", true)
                        .apply();
            }
        });

        try {
            // The window attributes are changed after show(), when the dialog window has its
            // layout params. A failure here is ignored, and the dialog keeps its default size.
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // 305 dp is converted to pixels and rounded, giving a fixed width that is centred
            // vertically.
            params.width = Math.round(DensityUtil.toPixels(305.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // The dialog can be closed with Back but not by tapping outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception ignored) {
        }
    }

    public void showStickerViews() {
        // A null or empty list does nothing. Stickers hidden elsewhere are made visible again
        // here.
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

}
