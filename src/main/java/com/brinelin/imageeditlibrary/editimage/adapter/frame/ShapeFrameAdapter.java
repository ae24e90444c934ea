/*
 * Supplies the sixteen shape frames to FrameAdapter. Each position maps to a bundled drawable, and
 * a fallback path is also defined: a PNG in the frame directory returned by FrameResources.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.frame;

import android.content.Context;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.editimage.download.FrameResources;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;

import java.io.File;

public class ShapeFrameAdapter extends FrameAdapter {
    private int[] resIds = new int[]{DrawableIds.shape_frame_01, DrawableIds.shape_frame_02, DrawableIds.shape_frame_03,
            DrawableIds.shape_frame_04, DrawableIds.shape_frame_05, DrawableIds.shape_frame_06, DrawableIds.shape_frame_07,
            DrawableIds.shape_frame_08, DrawableIds.shape_frame_09, DrawableIds.shape_frame_10, DrawableIds.shape_frame_11,
            DrawableIds.shape_frame_12, DrawableIds.shape_frame_13, DrawableIds.shape_frame_14, DrawableIds.shape_frame_15,
            DrawableIds.shape_frame_16};

    public ShapeFrameAdapter(ShapeFrameFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getImageCount() {
        // Hard-coded to match the 16 entries of resIds. Raising it alone makes getFrameResId index
        // past the array, and lowering it hides the last frames.
        return 16;
    }

    @Override
    protected String getFramePath(Context context, String index) {
        // Used only when getFrameResId returns -1; index "07" gives the frame directory followed
        // by /shape_frame_07.png.
        return FrameResources.getFrameDir(context) + File.separator + "shape_frame_" + index + ".png";
    }

    @Override
    protected int getFrameResId(int position) {
        // Positions 0 to 15 map one-to-one onto resIds.
        return resIds[position];
    }
}
