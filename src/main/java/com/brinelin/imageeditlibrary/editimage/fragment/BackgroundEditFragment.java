/*
 * Drives a bottom panel that picks a background for EditImageActivity's sticker. Tapping a tab
 * swaps one horizontal RecyclerView between four adapters, and three of those tabs first need an
 * image pack downloaded as a zip. Each pick sets either selectedColor or replacedBitmap and flips
 * isColorMode, then calls updateStickerState with both seek bar values. A pick can be a color
 * swatch, a color from ColorPickerDialog, a color of 0, a photo path or an image thumbnail. Those
 * three fields and the two bars are the state every path shares, and moving either bar resends all
 * of it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.bramerel.clipboard.BackgroundResources;
import com.bramerel.clipboard.BackgroundSelectListener;
import com.bramerel.clipboard.BackgroundThumbnailAdapter;
import com.bramerel.clipboard.ColorSwatchAdapter;
import com.bramerel.clipboard.DownloadCallback;
import com.bramerel.clipboard.DownloadDialogHelper;
import com.bramerel.clipboard.StickerThumbnailAdapter;
import com.bramerel.clipboard.TextureThumbnailAdapter;
import com.bramerel.palette.ColorPickerDialog;

/**
 * Registers itself as the adapters' BackgroundSelectListener, as the click listener of the five
 * tab views and both buttons, and as the listener of both seek bars. User actions therefore arrive
 * in onOptionSelected, onImageSelected, onClick or onProgressChanged.
 */
public class BackgroundEditFragment extends Fragment implements View.OnClickListener, BackgroundSelectListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Tab containers are compared by identity in onClick. Each has a matching label TextView whose
     * background drawable marks which tab is selected.
     */
    public FrameLayout secondTab;
    public FrameLayout fourthTab;
    public FrameLayout firstTab;
    public FrameLayout thirdTab;
    public FrameLayout fifthTab;
    public ImageView cancelButton;
    public ImageView confirmButton;
    /**
     * A new dialog is built on every option of type 1, and only the latest instance is kept here.
     */
    public ColorPickerDialog colorPickerDialog;
    /**
     * Each adapter is created lazily by its showXTab method and set back to null by
     * releaseAdapters, so any of them may be null. The refreshXAdapter methods assume it is not.
     */
    public ColorSwatchAdapter secondAdapter;
    public TextureThumbnailAdapter fourthAdapter;
    public StickerThumbnailAdapter thirdAdapter;
    public BackgroundThumbnailAdapter firstAdapter;
    private LinearLayout optionsPanel;
    private LinearLayout adjustPanel;
    private SeekBar primarySeekBar;
    private SeekBar secondarySeekBar;
    private TextView primaryValueText;
    private TextView secondaryValueText;
    private View rootView;
    private EditImageActivity editActivity;
    /**
     * Holds the last image chosen as a background. Switching to a color flips isColorMode but
     * leaves this bitmap in place, so it is still passed to updateStickerState and still copied
     * into the activity by option type 2.
     */
    private Bitmap replacedBitmap;

    /**
     * Built in onActivityCreated and reused for every file decode in onImageSelected.
     */
    private BitmapFactory.Options decodeOptions;

    private TextView secondTabText;
    private TextView fourthTabText;
    private TextView firstTabText;
    private TextView thirdTabText;
    private TextView fifthTabText;
    /**
     * Download badges are hidden once their pack is on disk and toggled by the download callbacks.
     * firstDownloadIcon follows pack type one, which is fetched from the fourth tab.
     * fourthDownloadIcon follows pack type four, which is fetched from the first tab.
     */
    private ImageView firstDownloadIcon;
    private ImageView fourthDownloadIcon;
    private ImageView thirdDownloadIcon;
    private RecyclerView clipboardList;
    private LinearLayoutManager listLayoutManager;
    /**
     * Until something is picked, updates carry color mode with white as the color.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Tells updateStickerState whether selectedColor or replacedBitmap is the current choice.
     * Every pick path sets it before pushing an update.
     */
    private boolean isColorMode = true;

    /**
     * ColorPickerDialog颜色设置回调事件
     */
    public ColorPickerDialog.ColorChangedListener paletteChangeListener = new ColorPickerDialog.ColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            // Switches to color mode with the color the dialog reports.
            try {
                isColorMode = true;
                selectedColor = color;

                // A primary bar at 0 is raised to 50, so a first pick starts from 50. That
                // setProgress already runs onProgressChanged, which calls updateStickerState. The
                // fields are set before it so that update carries the new choice, and in this case
                // the activity receives the same state twice.
                if (primarySeekBar.getProgress() == 0) {
                    primarySeekBar.setProgress(50);
                }
                if (secondarySeekBar.getProgress() == 0) {
                    secondarySeekBar.setProgress(0);
                }
                // Null until setEditActivity runs, and cleared again in onDestroyView and
                // onDestroy, so the update is skipped in those windows.
                if (editActivity != null)
                    editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
            } catch (Exception e) {
                // Any exception in this path ends in a generic error toast.
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Installs firstAdapter, creating it on first use, and resets its selection. It then gives
     * this tab's label the selected drawable for the running variant (A, L or default) and sets
     * the other four labels, the fifth included, to the normal drawable.
     */
    private void showFirstTab() {
        if (firstAdapter == null) {
            firstAdapter = new BackgroundThumbnailAdapter(requireContext(), this);
        }
        clipboardList.setAdapter(firstAdapter);
        refreshFirstAdapter();
        secondTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        fourthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        thirdTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        // The package name chooses which selected-tab drawable is used. The same three-way check
        // repeats in every showXTab.
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            firstTabText.setBackgroundResource(DrawableIds.tabSelectedVariantABackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            firstTabText.setBackgroundResource(DrawableIds.tabSelectedVariantLBackground);
        } else firstTabText.setBackgroundResource(DrawableIds.tabSelectedBackground);
        fifthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
    }

    /**
     * Same steps as showFirstTab for secondAdapter. This is the tab opened by default from
     * onActivityCreated.
     */
    private void showSecondTab() {
        if (secondAdapter == null) {
            secondAdapter = new ColorSwatchAdapter(requireContext(), this);
        }
        clipboardList.setAdapter(secondAdapter);
        refreshSecondAdapter();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            secondTabText.setBackgroundResource(DrawableIds.tabSelectedVariantABackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            secondTabText.setBackgroundResource(DrawableIds.tabSelectedVariantLBackground);
        } else secondTabText.setBackgroundResource(DrawableIds.tabSelectedBackground);
        fourthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        thirdTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        firstTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        fifthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
    }

    /**
     * Same steps as showFirstTab for thirdAdapter.
     */
    private void showThirdTab() {
        if (thirdAdapter == null) {
            thirdAdapter = new StickerThumbnailAdapter(requireContext(), this);
        }
        clipboardList.setAdapter(thirdAdapter);
        refreshThirdAdapter();
        secondTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        fourthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            thirdTabText.setBackgroundResource(DrawableIds.tabSelectedVariantABackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            thirdTabText.setBackgroundResource(DrawableIds.tabSelectedVariantLBackground);
        } else thirdTabText.setBackgroundResource(DrawableIds.tabSelectedBackground);
        firstTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        fifthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
    }

    /**
     * Same steps as showFirstTab for fourthAdapter.
     */
    private void showFourthTab() {
        if (fourthAdapter == null) {
            fourthAdapter = new TextureThumbnailAdapter(requireContext(), this);
        }
        clipboardList.setAdapter(fourthAdapter);
        refreshFourthAdapter();
        secondTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            fourthTabText.setBackgroundResource(DrawableIds.tabSelectedVariantABackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            fourthTabText.setBackgroundResource(DrawableIds.tabSelectedVariantLBackground);
        } else fourthTabText.setBackgroundResource(DrawableIds.tabSelectedBackground);
        thirdTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        firstTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
        fifthTabText.setBackgroundResource(DrawableIds.tabNormalBackground);
    }

    /**
     * Fetches pack type four from URL index 2 into its directory. It is reached from the first tab
     * and opens the first tab when finished.
     */
    private void downloadFourthPack() {
        // Without a network, a toast is shown and nothing is downloaded. Failures of the toast
        // itself are ignored.
        if (!BitmapLoader.isNetworkAvailable(requireContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.noNetworkMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(
                requireContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[2],
                BackgroundResources.getBgTypeFourDir(requireContext().getApplicationContext()),
                "ByTypeFour.zip",
                BackgroundResources.NEW_FOLDER_NAMES[2],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        // The badge is hidden as soon as the download starts and shown again only
                        // on failure.
                        fourthDownloadIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        // isVisible() is false once the fragment is hidden or its view is no
                        // longer attached. A download that finishes after that point does not
                        // switch tabs.
                        if (!isVisible()) return;
                        showFirstTab();
                    }

                    @Override
                    public void onDownloadFailed() {
                        fourthDownloadIcon.setVisibility(View.VISIBLE);
                    }
                },
                getActivity()
        );
    }

    /**
     * Pack type three, from URL index 1. It is reached from the third tab and reopens the third
     * tab when finished.
     */
    private void downloadThirdPack() {
        if (!BitmapLoader.isNetworkAvailable(requireContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.noNetworkMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(
                requireContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[1],
                BackgroundResources.getBgTypeThreeDir(requireContext().getApplicationContext()),
                "ByTypeThree.zip",
                BackgroundResources.NEW_FOLDER_NAMES[1],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        thirdDownloadIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        if (!isVisible()) return;
                        showThirdTab();
                    }

                    @Override
                    public void onDownloadFailed() {
                        thirdDownloadIcon.setVisibility(View.VISIBLE);
                    }
                },
                getActivity()
        );
    }

    /**
     * Pack type one, from URL index 0. It is reached from the fourth tab and opens the fourth tab
     * when finished.
     */
    private void downloadFirstPack() {
        if (!BitmapLoader.isNetworkAvailable(requireContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.noNetworkMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(
                requireContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[0],
                BackgroundResources.getBgTypeOneDir(requireContext().getApplicationContext()),
                "ByTypeOne.zip",
                BackgroundResources.NEW_FOLDER_NAMES[0],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        firstDownloadIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        if (!isVisible()) return;
                        showFourthTab();
                    }

                    @Override
                    public void onDownloadFailed() {
                        firstDownloadIcon.setVisibility(View.VISIBLE);
                    }
                },
                getActivity()
        );
    }

    /**
     * Needs thirdAdapter to exist. Its only caller is showThirdTab, which creates the adapter
     * first.
     */
    protected void refreshThirdAdapter() {
        thirdAdapter.resetSelection();
    }

    /**
     * Needs fourthAdapter to exist. Its only caller is showFourthTab, which creates the adapter
     * first.
     */
    protected void refreshFourthAdapter() {
        fourthAdapter.resetSelection();
    }

    /**
     * Releases every adapter that has been built and clears its reference, so the next showXTab
     * builds a fresh one. A second call does nothing because each step is null-guarded.
     */
    public void releaseAdapters() {
        if (secondAdapter != null) {
            secondAdapter.release();
            secondAdapter = null;
        }
        if (fourthAdapter != null) {
            fourthAdapter.release();
            fourthAdapter = null;
        }
        if (thirdAdapter != null) {
            thirdAdapter.release();
            thirdAdapter = null;
        }
        if (firstAdapter != null) {
            firstAdapter.release();
            firstAdapter = null;
        }
    }

    /**
     * Zeroing a bar that was not already 0 fires onProgressChanged, which pushes the zeroed values
     * to the activity and rewrites the labels. The null guards cover calls made before the view
     * exists.
     */
    public void resetSeekBars() {
        if (primarySeekBar != null) primarySeekBar.setProgress(0);
        if (secondarySeekBar != null) secondarySeekBar.setProgress(0);
    }

    /**
     * A changed value reaches updateStickerState through onProgressChanged, the same way a drag
     * does.
     */
    public void setPrimaryProgress(int progress) {
        if (primarySeekBar != null) primarySeekBar.setProgress(progress);
    }

    /**
     * Same path as setPrimaryProgress, for the secondary bar.
     */
    public void setSecondaryProgress(int progress) {
        if (secondarySeekBar != null) secondarySeekBar.setProgress(progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        secondTab = (FrameLayout) rootView.findViewById(ViewIds.secondTabId);
        fourthTab = (FrameLayout) rootView.findViewById(ViewIds.fourthTabId);
        firstTab = (FrameLayout) rootView.findViewById(ViewIds.firstTabId);
        thirdTab = (FrameLayout) rootView.findViewById(ViewIds.thirdTabId);
        fifthTab = (FrameLayout) rootView.findViewById(ViewIds.fifthTabId);
        secondTabText = (TextView) rootView.findViewById(ViewIds.secondTabTextId);
        fourthTabText = (TextView) rootView.findViewById(ViewIds.fourthTabTextId);
        firstTabText = (TextView) rootView.findViewById(ViewIds.firstTabTextId);
        thirdTabText = (TextView) rootView.findViewById(ViewIds.thirdTabTextId);
        fifthTabText = (TextView) rootView.findViewById(ViewIds.fifthTabTextId);
        firstDownloadIcon = (ImageView) rootView.findViewById(ViewIds.firstDownloadIconId);
        fourthDownloadIcon = (ImageView) rootView.findViewById(ViewIds.fourthDownloadIconId);
        thirdDownloadIcon = (ImageView) rootView.findViewById(ViewIds.thirdDownloadIconId);
        cancelButton = (ImageView) rootView.findViewById(ViewIds.cancelButtonId);
        confirmButton = (ImageView) rootView.findViewById(ViewIds.confirmButtonId);
        optionsPanel = (LinearLayout) rootView.findViewById(ViewIds.optionsPanelId);
        adjustPanel = (LinearLayout) rootView.findViewById(ViewIds.adjustPanelId);
        primarySeekBar = (SeekBar) rootView.findViewById(ViewIds.primarySeekBarId);
        // Progress is zeroed before this fragment becomes the listener. The reset therefore cannot
        // reach onProgressChanged, which reads primaryValueText before that view is looked up.
        primarySeekBar.setProgress(0);
        secondarySeekBar = (SeekBar) rootView.findViewById(ViewIds.secondarySeekBarId);
        secondarySeekBar.setProgress(0);
        primarySeekBar.setOnSeekBarChangeListener(this);
        secondarySeekBar.setOnSeekBarChangeListener(this);
        primaryValueText = (TextView) rootView.findViewById(ViewIds.primaryValueTextId);
        secondaryValueText = (TextView) rootView.findViewById(ViewIds.secondaryValueTextId);
        secondTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fifthTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clipboardList = (RecyclerView) rootView.findViewById(ViewIds.clipboardListId);
        // Horizontal list shared by all four adapters. scrollRecyclerTo scrolls it.
        listLayoutManager = new SpeedLinearLayoutManager(requireContext());
        listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        clipboardList.setLayoutManager(listLayoutManager);
        if (BackgroundResources.isBgTypeOneReady(requireContext().getApplicationContext())) {
            firstDownloadIcon.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeThreeReady(requireContext().getApplicationContext())) {
            thirdDownloadIcon.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeFourReady(requireContext().getApplicationContext())) {
            fourthDownloadIcon.setVisibility(View.GONE);
        }
        decodeOptions = new BitmapFactory.Options();
        // inSampleSize 1 decodes at full resolution. RGB_565 has no alpha channel, so every pixel
        // of a picked image decodes as opaque.
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565; // 比 ARGB_8888 节省 50% 内存
        // Goes through onClick to showSecondTab, which makes the color tab the starting tab. It
        // must come after the list and label setup above, since showSecondTab uses both.
        secondTab.performClick();

        optionsPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 消费掉事件，防止传递到底下的视图
            }
        });
    }

    /**
     * Must be called again after each view creation, because onDestroyView clears the reference.
     * Every updateStickerState call is skipped while it is null.
     */
    public void setEditActivity(EditImageActivity editActivity) {
        this.editActivity = editActivity;
    }

    /**
     * These panel helpers are null-guarded, so calls made before onActivityCreated looks up the
     * panels do nothing.
     */
    public void showAdjustPanel() {
        if (adjustPanel != null) adjustPanel.setVisibility(View.VISIBLE);
    }

    public void hideAdjustPanel() {
        if (adjustPanel != null) adjustPanel.setVisibility(View.GONE);
    }

    public void showOptionsPanel() {
        if (optionsPanel != null) optionsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates once and returns the cached root on later calls, until onDestroyView clears it.
     * Variant L gets the alternate layout. With a null parent, inflate does not apply the root
     * element's layout params.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            if (ChannelChecker.isVariantL(getActivity().getPackageName()))
                rootView = inflater.inflate(EditResourceIds.backgroundEditLayoutAlt, null);
            else rootView = inflater.inflate(EditResourceIds.backgroundEditLayout, null);

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Adapters are released only here, so they survive view recreation for as long as the
        // fragment instance lives.
        super.onDestroy();
        releaseAdapters();
        editActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Dropping rootView forces a fresh inflate on the next onCreateView. The fields that point
        // at the old views stay set until onActivityCreated reassigns them.
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (editActivity != null) editActivity = null;
    }

    @Override
    public void onOptionSelected(int type, String color) {
        if (type == 0) {
            // Variants A, C and L launch the system image picker from the host activity with
            // request code 20, so the result arrives in the activity's onActivityResult rather
            // than here. Other variants send a broadcast restricted to this package.
            if (ChannelChecker.isVariantA(getActivity().getPackageName()) || ChannelChecker.isVariantC(getActivity().getPackageName()) || ChannelChecker.isVariantL(getActivity().getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, 20);
            } else {
                Intent intent = new Intent("clipboard_replace_bg_photo");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        } else if (type == 1) {
            // Starts at white whatever selectedColor holds. editActivity is passed in, so it must
            // be set before this option is used.
            colorPickerDialog = new ColorPickerDialog(editActivity,
                    Color.WHITE);
            colorPickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // 移除可能存在的系统标题分割线
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            // The null check skips recoloring when no divider view is found.
            View divider = colorPickerDialog.findViewById(dividerId);
            if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
            colorPickerDialog.setOnColorChangedListener(paletteChangeListener);
            colorPickerDialog.setOptionEnabled(true);
            // The window size is set after show(): width is 305 dp converted by dpToPx and
            // rounded, with wrapped height, centered vertically. Back dismisses the dialog but an
            // outside touch does not. Exceptions here are ignored.
            try {
                colorPickerDialog.show();
                WindowManager.LayoutParams lp = colorPickerDialog.getWindow().getAttributes();
                lp.width = Math.round(DensityUtil.dpToPx(305.0F));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
                colorPickerDialog.setCancelable(true);
                colorPickerDialog.setCanceledOnTouchOutside(false);
                colorPickerDialog.getWindow().setAttributes(lp);
            } catch (Exception e) {

            }

        } else if (type == 2) {
            // Shows the activity's bottomPanel and its color picker view over a copy of
            // sourceBitmap, then closes this panel. It stores both bar values and the solid flag
            // in EditImageActivity's static fields and sets savedQuality to 0.
            try {
                editActivity.bottomPanel.setVisibility(View.VISIBLE);
                Bitmap absorbBitmap = BitmapUtil.copyBitmap(editActivity.sourceBitmap);
                editActivity.colorPickerView.setAbsorbBitmap(absorbBitmap);
                editActivity.colorPickerView.setVisibility(View.VISIBLE);
                // Runs onClick's confirm branch, which hides bottomPanelContainer.
                confirmButton.performClick();
                EditImageActivity.stickerBorderWidth = primarySeekBar.getProgress();
                EditImageActivity.stickerCornerRadius = secondarySeekBar.getProgress();
                EditImageActivity.stickerSolidColor = true;
                EditImageActivity.savedQuality = 0;
                // copy makes a new mutable bitmap, so sourceBitmap no longer shares pixels with
                // replacedBitmap. With no image picked, sourceBitmap is left unchanged.
                if (replacedBitmap != null)
                    editActivity.sourceBitmap = Bitmap.createBitmap(replacedBitmap.copy(replacedBitmap.getConfig(), true));
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
            }
        } else if (type == 3) {
            try {
                isColorMode = true;
                // 0 is the fully transparent ARGB value, the same as Color.TRANSPARENT.
                selectedColor = 0;

                if (primarySeekBar.getProgress() == 0) {
                    primarySeekBar.setProgress(50);
                }
                if (secondarySeekBar.getProgress() == 0) {
                    secondarySeekBar.setProgress(0);
                }
                if (editActivity != null)
                    editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // color arrives as hex without the leading '#'. For example, "FF0000" parses to
                // opaque red 0xFFFF0000, and an eight-digit value puts alpha first. An unparsable
                // string throws IllegalArgumentException, which lands in the error toast below.
                int mColorUnified = Color.parseColor("#" + color);
                isColorMode = true;
                selectedColor = mColorUnified;

                if (primarySeekBar.getProgress() == 0) {
                    primarySeekBar.setProgress(50);
                }
                if (secondarySeekBar.getProgress() == 0) {
                    secondarySeekBar.setProgress(0);
                }
                if (editActivity != null)
                    editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onImageSelected(int position, String imagePath) {
        try {
            scrollRecyclerTo(position);
            // decodeFile returns null for a file it cannot decode. That leaves replacedBitmap null
            // while isColorMode is false.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
            isColorMode = false;
            replacedBitmap = bitmap;

            if (primarySeekBar.getProgress() == 0) {
                primarySeekBar.setProgress(50);
            }
            if (secondarySeekBar.getProgress() == 0) {
                secondarySeekBar.setProgress(0);
            }
            if (editActivity != null)
                editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
        } catch (Exception e) {
            ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String savedPath = prefs.getString("clipboard_replace_bg_photo_path", null);
        if (savedPath != null) {
            try {
                // Every built adapter drops its highlighted item, because the background now comes
                // from this photo rather than from a list entry.
                if (secondAdapter != null) secondAdapter.clearSelection();
                if (fourthAdapter != null) fourthAdapter.clearSelection();
                if (thirdAdapter != null) thirdAdapter.clearSelection();
                if (firstAdapter != null) firstAdapter.clearSelection();
                // The bitmap is loaded on a worker thread and applied through the main looper,
                // because the seek bars are views and must be changed on the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapLoader.loadScaledBitmap(getActivity(), savedPath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Same mode switch and seek bar defaults as onImageSelected.
                                isColorMode = false;
                                replacedBitmap = bitmap;

                                if (primarySeekBar.getProgress() == 0) {
                                    primarySeekBar.setProgress(50);
                                }
                                if (secondarySeekBar.getProgress() == 0) {
                                    secondarySeekBar.setProgress(0);
                                }
                                if (editActivity != null)
                                    editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);

                            }
                        });
                    }
                });
                thread.start();
            } catch (Exception | OutOfMemoryError ignored) {
            }
            // The key is cleared right after the load starts, not when it finishes, so a later
            // resume does not load the same photo again. putString with null removes the key.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().
                    putString("clipboard_replace_bg_photo_path", null).apply();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == secondTab) {
            showSecondTab();
        } else if (v == fourthTab) {
            // The fourth tab is gated on pack type one and the first tab on pack type four, each
            // with the matching download method.
            if (BackgroundResources.isBgTypeOneReady(requireContext().getApplicationContext())) {
                showFourthTab();
            } else {
                downloadFirstPack();
            }
        } else if (v == thirdTab) {
            if (BackgroundResources.isBgTypeThreeReady(requireContext().getApplicationContext())) {
                showThirdTab();
            } else {
                downloadThirdPack();
            }
        } else if (v == firstTab) {
            if (BackgroundResources.isBgTypeFourReady(requireContext().getApplicationContext())) {
                showFirstTab();
            } else {
                downloadFourthPack();
            }
        } else if (v == cancelButton) {
            if (editActivity != null) {
                editActivity.bottomPanelContainer.setVisibility(View.GONE);
            }
        } else if (v == confirmButton) {
            if (editActivity != null) {
                editActivity.bottomPanelContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar == primarySeekBar) {
            if (editActivity != null)
                editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
        } else if (seekBar == secondarySeekBar) {
            if (editActivity != null)
                editActivity.updateStickerState(primarySeekBar.getProgress(), secondarySeekBar.getProgress(), isColorMode, selectedColor, replacedBitmap);
        }
        // The primary label shows the raw value. The secondary label shows a third of the progress
        // using integer division, so 50 shows as 16.
        primaryValueText.setText("" + primarySeekBar.getProgress());
        secondaryValueText.setText("" + secondarySeekBar.getProgress() / 3);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * clipboardList is only looked up in onActivityCreated, so this works only after that call.
     */
    protected void scrollRecyclerTo(int position) {
        RecyclerScrollHelper.scrollToNeighbor(clipboardList, position);
    }

    /**
     * Its only caller is showFirstTab, which creates firstAdapter first.
     */
    protected void refreshFirstAdapter() {
        firstAdapter.resetSelection();
    }

    /**
     * Its only caller is showSecondTab, which creates secondAdapter first.
     */
    protected void refreshSecondAdapter() {
        secondAdapter.resetSelection();
    }

    /**
     * Clears the picked item of every tab that has its list built (EditImageActivity, before a
     * tool result is added as a sticker).
     */
    public void clearCurrentSelection() {
        // Uses resetSelection, the same call each showXTab makes when its tab opens, while
        // onResume uses clearSelection.
        if (firstAdapter != null) firstAdapter.resetSelection();
        if (secondAdapter != null) secondAdapter.resetSelection();
        if (thirdAdapter != null) thirdAdapter.resetSelection();
        if (fourthAdapter != null) fourthAdapter.resetSelection();
    }
}
