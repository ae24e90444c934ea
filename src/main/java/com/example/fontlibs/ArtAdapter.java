/*
 * Shows a list of art icons where one item is highlighted at a time. onCreateViewHolder inflates a
 * shared item layout, and each holder sizes its cell to a quarter of the screen width less 50dp.
 * onBindViewHolder then draws the icon, the click handler and the selection border. A tap reports
 * the position to the listener, stores it in selectedPosition and redraws every row, so the border
 * moves to the tapped item; setSelectedPosition does the same without calling the listener.
 * Position 0 is a "none" entry drawn with a fixed icon instead of an entry from iconResIds.
 */
package com.example.fontlibs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.ArtViewHolder> {

    // 定义图标资源ID, 第一个是特殊处理的占位
    public static final int[] iconResIds = {
            0, // 占位符
            DrawableIds.art_1, DrawableIds.art_2, DrawableIds.art_3, DrawableIds.art_4, DrawableIds.art_5, DrawableIds.art_6,
            DrawableIds.art_7, DrawableIds.art_8, DrawableIds.art_9, DrawableIds.art_10, DrawableIds.art_11, DrawableIds.art_12,
            DrawableIds.art_13, DrawableIds.art_14, DrawableIds.art_15, DrawableIds.art_16, DrawableIds.art_17,
            DrawableIds.art_18, DrawableIds.art_19, DrawableIds.art_20, DrawableIds.art_21, DrawableIds.art_22,
            DrawableIds.art_23
    };
    /**
     * Adapter position of the bordered item; it starts at 0, so the "none" entry is highlighted
     * until something else is chosen. It is not range-checked, so a value outside the list simply
     * leaves every row unbordered.
     */
    private int selectedPosition = 0;
    /**
     * Optional; while it is null a tap does nothing at all, not even moving the selection.
     */
    private OnArtItemClickListener itemClickListener;
    private Context context;

    public interface OnArtItemClickListener {
        void onItemClick(int position);
    }

    public ArtAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ArtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the root the parent's layout
        // params but leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(EditResourceIds.layout_image_item, parent, false);
        return new ArtViewHolder(view);
    }


    /**
     * Binding resets every visual part a recycled holder may carry from another position:
     * background, icon, click handler and border.
     */
    @Override
    public void onBindViewHolder(ArtViewHolder holder, int position) {

        // 设置容器背景
        if (ChannelChecker.isVariantL(context.getPackageName())){
            holder.container.setBackgroundResource(0);
        }else {
            holder.container.setBackgroundResource(DrawableIds.item_bg);
        }

        // 特殊处理第一个图标
        if (position == 0) {
            holder.iconView.setImageResource(DrawableIds.item_none);
        } else {
            // Position indexes iconResIds directly, e.g. position 3 shows art_3.
            holder.iconView.setImageResource(iconResIds[position]);
        }

        // 设置点击事件
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener hears of the tap before selectedPosition changes;
                    // notifyDataSetChanged then rebinds all rows, clearing the old border, drawing
                    // the new one and refreshing the position each handler captured.
                    itemClickListener.onItemClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        // 设置选中状态
        if (selectedPosition == position) {
            // The bordered drawable depends on DesCipher.isAuthorized for the package name;
            // unselected rows get resource 0, which removes the background.
            if (DesCipher.isAuthorized(context.getPackageName())){
                holder.selectionBorder.setBackgroundResource(DrawableIds.item_selected_authorized);
            }else {
                holder.selectionBorder.setBackgroundResource(DrawableIds.item_selected); // 选中边框
            }
        } else {
            holder.selectionBorder.setBackgroundResource(0); // 透明边框
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder slot: 24 rows, "none" plus art_1 to art_23.
        return iconResIds.length;
    }

    public void setOnArtItemClickListener(OnArtItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ArtViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView iconView;
        View selectionBorder;

        public ArtViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.item_container);
            iconView = itemView.findViewById(ViewIds.item_image);
            selectionBorder = itemView.findViewById(ViewIds.item_border);

            // 设置容器宽高
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            // Width is the screen width less 50dp, split four ways; if dp2px(50) returns 150 on a
            // 1080px-wide screen, that is (1080 - 150) / 4 = 232px. Height is a fixed 50dp. The
            // casts need both views to sit directly in a FrameLayout, or they throw
            // ClassCastException.
            containerParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(50.0F)) / 4;
            containerParams.height = DensityUtil.dp2px(50.0F);
            container.setLayoutParams(containerParams);

            // 设置选中边框宽高
            FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) selectionBorder.getLayoutParams();
            // The border gets the same size as the container, so it frames the cell exactly.
            borderParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(50.0F)) / 4;
            borderParams.height = DensityUtil.dp2px(50.0F);
            selectionBorder.setLayoutParams(borderParams);
        }
    }
}
