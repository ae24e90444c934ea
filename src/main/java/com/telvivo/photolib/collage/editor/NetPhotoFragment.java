/*
 * Downloads a text list of online pictures and parses it into thumbnail URLs, full URLs and names,
 * kept in three index-aligned lists. The thumbnails are shown twenty at a time in a three-column
 * grid. onCreateView builds the views once, starts the fetch and posts onRefresh, which rebuilds
 * the first page from whatever paths are loaded. A successful fetch posts another refresh, and
 * scrolling to the end appends the next twenty. A failed fetch flips the backup-URL flag and shows
 * a retry panel. Tapping a thumbnail broadcasts its path and mode to the app's own receivers, and
 * all UI work goes through a main-thread handler whose queue onDestroy clears.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.RemoteImageAdapter;
import com.telvivo.photolib.collage.online.TemplateThumb;
import com.telvivo.photolib.collage.online.TemplateUrls;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.elder.utils.ConfigUtil;
import com.lzy.okgo.model.Response;

import lib.net.http.HttpRequest;
import lib.net.http.callback.TextCallback;

import java.util.ArrayList;
import java.util.List;

public class NetPhotoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Thumbnail URLs shown in the grid. originalUrls and fileNames hold the full URL and the name
     * at the same index.
     */
    private List<String> paths;
    private List<String> originalUrls;
    private List<String> fileNames;
    private FragmentActivity activity;
    private RemoteImageAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Updated on every scroll and read when scrolling stops, to decide whether the end of the list
     * is visible.
     */
    private int lastVisiblePosition;
    private final int pageSize;
    private Handler handler;
    /**
     * Set in onDestroy so that network callbacks arriving later return without touching views or
     * lists.
     */
    private boolean destroyed;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Flipped on each fetch error and read by the retry button when it chooses the next URL, then
     * cleared.
     */
    private boolean usingBackupUrl;
    private String primaryUrl;
    private String backupUrl;
    private String currentUrl;
    private int mode;
    private List<TemplateThumb> photoItems;
    private View rootView;

    public NetPhotoFragment() {
        this.paths = new ArrayList();
        this.originalUrls = new ArrayList();
        this.fileNames = new ArrayList();
        this.lastVisiblePosition = 0;
        this.pageSize = 20;
        // Bound to the main looper, so every posted runnable runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.usingBackupUrl = false;
        this.primaryUrl = "https://assets.example/patterns/cfg.txt";
        this.backupUrl = "https://assets.example/patterns/cfg.txt";
    }

    /**
     * Ignores a null path or a detached fragment. It locks dragging when the host is a
     * PuzzleActivity. The broadcast is limited to this app by setPackage, taking the package name
     * from the activity given to setActivity, and carries the path, the current mode and fixed
     * source flags.
     */
    private void broadcastPhotoPath(String path) {
        if (path == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof PuzzleActivity) {
            ((PuzzleActivity) getActivity()).setDragLocked(true);
        }
        Intent intent = new Intent("RECEIVER_CHANGE_NET_PHOTO");
        intent.setPackage(this.activity.getPackageName());
        intent.putExtra("path", path);
        intent.putExtra("mode", this.mode);
        intent.putExtra("isFromNetPicture", true);
        intent.putExtra("isFromColor", false);
        getActivity().sendBroadcast(intent);
    }

    private void scheduleRefresh() {
        // Posting instead of calling onRefresh directly defers the rebuild until the current
        // callback has finished.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                NetPhotoFragment.this.onRefresh();
            }
        });
    }

    /**
     * Returns paths from start up to end and skips indexes past the list. For example, with 45
     * paths the range 40 to 60 gives 5 items and 60 to 80 gives none.
     */
    private List<String> getPathRange(int start, int end) {
        ArrayList range = new ArrayList();
        for (int i = start; i < end; i++) {
            if (i < this.paths.size()) {
                range.add(this.paths.get(i));
            }
        }
        return range;
    }

    private void setupAdapterListener() {
        this.adapter.setOnItemClickListener(new RemoteImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String path) {
                NetPhotoFragment.this.broadcastPhotoPath(path);
            }
        });
    }

    private void setupRecyclerView() {
        // The adapter starts with the first 20 paths, usually none since the fetch has not
        // returned yet. It receives this.activity and this.mode, so setActivity and setMode must
        // be called before onCreateView.
        this.adapter = new RemoteImageAdapter(this.activity, getActivity(), getPathRange(0, 20), this.originalUrls, this.fileNames, this.mode);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.layoutManager = gridLayoutManager;
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Without a footer the last item is at itemCount minus 1; with a footer the
                    // last data item sits one slot earlier. For example, 20 items plus a footer
                    // check 19 + 2 == 21. Both tests use the same hasFooter value, so at most one
                    // posts the next page, which runs from getDataCount to 20 past it.
                    if (!NetPhotoFragment.this.adapter.hasFooter() && NetPhotoFragment.this.lastVisiblePosition + 1 == NetPhotoFragment.this.adapter.getItemCount()) {
                        NetPhotoFragment.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NetPhotoFragment.this.appendPage(NetPhotoFragment.this.adapter.getDataCount(), NetPhotoFragment.this.adapter.getDataCount() + 20);
                            }
                        });
                    }
                    if (NetPhotoFragment.this.adapter.hasFooter() && NetPhotoFragment.this.lastVisiblePosition + 2 == NetPhotoFragment.this.adapter.getItemCount()) {
                        NetPhotoFragment.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NetPhotoFragment.this.appendPage(NetPhotoFragment.this.adapter.getDataCount(), NetPhotoFragment.this.adapter.getDataCount() + 20);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current here because onScrollStateChanged gets no position of its own.
                NetPhotoFragment.this.lastVisiblePosition = NetPhotoFragment.this.layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void setupRefreshLayout() {
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Swipe-to-refresh is disabled, so the spinner appears only when code calls setRefreshing,
        // never from a pull gesture.
        this.refreshLayout.setEnabled(false);
        this.refreshLayout.setOnRefreshListener(this);
    }

    private void bindViews() {
        this.recyclerView = rootView.findViewById(ViewIds.netPhotoRecycler);
        this.emptyView = rootView.findViewById(ViewIds.netErrorLayout);
        rootView.findViewById(ViewIds.netRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error panel, fetches from the URL chosen with the current flag,
                // shows the spinner and posts a refresh that rebuilds from the paths still held
                // until the fetch answers. The flag is reset only after the URL has been picked.
                if (NetPhotoFragment.this.emptyView.getVisibility() == LinearLayout.VISIBLE) {
                    NetPhotoFragment.this.emptyView.setVisibility(LinearLayout.GONE);
                }
                NetPhotoFragment.this.currentUrl = ConfigUtil.pickUrl(NetPhotoFragment.this.usingBackupUrl, NetPhotoFragment.this.backupUrl, NetPhotoFragment.this.primaryUrl);

                NetPhotoFragment.this.fetchPhotoList(NetPhotoFragment.this.currentUrl);
                NetPhotoFragment.this.refreshLayout.setRefreshing(true);
                NetPhotoFragment.this.scheduleRefresh();
                NetPhotoFragment.this.usingBackupUrl = false;
            }
        });
        // Looked up after the retry listener is attached. The listener reads it only on click, by
        // which time it is assigned.
        this.refreshLayout = rootView.findViewById(ViewIds.netRefreshLayout);
    }

    private void fetchPhotoList(String url) {
        // Callbacks can arrive after onDestroy, hence the destroyed checks. finishLoading stops
        // the spinner and posts a rebuild of the first page.
        HttpRequest.get(url).execute(new TextCallback() {
            private void finishLoading() {
                NetPhotoFragment.this.refreshLayout.setRefreshing(false);
                NetPhotoFragment.this.scheduleRefresh();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (destroyed) return;
                // Switch to the other URL for the next attempt
                NetPhotoFragment.this.usingBackupUrl = !NetPhotoFragment.this.usingBackupUrl;
                // The error panel is shown only while it is hidden, and the view changes are
                // posted to the main handler.
                if (NetPhotoFragment.this.emptyView.getVisibility() == LinearLayout.GONE) {
                    NetPhotoFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetPhotoFragment.this.refreshLayout.setRefreshing(false);
                            NetPhotoFragment.this.emptyView.setVisibility(LinearLayout.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (destroyed) return;
                String json = response.body();
                // All three lists are cleared before parsing, so an empty body or a null or empty
                // parse result leaves an empty grid instead of stale items.
                NetPhotoFragment.this.paths.clear();
                NetPhotoFragment.this.originalUrls.clear();
                NetPhotoFragment.this.fileNames.clear();
                if (!TextUtils.isEmpty(json)) {
                    NetPhotoFragment.this.photoItems = TemplateUrls.parseTemplates(json);
                    if (NetPhotoFragment.this.photoItems != null && NetPhotoFragment.this.photoItems.size() != 0) {
                        for (int i = 0; i < NetPhotoFragment.this.photoItems.size(); i++) {
                            // Each item is added under its own try, so an exception on one entry
                            // is printed and the loop goes on to the next.
                            try {
                                // The three lists are filled in parallel by index. paths gets
                                // thumbUrl, originalUrls gets url, and fileNames gets name.
                                NetPhotoFragment.this.paths.add(NetPhotoFragment.this.photoItems.get(i).thumbUrl);
                                NetPhotoFragment.this.originalUrls.add(NetPhotoFragment.this.photoItems.get(i).url);
                                NetPhotoFragment.this.fileNames.add(NetPhotoFragment.this.photoItems.get(i).name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Posting moves finishLoading's view calls onto the main thread.
                NetPhotoFragment.this.handler.post(() -> finishLoading());
            }
        });
    }

    public static NetPhotoFragment newInstance() {
        return new NetPhotoFragment();
    }

    /**
     * Appends the clamped range. When the range is empty, as when every path is already shown, it
     * passes null to addData instead.
     */
    private void appendPage(int start, int end) {
        List<String> pathRange = getPathRange(start, end);
        if (pathRange.size() > 0) {
            this.adapter.addData(pathRange);
        } else {
            this.adapter.addData(null);
        }
    }

    /**
     * Clears the adapter and reloads the first 20 paths. It runs for the initial build, after each
     * successful fetch and from retry.
     */
    @Override
    public void onRefresh() {
        this.adapter.clearData();
        appendPage(0, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its setup run only on first creation. A recreated view reuses them without
        // fetching again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds2.fragmentNetPhoto, container, false);
            bindViews();
            setupRefreshLayout();
            setupRecyclerView();
            this.refreshLayout.setRefreshing(true);
            // TemplateUrls.loaded selects primaryUrl, otherwise backupUrl. The refresh posted next
            // runs before any network answer and shows whatever paths are held.
            if (TemplateUrls.loaded) {
                this.currentUrl = this.primaryUrl;
            } else {
                this.currentUrl = this.backupUrl;
            }
            fetchPhotoList(this.currentUrl);
            scheduleRefresh();
            setupAdapterListener();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the parsed items and all three lists, then marks the fragment destroyed. Passing a
        // null token to removeCallbacksAndMessages removes every pending runnable.
        if (this.photoItems != null && photoItems.size() != 0) {
            photoItems.clear();
            photoItems = null;
        }
        paths.clear();
        fileNames.clear();
        originalUrls.clear();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
