package com.brinelin.imageeditlibrary.editimage;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MirrorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorAdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FlareFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropToolFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.brinelin.imageeditlibrary.editimage.fragment.BlurFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.utils.EditConfigUtils;
import com.brinelin.imageeditlibrary.editimage.utils.EditStateUtils;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;

/**
 * 图片编辑主Activity，各编辑功能以fragment形式展示。
 *
 * @see BaseCommonActivity
 */
public class EditImageActivity extends BaseCommonActivity {

    /**
     * Each field below is returned by EditPagerAdapter.y for one position. ToolSwitchClickListener
     * commits that fragment when mode has the same number.
     */
    public CropToolFragment baseFragment;
    public StickerFragment3 adjustFragment;
    public FilterListFragment filterListFragment;
    public RotateFragment cropFragment;
    public CropFragment brushFragment;
    /**
     * Position 5. This is the ui package's AddTextFragment, paired with textStickerView in mode 5.
     */
    public com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment cropPanel;
    public DoodleFragment blurFragment;
    /**
     * Position 7. This is the fragment package's AddTextFragment, paired with tagStickerView in
     * mode 7.
     */
    public com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment addTagFragment;//添加文字
    public ShapeFrameFragment adjustFragment2;
    public com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment backgroundFragment;
    public ColorAdjustFragment bottomFragment;
    public VignetteFragment bottomFragment2;
    public BlurFragment brushFragment2;
    public FlareFragment curveFragment;
    /**
     * Position 1 for variant H only. Variant N uses secondaryFragment and all others use
     * adjustFragment.
     */
    public StickerFragment2 clipFragment;
    public com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment secondaryFragment;
    public BorderEditFragment colorFragment;
    public MirrorFragment mirrorFragment;
    public FrameSelectFragment adjustFragment3;

    // 退出当前编辑功能，恢复主界面
    private final class ToolSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Runs before any mode branch, so each branch starts from reset panels, and so does an
            // unknown mode.
            resetPanels();

            // Only mode 2 ever changes this. Every other mode leaves it false, so overlayLayout is
            // always re-shown 200 ms later.
            boolean isLocked = false;
            // mode uses the same numbers as the pager positions 1 to 16. Any other value,
            // including 0, only clears the debug flag and then re-shows the overlay.
            switch (mode) {

                case 1://贴图
                    // Must pick the same fragment as EditPagerAdapter position 1, testing H before
                    // N. Otherwise the restore call goes to a different fragment than the one the
                    // pager shows.
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        clipFragment.restoreEditorLayout();
                    } else if (ChannelChecker.isVariantN(getPackageName())) {
                        secondaryFragment.restoreEditLayout();
                    } else {
                        adjustFragment.restoreEditPanel();
                    }
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    // Every branch, including default, sets this flag to false when a tool closes.
                    BitmapLoader.debugMode = false;
                    // The ad comes back only when neither "is_remove_ad" nor "is_prime_month" is
                    // true. A missing key reads as false, so with no stored preference the ad is
                    // shown. adLayout may be null, so it is checked first.
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    // For variant B, extraLayout is hidden after every tool exit, whatever the ad
                    // flags say.
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    // This flag alone decides the branch. True keeps the filter screen as it is
                    // and only calls hideStickers; false restores the main panels the same way the
                    // other tools do.
                    isLocked = filterListFragment.isFilterUnlocked();
                    if (!isLocked) {
                        mainPanel.setVisibility(View.VISIBLE);
                        headerPanel.setVisibility(View.VISIBLE);
                        footerPanel.setVisibility(View.VISIBLE);
                        BitmapLoader.debugMode = false;
                        if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                                !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                            if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                        }
                        if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                            if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Called instead of restoring mainPanel, headerPanel and footerPanel,
                        // which keep their current visibility.
                        hideStickers();
                    }
                    break;

                case 3:
                    brushFragment.startCropTask();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) {
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 4:
                    cropFragment.saveEdit();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    // Runs only after cropFragment.saveEdit(), and only when a change is pending
                    // and the config is enabled. Otherwise nothing is committed here.
                    if (EditStateUtils.isPending() && EditConfigUtils.isEnabled()) {
                        EditStateUtils.commit();
                    }
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    // The text selection is cleared before cropPanel hides its panel. Mode 7 does
                    // the same with tagStickerView and the other AddTextFragment.
                    textStickerView.clearSelection();
                    cropPanel.hideTextPanel();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    // The doodle bitmap is saved before the main panels return. Every tool case
                    // likewise commits its fragment's work first and then restores the panels.
                    blurFragment.saveDoodleBitmap();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }

                    break;
                case 7: // add text
                    tagStickerView.clearSelection();
                    addTagFragment.resetTagEditor();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }

                    break;
                case 8:
                    adjustFragment2.applyMask();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    bottomFragment.applyFilterAsync();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 10://background blur
                    brushFragment2.applyBlurAsync();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 11: // vignette
                    bottomFragment2.commitVignette();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 12: // background
                    backgroundFragment.applyCompoundBitmap();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 13://border
                    colorFragment.commitEdit();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 14: // mirror
                    mirrorFragment.applyMirror();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 15:
                    curveFragment.cropAndApply();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 16: // frame
                    // The frame layer stays hidden while saveFrameSettings runs. It is only made
                    // visible again by the 500 ms callback below.
                    if (frameOverlayView != null) {
                        frameOverlayView.setVisibility(View.GONE);
                    }
                    adjustFragment3.saveFrameSettings();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    // 延迟恢复边框层，使其裁剪区域与图片位置对齐
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the callback because the field is read 500 ms
                            // later. applySavedFrame still runs when it is null.
                            if (frameOverlayView != null) {
                                frameOverlayView.setVisibility(View.VISIBLE);
                                // The clip rect comes from mainImageView when the callback runs,
                                // not from when the button was tapped.
                                frameOverlayView.setClipRectF(mainImageView.getBitmapRect());
                                frameOverlayView.invalidate();
                            }
                            applySavedFrame();
                        }
                    }, 500);
                    break;
                default:
                    BitmapLoader.debugMode = false;
                    break;
            }

            // Skipped only when the filter branch set isLocked to true. In that case the panels
            // stay as they are and overlayLayout is not shown again.
            if (!isLocked) {
                // Posted on the decor view, so it runs after this click has finished. In mode 16
                // it fires before the 500 ms frame restore.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayLayout != null)
                            overlayLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

        }
    }


    // 按位置提供各编辑功能的fragment
    private final class EditPagerAdapter extends androidx.fragment.app.n {
        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment y(int position) {
            switch (position) {
                case 0:
                    return baseFragment;
                case 1:
                    // Same variant tests, in the same order, as mode 1 in ToolSwitchClickListener.
                    // Change both together so the shown fragment and the restored fragment stay
                    // the same.
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        return clipFragment;
                    } else if (ChannelChecker.isVariantN(getPackageName())) {
                        return secondaryFragment;
                    }
                    return adjustFragment;
                case 2:
                    return filterListFragment;
                case 3:
                    return brushFragment;
                case 4:
                    return cropFragment;
                case 5:
                    return cropPanel;
                case 6:
                    return blurFragment;
                case 7:
                    return addTagFragment;
                case 8:
                    return adjustFragment2;
                case 9:
                    return bottomFragment;
                case 10:
                    return brushFragment2;
                case 11:
                    return bottomFragment2;
                case 12:
                    return backgroundFragment;
                case 13:
                    return colorFragment;
                case 14:
                    return mirrorFragment;
                case 15:
                    return curveFragment;
                case 16:
                    return adjustFragment3;
            }
            // Reached only for positions outside 0 to 16. It returns a new CropToolFragment each
            // time rather than baseFragment.
            return CropToolFragment.newInstance();
        }

        @Override
        public int h() {
            return 17;
        }
    }

    /**
     * Re-shown 200 ms after any tool closes, unless the filter branch set isLocked to true.
     */
    public FrameLayout overlayLayout;
    public MirrorLeftView mirrorLeftView;
    public MirrorRightView mirrorRightView;
    public LinearLayout alphaPanel;

}
