/*
 * Binds a color picker whose first three rows are icons (reset, transparent, none) and whose rows
 * 3 to 24 are solid colors from colorHexes. Each tap updates the shared selectedPosition and calls
 * notifyDataSetChanged so every visible row rebinds its highlight. It then reports the choice to
 * the registered ColorWithNoneListener.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

public class ColorWithNoneAdapter extends RecyclerView.Adapter<ColorWithNoneAdapter.ColorWithNoneHolder>  {

    /**
     * -1 means no highlight. The reset and transparent rows set it back to -1, while the none row
     * and the color rows store their own position.
     */
    public int selectedPosition = -1;
    private ColorWithNoneListener colorListener;
    private Context context;

    /**
     * Has one more leading empty string than the other color lists, so each hex code sits one row
     * later. The three empty strings at rows 0..2 are never parsed.
     */
    public String[] colorHexes = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101",
            "F63A39", "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF",
            "29A8F5", "1FFFFF", "62DBCC", "72DF44", "CCE17C", "FEF102",
            "F8C06B", "FAA36E", "C9AD7B"};

    public ColorWithNoneAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onBindViewHolder(ColorWithNoneHolder holder, final int position) {
        // Row 8 holds "010101" here, the same entry row 7 holds in the lists with two leading
        // placeholders. The checkmark ignores selectedPosition.
        if (position == 8) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }

        if (position == 0) {
            holder.colorSwatch.setVisibility(View.VISIBLE);
            holder.colorSwatch.setImageResource(ResourceIds.resetIcon);
        } else if (position == 1) {
            holder.colorSwatch.setVisibility(View.VISIBLE);
            holder.colorSwatch.setImageResource(ResourceIds.transparentIcon);
        } else if (position == 2) {
            holder.colorSwatch.setVisibility(View.VISIBLE);
            holder.colorSwatch.setImageResource(ResourceIds.noneIcon);
        } else {
            // Reached only for rows 3 to 24. For example, row 9 parses "#F63A39" into the opaque
            // int 0xFFF63A39, and clearing the image resource drops an icon left over from an icon
            // row.
            int backgroundColor = Color.parseColor("#" + colorHexes[position]);
            holder.colorSwatch.setImageResource(0);
            holder.colorSwatch.setColor(backgroundColor);
            holder.colorSwatch.setRadius(DensityUtil.dp2px(8.0F));
        }

        holder.colorSwatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (position == 0) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    if (colorListener != null) {
                        colorListener.onResetSelected();
                    }
                } else if (position == 1) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    if (colorListener != null) {
                        colorListener.onTransparentSelected();
                    }
                } else if (position == 2) {
                    // The none row reports color 0, an int with zero alpha, and sends no hex
                    // callback. Like the color rows, it calls the listener with no null check, so
                    // a listener must be set first.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    colorListener.onColorSelected(0, position);
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();

                    int backgroundColor = Color.parseColor("#" + colorHexes[position]);
                    colorListener.onColorSelected(backgroundColor, position);
                    colorListener.onHexColorSelected("#" + colorHexes[position]);
                }
            }
        });

        if (selectedPosition == position) {
            holder.container.setBackgroundResource(ResourceIds.selectedColorBackground);
        } else {
            holder.container.setBackgroundResource(0);
        }

    }

    @Override
    public ColorWithNoneHolder onCreateViewHolder(ViewGroup parent,
                            int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemColor, parent, false);
        return new ColorWithNoneHolder(view);
    }

    @Override
    public int getItemCount() {
        // 25 rows: three icon rows plus 22 colors.
        return colorHexes.length;
    }

    public static class ColorWithNoneHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;
        public XCRoundRectImageView colorSwatch;
        public View checkmark;

        public ColorWithNoneHolder(View view) {
            super(view);

            container = (FrameLayout) view.findViewById(ViewIds.colorContainer);
            colorSwatch = (XCRoundRectImageView) view.findViewById(ViewIds.colorSwatch);
            checkmark = view.findViewById(ViewIds.checkmark);
        }
    }

    /**
     * Reset and transparent have their own methods, while the none row and the colors both go
     * through onColorSelected.
     */
    public interface ColorWithNoneListener {

        void onHexColorSelected(String hexColor);
        void onColorSelected(int color, int position);
        void onResetSelected();
        void onTransparentSelected();
    }

    public void setOnItemClickListener(ColorWithNoneListener colorListener) {
        this.colorListener = colorListener;
    }
}
