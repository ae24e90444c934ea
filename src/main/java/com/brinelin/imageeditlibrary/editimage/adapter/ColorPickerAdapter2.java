/*
 * Shows color swatches in a RecyclerView, with an extra "none" item at adapter position 0 and each
 * entry of colors at adapter position index + 1. A single selectedIndex holds the selection. Item
 * clicks, setSelectedIndex and selectByColor all write it, and notifyDataSetChanged then rebinds
 * every item so that only the selected one shows its mark. A click on the none item calls
 * onNoneSelected. A swatch click passes the parsed color int to onColorPicked. In both cases the
 * listener is called before the selection changes.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class ColorPickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 颜色
     */
    protected String[] colors = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718",
        "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c",
        "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01", "fbffc2", "c2d1b4",
        "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c",
        "9bc4ca", "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8",
        "adaad9", "85a0cb", "7f97d7", "414dce", "8e71ff", "c969f7", "8b2d9d",
        "3f0068", "473f34", "56361f", "69311a", "3b1e32", "461519", "223931",
        "18231d", "172a30"};

    /**
     * This is an adapter position, not an index into colors: 0 is the none item, 1 is colors[0],
     * and -1 means nothing is selected.
     */
    protected int selectedIndex = 1;
    private Context context;
    //事件监听
    private OnColorPickListener listener;

    public ColorPickerAdapter2(Context context, OnColorPickListener listener) {
        this.context = context;
        // The listener may be null; every click checks it before calling.
        this.listener = listener;
    }

    /**
     * pos is always the adapter position that was clicked, so for onColorPicked it is the color's
     * index in colors plus one.
     */
    public static interface OnColorPickListener {
        public void onColorPicked(int pos, int color);
        public void onNoneSelected(int pos);
    }

    //getter and setter
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Accepts -1 through colors.length, which is the last adapter position. Values outside that
     * range are ignored without notice, and an unchanged value skips the rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        if(selectedIndex >= -1 && selectedIndex <= colors.length) { //-1表示未选中
            if(this.selectedIndex != selectedIndex) {
                this.selectedIndex = selectedIndex;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear scan that compares the given int with each parsed entry. Parsed entries are opaque,
     * so a color with any other alpha never matches. For example, a match at colors[3] selects
     * position 4, while no match clears the selection to -1.
     */
    public void selectByColor(int color) {
        int cc;
        int count = colors.length;
        for(int i=0;i<count;i++) {
            cc = Color.parseColor("#" + colors[i]);
            if(color == cc) {
                // position 0 is the "none" item, so colors start at 1
                setSelectedIndex(i + 1);
                return;
            }
        }

        setSelectedIndex(-1);
    }

    @Override
    public int getItemCount() {
        // One extra item for the none entry at position 0.
        return colors.length + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if(itemViewType == 0) {
            bindNoneHolder((NoneHolder)holder, position);
        } else if(itemViewType == 1) {
            bindColorHolder((ColorHolder)holder, position);
        }
    }

    private void bindNoneHolder(final NoneHolder noneHolder, final int position) {
        // Holders are recycled, so the mark is shown or hidden on every bind to match the current
        // selection.
        if(position == selectedIndex) {
            if(noneHolder.selectedMark.getVisibility() == View.GONE) {
                noneHolder.selectedMark.setVisibility(View.VISIBLE);
                noneHolder.selectedMark.setImageResource(DrawableIds.noneColorIcon);
            }
        } else {
            if(noneHolder.selectedMark.getVisibility() == View.VISIBLE) {
                noneHolder.selectedMark.setVisibility(View.GONE);
            }
        }

        noneHolder.iconView.setImageResource(DrawableIds.noneColorIcon);
        noneHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first; then the selection moves to this item and every
                // item rebinds. Clicking the item that is already selected still reports the click
                // but skips the rebind.
                if(listener != null) {
                    listener.onNoneSelected(position);
                }

                if(selectedIndex != position) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void bindColorHolder(final ColorHolder colorHolder, final int position) {
        // For adapter position p the color is read from colors[p - 1]; for example, position 1
        // gives colors[0].
        int color = 0;
        if(getItemCount() == colors.length) {
            color = Color.parseColor("#" + colors[position]);
        } else {
            color = Color.parseColor("#" + colors[position - 1]);
        }
        if(position == selectedIndex) {
            if(colorHolder.selectedMark.getVisibility() == View.GONE) {
                colorHolder.selectedMark.setVisibility(View.VISIBLE);
                // The mark takes the swatch color only at the moment it switches from hidden to
                // visible.
                colorHolder.selectedMark.setBackgroundColor(color);
            }
        } else {
            if(colorHolder.selectedMark.getVisibility() == View.VISIBLE) {
                colorHolder.selectedMark.setVisibility(View.GONE);
            }
        }
        colorHolder.swatch.setBackgroundColor(color);
        // Copied into a final local so the click listener below reports the color bound for this
        // position.
        final int pickedColor = color;
        colorHolder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onColorPicked(position, pickedColor);
                }

                if(selectedIndex != position) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class NoneHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView selectedMark;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(ViewIds.colorPanel);
            selectedMark = (ImageView)itemView.findViewById(ViewIds.colorSelectedMark);
        }
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        ImageView swatch;
        //选中标志
        ImageView selectedMark;

        public ColorHolder(View itemView) {
            super(itemView);
            swatch = (ImageView)itemView.findViewById(ViewIds.colorPanel);
            selectedMark = (ImageView)itemView.findViewById(ViewIds.colorSelectedMark);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both view types inflate the same item layout. They differ only in which holder wraps the
        // view and how it is bound.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.colorPickerItem, parent, false);
            holder = new NoneHolder(view);
        } else if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.colorPickerItem, parent, false);
            holder = new ColorHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the none item, found only at position 0; every other position is a color
        // swatch of type 1.
        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
