/*
 * Fills a RecyclerView with background choices keyed only by adapter position. Positions 0 to 2
 * show fixed icons, 3 to 24 show rounded solid swatches built from colorHexes, and 25 to 40 show
 * gradient images. A tap stores the position in selectedPosition and rebinds every row, so only
 * that row draws the selection background. The tap is then reported to the
 * OnBackgroundSelectListener, except for positions 0 and 1, which go to the separate
 * OnColorPickedListener. The mode given to setMode decides how many positions exist.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    
    /**
     * Holds the application context instead of the one passed in, so the adapter does not keep the
     * calling screen alive.
     */
    private Context context;
    /**
     * Receives solid, transparent and gradient picks. It is called without a null check, so taps
     * on positions 2 and above need a non-null listener.
     */
    private OnBackgroundSelectListener selectListener;
    
    /**
     * Position of the highlighted row, or -1 for none. Positions 0 and 1 reset it to -1, and every
     * bind compares its row against it. Because the field is public, outside code can change it,
     * but rows only redraw after the adapter is notified.
     */
    public int selectedPosition = -1;
    
    /**
     * Read by getItemCount to choose the row count. setMode sends no change notification, so a new
     * value only alters the list once the caller refreshes the adapter.
     */
    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * Overwritten on each solid-swatch bind and used right away. It holds the colour of the most
     * recently bound swatch, not the selected one.
     */
    private int currentColor;

    /**
     * Handles the rows at positions 0 and 1. When it is null, taps on those rows only clear the
     * highlight.
     */
    private ColorListAdapter.OnColorPickedListener itemClickListener;
    
    /**
     * onColorSelected receives a '#'-prefixed colour string: either an entry from colorHexes or
     * the fixed transparent value for position 2. onGradientSelected receives the start and end
     * colours of the tapped gradient row.
     */
    public interface OnBackgroundSelectListener {
        void onColorSelected(int position, String hexColor);
        void onGradientSelected(int position, String startColor, String endColor);
    }
    
    /**
     * Each row carries both presentations, the rounded image and the gradient card. Binding makes
     * one of them visible and hides the other for every position from 0 to 40.
     */
    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout selectionBackground;
        public XCRoundRectImageView colorImage;
        public View borderView;          // 选中边框（第9个项才显示）
        public CardView gradientCard;    // 渐变项容器
        public ImageView gradientImage;  // 渐变一体图

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            selectionBackground = itemView.findViewById(ViewIds.selectionBackgroundId);
            colorImage = itemView.findViewById(ViewIds.imageId);
            borderView = itemView.findViewById(ViewIds.borderViewId);
            gradientCard = itemView.findViewById(ViewIds.gradientCardId);
            gradientImage = itemView.findViewById(ViewIds.gradientImageId);
        }
    }
    
    /**
     * Indexed directly by adapter position. Entries 3 to 24 are six-digit RGB hex values without
     * '#', and both binding and tapping prefix them with '#'. The array length of 41 is also the
     * row count whenever mode is non-zero.
     */
    public String[] colorHexes = {
            "", "", "",
            "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101",
            "F63A39", "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB",
            "516FFF", "29A8F5", "1FFFFF", "62DBCC",
            "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };

    public BackgroundAdapter(Context context, OnBackgroundSelectListener selectListener) {
        this.context = context.getApplicationContext();
        this.selectListener = selectListener;
    }
    
    /**
     * Each tap reads the field again, so calling this after the rows are bound still takes effect
     * without a rebind.
     */
    public void setOnItemClickListener(ColorListAdapter.OnColorPickedListener listener) {
        this.itemClickListener = listener;
    }
    
    /**
     * Every position uses one layout and one view type, so a recycled holder can come from any
     * category. That is why each bind branch resets the visibility of both the image and the
     * gradient card.
     */
    @Override
    public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.itemBackground, parent, false);
        return new BackgroundViewHolder(view);
    }

    /**
     * Binding runs in three steps: content and visibility for the position, click listeners that
     * capture this bind's position, then the selection background. The listeners read
     * selectedPosition and the other fields only when tapped.
     */
    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // 边框：第9项（索引8）才显示
        if (position == 8) {
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
        }

        // 根据索引区分：0、1、2 为图标项，3-24 为纯色项，25+ 为渐变项
        if (position == 0) {
            holder.gradientCard.setVisibility(View.GONE);
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.colorImage.setImageResource(ResourceIds.bgIcon0);
        } else if (position == 1) {
            holder.gradientCard.setVisibility(View.GONE);
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.colorImage.setImageResource(ResourceIds.bgIcon1);
        } else if (position == 2) {
            holder.gradientCard.setVisibility(View.GONE);
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.colorImage.setImageResource(ResourceIds.bgIcon2);
        } else if (position <= 24) {
            // 纯色项（3～24）
            holder.gradientCard.setVisibility(View.GONE);
            holder.colorImage.setVisibility(View.VISIBLE);

            // 计算当前颜色：十六进制字符串转Color.parseColor
            String hexColor = "#" + colorHexes[position];
            // Example: position 3 gives "#FFFFFF", which Color.parseColor turns into a fully
            // opaque colour int, because a six-digit value implies alpha FF.
            currentColor = Color.parseColor(hexColor);

            // 纯色位图（结果未被使用）
            Bitmap icon = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            icon.eraseColor(currentColor);
            // Clears any icon resource left by a holder recycled from positions 0 to 2 before the
            // solid colour and corner radius are applied.
            holder.colorImage.setImageResource(0);
            holder.colorImage.setColor(currentColor);
            holder.colorImage.setRadius(DensityUtil.dpToPx(8.0F));
        } else if (position == 25) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            // Gradient rows hide the rounded image, so taps on them reach only the gradientImage
            // listener, never the colorImage one.
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon25);
        } else if (position == 26) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon26);
        } else  if (position == 27) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon27);
        } else if (position == 28) {

            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon28);
        } else if (position == 29) {

            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon29);
        } else if (position == 30) {

            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon30);
        } else if (position == 31) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon31);
        } else if (position == 32) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon32);
        } else if (position == 33) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon33);
        } else if (position == 34) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon34);
        } else if (position == 35) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon35);
        } else if (position == 36) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon36);
        } else if (position == 37) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon37);
        } else if (position == 38) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon38);
        } else if (position == 39) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon39);
        } else if (position == 40) {
            // 渐变项（一体图）
            holder.gradientCard.setVisibility(View.VISIBLE);
            holder.colorImage.setVisibility(View.GONE);
            holder.gradientImage.setImageResource(ResourceIds.gradientIcon40);
        }

        // 点击事件：处理纯色与渐变的选择逻辑
        holder.colorImage.setOnClickListener(v -> {
            // Reachable only for positions 0 to 24, since gradient rows hide colorImage. Every
            // branch updates selectedPosition before calling notifyDataSetChanged, so the rebind
            // pass already sees the new highlight.
            if (mode != 0) {
                int currentMode = mode;
            }
            // Positions 0 and 1 are actions rather than colours. They clear the highlight and
            // never call selectListener.
            if (position == 0) {
                selectedPosition = -1;
                notifyDataSetChanged();
                if (itemClickListener != null) itemClickListener.onMore();
            } else if (position == 1) {
                selectedPosition = -1;
                notifyDataSetChanged();
                if (itemClickListener != null) itemClickListener.onClear();
            } else if (position == 2) {
                // 透明取色
                selectedPosition = position;
                // Position 2 stays highlighted. It reports a fixed transparent ARGB string instead
                // of reading colorHexes.
                notifyDataSetChanged();
                selectListener.onColorSelected(position, "#00000000");
            } else {
                // 常规颜色
                selectedPosition = position;
                notifyDataSetChanged();
                // Example: tapping position 9 highlights it and sends "#F63A39". This is the same
                // string used to draw its swatch, so the reported colour matches what the row
                // showed.
                selectListener.onColorSelected(position, "#" + colorHexes[position]);
            }
        });
        

        // Each position's start and end colours are written out here, apart from the gradient
        // drawable set during binding. Changing a gradient therefore means editing both the image
        // resource and its branch below.
        holder.gradientImage.setOnClickListener(v -> {
            // 具体实现，将position对应的渐变颜色传递给选择监听器
            if (position == 25) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FFDEE9", "#B5FFFC");
            } else if (position == 26) {
                // 具体实现，将position对应的渐变颜色传递给选择监听器
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#8EC5FC", "#E0C3FC");
            }else if (position == 27) {
                // 具体实现，将position对应的渐变颜色传递给选择监听器
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#D9AFD9", "#A8F6FF");
            }else if (position == 28) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#A9C9FF", "#FFBBEC");
                // 具体实现，将position对应的渐变颜色传递给选择监听器
            } else if (position == 29) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FAACA8", "#DDD6F3");

                // 具体实现，将position对应的渐变颜色传递给选择监听器
            } else if (position == 30) {

                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#74EBD5", "#9FACE6");
            } else if (position == 31) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#85FFBD", "#FFFB7D");
            } else if (position == 32) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#08AEEA", "#2AF598");
            } else if (position == 33) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#0093E9", "#80D0C7");
            } else if (position == 34) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FA8BFF", "#2BD2FF");
            } else if (position == 35) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#21D4FD", "#B721FF");
            } else if (position == 36) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FBDA61", "#FF5ACD");
            } else if (position == 37) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FEE140", "#FA709A");
            } else if (position == 38) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#F4D03F", "#16A085");
            } else if (position == 39) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#FFE53B", "#FF2525");
            } else if (position == 40) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectListener.onGradientSelected(position, "#00DBDE", "#FC00FF");
            }
        });

        // 选中态样式
        if (selectedPosition == position) {
            // Runs on every bind. After a notifyDataSetChanged, only the row equal to
            // selectedPosition keeps the selected drawable, and resource 0 removes it from all
            // other rows, recycled ones included.
            holder.selectionBackground.setBackgroundResource(ResourceIds.selectedBackground);
        } else {
            holder.selectionBackground.setBackgroundResource(0);
        }
    }
    
    @Override
    public int getItemCount() {
        // Example: mode 0 reports 24 rows, positions 0 to 23, so the swatch at 24 and every
        // gradient row are not shown. Any other mode reports 41 rows, positions 0 to 40.
        return mode == 0 ? 24 : colorHexes.length;
    }
}
