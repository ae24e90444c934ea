/*
 * Binds a list of PixabayItem hits to grid cells by loading each item's web-format URL into an
 * image view with Glide. Each holder forwards taps on its image to the shared OnItemClickListener
 * with the current adapter position. The caller uses that position to index the same list it
 * passed in.
 */
package com.telvivo.photolib.collage.pixabay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.fragment.pixabay.entities.PixabayItem;
import com.telvivo.photolib.collage.ui.listener.OnItemClickListener;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private final OnItemClickListener listener;
    private final ArrayList<PixabayItem> items;
    private RequestOptions requestOptions;

    public ImageAdapter(ArrayList<PixabayItem> items, OnItemClickListener listener){
        this.items = items;
        this.listener = listener;
        requestOptions = new RequestOptions();
        // Skips the memory cache, turns off animation and transforms, shows the placeholder while
        // loading and decodes at 200x200 pixels.
        requestOptions.skipMemoryCache(true)
                .dontAnimate()
                .dontTransform()
                .placeholder(ResourceIds.placeholder)
                .override(200,200);
    }

    static class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final OnItemClickListener listener;
        private final ImageView imageView;

        ImageHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = itemView.findViewById(ViewIds.pixabayImage);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() reflects any moves since binding, and it is -1 (NO_POSITION)
            // once the holder no longer stands for an item.
            listener.onItemClick(getAdapterPosition(), v);
        }

    }

    private void loadImage(String requestURL, ImageView imageView) {
        // Installs this adapter's options as the defaults of the request manager for the view's
        // context. It then loads a preview at 0.1 of full size, which shows until the full image
        // arrives.
        Glide.with(imageView.getContext())
                .setDefaultRequestOptions(requestOptions)
                .load(requestURL)
                .thumbnail(0.1f)
                .into(imageView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        loadImage(items.get(position).getWebformatUrl(), holder.imageView);
    }

    @Override
    public ImageAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.itemPixabayImage, parent, false);
        return new ImageHolder(view, listener);
    }

    @Override
    public void onViewRecycled(ImageHolder holder) {
        super.onViewRecycled(holder);
    }


    @Override
    public int getItemCount() {
        // The adapter keeps the reference it was given, so clearing that list elsewhere changes
        // this count.
        return items.size();
    }
}
