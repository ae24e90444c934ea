/*
 * Lets the user pick an effect for one photo and hands filtered bitmaps to a FilterListener.
 * setupContent or updateImage takes the photo as sourceBitmap and starts ProcessBitmapTask, which
 * records the fully transparent pixels in maskPixels and hasMask; it also builds the thumbnail
 * list from a downscaled copy. Each effect pick starts an ApplyFilterTask, which filters a copy of
 * sourceBitmap off the UI thread, clears the masked pixels, saves the result and reports it.
 * applyColorMatrix instead draws the photo through a color matrix on the calling thread.
 * sourceBitmap, hasMask and maskPixels are shared between the UI thread and these background
 * tasks.
 */
package com.telvivo.photolib.collage.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.RecyclerScrollHelper;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.EffectAdapter;
import com.telvivo.photolib.collage.callbacks.OnColorSelectListener;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.base.common.helper.SpeedLinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFilterFragment extends Fragment implements OnColorSelectListener {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The photo every filter reads. ProcessBitmapTask may replace it with a copy of the bitmap the
     * mask was scanned from, which is half size or smaller after a memory failure.
     */
    private Bitmap sourceBitmap;
    private Context context;

    /**
     * Copy given to EffectAdapter for thumbnails. It is null when no photo was present or the
     * first scaling failed, and a failed rescale leaves its old value in place.
     */
    private Bitmap scaledBitmap;
    private FilterListener listener;
    private int filterType;
    private SpeedLinearLayoutManager layoutManager;
    private PuzzleActivity activity;
    private EffectAdapter adapter;
    /**
     * Drawing target reused by applyColorMatrix; updateImage sets it to null so a new photo gets a
     * fresh one.
     */
    private Bitmap tempBitmap;
    private Paint paint;
    private Canvas canvas;
    private Rect srcRect;
    private RectF dstRect;
    private TextView emptyText;
    private RelativeLayout contentLayout;

    /**
     * Becomes true once buildMask finds any pixel equal to 0; ApplyFilterTask reads it to decide
     * whether to clear pixels in its result.
     */
    public boolean hasMask;
    /**
     * Holds one entry per pixel of the bitmap buildMask returned, in row order, each either 0 or
     * opaque white. ApplyFilterTask indexes it by the filtered bitmap's pixel positions.
     */
    public int[] maskPixels;

    /**
     * 处理 Mask
     *
     * @param bitmap 原图
     * @return 处理后的图
     */
    private Bitmap buildMask(Bitmap bitmap) {
        // The bitmap returned is the one whose pixels were scanned, so its size always matches
        // maskPixels; callers must adopt it instead of the input, since a retry may have shrunk
        // it.
        try {
            maskPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(maskPixels, 0, bitmap.getWidth(),
                    0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
                // Only a value of exactly 0 (transparent black) counts as masked; a transparent
                // pixel with any color bits set becomes white.
                if (maskPixels[i] == 0) {
                    hasMask = true;
                    maskPixels[i] = Color.TRANSPARENT;
                } else {
                    maskPixels[i] = Color.WHITE;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // 失败时缩小一半重试
            try {
                // Drops the partly filled array so the collector can reclaim it before the smaller
                // attempt allocates a new one.
                maskPixels = null;
                System.gc();
                // Each level has its own catch, so the halving can repeat: 1000x800 may fall to
                // 500x400, then 250x200. Once a side reaches 0, createScaledBitmap throws and null
                // comes back up.
                return buildMask(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2, true));
            } catch (Exception | OutOfMemoryError e1) {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Matches one side to the box set below: landscape photos scale to its height, portrait and
     * square ones to its width. At density 3 the box is 276x360 px, so 1000x800 becomes 450x360
     * and 800x1000 becomes 276x345.
     */
    private void updateScaledBitmap() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();

        boolean isLandscape = originalWidth > originalHeight;

        // Resources are only reachable while attached; when detached, scaledBitmap keeps its
        // previous value.
        if (isAdded()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // 以宽 92dp、高 120dp 作为缩放边界
            int horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, displayMetrics) * 2;
            int verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics) * 2;

            float scale = 1.0f;

            if (originalWidth > horizontalSpacing || originalHeight > verticalSpacing) {
                if (isLandscape) {
                    scale = (verticalSpacing * 1.0f) / originalHeight;
                } else {
                    scale = (horizontalSpacing * 1.0f) / originalWidth;
                }
            }

            // A 400x300 photo at density 3 exceeds the width, but 360/300 gives 1.2, so it is
            // copied at full size and not enlarged.
            if (scale < 1.0f) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Even an unscaled photo is copied, so the adapter holds a bitmap separate
                    // from sourceBitmap, which the tasks may replace.
                    scaledBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static PhotoFilterFragment newInstance() {
        PhotoFilterFragment fragment = new PhotoFilterFragment();
        return fragment;
    }

    /**
     * Writes to the app's external files directory under a timestamped name, as PNG when masked,
     * else JPEG, at quality 100. It does nothing when storage is not mounted or the directory is
     * null.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String name = hasMask ? System.currentTimeMillis() + "FilterImage.png" :
                    System.currentTimeMillis() + "FilterImage.jpg";
            File dir = context.getExternalFilesDir("PosterMakeFilterImage");
            if (dir != null) {
                String path = dir.getAbsolutePath() + File.separator + name;
                File file = new File(path);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(hasMask ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupContent looks up views in rootView, which onCreateView has built by the time this
        // lifecycle step runs.
        setupContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context feeds the adapter, the layout manager and saveBitmap. activity is set only
        // for a PuzzleActivity host; otherwise setActivity must supply it.
        this.context = context;
        if (context instanceof PuzzleActivity) {
            activity = (PuzzleActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so later calls return the same
        // rootView without looking up its views again.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentPhotoFilter, container, false);
            emptyText = rootView.findViewById(ViewIds.emptyText);
            contentLayout = rootView.findViewById(ViewIds.contentLayout);
        }
        return rootView;
    }

    @Override
    public void onColorSelected(int type, String color) {
        filterType = type;
        // The unfiltered photo is handed over at once. The task below still runs for 0, so when it
        // produces a result the listener gets a second call with type 0.
        if (type == 0) { // 原图
            if (listener != null) {
                listener.onImageProcessed(sourceBitmap, type);
            }
        }
        // Earlier tasks are not cancelled. Results arrive in completion order, and each reports
        // its own type.
        ApplyFilterTask applyFilterTask = new ApplyFilterTask();
        applyFilterTask.execute(type);
        RecyclerScrollHelper.scrollToNeighbor(recyclerView, type);
    }

    public void resetFilter() {
        // The listener is dereferenced without a check, so it must be set before this is called.
        listener.onFilterReset();
    }

    /**
     * Draws the source into tempBitmap and passes it to the listener, always with type 0. Within
     * one photo's Adjust every call reuses the same tempBitmap, so each of its saves shows the
     * latest pixels. A new one, of the source's size, is made for a new photo (updateImage drops
     * the old one) or a source of another size (the mask task may halve it).
     */
    public void applyColorMatrix(ColorMatrix matrix) {
        // Nothing is drawn or reported until a photo is present.
        if (sourceBitmap != null) {
            if (tempBitmap == null || tempBitmap.getWidth() != sourceBitmap.getWidth()
                    || tempBitmap.getHeight() != sourceBitmap.getHeight()) {
                tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        Bitmap.Config.ARGB_4444);
            }

            if (canvas == null) {
                canvas = new Canvas();
            }

            // Rebound on every call because tempBitmap may have been replaced just above.
            canvas.setBitmap(tempBitmap);
            if (paint == null) {
                paint = new Paint();
            }

            // A new filter per call makes the paint use the matrix passed this time.
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));

            if (srcRect == null) {
                srcRect = new Rect();
            }

            srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            if (dstRect == null) {
                dstRect = new RectF();
            }
            // Source and destination both span the full photo, so pixels map one to one with no
            // scaling.
            dstRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);

            if (listener != null) {
                listener.onImageProcessed(tempBitmap, 0);
            }
        }
    }

    public void setupContent() {
        if (activity != null) {
            if (activity.getOriginalBitmap() != null) {
                // sourceBitmap is the activity's own bitmap, while the mask task gets a copy. A
                // failed copy leaves sourceBitmap set but starts no mask task and leaves the empty
                // and content panels as they were.
                try {
                    sourceBitmap = activity.getOriginalBitmap(); // 获取原图
                    ProcessBitmapTask task = new ProcessBitmapTask();
                    task.execute(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                    if (emptyText != null && contentLayout != null) {
                        emptyText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception | OutOfMemoryError ignored) {
                }
            } else {
                if (emptyText != null && contentLayout != null) {
                    emptyText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        }

        // The loading views are hidden whether or not a photo was found.
        rootView.findViewById(ViewIds.loadingView).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.progressBar).setVisibility(View.GONE);

        // This scales the unmasked photo, since the mask task started above runs later. With no
        // photo, scaledBitmap can stay null and the adapter then receives null.
        updateScaledBitmap();
        layoutManager = new SpeedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter(context, scaledBitmap, this);
        // Mask taps in the list are passed on to the listener and dropped when none is set.
        adapter.setOnMaskClickListener(new EffectAdapter.OnMaskClickListener() {
            @Override
            public void onMaskClick() {
                if (listener != null) {
                    listener.onMaskClick();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setOnPhotoFilterkListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }

    public void updateImage(Bitmap bitmap, int position) {
        try {
            sourceBitmap = bitmap;
            // Clearing it makes the next applyColorMatrix allocate a target for the new photo
            // instead of drawing over the previous photo's pixels.
            tempBitmap = null;
            ProcessBitmapTask task = new ProcessBitmapTask();
            // When this task finishes, sourceBitmap is replaced by its result, which may be
            // smaller than the bitmap passed here.
            task.execute(bitmap.copy(bitmap.getConfig(), true));

            updateScaledBitmap();

            if (emptyText != null && contentLayout != null) {
                emptyText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            // An existing adapter just gets the new thumbnail; otherwise one is built only when
            // the list view already exists.
            if (adapter != null) {
                adapter.setOriginalBitmap(scaledBitmap);
            } else {
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new EffectAdapter(context, scaledBitmap, this);
                    recyclerView.setAdapter(adapter);
                }
            }

            // With no adapter this throws, and the empty catch ends the call with the list neither
            // highlighted nor scrolled.
            adapter.setSelectedPosition(position);
            recyclerView.scrollToPosition(position);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Builds the mask off the UI thread, then on the UI thread adopts the scanned bitmap as
     * sourceBitmap so the photo and maskPixels have the same size. A null result, when every
     * halving failed, leaves sourceBitmap unchanged.
     */
    private class ProcessBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return buildMask(bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (bitmap != null) {
                    // The copy keeps the result's mutability flag; if the copy fails, the old
                    // photo stays.
                    sourceBitmap = bitmap.copy(bitmap.getConfig(),
                            bitmap.isMutable());
                }
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
    }

    /**
     * A new instance runs for each effect pick. sourceCopy and appliedType belong to that run, so
     * each run filters its own copy and reports the type it was started with.
     */
    private final class ApplyFilterTask extends AsyncTask<Integer, Void, Bitmap> {

        private Bitmap sourceCopy;
        private int appliedType;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmap = null;
            try {
                int filterType = params[0];
                appliedType = filterType;
                // With no usable photo, sourceCopy stays null and is still passed to applyFilter;
                // any exception that raises is caught below, and the task yields null.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    try {
                        sourceCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                bitmap = PhotoProcessing.applyFilter(sourceCopy, filterType);
                if (hasMask) {
                    // 透明区域保持透明
                    int[] bitPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    int[] rgbPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(bitPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    for (int j = 0; j < bitmap.getWidth() * bitmap.getHeight(); j++) {
                        if (maskPixels[j] == 0) {
                            rgbPixels[j] = Color.TRANSPARENT;
                        } else {
                            rgbPixels[j] = bitPixels[j];
                        }
                    }

                    // Rebuilt as ARGB_8888 so the cleared pixels keep their zero alpha.
                    bitmap = Bitmap.createBitmap(rgbPixels, 0, bitmap.getWidth(), bitmap.getWidth(),
                            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            return bitmap;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed run makes no callback and saves nothing.
            if (result == null) {
                return;
            }
            if (listener != null) {
                try {
                    // The result is saved before the listener sees it, and only when a listener is
                    // set; a failure in either step is swallowed.
                    saveBitmap(result);
                    listener.onImageProcessed(result, appliedType);
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Type 0 arrives both for the unfiltered photo and for every applyColorMatrix result; other
     * values are the type passed to onColorSelected.
     */
    public interface FilterListener {
        void onImageProcessed(Bitmap bitmap, int type);

        void onMaskClick();

        void onFilterReset();
    }
}
