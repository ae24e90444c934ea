/*
 * Shows collage layouts as a four-column grid and reports which one the user picks. onAttach keeps
 * the context, and onCreate loads every layout through CollageLayoutLoader and picks a template
 * list and a layout list by category. onCreateView inflates the root view once. onActivityCreated
 * sizes that view, builds or reuses the LayoutAdapter and routes its three selection callbacks to
 * the registered listener. The listener may be set at any time, because each click reads it then,
 * and onDestroy recycles the adapter's bitmaps.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.FreePath.CollageLayoutLoader;
import com.telvivo.photolib.FreePath.geometry.CollageLayoutModelUtil;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.LayoutAdapter;
import com.telvivo.photolib.collage.PuzzleLayouts;
import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;

// 只显示布局
public class LayoutPickerFragment extends Fragment {

    /**
     * Kept for the fragment's lifetime so that adjustHeight and onActivityCreated work on the same
     * view that onCreateView returned.
     */
    private View rootView;

    /**
     * Puzzle templates from PuzzleLayouts; together with layouts they form the adapter's data.
     */
    private List<PuzzleHolder> templates;

    private List<CollageLayoutModel> layouts;

    private OnLayoutSelectListener itemClickListener;

    /**
     * Built on the first onActivityCreated and reused afterwards, so a recreated view gets the
     * same adapter and its bitmaps.
     */
    private LayoutAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreate, so the loader in onCreate has a context.
     */
    private Context context;
    /**
     * Chooses the layout sets loaded in onCreate. It must be set before onCreate runs. When it is null or
     * empty, templates and layouts stay null.
     */
    private String category;

    /**
     * Returns a fragment with no arguments, so category and listener come only through the
     * setters.
     */
    public static LayoutPickerFragment newInstance() {
        return new LayoutPickerFragment();
    }

    /**
     * Gives the root view 400 dp of height on wide screens and 300 dp otherwise, the same sizing
     * onActivityCreated applies. Before onCreateView has run it does nothing.
     */
    public void adjustHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (ImageUtil.isWideScreen()) {
                lp.height = DensityUtil.dp2px(400.0F);
            } else {
                lp.height = DensityUtil.dp2px(300.0F);
            }

            rootView.setLayoutParams(lp);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        if (ImageUtil.isWideScreen()) {
            lp.height = DensityUtil.dp2px(400.0F);
        } else {
            lp.height = DensityUtil.dp2px(300.0F);
        }
        rootView.setLayoutParams(lp);

        // Four layout thumbnails per row.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.layoutRecyclerView);
        recyclerView.setLayoutManager(manager);

        if (adapter == null) {
            adapter = new LayoutAdapter(context, templates, layouts);
        }
        recyclerView.setAdapter(adapter);
        // Frames, outer borders and path borders are all drawn, with borders 1 dp wide.
        adapter.setNeedDrawFrame(true);
        adapter.setNeedDrawOuterBorder(true);

        adapter.setNeedDrawPathBorder(true);
        adapter.setBorderWidth(DensityUtil.dpToPx(1.0F));

        // Also runs on a reused adapter, so the grid always shows the lists picked in the latest
        // onCreate.
        adapter.setLayouts(templates, layouts);

        // Rebinds every item once more 1000 ms later through the RecyclerView's message queue, in
        // addition to the binding that setAdapter starts.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);

        // Lets the pool keep up to 10 unused holders of view type 0 instead of the default 5, so
        // scrolling back can reuse more items.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        // Maps onPuzzleSelected to onImageLayoutSelected, onFreePathSelected to onLayoutSelected
        // and onBlankSelected to onCustomLayoutClick. With no listener set, a click is dropped.
        adapter.setOnItemClickListener(new LayoutAdapter.OnLayoutSelectListener() {
            @Override
            public void onPuzzleSelected(List<Bitmap> srcBmps, int layoutPos) {
                if (itemClickListener != null) {
                    itemClickListener.onImageLayoutSelected(srcBmps, layoutPos);
                }
            }

            @Override
            public void onFreePathSelected(List<Bitmap> srcBmps, CollageLayoutModel layoutModel, int layoutPos) {
                if (itemClickListener != null) {
                    itemClickListener.onLayoutSelected(srcBmps, layoutModel, layoutPos);
                }
            }

            @Override
            public void onBlankSelected() {
                if (itemClickListener != null) {
                    itemClickListener.onCustomLayoutClick();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the full layout list on every onCreate, before the category filter below.
        CollageLayoutLoader loader = new CollageLayoutLoader();
        ArrayList<CollageLayoutModel> allLayouts = loader.loadLayouts(context);

        // The two post categories get all puzzle layouts and skipFirst of the loaded list. Any
        // other non-empty category gets the basic puzzle layouts and getLayoutsSkipFirst.
        if (!TextUtils.isEmpty(category)) {
            switch (category) {
                case "Facebook Post":
                case "Instagram Post":
                    templates = PuzzleLayouts.getAllLayouts();
                    layouts = CollageLayoutModelUtil.skipFirst(allLayouts);
                    break;
                default:
                    templates = PuzzleLayouts.getBasicLayouts();
                    layouts = CollageLayoutModelUtil.getLayoutsSkipFirst(allLayouts);
                    break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once, so the views found in onActivityCreated survive later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentLayoutPicker, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if onActivityCreated never ran.
        if (adapter != null) {
            adapter.recycleBitmaps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOnItemClickListener(OnLayoutSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives one call per pick: a free-path layout with its model, an image layout by position,
     * or the blank entry.
     */
    public interface OnLayoutSelectListener {
        void onLayoutSelected(List<Bitmap> srcBmps, CollageLayoutModel layout, int pos);

        void onImageLayoutSelected(List<Bitmap> srcBmps, int layoutPos);

        void onCustomLayoutClick();
    }
}
