/*
 * Runs the blur (tilt-shift) tool: it wires the host activity's blur panel, value label, seek bar
 * and tilt-shift view to this fragment's two mode buttons, and composites the blurred layer onto
 * the source image when applied. setActivity must run before onActivityCreated, which in turn
 * needs the root view built in onCreateView. Mode clicks switch the tilt-shift view between linear
 * and circular shapes, and the seek bar drives its blur radius. applyBlurAsync builds the final
 * bitmap off the main thread. It then hands the bitmap, or on failure the unchanged source, to the
 * activity and calls resetEditUi to leave the tool.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/**
 * 图片模糊功能Fragment
 */
public class BlurFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = BlurFragment.class.getName();
    /**
     * These four widgets belong to the activity and are only borrowed here. onDestroyView hides
     * and drops blurPanel but keeps the other three.
     */
    public LinearLayout blurPanel;
    public FrameLayout touchArea;
    public TextView blurValueText;
    public SeekBar blurSeekBar;
    private View rootView;
    private EditImageActivity editActivity;
    private TiltShiftImageView tiltShiftView;
    private LinearLayout linearModeButton;
    private LinearLayout radialModeButton;
    private ImageView linearModeIcon;
    private ImageView radialModeIcon;
    private TextView linearModeLabel;
    private TextView radialModeLabel;
    /**
     * Posted 500 ms after a drag on the seek bar ends. It starts a 500 ms fade on the value label
     * and sets the label to GONE.
     */
    private Runnable hideBlurValueRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            blurValueText.startAnimation(fadeOut);
            blurValueText.setVisibility(View.GONE);
        }
    };

    public static BlurFragment newInstance() {
        BlurFragment fragment = new BlurFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a prior setActivity call, nothing below is wired and the mode buttons and seek
        // bar stay inert.
        if (editActivity != null) {
            blurPanel = editActivity.blendOptionsLayout;
            touchArea = editActivity.blendOptionsFrame;
            blurValueText = editActivity.blendLabel;
            blurSeekBar = editActivity.blendSeekBar;

            tiltShiftView = editActivity.tiltShiftView;

            tiltShiftView.setActivity(editActivity);

            // rootView was built in onCreateView, which the fragment lifecycle runs before
            // onActivityCreated, so these lookups see the inflated layout.
            linearModeButton = (LinearLayout) rootView.findViewById(ViewIds.blurLinearModeButton);
            radialModeButton = (LinearLayout) rootView.findViewById(ViewIds.blurRadialModeButton);
            linearModeIcon = (ImageView) rootView.findViewById(ViewIds.blurLinearModeIcon);
            linearModeLabel = (TextView) rootView.findViewById(ViewIds.blurLinearModeLabel);
            radialModeIcon = (ImageView) rootView.findViewById(ViewIds.blurRadialModeIcon);
            radialModeLabel = (TextView) rootView.findViewById(ViewIds.blurRadialModeLabel);
            linearModeButton.setOnClickListener(this);
            radialModeButton.setOnClickListener(this);

            blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
            // Forwards touches on the area to the seek bar, at the seek bar's vertical center
            touchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Rect hitRect = new Rect();
                        blurSeekBar.getHitRect(hitRect);

                        // The seek bar's hit rect is in its parent's coordinates. The height is
                        // halved with integer division: top 100 and height 41 give centerY 120.
                        float centerY = hitRect.top + (hitRect.height() / 2);
                        // The x position is taken relative to the seek bar's left edge and clamped
                        // to [0, width]. With left 20 and width 300, a touch at x 5 becomes 0, and
                        // a touch at x 400 becomes 300.
                        float eventX = event.getX() - hitRect.left;

                        if (eventX < 0) {
                            eventX = 0;
                        } else if (eventX > hitRect.width()) {
                            eventX = hitRect.width();
                        }

                        // The copy keeps the original times, action and meta state, so the seek
                        // bar sees one continuous gesture. It is recycled after use because obtain
                        // takes events from a shared pool.
                        MotionEvent adjustedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), eventX, centerY, event.getMetaState());
                        boolean handled = blurSeekBar.onTouchEvent(adjustedEvent);
                        adjustedEvent.recycle();
                        return handled;
                    } catch (Exception e) {
                        return false;
                    }
                }
            });
            // While the image is being touched the blur panel is hidden, and on release it is
            // shown again. The visibility checks make repeated calls no-ops.
            tiltShiftView.setTiltShiftImageViewTouchListener(new TiltShiftImageView.TouchListener() {
                @Override
                public void onTouchUp() {
                    if (blurPanel != null && blurPanel.getVisibility() == View.GONE) {
                        blurPanel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTouchDown() {
                    if (blurPanel != null && blurPanel.getVisibility() == View.VISIBLE) {
                        blurPanel.setVisibility(View.GONE);
                    }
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
        // The view is inflated once and reused until onDestroyView clears rootView. Inflating with
        // a null parent means the root's layout_* attributes are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.fragmentBlur, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (radialModeButton != null) {
            radialModeButton = null;
        }
        if (linearModeButton != null) {
            linearModeButton = null;
        }
        if (radialModeIcon != null) {
            radialModeIcon = null;
        }
        if (linearModeIcon != null) {
            linearModeIcon = null;
        }
        if (radialModeLabel != null) {
            radialModeLabel = null;
        }
        if (linearModeLabel != null) {
            linearModeLabel = null;
        }
        // blurPanel is part of the activity, so it is hidden before the reference is dropped;
        // otherwise it would stay on screen after the fragment's view is gone.
        if (blurPanel != null) {
            blurPanel.setVisibility(View.GONE);
            blurPanel = null;
        }
    }

    /**
     * sourceBitmap is read now, on the calling thread. BlurTask later reports back through
     * onPostExecute on the main thread.
     */
    public void applyBlurAsync() {
        Bitmap targetBitmap = editActivity.sourceBitmap;
        new BlurTask().execute(targetBitmap);
    }

    /**
     * Leaves blur mode: sticker layers that have content are shown again, the first pager page is
     * selected, and all blur controls are hidden. Each block swallows its own exceptions, so a
     * failure in the second block silently skips the steps after it.
     */
    public void resetEditUi() {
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
        } catch (Exception e) {

        }
        try {
            editActivity.stickerMode = 0;
            editActivity.customViewPager.setCurrentItem(0);
            editActivity.imageViewTouch.setVisibility(View.VISIBLE);
            // The tilt-shift view is reset and recycled before it is hidden. Its bitmap is read
            // only by BlurTask, which has already finished when this runs from onPostExecute.
            if (tiltShiftView != null) {
                tiltShiftView.refreshShift();
                tiltShiftView.resetBlurRadius();
                tiltShiftView.recycle();
                tiltShiftView.setVisibility(View.GONE);
            }
            editActivity.modeBar.setVisibility(View.GONE);
            editActivity.titleText.setText("");
            linearModeIcon.setImageResource(DrawableIds.blurLinearNormal);
            linearModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
            radialModeIcon.setImageResource(DrawableIds.blurRadialNormal);
            radialModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
            editActivity.applyButton.setVisibility(View.GONE);
            blurPanel.setVisibility(View.GONE);
            blurValueText.setVisibility(View.GONE);
            // Only portrait sources (height greater than width) resize squareLayout to the image
            // view's current size. A 1080×1920 source is resized; 1000×1000 or 1920×1080 is left
            // alone.
            if (editActivity.sourceBitmap.getHeight() > editActivity.sourceBitmap.getWidth()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editActivity.squareLayout.getLayoutParams();
                params.width = editActivity.imageViewTouch.getWidth();
                params.height = editActivity.imageViewTouch.getHeight();
                editActivity.squareLayout.setLayoutParams(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must be called before onActivityCreated; onActivityCreated only wires views when this
     * reference is set.
     */
    public void setActivity(EditImageActivity activity) {
        editActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each branch highlights the chosen mode, resets the other to normal, switches the
        // tilt-shift shape and shows the apply button. Clicks from other views do nothing.
        if (v == linearModeButton) {
            linearModeIcon.setImageResource(DrawableIds.blurLinearSelected);
            linearModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextSelected));
            radialModeIcon.setImageResource(DrawableIds.blurRadialNormal);
            radialModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
            tiltShiftView.setLinearMode();
            editActivity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == radialModeButton) {
            linearModeIcon.setImageResource(DrawableIds.blurLinearNormal);
            linearModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextNormal));
            radialModeIcon.setImageResource(DrawableIds.blurRadialSelected);
            radialModeLabel.setTextColor(getResources().getColor(ColorRes.toolTextSelected));
            tiltShiftView.setCircularMode();
            editActivity.applyButton.setVisibility(View.VISIBLE);
        }
    }

    private class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic progress changes are ignored, so only drags change the label and
            // radius.
            if (!fromUser) {
                return;
            }
            // The label shows the raw progress, while the radius is scaled down from it.
            if (blurValueText.getVisibility() == View.GONE) {
                blurValueText.removeCallbacks(hideBlurValueRunnable);
                blurValueText.setVisibility(View.VISIBLE);
            }
            blurValueText.setText(String.valueOf(progress));
            // The radius is 0.24 times the progress, truncated: progress 50 gives 12, 100 gives
            // 24, and 4 gives 0.96, so 0.
            int blurRadius = (int) (0.24f * seekBar.getProgress());
            tiltShiftView.setBlurRadius(blurRadius);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            blurValueText.postDelayed(hideBlurValueRunnable, 500);
        }
    }

    private final class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // The tilt-shift bitmap is fetched on the worker thread. Null or recycled inputs make
            // the task return null, which onPostExecute treats as a failure.
            Bitmap blurBitmap = tiltShiftView.getTiltShiftBitmap();
            Bitmap originalBitmap = params[0];
            if (blurBitmap == null || blurBitmap.isRecycled() || originalBitmap == null || originalBitmap.isRecycled()) {
                return null;
            }
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            // The output matches the original's size and uses the ARGB_4444 config.
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // The original is drawn first at the origin. The blur layer is then scaled into the
            // full width×height rect on top, with filtering, so a blur bitmap of a different size
            // still covers the image exactly.
            canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, paint);
            Rect destRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(blurBitmap, null, destRect, paint);
            return resultBitmap;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                // On failure the unchanged source is re-applied, the UI is reset, and a toast is
                // shown only while the fragment is still attached to an activity.
                editActivity.applyEditedBitmap(editActivity.sourceBitmap);
                resetEditUi();
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.editFailed, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            } else {
                editActivity.applyEditedBitmap(result);
                resetEditUi();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
