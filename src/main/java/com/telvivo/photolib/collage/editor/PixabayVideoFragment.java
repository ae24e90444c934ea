/*
 * Searches the Pixabay video API by keyword and shows the hits in a three-column grid. Tapping a
 * thumbnail either downloads that video to app-specific external storage or reuses a copy saved
 * earlier, then broadcasts the local path inside the app's package. onCreateView inflates the
 * layout once, and initViews starts a first search using ImageUtil.pendingTitle if it is set, or
 * else a random keyword. Each search cancels the previous SearchTask. The new task fills its own
 * list and, when it finishes, swaps that list into videos together with a new adapter. setActivity
 * must be called before any item is tapped, because the click path and the broadcast use that
 * field.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;
import lib.net.http.callback.TextCallback;

import com.base.common.ads.BitmapLoader;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.pixabay.adapter.VideoAdapter;
import com.telvivo.photolib.collage.ui.listener.OnItemClickListener;
import com.telvivo.photolib.collage.fragment.pixabay.entities.VideoBean;
import com.base.common.download.NetworkUtils;
import com.telvivo.photolib.util.SavedFileChecker;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.common.code.util.FragmentUtil;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixabayVideoFragment extends Fragment {
    private View rootView;
    private SearchView searchView;
    /**
     * The newest search only; search() cancels it before starting another, so a cancelled task
     * never reaches onPostExecute and cannot overwrite newer results.
     */
    private SearchTask searchTask;
    private RecyclerView myRecyclerView;
    private TextView statusInfo;
    private FrameLayout mSearchBgLayout;
    private RelativeLayout mLoadingLayout;
    /**
     * Backs the current adapter; a finished SearchTask replaces it with its own list, and
     * onDestroy may set it to null.
     */
    private ArrayList<VideoBean> videos = new ArrayList<>();
    /**
     * Set only through setActivity, not from the fragment lifecycle; used for the saved-file
     * lookup, the download directory in the click path, and the broadcast.
     */
    private FragmentActivity activity;
    private String path;
    /**
     * Twelve keywords; both random picks call nextInt(12), so the array length must stay twelve or
     * they can index past the end.
     */
    private String[]kws = new String[]{"animals", "cars","cities","firework","girls", "mountain","movies","nature","ocean","travel", "style", "romantic"};

    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Hides the grid and shows the loading layout; onPostExecute of the new task restores
            // both.
            mSearchBgLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            search(query);
            // Kept in a static field, so a later instance of this fragment repeats this query in
            // initViews instead of using a random keyword.
            ImageUtil.pendingTitle = query;
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; searches run
            // only on submit.
            return false;
        }
    };

    private final SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Closing the search view shows one of the twelve keywords as the hint; returning
            // false keeps the default close behaviour.
            Random random = new Random();
            int pos = random.nextInt(12);
            String s = kws[pos];
            searchView.setQueryHint(s);

            return false;
        }
    };

    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            int id = v.getId();
            // Only clicks on the thumbnail view act; other views in the item are ignored.
            if (id == ViewIds.videoThumbnail){
                String videoPath = videos.get(position).getVideoUrl();
                // The Pixabay id becomes the file name, so each video is stored once: id 12345
                // gives "12345.mp4".
                final String videoId = String.valueOf(videos.get(position).getId());
                final String name = videoId + ".mp4";
                // 检查视频文件是否已下载过
                if (!SavedFileChecker.hasSavedFile(activity, name)) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    downloadVideo(videoPath, videoId);
                }
                else {
                    // Same directory and name that downloadVideo writes, so a saved copy is
                    // broadcast without touching the network.
                    File dir = activity.getExternalFilesDir("PixabayVid");
                    final String path = dir.getAbsolutePath() + File.separator + name;
                    broadcastVideoPath(path);
                }
            }
        }
    };

    /**
     * Saves to the external "PixabayVid" directory as "<videoId>.mp4". The loading layout the
     * caller shows is hidden on error, on success and when there is no network.
     */
    private void downloadVideo(String path, final String videoId){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            File dir = getActivity().getExternalFilesDir("PixabayVid");
            final String finalPath = path;
            // The URL is also the request tag, so onError can cancel this exact request by the
            // same value.
            HttpRequest.get(finalPath).tag(finalPath)
                    .execute(new FileCallback(dir.getAbsolutePath(), videoId + ".mp4") {
                        @Override
                        public void onError(Response<File> response) {
                            HttpRequest.getInstance().cancelTag(finalPath);
                            mLoadingLayout.setVisibility(View.GONE);
                            ToastUtils2.makeText(getContext(), "Download failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            mLoadingLayout.setVisibility(View.GONE);
                            // The path is rebuilt from the directory and name rather than taken
                            // from the response, and the broadcast happens only if that file
                            // exists.
                            String path = dir.getAbsolutePath() + File.separator + videoId + ".mp4";
                            File file = new File(path);
                            if (file.exists()){
                                PixabayVideoFragment.this.path = file.getAbsolutePath();
                                broadcastVideoPath(PixabayVideoFragment.this.path);
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                        }
                    });
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            ToastUtils2.makeText(getContext(), "Please check your network", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a new SearchTask for the query, URL-encoded, and hides the soft keyboard.
     */
    private void search(String query){
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask();
        String encodedQuery;
        try {
            // Encodes spaces and symbols for the query string, e.g. "red car" becomes "red+car";
            // if UTF-8 is rejected the raw query is used.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = query;
        }
        // Asks for up to 200 hits with safe search on; SearchTask reads the "hits" array of the
        // JSON reply.
        String url = "https://pixabay.com/api/videos/?key=YOUR_PIXABAY_API_KEY&per_page=200&q=" + encodedQuery + "&safesearch=true";
        searchTask.execute(url);
        try {
            // Hiding the keyboard is best effort; any exception is ignored so the search still
            // runs.
            FragmentUtil.hideSoftInput(getActivity());
        } catch (Exception e) {
        }
    }

    private void broadcastVideoPath(String path){
        // Action "receiver_pixabay_video" with extra "path"; setPackage limits delivery to
        // receivers in this app's own package.
        Intent intent = new Intent("receiver_pixabay_video");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("path", path);
        activity.sendBroadcast(intent);
    }

    private void initViews() {
        searchView = rootView.findViewById(ViewIds.searchView);
        final Context context = searchView.getContext();

        // The SearchView's inner text field has no public getter, so it is found by its platform
        // id name and styled white on a 14dp text size.
        int id = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        int plateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View plateView = searchView.findViewById(plateId);
        if (plateView != null) {
            try {
                // Reflection on TextView's private cursor field, tried only when the search plate
                // exists; any failure is swallowed and the default cursor stays.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(textView, ResourceIds.cursorDrawable);
            } catch (Exception ignored) {
            }
        }
        try {
            Class<?> clazz = searchView.getClass();
            // Reads SearchView's private plate field to clear its background; a missing or
            // inaccessible field only prints a stack trace.
            Field searchFrame = clazz.getDeclaredField("mSearchPlate");
            searchFrame.setAccessible(true);
            View bar = (View) searchFrame.get(searchView);
            bar.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        searchView.setActivated(true);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(closeListener);
        statusInfo = rootView.findViewById(ViewIds.statusText);
        mSearchBgLayout = rootView.findViewById(ViewIds.searchBgLayout);
        mLoadingLayout = rootView.findViewById(ViewIds.loadingLayout);
        myRecyclerView = rootView.findViewById(ViewIds.recyclerView);
        // Three columns per row; the spacing decoration is given 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        myRecyclerView.setLayoutManager(gridLayoutManager);
        myRecyclerView.addItemDecoration(new SpacingItemDecoration(0));

        // Auto search
        Random random = new Random();
        // The random keyword is searched only when no pendingTitle is stored from an earlier
        // submit.
        int pos = random.nextInt(12);
        String s = kws[pos];
        // The hint starts as "Search"; the close listener later swaps it for a random keyword.
        searchView.setQueryHint("Search");
        if (ImageUtil.pendingTitle != null) {
            search(ImageUtil.pendingTitle);
            // submit is false so the query text listener does not fire and start a second search.
            searchView.setQuery(ImageUtil.pendingTitle,false);
        }
        else
            search(s);
    }

    public static PixabayVideoFragment newInstance() {
        return new PixabayVideoFragment();
    }

    public void setActivity(FragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept, so a later onCreateView on the same instance returns the same
        // tree and initViews, with its first search, runs once.
        if (null == rootView) {
            rootView = inflater.inflate(ResourceIds2.pixabayVideoLayout, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videos != null && videos.size() != 0){
            videos.clear();
            videos = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels all HttpRequest requests, including downloads in flight;
        // their loading layout is hidden only by their callbacks.
        HttpRequest.getInstance().cancelAll();
    }

    public class SearchTask extends AsyncTask<String, Void, Void> {
        /**
         * Written inside the HTTP callbacks and read by the waiting loop in doInBackground;
         * volatile makes the write visible to that loop's thread.
         */
        private volatile boolean isSearchFinished = false;
        /**
         * One list per task, so a cancelled or slow task cannot change the list another task hands
         * to the adapter.
         */
        private final ArrayList<VideoBean> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSearchFinished = false;
        }

        @Override
        protected Void doInBackground(String... url) {
            // Each task fills its own list. onPostExecute hands it to videos and the adapter on
            // the UI thread.
            results.clear();
            HttpRequest.get(url[0])
                .execute(new TextCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body().toString();
                        if (data != null) {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONArray mJsonArr = json.getJSONArray("hits");
                                // Each hit needs id, duration, videos.medium.url and size, and
                                // videos.tiny.url as the thumbnail; a hit missing any of them
                                // throws, ending the loop, and earlier hits stay in results.
                                for (int i = 0; i < mJsonArr.length(); i++) {
                                    JSONObject dataObj = mJsonArr.getJSONObject(i);
                                    String key = dataObj.getString("id");
                                    long duration = dataObj.getLong("duration");
                                    JSONObject videosObj = dataObj.getJSONObject("videos");
                                    JSONObject midVid = videosObj.getJSONObject("medium");
                                    String midUrl = midVid.getString("url");
                                    long midSize = midVid.getLong("size");
                                    JSONObject tinyVid = videosObj.getJSONObject("tiny");
                                    String thumbUrl = tinyVid.getString("url");
                                    results.add(new VideoBean(key, midUrl, thumbUrl, duration,midSize));
                                }
                                isSearchFinished = true;
                            } catch (Exception e) {
                                // Release the waiting loop even when the response cannot be parsed
                                isSearchFinished = true;
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On error the list is emptied, so onPostExecute shows the status text
                        // instead of the grid.
                        HttpRequest.getInstance().cancelAll();
                        results.clear();
                        isSearchFinished = true;
                    }
                });

            // Wait until one of the callbacks reports the search as finished
            long count = 0;
            // Spins on the flag until a callback sets it; the count limit is far beyond any real
            // wait.
            while (count < Long.MAX_VALUE) {
                count++;
                if (isSearchFinished)
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The message is set on every run but becomes visible only in the empty-result branch
            // below.
            if (BitmapLoader.isNetworkAvailable(getContext())){
                statusInfo.setText("No results found, please change to a different keyword");
            } else {
                statusInfo.setText("Please check your network");
            }
            if (results.size() > 0) {
                // videos now refers to this task's list, and a new adapter is built on it for each
                // completed search.
                videos = results;
                VideoAdapter adapter = new VideoAdapter(videos, onItemClickListener);
                myRecyclerView.setAdapter(adapter);
                mSearchBgLayout.setVisibility(View.VISIBLE);
                myRecyclerView.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
            }
            else {
                // No hits: the grid is hidden and the status text explains why, while the search
                // background stays visible.
                mSearchBgLayout.setVisibility(View.VISIBLE);
                myRecyclerView.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

}
