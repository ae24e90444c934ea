/*
 * Shows a two-tab picker, Lines&Shape and Frames, over thumbnails stored under the app's external
 * "MaterialResource/thumbnail" folder. Opening a tab restyles both tabs and broadcasts a thumbnail
 * update request when its folder holds fewer files than the set count. It then replaces the
 * MaterialListFragment in materialListContainer with a new one for that subfolder. Picks come back
 * through ShapeClickListener. Each pick hides the activity's material panel, sets
 * ImageUtil.isAnimating and passes the data on to MaterialCallback 200 ms later, so setActivity
 * and setCallback must have been called before any pick arrives.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;

public class MaterialFragment2 extends Fragment implements MaterialListFragment.ShapeClickListener {
    private View rootView;
    private Context context;
    private PuzzleActivity activity;
    private MaterialCallback callback;
    private LinearLayout shapeTab;
    private LinearLayout frameTab;
    private TextView textLines;
    private TextView textFrame;
    private View underlineLines;
    private View underlineFrame;
    /**
     * The only list currently shown. It is added to the activity's fragment manager, not this
     * fragment's child manager, so this fragment has to remove it itself.
     */
    private MaterialListFragment shapeFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fixes the panel at 300 dp, the same height initViews applies later.
        ViewGroup.LayoutParams myParams = rootView.getLayoutParams();
        myParams.height = DensityUtil.dp2px(300.0F);
        rootView.setLayoutParams(myParams);
        // Resolves to .../MaterialResource/thumbnail/ with a trailing separator, and each tab
        // appends its own subfolder name to it.
        String path = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator;
        File collageDir = new File(path);

        shapeTab = rootView.findViewById(ViewIds.linesShapeTab);
        frameTab = rootView.findViewById(ViewIds.framesTab);
        textLines = rootView.findViewById(ViewIds.linesShapeText);
        textFrame = rootView.findViewById(ViewIds.framesText);
        underlineLines = rootView.findViewById(ViewIds.linesShapeIndicator);
        underlineFrame = rootView.findViewById(ViewIds.framesIndicator);

        // Both tab listeners capture this folder to build the list fragment's directory.
        final File shapeDir = collageDir;
        shapeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is opaque white for the selected tab and 0xFF858585 is the grey for the
                // other, and only the selected tab's underline is visible.
                textLines.setTextColor(-1);
                underlineLines.setVisibility(View.VISIBLE);
                textFrame.setTextColor(0xFF858585);
                underlineFrame.setVisibility(View.INVISIBLE);
                // This is the same Lines&Shape folder the list below reads, so the count checks
                // the files the list will show.
                String bgPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator;
                // Ask for the thumbnails to be downloaded again when some are missing
                if (FileUtil.listFilesInDir(bgPath, true).size() < 243) {
                    // The "line&shape" extra tells the receiver which set to update. The list is
                    // still built at once from whatever files are present.
                    Intent intent = new Intent("update_material_thumbnail");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("update_name", "line&shape");
                    context.sendBroadcast(intent);
                }
                // The flag is set only by this tab. The Frames tab leaves it as it is.
                ImageUtil.isShapeMode = true;

                // The list shown so far goes before the new one takes its place.
                try {
                    // shapeFragment is still null on the first click. Anything the removal throws
                    // is caught, so the new list is added anyway.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(shapeFragment).commitAllowingStateLoss();
                } catch (Exception e) {
                }
                File folder = new File(shapeDir.getAbsolutePath() + File.separator + "Lines&Shape" + File.separator);
                // Each tab click builds a fresh list fragment rather than reusing the old one,
                // bound to the subfolder and the type string "Lines&Shape".
                shapeFragment = new MaterialListFragment(
                        context, folder, "Lines&Shape"
                );
                shapeFragment.setOnShapeClickListener(MaterialFragment2.this);
                // commitAllowingStateLoss lets the change go through even after the activity has
                // saved its state, at the cost of it being lost if that state is restored.
                getActivity().getSupportFragmentManager().beginTransaction().add(ViewIds.materialListContainer, shapeFragment).commitAllowingStateLoss();
            }
        });
        frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLines.setTextColor(0xFF858585);
                underlineLines.setVisibility(View.INVISIBLE);
                textFrame.setTextColor(-1);
                underlineFrame.setVisibility(View.VISIBLE);
                String bgPath = context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Frames" + File.separator;
                // The Frames tab uses its own count of 212 and sends "frame" as the update name.
                if (FileUtil.listFilesInDir(bgPath, true).size() < 212) {
                    Intent intent = new Intent("update_material_thumbnail");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("update_name", "frame");
                    context.sendBroadcast(intent);
                }
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(shapeFragment).commitAllowingStateLoss();
                } catch (Exception e) {
                }
                File folder = new File(shapeDir.getAbsolutePath() + File.separator + "Frames" + File.separator);
                shapeFragment = new MaterialListFragment(
                        context, folder, "Frames"
                );
                shapeFragment.setOnShapeClickListener(MaterialFragment2.this);
                getActivity().getSupportFragmentManager().beginTransaction().add(ViewIds.materialListContainer, shapeFragment).commitAllowingStateLoss();
            }
        });

        // Running the first tab's listener at once means the panel opens on Lines&Shape with its
        // list already added.
        shapeTab.performClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the external-files path lookups and the broadcasts.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any inflation failure is caught and yields no view.
        try {
            rootView = inflater.inflate(ResourceIds2.fragmentMaterial, container, false);
            return rootView;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The list lives in the activity's manager, so it is removed here to keep it from
            // staying on screen after this fragment is gone. A failure, including a null
            // shapeFragment, is ignored.
            getActivity().getSupportFragmentManager().beginTransaction().remove(shapeFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onShapesReady(ArrayList<CollageItemBean> beans, ArrayList<String> list, ArrayList<String> asset_list, String type, boolean isShape, boolean change) {
        // isAnimating is set here but not cleared anywhere in this class.
        ImageUtil.isAnimating = true;
        activity.hideMaterialPanel();
        // Posting on the decor view runs the callback on the UI thread 200 ms after
        // hideMaterialPanel has been called.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onShapesParsed(beans, list, asset_list, type, isShape, change);
            }
        }, 200L);
    }

    /**
     * Reapplies the 300 dp height, and does nothing before the view has been created.
     */
    public void initViews() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(300.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setActivity(PuzzleActivity puzzleActivity) {
        this.activity = puzzleActivity;
    }

    public void setCallback(MaterialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBitmapsReady(ArrayList<String> bitmapPaths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colorIds, boolean useMaskMode, boolean fixedRatio) {
        // Same sequence as onShapesReady: set the flag, hide the panel, then pass the bitmaps on
        // after 200 ms.
        ImageUtil.isAnimating = true;
        activity.hideMaterialPanel();
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapsLoaded(bitmapPaths, bitmaps, colorIds, useMaskMode, fixedRatio);
            }
        }, 200L);
    }
    /**
     * Implemented by whoever consumes the picks. Each method receives one pick's data unchanged,
     * called from the delayed runnables above.
     */
    public interface MaterialCallback {
        void onShapesParsed(ArrayList<CollageItemBean> beans, ArrayList<String> list, ArrayList<String> asset_list, String type, boolean isShape, boolean change);
        void onBitmapsLoaded(ArrayList<String> bitmapPaths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colorIds, boolean useMaskMode, boolean fixedRatio);
    }
}
