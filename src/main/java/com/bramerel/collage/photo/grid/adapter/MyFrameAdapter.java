package com.bramerel.collage.photo.grid.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import c.a.a.c.a.b_2;
import c.a.a.c.a.c_2;

import com.bramerel.collage.photo.grid.bean.frame.MyFrameBean;

import java.util.List;

import poster.maker.art.design.R;

/**
 * Lists the user's saved frames as thumbnails loaded from each bean's thumb path.
 */
public class MyFrameAdapter extends b_2<MyFrameBean, c_2> {

    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

    private Context context;

    public MyFrameAdapter(int layoutResId, @Nullable List<MyFrameBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        // These options belong to each instance, unlike the static ones in PosterHomeAdapter, so
        // the placeholder set here is never overwritten by other adapters.
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.shape_placeholder_image)
                .override(430, 430);
    }

    @Override
    protected void J(c_2 helper, MyFrameBean item) {
        // Any failure while loading or wiring the item leaves that cell as it was.
        try {
            com.bumptech.glide.Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(item.getThumbPath())
                    .thumbnail(0.1f)
                    .into((ImageView) helper.P(R.id.iv_my_frame_preview));
            helper.V(R.id.iv_my_frame_preview, true).N(R.id.iv_my_frame_preview).N(R.id.iv_my_frame_edit);
        } catch (Exception e) {

        }
    }
}
