/*
 * Builds the tool bar for a selected collage item. onCreateView inflates the layout, and
 * onActivityCreated wires the buttons to this fragment as click listener, hides most tools when
 * the mirrored flag is set, and attaches a horizontal gradient strip backed by colorList. onClick
 * turns each tapped view into one call on the EditListener given to setListener. The mirror toggle
 * is the exception: it asks the listener for its mirror state and restyles itself through
 * updateMirrorState. The host then adjusts the bar through the public setters, which change
 * visibility, margins, the chosen-count badge and the gradient colours. The required order is
 * onCreateView, then onActivityCreated, then any setter that touches rootView, colorList, adapter
 * or the looked-up views.
 */
package com.telvivo.photolib.collage.chosen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.MarqueeTextView;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.GradientAdapter2;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

/**
 * Tool bar for the chosen collage item. Every button click is forwarded to an EditListener.
 * Visibility and margins are changed only by the setters below and by the mirrored flag read in
 * onActivityCreated.
 */
public class CollageEditFragment extends Fragment implements View.OnClickListener, GradientAdapter2.OnGradientClickListener {
    /**
     * Read only once, in onActivityCreated, so setMirror must be called before onActivityCreated for it to have any effect on
     * the initial layout.
     */
    private boolean mirrored;

    /**
     * Wires click handlers, applies the mirrored layout and builds the gradient strip. rootView
     * comes from onCreateView, so onCreateView must run first.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // scrollView and scrollContainer are the two alternative tool containers that
        // setScrollVisible swaps between, so both must be found here before that setter runs.
        scrollView=rootView.findViewById(ViewIds.tool_scroll_view);
        scrollContainer=rootView.findViewById(ViewIds.tool_simple_layout);
        rootView.findViewById(ViewIds.replace_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.crop_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.adjust_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.filter_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.flip_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.flip_horizontal_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.rotate_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.layer_up_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.layer_down_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.delete_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.mirror_toggle).setOnClickListener(this);
        rootView.findViewById(ViewIds.effect_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.color_edit_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.align_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.ungroup_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.duplicate_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.group_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.flip_vertical_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.lock_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.opacity_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.shadow_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.border_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.blur_button).setOnClickListener(this);

        // countView is only read by setChosenState, which therefore must not run before this
        // assignment.
        countView = (StatisticChosenView) rootView.findViewById(ViewIds.chosen_count_view);

        // iconView and titleText are the toggle's icon and caption, restyled later by
        // updateMirrorState and setToggleVisible.
        iconView = (ImageView) rootView.findViewById(ViewIds.mirror_toggle_icon);
        titleText = rootView.findViewById(ViewIds.mirror_toggle_text);
        cardView = (CardView) rootView.findViewById(ViewIds.color_card);
        firstOption = (LinearLayout) rootView.findViewById(ViewIds.first_option);
        secondOption = (LinearLayout) rootView.findViewById(ViewIds.second_option);
        thirdOption = (LinearLayout) rootView.findViewById(ViewIds.third_option);
        // The three option rows are matched in onClick by reference rather than by id, so these
        // fields must hold the same instances that received the listener.
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);

        modeIcon = (ImageView) rootView.findViewById(ViewIds.flip_mode_icon);
        modeLabel = (TextView) rootView.findViewById(ViewIds.flip_mode_label);
        // The flip-mode icon and label are chosen once, from the mirrored flag at this moment; no
        // other method in this class rewrites them.
        if (mirrored) {
            modeIcon.setImageResource(ResourceIds.ic_mirror);
            modeLabel.setText("Mirror");
        } else {
            modeIcon.setImageResource(ResourceIds.ic_flip);
            modeLabel.setText("Flip");
        }

        // In mirrored mode these blocks hide the rotate, layer, delete, effect, colour, align,
        // group, ungroup, duplicate, vertical flip, opacity, shadow, border and blur tools. When
        // not mirrored none of them runs, so the layout's own visibility stays. setToolsVisible,
        // setSecondaryToolsVisible and setMainToolsVisible can later show some of these again.
        if(mirrored) {
            rootView.findViewById(ViewIds.rotate_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.layer_up_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.layer_down_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.delete_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.effect_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.color_edit_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.align_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.ungroup_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.duplicate_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.group_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.flip_vertical_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.opacity_button).setVisibility(View.GONE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.shadow_button).setVisibility(View.GONE);
        }
        // Filter and crop are the only tools this method forces visible, so they appear in
        // mirrored mode even if the layout hid them.
        if(mirrored) {
            rootView.findViewById(ViewIds.filter_button).setVisibility(View.VISIBLE);
        }
        if(mirrored) {
            rootView.findViewById(ViewIds.crop_button).setVisibility(View.VISIBLE);
        }
            if(mirrored) {
                rootView.findViewById(ViewIds.border_button).setVisibility(View.GONE);
            }
            if(mirrored) {
                rootView.findViewById(ViewIds.blur_button).setVisibility(View.GONE);
            }

        // A negative left margin of dpToPx(20) pulls the adjust button left toward its neighbour.
        // setPanelVisible later rewrites this same margin on each call.
        View flipView = rootView.findViewById(ViewIds.adjust_button);
        if(mirrored) {
            // The cast needs the adjust button's parent to be a LinearLayout; any other parent
            // makes it throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flipView.getLayoutParams();
            params.leftMargin = -DensityUtil.dpToPx(20.0F);
            flipView.setLayoutParams(params);
        }

        panelView = rootView.findViewById(ViewIds.gradient_panel);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ViewIds.gradient_recycler);
        // Horizontal and not reversed, so the first colour in colorList is drawn at the left end
        // of the strip.
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // An existing list is kept if onActivityCreated runs again, so colours set earlier survive a rebuilt
        // adapter.
        if (colorList == null) {
            colorList = new ArrayList<>();
        }
        // setColorList and setColorValues change colorList in place and then call
        // notifyDataSetChanged on this adapter, so it must be built from this same list.
        adapter = new GradientAdapter2(getContext(),colorList);
        recyclerView.setAdapter(adapter);
        // Taps on a gradient come back through onGradientClick, which forwards them to the
        // listener.
        adapter.setOnGradientClickListener(this);
    }

    private ImageView modeIcon;
    private TextView modeLabel;
    private LinearLayout firstOption;
    private LinearLayout secondOption;
    private LinearLayout thirdOption;
    private CardView cardView;
    private LinearLayout scrollContainer;
    private HorizontalScrollView scrollView;
    private StatisticChosenView countView;
    /**
     * Root for every findViewById in this class. It is null until onCreateView, so any setter that
     * reads it before then throws NullPointerException.
     */
    private View rootView;
    private MarqueeTextView titleText;
    /**
     * Gradient strip container, shown and hidden only by setPanelVisible.
     */
    private View panelView;
    private GradientAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(LayoutIds.fragment_collage_edit, container, false);
        return rootView;

    }

    private ImageView iconView;
    /**
     * ARGB colour ints shown by the gradient strip; null until onActivityCreated creates it.
     */
    private ArrayList<Integer> colorList;

    /**
     * colorList and adapter are created in onActivityCreated, so this must not run before it. Each entry must be
     * "-1", which becomes white, or a string Color.parseColor accepts such as "#FF0000"; anything
     * else throws IllegalArgumentException.
     */
    public void setColorList(ArrayList<String> data, boolean isTriple, int index) {
        // Clearing first means each call replaces the strip's colours instead of appending to
        // them.
        colorList.clear();
        for (int i = 0; i < data.size(); i++) {
            String colorStr = data.get(i);
            if (!"-1".equals(colorStr)) {
                colorList.add(Color.parseColor(colorStr));
            } else {
                colorList.add(Color.WHITE);
            }
        }
        // isTriple drops the last parsed colour, so data needs at least one entry or remove(-1)
        // throws. Example: ["#FF0000", "-1", "#00FF00"] with isTriple becomes [red, white].
        if (isTriple) {
            colorList.remove(colorList.size() - 1);
        }
        // index is handed to the adapter as its gradient mode before the redraw, so the new
        // colours are drawn in that mode.
        adapter.setGradientMode(index);
        adapter.notifyDataSetChanged();

        // Counted after the isTriple removal. Three entries without isTriple hide
        // flip_horizontal_button, but three with isTriple leave two and keep it. Only
        // setAddVisible shows it again.
        if(colorList.size()>2) {
            rootView.findViewById(ViewIds.flip_horizontal_button).setVisibility(View.GONE);
        }
    }

    /**
     * Copies data element by element into colorList without parsing. Unlike setColorList it sets
     * no gradient mode and leaves flip_horizontal_button alone.
     */
    public void setColorValues(ArrayList<Integer> data) {
        colorList.clear();
        for (int i = 0; i < data.size(); i++) {
            Integer colorStr = data.get(i);
            colorList.add(colorStr);
        }
        // In mirrored mode the last colour is dropped only when more than one exists. [a, b, c]
        // becomes [a, b], while [a] stays [a].
        if (mirrored) {
            if(colorList.size()>1) {
                colorList.remove(colorList.size() - 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards one slot's colour pair to adapter.setGradient, moving index from the first argument
     * to the last.
     */
    public void setColorAt(int index, int first, int second) {
        adapter.setGradient(first, second, index);
    }

    /**
     * isMirror is the toggle's new state as reported by the listener, while mirrored is the bar
     * mode set through setMirror; the two are checked separately.
     */
    public void updateMirrorState(boolean isMirror) {
        View sync = rootView.findViewById(ViewIds.adjust_button);
        // Toggle on: the on icon is decoded from resources and the caption turns blue.
        if (isMirror) {
            Bitmap bitmap=  BitmapFactory.decodeResource(getResources(),ResourceIds.ic_mirror_toggle_on);
            iconView.setImageBitmap(bitmap);
            titleText.setTextColor(Color.parseColor("#1359F1"));
            // A mirrored bar keeps the three options hidden even with the toggle on; only an
            // unmirrored bar reveals them.
            if(mirrored) {
                firstOption.setVisibility(View.GONE);
                secondOption.setVisibility(View.GONE);
                thirdOption.setVisibility(View.GONE);
            }else{
                firstOption.setVisibility(View.VISIBLE);
                secondOption.setVisibility(View.VISIBLE);
                thirdOption.setVisibility(View.VISIBLE);
            }
            // With exactly two colours, the first option is pulled 20dp left and the adjust
            // button's margin is reset to 0. With any other count, margins stay as they were.
            if(colorList.size()==2) {
                LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)firstOption.getLayoutParams();
                lp.leftMargin=-DensityUtil.dpToPx(20.0F);
                firstOption.setLayoutParams(lp);
                LinearLayout.LayoutParams lp2=(LinearLayout.LayoutParams)sync.getLayoutParams();
                lp2.leftMargin=0;
                sync.setLayoutParams(lp2);
            }
        } else {
            // Toggle off: the off icon and white caption are restored, and all three options are
            // hidden whatever the bar mode.
            Bitmap bitmap=  BitmapFactory.decodeResource(getResources(),ResourceIds.ic_mirror_toggle_off);
            iconView.setImageBitmap(bitmap);
            titleText.setTextColor(Color.parseColor("#ffffff"));
            firstOption.setVisibility(View.GONE);
            secondOption.setVisibility(View.GONE);
            thirdOption.setVisibility(View.GONE);
            // Only the first option's margin is reset here; the adjust button keeps the margin set
            // by the on branch.
            if(colorList.size()==2) {
                LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)firstOption.getLayoutParams();
                lp.leftMargin=0;
                firstOption.setLayoutParams(lp);
            }
        }
    }

    public void hideFlipButton() {
        // Only setToolsVisible(false) and setMainToolsVisible(false) make flip_button visible
        // again.
        rootView.findViewById(ViewIds.flip_button).setVisibility(View.GONE);
    }

    public void hideConfirmButton() {
        // No method in this class shows the confirm button again.
        rootView.findViewById(ViewIds.confirm_button).setVisibility(View.GONE);
    }

    /**
     * scrollView is assigned in onActivityCreated, so a call before onActivityCreated does nothing.
     */
    public void resetScroll() {
        if(scrollView!=null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * The listener must be set before the strip is tapped. index and value reach onColorChanged
     * unchanged.
     */
    @Override
    public void onGradientClick(int index, int value) {
        listener.onColorChanged(index, value);
    }

    private CollageEditFragment.EditListener listener;

    /**
     * Only one listener is held, and a later call replaces it. onClick and onGradientClick call it
     * without a null check.
     */
    public void setListener(CollageEditFragment.EditListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatch goes by view id, except for the three option rows, which are compared by reference.
     * A view without a branch does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.replace_button) {
            listener.onReplace();
        } else if (v.getId() == ViewIds.crop_button) {
            listener.onCrop();
        } else if(v.getId()==ViewIds.adjust_button) {
            listener.onAdjust();
        } else if(v.getId()==ViewIds.filter_button) {
            listener.onFilter();
        } else if (v.getId() == ViewIds.flip_button) {
            listener.onFlip();
        } else if (v.getId() == ViewIds.rotate_button) {
            listener.onRotate();
        } else if (v.getId() == ViewIds.layer_up_button) {
            listener.onLayerUp();
        } else if (v.getId() == ViewIds.layer_down_button) {
            listener.onLayerDown();
        } else if (v.getId() == ViewIds.delete_button) {
            listener.onDelete();
        } else if (v.getId() == ViewIds.confirm_button) {
            listener.onConfirm();
        } else if (v.getId() == ViewIds.flip_horizontal_button) {
            listener.onFlipHorizontal();
        } else if(v.getId()==ViewIds.mirror_toggle) {
            // The toggle sends no action to the listener. It only reads isMirrored and restyles
            // the bar to match the answer.
            updateMirrorState(listener.isMirrored());
        }else if(v.getId()==ViewIds.effect_button) {
            listener.onEffect();
        }else if(v.getId()==ViewIds.color_edit_button) {
            listener.onColorEdit();
        }else if(v.getId()==ViewIds.align_button) {
            listener.onAlign();
        }else if(v.getId()==ViewIds.ungroup_button) {
            listener.onUngroup();
        }else if(v.getId()==ViewIds.duplicate_button) {
            listener.onDuplicate();
        }else if(v.getId()==ViewIds.group_button) {
            listener.onGroup();
        }else if(v.getId()==ViewIds.flip_vertical_button) {
            listener.onFlipVertical();
        }else if(v.getId()==ViewIds.lock_button) {
            listener.onLock();
        }else if(v==firstOption) {
            // The static ImageUtil.isDragging flag is set before the listener runs, so the
            // listener already sees it as true.
            ImageUtil.isDragging=true;
            listener.onFirstOption();
        }else if(v==secondOption) {
            ImageUtil.isDragging=true;
            listener.onSecondOption();
        }else if(v==thirdOption) {
            ImageUtil.isDragging=true;
            listener.onThirdOption();
        }else if(v.getId()==ViewIds.opacity_button) {
            listener.onOpacity();
        }else if(v.getId()==ViewIds.shadow_button) {
            listener.onShadow();
        }else if(v.getId()==ViewIds.border_button) {
            listener.onBorder();
        }else if(v.getId()==ViewIds.blur_button) {
            listener.onBlur();
        }
    }

    /**
     * There is one callback per tool, plus onColorChanged for the gradient strip. isMirrored is
     * the only method that returns a value, and it is read when the toggle is tapped.
     */
    public interface EditListener {
        void onReplace();

        void onCrop();

        void onConfirm();

        void onFlip();

        void onAdjust();

        void onFilter();

        void onRotate();

        void onBlur();

        void onDelete();

        void onLock();

        void onLayerDown();

        void onFirstOption();

        void onLayerUp();

        void onBorder();

        void onShadow();

        void onFlipHorizontal();

        void onFlipVertical();

        boolean isMirrored();

        void onColorChanged(int index, int value);

        void onEffect();

        void onColorEdit();

        void onAlign();

        void onDuplicate();

        void onGroup();

        void onUngroup();

        void onThirdOption();

        void onSecondOption();

        void onOpacity();
    }

    /**
     * Not chosen sets the badge INVISIBLE rather than GONE, so it keeps its space and the bar does
     * not shift. The count text is updated either way; a chosen set of size 3 shows "3".
     */
    public void setChosenState(MultipleViewBean viewBean, boolean isChosen) {
        ImageView chosenView = rootView.findViewById(ViewIds.chosen_icon);
        if (isChosen) {
            countView.setVisibility(View.VISIBLE);
            chosenView.setImageResource(ResourceIds.ic_chosen);
        } else {
            countView.setVisibility(View.INVISIBLE);
            chosenView.setImageResource(ResourceIds.ic_not_chosen);
        }
        int count = viewBean.getChosenViewSet().size();
        countView.setCount(count + "");
    }

    public void setCardColor(int cardColor) {
        // Ignored before onActivityCreated, since cardView is still null then.
        if(cardView!=null) {
            cardView.setCardBackgroundColor(cardColor);
        }
    }

    /**
     * When showing the panel, the adjust button gets margin 0 if the effect button is visible or
     * the bar is not mirrored (no Crop before it), and -20dp otherwise. Hiding the panel always
     * resets it to 0.
     */
    public void setPanelVisible(boolean isVisible) {
        View toolView = rootView.findViewById(ViewIds.effect_button);
        View flipView = rootView.findViewById(ViewIds.adjust_button);
        if (isVisible) {
            panelView.setVisibility(View.VISIBLE);
            if(toolView.getVisibility()==View.VISIBLE || !mirrored) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flipView.getLayoutParams();
                params.leftMargin = 0;
                flipView.setLayoutParams(params);
            }else{
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flipView.getLayoutParams();
                params.leftMargin = -DensityUtil.dpToPx(20.0F);
                flipView.setLayoutParams(params);
            }
        } else {
            panelView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flipView.getLayoutParams();
            params.leftMargin = 0;
            flipView.setLayoutParams(params);
        }
    }

    /**
     * Lock always hides flip_horizontal_button. Otherwise any path containing "line" or
     * "wireframe" hides it, so "outline.png" is hidden too, while a null or empty path shows it.
     */
    public void setAddVisible(boolean isLock, String imagePath) {
        View addView = rootView.findViewById(ViewIds.flip_horizontal_button);
        if (isLock) {
            addView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath.contains("line") || imagePath.contains("wireframe")) {
                    addView.setVisibility(View.GONE);
                } else {
                    addView.setVisibility(View.VISIBLE);
                }
            } else {
                addView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setToggleVisible(boolean isVisible) {
        View toggleView = rootView.findViewById(ViewIds.mirror_toggle);
        // Showing the toggle always resets it to the off look, whatever state it had before.
        // Hiding leaves its icon and caption colour untouched.
        if (isVisible) {
            toggleView.setVisibility(View.VISIBLE);
            Bitmap bitmap=  BitmapFactory.decodeResource(getResources(),ResourceIds.ic_mirror_toggle_off);
            iconView.setImageBitmap(bitmap);
            titleText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            toggleView.setVisibility(View.GONE);
        }
    }

    /**
     * The seven tools and flip_button always end up in opposite states: showing the tools hides
     * flip_button, and hiding them shows it. Calling setSecondaryToolsVisible and
     * setMainToolsVisible with the same value has the same effect.
     */
    public void setToolsVisible(boolean isVisible) {
        View tool_a = rootView.findViewById(ViewIds.effect_button);
        View tool_b = rootView.findViewById(ViewIds.color_edit_button);
        View tool_c = rootView.findViewById(ViewIds.align_button);
        View tool_d = rootView.findViewById(ViewIds.ungroup_button);
        View tool_e = rootView.findViewById(ViewIds.duplicate_button);
        View tool_f = rootView.findViewById(ViewIds.group_button);
        View tool_g = rootView.findViewById(ViewIds.flip_vertical_button);
        View arrowView = rootView.findViewById(ViewIds.flip_button);

        if (isVisible) {
            tool_a.setVisibility(View.VISIBLE);
            tool_b.setVisibility(View.VISIBLE);
            tool_c.setVisibility(View.VISIBLE);
            tool_d.setVisibility(View.VISIBLE);
            tool_e.setVisibility(View.VISIBLE);
            tool_f.setVisibility(View.VISIBLE);
            tool_g.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            // The -20dp margin on effect_button is applied only when showing. Hiding does not
            // reset it, so it persists into the next show.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tool_a.getLayoutParams();
            params.leftMargin = -DensityUtil.dpToPx(20.0F);
            tool_a.setLayoutParams(params);
        } else {
            tool_a.setVisibility(View.GONE);
            tool_b.setVisibility(View.GONE);
            tool_c.setVisibility(View.GONE);
            tool_d.setVisibility(View.GONE);
            tool_e.setVisibility(View.GONE);
            tool_f.setVisibility(View.GONE);
            tool_g.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers only effect_button and color_edit_button, and leaves flip_button as it is.
     */
    public void setSecondaryToolsVisible(boolean isVisible) {
        View tool_a = rootView.findViewById(ViewIds.effect_button);
        View tool_b = rootView.findViewById(ViewIds.color_edit_button);
        if (isVisible) {
            tool_a.setVisibility(View.VISIBLE);
            tool_b.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tool_a.getLayoutParams();
            params.leftMargin = -DensityUtil.dpToPx(20.0F);
            tool_a.setLayoutParams(params);
        } else {
            tool_a.setVisibility(View.GONE);
            tool_b.setVisibility(View.GONE);
        }
    }

    /**
     * Covers the remaining five tools and flip_button but changes no margins.
     */
    public void setMainToolsVisible(boolean isVisible) {
        View tool_a = rootView.findViewById(ViewIds.align_button);
        View tool_b = rootView.findViewById(ViewIds.ungroup_button);
        View tool_c = rootView.findViewById(ViewIds.duplicate_button);
        View tool_d = rootView.findViewById(ViewIds.group_button);
        View tool_e = rootView.findViewById(ViewIds.flip_vertical_button);
        View arrowView = rootView.findViewById(ViewIds.flip_button);
        if (isVisible) {
            tool_a.setVisibility(View.VISIBLE);
            tool_b.setVisibility(View.VISIBLE);
            tool_c.setVisibility(View.VISIBLE);
            tool_d.setVisibility(View.VISIBLE);
            tool_e.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        } else {
            tool_a.setVisibility(View.GONE);
            tool_b.setVisibility(View.GONE);
            tool_c.setVisibility(View.GONE);
            tool_d.setVisibility(View.GONE);
            tool_e.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    public void setScrollVisible(boolean isShow) {
        // isShow true shows the simple container and hides the scroll view, so exactly one of the
        // two is visible. Unlike resetScroll, there is no null check, so onActivityCreated must
        // run first.
        if(isShow) {
            scrollView.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
        }else{
            scrollView.setVisibility(View.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before onActivityCreated; later calls only affect updateMirrorState and setColorValues.
     */
    public void setMirror(boolean mirror) {
        // setPanelVisible also reads this flag on each call.
        this.mirrored = mirror;
    }
}
