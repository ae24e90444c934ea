/*
 * Lets the user pick a photo effect from a horizontal preview list and fade it in with a seek bar.
 * Previews are built from a downscaled copy of the activity's current bitmap. A pick runs
 * PhotoProcessing on a copy of the full-size source in a background task, keeps the result and
 * pushes it to the activity. Seek bar changes draw that result over the source at the chosen alpha
 * into a reused cache bitmap. onAttach must supply the activity and onCreateView the root view
 * before onActivityCreated builds the list.
 */
package com.telvivo.photolib.collage.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.RecyclerScrollHelper;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.EffectAdapter;
import com.telvivo.photolib.collage.callbacks.OnColorSelectListener;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.base.common.helper.SpeedLinearLayoutManager;

public class MaskFragment extends Fragment implements
        OnColorSelectListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created on the first non-zero blend, sized to the source at that moment, and reused for
     * every later blend.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private Paint cachePaint;
    /**
     * Stays 0 until the first user seek event, then holds 255 divided by the bar's maximum.
     */
    private float alphaScale;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    /**
     * Last filter result; cleared when entry 0, the unfiltered original, is chosen.
     */
    private Bitmap filteredBitmap;
    private RecyclerView maskList;
    private PuzzleActivity activity;
    private EffectAdapter maskAdapter;
    private MaskClickListener maskClickListener;
    private View rootView;

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupMaskList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PuzzleActivity) {
            activity = (PuzzleActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.z0, container, false);
        }

        return rootView;
    }

    /**
     * Start masking asynchronously
     */
    @Override
    public void onColorSelected(int position, String filterName) {
        // Position 0 restores the source directly without running a task.
        if (position == 0) {
            filteredBitmap = null;
            activity.applyFilterBitmap(sourceBitmap, false);
        } else {
            // The adapter position is passed to the task as the filter id.
            new MaskFilterTask().execute(position);
            RecyclerScrollHelper.scrollToNeighbor(maskList, position);
        }
    }

    /**
     * Creates a scaled copy of the source bitmap
     */
    public void scaleSourceBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            // Landscape images are marked 1 and scaled by height; others are scaled by width.
            int type = w > h ? 1 : 0;//width:1;height:0
            float scaleWidth, scaleHeight, scale;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int c46 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, metrics);
            // The target box is 92 by 120 dp in pixels, e.g. 184 by 240 px at density 2.
            int targetWidth = c46 * 2;
            int c60 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, metrics);
            int targetHeight = c60 * 2;
            if (w > targetWidth || h > targetHeight) {
                // Example at density 2: a 1000x500 source gives scale 240/500 = 0.48, so the
                // preview is 480x240. A 500x1000 source gives scale 184/500 = 0.368, so the
                // preview is 184x368.
                scale = type == 1 ? 1.0f * targetHeight / h : 1.0f * targetWidth / w;
            } else {
                scale = 1.0f;
            }
            if (scale < 1.0f) {
                Matrix matrix = new Matrix();
                scaleWidth = scale;
                scaleHeight = scale;
                matrix.postScale(scaleWidth, scaleHeight);
                scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix, true);
            } else {
                // Small sources are copied as mutable bitmaps, so scaledBitmap is never the source
                // object itself.
                scaledBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            }
        }
    }

    public void setupMaskList() {
        // With no current bitmap, any earlier sourceBitmap is kept and scaleSourceBitmap leaves
        // scaledBitmap as it was.
        if (activity.currentBitmap != null) {
            sourceBitmap = activity.currentBitmap;
        }
        // Needs rootView and activity, so onActivityCreated must follow onCreateView and onAttach.
        maskList = (RecyclerView) rootView.findViewById(ViewIds.Q8);
        scaleSourceBitmap();
        maskAdapter = new EffectAdapter(activity, scaledBitmap, this);
        SpeedLinearLayoutManager mLayoutManager = new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        maskList.setLayoutManager(mLayoutManager);
        maskAdapter.notifyDataSetChanged();
        maskList.setAdapter(maskAdapter);
        // Mask clicks go to the listener from setOnMaskingClickListener, so one must be set and
        // not cleared before a click arrives.
        maskAdapter.setOnMaskClickListener(new EffectAdapter.OnMaskClickListener() {
            @Override
            public void onMaskClick() {
                maskClickListener.onMaskClick();
            }
        });
    }

    /**
     * Blend with alpha
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Example: with a maximum of 100, the scale is 2.55, so progress 50 gives alpha 127.
        if (alphaScale == 0.0f) {
            alphaScale = 255.0f / seekBar.getMax();
        }
        int alpha = (int) (alphaScale * progress);
        blendMask(alpha);
    }

    public void clearMaskListener() {
        maskClickListener = null;
    }

    public void blendMask(int alpha) {
        // Alpha 0 shows the plain source and skips the cache entirely.
        if (alpha == 0) {
            activity.applyFilterBitmap(sourceBitmap, false);
            return;
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        if (cacheCanvas == null) {
            cacheBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            cachePaint = new Paint();
            cacheCanvas = new Canvas(cacheBitmap);
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        Rect rect = new Rect(0, 0, w, h);
        cachePaint.setAlpha(alpha);
        // The source is drawn opaque first and the filter result is laid over it with the paint's
        // alpha. Without a result, the output is just a copy of the source.
        cacheCanvas.drawBitmap(sourceBitmap, null, rect, null);
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            cacheCanvas.drawBitmap(filteredBitmap, null, rect, cachePaint);
        }
        // The same cacheBitmap instance is handed to the activity on every blend.
        activity.applyFilterBitmap(cacheBitmap, false);
    }

    public void setOnMaskingClickListener(MaskClickListener onMaskingClickListener) {
        this.maskClickListener = onMaskingClickListener;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnAdvancedListener(AdvancedListener listener) {
    }

    public interface MaskClickListener {
        void onMaskClick();
    }

    /**
     * Masking asynchronously
     */
    private final class MaskFilterTask extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap bitmap;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int maskId = params[0];
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // The filter works on a mutable copy, so the source stays unchanged for blending
                // and for going back to the original.
                bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            }
            return PhotoProcessing.applyFilter(bitmap, maskId);
        }

        @TargetApi(11)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // With no result, the active sticker is reset to the activity's current bitmap and the
            // previous filteredBitmap is kept.
            if (result == null) {
                if (activity.activeSticker != null) {
                    activity.activeSticker.setStickerBitmap(activity.currentBitmap);
                }
                return;
            }
            // Keeping the full-size result is what lets later seek bar changes blend it without
            // filtering again.
            filteredBitmap = result;
            activity.applyFilterBitmap(filteredBitmap, false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }
    }

    public interface AdvancedListener {

    }
}
