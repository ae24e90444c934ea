/*
 * Runs the image editor's frame mode: enterFrameMode hides the sticker layers, fits the activity's
 * photo into the frame view and opens the colour tab, and restoreMainView undoes those changes.
 * The shape and colour tabs share one RecyclerView and layout manager. Each tab swaps in its own
 * adapter and saves the outgoing tab's selected position. Shape frames need a resource pack, which
 * is downloaded on first use of the shape tab. The alpha seek bar, which also takes drags from a
 * wider touch area, sets the frame's opacity, and applyMask composites the frame in a task whose
 * result replaces the activity's bitmap.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.TimeUtils;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.ShapeFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.TextureFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.task.FrameProcessTask;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.FrameResources;
import com.brinelin.imageeditlibrary.editimage.download.ResourceDownloadDialog;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

/**
 * Fragment for the shape and colour frame tabs. setActivity must be called before onActivityCreated, because onActivityCreated
 * and every mode switch read views owned by the activity.
 */
public class ShapeFrameFragment extends BaseFragment implements View.OnClickListener{
	public static ShapeFrameFragment newInstance() {
		ShapeFrameFragment fragment = new ShapeFrameFragment();
		return fragment;
	}

	/**
	 * Where the photo sits inside the frame view, in view pixels. fitBitmapToFrame sets it and
	 * applyMask reads it to scale the result; it is null until a photo has been fitted.
	 */
	public RectF bitmapRect;
	private View rootView;
	private FrameLayout colorTabContainer, shapeTabContainer;
	private RecyclerView shapeRecyclerView;
	private SpeedLinearLayoutManager layoutManager;
	private ImageView placeholderView;
	private RotateLoading loadingView;
	private TextureFrameAdapter borderAdapter;
	private ShapeFrameAdapter shapeAdapter;
	/**
	 * The activity's frame view, fetched in enterFrameMode. It is null before that and after
	 * onDestroy, so the tab methods, applyMask and restoreMainView depend on enterFrameMode having
	 * run.
	 */
	private FrameView frameView;
	/**
	 * These public fields are activity-owned views copied in onActivityCreated, so the alpha
	 * controls can be shown, hidden and reset from this fragment.
	 */
	public LinearLayout panelLayout;
	public FrameLayout touchArea;
	public TextView progressText;
	public SeekBar alphaSeekBar;
	private TextView shapeTabLabel, colorTabLabel;// "形状"、"颜色"
	private EditImageActivity activity;
	/**
	 * The current compose task. applyMask cancels the previous one before starting another, and
	 * onDestroy cancels it.
	 */
	private ShapeFrameTask maskTask;

	/**
	 * 底部工具条形状、颜色切换 选择相关背景
	 */
	private int shapeSelectedIndex;
	/**
	 * Each index holds a tab's saved list position while the other tab owns the shared
	 * RecyclerView. Each show method saves the outgoing adapter's position and scrolls to the
	 * incoming tab's index.
	 */
	private int colorSelectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is reused if the fragment view is recreated. onDestroy clears it so that the
		// next creation inflates a fresh one.
		if(rootView == null) {
			this.rootView = inflater
					.inflate(EditResourceIds.fragment_shape_frame, container, false);
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs inside one try whose catch is empty. The first exception, such as a null
		// activity, therefore leaves every later field unset and every later listener
		// unregistered.
		try {
			panelLayout = activity.alphaPanel;
			touchArea = activity.textureContainer;
			progressText = activity.alphaValueText;
			alphaSeekBar = activity.alphaSeekBar;
			// 控件初始化
			colorTabContainer = (FrameLayout) rootView.findViewById(ViewIds.color_tab_container);
			shapeTabContainer = (FrameLayout) rootView.findViewById(ViewIds.shape_tab_container);
			shapeTabLabel = (TextView) rootView
					.findViewById(ViewIds.shape_tab_label);
			colorTabLabel = (TextView) rootView
					.findViewById(ViewIds.color_tab_label);
			loadingView = (RotateLoading) rootView.findViewById(ViewIds.loading_view);
			placeholderView = (ImageView) rootView.findViewById(ViewIds.download_icon);

			colorTabContainer.setOnClickListener(this);
			shapeTabContainer.setOnClickListener(this);
			shapeRecyclerView = (RecyclerView) rootView
					.findViewById(ViewIds.frame_recycler_view);
			layoutManager = new SpeedLinearLayoutManager(getContext(),
					SpeedLinearLayoutManager.HORIZONTAL, false);

			// The placeholder is hidden only once the shape pack exists; downloadShapeFrames hides
			// it when a download starts and shows it again on failure.
			boolean framesExist = FrameResources.isShapeFrameDownloaded(getContext().getApplicationContext());
			if(framesExist) {
				placeholderView.setVisibility(View.GONE);
			}

			alphaSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
													  boolean fromUser) {
							// Only user drags change the alpha, so the setProgress(100) call in
							// enterFrameMode resets the bar without touching frameView or the
							// text.
							if(fromUser) {
								if(progressText != null) {
									progressText.setText(String.valueOf(progress));
								}
								// 进度0-100对应透明度0-255
								frameView.setFrameAlpha((int) (progress * 255 * 0.01f));
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}
					});
			// 将触摸区域的事件转发给SeekBar，方便拖动
			touchArea.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						// Maps the touch onto the seek bar's coordinates: x is taken relative to
						// its left edge and clamped to its width, and y is fixed at its vertical
						// centre. With a hit rect from x 40 to 640, a touch at x 30 becomes 0 and
						// one at x 700 becomes 600.
						Rect seekbarRect = new Rect();
						alphaSeekBar.getHitRect(seekbarRect);
						float seekbarY = seekbarRect.top + (seekbarRect.height() / 2);
						float eventX = event.getX();
						eventX = eventX - seekbarRect.left;
						if(eventX < 0) {
							eventX = 0;
						} else if(eventX > seekbarRect.width()) {
							eventX = seekbarRect.width();
						}
						MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(),
								event.getEventTime(), event.getAction(), eventX, seekbarY,
								event.getMetaState());
						boolean handled = alphaSeekBar.onTouchEvent(fakeEvent);
						// The copy came from the MotionEvent.obtain pool, so it is recycled once
						// the seek bar has handled it.
						fakeEvent.recycle();
						return handled;
					} catch (Exception localException) {
						return false;
					}
				}
			});
		} catch (Exception localException2) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the frame view and the adapters and cancels the compose task, so no result
		// reaches the activity after destruction. onDestroyView normally runs first and has
		// already nulled the adapters, so those checks usually skip.
		if (frameView != null) {
			frameView.release();
			frameView = null;
		}
		if(shapeAdapter != null) {
			shapeAdapter.release();
			shapeAdapter = null;
		}
		if (borderAdapter != null) {
			borderAdapter.release();
			borderAdapter = null;
		}
		if (maskTask != null) {
			maskTask.cancel(true);
			maskTask = null;
		}
		rootView = null;
	}

	@Override
	public void onDestroyView() {
		// View references are dropped and the adapters released here; frameView and maskTask
		// are released in onDestroy.
		super.onDestroyView();
		if (rootView != null) {
			rootView = null;
		}
		if (shapeRecyclerView != null) {
			shapeRecyclerView = null;
		}
		if (colorTabContainer != null) {
			colorTabContainer = null;
		}
		if (shapeTabContainer != null) {
			shapeTabContainer = null;
		}
		if (layoutManager != null) {
			layoutManager = null;
		}
		if (placeholderView != null) {
			placeholderView = null;
		}
		if (loadingView != null) {
			loadingView = null;
		}
		if (shapeTabLabel != null) {
			shapeTabLabel = null;
		}
		if (colorTabLabel != null) {
			colorTabLabel = null;
		}
		if (shapeAdapter != null) {
			shapeAdapter.release();
			shapeAdapter = null;
		}
		if (borderAdapter != null) {
			borderAdapter.release();
			borderAdapter = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the frame view when the fragment returns to the foreground.
		if (frameView != null) {
			frameView.invalidate();
		}
	}

	/**
	 * 在后台合成相框并应用到主图
	 */
	public void applyMask() {
		// Only one compose task is tracked, so a running one is cancelled before it is replaced.
		if(maskTask != null) {
			maskTask.cancel(true);
		}
		
		maskTask = new ShapeFrameTask();
		// The scale that fitBitmapToFrame put the photo into the frame view with, so the task gives
		// the photo back at its own size. With no photo there is no fit; the task then has nothing
		// to draw and reports the failure.
		Matrix matrix = new Matrix();
		if (bitmapRect != null) {
			// Example: a 2000x1000 photo fitted to rect (0,590,1080,1130) gives 1080/2000 = 0.54
			// and 540/1000 = 0.54 as the two scales.
			matrix.setScale(Math.round(bitmapRect.width()) / (float) activity.sourceBitmap.getWidth(), Math.round(bitmapRect.height()) / (float) activity.sourceBitmap.getHeight());
		}
		maskTask.setImageMatrix(matrix);
		// The task gets the frame view's canvas bitmap, and the frame view's status is reset right
		// after execute without waiting for the task.
		maskTask.execute(frameView.getFrameCanvasBitmap());
		frameView.setCurrentStatus(0);
	}

	/**
	 * Leaves frame mode by reversing enterFrameMode. Sticker layers with content are shown again,
	 * the pager returns to page 0 at 70dp, the frame view and mode bar are hidden, and the photo
	 * view shows sourceBitmap again.
	 */
	public void restoreMainView() {
		try{
			// Errors while re-showing the sticker layers are swallowed, so the rest of the restore
			// still runs.
			if(activity.stickerView != null && activity.stickerView.getStickerCount() > 0) {
				activity.stickerView.setVisibility(View.VISIBLE);
			}
			if(activity.textStickerView != null && activity.textStickerView.getChildCount() > 0) {
				activity.textStickerView.setVisibility(View.VISIBLE);
			}
			if(activity.tagStickerView != null && activity.tagStickerView.getChildCount() > 0) {
				activity.tagStickerView.setVisibility(View.VISIBLE);
			}
		} catch (Exception localException) {
		}

		frameView.setCurrentStatus(0);
		activity.stickerMode = 0;
		activity.customViewPager.setCurrentItem(0);
		frameView.setVisibility(View.GONE);
		activity.modeBar.setVisibility(View.GONE);
		activity.titleText.setText("");
		// The photo view is re-shown only if frame mode hid it, and sourceBitmap is set on it only
		// when it is not recycled.
		if(activity.imageViewTouch.getVisibility() == View.GONE) {
			if(activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
				activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
			}
			activity.imageViewTouch.setVisibility(View.VISIBLE);
		}
		
		if(panelLayout != null) {
			panelLayout.setVisibility(View.GONE);
		}
		if(progressText != null) {
			progressText.setVisibility(View.GONE);
		}
		
		// Both selections return to the first item. enterFrameMode opens the colour tab first, so
		// showBorderTab then copies this 0 into shapeSelectedIndex, and the shape tab also
		// restarts at 0 whenever its adapter exists.
		if(shapeAdapter != null){
			shapeAdapter.selectedPosition=0;
		}
		if(borderAdapter!=null){
			borderAdapter.selectedPosition=0;
			colorSelectedIndex=0;
		}
		
		LinearLayout.LayoutParams layoutParams  = (LinearLayout.LayoutParams) activity.customViewPager.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = DensityUtil.dp2px(70);
		activity.customViewPager.setLayoutParams(layoutParams);
	}

	/**
	 * 显示形状Tab
	 */
	private void showShapeTab() {
		try {
			// Saves the colour tab's position before its adapter is replaced in the shared list.
			if(borderAdapter != null) {
				colorSelectedIndex = borderAdapter.selectedPosition;
			}
			// 设置形状类型
			if (shapeAdapter == null) {
				// The adapter is created on first use and then kept, so its selection survives tab
				// switches until onDestroyView releases it.
				shapeAdapter = new ShapeFrameAdapter(this);
			}
			shapeRecyclerView.setLayoutManager(layoutManager);
			shapeRecyclerView.setAdapter(shapeAdapter);

			// With no frameView, for example before enterFrameMode, this call throws, and the
			// catch skips every remaining step.
			frameView.setCategory(FrameHelper.frameCategory); // 形状相框类型

			// Re-applies the shape tab's saved frame and scrolls to it, so each tab switch redraws
			// that tab's frame.
			setOptimizationMode(shapeSelectedIndex);

			activity.modeBar.setVisibility(View.VISIBLE);
			if (panelLayout != null) {
				panelLayout.setVisibility(View.GONE);
			}

			shapeTabLabel
					.setBackgroundResource(DrawableIds.tab_selected_bg);
			colorTabLabel
					.setBackgroundResource(DrawableIds.tab_normal_bg);
			shapeRecyclerView.scrollToPosition(shapeSelectedIndex);
		} catch (Exception localException) {
		}
	}

	/**
	 * 显示边框颜色Tab
	 */
	private void showBorderTab() {
		try {
			if(shapeAdapter != null) {
				// Saves the shape tab's position before the colour adapter takes over the shared
				// list.
				shapeSelectedIndex = shapeAdapter.selectedPosition;
			}

			// 设置边框样式
			if (borderAdapter == null) {
				borderAdapter = new TextureFrameAdapter(this);
			}

			shapeRecyclerView.setLayoutManager(layoutManager);
			shapeRecyclerView.setAdapter(borderAdapter);

			frameView.setCategory(FrameHelper.colorCategory); // 颜色相框类型

			// Applies the saved colour frame; after restoreMainView that is position 0.
			setOptimizationMode(colorSelectedIndex);

			activity.modeBar.setVisibility(View.VISIBLE);
			if (panelLayout != null) {
				panelLayout.setVisibility(View.GONE);
			}

			shapeTabLabel
					.setBackgroundResource(DrawableIds.tab_normal_bg);
			colorTabLabel
					.setBackgroundResource(DrawableIds.tab_selected_bg);
			shapeRecyclerView.scrollToPosition(colorSelectedIndex);
		} catch (Exception localException) {
		}
	}

	private void downloadShapeFrames() {
		boolean isNetAvailable = BitmapLoader.isNetworkAvailable(getContext().getApplicationContext());
		// Without a network only a toast is shown, and nothing is downloaded.
		if(!isNetAvailable) {
			if(getActivity() != null) {
				try {
					ToastUtils2.makeText(getActivity(), StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
				} catch (Exception localException) {
				}
			}
			return;
		}

		// While the spinner runs, a download is under way, and further taps return here.
		if(loadingView.isStart()) {
			return;
		}

		// Holds the download's start and end times in an array so the callback can write them;
		// their difference is saved as the download duration.
		final long[] recordTimeArr = new long[2];

		String shapeDir = FrameResources.getShapeFrameDir(getContext().getApplicationContext());
		// Entry 0 of both resourceUrls and resourceKeys is used for the shape pack.
		ResourceDownloadDialog.showThumbnailDownloadDialog(getContext().getApplicationContext(),
				FrameResources.resourceUrls[0], shapeDir, "ShapeFrame.zip",
				FrameResources.resourceKeys[0], new DownloadCallback() {

					@Override
					public void onStart() {
						recordTimeArr[0] = System.currentTimeMillis();
						loadingView.start();
						placeholderView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						recordTimeArr[1] = System.currentTimeMillis();
						if(getContext() != null) {
							TimeUtils.saveDownloadDuration(getContext(), recordTimeArr[1] - recordTimeArr[0]);
						}
						loadingView.stop();
						// If the fragment is no longer visible, the spinner stops but the tab is
						// not switched.
						if(!isVisible()) {
							return;
						}
						showShapeTab();
					}

					@Override
					public void onFailure() {
						loadingView.stop();
						// The placeholder is shown again, and since the pack is still missing, the
						// next tap on the shape tab starts a new download.
						placeholderView.setVisibility(View.VISIBLE);
				}
			}, getActivity());
	}

	@Override
	public void onClick(View v) {
		// The colour tab needs no download. The shape tab opens only once the pack exists;
		// otherwise a download starts, and its success opens the tab.
		if (v.getId() == ViewIds.color_tab_container) {
			showBorderTab();
		} else if (v.getId() == ViewIds.shape_tab_container) {
			// 形状类型
			boolean framesExist = FrameResources.isShapeFrameDownloaded(getContext().getApplicationContext());
			if(framesExist) {
				showShapeTab();
			} else {
				// 下载外部资源包
				downloadShapeFrames();
			}
		}
	}

	/**
	 * Null until enterFrameMode has run.
	 */
	public FrameView getFrameView() {
		return frameView;
	}

	/**
	 * 初始化view和主要控件
	 */
	public void enterFrameMode() {
		// Sticker layers with content are hidden here and shown again by restoreMainView. Errors
		// are swallowed so the rest of the setup still runs.
		try {
			if(activity.stickerView != null && activity.stickerView.getStickerCount() > 0) {
				activity.stickerView.setVisibility(View.GONE);
			}
			if(activity.textStickerView != null && activity.textStickerView.getChildCount() > 0) {
				activity.textStickerView.setVisibility(View.GONE);
			}
			if(activity.tagStickerView != null && activity.tagStickerView.getChildCount() > 0) {
				activity.tagStickerView.setVisibility(View.GONE);
			}
		} catch (Exception localException) {
		}

		// An OutOfMemoryError, for example from creating the fitted bitmap, is caught with other
		// exceptions and ends the setup at that point.
		try {
			frameView = activity.frameView;
			activity.stickerMode = 8;
			activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
			activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN); // 图片完整显示
			activity.imageViewTouch.setVisibility(View.GONE);
			activity.shapeFrameFragment.getFrameView().setVisibility(View.VISIBLE);

			// Setting GONE only requests a new layout, so fitBitmapToFrame still reads the photo
			// view's last laid-out width and height.
			fitBitmapToFrame();
			activity.modeBar.setVisibility(View.GONE);
			activity.overlayLayout.setVisibility(View.GONE);
			// Touch on the frame view stays off until setOptimizationMode applies a frame.
			frameView.setIsCanTouchAble(false);
			if (alphaSeekBar != null) {
				// Full opacity on the bar. The listener ignores changes that do not come from the
				// user, so the frame alpha itself is not set here.
				alphaSeekBar.setProgress(100);
			}
			if(panelLayout != null) {
				panelLayout.setVisibility(View.GONE);
			}
			if(progressText != null) {
				progressText.setVisibility(View.GONE);
			}
			// The pager grows to 100dp for the tab bar; restoreMainView sets it back to 70dp.
			LinearLayout.LayoutParams layoutParams  = (LinearLayout.LayoutParams) activity.customViewPager.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = DensityUtil.dp2px(100);
			activity.customViewPager.setLayoutParams(layoutParams);
			activity.applyButton.setVisibility(View.VISIBLE);
			// Goes through onClick, so frame mode always opens on the colour tab.
			colorTabContainer.performClick();
		} catch (Exception localException) {
		} catch (OutOfMemoryError localOutOfMemoryError) {
		}
	}

	public void setActivity(EditImageActivity activity) {
		this.activity = activity;
	}

	/**
	 * 滚动到选中项并应用对应相框
	 */
	public void setOptimizationMode(int position) {
		// Scrolls the list around position, then has the frame view apply that frame in its
		// current category and enables touch. With no frameView, only the scroll happens.
		RecyclerScrollHelper.scrollToNeighbor(shapeRecyclerView, position);
		if (frameView != null) {
			frameView.setOptimizationFrame(position);
			frameView.setIsCanTouchAble(true);
		}
	}

	/**
	 * 适配图片显示
	 */
	public void fitBitmapToFrame() {
		// Scales mainBitmap into mainImage's area, which the frame view fills, then crops away the
		// padding. A null mainBitmap reaches frameView as null. A zero mainImage width makes
		// createBitmap throw.
		Bitmap bitmap = activity.sourceBitmap; // 主图

		// 依据适配的宽高生成对应的背景图
		int fitWidth = activity.imageViewTouch.getWidth();
		int fitHeight = activity.imageViewTouch.getHeight();
		// The canvas is the photo view's full size in both orientations, and the photo is drawn
		// into its fitted rect within it.
		Bitmap canvasBitmap = null;
		if (bitmap != null) {
			if (bitmap.getWidth() > bitmap.getHeight()) {
				canvasBitmap = Bitmap.createBitmap(fitWidth, fitHeight,
						Bitmap.Config.ARGB_8888);
			} else {
				canvasBitmap = Bitmap.createBitmap(fitWidth, fitHeight,
						Bitmap.Config.ARGB_8888);
			}
			float picWidth = bitmap.getWidth();
			float picHeight = bitmap.getHeight();

			Canvas canvas = new Canvas(canvasBitmap);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			// 对图片进行缩放处理
			if (picHeight > picWidth) {
				// For a portrait photo the height is fitted first, giving width fitHeight *
				// picWidth / picHeight. A 1000x2000 photo in 1080x1720 gets width 860, left 110
				// and rect (110,0,970,1720).
				float tempHeight = 1.0f * fitHeight / 1.0f;
				int fitNewWidth = Math
						.round(tempHeight / (picHeight / picWidth * 1.0f));
				// If that width overflows, the width is fitted instead and the photo centred
				// vertically. For 1900x2000 in 1080x1200, 1140 > 1080, so the ratio is 1080/1900,
				// the height about 1136.8 and the top about 31.6.
				if (fitNewWidth > fitWidth) {
					float ratio = 1.0f * fitWidth / picWidth * 1.0f;
					float bottom = tempHeight * 1.0f;
					if (fitHeight > picHeight) {
						float newPicHeight = ratio * picHeight;
						float top = (fitHeight - newPicHeight) / 2f;
						bottom = newPicHeight + top;
						bitmapRect = new RectF(0, top, fitWidth, bottom);
					} else {
						float newPicHeight = ratio * picHeight;
						float top = (fitHeight - newPicHeight) / 2f;
						bottom = newPicHeight + top;
						bitmapRect = new RectF(0, top, fitWidth, bottom); // 左上右下的坐标
					}
				} else {
					int left = (fitWidth - fitNewWidth) / 2;
					bitmapRect = new RectF(left, 0, left + fitNewWidth,
							fitHeight);
				}
				canvas.drawBitmap(bitmap, null, bitmapRect, paint);
			} else if (picHeight < picWidth) {
				// For landscape images the width is fitted, or the height where the width would
				// overflow it. For 2000x1000 in 1080x1720: height 540, top 590, rect (0,590,1080,1130).
				float tempWidth = Math.min(fitWidth, fitHeight * picWidth / picHeight);
				int fitNewHeight = Math
						.round(tempWidth / (picWidth / picHeight * 1.0f));
				int top = (fitHeight - fitNewHeight) / 2;
				float left = (fitWidth - tempWidth) / 2f;
				bitmapRect = new RectF(left, top, left + tempWidth, top + fitNewHeight);
				canvas.drawBitmap(bitmap, null, bitmapRect, paint);
			} else {
				// A square image is fitted to the shorter side and centred.
				int side = Math.min(fitWidth, fitHeight);
				// Example: 1000x1000 in 1080x1720 gives side 1080, left 0 and top 320.
				int left = (fitWidth - side) / 2, top = (fitHeight - side) / 2;
				bitmapRect = new RectF(left, top, left + side, top + side);
				canvas.drawBitmap(bitmap, null, bitmapRect, paint);
			}
			// Crop offsets and sizes are rounded to whole pixels: rect (0,31.6,1080,1168.4)
			// becomes a 1080x1137 crop at (0,32).
			bitmap = BitmapUtil.cropBitmap(canvasBitmap,
					Math.round(bitmapRect.left), Math.round(bitmapRect.top),
					Math.round(bitmapRect.width()),
					Math.round(bitmapRect.height()));
		}

		// The cropped photo's size equals the rounded bitmapRect, which is the size applyMask
		// scales from.
		frameView.setBitmap(bitmap);
	}

	/**
	 * Compose task whose result always ends frame mode through restoreMainView, on success and on
	 * failure.
	 */
	private final class ShapeFrameTask extends FrameProcessTask {
		public ShapeFrameTask() {
		}

		@Override
		public void onTaskFinished(Bitmap result) {
			// A null result re-applies the unchanged sourceBitmap, and the failure toast is shown
			// only while the fragment is attached.
			if (result != null) {
				activity.applyEditedBitmap(result);
				restoreMainView();
			} else {
				activity.applyEditedBitmap(activity.sourceBitmap);
				restoreMainView();
				if(getActivity() != null) {
					try {
						ToastUtils2.makeText(getActivity(), StringRes.edit_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception localException) {
					}
				}
			}
		}

		@Override
		public void drawOnCanvas(Canvas canvas, Matrix matrix) {
		}

	}
}
