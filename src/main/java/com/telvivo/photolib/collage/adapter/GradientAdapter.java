/*
 * Lists gradient drawables passed in as resource ids and lets the user pick one. A tap records the
 * row in selectedPosition and broadcasts the chosen id under the action
 * receiver_change_background_gradient. It then rebinds every row, so only the picked row shows the
 * selection border.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;

public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {

    private Context context;
    private int[] resIds;
    private int selectedPosition = -1;

    public GradientAdapter(int[] resIds, Context context) {
        this.resIds = resIds;
        this.context = context;
    }

    /**
     * The broadcast is limited to this app's package and carries the drawable id as the extra
     * resId, for example resIds[3] for row 3. notifyDataSetChanged then moves the border.
     */
    private void applyGradient(int position, View v) {
        selectedPosition = position;

        Intent intent = new Intent("receiver_change_background_gradient");
        intent.setPackage(context.getPackageName());
        intent.putExtra("resId", resIds[position]);
        context.sendBroadcast(intent);

        notifyDataSetChanged();
    }

    @Override
    public GradientAdapter.GradientHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemGradient, parent, false);

        return new GradientHolder(view);
    }

    @Override
    public void onBindViewHolder(GradientHolder holder, final int position) {
        // Only the selected row gets the border drawable. Setting 0 removes the border a recycled
        // row may still show.
        if (selectedPosition == position) {
            holder.selectionBorder.setBackgroundResource(ResourceIds.selectedGradientBorder);
        } else {
            holder.selectionBorder.setBackgroundResource(0);
        }

        // The swatch shows the gradient itself as its background, and its click listener captures
        // this bind's position.
        holder.swatch.setBackgroundResource(resIds[position]);
        holder.swatch.setOnClickListener(view -> applyGradient(position, view));
    }

    @Override
    public int getItemCount() {
        // One row per id in the array given to the constructor.
        return resIds.length;
    }

    static class GradientHolder extends RecyclerView.ViewHolder {

        private View selectionBorder;
        private View swatch;

        public GradientHolder(View itemView) {
            super(itemView);

            selectionBorder = itemView.findViewById(ViewIds.gradientSelectionBorder);
            swatch = itemView.findViewById(ViewIds.gradientSwatch);
        }
    }
}
