package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.chosen.ToolPanelFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.FileTextUtils;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main collage editor screen. It holds the puzzle and free-path canvases, the stickers and text
 * stickers placed on them, and the editor panels. It receives callbacks from those panels, from
 * the stickers and from the photo and video views.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
		TemplateFragment.TemplateSelectListener, MaterialFragment.MaterialCallback, SeekBar.OnSeekBarChangeListener,
		ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
		ImageToolsFragment.ImageToolsListener, EditMenuFragment.EditMenuListener, BottomBarFragment.BottomBarListener,
		SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.CollageMenuListener,
		StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, ToolPanelFragment.ToolbarListener,
		PhotoViewHelper.PhotoActionListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
		OptionBarFragment.OptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback2 {

	public LinearLayout bottomLayout3;
	public View layerDownLabel;

	/**
	 * Every text sticker made by copyStickerText is added here, so a copy is already tracked when
	 * it is returned.
	 */
	public ArrayList<StickerTextView> stickerTextViews;
	public TextEditFragment textFragment;
	public PuzzleView puzzleView;
	public TransparencyFragment colorFragment;
	public FreePathView freePathView;
	String lastPath;
	public DoodleView doodleView;
	ArrayList<View> allViews;
	private View selectedView;

	private ControlButtonView controlButtonView;

	public EffectPanelFragment shapeFragment;
	private CollageTabsFragment backgroundEditor;

	private OptionBarFragment absorbController;
	/**
	 * currentIndex, cornerProgress and borderProgress all being zero is the state where
	 * onBorderChanged resets the border.
	 */
	public int currentIndex = 0;
	public int cornerProgress = 0;
	public int borderProgress = 0;
	private Canvas canvas;
	private boolean isAnimating;
	private FrameLayout.LayoutParams layoutParams;

	boolean fromMyDesign;

	private RectF clipRect;
	private LinearLayout bottomLayout2;
	private RecyclerView recyclerView;
	private WebView webView;
	private Fragment currentFragment = new Fragment();

	private RadioButton radioButtonA;
	private RadioButton radioButton;

	//拷贝贴纸
	public StickerView copySticker(StickerView stickerView) {
		StickerView newStickerView = new StickerView(PuzzleActivity.this);
		String label = null;
		try {
			// label stays null when the source has no path entry; any failure while reading it is
			// ignored.
			label = stickerView.getSvgPathList().get(0).getLabel();
		} catch (Exception e) {

		}
		ArrayList<CollageItemBean> pathList = new ArrayList<>();

		boolean isVisbility = false;
		int index = 0;
		int opacity = 0;
		String thumbnail = null;
		String path = null;
		String fillPath = null;
		String maskPath = null;
		String bgName = null;
		String bgWidth = null;
		String fName = null;
		// Reads the shape description with the sticker's name; fields that fail to read keep their defaults
		try {
			// A missing or unreadable file, or a bad entry, ends the loop silently; values already
			// read from a matching entry are kept. With a null label no entry matches, because
			// String.equals(null) is false.
			String jsonString = FileTextUtils.readText(getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json");
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// Only the first entry with the same name is used.
				if (object.getString("name").equals(label)) {
					isVisbility = object.getBoolean("fixed");

					index = object.getInt("width");
					opacity = object.getInt("height");
					thumbnail = object.getString("xType");
					fillPath = object.getString("yType");
					path = object.getString("path");
					maskPath = object.getString("tX");
					bgName = object.getString("tY");
					bgWidth = object.getString("tWidth");
					fName = object.getString("tHeight");
					break;
				}
			}
		} catch (Exception e) {

		}
		// The new sticker is set up from the source's bitmaps first; the flags and lists copied
		// after this apply to that setup.
		newStickerView.setBackwardCreated(true);
		newStickerView.initStickerWithBitmaps(PuzzleActivity.this, stickerView.getImageBitmapList());
		newStickerView.setFromNetPhoto(stickerView.fromNetPhoto);
		newStickerView.setScaleForAdapterScreen(stickerView.getScaleForAdapterScreen());
		newStickerView.setFromUGCpackage(stickerView.isFromUGCpackage());
		newStickerView.setFirstCreate(false);
		newStickerView.setStepping(true);
		newStickerView.setMatrix(stickerView.getStickerMatrix());
		newStickerView.addShapePaths(stickerView.getShapePathList());
		newStickerView.setPictureResource(stickerView.getPictureResource());
		newStickerView.setColorList(stickerView.getFillColorList());
		newStickerView.setMaskList(stickerView.getOriginalColorList());
		newStickerView.setColor(stickerView.getColor());

		newStickerView.setFromColor(stickerView.fromColor);
		newStickerView.setFromGraph(stickerView.fromGraph);
		newStickerView.setTransparency(stickerView.getTransparency());
		newStickerView.setIsBackground(stickerView.getIsBackground());
		newStickerView.setFromTemplate(stickerView.fromTemplate);
		newStickerView.setFromSticker(stickerView.fromSticker);
		newStickerView.setFromMyDesign(fromMyDesign);
		newStickerView.setStringColor(stickerView.getStringColor());
		newStickerView.setTemplateResource(stickerView.getTemplateResource());

		newStickerView.setTag(stickerView.getTag());
		newStickerView.setEmbed(stickerView.isEmbed());
		newStickerView.setIsMirror(stickerView.getIsMirror());
		newStickerView.setIsVerticalMirror(stickerView.getIsVerticalMirror());

		// Only shape-style stickers get a rebuilt path entry and the source's shadow settings. All
		// others end up non-shape and stretchable.
		if (newStickerView.isShapeStyle()) {

			CollageItemBean data = new CollageItemBean();
			data.setLabel(label);
			data.setVisible(isVisbility);
			data.setSortIndex(index);
			data.setOpacity(opacity);
			data.setThumbnail(thumbnail);
			data.setIconPath(fillPath);
			data.setTitle(path);
			data.setClipPath(b.f.d.d_2.e(path));
			data.setShape(maskPath);
			data.setMaskName(bgName);
			data.setBgName(bgWidth);
			data.setFgName(fName);
			pathList.add(data);

			newStickerView.getSticker().setSvgPathList(pathList);

			newStickerView.getSticker().setShadowRadius(stickerView.getSticker().getShadowRadius());
			newStickerView.getSticker().setShadowAlpha(stickerView.getSticker().getShadowAlpha());
			newStickerView.getSticker().setShadowColor(stickerView.getSticker().getShadowColor());
			newStickerView.getSticker().setShadowStyle(stickerView.getSticker().getShadowStyle());

			newStickerView.getSticker().setShadowBlur(stickerView.getSticker().getShadowBlur());
			newStickerView.getSticker().setShadowOffsetX(stickerView.getSticker().getShadowOffsetX());
			newStickerView.getSticker().setShadowOffsetY(stickerView.getSticker().getShadowOffsetY());
			newStickerView.getSticker().setShadowScale(stickerView.getSticker().getShadowScale());
			newStickerView.getSticker().setShadowAngle(stickerView.getSticker().getShadowAngle());

			// Shape style is kept only when the matched entry gave an "xType" value. The entry's
			// "fixed" value turns stretching off. With no match, thumbnail is null and "fixed"
			// defaults to false, so the copy becomes non-shape and stretchable.
			if (pathList.size() == 1) {
				if (pathList.get(0).getThumbnail() != null) {
					newStickerView.setShapeStyle(true);
				} else {
					newStickerView.setShapeStyle(false);

				}
				if (pathList.get(0).isVisible()) {
					newStickerView.setShapeStretch(false);
				} else {
					newStickerView.setShapeStretch(true);
				}
			} else {
				newStickerView.setShapeStyle(false);
				newStickerView.setShapeStretch(true);
			}
			// Lets this activity receive the copied sticker's callbacks.
			newStickerView.getSticker().setCallback(this);

		} else {
			newStickerView.setShapeStyle(false);
			newStickerView.setShapeStretch(true);
		}

		newStickerView.setRemainFrame(stickerView.isRemainFrame());
		newStickerView.setForbidEmbed(stickerView.isForbidEmbed());
		// The embed size comes from the source's original image, not from the embed bitmap.
		if (newStickerView.isEmbed()) {
			newStickerView.embedBitmap(stickerView.getEmbedBitmap(), false);
			newStickerView.setEmbedMatrix(stickerView.getEmbedMatrix());
			newStickerView.setWidthWhenEmbed(stickerView.getSrcImage().getWidth());
			newStickerView.setHeightWhenEmbed(stickerView.getSrcImage().getHeight());
		}
		newStickerView.setOnStickerActionListener(this);
		return newStickerView;
	}

	// Applies the color picked from the canvas to the target chosen in the option bar
	public void applyLocatedPixel() {
		int currentColor = controlButtonView.getLocatedPixel();
		// The option bar mode picks the target for the color. Modes outside 0 to 11 are ignored.
		switch (absorbController.getMode()) {
			case 0:
				textFragment.onColorPicked(currentColor);
				break;
			case 1:
				onFilterChanged(currentColor);
				break;
			case 2:
				onPieceChanged(currentColor);
				break;
			case 3:
				// With the package set, only receivers in this app get the color broadcast.
				Intent data = new Intent("change_color");
				data.setPackage(getPackageName());
				data.putExtra("color", currentColor);
				data.putExtra("isFromColor", true);
				data.putExtra("isFromNetPicture", false);
				sendBroadcast(data);
				break;
			case 4:
				applyFillColor(currentColor);
				colorFragment.refreshColor(currentColor);
				break;
			case 5:
				// The listener is told before the color changes, so it still sees the sticker's
				// previous state.
				if (selectedView instanceof StickerView) {
					((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped((StickerView) selectedView);
					((StickerView) selectedView).setColor(currentColor);
					((StickerView) selectedView).invalidate();
				}
				break;
			case 6:
				if (selectedView instanceof StickerView) {
					setSelectedPosition(currentColor);
					((StickerView) selectedView).getSticker().setShadowColor(currentColor);
					// A zero radius is raised to 25, so picking a color alone is enough to show a
					// shadow.
					if(((StickerView) selectedView).getSticker().getShadowRadius()==0){
						((StickerView) selectedView).getSticker().setShadowRadius(25);
					}
					((StickerView) selectedView).invalidate();
				}
				break;
			case 7:
				if (selectedView instanceof StickerView) {
					applyPanelValue(currentColor);
					((StickerView) selectedView).getSticker().setStrokeColor(currentColor);
					// A zero stroke width is raised to 40, so the picked stroke color shows.
					// updateStroke runs after both values are set.
					if(((StickerView) selectedView).getSticker().getStrokeWidth()==0){
						((StickerView) selectedView).getSticker().setStrokeWidth(40);
					}
					((StickerView) selectedView).getSticker().updateStroke();
					((StickerView) selectedView).invalidate();
				}
				break;
			case 8:
				textFragment.applyStrokeColor(currentColor);
				break;
			case 9:
				textFragment.applyShadowColor(currentColor);
				break;
			case 10:
				textFragment.applyTextBackgroundColor(currentColor);
				break;
			case 11:
				applyFillColor(currentColor);
				shapeFragment.setFilterAlpha(currentColor);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBorderChanged(int borderWidth) {
		// Dragging is locked for the whole border adjustment.
		setDragLocked(true);
		borderProgress = borderWidth;

		if (puzzleView != null) {
			puzzleView.setBorderWidthAnHeight(borderWidth);
			puzzleView.setMarginProgress(borderProgress);
			// The border is reset only when corner, border and currentIndex are all zero.
			if (cornerProgress == 0 && borderProgress == 0 && currentIndex == 0) {
				puzzleView.resetBorder();
			}
			puzzleView.invalidate();
		}
		// Each canvas is checked for null separately, so either one can exist alone and still get
		// the same margin.
		if (freePathView != null) {
			freePathView.setBorderMargin(borderProgress);
			freePathView.setMarginProgress(borderProgress);
			if (cornerProgress == 0 && borderProgress == 0 && currentIndex == 0) {
				freePathView.resetBorder();
			}
			freePathView.invalidate();
		}
	}

	public PhotoView copyPhoto(PhotoView currentImageView) {
		final PhotoView newImageView = new PhotoView(PuzzleActivity.this);
		// A pending scale type takes priority over the one now applied, so the copy shows the
		// scale the source is about to use.
		if (currentImageView.getPendingScaleType() != null) {
			newImageView.setScaleType(currentImageView.getPendingScaleType());
		} else {
			newImageView.setScaleType(currentImageView.getScaleType());
		}
		newImageView.setSteping(true);
		newImageView.setImageBitmap(currentImageView.getImageBitmap());
		newImageView.setSuppMatrixDirectly(currentImageView.getSuppMatrix());
		newImageView.setFromTemplate(currentImageView.isFromTemplate());

		newImageView.setResourcePath(currentImageView.getResourcePath());
		newImageView.setFromNetPhoto(currentImageView.isFromNetPhoto());
		newImageView.setGradient(currentImageView.getGradient(), currentImageView.getGradientResId());
		// The gradient's resource id is used both for the gradient and as the background.
		newImageView.setBackgroundResource(currentImageView.getGradientResId());
		newImageView.setTag(currentImageView.getTag());
		newImageView.setActionListener(PuzzleActivity.this);
		return newImageView;
	}

	public void refreshSelection(final boolean isUndo) {
		// Runs 300 ms later on the main thread and reads allViews at that time. An empty list does
		// nothing.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (allViews.size() > 0) {

					// The first pass selects every sticker in list order.
					for (int i = 0; i < allViews.size(); i++) {
						if (allViews.get(i) instanceof StickerView) {
							onHandlingViewSelected(allViews.get(i));
						}
					}

					// The second pass clears the selection again. On undo, a sticker that is the
					// last view in the list stays selected. In all other cases nothing is left
					// selected.
					for (int i = 0; i < allViews.size(); i++) {
						if (allViews.get(i) instanceof StickerView) {
							if (isUndo) {
								if (i != allViews.size() - 1) {
									onHandlingViewSelected(null);
								} else {
									onHandlingViewSelected(allViews.get(i));
								}
							} else {
								onHandlingViewSelected(null);
							}
						}
					}

					// The edit panel is refreshed only while a single or multiple choice is
					// active.
					if (controlButtonView.getMultiChoice()
							|| controlButtonView.getSingleChoice()) {
						refreshEditPanel();
					}

				}

			}
		}, 300);
	}

	//水平翻转
	public void mirrorSticker() {
		if (selectedView instanceof StickerView) {

			// When the embedded image is being moved, its bitmap is flipped horizontally instead
			// of the sticker. The embed matrix is read before resizeToBitmap and set again after
			// it, so the embed keeps its placement.
			if (((StickerView) selectedView).isMovingEmbed()) {
				Bitmap bitmap = ((StickerView) selectedView).getEmbedBitmap();
				Matrix embetOldMatrix = ((StickerView) selectedView).getEmbedMatrix();
				Matrix matrix = new Matrix();
				matrix.setScale(-1, 1, 0, 0);
				Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				((StickerView) selectedView).resizeToBitmap(destBitmap);
				((StickerView) selectedView).setEmbedMatrix(embetOldMatrix);
			} else {
				if (((StickerView) selectedView).getIsMirror()) {
					((StickerView) selectedView).setIsMirror(false);
				} else {
					((StickerView) selectedView).setIsMirror(true);
				}

				// The sticker is flipped along its own axis: rotate back by the angle of its top
				// edge, mirror through the rotation midpoint, then rotate forward again. At 30
				// degrees, for example, the edge turns to 0, then flips to 180, then ends at 210.
				float centerX = ((StickerView) selectedView).getRotationMidPointX();
				float centerY = ((StickerView) selectedView).getRotationMidPointY();
				float[] points = ((StickerView) selectedView).getPoints();
				// points[0..1] and points[2..3] are the two ends of the top edge. atan2 returns
				// radians.
				double tan = Math.atan2(points[3] - points[1], points[2] - points[0]);
				((StickerView) selectedView).getStickerMatrix().postRotate(-(float) Math.toDegrees(tan), centerX, centerY);
				((StickerView) selectedView).getStickerMatrix().postScale(-1f, 1f, centerX, centerY);
				((StickerView) selectedView).getStickerMatrix().postRotate((float) Math.toDegrees(tan), centerX, centerY);

				((StickerView) selectedView).invalidate();

			}
		}
	}

	@Override
	public void onStickerSelected(StickerView stickerView) {

		if (bottomLayout3.getVisibility() == View.VISIBLE) {
			bottomLayout3.setVisibility(View.GONE);
		}

		// Sets the static cancel flag whenever a sticker is selected.
		ImageUtil.isCancelled = true;
		// When the text panel is showing with layerDownLabel visible, selection goes through the
		// panel's own click handling. Otherwise the view is aligned.
		if (currentFragment == textFragment && layerDownLabel.getVisibility() == View.VISIBLE) {
			TextEditFragment textEditFragment = textFragment;
			if (textEditFragment != null) {
				textEditFragment.triggerPanelClick();
			}
		} else {
			onAlign();
		}
	}

	//拷贝文字贴纸
	public StickerTextView copyStickerText(StickerTextView stickerTextView) {
		// A new view built from the source's values. Edit flags start cleared, and the
		// first-create flag is carried over from the source.
		final StickerTextView newStickerTextView = new StickerTextView(PuzzleActivity.this, true);

		newStickerTextView.setBackwardCreated(true);
		newStickerTextView.setPoints(stickerTextView.getCopyPoints());
		newStickerTextView.setFontColor(stickerTextView.getFontColor());
		newStickerTextView.setStartGradientColor(stickerTextView.getStartGradientColor());
		newStickerTextView.setEndGradientColor(stickerTextView.getEndGradientColor());
		newStickerTextView.setFontPath(stickerTextView.getFontPath());
		newStickerTextView.setFontSize(stickerTextView.getFontSize());
		newStickerTextView.setBold(stickerTextView.getIsBold());
		newStickerTextView.setUnderLine(stickerTextView.getIsUnderLine());
		newStickerTextView.setDeleteLine(stickerTextView.getIsDeleteLine());
		newStickerTextView.setSpacingAdd(stickerTextView.getSpacingAdd());
		newStickerTextView.setSkewX(stickerTextView.getSkewX());
		newStickerTextView.setSpacingAdd(stickerTextView.getSpacingAdd());
		newStickerTextView.setspacingMult(stickerTextView.getspacingMult());
		newStickerTextView.setLetterSpacing(stickerTextView.getLetterSpacing());
		newStickerTextView.setShadowRadius(stickerTextView.getShadowRadius());
		newStickerTextView.setShadowX(stickerTextView.getShadowX());
		newStickerTextView.setShadowY(stickerTextView.getShadowY());
		newStickerTextView.setShadowColor(stickerTextView.getShadowColor());
		newStickerTextView.setStrokeSize(stickerTextView.getStrokeSize());
		newStickerTextView.setStrokeColor(stickerTextView.getStrokeColor());
		newStickerTextView.setBlurSize(stickerTextView.getBlurSize());
		newStickerTextView.setBlurColor(stickerTextView.getBlurColor());
		newStickerTextView.setBendingValue(stickerTextView.getBendingValue());
		newStickerTextView.setBendingOffsetXValue(stickerTextView.getBendingOffsetXValue());
		newStickerTextView.setBendingOffsetYValue(stickerTextView.getBendingOffsetYValue());
		newStickerTextView.setBubbleShowLeft(stickerTextView.getBubbleShowLeft());
		newStickerTextView.setBubbleShowTop(stickerTextView.getBubbleShowTop());
		newStickerTextView.setBubbleShowWidth(stickerTextView.getBubbleShowWidth());
		newStickerTextView.setBubbleId(stickerTextView.getBubbleId());
		newStickerTextView.setStrokeStylePosition(stickerTextView.getStrokeStylePosition());
		newStickerTextView.setArtStylePosition(stickerTextView.getArtStylePosition());
		newStickerTextView.setBubbleStylePosition(stickerTextView.getBubbleStylePosition());

		newStickerTextView.setTextBackgroundColor(stickerTextView.getTextBackgroundColor());
		newStickerTextView.setTextBackgroundAlpha(stickerTextView.getTextBackgroundAlpha());
		newStickerTextView.setTextBgCornerRadius(stickerTextView.getTextBgCornerRadius());
		newStickerTextView.setRotation(stickerTextView.getRotation());
		newStickerTextView.setCapital(stickerTextView.isCapital());

		newStickerTextView.setOffsetX(stickerTextView.getOffsetX());
		newStickerTextView.setOffsetY(stickerTextView.getOffsetY());
		newStickerTextView.setIsEdit(false);
		newStickerTextView.setEdited(false);

		newStickerTextView.setAlign(stickerTextView.getAlign());

		newStickerTextView.setText(stickerTextView.getText());
		newStickerTextView.setRecoverMode(stickerTextView.getIsRecoverMode());
		// The matrix is set after text, points and style, so it applies to the filled-in sticker.
		newStickerTextView.setMatrix(stickerTextView.getMarkMatrix());
		newStickerTextView.setFirstCreate(stickerTextView.getFirstCreate());
		newStickerTextView.setTag(stickerTextView.getTag());
		newStickerTextView.invalidate();
		stickerTextViews.add(newStickerTextView);
		newStickerTextView.setOnStickerTextActionListener(this);
		return newStickerTextView;
	}

	@Override
	public void onLayerUpClicked() {

		// In multiple choice every chosen view moves right by its own rightDistance. In single
		// choice the selected group moves instead. Each frame rect is refreshed after all views
		// have moved.
		if (controlButtonView.getMultiChoice()) {
			for (View view : controlButtonView.getChosenViewSet()) {
				if (view instanceof StickerView) {
					StickerView stickerView = (StickerView) view;
					float right = rightDistance(stickerView.getPoints());
					// A sticker's points are updated after its matrix moves, so its hit area
					// follows the drawing.
					stickerView.getStickerMatrix().postTranslate(right, 0);
					stickerView.getSticker().updatePoints(stickerView.getPoints());
				} else if (view instanceof StickerTextView) {
					StickerTextView stickerView = (StickerTextView) view;
					float right = rightDistance(stickerView.getPoints());
					stickerView.getMarkMatrix().postTranslate(right, 0);
					stickerView.updateBounds();
				} else if (view instanceof VideoTextureView) {
					VideoTextureView stickerView = (VideoTextureView) view;
					float right = rightDistance(stickerView.getCornerPoints());
					// Video views move by whole pixels; the fraction of the distance is dropped.
					stickerView.translateBy((int) right, 0);
				}

				view.invalidate();
			}
			controlButtonView.refreshMultipleRect();
		} else if (controlButtonView.getSingleChoice()) {
			for (View view : controlButtonView.getGroupChosenViewSet()) {
				if (view instanceof StickerView) {
					StickerView stickerView = (StickerView) view;
					float right = rightDistance(stickerView.getPoints());
					stickerView.getStickerMatrix().postTranslate(right, 0);
					stickerView.getSticker().updatePoints(stickerView.getPoints());
				} else if (view instanceof StickerTextView) {
					StickerTextView stickerView = (StickerTextView) view;
					float right = rightDistance(stickerView.getPoints());
					stickerView.getMarkMatrix().postTranslate(right, 0);
					stickerView.updateBounds();
				} else if (view instanceof VideoTextureView) {
					VideoTextureView stickerView = (VideoTextureView) view;
					float right = rightDistance(stickerView.getCornerPoints());
					stickerView.translateBy((int) right, 0);
				}

				view.invalidate();
			}
			controlButtonView.refreshGroupRect();
		}
		// With no choice active, nothing moves and the control view is only redrawn.
		controlButtonView.invalidate();
	}
}
