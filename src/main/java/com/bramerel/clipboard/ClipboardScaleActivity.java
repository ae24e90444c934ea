/*
 * Lets the user pick an area of a bitmap handed over through a static setter, then saves that area
 * as a JPEG in app storage. onCreate copies the static source into a working bitmap and shows it
 * fitted, with scaling off, in a touch image view. After a short delay it clicks the first option,
 * so the crop overlay gets a frame matched to the laid-out image. Each of the eleven option rows
 * calls resetCropRect on the overlay with its own value, then repaints all eleven icons and labels
 * so only that row looks selected. Saving runs a SaveTask: the main thread snapshots the capture
 * layout and the crop frame, a worker crops the snapshot, writes the file and records its path in
 * default shared preferences, and the main thread then closes the screen or shows an error toast.
 */
package com.bramerel.clipboard;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Call setSourceBitmap before starting this activity; onCreate finishes at once with an error
 * toast when the static source is null. onDestroy clears the static reference, so each launch
 * needs a fresh call.
 */
public class ClipboardScaleActivity extends AppCompatActivity {
    /**
     * Passed in through a static field, not the intent. This class only reads and copies it, and
     * onDestroy drops the reference without recycling it, so the caller's bitmap is never freed
     * here.
     */
    private static Bitmap sourceBitmap;
    private ImageView backButton;
    /**
     * Drawn into a bitmap of its own size at save time. The crop frame's coordinates are applied
     * to that snapshot as pixel offsets, so the frame has to be in this layout's coordinate space
     * for the crop to land where the user sees it.
     */
    private FrameLayout captureLayout;
    /**
     * Shows workingBitmap fitted to the screen with scaling off; its bitmap rect is the bound
     * every option hands to the crop overlay.
     */
    private ImageViewTouch imageView;
    /**
     * Overlay holding the crop frame: option clicks reset it, and SaveTask copies its frame in
     * onPreExecute.
     */
    private ClipboardScaleImageView cropView;
    /**
     * Visible from a save's onPreExecute until its onPostExecute, or until onCancelled for the
     * task that is still current.
     */
    private RotateLoading loadingView;
    /**
     * First of the eleven option rows. Each row has a matching icon and label below, and every
     * click handler sets the state of all eleven, not just its own.
     */
    private LinearLayout flipOption;
    private LinearLayout unitOption;
    private LinearLayout ratio08Option;
    private LinearLayout ratio43Option;
    private LinearLayout ratio2Option;
    private LinearLayout ratio23Option;
    private LinearLayout ratio266Option;
    private LinearLayout ratio169Option;
    private LinearLayout ratio916Option;
    private LinearLayout ratio075Option;
    private LinearLayout ratio15Option;
    /**
     * Icons get a selected or normal drawable, and in the dark-layout branch also a colour filter
     * of selectedColor or normalColor.
     */
    private ImageView flipIcon;
    private ImageView unitIcon;
    private ImageView ratio08Icon;
    private ImageView ratio43Icon;
    private ImageView ratio2Icon;
    private ImageView ratio23Icon;
    private ImageView ratio266Icon;
    private ImageView ratio169Icon;
    private ImageView ratio916Icon;
    private ImageView ratio075Icon;
    private ImageView ratio15Icon;
    /**
     * Labels get selectedColor when their option is chosen and normalColor otherwise.
     */
    private TextView flipLabel;
    private TextView unitLabel;
    private TextView ratio08Label;
    private TextView ratio43Label;
    private TextView ratio2Label;
    private TextView ratio23Label;
    private TextView ratio266Label;
    private TextView ratio169Label;
    private TextView ratio916Label;
    private TextView ratio075Label;
    private TextView ratio15Label;
    /**
     * Cancel leaves without saving; save starts a SaveTask.
     */
    private ImageView cancelButton;
    private ImageView saveButton;
    /**
     * Replaced in bindViews by the selectedColor colour resource, so this literal only holds until
     * the views are bound.
     */
    public int selectedColor = -542411;
    /**
     * Colour for every unselected icon tint and label; bindViews leaves it as initialised, unlike
     * selectedColor.
     */
    public int normalColor = -1;
    /**
     * Read from imageView in onCreate and again in the delayed runnable after layout. Every option
     * passes it to resetCropRect, so it has to be refreshed before the first click.
     */
    private RectF bitmapRect;
    /**
     * Mutable copy of sourceBitmap that imageView displays; it is recycled in onDestroy.
     */
    private Bitmap workingBitmap;
    /**
     * The current save. The save button replaces it, and onCancelled compares itself against it to
     * decide whether it still owns the loading view.
     */
    private SaveTask saveTask;
    private Bitmap pendingBitmap;
    /**
     * Assigned on the worker thread in doInBackground and recycled in onDestroy.
     */
    private Bitmap resultBitmap;

    /**
     * Must run after bindViews: every handler is registered on a bound field, and a missing view
     * throws here, which onCreate's catch turns into finish plus an error toast. The option
     * handlers differ only in the value passed to resetCropRect and in which icon and label they
     * mark selected. No selection index is stored; each click repaints all eleven rows. An option
     * added to only some handlers would leave an earlier highlight in place.
     */
    private void setupListeners() {
        // Closes with no enter animation and the library exit animation; overridePendingTransition
        // is called right after finish so it applies to this close.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ClipboardScaleActivity.this.finish();
                ClipboardScaleActivity.this.overridePendingTransition(0, AnimRes.exitAnim);
            }
        });
        // Default option: onCreate's delayed runnable clicks this row once the image is laid out.
        this.flipOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Passes -1.0f, the only negative value among the eleven options; how a negative
                // value shapes the frame is decided inside resetCropRect.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, -1.0f);
                // Only this icon takes its selected drawable and the other ten are reset, so
                // whichever option was highlighted before loses its highlight.
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipSelected);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                // Labels follow the icons: only the chosen option's label gets selectedColor.
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                // Runs the same package check onCreate uses to pick the dark layout. Only in that
                // branch are icons tinted as well, and the next option's click overwrites every
                // filter set here.
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.unitOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Passes 1.0f; the next nine handlers repeat this block with their own value and
                // their own selected icon.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 1.0f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                // Selected drawable for this row only; the other rows revert to their normal
                // drawables.
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitSelected);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio08Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Passes 0.8f, the same value as 4/5.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 0.8f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Selected);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio43Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 1.3333334f is 4/3 to within float precision. SaveTask later rounds each edge to
                // whole pixels anyway.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 1.3333334f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                // Marks the row whose value was just passed; each handler pairs its value with its
                // own icon, label and tint.
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Selected);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio2Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Passes 2.0f, the largest value apart from 2.66f.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 2.0f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Selected);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio23Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 0.6666667f is 2/3 to within float precision, the reciprocal of the 1.5f used by
                // the last option.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 0.6666667f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Selected);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio266Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 2.66f is the literal value given, slightly below 8/3 (about 2.6667).
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 2.66f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Selected);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio169Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 1.7777778f is 16/9 to within float precision; the 0.5625f of the next option is
                // its reciprocal.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 1.7777778f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Selected);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio916Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 0.5625f is 9/16 and exact in binary floating point, so no rounding enters this
                // value.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 0.5625f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Selected);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio075Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 0.75f is the reciprocal of the 1.3333334f used by the 4/3 option, to within
                // float precision.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 0.75f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Selected);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Normal);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                }
            }
        });
        this.ratio15Option.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // 1.5f is the reciprocal of the 0.6666667f option.
                ClipboardScaleActivity.this.cropView.resetCropRect(ClipboardScaleActivity.this.bitmapRect, 1.5f);
                ClipboardScaleActivity.this.flipIcon.setImageResource(DrawableIds.flipNormal);
                ClipboardScaleActivity.this.unitIcon.setImageResource(DrawableIds.unitNormal);
                ClipboardScaleActivity.this.ratio08Icon.setImageResource(DrawableIds.ratio08Normal);
                ClipboardScaleActivity.this.ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
                ClipboardScaleActivity.this.ratio2Icon.setImageResource(DrawableIds.ratio2Normal);
                ClipboardScaleActivity.this.ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
                ClipboardScaleActivity.this.ratio266Icon.setImageResource(DrawableIds.ratio266Normal);
                ClipboardScaleActivity.this.ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
                ClipboardScaleActivity.this.ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
                ClipboardScaleActivity.this.ratio075Icon.setImageResource(DrawableIds.ratio075Normal);
                ClipboardScaleActivity.this.ratio15Icon.setImageResource(DrawableIds.ratio15Selected);
                ClipboardScaleActivity.this.flipLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.unitLabel.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio08Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio43Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio2Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio23Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio266Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio169Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio916Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio075Label.setTextColor(ClipboardScaleActivity.this.normalColor);
                ClipboardScaleActivity.this.ratio15Label.setTextColor(ClipboardScaleActivity.this.selectedColor);
                if (ChannelChecker.isTargetPackage(ClipboardScaleActivity.this.getPackageName())) {
                    ClipboardScaleActivity.this.flipIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.unitIcon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio08Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio43Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio2Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio23Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio266Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio169Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio916Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio075Icon.setColorFilter(ClipboardScaleActivity.this.normalColor);
                    ClipboardScaleActivity.this.ratio15Icon.setColorFilter(ClipboardScaleActivity.this.selectedColor);
                }
            }
        });
        // Discards the current frame without saving, with the same exit as the back button and
        // back key.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ClipboardScaleActivity.this.finish();
                ClipboardScaleActivity.this.overridePendingTransition(0, AnimRes.exitAnim);
            }
        });
        // A second tap while a save runs cancels the earlier task with interruption and starts a
        // fresh one. saveTask is replaced before the old task's onCancelled runs on the main
        // thread, so that callback sees a newer task and leaves the spinner to it.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Any exception while cancelling or starting is swallowed, leaving the user on the
                // screen with no toast.
                try {
                    if (ClipboardScaleActivity.this.saveTask != null) {
                        ClipboardScaleActivity.this.saveTask.cancel(true);
                        ClipboardScaleActivity.this.saveTask = null;
                    }
                    // A new instance each time, since an AsyncTask can only be executed once.
                    ClipboardScaleActivity.this.saveTask = new SaveTask();
                    // execute calls onPreExecute on this thread before returning, so the snapshot
                    // shows the frame exactly as it is at the tap.
                    ClipboardScaleActivity.this.saveTask.execute(ClipboardScaleActivity.this.workingBitmap);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Renders the capture layout, crops it to the selected area and stores the result as a JPEG.
     */
    private final class SaveTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Set in onPreExecute. If that step throws before reaching it, it stays null and
         * doInBackground fails to its null result.
         */
        private RectF cropRect;
        /**
         * Snapshot of captureLayout; null if creating or drawing it failed in onPreExecute.
         */
        private Bitmap captureBitmap;

        private SaveTask() {
        }

        /**
         * Runs on a worker thread and touches only the snapshot fields, the files directory and
         * preferences, never a view. Any Exception or OutOfMemoryError ends in null, and
         * onPostExecute shows null as the error toast.
         */
        @Override // android.os.AsyncTask
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                RectF cropRect = this.cropRect;
                // The values set in onPreExecute, read once into locals; onPreExecute always
                // finishes before this method starts.
                Bitmap captureBitmap = this.captureBitmap;
                // Each edge is rounded on its own to whole pixels. A frame at left 10.4, top 20.5,
                // width 300.6 and height 199.5 crops a 301 by 200 area starting at (10, 21). The
                // trailing true is passed through to BitmapUtil, which decides its effect.
                ClipboardScaleActivity.this.resultBitmap = BitmapUtil.cropBitmap(captureBitmap, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                // Fixed name in the app's internal files directory, so every save overwrites the
                // previous result.
                File outputFile = new File(ClipboardScaleActivity.this.getFilesDir(), "clipboardscale.jpg");
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    // Quality 100 is JPEG's highest setting. JPEG has no alpha channel, so
                    // transparent parts of the snapshot are not kept as transparency.
                    ClipboardScaleActivity.this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // Reached only if compress returned without throwing. apply updates the
                    // in-memory preferences at once and writes them to disk asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(ClipboardScaleActivity.this).edit().putString("clipboard_scale_result_file_path", outputFile.getAbsolutePath()).apply();
                    outputStream.flush();
                } finally {
                    // Closing in finally releases the file handle even when compress or the
                    // preference write throws; that exception then reaches the outer catch and
                    // returns null.
                    outputStream.close();
                }
                // A non-null return is what onPostExecute treats as success.
                return ClipboardScaleActivity.this.resultBitmap;
            } catch (Exception e) {
                // Covers IO and runtime failures, including a null snapshot or frame left by
                // onPreExecute.
                return null;
            } catch (OutOfMemoryError e2) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // turn a crop too large for memory into null.
                return null;
            }
        }

        /**
         * After cancel, AsyncTask runs this on the main thread instead of onPostExecute. It hides
         * the loading view unless a newer save has already taken over.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            // After onStop cancels, saveTask still points at this task, so the check passes and
            // the spinner is hidden.
            if (ClipboardScaleActivity.this.saveTask == this) {
                ClipboardScaleActivity.this.loadingView.setVisibility(View.GONE);
                ClipboardScaleActivity.this.loadingView.stop();
            }
        }

        /**
         * Runs on the main thread only for a task that was not cancelled.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Hidden before the branch, so the spinner goes away whether the save worked or
                // not.
                ClipboardScaleActivity.this.loadingView.setVisibility(View.GONE);
                ClipboardScaleActivity.this.loadingView.stop();
                // Non-null closes the screen with the exit animation; null keeps the user here so
                // they can try again.
                if (result != null) {
                    ClipboardScaleActivity.this.finish();
                    ClipboardScaleActivity.this.overridePendingTransition(0, AnimRes.exitAnim);
                } else {
                    // Same message as the onCreate failures, so a failed save and a failed start
                    // look alike to the user.
                    ToastUtils2.makeText(ClipboardScaleActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground.
            ClipboardScaleActivity.this.loadingView.setVisibility(View.VISIBLE);
            // start is paired with stop in onPostExecute, and in onCancelled for the current task.
            ClipboardScaleActivity.this.loadingView.start();
            // The crop frame and the layout snapshot are taken here, on the main thread.
            try {
                // Copied so later changes to the overlay's rect object do not alter what this task
                // crops.
                this.cropRect = new RectF(ClipboardScaleActivity.this.cropView.getCropRect());
                // Sized to the layout's current width and height in pixels. A zero width or height
                // makes createBitmap throw, which is swallowed below and leaves captureBitmap
                // null.
                this.captureBitmap = Bitmap.createBitmap(ClipboardScaleActivity.this.captureLayout.getWidth(), ClipboardScaleActivity.this.captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
                // Draws the layout and its children as currently displayed into the snapshot; the
                // crop frame then cuts its area out of that image.
                ClipboardScaleActivity.this.captureLayout.draw(new Canvas(this.captureBitmap));
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
            }
        }

        /**
         * AsyncTask's default onCancelled(Bitmap), reached through super in the override above,
         * calls this method, which only passes the call on.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Must run after setContentView. Both layouts chosen in onCreate have to carry every id used
     * here; a missing id leaves its field null, and the first use in setupListeners throws.
     */
    private void bindViews() {
        this.backButton = (ImageView) findViewById(ViewIds.backButton);
        this.captureLayout = (FrameLayout) findViewById(ViewIds.captureLayout);
        this.imageView = (ImageViewTouch) findViewById(ViewIds.imageView);
        this.cropView = (ClipboardScaleImageView) findViewById(ViewIds.cropView);
        this.loadingView = (RotateLoading) findViewById(ViewIds.loadingView);
        this.flipOption = (LinearLayout) findViewById(ViewIds.flipOption);
        this.unitOption = (LinearLayout) findViewById(ViewIds.unitOption);
        this.ratio08Option = (LinearLayout) findViewById(ViewIds.ratio08Option);
        this.ratio43Option = (LinearLayout) findViewById(ViewIds.ratio43Option);
        this.ratio2Option = (LinearLayout) findViewById(ViewIds.ratio2Option);
        this.ratio23Option = (LinearLayout) findViewById(ViewIds.ratio23Option);
        this.ratio266Option = (LinearLayout) findViewById(ViewIds.ratio266Option);
        this.ratio169Option = (LinearLayout) findViewById(ViewIds.ratio169Option);
        this.ratio916Option = (LinearLayout) findViewById(ViewIds.ratio916Option);
        this.ratio075Option = (LinearLayout) findViewById(ViewIds.ratio075Option);
        this.ratio15Option = (LinearLayout) findViewById(ViewIds.ratio15Option);
        this.flipIcon = (ImageView) findViewById(ViewIds.flipIcon);
        this.unitIcon = (ImageView) findViewById(ViewIds.unitIcon);
        this.ratio08Icon = (ImageView) findViewById(ViewIds.ratio08Icon);
        this.ratio43Icon = (ImageView) findViewById(ViewIds.ratio43Icon);
        this.ratio2Icon = (ImageView) findViewById(ViewIds.ratio2Icon);
        this.ratio23Icon = (ImageView) findViewById(ViewIds.ratio23Icon);
        this.ratio266Icon = (ImageView) findViewById(ViewIds.ratio266Icon);
        this.ratio169Icon = (ImageView) findViewById(ViewIds.ratio169Icon);
        this.ratio916Icon = (ImageView) findViewById(ViewIds.ratio916Icon);
        this.ratio075Icon = (ImageView) findViewById(ViewIds.ratio075Icon);
        this.ratio15Icon = (ImageView) findViewById(ViewIds.ratio15Icon);
        this.flipLabel = (TextView) findViewById(ViewIds.flipLabel);
        this.unitLabel = (TextView) findViewById(ViewIds.unitLabel);
        this.ratio08Label = (TextView) findViewById(ViewIds.ratio08Label);
        this.ratio43Label = (TextView) findViewById(ViewIds.ratio43Label);
        this.ratio2Label = (TextView) findViewById(ViewIds.ratio2Label);
        this.ratio23Label = (TextView) findViewById(ViewIds.ratio23Label);
        this.ratio266Label = (TextView) findViewById(ViewIds.ratio266Label);
        this.ratio169Label = (TextView) findViewById(ViewIds.ratio169Label);
        this.ratio916Label = (TextView) findViewById(ViewIds.ratio916Label);
        this.ratio075Label = (TextView) findViewById(ViewIds.ratio075Label);
        this.ratio15Label = (TextView) findViewById(ViewIds.ratio15Label);
        this.cancelButton = (ImageView) findViewById(ViewIds.cancelButton);
        this.saveButton = (ImageView) findViewById(ViewIds.saveButton);
        // Replaces the literal default with the colour resource before any option can be clicked.
        this.selectedColor = getResources().getColor(ColorRes.selectedColor);
    }

    /**
     * Stores the bitmap until onDestroy clears it. A call while the screen is open has no effect
     * on the copy already made in onCreate.
     */
    public static void setSourceBitmap(Bitmap source) {
        sourceBitmap = source;
    }

    /**
     * All setup sits in one try, so any exception finishes the activity and shows the error toast
     * instead of leaving a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The package check picks between the dark layout and the default one; the same check
            // in every option handler decides whether icons are tinted.
            if (ChannelChecker.isTargetPackage(getPackageName())) {
                setContentView(EditResourceIds.clipboardScaleDarkLayout);
                // SDK 23 and up get a solid status-bar colour; older versions hide the status bar
                // with the fullscreen flag instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(-16053493);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                // Other packages take the status-bar colour from a colour resource, applied before
                // the content view is set.
                OrientationHelper.setStatusBarColor(this, getResources().getColor(ColorRes.statusBarColor));
                setContentView(EditResourceIds.clipboardScaleLayout);
            }
            // Order matters: bindViews needs the content view, and setupListeners needs the bound
            // fields.
            bindViews();
            setupListeners();
            // A missing source closes the screen at once. finish only schedules the close, so the
            // toast after it still shows.
            if (sourceBitmap == null || this.imageView == null) {
                finish();
                ToastUtils2.makeText(this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            // Mutable copy in the same config, so recycling workingBitmap in onDestroy leaves the
            // caller's bitmap untouched.
            Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            this.workingBitmap = bitmap;
            this.imageView.setImageBitmap(bitmap);
            // Fit-to-screen display with scaling disabled keeps the user from zooming the image
            // under the crop overlay.
            this.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            this.imageView.setScaleEnabled(false);
            // Read before the first layout pass, so it may not yet match the drawn image; the
            // runnable below reads it again.
            this.bitmapRect = this.imageView.getBitmapRect();
            // Gives the overlay a first frame; the flip click in the runnable replaces it with one
            // based on the refreshed rect.
            this.cropView.setCropRect(this.bitmapRect);
            // Wait for the image layout before selecting the default option and showing the crop frame.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refreshed first because performClick on the next line hands bitmapRect to
                    // resetCropRect.
                    ClipboardScaleActivity.this.bitmapRect = ClipboardScaleActivity.this.imageView.getBitmapRect();
                    // performClick runs the flip handler synchronously, making it the default
                    // option and setting the first real frame.
                    ClipboardScaleActivity.this.flipOption.performClick();
                    // The overlay is shown only now, once it has a frame fitted to the laid-out
                    // image.
                    ClipboardScaleActivity.this.cropView.setVisibility(View.VISIBLE);
                }
            }, 300);
        } catch (Exception e) {
            // Catches failures anywhere above, such as a null view in setupListeners or a failed
            // copy.
            finish();
            ToastUtils2.makeText(this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each bitmap this activity owns is recycled only if present and not already recycled, then
     * its field is cleared so later reads see null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped, not recycled, since the caller of setSourceBitmap still holds it. A later
        // launch without a new setSourceBitmap call closes at once in onCreate.
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        if (this.workingBitmap != null && !this.workingBitmap.isRecycled()) {
            this.workingBitmap.recycle();
            this.workingBitmap = null;
        }
        if (this.pendingBitmap != null && !this.pendingBitmap.isRecycled()) {
            this.pendingBitmap.recycle();
            this.pendingBitmap = null;
        }
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the back and cancel buttons so every exit
        // uses the same transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimRes.exitAnim);
            return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to BitmapLoader; onResume passes the matching resume.
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    /**
     * Cancels a running save once the screen is no longer visible. A cancelled task reports
     * through onCancelled instead of onPostExecute, even if the file was already written, so the
     * screen does not close by itself after this.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (this.saveTask != null) {
                // saveTask is left set, so the cancelled task's onCancelled still finds itself
                // current and hides the spinner.
                this.saveTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }
}
