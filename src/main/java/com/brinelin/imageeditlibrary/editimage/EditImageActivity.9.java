package com.brinelin.imageeditlibrary.editimage;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.base.common.ads.ActivityTracker;
import com.base.common.ads.AdService;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.InterstitialAdHelper;
import com.base.common.ads.StatusBarHelper;
import com.base.common.helper.ImageResultHelper;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BlurFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorAdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropToolFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FlareFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MirrorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.SecondaryEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerLayerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ToolFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.ui.CropPanel;
import com.example.fontlibs.FontTextSticker;
import com.example.fontlibs.FontTextStickerEditLayout;
import com.bramerel.clipboard.FilteredImageDrawable;
import java.util.ArrayList;

/**
 * Image editor screen. It publishes itself through the static instance field from onCreate until
 * onDestroy, and a back press closes only one editing layer at a time.
 */
public class EditImageActivity extends BaseCommonActivity{
    public static EditImageActivity instance;
    private AdService adService;
    private boolean isSaveInProgress;

    public String outputPath;
    private ImageView scrollCloseButton;
    private HorizontalScrollView bottomScrollView2;
    private ImageView bottomCloseButton;
    public CropToolFragment baseFragment;
    public StickerFragment3 adjustFragment;
    public FilterListFragment filterListFragment;
    public CropFragment brushFragment;
    public RotateFragment cropFragment;
    public ShapeFrameFragment adjustFragment2;
    public VignetteFragment bottomFragment2;
    public MirrorFragment mirrorFragment;
    public CropPanel cropPanel;
    public StickerLayerFragment doodleFragment;
    public ColorFragment colorFragment;
    public SecondaryEditFragment secondaryFragment;
    public StickerFragment2 clipFragment;
    public FrameSelectFragment adjustFragment3;
    public FlareFragment curveFragment;
    public DoodleFragment blurFragment;
    public BlurFragment brushFragment2;
    public AddTagFragment addTagFragment;
    public RelativeLayout bottomPanel;
    public ColorAdjustFragment bottomFragment;
    private ToolFragment currentFragment;
    private EditPagerAdapter dialogFragment;

    private BitmapLoadTask bitmapLoadTask;
    private BitmapProcessTask bitmapTask;

    /**
     * Returns the frame of the selected sticker. It returns null when nothing is selected, when
     * the drawable is not a FilteredImageDrawable, or when memory runs out, so callers must handle
     * null.
     */
    public Bitmap getStickerBitmap() {
        try {
            return ((FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable()).getFrame();
        } catch (Exception | OutOfMemoryError mainException) {
            return null;
        }
    }

    public ArrayList<FontTextSticker> stickers = new ArrayList<>();

    /**
     * Only hides the text stickers. They stay in the list and can be shown again. A null or empty
     * list does nothing.
     */
    public void hideStickers() {
        if (stickers == null || stickers.size() <= 0) {
            return;
        }

        for (int i = 0; i < stickers.size(); i++) {
            FontTextSticker fontTextSticker = stickers.get(i);
            fontTextSticker.setVisibility(View.GONE);
        }
    }

    public TextView labelText;
    public FontTextStickerEditLayout stickerEditLayout;

    @Override
    public void onBackPressed() {
        // Closing sub-panels should never crash the activity.
        try {
            // Each check returns as soon as it closes something, so one press closes exactly one
            // level, in this order: bottom panel, second scroll strip, sticker text editor, then
            // the tool chosen by stickerMode.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomCloseButton.performClick();
                return;
            }

            if (bottomScrollView2.getVisibility() == View.VISIBLE) {
                scrollCloseButton.performClick();
                return;
            }

            // Runs on every press that gets past the two panels, even when the sticker text editor
            // then takes the press.
            hideActiveTools();

            if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                stickerEditLayout.confirmButton.performClick();
                return;
            }

            titleText.setVisibility(View.VISIBLE);
            undoImageView.setVisibility(View.VISIBLE);
            toolbarDivider.setVisibility(View.VISIBLE);

            // Either purchase flag hides the pro button. Both default to false, so without a
            // stored flag the button is shown.
            boolean isAdsRemoved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
            if (!isAdsRemoved && proButtonLayout != null) {
                proButtonLayout.setVisibility(View.VISIBLE);
            }

            if (ChannelChecker.isVariantB(getPackageName())) {
                if (coinButtonLayout != null) {
                    coinButtonLayout.setVisibility(View.GONE);
                }
            }

            // Each mode value maps to one tool fragment, and that fragment's own reset closes the
            // tool. Any other value, zero included, falls to the default branch.
            switch (stickerMode) {
                case 1:
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        clipFragment.restoreEditorLayout();
                    } else {
                        if (ChannelChecker.isVariantN(getPackageName())) {
                            secondaryFragment.restoreEditLayout();
                        } else {
                            adjustFragment.restoreEditPanel();
                        }
                    }
                    return;

                case 2:
                    filterListFragment.resetFilterState();
                    return;

                case 3:
                    brushFragment.resetState();
                    return;

                case 4:
                    cropFragment.resetRotation();
                    return;

                case 5:
                    cropPanel.closeTextPanel();
                    return;

                case 6:
                    bottomFragment.resetEditState();
                    return;

                case 7:
                    addTagFragment.resetTagEditor();
                    return;

                case 8:
                    adjustFragment2.restoreMainView();
                    return;

                case 9:
                    blurFragment.resetEditState();
                    return;

                case 10:
                    brushFragment2.resetEditUi();
                    return;

                case 11:
                    bottomFragment2.resetVignetteUi();
                    return;

                case 12:
                    doodleFragment.showStickerLayers();
                    return;

                case 13:
                    colorFragment.reset();
                    return;

                case 14:
                    mirrorFragment.resetEditor();
                    return;

                case 15:
                    curveFragment.restoreEditor();
                    return;

                case 16:
                    adjustFragment3.exitFrameMode();
                    return;

                default:
                    // onCreate sets debugMode to true and onDestroy clears it. While it is true,
                    // pressing back at the main menu finishes with outputPath as the result. Only
                    // a false flag leads to restoreMainMenu.
                    if (BitmapLoader.debugMode) {
                        if (ChannelChecker.isVariantF(getPackageName())) {
                            boolean adsOrPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                            if (!adsOrPrime) {
                                // The ad is requested before finishing. The result is returned
                                // whether or not an ad is shown.
                                BitmapLoader.showAd(this, "f721d5b1", true);
                                ImageResultHelper.finishWithImageResult(this, outputPath);
                            } else {
                                ImageResultHelper.finishWithImageResult(this, outputPath);
                            }
                        } else {
                            ImageResultHelper.finishWithImageResult(this, outputPath);
                        }
                        // Set on every finish from this branch, with or without an ad.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", true).apply();
                    } else {
                        restoreMainMenu();
                    }
                    return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Outer try/catch for full activity initialization.
        try {
        // Everything from super.onCreate on sits inside the try. An exception or OutOfMemoryError
        // during inflation or image loading then closes the screen with a toast instead of
        // crashing.
        super.onCreate(savedInstanceState);

        // Assigned before any view setup, so code run during initialization can already reach this
        // activity.
        instance = this;

        if ((ChannelChecker.isVariantM(getPackageName())
                || ChannelChecker.isVariantJ(getPackageName())
                || ChannelChecker.isVariantH(getPackageName()))
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad",
                false)
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month",
                false)){
            // The interstitial shows only for these variants, and only when neither purchase flag
            // is set.
            InterstitialAdHelper.showInterstitialAd(this, "enter_edit");
        }

        initAds();

        boolean isSpecialVariant = ChannelChecker.isVariantL(getPackageName());
        boolean isFromTemplate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false);

        // Variant L and template entries use a dedicated layout with a near-black status bar.
        // Below API 23 the window goes fullscreen instead.
        if (isSpecialVariant || isFromTemplate) {
            setContentView(R.layout.activity_image_edit_new1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xff0b0b0b);
            }
            else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else {
            StatusBarHelper.setStatusBarColor(this, Color.BLACK);
            int dpi = getResources().getDisplayMetrics().densityDpi;

            // Densities of 240 dpi and lower get the alternative layout.
            if (dpi <= 240) {
                setContentView(R.layout.activity_image_edit_new2);
            } else {
                setContentView(R.layout.activity_image_edit_new);
            }
        }

        ActivityTracker.attach(this);

        // Views must be bound before listeners attach to them and before the intent image is
        // loaded into them.
        initViews();
        initListeners();

        loadIntentImage();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_btn_click");
        intentFilter.addAction("receiver_btn_click_fail");
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("receiver_show_addtagfragment");
        intentFilter.addAction("finish_croprotate_view");
        intentFilter.addAction("finish_doodle_view");
        intentFilter.addAction("finish_photoeffect_view");
        intentFilter.addAction("finish_adjustphoto_view");
        intentFilter.addAction("finish_clipboard_view");
        intentFilter.addAction("finish_blur_view");
        intentFilter.addAction("finish_mosaic_view");
        intentFilter.addAction("show_rotate_value");
        intentFilter.addAction("hide_rotate_value");
        intentFilter.addAction("copy_sticker");
        intentFilter.addAction("hide_absorb_color_view");

        // Not exported, so other apps cannot deliver these actions. onDestroy unregisters the
        // receiver.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Removing the window background avoids drawing an extra full-screen layer beneath the
        // editor.
        getWindow().setBackgroundDrawable(null);

        if (ChannelChecker.isVariantH(getPackageName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
                // Variant H below API 29 goes through applyLegacyWindowFlags instead.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                applyLegacyWindowFlags(this);
            }
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Turns on the finish-with-result path in onBackPressed for this session.
        BitmapLoader.debugMode = true;
        // Each time the editor opens, tool selection restarts at position 0 in mode 1.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_item_position", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_item_mode", 1).apply();

        } catch (java.lang.Exception | OutOfMemoryError e) {
            finish();
            ToastUtils2.makeText(this, StringRes.openFailed, Toast.LENGTH_SHORT).show();
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // cancel async tasks
        if (bitmapLoadTask != null) {
            // cancel(true) may interrupt a task that is already running, not just one still
            // queued.
            bitmapLoadTask.cancel(true);
            bitmapLoadTask = null;
        }
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        // unregister broadcast receiver to prevent leak
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        // recycle bitmaps and clear fragment/view references
        try {
            // Failures here are ignored so that the rest of the teardown always runs.
            if (editBitmap != null && !editBitmap.isRecycled()) {
                editBitmap.recycle();
                editBitmap = null;
            }
            getSupportFragmentManager().k().o(currentFragment).i();
        } catch (Exception ignored) {}
        if (customViewPager != null) {
            customViewPager = null;
        }
        if (dialogFragment != null) {
            dialogFragment = null;
        }
        if (imageViewTouch != null) {
            // Clearing the callback stops a drawable that outlives the view from keeping a
            // reference to it.
            Drawable d = imageViewTouch.getDrawable();
            if (d != null) d.setCallback(null);
            imageViewTouch.setImageDrawable(null);
            imageViewTouch = null;
        }
        if (previewImageView != null) {
            Drawable d = previewImageView.getDrawable();
            if (d != null) d.setCallback(null);
            previewImageView.setImageDrawable(null);
            previewImageView = null;
        }
        baseFragment = null;
        adjustFragment = null;
        filterListFragment = null;
        brushFragment = null;
        mirrorFragment = null;
        cropFragment = null;
        cropPanel = null;
        addTagFragment = null;
        adjustFragment2 = null;
        bottomFragment = null;
        blurFragment = null;
        brushFragment2 = null;
        bottomFragment2 = null;
        doodleFragment = null;
        colorFragment = null;
        curveFragment = null;
        adjustFragment3 = null;
        clipFragment = null;
        secondaryFragment = null;
        // reset static fields
        BitmapLoader.isFromFunction = false;
        BitmapLoader.debugMode = false;
        com.brinelin.imageeditlibrary.editimage.utils.EditCache.clear();
        com.brinelin.imageeditlibrary.editimage.utils.BitmapCache.clear();
        ActivityTracker.detach();
        // destroy ad service
        if (adService != null) {
            adService.destroy();
        }
        isSaveInProgress = false;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BitmapLoader.prepare(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null checks prevent an NPE if views are already recycled.
        if (baseFragment == null || !baseFragment.clipboardRequested) {
            return;
        }
        baseFragment.clipboardRequested = false;
        if (titleText != null) titleText.setVisibility(View.VISIBLE);
        if (undoImageView != null) undoImageView.setVisibility(View.VISIBLE);
        if (toolbarDivider != null) toolbarDivider.setVisibility(View.VISIBLE);
        boolean adsOrPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        if (!adsOrPrime && proButtonLayout != null) {
            proButtonLayout.setVisibility(View.VISIBLE);
        }
    }
}
