/*
 * Shows one cell per int color in the list it was given: as flat color cards, or, once a gradient
 * mode is set, as cards that all display one shared GradientDrawable. setGradient reconfigures
 * that drawable and requests a rebind, so every cell shows the same gradient. A tap reports the
 * row and its list color to the listener in both modes.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.code.util.DensityUtil;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;

import java.util.ArrayList;

public class GradientAdapter2 extends RecyclerView.Adapter<GradientAdapter2.GradientViewHolder> {

    private OnGradientClickListener onGradientClickListener;
    private Context context;
    /**
     * -1 selects the flat-color display; any other value shows the gradient card in every row.
     */
    private int gradientMode = -1;
    /**
     * A single drawable shared by all rows, so changes made in setGradient appear in every cell
     * that shows it.
     */
    private GradientDrawable gradientDrawable = new GradientDrawable();
    /**
     * The caller's list is held directly, not copied, so the row count and colors follow later
     * changes to it once the adapter is notified.
     */
    private ArrayList<Integer> colors ;

    public GradientAdapter2(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public void onBindViewHolder(@NonNull GradientViewHolder holder, final int position) {
        // Both cards get their visibility in each branch, so a recycled holder never shows both.
        if (gradientMode == -1) {
            holder.colorCard.setVisibility(View.VISIBLE);
            holder.gradientCard.setVisibility(View.GONE);
            holder.colorCard.setCardBackgroundColor(colors.get(position));
        } else {
            holder.colorCard.setVisibility(View.GONE);
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.gradientCard.setBackground(gradientDrawable);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before any row
                // can be tapped; in gradient mode it still receives the row's flat list color.
                onGradientClickListener.onGradientClick(position, colors.get(position));
            }
        });
    }





    @NonNull
    @Override
    public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceIds2.itemGradient ,
                parent, false);
        return new GradientViewHolder(itemView);
    }

    /**
     * The mode is stored before the checks, so a value outside 0 to 3 still switches rows to the
     * gradient card but leaves the drawable as it was. For example, setGradient(red, blue, 1)
     * gives a top-to-bottom red-to-blue fill.
     */
    public void setGradient(int color1, int color2, int mode) {//0,1,2,3 = left-right, top-bottom, top-left to bottom-right, radial
        this.gradientMode = mode;

        if (mode == 0) {
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradientDrawable.setColors(new int[]{color1, color2});
        } else if (mode == 1) {
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            gradientDrawable.setColors(new int[]{color1, color2});
        } else if (mode == 2) {
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            gradientDrawable.setColors(new int[]{color1, color2});
        } else if (mode == 3) {
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // Half the 24dp cell, so the blend reaches its edge.
            gradientDrawable.setGradientRadius(DensityUtil.dpToPx(12.0F));
            gradientDrawable.setColors(new int[]{color1, color2});
        }

        notifyDataSetChanged();
    }

    public void setGradientMode(int gradientMode) {
        // Unlike setGradient, this does not notify the adapter, so rows keep their look until the
        // caller requests a rebind; -1 returns to the flat cards.
        this.gradientMode = gradientMode;
    }

    public void setOnGradientClickListener(OnGradientClickListener onGradientClickListener) {
        this.onGradientClickListener = onGradientClickListener;
    }

    public interface OnGradientClickListener {
        void onGradientClick(int position, int color1);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class GradientViewHolder extends RecyclerView.ViewHolder {
        private CardView colorCard, gradientCard;

        public GradientViewHolder(@NonNull View itemView) {
            super(itemView);
            colorCard = itemView.findViewById(ViewIds.gradientColorCard);
            gradientCard = itemView.findViewById(ViewIds.gradientPreviewCard);
        }
    }
}
