package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.BorderStyleFragment;
import com.telvivo.photolib.collage.editor.ColorPickerFragment;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.EmbedPhotoFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
import com.telvivo.photolib.collage.editor.MaskFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.editor.ToolPanelFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.ImageAdjustFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoTouchHandler;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.DraftRestoreListener;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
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
        PhotoTouchHandler.OnTapCallback,
        ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    private TextView angleLabel;
    float lastTouchX;
    int selectedPosition;
    public FrameLayout confirmLayout;
    public View bottomPanel;
    private FrameLayout bottomPanel2;
    private LinearLayout groupPanel;
    private ArrayList<VideoTextureView> videoViews;
    ArrayList<View> allViews;
    private boolean hasLoaded;
    private List<View> groupViews;
    private boolean isSaved;
    private String imagePath;
    public StickerView currentSticker;
    private OptionBarFragment optionBarFragment;
    private TextTemplateFragment textTemplateFragment;
    public PuzzleView puzzleView;
    private TemplateFragment templateFragment;
    private FrameLayout frameContainer;
    public SeekBarFragment seekBarFragment;
    private MaterialFragment materialFragment;
    private LayoutPickerFragment layoutPickerFragment;
    private ToolTabsFragment collageFragment;
    public StickerAdjustFragment stickerAdjustFragment;
    public TextEditFragment textEditFragment;
    private View handlingView;
    public DoodleView doodleView;
    public DoodleFragment doodleFragment;
    private EmbedPhotoFragment embedFragment;
    private ColorPickerFragment colorPickerFragment;
    private TransparencyFragment transparencyFragment;
    private MaskFragment maskFragment;
    private ImageAdjustFragment imageAdjustFragment;
    public FreePathView freePathView;
    private ToolPanelFragment toolPanelFragment;
    public CustomViewPager viewPager;
    public BackgroundFragment backgroundFragment;
    private LinearLayout topBarLayout;
    public LinearLayout bottomLayout;
    private String pendingPath;
    public BorderStyleFragment adjustFragment2;
    private boolean isEdited;
    private boolean isSaving;
    private ImageButton undoButton;
    private DraftRestoreListener exportHelper;
    private PanelLayoutListener layoutListener;
    private FrameLayout.LayoutParams containerParams;
    private RadioButton ratioButton;
    private Canvas drawCanvas;
    private LinearLayout menuLayout;
    private LinearLayout editLayout;
    public FrameLayout contentLayout;
    private ImageView backImage;
    private FrameLayout rootLayout;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton freeButton;
    public LinearLayout bottomLayout3;
    private ImageView saveImage;
    public StickerTextView currentTextSticker;
    private GroupFragment filterPanel;
    private String fontName;
    public TextView titleText;
    /**
     * This placeholder ensures the first showFragment() call always has a non-null fragment to
     * hide.
     */
    private Fragment currentFragment = new Fragment();
    public int borderWidth = 0;
    public int cornerRadius = 0;
    public int innerPadding = 0;
    private int selectedIndex = -1;
    private boolean isReady = true;
    private boolean isGroupSelection = false;
    private boolean isVideoMode = false;

    private class GridItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageIcon;
        public ImageView badge;
        public TextView indexText;
        public FrameLayout container;

        public GridItemHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(ViewIds.item_image);
            badge = (ImageView) itemView.findViewById(ViewIds.item_badge);
            indexText = (TextView) itemView.findViewById(ViewIds.item_text);
            container = (FrameLayout) itemView.findViewById(ViewIds.item_container);
        }
    }


    /**
     * The color panel and the broadcast appear only for a sticker that isFromSticker. handlingView
     * must be a StickerView. Otherwise the cast throws and is swallowed, after the title has
     * already been shown.
     */
    @Override
    public void onFlipAll() {
        try {
            bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Color");

            if (((StickerView) handlingView).isFromSticker()) {
                showFragment(colorPickerFragment);
                colorPickerFragment.resetHeight();
                Intent intent = new Intent("RECEIVER_STICKER_ONCLICK_FRAGMENT");
                // setPackage limits delivery of this broadcast to receivers in this app's own
                // package.
                intent.setPackage(getPackageName());
                intent.putExtra("transparencyProgress", ((StickerView) handlingView).getTransparency());
                sendBroadcast(intent);
            }
        } catch (Exception ignored) {
        }
    }



    private StickerTextView selectedTextSticker;

    @Override
    public void onFlipHorizontal() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Embed Photo");
        showFragment(embedFragment);
        embedFragment.applyDefaultHeight();
    }


    /**
     * Both hide methods share this flag, so a running slide blocks the other method as well.
     */
    private boolean isAnimating;

    /**
     * This acts only when isReady is false. It slides bottomPanel2 down 80 dp over 300 ms, then
     * sets it GONE and clears the clicked view.
     */
    public void hideBottomPanelAndClear() {
        if (!isReady) {
            if (!isAnimating) {
                //底部菜单隐藏
                isAnimating = true;
                if (bottomPanel2 != null) {
                    ObjectAnimator translation = ObjectAnimator.ofFloat(bottomPanel2, "translationY", 0, DensityUtil.dp2px(80));
                    translation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            bottomPanel2.setVisibility(View.GONE);
                            setCurrentClickView(null);
                            isAnimating = false;
                        }
                    });
                    translation.setDuration(300);
                    translation.start();
                } else {
                    // With no panel there is no end callback to reset the flag. Clearing it here
                    // keeps later calls from being blocked.
                    isAnimating = false;
                }


            }
        }
    }


    /**
     * This is the same slide with zero duration and no clearing of the clicked view. It still goes
     * through the animator, so the end callback sets the panel GONE and releases isAnimating.
     */
    public void hideBottomPanel() {
        if (!isAnimating) {
            isAnimating = true;
            if (bottomPanel2 != null) {
                ObjectAnimator translation = ObjectAnimator.ofFloat(bottomPanel2, "translationY", 0, DensityUtil.dp2px(80));
                translation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        bottomPanel2.setVisibility(View.GONE);
                        isAnimating = false;
                    }
                });
                translation.setDuration(0);
                translation.start();
            } else {
                isAnimating = false;
            }
        }
    }

    /**
     * Drag is locked before the border changes. The same width goes to whichever of the two views
     * exists, and either may be null.
     */
    @Override
    public void onBorderWidthChanged(int width) {
        borderWidth = width;
        setDragLocked(true);
        if (puzzleView != null) {
            puzzleView.setOutLineWidth(borderWidth);
            puzzleView.setBorderProgress(borderWidth);
            // Nothing left to draw once every border value is zero
            if (cornerRadius == 0 && innerPadding == 0 && borderWidth == 0) {
                puzzleView.resetBorder();
            }
            puzzleView.invalidate();
        }
        if (freePathView != null) {
            // On FreePathView the width becomes the outer padding, so both views keep the same
            // visible border.
            freePathView.setOuterBorderPadding(borderWidth);
            freePathView.setBorderProgress(borderWidth);
            if (cornerRadius == 0 && innerPadding == 0 && borderWidth == 0) {
                freePathView.resetBorder();
            }
            freePathView.invalidate();
        }
    }

    @Override
    public void onEditCollageClick() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Edit Collage");
        showFragment(collageFragment);
        collageFragment.resetHeight();
        collageFragment.showPieceTab();
        bottomPanel.setVisibility(View.VISIBLE);

    }

    /**
     * angleLabel must already be bound, or this throws.
     */
    public void hideAngleLabel() {
        angleLabel.setVisibility(View.GONE);
    }

    @Override
    public void onBorderStyleClick() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Border Style");
        showFragment(adjustFragment2);
        adjustFragment2.resetHeight();
        adjustFragment2.syncControls();
    }



    /**
     * The transaction hides currentFragment and shows the new one; any failure is swallowed.
     * currentFragment is updated after the try either way, so the next call hides this fragment
     * even if this transaction failed.
     */
    public void showFragment(Fragment fragment) {
        try {
            I1().k()
                    .n(currentFragment)
                    .u(fragment).i();
        } catch (Exception ignored) {
        }
        currentFragment = fragment;
        frameContainer.setVisibility(View.VISIBLE);
        slideInBottomPanel();
        // Every panel opened through here clears the global ImageUtil.isSupported flag.
        ImageUtil.isSupported = false;
        // A layout listener is added on every call, so repeated calls register it again.
        frameContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Restores a saved group and selects all of its views.
     */
    public void restoreGroup(String category, String date) {
        try {
            confirmLayout.performClick();
            controlButtonView.setGroupMode(true);
            if (exportHelper == null) {
                exportHelper = new DraftRestoreListener(this);
            }
            // The canvas size is captured before the draft is restored. The delayed centering
            // below uses these values, not the size at the time it runs.
            final float imgWidth = canvasLayout.getWidth();
            final float imgHeight = canvasLayout.getHeight();
            long groupId = exportHelper.restoreGroupDraft(this, category, date);
            ArrayList<View> selectedViews = new ArrayList<>();
            // Only StickerView and StickerTextView carry a group id. A view is chosen when its id
            // equals the id returned by the restore, and other view types are skipped.
            for (int i = 0; i < allViews.size(); i++) {
                View view = allViews.get(i);
                if (view instanceof StickerView) {
                    if (((StickerView) view).getGroupId() == groupId) {
                        selectedViews.add(view);
                    }
                } else if (view instanceof StickerTextView) {
                    if (((StickerTextView) view).getGroupId() == groupId) {
                        selectedViews.add(view);
                    }
                }
            }
            // The single selection is cleared before the group selection is set up.
            onHandlingViewSelected(null);
            filterPanel.setGroupState(controlButtonView.getSingleChoice());
            controlButtonView.setGroupViewByList(selectedViews);
            refreshEditPanel();
            // Centering runs at 500 ms and the redraw with group-rect refresh at 600 ms. The
            // refresh depends on centering having run first, so keep the gap.
            getWindow().getDecorView().postDelayed(() -> {
                controlButtonView.centerChosenViews(imgWidth,
                        imgHeight);
            }, 500);
            getWindow().getDecorView().postDelayed(() -> {
                controlButtonView.invalidate();
                controlButtonView.refreshGroupRect();
            }, 600);
        } catch (Exception e) {

        }
    }

    /**
     * This mirrors onBorderWidthChanged. The border is reset only when radius, padding and width
     * are all zero.
     */
    @Override
    public void onCornerRadiusChanged(int radius) {
        cornerRadius = radius;
        setDragLocked(true);
        if (puzzleView != null) {
            puzzleView.setCircleRadius(cornerRadius);
            puzzleView.setCornerProgress(cornerRadius);
            if (cornerRadius == 0 && innerPadding == 0 && borderWidth == 0) {
                puzzleView.resetBorder();
            }
            puzzleView.invalidate();
        }
        if (freePathView != null) {
            freePathView.setCircleRadius(cornerRadius);
            freePathView.setCornerProgress(cornerRadius);
            if (cornerRadius == 0 && innerPadding == 0 && borderWidth == 0) {
                freePathView.resetBorder();
            }
            freePathView.invalidate();
        }
    }

    /**
     * Nothing happens until ImageUtil.isDone is set. The design is saved even when groupPanel is
     * null.
     */
    public void showGroupPanel() {
        if (ImageUtil.isDone) {
            if (groupPanel != null) {
                groupPanel.setVisibility(View.VISIBLE);
            }
            saveDesign();
        }
    }

    /**
     * Three cases exist. A selected graph StickerView drawing SVG gets its shape replaced in
     * place. A selected graph StickerView not drawing SVG gets a new sticker added and then
     * selected. Anything else just adds a new sticker, subject to the ImageUtil flags.
     */
    @Override
    public void onShapesParsed(final ArrayList<CollageItemBean> dataList, final ArrayList<String> colorList, final ArrayList<String> ratioList, final String category, final boolean isDrawSvg, final boolean blockColor) {
        View view = handlingView;
        if (view instanceof StickerView && ((StickerView) view).isFromGraph() && ((StickerView) handlingView).isDrawSvg()) {
            // dataList.get(0) means this check needs a non-empty list. An empty list throws
            // IndexOutOfBoundsException before anything is replaced.
            if (((StickerView) handlingView).getSticker().isShapeSticker() && dataList.get(0).getLabel().contains("shape")) {
                final StickerView selectedView = (StickerView) handlingView;
                selectedView.getOnStickerActionListener().onStickerFlipped(selectedView);
                // Union of the bounds of all clip paths
                RectF byRect = new RectF();
                float minLeft = -1;
                float minTop = -1;
                float maxRight = -1;
                float maxBottom = -1;
                for (CollageItemBean bean : dataList) {
                    Path path = bean.getClipPath();
                    byRect.setEmpty();
                    path.computeBounds(byRect, true);
                    if (minLeft == -1) {
                        minLeft = byRect.left;
                    } else {
                        minLeft = Math.min(minLeft, byRect.left);
                    }
                    if (maxRight == -1) {
                        maxRight = byRect.right;
                    } else {
                        maxRight = Math.max(maxRight, byRect.right);
                    }
                    if (minTop == -1) {
                        minTop = byRect.top;
                    } else {
                        minTop = Math.min(minTop, byRect.top);
                    }
                    if (maxBottom == -1) {
                        maxBottom = byRect.bottom;
                    } else {
                        maxBottom = Math.max(maxBottom, byRect.bottom);
                    }
                }
                byRect.set(minLeft, minTop, maxRight, maxBottom);
                selectedView.setStickerData(dataList, colorList, ratioList, category, byRect, isDrawSvg);
                selectedView.setBlockColorBtn(blockColor);
                // Reapply the sticker's current style to the new shape
                selectedView.getSticker().setFillColor(selectedView.getSticker().getFillColor());
                selectedView.getSticker().setCornerRadius(selectedView.getSticker().getCornerRadius());
                selectedView.getSticker().setStrokeColor(selectedView.getSticker().getStrokeColor());
                selectedView.getSticker().setStrokeWidth(selectedView.getSticker().getStrokeWidth());
                selectedView.getSticker().setGradientType(selectedView.getSticker().getGradientType());
                // The shape JSON is read before initShape() and written back right after it, so
                // the reinitialisation cannot drop it. The setters above run before initShape()
                // and those below run after it, so keep that order.
                String json = selectedView.getSticker().getShapeJson();
                selectedView.getSticker().initShape(this);
                selectedView.getSticker().setShapeJson(json);
                selectedView.getSticker().setRotationAngle(selectedView.getSticker().getRotationAngle());
                selectedView.getSticker().setScaleValue(selectedView.getSticker().getScaleValue());
                selectedView.getSticker().setAlphaValue(selectedView.getSticker().getAlphaValue());
                selectedView.getSticker().setSkewValue(selectedView.getSticker().getSkewValue());
                selectedView.getSticker().setGradientStartColor(selectedView.getSticker().getGradientStartColor());
                selectedView.getSticker().setGradientEndColor(selectedView.getSticker().getGradientEndColor());
                selectedView.getSticker().setGradientAngle(selectedView.getSticker().getGradientAngle());
                selectedView.getSticker().setFillAlpha(selectedView.getSticker().getFillAlpha());
                selectedView.getSticker().setTextureId(selectedView.getSticker().getTextureId());
                selectedView.getSticker().setFillImagePath(selectedView.getSticker().getFillImagePath());
                selectedView.getSticker().setTextureAlpha(selectedView.getSticker().getTextureAlpha());
                selectedView.getSticker().setShadowColor(selectedView.getSticker().getShadowColor());
                selectedView.getSticker().setShadowRadius(selectedView.getSticker().getShadowRadius());
                selectedView.getSticker().setShadowOffsetX(selectedView.getSticker().getShadowOffsetX());
                selectedView.getSticker().setShadowOffsetY(selectedView.getSticker().getShadowOffsetY());
                selectedView.getSticker().setDashWidth(selectedView.getSticker().getDashWidth());
                selectedView.getSticker().setDashGap(selectedView.getSticker().getDashGap());
                selectedView.getSticker().setBlurRadius(selectedView.getSticker().getBlurRadius());
                selectedView.getSticker().setBlurStyle(selectedView.getSticker().getBlurStyle());
                selectedView.getSticker().setStrokeAlpha(selectedView.getSticker().getStrokeAlpha());
                selectedView.getSticker().setMosaicSize(selectedView.getSticker().getMosaicSize());
                selectedView.invalidate();
                onHandlingViewSelected(selectedView);
                bottomPanel.setVisibility(View.GONE);
                setDragLocked(true);
                // The control overlay is synced and the sticker reselected 500 ms later. In the
                // non-shape branch below, the click view is set at once instead.
                getWindow().getDecorView().postDelayed(() -> {
                    controlButtonView.syncPointsToSticker();
                    setCurrentClickView(selectedView);
                }, 500);
            } else {
                final StickerView selectedView = (StickerView) handlingView;
                selectedView.getOnStickerActionListener().onStickerFlipped(selectedView);
                // Union of the bounds of all clip paths
                RectF byRect = new RectF();
                float minLeft = -1;
                float minTop = -1;
                float maxRight = -1;
                float maxBottom = -1;
                for (CollageItemBean bean : dataList) {
                    Path path = bean.getClipPath();
                    byRect.setEmpty();
                    path.computeBounds(byRect, true);
                    if (minLeft == -1) {
                        minLeft = byRect.left;
                    } else {
                        minLeft = Math.min(minLeft, byRect.left);
                    }
                    if (maxRight == -1) {
                        maxRight = byRect.right;
                    } else {
                        maxRight = Math.max(maxRight, byRect.right);
                    }
                    if (minTop == -1) {
                        minTop = byRect.top;
                    } else {
                        minTop = Math.min(minTop, byRect.top);
                    }
                    if (maxBottom == -1) {
                        maxBottom = byRect.bottom;
                    } else {
                        maxBottom = Math.max(maxBottom, byRect.bottom);
                    }
                }
                byRect.set(minLeft, minTop, maxRight, maxBottom);
                selectedView.setStickerData(dataList, colorList, ratioList, category, byRect, isDrawSvg);
                selectedView.setBlockColorBtn(blockColor);
                selectedView.invalidate();
                onHandlingViewSelected(selectedView);
                setCurrentClickView(selectedView);
                bottomPanel.setVisibility(View.GONE);
                setDragLocked(true);
            }
        } else if (handlingView instanceof StickerView && ((StickerView) handlingView).isFromGraph() && !((StickerView) handlingView).isDrawSvg()) {
            // The bottomLayout click runs first, and the options layout is hidden only if visible.
            // Only then is the new sticker added.
            isGroupSelection = true;
            if (bottomLayout != null) {
                bottomLayout.performClick();
            }
            if (bottomLayout3.getVisibility() == View.VISIBLE) {
                hideOptionsLayout();
            }
            addShapeSticker(dataList, colorList, ratioList, category, isDrawSvg, blockColor, 0xFF);
            bottomPanel.setVisibility(View.GONE);
            setDragLocked(true);
            // Selection runs 600 ms after the add, with the bottom panel shown after selection.
            getWindow().getDecorView().postDelayed(() -> {
                //选中上一个新添加的贴纸
                onHandlingViewSelected(allViews.get(allViews.size() - 1));
                showBottomPanel();
            }, 600);
        } else {
            addShapeSticker(dataList, colorList, ratioList, category, isDrawSvg, blockColor, 0xFF);
            bottomPanel.setVisibility(View.GONE);
            setDragLocked(true);
            if (ImageUtil.isAnimating) {
                ImageUtil.isAnimating = false;
                // The pending image path is applied only after the new sticker is selected. That
                // way it lands on controlButtonView.anchorView.
                getWindow().getDecorView().postDelayed(() -> {
                    showBottomPanel();
                    onHandlingViewSelected(controlButtonView.anchorView);
                    applyStickerImage(pendingPath);
                }, 600);
            }
            // These ImageUtil flags are one-shot. Each is cleared before its task is posted, so it
            // shapes only this one added sticker. Only the first flag that is set is handled,
            // while isAnimating is handled independently of them.
            if (ImageUtil.isFrontCamera) {
                ImageUtil.isFrontCamera = false;
                getWindow().getDecorView().postDelayed(() -> {
                    // This expects the newest sticker to be the last entry of allViews and to be a
                    // StickerView. The cast fails otherwise, and nothing here catches the
                    // exception.
                    StickerView videoView = (StickerView) allViews.get(allViews.size() - 1);
                    float[] newPoints = videoView.getPoints();
                    // getPoints() and setPolyToPoly() take four corners as x,y pairs, so indices
                    // 1, 3, 5 and 7 are y values. This moves the y of the third and fourth corners
                    // to 10 px below the y of the second and first corners. For example, if both
                    // are 100, indices 5 and 7 become 110.
                    newPoints[5] = newPoints[3] + 10;
                    newPoints[7] = newPoints[1] + 10;
                    // The sticker's points and its matrix must both be set from the same array.
                    // The matrix maps the origin corners onto newPoints, so drawing and
                    // hit-testing stay in line.
                    videoView.getSticker().setStickerPoints(newPoints, true);
                    videoView.getStickerMatrix().setPolyToPoly(videoView.getOriginPoints(), 0, newPoints, 0, 4);
                    videoView.invalidate();
                    controlButtonView.invalidate();
                }, 300);
            } else if (ImageUtil.isRecording) {
                ImageUtil.isRecording = false;
                getWindow().getDecorView().postDelayed(() -> {
                    StickerView videoView = (StickerView) allViews.get(allViews.size() - 1);
                    float[] newPoints = videoView.getPoints();
                    // The same corner edit as above, but with a 40 dp offset. All four corner
                    // radii and the overall radius are then set to 80, so every corner matches.
                    newPoints[5] = newPoints[3] + DensityUtil.dp2px(40);
                    newPoints[7] = newPoints[1] + DensityUtil.dp2px(40);
                    videoView.getSticker().setStickerPoints(newPoints, true);
                    videoView.getStickerMatrix().setPolyToPoly(videoView.getOriginPoints(), 0, newPoints, 0, 4);
                    videoView.getSticker().setTopLeftRadius(80);
                    videoView.getSticker().setTopRightRadius(80);
                    videoView.getSticker().setBottomLeftRadius(80);
                    videoView.getSticker().setBottomRightRadius(80);
                    videoView.getSticker().setCornerRadius(80);
                    videoView.invalidate();
                    controlButtonView.invalidate();
                }, 300);
            } else if (ImageUtil.isFlashOn) {
                ImageUtil.isFlashOn = false;
                getWindow().getDecorView().postDelayed(() -> {
                    StickerView videoView = (StickerView) allViews.get(allViews.size() - 1);
                    // Here the points are left unchanged and only reapplied. The only change is
                    // radius 40 on every corner.
                    float[] newPoints = videoView.getPoints();
                    videoView.getSticker().setStickerPoints(newPoints, true);
                    videoView.getStickerMatrix().setPolyToPoly(videoView.getOriginPoints(), 0, newPoints, 0, 4);
                    videoView.getSticker().setTopLeftRadius(40);
                    videoView.getSticker().setTopRightRadius(40);
                    videoView.getSticker().setBottomLeftRadius(40);
                    videoView.getSticker().setBottomRightRadius(40);
                    videoView.getSticker().setCornerRadius(40);
                    videoView.invalidate();
                    controlButtonView.invalidate();
                }, 300);
            }
        }
    }

}
