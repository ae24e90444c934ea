/*
 * Shows a fixed palette of hex colors as tappable circles and reports the tapped color as an ARGB
 * int. Each bind paints one circle from colors, attaches a tap handler that calls the listener and
 * moves selectedIndex, and draws the highlight and indicator for that row. A tap or
 * setSelectedIndex rebinds every row, so the old and the new highlight both update.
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

public class ColorItemAdapter extends RecyclerView.Adapter<ColorItemAdapter.ColorViewHolder> {
    private Context context;
    /**
     * Each entry is six hex digits without the leading sign; binding prefixes "#" before
     * Color.parseColor, so an entry in another form throws. The array length (50) sets the row
     * count.
     */
    public String[] colors = new String[]{"ffffff","000000","7f7f7f","cccccc","a91718", "fceff9","ffe1f1","ff58a3","ff9899",
            "ff6766", "c12534", "fe653c",
            "fe9900", "fdcd0b","fdd45f","fedfa6","fceec9","ffff01","fbffc2","c2d1b4",
            "aaff03", "c6c569", "9bab52", "24c752","55cfb6","689902","688d6c","9bc4ca",
            "b4d1d7", "84d6fe", "cde9ff","e4f0ff","dcd7eb","b6bbd8","adaad9","85a0cb",
            "7f97d7","414dce","8e71ff","c969f7","8b2d9d","3f0068","473f34","56361f",
            "69311a","3b1e32","461519","223931","18231d","172a30"};
    private OnColorClickListener colorListener;
    /**
     * Row to highlight; -1 matches no position, so nothing is highlighted until a tap or
     * setSelectedIndex.
     */
    private int selectedIndex = -1;

    /**
     * Has no range check, so an index outside 0..colors.length-1 leaves every row unhighlighted.
     * It does not call the listener.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public ColorItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while still using the parent's
        // layout params.
        View view = LayoutInflater.from(context).inflate(EditResourceIds.fontColorItem, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        holder.colorCircle.setColor(Color.parseColor("#" + colors[position]));
        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, not even a selection change.
                if (colorListener != null) {
                    // Example: row 0 sends Color.parseColor("#ffffff"), the opaque int 0xFFFFFFFF.
                    colorListener.onTextColorSelected(Color.parseColor("#" + colors[position]));
                    selectedIndex = position;
                    // A full rebind is needed so the previously highlighted row loses its
                    // background.
                    notifyDataSetChanged();
                }
            }
        });
        if (selectedIndex == position) {
            // The selection drawable depends on DesCipher.isAuthorized for this app's package
            // name.
            if (DesCipher.isAuthorized(context.getPackageName())) {
                holder.selectedBackground.setBackgroundResource(DrawableIds.colorItemSelectedAuthorized);
            } else {
                holder.selectedBackground.setBackgroundResource(DrawableIds.colorItemSelectedDefault);
            }
            holder.indicator.setVisibility(View.GONE);
        } else {
            // Resource 0 clears the background, since a recycled holder may still carry an earlier
            // highlight.
            holder.selectedBackground.setBackgroundResource(0);
            // The indicator shows only on row 1, and only while that row is not selected.
            if(position == 1){
                holder.indicator.setVisibility(View.VISIBLE);
            }else{
                holder.indicator.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setOnColorItemClickListener(OnColorClickListener listener) {
        this.colorListener = listener;
    }

    public interface OnColorClickListener {
        void onTextColorSelected(int color);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        FontCircleView colorCircle;
        View selectedBackground;
        View indicator;

        public ColorViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorItemFrame);
            colorCircle = itemView.findViewById(ViewIds.colorItemCircle);
            selectedBackground = itemView.findViewById(ViewIds.colorItemSelection);
            indicator  = itemView.findViewById(ViewIds.colorItemIndicator);
        }
    }
}
