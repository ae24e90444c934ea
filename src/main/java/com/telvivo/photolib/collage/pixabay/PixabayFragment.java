/*
 * Shows a searchable three-column grid of Pixabay images and hands the chosen image to the host
 * app as a local file. A submitted query, or on first view a remembered query or random hint, goes
 * through PixabayClient's API to searchCallback. searchCallback stores the hits in items, builds
 * an ImageAdapter and toggles the content, empty and loading views. A tap indexes that same items
 * list and either reuses a saved PNG named after the item id or downloads it with OkGo. It then
 * sends a package-scoped broadcast with the path and mode.
 */
package com.telvivo.photolib.collage.pixabay;

import android.content.Intent;
import android.graphics.Color;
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

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.pixabay.adapter.ImageAdapter;
import com.telvivo.photolib.collage.fragment.pixabay.entities.PixabayItem;
import com.telvivo.photolib.collage.fragment.pixabay.entities.SearchResult;
import com.telvivo.photolib.collage.ui.listener.OnItemClickListener;
import com.base.common.download.NetworkUtils;
import com.telvivo.photolib.util.SavedFileChecker;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.CodeUtils;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class PixabayFragment extends Fragment {
    private RecyclerView recyclerView;
    private ArrayList<PixabayItem> items;
    /**
     * Sent unchanged as the "mode" extra in each broadcast; the host sets it through setMode.
     */
    private int mode;
    private SearchView searchView;
    private View rootView;
    /**
     * Supplied by setActivity, not getActivity(); used to check for and locate saved files and to
     * send the broadcast, so it must be set before any image is tapped.
     */
    private FragmentActivity activity;

    /**
     * Twelve entries, matching the nextInt(12) bound used wherever a random hint is drawn;
     * changing the array size means changing those bounds too.
     */
    private String[] queryHints = new String[]{"animals", "cars", "cities", "firework",
            "girls", "mountain", "movies", "nature", "ocean", "travel", "style", "romantic"};
    private TextView emptyText;
    private FrameLayout contentFrame;
    private RelativeLayout loadingView;
    /**
     * Written only after a successful download, then passed straight to broadcastPicture.
     */
    private String downloadedPath;

    public PixabayFragment() {
    }

    /**
     * On Android, Retrofit delivers these callbacks on the main thread, so views are touched
     * directly. Every outcome shows contentFrame and hides loadingView; only a non-empty hit list
     * makes the grid visible, and every other case shows emptyText.
     */
    private final Callback<SearchResult> searchCallback = new Callback<SearchResult>() {
        @Override
        public void onResponse(Call<SearchResult> call, retrofit2.Response<SearchResult> response) {

            // The empty-state message is picked up front by connectivity, so whichever branch
            // below reveals emptyText already shows the matching text.
            if (NetworkUtils.isNetworkAvailable(getContext())){
                emptyText.setText("No results found, please change to a different keyword");
            }else{
                emptyText.setText("Please check your network");
            }

            // Results are used only when isSuccessful() holds and code() equals 200. Anything else falls through
            // to the empty-text state.
            if (response.isSuccessful() && response.code() == 200) {
                SearchResult result = response.body();
                if (result != null) {
                    // Replaces the list that itemClickListener indexes into, so positions reported
                    // by the adapter built next index this same list.
                    items = result.getHits();
                    if (items != null && items.size() > 0) {
                        ImageAdapter adapter = new ImageAdapter(items, itemClickListener);
                        recyclerView.setAdapter(adapter);
                        //not null
                        contentFrame.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        //is empty items
                        contentFrame.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                } else {
                    //is null body
                    contentFrame.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }

            } else {
                //unsuccessful response
                contentFrame.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<SearchResult> call, Throwable t) {
            contentFrame.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Enqueues the request asynchronously with image_type, category and orientation fixed to "all"
     * and safesearch on; results arrive in searchCallback. Any exception from the CodeUtils call
     * is ignored, so it cannot stop a search that is already enqueued.
     */
    private void search(String query) {
        PixabayClient.getApi().searchPixabay(query, "all", "all", "all", Boolean.TRUE)
                .enqueue(searchCallback);
        try {
            CodeUtils.onSearch(getActivity());
        } catch (Exception e) {}

    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Hides the results and shows the spinner before the request; searchCallback reverses
            // this for every outcome.
            contentFrame.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            search(query);
            // Remembers the query in the static ImageUtil.pendingName, which initViews searches
            // again when a new instance of this fragment builds its views.
            ImageUtil.pendingName = query;
            // Returning true marks the submit as handled, so SearchView takes no default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    private final SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {

            // Draws one of the twelve hints: nextInt(12) returning 3 gives "firework". Returning
            // false lets SearchView close as usual.
            Random rand = new Random();
            String mQueryText = queryHints[rand.nextInt(12)];
            searchView.setQueryHint(mQueryText);

            return false;
        }
    };
    private void initViews() {
        searchView = rootView.findViewById(ViewIds.searchView);
        // Looks up the framework id of SearchView's inner text field by name, so its colours and
        // 14dp text size can be set directly.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = searchView.findViewById(searchTextId);
        searchTextView.setTextColor(Color.WHITE);
        searchTextView.setHintTextColor(Color.GRAY);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        int searchPlateId = searchView.getContext().getResources().
                getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(searchPlateId);
        if (searchPlateView != null) {
            try {
                // Sets the private cursor drawable field by reflection; any failure is ignored and
                // the default cursor stays.
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(searchTextView, ResourceIds.cursorDrawable);
            } catch (Exception e) {

            }
        }

        try {
            // Reads SearchView's private search plate by reflection to make its background
            // transparent; if the field is missing or not accessible, the stack trace is printed
            // and the default background stays.
            Field searchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
            searchPlate.setAccessible(true);
            View mSearchPlateView = (View) searchPlate.get(searchView);
            mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        searchView.setActivated(true);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(closeListener);

        emptyText = rootView.findViewById(ViewIds.emptyText);
        contentFrame = rootView.findViewById(ViewIds.contentFrame);
        loadingView = rootView.findViewById(ViewIds.loadingView);

        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        // Three cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        SpacingItemDecoration decoration = new SpacingItemDecoration(0);
        //Set decoration
        recyclerView.addItemDecoration(decoration);

        Random rand = new Random();
        // Used only by the initial search below when no query is remembered; the visible hint is
        // always "Search".
        String mQueryText = queryHints[rand.nextInt(12)];
        searchView.setQueryHint("Search");

        //Initial search
        if (ImageUtil.pendingName != null) {
            search(ImageUtil.pendingName);
            searchView.setQuery(ImageUtil.pendingName, false);
        } else {
            search(mQueryText);
        }

    }

    private final OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position, View view) {
            // Acts only on taps from the image view, which is the view ImageAdapter attaches the
            // listener to.
            if (view.getId() == ViewIds.pixabayImage) {

                String url = items.get(position).getLargeImageUrl();
                String id = String.valueOf(items.get(position).getId());
                // Files are keyed by Pixabay id: id 12345 gives "12345.png" in the app's external
                // "PixabayImg" folder. A repeated tap then reuses the saved copy when
                // SavedFileChecker reports one.
                String fileName = id + ".png";
                if (!SavedFileChecker.hasSavedFile(activity, fileName)) {
                    loadingView.setVisibility(View.VISIBLE);
                    // Passes the id, not a file name; downloadPicture appends ".png" itself, so
                    // both branches name the file the same way.
                    downloadPicture(url, id);
                } else {
                    String filePath = activity.getExternalFilesDir("PixabayImg").getAbsolutePath() +
                            File.separator + fileName;
                    broadcastPicture(filePath);
                }
            }
        }
    };


    private void broadcastPicture(String path) {
        //change picture
        Intent intent = new Intent("receiver_change_pixabay_picture");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("path", path);
        intent.putExtra("mode", mode);
        intent.putExtra("isFromNetPicture", false);
        intent.putExtra("isFromColor", false);
        activity.sendBroadcast(intent);
    }

    public static PixabayFragment newInstance() {
        return new PixabayFragment();
    }
    /**
     * Downloads url into the external "PixabayImg" folder as fileName plus ".png", tagged by url.
     * The loading view that the caller showed is hidden on every outcome, including when no
     * network is available.
     */
    private void downloadPicture(String url, String fileName){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            File dir = getActivity().getExternalFilesDir("PixabayImg");
            OkGo.get(url).tag(url).execute(new FileCallback(dir.getAbsolutePath(), fileName + ".png") {
                @Override
                public void onError(Response<File> response) {
                    // Cancels any request still tagged with this url before reporting the failure.
                    OkGo.getInstance().cancelTag(url);
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.makeText(getContext(), "Download failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Response<File> response) {
                    loadingView.setVisibility(View.GONE);
                    // Rebuilds the target path rather than reading the response, and broadcasts
                    // only when the file exists on disk.
                    String filePath = dir.getAbsolutePath() +
                            File.separator + fileName + ".png";
                    File file = new File(filePath);
                    if (file.exists()) {
                        downloadedPath = file.getAbsolutePath();
                        broadcastPicture(downloadedPath);
                    }
                }
            });
        }else {
            loadingView.setVisibility(View.GONE);
            ToastUtils2.makeText(getContext(), "Please check your network", Toast.LENGTH_SHORT).show();
        }
    }


    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so initViews
        // and its first search run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentPixabay, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the hits when the fragment is destroyed; an empty list is left in place.
        if (items != null && items.size() != 0) {
            items.clear();
            items = null;
        }
    }


}
