/*
 * Shows a bottom panel of selection buttons and forwards each tap to one SelectionListener
 * callback picked by the button id. onCreateView inflates the layout into rootView;
 * onActivityCreated then finds the tool strip, chosen panel and count badge and makes this
 * fragment every button's click handler. The host updates the badge, switches between strip and
 * panel and resets the scroll through the public methods, with no debounce or mode flag here.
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

public class SelectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Called without a null check in onClick, so setListener must run before the first tap.
     */
    private SelectionListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout panelLayout;
    private StatisticChosenView chosenStatView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view to container;
        // rootView is reused by the later lookups.
        rootView = inflater.inflate(LayoutIds.PHOTO_SELECTION_BOTTOM_PANEL, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields are set here, so updateChosenCount and setPanelVisible must not run before this
        // method does.
        scrollView = (HorizontalScrollView) rootView.findViewById(ViewIds.TOOL_SCROLL);
        panelLayout = (LinearLayout) rootView.findViewById(ViewIds.CHOSEN_PANEL);
        rootView.findViewById(ViewIds.SELECTION_CONFIRM).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_DELETE).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_EDIT).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_ADD).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_BRING_TO_FRONT).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_SEND_TO_BACK).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_CROP).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_ADJUST).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_ROTATE).setOnClickListener(this);
        rootView.findViewById(ViewIds.MULTI_SELECT).setOnClickListener(this);
        rootView.findViewById(ViewIds.LAYER).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_OPACITY).setOnClickListener(this);
        rootView.findViewById(ViewIds.SELECTION_BORDER).setOnClickListener(this);
        chosenStatView = (StatisticChosenView) rootView.findViewById(ViewIds.CHOSEN_COUNT);
    }

    /**
     * Safe to call before onActivityCreated: the null check makes it a no-op then.
     */
    public void resetScroll() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * true shows the badge and the on icon, false hides the badge with INVISIBLE, keeping its
     * space, and shows the off icon.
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
        // Updated even while hidden, so the badge is current when shown; a set of 2 chosen views
        // reads "2".
        chosenStatView.setCount("" + multipleViewBean.getChosenViewSet().size());
    }

    /**
     * Shows exactly one of the tool strip and the chosen panel.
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

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Each matched id calls one callback; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.SELECTION_CONFIRM) {
            this.listener.onConfirm();
        } else if (v.getId() == ViewIds.SELECTION_DELETE) {
            this.listener.onDelete();
        } else if (v.getId() == ViewIds.SELECTION_BRING_TO_FRONT) {
            this.listener.onBringToFront();
        } else if (v.getId() == ViewIds.SELECTION_EDIT) {
            this.listener.onEdit();
        } else if (v.getId() == ViewIds.SELECTION_ADD) {
            this.listener.onAdd();
        } else if (v.getId() == ViewIds.SELECTION_SEND_TO_BACK) {
            this.listener.onSendToBack();
        } else if (v.getId() == ViewIds.SELECTION_CROP) {
            this.listener.onCrop();
        } else if (v.getId() == ViewIds.SELECTION_ADJUST) {
            this.listener.onAdjust();
        } else if (v.getId() == ViewIds.SELECTION_ROTATE) {
            this.listener.onRotate();
        } else if (v.getId() == ViewIds.MULTI_SELECT) {
            this.listener.onMultiSelect();
        } else if (v.getId() == ViewIds.LAYER) {
            this.listener.onLayer();
        } else if (v.getId() == ViewIds.SELECTION_OPACITY) {
            this.listener.onOpacity();
        } else if (v.getId() == ViewIds.SELECTION_BORDER) {
            this.listener.onBorder();
        }
    }

    public interface SelectionListener {
        void onConfirm();
        void onDelete();
        void onEdit();
        void onAdd();
        void onBringToFront();
        void onSendToBack();
        void onCrop();
        void onAdjust();
        void onRotate();
        void onMultiSelect();
        void onLayer();
        void onOpacity();
        void onBorder();
    }
}
