/*
 * Lets the user pick an image from device media and passes it to the image editor. onCreate finds
 * the views, binds listeners, builds the image grid, then checks storage access; with access,
 * MediaLoader loads images through a callback. initFolderList builds the folder adapter once
 * folderList holds entries, and choosing a folder swaps the grid's images. A slide-up folder panel
 * and a fading time label animate over the grid. Confirming sends the first selected path to
 * EditImageActivity and finishes.
 */
package com.bramerel.collage.photo.grid.frames;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.base.common.stats.Statistics;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.lanbetec.editimagesingleselector.adapter.FolderAdapter;
import com.lanbetec.editimagesingleselector.adapter.ImageGridAdapter;
import com.lanbetec.editimagesingleselector.camera.CameraLauncher;
import com.lanbetec.editimagesingleselector.loader.MediaLoader;
import com.lanbetec.editimagesingleselector.utils.SelectionState;
import com.lanbetec.editimagesingleselector.utils.TimeFormatter;
import com.lanbetec.editimagesingleselector.entry.FolderInfo;
import com.lanbetec.editimagesingleselector.entry.Image;
import e.a.a.a.b_2;
import poster.maker.art.design.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class EditImageSelectActivity extends AppCompatActivity {
    RecyclerView folderRecyclerView;
    RelativeLayout imageLayout;
    private RecyclerView imageRecyclerView;
    ImageView imageShow;
    private ImageView zoomInButton;
    private ImageView imageDetail;
    private ImageView cameraButton;

    private LinearLayout backButton;
    private LinearLayout folderButton;
    private TextView folderNameText;
    private TextView timeText;
    private View maskingView;
    private ImageGridAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    SimpleDateFormat timeFormat;
    ArrayList<FolderInfo> folderList;
    private FolderInfo currentFolder;
    /**
     * When true, the next onStart clears it and runs the permission check and image load again.
     */
    private boolean needsReload = false;
    /**
     * Target state of the folder panel: it flips when an animation starts, not when it ends, and
     * it also decides what the back key does.
     */
    boolean folderPanelShown;
    /**
     * Target state of the time label's fade, so repeated show or hide calls start no second
     * animation.
     */
    private boolean timeVisible;
    /**
     * Static, so every instance of this activity shares one value; onCamera picks a preference key
     * from it.
     */
    private static int editType;
    private int maxSelectCount;
    private boolean isSingle;
    private int selectResultType;
    Bitmap bitmap;
    private TextView selectText;
    String folderPath;
    String filePath;
    String tempPath;
    String selectedPath;
    String fileName;
    String lastPath;
    RelativeLayout animationShadowLayout;

    private Statistics statistics;
    /**
     * Becomes true once initFolderList has attached a folder adapter.
     */
    boolean folderListLoaded;
    /**
     * Looks up views from single_activity_image_select, so setContentView must already have run,
     * or findViewById returns null.
     */
    private void initViews() {
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        backButton = findViewById(R.id.btn_back);
        folderButton = findViewById(R.id.btn_folder);
        imageRecyclerView = findViewById(R.id.rv_image);
        folderRecyclerView = findViewById(R.id.rv_folder);
        folderNameText = findViewById(R.id.tv_folder_name);
        timeText = findViewById(R.id.tv_time);
        maskingView = findViewById(R.id.masking);
        imageLayout = findViewById(R.id.image_layout);
        zoomInButton = findViewById(R.id.image_zoom_in);
        imageShow = findViewById(R.id.image_show);
        imageDetail = findViewById(R.id.image_detail);
        selectText = findViewById(R.id.image_select);
        cameraButton = findViewById(R.id.goto_camera);
        animationShadowLayout = findViewById(R.id.animation_shadow_rl);
    }

    private void loadImages() {
        MediaLoader.loadImages(this, new ImageLoadCallback(this));
    }

    /**
     * Slides the panel from one panel height below its place back to its resting place over 300 ms
     * and shows the mask behind it; because the flag is set at start, a second call during the
     * animation does nothing.
     */
    final void showFolderPanel() {
        if (!folderPanelShown) {
            maskingView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY",
                    folderRecyclerView.getHeight(), 0)
                    .setDuration(300);
            animator.addListener(new FolderShowAnimatorListener(this));
            animator.start();
            folderPanelShown = true;
        }
    }

    /**
     * Mirror of showFolderPanel: the mask disappears at once while the panel slides down by its
     * own height, e.g. a 600 px panel moves from translationY 0 to 600.
     */
    final void hideFolderPanel() {
        if (folderPanelShown) {
            maskingView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY",
                    0, folderRecyclerView.getHeight())
                    .setDuration(300);
            animator.addListener(new FolderHideAnimatorListener(this));
            animator.start();
            folderPanelShown = false;
        }
    }

    final void hideTimeText() {
        // The flag check keeps repeated calls from restarting the fade from full opacity.
        if (timeVisible) {
            ObjectAnimator.ofFloat(timeText, "alpha", 1, 0)
                    .setDuration(300)
                    .start();

            timeVisible = false;
        }
    }

    private void showTimeText() {
        if (!timeVisible) {
            ObjectAnimator.ofFloat(timeText, "alpha", 0, 1)
                    .setDuration(300)
                    .start();

            timeVisible = true;
        }
    }

    /**
     * Created with the activity, so it posts to the thread that constructed it; used to delay
     * hiding the time label.
     */
    private Handler handler = new Handler();
    private Runnable hideTimeRunnable = new HideTimeRunnable(this);
    private Random random = new Random();

    /**
     * Shows the time of the first visible grid item and hides the label 1500 ms after the latest
     * call; e.g. calls at 0 ms and 1000 ms hide it at 2500 ms, because each call cancels the
     * pending hide first.
     */
    final void updateTime() {
        int position = getCurrentPosition();
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
        // shown, so an empty grid leaves the label untouched.
        if (position >= 0) {
            // The item time is scaled by 1000 (seconds to milliseconds); the long literal keeps
            // the product out of int range, e.g. 1,600,000,000 becomes 1,600,000,000,000.
            String timeStamp = TimeFormatter.formatTime(this,
                    imageAdapter.getData().get(position).getTime() * 1000L);
            timeText.setText(timeStamp);
            showTimeText();
            handler.removeCallbacks(hideTimeRunnable);
            handler.postDelayed(hideTimeRunnable, 1500);
        }
    }

    private int getCurrentPosition() {
        return gridLayoutManager.findFirstVisibleItemPosition();
    }

    private void setupFolderList() {
        // Posting defers the folder setup until the folder view's queued message runs, after the
        // current onCreate work.
        folderRecyclerView.post(new FolderListInitRunnable(this));
    }

    /**
     * Does nothing while folderList is null or empty, leaving folderListLoaded false; otherwise it
     * attaches a vertical folder list whose taps go to FolderSelectListener.
     */
    final void initFolderList() {
        if (folderList != null && !folderList.isEmpty()) {
            folderListLoaded = true;
            FolderAdapter adapter = new FolderAdapter(this, folderList);
            adapter.setOnFolderSelectListener(new FolderSelectListener(this));
            folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            folderRecyclerView.setAdapter(adapter);
        }
    }

    private void initImageList() {
        // Three columns in portrait and five in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            gridLayoutManager = new GridLayoutManager(this, 3);
        }else {
            gridLayoutManager = new GridLayoutManager(this, 5);
        }
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageGridAdapter(this, maxSelectCount, isSingle);
        imageRecyclerView.setAdapter(imageAdapter);

        ((SimpleItemAnimator) imageRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // If folders are already known, the grid opens on the first one; otherwise it stays empty
        // until a folder is selected.
        if (folderList != null && !folderList.isEmpty()) {
            selectFolder(folderList.get(0));
        }

        imageAdapter.setOnItemClickListener(new ImageItemClickListener(this));

        imageAdapter.setOnItemZoomListener(new ImageItemZoomListener(this));
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));

        folderButton.setOnClickListener(new FolderButtonClickListener(this));

        maskingView.setOnClickListener(new MaskingClickListener(this));
//        加入滚动监听
        imageRecyclerView.addOnScrollListener(new ImageScrollListener(this));

        imageLayout.setOnTouchListener(new ImageLayoutTouchListener(this));

        zoomInButton.setOnClickListener(new ZoomInClickListener(this));

        selectText.setOnClickListener(new SelectClickListener(this));

        imageDetail.setOnClickListener(new DetailClickListener(this));

    }

    private void selectFolder(FolderInfo folder) {
        // Needs imageAdapter, so it does nothing before initImageList; choosing the folder already
        // shown is ignored, which keeps the scroll position. Scrolling to the top before swapping
        // images opens the new folder at its first row.
        if (folder != null && imageAdapter != null && !folder.equals(currentFolder)) {
            currentFolder = folder;
            folderNameText.setText(folder.getName());
            imageRecyclerView.scrollToPosition(0);
            imageAdapter.setImages(folder.getImages());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18: an is_confirm extra of true goes on to confirmSelection; no data or a false
        // extra refreshes the grid instead.
        if (requestCode == 18){
            if (data != null && data.getBooleanExtra("is_confirm", false)){
                confirmSelection();
            }else {
                imageAdapter.refresh();
            }
        }

        // Request 24 with RESULT_OK passes the extra_output path on to this activity's caller as
        // its own result, then closes.
        if (requestCode == 24){
            if (resultCode == RESULT_OK){
                String folderPath = data.getStringExtra("extra_output");
                Intent intent = new Intent();
                intent.putExtra("extra_output", folderPath);
                Log.d("EditImageSelectActivity", "extraoutput 11: " + folderPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Gathers the paths of the adapter's selected images but hands only the first to
     * EditImageActivity. The SelectionState flags are static, so they stay set after this activity
     * finishes.
     */
    final void confirmSelection() {
        if (imageAdapter == null) {
            return;
        }

        // The shadow layout stays visible until onDestroy hides it.
        animationShadowLayout.setVisibility(View.VISIBLE);
        ArrayList<Image> images = imageAdapter.getSelectImages();
        ArrayList<String> paths = new ArrayList<>();
        for (Image image: images) {
            paths.add(image.getPath());
        }
        EditImageActivity.launch(this, paths.get(0), "", 2, "single_image_to_edit");
        SelectionState.selectionFinished = true;
        SelectionState.editorOpened = true;
        finish();
    }

    /**
     * Starts the camera with no enter animation and activity_out as the exit animation, then
     * records the feature in use: each listed editType writes its own true flag to the default
     * shared preferences, and any other value writes nothing.
     */
    public void onCamera(View v){
        CameraLauncher.launch(this);
        overridePendingTransition(0, R.anim.activity_out);
        if (editType == 274){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_to_camera", true).apply();
        }else if (editType == 280){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("beauty_to_camera", true).apply();
        }else if (editType == 279){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("square_to_camera", true).apply();
        }else if (editType == 1){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_mask_to_camera", true).apply();
        }else if (editType == 2){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_paint_to_camera", true).apply();
        }else if (editType == 3){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_mask_to_camera", true).apply();
        }else if (editType == 4){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_paint_to_camera", true).apply();
        }else if (editType == 293){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emoji_apply_to_camera", true).apply();

        }else if (editType == 294){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("face_apply_to_camera", true).apply();

        }else if (editType == 295){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_apply_to_camera", true).apply();

        }else if (editType == 296){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("love_apply_to_camera", true).apply();

        }else if (editType == 297){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("flicker_apply_to_camera", true).apply();

        }else if (editType == 304){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("star_apply_to_camera", true).apply();
        }else if (editType == 305){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mellow_apply_to_camera", true).apply();

        }else if (editType == 306){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blonde_apply_to_camera", true).apply();

        }else if (editType == 307){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrant_apply_to_camera", true).apply();
        }else if (editType == 308){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seaside_apply_to_camera", true).apply();
        }else if (editType == 309){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("foodie_apply_to_camera", true).apply();
        }else if (editType == 310){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chromatic_apply_to_camera", true).apply();
        }else if (editType == 311){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("minimumism_apply_to_camera", true).apply();
        }else if (editType == 312){

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("season_apply_to_camera", true).apply();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_activity_image_select);
        Intent intent = getIntent();
        // Absent extras give zero, false and one; the first two must be read before initImageList
        // builds the adapter with them.
        maxSelectCount = intent.getIntExtra("max_select_count", 0);
        isSingle = intent.getBooleanExtra("is_single", false);
        selectResultType = intent.getIntExtra("select_result_int", 1);

        // bindListeners and initImageList dereference these views, so this call must come first.
        initViews();

        bindListeners();

        initImageList();

        // Image loading starts only after the grid and its adapter exist.
        requestStoragePermission();
        setupFolderList();

        // Hides the status bar; clearing the window background leaves only the layout's own
        // background to draw.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        // Listens for the close_animation action; onDestroy unregisters the same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_animation");
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Field initialisers run when the instance is built, so the receiver already exists when
     * onCreate registers it.
     */
    private BroadcastReceiver closeReceiver = new CloseAnimationReceiver(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        // Frees the bitmap's pixel memory; nulling the field stops later use of the recycled
        // bitmap.
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        animationShadowLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in layers: an open folder panel closes first, then a visible preview
        // layout hides, and only then does the screen broadcast finish_activity, close with
        // activity_out and clear select_main_beauty_feature.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderPanelShown) {
                hideFolderPanel();
            }
            else {
                if(imageLayout != null && imageLayout.getVisibility() == View.VISIBLE){
                    imageLayout.setVisibility(View.GONE);
                }else {
                    sendBroadcast(new Intent("finish_activity"));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature",false).apply();
                }
            }
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to b_2.a without a call to super.
        b_2.a(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE hides the camera button but keeps its space in the layout, unlike GONE.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("select_main_beauty_feature", false)){
            cameraButton.setVisibility(View.INVISIBLE);
        }else {
            cameraButton.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag before reloading means each setting of it leads to one reload.
        if (needsReload) {
            needsReload = false;
            requestStoragePermission();
        }

        // A new Statistics object is made on every start.
        statistics = new Statistics();
    }

    private void requestStoragePermission() {
        String state;
        state = Environment.getExternalStorageState();

        // When external storage is not mounted, nothing loads and the grid stays empty.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // From API 23 storage access is a runtime permission: if granted, images load now;
        // otherwise the b_2 request built below takes over and nothing loads here. Older versions
        // grant it at install, so images load directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else  {
                b_2 request = b_2.a(this);
                request.a(100);
                request.a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                request.a();
            }
        } else {
           loadImages();
        }
    }
}
