/*
 * Binds a fixed array of preset colors to circle views in a RecyclerView and reports taps to one
 * listener. Rows 0 and 1 are not parsed: they set and report the raw ints 0 and 11, while every
 * later row turns its hex entry into an opaque color. A tap records the row in selectedPosition
 * and rebinds all rows, so the selection mark and the row-3 marker are both redrawn from that one
 * field.
 */
package com.telvivo.photolib.collage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.telvivo.photolib.collage.view.ColorItemCircleView;
import com.example.fontlibs.DesCipher;

public class ColorGridAdapter extends RecyclerView.Adapter<ColorGridAdapter.ColorGridViewHolder> {

    private Context context;
    private OnColorGridClickListener onColorGridClickListener;
    /**
     * -1 matches no row, so nothing is marked until a tap or setSelectedPosition supplies a real
     * index.
     */
    private int selectedPosition = -1;

    // the first two entries are placeholders for the special values 0 and 11
    public String presetColors[] = {
            "",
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
            "172a30",
    };

    /**
     * The context is used to inflate rows and to read the package name passed to
     * DesCipher.isAuthorized during bind.
     */
    public ColorGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every branch sets the circle color, click handler, selection background and marker
     * visibility, so a recycled holder carries nothing over from the row it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull ColorGridViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (position == 0) {
            holder.colorCircle.setColor(0);
        } else if (position == 1) {
            holder.colorCircle.setColor(11);
        } else {
            // Six-digit entries get full alpha from Color.parseColor, so row 2, "ffffff", becomes
            // 0xFFFFFFFF.
            holder.colorCircle.setColor(Color.parseColor("#" + presetColors[position]));
        }

        // The handler keeps the position passed to this bind as its row index, which is why the
        // RecyclerView lint check on that parameter is suppressed.
        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing at all, and the selection does not move
                // either.
                if (onColorGridClickListener != null) {
                    if (position == 0) {
                        onColorGridClickListener.onColorSelected(0);
                    } else if (position == 1) {
                        onColorGridClickListener.onColorSelected(11);
                    } else {
                        onColorGridClickListener.onColorSelected(Color.parseColor("#" + presetColors[position]));
                    }
                    selectedPosition = position;
                    // A full rebind is needed because both the old and the new row must redraw
                    // their marks, and only selectedPosition records which row was old.
                    notifyDataSetChanged();
                }
            }
        });

        // The selected row's background depends on DesCipher.isAuthorized for this app's package
        // name; either way the row-3 marker is hidden while selected.
        if (selectedPosition == position) {
            if (DesCipher.isAuthorized(context.getPackageName())) {
                holder.selectedMark.setBackgroundResource(ResourceIds.selectedCircleAuthorized);
            } else {
                holder.selectedMark.setBackgroundResource(ResourceIds.selectedCircleDefault);
            }
            holder.noneMark.setVisibility(View.GONE);
        } else {
            // Resource id 0 removes the background, clearing a mark a recycled holder may still
            // show.
            holder.selectedMark.setBackgroundResource(0);
            // Row 3, the "000000" entry, shows the extra marker only while it is not selected.
            if (position == 3) {
                holder.noneMark.setVisibility(View.VISIBLE);
            } else {
                holder.noneMark.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ColorGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceIds2.itemColorCircle,
                parent, false);
        return new ColorGridViewHolder(itemView);
    }

    /**
     * Lets the caller set the mark without a tap and without a listener call; any index outside
     * the rows, such as -1, marks nothing.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count is the array length with the placeholders included, so rows 0 and 1 are
        // real items.
        return presetColors.length;
    }

    public void setOnColorItemClickListener(OnColorGridClickListener onColorGridClickListener) {
        this.onColorGridClickListener = onColorGridClickListener;
    }

    static class ColorGridViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ColorItemCircleView colorCircle;
        View selectedMark, noneMark;

        public ColorGridViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorCircleFrame);
            colorCircle = itemView.findViewById(ViewIds.colorCircle);
            selectedMark = itemView.findViewById(ViewIds.colorCircleSelectedMark);
            noneMark = itemView.findViewById(ViewIds.colorCircleNoneMark);
        }
    }

    /**
     * Receives a parsed ARGB int for rows 2 onward, or 0 or 11 for the first two rows.
     */
    public interface OnColorGridClickListener {
        void onColorSelected(int color);
    }
}
