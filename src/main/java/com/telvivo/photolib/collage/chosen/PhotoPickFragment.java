/*
 * Shows a bottom panel of editing buttons and forwards each tap to one PhotoPickListener callback
 * chosen by the button id. onCreateView inflates the layout into rootView, and onActivityCreated
 * then finds the tool strip, chosen panel and count badge and registers this fragment as every
 * button's click handler. switchMode, if called before that step, makes it hide one group of
 * buttons and show another. The host then drives the panel through updateChosenCount,
 * setPanelVisible and resetScroll.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;

public class PhotoPickFragment extends Fragment implements View.OnClickListener {
    /**
     * onClick calls this without a null check, so setListener has to run before the first tap.
     */
    private PhotoPickListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout panelLayout;
    private StatisticChosenView chosenStatView;
    private View rootView;
    /**
     * Read only in onActivityCreated, so it changes the buttons only if switchMode runs before the
     * views are wired; nothing clears it.
     */
    private boolean modeSwitched;
    /**
     * Wall-clock time of the last accepted add tap; starting at 0 lets the first tap pass the 500
     * ms check.
     */
    private long lastClickTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself; rootView is kept for the lookups in onActivityCreated and
        // updateChosenCount.
        rootView = inflater.inflate(LayoutIds.PHOTO_ALL_BOTTOM_PANEL, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields are set here, so updateChosenCount and setPanelVisible, which use them
        // without null checks, must not be called before this method has run.
        scrollView = (HorizontalScrollView) rootView.findViewById(ViewIds.TOOL_SCROLL);
        panelLayout = (LinearLayout) rootView.findViewById(ViewIds.CHOSEN_PANEL);
        rootView.findViewById(ViewIds.ALL_CONFIRM).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_DELETE).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_ADD).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_REPLACE).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_ALIGN).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_UNGROUP).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_DUPLICATE).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_GROUP).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_FLIP_VERTICAL).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_FLIP_HORIZONTAL).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_CROP).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_LOCK).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_ADJUST).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_ROTATE).setOnClickListener(this);
        rootView.findViewById(ViewIds.MULTI_SELECT).setOnClickListener(this);
        chosenStatView = (StatisticChosenView) rootView.findViewById(ViewIds.CHOSEN_COUNT);
        rootView.findViewById(ViewIds.ALL_SHADOW).setOnClickListener(this);
        rootView.findViewById(ViewIds.LAYER).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_OPACITY).setOnClickListener(this);
        rootView.findViewById(ViewIds.ALL_BORDER).setOnClickListener(this);

        // With the flag set, the replace, crop, lock, adjust, rotate, multi-select, shadow,
        // opacity and border buttons are removed, and align, group, ungroup, duplicate, both
        // flips, add and delete are shown; confirm and layer keep the layout's setting.
        if (modeSwitched){
            rootView.findViewById(ViewIds.ALL_REPLACE).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_ALIGN).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_UNGROUP).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_DUPLICATE).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_GROUP).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_FLIP_VERTICAL).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_FLIP_HORIZONTAL).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_CROP).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_LOCK).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_ADJUST).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_ROTATE).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.MULTI_SELECT).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_SHADOW).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_ADD).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_DELETE).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.ALL_OPACITY).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ALL_BORDER).setVisibility(View.GONE);
        }
    }

    public void resetScroll() {
        if (scrollView != null) {
            // The null check turns a call made before onActivityCreated into a no-op.
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * isClicking true shows the badge and the on icon; false hides the badge with INVISIBLE, which
     * keeps its space, and shows the off icon.
     */
    public void updateChosenCount(MultipleViewBean multipleViewBean, boolean isClicking) {
        ImageView liveImageView = (ImageView) rootView.findViewById(ViewIds.MULTI_SELECT_ICON);
        if (isClicking) {
            chosenStatView.setVisibility(View.VISIBLE);
            liveImageView.setImageResource(ResourceIds.ICON_MULTI_SELECT_ON);
        } else {
            chosenStatView.setVisibility(View.INVISIBLE);
            liveImageView.setImageResource(ResourceIds.ICON_MULTI_SELECT_OFF);
        }
        // The count is refreshed in both cases, so a hidden badge is current when shown again; a
        // chosen set of 3 views reads "3".
        chosenStatView.setCount("" + multipleViewBean.getChosenViewSet().size());
    }

    /**
     * Exactly one of the tool strip and the chosen panel is shown: true shows the panel, false
     * shows the strip.
     */
    public void setPanelVisible(boolean isChosenMode) {
        if (isChosenMode) {
            scrollView.setVisibility(View.GONE);
            panelLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the flag; views already wired by onActivityCreated are not changed.
     */
    public void switchMode() {
        modeSwitched = true;
    }

    public void setListener(PhotoPickListener listener) {
        this.listener = listener;
    }

    /**
     * A tap whose id matches no branch is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.ALL_CONFIRM) {
            this.listener.onConfirm();
        } else if (v.getId() == ViewIds.ALL_DELETE) {
            this.listener.onDelete();
        } else if (v.getId() == ViewIds.ALL_REPLACE) {
            this.listener.onReplace();
        } else if (v.getId() == ViewIds.ALL_ADD) {
            // ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastClickTime > 500) {
                // Example with lastClickTime at 10000: a tap at 10300 gives 300 and is dropped
                // without updating the time, while a tap at 10600 gives 600, runs onAdd and sets
                // lastClickTime to 10600.
                this.listener.onAdd();
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v.getId() == ViewIds.ALL_ALIGN) {
            this.listener.onAlign();
        } else if (v.getId() == ViewIds.ALL_UNGROUP) {
            this.listener.onUngroup();
        } else if (v.getId() == ViewIds.ALL_DUPLICATE) {
            this.listener.onDuplicate();
        } else if (v.getId() == ViewIds.ALL_GROUP) {
            this.listener.onGroup();
        } else if (v.getId() == ViewIds.ALL_FLIP_VERTICAL) {
            this.listener.onFlipVertical();
        } else if (v.getId() == ViewIds.ALL_FLIP_HORIZONTAL) {
            this.listener.onFlipHorizontal();
        } else if (v.getId() == ViewIds.ALL_CROP) {
            this.listener.onCrop();
        } else if (v.getId() == ViewIds.ALL_LOCK) {
            this.listener.onLock();
        } else if (v.getId() == ViewIds.ALL_ADJUST) {
            this.listener.onAdjust();
        } else if (v.getId() == ViewIds.ALL_ROTATE) {
            this.listener.onRotate();
        } else if (v.getId() == ViewIds.MULTI_SELECT) {
            this.listener.onMultiSelect();
        } else if (v.getId() == ViewIds.ALL_SHADOW) {
            this.listener.onShadow();
        } else if (v.getId() == ViewIds.LAYER) {
            this.listener.onLayer();
        } else if (v.getId() == ViewIds.ALL_OPACITY) {
            this.listener.onOpacity();
        } else if (v.getId() == ViewIds.ALL_BORDER) {
            this.listener.onBorder();
        }
    }

    public interface PhotoPickListener {
        void onConfirm();
        void onDelete();
        void onReplace();
        void onAdd();
        void onMultiSelect();
        void onCrop();
        void onLock();
        void onAdjust();
        void onRotate();
        void onAlign();
        void onUngroup();
        void onDuplicate();
        void onGroup();
        void onFlipVertical();
        void onFlipHorizontal();
        void onShadow();
        void onOpacity();
        void onLayer();
        void onBorder();
    }
}
