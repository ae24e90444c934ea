/*
 * Offers colors from the hex strings in colors as a list of circles, with position 0 standing for
 * transparent. Binding paints each FontCircleView, sets its click handler and shows the selection
 * border. A tap turns the entry into a color int, passes it to the listener, stores the position
 * and redraws every row. The selection starts at -1, so no circle is bordered until one is tapped
 * or setSelectedPosition is called.
 */
package com.example.fontlibs;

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

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Each entry is six hex digits without "#"; binding prefixes "#", so parseColor returns a
     * fully opaque color. The first entry is never parsed, because position 0 maps to
     * Color.TRANSPARENT.
     */
    public String[] colors = new String[]{
            "",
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
            "172a30"
    };

    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;
    private OnColorItemClickListener colorClickListener;
    private Context context;


    public interface OnColorItemClickListener {
        /**
         * Receives a packed ARGB color rather than a position; transparent arrives as 0.
         */
        void onBackgroundColorSelected(int color);
    }

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditResourceIds.layout_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {

        if (position == 0) {
            holder.colorCircle.setColor(Color.TRANSPARENT);
        } else {
            // For example "ff58a3" becomes "#ff58a3" and parses to 0xFFFF58A3. An entry that is
            // not valid hex would make parseColor throw IllegalArgumentException during binding.
            int color = Color.parseColor("#" + colors[position]);
            holder.colorCircle.setColor(color);
        }

        // 设置点击事件
        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorClickListener != null) {

                    // The color is derived again at tap time by the same rule used in binding, so
                    // the listener gets exactly the color that was painted.
                    if (position == 0) {
                        colorClickListener.onBackgroundColorSelected(Color.TRANSPARENT);
                    } else {
                        colorClickListener.onBackgroundColorSelected(Color.parseColor("#" + colors[position]));
                    }

                    // Stored after the listener call; the full rebind moves the border and
                    // refreshes the badge.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        // 设置选中状态
        if (selectedPosition == position) {
            // The bordered drawable depends on DesCipher.isAuthorized for the package name.
            if (DesCipher.isAuthorized(context.getPackageName())){
                holder.selectionBorder.setBackgroundResource(DrawableIds.color_selected_authorized); // 选中边框
            }else {
                holder.selectionBorder.setBackgroundResource(DrawableIds.color_selected);
            }
            // The badge is hidden on the selected row and, among unselected rows, shown only at
            // position 2, so it disappears once position 2 is chosen.
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.selectionBorder.setBackgroundResource(0); // 透明边框

            if (position == 2){
                holder.badge.setVisibility(View.VISIBLE);
            }else {
                holder.badge.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Passing -1 clears the highlight; the listener is not called.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.colorClickListener = listener;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        FontCircleView colorCircle;
        FrameLayout container;
        View selectionBorder;
        View badge;

        /**
         * No size is set here, unlike the image holders, so the cell size comes from
         * layout_color_item as inflated.
         */
        public ColorViewHolder(View itemView) {
            super(itemView);
            colorCircle = itemView.findViewById(ViewIds.color_circle);
            container = itemView.findViewById(ViewIds.color_container);
            selectionBorder = itemView.findViewById(ViewIds.color_border);
            badge = itemView.findViewById(ViewIds.color_badge);
        }
    }
}
