/*
 * Shows a fixed grid of fill choices: three action rows followed by preset hex colors drawn as
 * rounded swatches. Taps go to two listeners: rows 0 and 1 clear the selection and call onMore or
 * onClear on the optional ColorListAdapter.OnColorPickedListener, while row 2 and the color rows
 * select themselves and send a color string to the OnFillSelectedListener given to the
 * constructor. selectedPosition decides which row's frame gets the highlight background on each
 * bind.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

public class FillTypeAdapter extends RecyclerView.Adapter<FillTypeAdapter.FillTypeViewHolder> {

    /**
     * -1 means no row is highlighted; the more and clear rows reset it to -1.
     */
    public int selectedPosition = -1;
    private ColorListAdapter.OnColorPickedListener colorListener;
    private Context appContext;
    // the first three entries are the more, clear and transparent actions
    public String presetHexColors[] = {
            "",
            "",
            "",
            "FFFFFF",
            "D9D9D9",
            "A6A6A6",
            "747474",
            "545454",
            "010101",
            "F63A39",
            "FB597E",
            "FF65C3",
            "D572F0",
            "8449FD",
            "5D17EB",
            "516FFF",
            "29A8F5",
            "1FFFFF",
            "62DBCC",
            "72DF44",
            "CCE17C",
            "FEF102",
            "F8C06B",
            "FAA36E",
            "C9AD7B"
            };
    /**
     * Overwritten on every color-row bind, so it only ever holds the color of the row bound last.
     */
    private int fillColor;
    private OnFillSelectedListener onFillSelectedListener;

    /**
     * Only the application context is stored. The fill listener is called later without a null
     * check, so it must be non-null before row 2 or any later row is tapped.
     */
    public FillTypeAdapter(Context context, OnFillSelectedListener onFillSelectedListener) {
        this.appContext = context.getApplicationContext();
        this.onFillSelectedListener = onFillSelectedListener;
    }

    @Override
    public void onBindViewHolder(FillTypeViewHolder holder, final int position) {

        // Row 8 is the "010101" entry and is the only row that shows the check mark.
        if (position == 8) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        // In every branch the card view is hidden and the image view shown; only what fillImage
        // displays differs between the icon rows and the color rows.
        if (position == 0) {
            holder.cardView.setVisibility(View.GONE);
            holder.fillImage.setVisibility(View.VISIBLE);
            holder.fillImage.setImageResource(ResourceIds.moreColorsIcon);
        } else if (position == 1) {
            holder.cardView.setVisibility(View.GONE);
            holder.fillImage.setVisibility(View.VISIBLE);
            holder.fillImage.setImageResource(ResourceIds.clearColorIcon);
        } else if (position == 2) {
            holder.cardView.setVisibility(View.GONE);
            holder.fillImage.setVisibility(View.VISIBLE);
            holder.fillImage.setImageResource(ResourceIds.transparentColorIcon);
        } else {
            holder.cardView.setVisibility(View.GONE);
            holder.fillImage.setVisibility(View.VISIBLE);
            // The entry gets a leading "#", so row 3, "FFFFFF", parses to opaque white 0xFFFFFFFF.
            fillColor = Color.parseColor("#" + presetHexColors[position]);
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(fillColor);
            // Clearing the image resource drops an icon left by a recycled holder that last showed
            // row 0, 1 or 2, so only the solid color remains.
            holder.fillImage.setImageResource(0);
            holder.fillImage.setColor(fillColor);
            holder.fillImage.setRadius(DensityUtil.dpToPx(8.0F));
        }

            holder.fillImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows 0 and 1 are actions rather than choices, so they drop the highlight and
                // leave the fill listener alone; the color listener here is optional.
                if (position == 0) {
                    selectedPosition = -1;
                    notifyDataSetChanged();

                    if (colorListener != null) {
                        colorListener.onMore();
                    }
                } else if (position == 1) {
                    selectedPosition = -1;
                    notifyDataSetChanged();

                    if (colorListener != null) {
                        colorListener.onClear();
                    }
                } else if (position == 2) {
                    // Row 2 reports fully transparent "#00000000" instead of reading its empty
                    // array entry.
                    selectedPosition = position;
                    notifyDataSetChanged();

                    onFillSelectedListener.onFillSelected(position, "#00000000");
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();

                    // Color rows send their entry with a leading "#", so row 9 sends "#F63A39".
                    onFillSelectedListener.onFillSelected(position, "#" + presetHexColors[position]);
                }

            }
        });

        // Resource 0 removes the highlight from rows that are not selected, since holders are
        // reused across rows.
        if (selectedPosition == position) {
            holder.frame.setBackgroundResource(ResourceIds.colorSelectedBackground);
        } else {
            holder.frame.setBackgroundResource(0);
        }
    }

    /**
     * color is a #-prefixed hex string: #RRGGBB for color rows, or #AARRGGBB for the transparent
     * row.
     */
    public interface OnFillSelectedListener {
        void onFillSelected(int position, String color);
    }

    @NonNull
    @Override
    public FillTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.itemColor,
                parent, false);
        return new FillTypeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count includes the three action rows.
        return presetHexColors.length;
    }

    /**
     * This sets the listener used only for the more and clear rows; color rows report through the
     * constructor's listener.
     */
    public void setOnItemClickListener(ColorListAdapter.OnColorPickedListener colorListener) {
        this.colorListener = colorListener;
    }

    public class FillTypeViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public XCRoundRectImageView fillImage;
        public View checkMark;
        public CardView cardView;
        public ImageView iconImage;

        public FillTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.colorFrame);
            fillImage = itemView.findViewById(ViewIds.colorImage);
            checkMark = itemView.findViewById(ViewIds.colorCheckMark);
            cardView = itemView.findViewById(ViewIds.colorCard);
            iconImage = itemView.findViewById(ViewIds.colorIcon);
        }
    }
}
