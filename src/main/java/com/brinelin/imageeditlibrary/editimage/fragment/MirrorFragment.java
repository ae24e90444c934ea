/*
 * Runs a mirror editing tool for the image in an EditImageActivity. enterMirrorMode copies the
 * activity's source bitmap into originalBitmap and opens the left-right mode. Each mode button
 * then loads that copy and a horizontally flipped copy into either a pair of mirror views or a 2x2
 * grid of mirror views. Two identical touch listeners share lastX, lastY, lastDistance, scale and
 * touchMode to drag and pinch the views together. applyMirror draws the visible container into a
 * new bitmap and hands it to the activity; resetEditor ends the session either way. The activity
 * has to be set with setActivity and the view inflated before onActivityCreated, because that is
 * where the views are bound and the listeners are attached.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.ads.ChannelChecker;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopRightView;

public class MirrorFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = MirrorFragment.class.getName();

	private View rootView;

	private ImageView splitButton;
	private ImageView leftRightButton;
	private ImageView topBottomButton;

	private EditImageActivity editActivity;
	/**
	 * Finger spacing at the previous zoom step. ACTION_POINTER_DOWN sets it, and zoomMirrors
	 * divides the new spacing by it to get the incremental ratio.
	 */
	private float lastDistance;
	/**
	 * Each mode has a toggle flag that picks which side gets the flipped copy. A click on a mode
	 * flips that mode's own flag and clears the other two, so a mode chosen fresh always takes its
	 * else branch first.
	 */
	private boolean splitFlipped;
	private boolean leftRightFlipped;
	private boolean topBottomFlipped;

	/**
	 * Pointer position from the previous drag step. dragMirrors overwrites it after every move, so
	 * each translate call gets only the delta since the last event.
	 */
	private float lastX;
	private float lastY;

	/**
	 * Set to true by applyMirror just before it calls resetEditor, so resetEditor keeps the
	 * applied result instead of reapplying originalBitmap. resetEditor then clears it again.
	 */
	private boolean saved = false;
	/**
	 * Private copy of the activity's source bitmap, made in enterMirrorMode. Each mode click
	 * builds its flipped bitmap from this copy, and resetEditor restores it when the session was
	 * not saved.
	 */
	private Bitmap originalBitmap;

	/**
	 * 1 is the split 2x2 mode, 2 is left-right and 3 is top-bottom, as set in onClick. It is 0
	 * until the first mode click, and any value other than 1 drives leftView and rightView.
	 */
	private int viewMode;

	/**
	 * Cumulative pinch factor. Only zoomMirrors changes it, by multiplying in each accepted ratio.
	 * minScale is the lower bound it is tested against.
	 */
	private float scale = 1.0f;
	private float minScale = 1.0f;
	/**
	 * Recomputed for the current mode on every zoom step.
	 */
	private int viewSize;
	private PointF midPoint = new PointF();

	public LinearLayout imageContainer;
	public MirrorLeftView leftView;
	public MirrorRightView rightView;

	public LinearLayout splitContainer;
	public LinearLayout topHalfContainer;
	public LinearLayout bottomHalfContainer;

	public MirrorTopLeftView topLeftView;
	public MirrorTopRightView topRightView;
	public MirrorBottomLeftView bottomLeftView;
	public MirrorBottomRightView bottomRightView;

	/**
	 * One gesture state for both containers' listeners. DOWN enters DRAG, a second finger enters
	 * ZOOM, and UP returns to NONE.
	 */
	private TouchMode touchMode = TouchMode.NONE;

	private enum TouchMode {
		NONE,
		DRAG,
		ZOOM
	}

	/**
	 * Reads pointer indexes 0 and 1, so the caller must have at least two pointers.
	 * ACTION_POINTER_DOWN guarantees this, and zoomMirrors checks the count. Example: pointers at
	 * (0,0) and (30,40) give 50.
	 */
	private float getFingerDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Writes into the shared midPoint field and returns that same instance, so no new PointF is
	 * allocated per event.
	 */
	private PointF getMidPoint(MotionEvent event) {
		float x = (event.getX(0) + event.getX(1)) * 0.5f;
		float y = (event.getY(0) + event.getY(1)) * 0.5f;
		midPoint.set(x, y);
		return midPoint;
	}

	/**
	 * The right-hand views get the negated x delta, so each mirrored pair moves symmetrically.
	 * Example: lastX 100 and event x 110 move the left view +10 and the right view -10, while both
	 * move the same amount vertically.
	 */
	private void dragMirrors(MotionEvent event) {
		if (viewMode == 1) {
			topLeftView.translate(event.getX() - lastX, event.getY() - lastY);
			topRightView.translate(-(event.getX() - lastX), event.getY() - lastY);
			// bottomLeftView is moved with translateBy while the other three use translate.
			bottomLeftView.translateBy(event.getX() - lastX, event.getY() - lastY);
			bottomRightView.translate(-(event.getX() - lastX), event.getY() - lastY);
		} else {
			leftView.translate(event.getX() - lastX, event.getY() - lastY);
			rightView.translate(-(event.getX() - lastX), event.getY() - lastY);
		}
		lastX = event.getX();
		lastY = event.getY();
	}

	public static MirrorFragment newInstance() {
		MirrorFragment fragment = new MirrorFragment();
		return fragment;
	}

	/**
	 * 缩放镜像视图
	 *
	 * @param event 触摸事件
	 */
	private void zoomMirrors(MotionEvent event) {
		// With fewer than two pointers nothing happens. After one of two fingers lifts, touchMode
		// stays ZOOM, so single-finger moves are ignored until ACTION_UP.
		if (event.getPointerCount() >= 2) {
			float dist = getFingerDistance(event);
			float ratio = dist / lastDistance;

			// 根据不同的镜像模式获取对应的视图大小
			if (viewMode == 1) {
				// Screen-width based size for each mode. Example: on a 1080 px wide screen, split
				// mode gives 540 and left-right gives 1080.
				viewSize = ScreenUtil.getScreenWidth() / 2; // 分割镜像模式下，视图大小为屏幕宽度的一半
			} else if (viewMode == 2) {
				viewSize = ScreenUtil.getScreenWidth(); // 左右镜像模式下，视图大小为屏幕宽度
			} else if (viewMode == 3) {
				viewSize = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f); // 上下镜像模式下，视图大小为屏幕宽度减去 90dp
			}

			// 计算缩放比例
			float newScale = scale * ratio;
			// 如果缩小到小于最小缩放比例，直接返回
			if (viewSize * scale * ratio / viewSize < minScale) {
				// Returning here also leaves lastDistance unchanged. The next move is therefore
				// still measured against the spacing of the last accepted step.
				return;
			}

			// 缩放镜像视图
			if (viewMode == 1) {
				// The views receive the incremental ratio, not the cumulative scale, so each
				// setScale call compounds on the view's current state.
				topLeftView.setScale(ratio);
				topRightView.setScale(ratio);
				bottomLeftView.setScale(ratio);
				bottomRightView.setScale(ratio);
			} else {
				leftView.setScale(ratio);
				rightView.setScale(ratio);
			}

			// 更新缩放比例
			scale = newScale;

			// 更新手指之间的距离
			lastDistance = dist;
		}
	}

	/**
	 * Binds this fragment to views owned by the activity, then wires the buttons and touch
	 * listeners. rootView must already exist from onCreateView. If setActivity was not called
	 * first, nothing is bound, and later calls such as enterMirrorMode would hit null views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (editActivity != null) {
			imageContainer = editActivity.mirrorContainer;
			leftView = editActivity.mirrorLeftView;
			rightView = editActivity.mirrorRightView;
			splitContainer = editActivity.topLeftMirrorContainer;
			topHalfContainer = editActivity.topRightMirrorContainer;
			bottomHalfContainer = editActivity.bottomMirrorContainer;
			topLeftView = editActivity.mirrorTopLeftView;
			topRightView = editActivity.mirrorTopRightView;
			bottomLeftView = editActivity.mirrorBottomLeftView;
			bottomRightView = editActivity.mirrorBottomRightView;

			// 获取镜像模式按钮
			splitButton = rootView.findViewById(ViewIds.mirror_split);
			leftRightButton = rootView.findViewById(ViewIds.mirror_left_right);
			topBottomButton = rootView.findViewById(ViewIds.mirror_top_bottom);
			splitButton.setOnClickListener(this);
			leftRightButton.setOnClickListener(this);
			topBottomButton.setOnClickListener(this);

			// 左右及上下镜像模式下的触摸事件
			imageContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 获取触摸点的坐标
					float x = event.getX();
					float y = event.getY();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						// 手指按下时，记录手指的坐标，并将触摸模式设置为拖拽模式
						case MotionEvent.ACTION_DOWN:
							lastX = x;
							lastY = y;
							touchMode = TouchMode.DRAG;
							break;
						// 手指移动时，根据触摸模式进行相应的操作
						case MotionEvent.ACTION_MOVE:
							switch (touchMode) {
								// 拖拽模式
								case DRAG:
									dragMirrors(event);
									break;
								// 缩放模式
								case ZOOM:
									zoomMirrors(event);
									break;
								case NONE:
									break;
							}
							break;
						// 手指抬起时，将触摸模式设置为无模式
						case MotionEvent.ACTION_UP:
							touchMode = TouchMode.NONE;
							break;
						// 第二根手指按下时，将触摸模式设置为缩放模式，并记录手指之间的距离
						case MotionEvent.ACTION_POINTER_DOWN:
							touchMode = TouchMode.ZOOM;
							lastDistance = getFingerDistance(event);
							midPoint = getMidPoint(event);
							break;
					}
					// Returning true for ACTION_DOWN is what keeps the rest of the gesture's
					// events flowing to this listener.
					return true;
				}
			});

			// 分割镜像模式下的触摸事件
			splitContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 获取触摸点的坐标
					float x = event.getX();
					float y = event.getY();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						// 手指按下时，记录手指的坐标，并将触摸模式设置为拖拽模式
						case MotionEvent.ACTION_DOWN:
							lastX = x;
							lastY = y;
							touchMode = TouchMode.DRAG;
							break;
						// 手指移动时，根据触摸模式进行相应的操作
						case MotionEvent.ACTION_MOVE:
							switch (touchMode) {
								// 拖拽模式
								case DRAG:
									dragMirrors(event);
									break;
								// 缩放模式
								case ZOOM:
									zoomMirrors(event);
									break;
								case NONE:
									break;
							}
							break;
						// 手指抬起时，将触摸模式设置为无模式
						case MotionEvent.ACTION_UP:
							touchMode = TouchMode.NONE;
							break;
						// 第二根手指按下时，将触摸模式设置为缩放模式，并记录手指之间的距离
						case MotionEvent.ACTION_POINTER_DOWN:
							touchMode = TouchMode.ZOOM;
							lastDistance = getFingerDistance(event);
							midPoint = getMidPoint(event);
							break;
					}
					return true;
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates only when rootView is null and otherwise returns the cached view. Passing a null
	 * parent means the layout's root does not take layout params from container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.edit_image_fragment_mirror,
					null);
		}
		return rootView;
	}

	/**
	 * Dropping rootView makes the next onCreateView inflate a fresh layout. The button fields are
	 * nulled here, which is why onClick and resetEditor check them before setting icons.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			rootView = null;
		}
		if (splitButton != null) {
			splitButton = null;
		}
		if (leftRightButton != null) {
			leftRightButton = null;
		}
		if (topBottomButton != null) {
			topBottomButton = null;
		}
	}

	/**
	 * Dispatches by button identity. Each branch sets viewMode, shows the matching container,
	 * sizes it, and loads the original and flipped copies into the views. Which side gets which
	 * copy depends on the mode's flag. Any failure, including an out-of-memory error while
	 * copying, ends the whole session through resetEditor.
	 */
	@Override
	public void onClick(View v) {
		if (v == splitButton) {
			try {
				viewMode = 1;
				// 显示分割镜像视图，并隐藏左右镜像视图
				splitContainer.setVisibility(View.VISIBLE);
				imageContainer.setVisibility(View.GONE);
				FrameLayout.LayoutParams params;
				// 如果分割镜像视图已经翻转，则恢复原始状态
				if (splitFlipped) {
					splitFlipped = false;
					// 设置分割镜像视图的宽度和高度均为屏幕宽度
					params = (FrameLayout.LayoutParams) splitContainer.getLayoutParams();
					// Square container with two half-height rows. Example: 1080 px width gives a
					// 1080x1080 container, two 1080x540 rows and a view height of 540.
					params.width = ScreenUtil.getScreenWidth();
					params.height = ScreenUtil.getScreenWidth();
					splitContainer.setLayoutParams(params);

					// 设置上半部分镜像视图的宽度为屏幕宽度，高度为屏幕宽度的一半
					LinearLayout.LayoutParams topHalfParams = (LinearLayout.LayoutParams) topHalfContainer.getLayoutParams();
					topHalfParams.width = ScreenUtil.getScreenWidth();
					topHalfParams.height = ScreenUtil.getScreenWidth() / 2;
					topHalfContainer.setLayoutParams(topHalfParams);

					// 设置下半部分镜像视图的宽度为屏幕宽度，高度为屏幕宽度的一半
					LinearLayout.LayoutParams bottomHalfParams = (LinearLayout.LayoutParams) bottomHalfContainer.getLayoutParams();
					bottomHalfParams.width = ScreenUtil.getScreenWidth();
					bottomHalfParams.height = ScreenUtil.getScreenWidth() / 2;
					bottomHalfContainer.setLayoutParams(bottomHalfParams);

					// 创建一个水平翻转的 Bitmap
					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					// A -1 x scale mirrors horizontally, and the result is a new bitmap the size
					// of originalBitmap. If originalBitmap is null, this throws and the catch
					// below resets the editor.
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					topLeftView.invalidateLayout();
					topLeftView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					topLeftView.loadBitmap(flipBitmap);
					topLeftView.refresh();

					topRightView.invalidateLayout();
					topRightView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					topRightView.loadBitmap(originalBitmap);
					topRightView.refresh();

					// bottomLeftView is loaded with clearMatrixFlag and setBitmap, whereas the
					// other three views use invalidateLayout and loadBitmap.
					bottomLeftView.clearMatrixFlag();
					bottomLeftView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					bottomLeftView.setBitmap(originalBitmap);
					bottomLeftView.refresh();

					bottomRightView.invalidateLayout();
					bottomRightView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					bottomRightView.loadBitmap(flipBitmap);
					bottomRightView.refresh();
					// The icon set is chosen from the package name. Only the button that was just
					// clicked gets a variant-specific drawable.
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_selected_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_selected_a);
						}
					} else {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_selected);
						}
					}
				} else {
					// 否则将分割镜像视图翻转
					splitFlipped = true;

					// 设置分割镜像视图的宽度和高度均为屏幕宽度
					params = (FrameLayout.LayoutParams) splitContainer.getLayoutParams();
					params.width = ScreenUtil.getScreenWidth();
					params.height = ScreenUtil.getScreenWidth();
					splitContainer.setLayoutParams(params);

					// 设置上半部分镜像视图的宽度为屏幕宽度，高度为屏幕宽度的一半
					LinearLayout.LayoutParams topHalfParams = (LinearLayout.LayoutParams) topHalfContainer.getLayoutParams();
					topHalfParams.width = ScreenUtil.getScreenWidth();
					topHalfParams.height = ScreenUtil.getScreenWidth() / 2;
					topHalfContainer.setLayoutParams(topHalfParams);

					// 设置下半部分镜像视图的宽度为屏幕宽度，高度为屏幕宽度的一半
					LinearLayout.LayoutParams bottomHalfParams = (LinearLayout.LayoutParams) bottomHalfContainer.getLayoutParams();
					bottomHalfParams.width = ScreenUtil.getScreenWidth();
					bottomHalfParams.height = ScreenUtil.getScreenWidth() / 2;
					bottomHalfContainer.setLayoutParams(bottomHalfParams);

					topLeftView.invalidateLayout();
					topLeftView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					topLeftView.loadBitmap(originalBitmap);
					topLeftView.refresh();

					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					topRightView.invalidateLayout();
					topRightView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					topRightView.loadBitmap(flipBitmap);
					topRightView.refresh();

					bottomLeftView.clearMatrixFlag();
					bottomLeftView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					bottomLeftView.setBitmap(flipBitmap);
					bottomLeftView.refresh();

					bottomRightView.invalidateLayout();
					bottomRightView.setViewHeight(ScreenUtil.getScreenWidth() / 2);
					bottomRightView.loadBitmap(originalBitmap);
					bottomRightView.refresh();
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_flipped_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_flipped_a);
						}
					} else {
						if (splitButton != null) {
							splitButton.setImageResource(DrawableIds.mirror_split_flipped);
						}
					}

				}

				// 更新按钮图标
				if (leftRightButton != null) {
					leftRightButton.setImageResource(DrawableIds.mirror_left_right_normal);
				}
				if (topBottomButton != null) {
					topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_normal);
				}

				// 重置翻转状态
				leftRightFlipped = false;
				topBottomFlipped = false;
			} catch (Exception | OutOfMemoryError e) {
				resetEditor();
				ToastUtils2.makeText(getActivity(), StringRes.edit_error, Toast.LENGTH_SHORT).show();
			}
		} else if (v == leftRightButton) {
			try {
				// Left-right mode uses leftView and rightView in a square container of screen
				// width. The first click puts the original on the left and the flipped copy on the
				// right.
				viewMode = 2;
				imageContainer.setVisibility(View.VISIBLE);
				splitContainer.setVisibility(View.GONE);
				FrameLayout.LayoutParams params;
				// 根据 leftRightFlipped 的值决定左右镜像视图的翻转状态
				if (leftRightFlipped) {
					leftRightFlipped = false;
					// 设置左右镜像视图的宽度和高度
					params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
					params.width = ScreenUtil.getScreenWidth();
					params.height = ScreenUtil.getScreenWidth();
					imageContainer.setLayoutParams(params);

					// 创建一个水平翻转的 Bitmap
					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					leftView.invalidateLayout();
					leftView.setViewHeight(ScreenUtil.getScreenWidth());
					leftView.loadBitmap(flipBitmap);
					leftView.refresh();

					rightView.invalidateLayout();
					rightView.setViewHeight(ScreenUtil.getScreenWidth());
					rightView.loadBitmap(originalBitmap);
					rightView.refresh();
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_selected_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_selected_a);
						}
					} else {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_selected);
						}
					}
				} else {
					leftRightFlipped = true;
					// 设置左右镜像视图的宽度和高度
					params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
					params.width = ScreenUtil.getScreenWidth();
					params.height = ScreenUtil.getScreenWidth();
					imageContainer.setLayoutParams(params);

					leftView.invalidateLayout();
					leftView.setViewHeight(ScreenUtil.getScreenWidth());
					leftView.loadBitmap(originalBitmap);
					leftView.refresh();

					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					rightView.invalidateLayout();
					rightView.setViewHeight(ScreenUtil.getScreenWidth());
					rightView.loadBitmap(flipBitmap);
					rightView.refresh();
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_flipped_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_flipped_a);
						}
					} else {
						if (leftRightButton != null) {
							leftRightButton.setImageResource(DrawableIds.mirror_left_right_flipped);
						}
					}
				}

				// 更新按钮图标
				if (splitButton != null) {
					splitButton.setImageResource(DrawableIds.mirror_split_normal);
				}
				if (topBottomButton != null) {
					topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_normal);
				}

				// 重置翻转状态
				splitFlipped = false;
				topBottomFlipped = false;
			} catch (Exception | OutOfMemoryError e) {
				resetEditor();
				ToastUtils2.makeText(getActivity(), StringRes.edit_error, Toast.LENGTH_SHORT).show();
			}
		} else if (v == topBottomButton) {
			try {
				// Top-bottom mode reuses leftView and rightView in the same container as
				// left-right mode. Only the height differs, being the screen width minus 90 dp.
				viewMode = 3;
				imageContainer.setVisibility(View.VISIBLE);
				splitContainer.setVisibility(View.GONE);
				FrameLayout.LayoutParams params;
				// 如果镜像视图已经翻转，则恢复原样
				if (topBottomFlipped) {
					topBottomFlipped = false;
					params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
					params.width = ScreenUtil.getScreenWidth();
					// Example: if the width is 1080 px and dp2px(90) returns 270 px, the container
					// is 1080x810 and both views get a height of 810.
					params.height = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f);
					imageContainer.setLayoutParams(params);

					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					leftView.invalidateLayout();
					leftView.setViewHeight(ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f));
					leftView.loadBitmap(flipBitmap);
					leftView.refresh();

					rightView.invalidateLayout();
					rightView.setViewHeight(ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f));
					rightView.loadBitmap(originalBitmap);
					rightView.refresh();
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_selected_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_selected_a);
						}
					} else {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_selected);
						}
					}
				} else {
					topBottomFlipped = true;
					// 设置镜像视图的宽度和高度，然后翻转
					params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
					params.width = ScreenUtil.getScreenWidth();
					params.height = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f);
					imageContainer.setLayoutParams(params);

					leftView.invalidateLayout();
					leftView.setViewHeight(ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f));
					leftView.loadBitmap(originalBitmap);
					leftView.refresh();

					Matrix matrix = new Matrix();
					matrix.postScale(-1f, 1f);
					Bitmap flipBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					rightView.invalidateLayout();
					rightView.setViewHeight(ScreenUtil.getScreenWidth() - DensityUtil.dp2px(90.0f));
					rightView.loadBitmap(flipBitmap);
					rightView.refresh();
					if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_flipped_l);
						}
					} else if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_flipped_a);
						}
					} else {
						if (topBottomButton != null) {
							topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_flipped);
						}
					}
				}
				// 将其他镜像按钮的状态设置为默认
				if (splitButton != null) {
					splitButton.setImageResource(DrawableIds.mirror_split_normal);
				}
				if (leftRightButton != null) {
					leftRightButton.setImageResource(DrawableIds.mirror_left_right_normal);
				}
				splitFlipped = false;
				leftRightFlipped = false;
			} catch (Exception | OutOfMemoryError e) {
				resetEditor();
				ToastUtils2.makeText(getActivity(), StringRes.edit_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 应用镜像并将结果应用到原图上
	 */
	public void applyMirror() {
		// 将镜像视图绘制成 Bitmap 并交给编辑页面
		try {
			// Calls nudge on each visible mirror view, then draws the whole container into an
			// ARGB_8888 bitmap of its current laid-out size. That bitmap becomes the activity's
			// edited image. Mode 1 captures the 2x2 container, and every other mode captures the
			// pair container.
			if (viewMode == 1) {
				topLeftView.nudge();
				topRightView.nudge();
				bottomLeftView.nudge();
				bottomRightView.nudge();
				// A container that has not been laid out has width or height 0. createBitmap then
				// throws, and the catch below runs resetEditor unsaved.
				Bitmap copyBitmap = Bitmap.createBitmap(splitContainer.getWidth(), splitContainer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(copyBitmap);
				splitContainer.draw(canvas);
				editActivity.applyEditedBitmap(copyBitmap);
				// This must be set before resetEditor, or the reset would reapply originalBitmap
				// over the result just applied.
				saved = true;
				resetEditor();
			} else {
				leftView.nudge();
				rightView.nudge();
				Bitmap copyBitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(copyBitmap);
				imageContainer.draw(canvas);
				editActivity.applyEditedBitmap(copyBitmap);
				saved = true;
				resetEditor();
			}
		} catch (Exception e) {
			// Only exceptions are caught here, not errors. An unsaved reset restores
			// originalBitmap to the activity.
			saved = false;
			resetEditor();
		}
	}

	/**
	 * 重置编辑器状态
	 */
	public void resetEditor() {
		// 恢复贴纸视图的显示
		try {
			// Shows again only the overlays that have content. These mirror the checks
			// enterMirrorMode used to hide them. Failures here are swallowed so the rest of the
			// reset still runs.
			if (editActivity.stickerView != null && editActivity.stickerView.getStickerCount() > 0) {
				editActivity.stickerView.setVisibility(View.VISIBLE);
			}
			if (editActivity.textStickerView != null && editActivity.textStickerView.getChildCount() > 0) {
				editActivity.textStickerView.setVisibility(View.VISIBLE);
			}
			if (editActivity.tagStickerView != null && editActivity.tagStickerView.getChildCount() > 0) {
				editActivity.tagStickerView.setVisibility(View.VISIBLE);
			}
			// This flag was recorded by enterMirrorMode, so the frame comes back only if it was
			// visible when the session started.
			if (editActivity.clipboardFrameVisible) {
				editActivity.clipboardFrameView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		// 切换到主模式，未保存时恢复原始图像
		editActivity.stickerMode = 0;
		editActivity.customViewPager.setCurrentItem(0);
		// Either way the main image view is shown again. When unsaved, it first gets
		// originalBitmap back, if one was copied.
		if (saved) {
			editActivity.imageViewTouch.setVisibility(View.VISIBLE);
		} else {
			if (originalBitmap != null)
				editActivity.applyEditedBitmap(originalBitmap);
			editActivity.imageViewTouch.setVisibility(View.VISIBLE);
		}

		// 回收所有视图的 Bitmap，并隐藏镜像编辑器
		leftView.recycleBitmap();
		rightView.recycleBitmap();
		topLeftView.recycleBitmap();
		topRightView.recycleBitmap();
		bottomLeftView.recycleBitmap();
		bottomRightView.recycleBitmap();
		// After each of the six views has had recycleBitmap called, both mirror containers are
		// hidden whatever mode was active.
		if (imageContainer != null) {
			imageContainer.setVisibility(View.GONE);
		}
		if (splitContainer != null) {
			splitContainer.setVisibility(View.GONE);
		}
		editActivity.imageViewTouch.setScaleEnabled(false);
		editActivity.applyButton.setVisibility(View.GONE);
		editActivity.titleText.setText("");
		editActivity.modeBar.setVisibility(View.GONE);

		// 重置保存状态
		saved = false;
		// Icons and all three flags return to their defaults. The next enterMirrorMode click on
		// leftRightButton therefore takes the left-right else branch.
		if (splitButton != null) {
			splitButton.setImageResource(DrawableIds.mirror_split_normal);
		}
		if (leftRightButton != null) {
			leftRightButton.setImageResource(DrawableIds.mirror_left_right_normal);
		}
		if (topBottomButton != null) {
			topBottomButton.setImageResource(DrawableIds.mirror_top_bottom_normal);
		}
		splitFlipped = false;
		leftRightFlipped = false;
		topBottomFlipped = false;
	}

	/**
	 * 进入镜像模式
	 */
	public void enterMirrorMode() {
		// Hides overlays that have content so only the mirror views show. The clipboard frame's
		// visibility is stored in the activity rather than here, for resetEditor to read. Failures
		// in this block are swallowed.
		try {
			// 隐藏所有贴纸视图
			if (editActivity.stickerView != null && editActivity.stickerView.getStickerCount() > 0) {
				editActivity.stickerView.setVisibility(View.GONE);
			}
			if (editActivity.textStickerView != null && editActivity.textStickerView.getChildCount() > 0) {
				editActivity.textStickerView.setVisibility(View.GONE);
			}
			if (editActivity.tagStickerView != null && editActivity.tagStickerView.getChildCount() > 0) {
				editActivity.tagStickerView.setVisibility(View.GONE);
			}
			if (editActivity.clipboardFrameView != null && editActivity.clipboardFrameView.getVisibility() == View.VISIBLE) {
				editActivity.clipboardFrameVisible = true;
				editActivity.clipboardFrameView.setVisibility(View.GONE);
			} else {
				editActivity.clipboardFrameVisible = false;
			}
		} catch (Exception e) {
		}

		// 进入镜像模式，并保存原始图像的副本
		editActivity.stickerMode = 14;
		// stickerMode 14 is set on the line above, and resetEditor sets it back to 0. The main
		// view is given the source image, fit to screen, before being hidden.
		editActivity.imageViewTouch.setImageBitmap(editActivity.sourceBitmap);
		editActivity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		editActivity.imageViewTouch.setScaleEnabled(false);
		if (editActivity.sourceBitmap != null) {
			// A separate copy, so recycling in resetEditor or restoring on failure never works on
			// sourceBitmap itself. If sourceBitmap is null, originalBitmap is null too.
			originalBitmap = editActivity.sourceBitmap.copy(editActivity.sourceBitmap.getConfig(), true);
		} else {
			originalBitmap = null;
		}
		editActivity.imageViewTouch.setVisibility(View.GONE);

		// 显示镜像编辑器视图，并隐藏其他视图
		imageContainer.setVisibility(View.VISIBLE);
		splitContainer.setVisibility(View.GONE);
		// Goes through onClick, so the session opens in left-right mode with viewMode 2. This
		// needs leftRightButton to have been bound in onActivityCreated.
		leftRightButton.performClick();
		editActivity.modeBar.setVisibility(View.VISIBLE);
		editActivity.applyButton.setVisibility(View.VISIBLE);
		editActivity.bottomBar.setVisibility(View.GONE);
	}

	/**
	 * 设置编辑器对象
	 *
	 * @param activity 编辑器对象
	 */
	public void setActivity(EditImageActivity activity) {
		// This must be called before onActivityCreated, because the views are bound and the
		// listeners attached there only when the activity is already set.
		editActivity = activity;
	}
}
