/*
 * Shows a grid of gallery thumbnails from a list of Image entries given through setImages and
 * tracks one selected row. On API 29 and up, each path is first turned into a MediaStore content
 * Uri by getMediaUri, and Glide loads that Uri. Older versions load the file path directly. A
 * thumbnail tap moves the selection, rebinds only the old and new rows to move the check mark, and
 * passes the chosen path to the PhotoAdapter.OnPhotoActionListener.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.image.singleselector.entry.Image;
import com.image.singleselector.view.SquareImageView;

import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.GalleryImageHolder> {

    private PhotoAdapter.OnPhotoActionListener imageListener;

    private Context context;
    private ArrayList<Image> images;
    private LayoutInflater inflater;
    /**
     * Path of the last tapped image, read from the list at tap time.
     */
    private String selectedPath;
    private int selectedPosition = -1;
    /**
     * Thumbnails skip both Glide caches and are decoded at 200 x 200 pixels. A placeholder shows
     * until loading finishes.
     */
    private RequestOptions glideOptions;

    public GalleryImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        glideOptions = new RequestOptions();
        glideOptions.skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform()
                .placeholder(ResourceIds.imagePlaceholder)
                .override(200, 200);
    }

    private Uri getMediaUri(Context context, String absPath) {
        Uri ur = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[] {absPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            ur = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (!TextUtils.isEmpty(absPath)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                ur = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return ur;
    }

    @Override
    public GalleryImageAdapter.GalleryImageHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = inflater.inflate(com.telvivo.photolib.LayoutIds.itemGalleryImage, parent, false);
        return new GalleryImageHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryImageHolder holder, final int position) {
        // getItemCount is 0 for a null list, so this guard only matters if a bind runs with no
        // images.
        if (images != null && images.size() > 0) {
            Image image = images.get(position);

            holder.thumbnail.setVisibility(View.VISIBLE);
            // Both action buttons are hidden on every bind, but their listeners below are still
            // attached.
            holder.primaryAction.setVisibility(View.GONE);
            holder.secondaryAction.setVisibility(View.GONE);
            holder.checkMark.setVisibility(View.GONE);

            // Load image from given file path into view
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later, each bind calls getMediaUri on the main thread, which
                // queries MediaStore and may insert a row.
                Uri uri = getMediaUri(this.context, image.getPath());

                Glide.with(this.context).setDefaultRequestOptions(glideOptions).asBitmap().load(uri).into(holder.thumbnail);
            } else {
                Glide.with(this.context).setDefaultRequestOptions(glideOptions).asBitmap().load(image.getPath()).into(holder.thumbnail);
            }

            holder.primaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListener.onDelete();
                }
            });

            holder.secondaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListener.onAdd();
                }
            });

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the old row before overwriting it so both rows can be redrawn.
                    // notifyItemChanged rebinds just those two rows, not the whole list.
                    int prevSelected = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(prevSelected);
                    notifyItemChanged(selectedPosition);

                    selectedPath = images.get(position).getPath();
                    if (imageListener != null) {
                        imageListener.onSelect(selectedPath);
                    }
                }
            });

            // The check mark follows selectedPosition, so it moves to the tapped row when the two
            // notifyItemChanged rebinds run.
            if (selectedPosition == position) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }
        }
    }

    static class GalleryImageHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        ImageView checkMark;

        SquareImageView primaryAction;

        SquareImageView secondaryAction;

        public GalleryImageHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(com.telvivo.photolib.ViewIds.galleryThumbnail);
            checkMark = (ImageView) itemView.findViewById(com.telvivo.photolib.ViewIds.galleryCheckMark);
            primaryAction = (SquareImageView) itemView.findViewById(com.telvivo.photolib.ViewIds.galleryPrimaryAction);
            secondaryAction = (SquareImageView) itemView.findViewById(com.telvivo.photolib.ViewIds.gallerySecondaryAction);
        }
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row. selectedPosition is left
     * unchanged.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return images == null ? 0 : images.size();
    }

    public void setOnItemClickListener(PhotoAdapter.OnPhotoActionListener imageChangeListener) {
        this.imageListener = imageChangeListener;
    }

}
