/*
 * Fills a three-column grid with remote collage piece thumbnails listed in a text configuration
 * file, and reports a tapped thumbnail's URL to an OnNetPieceChangeListener. onCreateView starts
 * the spinner, fetches the config from primaryUrl or backupUrl depending on TemplateUrls.loaded,
 * and schedules onRefresh two seconds later. A successful fetch refills thumbUrls, originalUrls
 * and fileNames and schedules another onRefresh, which empties the adapter and shows the first
 * pageSize thumbnails; scrolling to the bottom appends the next page. A failed fetch flips
 * usingBackupUrl and shows the retry panel, whose button starts a new fetch. All delayed work runs
 * through one main-thread Handler, which onDestroy clears.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.net.http.HttpRequest;
import lib.net.http.callback.TextCallback;

import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.RemoteImageAdapter;
import com.telvivo.photolib.collage.online.TemplateThumb;
import com.telvivo.photolib.collage.online.TemplateUrls;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.elder.utils.ConfigUtil;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络拼图碎片显示
 */
public class NetPieceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shows remote collage pieces in a 3-column grid, filled pageSize names at a time from
     * thumbUrls.
     */
    private View rootView;

    /**
     * Retry panel: made visible after a failed fetch and hidden again when its refresh button is
     * tapped.
     */
    private LinearLayout netPanel;
    private ImageView refreshButton;

    private PuzzleActivity activity;
    /**
     * Flipped on each failed fetch and reset to false after a retry tap; its value is passed to
     * ConfigUtil.pickUrl when choosing the retry URL.
     */
    private boolean usingBackupUrl;
    private String currentUrl, primaryUrl = "https://assets.example/collage/cfg.txt",
            backupUrl = "https://assets.example/collage/cfg.txt";

    // 更改碎片监听
    private OnNetPieceChangeListener netPieceListener;

    // 设置网络碎片监听
    public void setOnChangeNetPieceListener(OnNetPieceChangeListener listener) {
        netPieceListener = listener;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RemoteImageAdapter adapter;
    /**
     * Filled in parallel with originalUrls and fileNames, one entry per parsed template; every
     * page shown in the grid is cut from this list.
     */
    private List<String> thumbUrls = new ArrayList<>();
    private List<String> originalUrls = new ArrayList<>();
    private List<String> fileNames = new ArrayList<>();
    private List<TemplateThumb> pieces;
    private GridLayoutManager gridLayoutManager;
    /**
     * Adapter position of the last visible item, updated on every scroll so the idle check can
     * tell whether the bottom was reached.
     */
    private int lastVisiblePosition = 0;
    // 列表显示的数据个数
    private final int pageSize = 20;
    /**
     * Every post and delayed post runs here on the main thread; onDestroy removes all pending
     * callbacks, so no reload or click delivery runs afterwards.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy; network callbacks check it and return before touching views or lists.
     */
    private boolean destroyed;

    /**
     * Handed to the adapter only; the layout manager is built with its own literal 3.
     */
    private int spanCount = 3;

    // 新建一个拼图页面实例
    public static NetPieceFragment newInstance() {
        return new NetPieceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_net_pieces,
                container, false);
        findViews();
        setupRefresh();
        setupRecycler();

        swipeRefreshLayout.setRefreshing(true);
        if(TemplateUrls.loaded){
            currentUrl = primaryUrl;
        }else {
            currentUrl = backupUrl;
        }
        loadPieces(currentUrl);
        // This first reload fills the grid two seconds from now from whatever thumbUrls holds
        // then, whether or not the fetch has finished.
        scheduleReload();
        bindItemClick();
        return rootView;
    }

    private void scheduleReload() {
        // Each call adds another pending onRefresh two seconds out rather than replacing an
        // earlier one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 2000L);
    }

    // 返回拼图列表中的一部分已指定开始和结束位置
    private List<String> subThumbUrls(int start, int end) {
        // Copies the half-open range [start, end), clipped to the list size. For example, with 25
        // URLs, (20, 40) yields 5 entries and (40, 60) yields an empty list, never null.
        List<String> arr = new ArrayList<>();
        for (; start < end; ++start) {
            if (start < thumbUrls.size()) {
                arr.add(thumbUrls.get(start));
            }
        }
        return arr;
    }

    // 绑定点击事件
    private void bindItemClick() {
        adapter.setOnItemClickListener(new RemoteImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(final String url) {
                // Delivery is posted, so the listener runs in a later main-thread message, and not
                // at all once onDestroy has cleared the queue.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (netPieceListener != null) {
                            netPieceListener.onNetPieceSelected(url);
                        }
                    }
                });
            }
        });
    }

    // 设置瀑布流列表view
    private void setupRecycler() {
        // The first page comes from thumbUrls as it stands now; the adapter also receives the
        // originalUrls and fileNames list objects.
        adapter = new RemoteImageAdapter(activity, requireContext(), subThumbUrls(0, pageSize), originalUrls, fileNames, spanCount);
        gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 设置view间距
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                0));
        // 设置adapter
        recyclerView.setAdapter(adapter);
        // 监听滚动状态变化
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging triggers only when scrolling stops. The two checks cover the last data
                // row being the final item (no footer) or second to last (a footer follows it).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动到底部，并且没有Footer的时候加载一次数据
                    if (!adapter.hasFooter() && lastVisiblePosition + 1 == adapter.getItemCount()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Starting at the adapter's data count makes the new page continue
                                // exactly where the shown data ends.
                                appendPieces(adapter.getDataCount(), adapter.getDataCount() + pageSize);
                            }
                        });
                    }

                    // 有Footer比cursor大了一个，故此处定位应该+2
                    if (adapter.hasFooter() && lastVisiblePosition + 2 == adapter.getItemCount()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendPieces(adapter.getDataCount(), adapter.getDataCount() + pageSize);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    // 设置swipeRefreshLayout事件
    private void setupRefresh() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The pull gesture is disabled, so the spinner is driven only from code, and onRefresh
        // runs only from the scheduled reloads.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void findViews() {
        // 网络拼图列表recyclerView
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recycler_view);

        // 网络拼图获取失败显示框
        netPanel = (LinearLayout) rootView.findViewById(R.id.ll_net_view);

        // 重试获取网络拼图按钮
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh_tip);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户主动点击刷新按钮,隐藏网络没有显示窗口
                if (netPanel.getVisibility() == View.VISIBLE)
                    netPanel.setVisibility(View.GONE);
                // 此次加载网络高清拼图时使用的连接
                currentUrl = ConfigUtil.pickUrl(usingBackupUrl, backupUrl, primaryUrl);

                // 根据获取到的链接-加载网络高清拼图
                loadPieces(currentUrl);

                swipeRefreshLayout.setRefreshing(true);
                scheduleReload();
                // 重置网络链接获取-回复初始值
                usingBackupUrl = false;
            }
        });

        // 下拉刷新区域
        swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_layout);
    }

    // 从配置文件中加载高清模板列表
    private void loadPieces(String url) {
        // 通过url链接获取碎片列表配置文件设置
        HttpRequest.get(url).execute(new TextCallback() {
            // Stops the spinner and schedules the reload that turns the freshly parsed lists into
            // the first page.
            private void finishLoading() {
                swipeRefreshLayout.setRefreshing(false);
                scheduleReload();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (destroyed) return;
                // Flipping the flag changes what the next retry tap passes to ConfigUtil.pickUrl.
                usingBackupUrl = !usingBackupUrl;
                // The panel update is posted only while the panel is hidden, so repeated failures
                // do not queue duplicate updates.
                if (netPanel.getVisibility() == View.GONE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            netPanel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (destroyed) return;
                String result = response.body();
                // The lists are cleared even when the body is empty or parses to nothing, so a
                // blank config leaves an empty grid after the next reload.
                thumbUrls.clear();
                originalUrls.clear();
                fileNames.clear();
                if (!TextUtils.isEmpty(result)) {
                    pieces = TemplateUrls.parseTemplates(result);
                    if (null != pieces && pieces.size() != 0) {
                        for (int i = 0; i < pieces.size(); i++) {
                            try {
                                // thumbUrls takes thumbUrl, originalUrls takes url and fileNames
                                // takes name. A template that throws is logged, and the loop goes
                                // on.
                                thumbUrls.add(pieces.get(i).thumbUrl);
                                originalUrls.add(pieces.get(i).url);
                                fileNames.add(pieces.get(i).name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // finishLoading is posted because it updates the SwipeRefreshLayout, which belongs
                // on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the parsed templates and URL lists. destroyed is set afterwards so late network
        // callbacks return early.
        if (null != pieces && pieces.size() != 0) {
            pieces.clear();
            pieces = null;
        }
        thumbUrls.clear();
        fileNames.clear();
        originalUrls.clear();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }



    @Override
    public void onRefresh() {
        // Discards any pages added by scrolling and shows entries 0 to pageSize - 1 again from the
        // current thumbUrls.
        adapter.clearData();
        appendPieces(0, pageSize);
    }

    // 向瀑布流列表中追加元素
    private void appendPieces(int start, int end) {
        // 参数为左闭右开区间元素
        List<String> arr = subThumbUrls(start, end);
        // 此处没有新增数据,显示请求失败提示框
        if (null == arr) {
            ToastUtils2.makeText(requireContext(), "Request failure", Toast.LENGTH_SHORT).show();
        }
        // 更新adapter中数据列表
        if (arr.size() > 0) {
            adapter.addData(arr);
        } else {
            // 否则设置空的数据
            adapter.addData(null);
        }
    }
    /**
     * 网络图片点击监听回调
     */
    public interface OnNetPieceChangeListener {
        void onNetPieceSelected(String uri);
    }
}
