/*
 * Pages through a list of file paths with one zoomable view per page, and marks pages whose path
 * contains ".mp4" as video pages. On Android 10 and later, paths that are outside the app's own
 * private storage are first turned into MediaStore uris by queryMediaUri before Glide loads them.
 * Each page reports taps, and touches on video pages, as broadcasts limited to this app's package,
 * so the hosting screen can react to them. setPaths replaces the list, and refresh must then be
 * called so the pages are rebound.
 */
package com.image.singleselector.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.DensityUtil;
import com.image.singleselector.DrawableRes;
import com.image.singleselector.IdRes;
import com.image.singleselector.LayoutRes;
import com.image.singleselector.file.ImageUtil;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    private Context context;
    private ArrayList<String> paths;
    private RequestOptions requestOptions;
    /**
     * Overwritten on every bind, so it holds the path of the most recently bound page and not the
     * page that is currently visible.
     */
    private String currentPath;

    public PreviewAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform();
    }

    // Looks up the MediaStore uri of a file path, inserting a new entry when none exists.
    private Uri queryMediaUri(Context context, String path) {
        // The ".mp4" substring test picks the video table, and any other path is looked up in the
        // images table. The path must be non-null because contains is called on it before the
        // empty check.
        Uri table = path.contains(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor query = context.getContentResolver().query(table, new String[]{BaseColumns._ID}, "_data=? ", new String[]{path}, null);
        // When the cursor is missing or has no row, it is closed first and a new row holding only
        // the _data column is inserted. The uri that insert returns is then used.
        if (query == null || !query.moveToFirst()) {
            if (query != null) {
                query.close();
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            return context.getContentResolver().insert(table, contentValues);
        }
        int id = query.getInt(query.getColumnIndex(BaseColumns._ID));
        query.close();
        // The numeric _ID is appended to the table uri. For example, id 42 in the images table
        // becomes that content uri followed by "/42".
        return Uri.withAppendedPath(table, id + "");
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Layout params are only reassigned when a margin has actually changed, which avoids an
        // extra layout request each time a page is rebound.
        if (p.leftMargin != left || p.topMargin != top || p.rightMargin != right || p.bottomMargin != bottom) {
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        }
    }

    /**
     * Every page gets 15dp of horizontal padding. The first page gets a 30dp left margin and the
     * last page a 30dp right margin, both in pixels. With a single page, position 0 is also
     * itemCount - 1, so that page receives both margins.
     */
    public void applyItemSpacing(View view, int position, int itemCount) {
        int standardPadding = DensityUtil.dpToPx(15.0F);
        view.setPadding(standardPadding, 0, standardPadding, 0);

        int leftMargin = (position == 0) ? DensityUtil.dpToPx(15.0F) + standardPadding : 0;
        int rightMargin = (position == itemCount - 1) ? standardPadding + DensityUtil.dpToPx(15.0F) : 0;

        setMargins(view, leftMargin, 0, rightMargin, 0);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        applyItemSpacing(holder.itemView, position, getItemCount());
        try {
            // Values from the field are only used within this bind; the listeners below capture
            // the local isVideo instead, because the field changes on later binds.
            currentPath = paths.get(position);
            if (currentPath != null) {
                if (currentPath.contains(".mp4")){
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(DrawableRes.video_play_icon);
                    // Zoom is turned off on video pages and back on for image pages, since holders
                    // are recycled between the two kinds.
                    holder.imageView.setScaleEnabled(false);
                }else {
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.videoIcon.setBackgroundResource(0);
                    holder.imageView.setScaleEnabled(true);
                }
                try {
                    // On Android 10+ files outside the app's own storage are loaded through their MediaStore uri
                    if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q) {
                        // A path containing this app's package name and not lying in a public
                        // folder is loaded directly from the path. Every other path goes through
                        // its MediaStore uri.
                        if (currentPath.contains(context.getPackageName())&&!ImageUtil.isInPublicFolder(currentPath)){
                            Glide.with(context)
                                    .setDefaultRequestOptions(requestOptions)
                                    .load(currentPath)
                                    .thumbnail(0.1f)
                                    .into(holder.imageView);
                        }else {
                            Uri uri = queryMediaUri(context,currentPath);
                            Glide.with(context)
                                    .setDefaultRequestOptions(requestOptions)
                                    .load(uri)
                                    .thumbnail(0.1f)
                                    .into(holder.imageView);
                        }
                    }else {
                        Glide.with(context)
                                .setDefaultRequestOptions(requestOptions)
                                .load(currentPath)
                                .thumbnail(0.1f)
                                .into(holder.imageView);
                    }
                } catch (Exception e) {
                }
                final boolean isVideo = currentPath.contains(".mp4");
                // On a video page every touch is consumed and sends the dismiss broadcast, so no
                // zoom gesture starts. On an image page the listener returns false, so the touch
                // reaches the zoom view.
                holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(isVideo) {
                            // setPackage limits delivery of the broadcast to receivers inside this
                            // app.
                            context.sendBroadcast(new Intent("dismiss_share_anima").setPackage(context.getPackageName()));
                            return true;
                        }
                        return false;
                    }
                });

                holder.imageView.setSingleTapListener(new ImageViewTouch.SingleTapListener() {
                    @Override
                    public void onSingleTap() {
                        context.sendBroadcast(new Intent("dismiss_share_anima").setPackage(context.getPackageName()));
                    }
                });

                holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.sendBroadcast(new Intent("play_video").setPackage(context.getPackageName()));
                    }
                });
            }
        }catch (Exception ex){

        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.preview_item, parent, false);
        setItemWidth(parent, view);
        return new PreviewViewHolder(view);
    }

    public void setItemWidth(ViewGroup parent, View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Each page is as wide as the parent minus 80dp. The parent must already be measured,
        // because a width of zero would make this value negative.
        layoutParams.width = parent.getWidth() - DensityUtil.dpToPx(80.0F);
        view.setLayoutParams(layoutParams);
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    /**
     * Rebinds every page after setPaths.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // paths must be non-null here, because no null check guards the size call.
        return paths.size();
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch imageView;

        public ImageView videoIcon;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageViewTouch) itemView.findViewById(IdRes.preview_image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // The display type is fit-to-screen and scaling starts disabled; onBindViewHolder
            // turns scaling on only for pages that are not videos.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setScaleEnabled(false);
            videoIcon = itemView.findViewById(IdRes.video_icon);
        }
    }
}
