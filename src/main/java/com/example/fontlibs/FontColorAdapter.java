/*
 * Color picker with an extra leading row for no color: row 0 is drawn and reported as
 * Color.TRANSPARENT, and rows 1 onward hold the same hex entries as the plain palette, shifted
 * down by one. A tap reports through onColorSelected and moves the highlight, while
 * setSelectedIndex moves it without a callback. Every selection change rebinds all rows so the
 * highlight and indicator are redrawn from selectedIndex.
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

public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.FontColorViewHolder> {
    private Context context;
    /**
     * Holds 51 rows. Entry 0 is never parsed, because both binding and the tap handler treat row 0
     * as transparent.
     */
    public String[] colors = new String[]{"", "ffffff","000000","7f7f7f","cccccc","a91718", "fceff9","ffe1f1","ff58a3","ff9899",
            "ff6766", "c12534", "fe653c",
            "fe9900", "fdcd0b","fdd45f","fedfa6","fceec9","ffff01","fbffc2","c2d1b4",
            "aaff03", "c6c569", "9bab52", "24c752","55cfb6","689902","688d6c","9bc4ca",
            "b4d1d7", "84d6fe", "cde9ff","e4f0ff","dcd7eb","b6bbd8","adaad9","85a0cb",
            "7f97d7","414dce","8e71ff","c969f7","8b2d9d","3f0068","473f34","56361f",
            "69311a","3b1e32","461519","223931","18231d","172a30"};
    private OnFontColorClickListener colorListener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    /**
     * Has no range check and does not call the listener; an out-of-range index simply highlights
     * nothing.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public FontColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FontColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditResourceIds.fontColorItem, parent, false);
        return new FontColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontColorViewHolder holder, final int position) {
        // Row 0 gets a transparent circle instead of a parsed color.
        if(position == 0){
            holder.colorCircle.setColor(Color.TRANSPARENT);
        }else
            holder.colorCircle.setColor(Color.parseColor("#" + colors[position]));

        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set the tap is ignored entirely, including the selection
                // change.
                if (colorListener != null) {
                    if(position == 0){
                        //无字体颜色
                        colorListener.onColorSelected(Color.TRANSPARENT);
                    }else{
                        // Example: row 2 sends Color.parseColor("#000000"), the opaque int
                        // 0xFF000000.
                        colorListener.onColorSelected(Color.parseColor("#" + colors[position]));
                    }

                    selectedIndex = position;
                    // Rebinds every row so the previous highlight is cleared.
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
            // Clears any highlight left on a recycled holder.
            holder.selectedBackground.setBackgroundResource(0);
            // The indicator is shown on row 2, which holds the entry that sits at row 1 in
            // ColorItemAdapter. It is hidden once that row is selected.
            if(position == 2){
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

    public void setOnColorItemClickListener(OnFontColorClickListener listener) {
        this.colorListener = listener;
    }

    public interface OnFontColorClickListener {
        void onColorSelected(int color);
    }

    /**
     * Looks up the item views once per inflated layout, using the same view ids as the other color
     * adapters.
     */
    static class FontColorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        FontCircleView colorCircle;
        View selectedBackground;
        View indicator;

        public FontColorViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorItemFrame);
            colorCircle = itemView.findViewById(ViewIds.colorItemCircle);
            selectedBackground = itemView.findViewById(ViewIds.colorItemSelection);
            indicator  = itemView.findViewById(ViewIds.colorItemIndicator);
        }
    }
}
