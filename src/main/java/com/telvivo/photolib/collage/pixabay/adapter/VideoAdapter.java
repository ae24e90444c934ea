/*
 * Binds a list of VideoBean entries to grid cells, each with a Glide-loaded thumbnail and a
 * duration shown as minutes and seconds. Holders forward taps on the thumbnail to the shared
 * OnItemClickListener with the adapter position. The caller uses that position to index the same
 * list it passed in.
 */
package com.telvivo.photolib.collage.pixabay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.fragment.pixabay.entities.VideoBean;
import com.telvivo.photolib.collage.ui.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Adapter for handling the video list
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final OnItemClickListener listener;
    private final ArrayList<VideoBean> videos;

    private  RequestOptions requestOptions;
    private SimpleDateFormat dateFormat;

    public VideoAdapter(ArrayList<VideoBean> videos, OnItemClickListener listener) {
        this.videos = videos;
        this.listener = listener;
        // Formats milliseconds as minutes and seconds in UTC, so the device time zone does not
        // shift the value. Hours are not shown, so 3725 seconds reads 02:05.
        dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        requestOptions = new RequestOptions();
        requestOptions
                .frame(1000L)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .placeholder(ResourceIds.placeholder)
                .override(200,200);
    }

    static class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener listener;
        private ImageView thumbnail;
        private TextView durationText;

        VideoHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            thumbnail = itemView.findViewById(ViewIds.videoThumbnail);
            durationText = itemView.findViewById(ViewIds.videoDuration);
            // Only the thumbnail takes clicks, so the view passed to the listener is always the
            // thumbnail.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; it is -1 (NO_POSITION) when the holder no longer
            // stands for an item.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }

    private void loadImage(String requestURL, ImageView imageView) {
        // Installs this adapter's options as the defaults of the request manager for the view's
        // context, then shows a preview at 0.1 of full size until the full image loads.
        Glide.with(imageView.getContext())
                .setDefaultRequestOptions(requestOptions)
                .load(requestURL)
                .thumbnail(0.1f)
                .into(imageView);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoBean video = videos.get(position);
        loadImage(video.getThumbnailUrl(), holder.thumbnail);
        // getDuration() is taken as seconds, and multiplying by 1000L does the math in long: 75
        // becomes 75000 ms and shows as 01:15.
        holder.durationText.setText(dateFormat.format(new Date(video.getDuration() * 1000L)));
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater. from(parent.getContext())
                .inflate(ResourceIds2.itemPixabayVideo, parent, false);
        return new VideoHolder(view, listener);
    }

    @Override
    public void onViewRecycled(VideoHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor; the adapter keeps that reference, so changes
        // made to it elsewhere change this count.
        return videos.size();
    }
}
