/*
 * Runs the background step of the image editor. It shows a bottom strip of category tabs and one
 * horizontal list of solid colors or downloaded background images, and it drives the host's
 * BackgroundView, which draws the source image over the chosen fill. prepareEditMode hides the
 * sticker layers that hold content, keeps a copy of the source bitmap and clicks the solid tab 200
 * ms later. From then on, each tab click either shows its list or, for an image category not yet
 * on disk, downloads a zip and shows the list when the download succeeds. The item callbacks
 * onSuccess (a hex color) and onFailure (an image file path) set the fill and reveal the apply
 * controls. applyCompoundBitmap writes the composed result to the host and then, through
 * showStickerLayers, resets the editor and releases every adapter; resetEditorState restores the
 * kept copy when nothing was applied.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.TimeUtils;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.adapter.background.ByTypeFourAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.ByTypeOneAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.ByTypeThreeAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.FlowerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.FruitAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.GeometryAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.MorandiAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.OrnamentAdapter;
import com.brinelin.imageeditlibrary.editimage.thumbnail.SwatchAdapter;
import com.brinelin.imageeditlibrary.editimage.util.download.BackgroundDownloadConfig;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.ResourceDownloadDialog;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;

/**
 * Acts as View.OnClickListener for the nine category tabs and as ResultCallback for item picks.
 * Every adapter is constructed with this fragment as its second argument, and onSuccess and
 * onFailure below are the two methods that receive the picks.
 */
public class BackgroundFragment extends BaseEditFragment implements View.OnClickListener,
        ResultCallback {
	
/**
 * Creates the fragment with no argument bundle. All state is set later by onCreateView,
 * onActivityCreated and prepareEditMode, in that order.
 */
public static BackgroundFragment newInstance() {
		BackgroundFragment fragment = new BackgroundFragment();

		return fragment;
	}
	
    /**
     * Inflated in onCreateView and reused while it is non-null. onDestroyView clears it, so the
     * next onCreateView inflates a new hierarchy.
     */
    private View rootView;
    /**
     * Mutable copy of the host's source bitmap taken in prepareEditMode, or null when there was no
     * source bitmap. resetEditorState hands it back to the host only when hasChangedBitmap is
     * false.
     */
    private Bitmap originalBitmap;
    /**
     * The host's BackgroundView, read from activity in onActivityCreated. Unlike the views found
     * inside rootView, onDestroyView does not clear it.
     */
    private BackgroundView backgroundView;
    private RecyclerView recyclerView;
    /**
     * Shared decode settings for every background image file that onFailure loads. inSampleSize 1
     * keeps full resolution, and RGB_565 stores 2 bytes per pixel with no alpha. A 1000 x 1000
     * image therefore takes about 2,000,000 bytes instead of the 4,000,000 it would take as
     * ARGB_8888.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * applyCompoundBitmap sets this just before the reset. resetEditorState reads it to decide
     * whether originalBitmap is restored, then clears it.
     */
    private boolean hasChangedBitmap;
    private LinearLayoutManager layoutManager;
    /**
     * One spinner per downloadable category. Its isStart() state is what each download method
     * checks to avoid opening a second download of the same category while one is running.
     */
    private RotateLoading byTypeOneLoading;
    private RotateLoading byTypeFourLoading;
    private RotateLoading byTypeThreeLoading;
    private RotateLoading flowerLoading;
    private RotateLoading fruitLoading;
    private RotateLoading geometryLoading;
    private RotateLoading morandiLoading;
    private RotateLoading ornamentLoading;
    /**
     * Per-category download markers. onActivityCreated hides a marker when its category is already
     * on disk, onStart hides it when a download begins, and onFailure shows it again.
     */
    private ImageView byTypeOneBadge;
    private ImageView byTypeFourBadge;
    private ImageView byTypeThreeBadge;
    private ImageView flowerBadge;
    private ImageView fruitBadge;
    private ImageView geometryBadge;
    private ImageView morandiBadge;
    private ImageView ornamentBadge;
    /**
     * Tab containers, each routed to onClick. prepareEditMode also triggers solidTab itself with
     * performClick.
     */
    public FrameLayout solidTab;
    public FrameLayout byTypeOneTab;
    public FrameLayout byTypeFourTab;
    public FrameLayout byTypeThreeTab;
    public FrameLayout flowerTab;
    public FrameLayout fruitTab;
    public FrameLayout geometryTab;
    public FrameLayout morandiTab;
    public FrameLayout ornamentTab;
    /**
     * Tab captions whose backgrounds carry the selection highlight. Each show method sets one of
     * them to tabBgSelected and the other eight to tabBgNormal.
     */
    private TextView solidLabel;
    private TextView byTypeOneLabel;
    private TextView byTypeFourLabel;
    private TextView byTypeThreeLabel;
    private TextView flowerLabel;
    private TextView fruitLabel;
    private TextView geometryLabel;
    private TextView morandiLabel;
    private TextView ornamentLabel;
    
    /**
     * Returns null while the fragment is not attached, which is why onActivityCreated checks it
     * before preparing the download configuration.
     */
    private Context getHostContext() {
		return getContext();
	}
    
    // 各分类的列表适配器
    public MorandiAdapter morandiAdapter;  
    /**
     * The matching show method creates each adapter lazily and passes this fragment as its
     * callback. releaseAdapters releases every one and sets it to null, so the next visit builds a
     * new instance.
     */
    public FlowerAdapter flowerAdapter;
    public ByTypeFourAdapter byTypeFourAdapter;
    public OrnamentAdapter ornamentAdapter;
    public ByTypeOneAdapter byTypeOneAdapter;
    public GeometryAdapter geometryAdapter;
    public FruitAdapter fruitAdapter;
    public ByTypeThreeAdapter byTypeThreeAdapter;
    /**
     * Solid color list. Unlike the image adapters, its refresh uses selectDefault rather than
     * clearSelection.
     */
    public SwatchAdapter colorAdapter;
    
    // Tab模式（固定值）
    private final int modeNone = 0;
    /**
     * Constants for the category tabs. Before the list is shown or its download begins, onClick
     * stores the constant of the tab that was clicked in currentMode.
     */
    private final int modeByTypeOne = 1;		
    private final int modeSolid = 2;			
    private final int modeByTypeThree = 3;		
    private final int modeByTypeFour = 4;		
    private final int modeFlower = 5;			
    private final int modeFruit = 6;			
    private final int modeGeometry = 7;		
    private final int modeMorandi = 8;		
    private final int modeOrnamentation = 9;
    
    
    /**
     * Starts at modeNone and is written only in onClick.
     */
    private int currentMode = modeNone;
    
    /**
     * Switches the canvas from the plain image view to BackgroundView. The bitmap rectangle
     * reported by imageViewTouch becomes BackgroundView's bounds, so the source image is redrawn
     * in the same place, and the fill is then reset to the default background color. When the
     * rectangle is null, or when any step throws, imageViewTouch is made visible again so the
     * image does not vanish with nothing drawn in its place.
     */
    private void refreshBackgroundView() {
        try {
            RectF bitmapRect = activity.imageViewTouch.getBitmapRect();
            // The view is hidden before the null check, and both the else branch and the catch
            // undo this.
            activity.imageViewTouch.setVisibility(View.GONE);

            if (bitmapRect != null) {
                backgroundView.setBounds(bitmapRect);
                backgroundView.setBitmap(activity.sourceBitmap);
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.resizeBitmap();
                // Every refresh starts from the default color fill, so switching tabs drops any
                // fill picked under the previous tab.
                backgroundView.setIsFillColor(true);
                backgroundView.setFillColor(getResources().getColor(
                        ColorRes.defaultBackground));
            } else {
                activity.imageViewTouch.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (activity.imageViewTouch != null) {
                activity.imageViewTouch.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示莫兰迪背景列表
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showMorandiList() {
        // The adapter has to exist before refreshMorandiList runs, because that call invokes
        // clearSelection on it without a null check.
        if (morandiAdapter == null) {
            morandiAdapter = new MorandiAdapter(getContext(),this);
        }
        recyclerView.setAdapter(morandiAdapter);
        refreshMorandiList();

        // 更新标签背景
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示花朵背景列表
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showFlowerList() {
        // After a release, the adapter is created again on the first visit. Between tab switches
        // it is reused, so returning to this tab keeps the same adapter instance.
        if (flowerAdapter == null) {
            flowerAdapter = new FlowerAdapter(getContext(),this);
        }
        recyclerView.setAdapter(flowerAdapter);
        refreshFlowerList();

        // 更新标签背景
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示 ByTypeFour 背景列表。
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showByTypeFourList() {
        // Reached from onClick when the category is already on disk, or from the download callback
        // once the zip has arrived and the fragment is still visible.
        if (byTypeFourAdapter == null) {
            byTypeFourAdapter = new ByTypeFourAdapter(getContext(),this);
        }
        recyclerView.setAdapter(byTypeFourAdapter);
        refreshByTypeFourList();

        // 更新标签背景
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示装饰背景列表
     * <p>
     * 按需创建适配器，刷新列表，然后更新各标签的背景以突出当前选中的标签。
     */
    private void showOrnamentList() {
        // Setting the adapter on the single shared RecyclerView replaces whatever category list
        // was showing. The horizontal layout manager set in onActivityCreated is kept.
        if (ornamentAdapter == null) {
            ornamentAdapter = new OrnamentAdapter(getContext(),this);
        }
        recyclerView.setAdapter(ornamentAdapter);
        refreshOrnamentList();

        // 更新标签背景
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgSelected);
    }

    /**
     * 显示 ByTypeOne 背景列表。
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showByTypeOneList() {
        // This lazy creation pairs with releaseAdapters, which sets the field to null when the
        // editor is reset. That is why the null check is needed here rather than only on the first
        // visit.
        if (byTypeOneAdapter == null) {
            byTypeOneAdapter = new ByTypeOneAdapter(getContext(),this);
        }
        recyclerView.setAdapter(byTypeOneAdapter);
        refreshByTypeOneList();

        // 更新标签背景
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示几何背景列表。
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showGeometryList() {
        // Same order as the other show methods: create the adapter, attach it, refresh it, then
        // repaint the nine labels so that the geometry label alone is highlighted.
        if (geometryAdapter == null) {
            geometryAdapter = new GeometryAdapter(getContext(), this);
        }
        recyclerView.setAdapter(geometryAdapter);
        refreshGeometryList();

        // Update labels' backgrounds
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示水果背景列表。
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showFruitList() {
        // The adapter is attached before refreshFruitList, whose clearSelection call depends on
        // fruitAdapter being non-null.
        if (fruitAdapter == null) {
            fruitAdapter = new FruitAdapter(getContext(), this);
        }
        recyclerView.setAdapter(fruitAdapter);
        refreshFruitList();

        // Update labels' backgrounds
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示 ByTypeThree 背景列表。
     * <p>
     * 按需创建适配器，刷新列表并高亮对应标签。
     */
    private void showByTypeThreeList() {
        // Reached directly from onClick when the category is on disk, otherwise from the
        // download's onSuccess while the fragment is visible.
        if (byTypeThreeAdapter == null) {
            byTypeThreeAdapter = new ByTypeThreeAdapter(getContext(), this);
        }
        recyclerView.setAdapter(byTypeThreeAdapter);
        refreshByTypeThreeList();

        // Update labels' backgrounds
        solidLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 显示纯色适配器列表。
     * <p>
     * 此方法初始化颜色适配器（如果为null）并显示颜色列表，然后更新标签背景。
     */
    private void showSolidList() {
        // Solid colors need no download, so this is the one list that onClick shows without a
        // check. prepareEditMode reaches it through solidTab.performClick.
        if (colorAdapter == null) {
            colorAdapter = new SwatchAdapter(getContext(), this);
        }
        recyclerView.setAdapter(colorAdapter);
        refreshSolidList();

        // Update labels' backgrounds
        solidLabel.setBackgroundResource(DrawableIds.tabBgSelected);
        byTypeOneLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeThreeLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        byTypeFourLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        flowerLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        fruitLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        geometryLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        morandiLabel.setBackgroundResource(DrawableIds.tabBgNormal);
        ornamentLabel.setBackgroundResource(DrawableIds.tabBgNormal);
    }

    /**
     * 下载莫兰迪背景资源，完成后若界面可见则显示列表。
     */
    private void downloadMorandi() {
        // With no network, a short toast is shown instead, and any exception raised while showing
        // it is dropped. The method then returns before touching the spinner or the badge.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // A running spinner means a Morandi download has already begun, so a second tap returns
        // here instead of opening another dialog.
        if (morandiLoading.isStart())
            return;

        // A two-slot array lets the anonymous callback write the start and end times, since inner
        // classes can only capture effectively final locals. Slot 0 is set in onStart and slot 1
        // in onSuccess.
        final long[] downloadTimestamps = new long[2];
        // Index 6 selects the Morandi entry in both downloadUrls and downloadKeys, because the two
        // arrays share indices. The dialog also receives the category folder from getMorandiPath
        // and the file name morandi.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[6], BackgroundDownloadConfig.getMorandiPath(getContext().getApplicationContext()),
                "morandi.zip",
                BackgroundDownloadConfig.downloadKeys[6],
                new DownloadCallback() {

                    @Override
                    public void onStart() {

                        // Records the start time, starts the spinner that blocks repeat taps, and
                        // hides the badge while the download runs. The null checks cover callbacks
                        // that arrive after onDestroyView has cleared these fields.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (morandiLoading != null)
                            morandiLoading.start();
                        if (morandiBadge != null)
                            morandiBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {

                        // Saves the elapsed time: a start at 10,000 ms and a finish at 13,500 ms
                        // record 3,500 ms. The saving is skipped when the fragment no longer has a
                        // context.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (morandiLoading != null)
                            morandiLoading.stop();
                        // The spinner is already stopped at this point. A hidden fragment does not
                        // switch lists; a later tab click finds the category downloaded and shows
                        // it directly.
                        if (!isVisible()) {
                            return;
                        }
                        showMorandiList();
                    }

                    @Override
                    public void onFailure() {
                        // The badge comes back so the tab still shows the category as not on disk.
                        // The stopped spinner lets the next tap try again.
                        if (morandiLoading != null)
                            morandiLoading.stop();
                        if (morandiBadge != null)
                            morandiBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * 下载花朵背景资源。
     * 如果下载在进行中则返回；下载开始时显示加载指示器，完成后若界面可见则显示列表。
     */
    private void downloadFlower() {
        // Same network guard as the Morandi download: a toast and an early return, with nothing
        // started.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Returns when the flower spinner is already running, so only one flower download dialog
        // is opened at a time.
        if (flowerLoading.isStart())
            return;

        final long[] downloadTimestamps = new long[2];

        // Index 3 in downloadUrls and downloadKeys is the flower entry. The folder comes from
        // getFlowerPath and the file name is flower.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[3], BackgroundDownloadConfig.getFlowerPath(getContext().getApplicationContext()),
                "flower.zip",
                BackgroundDownloadConfig.downloadKeys[3],
                new DownloadCallback() {

                    @Override
                    public void onStart() {

                        // Start time, spinner and badge are handled exactly as for Morandi, with
                        // null checks because the fields may have been cleared by onDestroyView.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (flowerLoading != null)
                            flowerLoading.start();
                        if (flowerBadge != null)
                            flowerBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {

                        // Duration is end minus start from the shared array, then saved through
                        // TimeUtils only while a context is available.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (flowerLoading != null)
                            flowerLoading.stop();
                        // The list switches to flowers only when the fragment is still visible.
                        // The spinner has been stopped either way.
                        if (!isVisible()) {
                            return;
                        }
                        showFlowerList();
                    }

                    @Override
                    public void onFailure() {
                        // Failure restores the badge and stops the spinner, which re-enables the
                        // isStart guard for a retry.
                        if (flowerLoading != null)
                            flowerLoading.stop();
                        if (flowerBadge != null)
                            flowerBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * 下载 ByTypeFour 背景资源
     */
    private void downloadByTypeFour() {
        // Network check first. The toast call is wrapped so that an exception from it cannot
        // escape.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // The byTypeFourLoading spinner doubles as the in-progress flag for this category.
        if (byTypeFourLoading.isStart())
            return;
        final long[] downloadTimestamps = new long[2];

        // Index 2 in both arrays belongs to ByTypeFour, with the folder from getByTypeFourPath and
        // the file name ByTypeFour.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[2], BackgroundDownloadConfig.getByTypeFourPath(getContext()
                        .getApplicationContext()), "ByTypeFour.zip",
                BackgroundDownloadConfig.downloadKeys[2],
                new DownloadCallback() {

                    @Override
                    public void onStart() {
                        // Slot 0 of the timestamp array is written here, so the duration computed
                        // in onSuccess spans from dialog start to success.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (byTypeFourLoading != null)
                            byTypeFourLoading.start();
                        if (byTypeFourBadge != null)
                            byTypeFourBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        // Slot 1 is written here; for example, slots of 2,000 and 2,800 save 800
                        // ms.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (byTypeFourLoading != null)
                            byTypeFourLoading.stop();
                        // Only a visible fragment switches to the ByTypeFour list once the
                        // download completes.
                        if (!isVisible()) {
                            return;
                        }
                        showByTypeFourList();
                    }

                    @Override
                    public void onFailure() {
                        // Spinner stopped and badge shown again, leaving the category marked as
                        // not downloaded.
                        if (byTypeFourLoading != null)
                            byTypeFourLoading.stop();
                        if (byTypeFourBadge != null)
                            byTypeFourBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Downloads the ornamentation backgrounds.
     */
    private void downloadOrnamentation() {
        // Without a network connection, the user sees the network error toast and no download
        // starts.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Returns when the ornament spinner is already running.
        if (ornamentLoading.isStart())
            return;

        final long[] downloadTimestamps = new long[2];

        // Index 7 in both arrays is the ornament entry, saved under getOrnamentPath as
        // ornamentation.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[7], BackgroundDownloadConfig.getOrnamentPath(getContext()
                        .getApplicationContext()), "ornamentation.zip",
                BackgroundDownloadConfig.downloadKeys[7],
                new DownloadCallback() {

                    @Override
                    public void onStart() {
                        // The download is timed from this callback, and the badge is hidden for as
                        // long as the spinner runs.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (ornamentLoading != null)
                            ornamentLoading.start();
                        if (ornamentBadge != null)
                            ornamentBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        // The saved duration covers this download only; each call to
                        // downloadOrnamentation creates its own timestamp array.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (ornamentLoading != null)
                            ornamentLoading.stop();
                        // When the fragment is not visible, the success leaves the current list in
                        // place.
                        if (!isVisible()) {
                            return;
                        }
                        showOrnamentList();
                    }

                    @Override
                    public void onFailure() {
                        // Restores the badge and stops the spinner so that the next tap can start
                        // over.
                        if (ornamentLoading != null)
                            ornamentLoading.stop();
                        if (ornamentBadge != null)
                            ornamentBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Downloads the ByTypeOne backgrounds and shows their list when done.
     */
    private void downloadByTypeOne() {
        // Network guard, identical in every download method: toast if possible, then return.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // The ByTypeOne spinner blocks a second concurrent download of the same category.
        if (byTypeOneLoading.isStart())
            return;
        final long[] downloadTimestamps = new long[2];

        // Index 0 of downloadUrls and downloadKeys is ByTypeOne. The folder comes from
        // getByTypeOnePath and the file name is ByTypeOne.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[0], BackgroundDownloadConfig.getByTypeOnePath(getContext()
                        .getApplicationContext()), "ByTypeOne.zip",
                BackgroundDownloadConfig.downloadKeys[0],
                new DownloadCallback() {

                    @Override
                    public void onStart() {
                        // Start time is stored and the spinner started; each view reference is
                        // checked first because it may already be null.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (byTypeOneLoading != null)
                            byTypeOneLoading.start();
                        if (byTypeOneBadge != null)
                            byTypeOneBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        // The end time is stored and the difference is passed to
                        // TimeUtils.saveDownloadDuration when a context exists.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (byTypeOneLoading != null)
                            byTypeOneLoading.stop();
                        // The ByTypeOne list is shown only while the fragment is visible.
                        if (!isVisible()) {
                            return;
                        }
                        showByTypeOneList();
                    }

                    @Override
                    public void onFailure() {
                        // The spinner stops and the badge returns, so the next click downloads
                        // again.
                        if (byTypeOneLoading != null)
                            byTypeOneLoading.stop();
                        if (byTypeOneBadge != null)
                            byTypeOneBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * 下载几何背景资源。如果下载正在进行，则返回
     */
    private void downloadGeometry() {
        // No network means a toast and an early return, before the spinner check.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Returns when a geometry download is already in progress.
        if (geometryLoading.isStart())
            return;
        final long[] downloadTimestamps = new long[2];

        // Index 5 in both arrays is geometry, stored under getGeometryPath as geometry.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[5], BackgroundDownloadConfig.getGeometryPath(getContext()
                        .getApplicationContext()), "geometry.zip",
                BackgroundDownloadConfig.downloadKeys[5],
                new DownloadCallback() {

                    @Override
                    public void onStart() {
                        // Marks the download as running: start time, spinner on, badge hidden.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (geometryLoading != null)
                            geometryLoading.start();
                        if (geometryBadge != null)
                            geometryBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        // Saves end minus start, for example 500 to 2,500 gives 2,000 ms.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (geometryLoading != null)
                            geometryLoading.stop();
                        // Skips showing the geometry list when the fragment is not visible.
                        if (!isVisible()) {
                            return;
                        }
                        showGeometryList();
                    }

                    @Override
                    public void onFailure() {
                        // Undoes onStart's visual changes so that the tab looks undownloaded
                        // again.
                        if (geometryLoading != null)
                            geometryLoading.stop();
                        if (geometryBadge != null)
                            geometryBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * 下载水果背景资源。如果下载已进行中，则不执行任何操作。
     * 开始后显示加载指示器。
     */
    private void downloadFruit() {
        // Returns with a toast when no network is available.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // The fruit spinner's running state prevents overlapping fruit downloads.
        if (fruitLoading.isStart())
            return;

        final long[] downloadTimestamps = new long[2];
        // Index 4 in both arrays is fruit, with folder getFruitPath and file name fruit.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[4], BackgroundDownloadConfig.getFruitPath(getContext()
                        .getApplicationContext()), "fruit.zip",
                BackgroundDownloadConfig.downloadKeys[4],
                new DownloadCallback() {

                    @Override
                    public void onStart() {

                        // Start of the timed interval; the badge is hidden until failure brings it
                        // back.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (fruitLoading != null)
                            fruitLoading.start();
                        if (fruitBadge != null)
                            fruitBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        // Elapsed time is saved only while getContext() is non-null.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (fruitLoading != null)
                            fruitLoading.stop();
                        // After a successful download, the fruit list appears only if the fragment
                        // is visible.
                        if (!isVisible()) {
                            return;
                        }
                        showFruitList();
                    }

                    @Override
                    public void onFailure() {
                        // Stops the spinner and shows the badge again on failure.
                        if (fruitLoading != null)
                            fruitLoading.stop();
                        if (fruitBadge != null)
                            fruitBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }

    /**
     * Downloads the ByTypeThree backgrounds and shows their list when done.
     */
    private void downloadByTypeThree() {
        // Network check before anything else, as in the other download methods.
        if (!BitmapLoader.isNetworkAvailable(getContext().getApplicationContext())) {
            if (getActivity() != null) {
                try {
                    ToastUtils2.makeText(
                            getActivity(),
                            StringRes.networkError,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Returns when the ByTypeThree spinner is already running.
        if (byTypeThreeLoading.isStart())
            return;
        final long[] downloadTimestamps = new long[2];
        // Index 1 in both arrays is ByTypeThree, stored under getByTypeThreePath as
        // ByTypeThree.zip.
        ResourceDownloadDialog.showThumbnailDownloadDialog(
                getContext().getApplicationContext(),
                BackgroundDownloadConfig.downloadUrls[1], BackgroundDownloadConfig.getByTypeThreePath(getContext()
                        .getApplicationContext()), "ByTypeThree.zip",
                BackgroundDownloadConfig.downloadKeys[1],
                new DownloadCallback() {

                    @Override
                    public void onStart() {

                        // Records the start and shows progress in place of the badge.
                        downloadTimestamps[0] = System
                                .currentTimeMillis();
                        if (byTypeThreeLoading != null)
                            byTypeThreeLoading.start();
                        if (byTypeThreeBadge != null)
                            byTypeThreeBadge.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {

                        // Records the finish time; the difference is the saved download duration.
                        downloadTimestamps[1] = System
                                .currentTimeMillis();
                        if (getContext() != null) {
                            TimeUtils.saveDownloadDuration(getContext(),
                                    downloadTimestamps[1]
                                            - downloadTimestamps[0]);
                        }
                        if (byTypeThreeLoading != null)
                            byTypeThreeLoading.stop();
                        // The list is switched only for a visible fragment; the spinner is already
                        // stopped.
                        if (!isVisible()) {
                            return;
                        }
                        showByTypeThreeList();
                    }

                    @Override
                    public void onFailure() {
                        // Failure leaves the category retryable: spinner stopped, badge visible.
                        if (byTypeThreeLoading != null)
                            byTypeThreeLoading.stop();
                        if (byTypeThreeBadge != null)
                            byTypeThreeBadge.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
    }
    /**
     * Runs after onCreateView, so rootView is already inflated. It binds every tab, label, spinner
     * and badge, wires the nine tabs to onClick and sets up the horizontal list. backgroundView is
     * taken from the host here, and refreshBackgroundView and the item callbacks depend on this
     * having run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backgroundView = activity.backgroundView;
        solidTab = rootView.findViewById(ViewIds.bgSolidTab);
        byTypeOneTab = rootView
                .findViewById(ViewIds.bgByTypeOneTab);
        byTypeFourTab = rootView
                .findViewById(ViewIds.bgByTypeFourTab);
        byTypeThreeTab = rootView
                .findViewById(ViewIds.bgByTypeThreeTab);
        flowerTab = rootView
                .findViewById(ViewIds.bgFlowerTab);
        fruitTab = rootView
                .findViewById(ViewIds.bgFruitTab);
        geometryTab = rootView
                .findViewById(ViewIds.bgGeometryTab);
        morandiTab = rootView
                .findViewById(ViewIds.bgMorandiTab);
        ornamentTab = rootView
                .findViewById(ViewIds.bgOrnamentTab);
        solidLabel = rootView
                .findViewById(ViewIds.bgSolidLabel);
        byTypeOneLabel = rootView
                .findViewById(ViewIds.bgByTypeOneLabel);
        byTypeFourLabel = rootView
                .findViewById(ViewIds.bgByTypeFourLabel);
        byTypeThreeLabel = rootView
                .findViewById(ViewIds.bgByTypeThreeLabel);
        flowerLabel = rootView
                .findViewById(ViewIds.bgFlowerLabel);
        fruitLabel = rootView
                .findViewById(ViewIds.bgFruitLabel);
        geometryLabel = rootView
                .findViewById(ViewIds.bgGeometryLabel);
        morandiLabel = rootView
                .findViewById(ViewIds.bgMorandiLabel);
        ornamentLabel = rootView
                .findViewById(ViewIds.bgOrnamentLabel);
        byTypeOneLoading = rootView
                .findViewById(ViewIds.bgByTypeOneLoading);
        byTypeFourLoading = rootView
                .findViewById(ViewIds.bgByTypeFourLoading);
        byTypeThreeLoading = rootView
                .findViewById(ViewIds.bgByTypeThreeLoading);
        flowerLoading = rootView
                .findViewById(ViewIds.bgFlowerLoading);
        fruitLoading = rootView
                .findViewById(ViewIds.bgFruitLoading);
        geometryLoading = rootView
                .findViewById(ViewIds.bgGeometryLoading);
        morandiLoading = rootView
                .findViewById(ViewIds.bgMorandiLoading);
        ornamentLoading = rootView
                .findViewById(ViewIds.bgOrnamentLoading);
        byTypeOneBadge = rootView
                .findViewById(ViewIds.bgByTypeOneBadge);
        byTypeFourBadge = rootView
                .findViewById(ViewIds.bgByTypeFourBadge);
        byTypeThreeBadge = rootView
                .findViewById(ViewIds.bgByTypeThreeBadge);
        flowerBadge = rootView
                .findViewById(ViewIds.bgFlowerBadge);
        fruitBadge = rootView
                .findViewById(ViewIds.bgFruitBadge);
        geometryBadge = rootView
                .findViewById(ViewIds.bgGeometryBadge);
        morandiBadge = rootView
                .findViewById(ViewIds.bgMorandiBadge);
        ornamentBadge = rootView
                .findViewById(ViewIds.bgOrnamentBadge);

        // Built once here and reused for every decode in onFailure.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // All nine tabs share this fragment as their listener, and onClick tells them apart by
        // reference equality.
        solidTab.setOnClickListener(this);
        byTypeOneTab.setOnClickListener(this);
        byTypeFourTab.setOnClickListener(this);
        byTypeThreeTab.setOnClickListener(this);
        flowerTab.setOnClickListener(this);
        fruitTab.setOnClickListener(this);
        geometryTab.setOnClickListener(this);
        morandiTab.setOnClickListener(this);
        ornamentTab.setOnClickListener(this);

        recyclerView = rootView
                .findViewById(ViewIds.bgList);
        // SpeedLinearLayoutManager set to horizontal orientation, so the items scroll sideways in
        // the bottom strip.
        layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);	

       // BackgroundDownloadConfig.prepare is called only when a context is available. The
       // downloaded checks right after it call getContext() directly.
       if (getHostContext() != null) {
			BackgroundDownloadConfig.prepare(getHostContext());
		}

        // 已下载的分类隐藏下载标记
        if (BackgroundDownloadConfig.isByTypeOneDownloaded(getContext().getApplicationContext())) {
            // Badges for categories already on disk are hidden here; otherwise they keep the
            // visibility given by the layout.
            byTypeOneBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isByTypeThreeDownloaded(getContext().getApplicationContext())) {
            byTypeThreeBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isByTypeFourDownloaded(getContext().getApplicationContext())) {
            byTypeFourBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isFlowerDownloaded(getContext().getApplicationContext())) {
            flowerBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isFruitDownloaded(getContext().getApplicationContext())) {
            fruitBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isGeometryDownloaded(getContext().getApplicationContext())) {
            geometryBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isMorandiDownloaded(getContext().getApplicationContext())) {
            morandiBadge.setVisibility(View.GONE);
        }
        if (BackgroundDownloadConfig.isOrnamentDownloaded(getContext().getApplicationContext())) {
            ornamentBadge.setVisibility(View.GONE);
        }

    }	
    
    /**
     * 将背景视图的当前合成位图应用到活动的主位图
     * <p>
     * 同时记录位图已被修改，然后恢复贴纸图层。
     */
    public void applyCompoundBitmap() {
        // hasChangedBitmap must be true before showStickerLayers runs. That call ends in
        // resetEditorState, which would otherwise restore originalBitmap and undo the applied
        // result.
        Bitmap compoundBitmap = backgroundView.getCompoundBitmap();
        activity.applyEditedBitmap(compoundBitmap);
        hasChangedBitmap = true;
        showStickerLayers();
    }

    /**
     * 将RecyclerView滚动到指定的位置。
     * @param position The position to scroll to.
     */
    protected void scrollRecyclerTo(int position) {
       // Delegates to RecyclerScrollHelper.scrollToNeighbor with the shared list. Both item
       // callbacks call it for every position except 0.
       RecyclerScrollHelper.scrollToNeighbor(recyclerView,position);
    }

    /**
     * 重新显示有内容的贴纸、文字和标签图层。
     * <p>
     * 然后恢复编辑器状态并释放所有列表适配器。
     */
    public void showStickerLayers() {
        // Reverses the hiding done in prepareEditMode by making only layers that hold at least one
        // sticker or child visible again. Exceptions while doing so are dropped, so the reset and
        // release below still run.
        try {

            if (activity.stickerView != null) {
                if (activity.stickerView.getStickerCount() > 0) {
                	activity.stickerView
                            .setVisibility(View.VISIBLE);

                }
            }
            if (activity.textStickerView != null) {
                if (activity.textStickerView.getChildCount() > 0) {
                	activity.textStickerView.setVisibility(View.VISIBLE);
                }
            }
            if (activity.tagStickerView != null) {
                if (activity.tagStickerView.getChildCount() > 0) {
                	activity.tagStickerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }

        // The reset comes before the release, and the release sets every adapter to null, so
        // returning to this mode rebuilds each list from scratch.
        resetEditorState();
        releaseAdapters();
    }
    
	/**
	 * Adds nothing to the base class's onCreate.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Returns the host to its state outside this mode: stickerMode 0, first pager page, mode bar
     * hidden, empty title, and BackgroundView reset, recycled and hidden. The main image view is
     * shown with scaling disabled in both branches; the only difference is that an unapplied
     * session hands originalBitmap back to the host.
     */
    protected void resetEditorState() {
    	activity.stickerMode = 0;
    	activity.customViewPager
                .setCurrentItem(0);
    	activity.modeBar
                .setVisibility(View.GONE);
    	activity.titleText.setText("");
        if (backgroundView != null) {
            // BackgroundView's bitmaps are recycled here. On the next visit, refreshBackgroundView
            // gives it the source bitmap again.
            backgroundView.reset();
            backgroundView.recycleBitmaps();
            backgroundView.setVisibility(View.GONE);
        }
        if (hasChangedBitmap) {
        	activity.imageViewTouch.setVisibility(View.VISIBLE);
        	activity.imageViewTouch.setScaleEnabled(false);
        } else {
        	// Nothing was applied in this session, so the main bitmap goes back to the copy taken
        	// in prepareEditMode, if there was one.
        	if (originalBitmap != null)
        		activity.applyEditedBitmap(originalBitmap);
        	activity.imageViewTouch.setVisibility(View.VISIBLE);
        	activity.imageViewTouch.setScaleEnabled(false);
        }
        // Cleared after use, so the next session counts as unapplied until applyCompoundBitmap
        // runs.
        hasChangedBitmap = false;
        activity.previewImageView.setVisibility(View.GONE);
        activity.applyButton
                .setVisibility(View.GONE);
     // Restore bottom pager height
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.customViewPager
                .getLayoutParams();
        // The pager goes back to 70 dp tall, undoing the 100 dp set in prepareEditMode.
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DensityUtil.dp2px(70.0f);

        activity.customViewPager
                .setLayoutParams(params);

    }

    /**
     * Prepares the background editing mode for the current image.
     * <p>
     * This method hides the sticker layers that have content, switches the activity
     * to the background mode, keeps a copy of the current bitmap and enlarges the
     * bottom pager, then selects the solid color tab.
     */
    public void prepareEditMode() {

        // Only layers that actually contain something are hidden. showStickerLayers shows those
        // same non-empty layers again when the mode ends.
        try {
            if (activity.stickerView != null) {
                if (activity.stickerView.getStickerCount() > 0) {
                	activity.stickerView
                            .setVisibility(View.GONE);
                }
            }
            if (activity.textStickerView != null) {
                if (activity.textStickerView.getChildCount() > 0) {
                	activity.textStickerView.setVisibility(View.GONE);
                }
            }
            if (activity.tagStickerView != null) {
                if (activity.tagStickerView.getChildCount() > 0) {
                	activity.tagStickerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }

        try {
            if (activity != null) {
            	// stickerMode is set to 12 here, and resetEditorState sets it back to 0.
            	activity.stickerMode = 12;

            	// previewImageView is loaded with the source bitmap but left hidden;
            	// resetEditorState hides it again on exit.
            	activity.previewImageView
                        .setImageBitmap(activity.sourceBitmap);
            	activity.previewImageView
                        .setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            	activity.previewImageView.setScaleEnabled(false);
            	activity.previewImageView
                        .setVisibility(View.GONE);
                
                if (activity.sourceBitmap != null) {
                	// A mutable copy in the same config keeps the image as it was when this mode
                	// opened. resetEditorState hands it back when nothing is applied. Without
                	// mainBitmap there is no copy.
                	originalBitmap = activity.sourceBitmap.copy(
                    		activity.sourceBitmap.getConfig(), true);
                } else {
                	originalBitmap = null;
                }

            	// The main view shows the source fitted to the screen and not scalable.
            	// refreshBackgroundView later uses its bitmap rectangle as BackgroundView's
            	// bounds.
            	activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
            	activity.imageViewTouch
                        .setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            	activity.imageViewTouch.setScaleEnabled(false);
            	// The edit controls stay hidden until an item is picked and showEditorControls
            	// runs.
            	activity.modeBar
                        .setVisibility(View.GONE);
            	activity.applyButton.setVisibility(View.GONE);

                // Set the height of the bottom pager.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.customViewPager
                        .getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // The pager becomes 100 dp tall while this mode is open; resetEditorState restores
                // 70 dp.
                params.height = DensityUtil.dp2px(100.0f);
                activity.customViewPager
                        .setLayoutParams(params);
                // Select the solid color tab after a short delay.


                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Performing the click runs onClick for the solid tab, which builds the
                    	// color adapter and switches the canvas to BackgroundView. The post runs
                    	// 200 ms later on the decor view, after this method has returned and the
                    	// pager resize has been requested.
                    	solidTab.performClick();
                    }
                }, 200);
            }
        } catch (Exception ignored) {
        }


    }



    /**
     * 刷新莫兰迪背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshMorandiList() {
        // Precondition: morandiAdapter is non-null, which showMorandiList ensures by creating it
        // first.
        refreshBackgroundView();
        morandiAdapter.clearSelection();
    }

    /**
     * 刷新花朵背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshFlowerList() {
        // Called only from showFlowerList, after flowerAdapter has been created.
        refreshBackgroundView();
        flowerAdapter.clearSelection();
    }

    /**
     * 刷新 ByTypeFour 背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshByTypeFourList() {
        // Resets the canvas to the default fill and clears the list's selection, so no item looks
        // picked while the default color is drawn.
        refreshBackgroundView();
        byTypeFourAdapter.clearSelection();
    }

    /**
     * 刷新装饰背景列表。
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshOrnamentList() {
        // Depends on ornamentAdapter existing, as showOrnamentList ensures.
        refreshBackgroundView();
        ornamentAdapter.clearSelection();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates once and returns the same root while rootView is non-null. Passing a null
		// parent means the root is not attached and its XML layout params are not resolved against
		// container.
		super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(
                    EditResourceIds.fragmentBackground, null);
		return rootView;
	}

    /**
     * 刷新 ByTypeOne 背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshByTypeOneList() {
        // Canvas back to the default fill, then byTypeOneAdapter's selection cleared; the adapter
        // must already exist.
        refreshBackgroundView();
        byTypeOneAdapter.clearSelection();
    }

    /**
     * 刷新几何背景列表。
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshGeometryList() {
        // Same pair of steps as the other refresh methods, for the geometry list.
        refreshBackgroundView();
        geometryAdapter.clearSelection();
    }

    /**
     * 刷新水果背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshFruitList() {
        // Requires fruitAdapter to be non-null; showFruitList creates it first.
        refreshBackgroundView();
        fruitAdapter.clearSelection();
    }

    /**
     * 刷新 ByTypeThree 背景列表
     * <p>
     * 刷新背景视图并重置适配器的选中状态。
     */
    protected void refreshByTypeThreeList() {
        // Called only from showByTypeThreeList after the adapter has been created.
        refreshBackgroundView();
        byTypeThreeAdapter.clearSelection();
    }

    /**
     * 刷新纯颜色背景和颜色列表。
     * <p>
     * 这个方法先刷新背景，然后让颜色列表选中默认项。
     */
    protected void refreshSolidList() {
        // Solid colors select their default entry instead of clearing the selection, so the color
        // list shows a picked item while the default fill is drawn.
        refreshBackgroundView();
        colorAdapter.selectDefault();
    }
	
	@Override
	public void onDestroyView() {
		// After the base class tears the view down, this drops references to rootView, the layout
		// manager and every tab, label, badge and spinner. Adapters, backgroundView, decodeOptions
		// and originalBitmap are left as they are. Download callbacks still running check the
		// spinner and badge fields for null, so they do nothing with these views afterwards.
		super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (solidTab != null) {
            solidTab = null;
        }
        if (byTypeOneTab != null) {
            byTypeOneTab = null;
        }
        if (byTypeFourTab != null) {
            byTypeFourTab = null;
        }
        if (byTypeThreeTab != null) {
            byTypeThreeTab = null;
        }
        if (flowerTab != null) {
            flowerTab = null;
        }
        if (fruitTab != null) {
            fruitTab = null;
        }
        if (geometryTab != null) {
            geometryTab = null;
        }
        if (morandiTab != null) {
            morandiTab = null;
        }
        if (ornamentTab != null) {
            ornamentTab = null;
        }
        if (layoutManager != null) {
            layoutManager = null;
        }
        if (solidLabel != null) {
            solidLabel = null;
        }
        if (byTypeOneLabel != null) {
            byTypeOneLabel = null;
        }
        if (byTypeThreeLabel != null) {
            byTypeThreeLabel = null;
        }
        if (byTypeFourLabel != null) {
            byTypeFourLabel = null;
        }
        if (flowerLabel != null) {
            flowerLabel = null;
        }
        if (fruitLabel != null) {
            fruitLabel = null;
        }
        if (geometryLabel != null) {
            geometryLabel = null;
        }
        if (morandiLabel != null) {
            morandiLabel = null;
        }
        if (ornamentLabel != null) {
            ornamentLabel = null;
        }
        if (byTypeOneBadge != null) {
            byTypeOneBadge = null;
        }
        if (byTypeFourBadge != null) {
            byTypeFourBadge = null;
        }
        if (byTypeThreeBadge != null) {
            byTypeThreeBadge = null;
        }
        if (flowerBadge != null) {
            flowerBadge = null;
        }
        if (fruitBadge != null) {
            fruitBadge = null;
        }
        if (geometryBadge != null) {
            geometryBadge = null;
        }
        if (morandiBadge != null) {
            morandiBadge = null;
        }
        if (ornamentBadge != null) {
            ornamentBadge = null;
        }
        if (byTypeOneLoading != null) {
            byTypeOneLoading = null;
        }
        if (byTypeFourLoading != null) {
            byTypeFourLoading = null;
        }
        if (byTypeThreeLoading != null) {
            byTypeThreeLoading = null;
        }
        if (flowerLoading != null) {
            flowerLoading = null;
        }
        if (fruitLoading != null) {
            fruitLoading = null;
        }
        if (geometryLoading != null) {
            geometryLoading = null;
        }
        if (morandiLoading != null) {
            morandiLoading = null;
        }
        if (ornamentLoading != null) {
            ornamentLoading = null;
        }
    }

    /**
     * 释放所有列表适配器。
     */
    public void releaseAdapters() {
        // Calls release() on each adapter and then sets it to null, so a second call does nothing
        // and the show methods create new instances on demand. showStickerLayers calls it at the
        // end of the mode.
        if (byTypeOneAdapter != null) {
            byTypeOneAdapter.release();
            byTypeOneAdapter = null;
        }
        if (colorAdapter != null) {
            colorAdapter.release();
            colorAdapter = null;
        }
        if (byTypeThreeAdapter != null) {
            byTypeThreeAdapter.release();
            byTypeThreeAdapter = null;
        }
        if (byTypeFourAdapter != null) {
            byTypeFourAdapter.release();
            byTypeFourAdapter = null;
        }
        if (flowerAdapter != null) {
            flowerAdapter.release();
            flowerAdapter = null;
        }
        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }
        if (geometryAdapter != null) {
            geometryAdapter.release();
            geometryAdapter = null;
        }
        if (morandiAdapter != null) {
            morandiAdapter.release();
            morandiAdapter = null;
        }
        if (ornamentAdapter != null) {
            ornamentAdapter.release();
            ornamentAdapter = null;
        }
    }
	
	/**
     * 处理纯色项的点击
     * <p>
     * 位置为 0 时恢复默认填充色；否则滚动列表，用所选颜色填充背景并显示编辑控件。
     * @param position 点击的列表位置
     * @param value 不带 "#" 的颜色十六进制值
     */
	@Override
	public void onSuccess(int position, String value) {
	    // Position 0 restores the default fill and resets BackgroundView without showing the edit
	    // controls. Any other position is a color given as hex without the '#': value FF8800
	    // becomes "#FF8800", an opaque orange, and an eight-digit value such as 80FF8800 puts
	    // alpha first. Color.parseColor throws IllegalArgumentException for other forms, and
	    // nothing in this method catches it.
	    if (position == 0) {
	        backgroundView.setIsFillColor(true);
	        backgroundView.setFillColor(getResources().getColor(ColorRes.defaultBackground));
	        backgroundView.reset();
	    } else {
	        scrollRecyclerTo(position);
	        backgroundView.setIsFillColor(true);
	        int color = Color.parseColor('#' + value);
	        backgroundView.setFillColor(color);
	        backgroundView.resizeBitmap();
	        showEditorControls();
	    }
	}
	
	 /**
     * 处理图片背景项的点击
     * <p>
     * 位置为 0 时恢复默认填充色；否则滚动列表并解码图片文件作为填充背景，
     * 成功后显示编辑控件，失败时显示提示。
     * @param position 点击的列表位置
     * @param value 图片文件路径
     */
	@Override
	public void onFailure(int position, String value) {
		 // Position 0 behaves as in onSuccess. Otherwise value is an image file path, decoded with
		 // decodeOptions and used as the fill instead of a color. BitmapFactory.decodeFile returns
		 // null rather than throwing for a missing or unreadable file, so the toast appears only
		 // when a later call throws or memory runs out.
		 if (position == 0) {
	            backgroundView.setIsFillColor(true);
	            backgroundView.setFillColor(getResources().getColor(
	                    ColorRes.defaultBackground));
	            backgroundView.reset();
	        } else {
	            scrollRecyclerTo(position);
	            try {
	                Bitmap bitmap = BitmapFactory.decodeFile(value,
	                        decodeOptions);
	                // false switches BackgroundView from color fill to bitmap fill; the decoded
	                // bitmap is then handed over and resized.
	                backgroundView.setIsFillColor(false);
	                backgroundView.setFillBitmap(bitmap);
	                backgroundView.resizeBitmap();
	                showEditorControls();
	            } catch (Exception | OutOfMemoryError ignored) {
	                if (getActivity() != null) {
	                    try {

	                        ToastUtils2.makeText(getActivity(),
	                                StringRes.imageLoadFailed,
	                                Toast.LENGTH_SHORT).show();
	                    } catch (Exception ignored2) {
	                    }
	                }
	            }
	        }
		
	}

	/**
     * 显示编辑控件。
     */
	public void showEditorControls() {
		// Shows the mode bar and apply button that prepareEditMode hid. Both item callbacks call
		// this after a non-default pick, and resetEditorState hides both again.
		activity.modeBar
                .setVisibility(View.VISIBLE);
		activity.applyButton
                .setVisibility(View.VISIBLE);
	}

	/**
     * 处理分类标签的点击。
     * <p>
     * 记录当前模式；资源已下载时直接显示对应列表，否则先下载。
     * @param v 点击的视图。
     */
	@Override
	public void onClick(View v) {

        // Image categories check BackgroundDownloadConfig on every click, so a category that
        // finished downloading after onActivityCreated is shown directly without another download.
        // The solid tab has no download step.
        if (v == byTypeOneTab) {
            currentMode = modeByTypeOne;

            if (BackgroundDownloadConfig.isByTypeOneDownloaded(getContext().getApplicationContext())) {
                showByTypeOneList();
            } else {
                downloadByTypeOne();
            }
        } else if (v == solidTab) {
            currentMode = modeSolid;
            showSolidList();

        } else if (v == byTypeThreeTab) {
            currentMode = modeByTypeThree;

            if (BackgroundDownloadConfig.isByTypeThreeDownloaded(getContext().getApplicationContext())) {
                showByTypeThreeList();
            } else {
                downloadByTypeThree();
            }
        } else if (v == byTypeFourTab) {
            currentMode = modeByTypeFour;

            if (BackgroundDownloadConfig.isByTypeFourDownloaded(getContext().getApplicationContext())) {
                showByTypeFourList();
            } else {
                downloadByTypeFour();
            }
        } else if (v == flowerTab) {
            currentMode = modeFlower;

            if (BackgroundDownloadConfig.isFlowerDownloaded(getContext().getApplicationContext())) {
                showFlowerList();
            } else {
                downloadFlower();
            }
        } else if (v == fruitTab) {
            currentMode = modeFruit;

            if (BackgroundDownloadConfig.isFruitDownloaded(getContext().getApplicationContext())) {
                showFruitList();
            } else {
                downloadFruit();
            }
        } else if (v == geometryTab) {
            currentMode = modeGeometry;

            if (BackgroundDownloadConfig.isGeometryDownloaded(getContext().getApplicationContext())) {
                showGeometryList();
            } else {
                downloadGeometry();
            }
        } else if (v == morandiTab) {
            currentMode = modeMorandi;

            if (BackgroundDownloadConfig.isMorandiDownloaded(getContext().getApplicationContext())) {
                showMorandiList();
            } else {
                downloadMorandi();
            }
        } else if (v == ornamentTab) {
            currentMode = modeOrnamentation;

            if (BackgroundDownloadConfig.isOrnamentDownloaded(getContext().getApplicationContext())) {
                showOrnamentList();
            } else {
                downloadOrnamentation();
            }
        }
    }
    
}
