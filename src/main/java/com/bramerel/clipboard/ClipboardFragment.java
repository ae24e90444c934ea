/*
 * Runs the background-replacement panel of the clipboard editor. Four tabs (solid colors plus
 * three downloadable resource sets) swap adapters on one horizontal RecyclerView, and the adapters
 * report taps back through onOptionSelected and onImageSelected. Each choice becomes a bitmap
 * sized to activity.imageView's bitmap rect and is passed to activity.applyBitmap, while bgChanged
 * records that something was applied. Apply commits only when bgChanged is set and otherwise
 * restores the original, cancel always restores, and both release the adapters and drop the
 * activity reference. setActivity must run before any selection, because most selection paths use
 * the activity without a null check.
 */
package com.bramerel.clipboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bramerel.palette.ColorPickerDialog;

/**
 * Serves as the click listener for the four tabs and both buttons, and as the
 * BackgroundSelectListener handed to every adapter it creates.
 */
public class ClipboardFragment extends Fragment implements View.OnClickListener, BackgroundSelectListener {
    /**
     * Set by setActivity and set back to null by apply, cancel and onDestroyView; of the code that
     * may run after that, only the posted bitmap loads and the button handlers check it for null.
     */
    private ClipboardActivity activity;
    private LinearLayoutManager layoutManager;
    /**
     * Each adapter is created the first time its tab is shown and reused after that, until
     * releaseAdapters releases it and sets the field to null.
     */
    public BackgroundFileList typeFourAdapter;
    public StickerFileList typeThreeAdapter;
    public TextureFileList typeOneAdapter;
    public ColorAdapter colorAdapter;
    private RecyclerView recyclerView;
    /**
     * Download badges on the three resource tabs: hidden once that set is on disk or a download
     * starts, and shown again when a download fails.
     */
    private ImageView typeThreeIcon;
    private ImageView typeFourIcon;
    private ImageView typeOneIcon;
    private TextView typeThreeLabel;
    private TextView typeFourLabel;
    private TextView typeOneLabel;
    private TextView colorLabel;
    /**
     * These are compared by identity in onClick to decide which action a click means.
     */
    public FrameLayout typeThreeTab;
    public FrameLayout typeFourTab;
    public FrameLayout typeOneTab;
    public FrameLayout colorTab;
    public ImageView cancelButton;
    public ImageView applyButton;
    private View rootView;
    /**
     * Shared by every decode in this fragment. It stays null until onActivityCreated runs, so image picks made
     * before that would decode with default options.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Set true by each path that puts a new background on the canvas; the apply button reads it to
     * choose between committing the effect and restoring the original bitmap.
     */
    public boolean bgChanged = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every lookup goes through rootView, so onCreateView must already have inflated it.
        colorTab = (FrameLayout) this.rootView.findViewById(ViewIds.bgColorTab);
        typeOneTab = (FrameLayout) this.rootView.findViewById(ViewIds.bgTypeOneTab);
        typeFourTab = (FrameLayout) this.rootView.findViewById(ViewIds.bgTypeFourTab);
        typeThreeTab = (FrameLayout) this.rootView.findViewById(ViewIds.bgTypeThreeTab);
        colorLabel = (TextView) this.rootView.findViewById(ViewIds.bgColorLabel);
        typeOneLabel = (TextView) this.rootView.findViewById(ViewIds.bgTypeOneLabel);
        typeFourLabel = (TextView) this.rootView.findViewById(ViewIds.bgTypeFourLabel);
        typeThreeLabel = (TextView) this.rootView.findViewById(ViewIds.bgTypeThreeLabel);
        typeOneIcon = (ImageView) this.rootView.findViewById(ViewIds.bgTypeOneDownloadIcon);
        typeFourIcon = (ImageView) this.rootView.findViewById(ViewIds.bgTypeFourDownloadIcon);
        typeThreeIcon = (ImageView) this.rootView.findViewById(ViewIds.bgTypeThreeDownloadIcon);
        applyButton = (ImageView) this.rootView.findViewById(ViewIds.bgApplyButton);
        cancelButton = (ImageView) this.rootView.findViewById(ViewIds.bgCancelButton);
        colorTab.setOnClickListener(this);
        typeOneTab.setOnClickListener(this);
        typeFourTab.setOnClickListener(this);
        typeThreeTab.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.bgRecyclerView);
        // Items scroll sideways in a single row; selectItem relies on this recycler and its layout
        // manager to bring the tapped item into view.
        layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The ready checks run once here to set the initial badges; onClick checks again on every
        // tap, so a set that finished downloading opens its panel instead of downloading again.
        if (BackgroundResources.isBgTypeOneReady(getContext().getApplicationContext())) {
            typeOneIcon.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeThreeReady(getContext().getApplicationContext())) {
            typeThreeIcon.setVisibility(View.GONE);
        }
        if (BackgroundResources.isBgTypeFourReady(getContext().getApplicationContext())) {
            typeFourIcon.setVisibility(View.GONE);
        }
        // inSampleSize 1 keeps full resolution, and RGB_565 stores 2 bytes per pixel with no
        // alpha, so a 1000x1000 decode takes 2,000,000 bytes instead of 4,000,000 with ARGB_8888.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Runs onClick with colorTab so the color panel opens by default; it needs recyclerView
        // and its layout manager to be set up first, because showColorPanel attaches the adapter
        // to it.
        colorTab.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again on later calls. Only onDestroyView clears it, which
        // forces a fresh inflate next time.
        if (this.rootView == null) {
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            this.rootView = inflater.inflate(EditResourceIds.clipboardBgFragmentLayout, null);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulling activity here makes later async callbacks skip their work instead of touching a
        // torn-down host.
        super.onDestroyView();
        if (this.rootView != null) {
            this.rootView = null;
        }
        if (this.activity != null) {
            this.activity = null;
        }
    }

    /**
     * A new dialog is built on every color-dialog selection; its colors come back through
     * colorChangeListener.
     */
    public ColorPickerDialog colorDialog;


    // 0: pick a photo, 1: color dialog, 2: pick a color from the image, 3: transparent pattern, others: preset colors
    @Override
    public void onOptionSelected(int pos, String colorHex) {
        try {
            // activity may already be null after apply or cancel; the catch lets the photo branch,
            // which does not use it, still run.
            activity.adLocked = false;
        } catch (Exception e1) {}

        if (pos == 0) {
            // For these package variants the system image picker is started from the host activity
            // with request code 19, so the result arrives in the activity's onActivityResult and
            // not in this fragment; other builds send a broadcast limited to this package.
            if (ChannelChecker.isVariantA(getActivity().getPackageName()) || ChannelChecker.isVariantC(getActivity().getPackageName()) || ChannelChecker.isVariantL(getActivity().getPackageName())) {
                Intent pickIntent = new Intent();
                pickIntent.setAction(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                getActivity().startActivityForResult(pickIntent, 19);
            } else {
                Intent photoIntent = new Intent("clipboard_replace_bg_photo");
                photoIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(photoIntent);
            }
        } else if (pos == 1) {
            // The second argument is passed as given.
            colorDialog = new ColorPickerDialog(activity, -1);
            colorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // getIdentifier returns 0 when no such platform id exists, and the null check covers
            // the case where the dialog has no divider view, so the recolor step is skipped.
            int fI = this.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.colorDialog.findViewById(fI);
            if (divider != null) divider.setBackgroundColor(0);
            this.colorDialog.setOnColorChangedListener(this.colorChangeListener);
            this.colorDialog.setFeatureEnabled(true);
            try {
                // Window attributes are read and changed only after show(); any exception from
                // showing or resizing is swallowed, so the selection simply has no visible effect.
                this.colorDialog.show();
                WindowManager.LayoutParams params = this.colorDialog.getWindow().getAttributes();
                // Fixed width of 305 dp converted to whole pixels; height follows the content, and
                // the dialog is centered vertically.
                params.width = Math.round(DensityUtil.dpToPx(305.0F));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                this.colorDialog.setCancelable(true);
                this.colorDialog.setCanceledOnTouchOutside(false);
                this.colorDialog.getWindow().setAttributes(params);
            } catch (Exception ignored) {
            }
        } else if (pos == 2) {
            try {
                // Sets the background pick-color flag and clears the border one, so the picker
                // result is tied to the background and not the border.
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("clipboard_bg_pick_color", true).apply();
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("clipboard_border_pick_color", false).apply();
                activity.rootLayout.setVisibility(View.VISIBLE);
                // The picker is asked for before the cancel click below. That click restores the
                // original bitmap and sets activity to null, so any later use of activity would
                // throw; the picker shows once the closed panel has given the canvas its size.
                activity.showColorPicker();
                this.cancelButton.performClick();
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), this.getResources().getString(StringRes.operationFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (pos == 3) {
            try {
                // The tiled pattern goes through the same square-scale-then-crop step as image
                // items, so the rect sets its final size.
                Bitmap selectedBitmap = BitmapFactory.decodeResource(this.getResources(), DrawableIds.transparentBgPattern, decodeOptions);
                RectF rect = activity.imageView.getBitmapRect();
                if (rect != null) {
                    // Worked case: a 1080x720 rect scales the pattern to 1080x1080 and then crops
                    // it from the top-left corner to 1080x720; the source aspect ratio is ignored,
                    // and the float sizes are cut down to whole pixels by the int casts.
                    if (rect.width() > rect.height()) {
                        Bitmap square = Bitmap.createScaledBitmap(selectedBitmap, (int) rect.width(), (int) rect.width(), true);
                        Bitmap cropped = BitmapUtil.cropBitmap(square, 0, 0, (int) rect.width(), (int) rect.height());
                        activity.applyBitmap(cropped);
                    } else {
                        Bitmap square = Bitmap.createScaledBitmap(selectedBitmap, (int) rect.height(), (int) rect.height(), true);
                        Bitmap cropped = BitmapUtil.cropBitmap(square, 0, 0, (int) rect.width(), (int) rect.height());
                        activity.applyBitmap(cropped);
                    }
                    // bgChanged is set only when a rect exists, yet the transparent flag below is
                    // written even when rect is null and nothing was applied.
                    this.bgChanged = true;
                }
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_transparent_bg", true).apply();
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), this.getResources().getString(StringRes.operationFailed), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // The scroll happens before the hex is parsed, so a malformed colorHex still moves
                // the list; Color.parseColor then throws IllegalArgumentException and the failure
                // toast shows.
                selectItem(pos);
                // For example, colorHex "FF0000" becomes "#FF0000", which is opaque red.
                int colorValue = Color.parseColor("#" + colorHex);

                RectF rect = activity.imageView.getBitmapRect();
                if (rect != null) {
                    // A solid RGB_565 bitmap the size of the displayed image; this config has no
                    // alpha channel, so any alpha in colorValue is not kept.
                    Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.RGB_565);
                    bitmap.eraseColor(colorValue);
                    activity.applyBitmap(bitmap);
                    this.bgChanged = true;
                }
                // Marks the background as not transparent, undoing the flag set by the transparent
                // option.
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_transparent_bg", false).apply();
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), this.getResources().getString(StringRes.operationFailed), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onImageSelected(int pos, String filePath) {
        try {
            PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_transparent_bg", false).apply();
            // adLocked is tied to whether the path contains this folder name; every other path
            // unlocks it.
            if (filePath.contains("bg_type_four_new")) {
                activity.adLocked = true;
            } else {
                activity.adLocked = false;
            }
            selectItem(pos);
            // Any failure from here on, including a bitmap that could not be used for scaling,
            // ends in the failure toast with the canvas left unchanged.
            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
            RectF rect = activity.imageView.getBitmapRect();
            if (rect != null) {
                // Worked case for a portrait rect of 720x1080: the image is scaled to 1080x1080
                // and cropped from the top-left to 720x1080, so the right side of the square is
                // dropped.
                if (rect.width() > rect.height()) {
                    Bitmap square = Bitmap.createScaledBitmap(imageBitmap, (int) rect.width(), (int) rect.width(), true);
                    Bitmap cropped = BitmapUtil.cropBitmap(square, 0, 0, (int) rect.width(), (int) rect.height());
                    activity.applyBitmap(cropped);
                } else {
                    Bitmap square = Bitmap.createScaledBitmap(imageBitmap, (int) rect.height(), (int) rect.height(), true);
                    Bitmap cropped = BitmapUtil.cropBitmap(square, 0, 0, (int) rect.width(), (int) rect.height());
                    activity.applyBitmap(cropped);
                }
                this.bgChanged = true;
            }
        } catch (Exception e) {
            ToastUtils2.makeText(getActivity(), this.getResources().getString(StringRes.operationFailed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The path stored under this key is consumed once, while the background panel that asked
        // for it is active. It is cleared at the end of the block even if loading failed.
        final String customBgPath = PreferenceManager.getDefaultSharedPreferences(this.getActivity())
                .getString("clipboard_replace_bg_photo_path", null);
        // activity.bgActive is read before the try block, so the activity must be set whenever
        // this fragment resumes.
        if (customBgPath != null && activity.bgActive) {
            try {
                // No list item matches a custom photo, so every adapter that exists loses its
                // highlight.
                if (colorAdapter != null) colorAdapter.clearSelection();
                if (typeOneAdapter != null) typeOneAdapter.clearSelection();
                if (typeThreeAdapter != null) typeThreeAdapter.clearSelection();
                if (typeFourAdapter != null) typeFourAdapter.clearSelection();
                // The decode runs on a worker thread and only the result goes back to the main
                // looper; the catch below covers only starting the thread, not errors inside the
                // worker.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap customBitmap = BitmapLoader.loadScaledBitmap(getActivity(), customBgPath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The load may finish after apply or cancel has set activity to
                                // null, and in that case the bitmap is dropped.
                                if (activity != null) {
                                    activity.applyBitmap(customBitmap);
                                    activity.hideConfirmPanel();
                                }
                            }
                        });
                    }
                }).start();
                // Set as soon as the load starts, before the bitmap is applied, so pressing apply
                // early still commits.
                bgChanged = true;
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("is_select_transparent_bg", false).apply();
            } catch (Exception | OutOfMemoryError e1) {
            }
            PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("clipboard_replace_bg_photo_path", null).apply();
        }
    }
    /**
     * Delegates to the shared scroll helper with the tapped position; used before applying a
     * preset color or an image item.
     */
    protected void selectItem(int pos) {
        RecyclerScrollHelper.scrollToNeighbor(recyclerView, pos);
    }

    @Override
    public void onClick(View view) {
        // Each resource tab either opens its panel or starts a download, depending on whether its
        // files are on disk right now.
        if (view == colorTab) {
            showColorPanel();
        } else if (view == typeOneTab) {
            if (BackgroundResources.isBgTypeOneReady(getContext().getApplicationContext())) {
                showTypeOnePanel();

            } else {
                downloadTypeOne();

            }
        } else if (view == typeThreeTab) {
            if (BackgroundResources.isBgTypeThreeReady(getContext().getApplicationContext())) {
                showTypeThreePanel();

            } else {
                downloadTypeThree();

            }
        } else if (view == typeFourTab) {
            if (BackgroundResources.isBgTypeFourReady(getContext().getApplicationContext())) {
                showTypeFourPanel();

            } else {
                downloadTypeFour();
            }
        } else if (view == applyButton) {
            // Without a change, apply acts like cancel and restores the original bitmap.
            if (bgChanged) {
                if (activity != null) {
                    activity.applyEffectAndClose();
                }
            } else {
                if (activity != null) {
                    activity.restoreOriginalBitmap();
                }
            }
            // Adapters are released and activity is set to null on both exits, so the next panel
            // session starts with fresh adapters and must receive an activity through setActivity
            // again.
            releaseAdapters();
            activity = null;
        } else if (view == cancelButton) {
            if (activity != null) {
                activity.restoreOriginalBitmap();
            }
            releaseAdapters();
            activity = null;
        }
    }

    /**
     * These refresh helpers assume their adapter exists; they are called only from the matching
     * show method, right after the adapter is created or reused.
     */
    protected void refreshTypeFourItems() {
        typeFourAdapter.clearSelectionState();
    }

    protected void refreshColorItems() {
        colorAdapter.resetSelection();
    }

    protected void refreshTypeThreeItems() {
        typeThreeAdapter.clearSelectionState();
    }

    protected void refreshTypeOneItems() {
        typeOneAdapter.clearSelectionState();
    }

    /**
     * Shows the fourth set: attaches its adapter, clears its selection, marks its label as
     * selected and resets the other three labels.
     */
    private void showTypeFourPanel() {
        if (typeFourAdapter == null) {
            typeFourAdapter = new BackgroundFileList(getContext(), this);
        }
        recyclerView.setAdapter(typeFourAdapter);
        refreshTypeFourItems();
        colorLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeOneLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeThreeLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        // The selected-tab background depends on the package variant; all other builds use the
        // default selected drawable.
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            typeFourLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            typeFourLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
        } else {
            typeFourLabel.setBackgroundResource(DrawableIds.tabSelectedBg);
        }


    }

    private void showTypeThreePanel() {
        if (typeThreeAdapter == null) {
            typeThreeAdapter = new StickerFileList(getContext(), this);
        }
        recyclerView.setAdapter(typeThreeAdapter);
        refreshTypeThreeItems();

        // The same label update as the other panels: only the label of the shown panel gets a
        // selected background.
        colorLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeOneLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            typeThreeLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            typeThreeLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
        } else {
            typeThreeLabel.setBackgroundResource(DrawableIds.tabSelectedBg);
        }
        typeFourLabel.setBackgroundResource(DrawableIds.tabNormalBg);
    }

    private void showTypeOnePanel() {
        if (typeOneAdapter == null) {
            typeOneAdapter = new TextureFileList(getContext(), this);
        }
        recyclerView.setAdapter(typeOneAdapter);
        refreshTypeOneItems();
        colorLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            typeOneLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            typeOneLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
        } else {
            typeOneLabel.setBackgroundResource(DrawableIds.tabSelectedBg);
        }


        typeThreeLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeFourLabel.setBackgroundResource(DrawableIds.tabNormalBg);
    }

    /**
     * The default panel, opened from onActivityCreated; like the other show methods, it creates
     * its adapter only when the field is null.
     */
    private void showColorPanel() {
        if (colorAdapter == null) {
            colorAdapter = new ColorAdapter(getContext(), this);
        }
        recyclerView.setAdapter(colorAdapter);
        refreshColorItems();
        if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
            colorLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
        } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
            colorLabel.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
        } else {
            colorLabel.setBackgroundResource(DrawableIds.tabSelectedBg);
        }
        typeOneLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeThreeLabel.setBackgroundResource(DrawableIds.tabNormalBg);
        typeFourLabel.setBackgroundResource(DrawableIds.tabNormalBg);
    }

    /**
     * Without a network connection only a toast shows, and it is skipped when the fragment is
     * detached; otherwise the shared download dialog fetches and unpacks the set.
     */
    private void downloadTypeOne() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        } else {
            // Index 0 of the URL and folder-name arrays belongs to this set, and indexes 1 and 2
            // belong to the other two; the zip name and the target directory differ per set.
            DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(), BackgroundResources.DOWNLOAD_URLS[0],
                    BackgroundResources.getBgTypeOneDir(getContext().getApplicationContext()), "ByTypeOne.zip",
                    BackgroundResources.NEW_FOLDER_NAMES[0], new DownloadCallback() {
                @Override
                public void onDownloadStarted() {
                    // The badge is hidden at the start; onDownloadFailed shows it again.
                    typeOneIcon.setVisibility(View.GONE);
                }

                @Override
                public void onDownloadFinished() {
                    // A download that finishes after the fragment is hidden does not open the
                    // panel; the next tab tap checks readiness again.
                    if (!isVisible()) return;
                    showTypeOnePanel();
                }

                @Override
                public void onDownloadFailed() {
                    typeOneIcon.setVisibility(View.VISIBLE);
                }
            }, getActivity());
        }
    }

    /**
     * Same flow as downloadTypeOne, using index 1 and this set's directory, zip name and badge.
     */
    private void downloadTypeThree() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        } else {
            DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(), BackgroundResources.DOWNLOAD_URLS[1],
                    BackgroundResources.getBgTypeThreeDir(getContext().getApplicationContext()), "ByTypeThree.zip",
                    BackgroundResources.NEW_FOLDER_NAMES[1], new DownloadCallback() {
                @Override
                public void onDownloadStarted() {
                    typeThreeIcon.setVisibility(View.GONE);
                }

                @Override
                public void onDownloadFinished() {
                    if (!isVisible()) return;
                    showTypeThreePanel();
                }

                @Override
                public void onDownloadFailed() {
                    typeThreeIcon.setVisibility(View.VISIBLE);
                }
            }, getActivity());
        }
    }

    /**
     * Same flow as downloadTypeOne, using index 2 and this set's directory, zip name and badge.
     */
    private void downloadTypeFour() {
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        } else {
            DownloadDialogHelper.showDownloadDialog(getContext().getApplicationContext(), BackgroundResources.DOWNLOAD_URLS[2],
                    BackgroundResources.getBgTypeFourDir(getContext().getApplicationContext()), "ByTypeFour.zip",
                    BackgroundResources.NEW_FOLDER_NAMES[2], new DownloadCallback() {
                @Override
                public void onDownloadStarted() {
                    typeFourIcon.setVisibility(View.GONE);
                }

                @Override
                public void onDownloadFinished() {
                    if (!isVisible()) return;
                    showTypeFourPanel();
                }

                @Override
                public void onDownloadFailed() {
                    typeFourIcon.setVisibility(View.VISIBLE);
                }
            }, getActivity());
        }
    }

    /**
     * Does the same as the stored-path load in onResume, but without hiding the confirm panel or
     * resetting the transparent-background flag. A null path does nothing.
     */
    public void loadBackgroundPhoto(final String photoPath) {
        if (photoPath != null) {
            try {
                // The photo matches no list item, so every adapter that exists loses its highlight
                // first.
                if (colorAdapter != null) colorAdapter.clearSelection();
                if (typeOneAdapter != null) typeOneAdapter.clearSelection();
                if (typeThreeAdapter != null) typeThreeAdapter.clearSelection();
                if (typeFourAdapter != null) typeFourAdapter.clearSelection();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap photoBitmap = BitmapLoader.loadScaledBitmap(getActivity(), photoPath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    activity.applyBitmap(photoBitmap);
                                }
                            }
                        });
                    }
                }).start();
                // bgChanged is set before the worker finishes, so apply commits even if the decode
                // is still running or later fails.
                bgChanged = true;
            } catch (Exception | OutOfMemoryError e1) {
            }
        }
    }

    /**
     * Each adapter that exists gets release() and is set to null, so its show method creates a new
     * one on the next visit.
     */
    public void releaseAdapters() {
        if (colorAdapter != null) {
            colorAdapter.release();
            colorAdapter = null;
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
     * Must be called before the panel takes selections.
     */
    public void setActivity(ClipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Created with the fragment and reused by every color dialog; activity is read only when a
     * color arrives, so it uses whatever activity is set at that moment.
     */
    public ColorPickerDialog.ColorChangedListener colorChangeListener = new ColorPickerDialog.ColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            try {
                // Builds a solid bitmap the size of the displayed image, the same way the
                // preset-color branch of onOptionSelected does.
                RectF rect = activity.imageView.getBitmapRect();
                if (rect != null) {
                    Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.RGB_565);
                    bitmap.eraseColor(color);
                    activity.applyBitmap(bitmap);
                    bgChanged = true;
                }
                // Written even when rect is null and no bitmap was applied.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_select_transparent_bg", false).apply();
            } catch (Exception e) {
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.operationFailed), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
