/*
 * Shows a vertical list of downloadable filter groups: it reads the catalog into a FilterShopModel
 * and hands it to a FilterAdapter, whose listener sends selections and download requests back
 * here. A selection ends the screen by one of three routes, chosen by preference flags: one of two
 * broadcasts, or an activity result carrying the filter name. A download goes through
 * FilterDownloader, and its success callback hops to the UI thread to unlock the item and record
 * its path in default shared preferences. A receiver registered in onCreate and unregistered in
 * onDestroy handles connectivity changes and a finish request, while ad and banner behaviour
 * depends on package-variant checks and the "is_remove_ad" / "is_prime_month" flags.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.InterstitialAd;
import com.base.common.ads.OrientationHelper;
import com.base.common.download.FilterDownloader;
import com.base.common.download.NetworkUtils;
import com.base.common.toast.ToastUtils2;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.filterpresets.FilterAdapter;

import java.io.File;
import java.util.ArrayList;

public class FilterShopActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity instance; only the two broadcast selection routes set
     * it, and the result route leaves it unchanged.
     */
    public static String lastAppliedFilter;
    private ImageView backButton;
    private RecyclerView filterRecyclerView;
    private FilterAdapter filterAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Created lazily and then reused by the connectivity receiver and onDownloadFinished, so
     * repeated messages replace the text of one toast instead of stacking new ones.
     */
    private ToastUtils2 toast;

    /**
     * Looked up only for variants O and F in setupViews, so for every other variant it stays null;
     * every use is behind the same variant check or a null check.
     */
    private FrameLayout primeBanner;
    private ImageView bannerCloseButton;

    /**
     * 监听网络状态变化及关闭页面的广播
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Offline: the adapter drops its downloaded-filter state and a no-network toast is
                // shown; any exception from building or showing the toast is swallowed.
                if (NetworkUtils.isOffline(getApplicationContext())) {
                    if (filterAdapter != null) {
                        filterAdapter.clearDownloadedFilters();
                    }
                    try {
                        // The first time, the toast is built from the resolved string; after that
                        // only its text is swapped, using the resource id.
                        if (toast == null)
                            toast = ToastUtils2.makeText(FilterShopActivity.this,
                                    getResources().getString(StringRes.no_network),
                                    Toast.LENGTH_SHORT);
                        else
                            toast.setText(StringRes.no_network);
                        toast.show();
                    } catch (Exception e) {
                    }
                } else {
                    // Connectivity is back, so the adapter animation that showNoNetworkToast turns
                    // off is turned on again.
                    if (filterAdapter != null) {
                        filterAdapter.enableAnimation();
                    }
                }
            }
            // The second of the two actions in the filter built in onCreate; it lets another
            // component close this screen by broadcasting within the app.
            if (intent.getAction().equals("finish_filtershop_activity")) {
                FilterShopActivity.this.finish();
            }
        }
    };
    private FilterAdapter.FilterSelectListener adapterListener = new FilterAdapter.FilterSelectListener() {
        @Override
        public void onFilterSelected(String filterName) {

            // The flags are tested in order, and only the first one that is true acts; it is reset
            // before finish(). Example: if both flags are true, only the mix route runs, and
            // "editor_to_filter_store" stays true for a later selection.
            if (PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("mix_open_filter_store", false)) {

                Intent intent = new Intent("mix_finish_homepage_activity");
                // setPackage limits delivery of the broadcast to receivers inside this app's
                // package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                lastAppliedFilter = filterName;
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("mix_open_filter_store", false).apply();
                finish();
            } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("editor_to_filter_store", false)) {

                Intent intent = new Intent("filter_apply");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                lastAppliedFilter = filterName;
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("editor_to_filter_store", false).apply();
                finish();
            } else {
                // Default route: result code 1 with the filter name under "apply_filter", for
                // whichever activity started this one for a result.
                Intent intent = new Intent();
                intent.putExtra("apply_filter", filterName);
                FilterShopActivity.this.setResult(1, intent);
                FilterShopActivity.this.finish();
            }
        }

        @Override
        public void onFilterDownloadRequested(RecyclingTransitionView recyclingTransitionView, FilterItem filterItem) {
            // The network check comes before any item state changes; the offline path also turns
            // off adapter animation.
            if (NetworkUtils.isOffline(getApplicationContext())) {
                showNoNetworkToast();
                return;
            }
            onFilterDownloadClick(recyclingTransitionView, filterItem);
        }
    };

    /**
     * Must run after setContentView, because every lookup here targets the inflated layout. Ads
     * are attempted only when neither ad-free flag is set: an interstitial for the listed
     * variants, or BitmapLoader.checkPermission for variant F.
     */
    private void setupViews() {
        if (ChannelChecker.isVariantM(getPackageName())
                || ChannelChecker.isVariantB(getPackageName())
                || ChannelChecker.isVariantH(getPackageName())
                || ChannelChecker.isVariantE(getPackageName())
                || ChannelChecker.isVariantN(getPackageName())
                || ChannelChecker.isVariantJ(getPackageName())
                || ChannelChecker.isVariantK(getPackageName())
                || ChannelChecker.isVariantI(getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                InterstitialAd.showInterstitialAd(this, "filtershop");
            }
        } else if (ChannelChecker.isVariantF(getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                BitmapLoader.checkPermission(this, "YOUR_APP_KEY", true);
            }
        }

        if (ChannelChecker.isVariantL(getPackageName())) {
            // Variant L gets the dark layout in onCreate, and this near-black background matches
            // the status bar colour set there.
            findViewById(ViewIds.filter_shop_layout).setBackgroundColor(0xFF0B0B0B);
        } else {
            findViewById(ViewIds.filter_shop_layout).setBackgroundColor(getResources().getColor(ColorRes.filter_shop_background));
        }

        backButton = (ImageView) findViewById(ViewIds.filter_shop_back);
        backButton.setOnClickListener(this);
        // Stays false if the reader returns null or throws. In both cases load_failed is shown and
        // filterAdapter stays null, which the later null checks on the adapter allow for.
        boolean loaded = false;
        try {
            FilterShopModel filterShopModel =
                    new FilterShopDataReader().createRepository(getApplicationContext());
            if (filterShopModel != null) {
                setupRecyclerView(filterShopModel);
                loaded = true;
            }
        } catch (Exception e) {
        }
        if (!loaded) {
            try {
                ToastUtils2.makeText(this, StringRes.load_failed, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }


        // The prime banner is wired up only for variants O and F; the click sends
        // "show_prime_view" inside the app.
        if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {

            primeBanner = (FrameLayout) findViewById(ViewIds.prime_banner);
            bannerCloseButton = (ImageView) findViewById(ViewIds.prime_banner_close);

            primeBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    BitmapLoader.notifyPath(FilterShopActivity.this, "banner_store_click_prime");
                }
            });

            bannerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the banner only until the next upward scroll, which shows it again for
                    // users without an ad-free flag.
                    primeBanner.setVisibility(View.GONE);
                }
            });

            // Users with either ad-free flag never see the banner at start, and onScrolled and
            // onResume keep it hidden for them.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                primeBanner.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the adapter from the model and attaches the shared selection listener. Vertical
     * scrolling then drives the banner: it is shown on upward scrolls and hidden on all others.
     */
    private void setupRecyclerView(FilterShopModel filterShopModel) {
        filterRecyclerView = (RecyclerView) findViewById(ViewIds.filter_shop_list);
        filterAdapter = new FilterAdapter(this, filterShopModel);
        filterAdapter.setListener(adapterListener);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setAdapter(filterAdapter);

        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when the list scrolls back toward its start. A zero dy also falls
                // into the else branch and hides the banner.
                if (dy < 0) {
                    if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {
                        if (!PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_remove_ad", false)
                                && !PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_prime_month", false)) {
                            primeBanner.setVisibility(View.VISIBLE);
                        } else {
                            primeBanner.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {
                        if (primeBanner != null) {
                            primeBanner.setVisibility(View.GONE);
                        }
                    }
                }


            }
        });
    }

    /**
     * Reached only on the UI thread through ShopDownloadCallback.onSuccess. The first toast uses
     * the localized download_finished text, while a reused toast gets the literal " finished !"
     * suffix. Example: group "Film" shows "Film finished !".
     */
    private void onDownloadFinished(String filterGroupName, String abspath) {
        try {
            if (toast == null) {
                toast = ToastUtils2.makeText(this, filterGroupName + " "
                        + getResources().getString(StringRes.download_finished), Toast.LENGTH_SHORT);
            } else {
                toast.setText(filterGroupName + " finished !");
            }
            toast.show();
        } catch (Exception e) {
        }
        if (filterAdapter != null) {
            // The adapter is told which path finished so it can unlock the matching entry; if the
            // catalog failed to load there is no adapter, and only the preference is written.
            filterAdapter.markUnlocked(abspath);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The absolute path itself is the preference key, with value 1, written asynchronously by
        // apply().
        sharedPreferences.edit().putInt(abspath, 1).apply();
    }

    private void onFilterDownloadClick(RecyclingTransitionView recyclingTransitionView,
                                       FilterItem filterItem) {
        // Marks the item as in progress before the download dialog starts; the transition view
        // argument is not used here.
        filterItem.downloading = true;
        startDownload(filterItem);
    }

    /**
     * onSuccess posts its work to the UI thread through runOnUiThread, while onFailure calls the
     * adapter on whatever thread the downloader invokes it from.
     */
    private class ShopDownloadCallback implements FilterDownloader.DownloadCallback {
        ShopDownloadCallback() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String filterGroupName, String abspath) {
            // Copied into final locals so the anonymous Runnable can capture them.
            final String fileName = filterGroupName;
            final String absPath = abspath;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished(fileName, absPath);
                }
            });
        }

        @Override
        public void onFailure() {
            if (filterAdapter != null) {
                filterAdapter.clearDownloadedFilters();
            }
        }
    }

    /**
     * Unlike the shared toast field, this builds a new toast each time, and only while the window
     * has focus, so no toast appears while another window such as a dialog has focus.
     */
    private void showNoNetworkToast() {
        if (filterAdapter != null) {
            filterAdapter.disableAnimation();
        }
        if (FilterShopActivity.this.hasWindowFocus()) {
            ToastUtils2.makeText(this, StringRes.no_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The group URL list is only checked for being present and non-empty; the download itself uses
     * the single item.url. An empty or null list throws a RuntimeException that nothing on this
     * click path catches.
     */
    private void startDownload(FilterItem filterItem) {
        String filterGroupClass = filterItem.groupClass;
        String filterSubGroupName = filterItem.groupName;
        String filterSubGroupLocalDirectory = filterItem.localDirectory;
        String fileTargetUrl = filterItem.url;
        ArrayList<String> filterGroupUrls = FilterShop.getGroupFilterUrls(filterItem);
        if (filterGroupUrls == null || filterGroupUrls.size() == 0) {
            throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
        }
        // The target directory is built under the app's internal files directory and created if
        // missing, before the downloader writes into it.
        String fileDirectory = FilterShop.buildLocalDirectoryPath(getFilesDir().getAbsolutePath(),
                filterSubGroupLocalDirectory);
        File localDirectory = new File(fileDirectory);
        if (!localDirectory.exists()) {
            localDirectory.mkdirs();
        }
        // The dialog label joins class and group, e.g. class "Vintage" and group "Film" give
        // "Vintage - Film"; a new callback instance is passed for each download.
        FilterDownloader.getInstance(getApplicationContext())
                .showDownloadDialog(fileTargetUrl, fileDirectory, new FilterShopActivity.ShopDownloadCallback(),
                        filterGroupClass + " - " + filterSubGroupName,
                        filterSubGroupLocalDirectory, this);
    }

    @Override
    public void onBackPressed() {
        // The interstitial is requested after the superclass handling. overridePendingTransition
        // is called after finish() so that the exit animation replaces the default one.
        super.onBackPressed();
        if (ChannelChecker.isVariantM(getPackageName())
                || ChannelChecker.isVariantB(getPackageName())
                || ChannelChecker.isVariantH(getPackageName())
                || ChannelChecker.isVariantE(getPackageName())
                || ChannelChecker.isVariantN(getPackageName())
                || ChannelChecker.isVariantJ(getPackageName())
                || ChannelChecker.isVariantK(getPackageName())
                || ChannelChecker.isVariantI(getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                InterstitialAd.showInterstitialAd(this, "filtershop");
            }
        }
        finish();
        overridePendingTransition(0, AnimRes.activity_exit);
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener, so any other view
        // reaching here is ignored.
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, and the receiver is registered only after the
        // views and adapter exist.
        if (ChannelChecker.isVariantL(getPackageName())) {
            setContentView(EditResourceIds.activity_filter_shop_dark);
            // From API 23 the status bar is coloured to match the dark layout; older versions go
            // fullscreen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xFF0B0B0B);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            OrientationHelper.setStatusBarColor(this, Color.BLACK);
            setContentView(EditResourceIds.activity_filter_shop);
        }
        setupViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_filtershop_activity");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From API 26 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Also resets "main_filter_more" whenever this
        // screen is destroyed.
        unregisterReceiver(connectivityReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("main_filter_more", false).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to BitmapLoader, matched by the onResume call.
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
        // Rebinds every row so that state changed while paused, such as unlock preferences, shows
        // up.
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                if (primeBanner != null) {
                    primeBanner.setVisibility(View.GONE);
                }
            }
        }
        // Runs only for users without ad-free flags, and only once per rate-button click, because
        // the click flag is cleared at the end.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prime_is_click_btn_to_rate", false)) {
                // Integer division truncates: 10,999 ms gives 10. A missing timestamp defaults to
                // 0, so sec becomes the time since the epoch, which is far above 300.
                long sec = (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong("prime_click_btn_to_rate_time", 0)) / 1000;
                // The reported value is capped. Example: 7 s reports "7" and sets the dialog flag
                // true; 45 s reports "45" and sets it false; 600 s reports "301" and sets it
                // false.
                if (sec > 300) {
                    BitmapLoader.notifyPair(this, "new_rating_free_prime_click_rate_sec_p", "301");
                } else {
                    BitmapLoader.notifyPair(this, "new_rating_free_prime_click_rate_sec_p", String.valueOf(sec));
                }
                if (sec > 10) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_need_to_show_rate_dialog", true).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_click_btn_to_rate", false).apply();
            }
        }
    }
}
