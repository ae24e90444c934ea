/*
 * Holds a template's editable items as Design_FrameImgLayout children and converts between them
 * and a StoryMarginBean. init stores the bean and registers a global-layout listener for each
 * non-empty item list (shapes, stickers, image frames, lines, text), passing that list along.
 * addTextLayout and addImageLayout add centred items to both the child list and layouts, and make
 * the new item the selected index. saveMargins walks the children in order, turns each into the
 * bean for its kind with dp bounds and size ratios, and writes the JSON under the template's name.
 * A touch-down on the canvas itself clears selection and asks ImageActivity to close its panels.
 */
package com.bramerel.collage.photo.grid.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.telvivo.photolib.puzzle.StaticLayoutHelper;
import com.google.gson.Gson;
import com.bramerel.collage.photo.grid.bean.frame.LineMarginBean;
import com.bramerel.collage.photo.grid.bean.frame.MarginBean;
import com.bramerel.collage.photo.grid.bean.frame.ShapeMarginBean;
import com.bramerel.collage.photo.grid.bean.frame.StickerMarginBean;
import com.bramerel.collage.photo.grid.bean.frame.StoryMarginBean;
import com.bramerel.collage.photo.grid.bean.frame.TextMarginBean;
import com.bramerel.collage.photo.grid.frames.design.Design_FrameImgLayout;
import com.bramerel.collage.photo.grid.frames.design.Design_FrameTextView;

import java.util.ArrayList;
import java.util.List;

public class SyveLorLayout extends FrameLayout {
	private Bitmap backgroundBitmap;
	private String folderPath;
	private Context context;
	int defaultLeft, defaultTop;

	/**
	 * addTextLayout and addImageLayout append to both the child list and this list, and
	 * removeSelectedLayout removes the same index from both. Index i therefore names the same item
	 * in each, as long as changes go through these methods.
	 */
	List<Design_FrameImgLayout> layouts;
	/**
	 * A child index, not an identity. Reset to 0 after a removal.
	 */
	int selectedIndex;
	/**
	 * Incremented for each item added here, so each of those items gets a distinct identity on
	 * this canvas.
	 */
	int identityCounter = 0;
	Design_FrameImgLayout selectedLayout;
	private StoryMarginBean margin;
	private Gson gson;
	private int mode;
	OnChangeImgListener imgChangeListener = null;

	/**
	 * getChildAt returns null when selectedIndex is past the last child, for example 0 on an empty
	 * canvas.
	 */
	public Design_FrameImgLayout getHandleView() {
		return (Design_FrameImgLayout) getChildAt(selectedIndex);
	}

	public void deselectAll() {
		for (Design_FrameImgLayout layout : layouts) {
			layout.setSelectMe(false);
		}
	}

	/**
	 * Removing by position from both the views and the list relies on their orders matching.
	 * Afterwards selection falls back to index 0, whatever had been selected.
	 */
	public void removeSelectedLayout() {
		removeViewAt(selectedIndex);
		layouts.remove(selectedIndex);
		selectedIndex = 0;
	}

	public SyveLorLayout(Context context) {
		super(context);
	}

	/**
	 * Every child is cast to Design_FrameImgLayout, so only that type may be added to this layout.
	 * Ids are the kind plus the child index, for example text_3, so they change when children are
	 * removed or reordered.
	 */
	public void saveMargins() {
		int childCount = getChildCount();
		List<MarginBean> marginBeans = new ArrayList<>();
		List<ShapeMarginBean> shapeMarginBeans = new ArrayList<>();
		List<TextMarginBean> textMarginBeans = new ArrayList<>();
		List<StickerMarginBean> stickerMarginBeans = new ArrayList<>();
		List<LineMarginBean> lineMarginBeans = new ArrayList<>();
		for (int i = 0; i < childCount; i++) {
			Design_FrameImgLayout frameLayout = (Design_FrameImgLayout) getChildAt(i);
			int left = frameLayout.getLeft();
			int right = frameLayout.getRight();
			int top = frameLayout.getTop();
			int bottom = frameLayout.getBottom();
			// Bounds are stored in dp rather than pixels.
			int leftScaled = SizeUtils.px2dp(left);
			int topScaled = SizeUtils.px2dp(top);
			int rightScaled = SizeUtils.px2dp(right);
			int bottomScaled = SizeUtils.px2dp(bottom);
			// Item size over canvas size: a 270 px wide item on a 1080 px canvas gives 0.25.
			float widthScale = ((float) frameLayout.getWidth()) / ((float) getWidth());
			float heightScale = ((float) frameLayout.getHeight()) / ((float) getHeight());
			frameLayout.setWidthScale(widthScale);
			frameLayout.setHeightScale(heightScale);

			// Kinds are tested in the order shape, text, sticker, line. Anything else is saved as
			// an image frame.
			if (frameLayout.isShapeFrame()) {
				String shapeId = "shape_" + i;
				ShapeMarginBean shapeMarginBean = new ShapeMarginBean(shapeId, leftScaled, topScaled,
					rightScaled, bottomScaled, frameLayout.getWidthScale(), frameLayout.getHeightScale(),
					frameLayout.getFrameShapeView().getPaintColor());
				Log.d("SyveLorLayout", "saveMargins 形状-小的: " + gson.toJson(shapeMarginBean));
				shapeMarginBeans.add(shapeMarginBean);
			} else if (frameLayout.isTextFrame()) {
				String textId = "text_" + i;
				TextMarginBean textMarginBean = new TextMarginBean(textId, leftScaled, topScaled,
					rightScaled, bottomScaled, frameLayout.getWidthScale(), frameLayout.getHeightScale(),
					frameLayout.getFrameTextView().getPaintColor(),
					frameLayout.getFrameTextView().getTextSizeInPx(),
					frameLayout.getFrameTextView().getText()
				);
				Log.d("SyveLorLayout", "saveMargins 文字-小的: " + gson.toJson(textMarginBean));
				textMarginBeans.add(textMarginBean);
			} else if (frameLayout.isStickerFrame()) {
				String stickerId = "sticker_" + i;
				StickerMarginBean stickerMarginBean = new StickerMarginBean(stickerId, leftScaled, topScaled,
					rightScaled, bottomScaled, frameLayout.getWidthScale(), frameLayout.getHeightScale(),
					frameLayout.getFrameStickerView().getBmpPath()
				);
				Log.d("SyveLorLayout", "saveMargins 图片-小的: " + gson.toJson(stickerMarginBean));
				stickerMarginBeans.add(stickerMarginBean);
			} else if (frameLayout.isLineFrame()) {
				String lineBId = "line_" + i;
				LineMarginBean lineMarginBean = new LineMarginBean(lineBId,
					leftScaled, topScaled,
					rightScaled, bottomScaled,
					frameLayout.getWidthScale(), frameLayout.getHeightScale(),
					frameLayout.getFrameLineBView().getPaintColor(),
					frameLayout.getFrameLineBView().getStrokeWidth()
				);
				Log.d("SyveLorLayout", "saveMargins 黑色框-小的: " + gson.toJson(lineMarginBean));
				lineMarginBeans.add(lineMarginBean);
			} else {
				String frameId = "frame_" + i;
				Matrix imgMatrix = frameLayout.getImageView().getImgMatrix();
				// The image matrix is stored as its nine values, so the photo's pan and zoom
				// inside the frame are kept.
				float[] matrix = new float[9];
				imgMatrix.getValues(matrix);
				MarginBean marginBean = new MarginBean(frameId, leftScaled, topScaled, rightScaled, bottomScaled,
					frameLayout.getWidthScale(), frameLayout.getHeightScale(), frameLayout.getImageView().getBmpPath(), matrix);
				Log.d("SyveLorLayout", "saveMargins 边框-小的: " + gson.toJson(marginBean));
				marginBeans.add(marginBean);
			}
		}
		// Saved under the name of the bean passed to init, so init must have run before this.
		String name = margin.getName();
		StoryMarginBean marginBean = new StoryMarginBean(name, marginBeans, shapeMarginBeans,
			textMarginBeans, stickerMarginBeans, lineMarginBeans);
		String json = gson.toJson(marginBean);
		com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.saveJson(context, name, json);
		// Hides the selected item's change icon. saveTemplate takes its snapshot after this call,
		// so the icon does not appear in the saved image.
		Design_FrameImgLayout handleView = getHandleView();
		if (handleView != null) {
			handleView.setChangeIconVisible(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached for a touch-down that no child consumed. The cast requires the context given to
		// init to be an ImageActivity.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			deselectAll();
			((ImageActivity) context).showWorkspace();
		}
		return super.onTouchEvent(ev);
	}

	public SyveLorLayout(Context context1, AttributeSet attrs) {
		super(context1, attrs);
	}

	/**
	 * Acts only when selectedLayout is set and the child at selectedIndex is a text frame. The
	 * item is resized to fit the new text, and only then is the text set.
	 */
	public void updateText(String text) {
		if (selectedLayout != null) {
			Design_FrameImgLayout handleView = (Design_FrameImgLayout) getChildAt(selectedIndex);
			if (handleView.isTextFrame()) {
				Design_FrameTextView frameTextView = handleView.getFrameTextView();
				Paint.FontMetrics fm = frameTextView.getmTextPaint().getFontMetrics();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) handleView.getLayoutParams();
				// The layout is built at the measured single-line width and is used only for its
				// height.
				StaticLayout layout = StaticLayoutHelper.create(
					text, frameTextView.getmTextPaint(),
					(int) frameTextView.measureTextWidth(text),
					frameTextView.getAlignment(),
					frameTextView.getSpacingMult(),
					0,
					true);
				// Example: text 200 px wide with a 40 px handle rect gives a width of 200 * 1.3 +
				// 40 = 300 px. The height is the larger of two font line heights and the layout
				// height, plus the handle rect height.
				layoutParams.width = (int) (frameTextView.measureTextWidth(text) * 1.3f
					+ handleView.getRotateScaleRectF().width());
				layoutParams.height = (int) (Math.max((fm.bottom - fm.top) * 2,
					layout.getHeight()) + handleView.getRotateScaleRectF().height());
				handleView.requestLayout();
				frameTextView.setText(text);
			}
		}
	}

	/**
	 * Only image frames take a new picture, and the change icon is shown again after the swap.
	 */
	public void replaceImage(String src) {
		if (selectedLayout != null) {
			Design_FrameImgLayout handleView = (Design_FrameImgLayout) getChildAt(selectedIndex);
			if (handleView.isImageFrame()) {
				handleView.getImageView().setImage(src);
				handleView.setChangeIconVisible(true);
			}
		}
	}

	public interface OnChangeImgListener {
		void onChange();
	}

	public void setOnChangeImgListener(OnChangeImgListener onChangeImgListener) {
		this.imgChangeListener = onChangeImgListener;
	}

	/**
	 * Adds an "add Text" item at text size 30 with ratios 0.3 and 0.36. It is sized like
	 * updateText and returned so that ImageActivity can bind its text panel.
	 */
	public Design_FrameTextView addTextLayout(Design_FrameTextView.ChangeTextListener changeTextListener) {
		String text = "add Text";
		Design_FrameImgLayout layout = new Design_FrameImgLayout(context, this);
		layout.addTextFrame(context, text, 30, folderPath,
			defaultLeft, defaultTop, 0.3, 0.36, changeTextListener);
		// Deselecting everything first leaves the new item as the only one selected.
		deselectAll();
		layout.setSelectMe(true);
		Design_FrameTextView textView = layout.getFrameTextView();
		Paint.FontMetrics fm = textView.getmTextPaint().getFontMetrics();
		StaticLayout layout2 = StaticLayoutHelper.create(text, textView.getmTextPaint(),
			(int) textView.measureTextWidth(text),
			textView.getAlignment(),
			textView.getSpacingMult(),
			0,
			true);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			(int) (textView.measureTextWidth(text) * 1.3f
				+ layout.getRotateScaleRectF().width()),
			(int) (Math.max((fm.bottom - fm.top) * 2,
				layout2.getHeight()) + layout.getRotateScaleRectF().height()));
		// Centred: with a 1080 px canvas and a 300 px item, leftMargin is (1080 - 300) / 2 = 390.
		layoutParams.leftMargin = (getWidth() - layoutParams.width) / 2;
		layoutParams.topMargin = (getHeight() - layoutParams.height) / 2;
		layout.setLayoutParams(layoutParams);
		layout.setIdentity(identityCounter++);
		layout.setOnHandleMoveLayout(handleMoveListener);
		addView(layout);
		layouts.add(layout);
		// The item was just appended, so this is the last child index.
		selectedIndex = indexOfChild(layout);
		return textView;
	}

	/**
	 * One listener instance is shared by every item added here.
	 */
	Design_FrameImgLayout.OnMoveListener handleMoveListener = new HandleMoveListener(this);

	public SyveLorLayout(Context context1, AttributeSet attrs, int defStyleAttr) {
		super(context1, attrs, defStyleAttr);
	}

	/**
	 * bitmap must be non-null because its size is read first.
	 */
	public void addImageLayout(Bitmap bitmap, String path) {
		final Design_FrameImgLayout layout = new Design_FrameImgLayout(context, this);
		int width = (int) bitmap.getWidth();
		int height = (int) bitmap.getHeight();
		layout.addStickerFrame(context, bitmap, path, width, height);
		deselectAll();
		layout.setSelectMe(true);
		// The box is the bitmap plus 10%, plus the handle rect. A 200x100 bitmap with a 40x40
		// handle rect gives 260x150, centred like text.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			(int) (width * 1.1f + layout.getRotateScaleRectF().width()),
			(int) (height * 1.1f + layout.getRotateScaleRectF().height()));
		layoutParams.leftMargin = (getWidth() - layoutParams.width) / 2;
		layoutParams.topMargin = (getHeight() - layoutParams.height) / 2;
		layout.setLayoutParams(layoutParams);
		layout.setIdentity(identityCounter++);
		layout.setOnHandleMoveLayout(handleMoveListener);
		addView(layout);
		layouts.add(layout);

		selectedIndex = indexOfChild(layout);
	}

	static double marginRatio1 = 0.26, marginRatio2 = 0.26, marginRatio3 = 0.36, marginRatio4 = 0.36;
	static double marginRatio5 = 0.16, marginRatio6 = 0.16, marginRatio7 = 0.2, marginRatio8 = 0.2;
	static double marginRatio9 = 0.26, marginRatio10 = 0.26;

	/**
	 * Must run before any method that uses context, gson, layouts or margin; the constructors only
	 * call super. Listeners are registered in the order shapes, stickers, image frames, lines,
	 * text, one for each list that is non-null and non-empty. A bean with no items registers none,
	 * so the canvas stays empty.
	 */
	public void init(Context context1, Bitmap backgroundBitmap, int mode, final String folderPath, Design_FrameTextView.ChangeTextListener changeTextListener, final StoryMarginBean margin) {
		context = context1;
		this.gson = new Gson();
		this.layouts = new ArrayList<>();
		this.mode = mode;
		this.folderPath = folderPath;
		this.backgroundBitmap = backgroundBitmap;
		this.margin = margin;

		List<ShapeMarginBean> shapeMarginBeans = margin.getShapeMarginBeans();
		//形状
		if (shapeMarginBeans != null && !shapeMarginBeans.isEmpty()) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new ShapeGlobalLayoutListener(this, shapeMarginBeans, margin, context1));
		}

		//贴纸
		List<StickerMarginBean> stickerMarginBeans = margin.getStickerMarginBeans();
		if (stickerMarginBeans != null && !stickerMarginBeans.isEmpty()) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new StickerGlobalLayoutListener(this, stickerMarginBeans, margin, backgroundBitmap, context1));
		}

		//图片-边框
		List<MarginBean> marginBeans = margin.getMarginBeans();
		if (marginBeans != null && !marginBeans.isEmpty()) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new ImageGlobalLayoutListener(this, marginBeans, margin, backgroundBitmap, context1, mode, folderPath));
		}
		//黑色框
		List<LineMarginBean> lineMarginBeans = margin.getLineMarginBeans();
		if (lineMarginBeans != null && !lineMarginBeans.isEmpty()) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new LineGlobalLayoutListener(this, lineMarginBeans, margin, context1));
		}
		//文字
		List<TextMarginBean> textMarginBeans = margin.getTextMarginBeans();
		if (textMarginBeans != null && !textMarginBeans.isEmpty()) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new TextGlobalLayoutListener(this, textMarginBeans, margin, context1, changeTextListener));
		}
	}
}
