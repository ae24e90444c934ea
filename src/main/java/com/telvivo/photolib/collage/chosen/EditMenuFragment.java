/*
 * Shows a horizontally scrolling edit menu of fifteen clickable items and hands each click to one
 * Listener callback picked by the clicked view's id. onCreateView inflates the layout into
 * rootView, and onActivityCreated then looks up the scroll view, content area, card and
 * chosen-count badge and registers the fragment as click handler for every item. Host code sets
 * the Listener and may scroll the menu back, recolor the card, refresh the chosen badge or swap
 * menu and content.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;

public class EditMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * These view fields stay null until onActivityCreated binds them from rootView.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private CardView cardView;
    private StatisticChosenView chosenView;
    /**
     * Set by onCreateView and read by onActivityCreated and updateChosenView, so both need the
     * view to have been created first.
     */
    private View rootView;
    private Listener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The framework calls this after onCreateView, so rootView is already inflated when these
        // lookups run.
        scrollView = rootView.findViewById(ViewIds.menu_scroll_view);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        // Every item shares this fragment as its click handler; onClick tells them apart by view
        // id.
        rootView.findViewById(ViewIds.first_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.second_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.third_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.fourth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.fifth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.sixth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.seventh_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.eighth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.ninth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.tenth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.eleventh_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.twelfth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.thirteenth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.fourteenth_item).setOnClickListener(this);
        rootView.findViewById(ViewIds.fifteenth_item).setOnClickListener(this);

        chosenView = rootView.findViewById(ViewIds.chosen_count_view);
        cardView = rootView.findViewById(ViewIds.menu_card);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragment_edit_menu, container, false);
        return rootView;
    }

    public void scrollToStart() {
        // The null check lets callers use this before onActivityCreated has bound the scroll view;
        // such calls do nothing.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    public void setCardColor(int color) {
        // As with scrollToStart, an unbound card makes this a no-op.
        if (cardView != null) {
            cardView.setCardBackgroundColor(color);
        }
    }

    /**
     * The icon is looked up on each call instead of being cached, and chosenView, rootView and
     * bean must be non-null here.
     */
    public void updateChosenView(MultipleViewBean bean, boolean isOn) {
        ImageView imageView = rootView.findViewById(ViewIds.chosen_icon);
        if (isOn) {
            chosenView.setVisibility(View.VISIBLE);
            imageView.setImageResource(ResourceIds.ic_chosen_on);
        } else {
            // INVISIBLE hides the badge but keeps its space in the layout, so the row does not
            // shift when it is toggled.
            chosenView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(ResourceIds.ic_chosen_off);
        }
        // The badge shows the set's size as text, so a set of three chosen views displays "3",
        // whether or not the badge is visible.
        chosenView.setCount(bean.getChosenViewSet().size() + "");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Shows either the content layout or the scrolling menu, never both.
    public void setContentVisible(boolean isContent) {
        if (isContent) {
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are checked in item order and the first match calls its callback, so a tap on
        // tenth_item ends in onTenthItemClick; an id matching no item is ignored. The listener is
        // called without a null check, so setListener must run before a click arrives.
        if (v.getId() == ViewIds.first_item) {
            listener.onFirstItemClick();
        } else if (v.getId() == ViewIds.second_item) {
            listener.onSecondItemClick();
        } else if (v.getId() == ViewIds.third_item) {
            listener.onThirdItemClick();
        } else if (v.getId() == ViewIds.fourth_item) {
            listener.onFourthItemClick();
        } else if (v.getId() == ViewIds.fifth_item) {
            listener.onFifthItemClick();
        } else if (v.getId() == ViewIds.sixth_item) {
            listener.onSixthItemClick();
        } else if (v.getId() == ViewIds.seventh_item) {
            listener.onSeventhItemClick();
        } else if (v.getId() == ViewIds.eighth_item) {
            listener.onEighthItemClick();
        } else if (v.getId() == ViewIds.ninth_item) {
            listener.onNinthItemClick();
        } else if (v.getId() == ViewIds.tenth_item) {
            listener.onTenthItemClick();
        } else if (v.getId() == ViewIds.eleventh_item) {
            listener.onEleventhItemClick();
        } else if (v.getId() == ViewIds.twelfth_item) {
            listener.onTwelfthItemClick();
        } else if (v.getId() == ViewIds.thirteenth_item) {
            listener.onThirteenthItemClick();
        } else if (v.getId() == ViewIds.fourteenth_item) {
            listener.onFourteenthItemClick();
        } else if (v.getId() == ViewIds.fifteenth_item) {
            listener.onFifteenthItemClick();
        }
    }

    // One callback per menu item, named by the order in which the items are registered.
    public interface Listener {
        /**
         * The methods are not declared in item order, so an implementer must match callbacks by
         * name rather than by position.
         */
        void onFirstItemClick();

        void onEleventhItemClick();

        void onEighthItemClick();

        void onTenthItemClick();

        void onSecondItemClick();

        void onFourthItemClick();

        void onFifteenthItemClick();

        void onSeventhItemClick();

        void onNinthItemClick();

        void onSixthItemClick();

        void onFifthItemClick();

        void onFourteenthItemClick();
        void onThirdItemClick();
        void onTwelfthItemClick();
        void onThirteenthItemClick();
    }
}
