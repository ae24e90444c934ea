/*
 * Shows a fixed palette of hex color strings as solid backgrounds in a RecyclerView. Tapping a
 * swatch stores its position, rebinds all rows and passes the position and the hex string without
 * "#" to ResultCallback.onSuccess. The selected row shows a mark, and row 1 shows a border
 * indicator whenever it is not selected. selectDefault selects index 2 the same way, and release
 * empties the list by dropping the palette.
 */
package com.brinelin.imageeditlibrary.editimage.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.ResultCallback;

public class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 上下文对象，用于访问应用资源和服务。
     */
    private Context context;

    /**
     * 结果回调接口，用于处理颜色选择的结果。
     */
    private ResultCallback listener;

    /**
     * 当前选中的颜色索引，默认为0。
     */
    public int selectedPosition = 0;

    /**
     * 颜色资源数组，存储可用的颜色。
     */
    public String[] colors = new String[]{
            "ffffff",
            "000000",
            "7f7f7f",
            "cccccc",
            "a91718",
            "fceff9",
            "ffe1f1",
            "ff58a3",
            "ff9899",
            "ff6766",
            "c12534",
            "fe653c",
            "fe9900",
            "fdcd0b",
            "fdd45f",
            "fedfa6",
            "fceec9",
            "ffff01",
            "fbffc2",
            "c2d1b4",
            "aaff03",
            "c6c569",
            "9bab52",
            "24c752",
            "55cfb6",
            "689902",
            "688d6c",
            "9bc4ca",
            "b4d1d7",
            "84d6fe",
            "cde9ff",
            "e4f0ff",
            "dcd7eb",
            "b6bbd8",
            "adaad9",
            "85a0cb",
            "7f97d7",
            "414dce",
            "8e71ff",
            "c969f7",
            "8b2d9d",
            "3f0068",
            "473f34",
            "56361f",
            "69311a",
            "3b1e32",
            "461519",
            "223931",
            "18231d",
            "172a30",
    };

    /**
     * 构造函数。
     *
     * @param context  上下文。
     * @param listener 结果回调接口。
     */
    public SwatchAdapter(Context context, ResultCallback listener) {
        // Unlike BaseThumbnailAdapter, the context is stored as given, not converted to the
        // application context.
        this.context = context;
        this.listener = listener;
    }

    /**
     * 清除选择的颜色，重置为默认状态。
     */
    public void clearSelection() {
        // 默认选中第一项
        selectedPosition = 0;

        // 通知数据变化，刷新UI
        notifyDataSetChanged();
    }

    // 选择默认颜色
    public void selectDefault() {
        // Index 2 is "7f7f7f", so the listener receives onSuccess(2, "7f7f7f").
        selectedPosition = 2;
        notifyDataSetChanged();
        if (listener != null) {
            // 回调选中的颜色结果
            listener.onSuccess(2, colors[2]);
        }
    }

    /**
     * 释放适配器资源，清除引用。
     */
    public void release() {
        // The refresh is requested while colors is still set; by the next layout pass colors is
        // null and the count is 0.
        clearSelection();
        context = null;
        listener = null;
        colors = null;
    }

    /**
     * 获取项目数量。
     *
     * @return 项目总数。
     */
    @Override
    public int getItemCount() {
        // colors becomes null only after release.
        return colors == null ? 0 : colors.length;
    }

    /**
     * 将项目与视图进行绑定。
     *
     * @param viewHolder 视图持有者。
     * @param position   项目位置。
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SwatchViewHolder holder = (SwatchViewHolder) viewHolder;
        // 将每个项目与颜色进行绑定
        int dColor = Color.parseColor("#" + String.valueOf(colors[position]));
        // The hex string gets a "#" prefix and parses as opaque: "a91718" becomes 0xFFA91718.
        holder.swatch.setBackgroundColor(dColor);

        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; unlike ColorPickerAdapter3, the selection
                // moves even when no listener is set.
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener gets the raw hex string, not a parsed color int.
                if (listener != null) {
                    // 回调选中的颜色结果
                    listener.onSuccess(position, colors[position]);
                }
            }
        });

        // 设置选中状态的视觉反馈
        if (selectedPosition == position) {
            // The selected row hides the border indicator, so at most one of the two views shows
            // per row.
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.borderView.setVisibility(View.GONE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
            // Row 1 ("000000") keeps its border indicator while unselected, the same rule
            // ColorPickerAdapter3 uses.
            if(position == 1){
                holder.borderView.setVisibility(View.VISIBLE); // 显示指示器
            }else{
                holder.borderView.setVisibility(View.GONE); // 隐藏指示器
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
        // Inflates with the parent's context and attachToRoot false, so RecyclerView adds the view
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.swatchItem, parent, false);
        return new SwatchViewHolder(v);
    }

    /**
     * 自定义视图持有者类，用于管理颜色项的UI组件。
     */
    public class SwatchViewHolder extends RecyclerView.ViewHolder {
        public View swatch;
        public View selectedMark;
        public View borderView;

        /**
         * 构造函数。
         *
         * @param view 颜色项的根视图。
         */
        public SwatchViewHolder(View view) {
            super(view);
            swatch = view.findViewById(ViewIds.swatchColor);
            selectedMark = view.findViewById(ViewIds.swatchSelectedMark);
            // The border view is looked up by the same ViewIds.colorIndicator id that
            // ColorPickerAdapter3 uses for its indicator.
            borderView = view.findViewById(ViewIds.colorIndicator);
        }
    }
}
