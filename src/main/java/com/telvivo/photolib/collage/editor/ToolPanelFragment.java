/*
 * Sizes a tool panel to 150dp and wires its four buttons to PuzzleActivity's layer-ordering calls:
 * move down one, move up one, move to top and move to bottom. Each click is ignored until
 * setActivity has supplied the activity. shrinkLayout lowers the height to 130dp, and only
 * onActivityCreated sets 150dp again.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;

public class ToolPanelFragment extends Fragment {

    private View rootView;
    private PuzzleActivity activity;

    private ArrayList<View> panelViews;

    private LinearLayout firstButton, secondButton, thirdButton, fourthButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView comes from onCreateView, which the lifecycle runs first. Reapplying 150dp here
        // on each view creation undoes an earlier shrinkLayout.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(150.0F);
        rootView.setLayoutParams(layoutParams);

        firstButton = rootView.findViewById(ViewIds.layerDownOneButton);
        secondButton = rootView.findViewById(ViewIds.layerUpOneButton);
        thirdButton = rootView.findViewById(ViewIds.layerToTopButton);
        fourthButton = rootView.findViewById(ViewIds.layerToBottomButton);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.moveLayerDownOne();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.moveLayerUpOne();
                }
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.moveLayerToTop();
                }
            }
        });

        fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.moveLayerToBottom();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.toolPanelLayout, container, false);
        return rootView;
    }

    /**
     * Does nothing before onCreateView has set rootView. Otherwise the 130dp height stays until
     * the next onActivityCreated.
     */
    public void shrinkLayout() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(130.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setActivity(PuzzleActivity act) {
        activity = act;
    }

    public void setPanelViews(ArrayList<View> views) {
        panelViews = views;
    }
}
