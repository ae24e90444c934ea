/*
 * Lets the user change the brightness, saturation, "contrast" and "hue" of the editor's preview
 * image with one shared seek bar, then renders the combined effect into a new bitmap. A mode
 * button sets one mode flag and moves the seek bar to that mode's stored value. User drags turn
 * progress into a value, the set methods scale it, and applyColorMatrix rebuilds that mode's
 * matrix and chains all four onto the preview view. Touches on an overlay area are remapped onto
 * the seek bar. applyFilterAsync draws the preview bitmap through the chain off the main thread,
 * hands the result to the activity and resets every control through resetEditState. setActivity
 * must be called before onActivityCreated, because most views are borrowed from the activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ads.ChannelChecker;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

/**
 * Acts as the listener for the four mode buttons and for the activity's shared seek bar.
 */
public class ColorAdjustFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public static final String TAG = ColorAdjustFragment.class.getName();
    /**
     * Holds the activity's title text view, which doubles here as the readout of the seek bar
     * progress.
     */
    private TextView progressText;
    /**
     * Host supplied by setActivity; the preview view, seek bar and panels used below all belong to
     * it.
     */
    private EditImageActivity activity;
    private View rootView;    //布局View
    /**
     * The activity's overlay container; touches on it are forwarded to the seek bar.
     */
    private FrameLayout touchArea;
    private LinearLayout seekBarContainer;
    private LinearLayout brightnessButton;
    private LinearLayout saturationButton;
    private LinearLayout contrastButton;
    private LinearLayout hueButton;
    private ImageView thirdIcon;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView fourthIcon;
    private TextView thirdLabel;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView fourthLabel;
    private ColorMatrixImageView imageView;

    /**
     * onClick sets exactly one of these flags and clears the rest. The flags decide which matrix
     * applyColorMatrix rebuilds and which value a drag edits.
     */
    private boolean brightnessMode;
    private boolean saturationMode;
    private boolean contrastMode;
    private boolean hueMode;

    /**
     * Scaled values that go into the matrices, computed by the set methods from the seek-bar
     * values below.
     */
    private float hue = 0;
    private float contrast = 0;
    private float saturation = 0;
    private float brightness = 0;

    private View cancelView;
    private SeekBar seekBar;
    /**
     * Each matrix is created on the first applyColorMatrix call and then kept, so an edit made in
     * one mode stays in the preview while another mode is edited.
     */
    private ColorMatrix hueMatrix;
    private ColorMatrix contrastMatrix;
    private ColorMatrix resultMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix brightnessMatrix;
    /**
     * Created in onActivityCreated and used only by ApplyFilterTask to draw through the combined
     * filter.
     */
    private Paint paint;

    /**
     * Values on the seek-bar scale, kept per mode so switching modes restores the slider. Each
     * default maps to progress 50 and to an identity matrix.
     */
    private float brightnessValue = 100;
    private float saturationValue = 100;
    private float contrastValue = 0;
    private float hueValue = 0;

    /**
     * 应用滤镜操作
     */
    private void applyColorMatrix() {

        // The lazy creation also gives resetEditState non-null matrices once any mode has been
        // applied.
        if (resultMatrix == null) {
            resultMatrix = new ColorMatrix();
        }

        if (hueMatrix == null) {
            hueMatrix = new ColorMatrix();
        }

        if (this.contrastMatrix == null) {
            this.contrastMatrix = new ColorMatrix();
        }

        if (saturationMatrix == null) {
            saturationMatrix = new ColorMatrix();
        }

        if (brightnessMatrix == null) {
            brightnessMatrix = new ColorMatrix();
        }

        // Only the active mode's matrix is rebuilt. With no flag set, the chain below just
        // reapplies the stored matrices.
        if (brightnessMode) {
            // brightness was already divided by 100 in setBrightness, so progress 75 gives
            // brightnessValue 150 and a scale of 1.5.
            float scale = brightness * 1f;
            // Scales each channel around 0, so every tone moves with it. For example, a scale of
            // 1.5 maps 128 to 192 and 0 stays black. A scale of 1.0 is the identity.
            float translate = 0f;
            float[] array = new float[]{
                    scale, 0, 0, 0, translate,
                    0, scale, 0, 0, translate,
                    0, 0, scale, 0, translate,
                    0, 0, 0, 1, 0
            };
            brightnessMatrix.set(array);
        } else if (saturationMode) {
            // By Android's ColorMatrix rules, a saturation of 1 leaves colors unchanged and 0
            // gives grayscale. For example, progress 25 gives saturationValue 50 and a factor of
            // 0.5.
            saturationMatrix.reset();
            saturationMatrix.setSaturation(saturation);
        } else if (contrastMode) {
            this.contrastMatrix.reset();
            // Adds the same constant to red, green and blue on the 0 to 255 scale and leaves alpha
            // alone. Progress 80 gives contrastValue 30, so every channel rises by 30, clamped at
            // 255.
            float[] array = new float[]{
                    1, 0, 0, 0, contrast,
                    0, 1, 0, 0, contrast,
                    0, 0, 1, 0, contrast,
                    0, 0, 0, 1, 0
            };
            this.contrastMatrix.set(array);
        } else if (hueMode) {
            hueMatrix.reset();
            // The sign picks the channel: a positive value is added to red only.
            if(hue > 0){
                float[] hueMatrix = new float[]{
                        1, 0, 0, 0, hue,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0,
                };
                this.hueMatrix.set(hueMatrix);
            }else{
                // Negates the field in place so the green offset is positive. Both callers in hue
                // mode call setHue just before this method, so the sign is set fresh each time.
                // For example, progress 25 gives -10, and 10 is added to green; zero also lands
                // here and changes nothing.
                this.hue = -this.hue;
                float[] hueMatrix = new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, hue,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0,
                };
                this.hueMatrix.set(hueMatrix);
            }

        }
        // postConcat puts each matrix on the output side, so colors go through hue first, then
        // saturation, then contrast, then brightness. Because brightness comes last, it also
        // scales the earlier offsets: a contrast of +30 with brightness 1.5 becomes +45.
        resultMatrix.reset();
        resultMatrix.postConcat(hueMatrix);
        resultMatrix.postConcat(saturationMatrix);
        resultMatrix.postConcat(this.contrastMatrix);
        resultMatrix.postConcat(brightnessMatrix);
        // Only the view's drawing filter changes, so the preview updates live while the bitmap
        // itself stays untouched until ApplyFilterTask renders it.
        imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));

    }

    public static ColorAdjustFragment newInstance() {
        return new ColorAdjustFragment();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // All wiring depends on the activity given by setActivity; if it is null, nothing here
        // runs and the view fields stay null.
        if (null != activity) {
            imageView = activity.colorMatrixView;
            progressText = activity.titleText;

            //底部主菜单栏
            brightnessButton = (LinearLayout) rootView.findViewById(ViewIds.brightnessItem);
            saturationButton = (LinearLayout) rootView.findViewById(ViewIds.saturationItem);
            contrastButton = (LinearLayout) rootView.findViewById(ViewIds.contrastItem);
            hueButton = (LinearLayout) rootView.findViewById(ViewIds.hueItem);
            firstIcon = (ImageView) rootView.findViewById(ViewIds.brightnessIcon);
            secondIcon = (ImageView) rootView.findViewById(ViewIds.saturationIcon);
            thirdIcon = (ImageView) rootView.findViewById(ViewIds.contrastIcon);
            fourthIcon = (ImageView) rootView.findViewById(ViewIds.hueIcon);
            firstLabel = (TextView) rootView.findViewById(ViewIds.brightnessText);
            secondLabel = (TextView) rootView.findViewById(ViewIds.saturationText);
            thirdLabel = (TextView) rootView.findViewById(ViewIds.contrastText);
            fourthLabel = (TextView) rootView.findViewById(ViewIds.hueText);

            // The fragment handles all four buttons, and onClick tells them apart by object
            // identity.
            brightnessButton.setOnClickListener(this);
            saturationButton.setOnClickListener(this);
            contrastButton.setOnClickListener(this);
            hueButton.setOnClickListener(this);

            // Panel, overlay, bottom bar and seek bar are shared views owned by the activity, not
            // by this fragment's layout.
            seekBarContainer = activity.brushPanel;
            touchArea = activity.overlayContainer;
            cancelView = activity.bottomBar;
            seekBar = activity.sizeSeekBar;

            // Tapping the bottom bar only hides the slider panel. The mode and the stored values
            // are kept.
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    seekBarContainer.setVisibility(View.GONE);
                }
            });

            // Lets the slider be dragged from anywhere on the overlay by replaying each touch on
            // the seek bar.
            touchArea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Rect seekBarRect = new Rect();
                        seekBar.getHitRect(seekBarRect);
                        // The y coordinate is pinned to the vertical middle of the seek bar's hit
                        // rectangle so the bar accepts the touch; only x follows the finger.
                        float eventY = (seekBarRect.top + (seekBarRect.height() / 2));
                        float eventX = (event.getX() - seekBarRect.left);

                        // Clamps x to the bar's width. With left 40 and width 600, a touch at x 20
                        // becomes 0 and one at x 700 becomes 600.
                        if (eventX < 0) {
                            eventX = 0;
                        } else if (eventX > seekBarRect.width()) {
                            eventX = seekBarRect.width();
                        }

                        // A separate event is obtained with the original timing, action and meta
                        // state, then recycled once the seek bar has handled it.
                        MotionEvent changeEventForSeekBar = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), eventX, eventY, event.getMetaState());
                        boolean handled = seekBar.onTouchEvent(changeEventForSeekBar);
                        changeEventForSeekBar.recycle();
                        return handled;
                    } catch (Exception e) {
                    }
                    // Any exception during forwarding leaves the touch unconsumed.
                    return false;
                }
            });

            seekBar.setOnSeekBarChangeListener(this);

            // Anti-aliasing, dithering and bitmap filtering apply when ApplyFilterTask draws the
            // source bitmap.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        // The layout is inflated once and reused while rootView is held. onDestroyView clears it,
        // so the next call inflates a new one.
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.colorAdjustFragmentLayout, null);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears only the references to views from this fragment's own layout; views borrowed from
        // the activity stay referenced.
        if (rootView != null) {
            rootView = null;
        }

        if (brightnessButton != null) {
            brightnessButton = null;
        }

        if (saturationButton != null) {
            saturationButton = null;
        }

        if (contrastButton != null) {
            contrastButton = null;
        }

        if (hueButton != null) {
            hueButton = null;
        }

        if (thirdIcon != null) {
            thirdIcon = null;
        }

        if (firstIcon != null) {
            firstIcon = null;
        }

        if (secondIcon != null) {
            secondIcon = null;
        }

        if (fourthIcon != null) {
            fourthIcon = null;
        }

        if (thirdLabel != null) {
            thirdLabel = null;
        }

        if (firstLabel != null) {
            firstLabel = null;
        }

        if (secondLabel != null) {
            secondLabel = null;
        }

        if (fourthLabel != null) {
            fourthLabel = null;
        }
    }

    /**
     * Draws the source bitmap through the current combined matrix on a worker thread, then hands
     * the result to the activity on the main thread.
     */
    private final class ApplyFilterTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                Bitmap source = params[0];
                // A null or recycled source skips drawing and returns null, which onPostExecute
                // treats as failure.
                if (source != null && !source.isRecycled()) {
                    // The output has the source's size but the ARGB_4444 config, with four bits
                    // per channel.
                    Bitmap mutableDestBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(mutableDestBitmap);
                    // resultMatrix is null only if applyColorMatrix never ran; in that case no
                    // filter is set on the paint here.
                    if (resultMatrix != null) {
                        paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
                    }
                    // Source and destination rectangles are the same, so pixels are copied one to
                    // one, only recolored.
                    canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, source.getWidth(), source.getHeight()), paint);
                    return mutableDestBitmap;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On failure the unchanged preview bitmap is passed back, the controls are reset and
            // an error toast is shown, but only while the fragment is attached.
            if (result == null) {
                activity.applyEditedBitmap(activity.previewBitmap);
                resetEditState();
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.filterErrorMessage, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                }
            } else {
                // The rendered bitmap replaces the activity's image, and the editor returns to its
                // non-adjust state.
                activity.applyEditedBitmap(result);
                resetEditState();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void applyFilterAsync() {
        // The preview bitmap is taken at call time, but resultMatrix is read later on the worker
        // thread.
        new ApplyFilterTask().execute(activity.previewBitmap);
    }

    public void resetEditState() {
        try {
            // Sticker layers are shown again only if they hold at least one sticker or child view.
            // Exceptions here are swallowed so the reset below still runs.
            if (activity.stickerView != null && activity.stickerView.getStickerCount() > 0) {
                activity.stickerView.setVisibility(View.VISIBLE);
            }
            if (activity.textStickerView != null && activity.textStickerView.getChildCount() > 0) {
                activity.textStickerView.setVisibility(View.VISIBLE);
            }
            if (activity.tagStickerView != null && activity.tagStickerView.getChildCount() > 0) {
                activity.tagStickerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        try {
            if (activity != null) {
                // Puts the activity back in sticker mode 0 on the first pager page with its
                // toolbar showing, and hides the color preview view with its filter removed.
                activity.stickerMode = 0;
                activity.customViewPager.setCurrentItem(0);
                activity.toolbarLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                imageView.setColorMatrixColorFilter(null);
                activity.modeBar.setVisibility(View.GONE);
                activity.titleText.setText("");

                // Collapses the slider and returns all four icons and labels to their unselected
                // look.
                seekBarContainer.setVisibility(View.GONE);
                firstIcon.setImageResource(DrawableIds.icBrightness);
                firstLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
                secondIcon.setImageResource(DrawableIds.icSaturation);
                secondLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
                thirdIcon.setImageResource(DrawableIds.icContrast);
                thirdLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
                fourthIcon.setImageResource(DrawableIds.icHue);
                fourthLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));

                activity.modeBar.setVisibility(View.GONE);

                // Hides the progress readout and cancels a pending fade so it cannot run after the
                // reset.
                if (progressText != null) {
                    progressText.setVisibility(View.GONE);
                    progressText.removeCallbacks(hideProgressRunnable);
                }
                // Restores the defaults that map to progress 50. The mode flags and scaled fields
                // are left as they are; the next mode press recomputes the scaled value for its
                // mode.
                brightnessValue = 100;
                saturationValue = 100;
                contrastValue = 0;
                hueValue = 0;
                // Resets every matrix to identity, so the next preview starts without earlier
                // edits.
                hueMatrix.reset();
                saturationMatrix.reset();
                contrastMatrix.reset();
                brightnessMatrix.reset();
                resultMatrix.reset();
                imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));
                activity.modeBar.setVisibility(View.GONE);
                activity.applyButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch sets its own flag only, moves the seek bar, highlights its icon and label,
        // shows the mode bar and apply button, then redraws.
        if (v == brightnessButton) {
            brightnessMode = true;
            saturationMode = false;
            contrastMode = false;
            hueMode = false;
            seekBarContainer.setVisibility(View.VISIBLE);
            // Inverts the drag mapping: brightnessValue 100 gives progress 50.
            seekBar.setProgress(Math.round((brightnessValue / 200f) * 100));
            firstIcon.setImageResource(DrawableIds.icBrightnessSelected);
            firstLabel.setTextColor(getResources().getColor(ColorRes.itemTextSelected));
            secondIcon.setImageResource(DrawableIds.icSaturation);
            secondLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            thirdIcon.setImageResource(DrawableIds.icContrast);
            thirdLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            fourthIcon.setImageResource(DrawableIds.icHue);
            fourthLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            activity.modeBar.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);

            // When ChannelChecker.isVariantL is true for the package name, icons are also tinted,
            // and the saturation icon is swapped for a different drawable instead of a tint.
            if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                firstIcon.setColorFilter(getResources().getColor(ColorRes.iconTintSelected));
                secondIcon.setImageResource(DrawableIds.icSaturation);
                thirdIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                fourthIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
            }

            // A setProgress call from code reaches onProgressChanged with fromUser false and is
            // ignored there, so the value is applied explicitly here.
            setBrightness(brightnessValue);
            applyColorMatrix();
        } else if (v == saturationButton) {
            brightnessMode = false;
            saturationMode = true;
            contrastMode = false;
            hueMode = false;
            seekBarContainer.setVisibility(View.VISIBLE);
            seekBar.setProgress(Math.round((saturationValue / 200f) * 100));
            firstIcon.setImageResource(DrawableIds.icBrightness);
            firstLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            secondIcon.setImageResource(DrawableIds.icSaturationSelected);
            secondLabel.setTextColor(getResources().getColor(ColorRes.itemTextSelected));
            thirdIcon.setImageResource(DrawableIds.icContrast);
            thirdLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            fourthIcon.setImageResource(DrawableIds.icHue);
            fourthLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            activity.modeBar.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);

            if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                firstIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                secondIcon.setImageResource(DrawableIds.icSaturationTinted);
                thirdIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                fourthIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
            }

            setSaturation(saturationValue);
            applyColorMatrix();
        } else if (v == contrastButton) {
            brightnessMode = false;
            saturationMode = false;
            contrastMode = true;
            hueMode = false;
            seekBarContainer.setVisibility(View.VISIBLE);
            // contrastValue -20 gives progress 30, the inverse of progress minus 50.
            seekBar.setProgress(Math.round(((contrastValue + 50) / 100f) * 100));
            firstIcon.setImageResource(DrawableIds.icBrightness);
            firstLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            secondIcon.setImageResource(DrawableIds.icSaturation);
            secondLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            thirdIcon.setImageResource(DrawableIds.icContrastSelected);
            thirdLabel.setTextColor(getResources().getColor(ColorRes.itemTextSelected));
            fourthIcon.setImageResource(DrawableIds.icHue);
            fourthLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            activity.modeBar.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);

            if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                firstIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                secondIcon.setImageResource(DrawableIds.icSaturation);
                thirdIcon.setColorFilter(getResources().getColor(ColorRes.iconTintSelected));
                fourthIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
            }

            setContrast(contrastValue);
            applyColorMatrix();
        } else if (v == hueButton) {
            brightnessMode = false;
            saturationMode = false;
            contrastMode = false;
            hueMode = true;
            seekBarContainer.setVisibility(View.VISIBLE);
            // hueValue 10 gives round(30 / 40 × 100) = 75, the inverse of progress × 0.4 − 20.
            seekBar.setProgress(Math.round(((hueValue + 20) / 40f) * 100));
            firstIcon.setImageResource(DrawableIds.icBrightness);
            firstLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            secondIcon.setImageResource(DrawableIds.icSaturation);
            secondLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            thirdIcon.setImageResource(DrawableIds.icContrast);
            thirdLabel.setTextColor(getResources().getColor(ColorRes.itemTextNormal));
            fourthIcon.setImageResource(DrawableIds.icHueSelected);
            fourthLabel.setTextColor(getResources().getColor(ColorRes.itemTextSelected));
            activity.modeBar.setVisibility(View.VISIBLE);
            activity.applyButton.setVisibility(View.VISIBLE);

            if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                firstIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                secondIcon.setImageResource(DrawableIds.icSaturation);
                thirdIcon.setColorFilter(getResources().getColor(ColorRes.iconTintNormal));
                fourthIcon.setColorFilter(getResources().getColor(ColorRes.iconTintSelected));
            }

            setHue(hueValue);
            applyColorMatrix();
        }
    }

    /**
     * Fades the progress readout over 500 ms and marks it gone. onStopTrackingTouch posts it; a
     * new drag or resetEditState removes it.
     */
    private Runnable hideProgressRunnable = new Runnable() {

        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(500);
            progressText.startAnimation(animation);
            progressText.setVisibility(View.GONE);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change values; progress set from code by onClick is skipped.
        if (fromUser) {
            if (progressText != null) {
                // A pending hide is cancelled on every drag, and the label is shown again if it
                // is gone.
                progressText.removeCallbacks(hideProgressRunnable);
                if (progressText.getVisibility() == View.GONE) {
                    progressText.setVisibility(View.VISIBLE);
                }
            }
            // Shows the raw progress, not the converted value.
            progressText.setText(String.valueOf(progress));
            if (brightnessMode) {
                // Progress 50 gives 100, which setBrightness turns into a scale of 1.0.
                brightnessValue = progress * 2f;
                setBrightness(brightnessValue);
            } else if (saturationMode) {
                saturationValue = progress * 2f;
                setSaturation(saturationValue);
            } else if (contrastMode) {
                // Progress 50 gives an offset of 0; each step changes the offset by 1.
                contrastValue = progress - 50;
                setContrast(contrastValue);
            } else if (hueMode) {
                // Each step is 0.4: progress 0 gives -20, 50 gives 0 and 100 gives 20.
                hueValue = progress * 0.4f - 20;
                setHue(hueValue);
            }
            applyColorMatrix();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressText != null) {
            // Schedules the fade 500 ms after the finger lifts.
            progressText.postDelayed(hideProgressRunnable, 500);
        }
    }

    public void setActivity(EditImageActivity activity) {
        // Must be called before onActivityCreated; otherwise the view wiring there is skipped.
        this.activity = activity;
    }

    /**
     * Sets the hue color filter to the specified value.
     *
     * @param value positive values offset the red channel, negative values the green channel
     */
    public void setHue(float value) {
        // Stored as given; applyColorMatrix may negate this field while building the hue matrix.
        this.hue = value;
    }

    /**
     * Sets the contrast color filter to the specified value.
     *
     * @param value offset added to each color channel
     */
    public void setContrast(float value) {
        // The value is stored unscaled and is used directly as the channel offset.
        this.contrast = value * 1f;
    }

    /**
     * Sets the brightness color filter to the specified value.
     *
     * @param brightness 100 is normal value
     */
    public void setBrightness(float brightness) {
        // Divides by 100, so 100 gives scale 1.0 and 150 gives 1.5.
        this.brightness = (float) (brightness * 1f / 100.0);
    }

    /**
     * Sets the saturation color filter to the specified value.
     *
     * @param saturation 100 is normal
     */
    public void setSaturation(float saturation) {
        // Divides by 100, so 0 gives full grayscale and 200 gives twice the normal saturation.
        this.saturation = saturation * 1f / 100f;
    }
}
