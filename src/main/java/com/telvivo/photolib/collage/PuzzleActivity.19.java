package com.telvivo.photolib.collage;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//拼图与编辑界面
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener,
        PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener,
        CollageMenuFragment.MenuListener, StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewController.PhotoListener,
        ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener,
        ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
	
	private boolean hasPendingAlignment;
	private ControlButtonView controlButtonView;
	private LinearLayout bottomLayout2;
	private FrameLayout.LayoutParams layoutParams;
	private RadioButton radioButton;
	private RecyclerView recyclerView;
	public TextTemplateFragment backgroundFragment;
	private boolean addStickerText = false;
	/**
	 * Despite its name, this handler spaces the selected views evenly in the vertical direction.
	 * The topmost and bottommost views stay fixed and only the views between them move. It handles
	 * 3 to 9 sorted views. With fewer than three selected it only shows a toast. With more than
	 * nine, nothing moves but the selection rectangle is still refreshed.
	 */
	@Override
	public void onCopyClicked() {
		// Stays 0 when neither multi choice nor single choice is active, which falls through to
		// the toast at the end.
		int size = 0;
		ArrayList<View> views = null;
		// Multi choice is tested first, so if both flags are set the chosen view set is used
		// rather than the group set.
		if (controlButtonView.getMultiChoice()) {
			size = controlButtonView.getChosenViewSet().size();
			views = controlButtonView.getChosenViewSet();
		} else if (controlButtonView.getSingleChoice()) {
			size = controlButtonView.getGroupChosenViewSet().size();
			views = controlButtonView.getGroupChosenViewSet();
		}
		// This threshold counts every selected view, including ones that are not StickerView,
		// StickerTextView or VideoTextureView. Those are skipped in the loop below, so new_views
		// can end up smaller than size and then match none of the size branches.
		if (size > 2) {        //选中3个贴纸及以上
			ArrayList<View> new_views = new ArrayList<>();
			// Each view's top y (p[1]) serves as both a sort key and a map key. The map turns the
			// sorted tops back into views.
			ArrayList<Float> list = new ArrayList<>();
			HashMap<Float, View> map = new HashMap<>();
			for (View v : views) {
				if (v instanceof StickerView) {
					float[] p = ((StickerView) v).getPoints();
					list.add(p[1]);
					// Tops are expected to differ. With two equal tops the map keeps only the
					// later view, which then fills both sorted slots.
					map.put(p[1], v);
				} else if (v instanceof StickerTextView) {
					float[] p = ((StickerTextView) v).getPoints();
					list.add(p[1]);
					map.put(p[1], v);
				} else if (v instanceof VideoTextureView) {
					// Video views give their corners through getCornerPoints and are read with the
					// same indices as sticker points.
					float[] p = ((VideoTextureView) v).getCornerPoints();
					list.add(p[1]);
					map.put(p[1], v);
				}
			}
			// Ascending order puts the view highest on screen first. new_views.get(0) and the last
			// entry are the anchors and are never translated.
			Collections.sort(list);
			for (int i = 0; i < list.size(); i++) {
				new_views.add(map.get(list.get(i)));
			}
			// With three views, the middle one is centred in the gap between the first view's
			// bottom (y1) and the last view's top (y3), which leaves two equal gaps. Example: y1 =
			// 100 and y3 = 300 give span = 100. A middle view from 150 to 190 has centre 170, so
			// it moves by 100 + 100 - 170 = 30 and ends at 180 to 220, leaving 80 above and 80
			// below.
			if (new_views.size() == 3) {
				float y2 = 0;
				float y3 = 0;
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					// Throughout this method, p[5] is used as a view's bottom edge and p[1] as its
					// top edge, so p[5] - p[1] is taken as its height.
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					y3 = p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					y3 = p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					y3 = p[1];
				}

				// This is half the distance between the anchors. y1 + span is the midpoint that
				// the middle view's centre is moved to.
				float span = (y3 - y1) / 2;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					y2 = p[1] + (p[5] - p[1]) / 2;
					// This offset brings the centre y2 onto the midpoint. It is negative when the
					// view sits below it and 0 when it is already centred.
					float py3 = y1 + span - y2;
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py3);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					y2 = p[1] + (p[5] - p[1]) / 2;
					float py3 = y1 + span - y2;

					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py3);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					y2 = p[1] + (p[5] - p[1]) / 2;

					// translateBy takes an int, so the cast drops the fraction toward zero: 30.7
					// moves 30 and -3.6 moves -3. A video view can therefore land up to one pixel
					// from the exact spot that stickers reach.
					float py3 = y1 + span - y2;
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py3);
				}
				// Only the moved view is redrawn, because the two anchors keep their place.
				new_views.get(1).invalidate();
			}else if(new_views.size() == 4){
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				// All heights are read before any view moves. A vertical translation leaves a
				// height unchanged, so these values stay valid while earlier views are being
				// moved.
				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float y3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					y3 = p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					y3 = p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					y3 = p[1];
				}
				// If the inner views are taller than the space between the anchors, spanEnd is
				// negative and the views end up with equal overlaps instead of gaps. Example: y1 =
				// 100, y3 = 130 and h1 = h2 = 20 give spanEnd = -10 and span ≈ -3.33.
				float spanEnd = y3 - y1 - h1 - h2;
				float span = spanEnd / 3;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					// The target top of inner view k is y1 + k * span plus the heights of inner
					// views 1 to k-1. py is that target minus the current top, so a view already
					// in place moves by 0. Stickers move through their matrix and then
					// updatePoints, text views through the mark matrix and then updateBounds, and
					// video views through translateBy.
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					// For view 2 the target top lies past the first gap, view 1's height and a
					// second gap, which gives y1 + 2 * span + h1.
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				// Only the two inner views are invalidated, because the anchors do not move.
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
			}else if(new_views.size()==5) {
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float h3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					h3 = p[5] - p[1];
				}

				float y4 = 0;
				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					y4 = p[1];
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					y4 = p[1];
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					y4 = p[1];
				}
				// In this branch y4 is the last anchor's top. Only the heights of the three inner
				// views are subtracted; the anchors' own heights play no part.
				float spanEnd = y4 - y1 - h1 - h2 - h3;
				float span = spanEnd / 4;

				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {

					float[] p = ((StickerView) new_views.get(2)).getPoints();
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					// View 3 sits past three gaps and the heights of views 1 and 2.
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerView) new_views.get(3)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(3)).getSticker().updatePoints(((StickerView) new_views.get(3)).getPoints());
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerTextView) new_views.get(3)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(3)).updateBounds();
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((VideoTextureView) new_views.get(3)).translateBy(0, (int) py);
				}
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
				new_views.get(3).invalidate();
			}else if(new_views.size()==6) {
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float h3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					h3 = p[5] - p[1];
				}
				float h4 = 0;
				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					h4 = p[5] - p[1];
				}

				float y5 = 0;
				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					y5 = p[1];
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					y5 = p[1];
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					y5 = p[1];
				}
				float spanEnd = y5 - y1 - h1 - h2 - h3 - h4;
				// Example: y1 = 0, four inner views 10 high each, and y5 = 140 give spanEnd = 100
				// and span = 20. The tops land at 20, 50, 80 and 110, and the last inner view ends
				// 20 above y5.
				float span = spanEnd / 5;

				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {

					float[] p = ((StickerView) new_views.get(2)).getPoints();
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerView) new_views.get(3)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(3)).getSticker().updatePoints(((StickerView) new_views.get(3)).getPoints());
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerTextView) new_views.get(3)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(3)).updateBounds();
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((VideoTextureView) new_views.get(3)).translateBy(0, (int) py);
				}

				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					// View 4 sits past four gaps and the heights of views 1 to 3.
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerView) new_views.get(4)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(4)).getSticker().updatePoints(((StickerView) new_views.get(4)).getPoints());
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerTextView) new_views.get(4)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(4)).updateBounds();
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((VideoTextureView) new_views.get(4)).translateBy(0, (int) py);
				}
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
				new_views.get(3).invalidate();
				new_views.get(4).invalidate();
			}else if(new_views.size()==7) {
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float h3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					h3 = p[5] - p[1];
				}
				float h4 = 0;
				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					h4 = p[5] - p[1];
				}
				float h5 = 0;
				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					h5 = p[5] - p[1];
				}

				float y6 = 0;
				if (new_views.get(6) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(6)).getPoints();
					y6 = p[1];
				} else if (new_views.get(6) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(6)).getPoints();
					y6 = p[1];
				} else if (new_views.get(6) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(6)).getCornerPoints();
					y6 = p[1];
				}
				float spanEnd = y6 - y1 - h1 - h2 - h3 - h4 - h5;
				// Example: y1 = 0, five inner views 10 high each, and y6 = 170 give spanEnd = 120
				// and span = 20. The tops land at 20, 50, 80, 110 and 140, each 30 apart.
				float span = spanEnd / 6;

				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {

					float[] p = ((StickerView) new_views.get(2)).getPoints();
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerView) new_views.get(3)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(3)).getSticker().updatePoints(((StickerView) new_views.get(3)).getPoints());
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerTextView) new_views.get(3)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(3)).updateBounds();
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((VideoTextureView) new_views.get(3)).translateBy(0, (int) py);
				}

				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerView) new_views.get(4)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(4)).getSticker().updatePoints(((StickerView) new_views.get(4)).getPoints());
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerTextView) new_views.get(4)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(4)).updateBounds();
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((VideoTextureView) new_views.get(4)).translateBy(0, (int) py);
				}

				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					// View 5 sits past five gaps and the heights of views 1 to 4.
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerView) new_views.get(5)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(5)).getSticker().updatePoints(((StickerView) new_views.get(5)).getPoints());
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerTextView) new_views.get(5)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(5)).updateBounds();
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((VideoTextureView) new_views.get(5)).translateBy(0, (int) py);
				}
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
				new_views.get(3).invalidate();
				new_views.get(4).invalidate();
				new_views.get(5).invalidate();
			}else if(new_views.size()==8){
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float h3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					h3 = p[5] - p[1];
				}
				float h4 = 0;
				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					h4 = p[5] - p[1];
				}
				float h5 = 0;
				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					h5 = p[5] - p[1];
				}
				float h6 = 0;
				if (new_views.get(6) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(6)).getPoints();
					h6 = p[5] - p[1];
				} else if (new_views.get(6) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(6)).getPoints();
					h6 = p[5] - p[1];
				} else if (new_views.get(6) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(6)).getCornerPoints();
					h6 = p[5] - p[1];
				}


				float y7 = 0;
				if (new_views.get(7) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(7)).getPoints();
					y7 = p[1];
				} else if (new_views.get(7) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(7)).getPoints();
					y7 = p[1];
				} else if (new_views.get(7) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(7)).getCornerPoints();
					y7 = p[1];
				}
				float spanEnd = y7 - y1 - h1 - h2 - h3 - h4 - h5 -h6;
				// Example: y1 = 0, six inner views 10 high each, and y7 = 200 give spanEnd = 140
				// and span = 20. The last inner view starts at 6 * 20 + 50 = 170 and ends at 180,
				// 20 above y7.
				float span = spanEnd / 7;

				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {

					float[] p = ((StickerView) new_views.get(2)).getPoints();
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerView) new_views.get(3)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(3)).getSticker().updatePoints(((StickerView) new_views.get(3)).getPoints());
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerTextView) new_views.get(3)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(3)).updateBounds();
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((VideoTextureView) new_views.get(3)).translateBy(0, (int) py);
				}

				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerView) new_views.get(4)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(4)).getSticker().updatePoints(((StickerView) new_views.get(4)).getPoints());
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerTextView) new_views.get(4)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(4)).updateBounds();
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((VideoTextureView) new_views.get(4)).translateBy(0, (int) py);
				}

				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerView) new_views.get(5)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(5)).getSticker().updatePoints(((StickerView) new_views.get(5)).getPoints());
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerTextView) new_views.get(5)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(5)).updateBounds();
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((VideoTextureView) new_views.get(5)).translateBy(0, (int) py);
				}

				if (new_views.get(6) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(6)).getPoints();
					// View 6 sits past six gaps and the heights of views 1 to 5.
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((StickerView) new_views.get(6)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(6)).getSticker().updatePoints(((StickerView) new_views.get(6)).getPoints());
				} else if (new_views.get(6) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(6)).getPoints();
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((StickerTextView) new_views.get(6)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(6)).updateBounds();
				} else if (new_views.get(6) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(6)).getCornerPoints();
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((VideoTextureView) new_views.get(6)).translateBy(0, (int) py);
				}
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
				new_views.get(3).invalidate();
				new_views.get(4).invalidate();
				new_views.get(5).invalidate();
				new_views.get(6).invalidate();
			}else if(new_views.size()==9){
				float y1 = 0;
				if (new_views.get(0) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(0)).getPoints();
					y1 = p[5];
				} else if (new_views.get(0) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(0)).getCornerPoints();
					y1 = p[5];
				}

				float h1 = 0;
				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					h1 = p[5] - p[1];
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					h1 = p[5] - p[1];
				}

				float h2 = 0;
				if (new_views.get(2) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					h2 = p[5] - p[1];
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					h2 = p[5] - p[1];
				}

				float h3 = 0;
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					h3 = p[5] - p[1];
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					h3 = p[5] - p[1];
				}
				float h4 = 0;
				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					h4 = p[5] - p[1];
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					h4 = p[5] - p[1];
				}
				float h5 = 0;
				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					h5 = p[5] - p[1];
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					h5 = p[5] - p[1];
				}
				float h6 = 0;
				if (new_views.get(6) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(6)).getPoints();
					h6 = p[5] - p[1];
				} else if (new_views.get(6) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(6)).getPoints();
					h6 = p[5] - p[1];
				} else if (new_views.get(6) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(6)).getCornerPoints();
					h6 = p[5] - p[1];
				}
				float h7 = 0;
				if (new_views.get(7) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(7)).getPoints();
					h7 = p[5] - p[1];
				} else if (new_views.get(7) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(7)).getPoints();
					h7 = p[5] - p[1];
				} else if (new_views.get(7) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(7)).getCornerPoints();
					h7 = p[5] - p[1];
				}
				float y8 = 0;
				if (new_views.get(8) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(8)).getPoints();
					y8 = p[1];
				} else if (new_views.get(8) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(8)).getPoints();
					y8 = p[1];
				} else if (new_views.get(8) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(8)).getCornerPoints();
					y8 = p[1];
				}
				float spanEnd = y8 - y1 - h1 - h2 - h3 - h4 - h5 -h6 - h7;
				// Example: y1 = 0, seven inner views 10 high each, and y8 = 160 give spanEnd = 90
				// and span = 11.25. Video views among them are moved by whole pixels, so their
				// gaps can differ by up to one pixel.
				float span = spanEnd / 8;

				if (new_views.get(1) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerView) new_views.get(1)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(1)).getSticker().updatePoints(((StickerView) new_views.get(1)).getPoints());
				} else if (new_views.get(1) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(1)).getPoints();
					float py =  y1 + span - p[1];
					((StickerTextView) new_views.get(1)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(1)).updateBounds();
				} else if (new_views.get(1) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(1)).getCornerPoints();
					float py =  y1 + span - p[1];
					((VideoTextureView) new_views.get(1)).translateBy(0, (int) py);
				}
				if (new_views.get(2) instanceof StickerView) {

					float[] p = ((StickerView) new_views.get(2)).getPoints();
					float py = 2*span + y1 +h1 - p[1];
					((StickerView) new_views.get(2)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(2)).getSticker().updatePoints(((StickerView) new_views.get(2)).getPoints());
				} else if (new_views.get(2) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(2)).getPoints();
					float py = 2*span + y1 + h1 - p[1];
					((StickerTextView) new_views.get(2)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(2)).updateBounds();
				} else if (new_views.get(2) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(2)).getCornerPoints();
					float py = 2*span + y1 + h1 - p[1];
					((VideoTextureView) new_views.get(2)).translateBy(0, (int) py);
				}
				if (new_views.get(3) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerView) new_views.get(3)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(3)).getSticker().updatePoints(((StickerView) new_views.get(3)).getPoints());
				} else if (new_views.get(3) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(3)).getPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((StickerTextView) new_views.get(3)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(3)).updateBounds();
				} else if (new_views.get(3) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(3)).getCornerPoints();
					float py = y1 + 3 * span + h1 + h2 - p[1];
					((VideoTextureView) new_views.get(3)).translateBy(0, (int) py);
				}

				if (new_views.get(4) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerView) new_views.get(4)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(4)).getSticker().updatePoints(((StickerView) new_views.get(4)).getPoints());
				} else if (new_views.get(4) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(4)).getPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((StickerTextView) new_views.get(4)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(4)).updateBounds();
				} else if (new_views.get(4) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(4)).getCornerPoints();
					float py = y1 + 4 * span + h1 + h2 + h3 - p[1];
					((VideoTextureView) new_views.get(4)).translateBy(0, (int) py);
				}

				if (new_views.get(5) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(5)).getPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerView) new_views.get(5)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(5)).getSticker().updatePoints(((StickerView) new_views.get(5)).getPoints());
				} else if (new_views.get(5) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(5)).getPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((StickerTextView) new_views.get(5)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(5)).updateBounds();
				} else if (new_views.get(5) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(5)).getCornerPoints();
					float py = y1 + 5 * span + h1 + h2 + h3 + h4 - p[1];
					((VideoTextureView) new_views.get(5)).translateBy(0, (int) py);
				}

				if (new_views.get(6) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(6)).getPoints();
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((StickerView) new_views.get(6)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(6)).getSticker().updatePoints(((StickerView) new_views.get(6)).getPoints());
				} else if (new_views.get(6) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(6)).getPoints();
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((StickerTextView) new_views.get(6)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(6)).updateBounds();
				} else if (new_views.get(6) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(6)).getCornerPoints();
					float py = y1 + 6 * span + h1 + h2 + h3 + h4 + h5 - p[1];
					((VideoTextureView) new_views.get(6)).translateBy(0, (int) py);
				}

				if (new_views.get(7) instanceof StickerView) {
					float[] p = ((StickerView) new_views.get(7)).getPoints();
					// View 7 sits past seven gaps and the heights of views 1 to 6.
					float py = y1 + 7 * span + h1 + h2 + h3 + h4 + h5 + h6 - p[1];
					((StickerView) new_views.get(7)).getStickerMatrix().postTranslate(0, py);
					((StickerView) new_views.get(7)).getSticker().updatePoints(((StickerView) new_views.get(7)).getPoints());
				} else if (new_views.get(7) instanceof StickerTextView) {
					float[] p = ((StickerTextView) new_views.get(7)).getPoints();
					float py = y1 + 7 * span + h1 + h2 + h3 + h4 + h5 + h6 - p[1];
					((StickerTextView) new_views.get(7)).getMarkMatrix().postTranslate(0, py);
					((StickerTextView) new_views.get(7)).updateBounds();
				} else if (new_views.get(7) instanceof VideoTextureView) {
					float[] p = ((VideoTextureView) new_views.get(7)).getCornerPoints();
					float py = y1 + 7 * span + h1 + h2 + h3 + h4 + h5 + h6 - p[1];
					((VideoTextureView) new_views.get(7)).translateBy(0, (int) py);
				}
				new_views.get(1).invalidate();
				new_views.get(2).invalidate();
				new_views.get(3).invalidate();
				new_views.get(4).invalidate();
				new_views.get(5).invalidate();
				new_views.get(6).invalidate();
				new_views.get(7).invalidate();
			}
			// The selection rectangle is rebuilt for the same mode that supplied the views,
			// because those views have just moved. This also runs when no size branch matched.
			if (controlButtonView.getMultiChoice()) {
				controlButtonView.refreshMultipleRect();
			} else if (controlButtonView.getSingleChoice()) {
				controlButtonView.refreshGroupRect();
			}
			// Redraws the control overlay, so the refreshed rectangle shows around the moved
			// views.
			controlButtonView.invalidate();
		}else{
			// Reached when fewer than three views are selected, including when neither choice mode
			// is active and size stayed 0.
			ToastUtils2.makeText(this,"You need to select three or more",1).show();
		}
	}
}
