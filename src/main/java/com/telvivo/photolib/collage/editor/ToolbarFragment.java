/*
 * Shows the sticker toolbar: ten buttons, each passed by onClick to one ToolbarListener method,
 * and a close button that clicks the editor's panel confirm button. setPanelMode switches between
 * a tall layout with the secondary row and a short one without it. The inflated view is kept
 * across onCreateView calls, so the same layout is reused. setListener has to be called before any
 * button is clicked, and setPanelMode only after onActivityCreated has bound the panels.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

/**
 * Handles its own button clicks by implementing OnClickListener.
 */
public class ToolbarFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout primaryPanel;
    private LinearLayout secondaryPanel;

    /**
     * Each method matches one toolbar button. The close button has no method here.
     */
    public interface ToolbarListener {
        void onFlipClicked();
        void onDeleteClicked();
        void onEditClicked();
        void onCopyClicked();
        void onOpacityClicked();
        void onRotateClicked();
        void onLayerUpClicked();
        void onLayerDownClicked();
        void onAlignClicked();
        void onBorderClicked();
    }

    /**
     * Set through setListener and used by onClick without a null check.
     */
    private ToolbarFragment.ToolbarListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentToolbar, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setPanelMode depends on both panels, so it cannot run before this point.
        primaryPanel = rootView.findViewById(ViewIds.toolbarPrimaryPanel);
        secondaryPanel = rootView.findViewById(ViewIds.toolbarSecondaryPanel);

        // All ten action buttons share this fragment as their listener, and onClick tells them
        // apart by id.
        rootView.findViewById(ViewIds.flipButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.deleteButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.borderButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.opacityButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.rotateButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.layerUpButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.editButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.copyButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.alignButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.layerDownButton).setOnClickListener(this);
        // Close confirms the panel as the editor's panel confirm does, which brings back the bar.
        rootView.findViewById(ViewIds.toolbarCloseButton).setOnClickListener(v -> getActivity().findViewById(ViewIds.pz_panel_confirm_button).performClick());
    }

    public void setListener(ToolbarFragment.ToolbarListener listener) {
        this.listener = listener;
    }

    public void setPanelMode(int mode) {
        // Mode 2 gives a 105 dp primary panel and hides the secondary row. Any other value gives
        // 180 dp and shows it.
        if (mode == 2) {
            // The cast requires primaryPanel's parent to be a FrameLayout, otherwise it throws
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) primaryPanel.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(105.0F);
            primaryPanel.setLayoutParams(layoutParams);
            secondaryPanel.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) primaryPanel.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(180.0F);
            primaryPanel.setLayoutParams(layoutParams);
            secondaryPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are matched in order. An id not listed, such as the close button's, falls
        // through with no call.
        if (v.getId() == ViewIds.flipButton) {
            listener.onFlipClicked();
        } else if (v.getId() == ViewIds.deleteButton) {
            listener.onDeleteClicked();
        } else if (v.getId() == ViewIds.borderButton) {
            listener.onBorderClicked();
        } else if (v.getId() == ViewIds.opacityButton) {
            listener.onOpacityClicked();
        } else if (v.getId() == ViewIds.rotateButton) {
            listener.onRotateClicked();
        } else if (v.getId() == ViewIds.layerUpButton) {
            listener.onLayerUpClicked();
        } else if (v.getId() == ViewIds.editButton) {
            listener.onEditClicked();
        } else if (v.getId() == ViewIds.copyButton) {
            listener.onCopyClicked();
        } else if (v.getId() == ViewIds.alignButton) {
            listener.onAlignClicked();
        } else if (v.getId() == ViewIds.layerDownButton) {
            listener.onLayerDownClicked();
        }
    }
}
