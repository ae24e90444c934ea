/*
 * Shows a preview image and label for each entry in names, read from
 * <directory>/Preview/<name>.png on disk. When the file exists at bind time, it loads at once.
 * Otherwise a main-thread Handler checks for it every second and binds it once it appears. Each
 * holder records the position it was last bound to, and a pending check stops once the holder is
 * rebound to another row. Taps on a loaded row go to the registered PreviewClickListener by
 * position.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.FileUtil;

import java.io.File;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {
    private Context context;
    private PreviewClickListener clickListener;

    private String[] names;
    /**
     * Skips the memory cache but keeps full disk caching, and decodes at 200 x 200 pixels.
     */
    private RequestOptions glideOptions = new RequestOptions();
    private File directory;

    public PreviewAdapter(Context context, String[] names, File directory) {
        this.context = context;
        this.names = names;
        this.directory = directory;

        glideOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .override(200, 200);
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView label;
        /**
         * Position of the latest bind; the polling handlers compare it with the position they were
         * created for.
         */
        private int boundPosition;

        public PreviewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(ViewIds.previewImage);
            label = (TextView) itemView.findViewById(ViewIds.previewLabel);
        }
    }

    /**
     * Calls the listener with no null check, so one must be set before a loaded row is tapped.
     */
    private void notifyItemPicked(int position, View view) {
        clickListener.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, final int position) {
        // A name of Grid gives <directory>/Preview/Grid.png. The same path is rebuilt inside the
        // polling handler.
        String previewPath = directory.getAbsolutePath() + File.separator + "Preview" + File.separator + names[position] + ".png";
        holder.boundPosition = position;
        if(FileUtil.isFileExists(previewPath)){
            // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
            // loads. The label and click listener are set only once the file exists.
            Glide.with(context).setDefaultRequestOptions(glideOptions).load(previewPath).thumbnail(0.1f).into(holder.image);
            holder.label.setText(names[position]);
            holder.itemView.setOnClickListener(view -> notifyItemPicked(position, view));
        }else {
            // Preview file not on disk yet: bind it after a delay
            Handler handler = new Handler(Looper.getMainLooper()){
                private void notifyItemPicked(int position, View view) {
                    clickListener.onItemClick(position);
                }
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The holder now shows another row, so this check ends without rescheduling
                    // and cannot bind an image to the wrong row.
                    if (holder.boundPosition != position) {
                        return;
                    }
                    try {
                        String previewPath = directory.getAbsolutePath() + File.separator + "Preview" + File.separator + names[position] + ".png";
                        if(FileUtil.isFileExists(previewPath)){
                            Glide.with(context).setDefaultRequestOptions(glideOptions).load(previewPath).thumbnail(0.1f).into(holder.image);
                            holder.label.setText(names[position]);
                            holder.itemView.setOnClickListener(view -> notifyItemPicked(position, view));
                        }else{
                            // The file is still missing, so it checks again in 1000 ms. Checking
                            // goes on until the file appears, the holder is rebound, or an
                            // exception lands in the empty catch and ends it.
                            sendEmptyMessageDelayed(0, 1 * 1000);
                        }
                    }catch (Exception e){

                    }
                }
            };
            // The first check runs one second after the bind.
            handler.sendEmptyMessageDelayed(0, 1 * 1000);
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemPreview, parent, false);
        return new PreviewHolder(view);
    }

    public interface PreviewClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(PreviewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
