/*
 * Shows a bitmap under a chosen photo effect, lets the user tune it with up to five sliders and an
 * undo history, and saves the result as a PNG. onCreate finds the views and copies the bitmap
 * handed over through setSourceBitmap into EffectView. A worker thread then reads or creates a
 * shuffled effect-name file and builds one grid item per name, and the UI thread attaches the
 * adapter afterwards. A grid tap goes to selectEffect, which sets the effect type, the lock state
 * and the slider defaults; slider releases and the history buttons keep EffectView's stacks and
 * the button icons in step. A broadcast from the store screen rebuilds the grid with a store entry
 * at position 1, and the unlock button either asks for a reward or purchase, or writes the capture
 * and closes the screen.
 */
package com.example.effectlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the six toolbar buttons wired at the end of
 * initViews; onClick tells them apart by view id.
 */
public class EffectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set from the store broadcast's extras and cleared in onDestroy. Being static, it outlives
     * this instance until then.
     */
    public static String storeThumbPath;
    /**
     * Read when the "Store" item is built. A path containing "rainbow", "sunsetlight" or "love"
     * gives type code 90, and any other path gives 80. It must be non-null whenever the name list
     * holds "Store".
     */
    public static String storePath;

    private EffectView effectView;
    private GestureFrameLayout gestureLayout;
    private RelativeLayout optionLayout;
    private ImageView backBtn;

    private ImageView redoBtn;
    private ImageView undoBtn;
    private ImageView toggleBtn;
    private ImageView closeBtn;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private RotateLoading loadingView;
    /**
     * The copy made in prepareBitmap. It is given to effectView twice, once in prepareBitmap and
     * again once the grid is ready.
     */
    private Bitmap originalBitmap;
    /**
     * Static hand-off from the caller. prepareBitmap reads it once, and onDestroy sets it back to
     * null so the static field no longer refers to the input after the screen closes.
     */
    private static Bitmap pendingBitmap = null;

    private LinearLayout toolPanel;
    private LinearLayout row1;
    private LinearLayout row2;

    private LinearLayout row3;
    private LinearLayout row4;
    private LinearLayout row5;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private SeekBar seekBar4;
    private SeekBar seekBar5;

    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;

    private LinearLayout sliderPanel;
    private TextView progressLabel;
    private ImageView unlockBtn;
    private FrameLayout storeBtn;

    /**
     * Grid items from effectView.applyEffect, one per recognized name. The adapter holds this same
     * list, so clearing or adding here changes what the adapter shows once it is notified.
     */
    private List<EffectItem> effectItems;
    /**
     * selectEffect looks up a position's type code here, so index i must describe item i of
     * effectItems. The store receiver clears it together with effectItems before rebuilding.
     */
    public ArrayList<Integer> effectTypes = new ArrayList<>();
    public ArrayList<Integer> effectParams = new ArrayList<>();
    /**
     * Names in grid order. After a successful load index 0 is "None", and after a store pick index
     * 1 is "Store".
     */
    private ArrayList<String> effectNames = new ArrayList<>();

    private EffectAdapter adapter;

    /**
     * False right after a new item is set up, and selectEffect then sets it true. Only a repeat
     * tap on the same item therefore reaches the panel toggle.
     */
    private boolean panelShown = false;


    private String configPath;

    /**
     * Last selected grid position. A tap at a different position counts as a new item and resets
     * the history and the sliders.
     */
    private int currentIndex;

    /**
     * Written on the UI thread before the save thread starts, then read by that thread and by the
     * runnable it posts back.
     */
    private Bitmap resultBitmap;
    private boolean ready = false;
    private long lastClickTime = 0L;
    private boolean effectApplied = false;
    /**
     * Checked by the unlock button. selectEffect sets it from the position and the channel, and
     * the store receiver forces it true. onClick clears it when a purchase or reward flag, or a
     * free channel, allows saving.
     */
    private boolean locked = false;
    private boolean storeItemsAdded = false; // Flag to track if store items were added

    // BroadcastReceiver to handle store effect selection
    private BroadcastReceiver storeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, and the check also guards against a
            // null intent. A second store pick lands here as well.
            if (intent != null && intent.getAction().equals("click_effect_store_item")) {
                // On a repeat pick, index 1 holds the previous "Store" entry. Removing it restores
                // "None" followed by the loaded names, so the rebuild below never holds two store
                // entries.
                if (storeItemsAdded) {
                    // Remove previous store effect from the list
                    effectNames.remove(1);
                }
                // Rebuilds the names as "None", "Store", then every old name after index 0.
                // Example: ["None","HL-3","DV-1"] has size 3, the loop copies indices 1 and 2, and
                // the result is ["None","Store","HL-3","DV-1"]. A later pick removes index 1 first
                // and produces the same result again.
                ArrayList<String> effectNames_new = new ArrayList<>();
                // Either extra may be absent from the intent. storePath is read below when the
                // "Store" name is matched.
                storeThumbPath = intent.getStringExtra("effect_store_thumb_path");
                storePath = intent.getStringExtra("effect_store_path");
                effectNames_new.add("None");
                effectNames_new.add("Store");
                for (int i = 0; i < effectNames.size() - 1; i++) {
                    effectNames_new.add(effectNames.get(i + 1));
                }
                effectNames.clear();
                effectNames.addAll(effectNames_new);

                // The three lists are emptied together so that effectItems and effectTypes hold
                // matching positions once rebuilt.
                effectItems.clear();
                effectTypes.clear();
                effectParams.clear();
                // Maps each name to a type code, a second argument, a label and a thumbnail. It
                // uses the same table as loadEffectList plus the "Store" case. The SA and BF names
                // all share type code 31 and differ only in the second argument, 1 to 7. A name
                // that matches no branch adds no item, so the grid can be shorter than the name
                // list.
                for (int i = 0; i < effectNames.size(); i++) {
                    String name = effectNames.get(i);
                    if (name.equals("None")) {
                        effectItems.add(effectView.applyEffect(1, 1, "None", DrawableIds.thumb_none));
                    } else if (name.equals("Magnifier")) {
                        effectItems.add(effectView.applyEffect(11, 1, "Magnifier", DrawableIds.thumb_magnifier));
                    } else if (name.equals("Vignette")) {
                        effectItems.add(effectView.applyEffect(12, 1, "Vignette", DrawableIds.thumb_vignette));
                    } else if (name.equals("Phantom")) {
                        effectItems.add(effectView.applyEffect(13, 1, "Phantom", DrawableIds.thumb_phantom));
                    } else if (name.equals("HL-1")) {
                        effectItems.add(effectView.applyEffect(21, 1, "HL-1", DrawableIds.thumb_hl_1));
                    } else if (name.equals("HL-2")) {
                        effectItems.add(effectView.applyEffect(22, 1, "HL-2", DrawableIds.thumb_hl_2));
                    } else if (name.equals("HL-3")) {
                        effectItems.add(effectView.applyEffect(23, 1, "HL-3", DrawableIds.thumb_hl_3));
                    } else if (name.equals("HL-4")) {
                        effectItems.add(effectView.applyEffect(24, 1, "HL-4", DrawableIds.thumb_hl_4));
                    } else if (name.equals("HL-5")) {
                        effectItems.add(effectView.applyEffect(25, 1, "HL-5", DrawableIds.thumb_hl_5));
                    } else if (name.equals("HL-6")) {
                        effectItems.add(effectView.applyEffect(26, 1, "HL-6", DrawableIds.thumb_hl_6));
                    } else if (name.equals("HL-7")) {
                        effectItems.add(effectView.applyEffect(27, 1, "HL-7", DrawableIds.thumb_hl_7));
                    } else if (name.equals("HL-8")) {
                        effectItems.add(effectView.applyEffect(28, 1, "HL-8", DrawableIds.thumb_hl_8));
                    } else if (name.equals("HL-9")) {
                        effectItems.add(effectView.applyEffect(32, 1, "HL-9", DrawableIds.thumb_hl_9));
                    } else if (name.equals("HL-10")) {
                        effectItems.add(effectView.applyEffect(33, 1, "HL-10", DrawableIds.thumb_hl_10));
                    } else if (name.equals("HL-11")) {
                        effectItems.add(effectView.applyEffect(34, 1, "HL-11", DrawableIds.thumb_hl_11));
                    } else if (name.equals("HL-12")) {
                        effectItems.add(effectView.applyEffect(35, 1, "HL-12", DrawableIds.thumb_hl_12));
                    } else if (name.equals("HL-13")) {
                        effectItems.add(effectView.applyEffect(36, 1, "HL-13", DrawableIds.thumb_hl_13));
                    } else if (name.equals("HL-14")) {
                        effectItems.add(effectView.applyEffect(37, 1, "HL-14", DrawableIds.thumb_hl_14));
                    } else if (name.equals("SA-1")) {
                        effectItems.add(effectView.applyEffect(31, 1, "SA-1", DrawableIds.thumb_sa_1));
                    } else if (name.equals("SA-2")) {
                        effectItems.add(effectView.applyEffect(31, 2, "SA-2", DrawableIds.thumb_sa_2));
                    } else if (name.equals("SA-3")) {
                        effectItems.add(effectView.applyEffect(31, 3, "SA-3", DrawableIds.thumb_sa_3));
                    } else if (name.equals("SA-4")) {
                        effectItems.add(effectView.applyEffect(31, 4, "SA-4", DrawableIds.thumb_sa_4));
                    } else if (name.equals("SA-5")) {
                        effectItems.add(effectView.applyEffect(31, 5, "SA-5", DrawableIds.thumb_sa_5));
                    } else if (name.equals("BF-1")) {
                        effectItems.add(effectView.applyEffect(31, 6, "BF-1", DrawableIds.thumb_bf_1));
                    } else if (name.equals("BF-2")) {
                        effectItems.add(effectView.applyEffect(31, 7, "BF-2", DrawableIds.thumb_bf_2));
                    } else if (name.equals("GL-1")) {
                        effectItems.add(effectView.applyEffect(51, 1, "GL-1", DrawableIds.thumb_gl_1));
                    } else if (name.equals("GL-2")) {
                        effectItems.add(effectView.applyEffect(52, 1, "GL-2", DrawableIds.thumb_gl_2));
                    } else if (name.equals("GL-3")) {
                        effectItems.add(effectView.applyEffect(53, 1, "GL-3", DrawableIds.thumb_gl_3));
                    } else if (name.equals("CA-1")) {
                        effectItems.add(effectView.applyEffect(54, 1, "CA-1", DrawableIds.thumb_ca_1));
                    } else if (name.equals("CA-2")) {
                        effectItems.add(effectView.applyEffect(55, 1, "CA-2", DrawableIds.thumb_ca_2));
                    } else if (name.equals("CA-3")) {
                        effectItems.add(effectView.applyEffect(56, 1, "CA-3", DrawableIds.thumb_ca_3));
                    } else if (name.equals("DV-1")) {
                        effectItems.add(effectView.applyEffect(60, 1, "DV-1", DrawableIds.thumb_dv_1));
                    } else if (name.equals("DV-2")) {
                        effectItems.add(effectView.applyEffect(61, 1, "DV-2", DrawableIds.thumb_dv_2));
                    } else if (name.equals("DV-3")) {
                        effectItems.add(effectView.applyEffect(62, 1, "DV-3", DrawableIds.thumb_dv_3));
                    } else if (name.equals("DV-4")) {
                        effectItems.add(effectView.applyEffect(63, 1, "DV-4", DrawableIds.thumb_dv_4));
                    } else if (name.equals("DV-5")) {
                        effectItems.add(effectView.applyEffect(64, 1, "DV-5", DrawableIds.thumb_dv_5));
                    } else if (name.equals("DV-6")) {
                        effectItems.add(effectView.applyEffect(65, 1, "DV-6", DrawableIds.thumb_dv_6));
                    } else if (name.equals("MA-1")) {
                        effectItems.add(effectView.applyEffect(66, 1, "MA-1", DrawableIds.thumb_ma_1));
                    } else if (name.equals("MA-2")) {
                        effectItems.add(effectView.applyEffect(67, 1, "MA-2", DrawableIds.thumb_ma_2));
                    } else if (name.equals("MA-3")) {
                        effectItems.add(effectView.applyEffect(68, 1, "MA-3", DrawableIds.thumb_ma_3));
                    } else if (name.equals("MA-4")) {
                        effectItems.add(effectView.applyEffect(69, 1, "MA-4", DrawableIds.thumb_ma_4));
                    } else if (name.equals("MA-5")) {
                        effectItems.add(effectView.applyEffect(70, 1, "MA-5", DrawableIds.thumb_ma_5));
                    } else if (name.equals("MA-6")) {
                        effectItems.add(effectView.applyEffect(71, 1, "MA-6", DrawableIds.thumb_ma_6));
                    } else if (name.equals("MA-7")) {
                        effectItems.add(effectView.applyEffect(72, 1, "MA-7", DrawableIds.thumb_ma_7));
                    } else if (name.equals("MA-8")) {
                        effectItems.add(effectView.applyEffect(73, 1, "MA-8", DrawableIds.thumb_ma_8));
                    } else if (name.equals("Store")) {
                        // The store item has no thumbnail resource and passes -1 instead. In
                        // selectEffect, type code 90 gets five sliders and type code 80 gets two.
                        if (storePath.contains("rainbow") || storePath.contains("sunsetlight") || storePath.contains("love")) {
                            effectItems.add(effectView.applyEffect(90, 1, "Store", -1));
                        } else {
                            effectItems.add(effectView.applyEffect(80, 1, "Store", -1));
                        }
                    }
                }
                // A new adapter has no click listener, so one is attached again below. It gets a
                // new layout manager too: the old one keeps the old list's row ends and would lay
                // the new rows out below them, out of sight.
                adapter = new EffectAdapter(EffectActivity.this, effectItems);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(adapter);
                // The fresh adapter starts with its selection reset and runs in free mode, unlike
                // the one setupRecycler creates.
                adapter.resetSelection();
                adapter.notifyDataSetChanged();
                adapter.setFreeMode(true);

                // The grid grows from the 635dp set in initViews to 705dp for the extra entry, and
                // the scroll view returns to the top.
                LinearLayout.LayoutParams recycleLayout = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                recycleLayout.height = DensityUtil.dpToPx(705f);
                recyclerView.setLayoutParams(recycleLayout);
                scrollView.scrollTo(0, 0);

                adapter.setOnRecyclerItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String title) {
                        selectEffect(position, title);
                    }
                });
                // Selecting position 0 first sets currentIndex to 0. The call for position 1 then
                // always counts as a new item and runs the full slider setup for the store effect.
                // The empty name is enough because only type code 31 reads it.
                selectEffect(0, "");
                selectEffect(1, "");
                // The lock for position 1 was computed inside selectEffect with the old
                // storeItemsAdded value. Setting locked afterwards makes the store effect locked
                // in every channel.
                storeItemsAdded = true;
                locked = true;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    };

    /**
     * Must be called before the activity starts. prepareBitmap reads it during onCreate, and
     * onDestroy clears it.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    /**
     * Must run after initViews, which finds effectView, and before loadEffectConfig, which fills
     * the list created here. pendingBitmap must be set through setSourceBitmap before this
     * activity starts. A null one throws here, and the catch in onCreate finishes the activity.
     */
    private void prepareBitmap() {
        originalBitmap = Bitmap.createBitmap(pendingBitmap);
        effectView.setSourceBitmap(originalBitmap);
        effectView.initMeshGrid();
        effectItems = new ArrayList<>();
    }

    /**
     * Called on the UI thread only after loadEffectConfig has filled effectItems. The adapter
     * wraps that same list and starts with free mode off. runOnUiThread runs its runnable at once
     * when the caller is already on the UI thread, so the click listener is attached before this
     * method returns.
     */
    private void setupRecycler() {
        // Five spans in vertical orientation.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        adapter = new EffectAdapter(this, effectItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setFreeMode(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setOnRecyclerItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String title) {
                        selectEffect(position, title);
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread started in onCreate. When the name file exists it is read as is,
     * so the grid order stays the same across launches. Otherwise the built-in list is shuffled
     * once, written out, and read back through the same path.
     */
    private void loadEffectConfig() {
        // Any exception or out-of-memory error, including a null external files directory or a
        // failed write, ends in the empty catch below. The grid then keeps whatever items were
        // added before the failure.
        try {
            // Kept in a field because loadEffectList reads the same path.
            configPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "local_effect_cfg.txt";
            if (FileUtil.exists(configPath)) {
                loadEffectList();
            } else {
                // Forty-four built-in names. loadEffectList puts "None" in front of them when it
                // reads them back.
                effectNames.add("Magnifier");
                effectNames.add("Vignette");
                effectNames.add("Phantom");
                effectNames.add("HL-1");
                effectNames.add("HL-2");
                effectNames.add("HL-3");
                effectNames.add("HL-4");
                effectNames.add("HL-5");
                effectNames.add("HL-6");
                effectNames.add("HL-7");
                effectNames.add("HL-8");
                effectNames.add("HL-9");
                effectNames.add("HL-10");
                effectNames.add("HL-11");
                effectNames.add("HL-12");
                effectNames.add("HL-13");
                effectNames.add("HL-14");
                effectNames.add("SA-1");
                effectNames.add("SA-2");
                effectNames.add("SA-3");
                effectNames.add("SA-4");
                effectNames.add("SA-5");
                effectNames.add("BF-1");
                effectNames.add("BF-2");
                effectNames.add("GL-1");
                effectNames.add("GL-2");
                effectNames.add("GL-3");
                effectNames.add("CA-1");
                effectNames.add("CA-2");
                effectNames.add("CA-3");
                effectNames.add("DV-1");
                effectNames.add("DV-2");
                effectNames.add("DV-3");
                effectNames.add("DV-4");
                effectNames.add("DV-5");
                effectNames.add("DV-6");
                effectNames.add("MA-1");
                effectNames.add("MA-2");
                effectNames.add("MA-3");
                effectNames.add("MA-4");
                effectNames.add("MA-5");
                effectNames.add("MA-6");
                effectNames.add("MA-7");
                effectNames.add("MA-8");

                // The shuffle runs only when the file is created, so the file keeps one random
                // order that later launches reuse.
                Collections.shuffle(effectNames);
                // Writes {"effect_name":[{"1":name},{"2":name},...]}, with each object keyed by
                // its 1-based position, which is the key loadEffectList asks for.
                JSONObject rootObj = new JSONObject();
                JSONArray nameArray = new JSONArray();
                for (int i = 0; i < effectNames.size(); i++) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put(String.valueOf(i + 1), effectNames.get(i));
                    nameArray.put(itemObj);
                }
                rootObj.put("effect_name", nameArray);
                FileTextUtils.writeText(configPath, rootObj.toString());
                // loadEffectList clears effectNames, so the shuffled list built here is replaced
                // by the copy read from the file with "None" prepended.
                loadEffectList();
            }
        } catch (Exception | OutOfMemoryError exception) {
        }
    }

    /**
     * Must run first in the setup order, because prepareBitmap reads effectView and setupSeekBars
     * reads the bars found here. The store receiver is registered here and unregistered in
     * onDestroy.
     */
    private void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("click_effect_store_item");
        // From API 26, the three-argument form with RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(storeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(storeReceiver, filter);
        }

        scrollView = (ScrollView) findViewById(ViewIds.effect_scroll_view);
        progressLabel = (TextView) findViewById(ViewIds.progress_text);
        recyclerView = (RecyclerView) findViewById(ViewIds.effect_recycler);
        storeBtn = (FrameLayout) findViewById(ViewIds.effect_store_btn);
        // Opens the store screen with a custom enter and exit transition. storeReceiver handles
        // the "click_effect_store_item" action.
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent storeIntent = new Intent(EffectActivity.this, EffectStoreActivity.class);
                startActivity(storeIntent);
                overridePendingTransition(AnimRes.store_enter, AnimRes.store_exit);
            }
        });
        // The grid does not scroll by itself and gets a fixed height of 635dp. The store receiver
        // later raises it to 705dp.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayout.LayoutParams recLayout = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        recLayout.height = DensityUtil.dpToPx(635f);
        recyclerView.setLayoutParams(recLayout);
        effectView = (EffectView) findViewById(ViewIds.effect_view);
        gestureLayout = (GestureFrameLayout) findViewById(ViewIds.gesture_layout);
        optionLayout = (RelativeLayout) findViewById(ViewIds.option_layout);
        redoBtn = (ImageView) findViewById(ViewIds.redo_btn);
        undoBtn = (ImageView) findViewById(ViewIds.undo_btn);
        toggleBtn = (ImageView) findViewById(ViewIds.toggle_btn);
        backBtn = (ImageView) findViewById(ViewIds.back_btn);
        unlockBtn = (ImageView) findViewById(ViewIds.unlock_btn);
        closeBtn = (ImageView) findViewById(ViewIds.close_btn);
        label1 = (TextView) findViewById(ViewIds.label_1);
        label2 = (TextView) findViewById(ViewIds.label_2);
        label3 = (TextView) findViewById(ViewIds.label_3);
        label4 = (TextView) findViewById(ViewIds.label_4);
        label5 = (TextView) findViewById(ViewIds.label_5);
        toolPanel = (LinearLayout) findViewById(ViewIds.tool_panel);
        row1 = (LinearLayout) findViewById(ViewIds.row_1);
        row2 = (LinearLayout) findViewById(ViewIds.row_2);
        row3 = (LinearLayout) findViewById(ViewIds.row_3);
        row4 = (LinearLayout) findViewById(ViewIds.row_4);
        row5 = (LinearLayout) findViewById(ViewIds.row_5);
        seekBar1 = (SeekBar) findViewById(ViewIds.seek_bar_1);
        seekBar2 = (SeekBar) findViewById(ViewIds.seek_bar_2);
        seekBar3 = (SeekBar) findViewById(ViewIds.seek_bar_3);
        seekBar4 = (SeekBar) findViewById(ViewIds.seek_bar_4);
        seekBar5 = (SeekBar) findViewById(ViewIds.seek_bar_5);
        sliderPanel = (LinearLayout) findViewById(ViewIds.slider_panel);
        loadingView = (RotateLoading) findViewById(ViewIds.loading_view);

        // These six buttons share onClick, which tells them apart by id. The store button has its
        // own listener above.
        redoBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        toggleBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
    }

    /**
     * Reads the name file, puts "None" at index 0, and appends the name stored under key i+1 for
     * array element i. A key out of that order throws, and the catch ends the method. effectItems
     * then stays empty, because items are built only after every name is read. A null text leaves
     * both lists unchanged.
     */
    private void loadEffectList() {
        try {
            String jsonStr = FileTextUtils.readText(configPath);
            if (jsonStr != null) {
                effectNames.clear();
                effectNames.add("None");
                JSONObject rootObj = new JSONObject(jsonStr);
                JSONArray nameArray = rootObj.getJSONArray("effect_name");
                for (int i = 0; i < nameArray.length(); i++) {
                    JSONObject itemObj = nameArray.getJSONObject(i);
                    effectNames.add(itemObj.getString(String.valueOf(i + 1)));
                }

                // Same name-to-effect table as storeReceiver, without the "Store" case. An unknown
                // name adds no item, which would shift effectItems out of line with effectNames.
                for (int i = 0; i < effectNames.size(); i++) {
                    String name = effectNames.get(i);
                    if (name.equals("None")) {
                        effectItems.add(effectView.applyEffect(1, 1, "None", DrawableIds.thumb_none));
                    } else if (name.equals("Magnifier")) {
                        effectItems.add(effectView.applyEffect(11, 1, "Magnifier", DrawableIds.thumb_magnifier));
                    } else if (name.equals("Vignette")) {
                        effectItems.add(effectView.applyEffect(12, 1, "Vignette", DrawableIds.thumb_vignette));
                    } else if (name.equals("Phantom")) {
                        effectItems.add(effectView.applyEffect(13, 1, "Phantom", DrawableIds.thumb_phantom));
                    } else if (name.equals("HL-1")) {
                        effectItems.add(effectView.applyEffect(21, 1, "HL-1", DrawableIds.thumb_hl_1));
                    } else if (name.equals("HL-2")) {
                        effectItems.add(effectView.applyEffect(22, 1, "HL-2", DrawableIds.thumb_hl_2));
                    } else if (name.equals("HL-3")) {
                        effectItems.add(effectView.applyEffect(23, 1, "HL-3", DrawableIds.thumb_hl_3));
                    } else if (name.equals("HL-4")) {
                        effectItems.add(effectView.applyEffect(24, 1, "HL-4", DrawableIds.thumb_hl_4));
                    } else if (name.equals("HL-5")) {
                        effectItems.add(effectView.applyEffect(25, 1, "HL-5", DrawableIds.thumb_hl_5));
                    } else if (name.equals("HL-6")) {
                        effectItems.add(effectView.applyEffect(26, 1, "HL-6", DrawableIds.thumb_hl_6));
                    } else if (name.equals("HL-7")) {
                        effectItems.add(effectView.applyEffect(27, 1, "HL-7", DrawableIds.thumb_hl_7));
                    } else if (name.equals("HL-8")) {
                        effectItems.add(effectView.applyEffect(28, 1, "HL-8", DrawableIds.thumb_hl_8));
                    } else if (name.equals("HL-9")) {
                        effectItems.add(effectView.applyEffect(32, 1, "HL-9", DrawableIds.thumb_hl_9));
                    } else if (name.equals("HL-10")) {
                        effectItems.add(effectView.applyEffect(33, 1, "HL-10", DrawableIds.thumb_hl_10));
                    } else if (name.equals("HL-11")) {
                        effectItems.add(effectView.applyEffect(34, 1, "HL-11", DrawableIds.thumb_hl_11));
                    } else if (name.equals("HL-12")) {
                        effectItems.add(effectView.applyEffect(35, 1, "HL-12", DrawableIds.thumb_hl_12));
                    } else if (name.equals("HL-13")) {
                        effectItems.add(effectView.applyEffect(36, 1, "HL-13", DrawableIds.thumb_hl_13));
                    } else if (name.equals("HL-14")) {
                        effectItems.add(effectView.applyEffect(37, 1, "HL-14", DrawableIds.thumb_hl_14));
                    } else if (name.equals("SA-1")) {
                        effectItems.add(effectView.applyEffect(31, 1, "SA-1", DrawableIds.thumb_sa_1));
                    } else if (name.equals("SA-2")) {
                        effectItems.add(effectView.applyEffect(31, 2, "SA-2", DrawableIds.thumb_sa_2));
                    } else if (name.equals("SA-3")) {
                        effectItems.add(effectView.applyEffect(31, 3, "SA-3", DrawableIds.thumb_sa_3));
                    } else if (name.equals("SA-4")) {
                        effectItems.add(effectView.applyEffect(31, 4, "SA-4", DrawableIds.thumb_sa_4));
                    } else if (name.equals("SA-5")) {
                        effectItems.add(effectView.applyEffect(31, 5, "SA-5", DrawableIds.thumb_sa_5));
                    } else if (name.equals("BF-1")) {
                        effectItems.add(effectView.applyEffect(31, 6, "BF-1", DrawableIds.thumb_bf_1));
                    } else if (name.equals("BF-2")) {
                        effectItems.add(effectView.applyEffect(31, 7, "BF-2", DrawableIds.thumb_bf_2));
                    } else if (name.equals("GL-1")) {
                        effectItems.add(effectView.applyEffect(51, 1, "GL-1", DrawableIds.thumb_gl_1));
                    } else if (name.equals("GL-2")) {
                        effectItems.add(effectView.applyEffect(52, 1, "GL-2", DrawableIds.thumb_gl_2));
                    } else if (name.equals("GL-3")) {
                        effectItems.add(effectView.applyEffect(53, 1, "GL-3", DrawableIds.thumb_gl_3));
                    } else if (name.equals("CA-1")) {
                        effectItems.add(effectView.applyEffect(54, 1, "CA-1", DrawableIds.thumb_ca_1));
                    } else if (name.equals("CA-2")) {
                        effectItems.add(effectView.applyEffect(55, 1, "CA-2", DrawableIds.thumb_ca_2));
                    } else if (name.equals("CA-3")) {
                        effectItems.add(effectView.applyEffect(56, 1, "CA-3", DrawableIds.thumb_ca_3));
                    } else if (name.equals("DV-1")) {
                        effectItems.add(effectView.applyEffect(60, 1, "DV-1", DrawableIds.thumb_dv_1));
                    } else if (name.equals("DV-2")) {
                        effectItems.add(effectView.applyEffect(61, 1, "DV-2", DrawableIds.thumb_dv_2));
                    } else if (name.equals("DV-3")) {
                        effectItems.add(effectView.applyEffect(62, 1, "DV-3", DrawableIds.thumb_dv_3));
                    } else if (name.equals("DV-4")) {
                        effectItems.add(effectView.applyEffect(63, 1, "DV-4", DrawableIds.thumb_dv_4));
                    } else if (name.equals("DV-5")) {
                        effectItems.add(effectView.applyEffect(64, 1, "DV-5", DrawableIds.thumb_dv_5));
                    } else if (name.equals("DV-6")) {
                        effectItems.add(effectView.applyEffect(65, 1, "DV-6", DrawableIds.thumb_dv_6));
                    } else if (name.equals("MA-1")) {
                        effectItems.add(effectView.applyEffect(66, 1, "MA-1", DrawableIds.thumb_ma_1));
                    } else if (name.equals("MA-2")) {
                        effectItems.add(effectView.applyEffect(67, 1, "MA-2", DrawableIds.thumb_ma_2));
                    } else if (name.equals("MA-3")) {
                        effectItems.add(effectView.applyEffect(68, 1, "MA-3", DrawableIds.thumb_ma_3));
                    } else if (name.equals("MA-4")) {
                        effectItems.add(effectView.applyEffect(69, 1, "MA-4", DrawableIds.thumb_ma_4));
                    } else if (name.equals("MA-5")) {
                        effectItems.add(effectView.applyEffect(70, 1, "MA-5", DrawableIds.thumb_ma_5));
                    } else if (name.equals("MA-6")) {
                        effectItems.add(effectView.applyEffect(71, 1, "MA-6", DrawableIds.thumb_ma_6));
                    } else if (name.equals("MA-7")) {
                        effectItems.add(effectView.applyEffect(72, 1, "MA-7", DrawableIds.thumb_ma_7));
                    } else if (name.equals("MA-8")) {
                        effectItems.add(effectView.applyEffect(73, 1, "MA-8", DrawableIds.thumb_ma_8));
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Hides every slider row and sets the closed icon, but shows the panel. Each caller hides the
     * panel again afterwards, and selectEffect shows only the rows that the effect type needs.
     */
    private void resetSliders() {
        row1.setVisibility(View.GONE);
        row2.setVisibility(View.GONE);
        row3.setVisibility(View.GONE);
        row4.setVisibility(View.GONE);
        row5.setVisibility(View.GONE);
        toggleBtn.setImageResource(DrawableIds.ic_panel_closed);
        sliderPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Each bar feeds one EffectView parameter while its value changes and shows the value in
     * progressLabel. On release the state is recorded into the history and the icons are
     * refreshed, so one drag makes one history entry. onProgressChanged also fires for setProgress
     * calls from code, which is how selectEffect's defaults reach EffectView.
     */
    private void setupSeekBars() {
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
                effectView.setParam1(val);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(val + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                effectView.recordCurrentState();
                updateUndoRedoIcons();
                progressLabel.setVisibility(View.GONE);
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
                effectView.setParam2(val);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(val + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                effectView.recordCurrentState();
                updateUndoRedoIcons();
                progressLabel.setVisibility(View.GONE);
            }
        });

        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
                effectView.setParam3(val);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(val + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                effectView.recordCurrentState();
                updateUndoRedoIcons();
                progressLabel.setVisibility(View.GONE);
            }
        });

        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
                effectView.setParam4(val);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(val + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                effectView.recordCurrentState();
                updateUndoRedoIcons();
                progressLabel.setVisibility(View.GONE);
            }
        });

        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
                effectView.setParam5(val);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(val + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                effectView.recordCurrentState();
                updateUndoRedoIcons();
                progressLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets all five bars. Every value that changes goes through the setupSeekBars listeners to
     * EffectView, and those listeners show progressLabel again.
     */
    public void setSliderValues(int unused, int v1, int v2, int v3, int v4, int v5) {
        progressLabel.setVisibility(View.GONE);
        seekBar1.setProgress(v1);
        seekBar2.setProgress(v2);
        seekBar3.setProgress(v3);
        seekBar4.setProgress(v4);
        seekBar5.setProgress(v5);
    }

    /**
     * Handles a grid tap with the tapped position and the item's name. Position 0 resets to the
     * None state. Any other position computes the lock and sets the effect type. When that
     * position differs from currentIndex, it also resets the history and shows the rows and
     * default values for the type code; a repeat tap on the current item toggles the slider panel
     * instead.
     */
    private void selectEffect(int position, String effectName) {
        // Position 0 is the "None" item in every list built here. It uses type code 1, clears the
        // lock and the history, and sets currentIndex to 0 so any later tap counts as new.
        if (position == 0) {
            locked = false;
            optionLayout.setVisibility(View.GONE);
            panelShown = false;
            effectView.setEffectType(1);
            effectView.initStacks();
            resetSliders();
            updateUndoRedoIcons();
            progressLabel.setVisibility(View.GONE);
            toggleBtn.setImageResource(DrawableIds.ic_panel_closed);
            sliderPanel.setVisibility(View.GONE);
            currentIndex = position;
            return;
        }
        // With the store entry at position 1, every other effect moves down one place, so the
        // reward-ad limit moves from above 9 to above 10. Example: an effect at position 10 is
        // locked before a store pick; afterwards it sits at position 11 and is still locked. The
        // store entry is locked in every channel, while without it only reward-ad apps lock
        // anything.
        if (storeItemsAdded) {
            if (ChannelChecker.isRewardAdApp(this.getPackageName())) {
                if (position > 10 || position == 1) {
                    locked = true;
                } else {
                    locked = false;
                }
            } else {
                if (position == 1) {
                    locked = true;
                } else {
                    locked = false;
                }
            }
        } else {
            if (ChannelChecker.isRewardAdApp(this.getPackageName())) {
                if (position > 9) {
                    locked = true;
                } else {
                    locked = false;
                }
            } else {
                locked = false;
            }
        }
        optionLayout.setVisibility(View.VISIBLE);
        // The type is set before the comparison, so a repeat tap keeps the current history and
        // slider values.
        effectView.setEffectType(effectTypes.get(position));
        if (currentIndex != position) {
            panelShown = false;
            currentIndex = position;
            effectView.initStacks();
            resetSliders();
            // The type checks are separate ifs, but their codes and ranges do not overlap (11, 12,
            // 13, 21–25 with 32–37, 26–28 with 90, 31, 51 to 56, 60–73, 80), so at most one block
            // runs. Each setProgress that changes a value pushes it to EffectView through the
            // slider listeners.
            if (effectTypes.get(position) == 11) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.VISIBLE);
                seekBar1.setProgress(50);
                seekBar2.setProgress(50);
                seekBar3.setProgress(50);
                seekBar4.setProgress(50);
                seekBar5.setProgress(100);
                label1.setText("Size");
                label2.setText("Vertical");
                label3.setText("Level");
                label4.setText("Strength");
                label5.setText("Filter");
            }
            if (effectTypes.get(position) == 12) {
                row1.setVisibility(View.VISIBLE);
                seekBar1.setProgress(70);
                label1.setText("Strength");
            }
            if (effectTypes.get(position) == 13) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(100);
                seekBar2.setProgress(50);
                label1.setText("Distance");
                label2.setText("Strength");
            }
            if ((effectTypes.get(position) >= 21 && effectTypes.get(position) <= 25) || (effectTypes.get(position) >= 32 && effectTypes.get(position) <= 37)) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(100);
                seekBar2.setProgress(60);
                label1.setText("Strength");
                label2.setText("Filter");
            }
            if ((effectTypes.get(position) >= 26 && effectTypes.get(position) <= 28) || effectTypes.get(position) == 90) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.VISIBLE);
                seekBar1.setProgress(16);
                seekBar2.setProgress(60);
                seekBar3.setProgress(60);
                seekBar4.setProgress(100);
                seekBar5.setProgress(60);
                label1.setText("Size");
                label2.setText("Vertical");
                label3.setText("Level");
                label4.setText("Strength");
                label5.setText("Filter");
            }
            // Type code 31 is shared by SA-1 to SA-5 and BF-1 to BF-2. The name picks subtype 1 to
            // 7 before the particles are generated, and a name outside these seven leaves the
            // subtype as it was.
            if (effectTypes.get(position) == 31) {
                if (effectName.equals("SA-1")) {
                    effectView.setSCNum(1);
                } else if (effectName.equals("SA-2")) {
                    effectView.setSCNum(2);
                } else if (effectName.equals("SA-3")) {
                    effectView.setSCNum(3);
                } else if (effectName.equals("SA-4")) {
                    effectView.setSCNum(4);
                } else if (effectName.equals("SA-5")) {
                    effectView.setSCNum(5);
                } else if (effectName.equals("BF-1")) {
                    effectView.setSCNum(6);
                } else if (effectName.equals("BF-2")) {
                    effectView.setSCNum(7);
                }
                effectView.generateParticles();
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                seekBar1.setProgress(36);
                seekBar2.setProgress(50);
                seekBar3.setProgress(82);
                seekBar4.setProgress(60);
                label1.setText("Size");
                label2.setText("Quantity");
                label3.setText("Strength");
                label4.setText("Filter");
            }
            if (effectTypes.get(position) == 51) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(50);
                seekBar2.setProgress(60);
                label1.setText("Vertical");
                label2.setText("Level");
            }
            if (effectTypes.get(position) == 52) {
                // Types 52 and 53 rebuild the mesh grid before their defaults are applied.
                effectView.initMeshGrid();
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(30);
                seekBar2.setProgress(30);
                label1.setText("Texture");
                label2.setText("Twist");
            }
            if (effectTypes.get(position) == 53) {
                effectView.initMeshGrid();
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                seekBar1.setProgress(50);
                seekBar2.setProgress(40);
                seekBar3.setProgress(60);
                label1.setText("Vertical");
                label2.setText("Level");
                label3.setText("Twist");
            }
            if (effectTypes.get(position) == 54) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.VISIBLE);
                seekBar1.setProgress(50);
                seekBar2.setProgress(50);
                seekBar3.setProgress(50);
                seekBar4.setProgress(0);
                seekBar5.setProgress(75);
                label1.setText("Size");
                label2.setText("Vertical");
                label3.setText("Level");
                label4.setText("Rotate");
                label5.setText("Filter");
            }
            if (effectTypes.get(position) == 55) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.VISIBLE);
                seekBar1.setProgress(75);
                seekBar2.setProgress(50);
                seekBar3.setProgress(50);
                seekBar4.setProgress(0);
                seekBar5.setProgress(60);
                label1.setText("Size");
                label2.setText("Vertical");
                label3.setText("Level");
                label4.setText("Deviation");
                label5.setText("Filter");
            }
            if (effectTypes.get(position) == 56) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.VISIBLE);
                seekBar1.setProgress(48);
                seekBar2.setProgress(50);
                seekBar3.setProgress(60);
                seekBar4.setProgress(50);
                seekBar5.setProgress(75);
                label1.setText("Size");
                label2.setText("Vertical");
                label3.setText("Level");
                label4.setText("Rotate");
                label5.setText("Filter");
            }
            if (effectTypes.get(position) >= 60 && effectTypes.get(position) <= 73) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(100);
                seekBar2.setProgress(60);
                label1.setText("Strength");
                label2.setText("Filter");
            }
            if (effectTypes.get(position) == 80) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                seekBar1.setProgress(100);
                seekBar2.setProgress(60);
                label1.setText("Strength");
                label2.setText("Filter");
            }
            // Recording after the defaults makes the first history entry hold them. The panel that
            // resetSliders showed is hidden again, so a new item starts with the panel closed.
            effectView.recordCurrentState();
            updateUndoRedoIcons();
            sliderPanel.setVisibility(View.GONE);
        }
        // Hides the label that the default values made visible. The toggle runs only on a repeat
        // tap. Tapping a new item leaves the panel hidden, the second tap on it opens the panel,
        // and a third closes it. Type 1 keeps the panel hidden, though the icon still switches to
        // open.
        progressLabel.setVisibility(View.GONE);
        if (panelShown) {
            if (sliderPanel.getVisibility() == View.GONE) {
                toggleBtn.setImageResource(DrawableIds.ic_panel_open);
                if (effectView.effectType != 1) {
                    sliderPanel.setVisibility(View.VISIBLE);
                }
            } else {
                toggleBtn.setImageResource(DrawableIds.ic_panel_closed);
                sliderPanel.setVisibility(View.GONE);
            }
        }
        panelShown = true;
        currentIndex = position;
    }

    /**
     * Picks one of four icon and tint pairs from the two history flags. undoBtn follows
     * hasUndoHistory and redoBtn follows canRedo. The alt-style app uses its own active tint; the
     * disabled tint is the same in both.
     */
    public void updateUndoRedoIcons() {
        // The four conditions cover every combination of the two flags, so exactly one branch runs
        // per call.
        if (effectView.hasUndoHistory() && effectView.canRedo()) {
            redoBtn.setImageResource(DrawableIds.ic_redo_enabled);
            undoBtn.setImageResource(DrawableIds.ic_undo_enabled);
            if (ChannelChecker.isAltStyleApp(this.getPackageName())) {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active_alt));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active_alt));
            } else {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active));
            }
        } else if (effectView.canRedo() && !effectView.hasUndoHistory()) {
            redoBtn.setImageResource(DrawableIds.ic_redo_enabled);
            undoBtn.setImageResource(DrawableIds.ic_undo_disabled);
            if (ChannelChecker.isAltStyleApp(this.getPackageName())) {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active_alt));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
            } else {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
            }
        } else if (effectView.hasUndoHistory() && !effectView.canRedo()) {
            redoBtn.setImageResource(DrawableIds.ic_redo_disabled);
            undoBtn.setImageResource(DrawableIds.ic_undo_enabled);
            if (ChannelChecker.isAltStyleApp(this.getPackageName())) {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active_alt));
            } else {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_active));
            }
        } else if (!effectView.canRedo() && !effectView.hasUndoHistory()) {
            redoBtn.setImageResource(DrawableIds.ic_redo_disabled);
            undoBtn.setImageResource(DrawableIds.ic_undo_disabled);
            if (ChannelChecker.isAltStyleApp(this.getPackageName())) {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
            } else {
                redoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
                undoBtn.setColorFilter(getResources().getColor(ColorRes.icon_disabled));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the six toolbar buttons by view id, and each branch ends the method.
        int id = view.getId();
        // EffectView.redo() steps back and undo() re-applies; the doodle screen pairs them alike.
        if (id == ViewIds.redo_btn) {
            effectView.undo();
            updateUndoRedoIcons();
            progressLabel.setVisibility(View.GONE);
            return;
        } else if (id == ViewIds.undo_btn) {
            effectView.redo();
            updateUndoRedoIcons();
            progressLabel.setVisibility(View.GONE);
            return;
        } else if (id == ViewIds.toggle_btn) {
            // Same toggle as at the end of selectEffect. The icon flips either way, but the panel
            // opens only when the effect type is not 1.
            if (sliderPanel.getVisibility() == View.GONE) {
                toggleBtn.setImageResource(DrawableIds.ic_panel_open);
                if (effectView.effectType != 1) {
                    sliderPanel.setVisibility(View.VISIBLE);
                }
            } else {
                toggleBtn.setImageResource(DrawableIds.ic_panel_closed);
                sliderPanel.setVisibility(View.GONE);
            }
            return;
        } else if (id == ViewIds.close_btn || id == ViewIds.back_btn) {
            // Broadcasts "finish_photoeffect_view" limited to this app's package, then closes with
            // the exit animation. The back key and the save path end the same way.
            Intent closeIntent = new Intent("finish_photoeffect_view");
            closeIntent.setPackage(this.getPackageName());
            sendBroadcast(closeIntent);
            finish();
            overridePendingTransition(0, AnimRes.close_exit);
            return;
        } else if (id == ViewIds.unlock_btn) {
            // For reward-ad apps, a purchase flag or a pending reward flag clears the lock. The
            // reward flag is reset on use, so each reward unlocks one save unless a purchase flag
            // is also set. Example: watch_ad_success is true and no purchase flag is set, so
            // locked becomes false and the flag becomes false, and the next locked item needs
            // another reward.
            if (ChannelChecker.isRewardAdApp(this.getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    locked = false;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                // Other channels unlock on a purchase flag, and all-free or no-lock channels
                // always unlock. locked is never set back to true here; only selectEffect and the
                // store receiver set it.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                    locked = false;
                }

                if (ChannelChecker.isAllFreeApp(this.getPackageName())) {
                    locked = false;
                }
                if (ChannelChecker.isNoLockApp(this.getPackageName())) {
                    locked = false;
                }
            }
            // When still locked, reward-ad apps get the reward dialog with a capture of the
            // current result, and other apps broadcast "show_prime_view" within the package.
            if (locked) {
                if (ChannelChecker.isRewardAdApp(this.getPackageName())) {
                    PromoDialogs.showRewardDialog(this, effectView.captureCroppedBitmap());
                } else {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getPackageName());
                    this.sendBroadcast(intent);
                }
            } else {
                // Save path: the spinner shows, the bottom bar hides, and the light value is set
                // to 40 before the capture below.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                findViewById(ViewIds.bottom_layout).setVisibility(View.GONE);
                effectView.setLightValue(40);
                // The capture draws the views, so it runs here on the UI thread, before the layout
                // pass that hides the bottom bar resizes them. Only the PNG write runs off the UI
                // thread; views are touched again only inside the runOnUiThread block.
                try {
                    resultBitmap = effectView.captureCroppedBitmap();
                } catch (Exception | OutOfMemoryError exception) {
                    // A failed capture leaves resultBitmap null. The thread then skips the write
                    // and the UI shows the error toast, but the screen still broadcasts and
                    // closes.
                    resultBitmap = null;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultBitmap != null) {
                            // The PNG goes to the app's internal files directory under a fixed
                            // name, so each save replaces the last one. Its path is stored in the
                            // default preferences under "photoeffect_result_file_path", and apply
                            // writes that preference asynchronously.
                            File saveFile = new File(getFilesDir(), "photoeffect.png");
                            BitmapUtil.saveBitmap(resultBitmap, saveFile.getAbsolutePath(), Bitmap.CompressFormat.PNG);
                            PreferenceManager.getDefaultSharedPreferences(EffectActivity.this).edit().putString("photoeffect_result_file_path", saveFile.getAbsolutePath()).apply();
                        }
                        // View work returns to the UI thread once the write has finished or been
                        // skipped.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                if (resultBitmap == null) {
                                    ToastUtils2.makeText(EffectActivity.this, StringRes.error_message, Toast.LENGTH_SHORT).show();
                                }
                                Intent doneIntent = new Intent("finish_photoeffect_view");
                                doneIntent.setPackage(getPackageName());
                                EffectActivity.this.sendBroadcast(doneIntent);
                                finish();
                                overridePendingTransition(0, AnimRes.close_exit);
                            }
                        });
                    }
                }).start();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews finds the views, prepareBitmap needs effectView,
        // setupSeekBars needs the bars, and the worker fills effectItems before setupRecycler
        // reads them on the UI thread. Any exception or out-of-memory error in this synchronous
        // part closes the screen with a toast.
        try {
            super.onCreate(savedInstanceState);
            // The alt-style channel uses its own layout and sets a status bar color from API 23,
            // or goes full screen below that. Other channels set the status bar color through
            // OrientationHelper.
            if (ChannelChecker.isAltStyleApp(this.getPackageName())) {
                setContentView(EditResourceIds.activity_effect_alt);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                OrientationHelper.setStatusBarColor(this, 0xFF000000);
                setContentView(EditResourceIds.activity_effect);
            }
            initViews();
            prepareBitmap();
            setupSeekBars();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Reading the config and building the items run off the UI thread while the spinner
            // covers the wait.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadEffectConfig();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setupRecycler();
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                effectView.setVisibility(View.VISIBLE);
                                findViewById(ViewIds.bottom_layout).setVisibility(View.VISIBLE);
                                // Returning true consumes every touch on the bottom bar, so
                                // touches there never reach the views under it.
                                findViewById(ViewIds.bottom_layout).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                                findViewById(ViewIds.top_layout).setVisibility(View.VISIBLE);
                                findViewById(ViewIds.effect_list_layout).setVisibility(View.VISIBLE);
                                // The bitmap is set again now that the layouts are visible.
                                effectView.setSourceBitmap(originalBitmap);
                                // After 150 ms the screen is put in the None state. These are the
                                // same steps as selectEffect(0), except that locked is left as it
                                // is.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        optionLayout.setVisibility(View.GONE);
                                        panelShown = false;
                                        effectView.setEffectType(1);
                                        effectView.initStacks();
                                        resetSliders();
                                        updateUndoRedoIcons();
                                        progressLabel.setVisibility(View.GONE);
                                        toggleBtn.setImageResource(DrawableIds.ic_panel_closed);
                                        sliderPanel.setVisibility(View.GONE);
                                        currentIndex = 0;
                                    }
                                }, 150);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After 300 ms the cover layout is removed.
                                        findViewById(ViewIds.cover_layout).setVisibility(View.GONE);
                                    }
                                }, 300);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the preference value minus one. A stored 3 gives
                                        // 2, and a missing key gives -2.
                                        pendingEffectIndex = PreferenceManager.getDefaultSharedPreferences(EffectActivity.this).getInt("is_need_apply_effect_index", -1) - 1;
                                    }
                                }, 300);
                            } catch (Exception | OutOfMemoryError exception) {
                                // A failure while building the grid or showing the layouts closes
                                // the screen with the error toast.
                                finish();
                                ToastUtils2.makeText(EffectActivity.this, StringRes.error_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
            // The worker's UI-thread runnable can run only after onCreate returns, so these lines
            // always run before setupRecycler.
            effectView.setPaintGestureView(gestureLayout);
            // With a null window background, the window draws no background of its own under the
            // layout.
            getWindow().setBackgroundDrawable(null);
            // With FLAG_SECURE the window content is kept out of
            // screenshots and off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | OutOfMemoryError exception) {
            finish();
            ToastUtils2.makeText(this, StringRes.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds -1 until the 300 ms read in onCreate replaces it.
     */
    private int pendingEffectIndex = -1;

    /**
     * Clears the static bitmap and store paths and unregisters the store receiver, so a later
     * instance starts without the old bitmap or a store entry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingBitmap != null) {
            pendingBitmap = null;
        }
        unregisterReceiver(storeReceiver);
        storeItemsAdded = false;
        storeThumbPath = null;
        storePath = null;
    }

    /**
     * The back key ends the screen exactly like the close button. It returns true so the default
     * back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent("finish_photoeffect_view");
            backIntent.setPackage(this.getPackageName());
            sendBroadcast(backIntent);
            finish();
            overridePendingTransition(0, AnimRes.close_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws effectView now and once more 50 ms later. The null checks cover calls made before
     * initViews has found the view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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

}
