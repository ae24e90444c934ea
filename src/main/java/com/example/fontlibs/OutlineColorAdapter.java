/*
 * Picks an outline color from a palette whose row 0 means no outline. Binding paints each circle,
 * wires its tap, and redraws the highlight and indicator from selectedIndex, so every selection
 * change needs a full rebind. A tap calls the listener and moves the highlight, while
 * setSelectedIndex moves it silently.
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

/**
 * Outline color picker with the same layout and rules as FontColorAdapter. Row 0 is reported as
 * Color.TRANSPARENT through onOutlineColorSelected.
 */
public class OutlineColorAdapter extends RecyclerView.Adapter<OutlineColorAdapter.OutlineColorViewHolder> {
    private Context context;
    /**
     * Holds 51 rows. Entry 0 is never parsed, and every other entry must be six hex digits, since
     * "#" is prefixed before Color.parseColor.
     */
    public String[] colors = new String[]{"", "ffffff","000000","7f7f7f","cccccc","a91718", "fceff9","ffe1f1","ff58a3","ff9899",
            "ff6766", "c12534", "fe653c",
            "fe9900", "fdcd0b","fdd45f","fedfa6","fceec9","ffff01","fbffc2","c2d1b4",
            "aaff03", "c6c569", "9bab52", "24c752","55cfb6","689902","688d6c","9bc4ca",
            "b4d1d7", "84d6fe", "cde9ff","e4f0ff","dcd7eb","b6bbd8","adaad9","85a0cb",
            "7f97d7","414dce","8e71ff","c969f7","8b2d9d","3f0068","473f34","56361f",
            "69311a","3b1e32","461519","223931","18231d","172a30"};
    private OnOutlineColorClickListener colorListener;
    /**
     * -1 leaves every row unhighlighted.
     */
    private int selectedIndex = -1;

    /**
     * Has no range check and does not call the listener.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public OutlineColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OutlineColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same item layout as the text color pickers, so the holder finds the same
        // view ids.
        View view = LayoutInflater.from(context).inflate(EditResourceIds.fontColorItem, parent, false);
        return new OutlineColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutlineColorViewHolder holder, final int position) {
        // Row 0 shows a transparent circle rather than a parsed color.
        if(position == 0){
            holder.colorCircle.setColor(Color.TRANSPARENT);
        }else
        holder.colorCircle.setColor(Color.parseColor("#" + colors[position]));
        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap changes nothing, not even the highlight.
                if (colorListener != null) {
                    if(position == 0){
                        //无字体颜色
                        colorListener.onOutlineColorSelected(Color.TRANSPARENT);
                    }else{
                        // Example: row 1 sends Color.parseColor("#ffffff"), the opaque int
                        // 0xFFFFFFFF.
                        colorListener.onOutlineColorSelected(Color.parseColor("#" + colors[position]));
                    }
                    selectedIndex = position;
                    // Rebinds all rows so the old highlight is cleared and the new one drawn.
                    notifyDataSetChanged();
                }
            }
        });
        if (selectedIndex == position) {
            // The highlight drawable depends on DesCipher.isAuthorized for this app's package
            // name.
            if (DesCipher.isAuthorized(context.getPackageName())) {
                holder.selectedBackground.setBackgroundResource(DrawableIds.colorItemSelectedAuthorized);
            } else {
                holder.selectedBackground.setBackgroundResource(DrawableIds.colorItemSelectedDefault);
            }
            holder.indicator.setVisibility(View.GONE);
        } else {
            // Resource 0 removes a highlight a recycled holder may still carry.
            holder.selectedBackground.setBackgroundResource(0);
            // The indicator appears only on row 2, and only while row 2 is not selected.
            if(position == 2){
                holder.indicator.setVisibility(View.VISIBLE);
            }else{
                holder.indicator.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        // Row count follows colors, including the leading transparent row.
        return colors.length;
    }

    public void setOnColorItemClickListener(OnOutlineColorClickListener listener) {
        this.colorListener = listener;
    }

    public interface OnOutlineColorClickListener {
        void onOutlineColorSelected(int color);
    }

    /**
     * Caches the circle, the selection background and the indicator so binding avoids repeated
     * lookups.
     */
    static class OutlineColorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        FontCircleView colorCircle;
        View selectedBackground;
        View indicator;

        public OutlineColorViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorItemFrame);
            colorCircle = itemView.findViewById(ViewIds.colorItemCircle);
            selectedBackground = itemView.findViewById(ViewIds.colorItemSelection);
            indicator  = itemView.findViewById(ViewIds.colorItemIndicator);
        }
    }
}
