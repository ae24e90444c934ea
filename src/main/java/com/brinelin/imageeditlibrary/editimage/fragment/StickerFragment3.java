/*
 * Drives the sticker panel of the image editor. onCreate reads a per-channel JSON config, reusing
 * the cached copy for 15 days, and a recursive chain downloads and unzips each listed sticker
 * group, appending its files to the static stickerFiles. onActivityCreated builds two pager pages,
 * each a RelativeLayout holding a RecyclerView and then an ImageView. initStickerPanel needs that
 * step and setEditActivity first, and it wires the pager, the tab strip and one shared
 * StickerAdapter3; restoreEditPanel undoes its changes to the host. A receiver handles store picks
 * and rebuilds the pages from sticker_tab.txt, and onResume stores and places the result of the
 * cutout page.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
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
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter3;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerDatabase;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerTabAdapter;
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
 * State is split between instance fields, which follow the fragment's view lifecycle, and static
 * fields that outlive any one instance: stickerFiles, savedStickers and isFirstLoad are read and
 * written by whichever instance is alive.
 */
public class StickerFragment3 extends BaseFragment {

    public Context getHostContext() {
        return getContext();
    }

    public Context getFallbackContext() {
        return getActivity();
    }

    public static final String TAG = StickerFragment3.class.getName();
    /**
     * Static and shared by every instance. It is rebuilt from sticker_table each time onResume handles a
     * return from the cutout page, with the newest path appended last.
     */
    public static ArrayList<String> savedStickers = new ArrayList<>();
    /**
     * Computed once when the class loads. It is the gap passed to every page's
     * GridSpacingDecoration, whose span of 5 matches the 5-column staggered grids attached to the
     * pages later.
     */
    public static final int stickerSpacing = DensityUtil.dp2px(8.0F);
    /**
     * Static. When false, the pages built in onActivityCreated get neither the top/centre rules nor the spacing
     * decoration. onDestroy sets it back to true so the next instance applies them again.
     */
    public static boolean isFirstLoad = true;
    /**
     * Static and shared. The download chain appends to it on the UI thread, where it is also
     * read. onCreate clears it before the chain starts. When isPickedSticker is true, index 0
     * holds the sticker last picked in the store.
     */
    public static ArrayList<String> stickerFiles = new ArrayList<>();

    /**
     * Inflated once in onCreateView and returned again while it is non-null. onDestroyView sets it
     * to null so the next view creation inflates afresh. initStickerPanel looks up the pager and
     * the tab strip inside it.
     */
    private View rootView;
    /**
     * Its bottom margin is set to half of 70 dp in onActivityCreated. selectStickerTab and
     * onResume set it to GONE in every branch.
     */
    public LinearLayout bottomLayout;
    /**
     * Host screen, assigned only through setEditActivity. initStickerPanel, restoreEditPanel and
     * addSticker dereference it. Its stickerMode field gates the page switch in selectStickerTab.
     */
    private EditImageActivity editActivity;
    public StickerTabAdapter stickerTabAdapter;
    /**
     * A single adapter shared by every page: each page selection attaches it to that page's
     * RecyclerView. onResume and the receiver write its paths and selection directly, so every
     * page shows the same data set.
     */
    private StickerAdapter3 stickerAdapter3;
    /**
     * The horizontal tab strip, not a page grid. The page-selection listeners scroll it to the
     * page index, so tab position i follows page position i.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager tabLayoutManager;
    /**
     * Found in initStickerPanel and set to null in onDestroyView. The download chain checks it for
     * null before refreshing page 1, while the receiver uses it without a check.
     */
    private ViewPager viewPager;
    /**
     * Copied from the host in initStickerPanel. While it is null, addSticker skips the decode
     * entirely.
     */
    private StickerView stickerView;
    private ImageView stickerStoreIcon;
    /**
     * Spinner. initStickerPanel starts it when fewer than 20 sticker files are known, and the
     * download chain stops it once the count passes 20.
     */
    private RotateLoading loading;
    private TextView loadingText;  // loading hint
    /**
     * Backs StickerPageAdapter. Every listener relies on this layout: each page is a
     * RelativeLayout whose child 0 is the grid RecyclerView and whose child 1 is the ImageView.
     * onActivityCreated and the update_sticker_tab handler build these pages.
     */
    private ArrayList<RelativeLayout> pageViews = new ArrayList<>();
    private PaintFlagsDrawFilter pfd;
    private Paint paint;
    /**
     * Created by initStickerPanel with RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888. A 500x500 asset therefore decodes to 500,000 bytes rather than 1,000,000. Only
     * the asset branch of decodeStickerBitmap reads it.
     */
    private BitmapFactory.Options opts;
    /**
     * Set by onActivityResult once a gallery pick passes the size check. onResume clears it after
     * it has been added to the recent list and the canvas.
     */
    private String lastSelectedImagePath;
    /**
     * Root of the unzipped sticker groups under the app's external files directory.
     * downloadStickerGroup treats an existing subfolder named by stickerNames as a group that is
     * already downloaded.
     */
    private String stickerDir;
    /**
     * Chosen in onCreate by the first matching channel check, and both stay null when no check
     * matches. configPath is the local copy of the config, and the read_config_time preference
     * tracks its age.
     */
    private String configUrl;
    private String configPath;
    /**
     * Parallel lists filled from the config's sticker array: index i of each holds a group's URL
     * and the folder name cut from it. For that reason both are cleared and filled together.
     */
    private ArrayList<String> stickerUrls = new ArrayList<>();
    private ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Group the chain is handling. It starts at 0 for each instance and is only ever incremented,
     * so one instance walks the group list once.
     */
    private int currentDownloadIndex = 0;
    /**
     * True once a store sticker has been put at index 0 of stickerFiles. The next pick removes
     * that entry first, so only the latest pick leads the list. onDestroy resets it.
     */
    private boolean isPickedSticker = false;
    /**
     * Set by initStickerPanel just before it sends update_sticker_tab. The handler consumes it to
     * open page 1 instead of the last page.
     */
    private boolean openFirstPageOnRebuild;

    /**
     * Pager adapter over the prebuilt pageViews. It creates no views of its own and reads the list
     * on every call, so the rebuild in the receiver swaps in a fresh adapter after it replaces the
     * list.
     */
    public class StickerPageAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // An index outside pageViews, or a view that still has a parent (which makes
                // addView throw IllegalStateException), ends in the catch and returns null.
                RelativeLayout pageView = pageViews.get(position);
                container.addView(pageView);
                return pageView;
            } catch (Exception e) {
                return null;
            }
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Only detaches the view. The page stays in pageViews and is added back when the
                // pager instantiates that position again.
                container.removeView((View) object);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Must be called before initStickerPanel or addSticker, since those dereference the host
     * without a null check.
     */
    public void setEditActivity(EditImageActivity activity) {
        this.editActivity = activity;
    }

    /**
     * Returns a bare instance with no arguments; the host has to follow with setEditActivity.
     */
    public static StickerFragment3 newInstance() {
        StickerFragment3 fragment = new StickerFragment3();
        return fragment;
    }

    /**
     * getActivity() must be non-null here. Config selection and the download chain run inside one
     * try whose failures are swallowed, and the receiver registration after it runs even when that
     * try fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update_sticker_tab handler builds this same path inline, and the two must agree for
        // the tab folders to be found.
        stickerDir = String.valueOf(getActivity().getExternalFilesDir(null)) + File.separator + "PhotoEditor" + File.separator + "Sticker";

        try {
            // Each channel check picks a config URL and a matching local file name. The chain
            // stops at the first match, and several channels share one config.
            if (ChannelChecker.isPhotoEditorChannel(getActivity().getPackageName())) {
                configUrl = "https://res-one.example/photoeditor_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "photoeditor_res_cfg.txt";
            } else if (ChannelChecker.isOs13Channel(getActivity().getPackageName())) {
                configUrl = "https://res-one.example/os13_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "os13_res_cfg.txt";

            } else if (ChannelChecker.isS20StyleChannel(getActivity().getPackageName())) {
                configUrl = "https://res-one.example/cool_s20_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "cool_s20_res_cfg.txt";

            } else if (ChannelChecker.isMiStyleChannel(getActivity().getPackageName())) {
                configUrl = "https://res-one.example/cool_mi_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "cool_mi_res_cfg.txt";

            } else if (ChannelChecker.isS2Channel(getActivity().getPackageName())) {
                configUrl = "https://res-two.example/s2_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s2_res_cfg.txt";

            } else if (ChannelChecker.isMixChannel(getActivity().getPackageName())) {
                configUrl = "https://res-two.example/mix_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "mix_res_cfg.txt";

            } else if (ChannelChecker.isS10Channel(getActivity().getPackageName())) {
                configUrl = "https://res-three.example/s10_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s10_res_cfg.txt";

            } else if (ChannelChecker.isS20Channel(getActivity().getPackageName())) {
                configUrl = "https://res-three.example/s20_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s20_res_cfg.txt";

            } else if (ChannelChecker.isOs14Channel(getActivity().getPackageName())) {
                configUrl = "https://res-four.example/os14_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "os14_res_cfg.txt";

            } else if (ChannelChecker.isS10SecondChannel(getActivity().getPackageName())) {
                configUrl = "https://res-three.example/s10_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s10_res_cfg.txt";

            } else if (ChannelChecker.isS10ThirdChannel(getActivity().getPackageName())) {
                configUrl = "https://res-three.example/s10_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s10_res_cfg.txt";

            } else if (ChannelChecker.isS2SecondChannel(getActivity().getPackageName())) {
                configUrl = "https://res-two.example/s2_res_cfg.txt";
                configPath = getActivity().getExternalFilesDir(null) + File.separator + "s2_res_cfg.txt";

            }
            // stickerFiles is static, so it is cleared before any thread starts. Without this, a
            // new instance would append onto the files listed by an earlier one.
            stickerFiles.clear();


            // Without network nothing is read, not even the cached config. stickerFiles then stays
            // empty for this instance and the spinner started in initStickerPanel keeps running.
            if (BitmapLoader.isNetworkAvailable(getActivity())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        // The cached config is reused only if the file exists and was fetched less
                        // than 1,296,000 seconds ago. Fetched 10 days ago gives 864,000 seconds,
                        // so the cache is read; after 16 days, 1,382,400 seconds forces a fetch. A
                        // missing preference reads as 0, which makes the age huge and also forces
                        // a fetch.
                        if (FileUtil.isFileExists(configPath) && (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getLong("read_config_time", 0L)) / 1000L < 1296000L /*15 days*/) {
                            String configJson = FileTextUtils.readText(configPath);
                            if (configJson != null) {
                                try {

                                    // Clearing all three lists first keeps stickerNames aligned
                                    // with stickerUrls and drops directories left from a previous
                                    // parse.
                                    stickerNames.clear();
                                    stickerUrls.clear();
                                    freeStickerDirs.clear();

                                    JSONObject jsonObj = new JSONObject(configJson);
                                    // Element i of the sticker array must be an object keyed by
                                    // the 1-based index as a string, so element 0 holds key 1. A
                                    // missing key throws, and the catch abandons the whole parse
                                    // before any download starts.
                                    JSONArray stickerItem = jsonObj.getJSONArray("sticker");
                                    for (int i0 = 0; i0 < stickerItem.length(); i0++) {
                                        JSONObject temp = stickerItem.getJSONObject(i0);
                                        String url = temp.getString(String.valueOf(i0 + 1));
                                        // The folder name is the text between the last slash and
                                        // the last dot, so a URL ending in /cats.zip gives cats. A
                                        // URL with no dot after its last slash throws here and
                                        // ends the parse.
                                        String folderName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                                        stickerNames.add(folderName);
                                        stickerUrls.add(url);
                                    }

                                    // sticker_free uses the same 1-based keys, and its entries are
                                    // stored exactly as given.
                                    JSONArray stickerItemFree = jsonObj.getJSONArray("sticker_free");
                                    for (int i0 = 0; i0 < stickerItemFree.length(); i0++) {
                                        JSONObject temp = stickerItemFree.getJSONObject(i0);
                                        String dir = temp.getString(String.valueOf(i0 + 1));
                                        freeStickerDirs.add(dir);
                                    }
                                    // Four fixed directories follow the configured ones, in this
                                    // order: the app files directory, then the public DCIM,
                                    // Pictures and Downloads directories.
                                    freeStickerDirs.add(getContext().getFilesDir().getAbsolutePath());
                                    freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                                    freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                                    freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                    // Starts the chain on this worker thread. For groups already
                                    // on disk, the recursion goes on in this same thread.
                                    downloadStickerGroup(currentDownloadIndex);
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            // Fetches the config when there is no cached copy or the copy is 15
                            // days old or more.
                            OkGo.get(configUrl).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        // The fetch time is stored even when the body later turns
                                        // out null or unparsable, so a bad response still defers
                                        // the next fetch for 15 days.
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                        long currentTime = System.currentTimeMillis();
                                        prefs.edit().putLong("read_config_time", currentTime).apply();
                                    } catch (Exception e) {

                                    }
                                    if (response.body() != null) {
                                        try {
                                            // The raw body is written to configPath before
                                            // parsing, so the next launch within 15 days reads the
                                            // same text from disk.
                                            FileTextUtils.writeText(configPath, response.body());
                                            stickerNames.clear();
                                            stickerUrls.clear();
                                            freeStickerDirs.clear();

                                            JSONObject jsonObj = new JSONObject(response.body());
                                            JSONArray stickerItem = jsonObj.getJSONArray("sticker");
                                            for (int i0 = 0; i0 < stickerItem.length(); i0++) {
                                                JSONObject temp = stickerItem.getJSONObject(i0);
                                                String url = temp.getString(String.valueOf(i0 + 1));
                                                String folderName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                                                stickerNames.add(folderName);
                                                stickerUrls.add(url);
                                            }

                                            JSONArray stickerItemFree = jsonObj.getJSONArray("sticker_free");
                                            for (int i0 = 0; i0 < stickerItemFree.length(); i0++) {
                                                JSONObject temp = stickerItemFree.getJSONObject(i0);
                                                String dir = temp.getString(String.valueOf(i0 + 1));
                                                freeStickerDirs.add(dir);
                                            }
                                            freeStickerDirs.add(getContext().getFilesDir().getAbsolutePath());
                                            freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                                            freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                                            freeStickerDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                            // Starts the same chain from the fetched text,
                                            // beginning at currentDownloadIndex.
                                            downloadStickerGroup(currentDownloadIndex);
                                        } catch (Exception e) {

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


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("click_sticker_store_item");
        intentFilter.addAction("update_sticker_tab");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(stickerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(stickerReceiver, intentFilter);
        }

    }

    /**
     * Handles the group at finalCurrentDownloadIndex, then recurses while currentDownloadIndex is
     * below stickerUrls.size() - 1. A folder already on disk is listed at once. Otherwise its zip
     * is fetched into temp, unzipped into stickerDir and listed in onSuccess. With three groups
     * and group 0 on disk: group 0 is listed and the index becomes 1, group 1 downloads, its
     * onSuccess moves the index to 2, and there the bound stops the chain. An empty URL or a
     * failed download ends the chain at that group.
     */
    private void downloadStickerGroup(int finalCurrentDownloadIndex) {
        String stickerDirPath = stickerDir + File.separator + stickerNames.get(finalCurrentDownloadIndex);
        if (FileUtil.isFileExists(stickerDirPath)) {
            // Files are ordered by String.compareTo on their names, so 10.png sorts before 2.png.
            List<File> stickerSubFiles = FileUtil.listSortedFiles(stickerDirPath, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            // The additions and the page refresh are posted to the UI thread, while the listing
            // above and the recursion below stay on the caller's thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (File f : stickerSubFiles) {
                        stickerFiles.add(f.getAbsolutePath());
                    }
                    // Only page 1 is refreshed, and only while it is the current page, because
                    // stickerAdapter3 is shared by every page.
                    if (viewPager != null && viewPager.getCurrentItem() == 1 && stickerAdapter3 != null) {
                        stickerAdapter3.setStickerPaths(stickerFiles);
                        stickerAdapter3.notifyDataSetChanged();
                    }
                    // The threshold here is more than 20, while initStickerPanel stops the spinner
                    // at 20 or more. At exactly 20 files this step leaves the spinner as it is.
                    if (stickerFiles.size() > 20) {
                        if (loading != null)
                            loading.stop();
                    }
                }
            });


            // The bound uses the field, not the parameter, and the pre-increment hands the next
            // call the new index. With three groups at index 2, the test 2 < 2 fails and the chain
            // ends.
            if (currentDownloadIndex < stickerUrls.size() - 1)
                downloadStickerGroup(++currentDownloadIndex);
        } else {
            String url = stickerUrls.get(finalCurrentDownloadIndex);
            if (!TextUtils.isEmpty(url)) {
                // FileCallback saves the zip as <external files>/temp/<folder name>.zip before
                // onSuccess runs.
                OkGo.get(url)
                        .execute(new FileCallback(getActivity().getExternalFilesDir(null).getAbsolutePath() +
                                File.separator + "temp", stickerNames.get(finalCurrentDownloadIndex) + ".zip") {

                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                // On the error path the chain does not advance, so no group after
                                // this one is fetched by this instance.
                                OkGo.getInstance().cancelTag(finalCurrentDownloadIndex);

                                // Deletes whatever part of the zip was written, so it does not
                                // stay in temp.
                                File file = response.body();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void downloadProgress(Progress progress) {
                                super.downloadProgress(progress);
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                // The listing below reads this folder, so the zip has to unpack
                                // into a top-level folder named like the zip for its files to
                                // appear.
                                String localPath = stickerDir + File.separator
                                        + stickerNames.get(finalCurrentDownloadIndex);
                                try {
                                    // The zip is deleted only after extraction returns. If
                                    // extraction throws, the catch skips the delete and the zip
                                    // stays in temp.
                                    ZipExtractor.extractAll(response.body().getAbsolutePath(), stickerDir);
                                    File file = response.body();
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    List<File> stickerSubFiles = FileUtil.listSortedFiles(localPath, new Comparator<File>() {
                                        @Override
                                        public int compare(File o1, File o2) {
                                            return o1.getName().compareTo(o2.getName());
                                        }
                                    });
                                    // Here the files are added before the post, whereas the
                                    // on-disk branch adds them inside the posted runnable.
                                    for (File f : stickerSubFiles) {
                                        stickerFiles.add(f.getAbsolutePath());
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (viewPager != null && viewPager.getCurrentItem() == 1 && stickerAdapter3 != null) {
                                                stickerAdapter3.setStickerPaths(stickerFiles);
                                                stickerAdapter3.notifyDataSetChanged();
                                            }
                                            if (stickerFiles.size() > 20) {
                                                if (loading != null)
                                                    loading.stop();
                                            }
                                        }
                                    });

                                } catch (Exception e) {

                                }
                                // Advances after this group, also when its unzip or listing
                                // failed.
                                if (getActivity() != null && currentDownloadIndex < stickerUrls.size() - 1) {
                                    ++currentDownloadIndex;
                                    downloadStickerGroup(currentDownloadIndex);
                                }

                            }
                        });
            }
        }
    }

    /**
     * When the adapter reports cache-only, the path names an asset opened through the AssetManager
     * and decoded with opts. Otherwise BitmapLoader decodes it. Any exception or OutOfMemoryError,
     * including one caused by a null stickerAdapter3, yields null, and addSticker then adds
     * nothing.
     */
    private Bitmap decodeStickerBitmap(String path) {
        Bitmap bitmap = null;
        try {
            if (stickerAdapter3.isCacheOnly()) {
                InputStream stream = getResources().getAssets().open(path);
                try {
                    bitmap = BitmapFactory.decodeStream(stream, null, opts);
                } finally {
                    // Closed in finally, so the stream is released even when decoding throws.
                    stream.close();
                }
            } else {
                bitmap = BitmapLoader.decodeBitmap(getActivity(), path);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return bitmap;
    }


    /**
     * The root view is inflated with a null parent, so layout attributes meant for a parent are
     * not applied at inflation. One channel gets an alternate layout. While rootView is set, the
     * same view is returned without inflating.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            if (ChannelChecker.isMiStyleChannel(getActivity().getPackageName())) {
                rootView = inflater.inflate(EditResourceIds.fragment_sticker_alt, null);
            } else {
                rootView = inflater.inflate(EditResourceIds.fragment_sticker, null);

            }
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        try {
            // Any failure or OutOfMemoryError while building the pages leads to restoreEditPanel
            // and the error toast in the catch.
            super.onActivityCreated(savedInstanceState);
            loading = rootView.findViewById(ViewIds.rotate_loading);
            loadingText = rootView.findViewById(ViewIds.loading_text);  // loading hint
            bottomLayout = rootView.findViewById(ViewIds.bottom_layout);

            // Get the LayoutParams of the bottom layout
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            // Half of 70 dp. At density 3, dp2px(70) is 210 px and the margin is 105 px. Integer
            // division drops a half pixel, so at density 1.5 the 105 px becomes 52.
            layoutParams.bottomMargin = DensityUtil.dp2px(70.0F) / 2;
            bottomLayout.setLayoutParams(layoutParams);
            // The pager starts with two pages: initStickerPanel attaches the adapter to page 0
            // first, and selectStickerTab then opens page 1. More pages come only from the
            // update_sticker_tab rebuild.
            int pageCount = 2;
            stickerStoreIcon = rootView.findViewById(ViewIds.sticker_store);

            for (int i = 0; i < pageCount; i++) {
                // 创建一个 RelativeLayout，充满整个视图
                RelativeLayout pageLayout = new RelativeLayout(getActivity());
                pageLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // These plain ViewGroup.LayoutParams are converted to RelativeLayout.LayoutParams
                // when the view is added to the RelativeLayout, and the casts below depend on that
                // conversion.
                RecyclerView recyclerView = new RecyclerView(getActivity());
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)) ;
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setHorizontalScrollBarEnabled(false);  // 禁用水平滚动条

                // Child 1 of every page. On both pages built here it starts hidden, with no image
                // set.
                ImageView emptyView = new ImageView(getActivity());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                emptyView.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F));
                emptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                emptyView.setBackgroundResource(ColorRes.page_background);

                if (i == 0) {
                    emptyView.setImageResource(0);
                    emptyView.setVisibility(View.GONE);
                } else if (i == 1) {
                    emptyView.setImageResource(0);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setImageResource(0);
                }
                // The order of these two calls fixes the child indices: the listeners read child 0
                // as the grid and child 1 as the ImageView.
                pageLayout.addView(recyclerView);
                pageLayout.addView(emptyView);

                pageViews.add(pageLayout);
            }

            // Runs only for the first instance since onDestroy. Later instances get pages without these
            // rules or the spacing decoration.
            if (isFirstLoad) {
                // The flag is cleared before the loop, so a failure inside the loop still leaves
                // it false until onDestroy.
                isFirstLoad = false;

                for (int i = 0; i < pageCount; i++) {
                    if (i == 0) {
                        RecyclerView recyclerView = (RecyclerView) pageViews.get(i).getChildAt(0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        recyclerView.setLayoutParams(params);
                    }

                    // Each grid is pinned to the top of its page and centred horizontally; page 0
                    // has already received the same two rules just above.
                    RecyclerView recyclerView = (RecyclerView) pageViews.get(i).getChildAt(0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    // 将 RecyclerView 置于 RelativeLayout 的顶部，水平居中
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    recyclerView.setLayoutParams(params);

                    // One decoration per grid is added here, with 5 spans and the shared spacing,
                    // to match the 5-column layout managers attached on selection.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(5, stickerSpacing, false));
                }
            }

            // set different store logo for each channel
            if (ChannelChecker.isPhotoEditorChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_p);
            } else if (ChannelChecker.isOs13Channel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_os13);
            } else if (ChannelChecker.isS20StyleChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_face);
            } else if (ChannelChecker.isMiStyleChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_mi);
            } else if (ChannelChecker.isS2Channel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_blue);
            } else if (ChannelChecker.isMixChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_n);
            } else if (ChannelChecker.isS10Channel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_s10);
            } else if (ChannelChecker.isS20Channel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_s20);
            } else if (ChannelChecker.isOs14Channel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_os14);
            } else if (ChannelChecker.isS10SecondChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_s10);
            } else if (ChannelChecker.isS10ThirdChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_s10);
            } else if (ChannelChecker.isS2SecondChannel(getActivity().getPackageName())) {
                stickerStoreIcon.setImageResource(DrawableIds.sticker_store_blue);
            }
            // The icon was chosen above by the same first-match channel chain used for the config;
            // with no match, the layout's own image stays. Opening the store does not return a
            // result, and this fragment learns of a pick only through a click_sticker_store_item
            // broadcast.
            stickerStoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StickerStoreActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimRes.store_enter, AnimRes.store_exit);
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            try {
                // The toast sits in the same try, so if restoreEditPanel throws, the toast is
                // skipped as well.
                restoreEditPanel();
                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.error_tip), Toast.LENGTH_SHORT).show();
            } catch (Exception f) {

            }

        }
    }

    /**
     * fromGallery opens the image picker with request code 272, which onActivityResult checks. Otherwise the
     * path is decoded on a worker thread and the sticker is added on the main thread. The eraser
     * view is shown right away, before the asynchronous add finishes. It is shown even when
     * stickerView is null and nothing is added.
     */
    public void addSticker(String path, boolean fromGallery) {
        // Any exception, such as a null host, ends the method quietly with nothing added.
        try {
            if (fromGallery) {
                startActivityForResult(new Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 272);
                // The picker slides in with the enter animation; 0 means the screen being left
                // gets no exit animation.
                getActivity().overridePendingTransition(AnimRes.activity_enter, 0);
            } else {
                if (stickerView != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap source = decodeStickerBitmap(path);
                            // A failed decode adds nothing. Otherwise only the width decides
                            // scaling, and the target is square: 150x60 becomes 500x500 and is
                            // stretched, while 250x60 is kept as it is.
                            if (source == null) {
                                return;
                            }
                            // small stickers are scaled up to 500x500
                            Bitmap scaled = source.getWidth() < 200 ? Bitmap.createScaledBitmap(source, 500, 500, true)
                                    : source;
                            // Posted to the main looper because the drawable is attached to
                            // stickerView and that view is changed below.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FilteredImageDrawable drawable = new FilteredImageDrawable();
                                    // The scaled bitmap becomes the drawable's bitmap and a new
                                    // mutable copy becomes its frame, so pixel changes to one do
                                    // not reach the other.
                                    Bitmap copy = scaled.copy(scaled.getConfig(), true);
                                    drawable.setBitmap(scaled);
                                    drawable.setFrame(copy);
                                    drawable.setBorderWidth(0);
                                    drawable.setCornerRadius(0);
                                    // -1 read as an ARGB int is 0xFFFFFFFF, which is opaque white.
                                    drawable.setBorderColor(-1);
                                    drawable.setSolidColor(true);
                                    // The source path is kept as the label, which ties the placed
                                    // sticker back to its file or asset.
                                    drawable.setLabel(path);
                                    drawable.setEnabled(true);
                                    StickerItem sticker = new StickerItem(drawable);
                                    // The new sticker is shown with its handles and border, and
                                    // the sticker view is made visible even if it was hidden.
                                    stickerView.addSticker(sticker, 2);
                                    stickerView.setShowIcons(true);
                                    stickerView.setShowBorder(true);
                                    stickerView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }).start();
                }
                // Read through the host, so a null editActivity throws here and the catch ends the
                // method.
                ImageView eraserView = editActivity.applyButton;
                if (eraserView != null) {
                    eraserView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery pick started by addSticker with request 272 is handled. A cancelled
        // pick or an intent without data does nothing.
        if (requestCode == 272 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                // Queries the MediaStore _data column for a file path. If the cursor has no row,
                // getString throws and the outer catch drops the pick.
                String[] projection = {"_data"};
                // The host's application context is used when editActivity is set, and the
                // fragment's activity otherwise.
                Activity activity = editActivity;
                Cursor cursor;
                if (activity != null) {
                    cursor = activity.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
                } else {
                    cursor = getActivity().getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
                }
                if (cursor != null) {
                    String imagePath;
                    try {
                        cursor.moveToFirst();
                        imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    } finally {
                        // Closed in finally, so the cursor is released even when reading the
                        // column throws.
                        cursor.close();
                    }
                    // A 5 MB file, 5,242,880 bytes, passes the test below. A size of 0 or less, or
                    // of 104,857,600 bytes or more, leads to the Image too large toast instead.
                    long fileLength = FileUtil.getFileSize(imagePath);
                    // only images below 100 MB are accepted
                    if (fileLength > 0L && fileLength < 104857600L) {
                        // Kept so that onResume can add this image as a sticker when the cutout page
                        // returns without a saved result file.
                        lastSelectedImagePath = imagePath;
                        // Decoding and reading the rotation run on a worker thread; everything
                        // that touches the cutout page is posted back to the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(getActivity(), imagePath);
                                if (bitmap == null) {
                                    return;
                                }
                                // The rotation is only read here and handed to the cutout page;
                                // the bitmap itself is not rotated in this class.
                                int degree = BitmapLoader.readExifRotation(getActivity(), imagePath);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cutout page takes its input from static fields, so
                                        // these are assigned before startActivity. The source and
                                        // preview are each derived from the decoded bitmap.
                                        CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(bitmap);
                                        CutOutEditActivity.previewBitmap = Bitmap.createBitmap(bitmap);
                                        CutOutEditActivity.rotationDegrees = degree;
                                        BitmapLoader.cutoutFlag = false;
                                        Intent intent = new Intent(getActivity(), CutOutEditActivity.class);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(AnimRes.activity_enter, 0);
                                        // Records that the cutout page was opened from here.
                                        // onResume reads a different flag,
                                        // is_exit_cutout_activity, which this class only resets.
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                                .putBoolean("is_enter_from_sticker", true).apply();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        ToastUtils2.makeText(getActivity(), "Image too large", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception | OutOfMemoryError e) {

            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next instance's onActivityCreated apply the page rules and the spacing
        // decoration again.
        isFirstLoad = true;
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(stickerReceiver);
        // cancelAll stops every request held by OkGo's shared instance, including the config fetch
        // and any zip download still running.
        OkGo.getInstance().cancelAll();
        // The next instance starts with stickerFiles cleared in onCreate, so no earlier pick sits
        // at index 0 for this flag to refer to.
        isPickedSticker = false;

    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the next onCreateView inflates a fresh root. pageViews and
        // the static lists are left as they are.
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }

        if (bottomLayout != null) {
            bottomLayout = null;
        }

        if (stickerTabAdapter != null) {
            stickerTabAdapter = null;
        }

        if (stickerAdapter3 != null) {
            stickerAdapter3 = null;
        }

        if (recyclerView != null) {
            recyclerView = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }

        if (tabLayoutManager != null) {
            tabLayoutManager = null;
        }
    }

    /**
     * Registered in onCreate for two in-app actions. Both need initStickerPanel to have run,
     * because viewPager, stickerAdapter3, stickerTabAdapter and the tab strip are used without
     * null checks; a null throws into the surrounding catch and skips the remaining steps.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("click_sticker_store_item")) {
                    try {
                        // go to sticker list
                        viewPager.setCurrentItem(1);

                        // Drops the previous store pick before adding the new one, so at most one
                        // picked path sits at the front. From [a,b], picking p gives [p,a,b]; a
                        // second pick q removes p and gives [q,a,b].
                        if (isPickedSticker) {
                            stickerFiles.remove(0);
                        }

                        // The merged list is built separately and then copied back into the same
                        // static object that the download chain appends to.
                        ArrayList<String> stickerPaths = new ArrayList<>();
                        String storeStickerPath =
                                intent.getStringExtra("sticker_store_item_path");
                        stickerPaths.add(storeStickerPath);
                        for (int k = 0; k < stickerFiles.size(); k++) {
                            stickerPaths.add(stickerFiles.get(k));
                        }
                        stickerFiles.clear();
                        stickerFiles.addAll(stickerPaths);

                        // update sticker list
                        stickerAdapter3.setStickerPaths(stickerFiles);

                        // Marks the new entry at position 0 as selected and places it on the
                        // canvas. isPickedSticker is set only after all of this succeeds.
                        stickerAdapter3.selectedPosition = 0;
                        stickerAdapter3.notifyDataSetChanged();

                        addSticker(storeStickerPath, false);
                        isPickedSticker = true;
                    } catch (Exception e) {

                    }
                } else if (action.equals("update_sticker_tab")) {

                    ArrayList<String> stickerTabFirstFiles = new ArrayList<>();
                    // The tab file lists folder names, each followed by a comma. A missing or
                    // empty file goes to the else branch, which falls back to the two base pages.
                    String tabNames = FileTextUtils.readText(getActivity().getExternalFilesDir(null) + File.separator + "sticker_tab.txt");
                    try {
                        if (!TextUtils.isEmpty(tabNames)) {
                            // The last character is dropped whatever it is, and the rest is split
                            // on commas: cats,dogs, becomes cats,dogs and then the entries cats
                            // and dogs.
                            String[] tabs = tabNames.substring(0, tabNames.length() - 1).split(",");
                            for (int i = 0; i < tabs.length; i++) {
                                stickerTabFirstFiles.add(tabs[i]);
                            }
                            if (stickerTabFirstFiles.size() > 0) {
                                ArrayList<String> stickerTabFirstPathes = new ArrayList<>();

                                for (int j = 0; j < stickerTabFirstFiles.size(); j++) {
                                    // Same folder layout as stickerDir in onCreate, built again
                                    // here from the activity.
                                    String stickerDirPath = String.valueOf(getActivity().getExternalFilesDir(null)) + File.separator + "PhotoEditor" + File.separator + "Sticker" + File.separator + stickerTabFirstFiles.get(j);
                                    List<File> stickerTabFirstFileList = FileUtil.listSortedFiles(stickerDirPath, new Comparator<File>() {
                                        @Override
                                        public int compare(File o1, File o2) {
                                            return o1.getName().compareTo(o2.getName());
                                        }
                                    });
                                    // Each channel takes the file at a fixed position in the
                                    // folder's name-sorted listing as that tab's icon. A folder
                                    // with too few files throws, and the outer catch abandons the
                                    // whole update, leaving the tabs and pages as they were. If no
                                    // channel matches, that folder adds no path.
                                    if (ChannelChecker.isPhotoEditorChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(1).getAbsolutePath());
                                    } else if (ChannelChecker.isOs13Channel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(2).getAbsolutePath());

                                    } else if (ChannelChecker.isS20StyleChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(3).getAbsolutePath());

                                    } else if (ChannelChecker.isMiStyleChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(4).getAbsolutePath());

                                    } else if (ChannelChecker.isS2Channel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(5).getAbsolutePath());

                                    } else if (ChannelChecker.isMixChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(6).getAbsolutePath());

                                    } else if (ChannelChecker.isS10Channel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(7).getAbsolutePath());

                                    } else if (ChannelChecker.isS20Channel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(8).getAbsolutePath());

                                    } else if (ChannelChecker.isOs14Channel(getActivity().getPackageName())) {
                                        // Only this branch has a fallback: when position 9 does
                                        // not exist, the first file is used.
                                        try {
                                            stickerTabFirstPathes.add(stickerTabFirstFileList.get(9).getAbsolutePath());

                                        } catch (Exception e) {
                                            stickerTabFirstPathes.add(stickerTabFirstFileList.get(0).getAbsolutePath());

                                        }

                                    } else if (ChannelChecker.isS10SecondChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(7).getAbsolutePath());

                                    } else if (ChannelChecker.isS10ThirdChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(7).getAbsolutePath());

                                    } else if (ChannelChecker.isS2SecondChannel(getActivity().getPackageName())) {
                                        stickerTabFirstPathes.add(stickerTabFirstFileList.get(5).getAbsolutePath());

                                    }
                                }
                                // Tab icons are set before the pages are rebuilt, one path per
                                // folder that yielded one.
                                stickerTabAdapter.setTabPaths(stickerTabFirstPathes);

                                // Discards the old pages. The new list holds two fixed pages plus
                                // one per folder, so two folders give four pages, numbered 0 to 3.
                                pageViews.clear();
                                for (int i = 0; i < 2 + stickerTabFirstFiles.size(); i++) {
                                    // 创建页面容器，每个页面包含一个 RecyclerView 和空状态视图
                                    RelativeLayout pageLayout = new RelativeLayout(getActivity());
                                    pageLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                    // 创建 RecyclerView
                                    RecyclerView recyclerView = new RecyclerView(getActivity());
                                    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)) ;
                                    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                    recyclerView.setHorizontalScrollBarEnabled(false);  // 禁用水平滚动条

                                    // 空状态视图（图片等）
                                    ImageView emptyView = new ImageView(getActivity());
                                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    emptyView.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F));
                                    emptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    emptyView.setBackgroundResource(ColorRes.page_background);

                                    // All three branches leave the ImageView in the same state,
                                    // with no image and hidden.
                                    if (i == 0) {
                                        emptyView.setImageResource(0);
                                        emptyView.setVisibility(View.GONE);
                                    } else if (i == 1) {
                                        emptyView.setImageResource(0);
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setImageResource(0);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    pageLayout.addView(recyclerView);
                                    pageLayout.addView(emptyView); // 将空状态视图添加到布局中

                                    pageViews.add(pageLayout);
                                }

                                // Unlike onActivityCreated, every rebuilt page gets the rules and the spacing
                                // decoration whatever isFirstLoad holds.
                                for (int i = 0; i < 2 + stickerTabFirstFiles.size(); i++) {
                                    RecyclerView recyclerView = (RecyclerView) pageViews.get(i).getChildAt(0);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    recyclerView.setLayoutParams(params);
                                    recyclerView.addItemDecoration(new GridSpacingDecoration(5, stickerSpacing, false));
                                }


                                // Create and set sticker page adapter
                                StickerPageAdapter pageAdapter = new StickerPageAdapter();
                                // A fresh adapter makes the pager read the new pageViews from
                                // scratch, after the old page views were discarded above.
                                viewPager.setAdapter(pageAdapter);

                                // 添加页面监听器
                                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        try {
                                            // Clicks child 1, then moves the shared
                                            // stickerAdapter3 onto the selected page's grid with a
                                            // fresh 5-column staggered layout manager.
                                            pageViews.get(position).getChildAt(1).performClick();
                                            RecyclerView pageRecyclerView = (RecyclerView) pageViews.get(position).getChildAt(0);
                                            pageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                                            pageRecyclerView.setAdapter(stickerAdapter3);
                                            // 更新标签列表的选中状态
                                            recyclerView.scrollToPosition(position);
                                            // The scroll just above and this call act on the
                                            // tab-strip field recyclerView, because the loop
                                            // locals of that name are out of scope here; tab i
                                            // tracks page i.
                                            stickerTabAdapter.selectTab(position);

                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

                                // 初始化 ViewPager 的当前页面
                                int initialPage = 1 + stickerTabFirstFiles.size();
                                // By default the pager opens the last page, 1 + folders, which is
                                // page 3 for two folders. After initStickerPanel's broadcast it
                                // opens page 1 instead, and the flag is consumed so later rebuilds
                                // go back to the last page.
                                if (openFirstPageOnRebuild) {
                                    openFirstPageOnRebuild = false;
                                    initialPage = 1;
                                }

                                // The steps below repeat the listener's work for initialPage, so
                                // that page is set up even when no onPageSelected is fired, as
                                // happens when the index does not change.
                                viewPager.setCurrentItem(initialPage);
                                pageViews.get(initialPage).getChildAt(1).performClick();
                                // get the RecyclerView in the selected page
                                RecyclerView selectedRecyclerView = (RecyclerView) pageViews.get(initialPage).getChildAt(0);
                                // 设置 RecyclerView 的布局管理器和适配器
                                selectedRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                                selectedRecyclerView.setAdapter(stickerAdapter3);

                                // 更新标签列表的选中状态
                                recyclerView.scrollToPosition(initialPage);
                                stickerTabAdapter.selectTab(initialPage);

                            }
                        } else {
                            // Reached for a missing, unreadable or empty tab file. The tab icons
                            // are cleared and the pager goes back to the two base pages.
                            ArrayList<String> stickerTabFirstPathes = new ArrayList<>();
                            stickerTabAdapter.setTabPaths(stickerTabFirstPathes);

                            pageViews.clear();
                            for (int i = 0; i < 2; i++) {
                                // 创建页面容器，每个页面包含一个 RecyclerView 和空状态视图
                                RelativeLayout pageLayout = new RelativeLayout(getActivity());
                                pageLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                // 创建 RecyclerView
                                RecyclerView recyclerView = new RecyclerView(getActivity());
                                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)) ;
                                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                recyclerView.setHorizontalScrollBarEnabled(false);  // 禁用水平滚动条

                                // 空状态视图（图片等）
                                ImageView emptyView = new ImageView(getActivity());
                                emptyView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                emptyView.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F));
                                emptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                emptyView.setBackgroundResource(ColorRes.page_background);

                                if (i == 0) {
                                    emptyView.setImageResource(0);
                                    emptyView.setVisibility(View.GONE);
                                } else if (i == 1) {
                                    emptyView.setImageResource(0);
                                    emptyView.setVisibility(View.GONE);
                                }
                                pageLayout.addView(recyclerView);
                                pageLayout.addView(emptyView); // 将空状态视图添加到布局中

                                pageViews.add(pageLayout);
                            }

                            for (int i = 0; i < 2; i++) {
                                RecyclerView recyclerView = (RecyclerView) pageViews.get(i).getChildAt(0);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                recyclerView.setLayoutParams(params);
                                recyclerView.addItemDecoration(new GridSpacingDecoration(5, stickerSpacing, false));
                            }


                            // Create and set sticker page adapter
                            StickerPageAdapter pageAdapter = new StickerPageAdapter();
                            viewPager.setAdapter(pageAdapter);

                            // 添加页面监听器
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    try {
                                        pageViews.get(position).getChildAt(1).performClick();
                                        RecyclerView pageRecyclerView = (RecyclerView) pageViews.get(position).getChildAt(0);
                                        pageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                                        pageRecyclerView.setAdapter(stickerAdapter3);

                                        // 更新标签列表的选中状态
                                        recyclerView.scrollToPosition(position);
                                        stickerTabAdapter.selectTab(position);

                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                            // 初始化 ViewPager 的当前页面
                            int initialPage = pageViews.size() - 1;

                            // With two pages, pageViews.size() - 1 opens page 1, the same page
                            // selectStickerTab opens.
                            viewPager.setCurrentItem(initialPage);
                            pageViews.get(initialPage).getChildAt(1).performClick();
                            // 获取指定页面中的 RecyclerView
                            RecyclerView selectedRecyclerView = (RecyclerView) pageViews.get(initialPage).getChildAt(0);
                            // 设置 RecyclerView 的布局管理器和适配器
                            selectedRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                            selectedRecyclerView.setAdapter(stickerAdapter3);

                            // 更新标签列表的选中状态
                            recyclerView.scrollToPosition(initialPage);
                            stickerTabAdapter.selectTab(initialPage);

                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Filled by each config parse: the sticker_free entries in order, then the app files, DCIM,
     * Pictures and Downloads directories. It is cleared at the start of every parse.
     */
    public ArrayList<String> freeStickerDirs = new ArrayList<>();

    /**
     * Needs onActivityCreated to have run first: rootView must be set and pageViews must hold page 0. It sets
     * currentMode to 1, which selectStickerTab checks before switching pages.
     */
    public void initStickerPanel() {
        try {
            editActivity.stickerMode = 1;
            if (editActivity != null) {
                // The decode options, paint and draw filter are recreated on every call.
                opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(true);
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                this.pfd = pfd;

                // set the height of the container for this fragment
                LinearLayout.LayoutParams para;
                // Enlarges the host's pager to 325 dp for the panel, and restoreEditPanel sets it
                // back to 70 dp. The cast requires that pager's parent to be a LinearLayout.
                para = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
                para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                para.height = DensityUtil.dp2px(325.0F);
                editActivity.customViewPager.setLayoutParams(para);

                // set StickerView
                stickerView = editActivity.stickerView;
                // Both the pager and the tab strip are looked up in rootView, so onCreateView must
                // have run first.
                viewPager = (ViewPager) rootView.findViewById(ViewIds.vp_stickers);

                // set sticker tab recycle view
                recyclerView = rootView.findViewById(ViewIds.recycler3_view);
                tabLayoutManager = new LinearLayoutManager(getContext());
                tabLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                recyclerView.setLayoutManager(tabLayoutManager);

                // Both adapters receive this fragment. The sticker adapter also gets the spinner
                // and the hint text found in onActivityCreated, which are null if that lookup
                // failed.
                stickerTabAdapter = new StickerTabAdapter(this);
                recyclerView.setAdapter(stickerTabAdapter);

                // set sticker recycle view
                stickerAdapter3 = new StickerAdapter3(this);
                stickerAdapter3.setLoadingView(loading);
                stickerAdapter3.setHintView(loadingText);  // Set loading hint TextView
                // Page 0 gets the grid layout and adapter now; the other pages get them when they
                // are selected.
                RecyclerView recyclerView0 = (RecyclerView) pageViews.get(0).getChildAt(0);
                recyclerView0.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                recyclerView0.setAdapter(stickerAdapter3);

                // Set offscreen page limit
                viewPager.setOffscreenPageLimit(2);

                // Set initial page to "Recent" page
                viewPager.setCurrentItem(0);
                // Adapter over the two pages built in onActivityCreated. Setting it after the
                // offscreen limit means the first population already keeps up to two pages on each
                // side attached.
                StickerPageAdapter pageAdapter = new StickerPageAdapter();
                viewPager.setAdapter(pageAdapter);

                // 添加页面监听器
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // Same page-selection work as in the receiver's rebuild: click child
                            // 1, attach the shared adapter with a 5-column grid, then sync the tab
                            // strip.
                            pageViews.get(position).getChildAt(1).performClick();
                            RecyclerView pageRecyclerView = (RecyclerView) pageViews.get(position).getChildAt(0);
                            pageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                            pageRecyclerView.setAdapter(stickerAdapter3);

                            // 更新标签列表的选中状态
                            recyclerView.scrollToPosition(position);
                            stickerTabAdapter.selectTab(position);

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                if (getActivity() != null) {
                    try {
                        ToastUtils2.makeText(getActivity(), StringRes.error_tip,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }

            // applyButton is hidden here, and the second try below may show it again when the
            // canvas already holds stickers.
            editActivity.applyButton.setVisibility(View.GONE);
            editActivity.modeBar.setVisibility(View.VISIBLE);

            // initialize to the first tab, which is the "Recent" tab
            if (stickerTabAdapter != null) {
                // Tab 0 is marked as selected in the strip, while the call below opens page 1 with
                // an empty tab path. stickerMode was set to 1 at the top, so the mode gate in
                // selectStickerTab lets the call through.
                stickerTabAdapter.selectedIndex = 0;
                stickerTabAdapter.notifyDataSetChanged();
            }
            selectStickerTab("", 1);


            // A non-empty tab file triggers a rebuild with one page per tab. openFirstPageOnRebuild makes
            // that rebuild land on page 1. setPackage keeps the broadcast inside the app, matching
            // the non-exported receiver.
            if (!TextUtils.isEmpty(FileTextUtils.readText(getActivity().getExternalFilesDir(null) + File.separator + "sticker_tab.txt"))) {
                openFirstPageOnRebuild = true;
                // get the first sticker for each tab
                // send a broadcast
                Intent intent = new Intent("update_sticker_tab");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }

            // The spinner runs while fewer than 20 files are known and stops at 20 or more; the
            // download chain stops it again once the count passes 20.
            if (stickerFiles.size() < 20) {
                if (loading != null)
                    loading.start();
            } else {
                if (loading != null)
                    loading.stop();
            }

        } catch (Exception e) {

        }

        try {

            // A separate try, so a failure in the setup above still lets the overlays be hidden. A
            // null stickerView throws here and skips this whole block.
            if (stickerView.getStickerCount() > 0) {
                editActivity.applyButton.setVisibility(View.VISIBLE);
            }

            // The overlay and tag views are hidden only when they have children, and
            // restoreEditPanel shows them again under the same test.
            if (editActivity.overlayContainer.getChildCount() > 0)
                editActivity.overlayContainer.setVisibility(View.GONE);
            if (editActivity.tagStickerView.getChildCount() > 0)
                editActivity.tagStickerView.setVisibility(View.GONE);

            // clipboardFrameVisible records whether the frame was showing, so restoreEditPanel
            // shows it again only if it was hidden here.
            if (editActivity.clipboardFrameView != null && editActivity.clipboardFrameView.getVisibility() == View.VISIBLE) {
                editActivity.clipboardFrameVisible = true;
                editActivity.clipboardFrameView.setVisibility(View.GONE);
            } else
                editActivity.clipboardFrameVisible = false;

        } catch (Exception e) {

        }


    }


    /**
     * Reverses initStickerPanel on the host. stickerMode goes back to 0, which makes
     * selectStickerTab return before switching pages. The host pager returns to its first item and
     * a 70 dp height, and hidden overlays are shown again. editActivity must be set, because the
     * first lines run outside any try.
     */
    public void restoreEditPanel() {
        editActivity.stickerMode = 0;

        // Item 0 of the host's pager is selected before its height is reduced below.
        editActivity.customViewPager.setCurrentItem(0);
        editActivity.modeBar.setVisibility(View.GONE);

        editActivity.titleText.setText("");

        // Reset sticker tab adapter state
        if (stickerTabAdapter != null) {
            stickerTabAdapter.selectedIndex = 0;
            stickerTabAdapter.notifyDataSetChanged();
        }
        // Reset sticker adapter state
        if (stickerAdapter3 != null) {
            // -1 clears the adapter's selection, as selectStickerTab also does after loading.
            stickerAdapter3.setSelectedPosition(-1);
        }

        editActivity.applyButton.setVisibility(View.GONE);
        try {
            if (editActivity.overlayContainer.getChildCount() > 0)
                editActivity.overlayContainer.setVisibility(View.VISIBLE);
            if (editActivity.tagStickerView.getChildCount() > 0)
                editActivity.tagStickerView.setVisibility(View.VISIBLE);
            // Shown again only when initStickerPanel found the frame visible and hid it.
            if (editActivity.clipboardFrameVisible)
                editActivity.clipboardFrameView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

        LinearLayout.LayoutParams para;
        try {
            para = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
            para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            para.height = DensityUtil.dp2px(70.0F);
            editActivity.customViewPager.setLayoutParams(para);
        } catch (Exception e) {
            para = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
            para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            para.height = DensityUtil.dp2px(70.0F);
            editActivity.customViewPager.setLayoutParams(para);
        }
    }

    /**
     * Switches the pager to index and asks stickerAdapter3 to load tabStickerPath for it. For
     * index 0 it first checks sticker_table: when the table is empty, the sticker_first_tip toast
     * is shown while sticker_first_show is still true, and that preference is then set to false.
     * bottomLayout is hidden on every path.
     */
    public void selectStickerTab(String tabStickerPath, int index) {
        if (index == 0) {
            // Check if the database has data
            SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
            Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);

                SharedPreferences sp0 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The preference defaults to true, so the tip appears on the first visit with an
                // empty table and never again once the flag is written.
                if (sp0.getBoolean("sticker_first_show", true)) {
                    ToastUtils2.makeText(getActivity(), StringRes.sticker_first_tip, Toast.LENGTH_LONG).show();
                    sp0.edit().putBoolean("sticker_first_show", false).apply();
                }
            }
            cursor.close();
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Outside sticker mode the tip logic above has already run, but the pager and adapter are
        // left alone. A null host skips this gate and carries on.
        if (editActivity != null && editActivity.stickerMode != 1) {
            return;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        if (stickerAdapter3 != null) {
            // The selection is cleared after loading, so no sticker is marked in the freshly
            // loaded list.
            stickerAdapter3.loadStickers(tabStickerPath, index);
            stickerAdapter3.setSelectedPosition(-1);
        }
    }

    /**
     * Handles the return from the cutout page, which is signalled by is_exit_cutout_activity. A
     * saved cutout file takes precedence over the raw picked image. Either way the path is
     * appended to the recent list, written to sticker_table, shown first in the adapter and placed
     * on the canvas.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // if it is back from the cutout page, update the recent stickers
            SharedPreferences sp0 = PreferenceManager.getDefaultSharedPreferences(getActivity());


            // The flag is reset at the end only if nothing above threw, for example on a null
            // stickerAdapter3; otherwise the next onResume goes through this block again.
            if (sp0.getBoolean("is_exit_cutout_activity", false)) {

                // SaveCutoutTask.savePath is a static field assigned outside this class. A null
                // path or a missing file falls through to the picked-image case.
                if (FileUtil.isFileExists(SaveCutoutTask.savePath)) {
                    //update database
                    SQLiteDatabase db1 = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
                    Cursor cursor1 = db1.query("sticker_table", null, null, null, null, null, null, null);
                    // savedStickers is rebuilt from the sticker_path_name column of every row,
                    // skipping null values, and the new path is appended last.
                    if (cursor1 != null && cursor1.getCount() > 0) {
                        String columnName = "sticker_path_name";
                        savedStickers.clear();
                        while (cursor1.moveToNext()) {
                            int columnIndex = cursor1.getColumnIndexOrThrow(columnName);
                            String stickerName = cursor1.getString(columnIndex);
                            if (stickerName != null) {
                                savedStickers.add(stickerName);
                            }
                        }
                        savedStickers.add(SaveCutoutTask.savePath);
                    } else {
                        savedStickers.clear();
                        savedStickers.add(SaveCutoutTask.savePath);
                    }
                    cursor1.close();

                    // Inserts one row per entry of savedStickers; with two rows read and one new
                    // path, three inserts run.
                    for (String stickerPath : savedStickers) {
                        ContentValues values = new ContentValues();
                        values.put("sticker_path_name", stickerPath);
                        db1.insert("sticker_table", null, values);
                    }

                    // The adapter list is rebuilt newest first behind an empty entry at position
                    // 0, and position 1, the new path, is selected. Rows a and b plus the new path
                    // c give c, b, a after the reversal, so the paths become the empty entry, then
                    // c, b and a.
                    ArrayList<String> reversedStickers = new ArrayList<>();
                    reversedStickers.addAll(savedStickers);
                    Collections.reverse(reversedStickers);
                    stickerAdapter3.paths.clear();
                    stickerAdapter3.paths.add("");
                    for (String path : reversedStickers) {
                        stickerAdapter3.paths.add(path);
                    }
                    stickerAdapter3.setSelectedPosition(1);
                    stickerAdapter3.notifyDataSetChanged();

                    bottomLayout.setVisibility(View.GONE);
                    // addSticker has already captured the path string, so clearing savePath below
                    // does not affect the pending decode. The gallery scan runs on the same path
                    // before it is cleared.
                    addSticker(SaveCutoutTask.savePath, false);

                    // update gallery
                    MediaStoreHelper.saveImageAndScan(getActivity(), SaveCutoutTask.savePath);

                    // Cleared so the same cutout is not added again on the next onResume.
                    SaveCutoutTask.savePath = null;
                } else if (lastSelectedImagePath != null) {
                    //update database
                    SQLiteDatabase db1 = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
                    // Same steps for the picked image when no cutout file exists, without the
                    // gallery scan.
                    Cursor cursor1 = db1.query("sticker_table", null, null, null, null, null, null, null);
                    if (cursor1 != null && cursor1.getCount() > 0) {
                        String columnName = "sticker_path_name";
                        savedStickers.clear();
                        while (cursor1.moveToNext()) {
                            int columnIndex = cursor1.getColumnIndexOrThrow(columnName);
                            String stickerName = cursor1.getString(columnIndex);
                            if (stickerName != null) {
                                savedStickers.add(stickerName);
                            }
                        }
                        savedStickers.add(lastSelectedImagePath);
                    } else {
                        savedStickers.clear();
                        savedStickers.add(lastSelectedImagePath);
                    }
                    cursor1.close();

                    for (String stickerPath : savedStickers) {
                        ContentValues values = new ContentValues();
                        values.put("sticker_path_name", stickerPath);
                        db1.insert("sticker_table", null, values);
                    }

                    ArrayList<String> reversedStickers = new ArrayList<>();
                    reversedStickers.addAll(savedStickers);
                    Collections.reverse(reversedStickers);
                    stickerAdapter3.paths.clear();
                    stickerAdapter3.paths.add("");
                    for (String path : reversedStickers) {
                        stickerAdapter3.paths.add(path);
                    }
                    stickerAdapter3.setSelectedPosition(1);
                    stickerAdapter3.notifyDataSetChanged();

                    bottomLayout.setVisibility(View.GONE);
                    addSticker(lastSelectedImagePath, false);

                    // Cleared so the same picked image is not added again on the next onResume.
                    lastSelectedImagePath = null;
                }
                // Reset even when neither a cutout file nor a picked path was present, so a return
                // with nothing to add does not come back here.
                sp0.edit().putBoolean("is_exit_cutout_activity", false).apply();
            }
        } catch (Exception e) {

        }

    }

}
