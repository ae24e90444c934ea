/*
 * Filter picker panel for the image held by PuzzleActivity.handlingBitmap. setupViews shrinks that
 * image into a preview for the EffectAdapter list. Picking an entry runs ProcessFilterTask, which
 * applies PhotoProcessing.applyFilter to a copy in the background and keeps the result as
 * filteredBitmap. Each outcome is written as a JPEG through saveBitmap, and its path is reported
 * with onFilterSaved: the original, a filtered image, an alpha blend of the two or a colour-matrix
 * rendering. All of these share imagePath, which keeps the last successfully saved path, so a
 * failed save reports the previous file.
 */
package com.telvivo.photolib.collage.editor;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.RecyclerScrollHelper;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.EffectAdapter;
import com.telvivo.photolib.collage.callbacks.OnColorSelectListener;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.base.common.helper.SpeedLinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilterFragment extends Fragment implements OnColorSelectListener {
    private View rootView;
    private RecyclerView recyclerView;
    private Context context;
    private Bitmap scaledBitmap;
    private Bitmap sourceBitmap;
    private Bitmap filteredBitmap;
    private PuzzleActivity puzzleActivity;
    private String imagePath;
    private OnFilterClickListener listener;
    private Canvas canvas;
    private Paint paint;
    private Bitmap canvasBitmap;

    // Builds the smaller copy of the source used for the filter previews.
    private void prepareScaledBitmap() {
        // A null or recycled source leaves scaledBitmap untouched.
        if (!(sourceBitmap == null || sourceBitmap.isRecycled())) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            boolean scaledByWidth = width > height;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The limits are 92 dp wide and 120 dp tall, in pixels. At density 2, maxWidth is 184
            // and maxHeight is 240. A 1000x500 image is landscape, so scale = 240 / 500 = 0.48 and
            // the preview becomes 480x240. A 100x100 image fits, so it is copied at scale 1.
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm) * 2;
            int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm) * 2;
            float scale;
            if (width <= maxWidth && height <= maxHeight) {
                scale = 1.0f;
            } else if (scaledByWidth) {
                scale = (((float) maxHeight) * 1.0f) / ((float) height);
            } else {
                scale = (1.0f * ((float) maxWidth)) / ((float) width);
            }
            // If scaling fails, scaledBitmap keeps its earlier value, which is null on first use,
            // and the adapter receives that value.
            if (scale < 1.0f) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            try {
                // Images already within the limits still get a mutable copy rather than the source
                // itself.
                scaledBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (Exception e3) {
                e3.printStackTrace();
            } catch (OutOfMemoryError e4) {
                e4.printStackTrace();
            }
        }
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Nothing is written unless external storage is mounted and the app's external files
            // directory is available. Each call creates a new timestamped file, and none is
            // deleted here.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                String fileName = System.currentTimeMillis() + "FilterImage.jpg";
                File targetDir = context.getExternalFilesDir("PosterMakeFilterImage");
                File fileImage = null;
                if (targetDir != null) {
                    fileImage = new File(targetDir.getAbsolutePath() + File.separator + fileName);
                }
                if (fileImage != null) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(fileImage);
                        // Saved as JPEG at quality 100. imagePath changes only when compress
                        // reports success; otherwise it keeps the previous path, which is null
                        // until the first successful save.
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        // Clearing the reference keeps the finally block from closing the stream
                        // twice. That block closes the stream only when an exception skipped the
                        // close above.
                        outputStream = null;
                        if (written) {
                            imagePath = fileImage.getAbsolutePath();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // puzzleActivity is set only when the host is a PuzzleActivity, and setupViews reads it
        // without a check.
        if (context instanceof PuzzleActivity) {
            puzzleActivity = (PuzzleActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.edit_image_fragment_fliter, container, false);
        }
        return rootView;
    }

    @Override
    public void onColorSelected(int id, String name) {
        if (id == 0 && listener != null) {
            saveBitmap(sourceBitmap);
            listener.onFilterSaved(imagePath);
        }
        new ProcessFilterTask().execute(id);
        RecyclerScrollHelper.scrollToNeighbor(recyclerView, id);
    }

    public void applyColorMatrix(ColorMatrix matrix) {
        // Renders the full-size source through the matrix into a new ARGB_8888 bitmap. The source
        // and destination rectangles are identical, so pixels map one to one. filteredBitmap is
        // neither used nor changed.
        if (sourceBitmap != null) {
            Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            Rect src = new Rect();
            src.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            RectF dst = new RectF();
            dst.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawBitmap(sourceBitmap, src, dst, paint);
            saveBitmap(finalBitmap);
            if (listener != null) {
                listener.onFilterSaved(imagePath);
            }
        }
    }

    public void setupViews() {
        // If the activity holds no bitmap, sourceBitmap keeps its previous value, which is null on
        // the first call.
        Bitmap bit = puzzleActivity.handlingBitmap;
        if (bit != null) {
            sourceBitmap = bit;
        }
        prepareScaledBitmap();
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView = rootView.findViewById(R.id.filter_listView);
        recyclerView.setLayoutManager(layoutManager);
        EffectAdapter adapter = new EffectAdapter(context, scaledBitmap, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        XCRoundRectImageView filter_choose_img = rootView.findViewById(R.id.filter_choose_img);
        filter_choose_img.setColor(Color.parseColor("#3b3d4b"));
        TextView filter_tv_apply = rootView.findViewById(R.id.filter_tv_apply);
        adapter.setOnMaskClickListener(new EffectAdapter.OnMaskClickListener() {
            @Override
            public void onMaskClick() {
                if (listener != null) {
                    listener.onMaskClicked();
                }
            }
        });
        filter_tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onApply();
                }
            }
        });
    }

    public void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }


    public void notifyFilterChanged() {
        // Saves and reports the unmodified source, so any filter or blend is absent from the
        // reported file.
        saveBitmap(sourceBitmap);
        if (listener != null) {
            listener.onFilterSaved(imagePath);
        }
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public void applyAlpha(int alpha) {
        // At alpha 0 the filtered layer would be invisible, so the original is saved directly
        // without compositing.
        if (alpha == 0) {
            saveBitmap(sourceBitmap);
            if (listener != null) {
                listener.onFilterSaved(imagePath);
            }
        } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // canvas and canvasBitmap are created on the first non-zero call, sized to the source
            // at that moment, and reused afterwards. If allocation fails, canvas stays null and
            // the call returns without saving.
            if (canvas == null) {
                try {
                    paint = new Paint();
                    canvasBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(canvasBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            if (canvas == null) {
                return;
            }

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            // Source underneath, filtered result on top with the given alpha.
            Rect rect = new Rect(0, 0, width, height);
            // Paint alpha runs from 0 to 255; for example, 128 draws the filtered image at about
            // half opacity over the source. When no filtered bitmap exists yet, the saved image is
            // the source alone.
            paint.setAlpha(alpha);
            canvas.drawBitmap(sourceBitmap, null, rect, null);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                canvas.drawBitmap(filteredBitmap, null, rect, paint);
            }
            saveBitmap(canvasBitmap);
            if (listener != null) {
                listener.onFilterSaved(imagePath);
            }
        }

    }

    /**
     * Host callbacks: onApply for the apply button and onMaskClicked for the adapter's mask entry.
     * onFilterSaved receives the path of each saved JPEG, which may be null or a previous path
     * when saving failed.
     */
    public interface OnFilterClickListener {
        void onApply();

        void onMaskClicked();

        void onFilterSaved(String path);
    }

    /**
     * A new task is created for each selection. AsyncTask.execute runs tasks one at a time on its
     * serial executor, so results arrive in selection order.
     */
    private final class ProcessFilterTask extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap processedBitmap;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int filterType = params[0];
            if (!(processedBitmap == null || processedBitmap.isRecycled())) {
                processedBitmap.recycle();
            }
            // With a null or recycled source, processedBitmap stays null and is still passed to
            // applyFilter. A copy failure returns null, which onPostExecute ignores.
            if (!(sourceBitmap == null || sourceBitmap.isRecycled())) {
                try {
                    processedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    return null;
                }
            }

            // The filter is given the copy, so this call leaves sourceBitmap unchanged for later
            // blends and resets.
            return PhotoProcessing.applyFilter(processedBitmap, filterType);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                recycleBitmap(filteredBitmap);
                filteredBitmap = result;
                if (listener != null) {
                    saveBitmap(filteredBitmap);
                    listener.onFilterSaved(imagePath);
                }
            }
        }
    }

}
