/*
 * Runs the vignette tool: showVignetteMode hands the source image to the activity's vignette view
 * and switches the screen into vignette mode. commitVignette takes the rendered bitmap back, and
 * resetVignetteUi restores the normal editing screen. One borrowed seek bar edits either intensity
 * or feather; the intensityMode flag, set by the two buttons, decides which value a progress
 * change updates. A color from the list goes through applyColor. The eyedropper instead loads a
 * snapshot of the image into the activity's color-absorbing view. setActivity must run before
 * onActivityCreated for any of this to be wired.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter3;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

/**
 * 图片暗角功能Fragment
 */
public class VignetteFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = VignetteFragment.class.getName();
    private View closeButton;
    private SeekBar intensitySeekBar;
    private View rootView;
    private VignetteImageView vignetteView;
    private LinearLayout intensityButton;
    private LinearLayout featherButton;
    private ImageView intensityIcon;
    private ImageView featherIcon;
    private TextView intensityLabel;
    private TextView featherLabel;
    private LinearLayout controlPanel;
    private FrameLayout touchOverlay;
    private ImageView eyedropperButton;
    private RecyclerView colorRecycler;
    private ColorPickerAdapter3 colorAdapter;
    /**
     * Routes seek bar changes. When true they go to intensity; when false they go to feather.
     */
    private boolean intensityMode;
    /**
     * intensity and feather hold raw seek bar progress, not the values sent to the vignette view.
     * onProgressChanged converts them, and resetVignetteUi restores 75 and 30.
     */
    private int intensity = 75;
    private int feather = 30;
    private EditImageActivity editActivity;

    public static VignetteFragment newInstance() {
        VignetteFragment fragment = new VignetteFragment();
        return fragment;
    }

    /**
     * Sets the color, then resets intensity to 75 and clicks the intensity button, which loads 75
     * into the seek bar and selects intensity mode. Intensity 50 (2×75−100) is then sent
     * explicitly. Any exception, such as from views already cleared, is swallowed.
     */
    public void applyColor(int color) {
        try {
            vignetteView.setColor(color);
            intensity = 75;
            intensityButton.performClick();
            vignetteView.setVignetteIntensity(50);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a prior setActivity call, no buttons, seek bar or color list are wired.
        if (editActivity != null) {
            vignetteView = editActivity.vignetteView;
            intensityButton = (LinearLayout) rootView.findViewById(ViewIds.vignetteIntensityButton);
            featherButton = (LinearLayout) rootView.findViewById(ViewIds.vignetteFeatherButton);
            intensityIcon = (ImageView) rootView.findViewById(ViewIds.vignetteIntensityIcon);
            intensityLabel = (TextView) rootView.findViewById(ViewIds.vignetteIntensityLabel);
            featherIcon = (ImageView) rootView.findViewById(ViewIds.vignetteFeatherIcon);
            featherLabel = (TextView) rootView.findViewById(ViewIds.vignetteFeatherLabel);

            // These click handlers use controlPanel and intensitySeekBar, which are assigned
            // further down. That works because they are only read at click time, after onActivityCreated has
            // finished.
            intensityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is set before setProgress because onProgressChanged does not check
                    // fromUser. The programmatic progress change is applied at once, and with the
                    // old mode it would land in feather.
                    intensityMode = true;
                    controlPanel.setVisibility(View.VISIBLE);
                    intensitySeekBar.setProgress(intensity);
                    // The highlighted icon is picked by package name through ChannelChecker, with
                    // a default icon when neither check matches.
                    if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                        intensityIcon.setImageResource(DrawableIds.vignetteIntensitySelectedVariantA);
                    } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                        intensityIcon.setImageResource(DrawableIds.vignetteIntensitySelectedVariantL);
                    } else {
                        intensityIcon.setImageResource(DrawableIds.vignetteIntensitySelected);
                    }
                    intensityLabel.setTextColor(getResources().getColor(ColorRes.toolTextSelected));
                    featherIcon.setImageResource(DrawableIds.vignetteFeatherNormal);
                    featherLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }
            });
            featherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the intensity button: the mode goes false first, so the stored
                    // feather value loaded into the seek bar updates feather.
                    intensityMode = false;
                    controlPanel.setVisibility(View.VISIBLE);
                    intensitySeekBar.setProgress(feather);
                    if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                        featherIcon.setImageResource(DrawableIds.vignetteFeatherSelectedVariantA);
                    } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                        featherIcon.setImageResource(DrawableIds.vignetteFeatherSelectedVariantL);
                    } else {
                        featherIcon.setImageResource(DrawableIds.vignetteFeatherSelected);
                    }
                    featherLabel.setTextColor(getResources().getColor(ColorRes.toolTextSelected));
                    intensityIcon.setImageResource(DrawableIds.vignetteIntensityNormal);
                    intensityLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }
            });

            // The activity's crop panel, frame, second label and seek bar are reused for this
            // tool. closeButton only hides the panel.
            controlPanel = editActivity.cropOptionsLayout;
            touchOverlay = editActivity.cropOptionsFrame;
            closeButton = editActivity.cropLabelSecond;
            intensitySeekBar = editActivity.cropSeekBar;

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlPanel.setVisibility(View.GONE);
                }
            });

            // Forwards touches on the overlay to the seek bar, at the seek bar's vertical center
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Rect hitRect = new Rect();
                        intensitySeekBar.getHitRect(hitRect);

                        // Same remapping as the blur tool: y is pinned to the seek bar's vertical
                        // center and x is clamped to its width. With left 20 and width 300, a
                        // touch at x 400 becomes 300.
                        float centerY = hitRect.top + (hitRect.height() / 2);
                        float eventX = event.getX() - hitRect.left;

                        if (eventX < 0) {
                            eventX = 0;
                        } else if (eventX > hitRect.width()) {
                            eventX = hitRect.width();
                        }

                        MotionEvent adjustedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), eventX, centerY, event.getMetaState());
                        return intensitySeekBar.onTouchEvent(adjustedEvent);
                    } catch (Exception e) {
                        return false;
                    }
                }
            });
            intensitySeekBar.setOnSeekBarChangeListener(this);

            // Returning true consumes every touch on the panel, so touches do not fall through to
            // views behind it.
            controlPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            eyedropperButton = (ImageView) rootView.findViewById(ViewIds.vignetteEyedropperButton);
            colorRecycler = (RecyclerView) rootView.findViewById(ViewIds.vignetteColorList);

            colorAdapter = new ColorPickerAdapter3(getContext());
            colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            colorRecycler.setAdapter(colorAdapter);

            eyedropperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image view is rendered to a bitmap for the absorbing view to sample.
                    // Index −1 clears the list selection while a color is being picked that way.
                    Bitmap pickerBitmap = BitmapUtil.viewToBitmap(editActivity.imageViewTouch);
                    editActivity.absorbColorView.setAbsorbBitmap(pickerBitmap);
                    editActivity.absorbColorView.setVisibility(View.VISIBLE);
                    colorAdapter.setSelectedIndex(-1);
                }
            });

            // A color tapped in the list is applied through applyColor, which also resets
            // intensity.
            colorAdapter.setOnColorItemClickListener(new ColorPickerAdapter3.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    applyColor(color);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused until onDestroyView clears rootView.
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.fragmentVignette, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (featherButton != null) {
            featherButton = null;
        }
        if (intensityButton != null) {
            intensityButton = null;
        }
        if (featherIcon != null) {
            featherIcon = null;
        }
        if (intensityIcon != null) {
            intensityIcon = null;
        }
        if (featherLabel != null) {
            featherLabel = null;
        }
        if (intensityLabel != null) {
            intensityLabel = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes from code and from the user are both applied. Intensity is sent as
        // 2p−100: 75 gives 50 and 25 gives −50. Feather is sent as 1−p/100: 30 gives 0.7 and 100
        // gives 0.
        if (intensityMode) {
            intensity = progress;
            vignetteView.setVignetteIntensity(2 * progress - 100);
        } else {
            feather = progress;
            vignetteView.setVignetteFeather(1.0f - (progress / 100.0f));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * If the paint alpha is already 0, the bitmap is read at once. Otherwise the alpha is set to 0
     * first and the bitmap is read 50 ms later. In both paths a null bitmap re-applies the
     * untouched source and shows a failure toast while attached.
     */
    public void commitVignette() {
        if (vignetteView.getPaintAlpha() == 0.0f) {
            Bitmap resultBitmap = vignetteView.getOriginBitmap();
            if (resultBitmap == null) {
                editActivity.applyEditedBitmap(editActivity.sourceBitmap);
                resetVignetteUi();
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.editFailed, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            } else {
                editActivity.applyEditedBitmap(resultBitmap);
                resetVignetteUi();
            }
        } else {
            vignetteView.setPaintAlpha(0.0f);
            // The no-argument Handler binds to the calling thread's looper, so this must be called
            // from the main thread.
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap resultBitmap = vignetteView.getOriginBitmap();
                    if (resultBitmap == null) {
                        editActivity.applyEditedBitmap(editActivity.sourceBitmap);
                        resetVignetteUi();
                        if (getActivity() != null) {
                            try {
                                ToastUtils2.makeText(getActivity(), StringRes.editFailed, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        editActivity.applyEditedBitmap(resultBitmap);
                        resetVignetteUi();
                    }
                }
            }, 50L);
        }
    }

    /**
     * Leaves vignette mode. Sticker layers that have content reappear, and the clipboard frame
     * comes back only if showVignetteMode found it visible. Only the first block swallows
     * exceptions; errors in the steps after it propagate.
     */
    public void resetVignetteUi() {
        try {
            if (editActivity.stickerView != null && editActivity.stickerView.getStickerCount() > 0) {
                editActivity.stickerView.setVisibility(View.VISIBLE);
            }
            if (editActivity.textStickerView != null && editActivity.textStickerView.getChildCount() > 0) {
                editActivity.textStickerView.setVisibility(View.VISIBLE);
            }
            if (editActivity.tagStickerView != null && editActivity.tagStickerView.getChildCount() > 0) {
                editActivity.tagStickerView.setVisibility(View.VISIBLE);
            }
            if (editActivity.clipboardFrameVisible) {
                editActivity.clipboardFrameView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        editActivity.stickerMode = 0;
        editActivity.customViewPager.setCurrentItem(0);
        editActivity.imageViewTouch.setVisibility(View.VISIBLE);
        vignetteView.setVisibility(View.GONE);
        editActivity.modeBar.setVisibility(View.GONE);
        editActivity.titleText.setText("");
        controlPanel.setVisibility(View.GONE);
        intensity = 75;
        feather = 30;
        // The defaults are pushed to the view with the same formulas as onProgressChanged:
        // intensity 2×75−100 = 50 and feather 1−0.30 = 0.7.
        vignetteView.setVignetteIntensity(2 * intensity - 100);
        vignetteView.setVignetteFeather(1.0f - (feather / 100.0f));
        editActivity.applyButton.setVisibility(View.GONE);
        editActivity.previewImageView.setVisibility(View.GONE);
        editActivity.modeBar.setVisibility(View.GONE);
        // The pager goes back to 70 dp high, down from the 120 dp set by showVignetteMode.
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
        btnParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        btnParams.height = DensityUtil.dp2px(70.0f);
        editActivity.customViewPager.setLayoutParams(btnParams);
    }

    /**
     * Enters vignette mode: sticker layers are hidden and the clipboard frame's visibility is
     * recorded for resetVignetteUi. Both image views get the source fitted to screen. The vignette
     * view is then shown in the main view's place.
     */
    public void showVignetteMode() {
        try {
            if (editActivity.stickerView != null && editActivity.stickerView.getStickerCount() > 0) {
                editActivity.stickerView.setVisibility(View.GONE);
            }
            if (editActivity.textStickerView != null && editActivity.textStickerView.getChildCount() > 0) {
                editActivity.textStickerView.setVisibility(View.GONE);
            }
            if (editActivity.tagStickerView != null && editActivity.tagStickerView.getChildCount() > 0) {
                editActivity.tagStickerView.setVisibility(View.GONE);
            }
            if (editActivity.clipboardFrameView != null && editActivity.clipboardFrameView.getVisibility() == View.VISIBLE) {
                editActivity.clipboardFrameVisible = true;
                editActivity.clipboardFrameView.setVisibility(View.GONE);
            } else {
                editActivity.clipboardFrameVisible = false;
            }
        } catch (Exception e) {
        }
        editActivity.stickerMode = 11;
        editActivity.imageViewTouch.setImageBitmap(editActivity.sourceBitmap);
        editActivity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.previewImageView.setImageBitmap(editActivity.sourceBitmap);
        editActivity.previewImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.previewImageView.setScaleEnabled(false);
        editActivity.previewImageView.setVisibility(View.GONE);
        // The bitmap rect is read after the fit-to-screen image is set and before the view is
        // hidden. That lets the vignette view line its drawing up with where the image was shown.
        RectF bitmapRect = editActivity.imageViewTouch.getBitmapRect();
        editActivity.imageViewTouch.setVisibility(View.GONE);
        editActivity.vignetteView.setBitmapRectF(bitmapRect);
        editActivity.vignetteView.initBitmap(editActivity.sourceBitmap);
        editActivity.vignetteView.setVisibility(View.VISIBLE);
        editActivity.applyButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
        btnParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The pager grows to 120 dp, making room for the intensity and feather controls and the
        // color list.
        btnParams.height = DensityUtil.dp2px(120.0f);
        editActivity.customViewPager.setLayoutParams(btnParams);
        Handler switchHandler = new Handler();
        // After 80 ms, feather and then intensity are clicked, each loading its value into the
        // seek bar. Intensity comes last, so it stays the active control. The buttons are
        // null-checked because onDestroyView may have cleared them.
        switchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (featherButton != null) {
                    featherButton.performClick();
                }
                if (intensityButton != null) {
                    intensityButton.performClick();
                }
                // The mode bar is shown only once the delayed clicks have set up the controls. The
                // list then highlights the vignette view's current color.
                editActivity.modeBar.setVisibility(View.VISIBLE);
                if (vignetteView != null) {
                    int currentColor = vignetteView.getColor();
                    colorAdapter.selectColor(currentColor);
                }
            }
        }, 80L);
    }

    /**
     * Must be called before onActivityCreated runs, or no views are wired.
     */
    public void setActivity(EditImageActivity activity) {
        editActivity = activity;
    }
}
