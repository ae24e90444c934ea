/*
 * Shows a list of color strings as rounded swatches and reports the tapped color as an int parsed
 * with Color.parseColor. The adapter keeps its own copy of the strings, replaced through
 * setColors; a tap stores the row in selectedPosition, requests a rebind of every row to move the
 * highlight, then calls the listener. Every entry must be a string Color.parseColor accepts, or
 * binding or tapping that row throws.
 */
package com.telvivo.photolib.collage.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListViewHolder> {

    private OnColorPickedListener onColorPickedListener;
    /**
     * Filled by copying in the constructor and setColors, so later edits to the caller's list are
     * not seen here.
     */
    private ArrayList<String> colors = new ArrayList<String>();
    /**
     * Public and writable directly, but only setSelectedPosition or a tap also request a redraw;
     * -1 highlights nothing.
     */
    public int selectedPosition = -1;

    public ColorListAdapter(ArrayList<String> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListViewHolder holder, int position) {
        // The 8dp radius is converted to pixels for the current screen density.
        holder.colorImage.setRadius(DensityUtil.dpToPx(8.0F));

        if (selectedPosition == position) {
            holder.frame.setBackgroundResource(ResourceIds.colorSelectedBackground);
        } else {
            holder.frame.setBackgroundResource(0);
        }

        // The check mark shows for opaque black, for the exact lower-case string "#ff010101", or
        // for a value of 0. "#000000" parses to 0xff000000 and shows it; "#00000000" parses to 0
        // and shows it; "#FF010101" fails the case-sensitive string test and parses to 0xff010101,
        // so the mark stays hidden.
        if (Color.parseColor(colors.get(position)) == 0xff000000
                || colors.get(position).equals("#ff010101")
                || Color.parseColor(colors.get(position)) == 0) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        if (colors != null) {
            int color = Color.parseColor(colors.get(position));
            holder.colorImage.setColor(color);
        }

        holder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                int color = Color.parseColor(colors.get(position));

                // selectedPosition is updated and the rebind requested before the callback, so the
                // listener runs after the highlight state has already moved.
                notifyDataSetChanged();

                if (onColorPickedListener != null) {
                    onColorPickedListener.onColorPicked(color);
                }
            }
        });
    }

    @NonNull
    @Override
    public ColorListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.itemColor,
                parent, false);
        return new ColorListViewHolder(itemView);
    }

    public void setColors(ArrayList<String> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setOnItemClickListener(OnColorPickedListener onColorPickedListener) {
        this.onColorPickedListener = onColorPickedListener;
    }

    public static class ColorListViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public XCRoundRectImageView colorImage;
        public View checkMark;

        public ColorListViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorFrame);
            colorImage = itemView.findViewById(ViewIds.colorImage);
            checkMark = itemView.findViewById(ViewIds.colorCheckMark);
        }
    }

    /**
     * onMore and onClear are not called by this adapter; FillTypeAdapter calls them for its first
     * two rows.
     */
    public interface OnColorPickedListener {
        void onColorPicked(int color);

        void onMore();

        void onClear();
    }
}
