/*
 * RecyclerView adapter for a row of colour swatches with a single selection. Each bound row paints
 * its swatch, gets a click handler and shows the selection border if its position matches
 * selectedPosition. A click moves selectedPosition, rebinds every row and then tells the listener,
 * and item 1 also shows a hint view whenever it is not selected.
 */
package com.example.doodle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
    // Properties
    private int selectedPosition = 0;
    private Context context;
    private List<Integer> colors;
    /**
     * Built with one entry per colour in the constructor; the row styling reads selectedPosition,
     * not these flags.
     */
    private List<Boolean> selectedFlags;
    private com.example.doodle.ColorAdapter.ColorItemClickListener listener;


    public ColorAdapter(Context context, List<Integer> colors) {
        this.context = context;
        // Keeps the caller's list, and getItemCount reads its current size.
        this.colors = colors;

        selectedFlags = new ArrayList<Boolean>();
        for (int i = 0; i < this.colors.size(); i++) {
            selectedFlags.add(false);
        }
    }
    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.colorCircle.setColor(colors.get(position));
        // Clicks do nothing until a listener has been set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( listener != null) {
                    // Read at click time rather than using the bind-time position, since rows can
                    // have moved; NO_POSITION means the row is being removed, so the click is
                    // dropped.
                    final int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, false);
                    } selectedFlags.set(position, true);
                    selectedPosition = position;
                    // Rebinds every row so the old border clears and the new one shows before the
                    // listener runs.
                    notifyDataSetChanged();
                    listener.onItemClick(view, position);
                }
            }
        });

        // Style
        if (selectedPosition == position) {
            // The package-name check picks one of two border drawables for the selected state.
            if (ChannelChecker.isVariantG(context.getPackageName())) {
                holder.selectedBorder.setBackgroundResource(DrawableIds.color_selected_alt);
            } else {
                holder.selectedBorder.setBackgroundResource(DrawableIds.color_selected);
            }
            // The hint on item 1 is hidden while it is selected and shown otherwise; for example,
            // with position 3 selected, item 1 shows its hint and all other rows hide theirs.
            if(position==1){
                holder.hintView.setVisibility(View.GONE);
            }
        } else {
            holder.selectedBorder.setBackgroundResource(0);
            if(position==1){
                holder.hintView.setVisibility(View.VISIBLE);
            }else {
                holder.hintView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(context).inflate(EditResourceIds.color_item, parent,
                false);
        ColorViewHolder vh = new ColorViewHolder(itemView);

        return vh;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setOnRecyclerItemClickListener(com.example.doodle.ColorAdapter.ColorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the clicked view and the adapter position it held when clicked.
     */
    public interface ColorItemClickListener {
        void onItemClick(View view, int position);
    }
}
