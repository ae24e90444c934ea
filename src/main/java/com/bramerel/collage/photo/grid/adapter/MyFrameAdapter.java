/*
 * Binds MyFrameBean items into a quick-adapter grid by loading each item's thumbnail path into a
 * preview image with Glide. It also registers the preview and edit views as click targets, and
 * every bind reuses one set of Glide options built in the constructor.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.bramerel.collage.photo.grid.bean.frame.MyFrameBean;

import java.util.List;

import poster.maker.art.design.R;

public class MyFrameAdapter extends BaseQuickAdapter<MyFrameBean, BaseViewHolder> {

    /**
     * Configured once in the constructor with no memory or disk caching, so each bind decodes from
     * the source, center-cropped at 430 by 430 pixels with a placeholder shape shown meanwhile.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

    private Context context;

    public MyFrameAdapter(int layoutResId, @Nullable List<MyFrameBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.shape_placeholder_image)
                .override(430, 430);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyFrameBean item) {
        try {
            com.bumptech.glide.Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(item.getThumbPath())
                    .thumbnail(0.1f)
                    .into((ImageView) helper.getView(R.id.iv_my_frame_preview));
            // Registering both child views lets the quick adapter pass taps on the preview and
            // edit buttons to its item-child click listener.
            helper.setVisible(R.id.iv_my_frame_preview, true).addOnClickListener(R.id.iv_my_frame_preview).addOnClickListener(R.id.iv_my_frame_edit);
        } catch (Exception e) {

        }
    }
}
