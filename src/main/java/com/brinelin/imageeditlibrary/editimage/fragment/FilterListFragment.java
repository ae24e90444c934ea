package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.ConfigFlags;
import com.base.common.ads.PromoDialogs;
import com.base.common.easylut.LutFilter;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.LoadingDialog;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopDownloader;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.FilterProcessAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.FilterThumbAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.basic.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.ProcessedFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;
import com.brinelin.imageeditlibrary.editimage.filterpresets.ArchitectureAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.BlackWhite2Adapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.BlackWhiteAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.DelicacyAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.FantasticAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.FilmAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.FoodieAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.LifeAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.NatureAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.OutsideRAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.OutsideVAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.PolaroidAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.PortraitBAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.PortraitMAdapter;
import com.brinelin.imageeditlibrary.editimage.filterpresets.QualityFilterProvider;
import com.brinelin.imageeditlibrary.editimage.filterpresets.RetroFilterProvider;
import com.brinelin.imageeditlibrary.editimage.filterpresets.SeasideFilterProvider;
import com.brinelin.imageeditlibrary.editimage.filterpresets.SeasonFilterProvider;
import com.brinelin.imageeditlibrary.editimage.filterpresets.StillLifeFilterProvider;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.FileStorage;
import com.brinelin.imageeditlibrary.editimage.download.ResourceDownloadDialog;
import com.filter.photofilters.imageprocessors.ImageFilter;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;
import com.bramerel.sticker.StickerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements View.OnClickListener for the four built-in group buttons, the store button and the
 * reset button; each shop group gets its own anonymous listener in its bindX method. It also
 * implements FilterApplyListener for the thumbnail adapters' callbacks. For each group it keeps a
 * button, a label, a selected flag, an adapter and, for shop groups, a download icon.
 */
public class FilterListFragment extends BaseEditFragment implements View.OnClickListener,
        FilterApplyListener {

    public static final String TAG = FilterListFragment.class.getName();
    /**
     * Shop key of a group for loadSourceImage to open, matched by scrollToFilterButton against
     * keys such as outside_r or retro_2. The empty default matches no key and opens nothing.
     * Because the field is static, every instance of the fragment shares it.
     */
    public static String pendingFilterKey = "";

    /**
     * Downscaled copy of the source, made by prepareFilterPreview and passed to every thumbnail
     * adapter's constructor. The reset click and resetFilterState recycle it. prepareFilterPreview
     * checks isRecycled, so the next group that opens gets a freshly built copy.
     */
    private Bitmap previewBitmap;
    /**
     * Task that puts the source's zero pixels back into the bitmap being committed; only
     * isFilterUnlocked starts it.
     */
    private MaskApplyTask maskTask;
    /**
     * Latest LUT task. Each LUT thumbnail tap replaces it, and resetFilterState cancels it and
     * clears the field.
     */
    private LutFilterTask lutTask;
    /**
     * Latest task for the Fruit group, built around the ImageFilter that applyProcessorFilter
     * receives.
     */
    private ProcessorFilterTask processorTask;
    /**
     * Adapters opened in this session, keyed by group mode. loadSourceImage creates the map and
     * releaseFilterAdapters sets it to null, so between a resetFilterState and the next
     * loadSourceImage the initX methods do not register anything. The reset click reads the map to
     * release the adapter of currentMode.
     */
    private androidx.collection.ArrayMap<FilterMode, Releasable> filterAdapters;
    /**
     * Latest task for the Vintage group; the tapped position is passed to PhotoProcessing as the
     * filter type.
     */
    private PhotoFilterTask photoFilterTask;
    /**
     * Horizontal strip holding the group buttons. It is scrolled so that a chosen button's left
     * edge sits at its start.
     */
    private HorizontalScrollView filterScroll;
    /**
     * Created once in onCreateView as a LoadingDialog. The tasks show it in onPreExecute and
     * dismiss it on their result or on cancel, and the error receiver also dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * Its alpha sets how strongly filteredBitmap is blended over the source in applyFilterAlpha.
     */
    private Paint overlayPaint;
    /**
     * Source-sized ARGB_8888 blend target drawn by applyFilterAlpha. It is shown and becomes
     * displayBitmap after any user slider move with a value above zero.
     */
    private Bitmap overlayBitmap;
    /**
     * A null value tells applyFilterAlpha to allocate the bitmap and canvas pair. resetFilterState
     * nulls it so the next session allocates again.
     */
    private Canvas overlayCanvas;

    /**
     * These four slider views belong to the activity and are taken in initViews, not found in this
     * fragment's layout. adjustPanel is the container of the strength slider that
     * showFilterPreview and hideFilterPanel toggle.
     */
    public LinearLayout adjustPanel;
    /**
     * A wider touch strip; bindClickListeners forwards its touches to strengthSeekBar.
     */
    public FrameLayout touchArea;
    /**
     * Shows the slider's raw value while the user drags; hideProgressRunnable fades it out
     * afterwards.
     */
    public TextView progressText;
    public SeekBar strengthSeekBar;
    private LinearLayout storeButton;

    /**
     * onActivityCreated looks these labels up after initViews, so they are null while initViews
     * runs, and every use checks them for null. The label of the open group gets a highlight
     * drawable and the others get filterLabelNormal.
     */
    public TextView vintageLabel;
    public TextView fruitLabel;
    public TextView artLabel;
    public TextView haloLabel;
    public TextView outsideRLabel;
    public TextView blackWhiteLabel;
    public TextView lifeLabel;
    public TextView portraitBLabel;
    public TextView portraitMLabel;
    public TextView seasideLabel;
    public TextView foodieLabel;
    public TextView stillLifeLabel;
    public TextView architectureLabel;
    public TextView outsideVLabel;
    public TextView seasonLabel;
    public TextView natureLabel;
    public TextView qualityLabel;
    public TextView polaroidLabel;
    public TextView blackWhite2Label;
    public TextView delicacyLabel;
    public TextView fantasticLabel;
    public TextView filmLabel;
    public TextView retro2Label;

    /**
     * Per-group markers for shop groups. initViews hides a marker when FilterShopDownloader
     * reports its group downloaded, and showDownloadedFilter hides it when a download-complete
     * broadcast names the group.
     */
    private ImageView outsideRIcon;
    private ImageView blackWhiteIcon;
    private ImageView lifeIcon;
    private ImageView portraitBIcon;
    private ImageView portraitMIcon;
    private ImageView seasideIcon;
    private ImageView foodieIcon;
    private ImageView stillLifeIcon;
    private ImageView architectureIcon;
    private ImageView outsideVIcon;
    private ImageView seasonIcon;
    private ImageView natureIcon;
    private ImageView qualityIcon;
    private ImageView polaroidIcon;
    private ImageView blackWhite2Icon;
    private ImageView delicacyIcon;
    private ImageView fantasticIcon;
    private ImageView filmIcon;
    private ImageView retro2Icon;

    /**
     * One thumbnail adapter per shop group. Its initX method creates it over previewBitmap, and
     * releaseFilterAdapters releases it and sets the field to null.
     */
    private PortraitBAdapter portraitBAdapter;
    private PortraitMAdapter portraitMAdapter;
    private FoodieAdapter foodieAdapter;
    private SeasideFilterProvider seasideAdapter;
    private StillLifeFilterProvider stillLifeAdapter;
    private ArchitectureAdapter architectureAdapter;
    private OutsideVAdapter outsideVAdapter;
    private SeasonFilterProvider seasonAdapter;
    private OutsideRAdapter outsideRAdapter;
    private BlackWhiteAdapter blackWhiteAdapter;
    private LifeAdapter lifeAdapter;
    private NatureAdapter natureAdapter;
    private QualityFilterProvider qualityAdapter;
    private PolaroidAdapter polaroidAdapter;
    private BlackWhite2Adapter blackWhite2Adapter;
    private DelicacyAdapter delicacyAdapter;
    private FantasticAdapter fantasticAdapter;
    private FilmAdapter filmAdapter;
    private RetroFilterProvider retro2Adapter;

    /**
     * One flag per group marking which group is open. clearFilterSelection clears all of them
     * before each selectX sets its own, so at most one is true after a select. Each group's click
     * handler returns early while its flag is set, and restoreSelectedFilter reopens the first
     * group whose flag it finds set.
     */
    public boolean vintageSelected;
    public boolean artSelected;
    public boolean haloSelected;
    public boolean outsideRSelected;
    public boolean blackWhiteSelected;
    public boolean lifeSelected;
    public boolean portraitBSelected;
    public boolean portraitMSelected;
    public boolean seasideSelected;
    public boolean foodieSelected;
    public boolean stillLifeSelected;
    public boolean architectureSelected;
    public boolean outsideVSelected;
    public boolean seasonSelected;
    public boolean natureSelected;
    public boolean qualitySelected;
    public boolean polaroidSelected;
    public boolean blackWhite2Selected;
    public boolean delicacySelected;
    public boolean fantasticSelected;
    public boolean filmSelected;
    public boolean retro2Selected;
    /**
     * Set by the background scan started in loadSourceImage once that scan has seen any source
     * pixel equal to 0. It is volatile because the scan thread writes it while MaskApplyTask reads
     * it on both the UI thread and its worker thread. MaskApplyTask.onPostExecute sets it back to
     * false.
     */
    public volatile boolean hasMask;
    /**
     * Source-sized mask written by the same scan: 0 where the source pixel int is 0, opaque black
     * everywhere else. MaskApplyTask indexes it by source coordinates.
     */
    public int[] maskPixels;

    /**
     * Inflated layout. onCreateView reuses it while it is non-null, and onDestroyView drops it.
     */
    private View rootView;
    /**
     * Full result of the latest filter. It is at source size when it comes from a task and at
     * on-screen size when it comes from an Art or Halo drawable. applyFilterAlpha blends it over
     * the source, and the task callbacks recycle the previous result before replacing it.
     */
    private Bitmap filteredBitmap;
    /**
     * The bitmap currently shown as the edit result, and the one isFilterUnlocked commits. When no
     * filter is applied it holds the very reference activity.sourceBitmap, and isFilterUnlocked
     * tests for that by identity.
     */
    private Bitmap displayBitmap;
    /**
     * Buttons and download badges of the four built-in groups. Fruit and Vintage depend on locally
     * loaded processors, while Art and Halo open only once their zip file is on disk.
     */
    public FrameLayout fruitButton;
    public FrameLayout artButton;
    public FrameLayout vintageButton;
    public FrameLayout haloButton;
    private ImageView artDownloadBadge;
    private ImageView haloDownloadBadge;
    /**
     * Adapters of the four built-in groups, each a different adapter class with its own setter
     * names.
     */
    private FilterProcessAdapter fruitAdapter;
    private FilterThumbAdapter artAdapter;
    private ProcessedFilterAdapter vintageAdapter;
    private HaloFilterAdapter haloAdapter;
    /**
     * Container of the thumbnail list. It is shown when a group opens and hidden by the reset
     * click and by resetFilterState.
     */
    private LinearLayout filterPanel;
    /**
     * Every selectX clicks this button first. Switching groups therefore hides the list, clears
     * thumbnail highlights and recycles previewBitmap before the new group is built.
     */
    private ImageView resetButton;
    /**
     * Thumbnail list, laid out horizontally by a SpeedLinearLayoutManager set up in initViews.
     */
    private RecyclerView filterList;
    /**
     * Same reference as activity.sourceBitmap, set by loadSourceImage. The LUT task filters it
     * directly, the other tasks copy it first, and applyFilterAlpha draws it beneath the filter.
     */
    private Bitmap sourceBitmap;

    /**
     * Shop group buttons, assigned only by their bindX methods, which restoreDownloadedFilters
     * calls. A button whose group is not marked downloaded stays null, and each click, restore and
     * scroll path checks for that.
     */
    private FrameLayout portraitBButton;
    private FrameLayout portraitMButton;
    private FrameLayout foodieButton;
    private FrameLayout seasideButton;
    private FrameLayout stillLifeButton;
    private FrameLayout architectureButton;
    private FrameLayout outsideVButton;
    private FrameLayout seasonButton;
    private FrameLayout outsideRButton;
    private FrameLayout blackWhiteButton;
    private FrameLayout lifeButton;
    private FrameLayout natureButton;
    private FrameLayout qualityButton;
    private FrameLayout polaroidButton;
    private FrameLayout blackWhite2Button;
    private FrameLayout delicacyButton;
    private FrameLayout fantasticButton;
    private FrameLayout filmButton;
    private FrameLayout retro2Button;

    /**
     * Position of the last applied thumbnail within currentMode, or -1 when none is applied. The
     * initX methods hand it back to their adapter when they reopen the group of currentMode, so
     * its highlight returns.
     */
    private int currentIndex = -1;
    /**
     * Group of the last applied filter, not of the open group. Opening a group does not change it;
     * only the apply callbacks set it, and resetFilterState puts it back to None.
     */
    private FilterMode currentMode = FilterMode.None;
    /**
     * True at the start, so the first restoreSelectedFilter, run from loadSourceImage, opens the
     * Fruit group when no other flag is set.
     */
    public boolean fruitSelected = true;
    /**
     * Whether committing the current result goes through the unlock step in isFilterUnlocked.
     * Apply paths set it to true after starting their work, with some ChannelChecker variants
     * exempt, and resetToOriginal clears it.
     */
    private boolean needsUnlock = false;

    /**
     * Handles three broadcast actions sent within the app. onCreate registers it and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A shop download finished. The flag extra carries the group key, such as outside_r,
            // and showDownloadedFilter opens that group.
            if ("all_download_successful".equals(action)) {
                String urlGroupName = intent.getStringExtra("urlGroupName");
                String flag = intent.getStringExtra("flag");
                ConfigFlags.logMessage(TAG, "urlGroupName\uff1a " + urlGroupName);
                ConfigFlags.logMessage(TAG, "flag\uff1a " + flag);
                showDownloadedFilter(flag);
            } else if ("edit error".equals(action)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.editError, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
                // The Handler binds to the looper of the thread running onReceive, which is the
                // main thread for a receiver registered without a scheduler, so the reset runs on
                // the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the dialog of whichever task failed, then ends the whole
                        // filter session rather than only the failed filter.
                        dismissLoadingDialog();
                        resetFilterState();
                    }
                }, 1000L);
            } else if ("filter_apply".equals(action)) {
                scrollToFilterButton(FilterShopActivity.lastAppliedFilter);
            }
        }
    };

    /**
     * Button found by scrollToFilterButton, kept where onDestroyView can clear it.
     */
    private FrameLayout scrollTarget = null;
    /**
     * Slider value after every newly applied filter. It is also the number shown whenever the bar
     * is moved by code rather than by the user.
     */
    private int defaultProgress = 100;

    /**
     * Fades the value label out over 500 ms. It is posted 500 ms after a drag ends and removed
     * when a new drag starts, so the label stays while the user keeps adjusting.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            if (progressText != null) {
                progressText.startAnimation(animation);
                progressText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each apply callback calls this so that a new filter starts at defaultProgress. When the
     * value changes, setProgress from code reaches SeekBarListener with fromUser false, which only
     * resets the label and leaves the image alone.
     */
    private void resetProgress() {
        if (strengthSeekBar != null) {
            strengthSeekBar.setProgress(defaultProgress);
        }
    }

    /**
     * Shows defaultProgress in the label and attaches SeekBarListener. It runs at the end of
     * initViews, after the slider views have been taken from the activity.
     */
    private void initProgressBar() {
        if (progressText != null) {
            progressText.setText(String.valueOf(defaultProgress));
        }
        if (strengthSeekBar != null) {
            strengthSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        }
    }

    /**
     * Puts all 23 group labels back to filterLabelNormal and clears all 23 selected flags,
     * fruitSelected included.
     */
    private void clearFilterSelection() {
        if (vintageLabel != null) vintageLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (fruitLabel != null) fruitLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (artLabel != null) artLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (haloLabel != null) haloLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (outsideRLabel != null) outsideRLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (blackWhiteLabel != null) blackWhiteLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (lifeLabel != null) lifeLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (portraitBLabel != null) portraitBLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (portraitMLabel != null) portraitMLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (seasideLabel != null) seasideLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (foodieLabel != null) foodieLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (stillLifeLabel != null) stillLifeLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (architectureLabel != null) architectureLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (outsideVLabel != null) outsideVLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (seasonLabel != null) seasonLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (natureLabel != null) natureLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (qualityLabel != null) qualityLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (polaroidLabel != null) polaroidLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (blackWhite2Label != null) blackWhite2Label.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (delicacyLabel != null) delicacyLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (fantasticLabel != null) fantasticLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (filmLabel != null) filmLabel.setBackgroundResource(DrawableIds.filterLabelNormal);
        if (retro2Label != null) retro2Label.setBackgroundResource(DrawableIds.filterLabelNormal);

        vintageSelected = false;
        fruitSelected = false;
        artSelected = false;
        haloSelected = false;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideSelected = false;
        foodieSelected = false;
        stillLifeSelected = false;
        architectureSelected = false;
        outsideVSelected = false;
        seasonSelected = false;
        natureSelected = false;
        qualitySelected = false;
        polaroidSelected = false;
        blackWhite2Selected = false;
        delicacySelected = false;
        fantasticSelected = false;
        filmSelected = false;
        retro2Selected = false;
    }

    /**
     * Pattern shared by every selectX method. It clicks reset to tear down the open group's list,
     * clears all labels and flags, then highlights this group's label with the drawable chosen by
     * ChannelChecker (variant A, variant L or the default) and sets its own flag. getActivity()
     * must be non-null here.
     */
    private void selectRetro2() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (retro2Label != null) retro2Label.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (retro2Label != null) retro2Label.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (retro2Label != null) retro2Label.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        retro2Selected = true;
    }

    /**
     * Runs from the Seaside button's handler, just before initSeasideAdapter builds that group's
     * thumbnails.
     */
    private void selectSeaside() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (seasideLabel != null) seasideLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (seasideLabel != null) seasideLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (seasideLabel != null) seasideLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        seasideSelected = true;
    }

    /**
     * Runs from the Season button's handler. The reset click it makes recycles previewBitmap,
     * which initSeasonAdapter then rebuilds.
     */
    private void selectSeason() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (seasonLabel != null) seasonLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (seasonLabel != null) seasonLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (seasonLabel != null) seasonLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        seasonSelected = true;
    }

    /**
     * Blends filteredBitmap over the source at the given alpha, which ranges from 0 to 255 and
     * comes from SeekBarListener. At 0 the source itself is shown and becomes displayBitmap, and
     * the compare button and overlay layout are hidden. Above 0 the source is drawn into the
     * overlay, the filter is drawn over it at that alpha, and the overlay becomes displayBitmap.
     * Example: alpha 128 gives roughly half source and half filter.
     */
    private void applyFilterAlpha(int alpha) {
        if (alpha == 0) {
            BaseCommonActivity activity = this.activity;
            displayBitmap = activity.sourceBitmap;
            activity.imageViewTouch.setImageBitmap(displayBitmap);
            ImageView compareButton = this.activity.compareButton;
            if (compareButton != null && compareButton.isShown()) {
                this.activity.compareButton.setVisibility(View.GONE);
            }
            FrameLayout overlayLayout = this.activity.overlayLayout;
            if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                this.activity.overlayLayout.setVisibility(View.GONE);
            }
            return;
        }
        // Reached only with a live source; a missing or recycled source falls through to
        // showFilterError at the end.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // The overlay bitmap and canvas are created once per filter session, at the source
            // size, and reused on every later drag in it. Each call repaints the whole canvas
            // rather than allocating again.
            if (overlayCanvas == null) {
                try {
                    overlayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    overlayPaint = new Paint();
                    overlayCanvas = new Canvas(overlayBitmap);
                } catch (Exception | OutOfMemoryError e) {
                    showFilterError();
                }
            }
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            // Both bitmaps are scaled into the source's full rectangle. An Art or Halo result made
            // at on-screen size, say 1080 by 810 for a 4000 by 3000 source, is therefore stretched
            // back to 4000 by 3000.
            Rect destRect = new Rect(0, 0, width, height);
            if (overlayPaint != null) {
                overlayPaint.setAlpha(alpha);
            } else {
                overlayPaint = new Paint();
                overlayPaint.setAlpha(alpha);
            }
            // The source is drawn with no paint, fully opaque, so each call overwrites the
            // previous blend instead of stacking another layer on top of it.
            overlayCanvas.drawBitmap(sourceBitmap, null, destRect, null);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                // overlayPaint's alpha sets the filter's weight. When no filter result is live,
                // only the source is drawn.
                overlayCanvas.drawBitmap(filteredBitmap, null, destRect, overlayPaint);
            }
            // The same overlay object is redrawn on every drag, so the image view and
            // displayBitmap keep pointing to one bitmap throughout the session.
            activity.imageViewTouch.setImageBitmap(overlayBitmap);
            displayBitmap = overlayBitmap;
            if (activity.compareButton != null) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
            if (activity.overlayLayout != null) {
                activity.overlayLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        showFilterError();
    }

    /**
     * Only makes adjustPanel, the strength slider container, visible. It runs once a filter result
     * is on screen and from toggleFilterPanel.
     */
    private void showFilterPreview() {
        if (adjustPanel != null) {
            adjustPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception from showing the dialog is ignored, and a null dialog is skipped.
     */
    private void showProgressDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches ArtFilters.zip from the first entry of FileStorage.downloadUrls into the art filter
     * path, under the first entry of folderNames. On success the badge is hidden and, if the
     * fragment is still visible, the Art group opens as if it had been tapped. On failure the
     * badge is shown again.
     */
    private void downloadArtFilters() {
        ResourceDownloadDialog.showThumbnailDownloadDialog(getContext().getApplicationContext(),
                FileStorage.downloadUrls[0],
                FileStorage.getArtFilterPath(getContext().getApplicationContext()), "ArtFilters.zip",
                FileStorage.folderNames[0], new DownloadCallback() {
            @Override
            public void onSuccess() {
                if (artDownloadBadge != null) {
                    artDownloadBadge.setVisibility(View.GONE);
                }
                // A download that finishes after the fragment has left the screen only updates the
                // badge.
                if (!isVisible()) {
                    return;
                }
                selectArt();
                filterPanel.setVisibility(View.VISIBLE);
                initArtAdapter();
            }

            @Override
            public void onFailure() {
                if (artDownloadBadge != null) {
                    artDownloadBadge.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
            }
        }, getActivity());
    }

    /**
     * Halo counterpart of downloadArtFilters, using the second entry of downloadUrls and
     * folderNames and HaloFilters.zip.
     */
    private void downloadHaloFilters() {
        ResourceDownloadDialog.showThumbnailDownloadDialog(getContext().getApplicationContext(),
                FileStorage.downloadUrls[1],
                FileStorage.getHaloFilterPath(getContext().getApplicationContext()), "HaloFilters.zip",
                FileStorage.folderNames[1], new DownloadCallback() {
            @Override
            public void onSuccess() {
                if (haloDownloadBadge != null) {
                    haloDownloadBadge.setVisibility(View.GONE);
                }
                if (!isVisible()) {
                    return;
                }
                selectHalo();
                filterPanel.setVisibility(View.VISIBLE);
                initHaloAdapter();
            }

            @Override
            public void onFailure() {
                if (haloDownloadBadge != null) {
                    haloDownloadBadge.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
            }
        }, getActivity());
    }

    /**
     * Runs from the Still Life button's handler, ahead of initStillLifeAdapter.
     */
    private void selectStillLife() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (stillLifeLabel != null) stillLifeLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (stillLifeLabel != null) stillLifeLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (stillLifeLabel != null) stillLifeLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        stillLifeSelected = true;
    }

    /**
     * Called when the already-applied thumbnail is tapped again, so a second tap shows or hides
     * the strength slider without running the filter again.
     */
    private void toggleFilterPanel() {
        if (adjustPanel != null) {
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                hideFilterPanel();
            } else {
                showFilterPreview();
            }
        }
    }

    /**
     * Called from onClick for the Vintage button, only after isFilterAvailable has passed.
     */
    private void selectVintage() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (vintageLabel != null) vintageLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (vintageLabel != null) vintageLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (vintageLabel != null) vintageLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        vintageSelected = true;
    }

    /**
     * Runs from the Architecture button's handler, ahead of initArchitectureAdapter.
     */
    private void selectArchitecture() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (architectureLabel != null) architectureLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (architectureLabel != null) architectureLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (architectureLabel != null) architectureLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        architectureSelected = true;
    }

    /**
     * Called from onClick when the Art zip is already on disk, and from the success callback of
     * downloadArtFilters.
     */
    private void selectArt() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (artLabel != null) artLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (artLabel != null) artLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (artLabel != null) artLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        artSelected = true;
    }

    /**
     * Runs from the Black White 2 button's handler, ahead of initBlackWhite2Adapter.
     */
    private void selectBlackWhite2() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (blackWhite2Label != null) blackWhite2Label.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (blackWhite2Label != null) blackWhite2Label.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (blackWhite2Label != null) blackWhite2Label.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        blackWhite2Selected = true;
    }

    /**
     * Runs from the Black White button's handler, ahead of initBlackWhiteAdapter.
     */
    private void selectBlackWhite() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (blackWhiteLabel != null) blackWhiteLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (blackWhiteLabel != null) blackWhiteLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (blackWhiteLabel != null) blackWhiteLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        blackWhiteSelected = true;
    }

    /**
     * Clears the thumbnail highlight in the adapters listed here that exist, without releasing
     * them. The reset click and resetFilterState both call it.
     */
    private void releaseAdapters() {
        if (fruitAdapter != null) {
            fruitAdapter.clearSelection();
        }
        if (artAdapter != null) {
            artAdapter.clearSelection();
        }
        if (haloAdapter != null) {
            haloAdapter.clearSelection();
        }
        if (vintageAdapter != null) {
            vintageAdapter.clearSelection();
        }
        if (foodieAdapter != null) {
            foodieAdapter.clearSelection();
        }
        if (portraitBAdapter != null) {
            portraitBAdapter.clearSelection();
        }
        if (portraitMAdapter != null) {
            portraitMAdapter.clearSelection();
        }
        if (seasideAdapter != null) {
            seasideAdapter.clearSelection();
        }
        if (stillLifeAdapter != null) {
            stillLifeAdapter.clearSelection();
        }
        if (architectureAdapter != null) {
            architectureAdapter.clearSelection();
        }
        if (outsideVAdapter != null) {
            outsideVAdapter.clearSelection();
        }
        if (seasonAdapter != null) {
            seasonAdapter.clearSelection();
        }
        if (natureAdapter != null) {
            natureAdapter.clearSelection();
        }
        if (qualityAdapter != null) {
            qualityAdapter.clearSelection();
        }
        if (polaroidAdapter != null) {
            polaroidAdapter.clearSelection();
        }
        if (blackWhite2Adapter != null) {
            blackWhite2Adapter.clearSelection();
        }
        if (delicacyAdapter != null) {
            delicacyAdapter.clearSelection();
        }
        if (fantasticAdapter != null) {
            fantasticAdapter.clearSelection();
        }
        if (filmAdapter != null) {
            filmAdapter.clearSelection();
        }
        if (retro2Adapter != null) {
            retro2Adapter.clearSelection();
        }
    }

    /**
     * Hides the strength slider container; the value label is handled separately.
     */
    private void hideFilterPanel() {
        if (adjustPanel != null) {
            adjustPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the Delicacy button's handler, ahead of initDelicacyAdapter.
     */
    private void selectDelicacy() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (delicacyLabel != null) delicacyLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (delicacyLabel != null) delicacyLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (delicacyLabel != null) delicacyLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        delicacySelected = true;
    }

    /**
     * Dismisses the shared loading dialog; used by task callbacks, the mask task and the error
     * receiver.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs from the Fantastic button's handler, ahead of initFantasticAdapter.
     */
    private void selectFantastic() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (fantasticLabel != null) fantasticLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (fantasticLabel != null) fantasticLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (fantasticLabel != null) fantasticLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        fantasticSelected = true;
    }

    /**
     * Runs from the Film button's handler, ahead of initFilmAdapter.
     */
    private void selectFilm() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (filmLabel != null) filmLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (filmLabel != null) filmLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (filmLabel != null) filmLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        filmSelected = true;
    }

    /**
     * Passes a per-mode key and a value to BitmapLoader.notifyPair. The value is the lowercased
     * mode name, an underscore and the lowercased filter name. Callers set currentMode first, so
     * the key matches the thumbnail just tapped. Example: mode Season and filter name Warm give
     * key filter_season_select_para and value season_warm.
     */
    private void saveFilterChoice(String filterName) {
        String prefKey;
        switch (currentMode) {
            case Fruit:
                prefKey = "filter_fruit_select_para";
                break;
            case Vintage:
                prefKey = "filter_vintage_select_para";
                break;
            case Art:
                prefKey = "filter_art_select_para";
                break;
            case Halo:
                prefKey = "filter_halo_select_para";
                break;
            case Outside_r:
                prefKey = "filter_outside_r_select_para";
                break;
            case BlackWhite:
                prefKey = "filter_blackwhite_select_para";
                break;
            case Life_1:
                prefKey = "filter_life_select_para";
                break;
            case Portrait_b:
                prefKey = "filter_portrait_b_select_para";
                break;
            case Portrait_m:
                prefKey = "filter_portrait_m_select_para";
                break;
            case Foodie_a:
                prefKey = "filter_foodie_a_select_para";
                break;
            case Seaside_a_1:
                prefKey = "filter_seaside_a_select_para";
                break;
            case Stilllife_c:
                prefKey = "filter_stilllife_c_select_para";
                break;
            case Architecture_m:
                prefKey = "filter_architecture_m_select_para";
                break;
            case Outside_v:
                prefKey = "filter_outside_v_select_para";
                break;
            case Season:
                prefKey = "filter_season_select_para";
                break;
            case Nature:
                prefKey = "filter_nature_select_para";
                break;
            case Quality:
                prefKey = "filter_quality_select_para";
                break;
            case Polaroid:
                prefKey = "filter_polaroid_select_para";
                break;
            // Modes with no case above, which are Blackwhite2, Delicacy, Fantastic, Film, Retro2
            // and None, pass a null key.
            default:
                prefKey = null;
                break;
        }
        // An enum constant's toString is its declared name, so Life_1 becomes life_1 and
        // Stilllife_c becomes stilllife_c.
        String lowerFilterName = currentMode.toString().toLowerCase();
        // filterName must be non-null, because toLowerCase is called on it directly.
        String lowerFilterNameValue = filterName.toLowerCase();
        ConfigFlags.logMessage(TAG, "key: " + prefKey);
        ConfigFlags.logMessage(TAG, "value: " + lowerFilterName + "_" + lowerFilterNameValue);
        BitmapLoader.notifyPair(getContext(), prefKey, lowerFilterName + "_" + lowerFilterNameValue);
    }

    /**
     * Runs from the Foodie button's handler, ahead of initFoodieAdapter.
     */
    private void selectFoodie() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (foodieLabel != null) foodieLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (foodieLabel != null) foodieLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (foodieLabel != null) foodieLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        foodieSelected = true;
    }

    /**
     * Called from onClick for the Fruit button after isFilterAvailable has passed. Its flag starts
     * true, so the first restoreSelectedFilter reaches this through a button click.
     */
    private void selectFruit() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (fruitLabel != null) fruitLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (fruitLabel != null) fruitLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (fruitLabel != null) fruitLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        fruitSelected = true;
    }

    /**
     * Binds and shows each shop group button whose key in the default SharedPreferences holds 1.
     * The default is also 1, so a key that was never written counts as downloaded and its button
     * is bound and shown. Only a stored value other than 1 leaves a button unbound and its field
     * null.
     */
    private void restoreDownloadedFilters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext()
                .getApplicationContext());
        int outsideRDownloaded = prefs.getInt("outside_r", 1);
        int blackWhiteDownloaded = prefs.getInt("blackwhite", 1);
        int lifeDownloaded = prefs.getInt("life_1", 1);
        int portraitBDownloaded = prefs.getInt("portrait_b", 1);
        int portraitMDownloaded = prefs.getInt("portrait_m", 1);
        int seasideDownloaded = prefs.getInt("seaside_a_1", 1);
        int foodieDownloaded = prefs.getInt("foodie_a", 1);
        int stillLifeDownloaded = prefs.getInt("stilllife_c", 1);
        int architectureDownloaded = prefs.getInt("architecture_m", 1);
        int outsideVDownloaded = prefs.getInt("outside_v", 1);
        int seasonDownloaded = prefs.getInt("season", 1);
        int natureDownloaded = prefs.getInt("nature", 1);
        int qualityDownloaded = prefs.getInt("quality", 1);
        int polaroidDownloaded = prefs.getInt("polaroid", 1);
        int blackWhite2Downloaded = prefs.getInt("blackwhite_2", 1);
        int delicacyDownloaded = prefs.getInt("delicacy", 1);
        int fantasticDownloaded = prefs.getInt("fantastic", 1);
        int filmDownloaded = prefs.getInt("film", 1);
        int retro2Downloaded = prefs.getInt("retro_2", 1);
        ConfigFlags.logMessage(TAG, "是否下载了： portrait_b - " + portraitBDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： portrait_m - " + portraitMDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： foodie_a - " + seasideDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： seaside_a - " + foodieDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： stilllife_c - " + stillLifeDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： architecture_m - " + architectureDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： outside_v - " + outsideVDownloaded);
        ConfigFlags.logMessage(TAG, "是否下载了： outside_season - " + seasonDownloaded);
        // bindX has to come first, because it assigns the button field that the next line
        // dereferences.
        if (outsideRDownloaded == 1) {
            bindOutsideRButton();
            outsideRButton.setVisibility(View.VISIBLE);
        }
        if (blackWhiteDownloaded == 1) {
            bindBlackWhiteButton();
            blackWhiteButton.setVisibility(View.VISIBLE);
        }
        if (lifeDownloaded == 1) {
            bindLifeButton();
            lifeButton.setVisibility(View.VISIBLE);
        }
        if (portraitBDownloaded == 1) {
            bindPortraitBButton();
            portraitBButton.setVisibility(View.VISIBLE);
        }
        if (portraitMDownloaded == 1) {
            bindPortraitMButton();
            portraitMButton.setVisibility(View.VISIBLE);
        }
        if (seasideDownloaded == 1) {
            bindSeasideButton();
            seasideButton.setVisibility(View.VISIBLE);
        }
        if (foodieDownloaded == 1) {
            bindFoodieButton();
            foodieButton.setVisibility(View.VISIBLE);
        }
        if (stillLifeDownloaded == 1) {
            bindStillLifeButton();
            stillLifeButton.setVisibility(View.VISIBLE);
        }
        if (architectureDownloaded == 1) {
            bindArchitectureButton();
            architectureButton.setVisibility(View.VISIBLE);
        }
        if (outsideVDownloaded == 1) {
            bindOutsideVButton();
            outsideVButton.setVisibility(View.VISIBLE);
        }
        if (seasonDownloaded == 1) {
            bindSeasonButton();
            seasonButton.setVisibility(View.VISIBLE);
        }
        if (natureDownloaded == 1) {
            bindNatureButton();
            natureButton.setVisibility(View.VISIBLE);
        }
        if (qualityDownloaded == 1) {
            bindQualityButton();
            qualityButton.setVisibility(View.VISIBLE);
        }
        if (polaroidDownloaded == 1) {
            bindPolaroidButton();
            polaroidButton.setVisibility(View.VISIBLE);
        }
        if (blackWhite2Downloaded == 1) {
            bindBlackWhite2Button();
            blackWhite2Button.setVisibility(View.VISIBLE);
        }
        if (delicacyDownloaded == 1) {
            bindDelicacyButton();
            delicacyButton.setVisibility(View.VISIBLE);
        }
        if (fantasticDownloaded == 1) {
            bindFantasticButton();
            fantasticButton.setVisibility(View.VISIBLE);
        }
        if (filmDownloaded == 1) {
            bindFilmButton();
            filmButton.setVisibility(View.VISIBLE);
        }
        if (retro2Downloaded == 1) {
            bindRetro2Button();
            retro2Button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Fruit button needs PhotoProcessing.isLoaded() and the Vintage button needs
     * NativeImageProcessor.isLoaded(); any other view passes. Buttons are compared by identity.
     */
    private boolean isFilterAvailable(View button) {
        if (fruitButton == button) {
            return PhotoProcessing.isLoaded();
        }
        if (vintageButton == button) {
            return NativeImageProcessor.isLoaded();
        }
        return true;
    }

    /**
     * Runs from the Life button's handler, ahead of initLifeAdapter.
     */
    private void selectLife() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (lifeLabel != null) lifeLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (lifeLabel != null) lifeLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (lifeLabel != null) lifeLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        lifeSelected = true;
    }

    /**
     * Hides the finished group's download icon and clicks its button to open it, with the same
     * keys as restoreDownloadedFilters. Unknown flags do nothing, and flag must be non-null
     * because equals is called on it.
     */
    private void showDownloadedFilter(String flag) {
        if (flag.equals("outside_r")) {
            outsideRIcon.setVisibility(View.GONE);
            if (outsideRButton != null) {
                outsideRButton.performClick();
            }
        } else if (flag.equals("blackwhite")) {
            blackWhiteIcon.setVisibility(View.GONE);
            if (blackWhiteButton != null) {
                blackWhiteButton.performClick();
            }
        } else if (flag.equals("life_1")) {
            lifeIcon.setVisibility(View.GONE);
            if (lifeButton != null) {
                lifeButton.performClick();
            }
        } else if (flag.equals("portrait_b")) {
            portraitBIcon.setVisibility(View.GONE);
            if (portraitBButton != null) {
                portraitBButton.performClick();
            }
        } else if (flag.equals("portrait_m")) {
            portraitMIcon.setVisibility(View.GONE);
            if (portraitMButton != null) {
                portraitMButton.performClick();
            }
        } else if (flag.equals("seaside_a_1")) {
            seasideIcon.setVisibility(View.GONE);
            if (seasideButton != null) {
                seasideButton.performClick();
            }
        } else if (flag.equals("foodie_a")) {
            foodieIcon.setVisibility(View.GONE);
            if (foodieButton != null) {
                foodieButton.performClick();
            }
        } else if (flag.equals("stilllife_c")) {
            stillLifeIcon.setVisibility(View.GONE);
            if (stillLifeButton != null) {
                stillLifeButton.performClick();
            }
        } else if (flag.equals("architecture_m")) {
            architectureIcon.setVisibility(View.GONE);
            if (architectureButton != null) {
                architectureButton.performClick();
            }
        } else if (flag.equals("outside_v")) {
            outsideVIcon.setVisibility(View.GONE);
            if (outsideVButton != null) {
                outsideVButton.performClick();
            }
        } else if (flag.equals("season")) {
            seasonIcon.setVisibility(View.GONE);
            if (seasonButton != null) {
                seasonButton.performClick();
            }
        } else if (flag.equals("nature")) {
            natureIcon.setVisibility(View.GONE);
            if (natureButton != null) {
                natureButton.performClick();
            }
        } else if (flag.equals("quality")) {
            qualityIcon.setVisibility(View.GONE);
            if (qualityButton != null) {
                qualityButton.performClick();
            }
        } else if (flag.equals("polaroid")) {
            polaroidIcon.setVisibility(View.GONE);
            if (polaroidButton != null) {
                polaroidButton.performClick();
            }
        } else if (flag.equals("blackwhite_2")) {
            blackWhite2Icon.setVisibility(View.GONE);
            if (blackWhite2Button != null) {
                blackWhite2Button.performClick();
            }
        } else if (flag.equals("delicacy")) {
            delicacyIcon.setVisibility(View.GONE);
            if (delicacyButton != null) {
                delicacyButton.performClick();
            }
        } else if (flag.equals("fantastic")) {
            fantasticIcon.setVisibility(View.GONE);
            if (fantasticButton != null) {
                fantasticButton.performClick();
            }
        } else if (flag.equals("film")) {
            filmIcon.setVisibility(View.GONE);
            if (filmButton != null) {
                filmButton.performClick();
            }
        } else if (flag.equals("retro_2")) {
            retro2Icon.setVisibility(View.GONE);
            if (retro2Button != null) {
                retro2Button.performClick();
            }
        }
    }

    /**
     * Starts the shop with request code 1. onActivityResult matches that code together with result
     * code 1 to apply the chosen group. It also sets editor_to_filter_store to true in the default
     * SharedPreferences.
     */
    private void openFilterStore() {
        Intent intent = new Intent(getActivity(), FilterShopActivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(AnimRes.filterStoreEnter, AnimRes.filterStoreExit);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("editor_to_filter_store", true).apply();
    }

    /**
     * Runs from the Nature button's handler, ahead of initNatureAdapter.
     */
    private void selectNature() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (natureLabel != null) natureLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (natureLabel != null) natureLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (natureLabel != null) natureLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        natureSelected = true;
    }

    /**
     * Called from onClick when the Halo zip is on disk, and from the success callback of
     * downloadHaloFilters.
     */
    private void selectHalo() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (haloLabel != null) haloLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (haloLabel != null) haloLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (haloLabel != null) haloLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        haloSelected = true;
    }

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    /**
     * Takes the slider views from the activity, finds the fixed views and hides the Art and Halo
     * badges when their zips are already on disk. It then wires the click listeners, sets up the
     * thumbnail list and hides each shop icon whose FilterShopDownloader item is downloaded.
     * Finally it binds the shop buttons and the slider listener. onActivityCreated runs it before
     * the labels are looked up.
     */
    private void initViews() {
        BaseCommonActivity activity = this.activity;
        if (activity != null) {
            adjustPanel = activity.sliderLayout;
            touchArea = activity.sliderFrame;
            progressText = activity.sliderLabel;
            strengthSeekBar = activity.sliderSeekBar;
        }
        filterPanel = (LinearLayout) rootView.findViewById(ViewIds.filterPanel);
        resetButton = (ImageView) rootView.findViewById(ViewIds.filterReset);
        storeButton = (LinearLayout) rootView.findViewById(ViewIds.filterStore);
        vintageButton = (FrameLayout) rootView.findViewById(ViewIds.vintageButton);
        fruitButton = (FrameLayout) rootView.findViewById(ViewIds.fruitButton);
        artButton = (FrameLayout) rootView.findViewById(ViewIds.artButton);
        haloButton = (FrameLayout) rootView.findViewById(ViewIds.haloButton);
        artDownloadBadge = (ImageView) rootView.findViewById(ViewIds.artDownloadBadge);
        haloDownloadBadge = (ImageView) rootView.findViewById(ViewIds.haloDownloadBadge);
        boolean isArtDownloaded = FileStorage.isArtFilterDownloaded(getContext().getApplicationContext());
        boolean isHaloDownloaded = FileStorage.isHaloFilterDownloaded(getContext().getApplicationContext());
        if (isArtDownloaded) {
            artDownloadBadge.setVisibility(View.GONE);
        }
        if (isHaloDownloaded) {
            haloDownloadBadge.setVisibility(View.GONE);
        }
        outsideRIcon = (ImageView) rootView.findViewById(ViewIds.outsideRIcon);
        blackWhiteIcon = (ImageView) rootView.findViewById(ViewIds.blackWhiteIcon);
        lifeIcon = (ImageView) rootView.findViewById(ViewIds.lifeIcon);
        portraitBIcon = (ImageView) rootView.findViewById(ViewIds.portraitBIcon);
        portraitMIcon = (ImageView) rootView.findViewById(ViewIds.portraitMIcon);
        seasideIcon = (ImageView) rootView.findViewById(ViewIds.seasideIcon);
        foodieIcon = (ImageView) rootView.findViewById(ViewIds.foodieIcon);
        stillLifeIcon = (ImageView) rootView.findViewById(ViewIds.stillLifeIcon);
        architectureIcon = (ImageView) rootView.findViewById(ViewIds.architectureIcon);
        outsideVIcon = (ImageView) rootView.findViewById(ViewIds.outsideVIcon);
        seasonIcon = (ImageView) rootView.findViewById(ViewIds.seasonIcon);
        natureIcon = (ImageView) rootView.findViewById(ViewIds.natureIcon);
        qualityIcon = (ImageView) rootView.findViewById(ViewIds.qualityIcon);
        polaroidIcon = (ImageView) rootView.findViewById(ViewIds.polaroidIcon);
        blackWhite2Icon = (ImageView) rootView.findViewById(ViewIds.blackWhite2Icon);
        delicacyIcon = (ImageView) rootView.findViewById(ViewIds.delicacyIcon);
        fantasticIcon = (ImageView) rootView.findViewById(ViewIds.fantasticIcon);
        filmIcon = (ImageView) rootView.findViewById(ViewIds.filmIcon);
        retro2Icon = (ImageView) rootView.findViewById(ViewIds.retro2Icon);
        // Has to follow the lookups above and the slider assignment, since it dereferences those
        // buttons and reads touchArea.
        bindClickListeners();
        filterList = (RecyclerView) rootView.findViewById(ViewIds.filterList);
        filterList.setHasFixedSize(true);
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        // load runs before isDownloaded is queried. Items 0 to 18 line up with the shop groups in
        // the same order that their bindX methods use.
        FilterShopDownloader.load(getActivity());
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(0))) {
            outsideRIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(1))) {
            blackWhiteIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(2))) {
            lifeIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(3))) {
            portraitBIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(4))) {
            portraitMIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(5))) {
            seasideIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(6))) {
            foodieIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(7))) {
            stillLifeIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(8))) {
            architectureIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(9))) {
            outsideVIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(10))) {
            seasonIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(11))) {
            natureIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(12))) {
            qualityIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(13))) {
            polaroidIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(14))) {
            blackWhite2Icon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(15))) {
            delicacyIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(16))) {
            fantasticIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(17))) {
            filmIcon.setVisibility(View.GONE);
        }
        if (FilterShopDownloader.isDownloaded(getActivity(), FilterShopDownloader.filterItems.get(18))) {
            retro2Icon.setVisibility(View.GONE);
        }
        // Runs after the icons are set. The buttons it binds use the same filterItems indexes in
        // their click handlers.
        restoreDownloadedFilters();
        initProgressBar();
    }

    /**
     * Scrolls the thumbnail list around the given position through
     * RecyclerScrollHelper.scrollToNeighbor. Every successful apply path calls it after starting
     * its work.
     */
    private void scrollFilterList(int position) {
        RecyclerScrollHelper.scrollToNeighbor(filterList, position);
    }

    /**
     * Runs from the Outside R button's handler, ahead of initOutsideRAdapter.
     */
    private void selectOutsideR() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (outsideRLabel != null) outsideRLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (outsideRLabel != null) outsideRLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (outsideRLabel != null) outsideRLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        outsideRSelected = true;
    }

    /**
     * Runs from the Outside V button's handler, ahead of initOutsideVAdapter.
     */
    private void selectOutsideV() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (outsideVLabel != null) outsideVLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (outsideVLabel != null) outsideVLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (outsideVLabel != null) outsideVLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        outsideVSelected = true;
    }

    /**
     * Runs from the Polaroid button's handler, ahead of initPolaroidAdapter.
     */
    private void selectPolaroid() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (polaroidLabel != null) polaroidLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (polaroidLabel != null) polaroidLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (polaroidLabel != null) polaroidLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        polaroidSelected = true;
    }

    /**
     * Runs from the Portrait B button's handler, ahead of initPortraitBAdapter.
     */
    private void selectPortraitB() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (portraitBLabel != null) portraitBLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (portraitBLabel != null) portraitBLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (portraitBLabel != null) portraitBLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        portraitBSelected = true;
    }

    /**
     * Runs from the Portrait M button's handler, ahead of initPortraitMAdapter.
     */
    private void selectPortraitM() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (portraitMLabel != null) portraitMLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (portraitMLabel != null) portraitMLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (portraitMLabel != null) portraitMLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        portraitMSelected = true;
    }

    /**
     * Routes the six fixed buttons to onClick. When the activity supplied a touch strip, it also
     * forwards that strip's touches to the seek bar.
     */
    private void bindClickListeners() {
        fruitButton.setOnClickListener(this);
        artButton.setOnClickListener(this);
        vintageButton.setOnClickListener(this);
        haloButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        if (touchArea != null) {
            // Forwards touches on the wider strip to the seek bar, pinned to its vertical center.
            touchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // x is made relative to the seek bar's hit rect and clamped to its width,
                        // and y is pinned to the rect's middle, so a touch anywhere along the
                        // strip drags the thumb. Example: with the rect's left at 40 and a width
                        // of 600, a touch at x 20 maps to 0 and one at 700 maps to 600.
                        Rect rect = new Rect();
                        strengthSeekBar.getHitRect(rect);
                        // rect.height() / 2 is integer division, so an odd height of 41 gives a
                        // center 20 pixels below the top.
                        float centerY = rect.top + rect.height() / 2;
                        float x = event.getX() - rect.left;
                        if (x < 0) {
                            x = 0;
                        } else if (x > rect.width()) {
                            x = rect.width();
                        }
                        MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(),
                                event.getEventTime(), event.getAction(), x,
                                centerY, event.getMetaState());
                        boolean handled = strengthSeekBar.onTouchEvent(newEvent);
                        // Obtained events come from a pool and are handed back once the seek bar
                        // has consumed this one.
                        newEvent.recycle();
                        return handled;
                    } catch (Exception | OutOfMemoryError e) {
                        return false;
                    }
                }
            });
        }
    }

    private void selectQuality() {
        if (resetButton != null) resetButton.performClick();
        clearFilterSelection();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            if (qualityLabel != null) qualityLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            if (qualityLabel != null) qualityLabel.setBackgroundResource(DrawableIds.filterLabelSelectedVariantL);
        } else {
            if (qualityLabel != null) qualityLabel.setBackgroundResource(DrawableIds.filterLabelSelected);
        }
        qualitySelected = true;
    }

    /**
     * Finds the Fantastic button and wires it. The handler goes on only when
     * FilterShopDownloader.download for item 16 returns true and ignores taps while the group is
     * already open. It then selects the group, builds its thumbnails, shows the list and passes
     * Fantastic to notifyPair. A missing view throws inside the try, the exception is swallowed
     * and the field stays null.
     */
    public void bindFantasticButton() {
        try {
            (fantasticButton = (FrameLayout) rootView.findViewById(ViewIds.fantasticButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(16))) {
                        return;
                    }
                    // Tapping the open group again does nothing. restoreSelectedFilter clears this
                    // flag before clicking, so its click gets through.
                    if (fantasticSelected) {
                        return;
                    }
                    selectFantastic();
                    initFantasticAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Fantastic");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Recycles the filter result, the preview and the overlay; onDestroy calls it. displayBitmap
     * is not handled here and may be the same object as filteredBitmap or overlayBitmap.
     */
    public void recycleBitmaps() {
        recycleBitmap(filteredBitmap);
        recycleBitmap(previewBitmap);
        recycleBitmap(overlayBitmap);
    }

    /**
     * Pattern of every initX method. It makes sure previewBitmap exists, builds the group's
     * adapter over it with this fragment as the apply listener, and gives the adapter the
     * activity's preview image and overlay layout. It then registers the adapter when
     * filterAdapters exists, restores the highlighted position when this group is currentMode, and
     * attaches the adapter to the list.
     */
    public void initFantasticAdapter() {
        prepareFilterPreview();
        (fantasticAdapter = new FantasticAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        fantasticAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Fantastic, fantasticAdapter);
        }
        // Only the group of the last applied filter gets its position back; other groups open with
        // no thumbnail highlighted.
        if (currentMode == FilterMode.Fantastic) {
            fantasticAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(fantasticAdapter);
    }

    /**
     * Null and already recycled bitmaps are skipped, and any exception from recycle is ignored.
     */
    public void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a Portrait_m thumbnail tap. A repeat tap on the applied non-zero position only
     * toggles the strength slider. Otherwise it records the mode and position, resets the slider
     * and reports the choice. Position 0 restores the original; any other position runs
     * LutFilterTask on the full source, scrolls the list and requires unlock before commit.
     */
    @Override
    public void applyContrastLut(LutFilter lutFilter, int filterPosition, String filterName) {
        // Position 0 is left out of the repeat check, so tapping the original entry again still
        // resets the image.
        if (currentMode == FilterMode.Portrait_m && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Portrait_m) {
            currentMode = FilterMode.Portrait_m;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_portrait_m_select_para, with portrait_m_ followed by the
        // lowercased filter name.
        saveFilterChoice(filterName);
        // Position 0 is the no-filter entry in each group. It shows the source again and clears
        // needsUnlock without starting a task.
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        // Filtering runs off the UI thread while the loading dialog is up, and the result lands in
        // filteredBitmap in onPostExecute.
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same wiring as bindFantasticButton, for item 17 and the Film group.
     */
    public void bindFilmButton() {
        try {
            (filmButton = (FrameLayout) rootView.findViewById(ViewIds.filmButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(17))) {
                        return;
                    }
                    if (filmSelected) {
                        return;
                    }
                    selectFilm();
                    initFilmAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Film");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Releases each group adapter that exists and sets its field to null, then clears
     * filterAdapters and sets it to null. Only loadSourceImage creates the map again.
     * resetFilterState calls this after releaseAdapters.
     */
    public void releaseFilterAdapters() {
        if (vintageAdapter != null) {
            vintageAdapter.release();
            vintageAdapter = null;
        }
        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }
        if (artAdapter != null) {
            artAdapter.release();
            artAdapter = null;
        }
        if (haloAdapter != null) {
            haloAdapter.release();
            haloAdapter = null;
        }
        if (portraitBAdapter != null) {
            portraitBAdapter.release();
            portraitBAdapter = null;
        }
        if (portraitMAdapter != null) {
            portraitMAdapter.release();
            portraitMAdapter = null;
        }
        if (seasideAdapter != null) {
            seasideAdapter.release();
            seasideAdapter = null;
        }
        if (foodieAdapter != null) {
            foodieAdapter.release();
            foodieAdapter = null;
        }
        if (stillLifeAdapter != null) {
            stillLifeAdapter.release();
            stillLifeAdapter = null;
        }
        if (architectureAdapter != null) {
            architectureAdapter.release();
            architectureAdapter = null;
        }
        if (outsideVAdapter != null) {
            outsideVAdapter.release();
            outsideVAdapter = null;
        }
        if (seasonAdapter != null) {
            seasonAdapter.release();
            seasonAdapter = null;
        }
        if (outsideRAdapter != null) {
            outsideRAdapter.release();
            outsideRAdapter = null;
        }
        if (blackWhiteAdapter != null) {
            blackWhiteAdapter.release();
            blackWhiteAdapter = null;
        }
        if (lifeAdapter != null) {
            lifeAdapter.release();
            lifeAdapter = null;
        }
        if (filterAdapters != null) {
            filterAdapters.clear();
            filterAdapters = null;
        }
        if (natureAdapter != null) {
            natureAdapter.release();
            natureAdapter = null;
        }
        if (qualityAdapter != null) {
            qualityAdapter.release();
            qualityAdapter = null;
        }
        if (polaroidAdapter != null) {
            polaroidAdapter.release();
            polaroidAdapter = null;
        }
        if (blackWhite2Adapter != null) {
            blackWhite2Adapter.release();
            blackWhite2Adapter = null;
        }
        if (delicacyAdapter != null) {
            delicacyAdapter.release();
            delicacyAdapter = null;
        }
        if (fantasticAdapter != null) {
            fantasticAdapter.release();
            fantasticAdapter = null;
        }
        if (filmAdapter != null) {
            filmAdapter.release();
            filmAdapter = null;
        }
        if (retro2Adapter != null) {
            retro2Adapter.release();
            retro2Adapter = null;
        }
    }

    /**
     * Same steps as initFantasticAdapter, for the Film group under FilterMode.Film.
     */
    public void initFilmAdapter() {
        prepareFilterPreview();
        (filmAdapter = new FilmAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        filmAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Film, filmAdapter);
        }
        if (currentMode == FilterMode.Film) {
            filmAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(filmAdapter);
    }

    /**
     * Runs initViews first, which binds the buttons and listeners, and then finds the scroll strip
     * and the labels. The labels are therefore still null during initViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        filterScroll = (HorizontalScrollView) rootView.findViewById(ViewIds.filterScroll);
        vintageLabel = (TextView) rootView.findViewById(ViewIds.vintageLabel);
        fruitLabel = (TextView) rootView.findViewById(ViewIds.fruitLabel);
        artLabel = (TextView) rootView.findViewById(ViewIds.artLabel);
        haloLabel = (TextView) rootView.findViewById(ViewIds.haloLabel);
        outsideRLabel = (TextView) rootView.findViewById(ViewIds.outsideRLabel);
        blackWhiteLabel = (TextView) rootView.findViewById(ViewIds.blackWhiteLabel);
        lifeLabel = (TextView) rootView.findViewById(ViewIds.lifeLabel);
        portraitBLabel = (TextView) rootView.findViewById(ViewIds.portraitBLabel);
        portraitMLabel = (TextView) rootView.findViewById(ViewIds.portraitMLabel);
        seasideLabel = (TextView) rootView.findViewById(ViewIds.seasideLabel);
        foodieLabel = (TextView) rootView.findViewById(ViewIds.foodieLabel);
        stillLifeLabel = (TextView) rootView.findViewById(ViewIds.stillLifeLabel);
        architectureLabel = (TextView) rootView.findViewById(ViewIds.architectureLabel);
        outsideVLabel = (TextView) rootView.findViewById(ViewIds.outsideVLabel);
        seasonLabel = (TextView) rootView.findViewById(ViewIds.seasonLabel);
        natureLabel = (TextView) rootView.findViewById(ViewIds.natureLabel);
        qualityLabel = (TextView) rootView.findViewById(ViewIds.qualityLabel);
        polaroidLabel = (TextView) rootView.findViewById(ViewIds.polaroidLabel);
        blackWhite2Label = (TextView) rootView.findViewById(ViewIds.blackWhite2Label);
        delicacyLabel = (TextView) rootView.findViewById(ViewIds.delicacyLabel);
        fantasticLabel = (TextView) rootView.findViewById(ViewIds.fantasticLabel);
        filmLabel = (TextView) rootView.findViewById(ViewIds.filmLabel);
        retro2Label = (TextView) rootView.findViewById(ViewIds.retro2Label);
    }

    /**
     * Reopens the group whose flag is set, checking the four built-in groups first and then the
     * shop groups in a fixed order, and scrolls the strip to that group's button. Only the first
     * flag found set is used, and any exception is swallowed.
     */
    public void restoreSelectedFilter() {
        try {
            if (vintageSelected) {
                // The flag is cleared before the click because the group's handler returns early
                // while it is true; the handler's selectX sets it again.
                vintageSelected = false;
                if (vintageButton != null) {
                    vintageButton.performClick();
                    // scrollTo with the button's left edge puts the button at the start of the
                    // strip; HorizontalScrollView clamps the offset near the end.
                    filterScroll.scrollTo(vintageButton.getLeft(), 0);
                }
            } else if (fruitSelected) {
                fruitSelected = false;
                if (fruitButton != null) {
                    fruitButton.performClick();
                    filterScroll.scrollTo(fruitButton.getLeft(), 0);
                }
            } else if (artSelected) {
                artSelected = false;
                if (artButton != null) {
                    artButton.performClick();
                    filterScroll.scrollTo(artButton.getLeft(), 0);
                }
            } else if (haloSelected) {
                haloSelected = false;
                if (haloButton != null) {
                    haloButton.performClick();
                    filterScroll.scrollTo(haloButton.getLeft(), 0);
                }
            } else if (outsideRSelected) {
                outsideRSelected = false;
                if (outsideRButton != null) {
                    outsideRButton.performClick();
                    filterScroll.scrollTo(outsideRButton.getLeft(), 0);
                }
            } else if (blackWhiteSelected) {
                blackWhiteSelected = false;
                if (blackWhiteButton != null) {
                    blackWhiteButton.performClick();
                    filterScroll.scrollTo(blackWhiteButton.getLeft(), 0);
                }
            } else if (lifeSelected) {
                lifeSelected = false;
                if (lifeButton != null) {
                    lifeButton.performClick();
                    filterScroll.scrollTo(lifeButton.getLeft(), 0);
                }
            } else if (portraitBSelected) {
                portraitBSelected = false;
                if (portraitBButton != null) {
                    portraitBButton.performClick();
                    filterScroll.scrollTo(portraitBButton.getLeft(), 0);
                }
            } else if (portraitMSelected) {
                portraitMSelected = false;
                if (portraitMButton != null) {
                    portraitMButton.performClick();
                    filterScroll.scrollTo(portraitMButton.getLeft(), 0);
                }
            } else if (seasideSelected) {
                seasideSelected = false;
                if (seasideButton != null) {
                    seasideButton.performClick();
                    filterScroll.scrollTo(seasideButton.getLeft(), 0);
                }
            } else if (foodieSelected) {
                foodieSelected = false;
                if (foodieButton != null) {
                    foodieButton.performClick();
                    filterScroll.scrollTo(foodieButton.getLeft(), 0);
                }
            } else if (stillLifeSelected) {
                stillLifeSelected = false;
                if (stillLifeButton != null) {
                    stillLifeButton.performClick();
                    filterScroll.scrollTo(stillLifeButton.getLeft(), 0);
                }
            } else if (architectureSelected) {
                architectureSelected = false;
                if (architectureButton != null) {
                    architectureButton.performClick();
                    filterScroll.scrollTo(architectureButton.getLeft(), 0);
                }
            } else if (outsideVSelected) {
                outsideVSelected = false;
                if (outsideVButton != null) {
                    outsideVButton.performClick();
                    filterScroll.scrollTo(outsideVButton.getLeft(), 0);
                }
            } else if (seasonSelected) {
                seasonSelected = false;
                if (seasonButton != null) {
                    seasonButton.performClick();
                    filterScroll.scrollTo(seasonButton.getLeft(), 0);
                }
            } else if (natureSelected) {
                natureSelected = false;
                if (natureButton != null) {
                    natureButton.performClick();
                    filterScroll.scrollTo(natureButton.getLeft(), 0);
                }
            } else if (qualitySelected) {
                qualitySelected = false;
                if (qualityButton != null) {
                    qualityButton.performClick();
                    filterScroll.scrollTo(qualityButton.getLeft(), 0);
                }
            } else if (polaroidSelected) {
                polaroidSelected = false;
                if (polaroidButton != null) {
                    polaroidButton.performClick();
                    filterScroll.scrollTo(polaroidButton.getLeft(), 0);
                }
            } else if (blackWhite2Selected) {
                blackWhite2Selected = false;
                if (blackWhite2Button != null) {
                    blackWhite2Button.performClick();
                    filterScroll.scrollTo(blackWhite2Button.getLeft(), 0);
                }
            } else if (delicacySelected) {
                delicacySelected = false;
                if (delicacyButton != null) {
                    delicacyButton.performClick();
                    filterScroll.scrollTo(delicacyButton.getLeft(), 0);
                }
            } else if (fantasticSelected) {
                fantasticSelected = false;
                if (fantasticButton != null) {
                    fantasticButton.performClick();
                    filterScroll.scrollTo(fantasticButton.getLeft(), 0);
                }
            } else if (filmSelected) {
                filmSelected = false;
                if (filmButton != null) {
                    filmButton.performClick();
                    filterScroll.scrollTo(filmButton.getLeft(), 0);
                }
            } else if (retro2Selected) {
                retro2Selected = false;
                if (retro2Button != null) {
                    retro2Button.performClick();
                    filterScroll.scrollTo(retro2Button.getLeft(), 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the Seaside_a_1 mode.
     */
    @Override
    public void applyGrayLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Seaside_a_1 && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Seaside_a_1) {
            currentMode = FilterMode.Seaside_a_1;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_seaside_a_select_para, with seaside_a_1_ followed by the
        // lowercased filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Only request code 1, from openFilterStore, together with result code 1 applies a group. Null
     * data is ignored by applyFilterFromIntent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && 1 == requestCode) {
            applyFilterFromIntent(data);
        }
    }

    /**
     * Same steps as initFantasticAdapter, for the Foodie_a mode, with an extra log line first.
     */
    public void initFoodieAdapter() {
        ConfigFlags.logMessage(TAG, "初始化foodie_a");
        prepareFilterPreview();
        (foodieAdapter = new FoodieAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        foodieAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Foodie_a, foodieAdapter);
        }
        if (currentMode == FilterMode.Foodie_a) {
            foodieAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(foodieAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 6 and the Foodie group, whose notifyPair value
     * is FoodieA.
     */
    public void bindFoodieButton() {
        try {
            (foodieButton = (FrameLayout) rootView.findViewById(ViewIds.foodieButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(6))) {
                        return;
                    }
                    if (foodieSelected) {
                        return;
                    }
                    selectFoodie();
                    initFoodieAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "FoodieA");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as initFantasticAdapter, except that FilterProcessAdapter takes the preview image
     * through setPreviewView and the position through setSelectedPosition.
     */
    public void initFruitAdapter() {
        prepareFilterPreview();
        (fruitAdapter = new FilterProcessAdapter(getContext(), previewBitmap, this)).setPreviewView(activity.previewImage);
        fruitAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Fruit, fruitAdapter);
        }
        if (currentMode == FilterMode.Fruit) {
            fruitAdapter.setSelectedPosition(currentIndex);
        }
        filterList.setAdapter(fruitAdapter);
    }

    /**
     * Reports a failure by broadcasting edit error to this app's own package. filterReceiver turns
     * that into a toast and, one second later, a dismissed dialog and a full resetFilterState. An
     * attached activity is required.
     */
    public void showFilterError() {
        Intent errorBroadcast = new Intent("edit error");
        errorBroadcast.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(errorBroadcast);
    }

    /**
     * Same steps as initFantasticAdapter, for the Halo group, which opens only after its zip is on
     * disk.
     */
    public void initHaloAdapter() {
        prepareFilterPreview();
        (haloAdapter = new HaloFilterAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        haloAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Halo, haloAdapter);
        }
        if (currentMode == FilterMode.Halo) {
            haloAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(haloAdapter);
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Life_1.
     */
    public void initLifeAdapter() {
        prepareFilterPreview();
        (lifeAdapter = new LifeAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        lifeAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Life_1, lifeAdapter);
        }
        if (currentMode == FilterMode.Life_1) {
            lifeAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(lifeAdapter);
    }

    /**
     * Registers filterReceiver on the activity for the three actions. From API 26 on it passes
     * RECEIVER_NOT_EXPORTED, so only broadcasts sent from within the app reach it. onDestroy
     * unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("all_download_successful");
        filter.addAction("edit error");
        filter.addAction("filter_apply");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(filterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(filterReceiver, filter);
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 2 and the Life group.
     */
    public void bindLifeButton() {
        try {
            (lifeButton = (FrameLayout) rootView.findViewById(ViewIds.lifeButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(2))) {
                        return;
                    }
                    if (lifeSelected) {
                        return;
                    }
                    selectLife();
                    initLifeAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Life");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles a Halo thumbnail tap, where the filter arrives as a ready BitmapDrawable. It follows
     * the same repeat, reset and position-0 rules as the LUT callbacks, but renders the drawable
     * synchronously, shows it at once and keeps it as filteredBitmap. A missing bitmap rect or a
     * failed allocation leads to showFilterError.
     */
    @Override
    public void applyDrawableFilter(BitmapDrawable drawable, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Halo && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Halo) {
            currentMode = FilterMode.Halo;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        boolean selectError = true;
        // The rect's width and height set the result's size, so the result only matches the
        // rectangle the view reports, not the source. applyFilterAlpha and MaskApplyTask map it
        // back onto the source size.
        RectF bitmapRect = activity.imageViewTouch.getBitmapRect();
        if (bitmapRect != null) {
            Bitmap bmp = createFilterBitmap(drawable, (int) bitmapRect.width(), (int) bitmapRect.height());
            selectError = (bmp == null);
            if (bmp != null) {
                filteredBitmap = bmp;
                activity.imageViewTouch.setImageBitmap(bmp);
                displayBitmap = filteredBitmap;
                showFilterPreview();
                scrollFilterList(filterPosition);
                // Halo has no variant exemption, so any successful render requires unlock.
                needsUnlock = true;
            }
        }
        if (selectError) {
            showFilterError();
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 11 and the Nature group.
     */
    public void bindNatureButton() {
        try {
            (natureButton = (FrameLayout) rootView.findViewById(ViewIds.natureButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(11))) {
                        return;
                    }
                    if (natureSelected) {
                        return;
                    }
                    selectNature();
                    initNatureAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Nature");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the BlackWhite mode.
     */
    @Override
    public void applyNegativeLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.BlackWhite && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.BlackWhite) {
            currentMode = FilterMode.BlackWhite;
        }
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_blackwhite_select_para, with blackwhite_ followed by the
        // lowercased filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Nature.
     */
    public void initNatureAdapter() {
        prepareFilterPreview();
        (natureAdapter = new NatureAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        natureAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Nature, natureAdapter);
        }
        if (currentMode == FilterMode.Nature) {
            natureAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(natureAdapter);
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Outside_r.
     */
    public void initOutsideRAdapter() {
        prepareFilterPreview();
        (outsideRAdapter = new OutsideRAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        outsideRAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Outside_r, outsideRAdapter);
        }
        if (currentMode == FilterMode.Outside_r) {
            outsideRAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(outsideRAdapter);
    }

    /**
     * Same steps as applyContrastLut, under the Outside_v mode.
     */
    @Override
    public void applyPosterizeLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Outside_v && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Outside_v) {
            currentMode = FilterMode.Outside_v;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_outside_v_select_para, with outside_v_ followed by the lowercased
        // filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Inflates only when rootView is null. onDestroyView nulls it, so a recreated view is inflated
     * afresh. The loading dialog is made once and kept when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.fragmentFilterList, container, false);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        return rootView;
    }

    /**
     * Same wiring as bindFantasticButton, for item 0 and the Outside R group.
     */
    public void bindOutsideRButton() {
        try {
            (outsideRButton = (FrameLayout) rootView.findViewById(ViewIds.outsideRButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(0))) {
                        return;
                    }
                    if (outsideRSelected) {
                        return;
                    }
                    selectOutsideR();
                    initOutsideRAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "OutsideR");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and recycles the fragment's own bitmaps.
     * getActivity() must still return the activity at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(filterReceiver);
        recycleBitmaps();
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Outside_v.
     */
    public void initOutsideVAdapter() {
        prepareFilterPreview();
        (outsideVAdapter = new OutsideVAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        outsideVAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Outside_v, outsideVAdapter);
        }
        if (currentMode == FilterMode.Outside_v) {
            outsideVAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(outsideVAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 9 and the Outside V group.
     */
    public void bindOutsideVButton() {
        try {
            (outsideVButton = (FrameLayout) rootView.findViewById(ViewIds.outsideVButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(9))) {
                        return;
                    }
                    if (outsideVSelected) {
                        return;
                    }
                    selectOutsideV();
                    initOutsideVAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "OutsideV");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Nulls the fragment's references to views of the destroyed layout. Selection flags, adapters
     * and bitmaps are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) rootView = null;
        if (storeButton != null) storeButton = null;
        if (filterScroll != null) filterScroll = null;
        if (filterPanel != null) filterPanel = null;
        if (resetButton != null) resetButton = null;
        if (filterList != null) filterList = null;
        if (vintageButton != null) vintageButton = null;
        if (artButton != null) artButton = null;
        if (fruitButton != null) fruitButton = null;
        if (haloButton != null) haloButton = null;
        if (vintageLabel != null) vintageLabel = null;
        if (fruitLabel != null) fruitLabel = null;
        if (artLabel != null) artLabel = null;
        if (haloLabel != null) haloLabel = null;
        if (outsideRLabel != null) outsideRLabel = null;
        if (blackWhiteLabel != null) blackWhiteLabel = null;
        if (lifeLabel != null) lifeLabel = null;
        if (portraitBLabel != null) portraitBLabel = null;
        if (portraitMLabel != null) portraitMLabel = null;
        if (seasideLabel != null) seasideLabel = null;
        if (foodieLabel != null) foodieLabel = null;
        if (stillLifeLabel != null) stillLifeLabel = null;
        if (architectureLabel != null) architectureLabel = null;
        if (outsideVLabel != null) outsideVLabel = null;
        if (seasonLabel != null) seasonLabel = null;
        if (portraitBButton != null) portraitBButton = null;
        if (portraitMButton != null) portraitMButton = null;
        if (foodieButton != null) foodieButton = null;
        if (seasideButton != null) seasideButton = null;
        if (stillLifeButton != null) stillLifeButton = null;
        if (architectureButton != null) architectureButton = null;
        if (outsideVButton != null) outsideVButton = null;
        if (seasonButton != null) seasonButton = null;
        if (outsideRButton != null) outsideRButton = null;
        if (blackWhiteButton != null) blackWhiteButton = null;
        if (lifeButton != null) lifeButton = null;
        if (artDownloadBadge != null) artDownloadBadge = null;
        if (haloDownloadBadge != null) haloDownloadBadge = null;
        if (scrollTarget != null) scrollTarget = null;
        if (natureButton != null) natureButton = null;
        if (qualityButton != null) qualityButton = null;
        if (polaroidButton != null) polaroidButton = null;
        if (natureLabel != null) natureLabel = null;
        if (qualityLabel != null) qualityLabel = null;
        if (polaroidLabel != null) polaroidLabel = null;
        if (blackWhite2Button != null) blackWhite2Button = null;
        if (delicacyButton != null) delicacyButton = null;
        if (fantasticButton != null) fantasticButton = null;
        if (filmButton != null) filmButton = null;
        if (retro2Button != null) retro2Button = null;
        if (blackWhite2Label != null) blackWhite2Label = null;
        if (delicacyLabel != null) delicacyLabel = null;
        if (fantasticLabel != null) fantasticLabel = null;
        if (filmLabel != null) filmLabel = null;
        if (retro2Label != null) retro2Label = null;
    }

    /**
     * Same wiring as bindFantasticButton, for item 13 and the Polaroid group.
     */
    public void bindPolaroidButton() {
        try {
            (polaroidButton = (FrameLayout) rootView.findViewById(ViewIds.polaroidButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(13))) {
                        return;
                    }
                    if (polaroidSelected) {
                        return;
                    }
                    selectPolaroid();
                    initPolaroidAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Polaroid");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the Foodie_a mode.
     */
    @Override
    public void applyToneLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Foodie_a && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Foodie_a) {
            currentMode = FilterMode.Foodie_a;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_foodie_a_select_para, with foodie_a_ followed by the lowercased
        // filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Polaroid.
     */
    public void initPolaroidAdapter() {
        prepareFilterPreview();
        (polaroidAdapter = new PolaroidAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        polaroidAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Polaroid, polaroidAdapter);
        }
        if (currentMode == FilterMode.Polaroid) {
            polaroidAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(polaroidAdapter);
    }

    /**
     * Commits the edit or routes it to the unlock step, and returns needsUnlock as it stands after
     * the checks below. When needsUnlock is still true, nothing is committed: under
     * ChannelChecker.isVariantK, PromoDialogs.showRewardDialog gets displayBitmap, and otherwise
     * show_prime_view is broadcast to this package. When it is false, an untouched source only
     * resets, and any other result goes through MaskApplyTask.
     */
    public boolean isFilterUnlocked() {
        try {
            // For isVariantK any of three preference flags clears the requirement. For other
            // packages only is_remove_ad or is_prime_month clears it, or isVariantN being true.
            if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)
                        || PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("watch_ad_success", false)) {
                    needsUnlock = false;
                    // watch_ad_success is written back as false, so one success clears the
                    // requirement for one commit.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                    needsUnlock = false;
                }
                if (ChannelChecker.isVariantN(getActivity().getPackageName())) {
                    needsUnlock = false;
                }
            }
            if (needsUnlock) {
                if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                    PromoDialogs.showRewardDialog(getActivity(), displayBitmap);
                } else {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                }
            } else if (displayBitmap == activity.sourceBitmap) {
                resetFilterState();
            } else {
                maskTask = new MaskApplyTask();
                maskTask.execute(displayBitmap);
            }
            // true means the result has not been committed yet.
            return needsUnlock;
        } catch (Exception e) {
            if (displayBitmap == activity.sourceBitmap) {
                resetFilterState();
            } else {
                maskTask = new MaskApplyTask();
                maskTask.execute(displayBitmap);
            }
            // On any exception the unlock step is skipped and the commit goes ahead as if it were
            // not required, returning false.
            return false;
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Portrait_b.
     */
    public void initPortraitBAdapter() {
        prepareFilterPreview();
        (portraitBAdapter = new PortraitBAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        portraitBAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Portrait_b, portraitBAdapter);
        }
        if (currentMode == FilterMode.Portrait_b) {
            portraitBAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(portraitBAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 3 and the Portrait B group.
     */
    public void bindPortraitBButton() {
        try {
            (portraitBButton = (FrameLayout) rootView.findViewById(ViewIds.portraitBButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(3))) {
                        return;
                    }
                    if (portraitBSelected) {
                        return;
                    }
                    selectPortraitB();
                    initPortraitBAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "PortraitB");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Portrait_m.
     */
    public void initPortraitMAdapter() {
        prepareFilterPreview();
        (portraitMAdapter = new PortraitMAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        portraitMAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Portrait_m, portraitMAdapter);
        }
        if (currentMode == FilterMode.Portrait_m) {
            portraitMAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(portraitMAdapter);
    }

    /**
     * Ends a filter session. It first shows again the sticker, text and tag layers that
     * loadSourceImage hid, if they have children, and the clipboard frame if loadSourceImage
     * recorded it as visible. It then drops the results, returns the mode and index to None and
     * -1, cancels running tasks, clears and releases adapters, hides the slider and restores the
     * editor's normal views. Each half swallows its own exceptions, so a failure in the first
     * still lets the second run.
     */
    public void resetFilterState() {
        try {
            StickerView stickerView = activity.stickerView;
            if (stickerView != null && stickerView.getStickerCount() > 0) {
                activity.stickerView.setVisibility(View.VISIBLE);
            }
            FrameLayout textLayout = activity.overlayContainer;
            if (textLayout != null && textLayout.getChildCount() > 0) {
                activity.overlayContainer.setVisibility(View.VISIBLE);
            }
            FrameLayout tagLayout = activity.tagStickerView;
            if (tagLayout != null && tagLayout.getChildCount() > 0) {
                activity.tagStickerView.setVisibility(View.VISIBLE);
            }
            if (activity.clipboardFrameVisible) {
                activity.clipboardFrameView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        try {
            recycleBitmap(previewBitmap);
            // displayBitmap, filteredBitmap and the overlay are dropped without recycling.
            // filteredBitmap or the overlay may be the very bitmap just handed to the activity
            // through applyEditedBitmap.
            displayBitmap = null;
            filteredBitmap = null;
            overlayBitmap = null;
            overlayCanvas = null;
            currentMode = FilterMode.None;
            currentIndex = -1;
            if (filterPanel != null) {
                filterPanel.setVisibility(View.GONE);
            }
            // A cancelled AsyncTask does not run onPostExecute, so a result that arrives late
            // cannot bring a filtered image back after the reset.
            if (photoFilterTask != null) {
                photoFilterTask.cancel(true);
                photoFilterTask = null;
            }
            if (processorTask != null) {
                processorTask.cancel(true);
                processorTask = null;
            }
            if (lutTask != null) {
                lutTask.cancel(true);
                lutTask = null;
            }
            // Highlights are cleared before releaseFilterAdapters below releases and nulls the
            // same adapters.
            releaseAdapters();
            hideFilterPanel();
            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }
            releaseFilterAdapters();
            // Puts the source back in the image view and returns the pager to its 70 dp height.
            resetEditorViews();
        } catch (Exception e) {
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 4 and the Portrait M group.
     */
    public void bindPortraitMButton() {
        try {
            (portraitMButton = (FrameLayout) rootView.findViewById(ViewIds.portraitMButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(4))) {
                        return;
                    }
                    if (portraitMSelected) {
                        return;
                    }
                    selectPortraitM();
                    initPortraitMAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "PortraitM");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles a Fruit thumbnail tap with an ImageFilter supplied by the adapter. It follows the
     * same repeat, reset and position-0 rules, then ProcessorFilterTask runs the filter on a copy
     * of the source. Unlock is not required when ChannelChecker.isVariantH is true for the
     * package.
     */
    @Override
    public void applyProcessorFilter(ImageFilter filter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Fruit && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Fruit) {
            currentMode = FilterMode.Fruit;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_fruit_select_para, with fruit_ followed by the lowercased filter
        // name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        processorTask = new ProcessorFilterTask(filter);
        processorTask.execute(filterPosition);
        scrollFilterList(filterPosition);
        if (ChannelChecker.isVariantH(getActivity().getPackageName())) {
            needsUnlock = false;
        } else {
            needsUnlock = true;
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 12 and the Quality group.
     */
    public void bindQualityButton() {
        try {
            (qualityButton = (FrameLayout) rootView.findViewById(ViewIds.qualityButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(12))) {
                        return;
                    }
                    if (qualitySelected) {
                        return;
                    }
                    selectQuality();
                    initQualityAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Quality");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Quality.
     */
    public void initQualityAdapter() {
        prepareFilterPreview();
        (qualityAdapter = new QualityFilterProvider(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        qualityAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Quality, qualityAdapter);
        }
        if (currentMode == FilterMode.Quality) {
            qualityAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(qualityAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 18 and the Retro2 group.
     */
    public void bindRetro2Button() {
        try {
            (retro2Button = (FrameLayout) rootView.findViewById(ViewIds.retro2Button))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(18))) {
                        return;
                    }
                    if (retro2Selected) {
                        return;
                    }
                    selectRetro2();
                    initRetro2Adapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Retro2");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the Portrait_b mode.
     */
    @Override
    public void applyBlueLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Portrait_b && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Portrait_b) {
            currentMode = FilterMode.Portrait_b;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_portrait_b_select_para, with portrait_b_ followed by the
        // lowercased filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Retro2.
     */
    public void initRetro2Adapter() {
        prepareFilterPreview();
        (retro2Adapter = new RetroFilterProvider(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        retro2Adapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Retro2, retro2Adapter);
        }
        if (currentMode == FilterMode.Retro2) {
            retro2Adapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(retro2Adapter);
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Seaside_a_1.
     */
    public void initSeasideAdapter() {
        prepareFilterPreview();
        (seasideAdapter = new SeasideFilterProvider(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        seasideAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Seaside_a_1, seasideAdapter);
        }
        if (currentMode == FilterMode.Seaside_a_1) {
            seasideAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(seasideAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 5 and the Seaside group, whose notifyPair value
     * is SeasideA.
     */
    public void bindSeasideButton() {
        try {
            (seasideButton = (FrameLayout) rootView.findViewById(ViewIds.seasideButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(5))) {
                        return;
                    }
                    if (seasideSelected) {
                        return;
                    }
                    selectSeaside();
                    initSeasideAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "SeasideA");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Renders the drawable, stretched to width by height, into a new bitmap. An opacity of -1 is
     * PixelFormat.OPAQUE, so an opaque drawable gets RGB_565 and any other gets ARGB_4444, both
     * two bytes per pixel. A failed allocation, such as a zero size or running out of memory,
     * returns null, which both callers treat as an error.
     */
    public Bitmap createFilterBitmap(Drawable drawable, int width, int height) {
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same wiring as bindFantasticButton, for item 10 and the Season group.
     */
    public void bindSeasonButton() {
        try {
            (seasonButton = (FrameLayout) rootView.findViewById(ViewIds.seasonButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(10))) {
                        return;
                    }
                    if (seasonSelected) {
                        return;
                    }
                    selectSeason();
                    initSeasonAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Season");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Season.
     */
    public void initSeasonAdapter() {
        prepareFilterPreview();
        (seasonAdapter = new SeasonFilterProvider(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        seasonAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Season, seasonAdapter);
        }
        if (currentMode == FilterMode.Season) {
            seasonAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(seasonAdapter);
    }

    /**
     * Same steps as applyContrastLut, under the Life_1 mode.
     */
    @Override
    public void applyGlowLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Life_1 && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Life_1) {
            currentMode = FilterMode.Life_1;
        }
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_life_select_para, with life_1_ followed by the lowercased filter
        // name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Stilllife_c.
     */
    public void initStillLifeAdapter() {
        prepareFilterPreview();
        (stillLifeAdapter = new StillLifeFilterProvider(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        stillLifeAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Stilllife_c, stillLifeAdapter);
        }
        if (currentMode == FilterMode.Stilllife_c) {
            stillLifeAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(stillLifeAdapter);
    }

    /**
     * Handles a Vintage thumbnail tap, where only the position and name are passed; the position
     * itself is the filter type that PhotoFilterTask hands to PhotoProcessing.filterPhoto. It
     * follows the same repeat, reset and position-0 rules. Unlock is not required when
     * ChannelChecker.isVariantB is true.
     */
    @Override
    public void applyFilterByIndex(int filterPosition, String filterName) {
        if (currentMode == FilterMode.Vintage && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Vintage) {
            currentMode = FilterMode.Vintage;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_vintage_select_para, with vintage_ followed by the lowercased
        // filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        photoFilterTask = new PhotoFilterTask();
        photoFilterTask.execute(filterPosition);
        scrollFilterList(filterPosition);
        if (ChannelChecker.isVariantB(getActivity().getPackageName())) {
            needsUnlock = false;
        } else {
            needsUnlock = true;
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 7 and the Still Life group, whose notifyPair
     * value is StilllifeC.
     */
    public void bindStillLifeButton() {
        try {
            (stillLifeButton = (FrameLayout) rootView.findViewById(ViewIds.stillLifeButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(7))) {
                        return;
                    }
                    if (stillLifeSelected) {
                        return;
                    }
                    selectStillLife();
                    initStillLifeAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "StilllifeC");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the Polaroid mode.
     */
    @Override
    public void applyInvertLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Polaroid && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Polaroid) {
            currentMode = FilterMode.Polaroid;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_polaroid_select_para, with polaroid_ followed by the lowercased
        // filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, except that ProcessedFilterAdapter uses
     * setIndicatorImage, setIndicatorContainer and setSelectedPosition.
     */
    public void initVintageAdapter() {
        prepareFilterPreview();
        (vintageAdapter = new ProcessedFilterAdapter(getContext(), previewBitmap, this)).setIndicatorImage(activity.previewImage);
        vintageAdapter.setIndicatorContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Vintage, vintageAdapter);
        }
        if (currentMode == FilterMode.Vintage) {
            vintageAdapter.setSelectedPosition(currentIndex);
        }
        filterList.setAdapter(vintageAdapter);
    }

    /**
     * Same steps as applyContrastLut, under the Retro2 mode. An out-of-memory error while
     * starting the task is swallowed, and the scroll and unlock flag are still set.
     */
    @Override
    public void applyKeyLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Retro2 && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Retro2) {
            currentMode = FilterMode.Retro2;
        }
        currentIndex = filterPosition;
        resetProgress();
        // saveFilterChoice has no case for Retro2, so the key is null and the value is retro2_
        // followed by the lowercased name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        try {
            lutTask = new LutFilterTask();
            lutTask.execute(lutFilter);
        } catch (OutOfMemoryError oom) {
        }
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Makes previewBitmap from the source unless a live one already exists. The bound is twice 46
     * dp wide by twice 60 dp high, and an image within both limits is copied at full size.
     * Otherwise a landscape image is scaled to the bound's height and any other image to its
     * width. Example at density 3: the bound is 276 by 360, a 4000 by 3000 photo scales by 0.12 to
     * 480 by 360, and a 3000 by 4000 one scales by 0.092 to 276 by 368.
     */
    public void prepareFilterPreview() {
        try {
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                return;
            }
            boolean failed = true;
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                int srcWidth = sourceBitmap.getWidth();
                int srcHeight = sourceBitmap.getHeight();
                boolean isLandscape = srcWidth > srcHeight;
                DisplayMetrics res = getResources().getDisplayMetrics();
                // applyDimension returns a float that is truncated before doubling. At density
                // 2.625, for example, the width is 120 times 2, or 240, and the height is 157
                // times 2, or 314.
                int targetWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, res)) * 2;
                int targetHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, res)) * 2;
                float scale;
                if (srcWidth <= targetWidth && srcHeight <= targetHeight) {
                    scale = 1.0f;
                } else {
                    // The result can exceed the bound in the other dimension, as the 480-wide
                    // example above shows.
                    scale = isLandscape ? (targetHeight * 1.0f) / srcHeight : (targetWidth * 1.0f) / srcWidth;
                }
                try {
                    // A scale of 1 or more also falls back to a plain copy. Example: a 300 by 100
                    // strip exceeds the 276 width at density 3, but its height scale of 360 / 100
                    // = 3.6 is not below 1, so it is copied unscaled.
                    if (scale < 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        // The true flag filters the downscale, which smooths it.
                        previewBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                    } else {
                        // copy returns a separate mutable bitmap, so recycling previewBitmap later
                        // leaves the source untouched.
                        previewBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    }
                    failed = false;
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            // failed stays true when the source is missing or recycled or when the scaled copy
            // could not be made.
            if (failed) {
                showFilterError();
            }
        } catch (Exception | OutOfMemoryError e) {
            showFilterError();
        }
    }

    /**
     * Same steps as applyKeyLut, under the Blackwhite2 mode.
     */
    @Override
    public void applyLightLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Blackwhite2 && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Blackwhite2) {
            currentMode = FilterMode.Blackwhite2;
        }
        currentIndex = filterPosition;
        resetProgress();
        // saveFilterChoice has no case for Blackwhite2, so the key is null and the value is
        // blackwhite2_ followed by the name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        try {
            lutTask = new LutFilterTask();
            lutTask.execute(lutFilter);
        } catch (OutOfMemoryError oom) {
        }
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Maps the shop result's apply_filter extra to a shop group button, clicks it and scrolls the
     * strip to it immediately, without the delay that scrollToFilterButton uses. An unknown key,
     * or a button not yet bound, leaves nothing to click.
     */
    public void applyFilterFromIntent(Intent intent) {
        if (intent != null) {
            String filterKey = intent.getStringExtra("apply_filter");
            ConfigFlags.logMessage(TAG, "接受到的 apply_filter：" + filterKey);
            FrameLayout target = null;
            if ("outside_r".equals(filterKey)) {
                target = outsideRButton;
            } else if ("blackwhite".equals(filterKey)) {
                target = blackWhiteButton;
            } else if ("life_1".equals(filterKey)) {
                target = lifeButton;
            } else if ("portrait_b".equals(filterKey)) {
                target = portraitBButton;
            } else if ("portrait_m".equals(filterKey)) {
                target = portraitMButton;
            } else if ("seaside_a_1".equals(filterKey)) {
                target = seasideButton;
            } else if ("foodie_a".equals(filterKey)) {
                target = foodieButton;
            } else if ("stilllife_c".equals(filterKey)) {
                target = stillLifeButton;
            } else if ("architecture_m".equals(filterKey)) {
                target = architectureButton;
            } else if ("outside_v".equals(filterKey)) {
                target = outsideVButton;
            } else if ("season".equals(filterKey)) {
                target = seasonButton;
            } else if ("nature".equals(filterKey)) {
                target = natureButton;
            } else if ("quality".equals(filterKey)) {
                target = qualityButton;
            } else if ("polaroid".equals(filterKey)) {
                target = polaroidButton;
            } else if ("blackwhite_2".equals(filterKey)) {
                target = blackWhite2Button;
            } else if ("delicacy".equals(filterKey)) {
                target = delicacyButton;
            } else if ("fantastic".equals(filterKey)) {
                target = fantasticButton;
            } else if ("film".equals(filterKey)) {
                target = filmButton;
            } else if ("retro_2".equals(filterKey)) {
                target = retro2Button;
            }
            if (target != null) {
                target.performClick();
                if (filterScroll != null) {
                    filterScroll.scrollTo(target.getLeft(), 0);
                }
            }
        }
    }

    /**
     * Same steps as applyKeyLut, under the Delicacy mode.
     */
    @Override
    public void applyMosaicLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Delicacy && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Delicacy) {
            currentMode = FilterMode.Delicacy;
        }
        currentIndex = filterPosition;
        resetProgress();
        // saveFilterChoice has no case for Delicacy, so the key is null and the value is delicacy_
        // followed by the name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        try {
            lutTask = new LutFilterTask();
            lutTask.execute(lutFilter);
        } catch (OutOfMemoryError oom) {
        }
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as applyContrastLut, under the Season mode.
     */
    @Override
    public void applyMonoLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Season && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Season) {
            currentMode = FilterMode.Season;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_season_select_para, with season_ followed by the lowercased filter
        // name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Uses the same key-to-button mapping as applyFilterFromIntent, but keeps the match in
     * scrollTarget and posts the scroll 200 ms later on the window's decor view. It handles
     * pendingFilterKey from loadSourceImage and the filter_apply broadcast. A null or unknown key
     * clears scrollTarget and does nothing else.
     */
    public void scrollToFilterButton(String filterKey) {
        scrollTarget = null;
        if ("outside_r".equals(filterKey)) {
            scrollTarget = outsideRButton;
        } else if ("blackwhite".equals(filterKey)) {
            scrollTarget = blackWhiteButton;
        } else if ("life_1".equals(filterKey)) {
            scrollTarget = lifeButton;
        } else if ("portrait_b".equals(filterKey)) {
            scrollTarget = portraitBButton;
        } else if ("portrait_m".equals(filterKey)) {
            scrollTarget = portraitMButton;
        } else if ("seaside_a_1".equals(filterKey)) {
            scrollTarget = seasideButton;
        } else if ("foodie_a".equals(filterKey)) {
            scrollTarget = foodieButton;
        } else if ("stilllife_c".equals(filterKey)) {
            scrollTarget = stillLifeButton;
        } else if ("architecture_m".equals(filterKey)) {
            scrollTarget = architectureButton;
        } else if ("outside_v".equals(filterKey)) {
            scrollTarget = outsideVButton;
        } else if ("season".equals(filterKey)) {
            scrollTarget = seasonButton;
        } else if ("nature".equals(filterKey)) {
            scrollTarget = natureButton;
        } else if ("quality".equals(filterKey)) {
            scrollTarget = qualityButton;
        } else if ("polaroid".equals(filterKey)) {
            scrollTarget = polaroidButton;
        } else if ("blackwhite_2".equals(filterKey)) {
            scrollTarget = blackWhite2Button;
        } else if ("delicacy".equals(filterKey)) {
            scrollTarget = delicacyButton;
        } else if ("fantastic".equals(filterKey)) {
            scrollTarget = fantasticButton;
        } else if ("film".equals(filterKey)) {
            scrollTarget = filmButton;
        } else if ("retro_2".equals(filterKey)) {
            scrollTarget = retro2Button;
        }
        if (scrollTarget != null) {
            scrollTarget.performClick();
            // The button is captured in a final local so the delayed scroll still has it if
            // onDestroyView nulls scrollTarget first. filterScroll is checked again because it can
            // be nulled the same way.
            final FrameLayout target = scrollTarget;
            try {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (filterScroll != null) {
                            filterScroll.scrollTo(target.getLeft(), 0);
                        }
                    }
                }, 200L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as applyKeyLut, under the Fantastic mode.
     */
    @Override
    public void applyOverlayLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Fantastic && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Fantastic) {
            currentMode = FilterMode.Fantastic;
        }
        currentIndex = filterPosition;
        resetProgress();
        // saveFilterChoice has no case for Fantastic, so the key is null and the value is
        // fantastic_ followed by the name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        try {
            lutTask = new LutFilterTask();
            lutTask.execute(lutFilter);
        } catch (OutOfMemoryError oom) {
        }
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Handles the four built-in group buttons, the store button and the reset button. Fruit and
     * Vintage first check their processor library. Art and Halo open when their zip is on disk,
     * start a download when the network is available, and otherwise show a toast. The four group
     * branches pass the group name to notifyPair unless they return early.
     */
    @Override
    public void onClick(View v) {
        if (v == fruitButton) {
            if (!isFilterAvailable(fruitButton)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.deviceNotSupported, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            if (fruitSelected) {
                return;
            }
            selectFruit();
            filterPanel.setVisibility(View.VISIBLE);
            initFruitAdapter();
            BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Fruit");
        } else if (v == artButton) {
            // Art opens only when its zip has already been extracted to disk. The analytics pair
            // at the end of this branch is sent whether the group opened, a download started or a
            // toast was shown.
            if (FileStorage.isArtFilterDownloaded(getContext().getApplicationContext())) {
                ConfigFlags.logMessage(TAG, "art滤镜已经下载");
                if (artSelected) {
                    return;
                }
                selectArt();
                filterPanel.setVisibility(View.VISIBLE);
                initArtAdapter();
            } else if (BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
                downloadArtFilters();
            } else if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Art");
        } else if (v == vintageButton) {
            if (!isFilterAvailable(vintageButton)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.deviceNotSupported, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            if (vintageSelected) {
                return;
            }
            selectVintage();
            filterPanel.setVisibility(View.VISIBLE);
            initVintageAdapter();
            BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Vintage");
        } else if (v == haloButton) {
            if (FileStorage.isHaloFilterDownloaded(getContext().getApplicationContext())) {
                ConfigFlags.logMessage(TAG, "halo滤镜已经下载");
                if (haloSelected) {
                    return;
                }
                selectHalo();
                filterPanel.setVisibility(View.VISIBLE);
                initHaloAdapter();
            } else if (BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
                downloadHaloFilters();
            } else if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Halo");
        } else if (v == storeButton) {
            openFilterStore();
            BitmapLoader.notifyPair(getContext(), "edit_fliter_filter_store", "Filter Store");
        } else if (v == resetButton) {
            if (filterPanel != null) {
                filterPanel.setVisibility(View.GONE);
            }
            releaseAdapters();
            if (filterAdapters != null && filterAdapters.size() > 1) {
                // Keys are collected during the loop and removed afterwards, so the map is not
                // changed while it is being iterated.
                ArrayList list = new ArrayList<>();
                for (Map.Entry<FilterMode, Releasable> entry : filterAdapters.entrySet()) {
                    FilterMode key = entry.getKey();
                    if (currentMode.equals(key)) {
                        Releasable releasable = entry.getValue();
                        list.add(key);
                        releasable.release();
                    }
                }
                if (filterAdapters != null) {
                    filterAdapters.removeAll(list);
                    list.clear();
                }
            }
            // The next initX call finds it recycled, and prepareFilterPreview builds a new one.
            recycleBitmap(previewBitmap);
        }
    }

    /**
     * Same steps as applyContrastLut, under the Nature mode.
     */
    @Override
    public void applyPastelLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Nature && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Nature) {
            currentMode = FilterMode.Nature;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_nature_select_para, with nature_ followed by the lowercased filter
        // name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Returns the activity to its non-filter layout: the source is on screen, sticker mode is 0,
     * the pager shows its first page and scaling is off. The mode bar, title and preview views are
     * hidden, and the pager goes back to 70 dp high from the 105 dp that loadSourceImage set.
     */
    protected void resetEditorViews() {
        BaseCommonActivity activity = this.activity;
        if (activity != null) {
            activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
            activity.stickerMode = 0;
            activity.customViewPager.setCurrentItem(0);
            activity.imageViewTouch.setScaleEnabled(false);
            activity.modeBar.setVisibility(View.GONE);
            activity.titleText.setText("");
            activity.previewImage.setVisibility(View.GONE);
            activity.previewImageView.setVisibility(View.GONE);
            activity.overlayLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) activity.customViewPager.getLayoutParams();
            pagerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            pagerParams.height = DensityUtil.dp2px(70.0f);
            activity.customViewPager.setLayoutParams(pagerParams);
        }
    }

    /**
     * Same steps as applyKeyLut, under the Film mode.
     */
    @Override
    public void applyQuadLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Film && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Film) {
            currentMode = FilterMode.Film;
        }
        currentIndex = filterPosition;
        resetProgress();
        // saveFilterChoice has no case for Film, so the key is null and the value is film_
        // followed by the name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        try {
            lutTask = new LutFilterTask();
            lutTask.execute(lutFilter);
        } catch (OutOfMemoryError oom) {
        }
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Architecture_m.
     */
    public void initArchitectureAdapter() {
        prepareFilterPreview();
        (architectureAdapter = new ArchitectureAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        architectureAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Architecture_m, architectureAdapter);
        }
        if (currentMode == FilterMode.Architecture_m) {
            architectureAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(architectureAdapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 8 and the Architecture group, whose notifyPair
     * value is ArchitectureM.
     */
    public void bindArchitectureButton() {
        try {
            (architectureButton = (FrameLayout) rootView.findViewById(ViewIds.architectureButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(8))) {
                        return;
                    }
                    if (architectureSelected) {
                        return;
                    }
                    selectArchitecture();
                    initArchitectureAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "ArchitectureM");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the activity's source again and makes it displayBitmap, which isFilterUnlocked treats
     * as nothing to commit. It also hides the slider, compare button and overlay and clears
     * needsUnlock. filteredBitmap is left as it was.
     */
    public void resetToOriginal() {
        BaseCommonActivity activity = this.activity;
        activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
        displayBitmap = this.activity.sourceBitmap;
        hideFilterPanel();
        ImageView compareButton = this.activity.compareButton;
        if (compareButton != null && compareButton.isShown()) {
            this.activity.compareButton.setVisibility(View.GONE);
        }
        FrameLayout overlayLayout = this.activity.overlayLayout;
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            this.activity.overlayLayout.setVisibility(View.GONE);
        }
        needsUnlock = false;
    }

    /**
     * Same steps as applyContrastLut, under the Architecture_m mode.
     */
    @Override
    public void applySepiaLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Architecture_m && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Architecture_m) {
            currentMode = FilterMode.Architecture_m;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_architecture_m_select_para, with architecture_m_ followed by the
        // lowercased filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFruitAdapter's variant, with FilterThumbAdapter using setPreviewView and
     * setSelectedPosition, registered under FilterMode.Art.
     */
    public void initArtAdapter() {
        prepareFilterPreview();
        (artAdapter = new FilterThumbAdapter(getContext(), previewBitmap, this)).setPreviewView(activity.previewImage);
        artAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Art, artAdapter);
        }
        if (currentMode == FilterMode.Art) {
            artAdapter.setSelectedPosition(currentIndex);
        }
        filterList.setAdapter(artAdapter);
    }

    /**
     * Opens a filter session. It hides the sticker, text and tag layers that have children, and
     * records whether the clipboard frame was visible before hiding it, so resetFilterState
     * restores exactly these. It then shows the source fitted to the screen, sets the pager to 105
     * dp, creates filterAdapters, opens a pending or remembered group and starts the scan that
     * builds maskPixels.
     */
    public void loadSourceImage() {
        boolean isError = false;
        try {
            StickerView stickerView = activity.stickerView;
            if (stickerView != null && stickerView.getStickerCount() > 0) {
                activity.stickerView.setVisibility(View.GONE);
            }
            FrameLayout textLayout = activity.overlayContainer;
            if (textLayout != null && textLayout.getChildCount() > 0) {
                activity.overlayContainer.setVisibility(View.GONE);
            }
            FrameLayout tagLayout = activity.tagStickerView;
            if (tagLayout != null && tagLayout.getChildCount() > 0) {
                activity.tagStickerView.setVisibility(View.GONE);
            }
            View brushView = activity.clipboardFrameView;
            if (brushView != null && brushView.getVisibility() == View.VISIBLE) {
                activity.clipboardFrameVisible = true;
                activity.clipboardFrameView.setVisibility(View.GONE);
            } else {
                activity.clipboardFrameVisible = false;
            }
        } catch (Exception e) {
        }
        hideEditorViews();
        if (activity != null) {
            activity.modeBar.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);
            FrameLayout frameLayout = activity.stickerContainer;
            ((LoadingDialog) loadingDialog).setParentView(frameLayout);
        }
        Bitmap mainBitmap = activity.sourceBitmap;
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            try {
                // Takes the activity's reference without copying, so the filters read the bitmap
                // the activity holds.
                sourceBitmap = activity.sourceBitmap;
            } catch (Exception | OutOfMemoryError e) {
                isError = true;
            }
        } else {
            isError = true;
        }
        if (isError) {
            showFilterError();
        }
        LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) activity.customViewPager.getLayoutParams();
        pagerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        pagerParams.height = DensityUtil.dp2px(105.0f);
        activity.customViewPager.setLayoutParams(pagerParams);
        // Has to exist before the groups opened below build their adapters; otherwise those
        // adapters would not be registered for the reset click.
        filterAdapters = new androidx.collection.ArrayMap<>();
        // Handled before restoreSelectedFilter. When the key opens a group, that group's flag is
        // the one restoreSelectedFilter then finds, so its button is clicked a second time and the
        // adapter is rebuilt. With the empty default, restoreSelectedFilter reopens the group that
        // was open last, or Fruit on the first session.
        scrollToFilterButton(pendingFilterKey);
        restoreSelectedFilter();
        // Records which source pixels are fully transparent so the result can keep them transparent.
        hasMask = false;
        // Runs off the UI thread and only reads sourceBitmap. A failure, including running out of
        // memory for the two int arrays, leaves hasMask false. Example: a 1000 by 1000 source
        // needs two arrays of 4,000,000 bytes each.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    boolean found = false;
                    int[] oldData = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(oldData, 0, sourceBitmap.getWidth(), 0, 0,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    for (int i = 0; i < sourceBitmap.getWidth() * sourceBitmap.getHeight(); i++) {
                        if (oldData[i] == 0) {
                            // hasMask becomes true after the loop if any such pixel was seen.
                            // MaskApplyTask only does its pixel pass when it is set.
                            found = true;
                            pixels[i] = 0;
                        } else {
                            pixels[i] = 0xFF000000;
                        }
                    }
                    // maskPixels is written before the volatile hasMask, so a thread that reads
                    // hasMask as true also sees the filled array.
                    maskPixels = pixels;
                    hasMask = found;
                } catch (Exception | OutOfMemoryError e) {
                    hasMask = false;
                }
            }
        }).start();
    }

    /**
     * Listener callback that only makes the compare button visible when it is not already shown.
     */
    @Override
    public void clearFilter() {
        ImageView compareButton = activity.compareButton;
        if (compareButton != null && !compareButton.isShown()) {
            activity.compareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.BlackWhite.
     */
    public void initBlackWhiteAdapter() {
        prepareFilterPreview();
        (blackWhiteAdapter = new BlackWhiteAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        blackWhiteAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.BlackWhite, blackWhiteAdapter);
        }
        if (currentMode == FilterMode.BlackWhite) {
            blackWhiteAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(blackWhiteAdapter);
    }

    /**
     * Sets the session's starting view state. The source becomes displayBitmap and is shown fitted
     * to the screen in both image views with scaling off, sticker mode is set to 2, and the
     * preview views, overlay and value label are hidden.
     */
    protected void hideEditorViews() {
        BaseCommonActivity activity = this.activity;
        Bitmap bitmap = displayBitmap = activity.sourceBitmap;
        activity.stickerMode = 2;
        activity.imageViewTouch.setImageBitmap(bitmap);
        ImageViewTouchBase mainImage = this.activity.imageViewTouch;
        ImageViewTouchBase.DisplayType type = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN;
        mainImage.setDisplayType(type);
        this.activity.imageViewTouch.setScaleEnabled(false);
        this.activity.previewImageView.setImageBitmap(this.activity.sourceBitmap);
        this.activity.previewImageView.setDisplayType(type);
        this.activity.previewImageView.setScaleEnabled(false);
        this.activity.previewImageView.setVisibility(View.GONE);
        this.activity.previewImage.setVisibility(View.GONE);
        this.activity.overlayLayout.setVisibility(View.GONE);
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as applyContrastLut, under the Quality mode.
     */
    @Override
    public void applyUnsharpLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Quality && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Quality) {
            currentMode = FilterMode.Quality;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        // Reported under filter_quality_select_para, with quality_ followed by the lowercased
        // filter name.
        resetProgress();
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as applyContrastLut, under the Stilllife_c mode.
     */
    @Override
    public void applyUltraLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Stilllife_c && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Stilllife_c) {
            currentMode = FilterMode.Stilllife_c;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        // Reported under filter_stilllife_c_select_para, with stilllife_c_ followed by the
        // lowercased filter name.
        resetProgress();
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same wiring as bindFantasticButton, for item 14 and the Black White 2 group.
     */
    public void bindBlackWhite2Button() {
        try {
            (blackWhite2Button = (FrameLayout) rootView.findViewById(ViewIds.blackWhite2Button))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(14))) {
                        return;
                    }
                    if (blackWhite2Selected) {
                        return;
                    }
                    selectBlackWhite2();
                    initBlackWhite2Adapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Blackwhite2");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Blackwhite2.
     */
    public void initBlackWhite2Adapter() {
        prepareFilterPreview();
        (blackWhite2Adapter = new BlackWhite2Adapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        blackWhite2Adapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Blackwhite2, blackWhite2Adapter);
        }
        if (currentMode == FilterMode.Blackwhite2) {
            blackWhite2Adapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(blackWhite2Adapter);
    }

    /**
     * Same wiring as bindFantasticButton, for item 1 and the Black White group.
     */
    public void bindBlackWhiteButton() {
        try {
            (blackWhiteButton = (FrameLayout) rootView.findViewById(ViewIds.blackWhiteButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(1))) {
                        return;
                    }
                    if (blackWhiteSelected) {
                        return;
                    }
                    selectBlackWhite();
                    initBlackWhiteAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "BlackWhite");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Art counterpart of applyDrawableFilter. The drawable is rendered at the image's on-screen
     * size and shown at once, and the choice is reported under Art's own key. Unlock is not
     * required when ChannelChecker.isVariantN is true.
     */
    @Override
    public void applyDrawableEffect(BitmapDrawable drawable, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Art && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Art) {
            currentMode = FilterMode.Art;
        }
        ConfigFlags.logMessage(TAG, "mCurrentFilterMode: " + currentMode);
        currentIndex = filterPosition;
        resetProgress();
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        boolean selectError = true;
        RectF bitmapRect = activity.imageViewTouch.getBitmapRect();
        if (bitmapRect != null) {
            Bitmap bmp = createFilterBitmap(drawable, (int) bitmapRect.width(), (int) bitmapRect.height());
            if (bmp != null) {
                filteredBitmap = bmp;
                activity.imageViewTouch.setImageBitmap(bmp);
                displayBitmap = filteredBitmap;
                showFilterPreview();
                scrollFilterList(filterPosition);
                if (ChannelChecker.isVariantN(getActivity().getPackageName())) {
                    needsUnlock = false;
                } else {
                    needsUnlock = true;
                }
                // selectError is cleared only after a bitmap was made and shown; a missing rect or
                // a failed allocation leaves it set.
                selectError = false;
            }
        }
        if (selectError) {
            showFilterError();
        }
    }

    /**
     * Same wiring as bindFantasticButton, for item 15 and the Delicacy group.
     */
    public void bindDelicacyButton() {
        try {
            (delicacyButton = (FrameLayout) rootView.findViewById(ViewIds.delicacyButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FilterShopDownloader.download(getActivity(), FilterShopDownloader.filterItems.get(15))) {
                        return;
                    }
                    if (delicacySelected) {
                        return;
                    }
                    selectDelicacy();
                    initDelicacyAdapter();
                    filterPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.notifyPair(getContext(), "edit_fliter_select_set", "Delicacy");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as applyContrastLut, under the Outside_r mode.
     */
    @Override
    public void applyYellowLut(LutFilter lutFilter, int filterPosition, String filterName) {
        if (currentMode == FilterMode.Outside_r && currentIndex == filterPosition && filterPosition != 0) {
            toggleFilterPanel();
            return;
        }
        if (currentMode != FilterMode.Outside_r) {
            currentMode = FilterMode.Outside_r;
        }
        currentIndex = filterPosition;
        resetProgress();
        // Reported under filter_outside_r_select_para, with outside_r_ followed by the lowercased
        // filter name.
        saveFilterChoice(filterName);
        if (filterPosition == 0) {
            resetToOriginal();
            return;
        }
        lutTask = new LutFilterTask();
        lutTask.execute(lutFilter);
        scrollFilterList(filterPosition);
        needsUnlock = true;
    }

    /**
     * Same steps as initFantasticAdapter, registered under FilterMode.Delicacy.
     */
    public void initDelicacyAdapter() {
        prepareFilterPreview();
        (delicacyAdapter = new DelicacyAdapter(getContext(), previewBitmap, this)).setIndicator(activity.previewImage);
        delicacyAdapter.setContainer(activity.overlayLayout);
        androidx.collection.SimpleArrayMap adapters = filterAdapters;
        if (adapters != null) {
            adapters.put(FilterMode.Delicacy, delicacyAdapter);
        }
        if (currentMode == FilterMode.Delicacy) {
            delicacyAdapter.setSelectedIndex(currentIndex);
        }
        filterList.setAdapter(delicacyAdapter);
    }

    /**
     * Group of the last applied filter. None means no filter has been applied this session. Each
     * constant's declared name, lowercased, starts the value that saveFilterChoice reports.
     */
    private enum FilterMode {
        None,
        Vintage,
        Fruit,
        Art,
        Halo,
        Outside_r,
        BlackWhite,
        Life_1,
        Portrait_b,
        Portrait_m,
        Foodie_a,
        Seaside_a_1,
        Stilllife_c,
        Architecture_m,
        Outside_v,
        Season,
        Nature,
        Quality,
        Polaroid,
        Blackwhite2,
        Delicacy,
        Fantastic,
        Film,
        Retro2
    }

    /**
     * Vintage filter task. It copies the source on the worker thread, runs
     * PhotoProcessing.filterPhoto on the copy with the tapped position as the type, and on the UI
     * thread swaps the result into filteredBitmap and the view. A null result puts the source back
     * on screen and reports an error.
     */
    private final class PhotoFilterTask extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap sourceCopy;

        @Override
        protected Bitmap doInBackground(Integer... types) {
            // The position from applyFilterByIndex; it is never 0 here, because position 0 returns
            // earlier.
            int type = types[0];
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    // A mutable copy, so the native call works on its own bitmap rather than the
                    // shared source.
                    sourceCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    return null;
                }
            }
            try {
                return PhotoProcessing.filterPhoto(sourceCopy, type);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Both onCancelled forms dismiss the dialog, because a cancelled task skips onPostExecute,
         * where the dialog is otherwise dismissed.
         */
        @Override
        @TargetApi(11)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            dismissLoadingDialog();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                dismissLoadingDialog();
                if (result == null) {
                    activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
                    showFilterError();
                    return;
                }
                // The previous result is recycled before it is replaced, and the view and
                // displayBitmap move to the new one.
                recycleBitmap(filteredBitmap);
                filteredBitmap = result;
                activity.imageViewTouch.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterPreview();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoadingDialog();
        }
    }

    /**
     * Fruit filter task. It follows the same flow as PhotoFilterTask, but the work is
     * ImageFilter.processFilter on a copy of the source, and a null filter takes the error path.
     */
    private final class ProcessorFilterTask extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap sourceCopy;
        private ImageFilter processor;

        public ProcessorFilterTask(ImageFilter filterProcessor) {
            processor = filterProcessor;
        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            integers[0].intValue();
            if (processor == null) {
                return null;
            }
            recycleBitmap(sourceCopy);
            Bitmap bitmap;
            try {
                // sourceBitmap is not checked first here; a missing source throws on this line and
                // the task returns null.
                bitmap = sourceCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            try {
                return processor.processFilter(bitmap);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                dismissLoadingDialog();
                if (result == null) {
                    activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
                    showFilterError();
                    return;
                }
                recycleBitmap(filteredBitmap);
                filteredBitmap = result;
                activity.imageViewTouch.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterPreview();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
    }

    /**
     * Runs LutFilter.apply on the source itself rather than a copy and hands the result to the UI
     * thread like the other tasks. A null LUT, a missing or recycled source, or a thrown exception
     * yields null and the error path.
     */
    private final class LutFilterTask extends AsyncTask<LutFilter, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(LutFilter... luts) {
            LutFilter lutFilter = luts[0];
            if (lutFilter == null) {
                return null;
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    return lutFilter.apply(sourceBitmap);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                dismissLoadingDialog();
                if (result == null) {
                    activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
                    showFilterError();
                    return;
                }
                recycleBitmap(filteredBitmap);
                filteredBitmap = result;
                activity.imageViewTouch.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterPreview();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
    }

    /**
     * Last step before commit. When hasMask is set, it rebuilds displayBitmap so that every pixel
     * whose mapped source pixel was 0 becomes 0 again, with the loading dialog shown meanwhile. It
     * then gives displayBitmap to activity.applyEditedBitmap and ends the session with
     * resetFilterState.
     */
    private final class MaskApplyTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            if (hasMask) {
                try {
                    // oldData receives the masked output, while newData holds the current result's
                    // pixels.
                    int[] oldData = new int[displayBitmap.getWidth() * displayBitmap.getHeight()];
                    int[] newData = new int[displayBitmap.getWidth() * displayBitmap.getHeight()];
                    displayBitmap.getPixels(newData, 0, displayBitmap.getWidth(), 0, 0,
                            displayBitmap.getWidth(), displayBitmap.getHeight());
                    int dw = displayBitmap.getWidth();
                    int dh = displayBitmap.getHeight();
                    int sw = sourceBitmap.getWidth();
                    int sh = sourceBitmap.getHeight();
                    for (int i = 0; i < dw * dh; i++) {
                        // Maps each result pixel to the source pixel it covers, since the result
                        // may be drawn at on-screen size.
                        int m = (int) ((long) (i / dw) * sh / dh) * sw + (int) ((long) (i % dw) * sw / dw);
                        // Example: a 200 by 100 result over a 400 by 200 source. i = 250 is row 1,
                        // column 50, which maps to source row 2, column 100, so m = 2 * 400 + 100
                        // = 900. The long casts keep row times sh and column times sw from
                        // overflowing int.
                        if (maskPixels[m] == 0) {
                            oldData[i] = 0;
                        } else {
                            oldData[i] = newData[i];
                        }
                    }
                    // The masked pixels go into a new ARGB_8888 bitmap that replaces
                    // displayBitmap; the previous bitmap, still set on the image view, is left as
                    // it is.
                    Bitmap lastBitmap = Bitmap.createBitmap(oldData, 0, displayBitmap.getWidth(),
                            displayBitmap.getWidth(), displayBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    displayBitmap = lastBitmap;
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            // TRUE is returned even when the pixel pass failed, so the commit below still runs
            // with whatever displayBitmap holds.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            try {
                // The dialog was shown in onPreExecute only when hasMask was set.
                if (hasMask) {
                    dismissLoadingDialog();
                }
                // Clearing the flag makes later commits in the same session skip the pixel pass
                // until loadSourceImage scans again.
                hasMask = false;
                if (b) {
                    // The result goes to the activity before resetFilterState drops this
                    // fragment's references to it.
                    activity.applyEditedBitmap(displayBitmap);
                    resetFilterState();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (hasMask) {
                showProgressDialog();
            }
        }
    }

    /**
     * On user drags, maps the bar's value to an alpha from 0 to 255 for applyFilterAlpha and shows
     * the raw value in progressText.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private float scale;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Changes made by code, such as resetProgress, only reset the label to
                // defaultProgress and leave the image untouched.
                if (!fromUser) {
                    if (progressText != null) {
                        progressText.setText(String.valueOf(defaultProgress));
                    }
                    return;
                }
                // scale is computed once, from the bar's max, on the first user change. With a max
                // of 100 it is 2.55, so a value of 40 becomes alpha 102 and a value of 100 becomes
                // the full 255.
                if (scale == 0.0f) {
                    scale = 255.0f / seekBar.getMax();
                }
                int newProgress = (int) (scale * progress);
                applyFilterAlpha(newProgress);
                if (progressText != null) {
                    // A pending fade is cancelled and any running one is stopped, so the label
                    // stays visible while the user drags.
                    progressText.removeCallbacks(hideProgressRunnable);
                    progressText.clearAnimation();
                    if (progressText.getVisibility() == View.GONE) {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    // The label shows the bar's value, not the alpha.
                    progressText.setText(String.valueOf(progress));
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        }

        /**
         * Posts hideProgressRunnable so the label fades half a second after the finger lifts.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressText != null) {
                progressText.postDelayed(hideProgressRunnable, 500L);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}
