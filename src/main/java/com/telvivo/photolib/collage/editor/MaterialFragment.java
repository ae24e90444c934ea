/*
 * Builds a material picker: thumbnail rows for lines, shapes, frames and stickers, a collections
 * grid, a full-screen panel per category, and a keyword search over a downloaded index. A tap sets
 * resourceType and currentConfig. Then onImageClick, onLayerImageClick or onLockableImageClick
 * finds the item in the material JSON config, reuses the local file or downloads it, and parses it
 * with loadSvgElement, loadPngElement or loadElementFolder. The results pass through onShapesReady
 * or onBitmapsReady to the ElementCallback given to setListener. Tap spinners are kept in three
 * lists so cancelDownloads can stop them, and downloads log timings in static ImageUtil lists that
 * uploadDownloadStats sends.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.download.NetworkUtils;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.R;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.adapter.PhotoGridAdapter;
import com.telvivo.photolib.collage.adapter.PreviewAdapter;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.util.TextFileUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.FragmentUtil;
import com.common.code.util.ScreenUtil;
import com.common.code.util.ZipExtractor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.AesEncryptor;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;
import lib.net.http.callback.TextCallback;

import androidx.core.graphics.PathParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The fragment registers itself through setOnShapeClickListener on each panel fragment it creates.
 * The overriding load methods below therefore serve both the rows built here and the category
 * panel opened by the "more" buttons, and all of them read the same resourceType and currentConfig
 * fields.
 */
public class MaterialFragment extends Fragment implements MaterialListFragment.ShapeClickListener, PhotoGridAdapter.OnPhotoClickListener {
    /**
     * Inflated once in onCreateView and kept for the fragment's life. Later onCreateView calls
     * return this same view, so the lookups and listeners set in onActivityCreated stay attached
     * to it.
     */
    View rootView;
    /**
     * Set in onAttach. The adapters, loaders and button handlers all read it, so none of them can
     * run before the fragment is attached.
     */
    Context context;
    /**
     * Looked up but not read elsewhere in this class; defaultContent is the part whose visibility
     * switches with the search results.
     */
    private ScrollView scrollView;
    /**
     * Holds the category rows. It is hidden while search results are shown and made visible again
     * by the clear button or hideSearchResults.
     */
    private LinearLayout defaultContent;
    private TextView linesButton;
    private TextView shapeButton;
    private TextView frameButton;
    private TextView stickerButton;
    private RecyclerView linesList;
    private RecyclerView shapeList;
    private RecyclerView frameList;
    private RecyclerView stickerList;
    private RecyclerView collectionList;
    /**
     * Full-screen panel that hosts the category fragment in its container. The close button and
     * hidePanel hide it again.
     */
    private RelativeLayout materialPanel;
    private ImageView closeButton;
    private TextView panelTitle;
    /**
     * currentConfig and resourceType must be set as a pair before onImageClick, onLayerImageClick or
     * onLockableImageClick runs. Those methods build the storage path from resourceType and look
     * up the item name in currentConfig. Every click overwrites both.
     */
    JsonObject currentConfig;
    String resourceType;
    /**
     * Each of these category configs is a sub-object of material_config.json, keyed by the
     * category's folder name. A null value makes the next item lookup throw, and the load method
     * catches that and stops the spinner.
     */
    private JsonObject linesConfig;
    private JsonObject framesConfig;
    private JsonObject stickerConfig;
    /**
     * Package-private and set only when the Collections preview is first shown. The search results
     * read it when a matched path starts with "Collections".
     */
    JsonObject collectionsConfig;
    /**
     * Becomes true once the collections grid is shown and never goes back to false. Loaders
     * combine it with resourceType equal to "Collections" to decide the applyToAll flag.
     */
    private boolean collectionMode;
    /**
     * Only the panel fragment most recently added by a category button. The close button removes
     * it, and hidePanel cancels its loadings. Before any button is pressed it is null, and those
     * calls throw into their catch blocks.
     */
    private MaterialListFragment shapePicker;
    private RotateLoading linesLoading;
    private RotateLoading shapeLoading;
    private RotateLoading frameLoading;
    private RotateLoading stickerLoading;
    private RotateLoading collectionLoading;
    /**
     * When visible, this layer swallows every touch, so the views under it ignore input. It starts
     * hidden, and the search, hidePanel and hideSearchResults paths set it back to GONE.
     */
    RelativeLayout blockingLayout;
    /**
     * Path of the cached search index inside the app's external files directory. refreshCategories
     * sets it before its background thread reads or writes it.
     */
    private String searchConfigPath;
    /**
     * Must be set through setListener before any element finishes loading. onShapesReady and
     * onBitmapsReady call it without a null check.
     */
    private ElementCallback listener;
    /**
     * One shared Glide option set, filled in onActivityCreated and used for every thumbnail in the
     * four rows and in the search grid.
     */
    private RequestOptions glideOptions = new RequestOptions();
    /**
     * Folder of the collection previews. It is handed to PreviewAdapter when the collections grid
     * is built.
     */
    File materialDir;
    String lastFolderName = "";
    private EditText searchInput;
    private ImageView clearSearchButton;
    private RecyclerView searchResultList;
    private SearchAdapter searchAdapter;
    /**
     * Raw index entries of the form described in the search handler. A background thread clears
     * and refills the list while the UI thread scans it, so both sides lock on the list itself.
     */
    private ArrayList<String> searchIndex = new ArrayList<>();
    /**
     * matchedPaths and matchedNames are parallel lists: entry i of one belongs to entry i of the
     * other. They are rebuilt together on each search, and SearchAdapter reads both by position.
     */
    private ArrayList<String> matchedPaths = new ArrayList<>();
    private ArrayList<String> matchedNames = new ArrayList<>();
    /**
     * Root of the thumbnail tree, for example <external files>/MaterialResource/thumbnail. Search
     * results are checked and shown as thumbnailDir/<dir>/<name>/<thumb>.png.
     */
    private String thumbnailDir;
    private FrameLayout searchContainer;
    private ImageView searchIcon;
    /**
     * Spinners started by archive loads (onLayerImageClick). The next two lists hold those of
     * onImageClick and onLockableImageClick. clearLoadings stops and empties all three.
     */
    private ArrayList<RotateLoading> zipLoadings = new ArrayList<>();
    private ArrayList<RotateLoading> resourceLoadings = new ArrayList<>();
    private ArrayList<RotateLoading> collectionLoadings = new ArrayList<>();
    /**
     * Every search key, joined with commas in the order entered. uploadSearchStats splits this
     * text on commas, so a key that contains a comma is sent as two entries.
     */
    private StringBuilder searchHistory = new StringBuilder();

    /**
     * Receives the loaded elements. The shape variant gets parsed vector paths plus color lists,
     * and the bitmap variant gets decoded images plus a background color per entry where colors
     * are known.
     */
    public interface ElementCallback {
        /**
         * fgColors is the color list chosen for the shape's color controls, and bgColors has one
         * fill per path that had a fill color; see the selection rules in loadSvgElement. The path
         * argument is the XML file's absolute path.
         */
        void onShapesParsed(ArrayList<CollageItemBean> shapes, ArrayList<String> fgColors,
                            ArrayList<String> bgColors, String path, boolean isColorable, boolean applyToAll);

        /**
         * From loadPngElement each list has exactly one entry. From loadElementFolder the path and
         * bitmap lists follow the sorted PNG files, and the color list follows the JSON files.
         */
        void onBitmapsLoaded(ArrayList<String> pathList, ArrayList<Bitmap> bitmapList,
                             ArrayList<Integer> backgroundColors, boolean isColorable, boolean applyToAll);
    }

    /**
     * Runs after onCreateView, so rootView is already inflated here. It wires every view, starts
     * all five row spinners, fills the four preview rows, and then lets refreshCategories decide
     * which rows can show.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Thumbnails are decoded at 200x200, cached on disk only and shown without fade or
        // transform. Because of skipMemoryCache, rebinding a row reads the disk cache again.
        glideOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().override(200, 200);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Fragment height equals the screen height minus 140dp. With a 2400px screen at density 3,
        // that is 2400 - 420 = 1980px. refreshHeight applies the same formula again.
        layoutParams.height = ScreenUtil.getScreenHeight() - DensityUtil.dp(140);
        rootView.setLayoutParams(layoutParams);
        scrollView = rootView.findViewById(R.id.material_scroll_view);
        defaultContent = rootView.findViewById(R.id.material_content_layout);

        // category buttons
        linesButton = rootView.findViewById(R.id.lines_more);
        shapeButton = rootView.findViewById(R.id.shape_more);
        frameButton = rootView.findViewById(R.id.frame_more);
        stickerButton = rootView.findViewById(R.id.sticker_more);

        // category lists
        linesList = rootView.findViewById(R.id.lines_recycler_view);
        shapeList = rootView.findViewById(R.id.shape_recycler_view);
        frameList = rootView.findViewById(R.id.frame_recycler_view);
        stickerList = rootView.findViewById(R.id.sticker_recycler_view);
        collectionList = rootView.findViewById(R.id.collection_recycler_view);
        // The grid's height is set by hand from its item count in refreshCategories, so it has a
        // fixed size and does not scroll on its own.
        collectionList.setHasFixedSize(true);
        collectionList.setNestedScrollingEnabled(false);

        // full material panel
        materialPanel = rootView.findViewById(R.id.material_panel);
        // Consuming every touch keeps taps on the open panel from reaching the rows underneath it.
        materialPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        closeButton = rootView.findViewById(R.id.material_panel_close);
        panelTitle = rootView.findViewById(R.id.material_panel_title);

        blockingLayout = rootView.findViewById(R.id.blocking_layout);
        blockingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        linesLoading = rootView.findViewById(R.id.lines_loading);
        shapeLoading = rootView.findViewById(R.id.shape_loading);
        frameLoading = rootView.findViewById(R.id.frame_loading);
        stickerLoading = rootView.findViewById(R.id.sticker_loading);
        collectionLoading = rootView.findViewById(R.id.collection_loading);
        // All five spinners start running here. refreshCategories stops the spinner of each
        // category whose thumbnail folder already exists, and the rest keep spinning.
        linesLoading.setVisibility(View.VISIBLE);
        linesLoading.start();
        shapeLoading.setVisibility(View.VISIBLE);
        shapeLoading.start();
        frameLoading.setVisibility(View.VISIBLE);
        frameLoading.start();
        stickerLoading.setVisibility(View.VISIBLE);
        stickerLoading.start();
        collectionLoading.setVisibility(View.VISIBLE);
        collectionLoading.start();
        blockingLayout.setVisibility(View.GONE);

        // prepare preview data for material categories
        ArrayList<String> linesData = new ArrayList<>();
        // Preview paths are built as "line_0" + (i + 1), giving line_01.png to line_08.png. The
        // two-digit form holds only because the loop stops at eight.
        for (int i = 0; i < 8; i++) {
            linesData.add(context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Lines" + File.separator + "line_0" + (i + 1) + ".png");
        }
        // The empty ninth entry stands for the "more" tile. The adapters never load it, because
        // position 8 shows a drawable.
        linesData.add("");
        ArrayList<String> shapeData = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Shape previews: new_shape_01.png to new_shape_08.png.
            shapeData.add(context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Shape" + File.separator + "new_shape_0" + (i + 1) + ".png");
        }
        shapeData.add("");
        ArrayList<String> frameData = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Frame previews: polaroid_01.png to polaroid_08.png.
            frameData.add(context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Frames" + File.separator + "Polaroid" + File.separator + "polaroid_0" + (i + 1) + ".png");
        }
        frameData.add("");
        ArrayList<String> stickerData = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Sticker previews are named 01.png to 08.png. The sticker tap handler, however,
            // requests the resource as (position + 1) + ".png", so for example "1.png".
            stickerData.add(context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Sticker" + File.separator + "Art Text" + File.separator + "0" + (i + 1) + ".png");
        }
        stickerData.add("");

        // set list adapter and layout for each category
        LinesAdapter linesAdapter = new LinesAdapter(linesData);
        // Every row is horizontal and has nine cells, the eight previews and the "more" tile.
        linesList.setAdapter(linesAdapter);
        linesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ShapeAdapter shapeAdapter = new ShapeAdapter(shapeData);
        shapeList.setAdapter(shapeAdapter);
        shapeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        FrameAdapter frameAdapter = new FrameAdapter(frameData);
        frameList.setAdapter(frameAdapter);
        frameList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        StickerAdapter stickerAdapter = new StickerAdapter(stickerData);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // refresh the view
        refreshCategories(new File(context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator));

        // search resources
        thumbnailDir = getContext().getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail";
        searchContainer = rootView.findViewById(R.id.search_container);
        searchInput = rootView.findViewById(R.id.search_edit_text);
        searchIcon = rootView.findViewById(R.id.search_icon);
        searchIcon.setColorFilter(0xFFFFFFFF);
        clearSearchButton = rootView.findViewById(R.id.search_clear);
        searchResultList = rootView.findViewById(R.id.search_recycler_view);
        searchAdapter = new SearchAdapter();
        // Four columns, matching SearchViewHolder, which sizes each cell to a quarter of the
        // screen width minus 40dp.
        searchResultList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        searchResultList.setAdapter(searchAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches show the clear button's parent, so any text change reveals it.
                // Only the clear button's own handler hides it again.
                if (TextUtils.isEmpty(s)) {
                    ((View) clearSearchButton.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) clearSearchButton.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. The handler returns true to
                // consume that action and false for any other so it passes through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FragmentUtil.hideKeyboard(getActivity());
                    if (searchInput != null) {
                        // The key is trimmed and lowercased, and the match below is a
                        // case-sensitive contains. It can therefore only match lowercase text in
                        // an entry. For example "Art" becomes "art" and matches "art,text" but not
                        // "Art Text".
                        String searchKey = searchInput.getText().toString().trim().toLowerCase();
                        // The key is recorded before the emptiness check below, with a comma
                        // between keys.
                        if (searchHistory.length() == 0) {
                            searchHistory.append(searchKey);
                        } else {
                            searchHistory.append(",").append(searchKey);
                        }
                        if (!TextUtils.isEmpty(searchKey)) {
                            // Both result lists are emptied before the scan, so a search that
                            // finds nothing leaves them empty while the previous results stay on
                            // screen.
                            matchedPaths.clear();
                            matchedNames.clear();
                            // Same lock as the refill in refreshCategories, so the scan never sees
                            // a list that is cleared but not yet refilled.
                            synchronized (searchIndex) {
                            if (searchIndex.size() > 0) {
                                for (int i = 0; i < searchIndex.size(); i++) {
                                    if (searchIndex.get(i).contains(searchKey)) {
                                        // A malformed entry throws here and is skipped. This
                                        // happens when there is no '*' (substring end of -1), no
                                        // '#' (pathArray[1] missing) or no '-' after the '*' (end
                                        // before start).
                                        try {
                                            String pathInfo = searchIndex.get(i).trim();
                                            // Entries have the form "dir#name*thumb-rest", for
                                            // example "Sticker#Art Text*01-art,text". That entry
                                            // gives the path "Sticker/Art Text" and the thumbnail
                                            // name "01". The name ends at the first '-' after
                                            // the '*', so the thumbnail name itself must not
                                            // contain one.
                                            String path = pathInfo.substring(0, pathInfo.indexOf("*"));
                                            String[] pathArray = path.split("#");
                                            String dir = pathArray[0];
                                            String name = pathArray[1];
                                            String tempName = pathInfo.substring(pathInfo.indexOf("*") + 1, pathInfo.indexOf("-", pathInfo.indexOf("*")));
                                            matchedPaths.add(dir + File.separator + name);
                                            matchedNames.add(tempName);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                            }
                            // Keeps only the matches whose thumbnail PNG exists on disk. Temporary
                            // lists are used so the two result lists stay paired entry by entry.
                            if (matchedPaths.size() > 0) {
                                ArrayList<String> tempPaths = new ArrayList<>();
                                ArrayList<String> tempNames = new ArrayList<>();
                                for (int i = 0; i < matchedPaths.size(); i++) {
                                    if (FileUtil.isFileExists(thumbnailDir + File.separator + matchedPaths.get(i) + File.separator + matchedNames.get(i) + ".png")) {
                                        tempPaths.add(matchedPaths.get(i));
                                        tempNames.add(matchedNames.get(i));
                                    }
                                }
                                matchedPaths.clear();
                                matchedPaths.addAll(tempPaths);
                                matchedNames.clear();
                                matchedNames.addAll(tempNames);
                            }
                            // The results replace the category rows. ImageUtil.isBusy stays true
                            // until the clear button or hideSearchResults resets it, and all
                            // pending HTTP requests are cancelled.
                            if (matchedPaths.size() > 0) {
                                defaultContent.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.VISIBLE);
                                searchAdapter.notifyDataSetChanged();
                                ImageUtil.isBusy = true;
                                blockingLayout.setVisibility(View.GONE);
                                HttpRequest.getInstance().cancelAll();
                            } else {
                                // This message is shown both when nothing matched and when every
                                // match lacked a thumbnail file.
                                ToastUtils2.makeText(getActivity(), "Sorry, we couldn't find any elements", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils2.makeText(getActivity(), "Please enter search content", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the flag set when results are shown. The text is cleared and the category
                // rows come back, with the button's parent hidden until the text changes again.
                ImageUtil.isBusy = false;
                if (searchInput != null) {
                    FragmentUtil.hideKeyboard(getActivity());
                    searchInput.setText("");
                    defaultContent.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    ((View) clearSearchButton.getParent()).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stores the context that the rest of the class reads; it is the first lifecycle step that
     * sets state here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Takes no arguments. setListener must still be called on the instance before any element is
     * loaded.
     */
    public static MaterialFragment newInstance() {
        MaterialFragment fragment = new MaterialFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_material, container, false);
        }
        return rootView;
    }

    /**
     * Loads the search index and shows each material category once its thumbnails exist.
     */
    public void refreshCategories(File dir) {
        try {
            // Set on the calling thread so the background thread below and its HTTP callback both
            // see the same path.
            searchConfigPath = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "element_search.txt";
            // Index loading runs off the UI thread. The row visibility updates below run at once
            // on the calling thread and do not wait for the index.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the cached index is reused for a week
                    if (FileUtil.isFileExists(searchConfigPath) && (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("read_element_search_config_time", 0)) / 1000l < 7 * 24 * 60 * 60) {
                        String jsonStr = FileTextUtils.readText(searchConfigPath);
                        if (jsonStr != null) {
                            try {
                                synchronized (searchIndex) {
                                searchIndex.clear();
                                // Expected shape: {"data": [{"1": entry}, {"2": entry}, ...]}, so
                                // the object at index j must hold the key j + 1. A missing key
                                // throws after the clear, which leaves only the entries read so
                                // far.
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String ITEM = null;
                                    JSONObject jb = jsonArray.getJSONObject(j);
                                    String strValue = jb.getString(String.valueOf(j + 1));
                                    ITEM = strValue;
                                    searchIndex.add(ITEM);
                                }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        // Fetches a fresh index when there is no cache or the cache is stale. The
                        // callback saves it and then parses it the same way as the cached branch.
                        HttpRequest.get("https://assets.example/search/element_search_cfg.txt")
                                .execute(new TextCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        try {
                                            // The fetch time is stored as soon as any successful
                                            // response arrives, before the body is checked, so the
                                            // week-long reuse window restarts even for an empty
                                            // body.
                                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("read_element_search_config_time",
                                                    System.currentTimeMillis()).apply();
                                        } catch (Exception ignoreException) {
                                        }
                                        if (response.body() != null) {
                                            // The body is written to the cache file and then read
                                            // back, so the parse works on exactly the text that
                                            // later runs will reuse.
                                            FileTextUtils.writeText(searchConfigPath, response.body().toString());
                                            String jsonStr = FileTextUtils.readText(searchConfigPath);
                                            if (jsonStr != null) {
                                                try {
                                                    synchronized (searchIndex) {
                                                    searchIndex.clear();
                                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                    for (int j = 0; j < jsonArray.length(); j++) {
                                                        String ITEM = null;
                                                        JSONObject jb = jsonArray.getJSONObject(j);
                                                        String strValue = jb.getString(String.valueOf(j + 1));
                                                        ITEM = strValue;
                                                        searchIndex.add(ITEM);
                                                    }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            }).start();
        } catch (Exception ex) {
        }
        // A category row is shown only once its thumbnail folder exists. If the folder is missing,
        // the spinner runs and the list is set INVISIBLE, so a later call that finds the folder
        // switches the row on and rebinds it exactly once.
        boolean lineExist = FileUtil.isFileExists(dir.getAbsolutePath() + File.separator + "Lines&Shape" + File.separator + "Lines");
        try {
            if (lineExist) {
                if (linesList.getVisibility() == View.INVISIBLE) {
                    linesLoading.stop();
                    linesLoading.setVisibility(View.GONE);
                    linesList.setVisibility(View.VISIBLE);
                    linesList.getAdapter().notifyDataSetChanged();
                }
            } else {
                linesLoading.start();
                linesLoading.setVisibility(View.VISIBLE);
                linesList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
        // Same rule for shapes, checked against Lines&Shape/Shape.
        boolean shapeExist = FileUtil.isFileExists(dir.getAbsolutePath() + File.separator + "Lines&Shape" + File.separator + "Shape");
        try {
            if (shapeExist) {
                if (shapeList.getVisibility() == View.INVISIBLE) {
                    shapeLoading.stop();
                    shapeLoading.setVisibility(View.GONE);
                    shapeList.setVisibility(View.VISIBLE);
                    shapeList.getAdapter().notifyDataSetChanged();
                }
            } else {
                shapeLoading.start();
                shapeLoading.setVisibility(View.VISIBLE);
                shapeList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
        // Same rule for frames, checked against Frames/Polaroid.
        boolean frameExist = FileUtil.isFileExists(dir.getAbsolutePath() + File.separator + "Frames" + File.separator + "Polaroid");
        try {
            if (frameExist) {
                if (frameList.getVisibility() == View.INVISIBLE) {
                    frameLoading.stop();
                    frameLoading.setVisibility(View.GONE);
                    frameList.setVisibility(View.VISIBLE);
                    frameList.getAdapter().notifyDataSetChanged();
                }
            } else {
                frameLoading.start();
                frameLoading.setVisibility(View.VISIBLE);
                frameList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
        // Same rule for stickers, checked against Sticker/Art Text.
        boolean stickerExist = FileUtil.isFileExists(dir.getAbsolutePath() + File.separator + "Sticker" + File.separator + "Art Text");
        try {
            if (stickerExist) {
                if (stickerList.getVisibility() == View.INVISIBLE) {
                    stickerLoading.stop();
                    stickerLoading.setVisibility(View.GONE);
                    stickerList.setVisibility(View.VISIBLE);
                    stickerList.getAdapter().notifyDataSetChanged();
                }
            } else {
                stickerLoading.start();
                stickerLoading.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }

        // The button listeners capture dir. Each call of refreshCategories replaces them, so the
        // last dir passed in decides which folder the panel shows.
        if (linesButton != null) {
            linesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set on every panel open; hidePanel sets it back to false.
                    ImageUtil.isReady = true;
                    String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
                    String thumbPath = materialPath + File.separator + "thumbnail";
                    String lineShapePath = thumbPath + File.separator + "Lines&Shape" + File.separator;
                    ArrayList<String> filePaths = FileUtil.listFilePaths(lineShapePath, true);
                    // When the recursive listing of the Lines&Shape thumbnails has fewer than 243
                    // paths, an update_material_thumbnail broadcast limited to this app's package
                    // asks for the "line&shape" set. The panel still opens with whatever files are
                    // present.
                    if (filePaths.size() < 243) {
                        Intent intent = new Intent("update_material_thumbnail");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("update_name", "line&shape");
                        context.sendBroadcast(intent);
                    }
                    materialPanel.setVisibility(View.VISIBLE);
                    panelTitle.setText("Line");
                    // The line and shape buttons open the same Lines&Shape panel. Only this flag
                    // and the title tell the two apart: false here, true in the shape button.
                    ImageUtil.isShapeMode = false;
                    File temp = new File(dir.getAbsolutePath() + File.separator + "Lines&Shape" + File.separator);
                    // A new panel fragment is created and added on every open.
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state.
                    shapePicker = new MaterialListFragment(context, temp, "Lines&Shape");
                    shapePicker.setOnShapeClickListener(MaterialFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.material_panel_container, shapePicker).commitAllowingStateLoss();
                    // Opening the panel cancels every pending HTTP request, including any element
                    // download started from a row.
                    HttpRequest.getInstance().cancelAll();
                    try {
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception ignoredd) {
                    }
                }
            });
        }
        if (shapeButton != null) {
            shapeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtil.isReady = true;
                    String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
                    String thumbPath = materialPath + File.separator + "thumbnail";
                    String lineShapePath = thumbPath + File.separator + "Lines&Shape" + File.separator;
                    ArrayList<String> filePaths = FileUtil.listFilePaths(lineShapePath, true);
                    if (filePaths.size() < 243) {
                        Intent intent = new Intent("update_material_thumbnail");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("update_name", "line&shape");
                        context.sendBroadcast(intent);
                    }
                    materialPanel.setVisibility(View.VISIBLE);
                    panelTitle.setText("Shape");
                    // Same steps as the line button, except for the title and the shape flag set
                    // to true.
                    ImageUtil.isShapeMode = true;
                    File temp = new File(dir.getAbsolutePath() + File.separator + "Lines&Shape" + File.separator);
                    shapePicker = new MaterialListFragment(context, temp, "Lines&Shape");
                    shapePicker.setOnShapeClickListener(MaterialFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.material_panel_container, shapePicker).commitAllowingStateLoss();
                    HttpRequest.getInstance().cancelAll();
                    try {
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception ignoredd) {
                    }
                }
            });
        }
        if (frameButton != null) {
            frameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtil.isReady = true;
                    String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
                    String thumbPath = materialPath + File.separator + "thumbnail";
                    String frameShapePath = thumbPath + File.separator + "Frames" + File.separator;
                    ArrayList<String> filePaths = FileUtil.listFilePaths(frameShapePath, true);
                    // Frames use a threshold of 212 thumbnail paths and the update name "frame".
                    // They leave ImageUtil.isShapeMode as it was.
                    if (filePaths.size() < 212) {
                        Intent intent = new Intent("update_material_thumbnail");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("update_name", "frame");
                        context.sendBroadcast(intent);
                    }
                    materialPanel.setVisibility(View.VISIBLE);
                    panelTitle.setText("Frame");
                    File temp = new File(dir.getAbsolutePath() + File.separator + "Frames" + File.separator);
                    shapePicker = new MaterialListFragment(context, temp, "Frames");
                    shapePicker.setOnShapeClickListener(MaterialFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.material_panel_container, shapePicker).commitAllowingStateLoss();
                    HttpRequest.getInstance().cancelAll();
                    try {
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception ignoredd) {
                    }
                }
            });
        }
        if (stickerButton != null) {
            stickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtil.isReady = true;
                    String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
                    String thumbPath = materialPath + File.separator + "thumbnail";
                    String stickerPath = thumbPath + File.separator + "Sticker" + File.separator;
                    ArrayList<String> filePaths = FileUtil.listFilePaths(stickerPath, true);
                    // Stickers use a threshold of 461 thumbnail paths and the update name
                    // "sticker".
                    if (filePaths.size() < 461) {
                        Intent intent = new Intent("update_material_thumbnail");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("update_name", "sticker");
                        context.sendBroadcast(intent);
                    }
                    materialPanel.setVisibility(View.VISIBLE);
                    panelTitle.setText("Sticker");
                    File temp = new File(dir.getAbsolutePath() + File.separator + "Sticker" + File.separator);
                    shapePicker = new MaterialListFragment(context, temp, "Sticker");
                    shapePicker.setOnShapeClickListener(MaterialFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.material_panel_container, shapePicker).commitAllowingStateLoss();
                    HttpRequest.getInstance().cancelAll();
                    try {
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception ignoredd) {
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the panel and removes the current panel fragment. If no panel was ever
                    // opened, remove gets null and throws, and the catch ignores it after the
                    // panel is already hidden.
                    try {
                        materialPanel.setVisibility(View.GONE);
                        getActivity().getSupportFragmentManager().beginTransaction().remove(shapePicker).commitAllowingStateLoss();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        try {
            // Reads the three category configs early, so row taps work even when the collections
            // branch below never runs. Any read or parse failure leaves them null.
            String materialConfig = TextFileUtils.readText(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");
            JsonObject rootObject = (JsonObject) new JsonParser().parse(materialConfig);
            linesConfig = rootObject.get("Lines&Shape").getAsJsonObject();
            framesConfig = rootObject.get("Frames").getAsJsonObject();
            stickerConfig = rootObject.get("Sticker").getAsJsonObject();
        } catch (Exception ignored) {
        }
        // The collections grid needs its Preview folder. Without it the spinner runs and the grid
        // stays INVISIBLE until a later call finds the folder.
        boolean collectionExist = FileUtil.isFileExists(dir.getAbsolutePath() + File.separator + "Collections" + File.separator + "Preview");
        if (!collectionExist) {
            try {
                collectionLoading.start();
                collectionLoading.setVisibility(View.VISIBLE);
                collectionList.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            if (collectionList != null) {
                if (collectionList.getVisibility() == View.INVISIBLE) {
                    try {
                        collectionLoading.stop();
                        collectionLoading.setVisibility(View.GONE);
                        collectionList.setVisibility(View.VISIBLE);
                        // collectionMode stays true from here on. A later PNG or folder load
                        // passes applyToAll true to the editor when it is of a collection.
                        resourceType = "Collections";
                        materialDir = new File(dir.getAbsolutePath() + File.separator + resourceType + File.separator);
                        collectionMode = true;
                        // The material configuration holds the download links of the resources.
                        String materialConfig = TextFileUtils.readText(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");
                        JsonParser parser = new JsonParser();
                        JsonObject rootObject = (JsonObject) parser.parse(materialConfig);
                        // Read here, in the collections branch, only for its list of collection
                        // names.
                        JsonArray typeArray = rootObject.get("type").getAsJsonArray();
                        currentConfig = rootObject.get(resourceType).getAsJsonObject();
                        // The per-category configs are also assigned above, and the item clicks of
                        // every category read them. This code runs only once the Collections
                        // preview folder exists and its list is still INVISIBLE.
                        linesConfig = rootObject.get("Lines&Shape").getAsJsonObject();
                        framesConfig = rootObject.get("Frames").getAsJsonObject();
                        stickerConfig = rootObject.get("Sticker").getAsJsonObject();
                        collectionsConfig = rootObject.get("Collections").getAsJsonObject();
                        ArrayList<String> backgroundPaths = new ArrayList<>();
                        // This view swallows all touches, so taps reach only the children that
                        // consume them first.
                        View categories = rootView.findViewById(R.id.collection_category_layout);
                        categories.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        // The third element of "type" is the collection list. Its first entry is
                        // skipped, and the rest become the grid items. For example ["x", "A", "B",
                        // "C"] gives rowCount 3 and items A, B, C.
                        JsonArray collectionArray = typeArray.get(2).getAsJsonArray();
                        int rowCount = collectionArray.size() - 1;
                        String[] items = new String[rowCount];
                        for (int i = 1; i < collectionArray.size(); i++) {
                            items[i - 1] = collectionArray.get(i).getAsString();
                        }
                        // The height covers every row because the grid does not scroll itself.
                        // With two columns, rowCount 5 gives Math.round(2.5f) = 3 rows, so 3 *
                        // 135dp on wide screens or 3 * 136dp otherwise.
                        ViewGroup.LayoutParams params = collectionList.getLayoutParams();
                        if (ImageUtil.isWideScreen()) {
                            ((LinearLayout.LayoutParams) params).height = DensityUtil.dp(135) * Math.round(rowCount / 2f);
                        } else {
                            ((LinearLayout.LayoutParams) params).height = DensityUtil.dp(136) * Math.round(rowCount / 2f);
                        }
                        collectionList.setLayoutParams(params);
                        PreviewAdapter adapter = new PreviewAdapter(context, items, materialDir);
                        collectionList.setAdapter(adapter);
                        // backgroundPaths starts empty and is shared with the click listener; it
                        // is not filled in this method.
                        adapter.setOnItemClickListener(new ThumbnailSelectListener(this, items, backgroundPaths, categories));
                        collectionList.setLayoutManager(new GridLayoutManager(context, 2));
                        ImageView backButton = rootView.findViewById(R.id.collection_back);
                        // The back arrow slides the categories view out to the right. hidePanel
                        // presses the same button when no panel is open.
                        backButton.setOnClickListener(view -> {
                            slideOutPanel(categories, view);
                        });
                        // An OutOfMemoryError while building the grid is caught like any other
                        // failure, and the grid stays visible but may lack an adapter.
                        adapter.notifyDataSetChanged();
                    } catch (OutOfMemoryError error) {
                    } catch (Exception exception) {
                    }
                }
            }
        }
    }

    /**
     * Moves the view from translationX 0 to its own width over 300ms, which pushes it off to the
     * right. HideViewListener receives the animator events. The view argument plays no part here.
     */
    private void slideOutPanel(View categories, View view) {
        ObjectAnimator translateLeft = ObjectAnimator.ofFloat(categories, "translationX", 0, categories.getWidth());
        translateLeft.addListener(new HideViewListener(this, categories));
        translateLeft.setDuration(300);
        translateLeft.start();
    }

    /**
     * Adapter for the material category lists.
     */
    private class LinesAdapter extends RecyclerView.Adapter {
        /**
         * Nine entries: eight preview paths followed by the empty "more" slot.
         */
        private ArrayList<String> itemPaths;

        public LinesAdapter(ArrayList<String> dataSource) {
            itemPaths = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the activity's layout inflater; the holder finds the image and its
            // spinner.
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_material_line, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(layout);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Cells 0 to 7 show a preview sized 80x40dp with a 10dp gap on the right. Cell 8 shows
            // the "more" drawable at 40x40dp with 15dp side margins.
            if (position < 8) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ItemViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(80);
                params.height = DensityUtil.dp(40);
                params.leftMargin = 0;
                params.rightMargin = DensityUtil.dp(10);
                params.topMargin = 0;
                ((ItemViewHolder) holder).image.setLayoutParams(params);
                // A row bound before its thumbnail landed is bound again when it lands; clearing drops
                // the first load, which Glide would otherwise keep while it runs and let fail.
                Glide.with(context).clear(((ItemViewHolder) holder).image);
                // thumbnail(0.1f) first shows a copy at a tenth of the size while the full 200x200
                // decode loads.
                Glide.with(context).setDefaultRequestOptions(glideOptions)
                        .load(itemPaths.get(position))
                        .thumbnail(0.1f).into(((ItemViewHolder) holder).image);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ItemViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(40);
                params.height = DensityUtil.dp(40);
                params.leftMargin = DensityUtil.dp(15);
                params.rightMargin = DensityUtil.dp(15);
                params.topMargin = DensityUtil.dp(0);
                ((ItemViewHolder) holder).image.setLayoutParams(params);
                ((ItemViewHolder) holder).image.setImageResource(R.drawable.ic_material_more);
            }
            ((ItemViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matters. Earlier downloads and spinners are cancelled first, then
                    // the resourceType and currentConfig pair is set, then the spinner starts
                    // before the load reads that pair. Lines load as line_0N.png with currentMode
                    // false, which gives a PNG the grey background.
                    if (position < 8) {
                        cancelDownloads();
                        String materialType = "Lines&Shape";
                        String materialName = "Lines";
                        resourceType = materialType;
                        currentConfig = linesConfig;
                        ((ItemViewHolder) holder).loading.start();
                        try {
                            onImageClick(((ItemViewHolder) holder).loading, materialName, "line_0" + (position + 1) + ".png", position, false);
                        } catch (Exception e) {
                            ((ItemViewHolder) holder).loading.stop();
                        }
                    } else {
                        if (linesButton != null) {
                            // The "more" tile opens the full Lines panel through the button's own
                            // handler.
                            linesButton.performClick();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at nine cells, independent of the list size, so the list must always hold nine
            // entries.
            return 9;
        }
    }

    private class ShapeAdapter extends RecyclerView.Adapter {
        /**
         * Same nine-entry layout as the lines row, with shape previews.
         */
        private ArrayList<String> itemPaths;

        public ShapeAdapter(ArrayList<String> dataSource) {
            itemPaths = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_material_shape, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(layout);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Shape previews are square, 80x80dp. The "more" tile is pushed 20dp down to sit
            // centred beside them.
            if (position < 8) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ItemViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(80);
                params.height = DensityUtil.dp(80);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                ((ItemViewHolder) holder).image.setLayoutParams(params);
                Glide.with(context).clear(((ItemViewHolder) holder).image);
                Glide.with(context).setDefaultRequestOptions(glideOptions)
                        .load(itemPaths.get(position))
                        .thumbnail(0.1f).into(((ItemViewHolder) holder).image);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ItemViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(40);
                params.height = DensityUtil.dp(40);
                params.leftMargin = DensityUtil.dp(15);
                params.rightMargin = DensityUtil.dp(15);
                params.topMargin = DensityUtil.dp(20);
                ((ItemViewHolder) holder).image.setLayoutParams(params);
                ((ItemViewHolder) holder).image.setImageResource(R.drawable.ic_material_more);
            }
            ((ItemViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shapes come from the Lines&Shape config under the name "Shape". The PNG path
                    // passes currentMode false, so the background is grey.
                    if (position < 8) {
                        cancelDownloads();
                        String materialType = "Lines&Shape";
                        String materialName = "Shape";
                        resourceType = materialType;
                        currentConfig = linesConfig;
                        ((ItemViewHolder) holder).loading.start();
                        try {
                            // The sixth tile (position 5) sets ImageUtil.isFlashOn and then loads
                            // new_shape_05.png with index 4, the same file as the fifth tile. The
                            // flag is the only difference.
                            if (position == 5) {
                                ImageUtil.isFlashOn = true;
                                onImageClick(((ItemViewHolder) holder).loading, materialName, "new_shape_05.png", 4, false);
                            } else {
                                onImageClick(((ItemViewHolder) holder).loading, materialName, "new_shape_0" + (position + 1) + ".png", position, false);
                            }
                        } catch (Exception e) {
                            ((ItemViewHolder) holder).loading.stop();
                        }
                    } else {
                        if (shapeButton != null) {
                            shapeButton.performClick();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nine cells, the same as the other rows.
            return 9;
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter {
        /**
         * Frame previews polaroid_01 to polaroid_08 plus the "more" slot.
         */
        private ArrayList<String> itemPaths;

        public FrameAdapter(ArrayList<String> dataSource) {
            itemPaths = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_material_frame, parent, false);
            FrameViewHolder frameViewHolder = new FrameViewHolder(layout);
            return frameViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Frames are 65x65dp. The "more" tile has 10dp side margins and a 12dp top margin.
            if (position < 8) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((FrameViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(65);
                params.height = DensityUtil.dp(65);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                ((FrameViewHolder) holder).image.setLayoutParams(params);
                Glide.with(context).clear(((FrameViewHolder) holder).image);
                Glide.with(context).setDefaultRequestOptions(glideOptions)
                        .load(itemPaths.get(position))
                        .thumbnail(0.1f).into(((FrameViewHolder) holder).image);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((FrameViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(40);
                params.height = DensityUtil.dp(40);
                params.leftMargin = DensityUtil.dp(10);
                params.rightMargin = DensityUtil.dp(10);
                params.topMargin = DensityUtil.dp(12);
                ((FrameViewHolder) holder).image.setLayoutParams(params);
                ((FrameViewHolder) holder).image.setImageResource(R.drawable.ic_material_more);
            }
            ((FrameViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example position 2 loads the archive polaroid_03.zip and the folder
                    // polaroid_03, with fallback index 2. currentMode false is passed on as
                    // isColorable.
                    if (position < 8) {
                        cancelDownloads();
                        String materialType = "Frames";
                        String materialName = "Polaroid";
                        resourceType = materialType;
                        currentConfig = framesConfig;
                        ((FrameViewHolder) holder).loading.start();
                        try {
                            // Frames are archives, so they go through onLayerImageClick rather than
                            // onImageClick.
                            onLayerImageClick(((FrameViewHolder) holder).loading, materialName, "polaroid_0" + (position + 1) + ".png", position, false);
                        } catch (Exception e) {
                            ((FrameViewHolder) holder).loading.stop();
                        }
                    } else {
                        if (frameButton != null) {
                            frameButton.performClick();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nine cells.
            return 9;
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter {
        /**
         * Sticker previews 01.png to 08.png plus the "more" slot.
         */
        private ArrayList<String> itemPaths;

        public StickerAdapter(ArrayList<String> dataSource) {
            itemPaths = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_material_sticker, parent, false);
            StickerViewHolder stickerViewHolder = new StickerViewHolder(layout);
            return stickerViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Stickers are 70x70dp. The "more" tile has 15dp margins on the sides and top.
            if (position < 8) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((StickerViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(70);
                params.height = DensityUtil.dp(70);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                ((StickerViewHolder) holder).image.setLayoutParams(params);
                Glide.with(context).clear(((StickerViewHolder) holder).image);
                Glide.with(context).setDefaultRequestOptions(glideOptions)
                        .load(itemPaths.get(position))
                        .thumbnail(0.1f).into(((StickerViewHolder) holder).image);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((StickerViewHolder) holder).image.getLayoutParams();
                params.width = DensityUtil.dp(40);
                params.height = DensityUtil.dp(40);
                params.leftMargin = DensityUtil.dp(15);
                params.rightMargin = DensityUtil.dp(15);
                params.topMargin = DensityUtil.dp(15);
                ((StickerViewHolder) holder).image.setLayoutParams(params);
                ((StickerViewHolder) holder).image.setImageResource(R.drawable.ic_material_more);
            }
            ((StickerViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stickers load from the Sticker config under "Art Text". currentMode true
                    // gives the PNG a transparent background. For example position 0 asks for
                    // "1.png", whose base name "1" must match a config entry or index 0 is used.
                    if (position < 8) {
                        cancelDownloads();
                        String materialType = "Sticker";
                        String materialName = "Art Text";
                        resourceType = materialType;
                        currentConfig = stickerConfig;
                        ((StickerViewHolder) holder).loading.start();
                        try {
                            onImageClick(((StickerViewHolder) holder).loading, materialName, (position + 1) + ".png", position, true);
                        } catch (Exception e) {
                            ((StickerViewHolder) holder).loading.stop();
                        }
                    } else {
                        if (stickerButton != null) {
                            stickerButton.performClick();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nine cells.
            return 9;
        }
    }

    /**
     * Cancels every request held by the shared HttpRequest instance, not only this fragment's, and
     * then stops the tracked spinners. The order keeps a spinner from being stopped while its
     * download still runs on.
     */
    public void cancelDownloads() {
        try {
            // clear downloads
            HttpRequest.getInstance().cancelAll();
            // stop loadings
            clearLoadings();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each list is stopped entry by entry and then cleared, so every spinner is stopped once and
     * the lists do not grow across taps.
     */
    public void clearLoadings() {
        if (resourceLoadings.size() > 0) {
            for (int i = 0; i < resourceLoadings.size(); i++) {
                resourceLoadings.get(i).stop();
            }
            resourceLoadings.clear();
        }
        if (zipLoadings.size() > 0) {
            for (int i = 0; i < zipLoadings.size(); i++) {
                zipLoadings.get(i).stop();
            }
            zipLoadings.clear();
        }
        if (collectionLoadings.size() > 0) {
            for (int i = 0; i < collectionLoadings.size(); i++) {
                collectionLoadings.get(i).stop();
            }
            collectionLoadings.clear();
        }
    }

    /**
     * The line and shape rows use this holder. Both of their layouts must contain item_image and
     * item_loading.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RotateLoading loading;

        public ItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            loading = view.findViewById(R.id.item_loading);
        }
    }

    /**
     * Same two views, for the frame row's layout.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RotateLoading loading;

        public FrameViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            loading = view.findViewById(R.id.item_loading);
        }
    }

    /**
     * Same two views, for the sticker row's layout; here the fields are public.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public RotateLoading loading;

        public StickerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            loading = view.findViewById(R.id.item_loading);
        }
    }

    /**
     * Closes whichever layer is open: the category panel if it is visible, otherwise the
     * collections list via its back button. It then hides the blocking layer and cancels
     * downloads, and last calls shapePicker.cancelAllLoading, which throws into the catch when no
     * panel was ever opened, after the other steps have run.
     */
    public void hidePanel() {
        try {
            ImageUtil.isReady = false;
            if (materialPanel.getVisibility() == View.VISIBLE) {
                closeButton.performClick();
            } else {
                rootView.findViewById(R.id.collection_back).performClick();
            }
            blockingLayout.setVisibility(View.GONE);
            cancelDownloads();
            shapePicker.cancelAllLoading();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads a single-file element, either an XML shape when the category config sets useSvg or a
     * PNG otherwise. A local copy under resource/<resourceType>/<name>/ is used as is. Otherwise
     * the file is downloaded from the URL of the matching config entry and parsed on success. Any
     * failure before the download stops the spinner.
     */
    @Override
    public void onImageClick(final RotateLoading loading, final String name, final String resource, int selectedIndex, final boolean currentMode) {
        try {
            // Tracked so the next tap's cancelDownloads stops this spinner too.
            resourceLoadings.add(loading);
            String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
            // For a line tap this gives <files>/MaterialResource/resource/Lines&Shape/Lines/, and
            // the file is looked for inside it.
            String basePath = materialPath + File.separator + "resource" + File.separator + resourceType + File.separator + name + File.separator;
            // currentConfig must hold an object under name with a "resource_array". If it does
            // not, this throws and the catch stops the spinner.
            JsonObject materialConfig = currentConfig.get(name).getAsJsonObject();
            JsonArray configArray = materialConfig.get("resource_array").getAsJsonArray();
            // The entry is matched by base name, for example "line_03.png" gives "line_03", and
            // the first entry whose "name" equals it wins.
            String materialName = resource.substring(0, resource.lastIndexOf("."));
            JsonObject selectConfig = null;
            for (int i = 0; i < configArray.size(); i++) {
                String jsonName = configArray.get(i).getAsJsonObject().get("name").getAsString();
                if (jsonName.equals(materialName)) {
                    selectConfig = configArray.get(i).getAsJsonObject();
                    break;
                }
            }
            // Without a name match the entry at selectedIndex is used. An index outside the array
            // throws, and the catch stops the spinner.
            if (selectConfig == null) {
                selectConfig = configArray.get(selectedIndex).getAsJsonObject();
            }
            boolean isSvg = false;
            // Here useSvg is read from the category config, while onLockableImageClick reads it
            // from the selected item's config.
            if (materialConfig.get("useSvg") != null) {
                isSvg = materialConfig.get("useSvg").getAsBoolean();
            }
            if (isSvg) {
                // The name is cut at the first dot, so "a.b.png" becomes "a.xml". onLayerImageClick
                // cuts at the last dot instead.
                String xmlName = resource.substring(0, resource.indexOf('.')) + ".xml";
                File xmlDirectory = new File(basePath + xmlName);
                if (xmlDirectory.exists()) {
                    // An XML shape here always loads with isColorable false, whatever currentMode
                    // says.
                    loadSvgElement(xmlDirectory, loading, false);
                } else {
                    // The download start time is logged before the request. The success path adds
                    // an end time and the file's MD5, so the three ImageUtil lists stay equal in
                    // length only while every download succeeds. uploadDownloadStats relies on
                    // that.
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    // The callback is given the same folder and file name that the existence check
                    // above uses.
                    HttpRequest.get(selectConfig.get("svg_resource_url").getAsString()).execute(new FileCallback(basePath, xmlName) {

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            // A failed download's partial file is deleted. The spinner is stopped
                            // through the main looper, so the view is touched on the UI thread
                            // whatever thread the callback runs on.
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                // The end time and checksum are logged before parsing, so a parse
                                // failure afterwards still counts as a completed download.
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                loadSvgElement(response.body(), loading, false);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            } else {
                final File temp = new File(basePath + resource);
                if (temp.exists()) {
                    final String path = temp.getAbsolutePath();
                    // Here currentMode becomes isColorable: true gives a transparent background,
                    // false the grey one.
                    loadPngElement(path, loading, currentMode);
                } else {
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    HttpRequest.get(selectConfig.get("resource_url").getAsString()).execute(new FileCallback(basePath, resource) {

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                final String path = response.body().getAbsolutePath();
                                loadPngElement(path, loading, currentMode);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        } catch (Exception ignored) {
            if (loading != null) {
                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
            }
        }
    }

    /**
     * Resets the search state in the same order as the clear button, and also hides the blocking
     * layer and cancels downloads. The search text is kept.
     */
    public void hideSearchResults() {
        try {
            ImageUtil.isBusy = false;
            if (searchResultList.getVisibility() == View.VISIBLE) {
                defaultContent.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            }
            blockingLayout.setVisibility(View.GONE);
            cancelDownloads();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows one cell per matched thumbnail. Its click handler rebuilds the resourceType and
     * currentConfig pair from the matched path and picks a loader by category.
     */
    private class SearchAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_element, parent, false);
            SearchViewHolder searchViewHolder = new SearchViewHolder(layout);
            return searchViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                // For the match "Sticker/Art Text" with name "01" the icon is
                // thumbnail/Sticker/Art Text/01.png. It is checked again because files may have
                // changed since the search.
                String imageIcon = thumbnailDir + File.separator + matchedPaths.get(position) + File.separator + matchedNames.get(position) + ".png";
                if (FileUtil.isFileExists(imageIcon)) {
                    Glide.with(getActivity()).setDefaultRequestOptions(glideOptions)
                            .load(imageIcon)
                            .into(((SearchViewHolder) holder).image);
                }
                ((SearchViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDownloads();
                        // The matched path was joined with File.separator, so splitting on it
                        // gives the category in pathArray[0] and the folder in pathArray[1].
                        String[] pathArray = matchedPaths.get(position).split(File.separator);
                        ((SearchViewHolder) holder).loading.start();
                        // Lines&Shape results read linesConfig. Most go through onImageClick with
                        // currentMode false; the "Other" folder and two special shape names are
                        // handled separately.
                        if (pathArray[0].equals("Lines&Shape")) {
                            resourceType = pathArray[0];
                            currentConfig = linesConfig;
                            // "Other" items are archives, so they go through onLayerImageClick.
                            // "other_12" gives index 11.
                            if (pathArray[1].equals("Other")) {
                                try {
                                    onLayerImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, false);
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            } else if (pathArray[1].equals("Shape") && (matchedNames.get(position) + ".png").equals("new_shape_41.png") && (Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1) == 40) {
                                try {
                                    ImageUtil.isRecording = true;
                                    onImageClick(((SearchViewHolder) holder).loading, "Shape", "new_shape_05.png", 4, false);
                                } catch (Exception ignored) {
                                    ImageUtil.isRecording = false;
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            } else if (pathArray[1].equals("Shape") && (matchedNames.get(position) + ".png").equals("new_shape_06.png") && (Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1) == 5) {
                                try {
                                    ImageUtil.isFlashOn = true;
                                    onImageClick(((SearchViewHolder) holder).loading, "Shape", "new_shape_05.png", 4, false);
                                } catch (Exception ignored) {
                                    ImageUtil.isFlashOn = false;
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            } else {
                                try {
                                    // The fallback index comes from the name. A three-part name
                                    // uses its third part, so "new_shape_12" gives 11. A two-part
                                    // name uses its second, so "line_03" gives 2. A name with no
                                    // underscore is the number itself, so "07" gives 6. A part
                                    // that is not a number throws and stops the spinner.
                                    if (matchedNames.get(position).contains("_")) {
                                        if (matchedNames.get(position).split("_").length == 3) {
                                            onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[2]) - 1, false);
                                        } else {
                                            onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, false);
                                        }
                                    } else {
                                        onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position)) - 1, false);
                                    }
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            }
                        } else if (pathArray[0].equals("Frames")) {
                            // Frame results always go through onLayerImageClick, with the index
                            // from the name's second part, so "polaroid_03" gives 2.
                            resourceType = pathArray[0];
                            currentConfig = framesConfig;
                            // The Frame, Animal, Brush and Paper folders pass currentMode true, so
                            // their archives are loaded colorable. Every other frame folder passes
                            // false.
                            if ("Frame".equals(pathArray[1]) || "Animal".equals(pathArray[1]) ||
                                    "Brush".equals(pathArray[1]) || "Paper".equals(pathArray[1])) {
                                try {
                                    onLayerImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, true);
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            } else {
                                try {
                                    onLayerImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, false);
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            }
                        } else if (pathArray[0].equals("Sticker")) {
                            // Sticker results follow the same index rules as Lines&Shape, with
                            // currentMode true for a transparent PNG background.
                            resourceType = pathArray[0];
                            currentConfig = stickerConfig;
                            try {
                                if (matchedNames.get(position).contains("_")) {
                                    if (matchedNames.get(position).split("_").length == 3) {
                                        onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[2]) - 1, true);
                                    } else {
                                        onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, true);
                                    }
                                } else {
                                    onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position)) - 1, true);
                                }
                            } catch (Exception ignored) {
                                ((SearchViewHolder) holder).loading.stop();
                            }
                        } else if (pathArray[0].equals("Collections")) {
                            resourceType = pathArray[0];
                            currentConfig = collectionsConfig;
                            // The eleven names listed here go through onLockableImageClick with
                            // currentMode false. Every other collection goes through
                            // onImageClick with currentMode true.
                            if (!pathArray[1].equals("Dessert") && !pathArray[1].equals("Flower") && !pathArray[1].equals("Transportation") &&
                                    !pathArray[1].equals("Fill Icon") && !pathArray[1].equals("Arrow") && !pathArray[1].equals("Circle") &&
                                    !pathArray[1].equals("Dividing line") && !pathArray[1].equals("Quotes") && !pathArray[1].equals("Brush") &&
                                    !pathArray[1].equals("Geometry") && !pathArray[1].equals("Social Media Icon")) {
                                try {
                                    if (matchedNames.get(position).contains("_")) {
                                        if (matchedNames.get(position).split("_").length == 3) {
                                            onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[2]) - 1, true);
                                        } else {
                                            onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, true);
                                        }
                                    } else {
                                        onImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position)) - 1, true);
                                    }
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            } else {
                                try {
                                    // For three-part names the folder "Dividing line" is passed as
                                    // "Dividing Line", so the config key and storage folder use
                                    // the capitalised form. Two-part names pass the folder
                                    // unchanged.
                                    if (matchedNames.get(position).split("_").length == 3) {
                                        String type = pathArray[1];
                                        if (pathArray[1].equals("Dividing line")) {
                                            type = "Dividing Line";
                                        }
                                        onLockableImageClick(((SearchViewHolder) holder).loading, type, matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[2]) - 1, false, false);
                                    } else {
                                        onLockableImageClick(((SearchViewHolder) holder).loading, pathArray[1], matchedNames.get(position) + ".png", Integer.valueOf(matchedNames.get(position).split("_")[1]) - 1, false, false);
                                    }
                                } catch (Exception ignored) {
                                    ((SearchViewHolder) holder).loading.stop();
                                }
                            }
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            // Tracks matchedPaths, which the search handler rebuilds before calling
            // notifyDataSetChanged.
            return matchedPaths.size();
        }
    }

    /**
     * The corresponding thumbnail is shown for each resource item name.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private ImageView image;
        private ImageView overlayImage;
        private RotateLoading loading;

        public SearchViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.item_container);
            image = view.findViewById(R.id.item_image);
            overlayImage = view.findViewById(R.id.item_overlay);
            loading = view.findViewById(R.id.item_loading);

            // Square cells, each a quarter of the screen width minus 40dp. With a 1080px screen at
            // density 3 that is (1080 - 120) / 4 = 240px.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp(40)) / 4;
            layoutParams.height = (ScreenUtil.getScreenWidth() - DensityUtil.dp(40)) / 4;
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * Parses the vector paths of a shape XML file and hands them to the editor.
     *
     * @param path        The full path to the XML shape file.
     * @param loadingView The spinner indicating loading process.
     */
    private void loadSvgElement(File path, RotateLoading loadingView, boolean isColorable) {
        FileInputStream fis = null;
        try {
            // Defaults used when shapesvg.json is missing, fails to parse or has no entry for this
            // file.
            boolean isVisible = false;
            int layerCount = 0;
            int opacity = 0;

            String xType = null;
            String yType = null;
            String targetPath = null;
            String frontType = null;
            String backType = null;
            int order = 0;
            String iconPath = null;
            JSONArray jsArray = null;

            // values read before a failing key are kept, the rest stay at their defaults
            try {
                // The JSON keys are stored in locals with other names: fixed to isVisible, width
                // to layerCount, height to opacity, path to targetPath, tX to frontType, tY to
                // backType, tWidth to order, tHeight to iconPath. The first entry whose name
                // equals the file's base name is used.
                String jsonStr = FileTextUtils.readText(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json");
                jsArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject jb = jsArray.getJSONObject(i);
                    String name = jb.getString("name").toString();
                    if (name.equals(FileUtil.getBaseName(path))) {
                        isVisible = jb.getBoolean("fixed");
                        layerCount = jb.getInt("width");
                        opacity = jb.getInt("height");
                        xType = jb.getString("xType");
                        yType = jb.getString("yType");
                        targetPath = jb.getString("path");
                        frontType = jb.getString("tX");
                        backType = jb.getString("tY");
                        order = jb.getInt("tWidth");
                        iconPath = jb.getString("tHeight");
                        break;
                    }
                }
            } catch (Exception ignored) {
            }

            ArrayList<CollageItemBean> builderShapes = new ArrayList<>();
            ArrayList<String> colorFills = new ArrayList<>();
            ArrayList<String> fillColors = new ArrayList<>();
            fis = new FileInputStream(path);
            // Use the pull parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, "UTF-8");
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each path element becomes one item, with the same shapesvg.json values
                        // copied onto every item of the file.
                        if ("path".equals(parser.getName())) {
                            String fillColorStr = parser.getAttributeValue(null, "fillColor");
                            if (fillColorStr != null) {
                                // expand the short form #rgb to #rrggbb
                                if (fillColorStr.length() == 4) {
                                    char c1 = fillColorStr.charAt(1);
                                    char c2 = fillColorStr.charAt(2);
                                    char c3 = fillColorStr.charAt(3);
                                    // For example "#abc" becomes "#aabbcc", so that equal colors
                                    // written in the short and long forms count as duplicates
                                    // below.
                                    fillColorStr = "#" + c1 + c1 + c2 + c2 + c3 + c3;
                                }
                                // colorFills keeps each distinct color once, in first-seen order.
                                // fillColors keeps one color per path that has a fill, duplicates
                                // included.
                                if (!colorFills.contains(fillColorStr)) {
                                    colorFills.add(fillColorStr);
                                }
                                fillColors.add(fillColorStr);
                            }
                            CollageItemBean shapeItem = new CollageItemBean();
                            shapeItem.setLabel(FileUtil.getBaseName(path));
                            shapeItem.setVisible(isVisible);
                            shapeItem.setLayer(layerCount);
                            shapeItem.setOpacity(opacity);
                            shapeItem.setShape(xType);
                            shapeItem.setMaskName(yType);
                            shapeItem.setTitle(targetPath);
                            shapeItem.setFgName(frontType);
                            shapeItem.setBgName(backType);
                            shapeItem.setSortIndex(order);
                            shapeItem.setIconPath(iconPath);
                            // The path's geometry comes from its pathData attribute. Invalid data
                            // throws and ends the whole load in the outer catch.
                            shapeItem.setClipPath(PathParser.createPathFromPathData(parser.getAttributeValue(null, "pathData")));
                            // Selected when the path element carries more than two attributes. For
                            // example pathData plus fillColor is two, so false, and a third
                            // attribute makes it true.
                            shapeItem.setSelected(parser.getAttributeCount() > 2);
                            if (fillColorStr != null) {
                                shapeItem.setFillColor(Color.parseColor(fillColorStr));
                            }
                            builderShapes.add(shapeItem);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            // If fewer than five paths have fills and either there are at least two distinct
            // colors or exactly two fills, the per-path list replaces the distinct list. For
            // example fills red, red give red, red. Fills red, red, red stay as just red. Six
            // fills always keep the distinct colors.
            ArrayList<String> colorFillList = new ArrayList<>(colorFills);
            if (colorFillList.size() == 1 && fillColors.size() == 2) {
                colorFillList.clear();
                for (int j = 0; j < fillColors.size(); j++) {
                    colorFillList.add(fillColors.get(j));
                }
            }
            if (colorFillList.size() == 2 && fillColors.size() < 5) {
                colorFillList.clear();
                for (int j = 0; j < fillColors.size(); j++) {
                    colorFillList.add(fillColors.get(j));
                }
            }
            if (colorFillList.size() > 2 && colorFillList.size() < 5 && fillColors.size() < 5) {
                colorFillList.clear();
                for (int j = 0; j < fillColors.size(); j++) {
                    colorFillList.add(fillColors.get(j));
                }
            }
            // Shapes whose label contains "other" get a single grey color in both lists, whatever
            // the file said. With no paths, get(0) throws and the lists stay as computed.
            try {
                if (builderShapes.get(0).getLabel().contains("other")) {
                    colorFillList.clear();
                    fillColors.clear();
                    colorFillList.add("#d9d9d9");
                    fillColors.add("#d9d9d9");
                }
            } catch (Exception ignore) {
            }
            fis.close();
            final ArrayList<String> finalColorFill = colorFillList;
            final ArrayList<String> finalFillColors = fillColors;
            // applyToAll is always false for shapes. The callback runs on the calling thread,
            // which for a download is the HTTP callback's thread, and only the spinner stop is
            // posted to the main looper.
            onShapesReady(builderShapes, finalColorFill, finalFillColors, path.getAbsolutePath(), isColorable, false);
            new Handler(Looper.getMainLooper()).post(() -> loadingView.stop());
        } catch (Exception ignored) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Hands a single PNG element to the editor.
     *
     * @param filePath    The full path to the image file.
     * @param loadingView The loading indicator.
     */
    private void loadPngElement(String filePath, final RotateLoading loadingView, boolean isColorable) {
        // The full-size file is decoded with no sampling. decodeFile returns null for an
        // unreadable file, and that null is passed on in the bitmap list.
        Bitmap targetBitmap = BitmapFactory.decodeFile(filePath);
        int bgColor;
        if (isColorable) {
            bgColor = Color.TRANSPARENT;
        } else {
            bgColor = Color.parseColor("#d9d9d9");
        }
        ArrayList<String> tempPaths = new ArrayList<>();
        tempPaths.add(filePath);
        ArrayList<Bitmap> tempBitmaps = new ArrayList<>();
        tempBitmaps.add(targetBitmap);
        ArrayList<Integer> tempBgColors = new ArrayList<>();
        tempBgColors.add(bgColor);
        // isColorable is passed as false here; the flag only picks the background color above.
        // applyToAll is true only in collection mode with resourceType "Collections". A sticker
        // tap after the collections grid is shown therefore sends false.
        onBitmapsReady(tempPaths, tempBitmaps, tempBgColors, false, collectionMode && "Collections".equals(resourceType));
        new Handler(Looper.getMainLooper()).post(() -> loadingView.stop());
    }

    /**
     * Loads the images of an extracted folder and the colors listed in its JSON files,
     * then hands them to the editor.
     *
     * @param baseDir     The path to the extracted folder.
     * @param loadingView The loading progress indicator.
     */
    private void loadElementFolder(File baseDir, RotateLoading loadingView, boolean isColorable) {
        // Sorting the names fixes the order, so images and colors reach the editor in file-name
        // order on every device.
        try {
            ArrayList<String> imagePaths = new ArrayList<>();
            ArrayList<Bitmap> loadedBitmaps = new ArrayList<>();
            ArrayList<Integer> colorValues = new ArrayList<>();
            String[] files = baseDir.list();
            Arrays.sort(files);
            for (String content : files) {
                // Load image resources
                if (content.contains(".png")) {
                    try {
                        // An OutOfMemoryError while decoding one image is caught, and the loop
                        // goes on to the next file.
                        try {
                            String filePath = baseDir.getAbsolutePath() + File.separator + content;
                            imagePaths.add(filePath);
                            loadedBitmaps.add(BitmapFactory.decodeFile(filePath));
                        } catch (Exception ignored) {
                        }
                    } catch (OutOfMemoryError error) {
                    }
                } else if (content.contains(".json")) { // Parse color information
                    try {
                        // Each JSON file is an array of color strings, appended in file order.
                        // "-1" stands for no color and becomes TRANSPARENT, and any other value
                        // goes through Color.parseColor. A bad value ends that file's parsing, but
                        // the colors already added stay.
                        String jsonStr = TextFileUtils.readText(baseDir.getAbsolutePath() + File.separator + content);
                        JsonParser tempParser = new JsonParser();
                        JsonElement rootEl = tempParser.parse(jsonStr);
                        JsonArray jsonArray = rootEl.getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            String colorVal = jsonArray.get(i).getAsString();
                            if (!"-1".equals(colorVal)) {
                                colorValues.add(Color.parseColor(colorVal));
                            } else {
                                colorValues.add(Color.TRANSPARENT);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Unlike loadPngElement, the caller's flag is passed through as isColorable.
            onBitmapsReady(imagePaths, loadedBitmaps, colorValues, isColorable, collectionMode && "Collections".equals(resourceType));
            // Hide the loading indicator.
            new Handler(Looper.getMainLooper()).post(() -> loadingView.stop());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reapplies the height rule from onActivityCreated, screen height minus 140dp, for example
     * after the screen size changes.
     */
    public void refreshHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight() - DensityUtil.dp(140);
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must be called before any element loads, since both ready methods call the listener
     * directly.
     */
    public void setListener(ElementCallback listener) {
        this.listener = listener;
    }

    /**
     * Every request still pending on the shared HttpRequest instance is cancelled before the
     * result is forwarded, so a finished element cancels any other downloads still running.
     */
    @Override
    public void onShapesReady(ArrayList<CollageItemBean> shapes, ArrayList<String> fgColors, ArrayList<String> bgColors, String path, boolean isColorable, boolean applyToAll) {
        HttpRequest.getInstance().cancelAll();
        listener.onShapesParsed(shapes, fgColors, bgColors, path, isColorable, applyToAll);
    }

    /**
     * Same cancel-then-forward order as onShapesReady, for bitmap elements.
     */
    @Override
    public void onBitmapsReady(ArrayList<String> filePaths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> bgColors, boolean isColorable, boolean applyToAll) {
        HttpRequest.getInstance().cancelAll();
        listener.onBitmapsLoaded(filePaths, bitmaps, bgColors, isColorable, applyToAll);
    }

    /**
     * Runs on a background thread and only when the network is available. Start times, end times
     * and checksums are paired by position into "md5-duration" strings. For example a start of
     * 1000, an end of 1750 and checksum h give "h-750".
     */
    public void uploadDownloadStats() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int beginSize = ImageUtil.imageIds.size();
                        int endSize = ImageUtil.videoIds.size();
                        int nameSize = ImageUtil.pendingPaths.size();
                        // The lists are paired only when all three lengths match. Otherwise, for
                        // example after a failed download that logged a start but no end, all
                        // three are cleared without sending.
                        if (beginSize == endSize && beginSize == nameSize) {
                            JSONObject jsParams = new JSONObject();
                            JSONArray sendArray = new JSONArray();
                            for (int i = 0; i < beginSize; i++) {
                                Long endStamp = ImageUtil.videoIds.get(i);
                                Long beginStamp = ImageUtil.imageIds.get(i);
                                Long duration = endStamp - beginStamp;
                                String value = ImageUtil.pendingPaths.get(i);
                                sendArray.put(value + "-" + duration);
                            }
                            jsParams.put("pkg", FontDirUtils.getAppPackageName());
                            jsParams.put("pkg_code", String.valueOf(BitmapLoader.versionCode));
                            jsParams.put("type", "download");
                            jsParams.putOpt("data", sendArray);
                            AesEncryptor aesEncryptor = new AesEncryptor();
                            // The JSON text holds pkg, pkg_code, type "download" and the data
                            // array. It is encrypted before it is written as the raw POST body.
                            String tempParams = aesEncryptor.encrypt(jsParams.toString());

                            URL httpUrl = new URL("https://feedback.example");
                            HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();
                            urlConn.setConnectTimeout(5000);
                            urlConn.setDoInput(true);
                            urlConn.setDoOutput(true);
                            urlConn.setUseCaches(false);
                            urlConn.setRequestMethod("POST");
                            urlConn.setRequestProperty("Connection", "Keep-Alive");
                            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            urlConn.setRequestProperty("Charset", "utf-8");
                            try {
                                urlConn.connect();
                                OutputStream outputStream = urlConn.getOutputStream();
                                try {
                                    outputStream.write(tempParams.getBytes());
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }
                                // Reading the response code waits for the server's answer before
                                // the connection is closed.
                                urlConn.getResponseCode();
                            } finally {
                                urlConn.disconnect();
                            }

                            // Only the first beginSize entries are removed, so entries added by
                            // downloads that finished during the upload are kept for the next
                            // call. If sending throws, nothing is removed.
                            ImageUtil.imageIds.subList(0, beginSize).clear();
                            ImageUtil.videoIds.subList(0, beginSize).clear();
                            ImageUtil.pendingPaths.subList(0, beginSize).clear();
                        } else {
                            ImageUtil.imageIds.clear();
                            ImageUtil.videoIds.clear();
                            ImageUtil.pendingPaths.clear();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }

    /**
     * Sends every recorded search key with type "search", encrypted in the same way as the
     * download stats. The history is not cleared here, so each call sends all keys recorded since
     * the fragment was created.
     */
    public void uploadSearchStats() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String result = searchHistory.toString();
                        if (!TextUtils.isEmpty(result)) {
                            // Splitting on commas undoes the joining done in the search handler.
                            // An empty history sends nothing.
                            String[] dataArray = result.split(",");
                            JSONObject jsParams = new JSONObject();
                            JSONArray sendArray = new JSONArray();
                            for (int i = 0; i < dataArray.length; i++) {
                                sendArray.put(dataArray[i]);
                            }
                            jsParams.put("pkg", FontDirUtils.getAppPackageName());
                            jsParams.put("pkg_code", String.valueOf(BitmapLoader.versionCode));
                            jsParams.put("type", "search");
                            jsParams.putOpt("data", sendArray);
                            AesEncryptor aesEncryptor = new AesEncryptor();
                            String tempParams = aesEncryptor.encrypt(jsParams.toString());

                            URL httpUrl = new URL("https://feedback.example");
                            HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();
                            urlConn.setConnectTimeout(5000);
                            urlConn.setDoInput(true);
                            urlConn.setDoOutput(true);
                            urlConn.setUseCaches(false);
                            urlConn.setRequestMethod("POST");
                            urlConn.setRequestProperty("Connection", "Keep-Alive");
                            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            urlConn.setRequestProperty("Charset", "utf-8");
                            try {
                                urlConn.connect();
                                OutputStream outputStream = urlConn.getOutputStream();
                                try {
                                    outputStream.write(tempParams.getBytes());
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }
                                urlConn.getResponseCode();
                            } finally {
                                urlConn.disconnect();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }

    /**
     * Loads a multi-file element. With useSvg set in the category config it behaves like
     * onImageClick's XML path. Otherwise it downloads a zip archive, unpacks it next to itself and
     * loads the resulting folder through loadElementFolder.
     */
    @Override
    public void onLayerImageClick(final RotateLoading loading, final String name, final String resource, int selectedIndex, final boolean currentMode) {
        try {
            // Tracked in the archive spinner list, which clearLoadings also empties.
            zipLoadings.add(loading);
            String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
            String basePath = materialPath + File.separator + "resource" + File.separator + resourceType + File.separator + name + File.separator;
            JsonObject materialConfig = currentConfig.get(name).getAsJsonObject();
            JsonArray configArray = materialConfig.get("resource_array").getAsJsonArray();
            boolean isSvg = false;
            if (materialConfig.get("useSvg") != null) {
                isSvg = materialConfig.get("useSvg").getAsBoolean();
            }
            String materialName = resource.substring(0, resource.lastIndexOf("."));
            JsonObject selectConfig = null;
            for (int i = 0; i < configArray.size(); i++) {
                String jsonName = configArray.get(i).getAsJsonObject().get("name").getAsString();
                if (jsonName.equals(materialName)) {
                    selectConfig = configArray.get(i).getAsJsonObject();
                    break;
                }
            }
            if (selectConfig == null) {
                selectConfig = configArray.get(selectedIndex).getAsJsonObject();
            }
            if (isSvg) {
                // This path cuts the name at the last dot, so "a.b.png" becomes "a.b.xml".
                String xmlName = resource.substring(0, resource.lastIndexOf('.')) + ".xml";
                File xmlDirectory = new File(basePath + xmlName);
                if (xmlDirectory.exists()) {
                    // The caller's currentMode is passed on as isColorable here, unlike the XML
                    // path of onImageClick.
                    loadSvgElement(xmlDirectory, loading, currentMode);
                } else {
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    HttpRequest.get(selectConfig.get("svg_resource_url").getAsString()).execute(new FileCallback(basePath, xmlName) {

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                loadSvgElement(response.body(), loading, currentMode);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            } else {
                // For "polaroid_03.png" the folder is basePath/polaroid_03 and the archive is
                // polaroid_03.zip in basePath. An existing folder is reused without downloading.
                String zipName = resource.substring(0, resource.lastIndexOf('.'));
                final File extractDir = new File(basePath + zipName);
                if (extractDir.exists()) {
                    loadElementFolder(extractDir, loading, currentMode);
                } else {
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    HttpRequest.get(selectConfig.get("resource_url").getAsString()).execute(new FileCallback(basePath, zipName + ".zip") {

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                File zipPath = response.body();
                                // The archive is unpacked into its own parent folder, basePath.
                                // The archive must therefore hold a top-level folder named like
                                // itself, or extractDir will not exist.
                                ZipExtractor.extractAll(zipPath, zipPath.getParentFile());
                                // load the extracted folder, then drop the archive
                                loadElementFolder(extractDir, loading, currentMode);
                                // The archive is deleted only after the folder has been loaded.
                                // The extracted folder stays as the local copy for the next tap.
                                FileUtil.deleteFile(zipPath);
                            } catch (Exception e) {
                                // On any failure both the archive and the partly extracted folder
                                // are removed, so the next tap downloads again instead of finding
                                // a broken folder. Then the spinner stops and a load-failed toast
                                // is shown.
                                FileUtil.deleteFile(response.body());
                                FileUtil.deleteFile(extractDir);
                                if (loading != null) {
                                    new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                                }
                                try {
                                    ToastUtils2.makeText(context, StringIds.load_failed, Toast.LENGTH_SHORT).show();
                                } catch (Exception toastError) {
                                }
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }
                    });
                }
            }
        } catch (Exception ignored) {
            if (loading != null) {
                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
            }
        }
    }

    /**
     * Used by search for the listed collection folders. The flow is like onImageClick, but useSvg
     * comes from the item's entry and PNG loads are always colorable. currentMode matters only for
     * XML shapes, and applyToAll is not read.
     */
    @Override
    public void onLockableImageClick(RotateLoading loading, String name, String resource, int selectedIndex, boolean currentMode, boolean applyToAll) {
        try {
            // Tracked in the collection spinner list, which clearLoadings also empties.
            collectionLoadings.add(loading);
            String materialPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath();
            String basePath = materialPath + File.separator + "resource" + File.separator + resourceType + File.separator + name + File.separator;
            JsonArray configArray = currentConfig.get(name).getAsJsonObject().get("resource_array").getAsJsonArray();
            String materialName = resource.substring(0, resource.lastIndexOf("."));
            JsonObject selectConfig = null;
            for (int i = 0; i < configArray.size(); i++) {
                String jsonName = configArray.get(i).getAsJsonObject().get("name").getAsString();
                if (jsonName.equals(materialName)) {
                    selectConfig = configArray.get(i).getAsJsonObject();
                    break;
                }
            }
            if (selectConfig == null) {
                selectConfig = configArray.get(selectedIndex).getAsJsonObject();
            }
            boolean isSvg = false;
            // Unlike onImageClick, useSvg comes from the item's own config entry.
            if (selectConfig.get("useSvg") != null) {
                isSvg = selectConfig.get("useSvg").getAsBoolean();
            }
            if (isSvg) {
                // Cut at the first dot, like onImageClick.
                String xmlName = resource.substring(0, resource.indexOf('.')) + ".xml";
                File xmlDirectory = new File(basePath + xmlName);
                if (xmlDirectory.exists()) {
                    loadSvgElement(xmlDirectory, loading, currentMode);
                } else {
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    HttpRequest.get(selectConfig.get("svg_resource_url").getAsString()).execute(new FileCallback(basePath, xmlName) {

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                loadSvgElement(response.body(), loading, currentMode);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            } else {
                final File temp = new File(basePath + resource);
                if (temp.exists()) {
                    final String path = temp.getAbsolutePath();
                    // PNGs here always get a transparent background, whatever the caller passed as
                    // currentMode.
                    loadPngElement(path, loading, true);
                } else {
                    ImageUtil.imageIds.add(System.currentTimeMillis());
                    HttpRequest.get(selectConfig.get("resource_url").getAsString()).execute(new FileCallback(basePath, resource) {

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            FileUtil.deleteFile(response.body());
                            if (loading != null) {
                                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
                            }
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            try {
                                ImageUtil.videoIds.add(System.currentTimeMillis());
                                ImageUtil.pendingPaths.add(FileUtil.getFileMd5(response.body().getAbsolutePath()));
                                final String path = response.body().getAbsolutePath();
                                loadPngElement(path, loading, true);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        } catch (Exception ignored) {
            if (loading != null) {
                new Handler(Looper.getMainLooper()).post(() -> loading.stop());
            }
        }
    }

    /**
     * Maps the "mode" string of currentConfig's entry for key to a code: png 1, resourceZip 2,
     * sticker 3, mixed 4, anything else 0. A missing key or mode field throws to the caller,
     * because nothing here catches.
     */
    final byte getModeCode(String key) {
        String stringMode = currentConfig.get(key).getAsJsonObject().get("mode").getAsString();
        byte modeCode;
        switch (stringMode) {
            case "png":
                modeCode = 1;
                break;
            case "resourceZip":
                modeCode = 2;
                break;
            case "sticker":
                modeCode = 3;
                break;
            case "mixed":
                modeCode = 4;
                break;
            default:
                modeCode = 0;
                break;
        }
        return modeCode;
    }

}
