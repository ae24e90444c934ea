package com.telvivo.photolib.collage;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerAlphaFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.OutPutBarFragment;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This activity is the single callback target for its editor fragments, sticker and text sticker
 * listeners, the video view, the photo view controller and the item swipe callback. The interfaces
 * listed here are all served by this one screen.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener,
        EditMenuFragment.Listener,
        ImageToolsFragment.ImageToolsListener,
        BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener, CollageEditFragment.EditListener,
        CollageMenuFragment.MenuListener,
        PhotoPickFragment.PhotoPickListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener, PhotoViewController.PhotoViewListener,
        ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener,
        OutPutBarFragment.ObjectAnimatorListener,
        ItemSwipeCallback.ItemClearListener {

    private RecyclerView recyclerView;

    private boolean hasPendingAlignment;

    private FrameLayout.LayoutParams layoutParams;

    private LinearLayout bottomLayout2;

    private ControlButtonView controlButtonView;

    private boolean addStickerText = false;

    private RadioButton radioButton;
    public StickerAlphaFragment pageController;

    /**
     * Spreads the chosen stickers, text stickers and video views evenly along x. The two views at
     * the ends, ordered by right edge, stay fixed. Each inner view is shifted horizontally only,
     * so the gaps between neighbours come out equal. Three to nine views of these types are
     * handled; other counts move nothing.
     */
    @Override
    public void onEditClicked() {

        List<View> alignList = null;
        int size = 0;
        // Multi choice is checked before single choice, so when both are on the multi-choice set
        // wins. The refresh at the end uses the same order, so the rect that is refreshed belongs
        // to the set that was aligned.
        if (controlButtonView.getMultiChoice()) {
            size = controlButtonView.getChosenViewSet().size();
            alignList = controlButtonView.getChosenViewSet();
        } else if (controlButtonView.getSingleChoice()) {
            size = controlButtonView.getGroupChosenViewSet().size();
            alignList = controlButtonView.getGroupChosenViewSet();
        }
        // Fewer than three views leave no inner view to space. When neither choice mode is active,
        // size stays 0 and the toast is shown.
        if (size > 2) {
            // Orders the chosen views by their right edge, then spaces the inner ones evenly
            // between the first and the last view.
            List<View> viewList = new ArrayList<>();
            List<Float> rightList = new ArrayList<>();
            HashMap<Float, View> rightViewMap = new HashMap<>();

            // Only the three view types below contribute. Any other view in the chosen set is
            // dropped, so viewList can hold fewer views than size. The branches below switch on
            // viewList.size(), not on size.
            for (View view : alignList) {
                if (view instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) view).getPoints();
                    // Throughout this method, index 2 of the corner array is read as a view's
                    // right x and index 0 as its left x. The right x is both the sort key and the
                    // map key.
                    rightList.add(cornerPoints[2]);
                    rightViewMap.put(cornerPoints[2], view);

                } else if (view instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) view).getPoints();
                    rightList.add(cornerPoints[2]);
                    rightViewMap.put(cornerPoints[2], view);

                } else if (view instanceof VideoTextureView) {
                    // Video views expose their corners through getCornerPoints. Indices 0 and 2
                    // are read the same way as for the sticker types.
                    float[] cornerPoints = ((VideoTextureView) view).getCornerPoints();
                    rightList.add(cornerPoints[2]);
                    rightViewMap.put(cornerPoints[2], view);

                }
            }

            // Views are ordered by right edge only. A wide view that starts further left can still
            // sort after a narrow one. After sorting, the first view's right edge and the last
            // view's left edge become fixed bounds; only the views between them move.
            Collections.sort(rightList);
            for (int i = 0; i < rightList.size(); i++) {
                // Each sorted right edge is mapped back to its view, so viewList runs left to
                // right by right edge.
                viewList.add(rightViewMap.get(rightList.get(i)));
            }

            // Centring the one inner view in the gap is the three-view case of the equal-gap rule
            // used for larger counts.
            if (viewList.size() == 3) {
                float leftPoint = 0f;
                float rightPoint = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();

                    // The middle view is centred in the gap between the outer views: dx is the
                    // gap's midpoint minus the view's own centre. Example: first view's right edge
                    // at 100, last view's left edge at 300, middle view spanning 120 to 180. The
                    // midpoint is 200 and the centre is 150, so dx is 50. The view then spans 170
                    // to 230, leaving 70 on each side.
                    float dx = leftPoint + (rightPoint - leftPoint) / 2 - (cornerPoints[0] + (cornerPoints[2] - cornerPoints[0]) / 2);
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();

                    float dx = leftPoint + (rightPoint - leftPoint) / 2 - (cornerPoints[0] + (cornerPoints[2] - cornerPoints[0]) / 2);
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + (rightPoint - leftPoint) / 2 - (cornerPoints[0] + (cornerPoints[2] - cornerPoints[0]) / 2);
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }
                // Only the inner view moved, so only it is redrawn; the two outer views keep their
                // place.
                viewList.get(1).invalidate();

            } else if (viewList.size() == 4) {
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float rightWidth = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }


                // Inner widths are measured before any view is moved. Every move is along x only
                // (dy is 0), so these widths still hold while the views are being placed.
                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();

                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();

                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    rightWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    rightWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    rightWidth = cornerPoints[2] - cornerPoints[0];
                }


                // Free space is the span from the first view's right edge to the last view's left
                // edge, minus the widths of the two inner views. It is split into three equal
                // gaps. Example: leftPoint 100, rightPoint 400, inner widths 50 and 70 give total
                // 180 and eachSpace 60.
                float total = rightPoint - leftPoint - leftWidth - rightWidth;
                // If the inner widths exceed the span, total and eachSpace go negative, and
                // neighbours overlap by equal amounts instead of being left alone. Example: a span
                // of 100 with inner widths 80 and 60 gives total -40 and eachSpace about -13.3.
                float eachSpace = total / 3f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();

                    // With the numbers above, this view's left edge lands at 100 + 60 = 160, so it
                    // spans 160 to 210.
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();

                    // Text stickers use the same target as stickers; only the matrix getter and
                    // the refresh call differ.
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }

                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    // The second inner view starts after two gaps plus the first inner view's
                    // width: 100 + 120 + 50 = 270. It spans 270 to 340, which leaves the same 60
                    // before 400.
                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }


                // The first and last views never move in this branch, so only the inner ones are
                // invalidated.
                viewList.get(1).invalidate();
                viewList.get(2).invalidate();

            } else if (viewList.size() == 5) {
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float middle1Width = 0f;
                float middle2Width = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }


                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                }


                float total = rightPoint - leftPoint - leftWidth - middle1Width - middle2Width;
                // Five views have three inner widths and four gaps. Example: leftPoint 0,
                // rightPoint 400, inner widths 40, 60 and 80 give total 220 and eachSpace 55. The
                // left edges become 55, 150 and 265, ending at 95, 210 and 345, with the last gap
                // again 55.
                float eachSpace = total / 4f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }

                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    // The left edge is two gaps past leftPoint plus the first inner view's width;
                    // with the numbers above, 0 + 110 + 40 = 150.
                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }

                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    // The third inner view adds both preceding inner widths: 0 + 165 + 40 + 60 =
                    // 265 in the example above.
                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((StickerView) viewList.get(3)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(3)).getSticker().updatePoints(((StickerView) viewList.get(3)).getPoints());
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(3)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(3)).refreshPoints();
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(3)).translateBy((int) dx, 0);
                }


                viewList.get(1).invalidate();
                viewList.get(2).invalidate();
                viewList.get(3).invalidate();

            } else if (viewList.size() == 6) {
                // Six views give four inner widths and five gaps. Each later view adds one more
                // gap and the width of the inner view just before it.
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float middle1Width = 0f;
                float middle2Width = 0f;
                float middle3Width = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }


                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                }


                float total = rightPoint - leftPoint - leftWidth - middle1Width - middle2Width - middle3Width;
                // The divisor is the view count minus one, because six views leave five gaps
                // between neighbours.
                float eachSpace = total / 5f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }

                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];

                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }

                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((StickerView) viewList.get(3)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(3)).getSticker().updatePoints(((StickerView) viewList.get(3)).getPoints());
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(3)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(3)).refreshPoints();
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(3)).translateBy((int) dx, 0);
                }

                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();

                    // The fourth inner view's left edge skips four gaps and the three inner views
                    // before it. The last view's own width is never needed, because only its left
                    // edge bounds the row.
                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerView) viewList.get(4)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(4)).getSticker().updatePoints(((StickerView) viewList.get(4)).getPoints());
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerTextView) viewList.get(4)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(4)).refreshPoints();
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(4)).translateBy((int) dx, 0);
                }


                viewList.get(1).invalidate();
                viewList.get(2).invalidate();
                viewList.get(3).invalidate();
                viewList.get(4).invalidate();

            } else if (viewList.size() == 7) {
                // Seven views give five inner widths and six gaps. The pattern is the same as in
                // the smaller branches.
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float middle1Width = 0f;
                float middle2Width = 0f;
                float middle3Width = 0f;
                float middle4Width = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(6) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(6)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(6) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(6)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(6) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(6)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }


                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                }


                float total = rightPoint - leftPoint - leftWidth - middle1Width - middle2Width - middle3Width - middle4Width;
                // Six gaps for seven views. Example: a free total of 300 gives eachSpace 50.
                float eachSpace = total / 6f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];

                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((StickerView) viewList.get(3)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(3)).getSticker().updatePoints(((StickerView) viewList.get(3)).getPoints());
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(3)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(3)).refreshPoints();
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(3)).translateBy((int) dx, 0);
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerView) viewList.get(4)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(4)).getSticker().updatePoints(((StickerView) viewList.get(4)).getPoints());
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerTextView) viewList.get(4)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(4)).refreshPoints();
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(4)).translateBy((int) dx, 0);
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();

                    // The fifth inner view skips five gaps and the four inner widths before it.
                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerView) viewList.get(5)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(5)).getSticker().updatePoints(((StickerView) viewList.get(5)).getPoints());
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(5)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(5)).refreshPoints();
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(5)).translateBy((int) dx, 0);
                }


                viewList.get(1).invalidate();
                viewList.get(2).invalidate();
                viewList.get(3).invalidate();
                viewList.get(4).invalidate();
                viewList.get(5).invalidate();

            } else if (viewList.size() == 8) {
                // Eight views give six inner widths and seven gaps.
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float middle1Width = 0f;
                float middle2Width = 0f;
                float middle3Width = 0f;
                float middle4Width = 0f;
                float middle5Width = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(7) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(7)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(7) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(7)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(7) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(7)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(6) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(6)).getPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(6) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(6)).getPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(6) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(6)).getCornerPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                }


                float total = rightPoint - leftPoint - leftWidth - middle1Width - middle2Width - middle3Width - middle4Width - middle5Width;
                // Seven gaps for eight views. Example: a free total of 350 gives eachSpace 50.
                float eachSpace = total / 7f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];


                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];
                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];

                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((StickerView) viewList.get(3)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(3)).getSticker().updatePoints(((StickerView) viewList.get(3)).getPoints());
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(3)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(3)).refreshPoints();
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(3)).translateBy((int) dx, 0);
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerView) viewList.get(4)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(4)).getSticker().updatePoints(((StickerView) viewList.get(4)).getPoints());
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerTextView) viewList.get(4)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(4)).refreshPoints();
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(4)).translateBy((int) dx, 0);
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerView) viewList.get(5)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(5)).getSticker().updatePoints(((StickerView) viewList.get(5)).getPoints());
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(5)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(5)).refreshPoints();
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(5)).translateBy((int) dx, 0);
                }
                if (viewList.get(6) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(6)).getPoints();

                    // The sixth inner view skips six gaps and the five inner widths before it.
                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((StickerView) viewList.get(6)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(6)).getSticker().updatePoints(((StickerView) viewList.get(6)).getPoints());
                } else if (viewList.get(6) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(6)).getPoints();

                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(6)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(6)).refreshPoints();
                } else if (viewList.get(6) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(6)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(6)).translateBy((int) dx, 0);
                }


                viewList.get(1).invalidate();
                viewList.get(2).invalidate();
                viewList.get(3).invalidate();
                viewList.get(4).invalidate();
                viewList.get(5).invalidate();
                viewList.get(6).invalidate();

            } else if (viewList.size() == 9) {
                // Nine views is the largest count handled. A larger count, or fewer than three
                // views of the known types, matches no branch and moves nothing.
                float leftPoint = 0f;
                float rightPoint = 0f;
                float leftWidth = 0f;
                float middle1Width = 0f;
                float middle2Width = 0f;
                float middle3Width = 0f;
                float middle4Width = 0f;
                float middle5Width = 0f;
                float middle6Width = 0f;
                if (viewList.get(0) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(0)).getPoints();
                    leftPoint = cornerPoints[2];
                } else if (viewList.get(0) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(0)).getCornerPoints();
                    leftPoint = cornerPoints[2];
                }

                if (viewList.get(8) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(8)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(8) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(8)).getPoints();
                    rightPoint = cornerPoints[0];
                } else if (viewList.get(8) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(8)).getCornerPoints();
                    rightPoint = cornerPoints[0];
                }

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();
                    leftWidth = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();
                    middle1Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();
                    middle2Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();
                    middle3Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();
                    middle4Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(6) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(6)).getPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(6) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(6)).getPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(6) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(6)).getCornerPoints();
                    middle5Width = cornerPoints[2] - cornerPoints[0];
                }
                if (viewList.get(7) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(7)).getPoints();
                    middle6Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(7) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(7)).getPoints();
                    middle6Width = cornerPoints[2] - cornerPoints[0];
                } else if (viewList.get(7) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(7)).getCornerPoints();
                    middle6Width = cornerPoints[2] - cornerPoints[0];
                }


                float total = rightPoint - leftPoint - leftWidth - middle1Width - middle2Width - middle3Width - middle4Width - middle5Width - middle6Width;
                // Eight gaps for nine views. Example: a free total of 400 gives eachSpace 50.
                float eachSpace = total / 8f;

                if (viewList.get(1) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerView) viewList.get(1)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(1)).getSticker().updatePoints(((StickerView) viewList.get(1)).getPoints());
                } else if (viewList.get(1) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(1)).getPoints();
                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((StickerTextView) viewList.get(1)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(1)).refreshPoints();
                } else if (viewList.get(1) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(1)).getCornerPoints();

                    float dx = leftPoint + eachSpace - cornerPoints[0];
                    ((VideoTextureView) viewList.get(1)).translateBy((int) dx, 0);
                }
                if (viewList.get(2) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];

                    ((StickerView) viewList.get(2)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(2)).getSticker().updatePoints(((StickerView) viewList.get(2)).getPoints());
                } else if (viewList.get(2) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(2)).getPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];


                    ((StickerTextView) viewList.get(2)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(2)).refreshPoints();
                } else if (viewList.get(2) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(2)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 2 + leftWidth - cornerPoints[0];

                    ((VideoTextureView) viewList.get(2)).translateBy((int) dx, 0);
                }
                if (viewList.get(3) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((StickerView) viewList.get(3)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(3)).getSticker().updatePoints(((StickerView) viewList.get(3)).getPoints());
                } else if (viewList.get(3) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(3)).getPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((StickerTextView) viewList.get(3)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(3)).refreshPoints();
                } else if (viewList.get(3) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(3)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 3 + leftWidth + middle1Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(3)).translateBy((int) dx, 0);
                }
                if (viewList.get(4) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(4)).getPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerView) viewList.get(4)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(4)).getSticker().updatePoints(((StickerView) viewList.get(4)).getPoints());
                } else if (viewList.get(4) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(4)).getPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((StickerTextView) viewList.get(4)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(4)).refreshPoints();
                } else if (viewList.get(4) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(4)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 4 + leftWidth + middle1Width + middle2Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(4)).translateBy((int) dx, 0);
                }
                if (viewList.get(5) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(5)).getPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerView) viewList.get(5)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(5)).getSticker().updatePoints(((StickerView) viewList.get(5)).getPoints());
                } else if (viewList.get(5) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(5)).getPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(5)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(5)).refreshPoints();
                } else if (viewList.get(5) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(5)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 5 + leftWidth + middle1Width + middle2Width + middle3Width - cornerPoints[0];

                    ((VideoTextureView) viewList.get(5)).translateBy((int) dx, 0);
                }
                if (viewList.get(6) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(6)).getPoints();

                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((StickerView) viewList.get(6)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(6)).getSticker().updatePoints(((StickerView) viewList.get(6)).getPoints());
                } else if (viewList.get(6) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(6)).getPoints();

                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(6)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(6)).refreshPoints();
                } else if (viewList.get(6) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(6)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 6 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(6)).translateBy((int) dx, 0);
                }
                if (viewList.get(7) instanceof StickerView) {
                    float[] cornerPoints = ((StickerView) viewList.get(7)).getPoints();

                    // The seventh and last inner view skips seven gaps and the six inner widths
                    // before it. Its right edge should then sit one gap before rightPoint.
                    float dx = leftPoint + eachSpace * 7 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width + middle5Width - cornerPoints[0];

                    ((StickerView) viewList.get(7)).getStickerMatrix().postTranslate(dx, 0);
                    ((StickerView) viewList.get(7)).getSticker().updatePoints(((StickerView) viewList.get(7)).getPoints());
                } else if (viewList.get(7) instanceof StickerTextView) {
                    float[] cornerPoints = ((StickerTextView) viewList.get(7)).getPoints();

                    float dx = leftPoint + eachSpace * 7 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width + middle5Width - cornerPoints[0];
                    ((StickerTextView) viewList.get(7)).getMarkMatrix().postTranslate(dx, 0);
                    ((StickerTextView) viewList.get(7)).refreshPoints();
                } else if (viewList.get(7) instanceof VideoTextureView) {
                    float[] cornerPoints = ((VideoTextureView) viewList.get(7)).getCornerPoints();

                    float dx = leftPoint + eachSpace * 7 + leftWidth + middle1Width + middle2Width + middle3Width + middle4Width + middle5Width - cornerPoints[0];
                    ((VideoTextureView) viewList.get(7)).translateBy((int) dx, 0);
                }


                // Views 0 and 8 keep their place, so only indices 1 to 7 are redrawn.
                viewList.get(1).invalidate();
                viewList.get(2).invalidate();
                viewList.get(3).invalidate();
                viewList.get(4).invalidate();
                viewList.get(5).invalidate();
                viewList.get(6).invalidate();
                viewList.get(7).invalidate();

            }
            // This runs after every move, so the group or multi-selection rect is rebuilt from the
            // views' new positions.
            if (controlButtonView.getMultiChoice()) {
                controlButtonView.refreshMultipleRect();
            } else if (controlButtonView.getSingleChoice()) {
                controlButtonView.refreshGroupRect();
            }
            // The overlay is redrawn even when no size branch matched; in that case no view was
            // moved.
            controlButtonView.invalidate();


        } else {
            // Shown when fewer than three views are chosen, or when neither choice mode is active.
            ToastUtils2.makeText(this, "You need to select three or more", 1).show();
        }

    }

}
