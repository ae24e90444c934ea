/*
 * Shows a two-column grid of text templates and applies the tapped one through
 * PuzzleActivity.restoreGroup. loadTemplates starts a background thread that parses a cached
 * textTemplate.json, or first downloads and unpacks the template archive into the templateJson
 * external files directory. parseTemplates refills the four parallel lists from eight JSON
 * categories in a fixed order, then builds a new TemplateAdapter on the UI thread. On a tap, the
 * adapter looks for the template's unpacked material under the arttext external files directory
 * and downloads and unpacks it when absent, marking the item busy through the shared selectedIndex
 * while it works. setActivity must be called before loadTemplates or any tap.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.util.TextFileUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.common.code.util.ZipExtractor;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextTemplateFragment extends Fragment {

    private View rootView;
    private PuzzleActivity activity;

    private LinearLayout firstTab;
    private FrameLayout secondTab, thirdTab, fourthTab;
    private ScrollView scrollView;
    /**
     * Sits inside scrollView with nested scrolling off, and parseTemplates gives it an explicit
     * height. As a result the outer ScrollView scrolls the whole grid.
     */
    private RecyclerView recyclerView;
    /**
     * Panel-wide spinner shown while the template list loads.
     */
    private RotateLoading loadingView;

    /**
     * Null until the first successful parse, and replaced by a new instance after each one.
     */
    private TemplateAdapter adapter;

    /**
     * These four lists are parallel: index i in each describes the same template, so they are
     * always replaced and filled together. The adapter keeps these same list objects rather than
     * copies, so each load fills new lists and an earlier adapter keeps its own.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> materialUrls = new ArrayList<>();
    private ArrayList<String> previewUrls = new ArrayList<>();
    private ArrayList<String> elementsJson = new ArrayList<>();

    /**
     * Shared by every thumbnail load in the adapter; configured once in onActivityCreated.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Position of the template whose cell shows its own spinner while its material is fetched or
     * applied; -1 means none. The adapter reads and writes it, and resetSelection clears it.
     */
    private int selectedIndex = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Height is screen height minus 140dp. For example, on a 2000px screen where dpToPx(140) =
        // 420 at a density of 3, the panel is 1580px tall. loadTemplates applies the same value
        // again.
        layoutParams.height = ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(140.0F);
        rootView.setLayoutParams(layoutParams);

        firstTab = rootView.findViewById(ViewIds.textStyleFirstTab);
        secondTab = rootView.findViewById(ViewIds.textStyleSecondTab);
        thirdTab = rootView.findViewById(ViewIds.textStyleThirdTab);
        fourthTab = rootView.findViewById(ViewIds.textStyleFourthTab);

        scrollView = rootView.findViewById(ViewIds.templateScrollView);

        recyclerView = rootView.findViewById(ViewIds.templateRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        // Thumbnails are kept out of Glide's memory cache but cached on disk in both source and
        // transformed form, and decoded at 500x500.
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ResourceIds.templatePlaceholder)
                .override(500, 500);

        loadingView = rootView.findViewById(ViewIds.templateLoading);

        // Each tab sends its fixed index, 0 to 3, to applyTextStyleChange. Clicks before
        // setActivity are ignored.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.applyTextStyleChange(0);
                }
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.applyTextStyleChange(1);
                }
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.applyTextStyleChange(2);
                }
            }
        });

        fourthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.applyTextStyleChange(3);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.textTemplateLayout, container, false);
        return rootView;
    }

    /**
     * Cancels the requests held by the shared HttpRequest instance, then clears the per-item
     * spinner. Before the first list loads, adapter is null and the resulting exception is caught,
     * so the call then only cancels and resets the index.
     */
    public void resetSelection() {
        try {
            HttpRequest.getInstance().cancelAll();
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void loadTemplates() {

        // Each call reapplies the height, scrolls back to the top, shows the spinner and hides the
        // grid until parseTemplates posts the new list.
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(140.0F);
            rootView.setLayoutParams(layoutParams);
        }

        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        // File checks, reading and parsing in the cached branch run off the UI thread, and
        // parseTemplates posts the view work back itself. activity must already be set, as it is
        // used here without a null check.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String jsonPath = activity.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "textTemplate.json";

                // Use the cached template list, otherwise download and unpack it first
                if (FileUtil.isFileExists(jsonPath)) {
                    parseTemplates(jsonPath);
                } else {
                    // The archive is saved as arttext.zip in the templateJson directory and
                    // unpacked there. The code then expects textTemplate.json at the top of that
                    // directory.
                    HttpRequest.get("https://templates.example/posterMake/text_template/textTemplate.zip")
                            .execute(new FileCallback(activity.getExternalFilesDir("templateJson").getAbsolutePath(), "arttext.zip") {
                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    // With no list to show, the spinner stops instead of running
                                    // on over the hidden grid.
                                    if (loadingView != null) {
                                        loadingView.stop();
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    try {
                                        File zipFile = response.body();

                                        ZipExtractor.extractAll(
                                                response.body().getAbsolutePath(),
                                                getActivity().getExternalFilesDir("templateJson").getAbsolutePath()
                                        );

                                        // Deleting the archive once it is unpacked leaves only
                                        // textTemplate.json, so the next load takes the cached
                                        // branch.
                                        FileUtil.deleteFile(zipFile);

                                        String jsonPath = getActivity().getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "textTemplate.json";

                                        parseTemplates(jsonPath);
                                    } catch (Exception e) {
                                        // On any failure both the archive and any
                                        // textTemplate.json are deleted, so a half-unpacked file
                                        // is not taken as the cache and the next load downloads
                                        // again.
                                        FileUtil.deleteFile(response.body());
                                        FileUtil.deleteFile(jsonPath);
                                        try {
                                            ToastUtils2.makeText(getActivity(), StringIds.load_failed, Toast.LENGTH_SHORT).show();
                                        } catch (Exception toastError) {
                                        }
                                    }
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Adds the templates of Subtitle, Coupon, Festivals, Button, Magazine, Neon, Time and Art in
     * that order. A template's grid position is therefore its index within its category plus the
     * counts of all earlier categories; with 5 Subtitle and 3 Coupon entries, the first Festivals
     * template is position 8. Every category and each of the four fields is required, since
     * getJSONObject, getJSONArray and get throw when one is missing. The exception is caught and
     * nothing is posted to the UI.
     */
    private void parseTemplates(final String jsonPath) {

        String jsonContent = TextFileUtils.readText(jsonPath);

        try {
            // New lists, so that reloading replaces the entries instead of appending a second
            // copy, and this thread never changes the lists an attached adapter reads.
            names = new ArrayList<>();
            materialUrls = new ArrayList<>();
            previewUrls = new ArrayList<>();
            elementsJson = new ArrayList<>();

            JSONObject root = new JSONObject(jsonContent);

            JSONObject sub = root.getJSONObject("Subtitle");
            JSONObject coupon = root.getJSONObject("Coupon");
            JSONObject fest = root.getJSONObject("Festivals");
            JSONObject button = root.getJSONObject("Button");
            JSONObject magazine = root.getJSONObject("Magazine");
            JSONObject neon = root.getJSONObject("Neon");
            JSONObject time = root.getJSONObject("Time");
            JSONObject art = root.getJSONObject("Art");

            JSONArray subArr = sub.getJSONArray("templates");
            JSONArray couponArr = coupon.getJSONArray("templates");
            JSONArray festArr = fest.getJSONArray("templates");
            JSONArray buttonArr = button.getJSONArray("templates");
            JSONArray magazineArr = magazine.getJSONArray("templates");
            JSONArray neonArr = neon.getJSONArray("templates");
            JSONArray timeArr = time.getJSONArray("templates");
            JSONArray artArr = art.getJSONArray("templates");

            // The elements value is kept as its JSON text and passed unchanged to restoreGroup
            // when the template is applied.
            for (int i = 0; i < subArr.length(); i++) {
                String name = ((JSONObject) subArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) subArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) subArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) subArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < couponArr.length(); i++) {
                String name = ((JSONObject) couponArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) couponArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) couponArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) couponArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < festArr.length(); i++) {
                String name = ((JSONObject) festArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) festArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) festArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) festArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < buttonArr.length(); i++) {
                String name = ((JSONObject) buttonArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) buttonArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) buttonArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) buttonArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < magazineArr.length(); i++) {
                String name = ((JSONObject) magazineArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) magazineArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) magazineArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) magazineArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < neonArr.length(); i++) {
                String name = ((JSONObject) neonArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) neonArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) neonArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) neonArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < timeArr.length(); i++) {
                String name = ((JSONObject) timeArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) timeArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) timeArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) timeArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            for (int i = 0; i < artArr.length(); i++) {
                String name = ((JSONObject) artArr.get(i)).get("resourceName").toString();
                String url = ((JSONObject) artArr.get(i)).get("material_url").toString();
                String preview = ((JSONObject) artArr.get(i)).get("previewImage_url").toString();
                String elements = ((JSONObject) artArr.get(i)).get("elements").toString();

                names.add(name);
                materialUrls.add(url);
                previewUrls.add(preview);
                elementsJson.add(elements);
            }

            // View work is posted to the UI thread because this method may be running on the
            // loader thread started by loadTemplates.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);

                    // The adapter gets the lists built above, which this method does not touch
                    // again after posting.
                    adapter = new TemplateAdapter(getActivity(), names, materialUrls, previewUrls, elementsJson);

                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The cast needs the RecyclerView's parent to be a FrameLayout. The height
                    // fits every row at once: Math.round(size / 2f) gives the row count for two
                    // columns, times 144dp on wide screens or 145dp otherwise. For example, 15
                    // previews give Math.round(7.5f) = 8 rows, and 14 give 7.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

                    if (ImageUtil.isWideScreen()) {
                        params.height = DensityUtil.dpToPx(144.0F) * Math.round(previewUrls.size() / 2f);
                    } else {
                        params.height = DensityUtil.dpToPx(145.0F) * Math.round(previewUrls.size() / 2f);
                    }

                    recyclerView.setLayoutParams(params);
                }
            });

        } catch (Exception e) {
        }
    }

    public void setActivity(PuzzleActivity act) {
        activity = act;
    }

    /**
     * True only when target, after canonical resolution of '..' and links, lies strictly inside
     * dir. Appending the separator rejects dir itself and siblings sharing its prefix, such as
     * arttext2 beside arttext. A name of ../other resolves outside and is rejected, and any
     * IOException also counts as outside.
     */
    private static boolean isWithinDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            return target.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's selectedIndex and uses its requestOptions
     * and activity. getItemCount counts previewUrls alone, which holds because the four lists
     * always have the same length.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        private ArrayList<String> names;
        private ArrayList<String> materialUrls;
        private ArrayList<String> previewUrls;
        private ArrayList<String> elementsJson;
        private Context context;

        public TemplateAdapter(Context ctx, ArrayList<String> names, ArrayList<String> materialUrls, ArrayList<String> previewUrls, ArrayList<String> elementsJson) {
            this.context = ctx;
            this.names = names;
            this.materialUrls = materialUrls;
            this.previewUrls = previewUrls;
            this.elementsJson = elementsJson;
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(ResourceIds2.itemTextTemplateLayout, parent, false);
            return new TemplateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TemplateViewHolder holder, final int pos) {

            // thumbnail(0.1f) shows a tenth-size version first while the full preview loads.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(previewUrls.get(pos))
                    .thumbnail(0.1f)
                    .into(holder.thumbnail);

            // Every rebind sets the spinner from selectedIndex, so a recycled cell never keeps
            // another item's spinner.
            if (selectedIndex == pos) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.start();
            } else {
                holder.loadingView.stop();
                holder.loadingView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    File artDir = context.getExternalFilesDir("arttext");
                    // Names come from the downloaded JSON and become directory names, so a name
                    // that leads out of the arttext directory makes the tap do nothing.
                    if (!isWithinDir(artDir, new File(artDir, names.get(pos)))) {
                        return;
                    }

                    // Material already unpacked: apply it after a short delay
                    if (FileUtil.isFileExists(context.getExternalFilesDir("arttext").getAbsolutePath() + File.separator + names.get(pos))) {
                        // Setting selectedIndex and rebinding shows this cell's spinner for
                        // 1000ms. Then restoreGroup runs through the decor view's handler and the
                        // index is cleared.
                        selectedIndex = pos;
                        notifyDataSetChanged();
                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.restoreGroup(names.get(pos), elementsJson.get(pos));
                                selectedIndex = -1;
                                notifyDataSetChanged();
                            }
                        }, 1000L);
                    } else {
                        selectedIndex = pos;
                        notifyDataSetChanged();

                        // The zip is saved as <name>.zip in the arttext directory, unpacked into
                        // arttext/<name> and then deleted, so the existence check above finds the
                        // directory on the next tap.
                        HttpRequest.get(materialUrls.get(pos))
                                .execute(new FileCallback(context.getExternalFilesDir("arttext").getAbsolutePath(), names.get(pos) + ".zip") {
                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        selectedIndex = -1;
                                        TemplateAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        try {
                                            File zipFile = response.body();

                                            ZipExtractor.extractAll(
                                                    zipFile.getAbsolutePath(),
                                                    context.getExternalFilesDir("arttext").getAbsolutePath() + File.separator + names.get(pos)
                                            );

                                            FileUtil.deleteFile(zipFile);

                                            activity.restoreGroup(names.get(pos), elementsJson.get(pos));

                                            selectedIndex = -1;
                                            TemplateAdapter.this.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            FileUtil.deleteFile(response.body());
                                            // The archive and any partly unpacked directory are
                                            // removed, so the next tap downloads again instead of
                                            // taking the already-unpacked branch.
                                            FileUtil.deleteFile(context.getExternalFilesDir("arttext").getAbsolutePath() + File.separator + names.get(pos));
                                            selectedIndex = -1;
                                            TemplateAdapter.this.notifyDataSetChanged();
                                            try {
                                                ToastUtils2.makeText(context, StringIds.load_failed, Toast.LENGTH_SHORT).show();
                                            } catch (Exception toastError) {
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return previewUrls.size();
        }
    }

    /**
     * Holds one grid cell's preview image and the spinner that onBindViewHolder shows for
     * selectedIndex.
     */
    private static class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private RotateLoading loadingView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.templatePreviewImage);
            loadingView = itemView.findViewById(ViewIds.templateItemLoading);
        }
    }
}
