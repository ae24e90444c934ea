package com.telvivo.photolib.collage;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.filter.ColorAdjustFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.DraftRestoreListener;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.TemplateLoadingView;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Editor screen for a collage. It implements the callback interfaces of its panels and toolbars
 * and routes each callback to the matching panel, the canvas or the selected sticker.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewHelper.Listener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {


    public TextView titleText;
    private TextView angleLabel;

    private ImageView iconPrimary;
    private RadioButton radioButton;
    private ImageView bottomImage;

    String picturePath;
    public TemplateLoadingView loadingView;
    public FrameLayout confirmLayout;
    public RatioFrameLayout canvasLayout;

    public View bottomPanel;

    private boolean isReady = true;
    public FrameLayout loadingOverlay;
    public StickerTextView currentTextView;

    private String fontName;
    private DraftRestoreListener exportHelper;

    String lastPath;
    /**
     * Name of this session's folder under the app's external files directory. That folder is
     * deleted in the background when a template is chosen and ImageUtil.isDone is set.
     */
    String sessionName = "new_" + System.currentTimeMillis();

    private View selectedView;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();

    private EditMenuFragment backgroundPanel;

    private ControlButtonView controlButtonView;

    public ArrayList<StickerTextView> stickerTextViews;
    public ArrayList<StickerView> stickerViews;
    public int cornerProgress = 0;
    public int currentIndex = 0;
    private SeekBarFragment adjustPanel;

    private RecyclerView recyclerView;
    private FrameLayout.LayoutParams layoutParams2;
    float ratio;

    public ImageView previewImage;
    private ImageView absorbIcon;
    public ImageView controlIcon1;
    private boolean isEditing2 = false;
    private VideoTabFragment backgroundFragment2;
    ArrayList<View> allViews;
    String templateName;
    public FreePathView freePathView;
    private ColorAdjustFragment editFilterPanel;

    public TextEditFragment textFragment;
    private LinearLayout bottomLayout2;
    public StickerColorFragment borderColorFragment;
    private boolean hasPendingChanges;
    private float[] matrixValues;
    private boolean isBusy;
    private String pendingPath;
    private List<View> layerViews;
    private ImageToolsFragment borderPathPicker;
    public TextView progressText;
    public MaterialFragment2 embedFragment;

    /**
     * Opens the text editor on its third tab (index 2) for the selected text or sticker. Any other
     * selection only scrolls.
     */
    @Override
    public void onUngroup() {
        try {
            if (selectedView instanceof StickerTextView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(2);

                StickerTextView textView = (StickerTextView) selectedView;
                // The broadcast carries the selection's current style so the text panel starts
                // from those values. Setting the package keeps delivery inside this app.
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",textView.getAlign());
                intent.putExtra("isBold",textView.getIsBold());
                intent.putExtra("isUnderLine",textView.getIsUnderLine());
                intent.putExtra("isDeleteLine",textView.getIsDeleteLine());
                intent.putExtra("skewX",textView.getSkewX());
                intent.putExtra("fontSize",textView.getFontSize());
                intent.putExtra("letterSpacing",textView.getLetterSpacing());
                intent.putExtra("spacingMult",textView.getspacingMult());
                intent.putExtra("shadowRadius",textView.getShadowRadius());
                intent.putExtra("shadowX",textView.getShadowX());
                intent.putExtra("shadowY",textView.getShadowY());
                intent.putExtra("shadowColor",textView.getShadowColor());
                intent.putExtra("strokeSize",textView.getStrokeSize());
                intent.putExtra("strokeColor",textView.getStrokeColor());
                intent.putExtra("bendingValue",textView.getBendingValue());
                intent.putExtra("bendingValueOffsetX",textView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY",textView.getBendingOffsetYValue());
                // Background color, alpha and corner radius are sent only for a StickerTextView.
                // The StickerView branch omits them.
                intent.putExtra("backgroundColor", textView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", textView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", textView.getTextBgCornerRadius());
                sendBroadcast(intent);

                // The panel is shown before it is bound to the view being edited.
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(textView);
            } else if (selectedView instanceof StickerView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(2);

                StickerView stickerView = (StickerView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",stickerView.getSticker().getAlign());
                intent.putExtra("isBold",stickerView.getSticker().isBold());
                intent.putExtra("isUnderLine",stickerView.getSticker().isUnderLine());
                intent.putExtra("isDeleteLine",stickerView.getSticker().isDeleteLine());
                intent.putExtra("skewX",stickerView.getSticker().getSkewX());
                intent.putExtra("fontSize",stickerView.getSticker().getFontSize());
                intent.putExtra("letterSpacing",stickerView.getSticker().getLetterSpacing());
                intent.putExtra("spacingMult",stickerView.getSticker().getSpacingMult());
                intent.putExtra("shadowRadius",stickerView.getSticker().getShadowRadius());
                intent.putExtra("shadowX",stickerView.getSticker().getShadowX());
                intent.putExtra("shadowY",stickerView.getSticker().getShadowY());
                intent.putExtra("shadowColor",stickerView.getSticker().getShadowColor());
                intent.putExtra("strokeSize",stickerView.getSticker().getStrokeSize());
                intent.putExtra("strokeColor",stickerView.getSticker().getStrokeColor());
                intent.putExtra("bendingValue",stickerView.getSticker().getBendingValue());
                intent.putExtra("bendingValueOffsetX",stickerView.getSticker().getBendingOffsetX());
                intent.putExtra("bendingValueOffsetY",stickerView.getSticker().getBendingOffsetY());
                sendBroadcast(intent);

                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showStickerEditor(stickerView);
            }
        } catch (Exception e) {

        }
        // Runs on every path, including when the selection matches neither type or an exception
        // was caught above.
        scrollToShowView();
    }

    /**
     * Opens the embed panel. When the selection is not a StickerView, the cast fails, the
     * exception is caught, and pendingPath and matrixValues keep their previous values.
     */
    @Override
    public void onEmbed() {
        try {
            // Remembers the sticker's source path and corner points; the selection may not be a sticker
            if ((pendingPath = ((StickerView) selectedView).getOriginalPath()) == null) {
                // Falls back to the picture resource when the sticker has no original path.
                pendingPath = ((StickerView) selectedView).getPictureResource();
            }
            // The corner points are stored only after the path lookup succeeded.
            this.matrixValues = ((StickerView) selectedView).getPoints();
        } catch (Exception e) {

        }
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Embed");
        showFragment(embedFragment);
        // The panel is resized after it is shown.
        embedFragment.resizeView();
    }

    @Override
    public void onVolume() {
        showSubMenu();
        titleText.setText("Volume");
        // Opens the sub menu on its second tab (index 1).
        backgroundFragment2.selectTab(1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Forwards the value to each panel that exists; a panel that is still null is skipped.
     */
    public void applyPanelValue(int value) {
        if (borderPathPicker != null)
            borderPathPicker.setCardColor(value);
        if (backgroundPanel != null)
            backgroundPanel.setCardColor(value);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces the whole canvas with the chosen template. The old state is torn down first, then
     * the base photo and the aspect ratio are set, and the template content is loaded after a
     * short delay.
     */
    @Override
    public void onTemplateSelected(final int templateId, final float defaultRatio, final String name, String str, boolean hasChanges, boolean busy) {
        // The selection is dropped before the views are removed, so no selection is left pointing
        // at a view that is no longer on the canvas.
        onHandlingViewSelected(null);
        hideBottomPanel();
        bottomPanel.setVisibility(View.GONE);
        hasPendingChanges = hasChanges;
        isBusy = busy;
        // The absorb icon shows whether the template reports pending changes.
        if (hasChanges)
            absorbIcon.setImageResource(ResourceIds.absorb_selected);
        else
            absorbIcon.setImageResource(ResourceIds.absorb_normal);
        // The view lists, the canvas children, the undo stack and the history are emptied
        // together, so none of them refers to the previous template's views.
        allViews.removeAll(allViews);
        stickerViews.removeAll(stickerViews);
        stickerTextViews.removeAll(stickerTextViews);
        canvasLayout.removeAllViews();
        undoStack.clear();
        viewHistory.items.clear();


        iconPrimary.setImageResource(ResourceIds.icon_primary);
        bottomImage.setImageResource(ResourceIds.bottom_image);
        float calculatedRatio;
        // When ImageUtil.isShown is set, its widthRatio takes the place of the template's default
        // ratio. The same value is stored in ratio and applied to the canvas.
        if (ImageUtil.isShown) {
            calculatedRatio = ImageUtil.widthRatio;
        } else {
            calculatedRatio = defaultRatio;
        }

        this.ratio = calculatedRatio;
        this.templateName = name;
        setDragLocked(true);
        addPhotoView(str, true, false);



        canvasLayout.setRatio(calculatedRatio);

        // The progress text starts at 0% each time the overlay is shown.
        loadingOverlay.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        progressText.setText("0%");
        loadingView.startLoading();
        // The template load is posted 200 ms later on the UI thread, after the loading overlay has
        // been shown. templateId is captured now, but templateName and ratio are read from the
        // fields when it runs, so a setBackgroundPath call within those 200 ms changes which name
        // is loaded.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                PuzzleActivity.this.isReady = true;
                // A new DraftRestoreListener is created for every template load.
                PuzzleActivity.this.exportHelper = new DraftRestoreListener(PuzzleActivity.this);
                if (AppSettings.mode == 1) {
                    PuzzleActivity.this.exportHelper.loadTemplate(PuzzleActivity.this, templateId, PuzzleActivity.this.templateName, PuzzleActivity.this.ratio);
                } else {
                    PuzzleActivity.this.exportHelper.loadTemplate(PuzzleActivity.this, templateId, PuzzleActivity.this.templateName, PuzzleActivity.this.ratio);
                }
            }
        }, 200);

        // One-shot flag: it is cleared before the cleanup starts, so one setting of the flag
        // causes at most one cleanup.
        if (ImageUtil.isDone) {
            ImageUtil.isDone = false;
            // The listed session names are kept; any other session folder is cleared in the background
            if (!sessionName.equals("1703648209900") && !sessionName.equals("1703648209901") && !sessionName.equals("1703648209902") && !sessionName.equals("1703648209903") && !sessionName.equals("1703648209904")) {
                // The deletion runs on its own thread so the file work stays off the UI thread.
                // Files are deleted before the directory that holds them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = getExternalFilesDir(null).getAbsolutePath();
                        FileUtil.deleteFiles(path + File.separator + sessionName);
                        FileUtil.deleteDirectory(path + File.separator + sessionName);

                    }
                }).start();
            }
        }
    }

    /**
     * Sets templateName, which the delayed template load reads when it runs.
     */
    public void setBackgroundPath(String str) {
        this.templateName = str;
    }

    /**
     * Same as onUngroup, except that the text editor opens on tab index 4.
     */
    @Override
    public void onGroup() {
        try {
            if (selectedView instanceof StickerTextView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(4);

                StickerTextView textView = (StickerTextView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",textView.getAlign());
                intent.putExtra("isBold",textView.getIsBold());
                intent.putExtra("isUnderLine",textView.getIsUnderLine());
                intent.putExtra("isDeleteLine",textView.getIsDeleteLine());
                intent.putExtra("skewX",textView.getSkewX());
                intent.putExtra("fontSize",textView.getFontSize());
                intent.putExtra("letterSpacing",textView.getLetterSpacing());
                intent.putExtra("spacingMult",textView.getspacingMult());
                intent.putExtra("shadowRadius",textView.getShadowRadius());
                intent.putExtra("shadowX",textView.getShadowX());
                intent.putExtra("shadowY",textView.getShadowY());
                intent.putExtra("shadowColor",textView.getShadowColor());
                intent.putExtra("strokeSize",textView.getStrokeSize());
                intent.putExtra("strokeColor",textView.getStrokeColor());
                intent.putExtra("bendingValue",textView.getBendingValue());
                intent.putExtra("bendingValueOffsetX",textView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY",textView.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", textView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", textView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", textView.getTextBgCornerRadius());
                sendBroadcast(intent);

                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(textView);
            } else if (selectedView instanceof StickerView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(4);

                StickerView stickerView = (StickerView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",stickerView.getSticker().getAlign());
                intent.putExtra("isBold",stickerView.getSticker().isBold());
                intent.putExtra("isUnderLine",stickerView.getSticker().isUnderLine());
                intent.putExtra("isDeleteLine",stickerView.getSticker().isDeleteLine());
                intent.putExtra("skewX",stickerView.getSticker().getSkewX());
                intent.putExtra("fontSize",stickerView.getSticker().getFontSize());
                intent.putExtra("letterSpacing",stickerView.getSticker().getLetterSpacing());
                intent.putExtra("spacingMult",stickerView.getSticker().getSpacingMult());
                intent.putExtra("shadowRadius",stickerView.getSticker().getShadowRadius());
                intent.putExtra("shadowX",stickerView.getSticker().getShadowX());
                intent.putExtra("shadowY",stickerView.getSticker().getShadowY());
                intent.putExtra("shadowColor",stickerView.getSticker().getShadowColor());
                intent.putExtra("strokeSize",stickerView.getSticker().getStrokeSize());
                intent.putExtra("strokeColor",stickerView.getSticker().getStrokeColor());
                intent.putExtra("bendingValue",stickerView.getSticker().getBendingValue());
                intent.putExtra("bendingValueOffsetX",stickerView.getSticker().getBendingOffsetX());
                intent.putExtra("bendingValueOffsetY",stickerView.getSticker().getBendingOffsetY());
                sendBroadcast(intent);

                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showStickerEditor(stickerView);
            }
        } catch (Exception e) {

        }
        scrollToShowView();
    }

    /**
     * Only acts when the selection is not already a text sticker. In that case it adds a new text
     * sticker and opens the editor on currentTextView with its font highlighted.
     */
    public void applyTextStyleChange(int id) {
        setDragLocked(true);

        if (!(selectedView instanceof StickerTextView)) {
            addTextSticker(id);

            textFragment.showTextEditor(currentTextView);

            textFragment.highlightFontInList(currentTextView.getFontPath());
            View decorView5 = getWindow().getDecorView();
            // The refresh runs at 100 ms and the scroll at 500 ms, so the scroll comes after the
            // text has been refreshed.
            decorView5.postDelayed(new Runnable() {
                public void run() {
                    refreshCurrentText();
                }
            }, 100);

            decorView5.postDelayed(new Runnable() {
                public void run() {
                    scrollToShowView();
                }
            }, 500);
        }
    }

    /**
     * Same as onUngroup, except that the text editor opens on tab index 1.
     */
    @Override
    public void onAlign() {
        try {
            if (selectedView instanceof StickerTextView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(1);

                StickerTextView textView = (StickerTextView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",textView.getAlign());
                intent.putExtra("isBold",textView.getIsBold());
                intent.putExtra("isUnderLine",textView.getIsUnderLine());
                intent.putExtra("isDeleteLine",textView.getIsDeleteLine());
                intent.putExtra("skewX",textView.getSkewX());
                intent.putExtra("fontSize",textView.getFontSize());
                intent.putExtra("letterSpacing",textView.getLetterSpacing());
                intent.putExtra("spacingMult",textView.getspacingMult());
                intent.putExtra("shadowRadius",textView.getShadowRadius());
                intent.putExtra("shadowX",textView.getShadowX());
                intent.putExtra("shadowY",textView.getShadowY());
                intent.putExtra("shadowColor",textView.getShadowColor());
                intent.putExtra("strokeSize",textView.getStrokeSize());
                intent.putExtra("strokeColor",textView.getStrokeColor());
                intent.putExtra("bendingValue",textView.getBendingValue());
                intent.putExtra("bendingValueOffsetX",textView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY",textView.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", textView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", textView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", textView.getTextBgCornerRadius());
                sendBroadcast(intent);

                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(textView);
            } else if (selectedView instanceof StickerView) {

                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(1);

                StickerView stickerView = (StickerView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");

                intent.setPackage(getPackageName());
                intent.putExtra("align",stickerView.getSticker().getAlign());
                intent.putExtra("isBold",stickerView.getSticker().isBold());
                intent.putExtra("isUnderLine",stickerView.getSticker().isUnderLine());
                intent.putExtra("isDeleteLine",stickerView.getSticker().isDeleteLine());
                intent.putExtra("skewX",stickerView.getSticker().getSkewX());
                intent.putExtra("fontSize",stickerView.getSticker().getFontSize());
                intent.putExtra("letterSpacing",stickerView.getSticker().getLetterSpacing());
                intent.putExtra("spacingMult",stickerView.getSticker().getSpacingMult());
                intent.putExtra("shadowRadius",stickerView.getSticker().getShadowRadius());
                intent.putExtra("shadowX",stickerView.getSticker().getShadowX());
                intent.putExtra("shadowY",stickerView.getSticker().getShadowY());
                intent.putExtra("shadowColor",stickerView.getSticker().getShadowColor());
                intent.putExtra("strokeSize",stickerView.getSticker().getStrokeSize());
                intent.putExtra("strokeColor",stickerView.getSticker().getStrokeColor());
                intent.putExtra("bendingValue",stickerView.getSticker().getBendingValue());
                intent.putExtra("bendingValueOffsetX",stickerView.getSticker().getBendingOffsetX());
                intent.putExtra("bendingValueOffsetY",stickerView.getSticker().getBendingOffsetY());
                sendBroadcast(intent);

                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showStickerEditor(stickerView);
            }
        } catch (Exception e) {

        }
        scrollToShowView();
    }

    @Override
    public void onEffect() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Border Color");
        showFragment(borderColorFragment);
        borderColorFragment.resetPanelHeight();
        // Preselects the border color of a selected StickerView. For any other selection,
        // including none, the color list is cleared. The instanceof check is already false for
        // null.
        if (selectedView != null && selectedView instanceof StickerView) {
            borderColorFragment.selectColor(((StickerView) selectedView).getSticker().getBorderColor());
        } else {
            borderColorFragment.clearSelection();
        }
    }

    // Re-applies the stored mirror flags by selecting each mirrored sticker, then clears the selection
    public void applyMirrorStates() {
        // Runs after 400 ms, once the stickers are on the canvas.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allViews.size() > 0) {
                    int i;
                    for (i=0; i<allViews.size(); i++) {
                        if (allViews.get(i) instanceof StickerView) {
                            if (((StickerView) allViews.get(i)).getIsMirror()) {
                                // Each sticker is selected before it is mirrored because
                                // mirrorSticker and mirrorSticker2 act on the current selection. A
                                // sticker with both flags is selected and mirrored twice, once
                                // each way.
                                onHandlingViewSelected((StickerView) allViews.get(i));
                                mirrorSticker();
                            }
                            if (((StickerView) allViews.get(i)).getIsVerticalMirror()) {
                                onHandlingViewSelected((StickerView) allViews.get(i));
                                mirrorSticker2();
                            }
                        }
                    }
                    // This pass leaves nothing selected. When allViews holds no StickerView it
                    // never deselects.
                    for (i=0; i<allViews.size(); i++) {
                        if (allViews.get(i) instanceof StickerView) {
                            onHandlingViewSelected(null);
                        }
                    }
                }
            }
        }, 400);
    }

    /**
     * Shows the filter panel and then resizes it.
     */
    @Override
    public void onConfirm() {
        showFragment(editFilterPanel);
        editFilterPanel.resizeView();
    }

    /**
     * Opens the adjust panel at its default height with position 1 selected.
     */
    @Override
    public void onReset() {
        showFragment(adjustPanel);
        adjustPanel.applyDefaultHeight();
        adjustPanel.setPosition(1);
    }

    /**
     * Shows the angle rounded to whole degrees, with halves going to the even neighbour. For
     * example, 12.5 shows "12°", 13.5 shows "14°" and -0.4 shows "0°".
     */
    public void showRotationAngle(float f) {
        this.angleLabel.setVisibility(View.VISIBLE);


        this.angleLabel.setText(new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_EVEN) + "°");
    }

    /**
     * Holds the views of one grid item so they are looked up only once, when the holder is
     * created.
     */
    private class GridItemHolder extends RecyclerView.ViewHolder {
        public ImageView selected;

        public ImageView imageIcon;

        public TextView indexText;

        public FrameLayout imageLayout;

        public GridItemHolder(View itemView) {
            super(itemView);
            this.imageIcon = itemView.findViewById(ViewIds.item_icon);
            this.selected = itemView.findViewById(ViewIds.item_selected);
            this.indexText = itemView.findViewById(ViewIds.item_index);
            this.imageLayout = itemView.findViewById(ViewIds.item_layout);
        }
    }


}
