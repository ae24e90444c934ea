/*
 * Runs a full-screen drawing editor over a bitmap that callers pass in through the static
 * setSourceBitmap before starting it. onCreate picks a layout from package-name checks, binds the
 * views, gives the bitmap to the drawing view and the circle preview, and wires up the seek bars,
 * a strip of 50 colors and a strip of 24 sticker brushes. Taps on the tool, tab and panel buttons
 * all go to the single onClick, which switches the drawing view's numeric tool mode and updates
 * the selection icons. Saving either opens a reward dialog or writes the drawing to a PNG on a
 * background thread, records its path in default shared preferences, sends a package-scoped finish
 * broadcast and closes the screen.
 */
package com.example.doodle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the click listener for most buttons; the paint-style buttons and the list items
 * get their own anonymous listeners. Shared state such as brushColor, brushOpacity and
 * stickerScale is kept in fields, so later taps can restore the last chosen color or sticker brush
 * after a mode switch.
 */
public class MappingActivity extends AppCompatActivity implements View.OnClickListener {
    // Tool buttons
    private ImageView ivModeCustom, ivModeDefault, ivModeEraser;
    /**
     * Tapping any of these ten buttons sets hasUnsavedChanges and switches the tool mode of
     * doodleView; see the matching branches in onClick.
     */
    private ImageView ivToolPen, ivToolMarker, ivToolCrayon, ivToolSpray, ivToolPencil;
    private ImageView ivToolFill, ivToolShapeRect, ivToolShapeOval, ivToolShapeLine, ivToolShapeArrow;

    // Sub-tool option icons (shown after selecting a tool)
    private ImageView subToolIcon03, subToolIcon04, subToolIcon05, subToolIcon06, subToolIcon07;
    /**
     * subToolIcon03 through subToolIcon15 are bound to the views whose ids are the button ids plus
     * _selected. hideSubToolIcons hides all thirteen, and each selection handler then shows only
     * its own, so at most one marker is visible after any tool tap.
     */
    private ImageView subToolIcon08, subToolIcon09, subToolIcon10, subToolIcon11, subToolIcon12;
    private ImageView subToolIcon13, subToolIcon14, subToolIcon15;
    /**
     * These are twelve badges, one on each mode or tool button except mode_custom. bindViews shows
     * them only for the K package check, and only when neither the is_remove_ad nor the
     * is_prime_month preference is true; every other case hides them.
     */
    private ImageView adIcon01, adIcon02, adIcon03, adIcon04, adIcon05, adIcon06, adIcon07, adIcon08, adIcon09, adIcon10, adIcon11, adIcon12;

    // Undo/Redo
    private ImageView ivUndo, ivRedo;

    // Panel toggle
    private ImageView ivTabBrush, ivTabEffect, ivToggleOptions;
    /**
     * The tvTabBrush and tvTabSticker labels switch the lower strip between the color list and the
     * sticker list. Their indicators are shown, or set INVISIBLE, in step with which label carries
     * the accent color.
     */
    private TextView tvTabBrush, tvTabBrushIndicator, tvTabSticker, tvTabStickerIndicator;
    /**
     * Shown on the brush tab and set GONE on the sticker tab.
     */
    private HorizontalScrollView toolScrollView;
    // Bottom actions
    private ImageView ivSaveDone, ivSaveConfirm, ivClose;

    // Seek bars
    private SeekBar brushSizeSeekBar, brushOpacitySeekBar, effectStrengthSeekBar;

    // Recycler views
    private RecyclerView colorRecycler, stickerRecycler;

    // Panels
    private LinearLayout sizePanel, colorPanel, bottomBarContainer;

    // Doodle view
    private MyView doodleView;
    /**
     * This is the brush preview. It draws a circle scaled by zoomFactor, using the current radius
     * and alpha, and clearHandler hides it again.
     */
    private CircleView circleView;
    /**
     * Passed to doodleView in onCreate through setPaintGestureView.
     */
    private GestureFrameLayout gestureLayer;

    /**
     * The spinner shown while the export thread writes the PNG. It is stopped and hidden both on
     * failure and before the screen finishes on success.
     */
    private RotateLoading loadingView;

    // Brush state
    private int brushOpacity = 255;
    /**
     * The last color picked from the strip, starting as white. The mode buttons apply it again
     * with setColor2, so switching between those tools keeps the chosen color.
     */
    private int brushColor = Color.WHITE;
    /**
     * Built in setupRecyclerViews from stickerResIds; its click listener is attached later, inside
     * a posted Runnable.
     */
    private ImageAdapter stickerAdapter;
    /**
     * The one-based index of the last sticker brush tapped (list position + 1), starting at 1. The
     * sticker tab and the brush tab pass it to setBrushIndex to bring that brush back.
     */
    private int stickerScale = 1;
    /**
     * The scale applied to the circle preview's radius. It stays 1.0 until setZoomFactor is called
     * and is read each time the size seek bar moves.
     */
    private float zoomFactor = 1.0f;
    /**
     * Set by setCircleParams together with the copy it forwards to circleView.
     */
    private float centerX, centerY;
    private float circleRadius;

    // Color & sticker lists
    private List<Integer> colorList;
    /**
     * Built in setupRecyclerViews over colorList; item taps set brushColor.
     */
    private ColorAdapter colorAdapter;
    /**
     * The drawable ids for the sticker strip. initStickerList fills this list before
     * setupRecyclerViews builds the adapter from it.
     */
    private List<Integer> stickerResIds;

    // Bitmap handed in through setSourceBitmap
    private static Bitmap sourceBitmap;

    // Hides the brush preview shortly after size or opacity changes
    Handler clearHandler = new Handler() {
        // clearHandler is created with the no-argument Handler constructor in a field initializer.
        // It therefore uses the looper of the thread that constructs the activity, the main
        // thread, and handleMessage runs there. The message code is never read, so any message
        // hides both the drawing view's cursor and the circle.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each sendEmptyMessageDelayed(1, 1000) call lands here about one second after it was
            // sent. Queued messages are not merged, so two quick releases of a seek bar queue two
            // separate hides.
            doodleView.hideCursor();
            circleView.hideCircle();
        }
    };

    /**
     * Holds the four paint-style buttons. The plain tool buttons show it; the effect tab and the
     * sticker brushes hide it.
     */
    private LinearLayout optionPanel;
    /**
     * After any paint-style tap, only the tapped button carries the accent tint and the other
     * three are white. Every place that hides optionPanel also clicks style 1, so while the row is
     * hidden the drawing view is in paint style mode 0.
     */
    private ImageView ivPaintStyle1, ivPaintStyle2, ivPaintStyle3, ivPaintStyle4;

    /**
     * The order of the steps matters. The layout must be set before bindViews looks up views, and
     * the color and sticker lists must exist before setupRecyclerViews hands them to adapters.
     * setupDoodleCanvas reads the static sourceBitmap, so setSourceBitmap has to be called before
     * this activity starts. Any Exception or OutOfMemoryError during setup finishes the activity
     * and shows the load_failed toast instead of crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout and status bar color come from the first package-name check that matches,
            // tried in the order D, Q, G, L. A package that matches none of them gets the default
            // layout with a black status bar.
            if (ChannelChecker.isVariantD(getPackageName())) {
                OrientationHelper.setStatusBarColor(this, 0xFF000000);
                setContentView(EditResourceIds.activity_mapping_variant_d);
            } else if (ChannelChecker.isVariantQ(getPackageName())) {
                OrientationHelper.setStatusBarColor(this, 0xFF1E1E1E);
                setContentView(EditResourceIds.activity_mapping_variant_q);
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                OrientationHelper.setStatusBarColor(this, 0xFF181818);
                setContentView(EditResourceIds.activity_mapping_variant_g);
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                setContentView(EditResourceIds.activity_mapping_variant_l);
                // For the L check, the status bar is colored directly on API 23 (M) and later.
                // Older versions get a full-screen window instead, so the status bar is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                OrientationHelper.setStatusBarColor(this, 0xFF000000);
                setContentView(EditResourceIds.activity_mapping);
            }

            bindViews();
            setupDoodleCanvas();
            setupSeekBars();
            // Queues a hide of the cursor and circle one second from now. This also removes the
            // preview that the initial size block below shows.
            clearHandler.sendEmptyMessageDelayed(1, 1000);

            initColorList();
            initStickerList();
            setupRecyclerViews();

            // Initialize undo/redo icon states
            updateUndoRedoIcons();
            // Runs after bindViews, so both the drawing view and the gesture layer already exist.
            doodleView.setPaintGestureView(gestureLayer);

            // Starts with a stroke width of 12 and a preview radius of 12 / 2 = 6, the same values
            // the size seek bar sets at progress 12. Exceptions here are swallowed, so a preview
            // failure does not abort the rest of the screen setup.
            try {
                doodleView.setStrokeWidth(12);
                doodleView.resetDashEffect();
                doodleView.setCursorRadius(12 / 2);
                // Syncs the drawing view's zoom from the gesture layer, then scales the circle by
                // the current zoomFactor before setting its radius and showing it.
                doodleView.syncZoomFromGesture();
                circleView.setRadiusScale(zoomFactor);
                circleView.setRadius(12 / 2);
                circleView.showCircle();
            } catch (Exception ignored) {
            }
            // With the window background cleared, nothing is drawn behind the layout. FLAG_SECURE
            // marks the window content as secure, which blocks screenshots and display on
            // non-secure displays.
            getWindow().setBackgroundDrawable(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastUtils2.makeText(this, StringRes.load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each hex string in colorHexes into an ARGB int by adding a leading '#'; for example
     * "ffffff" becomes 0xFFFFFFFF. The list keeps the array's order, so position 0 in the strip is
     * white and position 1 is black. Color.parseColor throws IllegalArgumentException on a
     * malformed entry, and onCreate's catch turns that into load_failed.
     */
    private void initColorList() {
        colorList = new ArrayList<>();
        for (int i = 0; i < colorHexes.length; i++) {
            colorList.add(Color.parseColor("#" + colorHexes[i]));
        }
    }

    /**
     * Fifty colors, read once by initColorList; adding or removing entries changes the strip
     * length with no other code to update. Entries must be six or eight hex digits without a '#',
     * because initColorList adds one.
     */
    public String[] colorHexes = {
            "ffffff", "000000", "7f7f7f", "cccccc",
            "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c",
            "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01", "fbffc2", "c2d1b4",
            "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
            "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb",
            "7f97d7", "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f",
            "69311a", "3b1e32", "461519", "223931", "18231d", "172a30"};

    /**
     * Builds two horizontal strips, one of colors and one of sticker brushes. Each click listener
     * is attached inside a Runnable posted to its recycler, so it is installed on a later pass of
     * the main thread's queue, after onCreate returns, not at once.
     */
    private void setupRecyclerViews() {
        // Color RecyclerView
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this);
        colorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter(this, colorList);
        // A cache size of 500 is larger than the 50 colors, so swatches scrolled off screen are
        // kept as built views instead of being rebound.
        colorRecycler.setItemViewCacheSize(500);
        colorRecycler.setAdapter(colorAdapter);

        colorRecycler.post(new Runnable() {
            @Override
            public void run() {
                colorAdapter.setOnRecyclerItemClickListener(new ColorAdapter.ColorItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Any color tap first restores the brush-tab highlight and dims the effect
                        // tab.
                        resetToolIconColors();

                        // Tool mode 2 is the mode the effect tab sets. A color tap in that mode
                        // switches back to mode 1 and shows the mode_custom marker. In any other
                        // mode the current tool is kept and only the color changes.
                        if (doodleView.toolMode == 2) {
                            doodleView.setToolMode(1);
                            colorPanel.setVisibility(View.GONE);
                            hideSubToolIcons();
                            subToolIcon03.setVisibility(View.VISIBLE);
                        }

                        // Color and opacity are applied together. The opacity is the last value
                        // from the opacity seek bar, 255 until that bar moves, so picking a new
                        // color keeps the chosen transparency; for example, position 1 after
                        // opacity 128 gives black at alpha 128.
                        brushColor = colorList.get(position);
                        doodleView.setColor2(brushColor);
                        doodleView.setAlpha2(brushOpacity);
                        showSizePanel();
                    }
                });
            }
        });

        // Sticker RecyclerView
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this);
        stickerLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerAdapter = new ImageAdapter(this, stickerResIds);
        stickerRecycler.setAdapter(stickerAdapter);

        stickerRecycler.post(new Runnable() {
            @Override
            public void run() {
                stickerAdapter.setOnRecyclerItemClickListener(new ImageAdapter.ImageItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                            // Sticker positions 0 and 1 clear adWatchPending, and any later
                            // position sets it, which makes save_confirm open the reward dialog
                            // unless an entitlement preference clears the flag. For example,
                            // tapping the third item (position 2) sets the flag and selects brush
                            // index 3.
                            if (position > 1) {
                                adWatchPending = true;
                            } else {
                                adWatchPending = false;
                            }
                        // Sticker brushes hide the paint-style row and reset the style to mode 0
                        // through a programmatic click. They then switch to tool mode 7 and load
                        // the bitmaps for the chosen one-based brush index.
                        optionPanel.setVisibility(View.GONE);
                        ivPaintStyle1.performClick();
                        doodleView.setToolMode(7);
                        doodleView.setBrushIndex(position + 1);
                        doodleView.loadBrushBitmaps();

                        resetToolIconColors();
                        showSizePanel();
                        // Remembered so that the sticker tab and the brush tab can restore this
                        // brush later.
                        stickerScale = position + 1;
                    }
                });
            }
        });
    }

    /**
     * The order here is the strip order. The item at position p is paired with brush index p + 1
     * on the drawing view, so sticker_brush_1 sits at position 0 with brush index 1.
     */
    private void initStickerList() {
        stickerResIds = new ArrayList<>();
        stickerResIds.add(DrawableIds.sticker_brush_1);
        stickerResIds.add(DrawableIds.sticker_brush_2);
        stickerResIds.add(DrawableIds.sticker_brush_3);
        stickerResIds.add(DrawableIds.sticker_brush_4);
        stickerResIds.add(DrawableIds.sticker_brush_5);
        stickerResIds.add(DrawableIds.sticker_brush_6);
        stickerResIds.add(DrawableIds.sticker_brush_7);
        stickerResIds.add(DrawableIds.sticker_brush_8);
        stickerResIds.add(DrawableIds.sticker_brush_9);
        stickerResIds.add(DrawableIds.sticker_brush_10);
        stickerResIds.add(DrawableIds.sticker_brush_11);
        stickerResIds.add(DrawableIds.sticker_brush_12);
        stickerResIds.add(DrawableIds.sticker_brush_13);
        stickerResIds.add(DrawableIds.sticker_brush_14);
        stickerResIds.add(DrawableIds.sticker_brush_15);
        stickerResIds.add(DrawableIds.sticker_brush_16);
        stickerResIds.add(DrawableIds.sticker_brush_17);
        stickerResIds.add(DrawableIds.sticker_brush_18);
        stickerResIds.add(DrawableIds.sticker_brush_19);
        stickerResIds.add(DrawableIds.sticker_brush_20);
        stickerResIds.add(DrawableIds.sticker_brush_21);
        stickerResIds.add(DrawableIds.sticker_brush_22);
        stickerResIds.add(DrawableIds.sticker_brush_23);
        stickerResIds.add(DrawableIds.sticker_brush_24);
    }

    /**
     * Looks up the views by id and makes this activity the click listener for the mode, tool,
     * undo, redo, tab, save and close buttons and the bottom bar. It then tints the initial brush
     * tab, shows or hides the badges and wires the four paint-style buttons. The casts assume the
     * chosen layout has these ids with these types; if a view that gets a listener is missing, the
     * call throws and onCreate turns that into load_failed.
     */
    private void bindViews() {
        doodleView = (MyView) findViewById(ViewIds.doodle_view);
        circleView = (CircleView) findViewById(ViewIds.circle_view);

        // Tool mode buttons
        ivModeCustom = (ImageView) findViewById(ViewIds.mode_custom);
        ivModeDefault = (ImageView) findViewById(ViewIds.mode_default);
        ivModeEraser = (ImageView) findViewById(ViewIds.mode_eraser);

        // Individual tool buttons (brush selection)
        ivToolPen = (ImageView) findViewById(ViewIds.tool_pen);
        ivToolMarker = (ImageView) findViewById(ViewIds.tool_marker);
        ivToolCrayon = (ImageView) findViewById(ViewIds.tool_crayon);
        ivToolSpray = (ImageView) findViewById(ViewIds.tool_spray);
        ivToolPencil = (ImageView) findViewById(ViewIds.tool_pencil);
        ivToolFill = (ImageView) findViewById(ViewIds.tool_fill);
        ivToolShapeRect = (ImageView) findViewById(ViewIds.tool_shape_rect);
        ivToolShapeOval = (ImageView) findViewById(ViewIds.tool_shape_oval);
        ivToolShapeLine = (ImageView) findViewById(ViewIds.tool_shape_line);
        ivToolShapeArrow = (ImageView) findViewById(ViewIds.tool_shape_arrow);

        // Sub-tool option icons
        subToolIcon03 = (ImageView) findViewById(ViewIds.mode_custom_selected);
        subToolIcon04 = (ImageView) findViewById(ViewIds.mode_default_selected);
        subToolIcon05 = (ImageView) findViewById(ViewIds.mode_eraser_selected);
        subToolIcon06 = (ImageView) findViewById(ViewIds.tool_pen_selected);
        subToolIcon07 = (ImageView) findViewById(ViewIds.tool_marker_selected);
        subToolIcon08 = (ImageView) findViewById(ViewIds.tool_crayon_selected);
        subToolIcon09 = (ImageView) findViewById(ViewIds.tool_spray_selected);
        subToolIcon10 = (ImageView) findViewById(ViewIds.tool_pencil_selected);
        subToolIcon11 = (ImageView) findViewById(ViewIds.tool_fill_selected);
        subToolIcon12 = (ImageView) findViewById(ViewIds.tool_shape_rect_selected);
        subToolIcon13 = (ImageView) findViewById(ViewIds.tool_shape_oval_selected);
        subToolIcon14 = (ImageView) findViewById(ViewIds.tool_shape_line_selected);
        subToolIcon15 = (ImageView) findViewById(ViewIds.tool_shape_arrow_selected);


        // adIcon01 through adIcon12 map, in order, to the _ad views of mode_default through
        // tool_shape_arrow; mode_custom has no badge.
        adIcon01 = (ImageView) findViewById(ViewIds.mode_default_ad);
        adIcon02 = (ImageView) findViewById(ViewIds.mode_eraser_ad);
        adIcon03 = (ImageView) findViewById(ViewIds.tool_pen_ad);
        adIcon04 = (ImageView) findViewById(ViewIds.tool_marker_ad);
        adIcon05 = (ImageView) findViewById(ViewIds.tool_crayon_ad);
        adIcon06 = (ImageView) findViewById(ViewIds.tool_spray_ad);
        adIcon07 = (ImageView) findViewById(ViewIds.tool_pencil_ad);

        adIcon08 = (ImageView) findViewById(ViewIds.tool_fill_ad);
        adIcon09 = (ImageView) findViewById(ViewIds.tool_shape_rect_ad);
        adIcon10 = (ImageView) findViewById(ViewIds.tool_shape_oval_ad);
        adIcon11 = (ImageView) findViewById(ViewIds.tool_shape_line_ad);
        adIcon12 = (ImageView) findViewById(ViewIds.tool_shape_arrow_ad);

        colorRecycler = (RecyclerView) findViewById(ViewIds.color_recycler);
        ivSaveDone = (ImageView) findViewById(ViewIds.save_done);
        ivSaveConfirm = (ImageView) findViewById(ViewIds.save_confirm);
        ivClose = (ImageView) findViewById(ViewIds.close);
        brushSizeSeekBar = (SeekBar) findViewById(ViewIds.brush_size_seek_bar);
        brushOpacitySeekBar = (SeekBar) findViewById(ViewIds.brush_opacity_seek_bar);
        effectStrengthSeekBar = (SeekBar) findViewById(ViewIds.effect_strength_seek_bar);

        sizePanel = (LinearLayout) findViewById(ViewIds.size_panel);
        colorPanel = (LinearLayout) findViewById(ViewIds.color_panel);
        bottomBarContainer = (LinearLayout) findViewById(ViewIds.bottom_bar_container);
        gestureLayer = (GestureFrameLayout) findViewById(ViewIds.gesture_layer);

        // Undo/Redo & tab buttons
        ivUndo = (ImageView) findViewById(ViewIds.undo);
        ivRedo = (ImageView) findViewById(ViewIds.redo);
        ivTabBrush = (ImageView) findViewById(ViewIds.tab_brush);
        ivTabEffect = (ImageView) findViewById(ViewIds.tab_effect);
        ivToggleOptions = (ImageView) findViewById(ViewIds.toggle_options);
        tvTabBrush = (TextView) findViewById(ViewIds.tab_brush_text);
        tvTabBrushIndicator = (TextView) findViewById(ViewIds.tab_brush_indicator);
        tvTabSticker = (TextView) findViewById(ViewIds.tab_sticker_text);
        tvTabStickerIndicator = (TextView) findViewById(ViewIds.tab_sticker_indicator);
        toolScrollView = (HorizontalScrollView) findViewById(ViewIds.tool_scroll_view);
        stickerRecycler = (RecyclerView) findViewById(ViewIds.sticker_recycler);
        loadingView = (RotateLoading) findViewById(ViewIds.loading_view);

        // Set click listeners
        ivTabBrush.setOnClickListener(this);
        ivModeCustom.setOnClickListener(this);
        ivModeDefault.setOnClickListener(this);
        ivModeEraser.setOnClickListener(this);

        ivToolPen.setOnClickListener(this);
        ivToolMarker.setOnClickListener(this);
        ivToolCrayon.setOnClickListener(this);
        ivToolSpray.setOnClickListener(this);
        ivToolPencil.setOnClickListener(this);
        ivToolFill.setOnClickListener(this);
        ivToolShapeRect.setOnClickListener(this);
        ivToolShapeOval.setOnClickListener(this);
        ivToolShapeLine.setOnClickListener(this);
        ivToolShapeArrow.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        ivRedo.setOnClickListener(this);
        ivTabEffect.setOnClickListener(this);
        ivToggleOptions.setOnClickListener(this);
        tvTabBrush.setOnClickListener(this);
        tvTabSticker.setOnClickListener(this);
        ivSaveConfirm.setOnClickListener(this);
        ivSaveDone.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // Setting a listener makes the container clickable, so taps on empty bar space are
        // consumed there instead of reaching views below it. onClick has no branch for this id, so
        // such a tap changes nothing.
        bottomBarContainer.setOnClickListener(this);

        // Sets the initial tab tints. The brush tab icon and label take the accent of the first
        // matching package check, and the effect tab takes tab_inactive. The A check and the
        // default case share accent_default for the icon but use different label colors.
        if (ChannelChecker.isVariantQ(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.tab_inactive));
            tvTabBrush.setTextColor(Color.parseColor("#3d89fb"));
        } else if (ChannelChecker.isVariantG(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.tab_inactive));
            tvTabBrush.setTextColor(Color.parseColor("#55BEB0"));
        } else if (ChannelChecker.isVariantL(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.tab_inactive));
            tvTabBrush.setTextColor(Color.parseColor("#1359F1"));
        } else if (ChannelChecker.isVariantA(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_default));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.tab_inactive));
            tvTabBrush.setTextColor(Color.parseColor("#67efff"));
        } else {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_default));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.tab_inactive));
            tvTabBrush.setTextColor(Color.parseColor("#f7b935"));
        }


        // Badges appear only for the K package check, and only when both is_remove_ad and
        // is_prime_month are false in default shared preferences. Both read as false when absent,
        // so a K install with neither flag stored shows all twelve badges.
        if (ChannelChecker.isVariantK(getPackageName())) {
        if (!PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).getBoolean("is_prime_month", false)) {
            adIcon01.setVisibility(View.VISIBLE);
            adIcon02.setVisibility(View.VISIBLE);
            adIcon03.setVisibility(View.VISIBLE);
            adIcon04.setVisibility(View.VISIBLE);
            adIcon05.setVisibility(View.VISIBLE);
            adIcon06.setVisibility(View.VISIBLE);
            adIcon07.setVisibility(View.VISIBLE);
            adIcon08.setVisibility(View.VISIBLE);
            adIcon09.setVisibility(View.VISIBLE);
            adIcon10.setVisibility(View.VISIBLE);
            adIcon11.setVisibility(View.VISIBLE);
            adIcon12.setVisibility(View.VISIBLE);
        } else {
            adIcon01.setVisibility(View.GONE);
            adIcon02.setVisibility(View.GONE);
            adIcon03.setVisibility(View.GONE);
            adIcon04.setVisibility(View.GONE);
            adIcon05.setVisibility(View.GONE);
            adIcon06.setVisibility(View.GONE);
            adIcon07.setVisibility(View.GONE);
            adIcon08.setVisibility(View.GONE);
            adIcon09.setVisibility(View.GONE);
            adIcon10.setVisibility(View.GONE);
            adIcon11.setVisibility(View.GONE);
            adIcon12.setVisibility(View.GONE);
        }
    } else {
        adIcon01.setVisibility(View.GONE);
        adIcon02.setVisibility(View.GONE);
        adIcon03.setVisibility(View.GONE);
        adIcon04.setVisibility(View.GONE);
        adIcon05.setVisibility(View.GONE);
        adIcon06.setVisibility(View.GONE);
        adIcon07.setVisibility(View.GONE);
        adIcon08.setVisibility(View.GONE);
        adIcon09.setVisibility(View.GONE);
        adIcon10.setVisibility(View.GONE);
        adIcon11.setVisibility(View.GONE);
        adIcon12.setVisibility(View.GONE);
    }
            optionPanel = (LinearLayout) findViewById(ViewIds.option_panel);
        ivPaintStyle1 = (ImageView) findViewById(ViewIds.paint_style_1);
        ivPaintStyle2 = (ImageView) findViewById(ViewIds.paint_style_2);
        ivPaintStyle3 = (ImageView) findViewById(ViewIds.paint_style_3);
        ivPaintStyle4 = (ImageView) findViewById(ViewIds.paint_style_4);
            // Style 1 starts with the accent tint of the first matching package check, so it
            // appears selected before any tap.
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_default));
            } else {
                ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_default));
            }

        // Each paint-style listener sets the drawing view's style mode (0 to 3 for styles 1 to 4),
        // resets all four icons to white, then tints only the tapped one with the package accent.
        // Other code calls performClick on style 1, which runs this listener synchronously and
        // resets the style to mode 0.
        ivPaintStyle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.setPaintStyleMode(0);
                ivPaintStyle1.setColorFilter(Color.WHITE);
                ivPaintStyle2.setColorFilter(Color.WHITE);
                ivPaintStyle3.setColorFilter(Color.WHITE);
                ivPaintStyle4.setColorFilter(Color.WHITE);

                if (ChannelChecker.isVariantQ(getPackageName())) {
                    ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                } else if (ChannelChecker.isVariantG(getPackageName())) {
                    ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                } else if (ChannelChecker.isVariantL(getPackageName())) {
                    ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_default));
                } else {
                    ivPaintStyle1.setColorFilter(getResources().getColor(ColorRes.accent_default));
                }
            }
        });
        // This follows the same pattern as style 1, using style mode 1 and tinting only this icon.
        ivPaintStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.setPaintStyleMode(1);
                ivPaintStyle1.setColorFilter(Color.WHITE);
                ivPaintStyle2.setColorFilter(Color.WHITE);
                ivPaintStyle3.setColorFilter(Color.WHITE);
                ivPaintStyle4.setColorFilter(Color.WHITE);

                if (ChannelChecker.isVariantQ(getPackageName())) {
                    ivPaintStyle2.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                } else if (ChannelChecker.isVariantG(getPackageName())) {
                    ivPaintStyle2.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                } else if (ChannelChecker.isVariantL(getPackageName())) {
                    ivPaintStyle2.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    ivPaintStyle2.setColorFilter(getResources().getColor(ColorRes.accent_default));
                } else {
                    ivPaintStyle2.setColorFilter(getResources().getColor(ColorRes.accent_default));
                }
            }
        });
        // Same pattern again, with style mode 2.
        ivPaintStyle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.setPaintStyleMode(2);
                ivPaintStyle1.setColorFilter(Color.WHITE);
                ivPaintStyle2.setColorFilter(Color.WHITE);
                ivPaintStyle3.setColorFilter(Color.WHITE);
                ivPaintStyle4.setColorFilter(Color.WHITE);

                if (ChannelChecker.isVariantQ(getPackageName())) {
                    ivPaintStyle3.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                } else if (ChannelChecker.isVariantG(getPackageName())) {
                    ivPaintStyle3.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                } else if (ChannelChecker.isVariantL(getPackageName())) {
                    ivPaintStyle3.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    ivPaintStyle3.setColorFilter(getResources().getColor(ColorRes.accent_default));
                } else {
                    ivPaintStyle3.setColorFilter(getResources().getColor(ColorRes.accent_default));
                }
            }
        });
        // Same pattern again, with style mode 3.
        ivPaintStyle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.setPaintStyleMode(3);
                ivPaintStyle1.setColorFilter(Color.WHITE);
                ivPaintStyle2.setColorFilter(Color.WHITE);
                ivPaintStyle3.setColorFilter(Color.WHITE);
                ivPaintStyle4.setColorFilter(Color.WHITE);

                if (ChannelChecker.isVariantQ(getPackageName())) {
                    ivPaintStyle4.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                } else if (ChannelChecker.isVariantG(getPackageName())) {
                    ivPaintStyle4.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                } else if (ChannelChecker.isVariantL(getPackageName())) {
                    ivPaintStyle4.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    ivPaintStyle4.setColorFilter(getResources().getColor(ColorRes.accent_default));
                } else {
                    ivPaintStyle4.setColorFilter(getResources().getColor(ColorRes.accent_default));
                }
            }
        });

        // Label showing the brush size while dragging
        tvBrushSizeLabel = (TextView) findViewById(ViewIds.brush_size_label);

    }

    /**
     * Bound at the end of bindViews, which runs before setupSeekBars; the size bar's start and
     * stop callbacks still check it for null.
     */
    private TextView tvBrushSizeLabel;

    /**
     * Gives the same static bitmap to both the drawing view and the circle preview, over a black
     * background; if setSourceBitmap was never called, both receive null.
     */
    private void setupDoodleCanvas() {
        doodleView.setBackgroundColor(Color.parseColor("#000000"));
        doodleView.setBaseBitmap(sourceBitmap);
        circleView.setBitmap(sourceBitmap);
    }

    /**
     * Stores the bitmap in a static field, shared by every instance, for the next onCreate to
     * read. onDestroy clears the field, so it has to be set again before each launch.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Show the size panel together with its toggle button
     */
    private void showSizePanel() {
        // Acts only when the toggle's parent container is hidden, and then shows both that
        // container and the size panel. If the container is already visible, the size panel keeps
        // whatever state the toggle last gave it, so a collapsed panel stays collapsed.
        if (((View) ivToggleOptions.getParent()).getVisibility() == View.GONE) {
            sizePanel.setVisibility(View.VISIBLE);
            ((View) ivToggleOptions.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlight the brush tab and dim the effect tab
     */
    private void resetToolIconColors() {
        // There is no separate A branch here, so the A check falls through to accent_default, the
        // same tint bindViews gave it. The effect tab is dimmed with icon_inactive, not the
        // tab_inactive color that bindViews applied.
        if (ChannelChecker.isVariantQ(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
        } else if (ChannelChecker.isVariantG(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
        } else if (ChannelChecker.isVariantL(getPackageName())) {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
        } else {
            ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_default));
            ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
        }

        ivTabBrush.setImageResource(DrawableIds.tab_brush_selected);
        ivTabEffect.setImageResource(DrawableIds.tab_effect_normal);
    }

    /**
     * Setup all seekbar listeners for brush size, opacity, and effect strength
     */
    private void setupSeekBars() {
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress below 6 is clamped to a width of 6 and a radius of 3. Otherwise the width
            // equals the progress and the radius is progress / 2 with integer division, so 20
            // gives radius 10 and 7 gives radius 3. Each change redraws the circle at the current
            // zoomFactor and updates the label, and exceptions are swallowed so a drag never
            // crashes the screen.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Keeps the stroke from shrinking to nothing at the bar's left end; progress 0
                    // still draws at width 6 and the label shows 6.
                    if (progress < 6) {
                        doodleView.setStrokeWidth(6);
                        doodleView.resetDashEffect();
                        doodleView.setCursorRadius(3);
                        doodleView.syncZoomFromGesture();
                        circleView.setRadiusScale(zoomFactor);
                        circleView.setRadius(3);
                        circleView.showCircle();
                        tvBrushSizeLabel.setText("" + 6);
                    } else {
                        doodleView.setStrokeWidth(progress);
                        doodleView.resetDashEffect();
                        doodleView.setCursorRadius(progress / 2);
                        doodleView.syncZoomFromGesture();
                        circleView.setRadiusScale(zoomFactor);
                        circleView.setRadius(progress / 2);
                        circleView.showCircle();
                        tvBrushSizeLabel.setText("" + progress);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size label is visible only while a finger is on the bar.
                if (tvBrushSizeLabel != null)
                    tvBrushSizeLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tvBrushSizeLabel != null)
                    tvBrushSizeLabel.setVisibility(View.GONE);
                // Releasing the bar schedules the preview hide for one second later.
                clearHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });

        brushOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity goes to both the drawing view and the circle preview and is saved in
                // brushOpacity, so a later color tap reuses it instead of resetting it to 255.
                try {
                    doodleView.setAlpha2(progress);
                    doodleView.showCursor();
                    brushOpacity = progress;
                    circleView.setCircleAlpha(progress);
                    circleView.restoreRadius();
                    circleView.showCircle();
                    brushOpacity = progress;
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the size bar, the preview is hidden one second after release.
                clearHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });

        effectStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Spacing runs opposite to the bar: progress 0 gives spacing 100, progress 30
                    // gives 70 and progress 100 gives 0. This bar's start and stop callbacks are
                    // empty, so it never shows or hides the preview.
                    doodleView.setBrushSpacing(100 - progress);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Show the bottom bar
     */
    public void showBottomBar() {
        bottomBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the bottom bar
     */
    public void hideBottomBar() {
        bottomBarContainer.setVisibility(View.GONE);
    }

    /**
     * Update undo/redo icon appearance based on doodle state
     */
    public void updateUndoRedoIcons() {
        // The four branches cover every combination of hasStrokes and canRedo. The undo icon is
        // enabled and accented exactly when hasStrokes is true, the redo icon exactly when canRedo
        // is true, and a disabled icon uses icon_inactive; for example, strokes with nothing to
        // redo give an accented undo_enabled and an inactive redo_disabled. This method only reads
        // state, so the icons change only when something calls it; in this class that is onCreate
        // and the undo and redo taps.
        if (doodleView.hasStrokes() && doodleView.canRedo()) {
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
            } else {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_default));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_default));
            }
            ivUndo.setImageResource(DrawableIds.undo_enabled);
            ivRedo.setImageResource(DrawableIds.redo_enabled);
        } else if (doodleView.hasStrokes() && !doodleView.canRedo()) {
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            }else{
                ivUndo.setColorFilter(getResources().getColor(ColorRes.accent_default));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            }
            ivUndo.setImageResource(DrawableIds.undo_enabled);
            ivRedo.setImageResource(DrawableIds.redo_disabled);
        } else if (doodleView.canRedo() && !doodleView.hasStrokes()) {
            ivUndo.setImageResource(DrawableIds.undo_disabled);
            ivRedo.setImageResource(DrawableIds.redo_enabled);
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivUndo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
            }else{
                ivUndo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
                ivRedo.setColorFilter(getResources().getColor(ColorRes.accent_default));
            }
        } else if (!doodleView.canRedo() && !doodleView.hasStrokes()) {
            // With no strokes and nothing to redo, both icons are disabled and share icon_inactive
            // whatever the package.
            ivUndo.setImageResource(DrawableIds.undo_disabled);
            ivRedo.setImageResource(DrawableIds.redo_disabled);
            ivUndo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            ivRedo.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
        }
    }

    /**
     * Only stores the factor. It takes effect the next time the size seek bar moves or onCreate's
     * initial size block runs.
     */
    public void setZoomFactor(float v) {
        zoomFactor = v;
    }

    /**
     * Keeps the center and radius in fields and forwards them, with the left and right padding, to
     * circleView.setGeometry, so the preview circle follows the caller's geometry.
     */
    public void setCircleParams(float circleCenterX, float circleCenterY, float circleRadius, int padLeft, int padRight) {
        this.circleRadius = circleRadius;
        this.centerX = circleCenterX;
        this.centerY = circleCenterY;
        circleView.setGeometry(circleCenterX, circleCenterY, circleRadius, padLeft, padRight);
    }

    /**
     * Set to true when any tool other than mode_custom is picked and to false when mode_custom is
     * picked; tab switches leave it unchanged. save_confirm clears it for non-K packages, or when
     * an entitlement preference is true, and opens the reward dialog while it stays true.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * True after a sticker brush beyond the first two is chosen. Choosing one of the first two
     * clears it, as do the same save_confirm conditions that clear hasUnsavedChanges.
     */
    private boolean adWatchPending = false;

    /**
     * Dispatches on the tapped view's id. Most tool branches follow one recipe: show optionPanel,
     * set hasUnsavedChanges, set the tool mode, hide the color panel, restore the brush-tab look,
     * show the size panel, then hide all selection markers and show the tapped tool's marker. Ids
     * with no branch fall through with no effect.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.mode_default) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            // Mode 3 applies the last picked color again, so switching to it keeps brushColor.
            doodleView.setToolMode(3);
            doodleView.setColor2(brushColor);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon04.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.undo) {
            doodleView.redo();
            // The icons are refreshed right after the drawing view's history changes, so they
            // match hasStrokes and canRedo.
            updateUndoRedoIcons();

        } else if (id == ViewIds.mode_eraser) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.setToolMode(4);
            doodleView.setColor2(brushColor);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon05.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.redo) {
            doodleView.undo();
            updateUndoRedoIcons();

        } else if (id == ViewIds.tool_marker) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            // Mode 6 applies brushColor and then calls onReset on the drawing view; of all the
            // branches here, only this one calls onReset.
            doodleView.setToolMode(6);
            doodleView.setColor2(brushColor);
            colorPanel.setVisibility(View.GONE);
            doodleView.onReset();
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon07.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_pen) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            // The textured tools, pen through arrow, each load their own texture with loadTexture1
            // to loadTexture9 and then share tool mode 5. They do not call setColor2, so the
            // drawing view keeps whatever color it already had.
            doodleView.loadTexture1();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon06.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_crayon) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture2();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon08.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_spray) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture3();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon09.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_pencil) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture4();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon10.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_fill) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture5();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon11.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tool_shape_rect) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture6();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon12.setVisibility(View.VISIBLE);

        }else if (id == ViewIds.tool_shape_oval) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture7();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon13.setVisibility(View.VISIBLE);

        }else if (id == ViewIds.tool_shape_line) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture8();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon14.setVisibility(View.VISIBLE);

        }else if (id == ViewIds.tool_shape_arrow) {
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
            doodleView.loadTexture9();
            doodleView.setToolMode(5);
            colorPanel.setVisibility(View.GONE);
            resetToolIconColors();
            showSizePanel();
            hideSubToolIcons();
            subToolIcon15.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.toggle_options) {
            // Toggle size panel visibility
            if (sizePanel.getVisibility() == View.GONE) {
                // The toggle icon follows the panel: it shows the expanded image when the size
                // panel is shown and the collapsed image when it is hidden.
                ivToggleOptions.setImageResource(DrawableIds.toggle_options_expanded);
                sizePanel.setVisibility(View.VISIBLE);
            } else {
                ivToggleOptions.setImageResource(DrawableIds.toggle_options_collapsed);
                sizePanel.setVisibility(View.GONE);
            }

        } else if (id == ViewIds.tab_brush) {
            // The brush tab resumes whichever strip is visible. With the sticker strip showing, it
            // restores the sticker brush last chosen, through stickerScale; otherwise it returns
            // to mode 1 with brushColor. Afterwards the toggle icon is synced with the size
            // panel's current state.
            resetToolIconColors();
            showSizePanel();
            if (stickerRecycler.getVisibility() == View.VISIBLE) {
                optionPanel.setVisibility(View.GONE);
                ivPaintStyle1.performClick();
                doodleView.setToolMode(7);
                doodleView.setBrushIndex(stickerScale);
                doodleView.loadBrushBitmaps();
            } else {
                optionPanel.setVisibility(View.VISIBLE);
                doodleView.setToolMode(1);
                doodleView.setColor2(brushColor);
                colorPanel.setVisibility(View.GONE);
                showSizePanel();
                hideSubToolIcons();
                subToolIcon03.setVisibility(View.VISIBLE);
            }

            if (sizePanel.getVisibility() == View.GONE) {
                ivToggleOptions.setImageResource(DrawableIds.toggle_options_collapsed);
            } else {
                ivToggleOptions.setImageResource(DrawableIds.toggle_options_expanded);
            }

        } else if (id == ViewIds.mode_custom) {
            // This is the only tool choice that clears hasUnsavedChanges, so picking mode 1 this
            // way does not by itself trigger the reward dialog on save.
            optionPanel.setVisibility(View.VISIBLE);
            hasUnsavedChanges = false;
            resetToolIconColors();
            doodleView.setToolMode(1);
            doodleView.setColor2(brushColor);
            colorPanel.setVisibility(View.GONE);
            showSizePanel();
            hideSubToolIcons();
            subToolIcon03.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tab_effect) {
            // The effect tab swaps the tab tints, hides the size panel and its toggle container if
            // they are shown, resets the paint style to mode 0 and switches to tool mode 2 with no
            // selection marker. A later color tap sees mode 2 and returns to mode 1.
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else {
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.accent_default));
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            }

            ivTabEffect.setImageResource(DrawableIds.tab_effect_selected);
            ivTabBrush.setImageResource(DrawableIds.tab_brush_normal);
            // Hiding the toggle's parent here is what lets showSizePanel open both the container
            // and the panel again on the next brush or tool tap.
            if (((View) ivToggleOptions.getParent()).getVisibility() == View.VISIBLE) {
                sizePanel.setVisibility(View.GONE);
                ((View) ivToggleOptions.getParent()).setVisibility(View.GONE);
            }

            optionPanel.setVisibility(View.GONE);
            ivPaintStyle1.performClick();
            doodleView.setToolMode(2);
            colorPanel.setVisibility(View.GONE);
            hideSubToolIcons();

        } else if (id == ViewIds.tab_brush_text) {
            // Brush tab
            toolScrollView.setVisibility(View.VISIBLE);
            // Switches the lower strip to tools and colors, puts the accent on the brush label and
            // tab, and returns to mode 1 with brushColor. This is like mode_custom, but
            // hasUnsavedChanges is left unchanged.
            colorPanel.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.VISIBLE);
            stickerRecycler.setVisibility(View.GONE);

            if (ChannelChecker.isVariantQ(getPackageName())) {
                tvTabBrush.setTextColor(Color.parseColor("#3d89fb"));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                tvTabBrush.setTextColor(Color.parseColor("#55BEB0"));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                tvTabBrush.setTextColor(Color.parseColor("#1359F1"));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                tvTabBrush.setTextColor(Color.parseColor("#67efff"));
            } else {
                tvTabBrush.setTextColor(Color.parseColor("#f7b935"));
            }
            tvTabBrushIndicator.setVisibility(View.VISIBLE);
            tvTabSticker.setTextColor(Color.WHITE);
            tvTabStickerIndicator.setVisibility(View.INVISIBLE);
            showSizePanel();
            if (ChannelChecker.isVariantQ(getPackageName())) {
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_q));
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_g));
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_variant_l));
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            } else {
                ivTabBrush.setColorFilter(getResources().getColor(ColorRes.accent_default));
                ivTabEffect.setColorFilter(getResources().getColor(ColorRes.icon_inactive));
            }
            ivTabBrush.setImageResource(DrawableIds.tab_brush_selected);
            ivTabEffect.setImageResource(DrawableIds.tab_effect_normal);

            optionPanel.setVisibility(View.VISIBLE);
            doodleView.setToolMode(1);
            doodleView.setColor2(brushColor);
            hideSubToolIcons();
            subToolIcon03.setVisibility(View.VISIBLE);

        } else if (id == ViewIds.tab_sticker_text) {
            // Sticker tab
            toolScrollView.setVisibility(View.GONE);
            // Shows the sticker strip in place of the tools and colors, and at once selects the
            // remembered sticker brush (stickerScale) in mode 7, with the paint style reset to 0.
            // adWatchPending is not changed here.
            colorPanel.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.VISIBLE);

            if (ChannelChecker.isVariantQ(getPackageName())) {
                tvTabSticker.setTextColor(Color.parseColor("#3d89fb"));
            } else if (ChannelChecker.isVariantG(getPackageName())) {
                tvTabSticker.setTextColor(Color.parseColor("#55BEB0"));
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                tvTabSticker.setTextColor(Color.parseColor("#1359F1"));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                tvTabSticker.setTextColor(Color.parseColor("#67efff"));
            } else {
                tvTabSticker.setTextColor(Color.parseColor("#f7b935"));
            }
            tvTabStickerIndicator.setVisibility(View.VISIBLE);
            tvTabBrush.setTextColor(Color.WHITE);
            tvTabBrushIndicator.setVisibility(View.INVISIBLE);
            resetToolIconColors();
            showSizePanel();
            optionPanel.setVisibility(View.GONE);
            ivPaintStyle1.performClick();
            doodleView.setToolMode(7);
            doodleView.setBrushIndex(stickerScale);
            doodleView.loadBrushBitmaps();

        } else if (id == ViewIds.save_done) {
            // save_done and close both send finish_doodle_view, limited to this app's package with
            // setPackage, and then finish with the exit animation; neither one writes a file.
            // save_done differs only by first switching to its pressed image.
            ivSaveDone.setImageResource(DrawableIds.save_done_pressed);
            Intent saveIntent = new Intent("finish_doodle_view");
            saveIntent.setPackage(getPackageName());
            sendBroadcast(saveIntent);
            finish();
            // Called right after finish, this gives the transition no enter animation (0) and
            // AnimRes.activity_exit as the exit animation.
            overridePendingTransition(0, AnimRes.activity_exit);

        } else if (id == ViewIds.close) {
            // Close
            Intent closeIntent = new Intent("finish_doodle_view");
            closeIntent.setPackage(getPackageName());
            sendBroadcast(closeIntent);
            finish();
            overridePendingTransition(0, AnimRes.activity_exit);

        } else if (id == ViewIds.save_confirm) {
            // Export/Confirm
            if (ChannelChecker.isVariantK(getPackageName())) {

                // For the K package, any one of is_remove_ad, is_prime_month or watch_ad_success
                // clears both gating flags. watch_ad_success is then written back to false, so one
                // watched reward covers one save. If none is true, the flags keep whatever the
                // tool and sticker choices set.
                if (PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).getBoolean("is_prime_month", false) || PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).getBoolean("watch_ad_success", false)) {
                    hasUnsavedChanges = false;
                    adWatchPending = false;
                    PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putBoolean("watch_ad_success",false).apply();
                }
            } else {
                // Other packages never gate saving, so they always go straight to export.
                hasUnsavedChanges = false;
                adWatchPending = false;
            }

            // If either flag is still set, the current output bitmap goes to the reward dialog,
            // and this tap writes no file and does not close the screen.
            if (hasUnsavedChanges || adWatchPending) {
                PromoDialogs.showRewardDialog(this, doodleView.getOutputBitmap());
            } else {
                // On the export path the spinner is shown on the main thread, and the bitmap is
                // produced and compressed on a background thread so PNG encoding does not block
                // the UI.
                ivSaveConfirm.setImageResource(DrawableIds.save_confirm_pressed);
                try {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();

                    Thread exportThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap outputBitmap = doodleView.getOutputBitmap();

                                // If the bitmap is null, no file is written and the activity
                                // still broadcasts and finishes. If writing fails or runs out of
                                // memory, the screen stays, with the drawing, and says so.
                                if (outputBitmap != null) {
                                    // The two branches run the same steps. Each writes doodle.png
                                    // into the app's internal files directory, overwriting any
                                    // earlier file, and saves its absolute path under
                                    // doodle_result_file_path. The preference is stored with
                                    // apply, which updates the in-memory copy at once and writes
                                    // to disk asynchronously.
                                    if (ChannelChecker.isVariantQ(getPackageName())  || ChannelChecker.isVariantG(getPackageName())) {
                                        File outputFile = new File(getFilesDir(), "doodle.png");
                                        FileOutputStream fos = new FileOutputStream(outputFile);

                                        // compress returns false when encoding fails, and throwing
                                        // an IOException sends that case to the failure handler
                                        // below. PNG is lossless, so the quality value of 100 is
                                        // ignored.
                                        if (!outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("doodle.png not written");
                                        PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putString("doodle_result_file_path", outputFile.getAbsolutePath()).apply();
                                        fos.flush();
                                        fos.close();
                                    }else{
                                        File outputFile = new File(getFilesDir(), "doodle.png");
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        if (!outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("doodle.png not written");
                                        PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putString("doodle_result_file_path", outputFile.getAbsolutePath()).apply();
                                        fos.flush();
                                        fos.close();
                                    }
                                }
                            } catch (Exception | OutOfMemoryError e) {
                                // View changes must run on the main thread, hence runOnUiThread;
                                // the return that follows keeps the success block from running as
                                // well.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();
                                        ToastUtils2.makeText(MappingActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }

                            // Runs once the export succeeded or had no bitmap to write.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The spinner is stopped and the finish broadcast is sent
                                        // only after any file has been written and its path
                                        // preference applied; only then does the screen finish.
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();
                                        Intent confirmIntent = new Intent("finish_doodle_view");
                                        confirmIntent.setPackage(getPackageName());
                                        sendBroadcast(confirmIntent);
                                        finish();
                                        overridePendingTransition(0, AnimRes.activity_exit);
                                    } catch (Exception ignored) {
                                    }

                                }
                            });
                        }
                    });
                    exportThread.start();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Hides all thirteen selection markers. The tool branches then show one, while tab_effect
     * shows none.
     */
    private void hideSubToolIcons() {
        subToolIcon03.setVisibility(View.GONE);
        subToolIcon04.setVisibility(View.GONE);
        subToolIcon05.setVisibility(View.GONE);
        subToolIcon06.setVisibility(View.GONE);
        subToolIcon07.setVisibility(View.GONE);
        subToolIcon08.setVisibility(View.GONE);
        subToolIcon09.setVisibility(View.GONE);
        subToolIcon10.setVisibility(View.GONE);
        subToolIcon11.setVisibility(View.GONE);
        subToolIcon12.setVisibility(View.GONE);
        subToolIcon13.setVisibility(View.GONE);
        subToolIcon14.setVisibility(View.GONE);
        subToolIcon15.setVisibility(View.GONE);
    }

    /**
     * Drops the static reference so that the class no longer keeps the bitmap after this screen;
     * the bitmap itself is not recycled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }


    /**
     * Back behaves like close. It sends finish_doodle_view to this package, finishes with the exit
     * animation and returns true, so the default back handling does not also run. Other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent("finish_doodle_view");
            backIntent.setPackage(getPackageName());
            sendBroadcast(backIntent);
            finish();
            overridePendingTransition(0, AnimRes.activity_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
