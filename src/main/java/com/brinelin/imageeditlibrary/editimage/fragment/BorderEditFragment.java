/*
 * Runs a border-editing mode inside the image editor. enterBorderMode copies the activity's source
 * bitmap, hides any sticker layers that have content, sets up a color list, and after a short
 * delay hands the displayed image rectangle and bitmap to a BorderView. Two seek bars set border
 * size and corner radius through onProgressChanged, and wider touch frames forward their touches
 * to those bars. commitEdit passes the BorderView's composed bitmap to the activity, and reset
 * restores the layers and either keeps that result or puts the copy back. setActivity must be
 * called before onActivityCreated, and enterBorderMode relies on the views found there.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.bramerel.sticker.StickerView;

/**
 * One instance serves as the listener for both seek bars.
 */
public class BorderEditFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = BorderEditFragment.class.getName();
    public LinearLayout optionsPanel;
    public SeekBar sizeSeekBar;
    public SeekBar radiusSeekBar;
    public RecyclerView colorRecyclerView;
    public BorderView borderView;
    private View rootView;
    private EditImageActivity activity;
    private LinearLayout toggleLayout; 
    private ColorPickerAdapter colorAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by commitEdit just before it calls reset, so reset keeps the edited image instead of
     * restoring originalBitmap; reset clears it again at its end.
     */
    private boolean applied;
    /**
     * Mutable copy of the source bitmap taken on entering the mode; reset reapplies it when the
     * edit was not committed, and it is null when the source was missing.
     */
    private Bitmap originalBitmap;
    private FrameLayout sizeTouchArea;
    private FrameLayout radiusTouchArea;
    private BitmapFactory.Options decodeOptions;

    public static BorderEditFragment newInstance() {
        return new BorderEditFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only if setActivity was called first. It also needs rootView from onCreateView.
        if (activity != null) {
            // These panels belong to the activity and are only borrowed here, which is why reset
            // hides them again on leaving.
            optionsPanel = activity.alphaPanel;
            colorRecyclerView = activity.effectRecyclerView;

            sizeTouchArea = rootView.findViewById(ViewIds.borderSizeTouchArea);
            radiusTouchArea = rootView.findViewById(ViewIds.borderRadiusTouchArea);
            sizeSeekBar = rootView.findViewById(ViewIds.borderSizeSeekBar); 
            // Starts at 20 to match the size that enterBorderMode gives the BorderView, so the bar
            // and the drawing agree.
            sizeSeekBar.setProgress(20);
            radiusSeekBar = rootView.findViewById(ViewIds.borderRadiusSeekBar); 
            radiusSeekBar.setProgress(0);
            toggleLayout = rootView.findViewById(ViewIds.borderPanelToggle);   
            toggleLayout.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View v) {
                    // The toggle flips only between VISIBLE and GONE; a panel that is INVISIBLE
                    // stays as it is.
                    if (optionsPanel != null) {
                        if (optionsPanel.getVisibility() == View.VISIBLE)
                            optionsPanel.setVisibility(View.GONE);
                        else if (optionsPanel.getVisibility() == View.GONE) 
                            optionsPanel.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Forward touches on the wider area to the seek bar, clamped to its width and vertically centred
            sizeTouchArea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Rect seekBarRect = new Rect();
                        sizeSeekBar.getHitRect(seekBarRect);
                        // The X position is shifted by the seek bar's left edge and clamped to its
                        // width; with left 40 and width 600, a touch at 20 gives -20, which
                        // becomes 0, and a touch at 700 gives 660, which becomes 600.
                        float modifiedX = event.getX() - seekBarRect.left;
                        if (modifiedX < 0) modifiedX = 0;
                        else if (modifiedX > seekBarRect.width()) modifiedX = seekBarRect.width();
                        // Y is pinned to the bar's vertical middle (integer half of the height),
                        // so finger drift above or below the thin bar still registers.
                        float modifiedY = seekBarRect.top + seekBarRect.height() / 2;
                        MotionEvent modifiedEvent = MotionEvent.obtain(
                                event.getDownTime(), event.getEventTime(),
                                event.getAction(), modifiedX, modifiedY, event.getMetaState());
                        boolean result = sizeSeekBar.onTouchEvent(modifiedEvent);
                        // The synthetic event comes from MotionEvent's pool and is recycled after
                        // use; the incoming event is left untouched.
                        modifiedEvent.recycle();
                        return result;
                    } catch (Exception e) {
                    }
                    // Reached only when forwarding threw; returning false leaves the gesture
                    // unconsumed.
                    return false;
                }
            });

            // Same forwarding as for the size bar, applied to the radius bar.
            radiusTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Rect seekBarRect = new Rect();
                        radiusSeekBar.getHitRect(seekBarRect);
                        float modifiedX = event.getX() - seekBarRect.left;
                        if (modifiedX < 0) modifiedX = 0;
                        else if (modifiedX > seekBarRect.width()) modifiedX = seekBarRect.width();
                        float modifiedY = seekBarRect.top + seekBarRect.height() / 2;
                        MotionEvent modifiedEvent = MotionEvent.obtain(
                                event.getDownTime(), event.getEventTime(),
                                event.getAction(), modifiedX, modifiedY, event.getMetaState());
                        boolean result = radiusSeekBar.onTouchEvent(modifiedEvent);
                        modifiedEvent.recycle();
                        return result;
                    } catch (Exception e) {
                    }
                    return false;
                }
            });

            // onProgressChanged tells the two bars apart by reference.
            sizeSeekBar.setOnSeekBarChangeListener(this);
            radiusSeekBar.setOnSeekBarChangeListener(this);

            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused until onDestroyView clears it.
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.fragmentBorderEdit, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the next onCreateView inflates a fresh layout.
        if (rootView != null)
            rootView = null;
        if (toggleLayout != null)
            toggleLayout = null;
        if (radiusTouchArea != null)
            radiusTouchArea = null;
        if (sizeTouchArea != null)
            sizeTouchArea = null;
        if (radiusSeekBar != null)
            radiusSeekBar = null;
        if (sizeSeekBar != null)
            sizeSeekBar = null;
    }

    public void commitEdit() {
        // Requires enterBorderMode to have run, since borderView is assigned only there.
        Bitmap compoundBitmap = borderView.getCompoundBitmap();
        activity.applyEditedBitmap(compoundBitmap);
        // Must be set before reset, which otherwise would overwrite the committed result with
        // originalBitmap.
        applied = true;
        reset();
    }

    public void reset() {
        try {
            // Only layers that hold stickers or children are shown again, matching what
            // enterBorderMode hid; failures here are ignored so the rest of the reset still runs.
            StickerView mStickerView = activity.stickerView;
            if (mStickerView != null && mStickerView.getStickerCount() > 0) {
                mStickerView.setVisibility(View.VISIBLE);
            }
            FrameLayout textStickerView = activity.textStickerView;
            if (textStickerView != null && textStickerView.getChildCount() > 0) {
                textStickerView.setVisibility(View.VISIBLE);
            }
            FrameLayout tagView = activity.tagStickerView;
            if (tagView != null && tagView.getChildCount() > 0) {
                tagView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Returns the activity to mode 0 and the first pager page; enterBorderMode sets mode 13.
        activity.stickerMode = 0;
        activity.customViewPager.setCurrentItem(0);

        if (applied) {
            activity.imageViewTouch.setVisibility(View.VISIBLE);
        } else {
            // An uncommitted session puts the snapshot back; when the source was missing
            // originalBitmap is null and nothing is reapplied.
            if (originalBitmap != null)
                activity.applyEditedBitmap(originalBitmap);
            activity.imageViewTouch.setVisibility(View.VISIBLE);
        }

        if (optionsPanel != null && optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
        }
        if (colorRecyclerView != null) {
            colorRecyclerView.setVisibility(View.GONE);
        }

        if (borderView != null) {
            // The view's bitmap is released and the view hidden, so the next entry must call
            // setBitmap again, which the delayed task does.
            borderView.recycleBitmap();
            borderView.setVisibility(View.GONE);
        }

        activity.modeBar.setVisibility(View.GONE);
        activity.titleText.setText("");
        activity.applyButton.setVisibility(View.GONE);

        // The adapter is rebuilt on every entry, so the old one is reset to index 0 and dropped.
        if (colorAdapter != null) {
            colorAdapter.selectedIndex = 0;
            colorAdapter.notifyDataSetChanged();
            colorAdapter = null;
        }

        // Cleared so the next session starts uncommitted.
        applied = false;

        // The preview and compare controls are hidden on every exit, whether or not the edit was
        // committed.
        activity.previewImageView.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);
    }

    public BorderView getBorderView() {
        return borderView;
    }

    public void enterBorderMode() {
        try {
            StickerView mStickerView = activity.stickerView;
            if (mStickerView != null && mStickerView.getStickerCount() > 0) {
                mStickerView.setVisibility(View.GONE);
            }
            FrameLayout textStickerView = activity.textStickerView;
            if (textStickerView != null && textStickerView.getChildCount() > 0) {
                textStickerView.setVisibility(View.GONE);
            }
            FrameLayout tagView = activity.tagStickerView;
            if (tagView != null && tagView.getChildCount() > 0) {
                tagView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        activity.stickerMode = 13;

        Bitmap origin = activity.sourceBitmap;
        // With no usable source there is nothing to frame; the user is told and reset runs with
        // originalBitmap null, so no image is reapplied.
        if (origin == null || origin.isRecycled()) {
            originalBitmap = null;
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(getActivity(), StringRes.imageUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            reset();
            return;
        }

        // The copy keeps the source's config and is mutable, giving reset a separate bitmap to
        // restore from.
        originalBitmap = origin.copy(origin.getConfig(), true);
        activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
        activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.previewImageView.setImageBitmap(activity.sourceBitmap);
        activity.previewImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.previewImageView.setScaleEnabled(false);

        // Assigned before the seek bars are reset below, so progress callbacks fired by those
        // resets already reach this view.
        borderView = activity.borderView;

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Each entry creates a new adapter bound to this fragment and attaches it to the borrowed
        // list.
        colorAdapter = new ColorPickerAdapter(this);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setVisibility(View.VISIBLE);
        colorAdapter.setOnColorChangeListener(new ColorPickerAdapter.OnColorChangeListener() {
            @Override
            public void onColorSelected(int position) {
                // On a color selection the list is scrolled through RecyclerScrollHelper using the
                // chosen position.
                RecyclerScrollHelper.scrollToNeighbor(colorRecyclerView, position);
            }
        });

        // Null checks guard against views that onDestroyView has cleared; if the bars moved in an
        // earlier session, these calls fire onProgressChanged.
        if (sizeSeekBar != null)
            sizeSeekBar.setProgress(20);

        if (radiusSeekBar != null)
            radiusSeekBar.setProgress(0);

        final Handler handler = new Handler();
        // Runs 80 ms later, after both image views have been given the bitmap and fit-to-screen
        // display; getBitmapRect is read at that point and used as the border bounds. Exceptions
        // are ignored, which leaves the border view hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RectF bitmapRect = activity.imageViewTouch.getBitmapRect();
                    borderView.setBounds(bitmapRect);

                    // Both image views are hidden once the BorderView shows the bitmap in their
                    // place.
                    activity.imageViewTouch.setVisibility(View.GONE);
                    activity.previewImageView.setVisibility(View.GONE);

                    borderView.setBitmap(activity.sourceBitmap);
                    borderView.setVisibility(View.VISIBLE);

                    // Defaults are white, size 20 and radius 0, matching the starting seek bar
                    // positions.
                    int color = Color.WHITE;
                    borderView.setFillColor(color);

                    borderView.setSize(20);
                    borderView.setRadius(0);
                } catch (Exception e) {
                }
            }
        }, 80);

        activity.modeBar.setVisibility(View.VISIBLE);
        // Apply and compare stay hidden until onStopTrackingTouch sees a nonzero bar.
        activity.applyButton.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);
    }

    /**
     * Must be called before onActivityCreated, or that method skips all setup.
     */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Size passes the progress directly.
        if (seekBar == sizeSeekBar) {
            if (borderView != null)
                borderView.setSize(progress);
        } else if (seekBar == radiusSeekBar) {
            if (borderView != null)
                borderView.setRadius(progress * 4);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Apply and compare are shown whenever either bar is nonzero; only with both bars at 0,
        // for example size 0 and radius 0, are they hidden. Because size starts at 20, the first
        // touch on either bar shows them unless both have been dragged to 0.
        if (sizeSeekBar.getProgress() == 0 && radiusSeekBar.getProgress() == 0) {
            activity.applyButton.setVisibility(View.GONE);
            activity.compareButton.setVisibility(View.GONE);
        } else {
            activity.applyButton.setVisibility(View.VISIBLE);
            activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
