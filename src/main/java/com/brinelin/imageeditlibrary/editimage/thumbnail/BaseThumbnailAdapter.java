/*
 * Base for thumbnail strips: a subclass supplies the entry list through listPaths and turns an
 * index into a path through getPath. The constructor caches the list once, and its length fixes
 * the item count. Position 0 draws a fixed original icon, and other positions load their path
 * through Glide. A tap, or selectFirstItem, stores the position, rebinds all rows and passes the
 * position and path to ResultCallback.onFailure. After release the count drops to zero.
 */
package com.brinelin.imageeditlibrary.editimage.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.ResultCallback;

/**
 * 缩略图的基类适配器，用于管理缩略图的显示和选择。
 */
public abstract class BaseThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 上下文对象，用于访问应用资源和服务。
     */
    private Context context;

    /**
     * 结果回调接口，用于处理缩略图选择的结果。
     */
    private ResultCallback listener;

    /**
     * 当前选中的缩略图路径索引，默认为“原图”位置（索引为0）。
     */
    public int selectedPosition = 0;

    /**
     * 缓存的资源路径数组，用于存储需要显示的图片路径。
     */
    private String[] paths;

    /**
     * Glide请求选项。
     */
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * 构造函数。
     *
     * @param context  上下文对象。
     * @param listener 结果回调接口。
     */
    public BaseThumbnailAdapter(Context context, ResultCallback listener) {
        // Only the application context is kept, but listPaths below receives the context that was
        // passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // Subclass overrides run here before their own constructors finish, so they must not rely
        // on subclass fields; later changes on disk do not alter this cached count.
        this.paths = listPaths(context);  // 提前将路径列表缓存起来

        // 设置Glide图片加载选项
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().override(200, 200);
    }

    /**
     * 清除选择的缩略图，重置为默认状态。
     */
    public void clearSelection() {
        // Position 0 is the original-icon item, so resetting here marks it.
        selectedPosition = 0;
        notifyDataSetChanged();  // 通知数据变化，刷新UI
    }

    /**
     * 选择第一个项目。
     */
    public void selectFirstItem() {
        // Index 1 is the first real entry; it is reported through the same onFailure callback a
        // tap uses, with the path from getPath.
        selectedPosition = 1;
        notifyDataSetChanged();
        if (listener != null) {
            // 回调选中的路径结果
            listener.onFailure(1, getPath(context, 1));
        }
    }

    /**
     * 释放适配器资源。
     */
    public void release() {
        clearSelection();  // 清除选择
        // After this, getItemCount returns 0, and binding does nothing because paths is null.
        context = null;
        listener = null;
        paths = null;  // 释放缓存的路径数组
    }

    /**
     * 获取项目的数量。
     *
     * @return 项目总数。
     */
    @Override
    public int getItemCount() {
        return paths != null ? paths.length : 0;  // 直接使用缓存的paths
    }

    /**
     * 将项目与视图进行绑定。
     *
     * @param viewHolder 视图持有者。
     * @param position   项目的位置。
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;

        // Guards against binds that arrive after release or beyond the cached snapshot.
        if (paths != null && position < paths.length) {
            if (position == 0) {
                // 如果是原图选项，显示原图图标
                holder.thumbnail.setImageResource(DrawableIds.thumbnailOriginal);
            } else {
                // 使用Glide加载缩略图
                String path = getPath(context, position);
                try {
                    // A tenth-size thumbnail request loads first, and the full request, capped by
                    // requestOptions, replaces it.
                    Glide.with(context)
                            .setDefaultRequestOptions(requestOptions)
                            .load(path)
                            .thumbnail(0.1f)
                            .into(holder.thumbnail);
                } catch (Exception e) {
                    // 忽略加载异常
                }
            }

            // 设置缩略图的点击事件
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured when the row was bound, and the listener is
                    // replaced on every bind.
                    selectedPosition = position;
                    notifyDataSetChanged();  // 更新选中位置并刷新UI

                    // onFailure carries the chosen index and its path; it is the only callback
                    // this adapter sends.
                    if (listener != null) {
                        // 回调选中的路径结果
                        listener.onFailure(position, getPath(context, position));
                    }
                }
            });

            // 设置选中状态的视觉反馈
            if (selectedPosition == position) {
                // All rows rebind after each change, so at most one mark is visible.
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建新的视图持有者。
     *
     * @param parent 父容器视图。
     * @param i      视图类型。
     * @return 视图持有者对象。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates with the parent's context rather than the stored application context.
        View v = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.thumbnailItem, parent, false);
        return new ThumbnailViewHolder(v);
    }

    /**
     * 获取给定索引的路径。
     *
     * @param context 上下文对象。
     * @param index   要获取路径的索引。
     * @return 对应索引的路径。
     */
    public abstract String getPath(Context context, int index);

    /**
     * 列出所有资源路径。
     *
     * @param context 上下文对象。
     * @return 所有资源路径的数组。
     */
    protected abstract String[] listPaths(Context context);

    /**
     * 缩略图视图持有者，用于管理单个缩略图项的UI组件。
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        /**
         * 缩略图ImageView。
         */
        public ImageView thumbnail;

        /**
         * 用于指示缩略图是否被选中的标记View。
         */
        public View selectedMark;

        /**
         * 构造函数。
         *
         * @param view 缩略图项的根视图。
         */
        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(ViewIds.thumbnailImage);
            selectedMark = (View) view.findViewById(ViewIds.thumbnailSelectedMark);
        }
    }
}
