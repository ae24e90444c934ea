/*
 * Hosts the photo tool buttons, a frame picker and a child PhotoFilterFragment, and passes the
 * child's filter events on to an ImageActionListener. onCreateView inflates the panel once, fills
 * the frame list and creates the child wired to this fragment; onActivityCreated then binds the
 * buttons. Crop, cut and frame choices go out as broadcasts limited to the app's package. Filter
 * and adjust instead change which of the filter container, adjust panel and options panel is
 * shown. selectTool lets other code press a tool; it records the type first, and the filter button
 * reads that value to reload the activity's photo into the child.
 */
package com.telvivo.photolib.collage.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.FilterAdapter;
import com.telvivo.photolib.collage.bean.ValueBean;

import java.util.ArrayList;

public class ToolPanelFragment extends Fragment implements PhotoFilterFragment.FilterListener {
    private View rootView;
    private LinearLayout cropLayout;
    private LinearLayout cutLayout;
    private LinearLayout filterLayout;
    private LinearLayout adjustLayout;
    private FrameLayout fragmentContainer;
    private RelativeLayout adjustPanel;
    private PhotoFilterFragment photoFilterFragment;
    private LinearLayout optionsPanel;
    /**
     * Stays -1 until selectTool runs; only selectTool changes it, so a direct tap on a button
     * keeps the last value.
     */
    private int selectedType = -1;
    private PuzzleActivity activity;
    private Context context;

    /**
     * Thirteen frame resources. The broadcast carries the list position, not the resource.
     */
    private int[] frameIds = {ResourceIds.frame0, ResourceIds.frame1,
            ResourceIds.frame2, ResourceIds.frame3, ResourceIds.frame4, ResourceIds.frame5,
            ResourceIds.frame6, ResourceIds.frame7, ResourceIds.frame8, ResourceIds.frame9,
            ResourceIds.frame10, ResourceIds.frame11, ResourceIds.frame12};
    private FilterAdapter frameAdapter;
    private RecyclerView frameList;
    private TextView hintText;

    private ImageActionListener listener;

    private void setupFrameList() {
        ArrayList<ValueBean> items = new ArrayList<>();
        for (int frameId : frameIds) {
            items.add(new ValueBean(frameId));
        }

        frameAdapter = new FilterAdapter(ResourceIds2.itemFrame, items, getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        frameList.setLayoutManager(layoutManager);
        frameList.setAdapter(frameAdapter);

        frameAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter baseAdapter, View view, int i) {
                // Taps on the S3 child view always move the highlight, but only items whose
                // getValue() is not 0 send the frame broadcast.
                if (view.getId() == ViewIds.S3) {
                    frameAdapter.setSelectedPosition(i);
                    if (items.get(i).getValue() != 0) {
                        sendFrameBroadcast(i);
                    }
                }
            }
        });
    }

    public static ToolPanelFragment newInstance() {
        ToolPanelFragment fragment = new ToolPanelFragment();
        return fragment;
    }

    /**
     * Adds the child at most once: it returns early when the child is already added or when any
     * fragment holds the tag. commitAllowingStateLoss lets the add go through even after state was
     * saved. The commit runs asynchronously, so the child is not yet attached when this returns.
     */
    private void addFilterFragment(FragmentManager fm, Fragment fragment) {
        if (fragment.isAdded()) return;
        if (fm.findFragmentByTag("Filter") == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fm.executePendingTransactions();
            fragmentTransaction.add(ViewIds.fragmentContainer, fragment, "Filter");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void sendCropBroadcast() {
        Intent intent = new Intent("receiver_crop_image");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("isFromNetPicture", false);
        intent.putExtra("isFromColor", false);
        context.sendBroadcast(intent);
    }

    private void sendCutBroadcast() {
        Intent intent = new Intent("receiver_cut_image");
        // Uses activity rather than context, so it needs a PuzzleActivity host or an earlier
        // setActivity call.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("isFromNetPicture", false);
        intent.putExtra("isFromColor", false);
        activity.sendBroadcast(intent);
    }

    private void sendFrameBroadcast(int position) {
        Intent intent = new Intent("receiver_frame_image");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isFromNetPicture", false);
        intent.putExtra("isFromColor", false);
        intent.putExtra("framepos", position);
        context.sendBroadcast(intent);
    }

    private void bindClickListeners() {
        cutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCutBroadcast();
                // Only a tap on the button shows the hint; selectTool(3) sends the broadcast
                // without it.
                hintText.setVisibility(View.VISIBLE);
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentContainer.setVisibility(View.VISIBLE);
                optionsPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                addFilterFragment(getChildFragmentManager(), photoFilterFragment);

                // The reload runs whenever the last selectTool call was 0, including later direct
                // taps; after selectTool(4) the child keeps its current photo.
                if (activity != null && selectedType == 0) {
                    photoFilterFragment.updateImage(activity.getOriginalBitmap(),
                            activity.getSelectedFilterIndex());
                }
            }
        });

        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintText.setVisibility(View.GONE);
                sendCropBroadcast();
            }
        });

        adjustLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentContainer.setVisibility(View.GONE);
                optionsPanel.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }

    public void updateBitmap(Bitmap bitmap, int position) {
        // The child is updated only when it exists and the bitmap is not null; position becomes
        // its highlighted effect.
        if (photoFilterFragment != null && bitmap != null) {
            photoFilterFragment.updateImage(bitmap, position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding here relies on onCreateView having found the buttons first.
        bindClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof PuzzleActivity) {
            activity = (PuzzleActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentToolPanel, container, false);
            cropLayout = rootView.findViewById(ViewIds.cropLayout);
            cutLayout = rootView.findViewById(ViewIds.cutLayout);
            filterLayout = rootView.findViewById(ViewIds.filterLayout);
            adjustLayout = rootView.findViewById(ViewIds.adjustLayout);
            fragmentContainer = rootView.findViewById(ViewIds.fragmentContainer);
            adjustPanel = rootView.findViewById(ViewIds.adjustPanel);
            optionsPanel = rootView.findViewById(ViewIds.optionsPanel);
            frameList = rootView.findViewById(ViewIds.frameList);
            hintText = rootView.findViewById(ViewIds.hintText);
            setupFrameList();

            // The child is created inside the guard, so a recreated view keeps the same child and
            // its wiring.
            photoFilterFragment = PhotoFilterFragment.newInstance();
            photoFilterFragment.setOnPhotoFilterkListener(this);
            // This may pass null when the host is not a PuzzleActivity; a later setActivity on
            // this fragment does not reach the child.
            photoFilterFragment.setActivity(activity);
        }
        return rootView;
    }

    @Override
    public void onImageProcessed(Bitmap bitmap, int type) {
        // Passed straight on without a null check, so setOnHandleImgListener must be called before
        // the child reports; the same holds for the other two callbacks.
        listener.onImageProcessed(bitmap, type);
    }

    @Override
    public void onMaskClick() {
        listener.onMaskClick();
    }

    public void setOnHandleImgListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public void applyColorMatrix(ColorMatrix matrix) {
        if (photoFilterFragment != null) {
            photoFilterFragment.applyColorMatrix(matrix);
        }
    }

    @Override
    public void onFilterReset() {
        listener.onFilterReset();
    }

    /**
     * Needs the view to exist. 0 and 4 open the filter view, and 4 then asks the child to reset,
     * which returns through onFilterReset; 1 opens adjust, 2 crop and 3 sends the cut broadcast.
     * Other values are only stored.
     */
    public void selectTool(int type) {
        selectedType = type;
        switch (type) {
            case 0:
                filterLayout.performClick();
                break;
            case 1:
                adjustLayout.performClick();
                break;
            case 2:
                cropLayout.performClick();
                break;
            case 3:
                sendCutBroadcast();
                break;
            case 4:
                filterLayout.performClick();
                photoFilterFragment.resetFilter();
                break;
        }
    }

    /**
     * Receives the child's FilterListener calls unchanged, so type 0 carries the same two
     * meanings.
     */
    public interface ImageActionListener {
        void onImageProcessed(Bitmap bitmap, int type);

        void onMaskClick();

        void onFilterReset();
    }
}
