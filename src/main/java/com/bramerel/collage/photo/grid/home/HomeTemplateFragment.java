/*
 * Shows the home screen's template feed: a vertical list of template categories topped by five
 * category tabs and a horizontal shortcut list, with a top bar that fades from transparent to
 * white as the list scrolls. On creation it checks the cached template, shape-path and
 * text-template data against remote version files and downloads what is stale. It parses the
 * template JSON on background threads and posts every adapter change back to the main thread. The
 * swipe-refresh spinner marks that first load and blocks tab switches while it runs. A registered
 * broadcast receiver starts material thumbnail checks through processMaterialConfig, steered by
 * the shared sourceTag field, and template taps are counted in shared preferences to decide when a
 * rating dialog replaces opening the editor.
 */
package com.bramerel.collage.photo.grid.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;
import lib.net.http.callback.TextCallback;

import app.syvelor.template.TemplateCopier;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.online.TemplateUrls;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.util.AppSettings;
import com.base.common.download.NetworkUtils;
import com.common.code.util.FileTextUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.ZipExtractor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import com.bramerel.collage.photo.grid.ScanvasApplication;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.bramerel.collage.photo.grid.ShowTemplateActivity;
import com.bramerel.collage.photo.grid.adapter.PosterHomeAdapter;
import com.bramerel.collage.photo.grid.adapter.TitleAdapter;
import com.bramerel.collage.photo.grid.bean.SearchBean;
import com.bramerel.collage.photo.grid.template.RateHelper;
import com.bramerel.collage.photo.grid.template.TemplateJson;
import com.bramerel.collage.photo.grid.view.recyclerview.HeaderRecyclerView;
import com.bramerel.collage.photo.grid.view.recyclerview.HomeVerticalHeaderRV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onAttach stores the context, onCreate registers the material
 * receiver, onCreateView inflates the layout once, onActivityCreated builds lists and listeners
 * and starts the update checks, and onDestroy unregisters the receiver.
 */
public class HomeTemplateFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private HeaderRecyclerView classificationList;
    private PosterHomeAdapter templateAdapter;
    private TitleAdapter classificationAdapter;
    /**
     * Despite its name, this holds the preview image URLs of the "Home Templates" section.
     * applyTemplateJson fills it in step with templateProFlags, templateVideoFlags and
     * templateRatios, so the same index refers to the same template in all four lists.
     */
    private ArrayList<String> templateTitles;
    /**
     * Holds 0..n-1 for the n entries of templateTitles and is rebuilt on every applyTemplateJson.
     */
    private ArrayList<Integer> templateIndexes;
    private ArrayList<Float> templateRatios;
    private ArrayList<Boolean> templateProFlags;
    private ArrayList<Boolean> templateVideoFlags;
    /**
     * Search entries built from each home template's tag and flag. applyTemplateJson writes them
     * from a background thread and openSearch reads them on the main thread, so both lock on the
     * list object itself.
     */
    private ArrayList<SearchBean> searchBeans;
    private RotateLoading loadingView;
    private View socialMediaButton;
    private ImageView socialMediaIcon;
    private TextView socialMediaText;
    private ImageView socialMediaIndicator;
    private View marketButton;
    private ImageView marketIcon;
    private TextView marketText;
    private ImageView marketIndicator;
    private View officeButton;
    private ImageView officeIcon;
    private TextView officeText;
    private ImageView officeIndicator;
    private View dailyButton;
    private ImageView dailyIcon;
    private TextView dailyText;
    private ImageView dailyIndicator;
    private View gpButton;
    private ImageView gpIcon;
    private TextView gpText;
    private ImageView gpIndicator;
    /**
     * Set in onAttach. It is package-private because the receiver, the version checker and the tab
     * loaders read it from background threads.
     */
    Context context;
    /**
     * Selects which branch processMaterialConfig follows. It starts as main_home and
     * MaterialUpdateReceiver overwrites it with the update_name extra of each broadcast.
     */
    String sourceTag = "main_home";
    /**
     * Running sum of vertical scroll deltas in pixels, used to fade the top bar. It is reset to 0
     * whenever the list is back at its top.
     */
    private int scrollOffset;
    /**
     * Set once the list has settled at its bottom and the swipe hint has been shown; any upward
     * scroll clears it again.
     */
    private boolean atTopHintArmed; // 是否在首页最底部出现过一次滑动提示
    /**
     * Set when a new drag starts while the list is still at its bottom; the next idle state at the
     * bottom then broadcasts the switch to the frame tab.
     */
    private boolean jumpToFrameArmed; // 是否在首页最底部再次开始拖动
    /**
     * Holds the template list URL from TemplateUrls, not a file path. It is set at the start of
     * checkTemplateUpdates and reused by downloadTemplateJson and by its fallback.
     */
    private String cachePath;
    /**
     * Kept per fragment instance and not stored, so the first-tap branch in onTemplateClicked can
     * run at most once per instance.
     */
    private boolean firstRateCheck = true;
    /**
     * Created together with this fragment, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver materialUpdateReceiver = new MaterialUpdateReceiver(this);

    /**
     * Maps the scroll distance linearly onto 0–255 across 248 dp. For example, at density 2.0 the
     * span is 496 px, so an offset of 248 px gives 0.5 × 255 = 127.5, which truncates to 127.
     */
    private int scaleToAlpha(int scrollValue) {
        return (int) (scrollValue * 1.0F / DensityUtil.dpToPx(248.0F) * 255.0F);
    }

    /**
     * Puts all five tabs into their unselected look: plain icon, text at about 50% white (alpha
     * 0x80), hidden indicator. Each click handler then only needs to highlight its own tab.
     */
    private void resetTabSelection() {
        socialMediaIcon.setImageResource(poster.maker.art.design.R.drawable.ic_social_media);
        marketIcon.setImageResource(poster.maker.art.design.R.drawable.ic_marketing);
        officeIcon.setImageResource(poster.maker.art.design.R.drawable.ic_office);
        dailyIcon.setImageResource(poster.maker.art.design.R.drawable.ic_daily);
        gpIcon.setImageResource(poster.maker.art.design.R.drawable.ic_gp);
        socialMediaText.setTextColor(Color.parseColor("#80FFFFFF"));
        marketText.setTextColor(Color.parseColor("#80FFFFFF"));
        officeText.setTextColor(Color.parseColor("#80FFFFFF"));
        dailyText.setTextColor(Color.parseColor("#80FFFFFF"));
        gpText.setTextColor(Color.parseColor("#80FFFFFF"));
        socialMediaIndicator.setVisibility(View.GONE);
        marketIndicator.setVisibility(View.GONE);
        officeIndicator.setVisibility(View.GONE);
        dailyIndicator.setVisibility(View.GONE);
        gpIndicator.setVisibility(View.GONE);
    }

    /**
     * The order matters here. The lists must exist before any loader posts data. setupRecycler
     * looks up the tab views and creates classificationAdapter, which setListeners then wires.
     * checkTemplateUpdates runs last because it turns on the refreshLayout that setupRecycler
     * looks up.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.templateTitles = new ArrayList();
        this.templateProFlags = new ArrayList();
        this.templateVideoFlags = new ArrayList();
        this.templateRatios = new ArrayList();
        this.templateIndexes = new ArrayList();
        this.searchBeans = new ArrayList();
        // Spinner used by the tab loaders. parseTemplates stops it once the first category of the
        // chosen tab has been posted.
        this.loadingView = (com.base.common.loading.RotateLoading)this.rootView.findViewById(poster.maker.art.design.R.id.search_loading);
        this.setupRecycler();
        this.setListeners();
        this.checkTemplateUpdates();
    }
    /**
     * Builds the main list, its scroll-driven top bar behaviour, the two header views holding the
     * tab strip and the horizontal shortcut list, and the refresh spinner. Existing adapters are
     * reused, so a recreated view keeps the same adapter objects and their data.
     */
    private void setupRecycler() {
        HomeVerticalHeaderRV homeVerticalHeaderRV = (HomeVerticalHeaderRV)this.rootView.findViewById(poster.maker.art.design.R.id.recycler_template);
        homeVerticalHeaderRV.setLayoutManager((RecyclerView.LayoutManager)new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));

        if (this.templateAdapter == null) {
            this.templateAdapter = new PosterHomeAdapter(this.context);
        }
        // The adapter receives the hosting activity on every setup, so it follows the activity the
        // fragment is currently attached to.
        this.templateAdapter.setActivity(this.getActivity());

        homeVerticalHeaderRV.setAdapter((RecyclerView.Adapter)this.templateAdapter);

        View searchbar = this.rootView.findViewById(poster.maker.art.design.R.id.searchBar_edge);
        View top_bar = this.rootView.findViewById(poster.maker.art.design.R.id.home_poster_top_bar);
        View divider = this.rootView.findViewById(poster.maker.art.design.R.id.divider);

        // Drives two things: the top bar fade, and a three-step gesture at the bottom of the list.
        // The user settles there once to see a hint, starts another drag there, then settles again
        // to jump to the frame tab.
        homeVerticalHeaderRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Final step. canScrollVertically treats direction 0 as downward, so the negated
                // call is true at the bottom. Settling there again disarms both flags before
                // broadcasting.
                if (jumpToFrameArmed) {
                    // 滑动到底后,满足状态就会跳转
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        atTopHintArmed = false;
                        jumpToFrameArmed = false;
                        if (HomeTemplateFragment.this.getActivity() != null) {
                            // Limited to this app's package, so only the app's own receivers see
                            // the tab switch.
                            Intent intent = new Intent("goto_frame_tab");
                            intent.setPackage(HomeTemplateFragment.this.getActivity().getPackageName());
                            HomeTemplateFragment.this.getActivity().sendBroadcast(intent);
                        }
                    }
                } else if (atTopHintArmed) {
                    // 目前满足触发跳转的满足一个条件了,判断是否还满足另外一个条件
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Second step: the user has started a new drag while the list cannot
                        // scroll any further down.
                        jumpToFrameArmed = true;
                    }
                } else {
                    // First step: the list has come to rest at the bottom, so the hint toast is
                    // shown and the gesture is armed.
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        atTopHintArmed = true;
                        ToastUtils2.makeText(getContext(), "Swipe again to jump to the next page", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any upward movement after the hint cancels the gesture, so the user has to reach
                // the bottom and settle there again.
                if (atTopHintArmed && dy < 0) {
                    atTopHintArmed = false;
                    jumpToFrameArmed = false;
                }

                // 获取View滑动距离
                scrollOffset += dy;
                // Within the first 248 dp the bar is partly transparent, with no search-bar
                // background and no divider. The light-status-bar flag is cleared, so the status
                // icons are drawn light.
                if (scrollOffset <= DensityUtil.dpToPx(248.0f)) {
                    int alpha = scaleToAlpha(scrollOffset);
                    if (alpha > 255)
                        alpha = 255;

                    searchbar.setBackground(null);
                    top_bar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    divider.setVisibility(View.GONE);

                    // getActivity() is null once the fragment is detached. The resulting exception
                    // is swallowed so that scroll handling carries on.
                    try {
                        View view = HomeTemplateFragment.this.getActivity().getWindow().getDecorView();
                        int flags = view.getSystemUiVisibility();
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        HomeTemplateFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
                    } catch (Exception e){}

                } else {
                    // Past 248 dp the bar is opaque white, the search bar gets its dull background
                    // and the divider shows. The light-status-bar flag is set, so the icons turn
                    // dark against the white bar.
                    searchbar.setBackground(HomeTemplateFragment.this.getResources().getDrawable(poster.maker.art.design.R.drawable.shape_search_bar_dull));
                    top_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    divider.setVisibility(View.VISIBLE);


                    try {
                        View view = HomeTemplateFragment.this.getActivity().getWindow().getDecorView();
                        int flags = view.getSystemUiVisibility();
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        HomeTemplateFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
                    } catch (Exception e){}

                }

                // Back at the very top, the bar becomes fully transparent and the accumulated
                // offset is zeroed, which discards any drift from summing the deltas.
                if (!recyclerView.canScrollVertically(-1)) {
                    searchbar.setBackground(null);
                    top_bar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    scrollOffset = 0; // 当滑动到顶部时，重置 y 为 0
                }
            }
        });


        // Header holding the five category tabs and the horizontal shortcut list. It is inflated
        // against the list to get layout params but is not attached to it.
        View titleHeadView = LayoutInflater.from(getActivity()).inflate(poster.maker.art.design.R.layout.layout_title_head_view, homeVerticalHeaderRV, false);

        // Spacer header placed under the top bar; its height is chosen below together with the
        // bar's top padding.
        View upper_part = new View(this.context);
        upper_part.setBackgroundResource(poster.maker.art.design.R.drawable.home_template_head_upper_part);
        // Below API 23 the bar gets no top inset and the spacer is 60 dp. From API 23 on, the
        // spacer stays 65 dp taller than the padding: 105 dp with 40 dp on wide screens, 95 dp
        // with 30 dp otherwise.
        if (Build.VERSION.SDK_INT < 23) {
            top_bar.setPadding(0,0,0,0);
            upper_part.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,DensityUtil.dpToPx(60.0F)));
        }else {
            if (ImageUtil.isWideScreen()) {
                top_bar.setPadding(0, DensityUtil.dpToPx(40), 0, 0);
                upper_part.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(105.0F)));
            } else {
                top_bar.setPadding(0, DensityUtil.dpToPx(30), 0, 0);
                upper_part.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(95.0F)));
            }
        }
        // The spacer is added first so it becomes the topmost row, above the tab header.
        homeVerticalHeaderRV.addHeaderView(upper_part);
        homeVerticalHeaderRV.addHeaderView(titleHeadView);

        this.rootView.findViewById(poster.maker.art.design.R.id.template_searchBar).setOnClickListener(this::openSearch);

        this.socialMediaButton = titleHeadView.findViewById(poster.maker.art.design.R.id.social_media_btn);
        this.socialMediaIcon = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.social_media_iv);
        this.socialMediaText = (TextView)titleHeadView.findViewById(poster.maker.art.design.R.id.social_media_tv);
        this.socialMediaIndicator = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.social_media_indicator);
        this.marketButton = titleHeadView.findViewById(poster.maker.art.design.R.id.market_btn);
        this.marketIcon = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.market_iv);
        this.marketText = (TextView)titleHeadView.findViewById(poster.maker.art.design.R.id.market_tv);
        this.marketIndicator = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.market_indicator);
        this.officeButton = titleHeadView.findViewById(poster.maker.art.design.R.id.office_btn);
        this.officeIcon = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.office_iv);
        this.officeText = (TextView)titleHeadView.findViewById(poster.maker.art.design.R.id.office_tv);
        this.officeIndicator = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.office_indicator);
        this.dailyButton = titleHeadView.findViewById(poster.maker.art.design.R.id.daily_btn);
        this.dailyIcon = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.daily_iv);
        this.dailyText = (TextView)titleHeadView.findViewById(poster.maker.art.design.R.id.daily_tv);
        this.dailyIndicator = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.daily_indicator);
        this.gpButton = titleHeadView.findViewById(poster.maker.art.design.R.id.gp_btn);
        this.gpIcon = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.gp_iv);
        this.gpText = (TextView)titleHeadView.findViewById(poster.maker.art.design.R.id.gp_tv);
        this.gpIndicator = (ImageView)titleHeadView.findViewById(poster.maker.art.design.R.id.gp_indicator);
        this.classificationList = (HeaderRecyclerView)titleHeadView.findViewById(poster.maker.art.design.R.id.classification_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        this.classificationList.setLayoutManager((RecyclerView.LayoutManager)linearLayoutManager);
        // Reused when present, so a recreated header keeps the category set by the tab handlers.
        if (this.classificationAdapter == null)
            this.classificationAdapter = new TitleAdapter(this.context);
        this.classificationList.setAdapter((RecyclerView.Adapter)this.classificationAdapter);
        // A blank view goes in as the first row of the horizontal shortcut list.
        View blankHeadView = LayoutInflater.from(this.context).inflate(poster.maker.art.design.R.layout.head_blank_view, (ViewGroup)this.classificationList, false);
        this.classificationList.addHeaderView(blankHeadView);
        this.refreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(poster.maker.art.design.R.id.refresh_home_template);

        // Places the refresh spinner between 60 dp and the bottom of the bar. The end offset is 10
        // dp lower on wide screens, matching their 10 dp taller spacer.
        if (ImageUtil.isWideScreen()) {
            this.refreshLayout.setProgressViewOffset(true, DensityUtil.dpToPx(60.0F), DensityUtil.dpToPx(106.0F));
        } else {
            this.refreshLayout.setProgressViewOffset(true, DensityUtil.dpToPx(60.0F), DensityUtil.dpToPx(96.0F));
        }

        // Pull-to-refresh is turned off. The layout only serves as a progress indicator through
        // setRefreshing, and the tab handlers read isRefreshing to ignore clicks during a load.
        this.refreshLayout.setEnabled(false);

        ((ImageView)this.rootView.findViewById(poster.maker.art.design.R.id.show_payment)).setOnClickListener(v -> openPaymentOrToast(v));
    }

    /**
     * Wires the five tabs, the shortcut taps and the template taps. It must run after
     * setupRecycler has found those views and created classificationAdapter.
     */
    private void setListeners() {
        this.socialMediaButton.setOnClickListener(view -> onSocialMediaClick(view));

        this.marketButton.setOnClickListener(view -> onMarketClick(view));

        this.officeButton.setOnClickListener(view -> onOfficeClick(view));

        this.dailyButton.setOnClickListener(view -> onDailyClick(view));

        this.gpButton.setOnClickListener(view -> onGpClick(view));

        this.classificationAdapter.setOnItemViewClickListener(new TitleAdapter.TitleItemClickListener() {
            @Override
            public void onItemClick(String flag) {
                // A shortcut tap opens ShowTemplateActivity with the tapped category's flag
                // string.
                Intent intent = new Intent(HomeTemplateFragment.this.context, ShowTemplateActivity.class);
                intent.putExtra("flag", flag);
                HomeTemplateFragment.this.startActivity(intent);
                HomeTemplateFragment.this.getActivity().overridePendingTransition(poster.maker.art.design.R.anim.activity_in, 0);
            }
        });

        this.templateAdapter.setOnItemClickListener((position, isPro, previewImageUrl, ratio, flag, isVideo) -> onTemplateClicked(position, isPro, previewImageUrl, ratio, flag, isVideo));
    }

    /**
     * Ignored while the spinner from the initial load is still showing. Otherwise it marks
     * category 0 in the shortcut adapter and highlights this tab. It then empties the main list,
     * starts the loading spinner and re-parses the cached template JSON on a new thread through
     * TabTemplateLoader0.
     */
    private void onSocialMediaClick(View view) {
        if (!refreshLayout.isRefreshing()) {
            classificationAdapter.setCategory(0);
            resetTabSelection();
            socialMediaIcon.setImageResource(poster.maker.art.design.R.drawable.ic_social_media_select);
            socialMediaText.setTextColor(Color.parseColor("#FFFFFF"));
            socialMediaIndicator.setVisibility(View.VISIBLE);
            String[] classifications = new String[0];
            ArrayList<ArrayList<String>> previewImageUrls = new ArrayList();
            ArrayList<ArrayList<Boolean>> isProArrays = new ArrayList<>();
            ArrayList<ArrayList<Boolean>> isVideoArrays = new ArrayList<>();
            ArrayList<Float> ratios = new ArrayList<>();
            // Zero-length data is pushed first, so the previous tab's rows are gone while the
            // background parse runs.
            setTemplateData(classifications, previewImageUrls, isProArrays, isVideoArrays, ratios);
            loadingView.start();
            classificationList.scrollToPosition(0);
            // The loader reads the cached file and calls parseTemplates with index 0, which posts
            // the rows and stops the spinner.
            new Thread(new TabTemplateLoader0(this)).start();
        }
    }

    /**
     * Same flow as onSocialMediaClick, with category index 1 and TabTemplateLoader1.
     */
    private void onMarketClick(View view) {
        if (!refreshLayout.isRefreshing()) {
            classificationAdapter.setCategory(1);
            resetTabSelection();
            marketIcon.setImageResource(poster.maker.art.design.R.drawable.ic_marketing_select);
            marketText.setTextColor(Color.parseColor("#FFFFFF"));
            marketIndicator.setVisibility(View.VISIBLE);
            String[] classifications = new String[0];
            ArrayList<ArrayList<String>> previewImageUrls = new ArrayList();
            ArrayList<ArrayList<Boolean>> isProArrays = new ArrayList<>();
            ArrayList<ArrayList<Boolean>> isVideoArrays = new ArrayList<>();
            ArrayList<Float> ratios = new ArrayList<>();
            setTemplateData(classifications, previewImageUrls, isProArrays, isVideoArrays, ratios);
            loadingView.start();
            classificationList.scrollToPosition(0);
            new Thread(new TabTemplateLoader1(this)).start();
        }
    }

    /**
     * Same flow as onSocialMediaClick, with category index 2 and TabTemplateLoader2.
     */
    private void onOfficeClick(View view) {
        if (!refreshLayout.isRefreshing()) {
            classificationAdapter.setCategory(2);
            resetTabSelection();
            officeIcon.setImageResource(poster.maker.art.design.R.drawable.ic_office_select);
            officeText.setTextColor(Color.parseColor("#FFFFFF"));
            officeIndicator.setVisibility(View.VISIBLE);
            String[] classifications = new String[0];
            ArrayList<ArrayList<String>> previewImageUrls = new ArrayList();
            ArrayList<ArrayList<Boolean>> isProArrays = new ArrayList<>();
            ArrayList<ArrayList<Boolean>> isVideoArrays = new ArrayList<>();
            ArrayList<Float> ratios = new ArrayList<>();
            setTemplateData(classifications, previewImageUrls, isProArrays, isVideoArrays, ratios);
            loadingView.start();
            classificationList.scrollToPosition(0);
            new Thread(new TabTemplateLoader2(this)).start();
        }
    }

    /**
     * Same flow as onSocialMediaClick, with category index 3 and TabTemplateLoader3.
     */
    private void onDailyClick(View view) {
        if (!refreshLayout.isRefreshing()) {
            classificationAdapter.setCategory(3);
            resetTabSelection();
            dailyIcon.setImageResource(poster.maker.art.design.R.drawable.ic_daily_select);
            dailyText.setTextColor(Color.parseColor("#FFFFFF"));
            dailyIndicator.setVisibility(View.VISIBLE);
            String[] classifications = new String[0];
            ArrayList<ArrayList<String>> previewImageUrls = new ArrayList();
            ArrayList<ArrayList<Boolean>> isProArrays = new ArrayList<>();
            ArrayList<ArrayList<Boolean>> isVideoArrays = new ArrayList<>();
            ArrayList<Float> ratios = new ArrayList<>();
            setTemplateData(classifications, previewImageUrls, isProArrays, isVideoArrays, ratios);
            loadingView.start();
            classificationList.scrollToPosition(0);
            new Thread(new TabTemplateLoader3(this)).start();
        }
    }

    /**
     * Same flow as onSocialMediaClick, with category index 4 and TabTemplateLoader4.
     */
    private void onGpClick(View view) {
        if (!refreshLayout.isRefreshing()) {
            classificationAdapter.setCategory(4);
            resetTabSelection();
            gpIcon.setImageResource(poster.maker.art.design.R.drawable.ic_gp_select);
            gpText.setTextColor(Color.parseColor("#FFFFFF"));
            gpIndicator.setVisibility(View.VISIBLE);
            String[] classifications = new String[0];
            ArrayList<ArrayList<String>> previewImageUrls = new ArrayList();
            ArrayList<ArrayList<Boolean>> isProArrays = new ArrayList<>();
            ArrayList<ArrayList<Boolean>> isVideoArrays = new ArrayList<>();
            ArrayList<Float> ratios = new ArrayList<>();
            setTemplateData(classifications, previewImageUrls, isProArrays, isVideoArrays, ratios);
            loadingView.start();
            classificationList.scrollToPosition(0);
            new Thread(new TabTemplateLoader4(this)).start();
        }
    }

    /**
     * Passes a snapshot of searchBeans to the search screen. The copy is taken under the list's
     * lock, so it is never read while applyTemplateJson is appending to it from its thread.
     */
    private void openSearch(View view) {
        Intent intent = new Intent(this.context, SearchActivity.class);
        synchronized (this.searchBeans) { intent.putParcelableArrayListExtra("searchBeans", new ArrayList<SearchBean>(this.searchBeans)); }
        this.context.startActivity(intent);
        ((Activity)this.context).overridePendingTransition(poster.maker.art.design.R.anim.activity_in, 0);
    }

    /**
     * Counts template taps in the default preferences to choose between opening the editor and
     * showing the rating dialog. Once is_rated is true, every tap opens the editor. The first
     * counted tap of an instance stores the current time. On the fifth tap the dialog replaces the
     * editor if at least 10 minutes have passed since the stored time, otherwise the editor opens,
     * and either way the counter restarts at 0. Any exception drops the tap without a message.
     */
    private void onTemplateClicked(int position, boolean isPro, String url, float ratio, String cloudUrl, boolean isVideo) {
        try {
            // The application fallback used when detached reads the same default preferences file
            // as the activity.
            SharedPreferences sp = this.getActivity() != null ? PreferenceManager.getDefaultSharedPreferences(this.getActivity()) : PreferenceManager.getDefaultSharedPreferences(ScanvasApplication.getInstance());
            SharedPreferences.Editor editor = sp.edit();
            // apply() updates the in-memory preferences at once, so the read just below already
            // sees the incremented count.
            editor.putInt("rate_clickNum_5", 1 + sp.getInt("rate_clickNum_5",0)).apply();
            int clickNum = sp.getInt("rate_clickNum_5", 0);
            boolean isRated = sp.getBoolean("is_rated",false);
            // Defaults to -1 when nothing has been stored yet, which makes the elapsed time huge
            // and sets is_ten_min to true.
            long tenMinTime = sp.getLong("ten_minutes", -1);
            long nowTime = System.currentTimeMillis();
            // 600000 ms is 10 minutes. For example, with the time stored at t and a tap at t + 9
            // min, is_ten_min becomes false.
            if (nowTime - tenMinTime < 600000) {
                editor.putBoolean("is_ten_min", false).apply();
            } else {
                editor.putBoolean("is_ten_min", true).apply();
            }
            boolean isTenMin = sp.getBoolean("is_ten_min", false);

            if (!isRated) {
                // First tap of this instance with a stored count of 1: the clock for the 10-minute
                // window starts now and the editor opens.
                if (clickNum == 1 && firstRateCheck) {
                    editor.putLong("ten_minutes", System.currentTimeMillis()).apply();
                    firstRateCheck = false;
                    openPuzzleActivity(position, url, ratio, cloudUrl, isPro, isVideo);
                } else if (clickNum == 5) {
                    if (isTenMin) {
                        showRateDialog();
                        editor.putInt("rate_clickNum_5", 0).apply();
                        editor.putLong("ten_minutes", System.currentTimeMillis()).apply();
                        firstRateCheck = false;
                    } else {
                        editor.putInt("rate_clickNum_5", 0).apply();
                        openPuzzleActivity(position, url, ratio, cloudUrl, isPro, isVideo);
                    }
                } else {
                    openPuzzleActivity(position, url, ratio, cloudUrl, isPro, isVideo);
                }
            } else {
                openPuzzleActivity(position, url, ratio, cloudUrl, isPro, isVideo);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the editor with the tapped template's preview URL, aspect ratio, flag and pro and
     * video markers. The position is passed one-based, so the first row arrives as 1.
     */
    private void openPuzzleActivity(int position, String url, float ratio, String cloudUrl, boolean isPro, boolean isVideo) {
        Intent intent = new Intent(this.getContext(), PuzzleActivity.class);
        intent.putExtra("previewImage_url", url);
        intent.putExtra("ratio", ratio);
        intent.putExtra("flag", cloudUrl);
        intent.putExtra("isFromMyDesign", false);
        intent.putExtra("position", position + 1);
        intent.putExtra("isRecovering", false);
        intent.putExtra("isPro", isPro);
        intent.putExtra("isVideo", isVideo);
        this.startActivity(intent);
        this.getActivity().overridePendingTransition(poster.maker.art.design.R.anim.activity_in, 0);
    }

    /**
     * Either of the two purchase flags counts as premium. Those users get a toast; everyone else
     * is sent to the payment screen.
     */
    private void openPaymentOrToast(View view) {
        if (PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_pay_success", false) || PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_sub_success", false)) {
            ToastUtils2.makeText(getActivity(), getResources().getString(poster.maker.art.design.R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this.getActivity(), NewPayActivity.class);
            this.startActivity(intent);
            this.getActivity().overridePendingTransition(poster.maker.art.design.R.anim.activity_in, 0);
        }
    }



    /**
     * Posted to the main thread by applyTemplateJson when the template text cannot be parsed as a
     * JSON object.
     */
    private void showBadProfileToast () {
        // 显示Toast
        ToastUtils2.makeText(context, "Incoming profile is bad/malicious.", Toast.LENGTH_LONG).show();
    }

    public static HomeTemplateFragment newInstance() {
        return new HomeTemplateFragment();
    }

    /**
     * Starts three independent refreshes: the template list, the shape-path file and the text
     * templates. The network callbacks and threads return without waiting, so the spinner stays on
     * here. It is turned off later by applyTemplateJson or by the download error path.
     */
    public void checkTemplateUpdates () {
        // Must be set before any download path, because downloadTemplateJson and its fallback both
        // read it.
        cachePath = TemplateUrls.getTemplateListUrl(ScanvasApplication.getInstance());

        // Guarded because this public method may run before setupRecycler has looked the layout
        // up.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        // The cached list is reused only in modes 0 and 1. Other modes, or a missing cache, always
        // download afresh.
        File cacheFileCN = new File(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
        if (cacheFileCN.exists()
                && (AppSettings.mode == 0 || AppSettings.mode == 1)) {
            final File finalCacheFileCN = cacheFileCN;
            HttpRequest.get("https://cdn-main.example/posterMake/template_json/version.txt")
                    .execute(new TextCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            HomeTemplateFragment.this.downloadTemplateJson();
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // Line breaks are stripped, and empty or non-numeric text becomes
                                // 0. For example, "42\r\n" yields 42, and if the cached
                                // config_version is also 42, the cache is parsed on a new thread
                                // without any download.
                                String text = response.body().replaceAll("[\r\n]","");
                                String jsonText = FileTextUtils.readFile(finalCacheFileCN.getAbsolutePath());

                                JsonParser parser = new JsonParser();
                                JsonObject jsonObj;
                                try {
                                    jsonObj = (JsonObject) parser.parse(jsonText);
                                } catch (Exception e) {
                                    // An unreadable cache file is replaced by a fresh download.
                                    HomeTemplateFragment.this.downloadTemplateJson();
                                    return;
                                }
                                text = TextUtils.isEmpty(text) ? "0" : (TextUtils.isDigitsOnly(text) ? text : "0");
                                int version = Integer.parseInt(text);
                                if (jsonObj.get("config_version").getAsInt() == version) {
                                    // Parsing runs off the main thread; applyTemplateJson posts
                                    // its UI work back through a main-looper Handler.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                HomeTemplateFragment.this.applyTemplateJson(jsonText);
                                            } catch (Exception exception) {}
                                        }
                                    }).start();
                                } else {
                                    HomeTemplateFragment.this.downloadTemplateJson();
                                }
                            } catch (Exception exception) {
                                // Any other failure, such as a missing config_version field, also
                                // falls back to a fresh download.
                                HomeTemplateFragment.this.downloadTemplateJson();
                            }
                        }
                    });
        } else {
            downloadTemplateJson();
        }

        // The shape-path file is derived from the material config and only built when absent, so
        // an existing file is not refreshed here.
        if (!FileUtil.isFileExists(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json")) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Mode 5 selects the alternate archive and JSON name; every other mode
                        // uses the v2 pair.
                        HttpRequest.get(AppSettings.mode == 5 ? "https://cdn-mirror.example/posterMake/template_json/new_material_config.zip" : "https://cdn-main.example/posterMake/template_json/v2_material_config.zip")
                                .execute(new FileCallback(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath(),"material_config.zip") {
                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        try {
                                            // The archive is unpacked into templateJson, and the
                                            // mode's JSON is copied as material_config.json before
                                            // it is read back below.
                                            ZipExtractor.extractAll(response.body().getAbsolutePath(), HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath());
                                            if (AppSettings.mode == 5)
                                                FileUtil.copyFile(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "new_material_config.json","material_config.json");
                                            else
                                                FileUtil.copyFile(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "v2_material_config.json","material_config.json");

                                            File file = new File(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");

                                            // The downloaded zip is deleted once extracted; the
                                            // extracted JSON files stay.
                                            FileUtil.deleteFile(response.body());

                                            String obj = FileTextUtils.readFile(file.getAbsolutePath());

                                            JSONObject configJson = new JSONObject(obj);
                                            // Only Lines&Shape → Shape → resource_array is kept.
                                            // Each entry is reduced to its name, fixed flag,
                                            // width, height, x and y types, path and the four t
                                            // values, and the result is written as shapesvg.json.
                                            JSONObject shapeJson = configJson.getJSONObject("Lines&Shape").getJSONObject("Shape");
                                            JSONArray oldResourceArray = shapeJson.getJSONArray("resource_array");
                                            JSONArray resourceArray = new JSONArray();
                                            for (int i = 0; i < oldResourceArray.length(); i++) {
                                                JSONObject oldObj = oldResourceArray.getJSONObject(i);

                                                JSONObject resourceObject = new JSONObject();
                                                resourceObject.put("name", oldObj.getString("name"));
                                                resourceObject.put("fixed", oldObj.getBoolean("fixed"));
                                                resourceObject.put("width", oldObj.getInt("width"));
                                                resourceObject.put("height", oldObj.getInt("height"));
                                                resourceObject.put("xType", oldObj.getString("xType"));
                                                resourceObject.put("yType", oldObj.getString("yType"));
                                                resourceObject.put("path", oldObj.getString("path"));
                                                resourceObject.put("tX", oldObj.getString("tX"));
                                                resourceObject.put("tY", oldObj.getString("tY"));
                                                resourceObject.put("tWidth", oldObj.getString("tWidth"));
                                                resourceObject.put("tHeight", oldObj.getString("tHeight"));

                                                resourceArray.put(i, resourceObject);
                                            }

                                            FileTextUtils.writeText(HomeTemplateFragment.this.getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json", resourceArray.toString());
                                        } catch (Exception exception) {}
                                    }
                                });
                    } catch (Exception exception) {}
                }
            });
            thread.start();
        }

        // With a cached textTemplate.json, its version is compared with the remote version text,
        // and a download happens only on a mismatch or when the cache cannot be parsed. With no
        // cache, the download starts straight away.
        new Thread(new Runnable() {
            public void run() {
                File file = new File(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "textTemplate.json");
                if (file.exists()) {
                    HttpRequest.get("https://cdn-main.example/posterMake/text_template/textTemplateVersion.txt")
                            .execute(new TextCallback() {
                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    HomeTemplateFragment.this.downloadTextTemplate();
                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        String string = response.body().replaceAll("[\r\n]","");
                                        String json = FileTextUtils.readFile(file.getAbsolutePath());
                                        JsonParser jsonParser = new JsonParser();
                                        JsonObject jsonObject = null;

                                        try {
                                            jsonObject = (JsonObject)jsonParser.parse(json);
                                        } catch (Exception e) {
                                            HomeTemplateFragment.this.downloadTextTemplate();
                                            return;
                                        }
                                        // Same normalisation as for the template list: empty or
                                        // non-numeric text counts as version 0.
                                        string = (TextUtils.isEmpty(string) || !TextUtils.isDigitsOnly(string)) ? "0" : string;
                                        int version = Integer.parseInt(string);
                                        // A matching version leaves the cache untouched. Other
                                        // exceptions are swallowed and also leave it in place.
                                        if (jsonObject.get("version").getAsInt() != version) {
                                            HomeTemplateFragment.this.downloadTextTemplate();
                                        }
                                    } catch (Exception exception) {}
                                }
                            });
                } else {
                    HomeTemplateFragment.this.downloadTextTemplate();
                }
            }
        }).start();
    }

    /**
     * Fetches the template archive from cachePath into templateJson/templates.zip and hands it to
     * TemplateCopier. It then reads the mode's JSON from templateJson and applies it on a new
     * thread: test_templates.json in modes 4 and 5, templates.json otherwise. On failure it stops
     * the spinner and tries once more through downloadTestTemplates with the same URL.
     */
    private void downloadTemplateJson () {
        HttpRequest.get(cachePath).execute(new FileCallback(context.getExternalFilesDir("templateJson").getAbsolutePath(),"templates.zip") {
            // The parameter receives the JSON text, not a path. The 100 ms sleep runs on the
            // worker thread before parsing, and any parse exception is swallowed.
            private void applyAfterDelay(final String path) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}

                try {
                    applyTemplateJson(path);
                } catch (Exception e) {}
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // The spinner is stopped before the fallback starts, so the tab handlers accept
                // clicks again while it runs.
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                downloadTestTemplates(cachePath);
            }

            @Override
            public void onSuccess(Response<File> response) {
                try {
                    File file = response.body();
                    String zipPath = file.getAbsolutePath();

                    TemplateCopier.copyTemplate(ScanvasApplication.getInstance(), zipPath);
                    String zipDir = context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator;

                    int mode = AppSettings.mode;
                    String path = null;
                    if (mode == 4 || mode == 5) {
                        path =zipDir + "test_templates.json";
                    } else {
                        path = zipDir + "templates.json";
                    }

                    // Read on the callback's thread, then parsed on a separate thread.
                    String config = FileTextUtils.readFile(path);
                    new Thread(() -> applyAfterDelay(config)).start();

                    // The archive is deleted after its JSON has been read.
                    FileUtil.deleteFile(file);
                } catch (Exception e){}
            }
        });
    }

    /**
     * Parses the full template JSON. It refills the home-template lists and the search entries,
     * builds the 14 social-media categories with up to 10 templates each, and posts the result to
     * the adapter. An empty string skips all parsing and only stops the spinner. Because it runs
     * on background threads, every UI change goes through a main-looper Handler. Exceptions from
     * missing sections propagate to the callers, all of which catch them.
     */
    public void applyTemplateJson (String str) {
        if (!TextUtils.isEmpty(str)) {
            // Cleared before refilling so that repeated loads do not accumulate. All four lists
            // come from the same "Home Templates" section and share index positions.
            this.templateTitles.clear();
            this.templateProFlags.clear();
            this.templateVideoFlags.clear();
            this.templateRatios.clear();
            this.templateIndexes.clear();
            List<String> previewImageUrls = TemplateJson.getPreviewImageUrls(str,"Home Templates");
            List<Boolean> isPros = TemplateJson.getProFlags(this.getActivity(), str, "Home Templates");
            List<Boolean> isVideos = TemplateJson.getVideoFlags(this.getActivity(), str, "Home Templates");
            List<Float> ratios = TemplateJson.getAspectRatios(str,"Home Templates");
            if (previewImageUrls != null && previewImageUrls.size() != 0) {
                this.templateTitles.addAll(previewImageUrls);
            }
            if (isPros != null && isPros.size() != 0) {
                this.templateProFlags.addAll(isPros);
            }
            if (isVideos != null && isVideos.size() != 0) {
                this.templateVideoFlags.addAll(isVideos);
            }
            if (ratios != null && ratios.size() != 0) {
                this.templateRatios.addAll(ratios);
            }
            // One index per preview URL, e.g. three URLs give 0, 1 and 2.
            int j;
            for (j = 0; j < this.templateTitles.size(); j++) {
                this.templateIndexes.add(j);
            }

            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = null;
            // If the text does not parse as an object, the user sees a toast and the spinner
            // stops; the lists filled above keep their new contents.
            try {
                jsonObject  = (JsonObject)jsonParser.parse(str);
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> showBadProfileToast());
                new Handler(Looper.getMainLooper()).post(() -> { if (refreshLayout != null) refreshLayout.setRefreshing(false); });
                return;
            }

            JsonObject jsonObject1 = jsonObject.getAsJsonObject("Home Templates");
            JsonArray jsonArray = jsonObject1.getAsJsonArray("templates");
            ArrayList<SearchBean> newBeans = new ArrayList<>();
            // Each entry becomes the tag, a semicolon and the lower-cased flag, keyed by j. For
            // example, tag "sale,shop" with flag "Poster_7" gives "sale,shop;poster_7". Entries
            // missing either field are skipped, but j still advances, so the keys stay aligned
            // with the JSON array.
            for (j = 0; j < jsonArray.size(); j++) {
                try {
                    String tag = jsonArray.get(j).getAsJsonObject().get("tag").getAsString();
                    String local_flag = jsonArray.get(j).getAsJsonObject().get("template_flag").getAsString();
                    String str1 = ";" + local_flag.toLowerCase();
                    tag = tag + str1;
                    SearchBean searchBean = new SearchBean(j,tag);
                    newBeans.add(searchBean);
                } catch (Exception e) {

                }

            }
            // Appended under the list's lock to whatever the list already holds, so openSearch's
            // copy never overlaps this write.
            synchronized (this.searchBeans) { this.searchBeans.addAll(newBeans); }
            // Each of these 14 names must exist as a top-level section. A missing one makes
            // getAsJsonObject return null, and the loop then throws.
            final String[] classifications = {"WhatsApp Story", "Instagram Story", "Instagram Reel", "Instagram Post", "Facebook Post", "Facebook Cover", "Youtube Thumbnail", "Facebook AD", "Twitter Post", "Twitter Header", "LinkedIn Banner", "Pinterest Pin", "Blog Banner", "Blog Graphic"};
            final ArrayList<ArrayList<String>> previewImageUrlsAll = new ArrayList();
            final ArrayList<ArrayList<Boolean>> isProAll = new ArrayList<>();
            final ArrayList<ArrayList<Boolean>> isVideos1 = new ArrayList<>();
            final ArrayList<Float> ratios2 = new ArrayList<>();
            for (int i = 0; i < 14; i++) {
                JsonObject jsonObject2 = jsonObject.getAsJsonObject(classifications[i]);
                jsonArray = jsonObject2.getAsJsonArray("templates");
                ArrayList<String> previewImageUrls2 = new ArrayList();
                ArrayList<Boolean> isPros1 = new ArrayList<>();
                ArrayList<Boolean> isVideos2 = new ArrayList<>();
                // At most the first 10 templates per category feed the home list; fewer are taken
                // when a category has fewer.
                for (int k = 0; k < Math.min(10, jsonArray.size()); k++) {
                    previewImageUrls2.add(jsonArray.get(k).getAsJsonObject().get("previewImage-url").getAsString());
                    // Paid or subscribed users see every template as free; otherwise each
                    // template's own isPro value is used.
                    if (!PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_sub_success", false)) {
                        isPros1.add(Boolean.valueOf(jsonArray.get(k).getAsJsonObject().get("isPro").getAsBoolean()));
                    } else {
                        isPros1.add(Boolean.FALSE);
                    }
                    boolean isVideo = false;

                    // A template counts as video if any element on its first page has type
                    // videotextureview. Missing page or element data leaves it false.
                    try {
                        JsonArray elementsData = jsonArray.get(k).getAsJsonObject().get("page").getAsJsonArray().get(0).getAsJsonObject().get("elements").getAsJsonArray();
                        for (int s = 0; s < elementsData.size(); s++) {
                            if ("videotextureview".equals(elementsData.get(s).getAsJsonObject().get("type").getAsString())) {
                                isVideo = true;
                            }
                        }
                    } catch (Exception e) {}

                    isVideos2.add(isVideo);
                }
                previewImageUrlsAll.add(previewImageUrls2);
                isProAll.add(isPros1);
                isVideos1.add(isVideos2);
                // The aspect ratio is the category's viewWidth / viewHeight, e.g. 1080 / 1920 =
                // 0.5625.
                ratios2.add(Float.valueOf((float)(jsonObject2.get("viewWidth").getAsDouble() / jsonObject2.get("viewHeight").getAsDouble())));
            }
            // Posted so that the adapter is only touched on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> setTemplateData(classifications, previewImageUrlsAll, isProAll, isVideos1, ratios2));
        }
        // Runs for an empty string as well as after a successful parse, ending the spinner that
        // checkTemplateUpdates turned on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (HomeTemplateFragment.this.refreshLayout != null)
                    HomeTemplateFragment.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Main-thread entry to the adapter. The tab handlers call it with empty data to clear the
     * list, and applyTemplateJson posts to it with parsed data.
     */
    private void setTemplateData(String[] classifications, ArrayList<ArrayList<String>> previewImageUrlsAll, ArrayList<ArrayList<Boolean>> isProAll, ArrayList<ArrayList<Boolean>> isVideos, ArrayList<Float> ratios) {
        this.templateAdapter.setData(classifications, previewImageUrlsAll, isProAll, isVideos, ratios);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for background threads and helper classes, which use it to resolve external storage
        // folders.
        this.context = context;
    }

    /**
     * Registers the material-update receiver for the fragment's lifetime; onDestroy unregisters
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_material_thumbnail");

        // From API 26 the flags overload marks the receiver as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(materialUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(materialUpdateReceiver, intentFilter);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Builds the category feed for one tab from the cached template JSON, taking up to 8 templates
     * per category. Index 0–4 picks the tab's category names; any other index gives none, so
     * nothing is posted. After each category it posts an adapter update to the UI thread, so rows
     * appear as they are parsed, and the first post stops the loading spinner. Any exception ends
     * parsing quietly, leaving the categories already posted.
     */
    final void parseTemplates(String str, final int classificationPosition) {
        try {
            if (TextUtils.isEmpty(str)) {
                return;
            }

            JsonObject root = (JsonObject) new JsonParser().parse(str);

            final String[] classifications;
            switch (classificationPosition) {
                case 0:
                    classifications = new String[]{"WhatsApp Story", "Instagram Story", "Instagram Reel", "Instagram Post", "Facebook Post", "Facebook Cover", "Youtube Thumbnail", "Facebook AD", "Twitter Post", "Twitter Header", "LinkedIn Banner", "Pinterest Pin", "Blog Banner", "Blog Graphic"};
                    break;
                case 1:
                    classifications = new String[]{"Poster", "Flyer", "Menu", "Logo", "Business Card", "Coupon", "Banner AD", "Ticket", "Brochures", "Newsletters", "Infographics", "Sighs"};
                    break;
                case 2:
                    classifications = new String[]{"Resume", "Plan", "Report", "Letters", "Memo", "Certificate"};
                    break;
                case 3:
                    classifications = new String[]{"Collage", "Wallpaper", "Day Sign", "Holiday Poster", "Video Frame", "Bookmark", "Invitation", "Greeting Card"};
                    break;
                case 4:
                    classifications = new String[]{"App Logo", "Feature Banner", "App Poster(9:16)", "App Poster(16:9)", "App Poster"};
                    break;
                default:
                    classifications = new String[0];
                    break;
            }

            final ArrayList<ArrayList<String>> previewImageUrlsAll = new ArrayList();
            final ArrayList<ArrayList<Boolean>> isProAll = new ArrayList<>();
            final ArrayList<ArrayList<Boolean>> isVideos1 = new ArrayList<>();
            final ArrayList<Float> ratios2 = new ArrayList<>();
            // Every post hands over the same list objects, which may have grown by the time the
            // post runs. classifications always carries its full length.
            for (int i = 0; i < classifications.length; i++) {
                JsonObject jsonObject2 = root.getAsJsonObject(classifications[i]);
                JsonArray jsonArray = jsonObject2.getAsJsonArray("templates");
                ArrayList<String> previewImageUrls2 = new ArrayList();
                ArrayList<Boolean> isPros1 = new ArrayList<>();
                ArrayList<Boolean> isVideos2 = new ArrayList<>();
                // 8 templates per category here, against 10 in the initial social-media feed built
                // by applyTemplateJson.
                for (int k = 0; k < Math.min(8, jsonArray.size()); k++) {
                    previewImageUrls2.add(jsonArray.get(k).getAsJsonObject().get("previewImage-url").getAsString());
                    if (!PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("is_sub_success", false)) {
                        isPros1.add(Boolean.valueOf(jsonArray.get(k).getAsJsonObject().get("isPro").getAsBoolean()));
                    } else {
                        isPros1.add(Boolean.FALSE);
                    }
                    boolean isVideo = false;

                    try {
                        JsonArray elementsData = jsonArray.get(k).getAsJsonObject().get("page").getAsJsonArray().get(0).getAsJsonObject().get("elements").getAsJsonArray();
                        for (int s = 0; s < elementsData.size(); s++) {
                            if ("videotextureview".equals(elementsData.get(s).getAsJsonObject().get("type").getAsString())) {
                                isVideo = true;
                            }
                        }
                    } catch (Exception e) {}

                    isVideos2.add(isVideo);
                }
                previewImageUrlsAll.add(previewImageUrls2);
                isProAll.add(isPros1);
                isVideos1.add(isVideos2);
                ratios2.add(Float.valueOf((float)(jsonObject2.get("viewWidth").getAsDouble() / jsonObject2.get("viewHeight").getAsDouble())));

                // 每解析完一个分类就刷新一次列表
                Activity activity = this.getActivity();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (HomeTemplateFragment.this.loadingView != null)
                            HomeTemplateFragment.this.loadingView.stop();

                        if (HomeTemplateFragment.this.templateAdapter != null) {
                            // The tab index is set before the data, so the adapter knows which
                            // group the rows belong to.
                            HomeTemplateFragment.this.templateAdapter.setSelectedGroup(classificationPosition);
                            HomeTemplateFragment.this.templateAdapter.setData(classifications, previewImageUrlsAll, isProAll, isVideos1, ratios2);
                        }
                    }
                });
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fallback after the main template download fails. It fetches the same URL into
     * TestProject/templates, runs TemplateCopier on that zip, and after 100 ms applies the mode's
     * JSON from templateJson on a new thread. Without a network it only shows a toast. Only
     * onSuccess is overridden, so a failed retry is not retried again.
     */
    private void downloadTestTemplates (String originUrl) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HttpRequest.get(originUrl).execute(new FileCallback(getActivity().getExternalFilesDir("TestProject").getAbsolutePath() + File.separator + "templates","templates.zip"){
                private void applyAfterDelay(final String path) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {}

                    try {
                        applyTemplateJson(path);
                    } catch (Exception e) {}
                }

                @Override
                public void onSuccess(Response<File> fileA) {
                    try {
                        // The zip path is rebuilt from the same folder and file name the callback
                        // was given, not taken from the response.
                        String zipPath = context.getExternalFilesDir("TestProject").getAbsolutePath() + File.separator + "templates" + File.separator + "templates.zip";
                        TemplateCopier.copyTemplate(context, zipPath);
                        File file = fileA.body();
                        // The JSON is applied only when the response file exists. It is still read
                        // from templateJson, not from TestProject.
                        if (file != null && file.exists()) {
                            String zipDir = context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator;

                            int mode = AppSettings.mode;
                            String path = null;
                            if (mode == 4 || mode == 5) {
                                path =zipDir + "test_templates.json";
                            } else {
                                path = zipDir + "templates.json";
                            }

                            String config = FileTextUtils.readFile(path);
                            new Thread(() -> applyAfterDelay(config)).start();
                        }
                    } catch (Exception e){}
                }
            });
        } else {
            ToastUtils2.makeText(ScanvasApplication.getInstance(), "Network Unavailable", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds and shows the rating dialog. The star button opens the store page through
     * onRateStarClick; the later button and the back icon only dismiss it. The window size is set
     * after show(): 330 dp wide, content height, vertically centred.
     */
    private void showRateDialog() {
        View inflate = View.inflate(this.getActivity(), poster.maker.art.design.R.layout.dialog_rate_show, null);
        AppCompatImageView ivBack = (AppCompatImageView)inflate.findViewById(poster.maker.art.design.R.id.rate_dialog_show_back);
        TextView tvTitle = (TextView)inflate.findViewById(poster.maker.art.design.R.id.dialog_rate_title);
        TextView tvContent = (TextView)inflate.findViewById(poster.maker.art.design.R.id.dialog_rate_content);
        TextView tvCancel = (TextView)inflate.findViewById(poster.maker.art.design.R.id.dialog_rate_star);
        TextView tvConfirm = (TextView)inflate.findViewById(poster.maker.art.design.R.id.dialog_rate_later);
        tvTitle.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        tvContent.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        tvCancel.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        tvConfirm.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        // These calls replace the asset font set above, so the title and the star button end up in
        // the default bold face.
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvCancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Dialog dialog = new Dialog(this.getActivity());
        dialog.setContentView(inflate);
        dialog.getWindow().setBackgroundDrawableResource(17170445);
        // Looks up the platform title divider by name and makes it transparent when the dialog has
        // one.
        View titleView = dialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleView != null)
            titleView.setBackgroundColor(0);
        tvCancel.setOnClickListener(view -> onRateStarClick(dialog, view));
        tvConfirm.setOnClickListener(view -> dialog.dismiss());
        ivBack.setOnClickListener(view -> dialog.dismiss());
        // A failed show is printed, and the size settings below still run.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Math.round(DensityUtil.dpToPx(330.0F));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Opens the store page and records the current time, and sets twoMinutesPending, so that
     * onResume can measure how long the user stayed away.
     */
    private void onRateStarClick(Dialog dialog, View view) {
        RateHelper.openStorePage(this.getActivity());
        SharedPreferences sp = this.getActivity() != null ? PreferenceManager.getDefaultSharedPreferences(this.getActivity()) : PreferenceManager.getDefaultSharedPreferences(ScanvasApplication.getInstance());
        sp.edit().putLong("is_two_minutes", System.currentTimeMillis()).apply();
        twoMinutesPending = true;
        dialog.dismiss();
    }

    /**
     * Resets the tap counter so the rating cadence starts over, and unregisters the receiver that
     * onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putInt("rate_clickNum_5", 0).apply();
        if (this.materialUpdateReceiver != null) {
            this.getActivity().unregisterReceiver(this.materialUpdateReceiver);
        }
    }

    /**
     * Set once the user has gone to the store page from the rating dialog; read by onResume.
     */
    private boolean twoMinutesPending;

    /**
     * Decides is_rated from the time away. Returning within 10000 ms (10 s) of the store tap
     * leaves it false, so the dialog can come back; a longer absence sets it true and stops the
     * dialog. Once set, twoMinutesPending stays set, so every later resume recomputes from the
     * same stored time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (twoMinutesPending) {
            SharedPreferences sp = this.getActivity() != null ? PreferenceManager.getDefaultSharedPreferences(this.getActivity()) : PreferenceManager.getDefaultSharedPreferences(ScanvasApplication.getInstance());
            SharedPreferences.Editor editor = sp.edit();
            long twoMinTime = sp.getLong("is_two_minutes", -1);
            long nowTime = System.currentTimeMillis();
            if (nowTime - twoMinTime < 10000) {
                editor.putBoolean("is_rated", false).apply();
            } else {
                editor.putBoolean("is_rated", true).apply();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then kept, so a recreated view reuses the same tree
        // and the views that setupRecycler found.
        if (this.rootView == null)
            this.rootView = inflater.inflate(poster.maker.art.design.R.layout.fragment_home_template_layout, container, false);
        return this.rootView;
    }

    /**
     * Fetches the full material config archive (from the alternate source in mode 5), unpacks it
     * into templateJson and copies the mode's JSON as material_config.json. It then fetches the
     * per-type version map and passes it to processMaterialConfig with needSave false, so the
     * fresh file is not rewritten.
     */
    final void downloadMaterialConfig() {
        HttpRequest.get(AppSettings.mode == 5 ? "https://cdn-mirror.example/posterMake/template_json/new_material_config.zip" : "https://cdn-main.example/posterMake/template_json/v2_material_config.zip")
                .execute(new FileCallback(this.context.getExternalFilesDir("templateJson").getAbsolutePath(),"material_config.zip") {
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        try {
                            ZipExtractor.extractAll(response.body().getAbsolutePath(), HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath());
                            if (AppSettings.mode == 5) {
                                FileUtil.copyFile(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "new_material_config.json",
                                        "material_config.json");
                            } else {
                                FileUtil.copyFile(
                                        HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "v2_material_config.json",
                                        "material_config.json");
                            }
                            // The same config file is captured for the versions callback, which
                            // reads it once the map arrives.
                            final File file = new File(HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");
                            HttpRequest.get(AppSettings.mode == 5 ? "https://cdn-mirror.example/posterMake/template_json/new_material_versions.json" : "https://cdn-main.example/posterMake/template_json/v2_material_versions.json")
                                    .execute(new TextCallback() {
                                        @Override
                                        public void onError(Response<String> versionsResponse) {
                                            super.onError(versionsResponse);
                                        }

                                        @Override
                                        public void onSuccess(Response<String> versionsResponse) {
                                            HomeTemplateFragment.this.processMaterialConfig(versionsResponse.body(), file, false);
                                        }
                                    });
                            // The archive is deleted right after the versions request is issued;
                            // later steps only use the extracted JSON.
                            FileUtil.deleteFile(response.body());
                        } catch (Exception exception) {
                            return;
                        }
                    }
                });
    }

    /**
     * Compares each material type's local version in the config file with the remote version map,
     * and downloads thumbnail archives for types that changed or whose folder is missing.
     * sourceTag decides which types are fetched. With needSave, each finished download writes the
     * new version into the in-memory config and rewrites the whole file, so that type is skipped
     * on the next pass. Finally it builds shapesvg.json from the config when that file is absent.
     */
    final void processMaterialConfig(String typeClassificationVersionPathStr, File materialConfigFile, boolean needSave) {
        String materialConfigPathStr = FileTextUtils.readFile(materialConfigFile.getAbsolutePath());

        JsonParser jsonParser = new JsonParser();
        try {
            JsonObject jsonObject1 = (JsonObject)jsonParser.parse(materialConfigPathStr);
            JsonObject jsonObject2 = (JsonObject)jsonParser.parse(typeClassificationVersionPathStr);

            JsonArray jsonArray1 = jsonObject1.get("classification").getAsJsonArray();
            JsonArray jsonArray2 = jsonObject1.get("type").getAsJsonArray();
            String[] classification = new String[jsonArray1.size()];
            for (int i = 0; i < jsonArray1.size(); i++)
                classification[i] = jsonArray1.get(i).getAsString();
            // type[i] lists the type names of classification[i], so the two arrays are read in
            // parallel by index.
            String[][] type = new String[jsonArray2.size()][];
            for (int i1 = 0; i1 < jsonArray2.size(); i1++) {
                JsonArray jsonArray = jsonArray2.get(i1).getAsJsonArray();
                String[] arr = new String[jsonArray.size()];
                for (int m = 0; m < jsonArray.size(); m++)
                    arr[m] = jsonArray.get(m).getAsString();
                type[i1] = arr;
            }
            for (int i2 = 0; i2 < classification.length; i2++) {
                final String classificationItem = classification[i2];
                JsonObject jsonObject3 = jsonObject1.get(classificationItem).getAsJsonObject();
                JsonObject jsonObject4 = jsonObject2.get(classificationItem).getAsJsonObject();
                for (int m = 0; m < type[i2].length; m++) {
                    // The remote version comes from the versions map and the local one from the
                    // element. For example, remote 3 against local 2 triggers a download; equal
                    // values with an existing folder do not.
                    final int copyVersion = jsonObject4.get(type[i2][m]).getAsInt();
                    final JsonObject copyElement = jsonObject3.get(type[i2][m]).getAsJsonObject();
                    final int version = copyElement.get("version").getAsInt();
                    final int finalVersion = copyVersion;
                    final JsonObject finalElement = copyElement;
                    final JsonObject finalJsonObject = jsonObject1;

                    // Target folder thumbnail/<classification>/<type>. Archives are extracted into
                    // its parent, the classification folder.
                    final File matF = new File(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + classificationItem + File.separator + type[i2][m] + File.separator);

                    final File zipDir = new File(matF.getParentFile().getAbsolutePath());

                    File previewDir = new File(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Collections" + File.separator + "Preview");
                    // When the Collections preview folder is empty, the preview archive is fetched
                    // and unpacked into Collections, and update_element_thumb is then broadcast to
                    // this app's package. This is skipped for download_other.
                    if (FileUtil.listFilesInDir(previewDir).size() < 1) {
                        if (!this.sourceTag.equals("download_other")) {
                            HttpRequest.get("https://cdn-main.example/posterMake/material/news_preview/C_Preview.zip").execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, "Preview.zip") {
                                @Override
                                public void onError(Response<File> p) {
                                    super.onError(p);
                                    // A failed preview download still has its partial file
                                    // removed.
                                    FileUtil.deleteFile(p.body());
                                }

                                @Override
                                public void onSuccess(Response<File> p) {
                                    try {
                                        ZipExtractor.extractAll(p.body(), previewDir.getParentFile());
                                        FileUtil.deleteFile(p.body());
                                        Intent updateElementThumb = new Intent("update_element_thumb");
                                        if (HomeTemplateFragment.this.getContext() != null) {
                                            updateElementThumb.setPackage(HomeTemplateFragment.this.getContext().getPackageName());
                                        } else {
                                            updateElementThumb.setPackage(FontDirUtils.getAppPackageName());
                                        }
                                        HomeTemplateFragment.this.getContext().sendBroadcast(updateElementThumb);
                                    } catch (Exception e) {}
                                }
                            });
                        }
                    }
                    //判断是否有版本更新
                    if ((version != copyVersion) || !matF.exists()) {
                        // main_home refreshes only the Lines, Shape, Polaroid, Art Text and
                        // Preview types, in any section, and broadcasts update_element_thumb after
                        // each one.
                        if (this.sourceTag.equals("main_home")) {
                            if (type[i2][m].equals("Lines") || type[i2][m].equals("Shape") || type[i2][m].equals("Polaroid") || type[i2][m].equals("Art Text") || type[i2][m].equals("Preview")) {
                                // 从json中获取thumbnail_zip_url，根据路径下载提前打包好的zip文件，直接为copyVersion
                                final String url = copyElement.get("thumbnail_zip_url").getAsString();
                                // The cache name keeps the leading slash: for a URL ending in
                                // /Lines.zip it is "/Lines.zip", appended to a folder path that
                                // already ends in a separator.
                                String cacheName = url.substring(url.lastIndexOf("/"));
                                HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                    @Override
                                    public void onError(Response<File> p) {
                                        super.onError(p);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> p) {
                                        try {
                                            ZipExtractor.extractAll(p.body(), zipDir);

                                            // finalElement is a node inside finalJsonObject, so
                                            // setting its version changes the tree that is then
                                            // written out in full.
                                            if (needSave) {
                                                finalElement.addProperty("version", copyVersion);
                                                FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                                outputStreamWriter.write(finalJsonObject.toString());
                                                outputStreamWriter.flush();
                                                outputStreamWriter.close();
                                            }

                                            FileUtil.deleteFile(p.body());

                                            // Restricted to this app's package. The package name
                                            // comes from the fragment's context, or from
                                            // FontDirUtils when the fragment is detached.
                                            Intent updateElementThumb = new Intent("update_element_thumb");
                                            if (HomeTemplateFragment.this.getContext() != null)
                                                updateElementThumb.setPackage(HomeTemplateFragment.this.getContext().getPackageName());
                                            else
                                                updateElementThumb.setPackage(FontDirUtils.getAppPackageName());

                                            HomeTemplateFragment.this.getContext().sendBroadcast(updateElementThumb);
                                        } catch (Exception l) {}
                                    }
                                });
                            }
                        } else if (this.sourceTag.equals("download_other")) {
                            // download_other refreshes every changed type in every section,
                            // without broadcasting.
                            final String url = copyElement.get("thumbnail_zip_url").getAsString();
                            String cacheName = url.substring(url.lastIndexOf("/"));
                            HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                @Override
                                public void onError(Response<File> p) {
                                    super.onError(p);
                                }

                                @Override
                                public void onSuccess(Response<File> p) {
                                    try {
                                        ZipExtractor.extractAll(p.body(), zipDir);

                                        if (needSave) {
                                            finalElement.addProperty("version", finalVersion);
                                            FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                            outputStreamWriter.write(finalJsonObject.toString());
                                            outputStreamWriter.flush();
                                            outputStreamWriter.close();
                                        }

                                        FileUtil.deleteFile(p.body());
                                    } catch (Exception e) {}
                                }
                            });
                        } else if (this.sourceTag.equals("line&shape")) {
                            // line&shape only refreshes changed types inside the Lines&Shape
                            // section.
                            if (classificationItem.equals("Lines&Shape")) {
                                final String url = copyElement.get("thumbnail_zip_url").getAsString();
                                String cacheName = url.substring(url.lastIndexOf("/"));
                                HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                    @Override
                                    public void onError(Response<File> p) {
                                        super.onError(p);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> p) {
                                        try {
                                            ZipExtractor.extractAll(p.body(), zipDir);

                                            if (needSave) {
                                                finalElement.addProperty("version", finalVersion);
                                                FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                                outputStreamWriter.write(finalJsonObject.toString());
                                                outputStreamWriter.flush();
                                                outputStreamWriter.close();
                                            }

                                            FileUtil.deleteFile(p.body());
                                        } catch (Exception e) {}
                                    }
                                });
                            }
                        } else if (this.sourceTag.equals("frame")) {
                            // frame only refreshes changed types inside the Frames section.
                            if (classificationItem.equals("Frames")) {
                                final String url = copyElement.get("thumbnail_zip_url").getAsString();
                                String cacheName = url.substring(url.lastIndexOf("/"));
                                HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                    @Override
                                    public void onError(Response<File> p) {
                                        super.onError(p);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> p) {
                                        try {
                                            ZipExtractor.extractAll(p.body(), zipDir);

                                            if (needSave) {
                                                finalElement.addProperty("version", finalVersion);
                                                FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                                outputStreamWriter.write(finalJsonObject.toString());
                                                outputStreamWriter.flush();
                                                outputStreamWriter.close();
                                            }

                                            FileUtil.deleteFile(p.body());
                                        } catch (Exception e) {}
                                    }
                                });
                            }
                        } else if (this.sourceTag.equals("sticker")) {
                            // sticker only refreshes changed types inside the Sticker section.
                            if (classificationItem.equals("Sticker")) {
                                final String url = copyElement.get("thumbnail_zip_url").getAsString();
                                String cacheName = url.substring(url.lastIndexOf("/"));
                                HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                    @Override
                                    public void onError(Response<File> p) {
                                        super.onError(p);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> p) {
                                        try {
                                            ZipExtractor.extractAll(p.body(), zipDir);

                                            if (needSave) {
                                                finalElement.addProperty("version", finalVersion);
                                                FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                                outputStreamWriter.write(finalJsonObject.toString());
                                                outputStreamWriter.flush();
                                                outputStreamWriter.close();
                                            }

                                            FileUtil.deleteFile(p.body());
                                        } catch (Exception e) {}
                                    }
                                });
                            }
                        } else if (classificationItem.equals("Collections")) {
                            // Any other tag is taken as the name of a type inside Collections, and
                            // only that one type is refreshed.
                            if (type[i2][m].equals(this.sourceTag)) {
                                final String url = copyElement.get("thumbnail_zip_url").getAsString();
                                String cacheName = url.substring(url.lastIndexOf("/"));
                                HttpRequest.get(url).execute(new FileCallback(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator, cacheName) {
                                    @Override
                                    public void onError(Response<File> p) {
                                        super.onError(p);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> p) {
                                        try {
                                            ZipExtractor.extractAll(p.body(), zipDir);

                                            if (needSave) {
                                                finalElement.addProperty("version", finalVersion);
                                                FileOutputStream fileOutputStream = new FileOutputStream(materialConfigFile);
                                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                                outputStreamWriter.write(finalJsonObject.toString());
                                                outputStreamWriter.flush();
                                                outputStreamWriter.close();
                                            }

                                            FileUtil.deleteFile(p.body());
                                        } catch (Exception e) {}
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // Same shape-path extraction as in checkTemplateUpdates, here from the config text
            // already read. It is skipped when shapesvg.json exists.
            if (!FileUtil.isFileExists(this.getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json")) {
                final String finalMaterialConfigPathStr = materialConfigPathStr;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject linesAndShapeObjectJSON = new JSONObject(finalMaterialConfigPathStr);
                            JSONObject shapeObjectJSON = linesAndShapeObjectJSON.getJSONObject("Lines&Shape");
                            JSONObject shapeJSON = shapeObjectJSON.getJSONObject("Shape");
                            JSONArray oldResourceArray = shapeJSON.getJSONArray("resource_array");
                            JSONArray persistPaths = new JSONArray();
                            for (int k = 0; k < oldResourceArray.length(); k++) {
                                JSONObject oldObj = oldResourceArray.getJSONObject(k);
                                JSONObject pathJson = new JSONObject();

                                pathJson.put("name", oldObj.getString("name"));
                                pathJson.put("fixed", oldObj.getBoolean("fixed"));
                                pathJson.put("width", oldObj.getInt("width"));
                                pathJson.put("height", oldObj.getInt("height"));
                                pathJson.put("xType", oldObj.getString("xType"));
                                pathJson.put("yType", oldObj.getString("yType"));
                                pathJson.put("path", oldObj.getString("path"));
                                pathJson.put("tX", oldObj.getString("tX"));
                                pathJson.put("tY", oldObj.getString("tY"));
                                pathJson.put("tWidth", oldObj.getString("tWidth"));
                                pathJson.put("tHeight", oldObj.getString("tHeight"));

                                persistPaths.put(k, pathJson);
                            }

                            FileTextUtils.writeText(HomeTemplateFragment.this.getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json", persistPaths.toString());
                        } catch (Exception e) {}
                    }
                });
                thread.start();
            }
        } catch (Exception e1) {

        }
    }

    /**
     * Downloads the text template archive as arttext.zip into templateJson, unpacks it there and
     * deletes the zip. Failures are ignored, so the cache keeps its previous state.
     */
    private void downloadTextTemplate () {
        HttpRequest.get("https://cdn-main.example/posterMake/text_template/textTemplate.zip")
                .execute(new FileCallback(this.context.getExternalFilesDir("templateJson").getAbsolutePath(),"arttext.zip") {
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        try {
                            File textFile = response.body();
                            ZipExtractor.extractAll((response.body()).getAbsolutePath(), HomeTemplateFragment.this.context.getExternalFilesDir("templateJson").getAbsolutePath());

                            FileUtil.deleteFile(textFile);
                        } catch (Exception exception) {}
                    }
                });
    }
}
