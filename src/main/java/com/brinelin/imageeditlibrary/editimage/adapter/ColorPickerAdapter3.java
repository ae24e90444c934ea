/*
 * Shows a fixed palette of hex color strings as circle views in a RecyclerView. Tapping a circle
 * sends the parsed color int to the listener, stores that position as selected and rebinds every
 * row. The selected row gets a border drawable chosen by DesCipher.isAuthorized for the app's
 * package name, and row 1 shows an indicator whenever it is not selected. selectColor maps a color
 * int back to a palette position.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.example.fontlibs.DesCipher;
import com.example.fontlibs.FontCircleView;

public class ColorPickerAdapter3 extends RecyclerView.Adapter<ColorPickerAdapter3.ColorViewHolder> {

    // 颜色数组，每个颜色为字符串格式
    protected String[] colors = new String[]{
            "ffffff", "000000", "7f7f7f", "cccccc",
            "a91718","fceff9","ffe1f1","ff58a3","ff9899","ff6766","c12534","fe653c",
            "fe9900","fdcd0b","fdd45f","fedfa6","fceec9","ffff01","fbffc2","c2d1b4",
            "aaff03","c6c569","9bab52","24c752","55cfb6","689902","688d6c","9bc4ca",
            "b4d1d7","84d6fe","cde9ff","e4f0ff","dcd7eb","b6bbd8","adaad9","85a0cb",
            "7f97d7","414dce","8e71ff","c969f7","8b2d9d","3f0068","473f34","56361f",
            "69311a","3b1e32","461519","223931","18231d","172a30"
    };

    // 当前选中的颜色索引
    private int selectedIndex = 1;
    private Context context;
    private OnColorSelectedListener listener;

    // 构造函数，初始化上下文
    public ColorPickerAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent with attachToRoot false, so RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context).inflate(EditResourceIds.colorPickerItem, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // Each entry is six hex digits with no alpha, so the parsed color is opaque: "7f7f7f"
        // becomes 0xFF7F7F7F.
        holder.colorView.setColor(Color.parseColor("#"+colors[position]));

        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when a listener is set; with no listener a tap changes
                // nothing.
                if (listener != null) {
                    listener.onColorSelected(Color.parseColor("#"+colors[position]));
                    selectedIndex = position;
                    // Every row is rebound so the previously selected row loses its border.
                    notifyDataSetChanged();
                }
            }
        });

        if (selectedIndex == position) {
            // The border drawable for the selected row depends on DesCipher.isAuthorized for the
            // app's package name.
            if (DesCipher.isAuthorized(context.getPackageName())){
                holder.selectionBorder.setBackgroundResource(DrawableIds.colorSelectedBorder); // 选中的边框
            }else{
                holder.selectionBorder.setBackgroundResource(DrawableIds.colorSelectedBorderDefault);
            }

            holder.indicator.setVisibility(View.GONE); // 隐藏指示器
        } else {
            // Resource id 0 clears the background, removing any border left on a recycled holder.
            holder.selectionBorder.setBackgroundResource(0); // 清除边框
            // Row 1 ("000000") shows the indicator only while it is not selected; with the default
            // selectedIndex of 1 it starts hidden.
            if(position == 1){
                holder.indicator.setVisibility(View.VISIBLE); // 显示指示器
            }else{
                holder.indicator.setVisibility(View.GONE); // 隐藏指示器
            }
        }

    }

    // 更改选中色的索引
    public void setSelectedIndex(int index) {
        // The index is not range-checked; a value outside the palette leaves no row marked.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Scans in palette order and stops at the first match, e.g. 0xFF000000 selects index 1.
     * Palette colors are opaque, so a color with any other alpha never matches and the selection
     * stays unchanged with no refresh.
     */
    public void selectColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            int intColor = Color.parseColor("#" + colors[i]);
            if (color == intColor) {
                selectedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    // 颜色选择接口
    public interface OnColorSelectedListener {
        /**
         * Receives the parsed ARGB int, not the hex string.
         */
        void onColorSelected(int color);
    }

    // 设置颜色选择监听器
    public void setOnColorItemClickListener(OnColorSelectedListener listener) {
        // Passing null stops taps from changing the selection.
        this.listener = listener;
    }

    // 定义 ViewHolder 类
    static class ColorViewHolder extends RecyclerView.ViewHolder {
        // 容器布局
        FrameLayout container;
        FontCircleView colorView;
        View selectionBorder;
        View indicator;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // 查找内部控件
            container = itemView.findViewById(ViewIds.colorItemContainer);
            colorView = itemView.findViewById(ViewIds.colorItemCircle);
            selectionBorder = itemView.findViewById(ViewIds.colorItemBorder);
            indicator = itemView.findViewById(ViewIds.colorIndicator);
        }
    }
}
