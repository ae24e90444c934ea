/*
 * Hosts a bottom bar with two buttons that mirror the current sticker on the PuzzleActivity given
 * to setActivity: the left button mirrors it vertically and the right one calls mirrorSticker.
 * onCreateView inflates the layout, onActivityCreated fixes its height to 95 dp and wires the
 * buttons, and applyRootHeight can apply that height again later.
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

public class BottomBarFragment extends Fragment {
    private PuzzleActivity activity;
    private ArrayList<View> views;

    private View rootView;
    private LinearLayout leftButton;
    private LinearLayout rightButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inflating against the container gives the root layout params, so its height can be
        // overridden here in pixels converted from 95 dp.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = DensityUtil.dpToPx(95.0f);
        rootView.setLayoutParams(params);

        this.leftButton = rootView.findViewById(ViewIds.bottomBarLeft);
        this.rightButton = rootView.findViewById(ViewIds.bottomBarRight);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until setActivity has supplied the activity.
                if (activity != null) {
                    activity.mirrorStickerVertically();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.mirrorSticker();
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(ResourceIds2.fragmentBottomBar, container, false);
        return rootView;
    }

    /**
     * Returns early when the view is not yet created. Otherwise it sets the same 95 dp height as
     * onActivityCreated.
     */
    public void applyRootHeight() {
        View view = this.rootView;
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = DensityUtil.dpToPx(95.0f);
        this.rootView.setLayoutParams(params);
    }

    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }

    public void setViews(ArrayList<View> views) {
        this.views = views;
    }

}
