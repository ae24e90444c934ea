/*
 * Supplies the twenty-six texture frames to FrameAdapter. Each position maps to a bundled
 * drawable, and a fallback is also defined: a PNG read from the app's assets through a file URL.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.frame;

import android.content.Context;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;

import java.io.File;

public class TextureFrameAdapter extends FrameAdapter {
    private int[] resIds = new int[]{
            DrawableIds.texture_frame_01, DrawableIds.texture_frame_02, DrawableIds.texture_frame_03, DrawableIds.texture_frame_04, DrawableIds.texture_frame_05,
            DrawableIds.texture_frame_06, DrawableIds.texture_frame_07, DrawableIds.texture_frame_08, DrawableIds.texture_frame_09, DrawableIds.texture_frame_10,
            DrawableIds.texture_frame_11, DrawableIds.texture_frame_12, DrawableIds.texture_frame_13, DrawableIds.texture_frame_14, DrawableIds.texture_frame_15,
            DrawableIds.texture_frame_16, DrawableIds.texture_frame_17, DrawableIds.texture_frame_18, DrawableIds.texture_frame_19, DrawableIds.texture_frame_20,
            DrawableIds.texture_frame_21, DrawableIds.texture_frame_22, DrawableIds.texture_frame_23, DrawableIds.texture_frame_24, DrawableIds.texture_frame_25,
            DrawableIds.texture_frame_26};

    public TextureFrameAdapter(ShapeFrameFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getImageCount() {
        // Kept equal to the 26 entries of resIds, because FrameAdapter calls getFrameResId for
        // every position below this count.
        return 26;
    }

    @Override
    protected String getFramePath(Context context, String index) {
        return "file:///android_asset/frame_color" + File.separator + "shape_texture_" + index + ".png";
    }

    @Override
    protected int getFrameResId(int position) {
        // Positions 0 to 25 map one-to-one onto resIds.
        return resIds[position];
    }


}
