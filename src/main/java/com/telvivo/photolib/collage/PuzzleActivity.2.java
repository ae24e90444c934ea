package com.telvivo.photolib.collage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemClearHelper;
import com.brinelin.imageeditlibrary.BaseCommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * android.hardware.Camera is deprecated, and this class holds a Camera and a
 * Camera.PictureCallback.
 */
@SuppressWarnings("deprecation")
public class PuzzleActivity extends BaseCommonActivity implements
        View.OnClickListener,
        TemplateFragment.TemplateSelectListener,
        MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener,
        PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener,
        EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener,
        CollageMenuFragment.MenuListener,
        StickerListener,
        StickerTextListener,
        VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener,
        PhotoViewHelper.ActionListener,
        ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener,
        ItemClearHelper.ItemClearListener,
        MaterialFragment2.MaterialCallback {

    /**
     * These action strings are compared with equals, so senders must use exactly the same text and
     * case.
     */
    private static final String RECEIVER_CHANGE_NET_PHOTO = "RECEIVER_CHANGE_NET_PHOTO";
    private static final String RECEIVER_CHANGE_PICTURE = "receiver_change_picture";
    private static final String RECEIVER_CHANGE_PIXABAY_PICTURE = "receiver_change_pixabay_picture";

    private static final String RECEIVER_CROP_IMAGE = "receiver_crop_image";
    private static final String RECEIVER_CUT_IMAGE = "receiver_cut_image";
    private static final String RECEIVER_FRAME_IMAGE = "receiver_frame_image";
    private static final String CHANGE_COLOR = "change_color";
    private static final String RECEIVER_CHANGE_BACKGROUND_GRADIENT = "receiver_change_background_gradient";
    private static final String CHANGE_GRADIENT_COLOR = "change_gradient_color";
    private static final String RECEIVER_PIXABAY_VIDEO = "receiver_pixabay_video";

    public Bitmap currentBitmap;
    public String currentPath;
    private boolean fromColor;         //是否来自纯色背景
    private boolean fromNetPicture;    //是否来自网络图片
    private int mode;
    private long lastClickTime;
    private Bitmap cropSourceBitmap;
    /**
     * 1f leaves sizes unchanged.
     */
    float scale = 1f;

    public StickerView newSticker;
    public PhotoView photoView;
    private View selectedView;
    ArrayList<View> allViews;

    public View bottomPanel;
    public RatioFrameLayout canvasLayout;
    public RotateLoading loadingView2;

    private FrameLayout frameContainer;

    /**
     * Bitmaps are added by other members; the list starts empty, never null.
     */
    public List<Bitmap> pieceBitmaps = new ArrayList<>();

    private Camera camera;
    /**
     * -1 means no slot is active. The picture callback decodes data only for 1 and 2 and ignores
     * any other value.
     */
    private int activeIndex = -1;
    private Canvas canvas;
    private float[] matrixValues;
    private Bitmap cameraBitmap;
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout2;
    private RadioButton radioButton;
    private ControlButtonView controlButtonView;
    private EditToolbarFragment editorController;

    public TextView titleText;
    private com.telvivo.photolib.util.DraftRestoreListener exportHelper;

    /**
     * This handles RECEIVER_CHANGE_NET_PHOTO. Decode failures, including OutOfMemoryError, are
     * caught and leave the canvas as it was.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();

            // These fields are overwritten by every broadcast this receiver gets, even when the
            // action does not match below. The other receivers write the same fields, so the last
            // broadcast from any of them decides the state.
            mode = intent.getIntExtra("mode", 0);
            fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
            fromColor = intent.getBooleanExtra("isFromColor", false);
            currentPath = intent.getStringExtra("path");
            if (RECEIVER_CHANGE_NET_PHOTO.equals(action)) {
                try {
                    // The listener is told before the image, path and flags on photoView change,
                    // so it still sees the old background.
                    if (photoView != null && photoView.getActionListener() != null) {
                        photoView.getActionListener().onPhotoViewChanged(photoView);
                    }

                    // This local shadows the field of the same name. Only mode 1 copies it into
                    // the field, through PuzzleActivity.this. BitmapFactory.decodeFile returns
                    // null when the file cannot be decoded.
                    Bitmap currentBitmap = BitmapFactory.decodeFile(currentPath);
                    bottomPanel.setVisibility(View.GONE);

                    // Mode 0 puts the picture into a sticker, mode 1 into the background
                    // photoView, and mode 2 goes through applyStickerImage. Any other mode only
                    // hides the bottom panel.
                    if (mode == 0) {
                        if (selectedView instanceof StickerView) {
                            File file = new File(currentPath);
                            replaceStickerImage(Uri.fromFile(file), currentPath, false, false);

                        } else {
                            // With no sticker selected, a new one is created from the decoded
                            // bitmap and then selected, so later picks replace it instead of
                            // adding more.
                            addSticker(currentBitmap, currentPath, 0, 0, 0d, 1d, 255, "#ffffff", false, fromNetPicture, false, false, false);
                            onHandlingViewSelected(newSticker);
                        }

                    } else if (mode == 1) {
                        if (photoView != null) {
                            PuzzleActivity.this.currentBitmap = currentBitmap;
                            photoView.setImageBitmap(currentBitmap);
                            photoView.setFromNetPhoto(fromNetPicture);
                            photoView.setResourcePath(currentPath);
                            photoView.setOriginalPath(currentPath);
                            photoView.setFromColor(false);

                            photoView.setFromGradient(false, 0);
                            photoView.setFromTemplate(false);
                            photoView.setFromFilter(false);

                            // The background is inserted at index 0 in both the layout and
                            // allViews. This keeps it beneath every sticker and keeps the two
                            // lists in the same order, and the contains check stops it being added
                            // twice.
                            if (!allViews.contains(photoView)) {
                                canvasLayout.addView(photoView, 0);
                                allViews.add(0, photoView);
                            }
                            // Controls are hidden after a photo background but shown after a
                            // colour or gradient one.
                            editorController.setControlsVisible(false);
                            bottomPanel.setVisibility(View.GONE);
                        }
                    } else if (mode == 2) {
                        applyStickerImage(currentPath);
                    }
                } catch (Exception | OutOfMemoryError e) {

                }
            }
        }
    };

    private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (CHANGE_COLOR.equals(action)) {
                try {
                    int color = intent.getIntExtra("color", 0);
                    // For a plain colour, isFromColor defaults to true; every other receiver
                    // defaults it to false.
                    fromColor = intent.getBooleanExtra("isFromColor", true);
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    setBackgroundColor2(color);
                } catch (Exception e) {

                }
            } else if (RECEIVER_CHANGE_BACKGROUND_GRADIENT.equals(action)) {
                try {
                    int resId = intent.getIntExtra("resId", 0);
                    // The listener is notified before the bitmap and path are cleared, matching
                    // the order in the photo receiver.
                    photoView.getActionListener().onPhotoViewChanged(photoView);
                    photoView.setImageBitmap(null);
                    photoView.setResourcePath(null);
                    photoView.setBackgroundResource(resId);

                    photoView.setFromColor(false);
                    photoView.setFromGradient(true, resId);
                    photoView.setFromNetPhoto(false);
                    photoView.setFromTemplate(false);
                    photoView.setFromFilter(false);

                } catch (Exception e) {
                }
            } else if (CHANGE_GRADIENT_COLOR.equals(action)) {
                // Missing extras give 0 for the type and both colours.
                int gradientType = intent.getIntExtra("gradient_type", 0);
                int startColor = intent.getIntExtra("start_color", 0);
                int endColor = intent.getIntExtra("end_color", 0);
                fromColor = intent.getBooleanExtra("isFromColor", false);
                fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);

                photoView.setImageBitmap(null);
                photoView.setResourcePath(null);
                // A resource id of 0 removes any drawable background, so only the gradient built
                // from the two colours is drawn.
                photoView.setBackgroundResource(0);
                photoView.setFromColor(false);
                // An id of 0 marks a gradient defined by colours rather than by a drawable
                // resource.
                photoView.setFromGradient(true, 0);
                photoView.setFromNetPhoto(false);
                photoView.setFromTemplate(false);
                photoView.setFromFilter(false);

                photoView.setGradientType(gradientType);
                photoView.setGradientStartColor(startColor);
                photoView.setGradientEndColor(endColor);
                photoView.invalidate();
            }
            // This runs after every action, including ones that match none of the branches above.
            // It puts the background back on the canvas if it was removed and shows the controls.
            try {
                if (!allViews.contains(photoView)) {
                    canvasLayout.addView(photoView, 0);
                    allViews.add(0, photoView);
                }

                editorController.setControlsVisible(true);

            } catch (Exception e) {

            }
        }
    };

    private BroadcastReceiver pictureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (RECEIVER_CHANGE_PICTURE.equals(action)) {
                try {
                    String path = intent.getStringExtra("path");
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    fromColor = intent.getBooleanExtra("isFromColor", false);
                    currentPath = path;
                    mode = intent.getIntExtra("mode", 0);
                    // An empty path still leaves mode, flags and currentPath updated from the
                    // intent.
                    if (!TextUtils.isEmpty(path)) {
                        if (mode == 0) {
                            loadingView2.start();
                            if (selectedView instanceof StickerView) {
                                File file = new File(path);
                                replaceStickerImage(Uri.fromFile(file), path, false, false);

                            } else {
                                // This clears the crop source left from an earlier image before a
                                // new one is added. The pixabay receiver does not clear it.
                                cropSourceBitmap = null;
                                addImageFromPath(path);
                            }

                            bottomPanel.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            setDragLocked(true);

                        } else if (mode == 1) {
                            setBackgroundFromPath(path, true);
                            // A visible frame container is closed once a new background is set.
                            if (frameContainer.getVisibility() == View.VISIBLE) {
                                frameContainer.setVisibility(View.GONE);
                            }
                        } else if (mode == 2) {
                            // undo the sticker's mirroring, swap its image, then mirror it again
                            boolean isMirror = false;
                            boolean isVerticalMirror = false;
                            if (selectedView instanceof StickerView) {
                                isMirror = ((StickerView) selectedView).getIsMirror();
                                isVerticalMirror = ((StickerView) selectedView).getIsVerticalMirror();
                                if (isMirror) {
                                    mirrorSticker();
                                }
                                if (isVerticalMirror) {
                                    mirrorSticker2();
                                }
                            }
                            // Each flip above has to finish before the swap. With either mirror
                            // flag set, the swap waits 200 ms and the flip back comes at 400 ms.
                            // With neither set, the swap is posted with no delay and the 400 ms
                            // task does nothing. Any new delay must stay below 400 or the flip
                            // back will run before the swap.
                            long delay = (isMirror || isVerticalMirror) ? 200 : 0;

                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyStickerImage(path);
                                }
                            }, delay);

                            // Copies are needed because isMirror and isVerticalMirror are assigned
                            // twice, so they are not effectively final and the anonymous Runnable
                            // cannot capture them.
                            boolean finalIsMirror = isMirror;
                            boolean finalIsVerticalMirror = isVerticalMirror;
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalIsMirror) mirrorSticker();
                                    if (finalIsVerticalMirror) mirrorSticker2();
                                }
                            }, 400);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        }
    };

    /**
     * This receiver handles both pixabay pictures and pixabay videos; videos go straight to
     * replaceMaterial.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (RECEIVER_CHANGE_PIXABAY_PICTURE.equals(action)) {
                try {
                    String path = intent.getStringExtra("path");
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    fromColor = intent.getBooleanExtra("isFromColor", false);
                    currentPath = path;
                    mode = intent.getIntExtra("mode", 0);
                    // Modes 0, 1 and 2 work as in the picture receiver, except that mode 0 does
                    // not clear cropSourceBitmap.
                    if (!TextUtils.isEmpty(path)) {

                        if (mode == 0) {
                            loadingView2.start();

                            if (selectedView instanceof StickerView) {
                                // ignore repeated picks within one second
                                if (System.currentTimeMillis() - lastClickTime > 1000) {
                                    File file = new File(path);
                                    replaceStickerImage(Uri.fromFile(file), path, false, false);
                                    // Only a replacement resets the window; adding a new sticker
                                    // does not. For example, picks at 0 ms and 800 ms replace
                                    // once, and a third pick at 1200 ms replaces again.
                                    lastClickTime = System.currentTimeMillis();
                                }
                            } else {
                                addImageFromPath(path);
                            }
                            bottomPanel.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            setDragLocked(true);
                        } else if (mode == 1) {
                            setBackgroundFromPath(path, true);
                            if (frameContainer.getVisibility() == View.VISIBLE) {
                                frameContainer.setVisibility(View.GONE);
                            }
                        } else if (mode == 2) {
                            // undo the sticker's mirroring, swap its image, then mirror it again
                            boolean isMirror = false;
                            boolean isVerticalMirror = false;
                            if (selectedView instanceof StickerView) {
                                isMirror = ((StickerView) selectedView).getIsMirror();
                                isVerticalMirror = ((StickerView) selectedView).getIsVerticalMirror();
                                if (isMirror) mirrorSticker();
                                if (isVerticalMirror) mirrorSticker2();
                            }

                            long delay = (isMirror || isVerticalMirror) ? 200 : 0;
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyStickerImage(path);
                                }
                            }, delay);

                            // Copies are needed because the originals are assigned twice and so
                            // cannot be captured by the anonymous Runnable.
                            boolean finalIsMirror = isMirror;
                            boolean finalIsVerticalMirror = isVerticalMirror;
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalIsMirror) mirrorSticker();
                                    if (finalIsVerticalMirror) mirrorSticker2();
                                }
                            }, 400);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            } else if (RECEIVER_PIXABAY_VIDEO.equals(action)) {
                try {
                    String path = intent.getStringExtra("path");
                    // A video path is passed as given, without the empty check used for pictures.
                    replaceMaterial(path);
                } catch (Exception e) {

                }
            }
        }
    };

    private BroadcastReceiver cropReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (RECEIVER_CROP_IMAGE.equals(action)) {
                try {
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    fromColor = intent.getBooleanExtra("isFromColor", false);
                    mode = intent.getIntExtra("mode", 0);
                    // Loading starts even when no sticker is selected and nothing is processed.
                    loadingView2.start();
                    // Crop reloads the sticker from its original path and passes its mirror flags
                    // through, so the result keeps its orientation.
                    if (selectedView != null && selectedView instanceof StickerView) {
                        String path = ((StickerView) selectedView).getOriginalPath();
                        File file = new File(path);
                        boolean isMirror = ((StickerView) selectedView).getIsMirror();
                        boolean isVerticalMirror = ((StickerView) selectedView).getIsVerticalMirror();

                        replaceStickerImage(Uri.fromFile(file), path, isMirror, isVerticalMirror);
                    }
                    // Only crop hides the bottom panel; cut and frame leave it as it is.
                    bottomPanel.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    setDragLocked(true);
                } catch (Exception e) {

                }

            } else if (RECEIVER_CUT_IMAGE.equals(action)) {
                try {
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    fromColor = intent.getBooleanExtra("isFromColor", false);
                    mode = intent.getIntExtra("mode", 0);
                    loadingView2.start();

                    if (selectedView != null && selectedView instanceof StickerView) {
                        // Cut works on the picture resource rather than the original path, so it
                        // starts from the image the sticker currently shows.
                        String path = ((StickerView) selectedView).getPictureResource();
                        processImageAsync(path);
                    }

                    titleText.setVisibility(View.VISIBLE);
                    setDragLocked(true);
                } catch (Exception e) {

                }
            } else if (RECEIVER_FRAME_IMAGE.equals(action)) {
                try {
                    fromNetPicture = intent.getBooleanExtra("isFromNetPicture", false);
                    fromColor = intent.getBooleanExtra("isFromColor", false);
                    // With no "framepos" extra, position 0 is used.
                    int framePosition = intent.getIntExtra("framepos", 0);
                    mode = intent.getIntExtra("mode", 0);
                    loadingView2.start();

                    if (selectedView != null && selectedView instanceof StickerView) {
                        applyTransform(framePosition);
                    }
                    titleText.setVisibility(View.VISIBLE);
                    setDragLocked(true);
                } catch (Exception e) {
                }
            }

        }
    };

    private int[] frameIds = {
            R.drawable.thumbnail_1,
            R.drawable.thumbnail_2,
            R.drawable.thumbnail_3,
            R.drawable.thumbnail_4,
            R.drawable.thumbnail_5,
            R.drawable.thumbnail_6,
            R.drawable.thumbnail_7,
            R.drawable.thumbnail_8,
            R.drawable.thumbnail_9,
            R.drawable.thumbnail_10,
            R.drawable.thumbnail_11,
            R.drawable.thumbnail_12,
            R.drawable.thumbnail_13
    };

    /**
     * Constructing a HandlerThread starts nothing; start() must be called before its looper can be
     * used.
     */
    private HandlerThread videoThread = new HandlerThread("make_video");
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // decodeByteArray returns null for data it cannot decode. The preview is stopped
            // whenever data arrives, whatever the slot.
            if (data != null) {
                if (activeIndex == 1) {
                    cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Only slot 1 gets the extra scaleSourceBitmap step; slot 2 keeps the decoded
                    // bitmap as it is.
                    scaleSourceBitmap(-1, 1);


                } else if (activeIndex == 2) {
                    cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                }

                PuzzleActivity.this.camera.stopPreview();
            }
        }
    };
    private List<String> pathList = new ArrayList<>();
    private List<Boolean> flagList = new ArrayList<>();
    public Matrix embedMatrix = new Matrix();

    private boolean isEditing2 = false;
    private boolean addStickerText = false;
    private boolean flagTwo = false;

    private long lastActionTime = 0;
}
