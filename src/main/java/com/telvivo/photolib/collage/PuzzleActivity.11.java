package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.loading.LoadingDialog;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import app.picker.util.DisplayUtils;
import app.picker.util.PhotoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoStateListener, EditToolbarFragment.ToolbarListener, com.telvivo.photolib.collage.photoview.PhotoViewController.Listener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    float canvasWidth, canvasHeight, ratio;
    private int pieceCount;
    private int pictureId;
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Used when no preview file or fixed name applies. The value is "new_" followed by the current
     * time in milliseconds.
     */
    String sessionName = "new_" + System.currentTimeMillis();
    public PuzzleView puzzleView;
    public ZoomGroup zoomGroup;

    //    views
    public RatioFrameLayout canvasLayout;
    public View bottomPanel;
    public FrameLayout confirmLayout;
    private FrameLayout.LayoutParams layoutParams;
    private LinearLayout bottomLayout2;
    public TextView titleText;

    private boolean isBlank;
    private String fontName;
    String templateName;
    public EffectPanelFragment2 collageController;
    public Bitmap croppedBitmap;
    private String filename;
    private String savedFilePath;
    private String savedFilePath2Unused;
    public FreePathView freePathView;

    private ImageToolFragment editController;
    private ImageToolsFragment imageToolsFragment;

    /**
     * Scale the zoom group returns to before each capture.
     */
    private float initialScale;
    String picturePath;
    ArrayList<View> allViews;
    private ControlButtonView controlButtonView;
    private View selectedView;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private List<View> removedStickerViews;
    private List<View> deletedViews;

    /**
     * Index into ImageUtil.selectedPaths and ImageUtil.recentPaths for the page that saveDesign
     * writes.
     */
    private int counter = 0;
    private boolean isBusy;


    private ImagePickerAdapter thumbnailAdapter;

    private RadioButton radioButton;
    private RecyclerView recyclerView;
    private boolean isLoadingFromSelection;
    boolean fromMyDesign;
    private RecyclerView thumbnailList;
    private boolean hasPendingChanges;
    int position;
    String lastPath;
    private boolean addStickerText;
    private boolean addStickerTextFlag = false;
    /**
     * Time of the last completed saveDesign, used for its one-second guard.
     */
    private long lastActionTime = 0;

    private void readIntentData() {

        savedFilePath = PhotoFileUtils.newPhotoFile(getApplicationContext()).getAbsolutePath();
        // When the extras are absent, the defaults are one piece, picture id 0 and a 0 by 0
        // canvas.
        pieceCount = getIntent().getIntExtra("picture_size", 1);
        photoPaths = getIntent().getStringArrayListExtra("picture_data");
        pictureId = getIntent().getIntExtra("picture_id", 0);
        fontName = getIntent().getStringExtra("previewImage_url");
        if (!TextUtils.isEmpty(fontName)) {
            // the session is named after the preview file, without folder and extension
            int offset = fontName.lastIndexOf(File.separator);
            int extPeriod = fontName.lastIndexOf('.');
            if (extPeriod > 0 && extPeriod > offset + 1) {
                sessionName = fontName.substring(offset + 1, extPeriod);
            } else {
                sessionName = fontName.substring(offset + 1);
            }
        }
        String resourceLog = "getIntentData: resourceName : " + sessionName;
        canvasHeight = getIntent().getFloatExtra("custom_size_height", 0);
        canvasWidth = getIntent().getFloatExtra("custom_size_width", 0);
        final boolean isFromCustom = getIntent().getBooleanExtra("isFromCustom", false);

        ratio = getIntent().getFloatExtra("ratio", 0);
        templateName = getIntent().getStringExtra("flag");
        // A known flag replaces the size extras with a preset unless isFromCustom is set. Unknown
        // flags keep the extras. Lowercasing with Locale.ENGLISH keeps the match independent of
        // the device language.
        if (!TextUtils.isEmpty(templateName) && !isFromCustom) {
            String flag = templateName.toLowerCase(Locale.ENGLISH);
            switch (flag) {
                case "feature banner":
                    canvasHeight = 500;
                    canvasWidth = 1024;
                    break;
                case "instagram post":
                    canvasHeight = 1080;
                    canvasWidth = 1080;
                    break;
                case "logo":
                    canvasHeight = 500;
                    canvasWidth = 500;
                    break;
                case "ticket":
                    // Paper-style formats are given in centimetres and turned into pixels by
                    // DisplayUtils.cmToPx, unlike the fixed pixel presets.
                    canvasHeight = DisplayUtils.cmToPx(this, 6.985f);
                    canvasWidth = DisplayUtils.cmToPx(this, 21.59f);
                    break;
                case "app logo":
                    canvasHeight = 512;
                    canvasWidth = 512;
                    break;
                case "app poster":
                    canvasHeight = 1920;
                    canvasWidth = 2160;
                    break;
                case "app poster(16:9)":
                    canvasHeight = 1080;
                    canvasWidth = 1920;
                    break;
                case "app poster(9:16)":
                    canvasHeight = 1920;
                    canvasWidth = 1080;
                    break;
                case "instagram story":
                case "whatsapp story":
                case "instagram reel":
                case "wallpaper":
                case "video frame":
                case "collage":
                case "day sign":
                case "holiday poster":
                    canvasHeight = 1920;
                    canvasWidth = 1080;
                    break;
                case "business card":
                    canvasHeight = DisplayUtils.cmToPx(this, 5f);
                    canvasWidth = DisplayUtils.cmToPx(this, 8.5f);
                    break;
                case "flyer":
                case "memo":
                case "letters":
                case "report":
                case "plan":
                case "menu":
                case "resume":
                    canvasHeight = DisplayUtils.cmToPx(this, 29.7f);
                    canvasWidth = DisplayUtils.cmToPx(this, 21.0f);
                    break;
                case "greeting card":
                case "coupon":
                    canvasHeight = DisplayUtils.cmToPx(this, 10.5f);
                    canvasWidth = DisplayUtils.cmToPx(this, 14.8f);
                    break;
                case "poster":
                    canvasHeight = DisplayUtils.cmToPx(this, 59.4f);
                    canvasWidth = DisplayUtils.cmToPx(this, 42f);
                    break;
                case "facebook post":
                    canvasHeight = 905;
                    canvasWidth = 1080;
                    break;
                case "facebook cover":
                    canvasHeight = 924;
                    canvasWidth = 1640;
                    break;
                case "facebook ad":
                    canvasHeight = 628;
                    canvasWidth = 1200;
                    break;
                case "twitter post":
                    canvasHeight = 512;
                    canvasWidth = 1024;
                    break;
                case "linkedin banner":
                    canvasHeight = 396;
                    canvasWidth = 1584;
                    break;
                case "youtube thumbnail":
                    canvasHeight = 720;
                    canvasWidth = 1280;
                    break;
                case "banner ad":
                    canvasHeight = 628;
                    canvasWidth = 1200;
                    break;
            }
        }
        isBlank = getIntent().getBooleanExtra("isBlank", false);
        savedFilePath2Unused = templateName;
        filename = getIntent().getStringExtra("filename");
        lastPath = filename;
        // isRecovering defaults to true, unlike the other flags.
        isLoadingFromSelection = getIntent().getBooleanExtra("isRecovering", true);
        fromMyDesign = getIntent().getBooleanExtra("isFromMyDesign", false);
        position = getIntent().getIntExtra("position", 0);
        hasPendingChanges = getIntent().getBooleanExtra("isPro", false);
        isBusy = getIntent().getBooleanExtra("isVideo", false);
        // This runs after the preset switch, so the sizes compared below are the final ones. The
        // float comparisons are exact, so only whole-number sizes such as the pixel presets can
        // match. Other sizes keep the name from the preview file or the "new_" default.
        if (position == 0 && ImageUtil.isMultiMode) {
            ImageUtil.lastImagePath = null;
            // fixed session names for the app store formats
            if (canvasWidth == 512 && canvasHeight == 512) {
                sessionName = "1703648209900";
            } else if (canvasWidth == 1024 && canvasHeight == 500) {
                sessionName = "1703648209901";
            } else if (canvasWidth == 1080 && canvasHeight == 1920) {
                sessionName = "1703648209902";
            } else if (canvasWidth == 1920 && canvasHeight == 1080) {
                sessionName = "1703648209903";
            } else if (canvasWidth == 2160 && canvasHeight == 1920) {
                sessionName = "1703648209904";
            }
        }

        // Runs on the main thread one second later. Because lastImagePath was cleared above at
        // position 0, there it only replaces sessionName if it is set again before the delay ends.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageUtil.isMultiMode && ImageUtil.lastImagePath != null) {
                    sessionName = ImageUtil.lastImagePath;
                }
            try {
                // one 80dp slot per page thumbnail
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbnailList.getLayoutParams();
                lp.width = DensityUtil.dp2px(80) * ImageUtil.recentPaths.size();
                thumbnailList.setLayoutParams(lp);
            } catch (Exception ignore) {
            }
            }
        }, 1000);
    }


    /**
     * Slides the panel down by the screen height over 400 ms. Hiding it, unlocking the controller
     * and showing the confirm layout and title wait for the animation to end.
     * requestFloatPermission is called at once, not after the animation.
     */
    private void hideBottomPanel2() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0, ScreenUtil.getScreenHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomPanel.setVisibility(View.GONE);
                collageController.setLocked(false);
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(400);
        animator.start();
        requestFloatPermission();
    }

    private void setPanelPage(int position) {
        collageController.applyEffectAt(position);
    }

    /**
     * Runs saveStickerBitmap on the shared AsyncTask pool. The sticker itself is updated later on
     * the main thread.
     */
    final void saveBitmapAsync(Bitmap bitmap, boolean ignoreCrop) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveStickerBitmap(bitmap, ignoreCrop));
    }


    /**
     * Writes the canvas snapshot as a JPEG thumbnail. Zoom and pan are reset first, so the capture
     * does not follow the user's current view. Any exception or OutOfMemoryError drops the save
     * silently and also skips highlightFirstPhoto.
     */
    final void saveThumbnail() {
        try {
            zoomGroup.setScale(1);
            zoomGroup.setScale(initialScale);
            zoomGroup.setOffset(0, 0);
            // A preview path containing the package name is overwritten in place. Otherwise a new
            // timestamped file is named only the first time, and later saves reuse picturePath.
            if (fontName != null && fontName.contains(getPackageName())) {
                picturePath = fontName;
            } else if (picturePath == null) {
                picturePath = getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            }
            clearPhotoSelection();
            Bitmap viewBitmap = captureView(canvasLayout);
            if (ImageUtil.isMultiMode) {
                // draw a page count badge in the lower right corner
                try {
                    // RGB_565 has no alpha channel, which the JPEG output would drop anyway.
                    Bitmap tempBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(tempBitmap);
                    canvas.drawBitmap(viewBitmap, 0, 0, null);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), ResourceIds.pageCountIcon);

                    Paint paint = new Paint();
                    paint.setColor(0x80000000);

                    // The badge is 60 by 30dp and sits 10dp from the right and bottom edges. Its
                    // 15dp radius makes the short ends fully round. The icon is a 20dp square
                    // inset 5dp, and the count's baseline sits 20dp above the bottom. 0x80000000
                    // is black at about half opacity.
                    canvas.drawRoundRect(canvas.getWidth() - DensityUtil.dp2px(70), canvas.getHeight() - DensityUtil.dp2px(40), canvas.getWidth() - DensityUtil.dp2px(10), canvas.getHeight() - DensityUtil.dp2px(10), DensityUtil.dp2px(15), DensityUtil.dp2px(15), paint);
                    canvas.drawBitmap(icon, null, new android.graphics.RectF(canvas.getWidth() - DensityUtil.dp2px(65), canvas.getHeight() - DensityUtil.dp2px(35), canvas.getWidth() - DensityUtil.dp2px(45), canvas.getHeight() - DensityUtil.dp2px(15)), null);

                    paint.setTextSize(DensityUtil.dp2px(16));
                    paint.setColor(Color.WHITE);
                    paint.setFakeBoldText(true);
                    canvas.drawText("" + ImageUtil.recentPaths.size(), canvas.getWidth() - DensityUtil.dp2px(35), canvas.getHeight() - DensityUtil.dp2px(20), paint);
                    // Assigned only after all drawing succeeds, so a failure saves the capture
                    // without the badge.
                    viewBitmap = tempBitmap;
                } catch (Exception | OutOfMemoryError ignore) {
                }
            }
            BitmapUtil.save(viewBitmap, picturePath, Bitmap.CompressFormat.JPEG);
            highlightFirstPhoto();
        } catch (Exception | OutOfMemoryError ignore) {}
    }

    /**
     * Runs on the main thread. Width and height are the distances from the first point of
     * getPoints to the second and fourth points, so they hold when the sticker is rotated. For
     * example, points (0,0) and (30,40) give 50. croppedBitmap is set to the same bitmap just
     * before this call is posted. Exceptions, including a selectedView that is no longer a
     * StickerView, are swallowed.
     */
    private void applyStickerImage(String previewImagePath, boolean b, Bitmap croppedResult) {
        try {
            float[] pointsArray = ((StickerView) selectedView).getPoints();
            float width = (float) Math.sqrt(Math.abs(pointsArray[2] - pointsArray[0]) * Math.abs(pointsArray[2] - pointsArray[0]) + Math.abs(pointsArray[3] - pointsArray[1]) * Math.abs(pointsArray[3] - pointsArray[1]));
            float height = (float) Math.sqrt(Math.abs(pointsArray[6] - pointsArray[0]) * Math.abs(pointsArray[6] - pointsArray[0]) + Math.abs(pointsArray[7] - pointsArray[1]) * Math.abs(pointsArray[7] - pointsArray[1]));
            ((StickerView) selectedView).replaceStickerBitmap(croppedBitmap, previewImagePath, width, height);
            ((StickerView) selectedView).setPictureResource(previewImagePath);
            ((StickerView) selectedView).setOriginalPath(previewImagePath);
            selectedView.invalidate();
            controlButtonView.invalidate();
            // When b is true, the filter panel does not get the new bitmap.
            if (!b) {
                editController.applyBitmap(croppedResult, getSelectedFilterIndex());
            }

        } catch (Exception ignore) {

        }
    }

    /**
     * The dialog is shown, the zoom reset and the collage captured on the calling thread. Only
     * saveImage runs on the new thread and gets the dialog. highlightFirstPhoto runs right after
     * the capture, before the file is written.
     */
    private void exportDesign(final String path) {
        LoadingDialog loadingDialog = BaseActivity.createLoadingDialog(PuzzleActivity.this);
        loadingDialog.setParentView(canvasLayout);
        loadingDialog.show();
        zoomGroup.setScale(1);
        zoomGroup.setScale(initialScale);
        zoomGroup.setOffset(0, 0);
        clearPhotoSelection();
        final boolean captureCollageBitmap = captureCollageBitmap();
        highlightFirstPhoto();
        new Thread(() -> {
            saveImage(captureCollageBitmap, path, loadingDialog);
        }).start();

    }

    /**
     * Runs off the main thread. Writes the bitmap to a temporary PNG. Only if that save succeeds
     * and a StickerView is selected is the result applied on the main looper, with the boolean
     * passed on as b.
     */
    private void saveStickerBitmap(Bitmap croppedResult, boolean previewImagepath) {
        String previewImagePath = Uri.fromFile(createTempImageFile()).getPath();
        try {
            if (selectedView != null && BitmapUtil.save(croppedResult, previewImagePath, Bitmap.CompressFormat.PNG)) {
                if (selectedView instanceof StickerView) {
                    croppedBitmap = croppedResult;
                    new Handler(getMainLooper()).post(() -> applyStickerImage(previewImagePath, previewImagepath, croppedResult));
                }
            }
        } catch (Exception ignoredatah) {

        }
    }

    /**
     * The loading dialog is shown first, then saveAllBitmaps runs on a new thread with it.
     */
    private void importStickerAsync(String docxPath) {
        LoadingDialog loadingDialog = BaseActivity.createLoadingDialog(PuzzleActivity.this);
        loadingDialog.setParentView(canvasLayout);
        loadingDialog.show();
        new Thread(() -> saveAllBitmaps(docxPath, loadingDialog)).start();

    }

    /**
     * Undoes one step for a graph sticker. It returns false and leaves the history alone unless
     * the top entry is a StickerView that has fromGraph set and is not drawn from SVG.
     */
    private boolean restoreSelectedSticker() {
        try {
            if (viewHistory.isEmpty() || !(viewHistory.peek() instanceof StickerView) || !((StickerView) viewHistory.peek()).fromGraph || ((StickerView) viewHistory.peek()).isDrawSvg()) {
                return false;
            }
            boolean wasPopped = false;
            // Searches the live views from the topmost down for one whose tag equals the history
            // entry's tag. Only the first match is replaced.
            for (int z = allViews.size() - 1; z >= 0; z--) {

                if (!viewHistory.isEmpty() && viewHistory.peek().getTag().equals(allViews.get(z).getTag())) {

                    if (allViews.get(z) instanceof StickerView && undoStack != null) {

                        // A copy of the current view is kept only when the history entry's
                        // recorded index is above zero. The copy remembers the position z it was
                        // taken from.
                        if (((StickerView) viewHistory.peek()).getLastIndex() > 0) {
                            StickerView clone;
                            if (!((StickerView) this.allViews.get(z)).isDrawSvg()) {
                                clone = this.copySticker((StickerView) allViews.get(z));
                            } else {
                                clone = this.copySvgSticker((StickerView) allViews.get(z));
                            }
                            clone.setIsManuallyAdded(((StickerView) viewHistory.peek()).getIsManuallyAdded());
                            String log = " getIsManuallyAdded = " + ((StickerView) viewHistory.peek()).getIsManuallyAdded();
                            clone.setLastIndex(z);
                            undoStack.push(clone);
                        }
                    }

                    // The live view leaves both canvasLayout and allViews, and the history version
                    // goes back at its recorded index in both, so the two lists keep the same
                    // order.
                    canvasLayout.removeView(allViews.get(z));
                    allViews.remove(allViews.get(z));


                    // A manually added sticker is not put back. The selection is cleared instead,
                    // so undoing it leaves the sticker off the canvas.
                    if (!((StickerView) viewHistory.peek()).getIsManuallyAdded()) {
                        canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                        allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                        onHandlingViewSelected(viewHistory.peek());
                    } else {
                        setHandlingView(null);
                    }

                    wasPopped = true;
                    break;
                }
            }
            // Deleted views are searched only when no live view matched. Here the tags must be the
            // very same object, while the loop above compares them with equals.
            if (!deletedViews.isEmpty() && !wasPopped) {
                for (int z = 0; z < deletedViews.size(); z++) {
                    if (!viewHistory.isEmpty() && viewHistory.peek().getTag() == deletedViews.get(z).getTag()) {

                        if (deletedViews.get(z) instanceof StickerView && undoStack != null) {
                            StickerView clone = this.copySticker((StickerView) deletedViews.get(z));
                            clone.setLastIndex(((StickerView) deletedViews.get(z)).getLastIndex());
                            clone.setDelete(((StickerView) deletedViews.get(z)).isDelete());
                            undoStack.push(clone);
                            removedStickerViews.add(deletedViews.get(z));
                            // Removing inside the loop is fine because the loop breaks right
                            // after.
                            deletedViews.remove(z);
                        }

                        canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                        allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                        onHandlingViewSelected(viewHistory.peek());
                        break;
                    }
                }
            }

            // Once the guard has passed, the entry is popped and true is returned even if no view
            // matched. An exception returns false without popping, and views already moved stay
            // moved.
            viewHistory.pop();
            wasPopped = true;
            return wasPopped;
        } catch (Exception ignore) {

        }
        return false;
    }

    private void saveDesign() {
        try {
            // ignore repeated saves within one second
            if ((System.currentTimeMillis() - lastActionTime) > 1000) {
                float scale = 1;
                if (zoomGroup != null) {
                    scale = zoomGroup.getScale();
                }
                if (controlButtonView != null) {
                    controlButtonView.setHandlingView(null);
                }
                // Edit mode is switched off on every layer and hidden text layers are made visible
                // before the JSON export and the capture below.
                if (allViews.size() > 0) {
                    for (int z = 0; z < allViews.size(); z++) {
                        if (allViews.get(z) instanceof StickerView) {
                            ((StickerView) allViews.get(z)).setEdit(false);
                        } else if (allViews.get(z) instanceof StickerTextView) {
                            ((StickerTextView) allViews.get(z)).setEdit(false);
                            if (((StickerTextView) allViews.get(z)).getVisibility() == View.INVISIBLE) {
                                ((StickerTextView) allViews.get(z)).setVisibility(View.VISIBLE);
                            }
                        } else if (allViews.get(z) instanceof VideoTextureView) {
                            ((VideoTextureView) allViews.get(z)).setEdit(false);
                        }
                    }
                }
                if (puzzleView != null) {
                    puzzleView.setNeedDrawBorder(false);
                    puzzleView.setNeedDrawOuterBorder(false);
                    puzzleView.setNeedDrawWhiteBorder(false);
                }
                if (freePathView != null) {
                    freePathView.setNeedDrawPathBorder(false);
                    freePathView.setNeedDrawOuterBorder(false);
                    freePathView.setNeedDrawRedLine(false);
                    freePathView.setNeedDrawWhiteBorder(false);
                }
                // getExternalFilesDir returns null when shared storage is unavailable. The
                // resulting exception is swallowed by the outer catch and nothing is saved.
                String path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "multi" + File.separator + "temp.json";
                if (!FileUtil.exists(path)) {
                    FileUtil.createFile(path);
                }

                // Left-aligned text layers with a computed width get that width reset to 0 and
                // their text set again from getReadText before export.
                for (int a = 0; a < allViews.size(); a++) {
                    if (allViews.get(a) instanceof StickerTextView && (((StickerTextView) allViews.get(a)).getCalculateTextWidth() > 0 && (((StickerTextView) allViews.get(a)).getAlign().equals("left")))) {
                        ((StickerTextView) allViews.get(a)).setCalculateTextWidth(0);
                        ((StickerTextView) allViews.get(a)).setText(((StickerTextView) allViews.get(a)).getReadText());
                    }
                }

                String json = TemplateExporter.exportTemplateJson(allViews, sessionName, this, path);
                // The JSON and the page image go to the same counter index of
                // ImageUtil.selectedPaths and ImageUtil.recentPaths. If recentPaths is shorter,
                // the JSON is already written when the image save throws, the zoom stays reset and
                // lastActionTime is not updated.
                FileUtil.writeString(json, ImageUtil.selectedPaths.get(counter));

                zoomGroup.setScale(1);
                zoomGroup.setScale(initialScale);
                zoomGroup.setOffset(0, 0);
                clearPhotoSelection();

                BitmapUtil.save(captureView(canvasLayout), ImageUtil.recentPaths.get(counter), Bitmap.CompressFormat.JPEG);

                thumbnailAdapter.notifyDataSetChanged();
                if (zoomGroup != null) {
                    // Only the scale is put back. The pan offset stays at 0, 0 from the reset
                    // above.
                    zoomGroup.setScale(scale);
                }
                // Set only after a save that got this far, so a failed save does not block a retry
                // within the next second.
                lastActionTime = System.currentTimeMillis();
                highlightFirstPhoto();
            }
        } catch (Exception | OutOfMemoryError ignore) {
        }
    }
}
