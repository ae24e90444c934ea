/*
 * Shows video thumbnails in a strip of exactly eight slots, filled from a list that grows through
 * addThumb and empties through clearThumbs. Each bound slot takes its width from the thumbnail's
 * thumbWidth and its image from getBitmap(). Slots whose index is past the list are bound without
 * changes, so they keep whatever the inflated or recycled view already shows.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    private List<VideoEditInfo> thumbs;
    private Context context;
    private LayoutInflater inflater;
    private int itemsPerPage;

    public ThumbnailAdapter(Context context, int displayLength) {
        thumbs = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemsPerPage = displayLength;
    }

    public void addThumb(VideoEditInfo videoEditInfo) {
        thumbs.add(videoEditInfo);
        // The slot already exists because the item count is fixed, so the new thumbnail is
        // announced as a change at its index rather than as an insertion.
        notifyItemChanged(thumbs.size() - 1);
    }

    public void clearThumbs() {
        try {
            thumbs.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            notifyDataSetChanged();
            System.gc();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) thumbnailViewHolder.container.getLayoutParams();
        // The top margin is applied to every slot, filled or not, converted from 5dp to pixels.
        params.topMargin = DensityUtil.dp2px(5.0F);
        // Guards list access: with three thumbs loaded, positions 3 to 7 skip this block.
        if (thumbs.size() - 1 >= position) {
            params.width = thumbs.get(position).thumbWidth;
            thumbnailViewHolder.container.setLayoutParams(params);
            FrameLayout.LayoutParams innerParams = (FrameLayout.LayoutParams) thumbnailViewHolder.thumbView.getLayoutParams();
            thumbnailViewHolder.thumbView.setLayoutParams(innerParams);
            thumbnailViewHolder.thumbView.setImageBitmap(thumbs.get(position).getBitmap());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(inflater.inflate(ResourceIds2.thumbnailItem, parent, false));
    }

    @Override
    public int getItemCount() {
        // The strip always reserves eight slots, however many thumbs have arrived.
        return 8;
    }

    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public FrameLayout container;
        ThumbnailViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(ViewIds.thumbImage);
            container = (FrameLayout) view.findViewById(ViewIds.thumbContainer);
        }
    }

}
