/*
 * Runs the sticker panel of the image editor. It reads a sticker config, using a local copy for 15
 * days and downloading it otherwise, then loads each sticker group in turn from disk or as a
 * downloaded zip into stickerFiles. The groups are shown through a ViewPager whose pages each hold
 * a five-column RecyclerView fed by one shared StickerAdapter. onCreate loads the config and
 * registers a receiver for store picks and tab updates, and onActivityCreated builds the two fixed
 * pages. setupStickerView enters sticker mode and restoreEditLayout undoes its layout changes,
 * while addSticker decodes an image off the main thread and puts it on the activity's StickerView.
 * A gallery pick goes through the cutout editor, and onResume records the result in the
 * sticker_table history and places it on the canvas.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.helper.GridSpacingDecoration;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.jalrevik.CutOutEditActivity;
import com.jalrevik.SaveCutoutTask;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ImageFileAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerDatabase;
import com.lzy.okgo.model.Progress;
import com.bramerel.clipboard.FilteredImageDrawable;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call order matters: setEditActivity and onActivityCreated must have run before setupStickerView,
 * because that method reads editActivity, rootView and the pages built in onActivityCreated.
 */
public class StickerFragment extends BaseFragment {

    public Context getAppContext() {
        return getContext();
    }

    public Context getFallbackContext() {
        return getActivity();
    }
	public static final String TAG = StickerFragment.class.getName();
	/**
	 * Sticker history in insertion order, oldest first; onResume rebuilds it from sticker_table.
	 */
	public static ArrayList<String> stickerPathList = new ArrayList<>();
	/**
	 * Gap in pixels between grid cells, converted from 8dp once when the class loads; every
	 * GridSpacingDecoration in this class uses it.
	 */
	public static final int itemSpacing = DensityUtil.dpToPx(8f);
	public static boolean firstLaunch = true;

	private View rootView;

	private StickerView stickerView;// 贴图层View
	/**
	 * Pages served by StickerPagerAdapter. Each is a RelativeLayout whose child 0 is the sticker
	 * RecyclerView and child 1 a hidden ImageView; code below reaches both by child index, so that
	 * order must be kept.
	 */
	private ArrayList<RelativeLayout> pageLayouts = new ArrayList<>();
	private ViewPager stickerPager;
	private RecyclerView tabList;
	private LinearLayoutManager tabLayoutManager;
	/**
	 * Tab strip adapter; selectItem is called with the pager position each time a page is
	 * selected.
	 */
	public ImageFileAdapter tabAdapter;
	/**
	 * One adapter for all pages; whichever page becomes current gets it attached with a fresh
	 * five-column grid.
	 */
	private StickerAdapter stickerAdapter;
	private RotateLoading loadingView;
	private TextView titleView;
	public LinearLayout stickerBar;
	private ImageView stickerStoreButton;
	/**
	 * Host activity, set through setEditActivity; most methods reach its views and flags directly
	 * and do not check it for null.
	 */
	private EditImageActivity editActivity;

	/**
	 * Folder under app external files where each group is unzipped into its own subfolder named
	 * after the group; set in onCreate.
	 */
	private String stickerDirPath;
	/**
	 * Local cache of the downloaded config JSON, read back while it is under 15 days old.
	 */
	private String configPath;
	private String configUrl;
	/**
	 * stickerUrls and stickerNames are parallel lists filled from the config's sticker array:
	 * index i of stickerUrls is the zip for the group named stickerNames.get(i).
	 */
	private ArrayList<String> stickerUrls = new ArrayList<>();
	private ArrayList<String> stickerNames = new ArrayList<>();
	/**
	 * Filled with the config's sticker_free values followed by four local directories, in that
	 * order.
	 */
	public ArrayList<String> freeStickerPaths = new ArrayList<>(); // 免费的贴纸
	/**
	 * Static, so it outlives this instance, and onCreate clears it. It holds the absolute paths of
	 * downloaded stickers in group order, plus the latest store pick at index 0 when one was made;
	 * page 1 shows it.
	 */
	public static ArrayList<String> stickerFiles = new ArrayList<>();
	/**
	 * Index of the group the loadStickerGroup chain is on. It only increases, so a second chain in
	 * the same instance continues from where the first stopped.
	 */
	private int currentIndex = 0;
	private boolean selectFirstTabOnUpdate; // 启动时选中文件夹贴纸那一tab
	private boolean storeItemPicked = false; // 再次点击商店中的item时，移除之前插入的贴纸路径

	private String lastImagePath;

	/**
	 * Built in setupStickerView with RGB_565, which takes two bytes per pixel and drops alpha;
	 * only the asset branch of decodeStickerBitmap uses it.
	 */
	private BitmapFactory.Options decodeOptions;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;

	/**
	 * Handles two in-app broadcasts. A store pick puts the chosen sticker first in stickerFiles
	 * and on the canvas, and a tab update rebuilds every pager page and tab from sticker_tab.txt.
	 * Both branches swallow any exception.
	 */
	private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null){
				String action = intent.getAction();
				if (action.equals("click_sticker_store_item")) {
					try {
						// Page 1 is the page that shows stickerFiles, so the pick is displayed
						// there.
						stickerPager.setCurrentItem(1);
						if (storeItemPicked){
							// Drops the path the previous pick inserted at index 0, so repeated
							// picks keep only the newest at the front. Example: [store1, a, b]
							// followed by a pick of store2 gives [store2, a, b].
							stickerFiles.remove(0);
						}
						ArrayList<String> stickerStorePathList = new ArrayList<>();
						String path = intent.getStringExtra("sticker_store_item_path");
						stickerStorePathList.add(path);
						for (int i = 0; i < stickerFiles.size(); i++) {
							stickerStorePathList.add(stickerFiles.get(i));
						}
						stickerFiles.clear();
						stickerFiles.addAll(stickerStorePathList);
						stickerAdapter.setPaths(stickerFiles);
						stickerAdapter.selectedPosition = 0; // 选中第一项
						stickerAdapter.notifyDataSetChanged();
						// Also places the picked sticker on the canvas at once, not only in the
						// list.
						addSticker(path,false);
						storeItemPicked = true;
					} catch (Exception ignored) {
					}
				} else if (action.equals("update_sticker_tab")) {
					// 重新加载更新后的tab
					ArrayList<String> tabNames = new ArrayList<>();
					File pathFile = getActivity().getExternalFilesDir(null);
					String filePath = pathFile + File.separator + "sticker_tab.txt";
					String tabString = FileTextUtils.readText(filePath);
					try {
						if (!TextUtils.isEmpty(tabString)){
							// The file holds tab folder names, each followed by a comma. Cutting
							// the last character before splitting removes the trailing separator,
							// so "a,b," becomes [a, b].
							String[] tabStrings = tabString.substring(0, tabString.length() - 1).split(",");
							for (int i = 0; i < tabStrings.length; i++) {
								tabNames.add(tabStrings[i]);
							}
							if (tabNames.size() > 0) {
								ArrayList<String> titlePathList = new ArrayList<>();
								for (int i = 0; i < tabNames.size(); i++) {
									// Each tab name is a folder under PhotoEditor/Sticker in app
									// external files.
									String path = getActivity().getExternalFilesDir(null) + File.separator + "PhotoEditor" + File.separator + "Sticker" + File.separator + tabNames.get(i);
									List<File> files = FileUtil.listSortedFiles(path, new Comparator<File>() {
										@Override
										public int compare(File o1, File o2) {
											return o1.getName().compareTo(o2.getName());
										}
									});
									// The fourth file in name order becomes the tab's icon. A
									// folder with fewer than four files throws here, and the outer
									// catch then leaves the earlier tabs and pages unchanged,
									// since nothing has been replaced yet.
									File titleFile = files.get(3);
									String tabTitlePath = titleFile.getAbsolutePath();
									titlePathList.add(tabTitlePath);
								}
								tabAdapter.setPaths(titlePathList);
								pageLayouts.clear();
								// Two fixed pages, 0 and 1, come before one page per tab, so 3 tab
								// names give 5 pages.
								for (int i = 0; i < tabNames.size()+2; i++) {
									RelativeLayout pageLayout = new RelativeLayout(getActivity());
									pageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
									RecyclerView stickerList = new RecyclerView(getActivity());
									stickerList.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
									stickerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
									stickerList.setHorizontalScrollBarEnabled(false);
									ImageView imageView = new ImageView(getActivity());
									imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
									imageView.setPadding(DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f),DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f));
									imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									imageView.setBackgroundResource(ColorRes.page_item_background);
									if (i == 0) {
										imageView.setImageResource(0);
										imageView.setVisibility(View.GONE);
									} else if (i == 1) {
										imageView.setImageResource(0);
										imageView.setVisibility(View.GONE);
									} else {
										imageView.setImageResource(0);
										imageView.setVisibility(View.GONE);
									}
									// Child order is relied on: index 0 is the list and index 1
									// the image, as read back below and in onPageSelected.
									pageLayout.addView(stickerList);
									pageLayout.addView(imageView);
									pageLayouts.add(pageLayout);
								}

								for (int i = 0; i < tabNames.size() + 2; i++) {
									RelativeLayout pageLayout = pageLayouts.get(i);
									RecyclerView stickerList = (RecyclerView) pageLayout.getChildAt(0);
									// The cast holds because adding plain ViewGroup params to a
									// RelativeLayout makes it convert them to
									// RelativeLayout.LayoutParams.
									RelativeLayout.LayoutParams lv = (RelativeLayout.LayoutParams) stickerList.getLayoutParams();
									lv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									lv.addRule(RelativeLayout.CENTER_HORIZONTAL);
									stickerList.setLayoutParams(lv);
									stickerList.addItemDecoration(new GridSpacingDecoration(5, itemSpacing, false));
								}
								// A new adapter is set because getCount reads pageLayouts, which
								// was just replaced; the listener is attached again alongside it.
								stickerPager.setAdapter(new StickerPagerAdapter());
								stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

									}

									@Override
									public void onPageSelected(int position) {
										try {
											// Clicks the hidden child 1, binds the shared adapter
											// to this page's list with a five-column staggered
											// grid, then moves the tab strip to the same position.
											pageLayouts.get(position).getChildAt(1).performClick();
											RecyclerView stickerList = (RecyclerView) pageLayouts.get(position).getChildAt(0);
											stickerList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
											stickerList.setAdapter(stickerAdapter);
											tabList.scrollToPosition(position);
											tabAdapter.selectItem(position);
										} catch (Exception ignored) {
										}
									}

									@Override
									public void onPageScrollStateChanged(int state) {

									}
								});
								// The default is the last page, so 3 tabs give index 4. On the
								// start-up update, selectFirstTabOnUpdate sends it to page 1
								// instead and is cleared, so later updates use the default.
								int index = tabNames.size() + 1;
								if (selectFirstTabOnUpdate) {
									selectFirstTabOnUpdate = false;
									index = 1;    // 启动时选中文件夹贴纸那一tab，对应到pageLayouts的位置index=1
								}
								// setCurrentItem may not fire onPageSelected when the index is
								// already current, so the same binding is done here by hand.
								stickerPager.setCurrentItem(index);
								pageLayouts.get(index).getChildAt(1).performClick();
								RecyclerView lv = (RecyclerView) pageLayouts.get(index).getChildAt(0);
								lv.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
								lv.setAdapter(stickerAdapter);
								tabList.scrollToPosition(index);
								tabAdapter.selectItem(index);
							}
						}else {
							// Empty tab file: the tab strip is emptied and only the two fixed
							// pages are rebuilt, so the last page selected below is page 1.
							ArrayList<String> placeHolder = new ArrayList<>();
							tabAdapter.setPaths(placeHolder);
							pageLayouts.clear();
							for (int i = 0; i < 2; i++) {
								RelativeLayout pageLayout = new RelativeLayout(getActivity());
								pageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
								RecyclerView stickerList = new RecyclerView(getActivity());
								stickerList.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
								stickerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
								stickerList.setHorizontalScrollBarEnabled(false);
								ImageView imageView = new ImageView(getActivity());
								imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								imageView.setPadding(DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f),DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f));
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								imageView.setBackgroundResource(ColorRes.page_item_background);
								if (i == 0) {
									imageView.setImageResource(0);
									imageView.setVisibility(View.GONE);
								} else if (i == 1) {
									imageView.setImageResource(0);
									imageView.setVisibility(View.GONE);
								}
								pageLayout.addView(stickerList);
								pageLayout.addView(imageView);
								pageLayouts.add(pageLayout);
							}

							for (int i = 0; i < 2; i++) {
								RelativeLayout pageLayout = pageLayouts.get(i);
								RecyclerView stickerList = (RecyclerView) pageLayout.getChildAt(0);
								RelativeLayout.LayoutParams lv = (RelativeLayout.LayoutParams) stickerList.getLayoutParams();
								lv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								lv.addRule(RelativeLayout.CENTER_HORIZONTAL);
								stickerList.setLayoutParams(lv);
								stickerList.addItemDecoration(new GridSpacingDecoration(5, itemSpacing, false));
							}
							stickerPager.setAdapter(new StickerPagerAdapter());
							stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

								}

								@Override
								public void onPageSelected(int position) {
									try {
										pageLayouts.get(position).getChildAt(1).performClick();
										RecyclerView stickerList = (RecyclerView) pageLayouts.get(position).getChildAt(0);
										stickerList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
										stickerList.setAdapter(stickerAdapter);
										tabList.scrollToPosition(position);
										tabAdapter.selectItem(position);
									} catch (Exception ignored) {
									}
								}

								@Override
								public void onPageScrollStateChanged(int state) {

								}
							});
							int index = pageLayouts.size() - 1;
							stickerPager.setCurrentItem(index);
							pageLayouts.get(index).getChildAt(1).performClick();
							RecyclerView lv = (RecyclerView) pageLayouts.get(index).getChildAt(0);
							lv.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
							lv.setAdapter(stickerAdapter);
							tabList.scrollToPosition(index);
							tabAdapter.selectItem(index);
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
	};

	/**
	 * Loads one group and then moves on to the next. If the group's folder exists its files are
	 * listed; otherwise its zip is downloaded and unzipped. Either way the paths are appended to
	 * stickerFiles. Example with 3 groups and currentIndex 0: groups 0, 1 and 2 load in order, and
	 * each download starts only after the previous step finished.
	 */
	private void loadStickerGroup(final int position) {
		String path = stickerDirPath + File.separator + stickerNames.get(position);
		// An existing folder counts as downloaded; its contents are not checked.
		if (FileUtil.isFileExists(path)) { // 已下载
			List<File> files = FileUtil.listSortedFiles(path, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			final ArrayList<String> groupFiles = new ArrayList<>();
			for (File file : files) {
				String filePath = file.getAbsolutePath();
				groupFiles.add(filePath);
			}

			// UI work is posted to the main thread, because this branch also runs on the config
			// worker thread started in onCreate.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stickerFiles.addAll(groupFiles);
					// Only page 1 shows stickerFiles, so the adapter is refreshed only while that
					// page is current; the null checks skip the refresh after onDestroyView.
					if (stickerPager != null && stickerPager.getCurrentItem() == 1) {
						if (stickerAdapter != null) {
							stickerAdapter.setPaths(stickerFiles);
							stickerAdapter.notifyDataSetChanged();
						}
					}
					// Stops the spinner once more than 20 stickers are listed; setupStickerView
					// starts it below 20.
					if (stickerFiles.size() > 20) {
						if (loadingView != null) {
							loadingView.stop();
						}
					}
				}
			});

			// For folders already on disk the next group is loaded by direct recursion, so a run
			// of cached groups is listed within one call.
			if (currentIndex < stickerUrls.size() - 1) {
				currentIndex++;
				loadStickerGroup(currentIndex);
			}
		} else {
			String url = stickerUrls.get(position);
			// An empty url fetches nothing and does not call the next group, so the chain ends
			// here.
			if (!TextUtils.isEmpty(url)) {
				// The zip is saved as temp/<group name>.zip under app external files.
				OkGo.get(url).execute(new FileCallback(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", stickerNames.get(position) + ".zip") {
					@Override
					public void onError(Response<File> response) {
						// On failure the partial file is deleted and the next group is not
						// requested, so the chain stops at this group.
						super.onError(response);
						OkGo.getInstance().cancelTag(position);
						File file = response.body();
						if (file != null && file.exists()) {
							file.delete();
						}
					}

					@Override
					public void onSuccess(Response<File> response) {
						String unZipPath = stickerDirPath + File.separator + stickerNames.get(position);
						try {
							// Extracts into stickerDirPath rather than unZipPath. The listing
							// below and the isFileExists check on a later run only find the files
							// if the zip carries its own top-level folder named like the group.
							ZipExtractor.extractAll(response.body().getAbsolutePath(), stickerDirPath);
							File file = response.body();
							if (file != null && file.exists()) {
								file.delete();
							}
							List<File> files = FileUtil.listSortedFiles(unZipPath, new Comparator<File>() {
								@Override
								public int compare(File o1, File o2) {
									return o1.getName().compareTo(o2.getName());
								}
							});
							for (File file1 : files) {
								String filePath = file1.getAbsolutePath();
								stickerFiles.add(filePath);
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (stickerPager != null && stickerPager.getCurrentItem() == 1) {
										if (stickerAdapter != null) {
											stickerAdapter.setPaths(stickerFiles);
											stickerAdapter.notifyDataSetChanged();
										}
									}
									if (stickerFiles.size() > 20) {
										if (loadingView != null) {
											loadingView.stop();
										}
									}
								}
							});
						}catch (Exception ignored){
						}
						// Errors in extraction above do not stop the chain; only a detached
						// fragment or the last index does.
						if (getActivity() != null && currentIndex < stickerUrls.size() - 1) {
							currentIndex++;
							loadStickerGroup(currentIndex);
						}
					}

					@Override
					public void downloadProgress(Progress progress) {
						super.downloadProgress(progress);
					}
				});
			}
		}
	}

	/**
	 * When isFileBacked() is true the path is opened through the asset manager with decodeOptions;
	 * otherwise BitmapLoader decodes it. Errors, including OutOfMemoryError, are swallowed, and
	 * null is returned.
	 */
	private Bitmap decodeStickerBitmap(String path) {
		Bitmap bitmap = null;
		try {
			if (stickerAdapter.isFileBacked()) {
				InputStream stream = getResources().getAssets().open(path);
				try {
					bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
				} finally {
					// Closed in finally so a failed decode does not leave the asset stream open.
					stream.close();
				}
			} else {
				bitmap = BitmapLoader.decodeBitmap(getActivity(), path);
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
		return bitmap;
	}

	public static StickerFragment newInstance() {
		return new StickerFragment();
	}

	/**
	 * Leaves sticker mode. It shrinks the bottom pager back to 70dp, clears tab and sticker
	 * selection, hides the apply button, and shows the overlay layers that setupStickerView hid.
	 */
	public void restoreEditLayout() {
		editActivity.stickerMode = 0;
		editActivity.customViewPager.setCurrentItem(0);
		editActivity.modeBar.setVisibility(View.GONE);
		editActivity.titleText.setText("");

		if (tabAdapter != null){
			tabAdapter.selectedIndex = 0;
			tabAdapter.notifyDataSetChanged();
		}
		if (stickerAdapter != null){
			stickerAdapter.setSelectedPosition(-1); // 设置当前选中position,取消选中状态
		}

		editActivity.applyButton.setVisibility(View.GONE);
		try {
			if (editActivity.overlayContainer.getChildCount() > 0) {
				editActivity.overlayContainer.setVisibility(View.VISIBLE);
			}
			if (editActivity.tagStickerView.getChildCount() > 0){
				editActivity.tagStickerView.setVisibility(View.VISIBLE);
			}
			// clipboardFrameVisible was recorded by setupStickerView, so the frame is shown again
			// only if it was visible before sticker mode.
			if (editActivity.clipboardFrameVisible){
				editActivity.clipboardFrameView.setVisibility(View.VISIBLE);
			}
		} catch (Exception ignored) {
		}

		try {
			LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
			layoutParams0.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams0.height = DensityUtil.dpToPx(70f);
			editActivity.customViewPager.setLayoutParams(layoutParams0);
		}catch (Exception e){
			LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
			layoutParams0.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams0.height = DensityUtil.dpToPx(70f);
			editActivity.customViewPager.setLayoutParams(layoutParams0);
		}
	}

	/**
	 * Enters sticker mode. The first try block builds the adapters, binds page 0, sets up the
	 * pager and starts tab loading; the second hides the other overlay layers while stickers are
	 * edited. Each block swallows its own exceptions, so a failure can leave the panel only partly
	 * set up.
	 */
	public void setupStickerView() {
		try {
			editActivity.stickerMode = 1;
			if (editActivity != null) {// 保证Activity实例存在
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(true);
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.customViewPager.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Grows the bottom pager from the 70dp that restoreEditLayout sets to 325dp so the
				// sticker grid fits.
				layoutParams.height = DensityUtil.dpToPx(325f);
				editActivity.customViewPager.setLayoutParams(layoutParams);

				stickerView = editActivity.stickerView;

				stickerPager = rootView.findViewById(ViewIds.sticker_pager);
				tabList = rootView.findViewById(ViewIds.sticker_tab_list);
				tabLayoutManager = new LinearLayoutManager(getContext());
				tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				tabList.setLayoutManager(tabLayoutManager);

				// New adapters are made on each entry to sticker mode, so earlier selection state
				// in them is dropped.
				tabAdapter = new ImageFileAdapter(this);
				tabList.setAdapter(tabAdapter);

				stickerAdapter = new StickerAdapter(this);
				stickerAdapter.setLoadingView(loadingView);
				stickerAdapter.setEmptyView(titleView);

				// Relies on onActivityCreated having built pages 0 and 1 already.
				RelativeLayout pageLayout = pageLayouts.get(0);
				RecyclerView stickerList = (RecyclerView) pageLayout.getChildAt(0);
				stickerList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
				stickerList.setAdapter(stickerAdapter);

				// Keeps up to two pages on each side of the current one alive, so their lists stay
				// attached while the user swipes.
				stickerPager.setOffscreenPageLimit(2);
				stickerPager.setCurrentItem(0);
				stickerPager.setAdapter(new StickerPagerAdapter());
				stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						try {
							pageLayouts.get(position).getChildAt(1).performClick();
							RecyclerView stickerList = (RecyclerView) pageLayouts.get(position).getChildAt(0);
							stickerList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
							stickerList.setAdapter(stickerAdapter);
							tabList.scrollToPosition(position);
							tabAdapter.selectItem(position);
						} catch (Exception ignored) {
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			} else if (getActivity() != null){
				try {
					ToastUtils2.makeText(getActivity(), StringRes.load_error, Toast.LENGTH_SHORT).show();
				}catch (Exception ignored){

				}
			}

			editActivity.applyButton.setVisibility(View.GONE);
			editActivity.modeBar.setVisibility(View.GONE);

			if (tabAdapter != null){
				tabAdapter.selectedIndex = 0;
				tabAdapter.notifyDataSetChanged();
			}

			// Opens page 1, the stickerFiles page, with an empty path; selectTab also hides the
			// sticker bar.
			selectTab("", 1);

			File pathFile = getActivity().getExternalFilesDir(null);
			String filePath = pathFile + File.separator + "sticker_tab.txt";
			String tabString = FileTextUtils.readText(filePath);
			// When the tab file has content, tabs are rebuilt through the receiver's
			// update_sticker_tab branch. selectFirstTabOnUpdate makes that rebuild land on page 1
			// instead of the last page.
			if (!TextUtils.isEmpty(tabString)) {
				selectFirstTabOnUpdate = true;
				Intent intent = new Intent("update_sticker_tab");
				intent.setPackage(getActivity().getPackageName());      // 在应用内发广播，设置setPackage
				getActivity().sendBroadcast(intent);
			}

			// The spinner runs while fewer than 20 stickers are known; loadStickerGroup stops it
			// once more than 20 have arrived.
			if (stickerFiles.size() < 20){
				if (loadingView != null){
					loadingView.start();
				}
			}else {
				if (loadingView != null){
					loadingView.stop();
				}
			}
		}catch (Exception ignored){

		}

		try {
			// The apply button returns if stickers remain on the canvas from an earlier visit.
			if (stickerView.getStickerCount() > 0){
				editActivity.applyButton.setVisibility(View.VISIBLE);
			}
			if (editActivity.overlayContainer.getChildCount() > 0) {
				editActivity.overlayContainer.setVisibility(View.GONE);
			}
			if (editActivity.tagStickerView.getChildCount() > 0){
				editActivity.tagStickerView.setVisibility(View.GONE);
			}
			// Records whether the clipboard frame was showing so restoreEditLayout brings it back
			// only in that case.
			if (editActivity.clipboardFrameView != null && editActivity.clipboardFrameView.getVisibility() == View.VISIBLE){
				editActivity.clipboardFrameVisible = true;
				editActivity.clipboardFrameView.setVisibility(View.GONE);
			}else {
				editActivity.clipboardFrameVisible = false;
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Serves the views in pageLayouts directly, each page view being its own key object. The count
	 * follows the list, so code that rebuilds pageLayouts sets a new adapter instance.
	 */
	public class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		@Override
		public int getCount() {
			return pageLayouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// An index outside pageLayouts is caught and yields null instead of a page.
				RelativeLayout pageLayout = pageLayouts.get(position);
				container.addView(pageLayout);
				return pageLayout;
			} catch (Exception ignored) {
				return null;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			try {
				container.removeView((View) o);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Finds the panel views, lifts the sticker bar by half the 70dp pager height (35dp), builds
	 * the two fixed pages and wires the store button. Any failure, OutOfMemoryError included,
	 * restores the edit layout and shows a load error.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			loadingView = rootView.findViewById(ViewIds.loading_view);
			titleView = rootView.findViewById(ViewIds.loading_text);
			stickerBar = rootView.findViewById(ViewIds.sticker_bar);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) stickerBar.getLayoutParams();
			rp.bottomMargin = DensityUtil.dpToPx(70f) / 2;
			stickerBar.setLayoutParams(rp);
			stickerStoreButton = rootView.findViewById(ViewIds.sticker_store_button);

			// Builds pages 0 and 1. setupStickerView binds page 0, and selectTab and the receiver
			// switch to page 1.
			for (int i = 0; i < 2; i++) {
				RelativeLayout pageLayout = new RelativeLayout(getActivity());
				pageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				RecyclerView stickerList = new RecyclerView(getActivity());
				stickerList.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
				stickerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
				stickerList.setHorizontalScrollBarEnabled(false);
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setPadding(DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f),DensityUtil.dpToPx(15f),DensityUtil.dpToPx(10f));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setBackgroundResource(ColorRes.page_item_background);
				if (i == 0) {
					imageView.setImageResource(0);
					imageView.setVisibility(View.GONE);
				} else if (i == 1) {
					imageView.setImageResource(0);
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setImageResource(0);
				}
				pageLayout.addView(stickerList);
				pageLayout.addView(imageView);
				pageLayouts.add(pageLayout);
			}

			// firstLaunch is static and reset in onDestroy, so these rules are applied once per fragment
			// lifetime across instances.
			if (firstLaunch) {
				firstLaunch = false;
				// Page 0 gets the alignment rules in its case and again after the switch; page 1
				// gets them only after it. Both get the five-column spacing decoration.
				for (int i = 0; i < 2; i++) {
					switch (i) {
						case 0:
							RecyclerView lv_month = (RecyclerView) pageLayouts.get(i).getChildAt(0);
							RelativeLayout.LayoutParams rp_month = (RelativeLayout.LayoutParams) lv_month.getLayoutParams();
							rp_month.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							rp_month.addRule(RelativeLayout.CENTER_HORIZONTAL);
							lv_month.setLayoutParams(rp_month);
							break;
						case 1:
							break;
						default:
							continue;
					}
					RecyclerView lv = (RecyclerView) pageLayouts.get(i).getChildAt(0);
					RelativeLayout.LayoutParams rp_avatar = (RelativeLayout.LayoutParams) lv.getLayoutParams();
					rp_avatar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rp_avatar.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lv.setLayoutParams(rp_avatar);
					lv.addItemDecoration(new GridSpacingDecoration(5, itemSpacing, false));
				}
			}

			stickerStoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the sticker store with the store's own enter and exit animations.
					Intent intent = new Intent(getActivity(), StickerStoreActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(AnimRes.store_enter_anim, AnimRes.store_exit_anim);
				}
			});
		}catch (Exception | OutOfMemoryError e){
			try {
				restoreEditLayout();
				ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.load_error), Toast.LENGTH_SHORT).show();
			}catch (Exception ignored){
			}
		}
	}

	// 添加贴纸
	public void addSticker(final String path, boolean addFromGallery) {
		// With addFromGallery set, this opens the system image picker, and the result comes back
		// to onActivityResult under request code 272. Otherwise the path is decoded on a worker
		// thread and the sticker is added on the main thread; a null decode adds nothing.
		try {
			if (addFromGallery) {
				// 从相册中选择图片打开裁剪页面
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 272);
				getActivity().overridePendingTransition(AnimRes.enter_anim, 0);
			} else {
				if (stickerView != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Bitmap bitmap = decodeStickerBitmap(path);
							if (bitmap == null) return;
							// 如果贴纸宽度小于200，则按照宽高500重设大小
							final Bitmap scaled = bitmap.getWidth() < 200 ? Bitmap.createScaledBitmap(bitmap, 500, 500, true) : bitmap;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									FilteredImageDrawable drawable = new FilteredImageDrawable();
									// A separate mutable copy is given to the drawable as its
									// frame, apart from the bitmap it draws.
									Bitmap pre_frame = scaled.copy(scaled.getConfig(), true);
									drawable.setBitmap(scaled);
									drawable.setFrame(pre_frame);
									drawable.setBorderWidth(0);
									drawable.setCornerRadius(0);
									drawable.setBorderColor(Color.WHITE);
									drawable.setSolidColor(true);
									drawable.setLabel(path);
									drawable.setEnabled(true);
									StickerItem item = new StickerItem(drawable);
									stickerView.addSticker(item, 2);

									stickerView.setShowIcons(true);
									stickerView.setShowBorder(true);
									stickerView.setVisibility(View.VISIBLE);
								}
							});
						}
					}).start();
				}
				// The apply button appears right away, before the worker thread finishes and even
				// if its decode fails.
				if (editActivity.applyButton != null) {
					editActivity.applyButton.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception ignored){
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery pick started by addSticker is handled; other requests and cancelled
		// picks are ignored.
		if (requestCode == 272 && resultCode == Activity.RESULT_OK){
			if (data != null) {
				try{
					Uri uri = data.getData();
					Cursor cursor = null;
					// The file path comes from the MediaStore DATA column of the returned uri. A
					// missing column or row makes getString throw, and the outer catch absorbs it.
					String[] proj = {MediaStore.Images.Media.DATA};
					if (editActivity != null) {
						cursor = editActivity.getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
					} else {
						cursor = getActivity().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
					}
					if (cursor != null) {
						String path_str;
						try {
							int column_index = cursor.getColumnIndex(proj[0]);
							cursor.moveToFirst();
							path_str = cursor.getString(column_index);
						} finally {
							cursor.close();
						}
						long fileSizeByte = FileUtil.getFileSize(path_str);
						// 104857600 bytes is 100 x 1024 x 1024. A size of 0 or less falls into the
						// too-large branch as well.
						if (fileSizeByte > 0 && fileSizeByte < 104857600){ // 判断若照片小于100M则进入抠图，否则提示图片过大
							// Kept so onResume can add the picked image itself when no cutout file was
							// saved.
							lastImagePath = path_str;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Decoding and EXIF reading run off the main thread; a failed
									// decode stops here without opening the cutout editor.
									final Bitmap bitmap = BitmapLoader.decodeBitmap(getActivity(), path_str);
									if (bitmap == null) return;
									int imageDegree = BitmapLoader.readExifRotation(getActivity(),path_str);
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Hands the decoded image and its EXIF rotation to
											// CutOutEditActivity through static fields, which must
											// be set before that activity starts.
											CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(bitmap);
											CutOutEditActivity.previewBitmap = Bitmap.createBitmap(bitmap);
											CutOutEditActivity.rotationDegrees = imageDegree;
											BitmapLoader.dirtyFlag = false;
											Intent intent = new Intent(getActivity(), CutOutEditActivity.class);
											startActivity(intent);
											getActivity().overridePendingTransition(AnimRes.enter_anim, 0);
											PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_enter_from_sticker",true).apply();
										}
									});
								}
							}).start();
						}else {
							ToastUtils2.makeText(getActivity(),"Image too large", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception | OutOfMemoryError ignored){
				}
			}
		}
	}

	public void setEditActivity(EditImageActivity editActivity) {
		this.editActivity = editActivity;
	}

	// 选中标签切换贴纸栏
	public void selectTab(String path, int position) {
			// Position 0 checks sticker_table for history. When it is empty, a one-time tip is
			// shown, controlled by the sticker_first_show preference. Both branches hide the
			// sticker bar.
			if (position == 0) {
				SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
				Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					stickerBar.setVisibility(View.GONE);
				} else {
					// 首次显示提示信息
					stickerBar.setVisibility(View.GONE);
					if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sticker_first_show", true)) {
						ToastUtils2.makeText(getActivity(),StringRes.sticker_first_tip, Toast.LENGTH_LONG).show();
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sticker_first_show", false).apply();
					}
				}
				cursor.close();
			} else {
				stickerBar.setVisibility(View.GONE);
			}
			// Outside sticker mode the pager and adapter are left alone; with no activity set, the
			// switch still happens.
			if (editActivity != null && editActivity.stickerMode != 1) return; // 仅在贴纸模式下切换页面
			if (stickerPager != null) {
				stickerPager.setCurrentItem(position);
			}
			if (stickerAdapter != null) {
				stickerAdapter.loadItems(path, position);
				stickerAdapter.setSelectedPosition(-1); // 设置当前选中position,取消选中状态
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Groups are stored under PhotoEditor/Sticker in app external files.
		File pathFile = getActivity().getExternalFilesDir(null);
		stickerDirPath = pathFile + File.separator + "PhotoEditor" + File.separator + "Sticker";
		try {
			configUrl = "https://config.example/s20_res_cfg.txt";
			configPath = getActivity().getExternalFilesDir(null) + File.separator + "cool_s20_res_cfg.txt";
			// stickerFiles is static, so it is emptied before this instance loads groups into it.
			stickerFiles.clear();
			// With no network nothing is loaded, even when a cached config exists, because the
			// whole loading thread sits inside this check.
			if (BitmapLoader.isNetworkAvailable(getActivity())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean configLocalExists = FileUtil.isFileExists(configPath);
						long lastReadTime = 0;
						boolean timeInterval = false;
						if (configLocalExists) {
							lastReadTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("read_config_time", 0);
							// The cache is fresh for 15 days: 15 * 24 * 60 * 60 = 1,296,000
							// seconds since the time stored after the last download.
							timeInterval = ((System.currentTimeMillis() - lastReadTime) / 1000) < 15 * 24 * 60 * 60;
						}
						if (configLocalExists && timeInterval) {
							// 本地配置文件未过期时，直接读取本地
							String jsonStr = FileTextUtils.readText(configPath);
							if (jsonStr != null) {
								try {
									stickerNames.clear();
									stickerUrls.clear();
									freeStickerPaths.clear();
									// In the config, sticker is an array whose i-th object keeps
									// its url under the key i + 1, so the second object is read
									// with key "2"; sticker_free is read the same way.
									JSONObject jsonObject = new JSONObject(jsonStr);
									JSONArray stickerGroups = jsonObject.getJSONArray("sticker");
									for (int i = 0; i < stickerGroups.length(); i++) {
										JSONObject stickerGroup = stickerGroups.getJSONObject(i);
										String url = stickerGroup.getString(String.valueOf(i + 1));
										int lastSlashIndex = url.lastIndexOf("/");
										int lastDotIndex = url.lastIndexOf(".");
										// The group name is the url's file name without its
										// extension, so .../cats.zip gives cats. That name is used
										// for both the temp zip and the unzip folder.
										String title = url.substring(lastSlashIndex + 1, lastDotIndex);
										stickerNames.add(title);
										stickerUrls.add(url);
									}
									JSONArray freeStickerGroups = jsonObject.getJSONArray("sticker_free");
									for (int i = 0; i < freeStickerGroups.length(); i++) {
										JSONObject freeStickerGroup = freeStickerGroups.getJSONObject(i);
										String path = freeStickerGroup.getString(String.valueOf(i + 1));
										freeStickerPaths.add(path);
									}
									// Four local directories follow the config's free paths: app
									// files, DCIM, Pictures and Downloads.
									freeStickerPaths.add(getContext().getFilesDir().getAbsolutePath());
									freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
									freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
									freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
									// Runs on this worker thread, so cached groups are listed off
									// the main thread.
									loadStickerGroup(currentIndex); // 从当前索引开始依次加载贴纸组
								} catch (Exception ignored) {
								}
							}
						} else {
							// 否则从网络下载
							OkGo.get(configUrl).execute(new StringCallback() {
								@Override
								public void onSuccess(Response<String> response) {
									try {
										// 保存读取配置文件的时间
										PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("read_config_time", System.currentTimeMillis()).apply();
									}catch (Exception ignored){

									}
									if (response.body() != null) {
										try {
											// The raw body is cached at configPath for reads
											// during the next 15 days.
											FileTextUtils.writeText(configPath, response.body().toString());
											stickerNames.clear();
											stickerUrls.clear();
											freeStickerPaths.clear();
											JSONObject jsonObject = new JSONObject(response.body());
											JSONArray stickerGroups = jsonObject.getJSONArray("sticker");
											for (int i = 0; i < stickerGroups.length(); i++) {
												JSONObject stickerGroup = stickerGroups.getJSONObject(i);
												String url = stickerGroup.getString(String.valueOf(i + 1));
												int lastSlashIndex = url.lastIndexOf("/");
												int lastDotIndex = url.lastIndexOf(".");
												String title = url.substring(lastSlashIndex + 1, lastDotIndex);
												stickerNames.add(title);
												stickerUrls.add(url);
											}
											JSONArray freeStickerGroups = jsonObject.getJSONArray("sticker_free");
											for (int i = 0; i < freeStickerGroups.length(); i++) {
												JSONObject freeStickerGroup = freeStickerGroups.getJSONObject(i);
												String path = freeStickerGroup.getString(String.valueOf(i + 1));
												freeStickerPaths.add(path);
											}
											freeStickerPaths.add(getContext().getFilesDir().getAbsolutePath());
											freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
											freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
											freeStickerPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
											loadStickerGroup(currentIndex); // 从当前索引开始依次加载贴纸组
										} catch (Exception ignored) {
										}
									}
								}
							});
						}
					}
				}).start();
			}
		}catch (Exception ignored){
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("click_sticker_store_item");
		intentFilter.addAction("update_sticker_tab");
		// Registered here and unregistered in onDestroy; keep the two in step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(stickerReceiver, intentFilter, 4);
		} else {
			getActivity().registerReceiver(stickerReceiver, intentFilter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated once and reused until onDestroyView clears rootView.
		if (rootView == null) rootView = inflater.inflate(EditResourceIds.fragment_sticker, null);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset here so the next instance's onActivityCreated applies the page layout rules again.
		firstLaunch = true;
		getActivity().unregisterReceiver(stickerReceiver);
		// Cancels every pending OkGo request, which ends an in-flight config or group download and
		// with it the load chain.
		OkGo.getInstance().cancelAll();
		storeItemPicked = false;
	}

	@Override
	public void onDestroyView() {
		// View references are nulled so callbacks that check them, such as those in
		// loadStickerGroup, skip UI work once the view is gone. A null rootView also makes
		// onCreateView inflate a new layout.
		super.onDestroyView();
		if (rootView != null){
            rootView = null;
		}
		if (stickerBar != null){
            stickerBar = null;
		}
		if (tabAdapter != null){
            tabAdapter = null;
		}
		if (stickerAdapter != null){
            stickerAdapter = null;
		}
		if (tabList != null) {
			tabList = null;
		}
		if (stickerPager != null){
            stickerPager = null;
		}
		if (tabLayoutManager != null){
            tabLayoutManager = null;
		}
	}

	@Override
	public void onResume() {
		// Acts only when is_exit_cutout_activity is set. If SaveCutoutTask left a saved file, that
		// cutout is added; otherwise the image picked in onActivityResult is. Either way the new
		// path is stored in history, the sticker list is rebuilt newest first and the image goes
		// on the canvas. The flag is cleared afterwards unless an exception skips that step.
		super.onResume();
		try {
			if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_exit_cutout_activity",false)){
				String cutoutPath = SaveCutoutTask.savePath;
				if (FileUtil.isFileExists(cutoutPath)){
					SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
					Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						// stickerPathList mirrors the table rows in query order, and the new path
						// is appended last.
						stickerPathList.clear();
						while (cursor.moveToNext()) {
							String path = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
							if (path != null) {
								stickerPathList.add(path);
							}
						}
						stickerPathList.add(cutoutPath); // 新抠图的路径放在stickerPathList列表最后
					}else {
						stickerPathList.clear();
						stickerPathList.add(cutoutPath);
					}
					cursor.close();
					// Every path in stickerPathList is inserted into sticker_table, including the
					// ones just read back from it.
					for (String item : stickerPathList) {
						ContentValues values = new ContentValues();
						values.put("sticker_path_name", item);
						db.insert("sticker_table", null, values);
					}
					// Reversed for display: rows [a, b] plus a new c become adapter paths ["", c,
					// b, a]. Slot 0 is a placeholder, so position 1 is the new image.
					ArrayList<String> newHistoryList = new ArrayList<>();
					newHistoryList.addAll(stickerPathList);
					Collections.reverse(newHistoryList);
					stickerAdapter.paths.clear();
					stickerAdapter.paths.add(""); // 填充占位
					for (String item : newHistoryList) {
						stickerAdapter.paths.add(item);
					}
					stickerAdapter.setSelectedPosition(1); // 设置当前选中position即1, 设置选中
					stickerAdapter.notifyDataSetChanged();  // 刷新贴纸列表数据
					stickerBar.setVisibility(View.GONE);
					addSticker(cutoutPath, false); // 将新抠图添加到贴纸层
					// The cutout is also saved to shared media and scanned. savePath is cleared so
					// a later resume does not add the same file again.
					MediaStoreHelper.saveImageAndScan(getActivity(), cutoutPath);
					SaveCutoutTask.savePath = null;
				} else if (lastImagePath != null) {
					// No saved cutout file: the original picked image is used instead, if one is
					// still pending.
					SQLiteDatabase db = StickerDatabase.getInstance(getActivity()).getReadableDatabase();
					Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						stickerPathList.clear();
						while (cursor.moveToNext()) {
							String path = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
							if (path != null) {
								stickerPathList.add(path);
							}
						}
						stickerPathList.add(lastImagePath); // 新图片的路径放在stickerPathList列表最后
					}else {
						stickerPathList.clear();
						stickerPathList.add(lastImagePath);
					}
					cursor.close();
					for (String item : stickerPathList) {
						ContentValues values = new ContentValues();
						values.put("sticker_path_name", item);
						db.insert("sticker_table", null, values);
					}
					ArrayList<String> newHistoryList = new ArrayList<>();
					newHistoryList.addAll(stickerPathList);
					Collections.reverse(newHistoryList);
					stickerAdapter.paths.clear();
					stickerAdapter.paths.add(""); // 填充占位
					for (String item : newHistoryList) {
						stickerAdapter.paths.add(item);
					}
					stickerAdapter.setSelectedPosition(1); // 设置当前选中position即1, 设置选中
					stickerAdapter.notifyDataSetChanged();  // 刷新贴纸列表数据
					stickerBar.setVisibility(View.GONE);
					addSticker(lastImagePath, false); // 将所选图片添加到贴纸层
					// Cleared so the picked image is added only once.
					lastImagePath = null;
				}
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_exit_cutout_activity",false).apply();
			}
		}catch (Exception ignored){
		}
	}
}
