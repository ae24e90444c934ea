/*
 * Shows a list of image folders, each row with the folder name, a count label and a cover image
 * taken from the folder's first image. Row 0 also shows the camera views, and its count and cover
 * come from ProductionLauncher.selectedImages rather than from the folder's own list. A click on a
 * row rebinds every row and then passes that row's Folder to the listener registered through
 * setOnFolderSelectListener. The listener may be set at any time, because it is only read when a
 * click happens.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.image.singleselector.IdRes;
import com.image.singleselector.LayoutRes;
import com.image.singleselector.StringIds;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.file.ProductionLauncher;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Folder> folders;
    /**
     * Built once in the constructor and applied to every cover load, so each row decodes the same
     * way.
     */
    private RequestOptions requestOptions;
    private FolderSelectListener listener;

    public interface FolderSelectListener {
        void onFolderSelected(Folder folder);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        LinearLayout cameraLayout;
        ImageView cameraIcon;

        public FolderViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(IdRes.folder_cover);
            name = (TextView) view.findViewById(IdRes.folder_name);
            count = (TextView) view.findViewById(IdRes.folder_count);
            cameraLayout = (LinearLayout) view.findViewById(IdRes.camera_layout);
            cameraIcon = (ImageView) view.findViewById(IdRes.camera_icon);
        }
    }

    public FolderAdapter(Context context, ArrayList<Folder> folders, boolean needCamera, int imageSize) {
        this.context = context;
        this.folders = folders;
        // Covers skip Glide's memory and disk caches, are not animated or transformed, and are
        // decoded at 200 by 200 pixels. This keeps each folder thumbnail small.
        requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform()
                .override(200, 200);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final Folder folder = folders.get(position);
        ArrayList<Image> images;
        // Views are recycled, so both branches set the camera visibility explicitly; otherwise a
        // reused row could keep the camera views from position 0.
        if (position == 0) {
            holder.cameraLayout.setVisibility(View.VISIBLE);
            holder.cameraIcon.setVisibility(View.VISIBLE);
            images = ProductionLauncher.selectedImages;
        } else {
            holder.cameraLayout.setVisibility(View.GONE);
            holder.cameraIcon.setVisibility(View.GONE);
            images = folder.getImages();
        }
        holder.name.setText(folder.getName());
        // A null or empty list falls through to the empty-label branch. A list of exactly one
        // image takes the singular strings and every other size takes the plural ones, so 1 gives
        // "1 " plus the one-string and 5 gives "5 " plus the many-string.
        if (null != images && !images.isEmpty()) {
            if (images.size() == 1) {
                // The folder whose name equals the special_folder_name resource gets its own
                // wording, in both the singular and the plural case.
                if (folder.getName().equals(context.getResources().getString(StringIds.special_folder_name))) {
                    holder.count.setText(images.size() + " " + context.getResources().getString(StringIds.special_folder_count_one));
                } else {
                    holder.count.setText(images.size() + " " + context.getResources().getString(StringIds.folder_count_one));
                }

            } else {
                if (folder.getName().equals(context.getResources().getString(StringIds.special_folder_name))) {
                    holder.count.setText(images.size() + " " + context.getResources().getString(StringIds.special_folder_count_many));
                } else {
                    holder.count.setText(images.size() + " " + context.getResources().getString(StringIds.folder_count_many));
                }
            }
            // The cover is always the first entry of the list that was chosen, either the selected
            // images for row 0 or the folder's images for other rows.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(new File(images.get(0).getPath()))
                    .into(holder.cover);
        } else {
            if (folder.getName().equals(context.getResources().getString(StringIds.special_folder_name))) {
                holder.count.setText(context.getResources().getString(StringIds.special_folder_empty));
            } else {
                holder.count.setText(context.getResources().getString(StringIds.folder_empty));
            }
            // Clearing the Glide request and the bitmap stops a recycled row from showing an
            // earlier folder's cover.
            Glide.with(context).clear(holder.cover);
            holder.cover.setImageBitmap(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is rebound before the listener runs, so the list redraws whatever
                // state it reads, including the selected images behind row 0.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutRes.folder_item, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null folder list is treated as an empty list.
        return folders == null ? 0 : folders.size();
    }

    public void setOnFolderSelectListener(FolderSelectListener listener) {
        this.listener = listener;
    }
}
