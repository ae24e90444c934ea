/*
 * Hosts a photo effect picker. One VagueView renders a working copy of sourceBitmap, six
 * horizontal lists offer effect thumbnails grouped under six tabs, and up to five sliders tune the
 * chosen effect. onCreate binds views and copies the bitmap, then renders every thumbnail on a
 * worker thread before it builds the lists on the UI thread. Each list's click handler turns a
 * position into an effect type, resets the other lists and the sliders, and records a state for
 * undo. Tabs and the shared horizontal scroll view follow each other through scroll offsets, and
 * saving captures the view to a PNG off the UI thread.
 */
package com.example.effectlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.OrientationHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.ads.ChannelChecker;
import com.base.common.toast.ToastUtils2;
import com.base.common.loading.RotateLoading;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Button and tab clicks go through onClick, which dispatches on view id. List item clicks use the
 * per-adapter listeners attached in setupRecyclerViews instead, so a change to item behaviour
 * belongs there and not in onClick.
 */
public class VagueActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static input image read by initEffectData. It must be non-null before onCreate runs, because
     * Bitmap.createBitmap throws on null and the outer catch in onCreate then finishes the
     * activity with a failure toast. onDestroy drops the reference.
     */
    private static Bitmap sourceBitmap;

    private RecyclerView basicList;
    private RecyclerView halationList;

    private RecyclerView sketchList;
    private RecyclerView glitchList;
    private RecyclerView dazzleList;
    private RecyclerView mosaicList;

    private FilterAdapter basicAdapter;
    private FilterAdapter halationAdapter;

    private FilterAdapter sketchAdapter;
    private FilterAdapter glitchAdapter;
    private FilterAdapter dazzleAdapter;
    private FilterAdapter mosaicAdapter;
    /**
     * Holds all effect state the activity reads back: effectType, styleIndex, slider values, and
     * the undo/redo history queried by updateUndoRedoButtons. Every item handler, slider listener
     * and button here goes through it.
     */
    private VagueView effectView;
    private GestureFrameLayout paintGestureContainer;

    private RelativeLayout controlPanel;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView panelToggleButton;
    private ImageView previewButton;
    private ImageView saveButton;
    private ImageView helpButton;

    private TextView tabBasic;
    private TextView tabHalo;
    private TextView tabAtmosphere;
    private TextView tabChromatism;
    private TextView tabDazzle;
    private TextView tabMosaic;

    private TextView sliderLabel1, sliderLabel2, sliderLabel3, sliderLabel4, sliderLabel5;
    private LinearLayout tabsContainer;
    private LinearLayout sliderRow1, sliderRow2, sliderRow3, sliderRow4, sliderRow5;
    private SeekBar sliderBar1, sliderBar2, sliderBar3, sliderBar4, sliderBar5;
    private LinearLayout sliderPanel;
    private TextView progressLabel;

    /**
     * One list per tab, created empty in initEffectData and filled by loadEffectItems. The order
     * of entries fixes which effect type each adapter position maps to in the click handlers, so
     * the two must change together.
     */
    private List<EffectItem> basicEffects;
    private List<EffectItem> halationEffects;
    private List<EffectItem> sketchEffects;
    private List<EffectItem> glitchEffects;
    private List<EffectItem> dazzleEffects;
    private List<EffectItem> mosaicEffects;

    /**
     * Copy of sourceBitmap, given to effectView in initEffectData and again once the thumbnail
     * lists are built.
     */
    private Bitmap workingBitmap;
    /**
     * Written by the save worker thread and read afterwards on the UI thread inside runOnUiThread;
     * null at that point means the capture failed and nothing was written.
     */
    private Bitmap resultBitmap;
    private ImageView resetButton;

    private RotateLoading loadingView;
    private CustomScrollView mainScrollView;
    private CustomScrollView bottomScrollView;

    /**
     * Last applied selection, compared on each item click to tell a new pick from a repeat tap.
     * The basic, halo, glitch, dazzle and mosaic lists store effectType here, the sketch list
     * stores styleIndex, and reset stores 1.
     */
    private int lastEffectType;
    /**
     * Horizontal offset from the most recent scroll callback. Tab clicks subtract it from a target
     * offset, so smoothScrollBy, which takes a relative distance, ends at an absolute section
     * start.
     */
    private int lastScrollX = 0;
    /**
     * False right after a new effect is chosen, so the first tap only applies the effect. From the
     * second tap on the same item, taps toggle the slider panel open and closed.
     */
    private boolean isSelectionReady = false;

    /**
     * True for 500 ms after a tab click, so the scroll listener does not repaint tab highlights
     * while the programmatic scroll passes through other sections.
     */
    private boolean isTabSwitching = false;
    /**
     * Time of the last accepted tab click. Tab clicks arriving within 800 ms of it are ignored.
     */
    private long lastTabClickTime = 0;
    /**
     * Set once an automatic scroll-and-click has been scheduled. After that, scrollToItemAndClick
     * returns at once, so at most one automatic selection is made.
     */
    private boolean isScrollScheduled = false;
    /**
     * Zero-based item to select automatically after a tab opens, read from preferences in
     * onCreate. Any negative value means no automatic selection.
     */
    private int pendingEffectIndex = -1;
    /**
     * True when the chosen item sits past position 1 in its list. If it is still set when save is
     * pressed, the reward dialog is shown instead of saving.
     */
    private boolean isAdvancedEffect = false;

    /**
     * Hides all five slider rows and shows the closed-panel icon, but leaves sliderPanel itself
     * visible. Item handlers call this first, then show only the rows the new effect needs, and
     * finally set the panel to GONE, so it stays hidden until the user taps the item again or the
     * toggle button.
     */
    private void hideSliderRows() {
        sliderRow1.setVisibility(View.GONE);
        sliderRow2.setVisibility(View.GONE);
        sliderRow3.setVisibility(View.GONE);
        sliderRow4.setVisibility(View.GONE);
        sliderRow5.setVisibility(View.GONE);
        panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
        sliderPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Wires each SeekBar to one effect parameter: bar 1 to setSliderA, and so on through bar 5 to
     * setSliderE. While the user drags, every progress change is pushed to the view and echoed in
     * progressLabel. Only on release are saveState and the undo/redo refresh called, so a drag is
     * recorded once rather than on every tick.
     */
    private void bindSliderListeners() {
        sliderBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked. Calls to setProgress from code also arrive here
                // whenever the value actually changes, which is how item handlers and
                // applySliderValues push their defaults into effectView; each such call also shows
                // the label.
                effectView.setSliderA(progress);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // saveState followed by updateUndoRedoButtons keeps the icons in step with the
                // history. Dropping either call would leave undo missing the drag or the buttons
                // showing a stale state.
                effectView.saveState();
                updateUndoRedoButtons();
                progressLabel.setVisibility(View.GONE);
            }
        });
        sliderBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                effectView.setSliderB(progress);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoButtons();
                progressLabel.setVisibility(View.GONE);
            }
        });
        sliderBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                effectView.setSliderC(progress);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoButtons();
                progressLabel.setVisibility(View.GONE);
            }
        });
        sliderBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                effectView.setSliderD(progress);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoButtons();
                progressLabel.setVisibility(View.GONE);
            }
        });
        sliderBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                effectView.setSliderE(progress);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoButtons();
                progressLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Paints every tab with white text on the unselected background. Each caller then highlights
     * exactly one tab, so calling this first prevents two tabs from looking selected at once.
     */
    private void resetTabColors() {
        tabBasic.setTextColor(Color.WHITE);
        tabHalo.setTextColor(Color.WHITE);
        tabAtmosphere.setTextColor(Color.WHITE);
        tabChromatism.setTextColor(Color.WHITE);
        tabDazzle.setTextColor(Color.WHITE);
        tabMosaic.setTextColor(Color.WHITE);
        tabBasic.setBackgroundResource(DrawableIds.layerUpIcon);
        tabHalo.setBackgroundResource(DrawableIds.layerUpIcon);
        tabAtmosphere.setBackgroundResource(DrawableIds.layerUpIcon);
        tabChromatism.setBackgroundResource(DrawableIds.layerUpIcon);
        tabDazzle.setBackgroundResource(DrawableIds.layerUpIcon);
        tabMosaic.setBackgroundResource(DrawableIds.layerUpIcon);
    }

    /**
     * Brings an item of a visible list into view and clicks its thumbnail as if the user had
     * tapped it, which runs that adapter's item listener and applies the effect. It returns at
     * once for a negative position, for a list that is not VISIBLE, or when a run was already
     * scheduled.
     */
    private void scrollToItemAndClick(final RecyclerView recyclerView, final int position) {
        if (position < 0 || (recyclerView.getVisibility() != View.VISIBLE) || isScrollScheduled) {
            return;
        }

        // The scroll runs after 150 ms and the click after 300 ms, so the view holder for the
        // position has normally been laid out when findViewHolderForAdapterPosition looks for it.
        // If the holder still does not exist, the lookup yields null and no click happens.
        recyclerView.postDelayed(new Runnable() {
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        }, 150);

        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleViewHolder viewHolder = (SimpleViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    viewHolder.thumbnail.performClick();
                }
            }
        }, 300);

        // Set after both posts, so one tab open triggers at most one automatic selection, even if
        // several tab clicks reach this method.
        isScrollScheduled = true;
    }

    /**
     * Must run after bindViews, since it uses effectView, and before loadEffectItems, which fills
     * the six lists created here. buildMesh is called right after the working copy is handed to
     * the view.
     */
    private void initEffectData() {
        workingBitmap = Bitmap.createBitmap(sourceBitmap);
        effectView.setSourceBitmap(workingBitmap);
        effectView.buildMesh();
        basicEffects = new ArrayList<>();
        halationEffects = new ArrayList<>();
        sketchEffects = new ArrayList<>();
        glitchEffects = new ArrayList<>();
        dazzleEffects = new ArrayList<>();
        mosaicEffects = new ArrayList<>();
    }

    /**
     * Runs on the UI thread after loadEffectItems, so each adapter is created over a list that
     * already holds its thumbnails. Each RecyclerView gets its own LinearLayoutManager because one
     * layout manager cannot be attached to two RecyclerViews; orientation 0 is
     * LinearLayoutManager.HORIZONTAL.
     */
    private void setupRecyclerViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(0);
        basicList.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(0);
        halationList.setLayoutManager(layoutManager2);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
        layoutManager4.setOrientation(0);
        sketchList.setLayoutManager(layoutManager4);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(this);
        layoutManager5.setOrientation(0);
        glitchList.setLayoutManager(layoutManager5);
        LinearLayoutManager layoutManager6 = new LinearLayoutManager(this);
        layoutManager6.setOrientation(0);
        dazzleList.setLayoutManager(layoutManager6);
        LinearLayoutManager layoutManager7 = new LinearLayoutManager(this);
        layoutManager7.setOrientation(0);
        mosaicList.setLayoutManager(layoutManager7);
        basicAdapter = new FilterAdapter(this, basicEffects);
        halationAdapter = new FilterAdapter(this, halationEffects);
        sketchAdapter = new FilterAdapter(this, sketchEffects);
        glitchAdapter = new FilterAdapter(this, glitchEffects);
        dazzleAdapter = new FilterAdapter(this, dazzleEffects);
        mosaicAdapter = new FilterAdapter(this, mosaicEffects);
        basicList.setAdapter(basicAdapter);
        halationList.setAdapter(halationAdapter);
        sketchList.setAdapter(sketchAdapter);
        glitchList.setAdapter(glitchAdapter);
        dazzleList.setAdapter(dazzleAdapter);
        mosaicList.setAdapter(mosaicAdapter);
        // Item listeners are attached inside post, so they are set on a later turn of the main
        // message queue. Every handler follows one pattern: set isAdvancedEffect, show the control
        // panel, map the position to an effect type, and on a new selection disable the other
        // adapters, set slider defaults, save a state and hide the panel.
        basicList.post(new Runnable() {
            public void run() {
                basicAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions 0 and 1 count as standard. Any later position sets
                        // isAdvancedEffect, which the save button checks. The same rule is
                        // repeated in every list handler.
                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Basic types start at 11: position 0 gives 11, position 1 gives 12 and
                        // position 2 gives 13, matching the order in loadEffectItems.
                        effectView.setEffectType(10 + 1 + position);
                        // A different type means a new selection. The handler resets the view's
                        // per-effect lists, marks only this adapter enabled and rebuilds the
                        // others. In this handler lastEffectType is updated only at the end,
                        // because the slider branches below test position instead.
                        if (lastEffectType != effectView.effectType) {
                            isSelectionReady = false;
                            effectView.initLists();
                            basicAdapter.enabled = true;
                            halationAdapter.enabled = false;
                            sketchAdapter.enabled = false;
                            glitchAdapter.enabled = false;
                            dazzleAdapter.enabled = false;
                            mosaicAdapter.enabled = false;
                            // The active list is neither notified nor reattached. The other five
                            // are notified and set again, so their rows are rebuilt against the
                            // adapter's new enabled flag.
                            halationAdapter.notifyDataSetChanged();
                            sketchAdapter.notifyDataSetChanged();
                            glitchAdapter.notifyDataSetChanged();
                            dazzleAdapter.notifyDataSetChanged();
                            mosaicAdapter.notifyDataSetChanged();
                            halationList.setAdapter(halationAdapter);
                            sketchList.setAdapter(sketchAdapter);
                            glitchList.setAdapter(glitchAdapter);
                            dazzleList.setAdapter(dazzleAdapter);
                            mosaicList.setAdapter(mosaicAdapter);
                            // Slider rows are cleared first, then only those this effect uses are
                            // shown with their defaults. Each setProgress that changes a value
                            // calls the matching setSlider method through the listeners from
                            // bindSliderListeners, so the view receives the defaults before
                            // saveState.
                            hideSliderRows();
                            // Position 0 uses all five sliders with the fifth starting at 100,
                            // position 1 uses one slider, and position 2 uses two.
                            if (position == 0) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderRow4.setVisibility(View.VISIBLE);
                                sliderRow5.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(50);
                                sliderBar2.setProgress(50);
                                sliderBar3.setProgress(50);
                                sliderBar4.setProgress(50);
                                sliderBar5.setProgress(100);
                                sliderLabel1.setText("Size");
                                sliderLabel2.setText("Vertical");
                                sliderLabel3.setText("Level");
                                sliderLabel4.setText("Strength");
                                sliderLabel5.setText("Filter");
                            }
                            if (position == 1) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(70);
                                sliderLabel1.setText("Strength");
                            }
                            if (position == 2) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(100);
                                sliderBar2.setProgress(50);
                                sliderLabel1.setText("Distance");
                                sliderLabel2.setText("Strength");
                            }
                            // The state is saved after the defaults are applied, so undo can
                            // return to this effect at its starting slider values. The panel is
                            // then hidden, overriding the VISIBLE left by hideSliderRows.
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        // The toggle below runs only on a repeat tap, because a new selection
                        // cleared isSelectionReady. Example: the first tap on an item applies it
                        // with the panel hidden, the second tap opens the panel, and the third
                        // closes it. With effectType 1 the icon changes but the panel stays
                        // hidden.
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.effectType;
                    }
                });
            }
        });
        halationList.post(new Runnable() {
            public void run() {
                halationAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Position 0 gives 21 and position 7 gives 28. From position 8 the id is
                        // moved up by 3, so position 8 gives 29 + 3 = 32 and position 13 gives 37,
                        // the ids loadEffectItems registers for HL-9 to HL-14.
                        int effectId = 20 + 1 + position;
                        // halo items after 28 continue at 32
                        if (effectId <= 28) {
                            effectView.setEffectType(effectId);
                        } else {
                            effectView.setEffectType(effectId + 3);
                        }

                        if (lastEffectType != effectView.effectType) {
                            isSelectionReady = false;
                            // Unlike the basic handler, lastEffectType is stored before the slider
                            // setup, because the range checks below test it rather than the
                            // position.
                            lastEffectType = effectView.effectType;
                            effectView.initLists();
                            basicAdapter.enabled = false;
                            halationAdapter.enabled = true;
                            sketchAdapter.enabled = false;
                            glitchAdapter.enabled = false;
                            dazzleAdapter.enabled = false;
                            mosaicAdapter.enabled = false;
                            basicAdapter.notifyDataSetChanged();
                            sketchAdapter.notifyDataSetChanged();
                            glitchAdapter.notifyDataSetChanged();
                            dazzleAdapter.notifyDataSetChanged();
                            mosaicAdapter.notifyDataSetChanged();
                            basicList.setAdapter(basicAdapter);
                            sketchList.setAdapter(sketchAdapter);
                            glitchList.setAdapter(glitchAdapter);
                            dazzleList.setAdapter(dazzleAdapter);
                            mosaicList.setAdapter(mosaicAdapter);
                            hideSliderRows();
                            // Types 21 to 25 and 32 to 37 get two sliders, Strength at 100 and
                            // Filter at 60. Types 26 to 28 get five sliders, with a low first
                            // default of 8. Every halo id falls into one of the two groups.
                            if (lastEffectType == 21 || lastEffectType == 22 || lastEffectType == 23 || lastEffectType == 24 || lastEffectType == 25 || lastEffectType == 32 || lastEffectType == 33 || lastEffectType == 34 || lastEffectType == 35 || lastEffectType == 36 || lastEffectType == 37) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(100);
                                sliderBar2.setProgress(60);
                                sliderLabel1.setText("Strength");
                                sliderLabel2.setText("Filter");
                            }
                            if (lastEffectType == 26 || lastEffectType == 27 || lastEffectType == 28) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderRow4.setVisibility(View.VISIBLE);
                                sliderRow5.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(8);
                                sliderBar2.setProgress(60);
                                sliderBar3.setProgress(60);
                                sliderBar4.setProgress(100);
                                sliderBar5.setProgress(60);
                                sliderLabel1.setText("Size");
                                sliderLabel2.setText("Vertical");
                                sliderLabel3.setText("Level");
                                sliderLabel4.setText("Strength");
                                sliderLabel5.setText("Filter");
                            }
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.effectType;
                    }
                });
            }
        });

        sketchList.post(new Runnable() {
            public void run() {
                sketchAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // For package variants E and J, this list needs the is_remove_ad or
                        // is_prime_month preference to be true. Otherwise a package-scoped
                        // show_prime_view broadcast is sent and the click does nothing else, so no
                        // effect or state changes.
                        if (ChannelChecker.isVariantE(getPackageName()) || ChannelChecker.isVariantJ(getPackageName())) {
                            if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_remove_ad", false)) {
                                if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_prime_month", false)) {
                                    Intent intent = new Intent("show_prime_view");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    return;
                                }
                            }
                        }

                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Every sketch item is effect type 31 and differs only in its style,
                        // position + 1. SA-1 at position 0 is style 1 and BF-2 at position 6 is
                        // style 7, matching loadEffectItems.
                        effectView.setEffectType(31);
                        effectView.setSCNum(position + 1);
                        // In this list lastEffectType holds styleIndex, so while this list is the
                        // active one the new-selection test compares style numbers.
                        if (!sketchAdapter.enabled || lastEffectType != effectView.styleIndex) {
                            // The enabled test catches a switch from another list. Example: after
                            // reset, lastEffectType is 1 and sketchAdapter is disabled, so tapping
                            // SA-1 (style 1) counts as new only because of that test.
                            isSelectionReady = false;
                            effectView.initLists();
                            basicAdapter.enabled = false;
                            halationAdapter.enabled = false;
                            sketchAdapter.enabled = true;
                            glitchAdapter.enabled = false;
                            dazzleAdapter.enabled = false;
                            mosaicAdapter.enabled = false;
                            basicAdapter.notifyDataSetChanged();
                            halationAdapter.notifyDataSetChanged();
                            glitchAdapter.notifyDataSetChanged();
                            dazzleAdapter.notifyDataSetChanged();
                            mosaicAdapter.notifyDataSetChanged();
                            basicList.setAdapter(basicAdapter);
                            halationList.setAdapter(halationAdapter);
                            glitchList.setAdapter(glitchAdapter);
                            dazzleList.setAdapter(dazzleAdapter);
                            mosaicList.setAdapter(mosaicAdapter);
                            hideSliderRows();
                            // resetSketchParams runs before the four defaults are pushed. Sketch
                            // styles use four sliders, and the fifth stays hidden.
                            effectView.resetSketchParams();
                            sliderRow1.setVisibility(View.VISIBLE);
                            sliderRow2.setVisibility(View.VISIBLE);
                            sliderRow3.setVisibility(View.VISIBLE);
                            sliderRow4.setVisibility(View.VISIBLE);
                            sliderBar1.setProgress(36);
                            sliderBar2.setProgress(50);
                            sliderBar3.setProgress(82);
                            sliderBar4.setProgress(60);
                            sliderLabel1.setText("Size");
                            sliderLabel2.setText("Quantity");
                            sliderLabel3.setText("Strength");
                            sliderLabel4.setText("Filter");
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.styleIndex;
                    }
                });
            }
        });
        glitchList.post(new Runnable() {
            public void run() {
                glitchAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Variants E and J gate this list on the same two preferences as the
                        // sketch list. Variant M is gated here too, but it is not gated for
                        // sketch.
                        if (ChannelChecker.isVariantE(getPackageName()) || ChannelChecker.isVariantJ(getPackageName())) {
                            if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_remove_ad", false)) {
                                if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_prime_month", false)) {
                                    Intent intent = new Intent("show_prime_view");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    return;
                                }
                            }
                        } else {
                            if (ChannelChecker.isVariantM(getPackageName())) {
                                if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_remove_ad", false)) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_prime_month", false)) {
                                        Intent intent = new Intent("show_prime_view");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                        return;
                                    }
                                }
                            }
                        }

                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Glitch types run from 51 to 56: position 0 gives 51 and position 5 gives
                        // 56.
                        effectView.setEffectType(50 + 1 + position);
                        if (lastEffectType != effectView.effectType) {
                            isSelectionReady = false;
                            effectView.initLists();
                            basicAdapter.enabled = false;
                            halationAdapter.enabled = false;
                            sketchAdapter.enabled = false;
                            glitchAdapter.enabled = true;
                            dazzleAdapter.enabled = false;
                            mosaicAdapter.enabled = false;
                            basicAdapter.notifyDataSetChanged();
                            halationAdapter.notifyDataSetChanged();
                            sketchAdapter.notifyDataSetChanged();
                            dazzleAdapter.notifyDataSetChanged();
                            mosaicAdapter.notifyDataSetChanged();
                            basicList.setAdapter(basicAdapter);
                            halationList.setAdapter(halationAdapter);
                            sketchList.setAdapter(sketchAdapter);
                            dazzleList.setAdapter(dazzleAdapter);
                            mosaicList.setAdapter(mosaicAdapter);
                            hideSliderRows();
                            // Positions 0, 3, 4 and 5 get fixed slider sets. For positions 3 and 4
                            // the fourth slider, labelled Rotate or Deviation, starts at 0.
                            if (position == 0) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(50);
                                sliderBar2.setProgress(60);
                                sliderLabel1.setText("Vertical");
                                sliderLabel2.setText("Level");
                            }
                            if (position == 3) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderRow4.setVisibility(View.VISIBLE);
                                sliderRow5.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(50);
                                sliderBar2.setProgress(50);
                                sliderBar3.setProgress(50);
                                sliderBar4.setProgress(0);
                                sliderBar5.setProgress(75);
                                sliderLabel1.setText("Size");
                                sliderLabel2.setText("Vertical");
                                sliderLabel3.setText("Level");
                                sliderLabel4.setText("Rotate");
                                sliderLabel5.setText("Filter");
                            }
                            if (position == 4) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderRow4.setVisibility(View.VISIBLE);
                                sliderRow5.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(75);
                                sliderBar2.setProgress(50);
                                sliderBar3.setProgress(50);
                                sliderBar4.setProgress(0);
                                sliderBar5.setProgress(60);
                                sliderLabel1.setText("Size");
                                sliderLabel2.setText("Vertical");
                                sliderLabel3.setText("Level");
                                sliderLabel4.setText("Deviation");
                                sliderLabel5.setText("Filter");
                            }
                            if (position == 5) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderRow4.setVisibility(View.VISIBLE);
                                sliderRow5.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(48);
                                sliderBar2.setProgress(50);
                                sliderBar3.setProgress(60);
                                sliderBar4.setProgress(50);
                                sliderBar5.setProgress(75);
                                sliderLabel1.setText("Size");
                                sliderLabel2.setText("Vertical");
                                sliderLabel3.setText("Level");
                                sliderLabel4.setText("Rotate");
                                sliderLabel5.setText("Filter");
                            }
                            // Positions 1 and 2 call buildMesh before their defaults are pushed,
                            // including the Twist slider, so both reach the view after the mesh is
                            // built.
                            if (position == 1) {
                                effectView.buildMesh();
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(30);
                                sliderBar2.setProgress(30);
                                sliderLabel1.setText("Texture");
                                sliderLabel2.setText("Twist");
                            }
                            if (position == 2) {
                                effectView.buildMesh();
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderRow3.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(50);
                                sliderBar2.setProgress(40);
                                sliderBar3.setProgress(60);
                                sliderLabel1.setText("Vertical");
                                sliderLabel2.setText("Level");
                                sliderLabel3.setText("Twist");
                            }
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.effectType;
                    }
                });
            }
        });
        dazzleList.post(new Runnable() {
            public void run() {
                dazzleAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Dazzle types are 60 + position with no extra offset: position 0 gives 60
                        // and position 5 gives 65.
                        effectView.setEffectType(60 + position);
                        if (lastEffectType != effectView.effectType) {
                            isSelectionReady = false;
                            lastEffectType = effectView.effectType;
                            effectView.initLists();
                            basicAdapter.enabled = false;
                            halationAdapter.enabled = false;
                            sketchAdapter.enabled = false;
                            glitchAdapter.enabled = false;
                            dazzleAdapter.enabled = true;
                            mosaicAdapter.enabled = false;
                            basicAdapter.notifyDataSetChanged();
                            halationAdapter.notifyDataSetChanged();
                            sketchAdapter.notifyDataSetChanged();
                            glitchAdapter.notifyDataSetChanged();
                            mosaicAdapter.notifyDataSetChanged();
                            basicList.setAdapter(basicAdapter);
                            halationList.setAdapter(halationAdapter);
                            sketchList.setAdapter(sketchAdapter);
                            glitchList.setAdapter(glitchAdapter);
                            mosaicList.setAdapter(mosaicAdapter);
                            hideSliderRows();
                            // All six dazzle types share two sliders, Strength at 100 and Filter
                            // at 60.
                            if (lastEffectType == 60 || lastEffectType == 61 || lastEffectType == 62 ||
                                    lastEffectType == 63 || lastEffectType == 64 || lastEffectType == 65) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(100);
                                sliderBar2.setProgress(60);
                                sliderLabel1.setText("Strength");
                                sliderLabel2.setText("Filter");
                            }
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.effectType;
                    }
                });
            }
        });
        mosaicList.post(new Runnable() {
            public void run() {
                mosaicAdapter.setOnRecyclerItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position > 1) {
                            isAdvancedEffect = true;
                        } else {
                            isAdvancedEffect = false;
                        }

                        controlPanel.setVisibility(View.VISIBLE);
                        // Mosaic types run from 66 to 73 for positions 0 to 7, directly after the
                        // dazzle range.
                        effectView.setEffectType(66 + position);
                        if (lastEffectType != effectView.effectType) {
                            isSelectionReady = false;
                            lastEffectType = effectView.effectType;
                            effectView.initLists();
                            basicAdapter.enabled = false;
                            halationAdapter.enabled = false;
                            sketchAdapter.enabled = false;
                            glitchAdapter.enabled = false;
                            dazzleAdapter.enabled = false;
                            mosaicAdapter.enabled = true;
                            basicAdapter.notifyDataSetChanged();
                            halationAdapter.notifyDataSetChanged();
                            sketchAdapter.notifyDataSetChanged();
                            glitchAdapter.notifyDataSetChanged();
                            dazzleAdapter.notifyDataSetChanged();
                            basicList.setAdapter(basicAdapter);
                            halationList.setAdapter(halationAdapter);
                            sketchList.setAdapter(sketchAdapter);
                            glitchList.setAdapter(glitchAdapter);
                            dazzleList.setAdapter(dazzleAdapter);
                            hideSliderRows();
                            // Every mosaic type uses the same Strength and Filter pair as the
                            // dazzle list.
                            if (lastEffectType == 66 || lastEffectType == 67 || lastEffectType == 68 ||
                                    lastEffectType == 69 || lastEffectType == 70 || lastEffectType == 71 ||
                                    lastEffectType == 72 || lastEffectType == 73) {
                                sliderRow1.setVisibility(View.VISIBLE);
                                sliderRow2.setVisibility(View.VISIBLE);
                                sliderBar1.setProgress(100);
                                sliderBar2.setProgress(60);
                                sliderLabel1.setText("Strength");
                                sliderLabel2.setText("Filter");
                            }
                            effectView.saveState();
                            updateUndoRedoButtons();
                            sliderPanel.setVisibility(View.GONE);
                        }
                        progressLabel.setVisibility(View.GONE);
                        if (isSelectionReady) {
                            if (sliderPanel.getVisibility() == View.GONE) {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                                if (effectView.effectType != 1) {
                                    sliderPanel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                                sliderPanel.setVisibility(View.GONE);
                            }
                        }
                        isSelectionReady = true;
                        lastEffectType = effectView.effectType;
                    }
                });
            }
        });
        // Maps the shared horizontal scroll offset to the tab whose section is in view, using dp
        // thresholds converted to pixels. Example at density 2: 189 dp is 378 px and 1071 dp is
        // 2142 px, so scrollX 1000 highlights the halo tab. Bounds are strict, so an offset
        // exactly on a threshold matches no branch and the previous highlight stays. Every branch
        // is skipped while isTabSwitching is true.
        mainScrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(CustomScrollView customScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Near the start, the basic tab is highlighted using the package-variant drawable
                // and the bottom scroll view is scrolled fully left; 17 is View.FOCUS_LEFT.
                if (scrollX < DensityUtil.dp2px(189.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                    bottomScrollView.fullScroll(17);
                }

                if (scrollX > DensityUtil.dp2px(189.0F) && scrollX < DensityUtil.dp2px(1071.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                }

                if (scrollX > DensityUtil.dp2px(1071.0F) && scrollX < DensityUtil.dp2px(1512.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                }

                if (scrollX > DensityUtil.dp2px(1512.0F) && scrollX < DensityUtil.dp2px(1891.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                }

                if (scrollX > DensityUtil.dp2px(1891.0F) && scrollX < DensityUtil.dp2px(2267.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                    // In the dazzle and mosaic ranges, the bottom scroll view is also moved right
                    // by a fixed pixel amount on each callback in range.
                    bottomScrollView.smoothScrollBy(4201, 0);
                }

                if (scrollX > DensityUtil.dp2px(2267.0F) && scrollX < DensityUtil.dp2px(2667.0F) && !isTabSwitching) {
                    resetTabColors();
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                    } else if (ChannelChecker.isVariantA(getPackageName())) {
                        tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                    } else {
                        tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackground);
                    }
                    bottomScrollView.smoothScrollBy(4201, 0);
                }
                // Recorded on every callback, including during tab switches, so tab clicks always
                // compute their scroll distance from the latest offset.
                lastScrollX = scrollX;
            }
        });
    }

    /**
     * Runs on the worker thread started in onCreate and renders each entry through
     * renderEffectResult, given an effect type, a style number, a label and a drawable. Types here
     * must match what the click handlers compute from positions, so inserting or reordering an
     * entry shifts every later position in that list. Any exception or OutOfMemoryError stops
     * filling at the failing entry and is swallowed, leaving that list and all later ones shorter.
     */
    private void loadEffectItems() {
        try {
            basicEffects.add(effectView.renderEffectResult(11, 1, "Magnifier", DrawableIds.magnifierThumb));
            basicEffects.add(effectView.renderEffectResult(12, 1, "Vignette", DrawableIds.vignetteThumb));
            basicEffects.add(effectView.renderEffectResult(13, 1, "Phantom", DrawableIds.phantomThumb));
            // Halo ids skip 29 to 31, which is why the halo handler adds 3 after 28. Type 31
            // belongs to the sketch list.
            halationEffects.add(effectView.renderEffectResult(21, 1, "HL-1", DrawableIds.halo1Thumb));
            halationEffects.add(effectView.renderEffectResult(22, 1, "HL-2", DrawableIds.halo2Thumb));
            halationEffects.add(effectView.renderEffectResult(23, 1, "HL-3", DrawableIds.halo3Thumb));
            halationEffects.add(effectView.renderEffectResult(24, 1, "HL-4", DrawableIds.halo4Thumb));
            halationEffects.add(effectView.renderEffectResult(25, 1, "HL-5", DrawableIds.halo5Thumb));
            halationEffects.add(effectView.renderEffectResult(26, 1, "HL-6", DrawableIds.halo6Thumb));
            halationEffects.add(effectView.renderEffectResult(27, 1, "HL-7", DrawableIds.halo7Thumb));
            halationEffects.add(effectView.renderEffectResult(28, 1, "HL-8", DrawableIds.halo8Thumb));
            halationEffects.add(effectView.renderEffectResult(32, 1, "HL-9", DrawableIds.halo9Thumb));
            halationEffects.add(effectView.renderEffectResult(33, 1, "HL-10", DrawableIds.halo10Thumb));
            halationEffects.add(effectView.renderEffectResult(34, 1, "HL-11", DrawableIds.halo11Thumb));
            halationEffects.add(effectView.renderEffectResult(35, 1, "HL-12", DrawableIds.halo12Thumb));
            halationEffects.add(effectView.renderEffectResult(36, 1, "HL-13", DrawableIds.halo13Thumb));
            halationEffects.add(effectView.renderEffectResult(37, 1, "HL-14", DrawableIds.halo14Thumb));
            // Sketch entries all use type 31 and differ only in the style argument, 1 to 7, which
            // the sketch handler reproduces as position + 1.
            sketchEffects.add(effectView.renderEffectResult(31, 1, "SA-1", DrawableIds.sa1Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 2, "SA-2", DrawableIds.sa2Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 3, "SA-3", DrawableIds.sa3Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 4, "SA-4", DrawableIds.sa4Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 5, "SA-5", DrawableIds.sa5Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 6, "BF-1", DrawableIds.bf1Thumb));
            sketchEffects.add(effectView.renderEffectResult(31, 7, "BF-2", DrawableIds.bf2Thumb));
            glitchEffects.add(effectView.renderEffectResult(51, 1, "GL-1", DrawableIds.gl1Thumb));
            glitchEffects.add(effectView.renderEffectResult(52, 1, "GL-2", DrawableIds.gl2Thumb));
            glitchEffects.add(effectView.renderEffectResult(53, 1, "GL-3", DrawableIds.gl3Thumb));
            glitchEffects.add(effectView.renderEffectResult(54, 1, "CA-1", DrawableIds.ca1Thumb));
            glitchEffects.add(effectView.renderEffectResult(55, 1, "CA-2", DrawableIds.ca2Thumb));
            glitchEffects.add(effectView.renderEffectResult(56, 1, "CA-3", DrawableIds.ca3Thumb));
            dazzleEffects.add(effectView.renderEffectResult(60, 1, "DV-1", DrawableIds.dv1Thumb));
            dazzleEffects.add(effectView.renderEffectResult(61, 1, "DV-2", DrawableIds.dv2Thumb));
            dazzleEffects.add(effectView.renderEffectResult(62, 1, "DV-3", DrawableIds.dv3Thumb));
            dazzleEffects.add(effectView.renderEffectResult(63, 1, "DV-4", DrawableIds.dv4Thumb));
            dazzleEffects.add(effectView.renderEffectResult(64, 1, "DV-5", DrawableIds.dv5Thumb));
            dazzleEffects.add(effectView.renderEffectResult(65, 1, "DV-6", DrawableIds.dv6Thumb));
            mosaicEffects.add(effectView.renderEffectResult(66, 1, "MA-1", DrawableIds.ma1Thumb));
            mosaicEffects.add(effectView.renderEffectResult(67, 1, "MA-2", DrawableIds.ma2Thumb));
            mosaicEffects.add(effectView.renderEffectResult(68, 1, "MA-3", DrawableIds.ma3Thumb));
            mosaicEffects.add(effectView.renderEffectResult(69, 1, "MA-4", DrawableIds.ma4Thumb));
            mosaicEffects.add(effectView.renderEffectResult(70, 1, "MA-5", DrawableIds.ma5Thumb));
            mosaicEffects.add(effectView.renderEffectResult(71, 1, "MA-6", DrawableIds.ma6Thumb));
            mosaicEffects.add(effectView.renderEffectResult(72, 1, "MA-7", DrawableIds.ma7Thumb));
            mosaicEffects.add(effectView.renderEffectResult(73, 1, "MA-8", DrawableIds.ma8Thumb));
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Looks up every view and registers this activity as click listener for the buttons, the tabs
     * and both scroll views. It must run first in onCreate, since every later step dereferences
     * these fields. The help and preview buttons share one exit branch in onClick.
     */
    private void bindViews() {
        progressLabel = (TextView) findViewById(ViewIds.progressLabel);
        basicList = (RecyclerView) findViewById(ViewIds.basicList);
        halationList = (RecyclerView) findViewById(ViewIds.halationList);
        sketchList = (RecyclerView) findViewById(ViewIds.sketchList);
        glitchList = (RecyclerView) findViewById(ViewIds.glitchList);
        dazzleList = (RecyclerView) findViewById(ViewIds.dazzleList);
        mosaicList = (RecyclerView) findViewById(ViewIds.mosaicList);
        effectView = (VagueView) findViewById(ViewIds.effectView);
        paintGestureContainer = (GestureFrameLayout) findViewById(ViewIds.paintGestureContainer);
        controlPanel = (RelativeLayout) findViewById(ViewIds.controlPanel);
        undoButton = (ImageView) findViewById(ViewIds.undoButton);
        redoButton = (ImageView) findViewById(ViewIds.redoButton);
        panelToggleButton = (ImageView) findViewById(ViewIds.panelToggleButton);
        previewButton = (ImageView) findViewById(ViewIds.previewButton);
        saveButton = (ImageView) findViewById(ViewIds.saveButton);
        helpButton = (ImageView) findViewById(ViewIds.helpButton);
        tabBasic = (TextView) findViewById(ViewIds.tabBasic);
        tabHalo = (TextView) findViewById(ViewIds.tabHalo);
        tabAtmosphere = (TextView) findViewById(ViewIds.tabAtmosphere);
        tabChromatism = (TextView) findViewById(ViewIds.tabChromatism);
        tabDazzle = (TextView) findViewById(ViewIds.tabDazzle);
        tabMosaic = (TextView) findViewById(ViewIds.tabMosaic);
        sliderLabel1 = (TextView) findViewById(ViewIds.sliderLabel1);
        sliderLabel2 = (TextView) findViewById(ViewIds.sliderLabel2);
        sliderLabel3 = (TextView) findViewById(ViewIds.sliderLabel3);
        sliderLabel4 = (TextView) findViewById(ViewIds.sliderLabel4);
        sliderLabel5 = (TextView) findViewById(ViewIds.sliderLabel5);
        tabsContainer = (LinearLayout) findViewById(ViewIds.tabsContainer);
        sliderRow1 = (LinearLayout) findViewById(ViewIds.sliderRow1);
        sliderRow2 = (LinearLayout) findViewById(ViewIds.sliderRow2);
        sliderRow3 = (LinearLayout) findViewById(ViewIds.sliderRow3);
        sliderRow4 = (LinearLayout) findViewById(ViewIds.sliderRow4);
        sliderRow5 = (LinearLayout) findViewById(ViewIds.sliderRow5);
        sliderBar1 = (SeekBar) findViewById(ViewIds.sliderBar1);
        sliderBar2 = (SeekBar) findViewById(ViewIds.sliderBar2);
        sliderBar3 = (SeekBar) findViewById(ViewIds.sliderBar3);
        sliderBar4 = (SeekBar) findViewById(ViewIds.sliderBar4);
        sliderBar5 = (SeekBar) findViewById(ViewIds.sliderBar5);
        sliderPanel = (LinearLayout) findViewById(ViewIds.sliderPanel);
        resetButton = (ImageView) findViewById(ViewIds.resetButton);
        mainScrollView = (CustomScrollView) findViewById(ViewIds.mainScrollView);
        bottomScrollView = (CustomScrollView) findViewById(ViewIds.bottomScrollView);
        loadingView = (RotateLoading) findViewById(ViewIds.loadingView);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        panelToggleButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        tabBasic.setOnClickListener(this);
        tabHalo.setOnClickListener(this);
        tabAtmosphere.setOnClickListener(this);
        tabChromatism.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        mainScrollView.setOnClickListener(this);
        bottomScrollView.setOnClickListener(this);
        tabDazzle.setOnClickListener(this);
        tabMosaic.setOnClickListener(this);

        // The basic tab starts highlighted. The drawable depends on the package variant: L uses
        // the dark one, A the alternate one, and others the default. The same three-way choice
        // repeats wherever a tab is highlighted.
        if (ChannelChecker.isVariantL(getPackageName())) {
            tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
        } else if (ChannelChecker.isVariantA(getPackageName())) {
            tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
        } else {
            tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackground);
        }
    }

    /**
     * Dispatches on view id. Undo and redo go to effectView and refresh the buttons. The toggle
     * shows or hides the slider panel. Help and preview broadcast finish_photoeffect_view to this
     * package and close. Save writes the result, reset returns to effect type 1, and each tab
     * click scrolls to its section.
     */
    public void onClick(View view) {
        if (view.getId() == ViewIds.undoButton) {
            effectView.undo();
            updateUndoRedoButtons();
            progressLabel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.redoButton) {
            effectView.redo();
            updateUndoRedoButtons();
            progressLabel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.panelToggleButton) {
            if (sliderPanel.getVisibility() == View.GONE) {
                panelToggleButton.setImageResource(DrawableIds.sliderPanelOpenIcon);
                // Effect type 1 is the state reset sets, and the panel is never shown for it even
                // though the icon flips to open.
                if (effectView.effectType != 1) {
                    sliderPanel.setVisibility(View.VISIBLE);
                }
            } else {
                panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
                sliderPanel.setVisibility(View.GONE);
            }
        } else if (view.getId() == ViewIds.helpButton || view.getId() == ViewIds.previewButton) {
            Intent intent2 = new Intent("finish_photoeffect_view");
            intent2.setPackage(getPackageName());
            sendBroadcast(intent2);
            finish();
            overridePendingTransition(0, AnimRes.activityExit);
        } else if (view.getId() == ViewIds.saveButton) {
            // Only variant K can keep isAdvancedEffect set. It is cleared when is_remove_ad,
            // is_prime_month or watch_ad_success is true, and watch_ad_success is consumed by
            // writing false. All other variants clear it unconditionally.
            if (ChannelChecker.isVariantK(getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) ||
                        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) ||
                        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    isAdvancedEffect = false;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                isAdvancedEffect = false;
            }

            // If the flag is still set, the reward dialog receives a capture of the current image
            // and saving stops here, with no spinner and no exit.
            if (isAdvancedEffect) {
                PromoDialogs.showRewardDialog(this, effectView.captureBitmap());
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // The touch layer is hidden and the spinner shown before the worker starts. The
            // activity then finishes whether or not the save succeeds.
            findViewById(ViewIds.touchLayer).setVisibility(View.GONE);
            effectView.setLightValue(40);

            // Capture and PNG encoding run off the UI thread. A capture failure, including
            // OutOfMemoryError, leaves resultBitmap null, so nothing is written and no path is
            // stored.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        resultBitmap = effectView.captureBitmap();
                    } catch (Exception | OutOfMemoryError e) {
                        resultBitmap = null;
                    }
                    if (resultBitmap != null) {
                        // The PNG goes to photoeffect.png in the app's private files directory,
                        // replacing any earlier file of that name. Its absolute path is stored
                        // under photoeffect_result_file_path.
                        File file = new File(getFilesDir(), "photoeffect.png");
                        BitmapUtil.saveBitmap(resultBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
                        PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).edit().putString("photoeffect_result_file_path", file.getAbsolutePath()).apply();
                    }
                    // Back on the UI thread the spinner stops. A null result shows a failure
                    // toast, yet the finish broadcast and the exit happen in both cases.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            loadingView.stop();
                            if (resultBitmap == null) {
                                ToastUtils2.makeText(VagueActivity.this, StringRes.operationFailed, 0).show();
                            }
                            Intent intent = new Intent("finish_photoeffect_view");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                            finish();
                            overridePendingTransition(0, AnimRes.activityExit);
                        }
                    });
                }
            }).start();
        } else if (view.getId() == ViewIds.resetButton) {
            // Reset hides the control panel, sets effect type 1, disables and rebuilds all six
            // lists, and hides every slider. isSelectionReady is cleared and lastEffectType
            // becomes the reset type, so the next item tap counts as a new selection. onCreate
            // also triggers this branch by a simulated click.
            controlPanel.setVisibility(View.GONE);
            isSelectionReady = false;
            effectView.setEffectType(1);
            effectView.initLists();
            basicAdapter.enabled = false;
            halationAdapter.enabled = false;
            sketchAdapter.enabled = false;
            glitchAdapter.enabled = false;
            dazzleAdapter.enabled = false;
            mosaicAdapter.enabled = false;
            basicAdapter.notifyDataSetChanged();
            halationAdapter.notifyDataSetChanged();
            sketchAdapter.notifyDataSetChanged();
            glitchAdapter.notifyDataSetChanged();
            dazzleAdapter.notifyDataSetChanged();
            mosaicAdapter.notifyDataSetChanged();
            basicList.setAdapter(basicAdapter);
            halationList.setAdapter(halationAdapter);
            sketchList.setAdapter(sketchAdapter);
            glitchList.setAdapter(glitchAdapter);
            dazzleList.setAdapter(dazzleAdapter);
            mosaicList.setAdapter(mosaicAdapter);
            hideSliderRows();
            updateUndoRedoButtons();
            progressLabel.setVisibility(View.GONE);
            panelToggleButton.setImageResource(DrawableIds.sliderPanelClosedIcon);
            sliderPanel.setVisibility(View.GONE);
            lastEffectType = effectView.effectType;
        } else if (view.getId() == ViewIds.tabBasic) {
            // Tab clicks less than 800 ms apart are dropped. Example: with clicks at 1000 ms and
            // 1500 ms, the second is ignored because 500 is under 800; lastTabClickTime moves only
            // when a click is accepted.
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();
                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabBasic.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                // The basic tab scrolls both scroll views fully left with FOCUS_LEFT and schedules
                // no automatic selection.
                basicList.setVisibility(View.VISIBLE);
                mainScrollView.fullScroll(17);
                bottomScrollView.fullScroll(17);
                // isTabSwitching is cleared after 500 ms, and from then on the scroll listener
                // highlights tabs again.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        } else if (view.getId() == ViewIds.tabHalo) {
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();

                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabHalo.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                halationList.setVisibility(View.VISIBLE);
                // Scrolling by target minus lastScrollX ends at the section start. Example at
                // density 2: with a target of 378 px and a current offset of 100 px it scrolls 278
                // px right, and from 2000 px it scrolls 1622 px left.
                mainScrollView.smoothScrollBy(DensityUtil.dp2px(189.0F) - lastScrollX, 0);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                        // Once the scroll has had time to settle, pendingEffectIndex is applied to
                        // the halo list if it is non-negative and no automatic selection has been
                        // scheduled yet.
                        scrollToItemAndClick(halationList, pendingEffectIndex);
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        } else if (view.getId() == ViewIds.tabAtmosphere) {
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();

                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabAtmosphere.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                sketchList.setVisibility(View.VISIBLE);
                // Same steps as the halo tab, aimed at the 1071 dp section start; the pending
                // index then targets the sketch list, whose item clicks may be gated by package
                // variant.
                mainScrollView.smoothScrollBy(DensityUtil.dp2px(1071.0F) - lastScrollX, 0);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                        scrollToItemAndClick(sketchList, pendingEffectIndex);
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        } else if (view.getId() == ViewIds.tabChromatism) {
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();

                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabChromatism.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                glitchList.setVisibility(View.VISIBLE);
                // Same steps aimed at the 1512 dp start, applying the pending index to the glitch
                // list.
                mainScrollView.smoothScrollBy(DensityUtil.dp2px(1512.0F) - lastScrollX, 0);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                        scrollToItemAndClick(glitchList, pendingEffectIndex);
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        } else if (view.getId() == ViewIds.tabDazzle) {
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();

                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabDazzle.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                dazzleList.setVisibility(View.VISIBLE);
                // Same steps aimed at the 1891 dp start, applying the pending index to the dazzle
                // list.
                mainScrollView.smoothScrollBy(DensityUtil.dp2px(1891.0F) - lastScrollX, 0);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                        scrollToItemAndClick(dazzleList, pendingEffectIndex);
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        } else if (view.getId() == ViewIds.tabMosaic) {
            if (System.currentTimeMillis() - lastTabClickTime >= 800) {
                isTabSwitching = true;
                resetTabColors();
                noOp();

                if (ChannelChecker.isVariantL(getPackageName())) {
                    tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackgroundDark);
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackgroundAlt);
                } else {
                    tabMosaic.setBackgroundResource(DrawableIds.tabSelectedBackground);
                }

                mosaicList.setVisibility(View.VISIBLE);
                // Same steps aimed at the 2267 dp start, applying the pending index to the mosaic
                // list.
                mainScrollView.smoothScrollBy(DensityUtil.dp2px(2267.0F) - lastScrollX, 0);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabSwitching = false;
                        scrollToItemAndClick(mosaicList, pendingEffectIndex);
                    }
                }, 500);
                lastTabClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Picks a layout by package variant, binds views, copies the source image and wires the
     * sliders. It then starts a worker thread that renders thumbnails while a spinner shows. The
     * UI-thread continuation builds the lists, reveals the editor and schedules a reset and an
     * optional tab jump. Any exception or OutOfMemoryError, in setup or in that continuation,
     * finishes the activity with a failure toast.
     */
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            if (ChannelChecker.isVariantD(getPackageName())) {
                OrientationHelper.setStatusBarColor(this, Color.BLACK);
                setContentView(EditResourceIds.vagueActivityAlt);
            } else if (ChannelChecker.isVariantL(getPackageName())) {
                setContentView(EditResourceIds.vagueActivityDark);
                // On API 23 and up the status bar gets a fixed color. Older versions add window
                // flag 1024, which is WindowManager.LayoutParams.FLAG_FULLSCREEN.
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(1024);
                }
            } else {
                OrientationHelper.setStatusBarColor(this, Color.BLACK);
                setContentView(EditResourceIds.vagueActivity);
            }
            // The order is required: views first, then initEffectData, which needs effectView,
            // then the slider listeners, which dereference the SeekBars.
            bindViews();
            initEffectData();
            bindSliderListeners();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            new Thread(new Runnable() {
                public void run() {
                    // loadEffectItems catches its own errors, so this UI step always runs,
                    // possibly with shorter lists.
                    loadEffectItems();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                setupRecyclerViews();
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                effectView.setVisibility(View.VISIBLE);
                                findViewById(ViewIds.touchLayer).setVisibility(View.VISIBLE);
                                // swallow touches so they do not reach the views underneath
                                findViewById(ViewIds.touchLayer).setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                                bottomScrollView.setVisibility(View.VISIBLE);
                                findViewById(ViewIds.effectListContainer).setVisibility(View.VISIBLE);
                                // The working bitmap is handed to the view again after thumbnail
                                // rendering, which used this same view.
                                effectView.setSourceBitmap(workingBitmap);
                                // At 150 ms, a simulated reset click puts the view into effect
                                // type 1 with all lists disabled and the panel hidden.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetButton.performClick();
                                    }
                                }, 150);
                                // At 300 ms the loading cover is removed, after the reset above
                                // has run.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        findViewById(ViewIds.loadingCover).setVisibility(View.GONE);
                                    }
                                }, 300);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stored index is one-based, so subtracting 1 gives
                                        // the list position. Example: a stored 3 selects position
                                        // 2, and the default -1 gives -2, which
                                        // scrollToItemAndClick rejects.
                                        pendingEffectIndex = PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getInt("is_need_apply_effect_index", -1) - 1;
                                        // Only the first true flag among halo, atmosphere and
                                        // chromatism is acted on. Its tab click scrolls there and,
                                        // 500 ms later, applies pendingEffectIndex.
                                        if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_need_show_halo_tab", false)) {
                                            tabHalo.performClick();
                                        } else if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_need_show_atmosphere_tab", false)) {
                                            tabAtmosphere.performClick();
                                        } else if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).getBoolean("is_need_show_chromatism_tab", false)) {
                                            tabChromatism.performClick();
                                        }

                                    }
                                }, 300);
                            } catch (Exception | OutOfMemoryError e) {
                                finish();
                                ToastUtils2.makeText(VagueActivity.this, StringRes.operationFailed, 0).show();
                            }
                        }
                    });
                }
            }).start();
            // Runs right after the worker thread starts, without waiting for the thumbnails, and
            // hands the gesture container to the view.
            effectView.setPaintGestureView(paintGestureContainer);
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastUtils2.makeText(this, StringRes.operationFailed, 0).show();
        }
    }

    /**
     * Clearing the static field releases this class's hold on the input bitmap once the activity
     * is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }

    /**
     * The back key exits like the preview button: a package-scoped finish_photoeffect_view
     * broadcast, then finish, then the exit animation. The event is consumed, so the default back
     * handling does not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("finish_photoeffect_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, AnimRes.activityExit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the effect view at once and again 50 ms later whenever focus changes. Both calls are
     * guarded, since this can run before bindViews has set effectView.
     */
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (effectView != null) {
            effectView.invalidate();
        }

        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (effectView != null) {
                    effectView.invalidate();
                }
            }
        }, 50);
    }

    /**
     * Sets sliders 1 to 5 from the second to sixth arguments. Each changed value reaches
     * effectView through the listeners from bindSliderListeners, and unchanged values trigger no
     * callback.
     */
    public void applySliderValues(int i, int i2, int i3, int i4, int i5, int i6) {
        progressLabel.setVisibility(View.GONE);
        sliderBar1.setProgress(i2);
        sliderBar2.setProgress(i3);
        sliderBar3.setProgress(i4);
        sliderBar4.setProgress(i5);
        sliderBar5.setProgress(i6);
    }

    /**
     * Maps the two history flags to icons and tints. Both true enables both buttons. No undo with
     * redo possible enables only redo. Neither disables both. Undo without redo enables only undo.
     * Variant L uses a dark enabled tint, and the disabled tint is the same for every variant.
     */
    public void updateUndoRedoButtons() {
        if (effectView.hasUndo() && effectView.canRedo()) {
            undoButton.setImageResource(DrawableIds.undoEnabledIcon);
            redoButton.setImageResource(DrawableIds.redoEnabledIcon);
            if (ChannelChecker.isVariantL(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabledDark));
                redoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabledDark));
            } else {
                undoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabled));
                redoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabled));
            }
        } else if (!effectView.hasUndo() || effectView.canRedo()) {
            if (effectView.canRedo() && !effectView.hasUndo()) {
                undoButton.setImageResource(DrawableIds.undoDisabledIcon);
                redoButton.setImageResource(DrawableIds.redoEnabledIcon);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    undoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                    redoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabledDark));
                } else {
                    undoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                    redoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabled));
                }
            } else if (!effectView.canRedo() && !effectView.hasUndo()) {
                undoButton.setImageResource(DrawableIds.undoDisabledIcon);
                redoButton.setImageResource(DrawableIds.redoDisabledIcon);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    undoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                    redoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                } else {
                    undoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                    redoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
                }
            }
        } else {
            // Remaining case: undo is available and redo is not.
            undoButton.setImageResource(DrawableIds.undoEnabledIcon);
            redoButton.setImageResource(DrawableIds.redoDisabledIcon);
            if (ChannelChecker.isVariantL(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabledDark));
                redoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
            } else {
                undoButton.setColorFilter(getResources().getColor(ColorRes.iconEnabled));
                redoButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled));
            }
        }
    }

    private void noOp() {
    }
}
