/*
 * Drives a panel of background choices for the host ClipboardActivity. Four of its five tabs swap
 * one horizontal RecyclerView between a colour-swatch adapter and three thumbnail adapters, and
 * the three thumbnail sets are fetched as zip downloads the first time they are needed; the fifth
 * tab opens a separate shape screen. Adapters report picks back through BackgroundSelectListener.
 * Colour and image picks, colour-dialog results and SeekBar moves update shared state (colorMode,
 * selectedColor, backgroundBitmap), then push both SeekBar values with that state to
 * activity.updateStickerAttributes. Photos chosen elsewhere arrive by path, through
 * loadBackgroundImage or a preference key read in onResume, and are decoded off the main thread
 * before the same push. Views exist only after onActivityCreated, and attribute pushes need
 * setClipboardActivity first.
 */
package com.bramerel.clipboard;

import android.content.Intent;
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
import android.view.Window;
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
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bramerel.palette.ColorPickerDialog;

public class ClipboardFragment2 extends Fragment implements View.OnClickListener, BackgroundSelectListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Single list shared by all four tab adapters; switching tabs swaps its adapter, not the view.
     */
    private RecyclerView itemList;

    /**
     * Image last chosen. Colour picks switch colorMode to true without clearing this field, and
     * every attribute push passes it along whatever the mode.
     */
    private Bitmap backgroundBitmap;
    /**
     * Colour used while colorMode is true. It starts at -1, which is opaque white as an ARGB int.
     * Position 3 sets it to 0.
     */
    private int selectedColor = -1;
    /**
     * Used only by onImageSelected. It is filled in onActivityCreated, so a thumbnail pick before
     * then decodes with null options.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * Inflated once in onCreateView and returned again while non-null; onDestroyView clears it so
     * the next onCreateView inflates a fresh view.
     */
    private View rootView;
    private TextView widthLabel;
    public ImageView firstActionView;
    public ImageView secondActionView;
    private TextView progressLabel;
    public FrameLayout tabShape;
    private SeekBar progressSeekBar;
    /**
     * Each badge marks a set that is not on disk yet. It is hidden when that set's download starts
     * and shown again if the download fails.
     */
    private ImageView typeOneBadge;

    private ImageView typeFourBadge;
    private ImageView typeThreeBadge;
    /**
     * Once visible, this layout consumes every touch (see onActivityCreated); showTouchBlockLayout
     * is what makes it visible.
     */
    private LinearLayout touchBlockLayout;
    private LinearLayout optionsLayout;

    private LinearLayoutManager listLayoutManager;
    /**
     * Receives every attribute push. It is set through setClipboardActivity and nulled in both
     * onDestroyView and onDestroy, which is why most uses check it first.
     */
    private ClipboardActivity activity;

    private TextView tabTextPlain;
    private TextView tabTextOne;
    private TextView tabTextFour;
    private TextView tabTextThree;
    private TextView tabTextShape;

    /**
     * True while selectedColor applies and false while backgroundBitmap applies. Image paths set
     * it to false and colour paths set it to true.
     */
    private boolean colorMode = true;
    private SeekBar widthSeekBar;
    /**
     * Built anew on each position-1 pick; the field holds only the most recent dialog.
     */
    public ColorPickerDialog colorDialog;

    public FrameLayout tabPlain;
    public FrameLayout tabTypeOne;
    public FrameLayout tabTypeFour;
    public FrameLayout tabTypeThree;

    public ColorSwatchAdapter plainAdapter;

    public TextureThumbnailAdapter typeOneAdapter;

    public StickerThumbnailAdapter typeThreeAdapter;

    public BackgroundThumbnailAdapter typeFourAdapter;
    /**
     * Receives the colour chosen in the position-1 dialog and applies it like a swatch pick. When
     * the first bar sits at 0 it is raised to 50. That setProgress call itself fires
     * onProgressChanged, which pushes once with the new colour already stored, and then the
     * explicit push below sends the same values again.
     */
    public ColorPickerDialog.ColorChangedListener colorChangeListener = new ColorPickerDialog.ColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            try {
                colorMode = true;
                selectedColor = color;
                if (progressSeekBar.getProgress() == 0) {
                    progressSeekBar.setProgress(50);
                }

                if (widthSeekBar.getProgress() == 0) {
                    widthSeekBar.setProgress(0);
                }

                if (activity != null) {
                    activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
                }

            } catch (Exception ex) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Attaches the type-four adapter, creating it on first use, and resets its selection. Only its
     * own label is highlighted; the other labels, the shape label included, get the unselected
     * drawable.
     */
    private void showTypeFourTab() {
        if (typeFourAdapter == null) {
            typeFourAdapter = new BackgroundThumbnailAdapter(getContext(), this);
        }
        itemList.setAdapter(typeFourAdapter);
        refreshTypeFourAdapter();
        tabTextPlain.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextOne.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextThree.setBackgroundResource(DrawableIds.tabUnselectedBackground);

        // The selected drawable depends on the package. Variant A is tested before variant L, so a
        // package matching both gets the A drawable, and any other package gets the default.
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            tabTextFour.setBackgroundResource(DrawableIds.tabSelectedBackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            tabTextFour.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
        } else {
            tabTextFour.setBackgroundResource(DrawableIds.tabSelectedBackgroundDefault);
        }
        tabTextShape.setBackgroundResource(DrawableIds.tabUnselectedBackground);
    }

    /**
     * Same pattern as the other show methods, for the colour swatches. onActivityCreated opens
     * this tab at start by clicking tabPlain.
     */
    private void showPlainTab() {

        if (plainAdapter == null)
            plainAdapter = new ColorSwatchAdapter(getContext(), this);

        itemList.setAdapter(plainAdapter);
        refreshPlainAdapter();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            tabTextPlain.setBackgroundResource(DrawableIds.tabSelectedBackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            tabTextPlain.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
        } else {
            tabTextPlain.setBackgroundResource(DrawableIds.tabSelectedBackgroundDefault);
        }
        tabTextOne.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextThree.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextFour.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextShape.setBackgroundResource(DrawableIds.tabUnselectedBackground);
    }

    /**
     * Same pattern as showTypeFourTab, for the type-three adapter and label.
     */
    private void showTypeThreeTab() {
        if (typeThreeAdapter == null) {
            typeThreeAdapter = new StickerThumbnailAdapter(getContext(), this);
        }
        itemList.setAdapter(typeThreeAdapter);
        refreshTypeThreeAdapter();
        tabTextPlain.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextOne.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            tabTextThree.setBackgroundResource(DrawableIds.tabSelectedBackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            tabTextThree.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
        } else {
            tabTextThree.setBackgroundResource(DrawableIds.tabSelectedBackgroundDefault);
        }
        tabTextFour.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextShape.setBackgroundResource(DrawableIds.tabUnselectedBackground);
    }

    /**
     * Same pattern as showTypeFourTab, for the type-one adapter and label.
     */
    private void showTypeOneTab() {
        if (typeOneAdapter == null) {
            typeOneAdapter = new TextureThumbnailAdapter(getContext(), this);
        }
        itemList.setAdapter(typeOneAdapter);
        refreshTypeOneAdapter();
        tabTextPlain.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            tabTextOne.setBackgroundResource(DrawableIds.tabSelectedBackground);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            tabTextOne.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
        } else {
            tabTextOne.setBackgroundResource(DrawableIds.tabSelectedBackgroundDefault);
        }
        tabTextThree.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextFour.setBackgroundResource(DrawableIds.tabUnselectedBackground);
        tabTextShape.setBackgroundResource(DrawableIds.tabUnselectedBackground);
    }

    /**
     * Downloads the type-four set as a zip into its directory through DownloadDialogHelper, but
     * only when a network is available. Without one it shows a toast and returns with no dialog.
     * Index 2 of DOWNLOAD_URLS and NEW_FOLDER_NAMES is used for type four, 1 for type three and 0
     * for type one.
     */
    private void downloadTypeFour() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    // A failure while showing the toast is ignored; the method returns either way.
                    ToastUtils2.makeText(getActivity(), StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[2],
                BackgroundResources.getBgTypeFourDir(getContext().getApplicationContext()),
                "ByTypeFour.zip", BackgroundResources.NEW_FOLDER_NAMES[2],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        typeFourBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        // The download can finish after the fragment stops being visible. In that
                        // case the tab is not switched, and the badge stays hidden since nothing
                        // here shows it again.
                        if (!isVisible()) {
                            return;
                        }else{
                            showTypeFourTab();
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Restores the badge that onDownloadStarted hid.
                        typeFourBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Same flow as downloadTypeFour, using index 1 and the type-three directory, zip name and
     * badge.
     */
    private void downloadTypeThree() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[1],
                BackgroundResources.getBgTypeThreeDir(getContext().getApplicationContext()),
                "ByTypeThree.zip", BackgroundResources.NEW_FOLDER_NAMES[1],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        typeThreeBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        if (!isVisible()) {
                            return;
                        }else{
                            showTypeThreeTab();
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        typeThreeBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Same flow as downloadTypeFour, using index 0 and the type-one directory, zip name and badge.
     */
    private void downloadTypeOne() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
            return;
        }
        DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(),
                BackgroundResources.DOWNLOAD_URLS[0],
                BackgroundResources.getBgTypeOneDir(getContext().getApplicationContext()),
                "ByTypeOne.zip", BackgroundResources.NEW_FOLDER_NAMES[0],
                new DownloadCallback() {
                    @Override
                    public void onDownloadStarted() {
                        typeOneBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadFinished() {
                        if (!isVisible()) {
                            return;
                        }else{
                            showTypeOneTab();
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        typeOneBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Needs plainAdapter to exist already; showPlainTab creates it just before calling this.
     */
    protected void refreshPlainAdapter() {
        plainAdapter.resetSelection();
    }

    /**
     * Needs typeThreeAdapter to exist already; showTypeThreeTab creates it just before calling
     * this.
     */
    protected void refreshTypeThreeAdapter() {
        typeThreeAdapter.resetSelection();
    }

    /**
     * Needs typeOneAdapter to exist already; showTypeOneTab creates it just before calling this.
     */
    protected void refreshTypeOneAdapter() {
        typeOneAdapter.resetSelection();
    }

    /**
     * Releases each adapter that has been created and nulls it, so the show methods build fresh
     * ones next time. Because of the null checks, a second call does nothing.
     */
    public void releaseAdapters() {
        if (plainAdapter != null) {
            plainAdapter.release();
            plainAdapter = null;
        }
        if (typeOneAdapter != null) {
            typeOneAdapter.release();
            typeOneAdapter = null;
        }
        if (typeThreeAdapter != null) {
            typeThreeAdapter.release();
            typeThreeAdapter = null;
        }
        if (typeFourAdapter != null) {
            typeFourAdapter.release();
            typeFourAdapter = null;
        }
    }

    /**
     * Does nothing until onActivityCreated has found the SeekBar. Once it has, a changed value
     * fires onProgressChanged, which pushes it to the activity.
     */
    public void setProgressValue(int progress) {
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(progress);
        }
    }

    /**
     * Binds every view from rootView, so onCreateView must already have run. It wires listeners,
     * sets up the horizontal list, hides badges for sets that are ready and opens the plain tab.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabPlain = rootView.findViewById(ViewIds.tabPlain);
        tabTypeOne = rootView.findViewById(ViewIds.tabTypeOne);
        tabTypeFour = rootView.findViewById(ViewIds.tabTypeFour);
        tabTypeThree = rootView.findViewById(ViewIds.tabTypeThree);
        tabShape = rootView.findViewById(ViewIds.tabShape);
        tabTextPlain = rootView.findViewById(ViewIds.tabTextPlain);
        tabTextOne = rootView.findViewById(ViewIds.tabTextOne);
        tabTextFour = rootView.findViewById(ViewIds.tabTextFour);
        tabTextThree = rootView.findViewById(ViewIds.tabTextThree);
        tabTextShape = rootView.findViewById(ViewIds.tabTextShape);
        typeOneBadge = rootView.findViewById(ViewIds.typeOneBadge);
        typeFourBadge = rootView.findViewById(ViewIds.typeFourBadge);
        typeThreeBadge = rootView.findViewById(ViewIds.typeThreeBadge);
        firstActionView = rootView.findViewById(ViewIds.firstActionView);
        secondActionView = rootView.findViewById(ViewIds.secondActionView);
        touchBlockLayout = rootView.findViewById(ViewIds.touchBlockLayout);
        optionsLayout = rootView.findViewById(ViewIds.optionsLayout);
        progressSeekBar = rootView.findViewById(ViewIds.progressSeekBar);
        // Both bars are set to 0 before this fragment is attached as their listener, so these
        // resets do not push anything.
        progressSeekBar.setProgress(0);
        widthSeekBar = rootView.findViewById(ViewIds.widthSeekBar);
        widthSeekBar.setProgress(0);

        progressSeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar.setOnSeekBarChangeListener(this);

        progressLabel = rootView.findViewById(ViewIds.progressLabel);
        widthLabel = rootView.findViewById(ViewIds.widthLabel);

        tabPlain.setOnClickListener(this);
        tabTypeOne.setOnClickListener(this);
        tabTypeFour.setOnClickListener(this);
        tabTypeThree.setOnClickListener(this);
        tabShape.setOnClickListener(this);
        firstActionView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
        itemList = rootView.findViewById(ViewIds.itemList);

        // Horizontal strip shared by all tab adapters; scrollListTo later scrolls this same list.
        listLayoutManager = new SpeedLinearLayoutManager(getContext());
        listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemList.setLayoutManager(listLayoutManager);

        // Badges for sets that are already ready are hidden here; the others keep the visibility
        // they have in the layout.
        if (BackgroundResources.isBgTypeOneReady(getContext().getApplicationContext())) {
            typeOneBadge.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeThreeReady(getContext().getApplicationContext())) {
            typeThreeBadge.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeFourReady(getContext().getApplicationContext())) {
            typeFourBadge.setVisibility(View.GONE);
        }
        // inSampleSize 1 decodes at full resolution. RGB_565 stores 2 bytes per pixel, so a
        // 1000×1000 image takes about 2 MB instead of 4 MB with ARGB_8888, and any alpha is
        // dropped.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Goes through onClick, so showPlainTab creates plainAdapter before refreshPlainAdapter
        // uses it.
        tabPlain.performClick();
        // Swallow all touches so they don't reach the views underneath
        touchBlockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Attribute pushes reach the host only after this call. The reference is cleared again when
     * the view or the fragment is destroyed.
     */
    public void setClipboardActivity(ClipboardActivity activityRef) {
        activity = activityRef;
    }

    /**
     * Counterpart of setProgressValue for the second bar. widthLabel shows the value divided by 3,
     * so setting 10 displays 3.
     */
    public void setWidthValue(int value) {
        if (widthSeekBar != null) {
            widthSeekBar.setProgress(value);
        }
    }

    /**
     * Does nothing before onActivityCreated has bound the layout.
     */
    public void showOptionsLayout() {
        if (optionsLayout != null) {
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the touch-consuming layout visible; does nothing before the views are bound.
     */
    public void showTouchBlockLayout() {
        if (touchBlockLayout != null) {
            touchBlockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates only when no view is kept and otherwise returns the same view. Package variant L
     * gets the alternative layout. Inflating with a null parent means the root's layout params are
     * not taken from the container.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        if (rootView == null) {
            if (ChannelChecker.isVariantL(getActivity().getPackageName()))
                rootView = layoutInflater.inflate(EditResourceIds.clipboardBgLayoutAlt, null);
            else
                rootView = layoutInflater.inflate(EditResourceIds.clipboardBgLayout, null);
        }
        return rootView;
    }

    /**
     * Releases the adapters, then drops the activity reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdapters();
        activity = null;
    }

    /**
     * Nulling rootView forces a fresh inflate at the next onCreateView. activity is cleared here
     * as well, so after the view is rebuilt setClipboardActivity must be called again before
     * pushes resume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Handles swatch picks by position. Position 0 asks for a photo, 1 opens a colour dialog, 2
     * starts sampling a border colour from the canvas, 3 applies colour 0, and any other position
     * parses option as a hex colour. Each pick first clears activity.adLocked, which
     * onImageSelected sets only for paths containing bg_type_four_new.
     */
    @Override
    public void onOptionSelected(int position, String option) {
        try {
            activity.adLocked = false;
        } catch (Exception e) {
        }
        if (position == 0) {
            // Variants A, C and L open a system image picker with request code 20, so the result
            // lands in the host activity's onActivityResult. Other packages send a broadcast
            // asking for a photo instead.
            if (ChannelChecker.isVariantA(getActivity().getPackageName())
                    || ChannelChecker.isVariantC(getActivity().getPackageName())
                    || ChannelChecker.isVariantL(getActivity().getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, 20);
                return;
            } else {
                Intent replaceIntent = new Intent("clipboard_replace_bg_photo");
                // setPackage limits delivery of the broadcast to receivers in this app's package.
                replaceIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(replaceIntent);
                return;
            }
        } else if (position == 1) {
            // Built fresh on every position-1 pick and wired to colorChangeListener.
            colorDialog = new ColorPickerDialog(activity, -1);
            Window dialogWindow = colorDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // Looks up the platform title divider by its resource name. When no view is found,
            // divider is null and is skipped; otherwise it is set to colour 0, which is fully
            // transparent.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = colorDialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
            colorDialog.setOnColorChangedListener(colorChangeListener);
            colorDialog.setOptionEnabled(true);
            try {
                colorDialog.show();
                // Window attributes are read and written back after show(). The width is 305 dp in
                // pixels, about 915 px on a density-3 screen, and the height wraps the content.
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.width = Math.round(DensityUtil.dpToPx(305.0F));
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                colorDialog.setCancelable(true);
                colorDialog.setCanceledOnTouchOutside(false);
                dialogWindow.setAttributes(layoutParams);
                return;
            } catch (Exception colorException) {
                return;
            }
        } else if (position == 2) {
            try {
                // These flags mark the coming colour sample as a border pick, not a background
                // pick.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("clipboard_bg_pick_color", false).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("clipboard_border_pick_color", true).apply();
                activity.rootLayout.setVisibility(View.VISIBLE);
                // The sampling view shows, with its copy of the canvas, once the closed panel has
                // given the canvas its size.
                activity.showColorPicker();
                // Closes the option panel through the same onClick route as the second action
                // view.
                secondActionView.performClick();
                // The current bar values are stored in ClipboardActivity statics, border mode is
                // enabled and maxSize is reset to 0.
                ClipboardActivity.borderWidth = progressSeekBar.getProgress();
                ClipboardActivity.borderOpacity = widthSeekBar.getProgress();
                ClipboardActivity.borderEnabled = true;
                ClipboardActivity.maxSize = 0;
                // A mutable copy, so the stored bitmap does not share pixels with
                // backgroundBitmap. With no image chosen, the previous static value is left as it
                // was.
                if (backgroundBitmap != null) {
                    ClipboardActivity.borderBitmap =
                            backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                }
                return;
            } catch (Exception bitmapException) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (position == 3) {
            // Applies colour 0, fully transparent as an ARGB int. The image in backgroundBitmap is
            // kept, only colorMode changes.
            try {
                colorMode = true;
                selectedColor = 0;
                if (progressSeekBar.getProgress() == 0) {
                    progressSeekBar.setProgress(50);
                }
                if (widthSeekBar.getProgress() == 0) {
                    widthSeekBar.setProgress(0);
                }
                if (activity != null) {
                    activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
                    return;
                }
                return;
            } catch (Exception resetException) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            try {
                // option is a hex string without the '#'. For example "FF0000" becomes #FF0000,
                // which is opaque red. A malformed string makes parseColor throw
                // IllegalArgumentException, which the catch below turns into a toast.
                int color = Color.parseColor("#" + option);
                colorMode = true;
                selectedColor = color;
                // As in colorChangeListener, raising a 0 value to 50 fires onProgressChanged,
                // which pushes once before the explicit push.
                if (progressSeekBar.getProgress() == 0) {
                    progressSeekBar.setProgress(50);
                }
                if (widthSeekBar.getProgress() == 0) {
                    widthSeekBar.setProgress(0);
                }
                if (activity != null) {
                    activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
                    return;
                }
                return;
            } catch (Exception colorParseException) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies a thumbnail pick. It sets adLocked from the path, scrolls the list around the picked
     * position, decodes the file on the calling thread with decodeOptions, switches to image mode
     * and pushes. Any exception, including a null activity, ends in the error toast.
     */
    @Override
    public void onImageSelected(int position, final String imagePath) {
        try {
            if (imagePath.contains("bg_type_four_new")) {
                activity.adLocked = true;
            } else {
                activity.adLocked = false;
            }
            scrollListTo(position);
            // decodeFile returns null when the file cannot be decoded, and that null still
            // replaces backgroundBitmap and is pushed.
            Bitmap loadedBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
            colorMode = false;
            backgroundBitmap = loadedBitmap;
            if (progressSeekBar.getProgress() == 0) {
                progressSeekBar.setProgress(50);
            }
            if (widthSeekBar.getProgress() == 0) {
                widthSeekBar.setProgress(0);
            }
            if (activity != null) {
                activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
            }
        } catch (Exception e) {
            ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen leaves a photo path under this key, and it is consumed at most once per
        // resume, only while the border panel, which asked for it, is the active one.
        final String bgPath = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("clipboard_replace_bg_photo_path", null);
        // The path is used only while activity.borderActive is true. Otherwise it stays stored for
        // a later resume.
        if (bgPath != null && activity.borderActive) {
            try {
                // Every adapter's selection is cleared because the image comes from outside the
                // lists.
                if (plainAdapter != null) {
                    plainAdapter.clearSelection();
                }
                if (typeOneAdapter != null) {
                    typeOneAdapter.clearSelection();
                }
                if (typeThreeAdapter != null) {
                    typeThreeAdapter.clearSelection();
                }
                if (typeFourAdapter != null) {
                    typeFourAdapter.clearSelection();
                }
                // Decoding runs on a worker thread. The result is posted to the main looper, where
                // fields and views are updated and the push happens.
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = BitmapLoader.loadScaledBitmap(getActivity(), bgPath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                colorMode = false;
                                backgroundBitmap = bitmap;
                                if (progressSeekBar.getProgress() == 0) {
                                    progressSeekBar.setProgress(50);
                                }
                                if (widthSeekBar.getProgress() == 0) {
                                    widthSeekBar.setProgress(0);
                                }
                                if (activity != null) {
                                    activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception ex) {
            } catch (OutOfMemoryError error) {
            }
            // The key is cleared right after the load starts, not after it finishes, so the next
            // resume does not load the same path again.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putString("clipboard_replace_bg_photo_path", null).apply();
        }
    }

    /**
     * Routes taps. A downloadable tab shows its list when its set is ready and starts a download
     * otherwise. The shape tab and both action views act only while an activity is attached.
     */
    @Override
    public void onClick(View view) {
        if (view == tabPlain) {
            showPlainTab();
        } else if (view == tabTypeOne) {
            if (BackgroundResources.isBgTypeOneReady(getContext().getApplicationContext())) {
                showTypeOneTab();
            } else {
                downloadTypeOne();
            }
        } else if (view == tabTypeThree) {
            if (BackgroundResources.isBgTypeThreeReady(getContext().getApplicationContext())) {
                showTypeThreeTab();
            } else {
                downloadTypeThree();
            }
        } else if (view == tabTypeFour) {
            if (BackgroundResources.isBgTypeFourReady(getContext().getApplicationContext())) {
                showTypeFourTab();
            } else {
                downloadTypeFour();
            }
        } else if (view == tabShape && activity != null) {
            try {
                // The bitmaps reach ClipboardShapeActivity through static setters before it
                // starts, and the shape item currently selected in the sticker view goes along as
                // an extra.
                ClipboardShapeActivity.setBlankBitmap(activity.getBitmapCopy());
                ClipboardShapeActivity.setSourceBitmap(activity.getResultBitmap());
                Intent intent = new Intent(getActivity(), ClipboardShapeActivity.class);
                intent.putExtra("select_position", activity.stickerView.getShapeItemSelectPosition());
                getActivity().startActivity(intent);
                // The new screen enters with the shape animation; 0 gives this screen no exit
                // animation.
                getActivity().overridePendingTransition(AnimRes.shapeEnterAnim, 0);
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), StringRes.genericError, Toast.LENGTH_SHORT).show();
            }
        } else if (view == firstActionView && activity != null) {
            activity.hideOptionPanel();
        } else if (view == secondActionView && activity != null) {
            activity.closeOptionPanel();
        }
    }

    /**
     * Fires for user drags and for programmatic setProgress alike, so setProgressValue,
     * setWidthValue and the raise-to-50 steps all push too. Either bar sends both current values.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        if (seekBar == progressSeekBar) {
            if (activity != null) {
                activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
            }
        } else if (seekBar == widthSeekBar) {
            if (activity != null) {
                activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
            }
        }
        progressLabel.setText("" + progressSeekBar.getProgress());
        // Integer division: a second-bar value of 50 shows as 16.
        widthLabel.setText("" + (widthSeekBar.getProgress() / 3));
    }

    /**
     * Nothing happens at touch start or end; pushes happen on each change instead.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Delegates to RecyclerScrollHelper with the shared list and the picked position.
     */
    protected void scrollListTo(int position) {
        RecyclerScrollHelper.scrollToNeighbor(itemList, position);
    }

    /**
     * Same loading as in onResume, but the caller supplies the path, borderActive is not checked
     * and no preference key is cleared. A null path does nothing.
     */
    public void loadBackgroundImage(final String imagePath) {
        if (imagePath != null) {
            try {
                if (plainAdapter != null) {
                    plainAdapter.clearSelection();
                }
                if (typeOneAdapter != null) {
                    typeOneAdapter.clearSelection();
                }
                if (typeThreeAdapter != null) {
                    typeThreeAdapter.clearSelection();
                }
                if (typeFourAdapter != null) {
                    typeFourAdapter.clearSelection();
                }
                // The catches below guard only the clearSelection calls and starting the thread;
                // anything thrown inside run() is not caught by them.
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = BitmapLoader.loadScaledBitmap(getActivity(), imagePath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                colorMode = false;
                                backgroundBitmap = bitmap;
                                if (progressSeekBar.getProgress() == 0) {
                                    progressSeekBar.setProgress(50);
                                }
                                if (widthSeekBar.getProgress() == 0) {
                                    widthSeekBar.setProgress(0);
                                }
                                if (activity != null) {
                                    activity.updateStickerAttributes(progressSeekBar.getProgress(), widthSeekBar.getProgress(), colorMode, selectedColor, backgroundBitmap);
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception ex) {
            } catch (OutOfMemoryError error) {
            }
        }
    }

    public void hideOptionsLayout() {
        if (optionsLayout != null) {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs typeFourAdapter to exist already; showTypeFourTab creates it just before calling this.
     */
    protected void refreshTypeFourAdapter() {
        typeFourAdapter.resetSelection();
    }
}
