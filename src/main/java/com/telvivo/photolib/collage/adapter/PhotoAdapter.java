/*
 * Shows a grid of photo thumbnails from a list of Image entries and reports which photo is tapped.
 * On Android 10 and later each path is first turned into a MediaStore content URI through
 * getMediaStoreUri, which may insert a new MediaStore row; on older versions Glide loads the file
 * path directly. Both loads share one set of request options. A tap sends the photo's path to the
 * listener and moves the single selection mark by refreshing only the old and new rows.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.image.singleselector.entry.Image;
import com.image.singleselector.view.SquareImageView;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private ArrayList<Image> images;
    private OnPhotoActionListener onPhotoActionListener;
    /**
     * Built once: no memory cache, no animation, no transform, a placeholder, and decoding at 200
     * by 200 pixels, applied as Glide's default options on each load.
     */
    private RequestOptions requestOptions;
    private Context context;
    private LayoutInflater inflater;
    private int columnCount;
    /**
     * -1 means no photo is marked.
     */
    private int selectedPosition = -1;
    /**
     * Overwritten on every bind, so it holds the path of the row bound last, not of any particular
     * holder.
     */
    private String currentPath;

    public PhotoAdapter(Context context, int columnCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.columnCount = columnCount;
        requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true).dontAnimate().dontTransform().placeholder(ResourceIds.photoPlaceholder).override(200, 200);
    }

    private Uri getMediaStoreUri(Context context, String path) {
        Cursor myCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if (myCursor != null && myCursor.moveToFirst()) {
            int id = myCursor.getInt(myCursor.getColumnIndex("_id"));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            myCursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (myCursor != null) {
                myCursor.close();
            }
            // 如果图片不在手机的共享图片数据库，就先把它插入。
            if (!TextUtils.isEmpty(path)) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // Nothing is bound when the list is null or empty, which is also when getItemCount returns
        // 0.
        if (images != null && images.size() > 0) {
            try {
                currentPath = images.get(position).getPath();

                // The delete and add buttons are hidden on every successful bind, and the mark
                // stays hidden until the selection check below.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.selectedMark.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri uri = getMediaStoreUri(context, currentPath);
                    // thumbnail(0.1f) shows a copy at one tenth of the target size while the full
                    // image loads.
                    Glide.with(context).setDefaultRequestOptions(requestOptions).load(uri)
                            .thumbnail(0.1f)
                            .into(holder.imageView);
                } else {
                    Glide.with(context).setDefaultRequestOptions(requestOptions).load(currentPath)
                            .thumbnail(0.1f)
                            .into(holder.imageView);
                }

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoActionListener.onDelete();
                    }
                });

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoActionListener.onAdd();
                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPhotoActionListener != null) {
                            // The path is read again by position rather than from currentPath,
                            // because later binds have overwritten that field.
                            onPhotoActionListener.onSelect(images.get(position).getPath());
                        }
                        // Only the previous and the new row are refreshed, not the whole grid; the
                        // selection moves even when no listener is set.
                        int old = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(old);
                        notifyItemChanged(selectedPosition);
                    }
                });

                if (selectedPosition == position) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception in the steps above, such as from the MediaStore lookup or the list
                // read, is logged with the row position and handled here instead of leaving the
                // bind.
                Log.e("PhotoAdapter", "Failed to bind row " + position, e);
                // Reset the recycled holder so it does not keep another row's image, mark or tap.
                Glide.with(context).clear(holder.imageView);
                holder.selectedMark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
                holder.imageView.setOnClickListener(null);
            }
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            View view = inflater.inflate(ResourceIds2.itemPhoto, parent, false);

            return new PhotoViewHolder(view);
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * The list is kept by reference and the whole grid is rebound; selectedPosition is not reset,
     * so the same index stays marked in the new list.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    public void setOnItemClickListener(OnPhotoActionListener onPhotoActionListener) {
        this.onPhotoActionListener = onPhotoActionListener;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectedMark;
        SquareImageView deleteButton;
        SquareImageView addButton;


        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ViewIds.photoImage);
            selectedMark = itemView.findViewById(ViewIds.photoSelectedMark);
            deleteButton = itemView.findViewById(ViewIds.photoDeleteButton);
            addButton = itemView.findViewById(ViewIds.photoAddButton);
        }
    }


    /**
     * onDelete and onAdd come from the delete and add buttons, which binding always hides;
     * onSelect receives the tapped photo's file path.
     */
    public interface OnPhotoActionListener {
        void onDelete();

        void onAdd();

        void onSelect(String path);
    }
}
