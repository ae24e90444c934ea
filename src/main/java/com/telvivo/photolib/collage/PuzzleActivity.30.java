package com.telvivo.photolib.collage;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.util.DisplayUtils;
import app.picker.util.RomUtils;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.BitmapUtils;
import com.telvivo.photolib.util.DraftRestoreListener;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.TemplateLoadingView;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import net.http.request.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener,
        com.telvivo.photolib.collage.editor.MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, com.telvivo.photolib.collage.editor.ToolTabsFragment.EditListener
        , com.telvivo.photolib.collage.editor.ImageToolFragment.ImageFilterListener, com.telvivo.photolib.collage.chosen.PhotoPickFragment.PhotoPickListener,
        com.telvivo.photolib.collage.chosen.ImageToolsFragment.ImageToolsListener, com.telvivo.photolib.collage.chosen.EditMenuFragment.Listener,
        com.telvivo.photolib.collage.chosen.BottomBarFragment.BottomBarListener, com.telvivo.photolib.collage.chosen.SelectionFragment.SelectionListener,
        com.telvivo.photolib.collage.chosen.CollageEditFragment.EditListener, com.telvivo.photolib.collage.chosen.CollageMenuFragment.MenuListener,
        com.telvivo.photolib.collage.filter2.StickerListener, com.telvivo.photolib.collage.filter2.StickerTextListener, com.telvivo.photolib.collage.view.VideoTextureView.VideoActionListener,
        com.telvivo.photolib.collage.chosen.EditToolbarFragment.ToolbarListener, com.telvivo.photolib.collage.photoview.PhotoGestureHelper.OnPhotoActionListener,
        com.telvivo.photolib.collage.editor.ToolbarFragment.ToolbarListener,
        com.telvivo.photolib.collage.chosen.GroupFragment.GroupListener,
        com.telvivo.photolib.collage.editor.OptionBarFragment.OnOptionChangeListener, com.telvivo.photolib.util.ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {

    String templateName;
    int position;
    float ratio;
    int screenWidth, screenHeight;
    private boolean isFirstClick, isFirstShareClick;
    private boolean isReady = true;

    ArrayList<View> allViews;
    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    private View selectedView;
    private boolean isFirstLaunch;
    private SharedPreferences.Editor prefsEditor;
    public PuzzleView puzzleView;
    public FreePathView freePathView;
    public TemplateLoadingView loadingView;
    public TextView progressText;
    public ZoomGroup zoomGroup;

    public EffectPanelFragment shapeFragment;
    public TransparencyFragment colorFragment;

    public TextEditFragment textFragment;

    public Bitmap handlingBitmap, previewBitmap, croppedBitmap;
    public PhotoView photoView;
    public RatioFrameLayout canvasLayout;
    public FrameLayout loadingOverlay;
    private FrameLayout.LayoutParams layoutParams;

    private String fontPath = "fonts/Roboto-Regular.ttf";
    private StickerTextView selectedTextSticker;
    private StickerView selectedSticker;
    public StickerTextView currentTextView;
    private LinearLayout toolbarLayout;
    private LinearLayout groupPanel;
    private LinearLayout bottomLayout2;
    private FrameLayout frameContainer;
    private ControlButtonView controlButtonView;
    private float initialScale;
    public StickerView activeSticker;
    private DraftRestoreListener exportHelper;
    private LayoutReadyListener layoutListener;
    private RadioButton radioButton;
    private RecyclerView itemRecyclerView;
    private View maskView;
    private boolean isLoadingFromSelection;
    private String filename;
    private Camera camera;
    private Bitmap backgroundBitmap;
    private Bitmap cameraBitmap;
    private StickerTransparencyFragment colorPickerFragment;
    private Canvas canvas;
    private Bitmap filterBitmap;
    private Bitmap adjustedBitmap;
    private String fontName;
    private MaterialFragment adjustFragment;
    private long startTimeMillis;
    private int selectedPieceIndex;

    // 视频生成线程
    private HandlerThread videoThread = new HandlerThread("make_video");
    public StickerView newSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // The support library's saved fragment state is dropped so the FragmentManager does
            // not bring back old fragments before this activity creates its own. Any failure here
            // is ignored so creation still goes ahead.
            if (savedInstanceState != null && savedInstanceState.containsKey("android:support:fragments")) {
                savedInstanceState.remove("android:support:fragments");
            }
        }catch (Exception | Error e){}
        // Any Exception or Error during setup, OutOfMemoryError included, lands in the catch at
        // the end, which finishes the activity and shows a load-failed toast.
        try{
            super.onCreate(savedInstanceState);
            // These static ImageUtil flags outlive the activity, so they are reset here so that an
            // earlier screen's pending result, camera or exit state does not carry over.
            ImageUtil.resultPending = false;
            ImageUtil.cameraPending = false;
            ImageUtil.exitPending = false;
            SharedPreferences sh = getSharedPreferences("RateSize",
                    MODE_PRIVATE);
            prefsEditor = sh.edit();
            // These flags default to true until onDestroy writes them back to "RateSize".
            isFirstLaunch = sh.getBoolean("isFirst", true);
            isFirstClick = sh.getBoolean("isFirstClick", true);
            isFirstShareClick = sh.getBoolean("isFirstClickShare", true);

            readIntentData();

            DisplayUtils.adaptToWidth(this);
            setContentView(com.telvivo.photolib.ResourceIds2.activity_puzzle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(com.telvivo.photolib.ColorIds.status_bar));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // fontPath keeps the bundled "fonts/Roboto-Regular.ttf" path until a copy exists under
            // the external files dir. When the download finishes later, fontPath is swapped on
            // success, so code that reads it earlier gets the bundled path.
            if (FileUtil.isFileExists(getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf")) {
                fontPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
            } else {
                HttpRequest.get("https://assets.example/posterMake/fonts/Roboto-Regular.ttf").execute(new net.http.request.callback.FileCallback(getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "fonts", "Roboto-Regular.ttf") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        fontPath = file.getAbsolutePath();
                    }
                });

            }

            startTimeMillis = System.currentTimeMillis();

            initViews();
            registerReceivers();
            bindClickListeners();
            RomUtils.cached = false;
            setShareListeners();
            restoreRatio();

            // The thread is started once per activity instance and stopped with quitSafely in
            // onDestroy.
            videoThread.start();

            if (!isLoadingFromSelection) {
                loadingView.startLoading();
                // Position 0 means a blank canvas. Any other position is a template whose index is
                // position - 1, so position 1 loads template 0.
                if (position == 0) {
                    exportHelper = new DraftRestoreListener(PuzzleActivity.this);
                    addBlankPhotoView();
                    loadingView.stopLoading();
                    loadingOverlay.setVisibility(View.GONE);
                    if (maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }

                    if (ImageUtil.showGroupPanel) {
                        groupPanel.setVisibility(View.VISIBLE);
                        toolbarLayout.setVisibility(View.INVISIBLE);
                        bottomLayout2.setVisibility(View.GONE);
                    } else {
                        groupPanel.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.INVISIBLE);
                        bottomLayout2.setVisibility(View.VISIBLE);
                    }
                    // The zoom scale is read 500 ms later, once layout has settled, and kept as
                    // the baseline. isReady drops to false only after that.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initialScale = zoomGroup.getScale();
                            isReady = false;
                        }
                    }, 500);
                } else {
                    if (fontName != null) {
                        addPhotoView(fontName, false, false);
                    } else {
                        loadResourcePhoto(0, false, false);
                    }
                    exportHelper = new DraftRestoreListener(this);
                    // Modes 0 to 5 all make the same call. Any other mode value loads no template.
                    if (AppSettings.mode == 0) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    } else if (AppSettings.mode == 1) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    } else if (AppSettings.mode == 2) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    } else if (AppSettings.mode == 3) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    } else if (AppSettings.mode == 4) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    } else if (AppSettings.mode == 5) {
                        exportHelper.loadTemplate(PuzzleActivity.this, position - 1, templateName, ratio);
                    }
                }
            } else {
                // Draft restore path: the overlay stays up with made-up progress while the saved
                // collage is rebuilt.
                loadingOverlay.setVisibility(View.VISIBLE);
                progressText.setText("10%");
                loadingView.startLoading();
                exportHelper = new DraftRestoreListener(PuzzleActivity.this);
                if (photoView != null) {
                    canvasLayout.removeView(photoView);
                    allViews.remove(photoView);
                }
                // Posted so the reset runs after canvasLayout has been laid out and has real
                // dimensions.
                canvasLayout.post(() -> resetCanvasLayout());
                BitmapUtils.restoreCollageDraft(this, filename, true, exportHelper);
                updateLayoutState();
                // nextInt(90) gives 0..89, and the addition runs before the string join, so a roll
                // of 37 shows "47%". The range is 10% to 99%.
                progressText.setText((new Random()).nextInt(90) + 10 + "%");
                // The overlay is hidden after a fixed delay, 2 s or 9 s when a long load is
                // needed, and not when the restore reports it is done.
                long duration4 = 2000;
                if (ImageUtil.needsLongLoad()) {
                    duration4 = 9000;
                }
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("100%");
                        loadingView.stopLoading();
                        loadingOverlay.setVisibility(View.GONE);
                        hideBottomPanel();
                    }
                }, duration4);
            }

            // If a deferred preload ever threw, later launches preload right away without the
            // inner catch. A failure then reaches the outer catch and closes the activity. Once
            // set, the flag is not cleared here.
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            final boolean errorFlag = sharedPrefs.getBoolean("pre_load_error", false);
            if (errorFlag) {
                clearFragments();
                preloadMaterials();
            } else {
                // The 200 ms delay lets the first frame draw before the materials are preloaded.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearFragments();
                            preloadMaterials();
                        } catch (Exception e) {
                            sharedPrefs.edit().putBoolean("pre_load_error", true).apply();
                        }
                    }
                }, 200);
            }

            screenWidth = DisplayUtils.getScreenWidth(this);
            screenHeight = DisplayUtils.getScreenHeight(this);
            // FLAG_SECURE
            getWindow().addFlags(8192);
        }catch (Error | Exception e){
            finish();
            com.base.common.toast.ToastUtils2.makeText(this, com.telvivo.photolib.StringIds.load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Per-view cleanup of stickers, text listeners and photo images runs only when newSticker
        // is set.
        if (newSticker != null) {
            if (allViews.size() > 0) {
                for (int i = 0; i < allViews.size(); i++) {
                    if (allViews.get(i) instanceof StickerView) {
                        ((StickerView) allViews.get(i)).clearSticker();
                    } else if (allViews.get(i) instanceof StickerTextView) {
                        ((StickerTextView) allViews.get(i)).clearListener();
                    } else if (allViews.get(i) instanceof PhotoView) {
                        if ((PhotoView) allViews.get(i) != null)
                            ((PhotoView) allViews.get(i)).releaseImage();
                    }
                }
            }
        }

        // Everything below shares one try. The first step that throws, such as a null fragment or
        // an unregisterReceiver on a receiver that was never registered, silently skips every
        // later step.
        try {
            selectedView = null;
            selectedTextSticker = null;
            selectedSticker = null;
            currentTextView = null;
            activeSticker = null;
            newSticker = null;

            if (stickerViews != null) {
                stickerViews.clear();
            }
            if (stickerTextViews != null) {
                stickerTextViews.clear();
            }
            if (allViews != null) {
                allViews.clear();
            }
            canvasLayout.removeAllViews();

            // commit() writes synchronously, so the first-launch and first-click flags are on disk
            // before the activity goes away.
            prefsEditor.putBoolean("isFirst", isFirstLaunch);
            prefsEditor.putBoolean("isFirstClick", isFirstClick);
            prefsEditor.putBoolean("isFirstClickShare", isFirstShareClick);
            prefsEditor.commit();

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The null checks only skip receivers that were never created.
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            if (pictureReceiver != null) {
                unregisterReceiver(pictureReceiver);
            }
            if (cropReceiver != null) {
                unregisterReceiver(cropReceiver);
            }
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            if (cameraReceiver != null) {
                unregisterReceiver(cameraReceiver);
            }
            if (photoReceiver != null) {
                unregisterReceiver(photoReceiver);
            }
            // The fragments' receivers are unregistered through this activity. textFragment,
            // colorFragment, shapeFragment and colorPickerFragment must be non-null here, or the
            // remaining cleanup is skipped.
            if (textFragment.textUpdateReceiver != null) {
                unregisterReceiver(textFragment.textUpdateReceiver);
            }
            if (colorFragment.progressReceiver != null) {
                unregisterReceiver(colorFragment.progressReceiver);
            }
            if (shapeFragment.progressReceiver != null) {
                unregisterReceiver(shapeFragment.progressReceiver);
            }
            if (colorPickerFragment.stickerClickReceiver != null) {
                unregisterReceiver(colorPickerFragment.stickerClickReceiver);
            }
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }

            // quitSafely lets messages already due on the video thread finish and drops ones
            // scheduled for later.
            videoThread.quitSafely();

            com.bumptech.glide.b_2.c(this).b();
            releaseResources();

            RomUtils.cached = false;

            if (camera != null) {
                camera.release();
                camera = null;
            }
            // Each bitmap is nulled after recycle so later code cannot draw a recycled bitmap.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (cameraBitmap != null && !cameraBitmap.isRecycled()) {
                cameraBitmap.recycle();
                cameraBitmap = null;
            }
            if (freePathView != null) {
                freePathView.releasePath();
            }
            if (puzzleView != null) {
                puzzleView.releasePuzzle();
            }
            if (handlingBitmap != null) {
                handlingBitmap.recycle();
                handlingBitmap = null;
            }
            if (adjustedBitmap != null) {
                adjustedBitmap.recycle();
                adjustedBitmap = null;
            }
            if (filterBitmap != null) {
                filterBitmap.recycle();
                filterBitmap = null;
            }

            // Stats are uploaded before the views are released.
            if (adjustFragment != null) {
                adjustFragment.uploadSearchStats();
                adjustFragment.uploadDownloadStats();
            }

            releaseViews();

            System.gc();

            // The layout listener is removed last, after the views it observes have been released.
            frameContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }catch (Exception e){}
    }
}
