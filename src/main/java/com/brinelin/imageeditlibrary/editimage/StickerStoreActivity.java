/*
 * Shows a grid of downloadable sticker packs with a search box, and hands a tapped sticker back to
 * the editor through a package-local broadcast. At start a background thread checks whether the
 * cached JSON config is less than 15 days old. If it is not, the config is fetched again, its pack
 * order is shuffled and it is saved. parseStickerConfig then fills the parallel lists filenames
 * and urls and the free-name list stickerNames. loadStickerGroup walks the packs one by one
 * through curIndex: it downloads and unzips each missing pack, then appends a header bean and one
 * bean per image to beans, which the main adapter shows. Search matches the query against a second
 * config and fills a separate grid; header buttons save a comma-joined tab list.
 */
package com.brinelin.imageeditlibrary.editimage;

import com.lzy.okgo.OkGo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.common.code.util.FragmentUtil;
import com.common.code.util.ScreenUtil;
import com.common.code.util.StringUtil;
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.LayoutIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.model.StickerBean;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerStoreActivity extends AppCompatActivity {

    /**
     * Bound from ViewIds.toolDivider; bindEvent makes a click on it close the screen with no
     * transition, the same as the back key.
     */
    private ImageView backImg;
    private RotateLoading rotateLoading;
    private RotateLoading rotateLoadingMore;
    private RecyclerView stickerRecyclerView;
    private StickerAdapter stickerAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Address of the pack config; set in initView before any fetch reads it.
     */
    private String stickerUrl;
    /**
     * Root folder that every pack zip is unzipped into. loadStickerGroup expects each pack's
     * images under stickerDir/<short name>.
     */
    private String stickerDir;
    /**
     * Pack download addresses in config order; entry i belongs to filenames entry i. Its size is
     * the upper bound for curIndex.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Pack short names, which are the last path segment without extension. For example,
     * "packs/cute_cat.zip" gives "cute_cat".
     */
    private ArrayList<String> filenames = new ArrayList<>();
    /**
     * Local copy of the pack config; its write time is kept in the preference
     * "read_sticker_config_time".
     */
    private String sticker_file;
    /**
     * Index of the pack being loaded. Only loadStickerGroup advances it, and nothing resets it, so
     * the chain over all packs runs once per activity.
     */
    private int curIndex = 0;
    /**
     * Flat list behind the main grid: for each loaded pack, one type 0 header followed by its type
     * 1 stickers, in the order the packs finished loading.
     */
    public ArrayList<StickerBean> beans = new ArrayList<>();
    private RequestOptions options = new RequestOptions();
    /**
     * Free-name fragments for this package variant; a sticker whose absolute path contains any of
     * them is shown as unlocked.
     */
    public ArrayList<String> stickerNames = new ArrayList<>();
    private FrameLayout stickerFl;
    private EditText searchEdit;
    private ImageView searchImg;
    private ImageView searchDeleteImg;
    private RecyclerView searchRv;
    private StickerSearchAdapter stickerSearchAdapter;
    /**
     * Local copy of the search config; its "data" entries fill searchEntries.
     */
    private String search_file;
    /**
     * One lock flag per search result, built by buildLockFlags and read by StickerSearchAdapter by
     * position.
     */
    private ArrayList<Boolean> curIds = new ArrayList<>();
    /**
     * Raw search strings in the form name*id-..., matched as substrings against the lowercased
     * query.
     */
    private ArrayList<String> searchEntries = new ArrayList<>();
    /**
     * Parallel to arrStickerId: result i is shown from
     * stickerDir/arrStickerName[i]/arrStickerId[i].png.
     */
    private ArrayList<String> arrStickerName = new ArrayList<>();
    private ArrayList<String> arrStickerId = new ArrayList<>();
    /**
     * Pack names the user added to the tab, each followed by a comma, e.g. "cute_cat,food,".
     */
    private String tab_file;

    /**
     * Gives each header row all 5 grid columns so every pack starts on a new row; stickers take
     * one column each. It calls stickerAdapter, so the adapter must exist before the grid lays
     * out.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {

            // Header rows span the whole width
            if (stickerAdapter.getItemViewType(i) == 0) {
                return 5;
            }
            return 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Variant L uses its own layout and a near-black status bar on API 23 and up, or full
        // screen below that. Every other package uses the default layout with a black status bar.
        if (ChannelChecker.isVariantL(getPackageName())) {
            setContentView(LayoutIds.activity_sticker_store1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xFF0B0B0B);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            OrientationHelper.setStatusBarColor(this, Color.BLACK);
            setContentView(LayoutIds.activity_sticker_store);
        }

        // initView finds the views that bindEvent attaches listeners to, so it has to run first.
        initView();
        bindEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with no exit animation, the same as the back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all OkGo requests in flight, which stops the pack download chain and the config
        // fetches once the screen is gone.
        OkGo.getInstance().cancelAll();
    }

    private void initView() {
        // Shared by both grids: cache everything on disk, no fade or transform, and a placeholder
        // until the image loads.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform()
                .placeholder(DrawableIds.stickerPlaceholder);
        backImg = findViewById(ViewIds.toolDivider);
        rotateLoading = findViewById(ViewIds.rotateLoading);
        rotateLoadingMore = findViewById(ViewIds.rotateLoadingMore);
        stickerRecyclerView = findViewById(ViewIds.stickerRecyclerView);
        stickerAdapter = new StickerAdapter();
        // Five columns; this count must match the span of 5 in spanSizeLookup and the division by
        // 5 in StickerViewHolder.
        gridLayoutManager = new GridLayoutManager(this, 5);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        stickerRecyclerView.setLayoutManager(gridLayoutManager);
        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerDir = getExternalFilesDir(null) + File.separator + "PhotoEditor" + File.separator + "Sticker";

        stickerFl = (FrameLayout) findViewById(ViewIds.stickerLayout);
        searchEdit = (EditText) findViewById(ViewIds.searchEdit);
        searchImg = (ImageView) findViewById(ViewIds.searchIcon);
        searchImg.setColorFilter(getResources().getColor(ColorRes.searchIconTint));
        searchDeleteImg = (ImageView) findViewById(ViewIds.searchDelete);
        // The search field starts out not focusable, so the keyboard does not open with the
        // screen. The delayed task at the end of initView makes it focusable again after one
        // second.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        searchRv = (RecyclerView) findViewById(ViewIds.searchRecyclerView);
        stickerSearchAdapter = new StickerSearchAdapter();
        searchRv.setLayoutManager(new GridLayoutManager(this, 5));
        searchRv.setAdapter(stickerSearchAdapter);

        try {
            stickerUrl = "https://stickers.example/sticker_cfg.txt";
            sticker_file = getExternalFilesDir(null) + File.separator + "sticker_cfg.txt";
            tab_file = getExternalFilesDir(null) + File.separator + "sticker_tab.txt";
            search_file = getExternalFilesDir(null) + File.separator + "sticker_search.txt";

            beans.clear();

            // Full-screen spinner. The loading chain swaps it for rotateLoadingMore once curIndex
            // reaches 3, and hides it on errors.
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.start();

            // The config is only read or fetched when a network is available; otherwise nothing
            // below runs and beans stays empty.
            if (BitmapLoader.isNetworkAvailable(StickerStoreActivity.this)) {
                // The thread only does the file and timestamp check. Network work goes through
                // OkGo's asynchronous callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached config is reused for up to 15 days
                        boolean isNeedUpdate = true;
                        // Freshness check. A config saved 10 days ago gives 864000 s, which is
                        // under 15 days (1296000 s), so the cache is reused. A missing timestamp
                        // reads as 0, which makes the age huge and forces a refetch.
                        if (FileUtil.isFileExists(sticker_file)) {
                            long readTime = PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getLong("read_sticker_config_time", 0L);
                            long curTime = System.currentTimeMillis();
                            long duration = curTime - readTime;
                            if (duration / 1000 < 15 * 24 * 3600) {
                                isNeedUpdate = false;
                            }
                        }

                        // Cached path: parsing is posted to the UI thread. The search config is
                        // fetched only when its file is missing; this branch never refreshes it.
                        if (!isNeedUpdate) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parseStickerConfig();
                                }
                            });
                            if (!FileUtil.isFileExists(search_file)) {
                                OkGo.get("https://stickers.example/sticker_search_cfg.txt")
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                if (response.body() != null) {
                                                    // The body is written first and then read back, so
                                                    // the parsed text is exactly what is stored.
                                                    FileTextUtils.writeText(search_file, response.body().toString());
                                                    String descr = FileTextUtils.readText(search_file);
                                                    if (descr != null) {
                                                        try {
                                                            searchEntries.clear();
                                                            JSONObject object = new JSONObject(descr);
                                                            JSONArray jsonArray = object.getJSONArray("data");
                                                            // Each element of "data" is an object keyed by its
                                                            // own 1-based position, so element 0 holds key "1".
                                                            // A wrong key throws, and the empty catch keeps the
                                                            // entries added before it.
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject imgObject = jsonArray.getJSONObject(i);
                                                                String lang = String.valueOf(i + 1);
                                                                String subStickerName = imgObject.getString(lang);
                                                                searchEntries.add(subStickerName);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Refresh path. The timestamp is saved before parsing, so a body that
                            // fails to parse still counts as fresh for the next 15 days.
                            OkGo.get(stickerUrl)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).edit().putLong("read_sticker_config_time", System.currentTimeMillis()).apply();
                                            if (response.body() != null) {
                                                try {
                                                    FileTextUtils.writeText(sticker_file, response.body().toString());
                                                    String descr = FileTextUtils.readText(sticker_file);
                                                    if (descr != null) {
                                                        // Local list that shadows the urls field; it is used
                                                        // only to reorder the packs before saving.
                                                        ArrayList<String> urls = new ArrayList<>();
                                                        JSONObject object = new JSONObject(descr);
                                                        JSONArray jsonArray = object.getJSONArray("sticker");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject imgObject = jsonArray.getJSONObject(i);
                                                            String lang = String.valueOf(i + 1);
                                                            String subPath = imgObject.getString(lang);
                                                            urls.add(subPath);
                                                        }
                                                        // Shuffles the packs and rebuilds "sticker" with new
                                                        // 1-based keys, so parseStickerConfig can still read
                                                        // it. For example, A, B, C shuffled to C, A, B is
                                                        // saved as {"1":C}, {"2":A}, {"3":B}. The order then
                                                        // stays fixed until the next refresh.
                                                        object.remove("sticker");
                                                        Collections.shuffle(urls);

                                                        JSONArray subArr = new JSONArray();
                                                        for (int i = 0; i < urls.size(); i++) {
                                                            JSONObject subObj = new JSONObject();
                                                            subObj.put(String.valueOf(i + 1), urls.get(i));
                                                            subArr.put(i, subObj);
                                                        }

                                                        object.put("sticker", subArr);

                                                        FileTextUtils.writeText(sticker_file, object.toString());

                                                        // Reads the file just rewritten and starts the pack
                                                        // loading chain.
                                                        parseStickerConfig();
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                            // On refresh, the search config is fetched again at the same time as
                            // the pack config.
                            OkGo.get("https://stickers.example/sticker_search_cfg.txt")
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            if (response.body() != null) {
                                                FileTextUtils.writeText(search_file, response.body().toString());
                                                String descr = FileTextUtils.readText(search_file);
                                                if (descr != null) {
                                                    try {
                                                        searchEntries.clear();
                                                        JSONObject object = new JSONObject(descr);
                                                        JSONArray jsonArray = object.getJSONArray("data");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject imgObject = jsonArray.getJSONObject(i);
                                                            String lang = String.valueOf(i + 1);
                                                            String subStickerName = imgObject.getString(lang);
                                                            searchEntries.add(subStickerName);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
        }

        // Makes the search field focusable one second after setup, which undoes the block set
        // earlier in initView.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
            }
        }, 1000);
    }

    /**
     * Reads the cached pack config into filenames, urls and stickerNames, then starts
     * loadStickerGroup at curIndex. Afterwards it reloads searchEntries from the search file. Any
     * parse error in the pack config skips the loading chain but not the search reload.
     */
    private void parseStickerConfig() {
        String descr = FileTextUtils.readText(sticker_file);
        if (descr != null) {
            try {
                filenames.clear();
                urls.clear();
                stickerNames.clear();
                JSONObject object = new JSONObject(descr);
                JSONArray jsonArray = object.getJSONArray("sticker");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject imgObject = jsonArray.getJSONObject(i);
                    String lang = String.valueOf(i + 1);
                    String subPath = imgObject.getString(lang);
                    // Takes the text between the last "/" and the last ".". For example,
                    // "packs/cute_cat.zip" gives "cute_cat". A path with no dot after its last
                    // slash throws, which abandons the whole pack parse.
                    String shortName = subPath.substring(subPath.lastIndexOf("/") + 1, subPath.lastIndexOf("."));
                    filenames.add(shortName);
                    urls.add(subPath);
                }

                JSONArray items = null;
                // Each package variant reads its own free list. Variants M, C and A share
                // "s10_free", and P and L share "s2_free". A key missing from the config makes
                // getJSONArray throw, so no packs load.
                if (ChannelChecker.isVariantK(getPackageName())) {
                    items = object.getJSONArray("photoeditor_free");
                } else if (ChannelChecker.isVariantH(getPackageName())) {
                    items = object.getJSONArray("os13_free");
                } else if (ChannelChecker.isVariantN(getPackageName())) {
                    items = object.getJSONArray("cool_s20_free");
                } else if (ChannelChecker.isVariantB(getPackageName())) {
                    items = object.getJSONArray("cool_mi_free");
                } else if (ChannelChecker.isVariantP(getPackageName())) {
                    items = object.getJSONArray("s2_free");
                } else if (ChannelChecker.isVariantF(getPackageName())) {
                    items = object.getJSONArray("mix_free");
                } else if (ChannelChecker.isVariantM(getPackageName())) {
                    items = object.getJSONArray("s10_free");
                } else if (ChannelChecker.isVariantJ(getPackageName())) {
                    items = object.getJSONArray("s20_free");
                } else if (ChannelChecker.isVariantI(getPackageName())) {
                    items = object.getJSONArray("os14_free");
                } else if (ChannelChecker.isVariantC(getPackageName())) {
                    items = object.getJSONArray("s10_free");
                } else if (ChannelChecker.isVariantA(getPackageName())) {
                    items = object.getJSONArray("s10_free");
                } else if (ChannelChecker.isVariantL(getPackageName())) {
                    items = object.getJSONArray("s2_free");
                }

                // A package with no free list of its own (none of the variants above) keeps every
                // sticker locked instead of stopping before the groups load.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject imgObject = items.getJSONObject(i);
                    String lang = String.valueOf(i + 1);
                    String subStickerName = imgObject.getString(lang);
                    stickerNames.add(subStickerName);
                }

                // Starts the chain; the first call has curIndex at 0.
                loadStickerGroup(curIndex);
            } catch (Exception e) {
            }
        }

        // Read even when the pack config was missing or failed to parse.
        descr = FileTextUtils.readText(search_file);
        if (descr != null) {
            try {
                searchEntries.clear();
                JSONObject object = new JSONObject(descr);
                JSONArray jsonArray = object.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject imgObject = jsonArray.getJSONObject(i);
                    String lang = String.valueOf(i + 1);
                    String subStickerName = imgObject.getString(lang);
                    searchEntries.add(subStickerName);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the pack at index. If its folder already exists, the beans are built right away and
     * the method calls itself for the next index. Otherwise the zip is downloaded, unzipped and
     * handled the same way. Callers always pass curIndex, and the next step advances curIndex.
     */
    private void loadStickerGroup(final int index) {
        // Only the folder's existence is checked; a partly unzipped folder still counts as loaded.
        String path = stickerDir + File.separator + filenames.get(index);
        if (FileUtil.isFileExists(path)) {
            // Compares plain file names as strings, so "10.png" sorts before "2.png".
            Comparator<File> comparator = new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            };
            List<File> files = FileUtil.listSortedFiles(path, comparator);

            StickerBean tabBean = new StickerBean();
            tabBean.setName(filenames.get(index));
            // Type 0 marks a header, which getItemViewType and spanSizeLookup use to give it a
            // full row.
            tabBean.setType(0);
            // Tab membership is a whole-entry match on the comma-joined tab file, so with
            // "cute_cat_big," saved, the group "cute_cat" does not read as in the tab. When the
            // file is missing or empty, inTab is not set here.
            String descr = FileTextUtils.readText(tab_file);
            if (!TextUtils.isEmpty(descr)) {
                if (("," + descr).contains("," + filenames.get(index) + ",")) {
                    tabBean.setInTab(1);
                } else {
                    tabBean.setInTab(0);
                }
            }
            beans.add(tabBean);

            for (File file : files) {
                StickerBean bean = new StickerBean();
                bean.setPath(file.getAbsolutePath());
                bean.setType(1);
                // Every sticker starts locked and is unlocked when its path contains any free
                // name. Because this is a substring test, the free name "cute_cat" also unlocks
                // files under a folder named "cute_cat_big".
                bean.setLocked(1);
                for (int i = 0; i < stickerNames.size(); i++) {
                    if (file.getAbsolutePath().contains(stickerNames.get(i))) {
                        bean.setLocked(0);
                    }
                }
                beans.add(bean);
            }

            // View changes go through runOnUiThread, so they run on the UI thread whichever thread
            // called this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stickerFl.setVisibility(View.VISIBLE);
                    // Once the fourth pack (curIndex 3) has loaded, the big spinner gives way to
                    // the small "more" spinner. With 10 packs, the small spinner hides when
                    // curIndex reaches 9.
                    if (curIndex >= 3) {
                        rotateLoading.stop();
                        rotateLoading.setVisibility(View.GONE);
                        rotateLoadingMore.setVisibility(View.VISIBLE);
                        rotateLoadingMore.start();
                    }
                    if (curIndex >= urls.size() - 1) {
                        rotateLoadingMore.stop();
                        rotateLoadingMore.setVisibility(View.GONE);
                    }
                    // Full refresh, because the new header and stickers were appended after the
                    // existing beans.
                    stickerAdapter.notifyDataSetChanged();
                }
            });

            // Moves to the next pack until the last index, urls.size() - 1, is done.
            if (curIndex < urls.size() - 1) {
                curIndex++;
                loadStickerGroup(curIndex);
            }
        } else {
            // Downloads the zip to <external files>/temp/<short name>.zip.
            OkGo.get(urls.get(index))
                    .execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", filenames.get(index) + ".zip") {
                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            // Deletes any partial file and hides the main spinner. This path does
                            // not advance curIndex, so packs after this one are not requested.
                            OkGo.getInstance().cancelTag(index);
                            File file = response.body();
                            if (file != null) {
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateLoading != null) {
                                        rotateLoading.stop();
                                        rotateLoading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            String path = stickerDir + File.separator + filenames.get(index);
                            try {
                                // Unzips into stickerDir itself, so the zip must hold a top-level
                                // folder named after the pack for the listing below to find its
                                // images.
                                ZipExtractor.extractAll(response.body().getAbsolutePath(), stickerDir);
                                File file = response.body();
                                if (file != null) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                Comparator<File> comparator = new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        return o1.getName().compareTo(o2.getName());
                                    }
                                };
                                List<File> files = FileUtil.listSortedFiles(path, comparator);

                                StickerBean stickerBean = new StickerBean();
                                stickerBean.setName(filenames.get(index));
                                stickerBean.setType(0);
                                // A freshly downloaded pack always starts outside the tab;
                                // tab_file is read only for packs that were already on disk.
                                stickerBean.setInTab(0);
                                beans.add(stickerBean);

                                for (File file1 : files) {
                                    StickerBean bean = new StickerBean();
                                    bean.setPath(file1.getAbsolutePath());
                                    bean.setType(1);
                                    bean.setLocked(1);
                                    for (int i = 0; i < stickerNames.size(); i++) {
                                        if (file1.getAbsolutePath().contains(stickerNames.get(i))) {
                                            bean.setLocked(0);
                                        }
                                    }
                                    beans.add(bean);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stickerFl.setVisibility(View.VISIBLE);
                                        if (curIndex >= 3) {
                                            rotateLoading.stop();
                                            rotateLoading.setVisibility(View.GONE);
                                            rotateLoadingMore.setVisibility(View.VISIBLE);
                                            rotateLoadingMore.start();
                                        }

                                        if (curIndex >= urls.size() - 1) {
                                            rotateLoadingMore.stop();
                                            rotateLoadingMore.setVisibility(View.GONE);
                                        }
                                        stickerAdapter.notifyDataSetChanged();
                                    }
                                });
                                // The chain continues after this group. If anything above throws,
                                // the catch below drops the temp zip and moves on to the next
                                // group.
                                if (curIndex < urls.size() - 1) {
                                    curIndex++;
                                    loadStickerGroup(curIndex);
                                }
                            } catch (Exception e) {
                                File file = response.body();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                if (curIndex < urls.size() - 1) {
                                    curIndex++;
                                    loadStickerGroup(curIndex);
                                } else {
                                    // The last pack failed, so both spinners are hidden because no
                                    // further step will do it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rotateLoading.stop();
                                            rotateLoading.setVisibility(View.GONE);
                                            rotateLoadingMore.stop();
                                            rotateLoadingMore.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }

                        // Only delegates to the base class; no progress is shown.
                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                        }
                    });
        }
    }

    /**
     * Wires the back image, keyboard hiding on scroll, the search field and the clear button.
     */
    private void bindEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        stickerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll of more than 5 pixels hides the keyboard if it is showing.
                if (dy > 5) {
                    if (FragmentUtil.isKeyboardShowing(StickerStoreActivity.this)) {
                        FragmentUtil.hideSoftInput(StickerStoreActivity.this);
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows or hides the clear button's parent, so its whole container appears only
                // while there is text.
                if (TextUtils.isEmpty(s)) {
                    ((View) searchDeleteImg.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) searchDeleteImg.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; any other action returns
                // false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FragmentUtil.hideSoftInput(StickerStoreActivity.this);
                    if (searchEdit != null) {
                        // The query is trimmed and lowercased, but entries are compared as stored.
                        // A query of "cat" matches "cat*12-x", which yields name "cat" and id
                        // "12", shown from stickerDir/cat/12.png.
                        String curSearch = searchEdit.getText().toString().trim().toLowerCase();
                        if (!TextUtils.isEmpty(curSearch)) {
                            arrStickerName.clear();
                            arrStickerId.clear();
                            for (int i = 0; i < searchEntries.size(); i++) {
                                if (searchEntries.get(i).contains(curSearch)) {
                                    // Entry format: name*id-...
                                    String nameSplit = searchEntries.get(i).trim();
                                    int nameSplitStart = nameSplit.indexOf("*");
                                    int nameSplitEnd = nameSplit.indexOf("-");
                                    String name = nameSplit.substring(0, nameSplitStart);
                                    String stickerId = nameSplit.substring(nameSplitStart + 1, nameSplitEnd);
                                    arrStickerName.add(name);
                                    arrStickerId.add(stickerId);
                                }
                            }
                            // When there are results, lock flags are rebuilt and the search grid
                            // replaces the main grid. The previous results stay in place when a
                            // new search finds nothing.
                            if (arrStickerName.size() > 0) {
                                curIds = buildLockFlags(beans, arrStickerName);
                                stickerRecyclerView.setVisibility(View.GONE);
                                searchRv.setVisibility(View.VISIBLE);
                                stickerSearchAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils2.makeText(StickerStoreActivity.this, "Sorry, we couldn't find any stickers", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils2.makeText(StickerStoreActivity.this, "Please enter search content", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        searchDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit != null) {
                    FragmentUtil.hideSoftInput(StickerStoreActivity.this);
                    // Clearing the text also fires onTextChanged, which hides the clear button's
                    // container; this handler then restores the main grid.
                    searchEdit.setText("");
                    stickerRecyclerView.setVisibility(View.VISIBLE);
                    searchRv.setVisibility(View.GONE);
                    ((View) searchDeleteImg.getParent()).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holder shared by both grids. The cell's background, lock overlay and free-badge layer are
     * all sized to (screen width - 48dp) / 5 by 60dp. For example, a 1080 px screen at density 3
     * gives (1080 - 144) / 5 = 187 px.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView thumbnail;
        public View overlay;
        public FrameLayout freeView;
        public ImageView freeIcon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.stickerItemBg);
            thumbnail = itemView.findViewById(ViewIds.stickerItemImage);
            overlay = itemView.findViewById(ViewIds.stickerItemOverlay);
            freeView = itemView.findViewById(ViewIds.freeLayout);
            freeIcon = itemView.findViewById(ViewIds.freeIcon);

            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(48.0F)) / 5;
            containerParams.height = DensityUtil.dp2px(60.0F);
            container.setLayoutParams(containerParams);
            if (ChannelChecker.isVariantL(getPackageName())) {
                container.setBackgroundResource(DrawableIds.stickerItemBgAlt);
            } else {
                container.setBackgroundResource(DrawableIds.stickerItemBg);
            }

            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) overlay.getLayoutParams();
            overlayParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(48.0F)) / 5;
            overlayParams.height = DensityUtil.dp2px(60.0F);
            overlay.setLayoutParams(overlayParams);

            FrameLayout.LayoutParams freeViewParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            freeViewParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(48.0F)) / 5;
            freeViewParams.height = DensityUtil.dp2px(60.0F);
            freeView.setLayoutParams(freeViewParams);
        }
    }

    /**
     * Main grid adapter over beans: headers show the pack name and a tab toggle, and stickers show
     * a thumbnail and a lock badge.
     */
    private class StickerAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Type for current position
            final int type = getItemViewType(position);
            try {
                if (type == 0) {
                    // Underscores become spaces before display, so "cute_cat" is shown as "cute
                    // cat" passed through StringUtil.upperFirstLetter.
                    String sticker_name = beans.get(position).name.replace("_", " ");
                    ((HeaderViewHolder) holder).header.setText(StringUtil.upperFirstLetter(sticker_name));
                    if (beans.get(position).inTab == 0) {
                        ((HeaderViewHolder) holder).shareImg.setImageResource(DrawableIds.tabAdd);
                    } else {
                        ((HeaderViewHolder) holder).shareImg.setImageResource(DrawableIds.tabRemove);
                    }
                    ((HeaderViewHolder) holder).shareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the pack's tab state, then rewrites tab_file from every header
                            // with inTab 1, in grid order. For example, headers cute_cat (1), dogs
                            // (0), food (1) give "cute_cat,food,". It then broadcasts
                            // "update_sticker_tab" to this package only.
                            if (beans.get(position).inTab == 0) {
                                beans.get(position).setInTab(1);
                                ToastUtils2.makeText(StickerStoreActivity.this, "Added to tab", Toast.LENGTH_SHORT).show();
                            } else {
                                beans.get(position).setInTab(0);
                                ToastUtils2.makeText(StickerStoreActivity.this, "Removed from tab", Toast.LENGTH_SHORT).show();
                            }
                            notifyDataSetChanged();
                            StringBuffer descr = new StringBuffer();
                            for (int i = 0; i < beans.size(); i++) {
                                if (beans.get(i).inTab == 1) {
                                    descr.append(beans.get(i).name);
                                    descr.append(",");
                                }
                            }
                            FileTextUtils.writeText(tab_file, descr.toString());
                            Intent intent = new Intent("update_sticker_tab");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    });
                } else {
                    // With either remove-ad or prime-month set, no lock badges are shown at all;
                    // otherwise a badge shows only on locked stickers.
                    if (PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_prime_month", false)) {
                        ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                    } else {
                        if (beans.get(position).locked == 1) {
                            ((StickerViewHolder) holder).freeIcon.setVisibility(View.VISIBLE);
                        } else {
                            ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                        }
                    }
                    // The thumbnail is loaded from the unzipped file path with the shared options.
                    Glide.with(StickerStoreActivity.this).setDefaultRequestOptions(options)
                            .load(beans.get(position).path)
                            .into(((StickerViewHolder) holder).thumbnail);

                    ((StickerViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ChannelChecker.isVariantK(getPackageName())) {
                                Intent intent = new Intent("click_sticker_store_item");
                                intent.putExtra("sticker_store_item_path", beans.get(position).path);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else if (ChannelChecker.isVariantN(getPackageName())) {
                                // In variant N, a locked sticker opens PromoDialogs.showUnlockDialog(..., 2)
                                // unless remove-ad, prime-month or watch_ad_success is set.
                                // Variant K and every other variant deliver the sticker whatever
                                // its lock state.
                                if (!PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_prime_month", false) && !PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("watch_ad_success", false)) {
                                    if (beans.get(position).locked == 1) {
                                        PromoDialogs.showUnlockDialog(StickerStoreActivity.this, 2);
                                    } else {
                                        Intent intent = new Intent("click_sticker_store_item");
                                        intent.putExtra("sticker_store_item_path", beans.get(position).path);
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                } else {
                                    Intent intent = new Intent("click_sticker_store_item");
                                    intent.putExtra("sticker_store_item_path", beans.get(position).path);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    // Clears watch_ad_success after delivering, so one watched ad
                                    // lets through one pick.
                                    PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                                }
                            } else {
                                Intent intent = new Intent("click_sticker_store_item");
                                intent.putExtra("sticker_store_item_path", beans.get(position).path);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }
                    });
                }
            } catch (Exception e) {

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate for header
            if (viewType == 0) {
                View itemView = LayoutInflater.from(StickerStoreActivity.this).inflate(
                        LayoutIds.item_header, parent, false);
                return new HeaderViewHolder(itemView);
            }

            // Otherwise inflate for sticker item
            View itemView = LayoutInflater.from(StickerStoreActivity.this).inflate(
                    LayoutIds.sticker_item_store, parent, false);
            return new StickerViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 beans are headers; every other type is treated as a sticker cell.
            return beans.get(position).type == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView header;
        public ImageView shareImg;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(ViewIds.headerText);
            shareImg = itemView.findViewById(ViewIds.headerTabButton);
        }
    }

    /**
     * Search grid adapter: item i is built from arrStickerName and arrStickerId, and its lock
     * badge comes from curIds at the same position.
     */
    private class StickerSearchAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                if (PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_prime_month", false)) {
                    ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                } else {
                    // curIds can be shorter than the results, because buildLockFlags adds a flag
                    // only for names with a matching bean. An index past its end throws and the
                    // badge is hidden.
                    if (curIds.size() > 0) {
                        try {
                            if (curIds.get(position)) {
                                ((StickerViewHolder) holder).freeIcon.setVisibility(View.VISIBLE);
                            } else {
                                ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        ((StickerViewHolder) holder).freeIcon.setVisibility(View.GONE);
                    }
                }
                // If the file is missing, the pending Glide load is cleared and the placeholder is
                // shown, so a recycled cell does not keep an earlier image.
                final String path = stickerDir + File.separator + arrStickerName.get(position) + File.separator + arrStickerId.get(position) + ".png";
                if (FileUtil.isFileExists(path)) {
                    Glide.with(StickerStoreActivity.this).setDefaultRequestOptions(options)
                            .load(path)
                            .into(((StickerViewHolder) holder).thumbnail);
                } else {
                    Glide.with(StickerStoreActivity.this).clear(((StickerViewHolder) holder).thumbnail);
                    ((StickerViewHolder) holder).thumbnail.setImageResource(DrawableIds.stickerPlaceholder);
                }

                ((StickerViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In all three branches, a tap on a missing file does nothing.
                        if (ChannelChecker.isVariantK(getPackageName())) {
                            if (FileUtil.isFileExists(path)) {
                                Intent intent = new Intent("click_sticker_store_item");
                                intent.putExtra("sticker_store_item_path", path);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        } else if (ChannelChecker.isVariantN(getPackageName())) {
                            if (!PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("is_prime_month", false) && !PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).getBoolean("watch_ad_success", false)) {
                                // A result with no flag in curIds, or a flag of false, is treated
                                // as unlocked.
                                if (curIds.size() > 0 && curIds.get(position)) {
                                    PromoDialogs.showUnlockDialog(StickerStoreActivity.this, 2);
                                } else {
                                    if (FileUtil.isFileExists(path)) {
                                        Intent intent = new Intent("click_sticker_store_item");
                                        intent.putExtra("sticker_store_item_path", path);
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }
                            } else {
                                if (FileUtil.isFileExists(path)) {
                                    Intent intent = new Intent("click_sticker_store_item");
                                    intent.putExtra("sticker_store_item_path", path);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                                // The ad flag is cleared even when the file is missing and nothing
                                // is delivered.
                                PreferenceManager.getDefaultSharedPreferences(StickerStoreActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                            }
                        } else {
                            if (FileUtil.isFileExists(path)) {
                                Intent intent = new Intent("click_sticker_store_item");
                                intent.putExtra("sticker_store_item_path", path);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        // Inflates layout and passes to view holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(StickerStoreActivity.this).inflate(LayoutIds.sticker_item_store, parent, false);

            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return arrStickerName.size();
        }

    }

    /**
     * For each search name, the first sticker bean whose path contains it decides the flag: true
     * if locked, false if not. Names with no matching bean add no flag. For example, names cat and
     * dog with only a locked "cute_cat/1.png" bean give [true].
     */
    public ArrayList<Boolean> buildLockFlags(ArrayList<StickerBean> list1, ArrayList<String> list2) {
        ArrayList<Boolean> temp = new ArrayList<>();
        temp.clear();
        try {
            for (int i = 0; i < list2.size(); i++) {
                for (int j = 0; j < list1.size(); j++) {
                    if (list1.get(j).type == 1) {
                        if (list1.get(j).path.contains(list2.get(i))) {
                            if (list1.get(j).locked == 1) {
                                temp.add(true);
                            } else {
                                temp.add(false);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return temp;
    }
}
