/*
 * Runs the sticker panel of the image editor: it reads a pack list config, downloads and unzips
 * missing sticker packs one after another, and feeds their file paths to one shared grid adapter
 * shown inside a ViewPager of prebuilt pages. onCreate loads the config and registers a broadcast
 * receiver, and onActivityCreated builds the first two pages. showStickerPanel needs
 * setEditImageActivity first; it wires the pager, tab strip and grid and hides the editor's
 * overlays, which restoreEditorLayout shows again. A gallery pick goes through the cutout editor,
 * and onResume adds the result to the canvas and to the recent-sticker table.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.helper.GridSpacingDecoration;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.jalrevik.CutOutEditActivity;
import com.jalrevik.SaveCutoutTask;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ImagePathAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerDatabase;
import com.lzy.okgo.model.Progress;
import com.bramerel.clipboard.FilteredImageDrawable;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴图 布局
 *
 */
public class StickerFragment2 extends BaseFragment {

    /**
     * Returns the fragment's host context, which is null while the fragment is not attached.
     */
    public Context getAppContext() {
        return getContext();
    }

    public static final String TAG = StickerFragment2.class.getName();
    /**
     * Static. onResume fills it from sticker_table in row order, with the newest cutout added last.
     */
    public static ArrayList<String> recentStickerPaths = new ArrayList<>();
    /**
     * Inflated once in onCreateView and reused on later calls until onDestroyView sets it to null;
     * onActivityCreated and showStickerPanel look up their views in it.
     */
    private View rootView;
    /**
     * onActivityCreated gives it a bottom margin of half of 70dp; selectStickerTab and onResume
     * hide it.
     */
    public LinearLayout tabContainer;

    /**
     * Horizontal tab strip; selectPath(i) is kept in step with pager page i, and the receiver
     * refills it with one thumbnail per pack.
     */
    public ImagePathAdapter stickerTabAdapter;
    private RecyclerView tabRecyclerView;
    private LinearLayoutManager tabLayoutManager;

    /**
     * Pager whose pages are the views in tabPages; page 1 is the page whose grid receives
     * stickerFilePaths as packs arrive.
     */
    private ViewPager stickerViewPager;
    /**
     * One grid adapter is shared by every page: each page switch moves it into the selected page's
     * RecyclerView, so the pages do not each keep their own adapter.
     */
    private StickerAdapter2 stickerGridAdapter;

    private ImageView stickerStoreButton;

    /**
     * RGB_565 options, two bytes per pixel, used only for asset decodes in decodeStickerBitmap;
     * the field stays null until showStickerPanel creates it.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * The editor's sticker canvas, taken from the activity in showStickerPanel; while it is null,
     * pickOrAddSticker adds nothing to the canvas.
     */
    private StickerView stickerCanvasView;
    private EditImageActivity editImageActivity;
    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public StickerFragment2() {
    }

    public static StickerFragment2 newInstance() {
        StickerFragment2 fragment = new StickerFragment2();
        return fragment;
    }

    /**
     * Leaves sticker mode: sets stickerMode to 0, returns the editor pager to its first page at
     * 70dp height, clears the title, and resets tab and grid selection. It then shows again the
     * overlay, tag and clipboard views that showStickerPanel hid. It reads editImageActivity
     * without a null check, so setEditImageActivity must have run first.
     */
    public void restoreEditorLayout() {

        editImageActivity.stickerMode = 0;
        editImageActivity.customViewPager.setCurrentItem(0);
        editImageActivity.modeBar.setVisibility(View.GONE);
        editImageActivity.titleText.setText("");
        if (stickerTabAdapter != null) {
            stickerTabAdapter.selectedIndex = 0;
            stickerTabAdapter.notifyDataSetChanged();
        }

        if (stickerGridAdapter != null) {
            stickerGridAdapter.setSelectedPosition(-1);
        }

        // 隐藏删除按钮，仅当有贴纸时显示
        editImageActivity.applyButton.setVisibility(View.GONE);

        try {
            // Overlay and tag views are shown only when they hold children, the same condition
            // under which showStickerPanel hides them; the clipboard frame returns only if
            // showStickerPanel recorded it as visible.
            if ((editImageActivity.overlayContainer.getChildCount() > 0))
                editImageActivity.overlayContainer.setVisibility(View.VISIBLE);
            if (editImageActivity.tagStickerView.getChildCount() > 0)
                editImageActivity.tagStickerView.setVisibility(View.VISIBLE);
            if (editImageActivity.clipboardFrameVisible)
                editImageActivity.clipboardFrameView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
        //移动第一页按钮位置
        try {
            // The editor pager shrinks back to 70dp; showStickerPanel grows it to 325dp to fit the
            // sticker grid.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)
                    editImageActivity.customViewPager.getLayoutParams();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = DensityUtil.dp2px(70);
            editImageActivity.customViewPager.setLayoutParams(p);
        } catch (Exception e) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)
                    editImageActivity.customViewPager.getLayoutParams();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = DensityUtil.dp2px(70);
            editImageActivity.customViewPager.setLayoutParams(p);
        }
    }

    /**
     * Enters sticker mode. It builds fresh tab and grid adapters, places the grid in page 0's
     * RecyclerView as a 5-column staggered grid, and attaches the pager with a listener that moves
     * the shared grid adapter to each selected page. It then selects tab 1 and asks the receiver
     * to rebuild the pack tabs when sticker_tab.txt has content. Last, it hides the editor's
     * overlays and remembers whether the clipboard frame was showing. Each failure is caught, so a
     * partial setup leaves the panel as far as it got.
     */
    public void showStickerPanel() {
        try {
            editImageActivity.stickerMode = 1;
            if (editImageActivity != null) {
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(true);
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG);
                //移动第一页按钮位置
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)
                        editImageActivity.customViewPager.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // 325dp tall while stickers are shown, compared with 70dp in restoreEditorLayout.
                p.height = DensityUtil.dp2px(325);
                editImageActivity.customViewPager.setLayoutParams(p);

                stickerCanvasView = editImageActivity.stickerView;
                // Views and adapters are looked up and created again on each call, because
                // onDestroyView clears these references.
                stickerViewPager = (ViewPager) rootView.findViewById(ViewIds.stickerPager);
                tabRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.stickerTabList);
                tabLayoutManager = new LinearLayoutManager(getContext());
                tabLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                tabRecyclerView.setLayoutManager(tabLayoutManager);
                stickerTabAdapter = new ImagePathAdapter(this);
                tabRecyclerView.setAdapter(stickerTabAdapter);

                // The grid adapter is handed the loading spinner and hint text views.
                stickerGridAdapter = new StickerAdapter2(this);
                stickerGridAdapter.setLoadingView(loadingView);
                stickerGridAdapter.setHintView(loadingText);
                // Child 0 of each page is its RecyclerView and child 1 its ImageView; every lookup
                // in this class depends on the order in which the pages add these two children.
                RecyclerView recyclerView = (RecyclerView) tabPages.get(0).getChildAt(0);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(stickerGridAdapter);

                // Keeps up to two pages on each side of the current one alive while swiping.
                stickerViewPager.setOffscreenPageLimit(2);
                stickerViewPager.setCurrentItem(0);
                stickerViewPager.setAdapter(new StickerPagerAdapter());
                stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int i, float v, int i2) {

                            }

                            // On each page change the shared grid adapter is set on the new page's
                            // RecyclerView with a new 5-column layout manager, and the tab strip
                            // scrolls to the same index and marks it, keeping pager and tabs in
                            // step. Errors such as an index past tabPages are swallowed.
                            @Override
                            public void onPageSelected(int i) {
                                try {
                                    tabPages.get(i).getChildAt(1).performClick();
                                    RecyclerView recyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);
                                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,
                                            StaggeredGridLayoutManager.VERTICAL));
                                    recyclerView.setAdapter(stickerGridAdapter);
                                    tabRecyclerView.scrollToPosition(i);
                                    stickerTabAdapter.selectPath(i);
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });

            } else {
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.loadFailedMessage,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }

            }
            // 隐藏删除按钮，仅当有贴纸时显示
            editImageActivity.applyButton.setVisibility(View.GONE);
            editImageActivity.modeBar.setVisibility(View.GONE);

            if (stickerTabAdapter != null) {
                stickerTabAdapter.selectedIndex = 0;

                stickerTabAdapter.notifyDataSetChanged();
            }

            // Selects page 1 with an empty path; stickerMode is 1 at this point, so
            // selectStickerTab goes on to move the pager and load the grid.
            selectStickerTab("", 1);

            // Non-empty sticker_tab.txt means pack tabs exist. pendingFirstTab makes the receiver
            // open page 1 rather than the last page after rebuilding, and the intent is limited to
            // this app's package.
            if (!TextUtils.isEmpty(FileTextUtils.readText(getActivity().getExternalFilesDir(null) + File.separator + "sticker_tab.txt"))) {
                pendingFirstTab = true;
                Intent intent = new Intent("update_sticker_tab");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }

            // The spinner runs while fewer than 20 sticker paths are known; with exactly 20 it is
            // stopped here, and loadStickerPage stops it once the list grows past 20.
            if (stickerFilePaths.size() < 20) {
                if (loadingView != null)
                    loadingView.start();
            } else {
                if (loadingView != null)
                    loadingView.stop();
            }

        } catch (Exception ignored) {
        }

        try {

            // The apply button is shown only when the canvas already holds stickers.
            if (stickerCanvasView.getStickerCount() > 0)
                editImageActivity.applyButton.setVisibility(View.VISIBLE);
            if (editImageActivity.overlayContainer.getChildCount() > 0)
                editImageActivity.overlayContainer.setVisibility(View.GONE);
            if (editImageActivity.tagStickerView.getChildCount() > 0)
                editImageActivity.tagStickerView.setVisibility(View.GONE);
            // Records whether the clipboard frame was visible before hiding it, so
            // restoreEditorLayout can bring it back in the same state.
            if (editImageActivity.clipboardFrameView != null && editImageActivity.clipboardFrameView.getVisibility()
                    == View.VISIBLE) {
                editImageActivity.clipboardFrameVisible = true;
                editImageActivity.clipboardFrameView.setVisibility(View.GONE);
            } else {
                editImageActivity.clipboardFrameVisible = false;
            }


        } catch (Exception ignore) {
        }
    }

    /**
     * 8dp gap between grid cells, computed once when the class loads.
     */
    public static final int stickerPadding = DensityUtil.dp2px(8);
    /**
     * Prebuilt pager pages, each a RelativeLayout holding a RecyclerView at child 0 and an
     * ImageView at child 1. StickerPagerAdapter serves these views directly, so after the list is
     * replaced a new adapter must be set on the pager.
     */
    private ArrayList<RelativeLayout> tabPages = new ArrayList<>();

    /**
     * Download URLs and pack folder names are filled together from the config, so index i in each
     * list refers to the same pack.
     */
    private ArrayList<String> stickerUrls = new ArrayList<>();
    private ArrayList<String> stickerNames = new ArrayList<>();

    /**
     * Paths from the config's sticker_free array come first. The app files directory and the
     * public DCIM, Pictures and Downloads directories follow, in that order.
     */
    public ArrayList<String> freeStickerPaths = new ArrayList<>();
    /**
     * Index of the pack that loadStickerPage is working on; it only grows, and the chain stops
     * once it reaches the last URL.
     */
    private int currentPageIndex = 0;
    private Paint paint;
    private String configUrl;
    /**
     * Cached copy of the config text, reused while the recorded fetch time is less than 15 days
     * old.
     */
    private String configFilePath;
    /**
     * Root folder under which each pack has its own subfolder named after the pack.
     */
    private String stickerRootDir;
    /**
     * Static and shared by all instances. While true, onActivityCreated adds the spacing decoration; onDestroy sets it
     * back to true.
     */
    public static boolean firstLoad = true;

    /**
     * Static. Paths are appended pack by pack, each pack sorted by file name, and grow until onCreate
     * clears the list.
     */
    public static ArrayList<String> stickerFilePaths = new ArrayList<>();
    private RotateLoading loadingView;
    private TextView loadingText;

    /**
     * True after a store item has been put at the front of stickerFilePaths, so the next store
     * item replaces it rather than stacking up.
     */
    private boolean storeItemSelected = false;

    /**
     * Handles two actions on the main thread. click_sticker_store_item moves to page 1, puts the
     * item's path first in stickerFilePaths, selects it and adds it to the canvas.
     * update_sticker_tab rebuilds the pager pages from sticker_tab.txt, giving one tab per pack
     * name plus two fixed pages, or only the two fixed pages when the file is empty.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("click_sticker_store_item")) {
                    try {
                        stickerViewPager.setCurrentItem(1);
                        // Drops the store item inserted last time, which sits at index 0, before
                        // prepending the new one. Example: [s1, a, b] with new item s2 becomes [a,
                        // b], then [s2, a, b].
                        if (storeItemSelected) {
                            stickerFilePaths.remove(0);
                        }
                        ArrayList<String> arrayList = new ArrayList<>();
                        String stickerPath = intent.getStringExtra("sticker_store_item_path");
                        arrayList.add(stickerPath);
                        for (int i = 0; i < stickerFilePaths.size(); i++) {
                            arrayList.add(stickerFilePaths.get(i));
                        }
                        stickerFilePaths.clear();
                        stickerFilePaths.addAll(arrayList);
                        // The grid shows the new item at position 0 as selected, and the same path
                        // is added to the canvas.
                        stickerGridAdapter.setStickerPaths(stickerFilePaths);
                        stickerGridAdapter.selectedPosition = 0;
                        stickerGridAdapter.notifyDataSetChanged();
                        pickOrAddSticker(stickerPath, false);

                        storeItemSelected = true;
                    } catch (Exception ignore) {
                    }
                } else if (action.equals("update_sticker_tab")) {
                    ArrayList<String> typeArray = new ArrayList<>();
                    String type = FileTextUtils.readText(getActivity()
                            .getExternalFilesDir(null) + File.separator + "sticker_tab.txt");
                    if (!TextUtils.isEmpty(type)) {
                        try {
                            // The last character of the text is dropped before splitting on
                            // commas. Example: text "animals,food," becomes "animals,food", giving
                            // two pack names.
                            type = type.substring(0, type.length() - 1);
                            String[] types = type.split(",");
                            for (int i = 0; i < types.length; i++) {
                                typeArray.add(types[i]);
                            }
                            if (typeArray.size() > 0) {
                                ArrayList<String> thumbs = new ArrayList<>();
                                for (int i = 0; i < typeArray.size(); i++) {
                                    String rootPath = getActivity().getExternalFilesDir(null)
                                            + File.separator + "PhotoEditor"
                                            + File.separator + "Sticker"
                                            + File.separator + typeArray.get(i);
                                    List<File> files = FileUtil.listSortedFiles(rootPath,
                                            new Comparator<File>() {
                                                @Override
                                                public int compare(File o1, File o2) {
                                                    return o1.getName().compareTo(o2.getName());
                                                }
                                            });
                                    // Each tab's thumbnail is the third file of its pack folder in
                                    // name order. A folder with fewer than three files throws, and
                                    // the catch below abandons the whole rebuild.
                                    thumbs.add(files.get(2).getAbsolutePath());
                                }
                                stickerTabAdapter.setPaths(thumbs);

                                tabPages.clear();

                                // Builds two more pages than there are pack names. Example: 3
                                // names give 5 pages, indexes 0 to 4.
                                for (int i = 0; i < typeArray.size() + 2; i++) {
                                    RelativeLayout page = new RelativeLayout(getActivity());
                                    page.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                    RecyclerView pageRecyclerView = new RecyclerView(getActivity());
                                    pageRecyclerView.setLayoutParams(
                                            new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Page lists show no overscroll effect.
                                    pageRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                    pageRecyclerView.setHorizontalScrollBarEnabled(false);

                                    ImageView pageProgressBar = new ImageView(getActivity());
                                    pageProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                    pageProgressBar.setPadding(DensityUtil.dp2px(15),
                                            DensityUtil.dp2px(10), DensityUtil.dp2px(15),
                                            DensityUtil.dp2px(10));
                                    pageProgressBar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    pageProgressBar.setBackgroundResource(ColorRes.pageBackground);
                                    if (i == 0) {
                                        pageProgressBar.setImageResource(0);
                                        pageProgressBar.setVisibility(View.GONE);
                                    } else if (i == 1) {
                                        pageProgressBar.setImageResource(0);
                                        pageProgressBar.setVisibility(View.GONE);
                                    } else {
                                        pageProgressBar.setImageResource(0);
                                        pageProgressBar.setVisibility(View.GONE);
                                    }
                                    page.addView(pageRecyclerView);
                                    page.addView(pageProgressBar);
                                    tabPages.add(page);
                                }

                                for (int i = 0; i < typeArray.size() + 2; i++) {
                                    RecyclerView pageRecyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);

                                    RelativeLayout.LayoutParams params =
                                            (RelativeLayout.LayoutParams) pageRecyclerView
                                                    .getLayoutParams();
                                    // The cast succeeds because addView converted the plain
                                    // ViewGroup params into RelativeLayout.LayoutParams when the
                                    // list was added to the page.
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    pageRecyclerView.setLayoutParams(params);
                                    // Every rebuilt page gets the spacing decoration regardless of
                                    // firstLoad, since these RecyclerViews are new.
                                    pageRecyclerView.addItemDecoration(new GridSpacingDecoration(5,
                                            stickerPadding, false));

                                }

                                // A fresh adapter is needed because the pager's old one was
                                // serving the cleared page list.
                                stickerViewPager.setAdapter(new StickerPagerAdapter());
                                stickerViewPager.setOnPageChangeListener(
                                        new ViewPager.OnPageChangeListener() {

                                            @Override
                                            public void onPageScrolled(int i, float v, int i2) {

                                            }

                                            @Override
                                            public void onPageSelected(int i) {
                                                try {
                                                    tabPages.get(i).getChildAt(1).performClick();
                                                    RecyclerView recyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);
                                                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,
                                                            StaggeredGridLayoutManager.VERTICAL));
                                                    recyclerView.setAdapter(stickerGridAdapter);
                                                    tabRecyclerView.scrollToPosition(i);
                                                    stickerTabAdapter.selectPath(i);
                                                } catch (Exception ignore) {
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int i) {

                                            }
                                        });

                                // Opens the last page, index size + 1, unless showStickerPanel
                                // asked for page 1 through pendingFirstTab, which is cleared here
                                // so it applies once. Example: 3 names give page 4, or page 1 when
                                // pending.
                                int page = typeArray.size() + 1;
                                if (pendingFirstTab) {
                                    pendingFirstTab = false;
                                    page = 1;
                                }
                                stickerViewPager.setCurrentItem(page);
                                // Repeats the listener's steps for the chosen page directly, so
                                // grid and tab strip are set up for it.
                                tabPages.get(page).getChildAt(1).performClick();
                                RecyclerView recyclerView = (RecyclerView) tabPages.get(page).getChildAt(0);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,
                                        StaggeredGridLayoutManager.VERTICAL));
                                recyclerView.setAdapter(stickerGridAdapter);
                                tabRecyclerView.scrollToPosition(page);
                                stickerTabAdapter.selectPath(page);
                            }
                        } catch (Exception ignore) {
                        }
                    } else {
                        // Empty file: no pack tabs and only the two fixed pages, with the pager
                        // opening the last of them, page 1.
                        try {
                            ArrayList<String> tabPaths = new ArrayList<>();

                            stickerTabAdapter.setPaths(tabPaths);

                            tabPages.clear();

                            for (int i = 0; i < 2; i++) {
                                RelativeLayout page = new RelativeLayout(getActivity());
                                page.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                RecyclerView pageRecyclerView = new RecyclerView(getActivity());
                                pageRecyclerView.setLayoutParams(
                                        new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                pageRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                pageRecyclerView.setHorizontalScrollBarEnabled(false);

                                ImageView pageProgressBar = new ImageView(getActivity());
                                pageProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                pageProgressBar.setPadding(DensityUtil.dp2px(15),
                                        DensityUtil.dp2px(10), DensityUtil.dp2px(15),
                                        DensityUtil.dp2px(10));
                                pageProgressBar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                pageProgressBar.setBackgroundResource(ColorRes.pageBackground);
                                if (i == 0) {
                                    pageProgressBar.setImageResource(0);
                                    pageProgressBar.setVisibility(View.GONE);
                                } else if (i == 1) {
                                    pageProgressBar.setImageResource(0);
                                    pageProgressBar.setVisibility(View.GONE);
                                }
                                page.addView(pageRecyclerView);
                                page.addView(pageProgressBar);
                                tabPages.add(page);
                            }

                            for (int i = 0; i < 2; i++) {
                                RecyclerView pageRecyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);

                                RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) pageRecyclerView
                                                .getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                pageRecyclerView.setLayoutParams(params);
                                pageRecyclerView.addItemDecoration(new GridSpacingDecoration(5,
                                        stickerPadding, false));

                            }

                            stickerViewPager.setAdapter(new StickerPagerAdapter());
                            stickerViewPager.setOnPageChangeListener(
                                    new ViewPager.OnPageChangeListener() {

                                        @Override
                                        public void onPageScrolled(int i, float v, int i2) {

                                        }

                                        @Override
                                        public void onPageSelected(int i) {
                                            try {
                                                tabPages.get(i).getChildAt(1).performClick();
                                                RecyclerView recyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);
                                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,
                                                        StaggeredGridLayoutManager.VERTICAL));
                                                recyclerView.setAdapter(stickerGridAdapter);
                                                tabRecyclerView.scrollToPosition(i);
                                                stickerTabAdapter.selectPath(i);
                                            } catch (Exception ignore) {
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int i) {

                                        }
                                    });

                            int last = tabPages.size() - 1;
                            stickerViewPager.setCurrentItem(last);
                            tabPages.get(last).getChildAt(1).performClick();
                            RecyclerView recyclerView = (RecyclerView) tabPages.get(last).getChildAt(0);
                            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,
                                    StaggeredGridLayoutManager.VERTICAL));
                            recyclerView.setAdapter(stickerGridAdapter);
                            tabRecyclerView.scrollToPosition(last);
                            stickerTabAdapter.selectPath(last);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
    };

    // Loads the sticker pack at the given index, downloading and unzipping it when missing,
    // then continues with the next pack.
    private void loadStickerPage(final int currentPageIndex) {
        // Reads the pack name through the parameter, but the chain continues from the field
        // currentPageIndex; every caller passes the field's value, so both agree. An existing pack
        // folder is listed in name order; otherwise its zip is downloaded.
        String path = stickerRootDir + File.separator + stickerNames.get(currentPageIndex);
        if (FileUtil.isFileExists(path)) {
            List<File> files = FileUtil.listSortedFiles(path,
                    new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
            // Paths are appended on the UI thread, where the grid reads the same static list. The
            // grid refreshes only while page 1 is showing, and the spinner stops once more than 20
            // paths are known.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < files.size(); i++) {
                        stickerFilePaths.add(files.get(i).getAbsolutePath());
                    }
                    if (stickerViewPager != null && stickerViewPager.getCurrentItem() == 1) {
                        if (stickerGridAdapter != null) {
                            stickerGridAdapter.setStickerPaths(stickerFilePaths);
                            stickerGridAdapter.notifyDataSetChanged();
                        }
                    }
                    if (stickerFilePaths.size() > 20) {
                        if (loadingView != null)
                            loadingView.stop();
                    }
                }
            });
            // Moves straight on to the next pack, recursing on the caller's thread; with N packs
            // the chain ends after index N - 1.
            if (this.currentPageIndex < stickerUrls.size() - 1) {
                loadStickerPage(++this.currentPageIndex);
            }
        } else {
            // An empty URL ends the chain at this pack, so later packs are not loaded.
            final String url = stickerUrls.get(currentPageIndex);
            if (!TextUtils.isEmpty(url)) {
                // Downloads to temp/<name>.zip under the app's external files directory.
                OkGo.get(url).execute(
                        new FileCallback(getActivity().getExternalFilesDir(null)
                                .getAbsolutePath() + File.separator + "temp",
                                stickerNames.get(currentPageIndex) + ".zip") {
                            @Override
                            public void downloadProgress(Progress progress) {
                                super.downloadProgress(progress);

                            }

                            @Override
                            public void onError(Response<File> response) {
                                // Deletes any partial zip, then continues with the next pack on a
                                // new thread.
                                super.onError(response);
                                OkGo.getInstance().cancelTag(currentPageIndex);
                                File file = response.body();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                // A failed pack does not stop the packs after it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The field, not the captured parameter, decides the
                                            // next pack, as in the other branches.
                                            if (StickerFragment2.this.currentPageIndex < stickerUrls.size() - 1) {
                                                StickerFragment2.this.currentPageIndex++;
                                                loadStickerPage(StickerFragment2.this.currentPageIndex);
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onSuccess(final Response<File> response) {
                                // Extraction, listing and the next step run on a new thread rather
                                // than in the callback itself.
                                final String rootPath = stickerRootDir + File.separator
                                        + stickerNames.get(currentPageIndex);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                try {
                                    // Unpacks into stickerRootDir and then reads the pack's files
                                    // from stickerRootDir/<name>; the zip is deleted once
                                    // extracted.
                                    ZipExtractor.extractAll(
                                            response.body().getAbsolutePath(),
                                            stickerRootDir);
                                    File file = response.body();
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    List<File> files = FileUtil.listSortedFiles(rootPath,
                                            new Comparator<File>() {
                                                @Override
                                                public int compare(File o1, File o2) {
                                                    return o1.getName().compareTo(o2.getName());
                                                }
                                            });
                                    // As in the local branch, paths are appended and the grid
                                    // refreshed on the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < files.size(); i++) {
                                                stickerFilePaths.add(files.get(i).getAbsolutePath());
                                            }
                                            if (stickerViewPager != null && stickerViewPager.getCurrentItem() == 1) {
                                                if (stickerGridAdapter != null) {
                                                    stickerGridAdapter.setStickerPaths(stickerFilePaths);
                                                    stickerGridAdapter.notifyDataSetChanged();
                                                }
                                            }
                                            if (stickerFilePaths.size() > 20) {
                                                if (loadingView != null)
                                                    loadingView.stop();
                                            }
                                        }
                                    });
                                } catch (Exception ignore) {
                                }
                                // A pack that fails to unpack does not stop the packs after it.
                                try {
                                    if (StickerFragment2.this.currentPageIndex < stickerUrls.size() - 1) {
                                        StickerFragment2.this.currentPageIndex++;
                                        loadStickerPage(StickerFragment2.this.currentPageIndex);
                                    }
                                } catch (Exception ignore) {
                                }
                                    }
                                }).start();
                            }
                        });
            }
        }
    }

    /**
     * Looks up the loading views, tab container and store button, builds the two fixed pages, and
     * makes the store button open StickerStoreActivity. Any exception or OutOfMemoryError here
     * returns the editor to its normal layout and shows a load-failed toast.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            super.onActivityCreated(savedInstanceState);
            loadingView = (RotateLoading) rootView.findViewById(ViewIds.loadingView);
            loadingText = (TextView) rootView.findViewById(ViewIds.loadingText);

            tabContainer = (LinearLayout) rootView.findViewById(ViewIds.tabContainer);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) tabContainer.getLayoutParams();
            // 35dp bottom margin: half of the 70dp editor bar height.
            params.bottomMargin = DensityUtil.dp2px(70) / 2;
            tabContainer.setLayoutParams(params);

            stickerStoreButton = (ImageView) rootView.findViewById(ViewIds.stickerStoreButton);

            // Appends two pages, each a RecyclerView at child 0 and a hidden ImageView at child 1.
            for (int i = 0; i < 2; i++) {
                RelativeLayout page = new RelativeLayout(getActivity());
                page.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                RecyclerView pageRecyclerView = new RecyclerView(getActivity());
                pageRecyclerView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                pageRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                pageRecyclerView.setHorizontalScrollBarEnabled(false);

                ImageView pageProgressBar = new ImageView(getActivity());
                pageProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                pageProgressBar.setPadding(DensityUtil.dp2px(15),
                        DensityUtil.dp2px(10), DensityUtil.dp2px(15),
                        DensityUtil.dp2px(10));
                pageProgressBar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                pageProgressBar.setBackgroundResource(ColorRes.pageBackground);
                if (i == 0) {
                    pageProgressBar.setImageResource(0);
                    pageProgressBar.setVisibility(View.GONE);
                } else if (i == 1) {
                    pageProgressBar.setImageResource(0);
                    pageProgressBar.setVisibility(View.GONE);
                } else {
                    pageProgressBar.setImageResource(0);
                }
                page.addView(pageRecyclerView);
                page.addView(pageProgressBar);
                tabPages.add(page);
            }

            // Alignment rules and spacing are applied only while the static firstLoad is true; it
            // becomes false here and true again in onDestroy.
            if (firstLoad) {
                firstLoad = false;

                for (int i = 0; i < 2; i++) {
                    switch (i) {
                        case 0:
                        case 1:
                            RecyclerView pageRecyclerView = (RecyclerView) tabPages.get(i).getChildAt(0);

                            RelativeLayout.LayoutParams pageParams =
                                    (RelativeLayout.LayoutParams) pageRecyclerView
                                            .getLayoutParams();
                            pageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            pageRecyclerView.setLayoutParams(pageParams);

                            pageRecyclerView.addItemDecoration(new GridSpacingDecoration(5,
                                    stickerPadding, false));
                            break;
                    }
                }
            }

            stickerStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sticker store with custom enter and exit animations.
                    Intent intent = new Intent(StickerFragment2.this.getActivity(), StickerStoreActivity.class);
                    StickerFragment2.this.getActivity().startActivity(intent);
                    StickerFragment2.this.getActivity().overridePendingTransition(AnimRes.storeEnterAnim, AnimRes.storeExitAnim);
                }
            });
        } catch (Exception | OutOfMemoryError ignored) {
            try {
                restoreEditorLayout();
                ToastUtils2.makeText(getActivity(), getResources()
                                .getString(StringRes.loadFailedMessage),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ignore2) {
            }
        }
    }

    /**
     * Opens the gallery when forcePick is set, otherwise adds the sticker at path to the canvas.
     *
     */
    public void pickOrAddSticker(final String path, boolean forcePick) {
        try {
            if (forcePick) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.
                        EXTERNAL_CONTENT_URI);
                // Request code 272 must match the check in onActivityResult.
                startActivityForResult(intent, 272);
                getActivity().overridePendingTransition(AnimRes.pickEnterAnim, 0);
            } else {
                if (stickerCanvasView != null) {
                    // Decoding and scaling run on a new thread; the sticker is built and added on
                    // the main thread through a Handler on the main looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final Bitmap bitmap = decodeStickerBitmap(path);
                            if (bitmap == null) {
                                return;
                            }

                            final Bitmap scaled;
                            // Bitmaps narrower than 200px are stretched to 500x500 without keeping
                            // the aspect ratio. Example: 150x90 becomes 500x500, while 800x600 is
                            // used as is.
                            if (bitmap.getWidth() < 200) {
                                scaled = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
                            } else {
                                scaled = bitmap;
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FilteredImageDrawable sticker =
                                            new FilteredImageDrawable();
                                    // A mutable copy of the bitmap becomes the frame image,
                                    // separate from the displayed bitmap.
                                    Bitmap noneBitmap = scaled.copy(scaled.getConfig(), true);
                                    sticker.setBitmap(scaled);
                                    sticker.setFrame(noneBitmap);
                                    sticker.setBorderWidth(0);
                                    sticker.setCornerRadius(0);
                                    sticker.setBorderColor(Color.WHITE);
                                    sticker.setSolidColor(true);
                                    // The source path is stored as the sticker's label.
                                    sticker.setLabel(path);
                                    sticker.setEnabled(true);
                                    StickerItem item = new StickerItem(sticker);
                                    stickerCanvasView.addSticker(item, 2);
                                    stickerCanvasView.setShowIcons(true);
                                    stickerCanvasView.setShowBorder(true);
                                    stickerCanvasView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }).start();


                }

                //显示删除按钮
                if (editImageActivity.applyButton != null) {
                    // The apply button appears at once, before the worker thread has added the
                    // sticker, and also when decoding later returns null.
                    editImageActivity.applyButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Decodes from assets or from a file path, depending on the grid adapter's current source.
     * Asset reads use decodeOptions, which showStickerPanel creates. After a caught failure the
     * method returns null.
     */
    private Bitmap decodeStickerBitmap(String path) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            if (stickerGridAdapter.isCacheOnly()) {
                AssetManager manager = getResources().getAssets();
                stream = manager.open((path));
                bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            } else {
                bitmap = BitmapLoader.decodeBitmap(getActivity(), path);

            }


        } catch (Exception | OutOfMemoryError ignored) {


        } finally {
            // The asset stream is closed whether decoding succeeded or not.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }


    /**
     * Handles the gallery pick and opens the cutout editor for the chosen image.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 272 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String imgPath;// 图片的路径
                Uri uri = data.getData();
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column; the cursor is closed even when reading throws.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor;
                if (editImageActivity != null) {
                    cursor = editImageActivity.getApplicationContext()
                            .getContentResolver().query(uri, proj, null, null, null);
                } else {
                    cursor = getActivity()
                            .getApplicationContext().getContentResolver()
                            .query(uri, proj, null, null, null);
                }

                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        imgPath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }

                    long pathLength = FileUtil.getFileSize(imgPath);

                    // Accepts files larger than 0 bytes and smaller than 100 MiB, which is
                    // 104,857,600 bytes. Any other size, including 0, shows the too-large toast.
                    if (pathLength > 0 && pathLength < 100 * 1024 * 1024) {


                        // Kept so that onResume can fall back to the picked image when no cutout file
                        // was saved.
                        pendingCutoutPath = imgPath;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Decodes the image and reads its EXIF rotation off the main
                                // thread. It then hands two bitmap copies and the angle to
                                // CutOutEditActivity through its static fields before starting it.
                                // is_enter_from_sticker records that the cutout editor was opened
                                // from here.
                                final Bitmap source = BitmapLoader.decodeBitmap(getActivity(), imgPath);
                                if (source == null) {
                                    return;
                                }

                                final int degree = BitmapLoader.readExifRotation(getActivity(), imgPath);

                                //send back UI thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(source);
                                        CutOutEditActivity.previewBitmap = Bitmap.createBitmap(source);
                                        CutOutEditActivity.rotationDegrees = degree;
                                        BitmapLoader.dirtyFlag = false;

                                        Intent it = new Intent(getActivity(), CutOutEditActivity.class);
                                        startActivity(it);
                                        getActivity().overridePendingTransition(AnimRes.pickEnterAnim, 0);
                                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .edit().putBoolean("is_enter_from_sticker", true).apply();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        ToastUtils2.makeText(getActivity(), "Image too large", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception | OutOfMemoryError ignored) {


            }

        }
    }

    /**
     * Must run before showStickerPanel or restoreEditorLayout, which read the activity's views and
     * stickerMode through this reference.
     */
    public void setEditImageActivity(EditImageActivity parentActivity) {
        editImageActivity = parentActivity;
    }

    /**
     * Position 0 checks sticker_table, and on the first visit with an empty table shows a one-time
     * tip tracked by the sticker_first_show preference. The method then stops unless sticker mode
     * is active. Otherwise it moves the pager to the position and has the grid load stickers for
     * path and position with nothing selected.
     */
    public void selectStickerTab(String path, int selectedPosition) {

        if (selectedPosition == 0) {
            SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
            Cursor cursor = db.query("sticker_table", null, null, null,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                tabContainer.setVisibility(View.GONE);
            } else {
                tabContainer.setVisibility(View.GONE);
                if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("sticker_first_show", true)) {
                    ToastUtils2.makeText(getActivity(),
                            StringRes.stickerFirstShowTip,
                            Toast.LENGTH_LONG)
                            .show();
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putBoolean("sticker_first_show", false).apply();
                }
            }
            cursor.close();
        } else {
            tabContainer.setVisibility(View.GONE);
        }


        // Returns early when the editor is bound but not in sticker mode, so such calls leave the
        // pager and grid as they are.
        if (editImageActivity != null && editImageActivity.stickerMode != 1) {
            return;
        }


        // Pager and grid are null before showStickerPanel runs and after onDestroyView.
        if (stickerViewPager != null) {
            stickerViewPager.setCurrentItem(selectedPosition);
        }

        if (stickerGridAdapter != null) {

            stickerGridAdapter.loadStickers(path, selectedPosition);
            stickerGridAdapter.setSelectedPosition(-1);
        }


    }

    /**
     * Builds the pack root and clears the static path list. On a background thread it reads the
     * pack config, from the cached file when one exists and was fetched less than 15 days ago,
     * otherwise from the network, caching it and recording the fetch time. Parsed packs start the
     * loadStickerPage chain, and the receiver is registered at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stickerRootDir = getActivity().getExternalFilesDir(null)
                + File.separator + "PhotoEditor"
                + File.separator + "Sticker";
        try {
            configUrl = "https://config.example/os13_res_cfg.txt";

            configFilePath = getActivity().getExternalFilesDir(null) + File.separator
                    + "os13_res_cfg.txt";
            // Cleared on each create because the static list otherwise keeps paths from earlier
            // instances.
            stickerFilePaths.clear();
            // Without network neither the cached config nor a download is used, so no packs load.
            if (BitmapLoader.isNetworkAvailable(getActivity())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Age in seconds is compared with 15 days, 1,296,000 seconds.
                        // read_config_time defaults to 0, so without a recorded fetch the age is
                        // very large and the config is downloaded.
                        if (FileUtil.isFileExists(configFilePath)
                                && ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getLong("read_config_time", 0)) / 1000L) < 15L * 24L * 3600L) {
                            String result = FileTextUtils.readText(configFilePath);
                            if (result != null) {
                                try {
                                    stickerNames.clear();
                                    stickerUrls.clear();
                                    freeStickerPaths.clear();
                                    JSONObject jsonArray = new JSONObject(result);
                                    JSONArray sticker = jsonArray.getJSONArray("sticker");
                                    for (int i = 0; i < sticker.length(); i++) {
                                        // Each array element is an object keyed by its own 1-based
                                        // index as a string: element 0 holds key "1", element 1
                                        // holds key "2".
                                        String url = sticker.getJSONObject(i).getString(i + 1 + "");
                                        // The pack name is the URL's last segment without its
                                        // extension. Example: a URL ending in /packs/animals.zip
                                        // gives animals.
                                        String name = url.substring(url.lastIndexOf("/") + 1,
                                                url.lastIndexOf("."));
                                        stickerNames.add(name);
                                        stickerUrls.add(url);
                                    }
                                    JSONArray stickerFree = jsonArray.getJSONArray("sticker_free");
                                    for (int i = 0; i < stickerFree.length(); i++) {
                                        String path = stickerFree.getJSONObject(i).getString(i + 1 + "");
                                        freeStickerPaths.add(path);
                                    }
                                    // Four local directories always follow the configured free
                                    // paths.
                                    freeStickerPaths.add(getContext().getFilesDir().getAbsolutePath());
                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                    loadStickerPage(currentPageIndex);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            OkGo.get(configUrl).execute(
                                    new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            try {
                                                // The fetch time is recorded on each successful
                                                // response, before the body is written or parsed.
                                                PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                        .edit().putLong("read_config_time",
                                                        System.currentTimeMillis()).apply();
                                            } catch (Exception ignore) {
                                            }
                                            if (response.body() != null) {
                                                try {
                                                    // The raw body is cached first, then parsed in the
                                                    // same way as the cached config above.
                                                    FileTextUtils.writeText(configFilePath, response.body().toString());
                                                    stickerNames.clear();
                                                    stickerUrls.clear();
                                                    freeStickerPaths.clear();
                                                    JSONObject jsonArray = new JSONObject(response.body());
                                                    JSONArray sticker = jsonArray.getJSONArray("sticker");
                                                    for (int i = 0; i < sticker.length(); i++) {
                                                        String url = sticker.getJSONObject(i).getString(i + 1 + "");
                                                        String name = url.substring(url.lastIndexOf("/") + 1,
                                                                url.lastIndexOf("."));
                                                        stickerNames.add(name);
                                                        stickerUrls.add(url);
                                                    }
                                                    JSONArray stickerFree = jsonArray.getJSONArray("sticker_free");
                                                    for (int i = 0; i < stickerFree.length(); i++) {
                                                        String path = stickerFree.getJSONObject(i).getString(i + 1 + "");
                                                        freeStickerPaths.add(path);
                                                    }
                                                    freeStickerPaths.add(getContext().getFilesDir().getAbsolutePath());
                                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                                                    freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                                    loadStickerPage(currentPageIndex);
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }).start();
            }
        } catch (Exception ignore) {
        }

        // The receiver is registered here and unregistered in onDestroy; the two must stay paired.
        IntentFilter stickerFilter = new IntentFilter();
        stickerFilter.addAction("click_sticker_store_item");
        stickerFilter.addAction("update_sticker_tab");
        // From Android O the receiver is registered with a flags argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(stickerReceiver, stickerFilter,
                    4);
        } else {
            getActivity().registerReceiver(stickerReceiver, stickerFilter);
        }
    }

    /**
     * Reuses the view built earlier while rootView is set. It is inflated without a parent, so no
     * layout params from the container apply at inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.stickerFragmentLayout, null);
        }
        return rootView;
    }

    /**
     * Resets the static firstLoad flag, unregisters the receiver registered in onCreate, and asks
     * OkGo to cancel all its requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        firstLoad = true;
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(stickerReceiver);
        OkGo.getInstance().cancelAll();
        storeItemSelected = false;
    }

    /**
     * Drops the view, adapter and pager references when the view is destroyed; showStickerPanel
     * creates them again. tabPages, loadingView and stickerCanvasView are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (tabContainer != null) { 
            tabContainer = null;
        }
        if (stickerTabAdapter != null) { 
            stickerTabAdapter = null;
        }
        if (stickerGridAdapter != null) { 
            stickerGridAdapter = null;
        }
        if (tabRecyclerView != null) { 
            tabRecyclerView = null;
        }
        if (stickerViewPager != null) { 
            stickerViewPager = null;
        }
        if (tabLayoutManager != null) { 
            tabLayoutManager = null;
        }
    }

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Gallery image path kept by onActivityResult; onResume uses it when no saved cutout file
     * exists and clears it afterwards.
     */
    private String pendingCutoutPath;
    /**
     * Set by showStickerPanel when it requests a tab rebuild; the receiver then opens page 1 and
     * clears it.
     */
    private boolean pendingFirstTab;

    /**
     * Acts only when the is_exit_cutout_activity preference is set, and clears it afterwards. It
     * prefers the cutout file at SaveCutoutTask.savePath and falls back to pendingCutoutPath. The
     * chosen path is appended to recentStickerPaths after the rows of sticker_table, the grid is
     * rebuilt with an empty first entry followed by the paths newest first, and that path is added
     * to the canvas.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean isExitCutout = preferences.getBoolean("is_exit_cutout_activity", false);
            if (isExitCutout) {
                String cutoutPath = SaveCutoutTask.savePath;
                if (FileUtil.isFileExists(cutoutPath)) {
                    SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
                    Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
                    // Rows are read in query order, and rows with a null path are skipped.
                    if (cursor != null && cursor.getCount() > 0) {
                        recentStickerPaths.clear();
                        while (cursor.moveToNext()) {
                            String stickerPath = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
                            if (stickerPath != null) recentStickerPaths.add(stickerPath);
                        }
                        recentStickerPaths.add(cutoutPath);
                    } else {
                        recentStickerPaths.clear();
                        recentStickerPaths.add(cutoutPath);
                    }
                    cursor.close();
                    for (String path : recentStickerPaths) {
                        ContentValues values = new ContentValues();
                        values.put("sticker_path_name", path);
                        db.insert("sticker_table", null, values);
                    }
                    // Example: table rows a, b and cutout c give recentStickerPaths [a, b, c] and
                    // grid paths ["", c, b, a]; position 1 selects c.
                    ArrayList<String> toLoadPaths = new ArrayList<>();
                    toLoadPaths.addAll(recentStickerPaths);
                    Collections.reverse(toLoadPaths);
                    stickerGridAdapter.paths.clear();
                    stickerGridAdapter.paths.add("");
                    for (String path : toLoadPaths) {
                        stickerGridAdapter.paths.add(path);
                    }
                    stickerGridAdapter.setSelectedPosition(1);
                    stickerGridAdapter.notifyDataSetChanged();
                    tabContainer.setVisibility(View.GONE);
                    pickOrAddSticker(cutoutPath, false);
                    // The cutout is also saved to the media store, and savePath is cleared so a
                    // later resume does not add it again.
                    MediaStoreHelper.saveImageAndScan(getActivity(), cutoutPath);
                    SaveCutoutTask.savePath = null;
                } else if (pendingCutoutPath != null) {
                    SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
                    Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        recentStickerPaths.clear();
                        while (cursor.moveToNext()) {
                            String stickerPath = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
                            if (stickerPath != null) recentStickerPaths.add(stickerPath);
                        }
                        recentStickerPaths.add(pendingCutoutPath);
                    } else {
                        recentStickerPaths.clear();
                        recentStickerPaths.add(pendingCutoutPath);
                    }
                    cursor.close();
                    for (String path : recentStickerPaths) {
                        ContentValues values = new ContentValues();
                        values.put("sticker_path_name", path);
                        db.insert("sticker_table", null, values);
                    }
                    ArrayList<String> toLoadPaths = new ArrayList<>();
                    toLoadPaths.addAll(recentStickerPaths);
                    Collections.reverse(toLoadPaths);
                    stickerGridAdapter.paths.clear();
                    stickerGridAdapter.paths.add("");
                    for (String path : toLoadPaths) {
                        stickerGridAdapter.paths.add(path);
                    }
                    stickerGridAdapter.setSelectedPosition(1);
                    stickerGridAdapter.notifyDataSetChanged();
                    tabContainer.setVisibility(View.GONE);
                    pickOrAddSticker(pendingCutoutPath, false);
                    pendingCutoutPath = null;
                }
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("is_exit_cutout_activity", false).apply();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Serves the prebuilt views in tabPages by index and removes them from the container when the
     * pager discards them; each view is its own key, hence the identity check in isViewFromObject.
     */
    public class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return tabPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A position outside tabPages returns null instead of throwing.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                View view = tabPages.get(position);
                container.addView(view);
                return view;
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView((View) object);
            } catch (Exception ignore) {
            }
        }
    }
}
