/*
 * Runs a story-frame editor screen on which pictures, text boxes and stickers are placed on
 * syveLorCard, rearranged and saved. New elements come from several places: the picture picker via
 * onActivityResult, the add-text and copy buttons, material-fragment callbacks such as
 * onBitmapsLoaded and onShapesParsed, and broadcasts that swap a shape's embedded picture. Each
 * new element is added both to the card and to elementViews and then passed to selectElement,
 * which makes it selectedView and turns handling off on every other element. The bottom panel
 * shows one fragment at a time through switchFragment, and the layer panel shows a reversed copy
 * of elementViews that can be dragged, locked or deleted. onCreate must bind the views before it
 * creates the fragments, and must create the fragments before registerReceivers, which registers a
 * receiver owned by shapeFragment.
 */
package com.bramerel.syvelor.storylibrary.activity;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telvivo.photolib.DimenIds;
import com.telvivo.photolib.DrawableIds;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.ColorPickerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.PickerTabFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.elder.utils.BitmapLoader;
import com.image.singleselector.ImageProductionActivity;
import com.lzy.okgo.model.Response;
import com.bramerel.syvelor.storylibrary.view.AbsorbColorView;
import com.bramerel.syvelor.storylibrary.view.DesignPictureView;
import com.bramerel.syvelor.storylibrary.view.EmergeButtonView;
import com.bramerel.syvelor.storylibrary.view.FrameTextView;
import com.bramerel.syvelor.storylibrary.view.SyveLorCard;
import com.bramerel.syvelor.storylibrary.view.StoryStickerView;
import app.picker.util.DisplayUtils;
import com.story.frame.design.StoryAnims;
import com.story.frame.design.StoryColors;
import com.story.frame.design.StoryLayouts;
import com.story.frame.design.StoryViewIds;
import app.resid.adapter.CollageItemAdapter;
import app.poster.fonteditor.FontEditorFragment;
import app.poster.fonteditor.TextInputFragment;
import app.syvelor.template.StoryTemplateIo;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Editor screen for a story frame. Pictures, text and stickers are children of syveLorCard, and
 * elementViews lists them in the same order. One of them at a time is selectedView, which the
 * toolbars, fragments and broadcasts below all act on.
 */
public class DesignSyveLorActivity extends AppCompatActivity implements View.OnClickListener,
        FrameTextView.OnFrameTextActionListener, DesignPictureView.DesignPictureActionListener,
        TextInputFragment.TextChangeListener, MaterialFragment.ElementCallback,
        StoryStickerView.StoryStickerActionListener, CollageEditFragment.EditListener,
        TransparencyFragment.TransparencyListener, ColorPickerFragment.ColorPickerListener {

    private SyveLorCard syveLorCard;
    /**
     * Holds the placed elements in the order they were added and reordered; bringElementForward
     * and sendElementBackward move an element in this list and in the card together, so the list
     * follows the card's stacking order.
     */
    private ArrayList<View> elementViews;
    /**
     * Rebuilt from elementViews each time the layer button is pressed and then reversed, so the
     * topmost element is row 0; the layer adapter's positions index into this list.
     */
    private ArrayList<View> layerViews;
    /**
     * The element that toolbars, fragments and broadcasts act on; selectElement(null) leaves it
     * null, and the layer panel also sets it directly.
     */
    private View selectedView;
    private ImageView deleteButton;
    private ImageView copyButton;
    private ImageView extraButton;
    private TextView rotationLabel;
    private Button pickPictureButton;
    private Button addDiyPictureButton;
    private Button addTextButton;
    private Button editTextButton;
    private Button materialButton;
    private Button backgroundColorButton;
    private ImageButton closePanelButton;
    private CollageEditFragment colorFragment;
    private View stickerToolbar;
    private TextInputFragment textInputFragment;
    private FontEditorFragment textStyleFragment;
    private MaterialFragment materialFragment;
    private TransparencyFragment shapeFragment;
    private PickerTabFragment effectFragment;
    /**
     * The single fragment shown in fragmentContainer; switchFragment hides it before showing the
     * next one, so it must always be one of the fragments added in initFragments.
     */
    private Fragment currentFragment;
    private View bottomPanel;
    private View textEditLayout;
    private View layerPanel;
    private View layerButton;
    private View closeLayerButton;
    private CollageItemAdapter layerAdapter;
    /**
     * True from onEditRequested until onTextChange or the back key closes the text input layer;
     * onKeyDown checks it.
     */
    private boolean isEditingText;
    /**
     * True while the layer panel is open, so the back key closes that panel before it finishes the
     * activity.
     */
    private boolean isLayerMode;
    /**
     * Set by whichever picture button started the picker (true for the DIY button) and passed to
     * setDIY on the picture created in onActivityResult and on picture copies.
     */
    private boolean isDiy;
    /**
     * Path of the default font given to new text boxes; it is set at once if the font file already
     * exists, otherwise only when the download in onCreate succeeds.
     */
    private String fontPath;
    private FrameLayout canvasContainer;
    public RelativeLayout absorbColorPanel;
    private ImageView absorbCancelButton;
    private ImageView absorbConfirmButton;
    public AbsorbColorView absorbColorView;
    /**
     * Save-dialog check box state; because it is a field, the choice stays in effect when the
     * dialog is opened again, and it is passed to StoryTemplateIo.saveFrame.
     */
    private boolean isOptionChecked = false;

    /**
     * Recolours the selected sticker and refreshes the colour fragment's swatches from the
     * sticker's updated list; when the selection is null or is not a sticker, the cast fails
     * inside the try and nothing changes.
     */
    @Override
    public void applyColor(int color) {
        try {
            ((StoryStickerView) selectedView).setColor(color);
            colorFragment.setColorValues(((StoryStickerView) selectedView).getColorIntList());
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs 100 ms after a non-shape sticker copy is added; selectedView still points at the source
     * then, so the copy takes the source's matrix before selectElement moves the selection onto
     * the copy.
     */
    private void selectCopiedSticker(StoryStickerView storyStickerView) {
        storyStickerView.applyMatrix(((StoryStickerView) selectedView)
                .getStickerMatrix());
        selectElement(storyStickerView);
    }

    /**
     * Same delayed step for shape copies made by the copy button: the matrix is read from the
     * still-selected source, then the copy becomes selectedView.
     */
    private void selectStickerAfterCopy(StoryStickerView storyStickerView) {
        storyStickerView.applyMatrix(((StoryStickerView) selectedView)
                .getStickerMatrix());
        selectElement(storyStickerView);
    }

    /**
     * Duplicates a shape sticker from the colour toolbar: the copy is built from the source's
     * bitmap paths, bitmaps and colour list, and any embedded picture is carried over with its
     * path, bitmap and matrix and then rendered in the not-moving state.
     */
    @Override
    public void onDuplicate() {
        if (((StoryStickerView) selectedView).isShape()) {
            StoryStickerView copiedSticker = new StoryStickerView(getApplicationContext(),
                    ((StoryStickerView) selectedView).getBitmapPathList(),
                    ((StoryStickerView) selectedView).getBitmapList(),
                    ((StoryStickerView) selectedView).getColorIntList());
            copiedSticker.setDesignSyveLorActivity(this);
            if (((StoryStickerView) selectedView).hasEmbedBitmap()) {
                copiedSticker.setEmbedBitmapPath(((StoryStickerView) selectedView).getEmbedBitmapPath());
                copiedSticker.setEmbedBitmap(((StoryStickerView) selectedView).getEmbedBitmap());
                copiedSticker.setEmbedMatrix(((StoryStickerView) selectedView).getEmbedMatrix());
                copiedSticker.renderEmbed(false);
            }
            copiedSticker.setOnStoryStickerActionListener(this);
            // The copy stays invisible until the delayed step has given it the source's matrix.
            copiedSticker.setVisibility(View.INVISIBLE);
            syveLorCard.addView(copiedSticker);
            elementViews.add(copiedSticker);
            // The default Handler posts on the main thread here; the 100 ms wait means
            // selectedView is still the source when selectDuplicatedSticker reads its matrix.
            new Handler().postDelayed(() -> selectDuplicatedSticker(copiedSticker), 100L);
        }
    }

    /**
     * Delayed step for onDuplicate: the copy takes the source's matrix while the source is still
     * selected, then selectElement selects the copy.
     */
    private void selectDuplicatedSticker(StoryStickerView storyStickerView) {
        storyStickerView.applyMatrix(((StoryStickerView) selectedView)
                .getStickerMatrix());
        selectElement(storyStickerView);
    }

    /**
     * Wired to the save button in onCreate; it only opens the save-options dialog.
     */
    private void onMoreClicked(View view) {
        showOptionsDialog();
    }

    /**
     * Called 100 ms after onEditRequested has committed the show transaction for the text input
     * fragment, so the keyboard is requested for an edit field that has already received focus.
     */
    private void showTextKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(textInputFragment.editText, 0);
    }

    /**
     * Makes view the selection and updates the tools for its type: pictures and text hide the
     * sticker toolbar, text also binds the font editor, and shape stickers show the toolbar with
     * their colours. A non-shape sticker leaves the toolbar as it was, and null hides it. The loop
     * then switches handling off on every other element; with null, that is every element.
     */
    private void selectElement(View view) {
        selectedView = view;
        if (view instanceof DesignPictureView) {
            ((DesignPictureView) view).setHandling(true);
            stickerToolbar.setVisibility(View.GONE);
        } else if (view instanceof FrameTextView) {
            ((FrameTextView) view).setHandling(true);
            stickerToolbar.setVisibility(View.GONE);
            textStyleFragment.bindTextView((FrameTextView) view);
        } else if (view instanceof StoryStickerView) {
            ((StoryStickerView) view).setHandling(true);
            if (((StoryStickerView) view).isShape()) {
                // The toggle in the colour toolbar is shown only when the shape holds an embedded
                // picture, which is what isMirrored acts on.
                colorFragment.setToggleVisible(((StoryStickerView) view).hasEmbedBitmap());
                colorFragment.setColorValues(((StoryStickerView) view).getColorIntList());
                stickerToolbar.setVisibility(View.VISIBLE);
                // The flip and confirm buttons of the shared colour fragment are hidden for shapes
                // on every selection.
                colorFragment.hideFlipButton();
                colorFragment.hideConfirmButton();
            }
        } else {
            stickerToolbar.setVisibility(View.GONE);
        }
        for (View elementView : elementViews) {
            if (elementView.equals(view)) {
                continue;
            }
            if (elementView instanceof DesignPictureView) {
                ((DesignPictureView) elementView).setHandling(false);
            } else if (elementView instanceof FrameTextView) {
                ((FrameTextView) elementView).setHandling(false);
            } else if (elementView instanceof StoryStickerView) {
                // Before a sticker with an embedded picture is deselected, it is re-rendered with
                // false, the same state that isMirrored and onMovingEmbedChanged switch.
                if (((StoryStickerView) elementView).hasEmbedBitmap()) {
                    StoryStickerView storyStickerView = (StoryStickerView) elementView;
                    storyStickerView.renderEmbed(false);
                }
                ((StoryStickerView) elementView).setHandling(false);
            }
        }
    }

    /**
     * Builds the save dialog: the check box toggles isOptionChecked and swaps its icon, and the
     * confirm text deselects every element, saves the card through StoryTemplateIo with the chosen
     * option, then closes the editor.
     */
    private void showOptionsDialog() {
        View dialogView = View.inflate(this, LayoutIds.dialogSaveOptions, null);
        ImageView checkBox = dialogView.findViewById(ViewIds.saveOptionCheck);
        TextView saveButton = dialogView.findViewById(ViewIds.saveOptionConfirm);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name; it is recoloured only if the dialog
        // actually contains it.
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOptionChecked) {
                    isOptionChecked = false;
                    checkBox.setImageResource(DrawableIds.ic_option_unchecked);
                } else {
                    isOptionChecked = true;
                    checkBox.setImageResource(DrawableIds.ic_option_checked);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clears handling on every element and empties the selection before the card is
                // handed to saveFrame.
                selectElement(null);
                SyveLorCard syveLorCard = DesignSyveLorActivity.this.syveLorCard;
                DesignSyveLorActivity activity = DesignSyveLorActivity.this;
                StoryTemplateIo.saveFrame(syveLorCard, activity, isOptionChecked);
                finish();
            }
        });
        // An exception from show is swallowed, and the sizing below still runs on the dialog's
        // window.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
        DisplayUtils.getScreenHeight(this);
        DisplayUtils.getScreenWidth(this);
        // Window attributes are set after show; the width is 330 dp converted to pixels, which is
        // 990 px at a density of 3.0, and the height follows the content.
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = Math.round(DisplayUtils.dpToPx(this, 330.0F));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Hides currentFragment and shows targetFragment in one transaction, then records the target
     * and opens the bottom panel; the commit runs later, but currentFragment is updated at once,
     * so the next switch hides the right fragment.
     */
    private void switchFragment(Fragment targetFragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(currentFragment)
                .show(targetFragment)
                .commit();
        currentFragment = targetFragment;
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a picture inside the selected sticker: the file is decoded, rotated upright from its
     * EXIF orientation, and stored as the embedded bitmap with its path. The sticker is then
     * re-selected so the toolbar toggle appears, and the panel is closed. If the selection is not
     * a sticker or decoding returns null, nothing changes.
     */
    private void replacePictureFromPath(String path) {
        if (selectedView instanceof StoryStickerView) {
            Bitmap newBitmap = BitmapLoader.loadBitmap(this, path);
            int rotation = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three rotation tags change the angle; normal, mirrored and transposed
                // orientations all keep 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            if (newBitmap != null) {
                // Applies the rotation with filtering; for example, a 4000 x 3000 image tagged
                // ROTATE_90 becomes 3000 x 4000.
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(),
                        matrix, true);
                ((StoryStickerView) selectedView).setEmbedBitmapPath(path);
                ((StoryStickerView) selectedView).setEmbedBitmap(newBitmap);
                // Re-selecting refreshes the colour toolbar, so its embed toggle becomes visible
                // now that the shape holds a bitmap.
                selectElement(selectedView);
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the actions registered in registerReceivers. The three picture actions all feed a
     * non-empty path to replacePictureFromPath; the colour-absorb action opens the eyedropper over
     * a snapshot of the canvas; the thumbnail action reloads the material categories.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("receiver_change_picture".equals(action)) {
                    String path = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) { replacePictureFromPath(path); }
                } else if ("receiver_change_pixabay_picture".equals(action)) {
                    String path = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) { replacePictureFromPath(path); }
                } else if ("RECEIVER_CHANGE_NET_PHOTO".equals(action)) {
                    String path = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) { replacePictureFromPath(path); }
                } else if ("change_absorbColor".equals(action)) {
                    // Closes the bottom panel by running the close button's click handler.
                    closePanelButton.performClick();
                    absorbColorPanel.setVisibility(View.VISIBLE);
                    // The eyedropper samples this bitmap of canvasContainer, taken when the
                    // broadcast arrives, so later edits are not visible to it until the next
                    // absorb request.
                    Bitmap cardImage = BitmapUtil.viewToBitmap(canvasContainer);
                    absorbColorView.setAbsorbBitmap(cardImage);
                    absorbColorView.setVisibility(View.VISIBLE);
                } else if ("update_element_thumb".equals(action)) {
                    // Thumbnails are read from a thumbnail folder inside the app-specific external
                    // MaterialResource directory.
                    File rootDir = new File(getExternalFilesDir("MaterialResource")
                            .getAbsolutePath() + File.separator + "thumbnail" + File.separator);
                    if (materialFragment != null) {
                        materialFragment.refreshCategories(rootDir);
                    }
                }
            }
        }
    };

    /**
     * Registers changeReceiver for editor actions and the transparency fragment's receiver for the
     * action that onColorChanged broadcasts; shapeFragment must already exist, which is why
     * onCreate calls this after initFragments.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_change_picture");
        filter.addAction("receiver_change_pixabay_picture");
        filter.addAction("RECEIVER_CHANGE_NET_PHOTO");
        filter.addAction("change_absorbColor");
        filter.addAction("update_element_thumb");
        // This action is the one onColorChanged sends, carrying the selected sticker's alpha to
        // shapeFragment.progressReceiver.
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
        // 4: the receivers are not exported; the flags overload exists from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(changeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shapeFragment.progressReceiver, progressFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changeReceiver, filter);
            registerReceiver(shapeFragment.progressReceiver, progressFilter);
        }
    }

    /**
     * Creates each panel once: the text input fragment goes into its own container and the other
     * four share fragmentContainer. Only the font editor starts visible, and currentFragment is
     * set to match it so that switchFragment hides the right one first.
     */
    private void initFragments() {
        textInputFragment = new TextInputFragment();
        textInputFragment.setOnChangeTextListener(this);
        textStyleFragment = new FontEditorFragment();
        materialFragment = new MaterialFragment();
        materialFragment.setListener(this);
        shapeFragment = new TransparencyFragment();
        // The transparency fragment reports to this activity both as a shape listener and as a
        // colour listener, through onProgress, selectColor and related callbacks.
        shapeFragment.setShapeOnClickListener(this);
        shapeFragment.setColorListener(this);
        effectFragment = new PickerTabFragment();
        getSupportFragmentManager().beginTransaction()
                .add(StoryViewIds.textInputContainer, textInputFragment)
                .add(StoryViewIds.fragmentContainer, textStyleFragment)
                .add(StoryViewIds.fragmentContainer, materialFragment)
                .add(StoryViewIds.fragmentContainer, shapeFragment)
                .add(StoryViewIds.fragmentContainer, effectFragment)
                .hide(textInputFragment)
                .hide(materialFragment)
                .hide(shapeFragment)
                .hide(effectFragment)
                .show(textStyleFragment)
                .commit();
        currentFragment = textStyleFragment;
    }

    /**
     * The colour fragment lives in its own container, the view that stickerToolbar refers to, so
     * it is shown and hidden with that view rather than through switchFragment.
     */
    private void initColorFragment() {
        colorFragment = new CollageEditFragment();
        colorFragment.setMirror(true);
        colorFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(StoryViewIds.colorEditContainer, colorFragment)
                .commit();
    }

    /**
     * Finds the panels and buttons and attaches their listeners, and sets up the layer list with
     * drag support; it uses syveLorCard, so onCreate must assign the card first.
     */
    private void bindViews() {
        stickerToolbar = findViewById(StoryViewIds.colorEditContainer);
        textEditLayout = findViewById(StoryViewIds.textInputContainer);
        // Sizes the text input layer to the window's visible frame on every layout, so that when
        // the keyboard shrinks the frame the layer fits above it; for example, a frame with top 80
        // and bottom 1400 gives a height of 1320.
        syveLorCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect screenRect = new Rect();
                syveLorCard.getRootView().getWindowVisibleDisplayFrame(screenRect);
                // Set only when the height changes: new params ask for another layout pass, which
                // would call this again.
                if (textEditLayout.getLayoutParams().height != screenRect.bottom - screenRect.top) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenRect.bottom - screenRect.top);
                    textEditLayout.setLayoutParams(layoutParams);
                }
            }
        });
        bottomPanel = findViewById(StoryViewIds.bottomPanel);
        layerButton = findViewById(StoryViewIds.layerButton);
        layerButton.setOnClickListener(this);
        closeLayerButton = findViewById(StoryViewIds.closeLayerButton);
        closeLayerButton.setOnClickListener(this);
        RecyclerView layerRecyclerView = findViewById(StoryViewIds.layerList);
        layerPanel = findViewById(StoryViewIds.layerPanel);
        layerPanel.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layerRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given layerViews; onClick rebuilds that list and then calls
        // notifyDataSetChanged before the panel opens.
        layerAdapter = new CollageItemAdapter(LayoutIds.itemLayer, layerViews, -1);
        // Moves the selected element in the card's z-order to follow the dragged layer row
        com.chad.library.adapter.base.listener.OnItemDragListener dragListener = new com.chad.library.adapter.base.listener.OnItemDragListener() {
            // The row at which the current drag began; it is compared with the drop row in
            // onItemDragEnd.
            private int dragStartPosition;

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                // Rows are listed topmost first, so a drop at a smaller position means moving up
                // the stack. Starting at row 3 and dropping at row 1 gives diff 2 and
                // bringElementForward(2); a drop on the same row gives diff 0, which re-inserts
                // the element where it was.
                int diff = Math.abs(position - dragStartPosition);
                boolean isMovingUp = position - dragStartPosition <= 0;
                if (isMovingUp) {
                    bringElementForward(diff);
                } else {
                    sendElementBackward(diff);
                }
                layerAdapter.setSelectedPosition(position);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int dragPos, RecyclerView.ViewHolder targetHolder, int targetPos) { }

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                // Sets selectedView to the dragged row's element, because the reorder methods
                // called at drag end move selectedView.
                dragStartPosition = position;
                selectedView = layerViews.get(position);
                View itemView = ((com.chad.library.adapter.base.BaseViewHolder) viewHolder)
                        .getView(ViewIds.layerItemContent);
                itemView.setBackgroundResource(DrawableIds.layerItemDragBackground);
            }
        };
        layerAdapter.setOnItemDragListener(dragListener);
        com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback dragCallback = new com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback(layerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(layerRecyclerView);
        layerAdapter.enableDragItem(itemTouchHelper, ViewIds.layerItemContent, true);
        layerRecyclerView.setAdapter(layerAdapter);
        ((SimpleItemAnimator) layerRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Rows can be dragged but not swiped.
        layerAdapter.disableSwipeItem();
        layerAdapter.setOnItemChildClickListener((adapter, view, position) -> onLayerItemChildClick(adapter, view, position));
        backgroundColorButton = findViewById(StoryViewIds.backgroundColorButton);
        backgroundColorButton.setOnClickListener(this);
        pickPictureButton = findViewById(StoryViewIds.pickPictureButton);
        pickPictureButton.setOnClickListener(this);
        addDiyPictureButton = findViewById(StoryViewIds.addDiyPictureButton);
        addDiyPictureButton.setOnClickListener(this);
        addTextButton = findViewById(StoryViewIds.addTextButton);
        addTextButton.setOnClickListener(this);
        editTextButton = findViewById(StoryViewIds.editTextButton);
        editTextButton.setOnClickListener(this);
        materialButton = findViewById(StoryViewIds.materialButton);
        materialButton.setOnClickListener(this);
        closePanelButton = findViewById(StoryViewIds.closePanelButton);
        closePanelButton.setOnClickListener(this);
        canvasContainer = findViewById(StoryViewIds.canvasContainer);
        absorbColorPanel = findViewById(StoryViewIds.absorbColorPanel);
        absorbCancelButton = findViewById(StoryViewIds.absorbCancelButton);
        absorbConfirmButton = findViewById(StoryViewIds.absorbConfirmButton);
        absorbColorView = findViewById(StoryViewIds.absorbColorView);
        absorbCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                absorbColorView.setVisibility(View.GONE);
                absorbColorPanel.setVisibility(View.GONE);
            }
        });
        // Passes the sampled colour to the font editor fragment, and closes the eyedropper whether
        // or not that call throws.
        absorbConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = absorbColorView.getColor();
                try {
                    textStyleFragment.onColorPicked(color);
                } catch (Exception ignored) { }
                absorbColorView.setVisibility(View.GONE);
                absorbColorPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles the three row controls. The row body selects an element only if it is enabled,
     * meaning unlocked. Delete removes the element from the card and from elementViews and clears
     * the selection. Lock toggles the enabled flag, and also the locked flag for pictures and
     * text. Both select and delete close the panel, and the next open rebuilds layerViews from
     * elementViews.
     */
    private void onLayerItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == ViewIds.layerItemContent) {
            selectedView = layerViews.get(position);
            boolean isEnabled = selectedView.isEnabled();
            if (isEnabled) {
                layerAdapter.setSelectedPosition(position);
                selectElement(selectedView);
                layerPanel.setVisibility(View.GONE);
            }
        } else if (view.getId() == ViewIds.layerItemDelete) {
            layerAdapter.setSelectedPosition(position);
            View targetView = layerViews.get(position);
            syveLorCard.removeView(targetView);
            elementViews.remove(targetView);
            selectElement(null);
            layerPanel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.layerItemLock) {
            selectedView = layerViews.get(position);
            // Enabled means unlocked: locking disables the view, and pictures and text are also
            // marked locked; stickers only change the enabled flag.
            if (selectedView.isEnabled()) {
                layerAdapter.refresh();
                selectedView.setEnabled(false);
                if (selectedView instanceof DesignPictureView) {
                    ((DesignPictureView) selectedView).setLocked(true);
                } else if (selectedView instanceof FrameTextView) {
                    ((FrameTextView) selectedView).setLocked(true);
                }
            } else {
                layerAdapter.refresh();
                selectedView.setEnabled(true);
                if (selectedView instanceof DesignPictureView) {
                    ((DesignPictureView) selectedView).setLocked(false);
                } else if (selectedView instanceof FrameTextView) {
                    ((FrameTextView) selectedView).setLocked(false);
                }
            }
        }
    }

    /**
     * The transparency fragment's slider value is passed straight to the selected sticker's
     * setAlpha; other selections ignore it.
     */
    @Override
    public void onProgress(int progress) {
        if (selectedView instanceof StoryStickerView) {
            StoryStickerView stickerView = (StoryStickerView) selectedView;
            stickerView.setAlpha(progress);
        }
    }

    /**
     * For a shape sticker, flips whether the embedded picture is being moved, re-renders it in
     * that state and returns the new state; any other selection returns false and nothing changes.
     */
    @Override
    public boolean isMirrored() {
        if (selectedView instanceof StoryStickerView) {
            StoryStickerView stickerView = (StoryStickerView) selectedView;
            if (stickerView.isShape()) {
                boolean isMovingEmbed = !((StoryStickerView) selectedView).isMovingEmbed();
                ((StoryStickerView) selectedView).setMovingEmbed(isMovingEmbed);
                ((StoryStickerView) selectedView).renderEmbed(isMovingEmbed);
                return isMovingEmbed;
            }
        }
        return false;
    }

    /**
     * Turns parsed shape items into a single sticker image. The union of all clip-path bounds
     * sizes a bitmap, each path is drawn into it, and the result is saved as a PNG beside
     * outputPath. The image then either replaces the selected sticker's data or becomes a new
     * sticker.
     */
    @Override
    public void onShapesParsed(ArrayList<CollageItemBean> shapeItems, ArrayList<String> colorNames,
                               ArrayList<String> gradientNames, String outputPath, boolean isVector,
                               boolean isSvg) {
        ArrayList<Integer> defaultColorList = new ArrayList<>();
        defaultColorList.add(Color.TRANSPARENT);
        RectF bounds = new RectF();
        float left = -1;
        float top = -1;
        float right = -1;
        float bottom = -1;
        for (CollageItemBean shapeItem : shapeItems) {
            Path clipPath = shapeItem.getClipPath();
            bounds.setEmpty();
            clipPath.computeBounds(bounds, true);
            // -1 marks a side that has not been set yet. For example, bounds (10,20,110,70) and
            // (50,0,150,60) give the union (10,0,150,70), which the next steps turn into a 140 x
            // 70 bitmap.
            if (left == -1) {
                left = bounds.left;
            } else {
                left = Math.min(left, bounds.left);
            }
            if (right == -1) {
                right = bounds.right;
            } else {
                right = Math.max(right, bounds.right);
            }
            if (top == -1) {
                top = bounds.top;
            } else {
                top = Math.min(top, bounds.top);
            }
            if (bottom == -1) {
                bottom = bounds.bottom;
            } else {
                bottom = Math.max(bottom, bounds.bottom);
            }
        }
        bounds.set(left, top, right, bottom);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Bitmap previewBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(previewBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
        canvas.save();
        // Shifts the drawing so the union's top-left corner lands at the bitmap's origin; with the
        // example above, paths are moved by (-10, 0).
        canvas.translate(-bounds.left, -bounds.top);
        for (CollageItemBean shapeItem : shapeItems) {
            // Selected items are drawn as a 1 px outline in a fixed colour, and the others are
            // filled with the colour value returned by getLayer.
            if (shapeItem.isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF1B1C1E);
                paint.setStrokeWidth(1);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shapeItem.getLayer());
            }
            canvas.drawPath(shapeItem.getClipPath(), paint);
        }
        canvas.restore();
        String baseDir = FileUtil.getDirName(outputPath);
        String baseName = FileUtil.getBaseName(outputPath);
        // The PNG uses outputPath's directory and base name with a .png extension, so an earlier
        // preview at the same path is overwritten.
        String pngPath = baseDir + baseName + ".png";
        BitmapUtil.saveBitmap(previewBitmap, pngPath, Bitmap.CompressFormat.PNG);
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(pngPath);
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(previewBitmap);
        if (selectedView instanceof StoryStickerView) {
            StoryStickerView stickerView = (StoryStickerView) selectedView;
            ArrayList<Integer> colorList;
            // The sticker keeps its current colours only when their count equals the number of
            // parsed colour names; otherwise it falls back to a single transparent entry.
            if (colorNames.size() == stickerView.getColorIntList().size()) {
                colorList = new ArrayList<>(stickerView.getColorIntList());
            } else {
                colorList = defaultColorList;
            }
            stickerView.setStickerData(pathList, bitmapList, colorList);
            // stickerView and selectedView are the same object here, so the sticker's own embedded
            // path, bitmap and matrix are re-applied after setStickerData and then rendered in the
            // not-moving state.
            if (((StoryStickerView) selectedView).hasEmbedBitmap()) {
                Matrix matrix = ((StoryStickerView) selectedView).getEmbedMatrix();
                stickerView
                        .setEmbedBitmapPath(((StoryStickerView) selectedView).getEmbedBitmapPath());
                stickerView
                        .setEmbedBitmap(((StoryStickerView) selectedView).getEmbedBitmap());
                stickerView
                        .setEmbedMatrix(matrix);
                stickerView
                        .renderEmbed(false);
            }
            selectElement(stickerView);
            bottomPanel.setVisibility(View.GONE);
            return;
        }
        // With no sticker selected, the preview becomes a new sticker on top of the card, using a
        // single transparent colour entry.
        StoryStickerView newStickerView = new StoryStickerView(this, pathList, bitmapList, defaultColorList);
        newStickerView.setDesignSyveLorActivity(this);
        newStickerView.setOnStoryStickerActionListener(this);
        syveLorCard.addView(newStickerView);
        elementViews.add(newStickerView);
        selectElement(newStickerView);
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * The colour toolbar's flip callback opens the effect fragment in the bottom panel.
     */
    @Override
    public void onFlipHorizontal() {
        switchFragment(effectFragment);
    }

    /**
     * Moves selectedView down the stack by steps: it is removed and re-inserted steps places lower
     * in both the card and elementViews, using each one's own index. For example, card index 4
     * with steps 2 ends at 2. Nothing happens when no element is selected.
     */
    public void sendElementBackward(int steps) {
        if (selectedView != null) {
            int index = syveLorCard.indexOfChild(selectedView);
            int elementIndex = elementViews.indexOf(selectedView);
            syveLorCard.removeView(selectedView);
            elementViews.remove(selectedView);
            syveLorCard.addView(selectedView, index - steps);
            elementViews.add(elementIndex - steps, selectedView);
        }
    }

    /**
     * Moves selectedView up by steps in the card and in elementViews. Index 1 with steps 2 is
     * removed, which shortens the list, and re-inserted at 3, so two elements that were above it
     * are now below it.
     */
    public void bringElementForward(int steps) {
        if (selectedView != null) {
            int index = syveLorCard.indexOfChild(selectedView);
            int elementIndex = elementViews.indexOf(selectedView);
            syveLorCard.removeView(selectedView);
            elementViews.remove(selectedView);
            syveLorCard.addView(selectedView, index + steps);
            elementViews.add(elementIndex + steps, selectedView);
        }
    }

    /**
     * Keeps the colour fragment's toggle in step with the sticker's moving-embed state.
     */
    @Override
    public void onMovingEmbedChanged(boolean isMovingEmbed) {
        colorFragment.updateMirrorState(isMovingEmbed);
    }

    /**
     * Rounds the angle to a whole number with half-even rounding and appends a degree sign, so
     * 12.7 shows as 13°, 44.5 as 44° and 45.5 as 46°.
     */
    public void showRotationAngle(float angle) {
        if (rotationLabel != null) {
            rotationLabel.setVisibility(View.VISIBLE);
            rotationLabel.setText(new BigDecimal(angle)
                    .setScale(0, RoundingMode.HALF_EVEN) + "°");
        }
    }

    /**
     * Applies bitmaps loaded by the material fragment. A selected sticker gets the new images and
     * keeps its own colours when the colour count matches, and its embedded picture is
     * re-rendered. Otherwise a new sticker is added on top and the panel closes. Only the
     * new-sticker branch hides the bottom panel.
     */
    @Override
    public void onBitmapsLoaded(ArrayList<String> paths, ArrayList<Bitmap> bitmaps,
                                ArrayList<Integer> colors, boolean hasVector, boolean hasRaster) {
        if (selectedView instanceof StoryStickerView) {
            StoryStickerView stickerView = (StoryStickerView) selectedView;
            ArrayList<Integer> colorList;
            if (colors.size() == stickerView.getColorIntList().size()) {
                colorList = new ArrayList<>(stickerView.getColorIntList());
            } else {
                colorList = colors;
            }
            stickerView.setStickerData(paths, bitmaps, colorList);
            if (((StoryStickerView) selectedView).hasEmbedBitmap()) {
                Matrix matrix = ((StoryStickerView) selectedView).getEmbedMatrix();
                stickerView.setEmbedBitmapPath(
                        ((StoryStickerView) selectedView).getEmbedBitmapPath());
                stickerView.setEmbedBitmap(
                        ((StoryStickerView) selectedView).getEmbedBitmap());
                stickerView.setEmbedMatrix(matrix);
                stickerView.renderEmbed(false);
            }
            selectElement(stickerView);
        } else {
            StoryStickerView newStickerView = new StoryStickerView(this, paths, bitmaps, colors);
            newStickerView.setDesignSyveLorActivity(this);
            newStickerView.setOnStoryStickerActionListener(this);
            syveLorCard.addView(newStickerView);
            elementViews.add(newStickerView);
            selectElement(newStickerView);
            bottomPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPictureTouchUp(DesignPictureView pictureView) {
        selectElement(pictureView);
    }

    /**
     * Returns the first entry of the selected sticker's colour list, or white when the sticker has
     * no list.
     */
    @Override
    public int getSelectedColor() {
        if (((StoryStickerView) selectedView).getColorIntList() != null) {
            return ((StoryStickerView) selectedView).getColorIntList().get(0);
        }
        return Color.WHITE;
    }

    /**
     * Writes the typed text into the selected text box and closes the input layer, the keyboard
     * and the input fragment, the same steps the back key takes while isEditingText is set.
     */
    @Override
    public void onTextChange(String text) {
        ((FrameTextView) selectedView).setContent(text);
        isEditingText = false;
        textEditLayout.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(syveLorCard.getWindowToken(), 0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(textInputFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onStickerActivated(StoryStickerView view) {
        selectElement(view);
    }

    /**
     * Confirming in the colour toolbar clears the selection and turns handling off on every
     * element.
     */
    @Override
    public void onConfirm() {
        selectElement(null);
    }

    /**
     * Removes the selected element from both the card and elementViews.
     */
    @Override
    public void onDelete() {
        syveLorCard.removeView(selectedView);
        elementViews.remove(selectedView);
    }

    /**
     * Recolours the selected sticker and refreshes the toolbar swatches; unlike applyColor, it
     * checks the type first and does nothing for other selections.
     */
    @Override
    public void selectColor(int color) {
        if (selectedView instanceof StoryStickerView) {
            ((StoryStickerView) selectedView).setColor(color);
            colorFragment.setColorValues(((StoryStickerView) selectedView).getColorIntList());
        }
    }

    /**
     * Tapping a swatch on a shape opens the transparency panel with that colour and records the
     * swatch index on the sticker, narrowed to a byte. It then broadcasts the sticker's current
     * alpha, restricted to this app's package, so the unexported receiver registered for
     * shapeFragment can show it.
     */
    @Override
    public void onColorChanged(int colorPos, int color) {
        if (!(selectedView instanceof StoryStickerView) || !((StoryStickerView) selectedView).isShape()) {
            return;
        }
        switchFragment(shapeFragment);
        shapeFragment.setColor(color);
        ((StoryStickerView) selectedView).setColorIntChosenPos((byte) colorPos);
        bottomPanel.setVisibility(View.VISIBLE);
        Intent intent = new Intent("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
        intent.setPackage(getPackageName());
        intent.putExtra("transparencyProgress", ((StoryStickerView) selectedView).getStickerAlpha());
        sendBroadcast(intent);
    }

    /**
     * Opens the material fragment so the selected element's content can be chosen again.
     */
    @Override
    public void onReplace() {
        switchFragment(materialFragment);
    }

    /**
     * Opens the input layer for the selected text box: the current text is copied in, the fragment
     * is shown, the field is focused with all text selected, and the keyboard is requested 100 ms
     * later through the card's message queue.
     */
    @Override
    public void onEditRequested() {
        isEditingText = true;
        textInputFragment.setText(((FrameTextView) selectedView).getContent());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(textInputFragment);
        fragmentTransaction.commit();
        textEditLayout.setVisibility(View.VISIBLE);
        textInputFragment.editText.requestFocus();
        textInputFragment.editText.selectAll();
        syveLorCard.postDelayed(() -> showTextKeyboard(), 100L);
    }

    /**
     * Request code 0 is what both picture buttons use; the returned path becomes a new picture
     * element on top of the card, flagged with the isDiy value set by the button that was pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            DesignPictureView pictureView = new DesignPictureView(this, path);
            pictureView.setDesignSyveLorActivity(this);
            pictureView.setOnDesignPictureActionListener(this);
            pictureView.setDIY(isDiy);
            pictureView.setHandling(true);
            syveLorCard.addView(pictureView);
            elementViews.add(pictureView);
            selectElement(pictureView);
        }
    }

    /**
     * Dispatches every button this activity listens to by comparing the clicked view with the
     * stored fields.
     */
    @Override
    public void onClick(View v) {
        // Builds the layer list topmost first. With elementViews [A, B, C], where C is on top, the
        // rows are [C, B, A]; the highlighted row is the selection's index, or -1 if nothing is
        // selected.
        if (v == layerButton) {
            isLayerMode = true;
            layerViews.clear();
            layerViews.addAll(elementViews);
            Collections.reverse(layerViews);
            layerAdapter.notifyDataSetChanged();
            layerPanel.setVisibility(View.VISIBLE);
            layerAdapter.setSelectedPosition(layerViews.indexOf(selectedView));
        } else if (v == closeLayerButton) {
            isLayerMode = false;
            layerPanel.setVisibility(View.GONE);
        } else if (v == deleteButton) {
            // Only the three element types are removed; with any other selection, targetView stays
            // null.
            View targetView = null;
            if (selectedView instanceof FrameTextView
                    || selectedView instanceof DesignPictureView
                    || selectedView instanceof StoryStickerView) {
                targetView = selectedView;
            }
            syveLorCard.removeView(targetView);
            elementViews.remove(targetView);
            selectElement(null);
        } else if (v == copyButton) {
            // Copies the selected element according to its type: a picture is rebuilt from its
            // resource path, a shape sticker from its bitmaps and colours, another sticker from
            // its sticker path, and a text box from every style value.
            if (selectedView instanceof DesignPictureView) {
                String path = ((DesignPictureView) selectedView).getResourcePath();
                DesignPictureView pictureView = new DesignPictureView(this, path);
                pictureView.setDesignSyveLorActivity(this);
                pictureView.setOnDesignPictureActionListener(this);
                pictureView.setDIY(isDiy);
                pictureView.setHandling(true);
                syveLorCard.addView(pictureView);
                elementViews.add(pictureView);
                selectElement(pictureView);
            } else if (selectedView instanceof StoryStickerView) {
                if (((StoryStickerView) selectedView).isShape()) {
                    StoryStickerView copiedSticker = new StoryStickerView(this,
                            ((StoryStickerView) selectedView).getBitmapPathList(),
                            ((StoryStickerView) selectedView).getBitmapList(),
                            ((StoryStickerView) selectedView).getColorIntList());
                    copiedSticker.setDesignSyveLorActivity(this);
                    if (((StoryStickerView) selectedView).hasEmbedBitmap()) {
                        copiedSticker.setEmbedBitmapPath(
                                ((StoryStickerView) selectedView).getEmbedBitmapPath());
                        copiedSticker.setEmbedBitmap(
                                ((StoryStickerView) selectedView).getEmbedBitmap());
                        copiedSticker.setEmbedMatrix(
                                ((StoryStickerView) selectedView).getEmbedMatrix());
                        copiedSticker.renderEmbed(false);
                    }
                    copiedSticker.setOnStoryStickerActionListener(this);
                    copiedSticker.setVisibility(View.INVISIBLE);
                    syveLorCard.addView(copiedSticker);
                    elementViews.add(copiedSticker);
                    new Handler().postDelayed(() -> selectStickerAfterCopy(copiedSticker), 100L);
                    return;
                }
                // A non-shape sticker is recreated from its single sticker path and placed 100 ms
                // later, using the source's matrix.
                StoryStickerView copiedSticker = new StoryStickerView(this,
                        ((StoryStickerView) selectedView).getStickerPath());
                copiedSticker.setDesignSyveLorActivity(this);
                copiedSticker.setOnStoryStickerActionListener(this);
                copiedSticker.setVisibility(View.INVISIBLE);
                syveLorCard.addView(copiedSticker);
                elementViews.add(copiedSticker);
                new Handler().postDelayed(() -> selectCopiedSticker(copiedSticker), 100L);
            } else if (selectedView instanceof FrameTextView) {
                FrameTextView sourceView = (FrameTextView) selectedView;
                // Every coordinate in the source's corner points is increased by 10 dp in pixels,
                // so the copy is offset from the original instead of covering it exactly.
                float[] corners = new float[10];
                for (int i = 0; i < sourceView.getCornerPoints().length; i++) {
                    corners[i] = sourceView.getCornerPoints()[i]
                            + DensityUtil.dpToPx(10.0F);
                }
                FrameTextView copiedText = createTextElement(
                        sourceView.getContent(),
                        sourceView.getTextSize(),
                        sourceView.getLetterSpacing(),
                        sourceView.getFontColor(),
                        sourceView.isBold(),
                        sourceView.isUnderLine(),
                        sourceView.isDeleteLine(),
                        sourceView.getFontPath(),
                        sourceView.getSkewX(),
                        sourceView.getAlignment(),
                        sourceView.getSpacingMult(),
                        corners,
                        sourceView.getShadowRadius(),
                        sourceView.getShadowX(),
                        sourceView.getShadowY(),
                        sourceView.getShadowColor(),
                        sourceView.getStrokeSize(),
                        sourceView.getStrokeColor(),
                        sourceView.getBlurSize(),
                        sourceView.getBlurColor(),
                        sourceView.getStartGradientColor(),
                        sourceView.getEndGradientColor(),
                        sourceView.getTransparency(),
                        sourceView.getBubbleId(),
                        sourceView.getBubbleShowLeft(),
                        sourceView.getBubbleShowTop(),
                        sourceView.getBubbleShowWidth(),
                        sourceView.getStrokeStylePosition(),
                        sourceView.getArtStylePosition(),
                        sourceView.getBubbleStylePosition());
                // createTextElement has already added the copy to the card and to elementViews;
                // this call only selects it.
                selectElement(copiedText);
            }
        } else if (v == extraButton) {
            // this button has no action here
        } else if (v == backgroundColorButton) {
            // Opens a dialog in which a hex colour is typed without the leading # and applied to
            // the card background.
            isDiy = false;
            View dialogView = View.inflate(this, StoryLayouts.dialogBackgroundColor, null);
            final EditText colorInput = dialogView.findViewById(StoryViewIds.colorInput);
            final TextView cancelButton = dialogView.findViewById(StoryViewIds.colorCancelButton);
            final TextView confirmButton = dialogView.findViewById(StoryViewIds.colorConfirmButton);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // The # is added here, so typing FF0000 gives #FF0000; Color.parseColor
                        // accepts six or eight hex digits, and any other input throws, which the
                        // catch turns into an unchanged background after the dialog is gone.
                        String colorText = "#" + colorInput.getText().toString();
                        int color = Color.parseColor(colorText);
                        syveLorCard.setBackgroundColor(color);
                    } catch (Exception ignored) { }
                }
            });
            try {
                dialog.show();
                android.view.WindowManager.LayoutParams layoutParams =
                        dialog.getWindow().getAttributes();
                // Same sizing as the save dialog: 330 dp wide, the height following the content,
                // centred vertically.
                layoutParams.width = Math.round(DensityUtil.dpToPx(330.0F));
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setAttributes(layoutParams);
            } catch (Exception ignored) { }
        } else if (v == pickPictureButton) {
            isDiy = false;
            // Two boolean preferences are written before the picker starts; the result comes back
            // to onActivityResult under request code 0.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("select_picture_path", true)
                    .putBoolean("from_homepage_edit", true)
                    .apply();
            Intent intent = new Intent(this, ImageProductionActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(StoryAnims.activityEnter, 0);
        } else if (v == addDiyPictureButton) {
            // Same flow as the plain picture button, but isDiy is set to true, so the returned
            // picture is created with setDIY(true).
            isDiy = true;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("select_picture_path", true)
                    .putBoolean("from_homepage_edit", true)
                    .apply();
            Intent intent = new Intent(this, ImageProductionActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(StoryAnims.activityEnter, 0);
        } else if (v == addTextButton) {
            // A new text box uses the default size dimension, black, the current fontPath, centre
            // alignment and the card's measured size, and is placed on top of the card and
            // selected.
            FrameTextView textView = new FrameTextView(this);
            textView.setDesignSyveLorActivity(this);
            textView.setTextStyle(getResources().getDimension(DimenIds.textSizeDefault),
                    0.0F, Color.parseColor("#000000"), false, fontPath,
                    -0.0F, Layout.Alignment.ALIGN_CENTER, 1.0F, syveLorCard.getMeasuredWidth(),
                    syveLorCard.getMeasuredHeight());
            textView.setOnFrameTextActionListener(this);
            textView.setHandling(true);
            syveLorCard.addView(textView);
            elementViews.add(textView);
            selectElement(textView);
        } else if (v == editTextButton) {
            // Opens the font editor and, for a selected text box, binds it, fills the editor from
            // it and starts text editing through the fragment.
            switchFragment(textStyleFragment);
            if (selectedView instanceof FrameTextView) {
                textStyleFragment.bindTextView((FrameTextView) selectedView);
                textStyleFragment.fillTextEditFromSelection();
                textStyleFragment.triggerTextEditClick();
            }
        } else if (v == materialButton) {
            switchFragment(materialFragment);
        } else if (v == closePanelButton) {
            // Only hides the panel; the current fragment stays shown inside it, so reopening the
            // panel shows it again.
            bottomPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (bundle != null) {
            // Removed before super.onCreate so saved fragment state is not restored: the panels
            // are created afresh on every creation, as in SyveLorActivity.
            bundle.remove("android:support:fragments");
        }
        super.onCreate(bundle);
        setContentView(StoryLayouts.activityDesignSyveLor);
        // From API 23 the status bar takes the theme colour; older versions hide it with the
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            int statusBarId = StoryColors.statusBar;
            window.setStatusBarColor(getResources().getColor(statusBarId));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The default font is used from the app's external fonts folder if it is already there;
        // otherwise it is downloaded into that folder with OkGo, and fontPath is set only when the
        // download succeeds.
        String fontFilePath = getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
        if (FileUtil.exists(fontFilePath)) {
            fontPath = getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
        } else {
            String fontUrl = "https://cdn.example/posterMake/fonts/Roboto-Regular.ttf";
            String fontDir = getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "fonts";
            OkGo.get(fontUrl).execute(new FileCallback(fontDir, "Roboto-Regular.ttf") {
                @Override
                public void onSuccess(Response<File> response) {
                    File resp = response.body();
                    fontPath = resp.getAbsolutePath();
                }
            });
        }
        elementViews = new ArrayList<>();
        layerViews = new ArrayList<>();
        syveLorCard = findViewById(StoryViewIds.syveLorCard);
        EmergeButtonView emergeButton = findViewById(StoryViewIds.emergeButton);
        // The card's aspect ratio comes from the launching intent, defaulting to 9/16 (0.5625)
        // when the extra is absent.
        float ratio = getIntent().getFloatExtra("ratio", 9.0f / 16.0f);
        syveLorCard.setEmergeButton(emergeButton, null);
        syveLorCard.setRatio(ratio);
        deleteButton = findViewById(StoryViewIds.deleteButton);
        copyButton = findViewById(StoryViewIds.copyButton);
        extraButton = findViewById(StoryViewIds.extraButton);
        rotationLabel = findViewById(StoryViewIds.rotationLabel);
        deleteButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);

        // Order matters: bindViews uses syveLorCard, which was assigned above, and
        // registerReceivers uses shapeFragment, which initFragments creates.
        bindViews();
        initFragments();
        initColorFragment();
        registerReceivers();
        findViewById(StoryViewIds.saveButton).setOnClickListener(v -> onMoreClicked(v));
    }

    /**
     * Unregisters the two receivers that registerReceivers registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shapeFragment.progressReceiver);
        unregisterReceiver(changeReceiver);
    }

    /**
     * The back key closes one layer at a time: first the bottom panel, then the text input, then
     * the layer panel, and only then the activity, with its exit animation. For example, with the
     * panel open and text being edited, the first press closes only the panel. The key is always
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                closePanelButton.performClick();
            } else if (isEditingText) {
                isEditingText = false;
                textEditLayout.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(syveLorCard.getWindowToken(), 0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(textInputFragment);
                transaction.commit();
            } else if (isLayerMode) {
                isLayerMode = false;
                layerPanel.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(0, StoryAnims.activityExit);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a text box from a full set of style values and stacks it on top of the card and of
     * elementViews; it neither selects it nor turns its handling on, so the caller does that.
     */
    public FrameTextView createTextElement(String text, float textSize, float letterSpacing,
                                           int fontColor, boolean isBold, boolean isUnderLine,
                                           boolean isDeleteLine, String fontPath, float skewX,
                                           Layout.Alignment alignment, float spacingMult,
                                           float[] textBoxPoints, float shadowRadius, float shadowX,
                                           float shadowY, String shadowColor, float strokeSize,
                                           String strokeColor, float blurSize, String blurColor,
                                           String startColor, String endColor, int alpha,
                                           int bubbleId, int bubbleLeft, int bubbleTop,
                                           int bubbleWidth, int strokeStyle, int artStyle,
                                           int bubbleStyle) {
        FrameTextView textView = new FrameTextView(this);
        textView.setDesignSyveLorActivity(this);
        textView.applyAllParams(text, textSize, letterSpacing, fontColor, isBold, isUnderLine,
                isDeleteLine, fontPath, skewX, alignment, spacingMult, textBoxPoints, shadowRadius,
                shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor,
                startColor, endColor, alpha, bubbleId, bubbleLeft, bubbleTop, bubbleWidth,
                strokeStyle, artStyle, bubbleStyle);
        textView.setOnFrameTextActionListener(this);
        syveLorCard.addView(textView);
        elementViews.add(textView);
        return textView;
    }

    /**
     * A change on a text box makes it the selection.
     */
    @Override
    public void onFrameTextChanged(FrameTextView view) {
        selectElement(view);
    }

    /**
     * Counterpart of showRotationAngle, hiding the angle label when the rotation ends.
     */
    public void hideRotationAngle() {
        if (rotationLabel != null) {
            rotationLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The interface callbacks from here to the end have no action in this editor.
     */
    @Override
    public void onCrop() { }

    @Override
    public void onFlip() { }

    @Override
    public void onAdjust() { }

    @Override
    public void onFilter() { }

    @Override
    public void onRotate() { }

    @Override
    public void onBlur() { }

    @Override
    public void onLock() { }

    /**
     * Changing layer order is done from the layer panel drag, through bringElementForward and
     * sendElementBackward, not through these callbacks.
     */
    @Override
    public void onLayerDown() { }

    @Override
    public void onFirstOption() { }

    @Override
    public void onLayerUp() { }

    @Override
    public void onBorder() { }

    @Override
    public void onShadow() { }

    @Override
    public void onFlipVertical() { }

    @Override
    public void onAlign() { }

    @Override
    public void onGroup() { }

    @Override
    public void onColorEdit() { }

    @Override
    public void onUngroup() { }

    @Override
    public void onThirdOption() { }

    @Override
    public void onSecondOption() { }

    @Override
    public void onOpacity() { }

    @Override
    public void onStartTracking() { }

    @Override
    public void onEffect() { }
}
