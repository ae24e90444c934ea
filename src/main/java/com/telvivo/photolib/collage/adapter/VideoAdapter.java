/*
 * Lists videos as thumbnail tiles with a duration label, loading each thumbnail through Glide with
 * one shared set of request options. A tap passes the video's path to
 * PuzzleActivity.replaceMaterial. The list is empty until setVideos supplies one. On API 29 and
 * above, paths that do not contain the app's package name are first turned into a Uri.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.util.BitmapUtils;
import com.image.singleselector.entry.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Video> videos;
    private Context context;
    /**
     * Set to UTC so a millisecond count prints as elapsed time with no local offset. Because mm is
     * minutes within the hour, 75,000 ms reads 01:15 and 3,725,000 ms reads 02:05.
     */
    private SimpleDateFormat timeFormat;
    private RequestOptions options;

    public VideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videos = new ArrayList<>();
        this.timeFormat = new SimpleDateFormat("mm:ss");
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 初始化 RequestOptions 并复用
        this.options = new RequestOptions();
        // Built once and shared by every row. Skipping the memory cache and capping decoding at
        // 200 x 200 px keeps each thumbnail's decoded size small.
        this.options
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(ResourceIds.placeholderId)
                .override(200, 200); // 限制图片大小
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView durationText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbnailId);
            durationText = itemView.findViewById(ViewIds.durationTextId);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = this.inflater.inflate(ResourceIds2.itemVideo, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
        if (!videos.isEmpty()) {
            Video video = videos.get(i);
            String path = video.getPath();
            long duration = video.getDuration();
            // From API 29, paths without the package name are loaded through
            // BitmapUtils.getVideoUri. Paths that contain it, and all paths on older versions, are
            // loaded directly.
            if (Build.VERSION.SDK_INT >= 29) {
                if (path.contains(this.context.getPackageName())) {
                    // setDefaultRequestOptions sets the defaults of the request manager for this
                    // context, and all three loads share those defaults.
                    Glide.with(this.context)
                            .setDefaultRequestOptions(options) // 复用 options
                            .load(path) // 传路径
                            .into(viewHolder.thumbnail);
                } else {
                    Uri uri = BitmapUtils.getVideoUri(this.context, path);
                    Glide.with(this.context)
                            .setDefaultRequestOptions(options) // 复用 options
                            .load(uri)
                            .into(viewHolder.thumbnail);
                }
            } else {
                Glide.with(this.context)
                        .setDefaultRequestOptions(options) // 复用 options
                        .load(path)
                        .into(viewHolder.thumbnail);
            }
            viewHolder.durationText.setText(timeFormat.format(new Date(duration)));

            // The cast needs the adapter to have been built with a PuzzleActivity; any other
            // context throws ClassCastException on tap.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PuzzleActivity) context).replaceMaterial(path);
                }
            });
        }
    }

    /**
     * Keeps the caller's list itself and sends no change notification, so the caller must notify
     * the adapter afterwards. Later edits to that list appear on the next rebind.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }
}
