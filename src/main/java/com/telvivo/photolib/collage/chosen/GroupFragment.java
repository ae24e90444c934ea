/*
 * Shows a group panel whose tappable views forward taps to a GroupListener; callers drive what it
 * shows through updateChosenCount, showUngroupState and setGroupState. The layout is inflated once
 * and kept in rootView across later onCreateView calls. onActivityCreated registers eight views
 * for clicks and looks up the count badge, group icon and group label. The update methods share
 * control over the visibility of the h7 and c7 views, so whichever of them runs last decides
 * whether those views show.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;

public class GroupFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private GroupListener listener;
    private ImageView groupIcon;
    private TextView groupLabel;
    /**
     * Badge whose text is the size of the chosen set; it is visible only when updateChosenCount
     * gets hasMulti true.
     */
    private StatisticChosenView chosenCountView;

    public interface GroupListener{
        void onActionW();
        void onActionA0();
        void onActionA();
        void onActionD2();
        void onActionB();
        void onActionC();
        void onActionT();
        void onActionL2();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(ViewIds.C7).setOnClickListener(this);
        rootView.findViewById(ViewIds.R6).setOnClickListener(this);
        rootView.findViewById(ViewIds.X6).setOnClickListener(this);
        rootView.findViewById(ViewIds.h7).setOnClickListener(this);
        rootView.findViewById(ViewIds.l7).setOnClickListener(this);
        chosenCountView = rootView.findViewById(ViewIds.g7);
        rootView.findViewById(ViewIds.U6).setOnClickListener(this);
        rootView.findViewById(ViewIds.V6).setOnClickListener(this);
        rootView.findViewById(ViewIds.c7).setOnClickListener(this);
        groupIcon = rootView.findViewById(ViewIds.d7);
        groupLabel = rootView.findViewById(ViewIds.e7);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only when no view exists yet. A later call returns the same view, so visibility
        // and text set earlier stay as they were.
        if(rootView==null)
            rootView = inflater.inflate(ResourceIds2.resUpperK0, container, false);
        return rootView;
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onActivityCreated to have run, because chosenCountView is used here without a check.
     */
    public void updateChosenCount(MultipleViewBean multipleViewBean, boolean hasMulti) {
        ImageView count = rootView.findViewById(ViewIds.f7);
        if(hasMulti){
            chosenCountView.setVisibility(View.VISIBLE);
            count.setImageResource(ResourceIds.D5);
        }else{
            chosenCountView.setVisibility(View.INVISIBLE);
            count.setImageResource(ResourceIds.C5);
        }
        // The badge text is the chosen set size as a string, and it is updated whether or not the
        // badge is visible.
        chosenCountView.setCount(multipleViewBean.getChosenViewSet().size()+"");
        // c7, whose tap calls onActionT, shows only when two or more views are chosen: a size of 1
        // hides it and a size of 2 shows it.
        if(multipleViewBean.getChosenViewSet().size()<2){
            rootView.findViewById(ViewIds.c7).setVisibility(View.GONE);
        }else{
            rootView.findViewById(ViewIds.c7).setVisibility(View.VISIBLE);
        }

    }

    public void showUngroupState() {

        rootView.findViewById(ViewIds.h7).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.c7).setVisibility(View.VISIBLE);
    }

    /**
     * The icon and label are checked for null, so before onActivityCreated only the h7 visibility
     * changes; rootView itself must already exist.
     */
    public void setGroupState(boolean hasMulti) {
        // With hasMulti the panel offers Ungroup and hides h7, the view whose tap calls onActionC;
        // otherwise it offers Group and shows h7.
        if(hasMulti){
            if(groupIcon!=null){
                groupIcon.setImageResource(ResourceIds.E5);
            }
            if(groupLabel!=null){
                groupLabel.setText("Ungroup");
            }
            rootView.findViewById(ViewIds.h7).setVisibility(View.GONE);
        }else{
            if(groupIcon!=null){
                groupIcon.setImageResource(ResourceIds.y5);
            }
            if(groupLabel!=null){
                groupLabel.setText("Group");
            }
            rootView.findViewById(ViewIds.h7).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == ViewIds.C7){
            listener.onActionA();
        }else if(v.getId() == ViewIds.R6){
            listener.onActionW();
        }else if(v.getId() == ViewIds.X6){
            listener.onActionA0();
        }else if(v.getId() == ViewIds.h7){
            listener.onActionC();
        }else if(v.getId() == ViewIds.U6){
            listener.onActionD2();
        }else if(v.getId() == ViewIds.V6){
            listener.onActionB();
        }else if(v.getId() == ViewIds.l7){
            listener.onActionL2();
        }else if(v.getId() == ViewIds.c7){
            listener.onActionT();
        }
    }
}
