/*
 * Shows the collage material categories for one material type and turns a tapped item into shapes
 * or bitmaps for a ShapeClickListener. onCreateView inflates rootView. onActivityCreated waits for
 * thumbnails on disk and then calls setupCategoryList, which reads material_config.json, keeps the
 * type's section in materialJson and attaches adapters that call back into the three click
 * handlers. Each handler finds the item's resource, reads a cached copy or downloads one, and
 * passes it to loadSvgShape, loadSingleBitmap or loadFolderBitmaps. Each loader calls
 * shapeListener and then posts cancelAllLoading, which ends every pending request and spinner.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.PathParser;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.PhotoGridAdapter;
import com.telvivo.photolib.collage.adapter.PreviewAdapter;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.util.TextFileUtils;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implementing PhotoGridAdapter.OnPhotoClickListener lets every grid adapter built in
 * setupCategoryList, including the per-collection ones, call the three click handlers on this
 * fragment.
 */
public class MaterialListFragment extends Fragment implements PhotoGridAdapter.OnPhotoClickListener {
    /**
     * Set only by onCreateView. onActivityCreated, setupCategoryList and the collection click
     * handler all look views up through it, so none of them may run before onCreateView.
     */
    private View rootView;
    /**
     * Used for storage directories, inflation, adapters and toasts. The no-argument constructor
     * may leave it null.
     */
    private Context context;
    /**
     * The section of material_config.json named by materialType, keyed by category name. Assigned
     * in setupCategoryList before any adapter exists, and read by getModeCode and all three click
     * handlers.
     */
    private JsonObject materialJson;
    /**
     * Chooses the branch in onActivityCreated and setupCategoryList, names the config section, and
     * is a directory segment under both thumbnail and resource.
     */
    private String materialType;
    /**
     * Only handed on to the adapters; this class never reads files from it.
     */
    private File materialDir;
    /**
     * Shown while thumbnails are awaited; its touch listener swallows every touch that lands on
     * it.
     */
    private RelativeLayout lockOverlay;
    /**
     * Passed as the fixedRatio argument of each onBitmapsReady call.
     */
    private boolean fitToFrame;
    /**
     * Each selection handler registers its spinner in one of these lists: onLayerImageClick,
     * onImageClick and onLockableImageClick in turn. dismissLoadings stops and clears all three
     * together.
     */
    private ArrayList<RotateLoading> zipLoadings = new ArrayList<>();
    private ArrayList<RotateLoading> svgLoadings = new ArrayList<>();
    private ArrayList<RotateLoading> imageLoadings = new ArrayList<>();

    /**
     * This constructor leaves materialDir and materialType null, so onActivityCreated matches none of its
     * branches and builds no list.
     */
    public MaterialListFragment() {
        // Fragment.getContext() returns null before the fragment is attached, which is why
        // onCreateView checks this field for null.
        this.context = getContext();
    }

    /**
     * materialType must equal one of the literal type names compared in onActivityCreated and
     * setupCategoryList. Any other value leaves the list empty.
     */
    public MaterialListFragment(Context context, File materialDir, String materialType) {
        this.context = context;
        this.materialDir = materialDir;
        this.materialType = materialType;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Any exception in this block, including one thrown from setupCategoryList, is swallowed,
        // so a failure leaves the list unbuilt and the overlay in whatever state it last had.
        try {
            // Needs rootView, so this relies on onCreateView having run first.
            lockOverlay = (RelativeLayout) rootView.findViewById(ViewIds.loadingOverlay);
            // Returning true consumes the touch, so while the overlay is visible taps on it go no
            // further.
            lockOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // The list is shown once at least 30 thumbnails exist; until then poll every second
            if ("Lines&Shape".equals(materialType)) {
                // Resolves to <external files>/MaterialResource/thumbnail/<materialType>/ with a
                // trailing separator.
                final String thumbnailDir = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                        + "thumbnail" + File.separator + materialType + File.separator;
                // The count is whatever FileUtil.listFilesInDir returns for this directory; 30 is
                // the only threshold tested.
                if (FileUtil.listFilesInDir(thumbnailDir, true).size() >= 30) {
                    lockOverlay.setVisibility(View.GONE);
                    setupCategoryList();
                } else {
                    lockOverlay.setVisibility(View.VISIBLE);
                    // Bound to the main looper, so the overlay change and setupCategoryList run on
                    // the UI thread.
                    Handler checkHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            try {
                                // Each tick schedules the next one a second later while the count
                                // is under 30; the loop ends only on the tick that builds the
                                // list.
                                if (FileUtil.listFilesInDir(thumbnailDir, true).size() < 30) {
                                    sendEmptyMessageDelayed(0, 1000);
                                } else {
                                    try {
                                        lockOverlay.setVisibility(View.GONE);
                                        setupCategoryList();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while listing counts as too few files and only
                                // schedules another check.
                                sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    };
                    // The first check runs one second after the overlay appears.
                    checkHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if ("Frames".equals(materialType)) {
                // Same wait-then-build logic as the Lines&Shape branch; only the type segment of
                // the path differs.
                final String thumbnailDir = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                        + "thumbnail" + File.separator + materialType + File.separator;
                if (FileUtil.listFilesInDir(thumbnailDir, true).size() >= 30) {
                    lockOverlay.setVisibility(View.GONE);
                    setupCategoryList();
                } else {
                    lockOverlay.setVisibility(View.VISIBLE);
                    Handler checkHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            try {
                                if (FileUtil.listFilesInDir(thumbnailDir, true).size() < 30) {
                                    sendEmptyMessageDelayed(0, 1000);
                                } else {
                                    try {
                                        lockOverlay.setVisibility(View.GONE);
                                        setupCategoryList();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    };
                    checkHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if ("Sticker".equals(materialType)) {
                // Same wait-then-build logic as the Lines&Shape branch, for the Sticker directory.
                final String thumbnailDir = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                        + "thumbnail" + File.separator + materialType + File.separator;
                if (FileUtil.listFilesInDir(thumbnailDir, true).size() >= 30) {
                    lockOverlay.setVisibility(View.GONE);
                    setupCategoryList();
                } else {
                    lockOverlay.setVisibility(View.VISIBLE);
                    Handler checkHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            try {
                                if (FileUtil.listFilesInDir(thumbnailDir, true).size() < 30) {
                                    sendEmptyMessageDelayed(0, 1000);
                                } else {
                                    try {
                                        lockOverlay.setVisibility(View.GONE);
                                        setupCategoryList();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    };
                    checkHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if ("Collections".equals(materialType)) {
                // Each preview tile waits for its own picture (PreviewAdapter), so the list is
                // built at once.
                lockOverlay.setVisibility(View.GONE);
                setupCategoryList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the category's "mode" string to a byte: png gives 1, resourceZip 2, sticker 3, mixed 4,
     * and any other string 0. For example {"Lines":{"mode":"resourceZip"}} gives 2 for "Lines". A
     * category or mode missing from materialJson throws NullPointerException, so this only works
     * after setupCategoryList has assigned materialJson.
     */
    private byte getModeCode(String categoryKey) {
        String modeStr = materialJson.get(categoryKey).getAsJsonObject().get("mode").getAsString();
        byte modeCode = 0;
        switch (modeStr) {
            case "png":
                modeCode = 1;
                break;
            case "resourceZip":
                modeCode = 2;
                break;
            case "sticker":
                modeCode = 3;
                break;
            case "mixed":
                modeCode = 4;
                break;
        }
        return modeCode;
    }

    /**
     * The config's "type" entry is an array of arrays of category names, read by index: 0 for
     * Lines&Shape, 1 for Frames, 2 for Collections and 3 for Sticker. Each branch builds a names
     * array and a modes list in matching order and gives both to an adapter. Every name used must
     * also be a key of the type's section, or getModeCode throws.
     */
    private void setupCategoryList() {
        String configJson = TextFileUtils.readFile(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");
        // The cast throws ClassCastException when the file's top level is not a JSON object;
        // onActivityCreated swallows it.
        JsonObject root = (JsonObject) new JsonParser().parse(configJson);
        JsonArray categories = root.get("type").getAsJsonArray();
        // Assigned before any adapter is attached, so every later click finds materialJson set.
        materialJson = root.get(materialType).getAsJsonObject();
        RecyclerView categoryList = (RecyclerView) rootView.findViewById(ViewIds.materialRecycler);
        // The Collections click handler captures this same list and refills it on each tap.
        ArrayList<Byte> modes = new ArrayList<>();
        PhotoGridAdapter adapter;
        if ("Lines&Shape".equals(materialType)) {
            JsonArray subCats = categories.get(0).getAsJsonArray();
            String[] shapeCategories;
            // With the flag set, every category except Lines and Wireframe is kept, in file order;
            // without it, exactly those two are used. Example:
            // ["Lines","Wireframe","Heart","Star"] gives ["Heart","Star"] or
            // ["Lines","Wireframe"].
            if (ImageUtil.isShapeMode) {
                ArrayList<String> filtered = new ArrayList<>();
                for (int i = 0; i < subCats.size(); i++) {
                    if (!subCats.get(i).getAsString().equals("Lines") && !subCats.get(i).getAsString().equals("Wireframe")) {
                        filtered.add(subCats.get(i).getAsString());
                    }
                }
                // Copying into an array keeps modes aligned by index with the names the adapter
                // receives.
                shapeCategories = new String[filtered.size()];
                for (int i = 0; i < filtered.size(); i++) {
                    shapeCategories[i] = filtered.get(i);
                    modes.add(getModeCode(shapeCategories[i]));
                }
            } else {
                // These two names are fixed here, so they need not appear in type[0], but they
                // must be keys of materialJson.
                shapeCategories = new String[]{"Lines", "Wireframe"};
                modes.add(getModeCode(shapeCategories[0]));
                modes.add(getModeCode(shapeCategories[1]));
            }
            adapter = new PhotoGridAdapter(context, materialDir, (byte) 4, shapeCategories, modes);
            adapter.setOnPhotoClickListener(this);
            categoryList.setAdapter(adapter);
            categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        } else if ("Frames".equals(materialType)) {
            // Frames uses every name in type[1], in file order.
            JsonArray subCats = categories.get(1).getAsJsonArray();
            String[] frameCategories = new String[subCats.size()];
            for (int i = 0; i < subCats.size(); i++) {
                frameCategories[i] = subCats.get(i).getAsString();
                modes.add(getModeCode(frameCategories[i]));
            }
            adapter = new PhotoGridAdapter(context, materialDir, (byte) 4, frameCategories, modes);
            adapter.setOnPhotoClickListener(this);
            categoryList.setAdapter(adapter);
            categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        } else if ("Sticker".equals(materialType)) {
            // Sticker uses every name in type[3], in file order.
            JsonArray subCats = categories.get(3).getAsJsonArray();
            String[] stickerCategories = new String[subCats.size()];
            for (int i = 0; i < subCats.size(); i++) {
                stickerCategories[i] = subCats.get(i).getAsString();
                modes.add(getModeCode(stickerCategories[i]));
            }
            adapter = new PhotoGridAdapter(context, materialDir, (byte) 4, stickerCategories, modes);
            adapter.setOnPhotoClickListener(this);
            categoryList.setAdapter(adapter);
            categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        } else if ("Collections".equals(materialType)) {
            View previewContainer = rootView.findViewById(ViewIds.collectionDetailLayout);
            JsonArray subCats = categories.get(2).getAsJsonArray();
            // Element 0 of type[2] is skipped, so ["A","Flower","Leaf"] yields ["Flower","Leaf"].
            // An empty array gives size -1 and throws NegativeArraySizeException, which
            // onActivityCreated swallows.
            String[] collectionCategories = new String[subCats.size() - 1];
            for (int i = 1; i < subCats.size(); i++) {
                collectionCategories[i - 1] = subCats.get(i).getAsString();
            }
            // No mode codes are computed up front here; each tap computes the code for its one
            // category.
            PreviewAdapter previewAdapter = new PreviewAdapter(context, collectionCategories, materialDir);
            categoryList.setAdapter(previewAdapter);
            previewAdapter.setOnItemClickListener(new PreviewAdapter.PreviewClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        RecyclerView photoList = (RecyclerView) rootView.findViewById(ViewIds.collectionDetailRecycler);
                        String[] singleCategory = new String[1];
                        System.arraycopy(collectionCategories, position, singleCategory, 0, 1);
                        // The same list object goes to each new adapter, so it is cleared first
                        // and holds only the tapped category's code.
                        modes.clear();
                        modes.add(getModeCode(singleCategory[0]));
                        PhotoGridAdapter photoAdapter;
                        // Only Flower gets per-item flags: usePng[j] is true when item j's
                        // resource_mode is "png", aligned with resource_array order, and goes to
                        // the six-argument adapter constructor.
                        if ("Flower".equals(singleCategory[0])) {
                            JsonArray resArray = materialJson.get("Flower").getAsJsonObject().get("resource_array").getAsJsonArray();
                            boolean[] usePng = new boolean[resArray.size()];
                            for (int j = 0; j < resArray.size(); j++) {
                                usePng[j] = "png".equals(resArray.get(j).getAsJsonObject().get("resource_mode").getAsString());
                            }
                            photoAdapter = new PhotoGridAdapter(context, materialDir, (byte) 4, singleCategory, modes, usePng);
                        } else {
                            photoAdapter = new PhotoGridAdapter(context, materialDir, (byte) 4, singleCategory, modes);
                        }
                        photoAdapter.setOnPhotoClickListener(MaterialListFragment.this);
                        photoList.setAdapter(photoAdapter);
                        photoList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                        // Animates from one panel width to the right back to the laid-out
                        // position. If the panel is 300 px wide, translationX runs 300 to 0. A
                        // width of 0 gives no visible movement.
                        ObjectAnimator slideIn = ObjectAnimator.ofFloat(previewContainer, "translationX",
                                new float[]{previewContainer.getWidth(), 0.0f});
                        slideIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // Made visible only when the animation starts, so the panel first
                                // appears already offset and slides into place.
                                previewContainer.setVisibility(View.VISIBLE);
                            }
                        });
                        // 300 ms, the same duration slideOutPanel uses for the reverse move.
                        slideIn.setDuration(300);
                        slideIn.start();
                    } catch (Exception e) {
                    }
                }
            });
            // Preview tiles use a two-column grid, unlike the single vertical lists of the other
            // types.
            categoryList.setLayoutManager(new GridLayoutManager(context, 2));
            ImageView backBtn = (ImageView) rootView.findViewById(ViewIds.collectionBackButton);
            // The back button runs the reverse animation, which ends with the panel GONE.
            backBtn.setOnClickListener(view -> slideOutPanel(previewContainer, view));
        }
    }

    /**
     * Mirror of the slide-in: translationX goes from 0 to the panel's width, then
     * HideOnEndListener sets the panel GONE, so it takes no space and no touches until the next
     * tap slides it in.
     */
    private void slideOutPanel(final View panel, View view) {
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(panel, "translationX",
                new float[]{0.0f, panel.getWidth()});
        slideOut.addListener(new HideOnEndListener(this, panel));
        slideOut.setDuration(300);
        slideOut.start();
    }

    /**
     * Inflates with the constructor's context and uses getContext() only when that is null. attachToRoot
     * stays false because the returned view is attached by the fragment machinery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context != null) {
            rootView = LayoutInflater.from(context).inflate(ResourceIds2.materialListLayout, container, false);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(ResourceIds2.materialListLayout, container, false);
        }
        return rootView;
    }

    @Override
    public void onImageClick(RotateLoading loading, String category, String fileName, int position, boolean fromPreview) {
        try {
            // The spinner is registered before any work, so cancelAllLoading can stop it even if
            // this call fails later.
            svgLoadings.add(loading);
            String basePath = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                    + "resource" + File.separator + materialType + File.separator + category + File.separator;
            JsonObject categoryJson = materialJson.get(category).getAsJsonObject();
            JsonArray resourceArray = categoryJson.get("resource_array").getAsJsonArray();
            // For "heart.png" this gives "heart". A name with no dot makes substring throw, which
            // the outer catch swallows, and nothing loads.
            String baseFileName = fileName.substring(0, fileName.lastIndexOf("."));
            JsonObject targetItem = null;
            for (int i = 0; i < resourceArray.size(); i++) {
                if (resourceArray.get(i).getAsJsonObject().get("name").getAsString().equals(baseFileName)) {
                    targetItem = resourceArray.get(i).getAsJsonObject();
                    break;
                }
            }
            // With no name match, the item at the tapped position is used instead; a position past
            // the array's end throws and is swallowed.
            if (targetItem == null) {
                targetItem = resourceArray.get(position).getAsJsonObject();
            }
            // An absent useSvg key counts as false.
            boolean useSvg = categoryJson.get("useSvg") != null && categoryJson.get("useSvg").getAsBoolean();
            if (useSvg) {
                String svgFileName = fileName.substring(0, fileName.indexOf('.')) + ".xml";
                File localFile = new File(basePath + svgFileName);
                if (localFile.exists()) {
                    // A cached SVG is loaded with the mask flag false whatever fromPreview is.
                    loadSvgShape(localFile, loading, false);
                    return;
                }
                // Each download appends a start time; onSuccess appends the end time and file size
                // to the matching lists in ImageUtil.
                ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                HttpRequest.get(targetItem.get("svg_resource_url").getAsString())
                        .execute(new FileCallback(basePath, svgFileName) {
                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                // Deletes whatever file the failed response carries, so the cache
                                // check cannot pick up a partial file on the next tap.
                                FileUtil.deleteFile(response.body());
                                if (loading != null) {
                                    // Stopping is posted to the main thread because the spinner is
                                    // a view.
                                    new Handler(Looper.getMainLooper()).post(loading::stop);
                                }
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                try {
                                    ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                    ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(response.body().getAbsolutePath()));
                                    loadSvgShape(response.body(), loading, false);
                                } catch (Exception e) {
                                }
                            }
                        });
            } else {
                File localFile = new File(basePath + fileName);
                if (localFile.exists()) {
                    // fromPreview acts as the mask flag, so the colour is 0 when true and grey
                    // otherwise.
                    loadSingleBitmap(localFile.getAbsolutePath(), loading, fromPreview);
                    return;
                }
                ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                HttpRequest.get(targetItem.get("resource_url").getAsString())
                        .execute(new FileCallback(basePath, fileName) {
                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                FileUtil.deleteFile(response.body());
                                if (loading != null) {
                                    new Handler(Looper.getMainLooper()).post(loading::stop);
                                }
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                try {
                                    ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                    ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(response.body().getAbsolutePath()));
                                    String path = response.body().getAbsolutePath();
                                    loadSingleBitmap(path, loading, fromPreview);
                                } catch (Exception e) {
                                }
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Differs from onImageClick in three ways. useSvg is read from the item rather than the
     * category. The raster path always uses mask mode, so the colour is 0 instead of grey. The
     * spinner goes to imageLoadings.
     */
    @Override
    public void onLockableImageClick(RotateLoading loading, String category, String fileName, int position, boolean fromPreview, boolean useMaskMode) {
        try {
            imageLoadings.add(loading);
            String basePath = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                    + "resource" + File.separator + materialType + File.separator + category + File.separator;
            JsonObject categoryJson = materialJson.get(category).getAsJsonObject();
            JsonArray resourceArray = categoryJson.get("resource_array").getAsJsonArray();
            String baseFileName = fileName.substring(0, fileName.lastIndexOf("."));
            JsonObject targetItem = null;
            for (int i = 0; i < resourceArray.size(); i++) {
                if (resourceArray.get(i).getAsJsonObject().get("name").getAsString().equals(baseFileName)) {
                    targetItem = resourceArray.get(i).getAsJsonObject();
                    break;
                }
            }
            if (targetItem == null) {
                targetItem = resourceArray.get(position).getAsJsonObject();
            }
            // Unlike onImageClick, useSvg is read from the matched item, so items in one category
            // can differ.
            boolean useSvg = targetItem.get("useSvg") != null && targetItem.get("useSvg").getAsBoolean();
            if (useSvg) {
                String svgFileName = fileName.substring(0, fileName.indexOf('.')) + ".xml";
                File localFile = new File(basePath + svgFileName);
                if (localFile.exists()) {
                    // Here the mask flag follows fromPreview, both for a cached file and after a
                    // download.
                    loadSvgShape(localFile, loading, fromPreview);
                } else {
                    ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                    HttpRequest.get(targetItem.get("svg_resource_url").getAsString())
                            .execute(new FileCallback(basePath, svgFileName) {
                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    FileUtil.deleteFile(response.body());
                                    if (loading != null) {
                                        new Handler(Looper.getMainLooper()).post(loading::stop);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    try {
                                        ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                        ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(response.body().getAbsolutePath()));
                                        loadSvgShape(response.body(), loading, fromPreview);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                }
            } else {
                File localFile = new File(basePath + fileName);
                if (localFile.exists()) {
                    // true always selects colour 0 in loadSingleBitmap.
                    loadSingleBitmap(localFile.getAbsolutePath(), loading, true);
                    return;
                }
                ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                HttpRequest.get(targetItem.get("resource_url").getAsString())
                        .execute(new FileCallback(basePath, fileName) {
                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                FileUtil.deleteFile(response.body());
                                if (loading != null) {
                                    new Handler(Looper.getMainLooper()).post(loading::stop);
                                }
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                try {
                                    ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                    ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(response.body().getAbsolutePath()));
                                    String path = response.body().getAbsolutePath();
                                    loadSingleBitmap(path, loading, true);
                                } catch (Exception e) {
                                }
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLayerImageClick(RotateLoading loading, String category, String fileName, int position, boolean fromPreview) {
        try {
            zipLoadings.add(loading);
            String basePath = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator
                    + "resource" + File.separator + materialType + File.separator + category + File.separator;
            JsonObject categoryJson = materialJson.get(category).getAsJsonObject();
            JsonArray resourceArray = categoryJson.get("resource_array").getAsJsonArray();
            // useSvg comes from the category, as in onImageClick.
            boolean useSvg = categoryJson.get("useSvg") != null && categoryJson.get("useSvg").getAsBoolean();
            String baseFileName = fileName.substring(0, fileName.lastIndexOf("."));
            JsonObject targetItem = null;
            for (int i = 0; i < resourceArray.size(); i++) {
                if (resourceArray.get(i).getAsJsonObject().get("name").getAsString().equals(baseFileName)) {
                    targetItem = resourceArray.get(i).getAsJsonObject();
                    break;
                }
            }
            if (targetItem == null) {
                targetItem = resourceArray.get(position).getAsJsonObject();
            }
            if (useSvg) {
                // Uses lastIndexOf, so the SVG name matches baseFileName here.
                String svgFileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".xml";
                File localFile = new File(basePath + svgFileName);
                if (localFile.exists()) {
                    loadSvgShape(localFile, loading, fromPreview);
                } else {
                    ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                    HttpRequest.get(targetItem.get("svg_resource_url").getAsString())
                            .execute(new FileCallback(basePath, svgFileName) {
                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    FileUtil.deleteFile(response.body());
                                    if (loading != null) {
                                        new Handler(Looper.getMainLooper()).post(loading::stop);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    try {
                                        ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                        ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(response.body().getAbsolutePath()));
                                        File svgFile = response.body();
                                        loadSvgShape(svgFile, loading, fromPreview);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                }
            } else {
                String folderName = fileName.substring(0, fileName.lastIndexOf('.'));
                File localFile = new File(basePath + folderName);
                if (localFile.exists()) {
                    loadFolderBitmaps(localFile, loading, fromPreview);
                } else {
                    ImageUtil.downloadStartTimes.add(System.currentTimeMillis());
                    HttpRequest.get(targetItem.get("resource_url").getAsString())
                            .execute(new FileCallback(basePath, folderName + ".zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    File zipFile = response.body();
                                    try {
                                        ImageUtil.downloadEndTimes.add(System.currentTimeMillis());
                                        ImageUtil.downloadFileSizes.add(FileUtil.getFileSize(zipFile.getAbsolutePath()));
                                        // Order matters here. The folder is loaded only after
                                        // extraction, and the zip is deleted last. An exception
                                        // from unzipping skips the load; the catch removes both.
                                        ZipExtractor.extractAll(zipFile, zipFile.getParentFile());
                                        loadFolderBitmaps(localFile, loading, fromPreview);
                                        FileUtil.deleteFile(zipFile);
                                    } catch (Exception e) {
                                        FileUtil.deleteFile(zipFile);
                                        // With the folder removed, the next tap misses the cache
                                        // and downloads the archive again instead of loading a
                                        // half-extracted folder.
                                        FileUtil.deleteFile(localFile);
                                        if (loading != null) {
                                            new Handler(Looper.getMainLooper()).post(loading::stop);
                                        }
                                        try {
                                            // Wrapped separately so a toast failure cannot escape
                                            // the callback after cleanup has run.
                                            ToastUtils2.makeText(context, StringIds.load_failed, Toast.LENGTH_SHORT).show();
                                        } catch (Exception toastError) {
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    // As in the other handlers, a failed download leaves no file
                                    // behind and stops only this item's spinner.
                                    FileUtil.deleteFile(response.body());
                                    if (loading != null) {
                                        new Handler(Looper.getMainLooper()).post(loading::stop);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one CollageItemBean per <path> element of an Android vector XML file and reports the
     * shapes with a colour list. First it looks up the shape's layout attributes in shapesvg.json
     * by file name without extension. Then it parses the XML, collects fill colours, decides which
     * colours to show, calls onShapesReady on the calling thread, and posts the spinner cleanup to
     * the main thread.
     */
    private void loadSvgShape(File file, final RotateLoading loading, boolean useMaskMode) {
        // Layout attributes from shapesvg.json; reading stops at the first missing field
        boolean fixed = false;
        int width = 0;
        int height = 0;
        String xType = null;
        String yType = null;
        String path = null;
        String tX = null;
        String tY = null;
        String tWidth = null;
        String tHeight = null;
        try {
            // shapesvg.json sits in the root of the app's external files directory, not under
            // MaterialResource.
            String shapeConfig = FileTextUtils.readFile(context.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "shapesvg.json");

            JSONArray shapeArray = new JSONArray(shapeConfig);
            int i = 0;
            while (true) {
                if (i >= shapeArray.length()) {
                    break;
                }
                JSONObject shapeJson = shapeArray.getJSONObject(i);
                // The first entry whose name matches the file name without extension wins. With no
                // match, fixed stays false, width and height stay 0 and the string attributes stay
                // null.
                if (shapeJson.getString("name").equals(FileUtil.getFileNameNoExtension(file))) {
                    fixed = shapeJson.getBoolean("fixed");
                    width = shapeJson.getInt("width");
                    height = shapeJson.getInt("height");
                    xType = shapeJson.getString("xType");
                    yType = shapeJson.getString("yType");
                    path = shapeJson.getString("path");
                    tX = shapeJson.getString("tX");
                    tY = shapeJson.getString("tY");
                    tWidth = shapeJson.getString("tWidth");
                    tHeight = shapeJson.getString("tHeight");
                    break;
                }
                i++;
            }
        } catch (Exception e) {
        }
        // try-with-resources closes the stream even when parsing fails. Any failure here is
        // swallowed and no listener call is made.
        try (FileInputStream fis = new FileInputStream(file)) {
            ArrayList<CollageItemBean> beans = new ArrayList<>();
            ArrayList<String> palette = new ArrayList<>();
            ArrayList<String> allColors = new ArrayList<>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, "UTF-8");

            // Walks every parse event up to END_DOCUMENT; only start tags named "path" produce
            // beans.
            for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String fillColor = parser.getAttributeValue(null, "fillColor");
                    if (fillColor != null) {
                        // Expand #RGB to #RRGGBB
                        if (fillColor.length() == 4) {
                            // For example "#f80" becomes "#ff8800"; other lengths pass through
                            // unchanged.
                            char r = fillColor.charAt(1);
                            char g = fillColor.charAt(2);
                            char b = fillColor.charAt(3);
                            fillColor = "#" + r + r + g + g + b + b;
                        }
                        // palette keeps each distinct colour once, in first-seen order, while
                        // allColors keeps one entry per coloured path. Fills #ff0000, #00ff00,
                        // #ff0000 give a palette of two and allColors of three.
                        if (!palette.contains(fillColor)) {
                            palette.add(fillColor);
                        }
                        allColors.add(fillColor);
                    }
                    // A bean is made for every path, including one with no fillColor; that bean
                    // keeps its default fill.
                    CollageItemBean bean = new CollageItemBean();
                    bean.setLabel(FileUtil.getFileNameNoExtension(file));
                    // The shapesvg.json values go into these bean fields: fixed into visible,
                    // width into sortIndex, height into opacity, xType into thumbnail, yType into
                    // iconPath, path into title, tX into shape, tY into maskName, tWidth into
                    // bgName and tHeight into fgName. Code reading the beans must use the same
                    // mapping.
                    bean.setVisible(fixed);
                    bean.setSortIndex(width);
                    bean.setOpacity(height);
                    bean.setThumbnail(xType);
                    bean.setIconPath(yType);
                    bean.setTitle(path);
                    bean.setShape(tX);
                    bean.setMaskName(tY);
                    bean.setBgName(tWidth);
                    bean.setFgName(tHeight);
                    // Path data that PathParser cannot parse throws a RuntimeException and aborts
                    // the whole load through the outer catch.
                    bean.setClipPath(PathParser.createPathFromPathData(parser.getAttributeValue(null, "pathData")));
                    // An element with more than two attributes is marked selected. pathData plus
                    // fillColor makes two, so false; any third attribute makes it true.
                    bean.setSelected(parser.getAttributeCount() > 2);
                    if (fillColor != null) {
                        // Color.parseColor throws IllegalArgumentException for a form it does not
                        // accept, which also aborts the load.
                        bean.setFillColor(Color.parseColor(fillColor));
                    }
                    beans.add(bean);
                }
            }

            // The display list starts as the distinct colours, and the three rules below may swap
            // it for allColors, repeats included.
            ArrayList<String> colorsForDisplay = new ArrayList<>(palette);

            // One distinct colour over exactly two paths: [A] becomes [A, A]. The next rule then
            // sees size 2 and fewer than 5 paths and copies the same list again.
            if (colorsForDisplay.size() == 1 && allColors.size() == 2) {
                colorsForDisplay.clear();
                for (int j = 0; j < allColors.size(); j++) {
                    colorsForDisplay.add(allColors.get(j));
                }
            }
            // Two distinct colours over fewer than five coloured paths: paths A, B, A show [A, B,
            // A]; six such paths keep [A, B].
            if (colorsForDisplay.size() == 2 && allColors.size() < 5) {
                colorsForDisplay.clear();
                for (int j = 0; j < allColors.size(); j++) {
                    colorsForDisplay.add(allColors.get(j));
                }
            }
            // Three or four distinct colours over fewer than five coloured paths also show one
            // entry per path. Five or more coloured paths always keep the distinct list.
            if (colorsForDisplay.size() > 2 && colorsForDisplay.size() < 5 && allColors.size() < 5) {
                colorsForDisplay.clear();
                for (int j = 0; j < allColors.size(); j++) {
                    colorsForDisplay.add(allColors.get(j));
                }
            }

            try {
                CollageItemBean firstBean = beans.get(0);
                // Every bean's label is the file name, so this tests whether the file name
                // contains "other"; if so, both lists become the single grey. A file with no paths
                // makes get(0) throw, and the catch skips the check.
                if (firstBean.getLabel().contains("other")) {
                    colorsForDisplay.clear();
                    allColors.clear();
                    colorsForDisplay.add("#d9d9d9");
                    allColors.add("#d9d9d9");
                }
            } catch (Exception e2) {
            }

            // fixedRatio is passed as false. This runs on whatever thread called loadSvgShape,
            // which for a download is the callback's thread.
            shapeListener.onShapesReady(beans, colorsForDisplay, allColors, file.getAbsolutePath(), useMaskMode, false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loading.stop();
                    // cancelAllLoading cancels every request and stops every registered spinner,
                    // so finishing this load also ends loads still pending from other taps.
                    MaterialListFragment.this.cancelAllLoading();
                }
            });
        } catch (Exception e3) {
        }
    }

    /**
     * Decodes the whole file and reports it as one-element lists of path, bitmap and colour.
     * BitmapFactory.decodeFile returns null for an undecodable file, and that null is passed on.
     * The flag only picks the colour, 0 or the #d9d9d9 grey; the listener's useMaskMode argument
     * is always false here.
     */
    private void loadSingleBitmap(String path, final RotateLoading loading, boolean useMaskMode) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int color;
        if (useMaskMode) {
            color = 0;
        } else {
            color = Color.parseColor("#d9d9d9");
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bitmap);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(color);
        shapeListener.onBitmapsReady(paths, bitmaps, colors, false, fitToFrame);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading.stop();
                MaterialListFragment.this.cancelAllLoading();
            }
        });
    }

    /**
     * Reports a folder of layer images. Names are sorted, so "1.png", "2.png", "colors.json" yield
     * layers in name order. Each name containing ".png" adds a path and a bitmap. Each name
     * containing ".json" is read as an array of colour strings appended to colors, so colours
     * align with bitmaps by index only if the JSON lists one per image in the same order.
     */
    private void loadFolderBitmaps(File folder, final RotateLoading loading, boolean useMaskMode) {
        try {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            // File.list() returns null when the folder does not exist, so Arrays.sort throws, the
            // catch swallows it, and neither the listener nor the spinner is touched.
            String[] fileNames = folder.list();
            Arrays.sort(fileNames);
            for (String fileName : fileNames) {
                if (fileName.contains(".png")) {
                    try {
                        String filePath = folder.getAbsolutePath() + File.separator + fileName;
                        paths.add(filePath);
                        bitmaps.add(BitmapFactory.decodeFile(filePath));
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e2) {
                    }
                } else if (fileName.contains(".json")) {
                    try {
                        String jsonContent = TextFileUtils.readFile(folder.getAbsolutePath() + File.separator + fileName);
                        JsonArray colorArray = new JsonParser().parse(jsonContent).getAsJsonArray();
                        for (int c = 0; c < colorArray.size(); c++) {
                            String colorHex = colorArray.get(c).getAsString();
                            // "-1" maps to 0 and any other string goes through Color.parseColor:
                            // ["#ff0000", "-1"] gives [0xFFFF0000, 0]. One bad entry makes the
                            // catch drop the rest of that file's colours.
                            if (!"-1".equals(colorHex)) {
                                colors.add(Color.parseColor(colorHex));
                            } else {
                                colors.add(0);
                            }
                        }
                    } catch (Exception e3) {
                    }
                }
            }
            // Unlike loadSingleBitmap, the caller's mask flag is passed through to the listener.
            shapeListener.onBitmapsReady(paths, bitmaps, colors, useMaskMode, fitToFrame);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loading.stop();
                    MaterialListFragment.this.cancelAllLoading();
                }
            });
        } catch (Exception e4) {
        }
    }

    /**
     * Cancels every request tracked by HttpRequest.getInstance(), not only those started here, and
     * then stops and forgets every spinner this fragment has registered.
     */
    public void cancelAllLoading() {
        HttpRequest.getInstance().cancelAll();
        dismissLoadings();
    }

    /**
     * Stops each registered spinner and empties all three lists; with nothing registered it does
     * nothing.
     */
    public void dismissLoadings() {
        if (svgLoadings.size() > 0) {
            for (int i = 0; i < svgLoadings.size(); i++) {
                svgLoadings.get(i).stop();
            }
            svgLoadings.clear();
        }
        if (zipLoadings.size() > 0) {
            for (int i = 0; i < zipLoadings.size(); i++) {
                zipLoadings.get(i).stop();
            }
            zipLoadings.clear();
        }
        if (imageLoadings.size() > 0) {
            for (int i = 0; i < imageLoadings.size(); i++) {
                imageLoadings.get(i).stop();
            }
            imageLoadings.clear();
        }
    }

    /**
     * Replaces any earlier listener. It must be set before any load reaches a loader, because the
     * loaders call it without a null check.
     */
    public void setOnShapeClickListener(ShapeClickListener listener) {
        this.shapeListener = listener;
    }

    /**
     * onShapesReady receives vector results from loadSvgShape; onBitmapsReady receives raster
     * results from loadSingleBitmap and loadFolderBitmaps.
     */
    public interface ShapeClickListener {
        /**
         * paletteColors is the display list chosen by the colour rules, allColors has one entry
         * per coloured path, and svgPath is the absolute path of the XML file. This class always
         * passes fixedRatio as false.
         */
        void onShapesReady(ArrayList<CollageItemBean> shapeBeans, ArrayList<String> paletteColors, ArrayList<String> allColors, String svgPath, boolean useMaskMode, boolean fixedRatio);

        /**
         * The three lists are filled in parallel: one element each from loadSingleBitmap, one per
         * image or colour entry from loadFolderBitmaps. A colour of 0 marks an entry with no
         * colour.
         */
        void onBitmapsReady(ArrayList<String> bitmapPaths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colors, boolean useMaskMode, boolean fixedRatio);
    }

    /**
     * Null until setOnShapeClickListener runs; read by all three loaders.
     */
    private ShapeClickListener shapeListener;
}
