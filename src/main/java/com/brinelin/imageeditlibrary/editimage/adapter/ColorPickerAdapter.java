/*
 * Shows a fixed palette of hex colour swatches in a RecyclerView, marks one as selected and
 * applies the picked colour to the BorderView that the owning BorderEditFragment holds when this
 * adapter is built. Each bind paints a swatch from colors[position] and installs a click handler.
 * The handler updates selectedIndex, rebinds every item so only the new swatch shows the selection
 * background, and sets the border's fill colour. The optional OnColorChangeListener hears about
 * every pick except position 0.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * RGB hex strings without a leading '#'. Binding adds the '#' before Color.parseColor, so
     * every entry must stay valid hex or binding throws IllegalArgumentException. getItemCount
     * returns this array's length.
     */
    public String[] colors = new String[]{"ffffff", "000000", "7f7f7f", "cccccc", "a91718",
            "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534",
            "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9",
            "ffff01", "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52",
            "24c752", "55cfb6", "689902", "688d6c", "9bc4ca", "b4d1d7",
            "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9",
            "85a0cb", "7f97d7", "414dce", "8e71ff", "c969f7", "8b2d9d",
            "3f0068", "473f34", "56361f", "69311a", "3b1e32", "461519",
            "223931", "18231d", "172a30"};
    /**
     * Index of the swatch that shows the selection background; it starts on the first entry.
     * Callers that set it directly must call notifyDataSetChanged themselves before the highlight
     * moves.
     */
    public int selectedIndex = 0;
    private BorderEditFragment fragment;
    private BorderView borderView;
    private OnColorChangeListener colorChangeListener;

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        colorChangeListener = listener;
    }

    public interface OnColorChangeListener {
        void onColorSelected(int index);
    }

    public ColorPickerAdapter(BorderEditFragment fragment) {
        this.fragment = fragment;
        // Read once, here. Later clicks write to this reference, not to whatever the fragment
        // returns afterwards.
        this.borderView = fragment.getBorderView();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        int color = Color.parseColor("#"+colors[position]);
        colorHolder.colorView.setBackgroundColor(color);
        colorHolder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full refresh is used instead of per-item notifications because the old and the
                // new selected rows both have to rebind for the highlight to move.
                notifyDataSetChanged();
                selectedIndex = position;
                notifyDataSetChanged();
                // Position 0 sets the fill from a literal equal to colors[0] and skips the
                // listener, so listeners only hear indexes 1 and up.
                if (position == 0) {
                    borderView.setFillColor(Color.parseColor("#ffffff"));
                } else {
                    int color = Color.parseColor("#"+colors[position]);
                    borderView.setFillColor(color);
                    if(colorChangeListener != null){
                        colorChangeListener.onColorSelected(position);
                    }
                }

            }
        });

        // Holders are recycled, so both branches set the background. Resource id 0 removes any
        // highlight left over from an earlier binding.
        if (selectedIndex == position) {
            colorHolder.selectedView.setBackgroundResource(DrawableIds.bg_color_selected);
        } else {
            colorHolder.selectedView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;
        public View selectedView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(ViewIds.item_image);
            selectedView = itemView.findViewById(ViewIds.item_selected);
        }
    }
}
