/*
 * Lets the user pick one of a horizontal strip of shape masks, places a copy of a static source
 * bitmap inside the chosen shape, and saves the composed result. onCreate copies originalBitmap,
 * decodes the shape at the selected index and hands it to applyShape, which sizes the shape view
 * and gives it the shape and a scaled foreground; tapping a thumbnail repeats that with another
 * shape. Confirm renders the shape view to a bitmap and passes it to SaveShapeTask, which writes a
 * PNG on a background thread and records its path and the chosen index in default
 * SharedPreferences before the activity closes. originalBitmap must be set before launch, or the
 * activity finishes with an error toast.
 */
package com.telvivo.photolib.collage.shape;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.BitmapUtil;
import com.bramerel.clipboard.ClipboardShapeItemLayout;
import com.bramerel.clipboard.ClipboardShapeItemView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageShapeActivity extends AppCompatActivity {
    /**
     * Static, so shared by every instance; onCreate reads both, showing placeholderBitmap in the
     * zoom view and copying originalBitmap, and never assigns either.
     */
    private static Bitmap originalBitmap;
    private static Bitmap placeholderBitmap;
    private int imageWidth;
    private int imageHeight;
    private ImageView closeButton;
    private FrameLayout touchLayer;
    private ImageViewTouch imageView;
    private ClipboardShapeItemLayout shapeLayout;
    private ClipboardShapeItemView shapeItemView;
    private RotateLoading loadingView;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private ImageView confirmButton;
    /**
     * Mutable copy of originalBitmap taken in onCreate; applyShape scales from it and onDestroy
     * recycles it.
     */
    private Bitmap originalCopy;
    /**
     * At most one save is kept: confirm cancels any earlier task before starting a new one.
     */
    private SaveShapeTask saveTask;
    /**
     * Written on the background thread by SaveShapeTask and recycled in onDestroy.
     */
    private Bitmap resultBitmap;
    private LinearLayoutManager layoutManager;
    private ShapeAdapter adapter;
    /**
     * Sixty-one shape drawables; selectedPosition and every adapter position index into this
     * array, and its length is the list's item count.
     */
    private int[] shapeResIds = new int[]{ResourceIds.shape01, ResourceIds.shape02, ResourceIds.shape03, ResourceIds.shape04, ResourceIds.shape05, ResourceIds.shape06, ResourceIds.shape07, ResourceIds.shape08, ResourceIds.shape09, ResourceIds.shape10, ResourceIds.shape11, ResourceIds.shape12, ResourceIds.shape13, ResourceIds.shape14, ResourceIds.shape15, ResourceIds.shape16, ResourceIds.shape17, ResourceIds.shape18, ResourceIds.shape19, ResourceIds.shape20, ResourceIds.shape21, ResourceIds.shape22, ResourceIds.shape23, ResourceIds.shape24, ResourceIds.shape25, ResourceIds.shape26, ResourceIds.shape27, ResourceIds.shape28, ResourceIds.shape29, ResourceIds.shape30, ResourceIds.shape31, ResourceIds.shape32, ResourceIds.shape33, ResourceIds.shape34, ResourceIds.shape35, ResourceIds.shape36, ResourceIds.shape37, ResourceIds.shape38, ResourceIds.shape39, ResourceIds.shape40, ResourceIds.shape41, ResourceIds.shape42, ResourceIds.shape43, ResourceIds.shape44, ResourceIds.shape45, ResourceIds.shape46, ResourceIds.shape47, ResourceIds.shape48, ResourceIds.shape49, ResourceIds.shape50, ResourceIds.shape51, ResourceIds.shape52, ResourceIds.shape53, ResourceIds.shape54, ResourceIds.shape55, ResourceIds.shape56, ResourceIds.shape57, ResourceIds.shape58, ResourceIds.shape59, ResourceIds.shape60, ResourceIds.shape61};
    /**
     * Read from the select_position extra, defaulting to 0; it is not range-checked, so a value
     * outside the array throws in onCreate and its catch closes the activity.
     */
    private int selectedPosition = 0;

    private void setupListeners() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShapeActivity.this.finish();
                ImageShapeActivity.this.overridePendingTransition(0, AnimIds.exitAnim);
            }
        });
        // Consumes every touch on this layer by returning true, and asks the shape layout to reset
        // whenever one arrives.
        this.touchLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ImageShapeActivity.this.shapeLayout != null) {
                    ImageShapeActivity.this.shapeLayout.resetRequested = true;
                    ImageShapeActivity.this.shapeLayout.resetDrawState();
                }
                return true;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShapeActivity.this.finish();
                ImageShapeActivity.this.overridePendingTransition(0, AnimIds.exitAnim);
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is reset before capture, and the shape view is rendered to a bitmap
                // here on the UI thread; only scaling, encoding and file writing go to the
                // background task.
                if (ImageShapeActivity.this.shapeLayout != null) {
                    ImageShapeActivity.this.shapeLayout.resetRequested = true;
                    ImageShapeActivity.this.shapeLayout.resetDrawState();
                }
                Bitmap topBitmap = BitmapUtil.viewToBitmap(ImageShapeActivity.this.shapeItemView);
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only a save
                // that is not cancelled can close the activity or show the toast.
                if (ImageShapeActivity.this.saveTask != null) {
                    ImageShapeActivity.this.saveTask.cancel(true);
                    ImageShapeActivity.this.saveTask = null;
                }
                ImageShapeActivity.this.saveTask = new SaveShapeTask();
                ImageShapeActivity.this.saveTask.execute(new Bitmap[]{topBitmap});
            }
        });
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            this.selectedPosition = intent.getIntExtra("select_position", 0);
        }
        this.closeButton = (ImageView) findViewById(ViewIds.closeButton);
        this.touchLayer = (FrameLayout) findViewById(ViewIds.touchLayer);
        this.imageView = (ImageViewTouch) findViewById(ViewIds.imageView);
        this.shapeLayout = (ClipboardShapeItemLayout) findViewById(ViewIds.shapeLayout);
        this.shapeItemView = (ClipboardShapeItemView) findViewById(ViewIds.shapeItemView);
        this.loadingView = (RotateLoading) findViewById(ViewIds.loadingView);
        this.recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        this.backButton = (ImageView) findViewById(ViewIds.backButton);
        this.confirmButton = (ImageView) findViewById(ViewIds.confirmButton);
        this.layoutManager = new SpeedLinearLayoutManager(this);
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new ShapeAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    protected void scrollToPosition(int position) {
        RecyclerScrollHelper.scrollToNeighbor(this.recyclerView, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Exception or OutOfMemoryError during setup, including decoding or copying bitmaps,
        // closes the activity with the same error toast.
        try {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            // From API 23 the status bar takes a themed color; on older versions the window goes
            // fullscreen instead.
            if (Build.VERSION.SDK_INT >= 23) {
                window.setStatusBarColor(getResources().getColor(ColorIds.statusBarColor));
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(ResourceIds2.activityImageShape);
            initViews();
            setupListeners();
            if (originalBitmap != null) {
                this.imageView.setImageBitmap(placeholderBitmap);
                this.imageView.setScaleEnabled(false);
                this.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // Copied as a mutable bitmap with the source's config, so the shared static bitmap
                // is not handed to the shape views.
                this.originalCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
                this.imageWidth = this.originalCopy.getWidth();
                this.imageHeight = this.originalCopy.getHeight();
                // Decoded shapes are copied as mutable before use; the thumbnail click handler
                // repeats this pattern.
                Bitmap shapeBitmap = BitmapFactory.decodeResource(getResources(), this.shapeResIds[this.selectedPosition]);
                // The layout is shown at twice its size; SaveShapeTask likewise doubles the
                // captured bitmap's width and height.
                this.shapeLayout.setScaleX(2.0f);
                this.shapeLayout.setScaleY(2.0f);
                applyShape(this, shapeBitmap.copy(shapeBitmap.getConfig(), true));
                // beginTransform runs 300 ms later through the decor view's queue, so it happens
                // only after onCreate has returned.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageShapeActivity.this.shapeItemView.beginTransform();
                    }
                }, 300);
                return;
            }
            // Reached only when originalBitmap is null.
            finish();
            ToastUtils2.makeText(this, StringIds.errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            finish();
            ToastUtils2.makeText(this, StringIds.errorMessage, Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            finish();
            ToastUtils2.makeText(this, StringIds.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if present and not yet recycled, then the field is cleared.
        if (this.originalCopy != null && !this.originalCopy.isRecycled()) {
            this.originalCopy.recycle();
            this.originalCopy = null;
        }
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the close and back buttons: finish with the exit animation and report
        // the key as handled; other keys take the default path.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        overridePendingTransition(0, AnimIds.exitAnim);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the shape view around shapeBitmap: the view takes the shape's pixel size and is
     * centered, its bounds and the layout's rect become the shape's full rectangle, and its matrix
     * is reset so an earlier drag or pinch does not carry over. Needs originalCopy, imageWidth and
     * imageHeight from onCreate, so it must run after that setup.
     */
    public void applyShape(Context context, Bitmap shapeBitmap) {
        int shapeWidth = shapeBitmap.getWidth();
        int shapeHeight = shapeBitmap.getHeight();
        // The picture is scaled to twice the shape width, keeping its aspect ratio
        Bitmap foreground = Bitmap.createScaledBitmap(this.originalCopy, (shapeWidth << 1), Math.round(((float) this.imageHeight) / (1.0f * (((float) this.imageWidth) / (((float) (shapeWidth * 2)) * 1.0f)))), false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.shapeItemView.getLayoutParams();
        params.width = shapeWidth;
        params.height = shapeHeight;
        params.gravity = Gravity.CENTER;
        this.shapeItemView.setLayoutParams(params);
        RectF rect = new RectF(0.0f, 0.0f, (float) shapeBitmap.getWidth(), (float) shapeBitmap.getHeight());
        this.shapeItemView.setBounds(rect);
        this.shapeItemView.setSourceBitmap(shapeBitmap);
        this.shapeItemView.setForgroundBitmap(foreground);
        this.shapeItemView.resetMatrix();
        this.shapeLayout.setVisibility(View.VISIBLE);
        this.shapeLayout.setRectF(rect);
        this.shapeLayout.setClipboardShapeItemView(this.shapeItemView);
        // Called last, after shape, foreground, matrix and layout links are all in place.
        this.shapeItemView.setIsCanDrawBitmap(true);
    }

    /**
     * Binds one thumbnail per entry in shapeResIds and highlights the row at selectedPosition.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

        @Override
        public int getItemCount() {
            return ImageShapeActivity.this.shapeResIds.length;
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, final int position) {
            holder.thumbnail.setImageResource(ImageShapeActivity.this.shapeResIds[position]);
            // The listener is recreated on each bind, so the captured position matches the row's
            // current binding.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageShapeActivity.this.scrollToPosition(position);
                    ImageShapeActivity.this.selectedPosition = position;
                    // Rebinds all rows so the old highlight is cleared and the new one drawn.
                    ShapeAdapter.this.notifyDataSetChanged();
                    Bitmap shapeBitmap = BitmapFactory.decodeResource(ImageShapeActivity.this.getResources(), ImageShapeActivity.this.shapeResIds[position]);
                    ImageShapeActivity.this.applyShape(ImageShapeActivity.this, shapeBitmap.copy(shapeBitmap.getConfig(), true));
                }
            });
            // Both branches set the background because a recycled row may still carry the
            // highlight from another position.
            if (ImageShapeActivity.this.selectedPosition == position) {
                holder.rowLayout.setBackgroundResource(ResourceIds.selectedShapeBackground);
            } else {
                holder.rowLayout.setBackgroundResource(0);
            }
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeViewHolder(LayoutInflater.from(ImageShapeActivity.this).inflate(ResourceIds2.itemImageShape, parent, false));
        }
    }

    private class ShapeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public ImageView thumbnail;

        public ShapeViewHolder(View view) {
            super(view);
            this.rowLayout = (LinearLayout) view.findViewById(ViewIds.rowLayout);
            this.thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
        }
    }

    /**
     * Runs with one bitmap, the captured shape view; doInBackground returns the saved bitmap, or
     * null on any exception, and onPostExecute branches on that.
     */
    private final class SaveShapeTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            try {
                // Doubles both dimensions with filtering, e.g. a 300 x 400 capture becomes 600 x
                // 800; kept in the activity field so onDestroy can recycle it.
                ImageShapeActivity.this.resultBitmap = Bitmap.createScaledBitmap(bitmaps[0], bitmaps[0].getWidth() * 2, bitmaps[0].getHeight() * 2, true);
                // Always imageshape.png in the app's external files directory, so each save
                // overwrites the last; try-with-resources closes the stream even if compress
                // throws.
                File file = new File(ImageShapeActivity.this.getExternalFilesDir(null), "imageshape.png");
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    ImageShapeActivity.this.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ImageShapeActivity.this);
                SharedPreferences.Editor editor = pref.edit();
                // The absolute path is published under image_shape_result_file_path in the default
                // SharedPreferences.
                editor.putString("image_shape_result_file_path", file.getAbsolutePath());
                editor.apply();
                return ImageShapeActivity.this.resultBitmap;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        @TargetApi(11)
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // The indicator started in onPreExecute is hidden on both success and failure.
                ImageShapeActivity.this.loadingView.setVisibility(View.GONE);
                ImageShapeActivity.this.loadingView.stop();
                if (result != null) {
                    ImageShapeActivity.this.finish();
                    ImageShapeActivity.this.overridePendingTransition(0, AnimIds.exitAnim);
                } else {
                    ToastUtils2.makeText(ImageShapeActivity.this, StringIds.errorMessage, Toast.LENGTH_SHORT).show();
                }
                // The selected index is stored whether or not the save succeeded.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ImageShapeActivity.this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("image_shape_select_position", ImageShapeActivity.this.selectedPosition);
                editor.apply();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            ImageShapeActivity.this.loadingView.setVisibility(View.VISIBLE);
            ImageShapeActivity.this.loadingView.start();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
