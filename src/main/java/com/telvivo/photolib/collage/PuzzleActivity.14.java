package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment3;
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
import com.telvivo.photolib.collage.photoview.PhotoTouchHandler;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that edits a collage of stickers, text and images; it implements many fragment and view
 * callbacks, so most of its behaviour arrives through them.
 */
public class PuzzleActivity extends BaseCommonActivity
        implements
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
        CollageMenuFragment.MenuListener,
        CollageEditFragment.EditListener,
        StickerListener,
        StickerTextListener,
        VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener,
        PhotoTouchHandler.OnPhotoCallback,
        ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener,
        ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {

    public ZoomGroup zoomGroup;

    public View bottomPanel;
    private float initialScale;
    private boolean isBusy;
    private boolean isLoadingFromSelection;
    /**
     * Starts true and is cleared two seconds after updateLayoutState runs.
     */
    private boolean isReady = true;
    private LinearLayout toolbarLayout;

    private boolean hasPendingAlignment;
    private ControlButtonView controlButtonView;
    private boolean pendingRefresh;

    public StickerAdjustFragment3 mediaFragment;

    public LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;

    public TextView titleText;
    public LinearLayout bottomLayout3;

    private SeekBarFragment adjustPanel;
    private ImageToolsFragment borderPathPicker;

    private CollageMenuFragment colorPanel;
    private FrameLayout.LayoutParams layoutParams;
    private Canvas canvas;
    private RecyclerView recyclerView;
    private RadioButton radioButton;

    private LinearLayout groupPanel;
    /**
     * The order of this list is the layer order; the shadow flow saves and restores the selected
     * view's index in it.
     */
    ArrayList<View> allViews;

    private boolean addStickerText = false;
    private boolean isAnimating;
    public ArrayList<StickerTextView> stickerTextViews;
    private View selectedView;
    public String currentPath;
    public EffectPanelFragment2 collageController;
    private ImagePickerAdapter thumbnailAdapter;
    /**
     * Guarded because colorPanel may not exist yet when a position arrives.
     */
    public void setSelectedPosition(int position) {
        if (colorPanel != null) {
            colorPanel.setCardColor(position);
        }
    }
    private int pieceCount;

    String lastPath;

    @Override
    public void onShadowClick() {
        // Only stickers that come from a graph or draw an SVG get a generated shadow image; every
        // other selection opens the shadow panel directly.
        if (selectedView != null && selectedView instanceof StickerView) {
            if (((StickerView) selectedView).fromGraph || ((StickerView) selectedView).isDrawSvg()) {
                // The tip shows until the user confirms with the checkbox ticked; the key is
                // written only on confirm, so cancelling never turns it off.
                boolean isTipOff = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("shadow_no_tip", false);
                if (!isTipOff) {
                    final View viewLower = View.inflate(this, ResourceIds2.shadowTipLayout, null);
                    final AppCompatCheckBox checkBox = viewLower.findViewById(ViewIds.checkBoxId);
                    final TextView textViewNo = viewLower.findViewById(ViewIds.cancelId);
                    final TextView textViewYes = viewLower.findViewById(ViewIds.confirmId);
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(viewLower);
                    // A transparent window background lets the inflated layout's own shape show
                    // instead of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The title divider is looked up by framework name; on platforms without it
                    // the lookup yields null and nothing is changed.
                    final View divider = (View) dialog.findViewById(getResources()
                            .getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    textViewNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View registry) {
                            dialog.dismiss();
                        }
                    });
                    textViewYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View registry) {
                            dialog.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(PuzzleActivity.this)
                                    .edit().putBoolean("shadow_no_tip", checkBox.isChecked()).apply();
                            // Same capture sequence as the branch without the dialog, run once the
                            // user confirms.
                            if (!(selectedView == null || !(selectedView instanceof StickerView))) {
                                StickerView stickerView = (StickerView) selectedView;
                                // With more than two views, the selected view's layer index is
                                // kept so the layer can be restored after the new image is added;
                                // otherwise 0 means "do not restore".
                                if (allViews.size() > 2) {
                                    ImageUtil.retryCount = allViews.indexOf(selectedView);
                                } else {
                                    ImageUtil.retryCount = 0;
                                }
                                // The current corner points are copied out so setPolyToPoly can
                                // put the sticker back exactly where it was after the capture.
                                float sharedPoints[] = stickerView.getPoints();
                                for (int i = 0; i < sharedPoints.length; i++) {
                                    ImageUtil.scratchBuffer[i] = sharedPoints[i];
                                }
                                // Undo mirroring, rotation and off-screen offset step by step before capturing the bitmap
                                final long dm[] = new long[] {0L};
                                final long dv[] = new long[] {0L};
                                final long dr[] = new long[] {0L};
                                if (stickerView.getIsMirror()) {
                                    mirrorSticker();
                                    dm[0] = 180L;
                                }
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Each step reads the selectedView field again rather than
                                        // the captured stickerView, so it acts on whatever is
                                        // selected when it runs.
                                        if (((StickerView) selectedView).getIsVerticalMirror()) {
                                            mirrorStickerVertically();
                                            dv[0] = 180L;
                                        }

                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                float pointsRotation[] = ((StickerView) selectedView).getPoints();
                                                // Angle of the top edge from the first to the second
                                                // corner. For example, corners (0,0) and (10,10)
                                                // give 45 degrees, and rotating by -45 levels that
                                                // edge. A level edge gives 0 and skips the rotation.
                                                double radians = Math.atan2(pointsRotation[3] - pointsRotation[1], pointsRotation[2] - pointsRotation[0]);
                                                if (radians != 0) {
                                                    ((StickerView) selectedView).getStickerMatrix().postRotate((float) -Math.toDegrees(radians),
                                                            ((StickerView) selectedView).getRotationMidPointX(),
                                                            ((StickerView) selectedView).getRotationMidPointY());
                                                    ((StickerView) selectedView).invalidate();
                                                    controlButtonView.invalidate();

                                                    dr[0] = 180L;

                                                }

                                                getWindow().getDecorView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        float pointsPosition[] = ((StickerView) selectedView).getPoints();
                                                        float dx = 0, dy = 0;
                                                        // Shift the sticker back inside the area bounded by
                                                        // ImageUtil.lastX and lastY. A left edge at -20
                                                        // gives dx = 20; a right edge at 1100 with lastX
                                                        // 1080 gives dx = -20. When both sides overflow, the
                                                        // right-edge check runs last and wins. The vertical
                                                        // checks use corners 1 and 5 the same way.
                                                        if (pointsPosition[0] < 0) {
                                                            dx = -pointsPosition[0];
                                                        }
                                                        if (pointsPosition[2] > ImageUtil.lastX) {
                                                            dx = -(pointsPosition[2] - ImageUtil.lastX);
                                                        }
                                                        if (pointsPosition[1] < 0) {
                                                            dy = -pointsPosition[1];
                                                        }
                                                        if (pointsPosition[5] > ImageUtil.lastY) {
                                                            dy = -(pointsPosition[5] - ImageUtil.lastY);
                                                        }
                                                        ((StickerView) selectedView).getStickerMatrix().postTranslate(dx, dy);
                                                        ((StickerView) selectedView).invalidate();
                                                        controlButtonView.invalidate();

                                                        // The erase bitmap is read only after mirroring,
                                                        // rotation and translation have been undone. A null
                                                        // result ends the flow with an error toast and
                                                        // leaves the sticker in its changed pose.
                                                        Bitmap bitmap = ((StickerView) selectedView).getEraseBitmap();
                                                        if (bitmap != null) {
                                                            // The saved image is twice the size of the erase
                                                            // bitmap, so 200x100 becomes 400x200.
                                                            Bitmap newB = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);

                                                            if (bottomLayout != null) {
                                                                bottomLayout.performClick();
                                                            }

                                                            if (bottomLayout3.getVisibility() == View.VISIBLE) {
                                                                hideOptionsLayout();
                                                            }
                                                            // Each capture gets its own file named by the
                                                            // current time in milliseconds, under a "shadow"
                                                            // folder of the app's external files directory.
                                                            String path = getExternalFilesDir(null).getAbsolutePath()
                                                                    + File.separator
                                                                    + "shadow"
                                                                    + File.separator
                                                                    + System.currentTimeMillis() + ".png";
                                                            BitmapUtil.saveBitmap(newB, path, Bitmap.CompressFormat.PNG);

                                                            // After 500 ms the saved file is added as a new
                                                            // image and the shadow panel opens. This runs before
                                                            // the 600 ms restore below, so the new view already
                                                            // exists when the layer is moved.
                                                            getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    currentPath = path;
                                                                    addImageFromPath(path);
                                                                    bottomPanel.setVisibility(View.VISIBLE);
                                                                    hideOptionsLayout();

                                                                    titleText.setVisibility(View.VISIBLE);
                                                                    titleText.setText("Shadow");
                                                                    showFragment(mediaFragment);
                                                                    mediaFragment.resetHeight();
                                                                    mediaFragment.refreshControls();

                                                                }
                                                            }, 500);


                                                            // After 600 ms the original corners are restored. If
                                                            // a layer index was saved, the view is moved to size
                                                            // - 1 - index; with 5 views and index 1 that is
                                                            // moveViewLayer(3).
                                                            getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    ((StickerView) selectedView).setPolyToPoly(ImageUtil.scratchBuffer);
                                                                    controlButtonView.invalidate();
                                                                    if (ImageUtil.retryCount != 0) {
                                                                        moveViewLayer(allViews.size() - 1 - ImageUtil.retryCount);
                                                                    }

                                                                }
                                                            }, 600);

                                                        } else {
                                                            com.base.common.toast.ToastUtils2.makeText(PuzzleActivity.this, "Error!", Toast.LENGTH_LONG).show();
                                                        }

                                                    }
                                                }, dr[0]);
                                            }
                                        }, dv[0]);

                                    }
                                }, dm[0]);

                            }
                        }
                    });
                    // Window size is set after show() so it replaces the dialog's default layout:
                    // 330 dp wide and only as tall as its content. Any exception from showing is
                    // ignored and no dialog appears.
                    try {
                        dialog.show();

                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                        lp.width = Math.round(DensityUtil.dpToPx(330));

                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        // Back press can dismiss the dialog, but a touch outside it cannot.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.getWindow().setAttributes(lp);
                    } catch (Exception e) {

                    }
                } else {
                    // Tip turned off: run the same capture sequence straight away, without the
                    // dialog.
                    if (!(selectedView == null || !(selectedView instanceof StickerView))) {
                        StickerView stickerView = (StickerView) selectedView;
                        if (allViews.size() > 2) {
                            ImageUtil.retryCount = allViews.indexOf(selectedView);
                        } else {
                            ImageUtil.retryCount = 0;
                        }
                        float sharedPoints[] = stickerView.getPoints();
                        for (int i = 0; i < sharedPoints.length; i++) {
                            ImageUtil.scratchBuffer[i] = sharedPoints[i];
                        }
                        // Undo mirroring, rotation and off-screen offset step by step before capturing the bitmap
                        final long dm[] = new long[] {0L};
                        final long dv[] = new long[] {0L};
                        final long dr[] = new long[] {0L};
                        if (stickerView.getIsMirror()) {
                            PuzzleActivity.this.mirrorSticker();
                            dm[0] = 180L;
                        }
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (((StickerView) selectedView).getIsVerticalMirror()) {
                                    PuzzleActivity.this.mirrorStickerVertically();
                                    dv[0] = 180L;
                                }

                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        float pointsRotation[] = ((StickerView) selectedView).getPoints();
                                        double radians = Math.atan2(pointsRotation[3] - pointsRotation[1], pointsRotation[2] - pointsRotation[0]);
                                        if (radians != 0) {
                                            ((StickerView) selectedView).getStickerMatrix().postRotate((float) -Math.toDegrees(radians),
                                                    ((StickerView) selectedView).getRotationMidPointX(),
                                                    ((StickerView) selectedView).getRotationMidPointY());
                                            ((StickerView) selectedView).invalidate();
                                            controlButtonView.invalidate();

                                            dr[0] = 180L;

                                        }

                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                float pointsPosition[] = ((StickerView) selectedView).getPoints();
                                                float dx = 0, dy = 0;
                                                if (pointsPosition[0] < 0) {
                                                    dx = -pointsPosition[0];
                                                }
                                                if (pointsPosition[2] > ImageUtil.lastX) {
                                                    dx = -(pointsPosition[2] - ImageUtil.lastX);
                                                }
                                                if (pointsPosition[1] < 0) {
                                                    dy = -pointsPosition[1];
                                                }
                                                if (pointsPosition[5] > ImageUtil.lastY) {
                                                    dy = -(pointsPosition[5] - ImageUtil.lastY);
                                                }
                                                ((StickerView) selectedView).getStickerMatrix().postTranslate(dx, dy);
                                                ((StickerView) selectedView).invalidate();
                                                controlButtonView.invalidate();

                                                Bitmap bitmap = ((StickerView) selectedView).getEraseBitmap();
                                                if (bitmap != null) {
                                                    Bitmap newB = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);

                                                    if (bottomLayout != null) {
                                                        bottomLayout.performClick();
                                                    }

                                                    if (bottomLayout3.getVisibility() == View.VISIBLE) {
                                                        hideOptionsLayout();
                                                    }
                                                    String path = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath()
                                                            + File.separator
                                                            + "shadow"
                                                            + File.separator
                                                            + System.currentTimeMillis() + ".png";
                                                    BitmapUtil.saveBitmap(newB, path, Bitmap.CompressFormat.PNG);

                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            currentPath = path;
                                                            addImageFromPath(path);
                                                            bottomPanel.setVisibility(View.VISIBLE);
                                                            hideOptionsLayout();

                                                            titleText.setVisibility(View.VISIBLE);
                                                            titleText.setText("Shadow");
                                                            showFragment(mediaFragment);
                                                            mediaFragment.resetHeight();
                                                            mediaFragment.refreshControls();

                                                        }
                                                    }, 500);


                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            ((StickerView) selectedView).setPolyToPoly(ImageUtil.scratchBuffer);
                                                            controlButtonView.invalidate();
                                                            if (ImageUtil.retryCount != 0) {
                                                                moveViewLayer(allViews.size() - 1 - ImageUtil.retryCount);
                                                            }

                                                        }
                                                    }, 600);

                                                } else {
                                                    com.base.common.toast.ToastUtils2.makeText(PuzzleActivity.this, "Error!", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        }, dr[0]);
                                    }
                                }, dv[0]);

                            }
                        }, dm[0]);

                    }
                }

            } else {
                // Stickers that are not from a graph or SVG skip the capture and open the shadow
                // panel for the current selection.
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();

                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Shadow");
                showFragment(mediaFragment);
                mediaFragment.resetHeight();
                mediaFragment.refreshControls();
            }
        }
    }

    @Override
    public void onDynamicMultipleClick() {
        try {
            bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();

            collageController.showTopScroll();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Dynamic Multiple");
            collageController.setLocked(true);
            collageController.hideSections();
            showFragment(collageController);
            collageController.resetPanel();

            // Multi choice takes precedence over single choice; with neither active, no selection
            // is passed to the panel.
            if (controlButtonView.getMultiChoice()) {
                collageController.setSelectedViews(controlButtonView.getChosenViewSet());
            } else if (controlButtonView.getSingleChoice()) {
                collageController.setSelectedViews(controlButtonView.getGroupChosenViewSet());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reapplies panel visibility from the busy flag and ImageUtil.isDone, then records the zoom
     * scale once the layout has settled.
     */
    public void updateLayoutState() {
        // While busy, the toolbar is clicked after 1200 ms.
        if (isBusy) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toolbarLayout != null) {
                        toolbarLayout.performClick();
                    }
                }
            }, 1200);
        }
        // Editing is suspended and mirror states reapplied only when no refresh is pending.
        if (!pendingRefresh) {
            suspendEditing();
            applyMirrorStates();
        }
        // When ImageUtil.isDone is set, the group panel replaces both bottom bars; otherwise the
        // toolbar shows only while busy.
        if (ImageUtil.isDone) {
            groupPanel.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);
            bottomLayout2.setVisibility(View.GONE);
        } else {
            groupPanel.setVisibility(View.GONE);
            if (isBusy) {
                toolbarLayout.setVisibility(View.VISIBLE);
            } else {
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
            bottomLayout2.setVisibility(View.VISIBLE);
        }
        // The scale is read after 500 ms so it reflects the zoom group after the layout changes
        // above.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                initialScale = zoomGroup.getScale();
            }
        }, 500);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReady = false;
            }
        }, 2000);
    }

}
