/*
 * Shows device images in a three-column grid with a sliding folder panel, a date label that fades
 * in while scrolling, and a selection mode with a delete button. onCreate must run its steps in
 * order: find views, attach listeners, build imageAdapter, start loading through MediaLoader, then
 * post the folder-list setup. The panel, the date label and the back key all share the flags
 * isFolderPanelShown, isTimeShown and imageAdapter.selectionMode. The chosen paths leave through
 * the static SelectedImages and SelectedPath.path rather than the result Intent, which carries
 * only a source tag and a position.
 */
package com.lanbetec.editimagesingleselector;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanbetec.editimagesingleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.SelectedImages;
import com.lanbetec.editimagesingleselector.loader.MediaLoader;
import com.lanbetec.editimagesingleselector.utils.Logger;
import com.lanbetec.editimagesingleselector.utils.SelectedPath;
import com.lanbetec.editimagesingleselector.utils.TimeFormatter;

import java.util.ArrayList;

public class ImageProductionActivity extends AppCompatActivity {

    /**
     * Its selectionMode flag decides which branch onKeyDown takes, and getSelectedImages supplies
     * the paths that finishWithSelection publishes.
     */
    com.lanbetec.editimagesingleselector.adapter.ImageAdapter imageAdapter;

    private RecyclerView rvImage;

    LinearLayout btnBack;

    LinearLayout btnClose;

    private LinearLayout btnFolder;

    private GridLayoutManager gridLayoutManager;

    private TextView tvTime;

    private TextView tvFolderName;

    private View maskView;

    /**
     * Set to true only by showFolderList, and only when there is at least one folder to show.
     */
    boolean folderListReady;

    private com.lanbetec.editimagesingleselector.entry.FolderInfo currentFolder;

    RecyclerView rvFolder;

    /**
     * Never assigned in this class; showFolderList does nothing while this is null or empty.
     */
    ArrayList<com.lanbetec.editimagesingleselector.entry.FolderInfo> folders;

    boolean isImageLoaded = false;

    /**
     * Passed to FolderAdapter2 together with selectedFolderPosition, and reset to false on every
     * onPause.
     */
    boolean isFolderSelected = false;

    /**
     * Guards showFolderPanel and hideFolderPanel so that a repeated call does not restart the
     * slide animation. onKeyDown checks it first, so Back closes the panel before doing anything
     * else.
     */
    boolean isFolderPanelShown = false;

    int selectedFolderPosition = 0;

    /**
     * Schedules hideTimeRunnable. updateTimeText cancels any pending run before posting a new one.
     */
    private Handler handler = new Handler();

    private Runnable hideTimeRunnable = new HideTimeRunnable(this);

    private boolean isTimeShown;

    /**
     * Holds only the last path segment of the folder; finishWithSelection copies it into
     * SelectedPath.path when that is still null.
     */
    String imageFolderPath = null;

    String appPackageName;

    /**
     * onCreate sets maxCount and isSingle before setupImageList passes them to ImageAdapter.
     */
    private int maxCount;

    private boolean isSingle;

    ImageView ivDelete;

    TextView ivSelectCount;

    /**
     * Registered in onCreate for the finish_activity action and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    /**
     * Starts image loading with StoragePermissionCallback. It is called from checkStorage and
     * again from onRequestPermissionsResult once access is granted.
     */
    private void requestPermission() {
        com.lanbetec.editimagesingleselector.loader.MediaLoader.loadImages(this, new StoragePermissionCallback(this));
    }

    /**
     * The panel slides from one panel-height below its resting place up to an offset of 0 over 300
     * ms. The mask becomes visible first so that taps outside the panel reach its click listener.
     * The flag is set at once rather than when the animation ends, so a second call during the
     * slide is ignored.
     */
    final void showFolderPanel() {
        if (!isFolderPanelShown) {
            maskView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(rvFolder, "translationY", rvFolder.getHeight(), 0)
                    .setDuration(300);
            animator.addListener(new ShowPanelAnimatorListener(this));
            animator.start();
            isFolderPanelShown = true;
        }
    }

    /**
     * Reloads through a different callback than requestPermission; onStart uses it only when the
     * preference flag is set.
     */
    private void requestPermissionOnStart() {
        MediaLoader.loadImages(this, new ReloadImagesCallback(this));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("\u63d0\u793a")
                .setMessage("\u8be5\u76f8\u518c\u9700\u8981\u8d4b\u4e88\u8bbf\u95ee\u5b58\u50a8\u7684\u6743\u9650\uff0c\u8bf7\u5230\u201c\u8bbe\u7f6e\u201d>\u201c\u5e94\u7528\u201d>\u201c\u6743\u9650\u201d\u4e2d\u914d\u7f6e\u6743\u9650\u3002")
                .setNegativeButton("\u53d6\u6d88", new CancelClickListener(this))
                .setPositiveButton("\u786e\u5b9a", new SettingsClickListener(this))
                .show();
    }

    private void showTimeText() {
        if (!isTimeShown) {
            ObjectAnimator.ofFloat(tvTime, "alpha", 0.0F, 1.0F)
                    .setDuration(300L)
                    .start();
            isTimeShown = true;
        }
    }

    /**
     * The package: URI points the system settings screen at this app's own details page.
     */
    final void openAppSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + this.getPackageName());
        settingsIntent.setData(uri);
        this.startActivity(settingsIntent);
    }

    /**
     * Hides the mask immediately and slides the panel down by its own height; the flag flips
     * before the animation ends.
     */
    final void hideFolderPanel() {
        if (isFolderPanelShown) {
            maskView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(rvFolder, "translationY", 0, rvFolder.getHeight())
                    .setDuration(300);
            animator.addListener(new HidePanelAnimatorListener(this));
            animator.start();
            isFolderPanelShown = false;
        }
    }

    private int findFirstVisiblePosition() {
        return gridLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Posting to rvFolder defers the work until after onCreate returns and the view is attached.
     */
    private void setupFolderListLater() {
        rvFolder.post(new FolderListRunnable(this));
    }

    final void hideTimeText() {
        if (isTimeShown) {
            ObjectAnimator.ofFloat(tvTime, "alpha", 1.0F, 0.0F)
                    .setDuration(300L)
                    .start();
            isTimeShown = false;
        }
    }

    final void showFolderList() {
        if (this.folders != null && !this.folders.isEmpty()) {
            this.folderListReady = true;
            rvFolder.setLayoutManager(new LinearLayoutManager(this));
            com.lanbetec.editimagesingleselector.adapter.FolderAdapter2 folderAdapter = new com.lanbetec.editimagesingleselector.adapter.FolderAdapter2(this, this.folders, isFolderSelected, selectedFolderPosition);
            folderAdapter.setOnFolderSelectListener(new FolderSelectListener(this));
            rvFolder.setAdapter(folderAdapter);
        }

    }

    private void setupImageList() {
        // The column count of 3 is the span count used for every row of the grid.
        gridLayoutManager = new GridLayoutManager(this, 3);
        rvImage.setLayoutManager(gridLayoutManager);
        imageAdapter = new com.lanbetec.editimagesingleselector.adapter.ImageAdapter(this, maxCount, isSingle);
        rvImage.setAdapter(imageAdapter);
        ((SimpleItemAnimator) rvImage.getItemAnimator()).setSupportsChangeAnimations(false);
        imageAdapter.setOnItemClickListener(new ImageItemClickListener(this));
        imageAdapter.setOnItemLongClickListener(new ImageItemLongClickListener(this));
    }

    private void setupListeners() {
        //返回键
        btnBack.setOnClickListener(new BackClickListener2(this));
        btnFolder.setOnClickListener(new FolderClickListener2(this));
        //关闭
        btnClose.setOnClickListener(new CloseClickListener(this));
        maskView.setOnClickListener(new MaskClickListener2(this));
        rvImage.addOnScrollListener(new ImageScrollListener2(this));
        ivDelete.setOnClickListener(new DeleteClickListener(this));
    }

    private void findViews() {
        btnBack = (LinearLayout) this.findViewById(R.id.btn_back);
        btnFolder = (LinearLayout) this.findViewById(R.id.btn_folder);
        btnClose = (LinearLayout) this.findViewById(R.id.btn_close);
        rvImage = (RecyclerView) this.findViewById(R.id.rv_image);
        rvFolder = (RecyclerView) this.findViewById(R.id.rv_folder);
        tvFolderName = (TextView) this.findViewById(R.id.tv_folder_name);
        tvTime = (TextView) this.findViewById(R.id.tv_time);
        maskView = this.findViewById(R.id.masking);
        ivDelete = (ImageView) findViewById(R.id.delete_image);
        ivSelectCount = (TextView) findViewById(R.id.select_count_text);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.production_activity_image_select);
        appPackageName = getPackageName();
        // A folder_path of "/a/b/Camera" becomes "Camera". A value with no "/" has lastIndexOf -1,
        // so substring(0) keeps it whole.
        imageFolderPath = getIntent().getStringExtra("folder_path");
        String tmpPath = imageFolderPath;
        if (tmpPath == null) {
            // With no extra, the static SelectedPath.path left from an earlier pick wins. Only
            // after that is the fixed name for one package name used; otherwise imageFolderPath
            // stays null.
            if (com.lanbetec.editimagesingleselector.utils.SelectedPath.path != null) {
                imageFolderPath = com.lanbetec.editimagesingleselector.utils.SelectedPath.path;
            } else if ("com.nice.photo.editor".equals(appPackageName)) {
                imageFolderPath = "NicePhotoEditor";
            }
        } else {
            imageFolderPath = imageFolderPath.substring(imageFolderPath.lastIndexOf("/") + 1);
        }
        Logger.log("ImageProductionAcitivity", "oncreate() - mImageFolderPath: " + imageFolderPath);
        this.maxCount = 0;
        this.isSingle = false;
        this.findViews();
        this.setupListeners();
        // imageAdapter must exist before checkStorage starts loading, so this call has to come
        // first.
        this.setupImageList();
        this.checkStorage();
        this.setupFolderListLater();
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().setBackgroundDrawable(null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        this.registerReceiver(this.finishReceiver, filter);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.finishReceiver != null) {
            this.unregisterReceiver(this.finishReceiver);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 with action 0 is handled in three tiers: close an open panel, else leave
        // selection mode and clear the marks, else clear the shared path and close. Returning true
        // consumes the event in all three cases.
        if (keyCode == 4 && event.getAction() == 0) {
            if (isFolderPanelShown) {
                this.hideFolderPanel();
            } else if (imageAdapter.selectionMode) {
                btnBack.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                imageAdapter.selectionMode = false;
                imageAdapter.clearSelection();
                imageAdapter.refresh();
            } else {
                // Clearing the static path keeps the next opening from inheriting this folder; the
                // broadcast goes out before finish so that listeners can react.
                SelectedPath.path = null;
                sendBroadcast(new Intent("finish_production_activity"));
                this.finish();
                overridePendingTransition(0, AnimRes.activity_out);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onPause() {
        super.onPause();
        isFolderSelected = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 17 with a first result of 0 restarts loading. An empty result array or any
        // other value shows the dialog instead.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.requestPermission();
            } else {
                this.showPermissionDialog();
            }
        }

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        // A one-shot flag. It is cleared with a synchronous commit after the reload, so later
        // starts take the else branch until the flag is set again.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_goto_gallery_from_production", false)) {
            requestPermissionOnStart();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("is_goto_gallery_from_production", false)
                    .commit();
        } else {
            // Presets the shared path for two package names. The return only skips the second
            // comparison.
            if (appPackageName.equals("com.nice.photo.editor")) {
                SelectedPath.path = "NicePhotoEditor";
                return;
            }
            if (appPackageName.equals("poster.maker.art.design")) {
                SelectedPath.path = "SPhotoCollage";

            }
        }
    }

    /**
     * Copies the selected paths into the static SelectedImages. The result Intent holds only the
     * source tag and the given position, so the caller must read the paths from there. Does
     * nothing if the grid was never built.
     */
    final void finishWithSelection(int position) {
        if (imageAdapter == null) {
            return;
        }

        ArrayList<Image> selectedImages = imageAdapter.getSelectedImages();
        ArrayList<String> paths = new ArrayList<>();

        for (Image image : selectedImages) {
            paths.add(image.getPath());
        }

        SelectedImages.setPaths(paths);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("select_image_from_where", "select_image_from_gallery");
        resultIntent.putExtra("select_position", position);

        // Keeps a path that is already set and only fills the gap with this activity's folder
        // name.
        if (SelectedPath.path == null) {
            SelectedPath.path = imageFolderPath;
        }

        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, AnimRes.activity_out);
    }

    /**
     * getDateTaken is scaled by 1000 before formatting, e.g. 1500000000 becomes 1500000000000. A
     * position of -1, as for an empty grid, skips everything. Re-posting the hide task on each
     * call keeps the label visible while scrolling continues and fades it 1.5 s after the last
     * update.
     */
    final void updateTimeText() {
        int firstVisiblePosition = findFirstVisiblePosition();
        if (firstVisiblePosition >= 0) {
            Image firstVisibleImage = (Image) imageAdapter.getImages().get(firstVisiblePosition);
            long dateTaken = firstVisibleImage.getDateTaken() * 1000L;
            String formattedDate = TimeFormatter.format(this, dateTaken);
            tvTime.setText(formattedDate);

            showTimeText();
            handler.removeCallbacks(hideTimeRunnable);
            handler.postDelayed(hideTimeRunnable, 1500L);
        }
    }

    /**
     * When storage is in any state other than MEDIA_MOUNTED, no loading starts and the grid stays
     * empty.
     */
    private void checkStorage() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        requestPermission();
    }

    /**
     * Ignores null, a missing adapter, or a folder equal to the current one, so reselecting a
     * folder does not reset the scroll. The grid scrolls to the top before the new paths replace
     * the old ones.
     */
    private void setFolder(com.lanbetec.editimagesingleselector.entry.FolderInfo folderInfo) {
        if (folderInfo == null || imageAdapter == null || folderInfo.equals(currentFolder)) {
            return;
        }

        currentFolder = folderInfo;
        tvFolderName.setText(folderInfo.getName());
        rvImage.scrollToPosition(0);
        imageAdapter.setImages(folderInfo.getPaths());
        Logger.log("ImageProducitionActivity", "setFolder: " + folderInfo);
    }

    /**
     * Scans a single file per instance: it connects in the constructor, scans once connected, and
     * disconnects when the scan completes. The null MIME type leaves the file type to the scanner.
     */
    static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String filePath;

        public MediaScanner(Context context, String imagePath) {
            filePath = imagePath;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
