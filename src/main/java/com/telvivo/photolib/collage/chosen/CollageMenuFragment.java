/*
 * Builds a smaller menu bar for the chosen collage item. onCreateView inflates the layout, and
 * onActivityCreated attaches this fragment as click listener on seven buttons and, when mirrored,
 * hides confirm and rotate. onClick maps each button id to one MenuListener call. setChosenState
 * updates the chosen icon and count badge in the same way as the edit bar. onCreateView must run
 * before onActivityCreated and setChosenState, since both read rootView.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;

public class CollageMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Read only in onActivityCreated, so setMirror must come before onActivityCreated for it to have any effect.
     */
    private boolean mirrored;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        rootView.findViewById(ViewIds.menu_replace_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.menu_crop_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.menu_adjust_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.menu_filter_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.menu_flip_all_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.menu_rotate_button).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm_button).setOnClickListener(this);
        // countView is null until this line, so setChosenState must wait for onActivityCreated.
        countView = (StatisticChosenView) rootView.findViewById(ViewIds.chosen_count_view);

        if (mirrored) {
            // Hiding is one-way: no method in this class shows confirm or rotate again.
            rootView.findViewById(ViewIds.confirm_button).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.menu_rotate_button).setVisibility(View.GONE);
        }
    }

    private StatisticChosenView countView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_collage_menu, container, false);
        return rootView;
    }

    public void setChosenState(MultipleViewBean viewBean, boolean isChosen) {
        ImageView chosenView = rootView.findViewById(ViewIds.chosen_icon);
        if (isChosen) {
            countView.setVisibility(View.VISIBLE);
            chosenView.setImageResource(ResourceIds.ic_chosen);
        } else {
            countView.setVisibility(View.INVISIBLE);
            chosenView.setImageResource(ResourceIds.ic_not_chosen);
        }
        // The count comes from the chosen set whether or not the item is chosen, so an empty set
        // shows "0".
        int count = viewBean.getChosenViewSet().size();
        countView.setCount(count + "");
    }

    private MenuListener listener;

    /**
     * The listener must be set before any tap. A null listener makes each call throw
     * NullPointerException, which the catch blocks swallow, so the tap does nothing.
     */
    public void setListener(CollageMenuFragment.MenuListener listener) {
        this.listener = listener;
    }

    public void setMirror(boolean mirror) {
        this.mirrored = mirror;
    }

    // Exceptions thrown by the listener are swallowed.
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.menu_replace_button) {
            try {
                listener.onReplace();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.menu_crop_button) {
            try {
                listener.onCrop();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.menu_adjust_button) {
            try {
                listener.onAdjust();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.menu_filter_button) {
            try {
                listener.onFilter();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.menu_flip_all_button) {
            try {
                listener.onFlipAll();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.menu_rotate_button) {
            try {
                listener.onRotate();
            } catch (Exception e) {
            }
        } else if (v.getId() == ViewIds.confirm_button) {
            try {
                listener.onConfirm();
            } catch (Exception e) {
            }
        }
    }

    /**
     * onFlipAll is the only callback here without a same-named counterpart in EditListener.
     */
    public interface MenuListener {
        void onReplace();

        void onCrop();

        void onConfirm();

        void onFilter();

        void onAdjust();

        void onRotate();

        void onFlipAll();
    }
}
