/*
 * Shows a fixed palette of gradient resources in a six-column grid. onCreateView stores the
 * inflated root, and onActivityCreated then finds the RecyclerView inside it, so the two must run
 * in that order. The adapter is built once from the root view's context and attached to each new
 * grid.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.GradientAdapter;

public class ColorGridFragment extends Fragment {
    private View rootView;
    private GradientAdapter adapter;
    /**
     * Sixteen entries across a span count of six fill two full rows and four cells of a third row.
     */
    private int[] colorIds = {ResourceIds.gradient_1, ResourceIds.gradient_2, ResourceIds.gradient_3, ResourceIds.gradient_4, ResourceIds.gradient_5, ResourceIds.gradient_6, ResourceIds.gradient_7, ResourceIds.gradient_8, ResourceIds.gradient_9, ResourceIds.gradient_10, ResourceIds.gradient_11, ResourceIds.gradient_12, ResourceIds.gradient_13, ResourceIds.gradient_14, ResourceIds.gradient_15, ResourceIds.gradient_16};

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.color_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        // A recreated view gets a new RecyclerView and layout manager, but the same adapter
        // instance is attached to it again.
        if (this.adapter == null) {
            this.adapter = new GradientAdapter(this.colorIds, this.rootView.getContext());
        }
        recyclerView.setAdapter(this.adapter);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the container adds the returned view itself.
        this.rootView = layoutInflater.inflate(LayoutIds.fragment_color_grid, viewGroup, false);
        return this.rootView;
    }
}
