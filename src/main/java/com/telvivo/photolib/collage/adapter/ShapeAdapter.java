/*
 * Lists a fixed palette as tappable circular swatches and passes the chosen color int to an
 * OnColorClickListener. Row 0 reports 0, row 1 reports 11, and each later row reports
 * Color.parseColor of its colorHexes entry prefixed with '#'. One selectedPosition field, set by a
 * tap or by setSelectedPosition, chooses the framed row. Every change rebinds all rows so that the
 * frame moves cleanly.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.collage.view.ColorItemCircleView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.example.fontlibs.DesCipher;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;
    private OnColorClickListener colorListener;
    /**
     * getItemCount returns this array's length, so every entry is a row. The position checks skip
     * the two leading slots. Every entry after them must be a valid six-digit hex string, or
     * binding throws IllegalArgumentException from parseColor.
     */
    public String colorHexes[] = new String[]{"","",
            "ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900",
            "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01", "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902",
            "688d6c", "9bc4ca", "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7", "414dce", "8e71ff",
            "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32", "461519", "223931", "18231d", "172a30"};
    /**
     * No row has position -1, so nothing is framed until the first selection.
     */
    private int selectedPosition = -1;

    public ShapeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder hor, final int position) {

        if (position == 0)
            hor.colorCircle.setColor(0);
        else if(position == 1)
            hor.colorCircle.setColor(11);
        else
            hor.colorCircle.setColor(Color.parseColor("#" + colorHexes[position]));

        hor.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only report a color and move the selection once a listener has been
                // registered through setOnColorItemClickListener.
                if (colorListener != null) {
                    if(position == 0)
                        ShapeAdapter.this.colorListener.onColorSelected(0);
                    else if(position == 1)
                        ShapeAdapter.this.colorListener.onColorSelected(11);
                    else
                        ShapeAdapter.this.colorListener.onColorSelected(Color.parseColor("#" + colorHexes[position]));

                    selectedPosition = position;
                    // A full rebind is needed because two rows change: the old one loses its frame
                    // and the tapped one gains it.
                    ShapeAdapter.this.notifyDataSetChanged();
                }
            }
        });

        if (selectedPosition == position) {

            // Which frame drawable marks the selection depends on DesCipher.isAuthorized for this
            // package name; either way the badge is hidden.
            if (DesCipher.isAuthorized(context.getPackageName())) {
                hor.selectionView.setBackgroundResource(ResourceIds.colorSelectedFrame);
            } else {
                hor.selectionView.setBackgroundResource(ResourceIds.colorSelectedFrameAlt);
            }
            hor.badgeView.setVisibility(View.GONE);

        } else {
            hor.selectionView.setBackgroundResource(0);
            // Position 3 carries the badge only while it is unselected.
            if (position == 3) {
                hor.badgeView.setVisibility(View.VISIBLE);
            } else {
                hor.badgeView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(ResourceIds2.colorItem, viewGroup, false);
        ShapeViewHolder viewHolder = new ShapeViewHolder(view);
        return viewHolder;
    }

    /**
     * There is no range check; a value outside the row range leaves every row unframed until a
     * tap.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    public void setOnColorItemClickListener(OnColorClickListener colorListener) {
        this.colorListener = colorListener;
    }

    public interface OnColorClickListener {
        void onColorSelected(int color);
    }

    static class ShapeViewHolder extends RecyclerView.ViewHolder {
        ColorItemCircleView colorCircle;
        View selectionView;
        View badgeView;
        FrameLayout container;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(ViewIds.colorItemContainer);
            colorCircle = (ColorItemCircleView) itemView.findViewById(ViewIds.colorItemCircle);
            selectionView = itemView.findViewById(ViewIds.colorItemSelection);
            badgeView = itemView.findViewById(ViewIds.colorItemBadge);
        }


    }

}
