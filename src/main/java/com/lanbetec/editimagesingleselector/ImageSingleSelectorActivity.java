/*
 * Shows the device's images in a grid grouped by folder and returns the paths the user picks to
 * the caller. onCreate reads the selection limits from the launching intent, binds views and
 * listeners, and builds the grid. It then loads media through MediaLoader once external storage is
 * mounted and, on API 23 and later, write permission is held. Choosing a folder swaps the grid's
 * data, a slide-up panel lists the folders, and scrolling briefly fades in the time of the first
 * visible image. confirmSelection puts the selected paths in the result intent, sets two
 * SelectionState flags and finishes.
 */
package com.lanbetec.editimagesingleselector;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import com.lanbetec.editimagesingleselector.adapter.FolderAdapter;
import com.lanbetec.editimagesingleselector.adapter.ImageGridAdapter;
import com.lanbetec.editimagesingleselector.camera.CameraLauncher;
import com.lanbetec.editimagesingleselector.loader.MediaLoader;
import com.lanbetec.editimagesingleselector.utils.SelectionState;
import com.lanbetec.editimagesingleselector.utils.TimeFormatter;
import com.lanbetec.editimagesingleselector.entry.FolderInfo;
import com.lanbetec.editimagesingleselector.entry.Image;
import e.a.a.a.b_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class ImageSingleSelectorActivity extends AppCompatActivity {
    private RecyclerView imageRecycler;
    private FolderInfo selectedFolder;
    private TextView folderNameText;
    private LinearLayout folderButton;
    private GridLayoutManager gridManager;
    private ImageGridAdapter imageAdapter;
    /**
     * True while the folder panel is open. The show and hide methods flip it, and onKeyDown checks
     * it first so Back closes the panel before anything else.
     */
    boolean folderPanelShown;
    private LinearLayout backButton;
    private TextView timeText;
    /**
     * Keeps the fade animations from restarting when the time label is already in the target
     * state.
     */
    private boolean timeLabelShown;
    /**
     * When true, onStart clears it and repeats the storage check and image load.
     */
    private boolean resumeReload = false;

    private Handler handler = new Handler();
    /**
     * One shared instance, so showScrollTime can cancel the pending hide with removeCallbacks
     * before posting a new one.
     */
    private Runnable hideTimeRunnable = new ScrollTimeHider(this);

    private Random random = new Random();
    RecyclerView folderRecycler;
    private boolean singleSelect;
    private int maxSelectCount;

    private View maskingView;
    boolean folderListLoaded;
    RelativeLayout imageLayout;
    private ImageView zoomInButton;
    ImageView imageShow;
    private ImageView detailButton;
    private TextView selectButton;
    Bitmap previewBitmap;
    String folderPath;
    String savePath;
    String cropPath;
    String tempPath;
    String fileName;
    String outputPath;
    private ImageView cameraButton;
    private RelativeLayout shadowLayout;
    ArrayList<FolderInfo> folders;
    SimpleDateFormat dateFormat;
    /**
     * Static, so every instance of this activity sees the same value. onCamera maps it to a
     * preference key.
     */
    private static int sourceFlag;


    private void bindViews() {
        // The pattern gives a 24-hour date and time with seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        backButton = (LinearLayout) findViewById(IdRes.btn_back);
        folderButton = (LinearLayout) findViewById(IdRes.btn_folder);
        imageRecycler = (RecyclerView) findViewById(IdRes.rv_image);
        folderRecycler = (RecyclerView) findViewById(IdRes.rv_folder);
        folderNameText = (TextView) findViewById(IdRes.tv_folder_name);
        timeText = (TextView) findViewById(IdRes.tv_time);
        maskingView = findViewById(IdRes.masking);
        imageLayout = (RelativeLayout) findViewById(IdRes.image_layout);
        zoomInButton = (ImageView) findViewById(IdRes.image_zoom_in);
        imageShow = (ImageView) findViewById(IdRes.image_show);
        detailButton = (ImageView) findViewById(IdRes.image_detail);
        selectButton = (TextView) findViewById(IdRes.image_select);
        cameraButton = (ImageView) findViewById(IdRes.goto_camera);
        shadowLayout = (RelativeLayout) findViewById(IdRes.animation_shadow_rl);
    }

    private void loadImages() {
        // The callback gets this activity so the loaded results can reach its fields and views.
        MediaLoader.loadImages(this, new LoadImagesCallback(this));
    }

    /**
     * The flag is set as soon as the animation starts, not when it ends, so a second call while
     * the panel is sliding does nothing. The masking view is shown first so it can catch taps
     * outside the panel.
     */
    final void showFolderPanel() {
        if (!folderPanelShown) {
            maskingView.setVisibility(View.VISIBLE);
            // The panel slides from one full height below its place up to zero. With a height of
            // 600 px, translationY animates from 600 to 0 over 300 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(folderRecycler, "translationY", folderRecycler.getHeight(), 0)
                    .setDuration(300);
            anim.addListener(new FolderPanelAnimListener(this));
            anim.start();
            folderPanelShown = true;
        }
    }

    private void showTimeLabel() {
        if (!timeLabelShown) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(timeText, "alpha", 0, 1)
                    .setDuration(300);
            anim.start();
            timeLabelShown = true;
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no item is visible, and showScrollTime checks for
     * that.
     */
    private int firstVisiblePosition() {
        return gridManager.findFirstVisibleItemPosition();
    }

    private void scheduleScroll() {
        // Posting defers the runnable until the folder list's message queue runs, which comes
        // after the current layout pass.
        folderRecycler.post(new ScrollRunnable(this));
    }

    final void hideTimeLabel() {
        if (timeLabelShown) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(timeText, "alpha", 1, 0)
                    .setDuration(300);
            anim.start();
            timeLabelShown = false;
        }
    }

    /**
     * With null or empty folders nothing is set up and folderListLoaded stays false.
     */
    final void initFolderList() {
        if (folders != null && !folders.isEmpty()) {
            folderListLoaded = true;
            folderRecycler.setLayoutManager(new LinearLayoutManager(this));
            FolderAdapter folderAdapter = new FolderAdapter(this, folders);
            folderAdapter.setOnFolderSelectListener(new FolderSelectListener2(this));
            folderRecycler.setAdapter(folderAdapter);
        }
    }

    private void initImageGrid() {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which gives three columns. Any
        // other orientation gives five.
        if (getResources().getConfiguration().orientation == 1) {
            gridManager = new GridLayoutManager(this, 3);
        } else {
            gridManager = new GridLayoutManager(this, 5);
        }
        imageRecycler.setLayoutManager(gridManager);
        imageAdapter = new ImageGridAdapter(this, maxSelectCount, singleSelect);

        imageRecycler.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);


        // A first folder is selected here only if folders is already filled. selectFolder needs
        // imageAdapter, so this must come after the adapter is created.
        if (folders != null && !folders.isEmpty()) {
            selectFolder(folders.get(0));
        }

        imageAdapter.setOnItemClickListener(new ItemClickListener(this));
        imageAdapter.setOnItemZoomListener(new ItemZoomListener(this));
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
        folderButton.setOnClickListener(new FolderClickListener(this));
        maskingView.setOnClickListener(new MaskClickListener(this));
        imageRecycler.addOnScrollListener(new ImageScrollListener(this));
        imageLayout.setOnTouchListener(new ImageTouchListener(this));
        zoomInButton.setOnClickListener(new ZoomClickListener(this));
        selectButton.setOnClickListener(new SelectClickListener(this));
        detailButton.setOnClickListener(new DetailClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 18, a returned "is_confirm" of true finishes with the current
        // selection. A null intent or a false extra only refreshes the grid.
        if (requestCode == 18) {
            if (data != null && data.getBooleanExtra("is_confirm", false)) {
                confirmSelection();
            } else {
                imageAdapter.refresh();
            }
        }
    }

    /**
     * Launches the camera with a zero enter animation and the exit animation. It then sets one
     * preference flag chosen by sourceFlag. For example, a sourceFlag of 2 writes
     * "blur_paint_to_camera" as true. Values not listed in the chain write nothing.
     */
    public void onCamera(View v) {
        CameraLauncher.launch(this);
        overridePendingTransition(0, AnimRes.activity_out);
        if (sourceFlag == 274) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_to_camera", true).apply();
        } else if (sourceFlag == 280) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("beauty_to_camera", true).apply();
        } else if (sourceFlag == 279) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("square_to_camera", true).apply();
        } else if (sourceFlag == 1) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_mask_to_camera", true).apply();
        } else if (sourceFlag == 2) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_paint_to_camera", true).apply();
        } else if (sourceFlag == 3) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_mask_to_camera", true).apply();
        } else if (sourceFlag == 4) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_paint_to_camera", true).apply();
        } else if (sourceFlag == 293) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emoji_apply_to_camera", true).apply();
        } else if (sourceFlag == 294) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("face_apply_to_camera", true).apply();
        } else if (sourceFlag == 295) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_apply_to_camera", true).apply();
        } else if (sourceFlag == 296) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("love_apply_to_camera", true).apply();
        } else if (sourceFlag == 297) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("flicker_apply_to_camera", true).apply();
        } else if (sourceFlag == 304) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("star_apply_to_camera", true).apply();
        } else if (sourceFlag == 305) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mellow_apply_to_camera", true).apply();
        } else if (sourceFlag == 306) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blonde_apply_to_camera", true).apply();
        } else if (sourceFlag == 307) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrant_apply_to_camera", true).apply();
        } else if (sourceFlag == 308) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seaside_apply_to_camera", true).apply();
        } else if (sourceFlag == 309) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("foodie_apply_to_camera", true).apply();
        } else if (sourceFlag == 310) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chromatic_apply_to_camera", true).apply();
        } else if (sourceFlag == 311) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("minimumism_apply_to_camera", true).apply();
        } else if (sourceFlag == 312) {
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
        setContentView(LayoutRes.single_activity_image_select);

        Intent intent = getIntent();
        // Both extras default to 0 and false when the caller leaves them out. They are passed on
        // to ImageGridAdapter.
        maxSelectCount = intent.getIntExtra("max_select_count", 0);
        singleSelect = intent.getBooleanExtra("is_single", false);


        // The order matters. bindListeners and initImageGrid use the view fields that bindViews
        // assigns. The load comes after initImageGrid so imageAdapter exists when a folder is
        // selected.
        bindViews();
        bindListeners();
        initImageGrid();

        checkPermissionAndLoad();
        scheduleScroll();


        // Fullscreen hides the status bar. Clearing the window background leaves the layout to
        // draw everything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap's pixel memory, then drops the reference so no later code uses
        // a recycled bitmap.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        shadowLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: close the folder panel, else hide a visible preview
        // layout, else leave the screen. Each case returns true, so the event never reaches the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderPanelShown) {
                hideFolderPanel();
            } else if (imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.setVisibility(View.GONE);
            } else {
                // Broadcasts "finish_activity", then resets the preference that onResume reads to
                // decide whether the camera button is shown.
                sendBroadcast(new Intent("finish_activity"));
                finish();
                overridePendingTransition(0, AnimRes.activity_out);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature", false).apply();
            }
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
        b_2.a(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With "select_main_beauty_feature" true, the camera button is hidden but still takes up
        // its space in the layout (INVISIBLE, not GONE).
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("select_main_beauty_feature", false)) {
            cameraButton.setVisibility(View.INVISIBLE);
        } else {
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before loading, so each request for a reload runs only once.
        if (resumeReload) {
            resumeReload = false;
            checkPermissionAndLoad();
        }
    }

    /**
     * Shows the first visible image's time on scroll and schedules it to hide. Each call cancels
     * the pending hide and posts a new one, so the label fades out 1500 ms after the last call.
     */
    final void showScrollTime() {
        int firstVisible = firstVisiblePosition();
        if (firstVisible >= 0) {
            // The position comes from the grid's layout manager and is used as an index into the
            // adapter's current data.
            Image img = imageAdapter.getData().get(firstVisible);
            // getTime is treated as seconds and turned into milliseconds. For example, 90 becomes
            // 90000 before formatting.
            String timeStr = TimeFormatter.formatTime(this, img.getTime() * 1000L);
            timeText.setText(timeStr);
            showTimeLabel();
            handler.removeCallbacks(hideTimeRunnable);
            handler.postDelayed(hideTimeRunnable, 1500);
        }
    }

    private void checkPermissionAndLoad() {
        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, the method returns without loading or asking for
        // permission, and the grid stays empty.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Runtime permission checks apply only from API 23. Older versions load straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePerm = ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (storagePerm == 0) {
                loadImages();
            } else {
                // Without the permission, no images are loaded here. b_2 is called with code 100
                // and the storage permission name, and onRequestPermissionsResult also passes its
                // results to b_2.
                b_2 request = b_2.a(this);
                request.a(100);
                request.a(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                request.a();
            }
        } else {
            loadImages();
        }
    }

    /**
     * The masking view is hidden at once, before the slide-down, so taps reach the grid during the
     * animation. The panel moves from 0 to its own height.
     */
    final void hideFolderPanel() {
        if (folderPanelShown) {
            maskingView.setVisibility(View.GONE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(folderRecycler, "translationY", 0, folderRecycler.getHeight())
                    .setDuration(300);
            anim.addListener(new FolderPanelHideListener(this));
            anim.start();
            folderPanelShown = false;
        }
    }

    final void confirmSelection() {
        // Returns without setting a result or finishing if the adapter was never created.
        if (imageAdapter == null) {
            return;
        }
        // The shadow layout stays visible while the activity finishes. onDestroy hides it again.
        shadowLayout.setVisibility(View.VISIBLE);
        ArrayList<Image> selectedImages = imageAdapter.getSelectImages();
        ArrayList<String> resultPaths = new ArrayList();

        for (Image img : selectedImages) {
            resultPaths.add(img.getPath());
        }

        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("select_result", resultPaths);
        // -1 is Activity.RESULT_OK. An empty selection still returns OK, with an empty
        // "select_result" list.
        setResult(-1, resultIntent);

        // These static flags are written here before finish. Other code can read them after this
        // activity is gone.
        SelectionState.selectionConfirmed = true;
        SelectionState.selectorFinished = true;
        finish();
        overridePendingTransition(0, AnimRes.activity_out);
    }

    private void selectFolder(FolderInfo folder) {
        // The equals check skips reloading the folder that is already shown. Null folders are
        // ignored, and so is any call made before imageAdapter exists.
        if (folder != null && imageAdapter != null && !folder.equals(selectedFolder)) {
            selectedFolder = folder;
            folderNameText.setText(folder.getName());
            // Scrolls to the top before swapping the data, so the new folder opens at its first
            // image.
            imageRecycler.scrollToPosition(0);
            imageAdapter.setImages(folder.getImages());
        }
    }
}
