/*
 * Lets the user pick one of 61 shape masks from a horizontal list, shows a private copy of a
 * statically supplied source bitmap behind the chosen mask, and writes the result to a PNG in the
 * app's files directory. setSourceBitmap and setBlankBitmap must be called before launch; without
 * a source bitmap, onCreate finishes with a failure toast. onCreate and each list tap decode a
 * shape, triple its size and pass it to showShape, which sizes itemView and scales the source to
 * three times the mask width. Save captures itemView's drawing and apply (also run by Back) copies
 * the untouched source; both go through SaveShapeTask, which records the file path and selected
 * index in default shared preferences and finishes on success.
 */
package com.bramerel.clipboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.ClipboardShapeView;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;

import java.io.File;
import java.io.FileOutputStream;

public class ClipboardShapeActivity extends AppCompatActivity {

    private ImageViewTouch imageView;
    /**
     * Static, so it outlives the activity instance; it is only read here, once in onCreate and on
     * every apply.
     */
    private static Bitmap sourceBitmap;
    /**
     * Shown as the zoom view's image, already filled with white by setBlankBitmap.
     */
    private static Bitmap blankBitmap;
    /**
     * Mutable copy taken in onCreate; every call to showShape scales its foreground from this
     * copy, and onDestroy recycles it.
     */
    private Bitmap sourceCopy;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Order defines both the list order and the index stored as select_position and
     * image_shape_select_position.
     */
    private int[] shapeResIds;
    private ShapeAdapter shapeAdapter;
    private ImageView closeButton;
    private ImageView saveButton;
    private ImageView applyButton;
    private ClipboardShapeItemLayout itemLayout;
    private ClipboardShapeItemView itemView;
    private FrameLayout touchLayer;
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Width and height of sourceCopy, used by showShape to keep the source's aspect ratio when
     * scaling.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Index into shapeResIds; comes from the intent, changes on each list tap, and is written to
     * preferences after each save task.
     */
    private int selectedPosition = 0;

    private RotateLoading loadingView;
    /**
     * At most one save runs at a time, because each button cancels and replaces the previous task
     * before starting a new one.
     */
    private SaveShapeTask saveTask;
    private Bitmap resultBitmap;
    /**
     * Set on the UI thread just before execute and read in doInBackground.
     */
    private boolean useOriginal;

    public ClipboardShapeActivity() {
        // The array is filled in the constructor, so it is ready before onCreate indexes it.
        shapeResIds = new int[]{
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape1,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape2,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape3,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape4,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape5,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape6,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape7,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape8,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape9,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape10,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape11,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape12,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape13,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape14,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape15,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape16,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape17,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape18,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape19,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape20,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape21,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape22,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape23,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape24,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape25,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape26,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape27,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape28,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape29,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape30,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape31,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape32,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape33,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape34,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape35,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape36,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape37,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape38,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape39,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape40,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape41,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape42,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape43,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape44,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape45,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape46,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape47,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape48,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape49,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape50,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape51,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape52,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape53,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape54,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape55,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape56,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape57,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape58,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape59,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape60,
                com.brinelin.imageeditlibrary.DrawableIds.clipboardShape61
        };
    }

    /**
     * Must run after initViews, because every listener is attached to a view found there.
     */
    private void setupListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, com.brinelin.imageeditlibrary.AnimRes.exitAnim);

            }
        });

        // Returns true so this layer keeps the rest of each gesture, and every touch on it takes
        // the shape item out of edit mode.
        touchLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != itemLayout) {
                    // resetDrawState does nothing unless resetRequested is set, so the flag is
                    // raised first.
                    itemLayout.resetRequested = true;
                    itemLayout.resetDrawState();
                }
                return true;
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useOriginal = true;

                if (null != itemLayout) {
                    itemLayout.resetRequested = true;
                    itemLayout.resetDrawState();
                }

                // The task gets its own mutable copy of the static source, not the shared
                // reference.
                Bitmap bmp =sourceBitmap.copy(sourceBitmap.getConfig(), true);

                // An earlier task is cancelled and dropped, so a repeated tap leaves a single task
                // that writes the file.
                if (null != saveTask) {
                    saveTask.cancel(true);
                    saveTask = null;
                }
                saveTask = new SaveShapeTask();
                saveTask.execute(bmp);

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useOriginal = false;
                if (null != itemLayout) {
                    itemLayout.resetRequested = true;
                    itemLayout.resetDrawState();
                }

                // The item view is told not to hide its base bitmap and is redrawn before its
                // content is captured into bmp.
                if (null != itemView) {
                    itemView.hideBaseBitmap = false;
                    itemView.invalidate();
                }

                Bitmap bmp = BitmapUtil.getViewBitmap(itemView);

                if (null != saveTask) {
                    saveTask.cancel(true);
                    saveTask = null;
                }
                saveTask = new SaveShapeTask();
                saveTask.execute(bmp);

            }
        });

    }

    private void initViews() {
        Intent i = getIntent();
        if (null != i) {
            // The index must be a valid position in shapeResIds (0 to 60), since onCreate uses it
            // without a bounds check.
            selectedPosition = i.getIntExtra("select_position", 0);
        }
        closeButton = (ImageView) findViewById(ClipboardShapeView.closeButton);
        touchLayer = (FrameLayout) findViewById(ClipboardShapeView.touchLayer);
        imageView = (ImageViewTouch) findViewById(ClipboardShapeView.imageView);
        itemLayout = (ClipboardShapeItemLayout) findViewById(ClipboardShapeView.itemLayout);
        itemView = (ClipboardShapeItemView) findViewById(ClipboardShapeView.itemView);
        loadingView = (RotateLoading) findViewById(ClipboardShapeView.loadingView);
        recyclerView = (RecyclerView) findViewById(ClipboardShapeView.recyclerView);
        applyButton = (ImageView) findViewById(ClipboardShapeView.applyButton);
        saveButton = (ImageView) findViewById(ClipboardShapeView.saveButton);
        // A horizontal list, so the shapes scroll sideways.
        layoutManager = new SpeedLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter();
        recyclerView.setAdapter(shapeAdapter);
    }

    /**
     * Stores the background bitmap and fills it with white.
     */
    public static void setBlankBitmap(Bitmap bitmapPortrait) {
        blankBitmap = bitmapPortrait;
        // eraseColor fills the caller's bitmap itself rather than a copy, so it must be mutable;
        // Android throws IllegalStateException on an immutable bitmap.
        blankBitmap.eraseColor(0xffffffff);
    }

    /**
     * Only the reference is stored; onCreate takes its own copy, and nothing here recycles the
     * caller's bitmap.
     */
    public static void setSourceBitmap(Bitmap sourceBitmap) {
        ClipboardShapeActivity.sourceBitmap = sourceBitmap;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The matching package gets the dark layout and a near-black status bar on Android M and
        // later, or full screen below M; other packages get the standard layout and the resource
        // status bar color.
        if (ChannelChecker.isTargetPackage(getPackageName())) {
            setContentView(EditResourceIds.activityClipboardShapeDark);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xFF0B0B0B);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            OrientationHelper.setStatusBarColor(this, getResources().getColor(com.brinelin.imageeditlibrary.ColorRes.statusBarColor));
            setContentView(EditResourceIds.activityClipboardShape);
        }

        // Thumbnails are decoded at 150 by 150, skip the memory cache, use every disk cache
        // strategy, and are not animated or transformed.
        requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().override(150, 150);
        initViews();

        setupListeners();

        if (sourceBitmap != null) {

            imageView.setImageBitmap(blankBitmap);

            imageView.setScaleEnabled(false);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            Bitmap sourceBitmap1 = ClipboardShapeActivity.sourceBitmap;
            // The dimensions recorded here are what showShape divides by to keep the source's
            // aspect ratio.
            sourceCopy = sourceBitmap1.copy(sourceBitmap1.getConfig(), true);
            originalWidth = sourceCopy.getWidth();
            originalHeight = sourceCopy.getHeight();

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), shapeResIds[selectedPosition]);
            // The mask is tripled in both directions, for example a 100 by 80 drawable becomes 300
            // by 240, and a mutable copy of it is passed on.
            Bitmap tmpMask = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 3, bmp.getHeight() * 3, true);

            showShape(this, tmpMask.copy(tmpMask.getConfig(), true));

            // beginTransform is posted through the decor view to run 300 ms later, after showShape
            // has set the item view's layout parameters.
            getWindow().getDecorView().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    itemView.beginTransform();
                }
            }, 300);
        } else {
            // With no source bitmap there is nothing to edit, so the screen closes at once and
            // shows the failure message.
            finish();
            ToastUtils2.makeText(this, com.brinelin.imageeditlibrary.StringRes.operationFailed, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only bitmaps this activity created are recycled; the static source and blank bitmaps are
        // left to their supplier.
        if (null != sourceCopy && !sourceCopy.isRecycled()) {
            sourceCopy.recycle();
            sourceCopy = null;
        }

        if (null != resultBitmap && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close; it runs the apply path, so the untouched source is saved and
        // the screen finishes through SaveShapeTask.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != applyButton) {
                applyButton.performClick();
            } else {
                finish();
                overridePendingTransition(0, com.brinelin.imageeditlibrary.AnimRes.exitAnim);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume lifecycle events are forwarded to BitmapLoader.
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    protected void scrollToItem(int position) {
        RecyclerScrollHelper.scrollToNeighbor(recyclerView, position);
    }

    /**
     * Shows the shape mask and places the source image, scaled to three times
     * the mask width, behind it.
     */
    public void showShape(Context context, Bitmap mask){
        // Worked example: a 300 by 240 mask gives tempWidth 900; a 1800 by 1200 source gives ratio
        // 2.0 and tempHeight 1200 / 2.0 = 600, so the foreground is 900 by 600 with the source's
        // aspect.
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int tempWidth = maskWidth * 3;
        float ratio = originalWidth * 1.0f / (tempWidth * 1.0f);
        int tempHeight = Math.round(originalHeight / ratio);

        // Scaled without filtering from sourceCopy, so earlier shapes never alter the image used
        // for later ones.
        Bitmap cloneBitmap = Bitmap.createScaledBitmap(sourceCopy, tempWidth, tempHeight, false);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = maskWidth;
        layoutParams.height = maskHeight;
        layoutParams.gravity = Gravity.CENTER;

        itemView.setLayoutParams(layoutParams);
        // The same rectangle is the item view's bounds and the layout's tap area, so hits match
        // exactly what is drawn.
        RectF rect = new RectF(0, 0, mask.getWidth(), mask.getHeight());
        itemView.setBounds(rect);
        itemView.setSourceBitmap(mask);

        itemView.setForgroundBitmap(cloneBitmap);
        // Called after both bitmaps are set, so each new shape starts from a reset matrix and not
        // the previous shape's one.
        itemView.resetMatrix();

        itemLayout.setVisibility(View.VISIBLE);
        itemLayout.setRectF(rect);
        itemLayout.setClipboardShapeItemView(itemView);
        // Drawing is switched on at once, so a newly chosen shape appears in edit mode without a
        // tap.
        itemView.setIsCanDrawBitmap(true);

    }

    /**
     * One item per entry in shapeResIds; the bound position is the shape index.
     */
    private class ShapeAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(ClipboardShapeActivity.this).inflate(EditResourceIds.itemClipboardShape, viewGroup, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i)
        {
            // Glide loads the drawable resource into the thumbnail with the shared 150 by 150
            // options.
            RequestBuilder<Drawable> drawableGenericRequestBuilder = Glide.with(ClipboardShapeActivity.this)
                    .setDefaultRequestOptions(requestOptions)
                    .load(shapeResIds[i]);
            ShapeViewHolder effectViewHolder = (ShapeViewHolder) viewHolder;
            drawableGenericRequestBuilder.into(effectViewHolder.thumb);

            effectViewHolder.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tap handler captures position i; notifyDataSetChanged rebinds every item
                    // so the highlight moves to the new selection.
                    scrollToItem(i);
                    selectedPosition = i;
                    notifyDataSetChanged();
                    // Decoded and tripled exactly as in onCreate, so a shape looks the same
                    // whether it came from the intent or from a tap.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), shapeResIds[i]);
                    Bitmap mask = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 3, bmp.getHeight() * 3, true);
                    showShape(ClipboardShapeActivity.this, mask.copy(mask.getConfig(), true));
                }
            });

            // The background is reset to 0 for unselected items so a recycled holder does not keep
            // an old highlight.
            if (selectedPosition == i) {
                effectViewHolder.container.setBackgroundResource(DrawableIds.shapeItemSelectedBg);
            } else {
                effectViewHolder.container.setBackgroundResource(0);
            }

        }

        @Override
        public int getItemCount()
        {
            return shapeResIds.length;
        }
    }

    private class ShapeViewHolder extends RecyclerView.ViewHolder
    {

        public LinearLayout container;

        public ImageView thumb;

        public ShapeViewHolder(View v)
        {
            super(v);
            container = (LinearLayout) v.findViewById(ClipboardShapeView.shapeItemContainer);
            thumb = (ImageView) v.findViewById(ClipboardShapeView.shapeItemThumb);
        }
    }

    /**
     * Takes one bitmap in params[0], writes it on a background thread, and returns it, or null on
     * any failure.
     */
    private final class SaveShapeTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            try {
                if (useOriginal) {
                    resultBitmap = Bitmap.createScaledBitmap(params[0],
                            params[0].getWidth(),
                            params[0].getHeight(), true);
                } else {
                    resultBitmap = Bitmap.createScaledBitmap(params[0],
                            params[0].getWidth(),
                            params[0].getHeight(), true);
                }

                // A fixed name in the internal files directory, so each save overwrites the
                // previous result.
                File tmpFile = new File(getFilesDir(), "clipboardshape.png");

                FileOutputStream fos = new FileOutputStream(tmpFile);
                try {
                    // The path is stored in preferences after compress returns; the finally block
                    // closes the stream even when compress or the write throws.
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    PreferenceManager.getDefaultSharedPreferences(ClipboardShapeActivity.this)
                            .edit()
                            .putString("clipboard_shape_result_file_path", tmpFile.getAbsolutePath()).apply();

                    fos.flush();
                } finally {
                    fos.close();
                }

                // Any exception skips this return and yields null, which onPostExecute turns into
                // the failure toast.
                return resultBitmap;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows for the whole
            // save.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();

                // Success finishes with the exit animation; failure keeps the screen open so the
                // user can try again.
                if (null != result) {
                    finish();
                    overridePendingTransition(0, com.brinelin.imageeditlibrary.AnimRes.exitAnim);
                } else {
                    ToastUtils2.makeText(ClipboardShapeActivity.this,
                            com.brinelin.imageeditlibrary.StringRes.operationFailed, Toast.LENGTH_SHORT).show();
                }

                // The selected index is saved whether or not the file was written.
                PreferenceManager.getDefaultSharedPreferences(ClipboardShapeActivity.this)
                        .edit()
                        .putInt("image_shape_select_position", selectedPosition).apply();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
