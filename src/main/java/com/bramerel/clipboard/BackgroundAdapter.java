/*
 * Shows a grid or list of background thumbnails whose paths come from a subclass, and tracks which
 * one is selected. The constructor asks the subclass for the path array once, and that array's
 * length alone sets the item count, while each row's path is asked for again through getFilePath.
 * Binding loads a small Glide thumbnail, shows an ad badge only for bg_type_four_new paths under
 * the channel and preference checks, and marks the row equal to selectedPosition. A tap moves
 * selectedPosition, redraws every row and passes the position and path to the listener; release
 * empties the list.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

/**
 * 背景列表的RecyclerView Adapter基类
 */
public abstract class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Holds the application context so the adapter does not keep the passed context, such as an
     * activity, alive.
     */
    private Context appContext;
    private String[] filePaths;
    private BackgroundSelectListener itemClickListener;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Starts at 0, so the first row shows as selected before any tap; -1 means no row is selected.
     */
    public int selectedPosition = 0;

    public BackgroundAdapter(Context context, BackgroundSelectListener itemClickListener) {
        this.appContext = context.getApplicationContext();
        this.itemClickListener = itemClickListener;
        this.requestOptions = new com.bumptech.glide.request.RequestOptions();

        // Runs inside the base constructor, so a subclass's getFilePaths must not rely on its own
        // instance fields, which are not yet set.
        filePaths = getFilePaths(context);

        // 缩略图加载配置，尺寸200x200
        requestOptions
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .override(200, 200);
    }

    /**
     * 获取背景文件路径数组（由子类实现）
     */
    protected abstract String[] getFilePaths(Context context);
    
    /**
     * 获取指定位置的文件路径
     */
    public abstract String getFilePath(Context context, int position);

    /**
     * 清除选择状态
     */
    public void clearSelection() {
        // -1 matches no position, so after the full rebind every selection indicator is hidden.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Has exactly the same effect as clearSelection.
     */
    public void clearSelectionState() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 释放资源
     */
    public void release() {
        // After the fields are nulled, getItemCount returns 0, so the rebind shows no rows and
        // onBindViewHolder's null guard skips binding.
        clearSelection();
        appContext = null;
        itemClickListener = null;
        filePaths = null;
    }

    @Override
    public int getItemCount() {
        return filePaths != null ? filePaths.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        
        if (filePaths != null && position < filePaths.length) {
            // The path is fetched through the subclass per row; filePaths is only used for the
            // count and this bounds check.
            final String filePath = getFilePath(appContext, position);

            // 检查当前包名是否属于显示广告标识的渠道
            if (ChannelChecker.isAdChannel(appContext.getPackageName())) {
                // Both flags default to false, so a missing preference counts as not removed and
                // not prime.
                boolean isRemoveAd = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_remove_ad", false);
                boolean isPrime = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_prime_month", false);
                
                // 如果用户没有去广告且不是prime月度用户，则显示广告标识
                if (!isRemoveAd && !isPrime) {
                    // 如果是bg_type_four_new资源，显示广告标识
                    if (filePath.contains(BackgroundResources.NEW_FOLDER_NAMES[2])) {
                        // Every branch sets the badge visibility explicitly because recycled
                        // holders keep whatever state the last bound row left.
                        viewHolder.adBadge.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.adBadge.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.adBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.adBadge.setVisibility(View.GONE);
            }

            // Any exception while starting the load is swallowed, leaving the recycled image view
            // showing its previous image.
            try {
                // The default options apply the 200x200 override, full disk caching and no
                // animation or transformation; thumbnail(0.1f) first shows a copy at a tenth of
                // that size.
                com.bumptech.glide.Glide.with(appContext)
                        .setDefaultRequestOptions(requestOptions)
                        .load(filePath)
                        .thumbnail(0.1f)
                        .into(viewHolder.thumbnail);
            } catch (Exception ignored) {
            }

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position was captured at bind time; the full rebind that follows
                    // reattaches listeners, so the captured positions stay current.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onImageSelected(position, getFilePath(appContext, position));
                    }
                }
            });

            // Update selection state
            if (selectedPosition == position) {
                // Set in both directions so a recycled holder does not keep the previous row's
                // selection mark.
                viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIndicator.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent is passed for layout parameters, with attachToRoot false because the
        // RecyclerView attaches the view itself.
        View view = inflater.inflate(EditResourceIds.backgroundItem, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Only this holder type is created, which is why onBindViewHolder can cast every holder to it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectedIndicator;
        public ImageView adBadge;

        public ItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.backgroundThumbnail);
            selectedIndicator = view.findViewById(ViewIds.backgroundSelectedMark);
            adBadge = view.findViewById(ViewIds.adBadge);
        }
    }
}
