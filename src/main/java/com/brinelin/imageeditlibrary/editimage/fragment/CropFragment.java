/*
 * Drives the crop panel of an image editor. Ratio buttons set an aspect ratio on a crop overlay,
 * and a background task cuts the chosen region out of the activity's source bitmap and passes the
 * result back to the activity. onCreateView inflates and caches the root view, and
 * onActivityCreated looks up the eleven ratio rows, icons and labels and registers this fragment
 * as their click listener. setActivity must be called, and the public cropImageView field must be
 * assigned by the owner, before any click, crop or reset, because those paths dereference both
 * without further setup. startCropTask maps the overlay's rectangle into bitmap pixels off the
 * main thread, crops, rescales the static BitmapSize, and then applies the result and calls
 * resetState, which hides the overlay, recycles this fragment's bitmaps and returns every button
 * to its normal look.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ConfigFlags;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSize;
import com.brinelin.imageeditlibrary.editimage.utils.EditState;
import com.brinelin.imageeditlibrary.editimage.utils.Matrix3;
import com.bramerel.cropandrotate.CropImageView;

/**
 * Holds view references that are rebuilt on each view creation, plus a crop result that lives from
 * doInBackground until resetState recycles it. Only onPostExecute calls resetState on its own.
 */
public class CropFragment extends BaseFragment implements OnClickListener {
    /**
     * Fully qualified class name, available to callers as a fragment tag.
     */
    public static final String TAG = CropFragment.class.getName();

    /**
     * Set only through setActivity. onClick null-checks it; resetState, startCropTask and CropTask
     * use it directly.
     */
    private EditImageActivity activity;
    private View rootView;

    /**
     * Each call to startCropTask replaces this with a new task, because an AsyncTask instance can
     * be executed only once.
     */
    private CropTask cropTask;
    /**
     * The region cut from the source bitmap in doInBackground; kept in a field so resetState can
     * recycle it.
     */
    private Bitmap croppedBitmap;
    /**
     * The bitmap that doInBackground returns to onPostExecute; also recycled by resetState, so
     * callers must not keep it past a reset.
     */
    private Bitmap croppedBitmapCopy;

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    /**
     * Touching this scroll view makes the activity's apply button visible; see the touch listener
     * set in onActivityCreated.
     */
    private HorizontalScrollView ratioScrollView;

    /**
     * Supplies the crop rectangle in view coordinates and the current ratio. It is public and is
     * not assigned in this class.
     */
    public CropImageView cropImageView;

    /**
     * One clickable row per ratio option. onClick tells them apart by reference identity, so each
     * row must be a distinct view.
     */
    private LinearLayout freeRatioLayout, ratio11Layout, ratio45Layout, ratio43Layout, ratio21Layout, ratio23Layout, ratio83Layout, ratio169Layout, ratio916Layout, ratio34Layout, ratio32Layout;
    /**
     * Each icon switches between its Normal and Selected drawable as the user picks a ratio.
     */
    private ImageView freeRatioIcon, ratio11Icon, ratio45Icon, ratio43Icon, ratio21Icon, ratio23Icon, ratio83Icon, ratio169Icon, ratio916Icon, ratio34Icon, ratio32Icon;
    /**
     * Labels are white when unselected and use the highlight colour 0xFFF7B935 when their row is
     * picked.
     */
    private TextView freeRatioLabel, ratio11Label, ratio45Label, ratio43Label, ratio21Label, ratio23Label, ratio83Label, ratio169Label, ratio916Label, ratio34Label, ratio32Label;

    /**
     * Returns a fragment with no arguments. The caller still has to call setActivity and assign
     * cropImageView.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs rootView from onCreateView, which the fragment lifecycle runs first. Any exception
        // during the lookups ends setup silently, leaving later fields null and their rows without
        // listeners.
        super.onActivityCreated(savedInstanceState);
        try {
            // init crop panel.
            ratioScrollView = rootView.findViewById(ViewIds.ratioScrollView);
            freeRatioLayout = rootView.findViewById(ViewIds.freeRatioLayout);
            ratio11Layout = rootView.findViewById(ViewIds.ratio11Layout);
            ratio45Layout = rootView.findViewById(ViewIds.ratio45Layout);
            ratio43Layout = rootView.findViewById(ViewIds.ratio43Layout);
            ratio21Layout = rootView.findViewById(ViewIds.ratio21Layout);
            ratio23Layout = rootView.findViewById(ViewIds.ratio23Layout);
            ratio83Layout = rootView.findViewById(ViewIds.ratio83Layout);
            ratio169Layout = rootView.findViewById(ViewIds.ratio169Layout);
            ratio916Layout = rootView.findViewById(ViewIds.ratio916Layout);
            ratio34Layout = rootView.findViewById(ViewIds.ratio34Layout);
            ratio32Layout = rootView.findViewById(ViewIds.ratio32Layout);

            // Every row shares this fragment as its listener; onClick decides what to do by
            // comparing the clicked view with each field.
            freeRatioLayout.setOnClickListener(this);
            ratio11Layout.setOnClickListener(this);
            ratio45Layout.setOnClickListener(this);
            ratio43Layout.setOnClickListener(this);
            ratio21Layout.setOnClickListener(this);
            ratio23Layout.setOnClickListener(this);
            ratio83Layout.setOnClickListener(this);
            ratio169Layout.setOnClickListener(this);
            ratio916Layout.setOnClickListener(this);
            ratio34Layout.setOnClickListener(this);
            ratio32Layout.setOnClickListener(this);

            freeRatioIcon = rootView.findViewById(ViewIds.freeRatioIcon);
            ratio11Icon = rootView.findViewById(ViewIds.ratio11Icon);
            ratio45Icon = rootView.findViewById(ViewIds.ratio45Icon);
            ratio43Icon = rootView.findViewById(ViewIds.ratio43Icon);
            ratio21Icon = rootView.findViewById(ViewIds.ratio21Icon);
            ratio23Icon = rootView.findViewById(ViewIds.ratio23Icon);
            ratio83Icon = rootView.findViewById(ViewIds.ratio83Icon);
            ratio169Icon = rootView.findViewById(ViewIds.ratio169Icon);
            ratio916Icon = rootView.findViewById(ViewIds.ratio916Icon);
            ratio34Icon = rootView.findViewById(ViewIds.ratio34Icon);
            ratio32Icon = rootView.findViewById(ViewIds.ratio32Icon);

            freeRatioLabel = rootView.findViewById(ViewIds.freeRatioLabel);
            ratio11Label = rootView.findViewById(ViewIds.ratio11Label);
            ratio45Label = rootView.findViewById(ViewIds.ratio45Label);
            ratio43Label = rootView.findViewById(ViewIds.ratio43Label);
            ratio21Label = rootView.findViewById(ViewIds.ratio21Label);
            ratio23Label = rootView.findViewById(ViewIds.ratio23Label);
            ratio83Label = rootView.findViewById(ViewIds.ratio83Label);
            ratio169Label = rootView.findViewById(ViewIds.ratio169Label);
            ratio916Label = rootView.findViewById(ViewIds.ratio916Label);
            ratio34Label = rootView.findViewById(ViewIds.ratio34Label);
            ratio32Label = rootView.findViewById(ViewIds.ratio32Label);

            // Any touch on the ratio strip, including a scroll, shows the apply button.
            ratioScrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // A null activity throws inside this try and the exception is swallowed,
                        // so the touch goes through without effect.
                        if (activity.applyButton != null) {
                            activity.applyButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    // Returning false leaves the event unconsumed, so the scroll view still
                    // handles the gesture and scrolls normally.
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The inflated view is cached and reused by later onCreateView calls until
            // onDestroyView clears it. The null parent means the container does not supply layout
            // params.
            if (rootView == null) {
                rootView = inflater.inflate(EditResourceIds.cropLayout, null);
            }
            return rootView;

        } catch (Exception e) {
            // A failed inflate leaves the fragment with no view.
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the destroyed hierarchy can be collected. The next
        // onCreateView inflates a fresh layout and onActivityCreated looks the views up again.
        // activity and cropImageView are left as they are.
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (ratioScrollView != null) {
            ratioScrollView = null;
        }
        if (freeRatioLayout != null) {
            freeRatioLayout = null;
        }
        if (ratio11Layout != null) {
            ratio11Layout = null;
        }
        if (ratio45Layout != null) {
            ratio45Layout = null;
        }
        if (ratio43Layout != null) {
            ratio43Layout = null;
        }
        if (ratio21Layout != null) {
            ratio21Layout = null;
        }
        if (ratio23Layout != null) {
            ratio23Layout = null;
        }
        if (ratio83Layout != null) {
            ratio83Layout = null;
        }
        if (ratio169Layout != null) {
            ratio169Layout = null;
        }
        if (ratio916Layout != null) {
            ratio916Layout = null;
        }
        if (ratio34Layout != null) {
            ratio34Layout = null;
        }
        if (ratio32Layout != null) {
            ratio32Layout = null;
        }
        if (freeRatioIcon != null) {
            freeRatioIcon = null;
        }
        if (ratio11Icon != null) {
            ratio11Icon = null;
        }
        if (ratio45Icon != null) {
            ratio45Icon = null;
        }
        if (ratio43Icon != null) {
            ratio43Icon = null;
        }
        if (ratio21Icon != null) {
            ratio21Icon = null;
        }
        if (ratio23Icon != null) {
            ratio23Icon = null;
        }
        if (ratio83Icon != null) {
            ratio83Icon = null;
        }
        if (ratio169Icon != null) {
            ratio169Icon = null;
        }
        if (ratio916Icon != null) {
            ratio916Icon = null;
        }
        if (ratio34Icon != null) {
            ratio34Icon = null;
        }
        if (ratio32Icon != null) {
            ratio32Icon = null;
        }
        if (freeRatioLabel != null) {
            freeRatioLabel = null;
        }
        if (ratio11Label != null) {
            ratio11Label = null;
        }
        if (ratio45Label != null) {
            ratio45Label = null;
        }
        if (ratio43Label != null) {
            ratio43Label = null;
        }
        if (ratio21Label != null) {
            ratio21Label = null;
        }
        if (ratio23Label != null) {
            ratio23Label = null;
        }
        if (ratio83Label != null) {
            ratio83Label = null;
        }
        if (ratio169Label != null) {
            ratio169Label = null;
        }
        if (ratio916Label != null) {
            ratio916Label = null;
        }
        if (ratio34Label != null) {
            ratio34Label = null;
        }
        if (ratio32Label != null) {
            ratio32Label = null;
        }
    }

    /**
     * Crops activity.sourceBitmap with the overlay's current rectangle. It must be called on the
     * main thread, as AsyncTask.execute requires, and only after setActivity and the cropImageView
     * assignment.
     */
    public void startCropTask() {
        cropTask = new CropTask();
        cropTask.execute(activity.sourceBitmap);
    }

    /**
     * Returns the editor to its non-crop state. onPostExecute calls it after each crop, whether or
     * not the crop succeeded. Any exception stops the remaining steps without a report.
     */
    public void resetState() {
        try {
            // Clears the activity's sticker mode, hides the overlay, turns off pinch scaling and
            // moves the pager back to its first page.
            activity.stickerMode = 0;
            cropImageView.setVisibility(View.GONE);
            activity.imageViewTouch.setScaleEnabled(false);
            activity.customViewPager.setCurrentItem(0);

            // Resets the overlay bounds with ratio -1, the same value the free-ratio button
            // passes. The rect is read after onPostExecute has applied the new bitmap.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), -1);
            activity.modeBar.setVisibility(View.GONE);
            activity.titleText.setText("");

            // The isRecycled check avoids a second recycle, and setting the field to null makes
            // later resets skip it.
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }

            // The same recycle-and-clear rule applies to the returned bitmap; the activity was
            // given copyBitmap in onPostExecute before this runs.
            if (croppedBitmapCopy != null && !croppedBitmapCopy.isRecycled()) {
                croppedBitmapCopy.recycle();
                croppedBitmapCopy = null;
            }

            // reset ratio buttons.
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);

            // All labels go back to white. After a reset no row is highlighted, even though the
            // overlay bounds were just set to the free ratio.
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
        } catch (Exception e) {
        }
    }

    /**
     * Takes the source bitmap as its single parameter. It returns the cropped bitmap, or null when
     * any step throws, which onPostExecute treats as a failed crop.
     */
    private final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                // The rectangle comes from the overlay in view coordinates and is changed in place
                // by mapRect below.
                final RectF cropRect = cropImageView.getCropRect();

                // The image view's display matrix, read as nine values in row-major order so it
                // can be inverted through Matrix3.
                Matrix rotateMatrix = activity.imageViewTouch.getImageViewMatrix();

                final float[] rotateValues = new float[9];
                rotateMatrix.getValues(rotateValues);

                // map the crop rect from view to bitmap coordinates
                Matrix3 rotateMatrixSnapshot = new Matrix3(rotateValues).inverseMatrix();

                // The values from Matrix3.inverseMatrix are loaded back into a platform Matrix
                // because mapRect is defined there.
                final Matrix rotateMatrixApply = new Matrix();
                rotateMatrixApply.setValues(rotateMatrixSnapshot.getValues());

                // mapRect replaces cropRect with the bounding box of its transformed corners. For
                // example, if the values scale by 2 after subtracting an offset of 100, a view
                // left edge of 150 becomes 100.
                rotateMatrixApply.mapRect(cropRect);

                // Fast path, taken when the rounded rect lies strictly inside the bitmap. For a
                // 1000x800 bitmap with left 100, top 50, width 500.4 and height 300.6: 100+500 is
                // less than 1000 and 50+301 is less than 800, so the crop is 500x301 at (100,50).
                // A left or top of exactly 0 goes to the clamping path, which yields the same
                // numbers.
                if (params[0].getWidth() > (int) cropRect.left + Math.round(cropRect.width()) && params[0].getHeight() > (int) cropRect.top + Math.round(cropRect.height()) && cropRect.left > 0 && cropRect.top > 0) {
                    // Square and non-square ratios cut the same region here; only the BitmapSize
                    // update below depends on the ratio.
                    if (cropImageView.getRatio() == 1.0f) {
                        croppedBitmap = Bitmap.createBitmap(params[0], (int) cropRect.left, (int) cropRect.top, Math.round(cropRect.width()), Math.round(cropRect.height()));
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    } else {
                        croppedBitmap = Bitmap.createBitmap(params[0], (int) cropRect.left, (int) cropRect.top, Math.round(cropRect.width()), Math.round(cropRect.height()));
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    }
                } else {
                    // Clamping path. A negative left or top becomes 0, and width or height is
                    // trimmed so the region ends at the bitmap edge.
                    int startX;
                    if (cropRect.left < 0) {
                        startX = 0;
                    } else {
                        startX = (int) cropRect.left;
                    }
                    int startY;
                    if (cropRect.top < 0) {
                        startY = 0;
                    } else {
                        startY = (int) cropRect.top;
                    }
                    // The width is not shortened by the part cut off on the left. With left -20
                    // and width 300.2 on a 1000-wide bitmap, startX is 0 and width stays 300. With
                    // left 900 and width 200, 1100 is not below 1000, so width becomes 100.
                    int width;
                    if (startX + Math.round(cropRect.width()) < params[0].getWidth()) {
                        width = Math.round(cropRect.width());
                    } else {
                        width = params[0].getWidth() - startX;
                    }
                    // If startY is at or past the bitmap height, height becomes zero or negative;
                    // createBitmap then throws IllegalArgumentException and the catch returns
                    // null.
                    int height;
                    if (startY + Math.round(cropRect.height()) < params[0].getHeight()) {
                        height = Math.round(cropRect.height());
                    } else {
                        height = params[0].getHeight() - startY;
                    }

                    if (cropImageView.getRatio() == 1.0f) {
                        croppedBitmap = Bitmap.createBitmap(params[0], startX, startY, width, height);
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    } else {
                        croppedBitmap = Bitmap.createBitmap(params[0], startX, startY, width, height);
                        croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
                    }
                }
                // Measures the original file only when BitmapSize reports no size.
                // inJustDecodeBounds fills outWidth and outHeight without decoding pixels; a file
                // that cannot be decoded leaves them at -1.
                if (!BitmapSize.hasSize()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.filePath, options);

                    // An EXIF rotation of 90 or 270 swaps the stored dimensions, so a file stored
                    // as 3000x4000 and rotated 90 is recorded as 4000 wide and 3000 high.
                    int rotate = BitmapLoader.readExifRotation(activity, activity.filePath);
                    if (rotate == 90 || rotate == 270) {
                        BitmapSize.width = options.outHeight;
                        BitmapSize.height = options.outWidth;
                    } else {
                        BitmapSize.width = options.outWidth;
                        BitmapSize.height = options.outHeight;
                    }

                    // adjust is called only on this measuring pass, and only when EditState
                    // reports active.
                    if (EditState.isActive()) {
                        BitmapSize.adjust();
                    }
                }
                // scale the source size to the cropped area
                float ratio = cropImageView.getRatio();
                // Once BitmapSize holds a size, each crop scales it from its current values, so it
                // follows successive crops. cropWidth and cropHeight come from the unclamped
                // mapped rect, not from the clamped width and height used to cut the bitmap.
                int realWidth = activity.sourceBitmap.getWidth();
                int realHeight = activity.sourceBitmap.getHeight();
                int cropWidth = Math.round(cropRect.width());
                int cropHeight = Math.round(cropRect.height());
                // The ratio values match those onClick passes to setImageBounds, as width over
                // height. Free ratio (-1) scales each side on its own. With BitmapSize 4000x3000,
                // source 1000x750 and crop 500x300, the result is 2000x1200.
                if (ratio == -1) {
                    BitmapSize.width = (int) (BitmapSize.width * cropWidth * 1.0f / realWidth);
                    BitmapSize.height = (int) (BitmapSize.height * cropHeight * 1.0f / realHeight);
                } else if (ratio == 1f) {
                    // Square: scales by the shorter side of the source and copies the result to
                    // both sides. Source 1000x750, BitmapSize 3000 high and crop 400 high give
                    // 1600x1600. Equal source sides take the width branch.
                    if (realWidth > realHeight) {
                        BitmapSize.width = BitmapSize.height = (int) (BitmapSize.height * cropHeight * 1.0f / realHeight);
                    } else {
                        BitmapSize.width = BitmapSize.height = (int) (BitmapSize.width * cropWidth * 1.0f / realWidth);
                    }
                } else if (ratio > 1) {
                    // Wide ratios: width scales with the crop and height follows from the ratio.
                    // With ratio 2, BitmapSize width 4000, crop 800 and source 1000 give
                    // 3200x1600.
                    BitmapSize.width = (int) (BitmapSize.width * cropWidth * 1.0f / realWidth);
                    BitmapSize.height = (int) (1.0f * BitmapSize.width / ratio);
                } else {
                    // Tall ratios below 1 (and any other value not matched above): height scales
                    // and width follows. With ratio 0.8, BitmapSize height 3000, crop 600 and
                    // source 750 give 1920x2400.
                    BitmapSize.height = (int) (BitmapSize.height * cropHeight * 1.0f / realHeight);
                    BitmapSize.width = (int) (1.0f * BitmapSize.height * ratio);
                }
                ConfigFlags.logMessage("test", "sWidth: " + BitmapSize.width);
                ConfigFlags.logMessage("test", "sHeight: " + BitmapSize.height);
                // croppedBitmap stays referenced by its field until resetState recycles it.
                return croppedBitmapCopy;
            } catch (Exception e) {
                // Any exception during cropping returns null. onPostExecute then keeps the current
                // main bitmap, resets the panel and shows the failure toast.
                return null;
            }
        }

        /**
         * Cancelling only forwards to the superclass. Cropped bitmaps stay in their fields until
         * resetState runs.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // AsyncTask runs this on the main thread, which allows the view and activity updates
            // below.
            super.onPostExecute(result);
            try {
                // A null result keeps the current main bitmap and resets the panel. The failure
                // toast is shown only when getActivity() returns non-null.
                if (result == null) {
                    // Reapplies the unchanged source bitmap so the editor still shows the image
                    // from before the crop attempt.
                    activity.applyEditedBitmap(activity.sourceBitmap);
                    resetState();

                    if (getActivity() != null) {
                        ToastUtils2.makeText(getActivity(), StringRes.cropFailed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The activity receives the value returned by createBitmap(result), not result
                    // itself. applyEditedBitmap runs before resetState recycles the fragment's two
                    // bitmap fields.
                    Bitmap copyBitmap = Bitmap.createBitmap(result);
                    activity.applyEditedBitmap(copyBitmap);
                    resetState();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Must be called before onClick, startCropTask or resetState; none of them use getActivity to
     * find the editor.
     */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every branch follows the same steps: return with no change if there is no activity or bitmap
     * rect, reset the overlay bounds with the row's ratio (width over height, or -1 for free),
     * highlight only that row's icon and label, then show the apply button. Clicks on any other
     * view match no branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == freeRatioLayout) {
            // getBitmapRect is called again on the next line, so a null there would not be caught
            // by this check.
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), -1);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioSelected);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            // Selected rows use the highlight colour and every other label is set to white, so
            // exactly one row looks selected afterwards.
            freeRatioLabel.setTextColor(0xFFF7B935);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio11Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // Ratio 1 makes the square branch in doInBackground rescale BitmapSize.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 1);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Selected);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(0xFFF7B935);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio45Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 0.8 is 4:5, taller than wide, so the crop task's tall-ratio branch applies.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 0.8f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Selected);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(0xFFF7B935);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio43Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 4f/3f is about 1.333, wider than tall.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 4f / 3f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Selected);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(0xFFF7B935);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio21Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 2f is 2:1, which takes the wide-ratio branch when BitmapSize is rescaled.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 2f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Selected);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(0xFFF7B935);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio23Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 2f/3f is about 0.667, a tall ratio.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 2f / 3f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Selected);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(0xFFF7B935);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio83Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // The literal 2.66f is slightly below 8f/3f (about 2.667), so a height derived from it
            // comes out a little larger than with the exact fraction.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 2.66f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Selected);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(0xFFF7B935);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio169Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 16f/9f is about 1.778, a wide ratio.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 16f / 9f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Selected);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(0xFFF7B935);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio916Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 9f/16f is 0.5625, a tall ratio.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 9f / 16f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Selected);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(0xFFF7B935);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio34Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 3f/4f is 0.75, a tall ratio.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 3f / 4f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Selected);
            ratio32Icon.setImageResource(DrawableIds.ratio32Normal);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(0xFFF7B935);
            ratio32Label.setTextColor(Color.WHITE);
            activity.applyButton.setVisibility(View.VISIBLE);
        } else if (v == ratio32Layout) {
            if (activity == null || activity.imageViewTouch.getBitmapRect() == null) {
                return;
            }
            // 3f/2f is 1.5. With BitmapSize width 3000 after scaling, the derived height is 2000.
            cropImageView.setImageBounds(activity.imageViewTouch.getBitmapRect(), 3f / 2f);
            freeRatioIcon.setImageResource(DrawableIds.freeRatioNormal);
            ratio11Icon.setImageResource(DrawableIds.ratio11Normal);
            ratio45Icon.setImageResource(DrawableIds.ratio45Normal);
            ratio43Icon.setImageResource(DrawableIds.ratio43Normal);
            ratio21Icon.setImageResource(DrawableIds.ratio21Normal);
            ratio23Icon.setImageResource(DrawableIds.ratio23Normal);
            ratio83Icon.setImageResource(DrawableIds.ratio83Normal);
            ratio169Icon.setImageResource(DrawableIds.ratio169Normal);
            ratio916Icon.setImageResource(DrawableIds.ratio916Normal);
            ratio34Icon.setImageResource(DrawableIds.ratio34Normal);
            ratio32Icon.setImageResource(DrawableIds.ratio32Selected);
            freeRatioLabel.setTextColor(Color.WHITE);
            ratio11Label.setTextColor(Color.WHITE);
            ratio45Label.setTextColor(Color.WHITE);
            ratio43Label.setTextColor(Color.WHITE);
            ratio21Label.setTextColor(Color.WHITE);
            ratio23Label.setTextColor(Color.WHITE);
            ratio83Label.setTextColor(Color.WHITE);
            ratio169Label.setTextColor(Color.WHITE);
            ratio916Label.setTextColor(Color.WHITE);
            ratio34Label.setTextColor(Color.WHITE);
            ratio32Label.setTextColor(0xFFF7B935);
            activity.applyButton.setVisibility(View.VISIBLE);
        }
    }
}
