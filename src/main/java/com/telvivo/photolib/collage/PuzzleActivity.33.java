package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.ui.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewEvents;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Collage editor screen. It owns the canvas layout holding the photo view, stickers, text stickers
 * and videos, and it receives the callbacks of every editing panel it implements.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
    TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewEvents.Listener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {



    public TextView titleText;
    private ImageButton backButton;
    private ImageView previewImage2;
    private FrameLayout.LayoutParams layoutParams;
    private RadioButton radioButton;
    private RadioButton radioButtonA;


    public View bottomPanel;
    private LinearLayout toolBar;

    private LayoutPickerFragment collagePanel;
    private GroupFragment filterPanel;
    private SeekBarFragment adjustPanel;
    private ColorAdjustFragment2 adjustHelper;
    private ImageToolFragment editController;
    public Bitmap croppedBitmap;
    private Bitmap originalBitmap;
    public StickerColorFragment borderColorFragment;
    public DoodleFragment borderFragment;


    private boolean isPhotoSelected = false;
    /**
     * viewHistory holds copies of added views with their indexes in allViews. undoStack is emptied
     * whenever a sticker is added.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private String fontPath = "fonts/Roboto-Regular.ttf";
    public Matrix embedMatrix = new Matrix();
    private Canvas canvas;
    private int pieceCount;
    String lastPath;
    private View selectedView;
    public PhotoView photoView;
    public StickerTextView currentTextView;

    private ControlButtonView controlButtonView;

    public RatioFrameLayout canvasLayout;

    private ArrayList<VideoTextureView> videoViews;
    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    ArrayList<View> allViews;
    private boolean isAnimating;
    private boolean isStickerEditing;



    private LinearLayout bottomLayout2;



    private boolean hasPendingAlignment;
    private boolean addStickerText = false;


    private RecyclerView recyclerView;
    private ItemThumbnailAdapter thumbnailAdapter;
    private boolean isBusy;








    @Override
    public void onFilterSelected() {
        if (selectedView instanceof StickerView) {

            // An embedded sticker supplies its own bitmap and matrix. A plain sticker leaves
            // croppedBitmap and embedMatrix as they were.
            if (((StickerView) selectedView).isEmbed()) {
                croppedBitmap = ((StickerView) selectedView).getEmbedBitmap();
                embedMatrix = ((StickerView) selectedView).getEmbedMatrix();
            }


            // isPhotoSelected tells the filter flow whether the source is a sticker or the photo
            // view.
            isPhotoSelected = false;
            showPuzzleFragment();
            titleText.setText("Filter");
            editController.selectTool(0);
        } else if (selectedView instanceof PhotoView) {

            try {
                isPhotoSelected = true;
                showPuzzleFragment();
                titleText.setText("Filter");

                editController.selectTool(0);
                // The photo branch hands the editor a bitmap created from the photo's image. An
                // exception leaves the screen as far as it got, with isPhotoSelected already true.
                croppedBitmap = Bitmap.createBitmap(photoView.getImageBitmap());
                editController.setImage(croppedBitmap, getSelectedFilterIndex());
            } catch (Exception ignored) {
            }


        }
    }

    public void addTextSticker(final int selectIndex) {
        // A 40 dp square, 20 dp to each side of the canvas center, is sampled to choose the text
        // color.
        Bitmap previewBitmap = BitmapUtil.cropBitmap(captureView(canvasLayout), canvasLayout.getWidth() / 2 - DensityUtil.dp2px(20), canvasLayout.getHeight() / 2 - DensityUtil.dp2px(20), canvasLayout.getWidth() / 2 + DensityUtil.dp2px(20), canvasLayout.getHeight() / 2 + DensityUtil.dp2px(20), true);

        // White text is used only when ImageUtil reports the sample as white and not black; every
        // other result gives black.
        String textColor = !ImageUtil.isNotWhiteImage(previewBitmap) && ImageUtil.isNotBlackImage(previewBitmap) ? "#ffffff" : "#000000";
        // The sample bitmap is recycled here and must not be used after this line.
        previewBitmap.recycle();

        currentTextView = new StickerTextView(this, true);
        currentTextView.setFontColor(textColor);
        currentTextView.setFontPath(fontPath);

        String sample_text = "";
        // Zoom is capped at 1, so font sizes can shrink below the base values but never grow. For
        // example, zoom 0.5 makes a title 40 instead of 80.
        float textSize = ImageUtil.zoomLevel;
        if (textSize > 1) {
            textSize = 1;
        }


        // Indexes 0 to 3 pick a preset. Any other index leaves the text empty and sets neither
        // font size nor bold here.
        if (selectIndex == 0) {
            sample_text = "Add normal text";
            currentTextView.setFontSize(35f * textSize);
            currentTextView.setBold(false);
        } else if (selectIndex == 1) {
            sample_text = "Add title";
            currentTextView.setFontSize(80f * textSize);
            currentTextView.setBold(true);
        } else if (selectIndex == 2) {
            sample_text = "Add subtitle";
            currentTextView.setFontSize(50f * textSize);
            currentTextView.setBold(true);
        } else if (selectIndex == 3) {
            sample_text = "Add small size text";
            currentTextView.setFontSize(30f * textSize);
            currentTextView.setBold(false);
        }



        currentTextView.setSkewX(-0.0f);
        currentTextView.setspacingMult(1.0f);
        currentTextView.setLetterSpacing(0.0f);
        currentTextView.setRotation(0.0f);
        currentTextView.setCapital(false);

        currentTextView.setOffsetX(canvasLayout.getWidth() / 2f);
        currentTextView.setOffsetY(canvasLayout.getHeight() / 2f);
        currentTextView.setIsEdit(true);

        currentTextView.setAlign("left");
        currentTextView.setEdited(false);

        setDragLocked(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        currentTextView.setRecoverMode(false);
        currentTextView.setFirstCreate(true);
        currentTextView.setTag(currentTextView);
        // The view is tagged with itself and added to the canvas before its paint style and text
        // are applied.
        canvasLayout.addView(currentTextView, params);

        canvasLayout.invalidate();

        currentTextView.setOnStickerTextActionListener(this);
        currentTextView.applyPaintStyle();
        currentTextView.setText(sample_text);

        stickerTextViews.add(currentTextView);
        allViews.add(currentTextView);

        // A new addition empties undoStack. The history receives a copy of the view, marked as
        // manually added and carrying the view's index in allViews.
        undoStack.clear();
        StickerTextView copiedView = copyStickerText(currentTextView);
        copiedView.setIsManuallyAdded(true);
        viewHistory.push(copiedView);
        ((StickerTextView) viewHistory.peek()).setLastIndex(allViews.indexOf(currentTextView));
    }

    @Override
    public void onVideoUnselected(VideoTextureView unselectedView) {

        onHandlingViewSelected(unselectedView);

        // After onHandlingViewSelected, every video other than the one now in selectedView is
        // paused.
        for (VideoTextureView videoView : videoViews) {
            if (!videoView.equals(selectedView)) {
                videoView.pausePlayback();
            }
        }

        requestFloatPermission();
    }


    public void setCurrentClickView(View currentClickView) {
        try {
            // Any exception is ignored, and in that case the anchor stays unchanged.
            controlButtonView.anchorView = currentClickView;
        } catch (Exception ignored) {
        }
    }

    public void setHandlingView(View view) {
        selectedView = view;
    }



    @Override
    public void onOpacity() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean no_tip = sharedPreferences.getBoolean("erase_no_tip", false);
        // When the tip is suppressed, the chain in the else branch runs at once without showing a
        // dialog.
        if (!no_tip) {

            View view = View.inflate(this, ResourceIds2.eraseTipDialog, null);
            AppCompatCheckBox noTips = view.findViewById(ViewIds.noTipCheckBox);
            final TextView cancelBtn = view.findViewById(ViewIds.cancelButton);
            final TextView okBtn = view.findViewById(ViewIds.okButton);
            final Dialog builder = new Dialog(this);
            builder.setContentView(view);
            builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The title divider is looked up by name and is recoloured only when the platform
            // provides it.
            final View titleDivider = builder.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(PuzzleActivity.this);
                    // The checkbox choice is stored only when OK is pressed. Cancel dismisses
                    // without storing it, so the tip appears again next time.
                    sharedPreferences2.edit().putBoolean("erase_no_tip", noTips.isChecked()).apply();

                    if (selectedView != null && selectedView instanceof StickerView) {
                        // With more than two views, the sticker's index in allViews goes into
                        // ImageUtil.retryCount; otherwise 0 is stored.
                        if (allViews.size() > 2) {
                            ImageUtil.retryCount = allViews.indexOf(selectedView);
                        } else {
                            ImageUtil.retryCount = 0;
                        }
                        // The corner points are copied into ImageUtil.scratchBuffer before any
                        // mirroring, rotation or move, so the buffer keeps the geometry from
                        // before the edit. scratchBuffer must be at least as long as getPoints().
                        float[] sc = ((StickerView) selectedView).getPoints();
                        for (int ii = 0; ii < sc.length; ii++) {
                            ImageUtil.scratchBuffer[ii] = sc[ii];
                        }
                        long mDeleyedTime = 0;
                        // The delays are held in one-element arrays because the anonymous
                        // Runnables need final captures, yet each step sets the delay that the
                        // next postDelayed reads. A step that changes the sticker sets 180 ms. A
                        // step that changes nothing leaves 0.
                        final long[] mDelayedTime2 = {0};
                        // The steps run in this order: undo the horizontal mirror, undo the
                        // vertical mirror, level the rotation, move the sticker into bounds, then
                        // open the cut-out screen. Each step is posted after the previous step's
                        // delay, so it reads the points the earlier step produced.
                        final long[] mDelayedTime3 = {0};
                        if (((StickerView) selectedView).getIsMirror()) {
                            mirrorSticker();
                            mDeleyedTime = 180;

                        }
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (((StickerView) selectedView).getIsVerticalMirror()) {
                                    mirrorSticker2();
                                    mDelayedTime2[0] = 180;
                                }
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //rotate view
                                        float[] coordinates = ((StickerView) selectedView).getPoints();
                                        // This is the angle of the edge from the first corner
                                        // (points 0,1) to the second (points 2,3). For example,
                                        // corners (0,0) and (10,10) give 45 degrees, so the
                                        // sticker is rotated by -45 degrees about its rotation
                                        // midpoint to level it.
                                        double angle = Math.atan2(coordinates[3] - coordinates[1], coordinates[2] - coordinates[0]);
                                        // A sticker whose angle is exactly 0 is not rotated, and
                                        // the next step runs with no delay.
                                        if (angle != 0) {
                                            ((StickerView) selectedView).getStickerMatrix().postRotate((float) -Math.toDegrees(angle), ((StickerView) selectedView).getRotationMidPointX(), ((StickerView) selectedView).getRotationMidPointY());
                                            ((StickerView) selectedView).invalidate();
                                            controlButtonView.invalidate();
                                            mDelayedTime3[0] = 180;
                                        }

                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                //move to show view -> not move if showed
                                                float x = 0, y = 0;
                                                float[] movePoints = ((StickerView) selectedView).getPoints();
                                                // This shifts the sticker back inside
                                                // 0..ImageUtil.lastX and 0..ImageUtil.lastY. A left
                                                // edge at -30 gives x = 30, and a right edge at
                                                // lastX + 12 gives x = -12. When both horizontal
                                                // checks hold, the right-edge value wins because it
                                                // is assigned last; top and bottom behave the same
                                                // way.
                                                if (movePoints[0] < 0)
                                                    x = -movePoints[0];
                                                if (movePoints[2] > ImageUtil.lastX) {
                                                    x = -(movePoints[2] - ImageUtil.lastX);
                                                }
                                                if (movePoints[1] < 0) {
                                                    y = -movePoints[1];
                                                }
                                                if (movePoints[5] > ImageUtil.lastY) {
                                                    y = -(movePoints[5] - ImageUtil.lastY);
                                                }
                                                ((StickerView) selectedView).getStickerMatrix().postTranslate(x, y);
                                                ((StickerView) selectedView).invalidate();
                                                controlButtonView.invalidate();

                                                Bitmap singleBitmap = ((StickerView) selectedView).getEraseBitmap();
                                                if (singleBitmap != null) {
                                                    ImageUtil.hasStorage = true;
                                                    // The erase bitmap is scaled to twice its size, so
                                                    // 200x150 becomes 400x300. It reaches
                                                    // CutOutEditActivity through that class's static
                                                    // fields, and the intent only carries an empty input
                                                    // path.
                                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(singleBitmap, singleBitmap.getWidth() * 2, singleBitmap.getHeight() * 2, true);
                                                    CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(scaledBitmap);
                                                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(scaledBitmap);
                                                    Intent intent = new Intent(PuzzleActivity.this, CutOutEditActivity.class);
                                                    intent.putExtra("input_file_path", "");
                                                    startActivity(intent);
                                                    overridePendingTransition(AnimIds.enterAnim, 0);
                                                } else {
                                                    ToastUtils2.makeText(PuzzleActivity.this, "Error!", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }, mDelayedTime3[0]);

                                    }
                                }, mDelayedTime2[0]);

                            }
                        }, mDeleyedTime);
                    }


                }
            });
            try {
                builder.show();
                // Window attributes are applied after show(). The width is fixed at 330 dp and the
                // height follows the content. Back closes the dialog, but a touch outside it does
                // not.
                WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
                lp.width = Math.round(DensityUtil.dp2px(330));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(false);
                builder.getWindow().setAttributes(lp);
            } catch (Exception ignored) {
            }
        } else {
            // This is the same chain as in the dialog's OK handler, and a change to one has to be
            // made to the other as well.
            if (selectedView != null && selectedView instanceof StickerView) {

                if (allViews.size() > 2) {
                    ImageUtil.retryCount = allViews.indexOf(selectedView);
                } else {
                    ImageUtil.retryCount = 0;
                }
                float[] sc = ((StickerView) selectedView).getPoints();
                for (int ii = 0; ii < sc.length; ii++) {
                    ImageUtil.scratchBuffer[ii] = sc[ii];
                }
                long mDeleyedTime = 0;
                final long[] mDelayedTime2 = {0};
                final long[] mDelayedTime3 = {0};
                if (((StickerView) selectedView).getIsMirror()) {
                    mirrorSticker();
                    mDeleyedTime = 180;

                }
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((StickerView) selectedView).getIsVerticalMirror()) {
                            mirrorSticker2();
                            mDelayedTime2[0] = 180;
                        }
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //rotate view
                                float[] coordinates = ((StickerView) selectedView).getPoints();
                                double angle = Math.atan2(coordinates[3] - coordinates[1], coordinates[2] - coordinates[0]);
                                if (angle != 0) {
                                    ((StickerView) selectedView).getStickerMatrix().postRotate((float) -Math.toDegrees(angle), ((StickerView) selectedView).getRotationMidPointX(), ((StickerView) selectedView).getRotationMidPointY());
                                    ((StickerView) selectedView).invalidate();
                                    controlButtonView.invalidate();
                                    mDelayedTime3[0] = 180;
                                }

                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //move to show view -> not move if showed
                                        float x = 0, y = 0;
                                        float[] movePoints = ((StickerView) selectedView).getPoints();
                                        if (movePoints[0] < 0)
                                            x = -movePoints[0];
                                        if (movePoints[2] > ImageUtil.lastX) {
                                            x = -(movePoints[2] - ImageUtil.lastX);
                                        }
                                        if (movePoints[1] < 0) {
                                            y = -movePoints[1];
                                        }
                                        if (movePoints[5] > ImageUtil.lastY) {
                                            y = -(movePoints[5] - ImageUtil.lastY);
                                        }
                                        ((StickerView) selectedView).getStickerMatrix().postTranslate(x, y);
                                        ((StickerView) selectedView).invalidate();
                                        controlButtonView.invalidate();

                                        Bitmap singleBitmap = ((StickerView) selectedView).getEraseBitmap();
                                        if (singleBitmap != null) {
                                            ImageUtil.hasStorage = true;
                                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(singleBitmap, singleBitmap.getWidth() * 2, singleBitmap.getHeight() * 2, true);
                                            CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(scaledBitmap);
                                            CutOutEditActivity.previewBitmap = Bitmap.createBitmap(scaledBitmap);
                                            Intent intent = new Intent(PuzzleActivity.this, CutOutEditActivity.class);
                                            intent.putExtra("input_file_path", "");
                                            startActivity(intent);
                                            overridePendingTransition(AnimIds.enterAnim, 0);
                                        } else {
                                            ToastUtils2.makeText(PuzzleActivity.this, "Error!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, mDelayedTime3[0]);

                            }
                        }, mDelayedTime2[0]);
                    }
                }, mDeleyedTime);


            }
        }

    }

    @Override
    public void onAdjustSelected() {
        if (selectedView instanceof StickerView) {

            // Stickers use tool 4 of the shared controller, while the photo view uses the separate
            // adjust panel.
            if (((StickerView) selectedView).isEmbed()) {
                croppedBitmap = ((StickerView) selectedView).getEmbedBitmap();
                embedMatrix = ((StickerView) selectedView).getEmbedMatrix();
            }


            showPuzzleFragment();
            titleText.setText("Adjust");
            editController.selectTool(4);
        } else if (selectedView instanceof PhotoView) {
            titleText.setText("Adjust");
            bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();

            showFragment(adjustHelper);
            adjustHelper.refreshViews();

        }
    }



    @Override
    public void onGroupToggle() {
        if (controlButtonView != null) {
            // The mode flips to the opposite of getSingleChoice(), and every read below sees the
            // new value. When it becomes true, the selection is cleared before the chosen views
            // are grouped.
            controlButtonView.setGroupMode(!controlButtonView.getSingleChoice());
            filterPanel.setGroupState(controlButtonView.getSingleChoice());
            if (controlButtonView.getSingleChoice()) {
                onHandlingViewSelected(null);
                controlButtonView.groupChosenViews();
            } else {//ungroup

                controlButtonView.clearGroup();
            }
        }



        // After the toggle, the grouped state shows the ungroup option; otherwise the bottom panel
        // is hidden.
        if (controlButtonView.getSingleChoice()) {
            filterPanel.showUngroupState();
        } else {
            hideBottomPanel();
        }

    }




    /**
     * Add shape to canvas
     */
    public void addShapeSticker(ArrayList<CollageItemBean> inputList, ArrayList<String> fillColorList, ArrayList<String> originalList, String shapePath, boolean remainFrame, boolean blockColorButton, int transparency) {

        StickerView stickerView = new StickerView(this);
        RectF overlapRect = new RectF();

        float left = -1, top = -1, right = -1, bot = -1;
        for (CollageItemBean item : inputList) {
            Path path = item.getClipPath();
            overlapRect.setEmpty();
            path.computeBounds(overlapRect, true);
            // A value of -1 marks an edge that is not set yet, and the loop builds the union of
            // all clip path bounds. For example, bounds (10,20,50,60) and (40,5,90,30) give
            // (10,5,90,60). An empty inputList leaves all four edges at -1.
            if (left == -1) {
                left = overlapRect.left;

            } else {
                left = Math.min(left, overlapRect.left);
            }

            if (right == -1) {
                right = overlapRect.right;
            } else {
                right = Math.max(right, overlapRect.right);
            }

            if (top == -1) {
                top = overlapRect.top;
            } else {
                top = Math.min(top, overlapRect.top);
            }

            if (bot == -1) {
                bot = overlapRect.bottom;
            } else {
                bot = Math.max(bot, overlapRect.bottom);
            }
        }
        //overlapRect => final Rectangle

        overlapRect.set(left, top, right, bot);




        stickerView.setFirstCreate(true);
        stickerView.initShape(inputList, overlapRect);
        stickerView.setFillColorList(fillColorList);
        stickerView.setOriginalColorList(originalList);
        ArrayList<String> path = new ArrayList<>();
        path.add(shapePath);
        stickerView.setShapePathList(path);
        stickerView.setOnStickerActionListener(PuzzleActivity.this);
        stickerView.setRemainFrame(remainFrame);
        stickerView.setBlockColorBtn(blockColorButton);
        stickerView.setTag(stickerView);
        stickerView.setTransparency(transparency);


        isStickerEditing = true;

        // The shared exposure value is reset to 0 for each new shape sticker.
        ImageUtil.exposureValue = 0;


        stickerView.getSticker().setOnStickerTextActionListener(this);
        stickerView.getSticker().setFontColor("#000000");//default black
        stickerView.getSticker().setFontPath(fontPath);
        stickerView.getSticker().setFontSize(80f * ImageUtil.zoomLevel);
        stickerView.getSticker().setBold(false);
        stickerView.getSticker().setSkewX(-0.0f);
        stickerView.getSticker().setSpacingMult(1.0f);
        stickerView.getSticker().setLetterSpacing(0.0f);
        stickerView.getSticker().setAlign("center");//default select "center"
        stickerView.getSticker().applyPaintStyle();
        stickerView.getSticker().setText("");


        canvasLayout.addView(stickerView);
        stickerViews.add(stickerView);
        allViews.add(stickerView);
        // The sticker is selected after it is added to allViews and before its index is read back
        // below.
        onHandlingViewSelected(stickerView);

        stickerView.setLastIndex(allViews.indexOf(stickerView));

        // As with text stickers, the redo side is emptied and a copy carrying the sticker's index
        // in allViews is pushed to the history.
        undoStack.clear();
        StickerView copiedView = copySticker(stickerView);
        copiedView.setIsManuallyAdded(true);
        viewHistory.push(copiedView);
        ((StickerView) viewHistory.peek()).setLastIndex(allViews.indexOf(stickerView));


        // Point syncing and the anchor change run 500 ms after the sticker is added, not
        // immediately. Until then the control button view keeps its previous anchor.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                controlButtonView.syncPointsToSticker();

                setCurrentClickView(stickerView);
            }
        }, 500);

    }

}
