/*
 * Shows a grid of downloadable effect thumbnails and hands the chosen effect's files back to the
 * app by broadcast. A JSON config is read from a cached file, or fetched and its thumbnail list
 * shuffled before caching. parseConfig then fills index-aligned URL and name lists, and
 * loadEffectThumb walks the thumbnail packs one at a time, unzipping each into effect_thumb and
 * appending its images to thumbPaths, which the adapter displays. Lock flags come from the
 * package's free list once the last pack is in or loading ends early. Tapping a thumbnail either
 * broadcasts an already extracted effect or opens a dialog that downloads and unzips it first.
 */
package com.example.effectlibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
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
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectStoreActivity extends AppCompatActivity
{
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EffectAdapter adapter;
    private ImageView backButton;
    /**
     * Thumbnail-pack zip URLs in config order. thumbNames holds, at the same index, each URL's
     * file name without extension, which names that pack's folder under effect_thumb.
     */
    private ArrayList<String> thumbUrls = new ArrayList<>();
    private RotateLoading primaryLoading;
    private String configPath;
    private String configUrl;
    private RotateLoading secondaryLoading;
    private ArrayList<String> thumbNames = new ArrayList<>();
    /**
     * Absolute paths of every extracted thumbnail image, appended pack by pack. This is the
     * adapter's data, and it is cleared only in initViews, not by parseConfig.
     */
    private ArrayList<String> thumbPaths = new ArrayList<>();
    /**
     * Effect resource download URLs from the config's effect_res array, searched by key in
     * selectEffect.
     */
    private ArrayList<String> resUrls = new ArrayList<>();
    /**
     * Name fragments that mark an effect as free: a thumbnail path containing any of them gets no
     * lock.
     */
    private ArrayList<String> freeNames = new ArrayList<>();
    /**
     * Index-aligned with thumbPaths only after computeLockFlags runs. It stays empty until then,
     * which hides every lock icon.
     */
    private ArrayList<Boolean> lockFlags = new ArrayList<>();//假如是true就上锁
    /**
     * Index into thumbUrls of the pack being loaded. It starts at 0 and is only ever incremented,
     * by the chain in loadEffectThumb.
     */
    private int currentIndex = 0;
    /**
     * One options object shared by every Glide load in this activity, configured once in
     * initViews.
     */
    private RequestOptions glideOptions = new RequestOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The package check picks both the layout and the status bar handling. On API 23 and up
        // the bar is tinted near-black; below that the window goes fullscreen instead.
        if (ChannelChecker.isDarkS2Package(getPackageName()))
        {
            setContentView(EditResourceIds.effectStoreDarkLayout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                getWindow().setStatusBarColor(0xFF0B0B0B);
            }
            else
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else
        {
            OrientationHelper.setStatusBarColor(EffectStoreActivity.this, 0xFF000000);
            setContentView(EditResourceIds.effectStoreLayout);
        }
        // initViews must run first, because it binds backButton, which setupClickListeners uses.
        initViews();
        setupClickListeners();
    }

    private void initViews()
    {
        glideOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(DrawableIds.effectPlaceholder);

        backButton = (ImageView) findViewById(ViewIds.back);

        primaryLoading = (RotateLoading) findViewById(ViewIds.primaryLoading);
        secondaryLoading = (RotateLoading) findViewById(ViewIds.secondaryLoading);

        recyclerView = (RecyclerView) findViewById(ViewIds.effectList);
        adapter = new EffectAdapter();
        // Five columns, with items flowing vertically.
        layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Any exception during setup is swallowed, leaving the spinner in whatever state it had
        // reached.
        try
        {
            configUrl = "https://effects.example/effect_cfg.txt";
            // The config is cached in the app's external files directory, next to the
            // effect_thumb, effect_res and temp folders used below.
            configPath = this.getExternalFilesDir(null) + File.separator + "effect_cfg.txt";

            primaryLoading.setVisibility(View.VISIBLE);
            primaryLoading.start();

            // Starts the grid empty, since loadEffectThumb only ever appends.
            thumbPaths.clear();

            // Without a network the cached config, if any, is read as it is.
            if (BitmapLoader.isNetworkAvailable(EffectStoreActivity.this))
            {
                // The cache check runs off the UI thread. Parsing a fresh cache is sent back with
                // runOnUiThread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The age check applies only when a cached file exists. With none, the
                        // config is always fetched.
                        if (FileUtil.isFileExists(configPath))
                        {
                            // Cache lifetime is 86400 * 15 = 1,296,000 s (15 days). A file saved
                            // 10 days ago (864,000 s) is reused as is. A missing timestamp reads
                            // as 0, so the age is huge and the config is fetched again.
                            // Parsed on the UI thread, where the grid reads the lists.
                            if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getLong("read_effect_config_time", 0)) / 1000 < 86400 * 15)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        parseConfig();
                                    }
                                });
                            }
                            else
                            {
                                // Stale cache: the config is fetched again and overwrites the
                                // file.
                                OkGo.<String>get(configUrl)
                                        .execute(new StringCallback()
                                        {
                                            @Override
                                            public void onSuccess(Response<String> data)
                                            {
                                                // The timestamp is stored only once the body has been
                                                // parsed, shuffled and cached below.
                                                if (data.body() != null)
                                                {
                                                    try
                                                    {
                                                        // The raw body is written first and read back, so
                                                        // the JSON parsed below is exactly what was stored.
                                                        FileTextUtils.writeText(configPath, data.body().toString());

                                                        String content = FileTextUtils.readText(configPath);
                                                        if (content != null)
                                                        {
                                                            //将effect thumb的顺序打乱然后重新写入
                                                            ArrayList<String> temp = new ArrayList<>();
                                                            // Config entries are objects keyed by their 1-based
                                                            // position, e.g. [{"1": urlA}, {"2": urlB}], and
                                                            // each is read by that key.
                                                            JSONObject jsonObject = new JSONObject(content);
                                                            JSONArray thumbArray = jsonObject.getJSONArray("effect_thumb");
                                                            for (int x = 0; x < thumbArray.length(); x++)
                                                            {
                                                                JSONObject object = thumbArray.getJSONObject(x);
                                                                temp.add(object.getString(String.valueOf(x + 1)));
                                                            }
                                                            jsonObject.remove("effect_thumb");
                                                            //打乱顺序
                                                            Collections.shuffle(temp);
                                                            // Rebuilt with fresh 1-based keys so the positional
                                                            // format still holds: a shuffled [C, A, B] becomes
                                                            // [{"1": C}, {"2": A}, {"3": B}].
                                                            JSONArray jsonArray = new JSONArray();
                                                            for (int x = 0; x < temp.size(); x++)
                                                            {
                                                                JSONObject object = new JSONObject();
                                                                object.put(String.valueOf(x + 1), temp.get(x));
                                                                jsonArray.put(x, object);
                                                            }
                                                            jsonObject.put("effect_thumb", jsonArray);
                                                            // The shuffled order is persisted, so it stays the
                                                            // same on each visit until the cache expires and is
                                                            // fetched again.
                                                            FileTextUtils.writeText(configPath, jsonObject.toString());
                                                            PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this)
                                                                    .edit()
                                                                    .putLong("read_effect_config_time", System.currentTimeMillis())
                                                                    .apply();

                                                            parseConfig();
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        // A body that is not valid JSON, or that lacks
                                                        // effect_thumb, ends loading with empty lists and a
                                                        // toast.
                                                        finishLoading();
                                                        ToastUtils2.makeText(EffectStoreActivity.this, StringRes.load_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                        else
                        {
                            // No cached config yet: this first fetch is handled the same way as a
                            // refresh.
                            OkGo.<String>get(configUrl)
                                    .execute(new StringCallback()
                                    {
                                        @Override
                                        public void onSuccess(Response<String> data)
                                        {
                                            // Stored once the config is cached, as in the refresh path.
                                            if (data.body() != null)
                                            {
                                                try
                                                {
                                                    // Same write, read-back, shuffle, rewrite and parse
                                                    // sequence as the refresh branch above.
                                                    FileTextUtils.writeText(configPath, data.body().toString());

                                                    String content = FileTextUtils.readText(configPath);
                                                    if (content != null)
                                                    {
                                                        //将effect thumb的顺序打乱然后重新写入
                                                        ArrayList<String> temp = new ArrayList<>();
                                                        JSONObject jsonObject = new JSONObject(content);
                                                        JSONArray thumbArray = jsonObject.getJSONArray("effect_thumb");
                                                        for (int x = 0; x < thumbArray.length(); x++)
                                                        {
                                                            JSONObject object = thumbArray.getJSONObject(x);
                                                            temp.add(object.getString(String.valueOf(x + 1)));
                                                        }
                                                        jsonObject.remove("effect_thumb");
                                                        //打乱顺序
                                                        Collections.shuffle(temp);
                                                        JSONArray jsonArray = new JSONArray();
                                                        for (int x = 0; x < temp.size(); x++)
                                                        {
                                                            JSONObject object = new JSONObject();
                                                            object.put(String.valueOf(x + 1), temp.get(x));
                                                            jsonArray.put(x, object);
                                                        }
                                                        jsonObject.put("effect_thumb", jsonArray);
                                                        FileTextUtils.writeText(configPath, jsonObject.toString());
                                                        PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this)
                                                                .edit()
                                                                .putLong("read_effect_config_time", System.currentTimeMillis())
                                                                .apply();

                                                        parseConfig();
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    finishLoading();
                                                    ToastUtils2.makeText(EffectStoreActivity.this, StringRes.load_failed, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }).start();
            }
            else if (FileUtil.isFileExists(configPath))
            {
                // Offline with a cached config, the file is parsed on the UI thread regardless of
                // its age. Any thumbnail pack not yet extracted will still be requested by
                // loadEffectThumb.
                parseConfig();
            }
            else
            {
                // Offline with no cache, the spinners stop and the grid stays empty.
                finishLoading();
            }
        }
        catch (Exception e)
        {
        }

    }

    private void setupClickListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes with no exit animation, the same way the back key does in onKeyDown.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void selectEffect(final int position)
    {
        // The key is the thumbnail's file name without extension, e.g.
        // .../effect_thumb/neon/07.png gives 07. It names the effect's folder under effect_res and
        // is matched against resUrls.
        final String thumbPath = thumbPaths.get(position);
        final String key = thumbPath.substring(thumbPath.lastIndexOf("/") + 1, thumbPath.lastIndexOf("."));
        // Same value as thumbPath. It is the path sent with the broadcast and shown in the
        // download dialog.
        final String effectThumbPath = thumbPaths.get(position);

        final String effectResPath = EffectStoreActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "effect_res";
        // An existing folder means the effect was downloaded and extracted before, so no network
        // is needed.
        File file = new File(effectResPath + File.separator + key);
        if (!file.exists())
        {
            String url = "";
            // A resource URL whose file name is the key plus an extension wins; otherwise the
            // first URL that contains the key anywhere is used. With no match, url stays "".
            for (int x = 0; x < resUrls.size(); x++)
            {
                String resUrl = resUrls.get(x);
                // With key 07, .../x07y.zip is first taken as a fallback. Then .../07.zip replaces
                // it and ends the search.
                if (resUrl.contains(key))
                {
                    if (url.isEmpty())
                        url = resUrl;
                    if (resUrl.substring(resUrl.lastIndexOf("/") + 1).startsWith(key + "."))
                    {
                        url = resUrl;
                        break;
                    }
                }
            }

            // url is passed as the download address and effectResPath as the folder to extract
            // into. position becomes the OkGo request tag.
            showDownloadDialog(EffectStoreActivity.this, effectThumbPath, url, key, effectResPath, position);
        }
        else
        {
            // The first entry listed in the effect's folder is sent as the effect path. With
            // several entries, which one is sent depends on listFiles, whose order is not
            // guaranteed. An empty or unreadable folder throws below, and the exception is
            // swallowed, so the store stays open.
            File[] files = file.listFiles();
            try
            {
                Intent intent = new Intent("click_effect_store_item");
                intent.putExtra("effect_store_thumb_path", effectThumbPath);
                intent.putExtra("effect_store_path", files[0].getAbsolutePath());
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                EffectStoreActivity.this.sendBroadcast(intent);

                finish();
                overridePendingTransition(0, 0);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always closes the store without a transition and consumes the key. Other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels every OkGo request, including the thumbnail chain and any effect download.
        // onCreate is what starts the chain, so it runs on while the store is stopped.
        OkGo.getInstance().cancelAll();
    }

    private void finishLoading()
    {
        // Posted to the UI thread because it is called from OkGo callbacks and catch blocks as
        // well as from the UI thread itself.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                primaryLoading.stop();
                primaryLoading.setVisibility(View.GONE);
                secondaryLoading.stop();
                secondaryLoading.setVisibility(View.GONE);
                // Locks are computed from whatever paths have loaded so far, so a chain that
                // stopped early still gets flags for its images.
                lockFlags = computeLockFlags(thumbPaths, freeNames);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the thumbnail, overlay and lock icon views of one grid item, looked up once per
     * inflated item.
     */
    private class EffectViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbView;
        public View overlayContainer;
        public ImageView lockIcon;

        public EffectViewHolder(View view)
        {
            super(view);

            thumbView = (ImageView) view.findViewById(ViewIds.itemThumb);
            overlayContainer = view.findViewById(ViewIds.itemOverlay);
            lockIcon = (ImageView) view.findViewById(ViewIds.itemLock);
        }
    }

    /**
     * Here effectResPath is the download URL passed from selectEffect. The file is saved as
     * temp/<key> and unzipped into effectDirPath, and the effect is then expected at
     * effectDirPath/<key>. The zip therefore has to contain a folder named after the key for the
     * broadcast to go out.
     */
    private void showDownloadDialog(final Context context, final String effectThumbPath, final String effectResPath, final String key, final String effectDirPath, final int requestTag)
    {
        // When offline, only a toast is shown and no dialog opens.
        if (BitmapLoader.isNetworkAvailable(context))
        {
            View view = View.inflate(context, EditResourceIds.downloadDialogLayout, null);
            ImageView headView = (ImageView) view.findViewById(ViewIds.downloadThumb);
            ImageView close = (ImageView) view.findViewById(ViewIds.downloadClose);
            final MarqueeTextView state = (MarqueeTextView) view.findViewById(ViewIds.downloadState);
            final NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(ViewIds.downloadProgress);

            // The header shows the tapped thumbnail from its local path.
            Glide.with(context)
                    .setDefaultRequestOptions(glideOptions)
                    .load(effectThumbPath)
                    .into(headView);

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(view);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // getIdentifier looks up the platform title divider by name. Where the theme has no
            // such view, nothing is changed.
            int identifier = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View title = dialog.findViewById(identifier);
            if (title != null)
                title.setBackgroundColor(Color.TRANSPARENT);

            //本地文件不存在，需要下载
            OkGo.<File>get(effectResPath)
                    .tag(requestTag)
                    .execute(new FileCallback(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", key)
                    {
                        @Override
                        public void onSuccess(Response<File> response)
                        {
                            // Nothing in this method runs for an unsuccessful response, including
                            // the dismiss below.
                            if (response.isSuccessful())
                            {
                                try
                                {
                                    // Unzipped into effect_res, then the temporary zip is removed
                                    // whether or not the expected folder appears.
                                    ZipExtractor.extractAll(response.body().getAbsolutePath(), effectDirPath);
                                    File zipFile = response.body();
                                    if (zipFile != null && zipFile.exists())
                                        zipFile.delete();
                                    //选择图片后直接调用响应点击事件
                                    File file = new File(effectDirPath + File.separator + key);
                                    // If the unzip produced no folder named after the key, no
                                    // broadcast is sent and only the dismiss below runs.
                                    if (file.exists())
                                    {
                                        File[] files = file.listFiles();
                                        try
                                        {
                                            Intent intent = new Intent("click_effect_store_item");
                                            intent.putExtra("effect_store_thumb_path", effectThumbPath);
                                            intent.putExtra("effect_store_path", files[0].getAbsolutePath());
                                            intent.setPackage(getPackageName());
                                            EffectStoreActivity.this.sendBroadcast(intent);

                                            finish();
                                            overridePendingTransition(0, 0);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Extraction failed: the zip and any partly extracted folder
                                    // are removed. Otherwise selectEffect would later find an
                                    // incomplete folder and skip the download.
                                    File zipFile = response.body();
                                    if (zipFile != null && zipFile.exists())
                                        zipFile.delete();
                                    FileUtil.deleteFile(effectDirPath + File.separator + key);
                                    try
                                    {
                                        ToastUtils2.makeText(context, StringRes.load_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception toastError)
                                    {
                                    }
                                }

                                try
                                {
                                    // Runs after either outcome of a successful response. Any
                                    // exception from dismiss is ignored.
                                    dialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }

                        @Override
                        public void onError(Response<File> response)
                        {
                            super.onError(response);
                            // After a failed download the dialog stays open with this message
                            // until the close icon is tapped.
                            state.setText("The server is busy, please try later");
                            // The tag is the item position this request was created with.
                            OkGo.getInstance().cancelTag(requestTag);
                            File zipFile = response.body();
                            if (zipFile != null && zipFile.exists())
                                zipFile.delete();
                        }

                        @Override
                        public void downloadProgress(Progress progress)
                        {
                            super.downloadProgress(progress);
                            // Percent of bytes received, rounded: 512 of 2048 bytes gives
                            // round(0.25 * 100) = 25.
                            int percent = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                            progressBar.setProgress(percent);
                            // currentSize reaching totalSize marks the final progress update.
                            if (progress.currentSize == progress.totalSize)
                            {
                                state.setText("Downloaded");
                            }
                            else
                            {
                                state.setText("Downloading");
                            }
                        }
                    });

            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancels this item's download by its position tag, removes the partly
                    // downloaded temp/<key> file and closes the dialog.
                    OkGo.getInstance().cancelTag(requestTag);

                    try
                    {
                        FileUtil.deleteFile(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp" + File.separator + key);//删除解压时用到的临时缓存文件
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            try
            {
                // Window size and flags are set after show(). The width is 305 dp converted to
                // pixels.
                dialog.show();

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = Math.round(DensityUtil.dpToPx(305));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                // The dialog cannot be cancelled by back or outside taps, so only the close icon
                // or a finished download ends it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(params);
            }
            catch (Exception e)
            {
            }

        }
        else
        {
            try
            {
                ToastUtils2.makeText(context, StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns one flag per thumbnail path, where true means locked. A path is unlocked when it
     * contains any free name as a substring: with frees [neon], .../effect_thumb/neon/03.png gives
     * false and .../fire/03.png gives true. Empty frees lock everything, and an empty path list
     * gives an empty result.
     */
    public ArrayList<Boolean> computeLockFlags(ArrayList<String> thumbPaths, ArrayList<String> frees)
    {
        ArrayList<Boolean> tempLocks = new ArrayList<>();
        tempLocks.clear();

        try
        {
            for (int y = 0; y < thumbPaths.size(); y++)
            {
                String key = thumbPaths.get(y);

                boolean lock = true;

                for (int x = 0; x < frees.size(); x++)
                {
                    if (key.contains(frees.get(x)))
                    {
                        lock = false;
                        break;
                    }
                }

                tempLocks.add(lock);
            }
        }
        catch (Exception e)
        {
        }

        return tempLocks;
    }

    /**
     * The item count follows thumbPaths, so the grid grows as each pack finishes loading.
     */
    private class EffectAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return thumbPaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(EffectStoreActivity.this).inflate(EditResourceIds.effectItemLayout, parent, false);

            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            // A lock icon shows only when neither is_remove_ad nor is_prime_month is set, flags
            // exist and the flag at this position is true. A position past the end of the flag
            // list throws and hides the icon.
            boolean isRemoveAds = PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getBoolean("is_remove_ad", false);
            boolean isPrimeMonth = PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getBoolean("is_prime_month", false);

            if (!isRemoveAds && !isPrimeMonth)
            {
                if (lockFlags.size() > 0)
                {
                    try
                    {
                        //首先判断是否需要上锁
                        if (lockFlags.get(position))
                        {
                            ((EffectViewHolder) holder).lockIcon.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            ((EffectViewHolder) holder).lockIcon.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        ((EffectViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    //没上锁
                    ((EffectViewHolder) holder).lockIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                //去广告没锁
                ((EffectViewHolder) holder).lockIcon.setVisibility(View.GONE);
            }

            // This package check overrides everything above and always hides the icon.
            if (ChannelChecker.isS2Package(EffectStoreActivity.this.getPackageName()))
            {
                ((EffectViewHolder) holder).lockIcon.setVisibility(View.GONE);
            }

            // Images load from the local extracted files through the shared Glide options.
            Glide.with(EffectStoreActivity.this)
                    .setDefaultRequestOptions(glideOptions)
                    .load(thumbPaths.get(position))
                    .into(((EffectViewHolder) holder).thumbView);

            ((EffectViewHolder) holder).thumbView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The lock flag does not gate taps; only this package check does. For this
                    // package, a tap goes through with remove-ad or prime status, or with
                    // watch_ad_success. That flag is cleared after one selection, so one success
                    // allows a single pick. Otherwise an unlock dialog opens.
                    if (ChannelChecker.isRewardedS20Package(EffectStoreActivity.this.getPackageName()))
                    {
                        if (PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getBoolean("is_remove_ad", false) ||
                                PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getBoolean("is_prime_month", false) ||
                                PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).getBoolean("watch_ad_success", false))
                        {
                            selectEffect(position);

                            PreferenceManager.getDefaultSharedPreferences(EffectStoreActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                        }
                        else
                        {
                            PromoDialogs.showUnlockDialog(EffectStoreActivity.this, 3);
                        }
                    }
                    else
                    {
                        selectEffect(position);
                    }
                }
            });

        }

    }

    /**
     * Loads pack index and, once it is done, moves on to the next one. Packs are therefore handled
     * strictly in order, and thumbPaths keeps config order. A pack already extracted under
     * effect_thumb/<name> is read from disk; otherwise its zip is downloaded and unzipped there
     * first.
     */
    private void loadEffectThumb(final int index)
    {
        final String effectPath = EffectStoreActivity.this.getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "effect_thumb"
                + File.separator + thumbNames.get(index);

        // The folder's presence alone counts as a complete pack; its contents are not checked.
        if (FileUtil.isFileExists(effectPath))
        {
            // files are added in name order
            for (File e : FileUtil.listSortedFiles(effectPath,
                    new Comparator<File>()
                    {
                        @Override
                        public int compare(File file, File newFile)
                        {
                            return file.getName().compareTo(newFile.getName());
                        }
                    }))
            {
                thumbPaths.add(e.getAbsolutePath());
            }

            // runOnUiThread runs this block at once when already on the UI thread, otherwise it
            // queues it. Either way, the block reads currentIndex when it runs, not when it was
            // posted.
            EffectStoreActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // With 6 packs, indexes 0–3 keep only the primary spinner. Index 4 swaps in
                    // the secondary spinner, and index 5, the last, stops both and computes the
                    // lock flags.
                    if (currentIndex >= 4)
                    {
                        primaryLoading.stop();
                        primaryLoading.setVisibility(View.GONE);

                        secondaryLoading.setVisibility(View.VISIBLE);
                        secondaryLoading.start();
                    }

                    if (currentIndex >= thumbUrls.size() - 1)
                    {
                        secondaryLoading.stop();
                        secondaryLoading.setVisibility(View.GONE);
                        primaryLoading.stop();
                        primaryLoading.setVisibility(View.GONE);

                        lockFlags = computeLockFlags(thumbPaths, freeNames);
                    }

                    adapter.notifyDataSetChanged();
                }
            });

            // Advancing is a direct recursive call, so a run of cached packs is read back to back
            // on the same thread.
            if (currentIndex < thumbUrls.size() - 1)
            {
                currentIndex++;
                loadEffectThumb(currentIndex);
            }
        }
        else
        {
            // Saved as temp/<name>.zip. If the download fails the chain stops here, and later packs
            // are not loaded.
            OkGo.<File>get(thumbUrls.get(index))
                    .execute(new FileCallback(EffectStoreActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", thumbNames.get(index) + ".zip")
                    {
                        @Override
                        public void onError(Response<File> response)
                        {
                            // On failure only the primary spinner is stopped here, and no lock
                            // flags are computed.
                            super.onError(response);

                            EffectStoreActivity.this.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if (primaryLoading != null)
                                    {
                                        primaryLoading.stop();
                                        primaryLoading.setVisibility(View.GONE);
                                    }
                                }
                            });

                            OkGo.getInstance().cancelTag(index);
                            // Removes whatever partial zip was written.
                            File zipFile = response.body();
                            if (zipFile != null && zipFile.exists())
                                zipFile.delete();
                        }

                        @Override
                        public void onSuccess(Response<File> response)
                        {
                            // Extraction target, the same folder the cached branch checks, so this
                            // pack is read from disk on later visits.
                            String curFilePathStr = EffectStoreActivity.this.getExternalFilesDir(null).getAbsolutePath()
                                    + File.separator + "effect_thumb"
                                    + File.separator + thumbNames.get(index);
                            try
                            {
                                ZipExtractor.extractAll(response.body().getAbsolutePath(), curFilePathStr);
                                File zipFile = response.body();
                                if (zipFile != null && zipFile.exists())
                                    zipFile.delete();

                                // files are added in name order
                                for (File e : FileUtil.listSortedFiles(curFilePathStr,
                                        new Comparator<File>()
                                        {
                                            @Override
                                            public int compare(File file, File newFile)
                                            {
                                                return file.getName().compareTo(newFile.getName());
                                            }
                                        }))
                                {
                                    thumbPaths.add(e.getAbsolutePath());
                                }

                                EffectStoreActivity.this.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Same spinner and lock handling as the cached branch,
                                        // reading currentIndex when the block runs.
                                        if (currentIndex >= 4)
                                        {
                                            primaryLoading.stop();
                                            primaryLoading.setVisibility(View.GONE);

                                            secondaryLoading.setVisibility(View.VISIBLE);
                                            secondaryLoading.start();
                                        }

                                        if (currentIndex >= thumbUrls.size() - 1)
                                        {
                                            secondaryLoading.stop();
                                            secondaryLoading.setVisibility(View.GONE);
                                            primaryLoading.stop();
                                            primaryLoading.setVisibility(View.GONE);
                                            lockFlags = computeLockFlags(thumbPaths, freeNames);
                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                });

                                // Same advance as the cached branch; a failed extraction ends in
                                // the catch, which moves on to the next pack or settles the
                                // spinners and lock flags after the last one.
                                if (currentIndex < thumbUrls.size() - 1)
                                {
                                    currentIndex++;
                                    loadEffectThumb(currentIndex);
                                }
                            }
                            catch (Exception e)
                            {
                                // Only a failure of the current, non-last pack advances the chain.
                                // Otherwise finishLoading stops both spinners and computes lock
                                // flags from the paths gathered so far.
                                if (index == currentIndex && currentIndex < thumbUrls.size() - 1)
                                {
                                    currentIndex++;
                                    loadEffectThumb(currentIndex);
                                }
                                else
                                {
                                    finishLoading();
                                }
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress)
                        {
                            super.downloadProgress(progress);
                        }
                    });
        }
    }

    /**
     * Rebuilds the URL, name, resource and free lists from the cached config, then starts the
     * thumbnail chain. Missing or malformed keys throw and end in finishLoading. A file that reads
     * as null leaves everything as it is.
     */
    private void parseConfig()
    {
        String content = FileTextUtils.readText(configPath);
        if (content != null)
        {
            try
            {
                thumbUrls.clear();
                thumbNames.clear();
                resUrls.clear();
                freeNames.clear();

                JSONObject jsonObject = new JSONObject(content);

                JSONArray thumbArray = jsonObject.getJSONArray("effect_thumb");
                for (int x = 0; x < thumbArray.length(); x++)
                {
                    JSONObject object = thumbArray.getJSONObject(x);
                    String url = object.getString(String.valueOf(x + 1));
                    // The pack name is the URL's last segment without extension:
                    // .../packs/neon.zip gives neon.
                    String zipName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                    thumbNames.add(zipName);
                    thumbUrls.add(url);
                }

                JSONArray resArray = jsonObject.getJSONArray("effect_res");
                for (int x = 0; x < resArray.length(); x++)
                {
                    JSONObject object = resArray.getJSONObject(x);
                    // Resource entries use the same 1-based key scheme.
                    String url = object.getString(String.valueOf(x + 1));
                    resUrls.add(url);
                }

                // The first matching package check picks which free list applies, and several
                // checks share the s10_free and s2_free lists. If the chosen key is missing,
                // getJSONArray throws and loading ends before any thumbnail pack is requested.
                JSONArray freeArray = null;
                if (ChannelChecker.isPhotoEditorPackage(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("photoeditor_free");
                }
                else if (ChannelChecker.isOs13Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("os13_free");
                }
                else if (ChannelChecker.isRewardedS20Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("cool_s20_free");
                }
                else if (ChannelChecker.isMiPackage(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("cool_mi_free");
                }
                else if (ChannelChecker.isS2Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s2_free");
                }
                else if (ChannelChecker.isMixPackage(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("mix_free");
                }
                else if (ChannelChecker.isS10Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s10_free");
                }
                else if (ChannelChecker.isS20Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s20_free");
                }
                else if (ChannelChecker.isOs14Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("os14_free");
                }
                else if (ChannelChecker.isCutBgPackage(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("cutbg_free");
                }
                else if (ChannelChecker.isSecondS10Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s10_free");
                }
                else if (ChannelChecker.isThirdS10Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s10_free");
                }
                else if (ChannelChecker.isDarkS2Package(this.getPackageName()))
                {
                    freeArray = jsonObject.getJSONArray("s2_free");
                }

                // A package with no free list of its own gets none: every effect stays locked.
                for (int x = 0; freeArray != null && x < freeArray.length(); x++)
                {
                    JSONObject object = freeArray.getJSONObject(x);
                    String name = object.getString(String.valueOf(x + 1));
                    freeNames.add(name);
                }

                // currentIndex is not reset here, so the chain continues from its current value,
                // which is 0 on first load. An empty effect_thumb array makes thumbNames.get throw
                // inside this try, which ends in finishLoading.
                loadEffectThumb(currentIndex);
            }
            catch (Exception e)
            {
                finishLoading();
            }
        }
    }
}
