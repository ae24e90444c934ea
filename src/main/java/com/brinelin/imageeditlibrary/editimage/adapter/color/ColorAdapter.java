/*
 * Shows a fixed list of 22 bundled colour swatches in a RecyclerView. Each swatch is decoded from
 * a drawable and can show a lock badge, and the selected one gets a highlighted background.
 * Binding decides whether the badge shows from the position and ColorUnlockUtil, and gives every
 * thumbnail one shared click listener that finds its holder through the view's tag. Clicking an
 * unlocked swatch makes it the selection, rebinds every row and reports the position through
 * setProgress. Clicking a locked swatch only passes the holder and position to onItemSelected. The
 * selection lives in selectedIndex, which is written both by clicks and by setSelectedIndex.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.download.ColorUnlockUtil;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameEditCallback;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private Context context;
    /**
     * May be null; the click path checks it before each callback.
     */
    private FrameEditCallback listener;
    /**
     * One listener instance serves every row, so it reads the holder stored as the thumbnail's tag
     * instead of capturing a position.
     */
    private ColorItemClickListener clickListener = new ColorItemClickListener();
    /**
     * -1 means no swatch is highlighted; any other value is a position in resIds. The field is
     * public, so outside code can write it directly and skip both the range check and the refresh
     * done by setSelectedIndex.
     */
    public int selectedIndex = -1;
    /**
     * Array order fixes the positions: entry n is the swatch at adapter position n, and the array
     * length is the item count.
     */
    private int[] resIds = new int[]{DrawableIds.color_item_01, DrawableIds.color_item_02, DrawableIds.color_item_03,
            DrawableIds.color_item_04, DrawableIds.color_item_05, DrawableIds.color_item_06, DrawableIds.color_item_07,
            DrawableIds.color_item_08, DrawableIds.color_item_09, DrawableIds.color_item_10, DrawableIds.color_item_11,
            DrawableIds.color_item_12, DrawableIds.color_item_13, DrawableIds.color_item_14, DrawableIds.color_item_15,
            DrawableIds.color_item_16, DrawableIds.color_item_17, DrawableIds.color_item_18, DrawableIds.color_item_19,
            DrawableIds.color_item_20, DrawableIds.color_item_21, DrawableIds.color_item_22};

    public ColorAdapter(Context context, FrameEditCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Any exception or OutOfMemoryError raised while decoding or binding is swallowed, so the
        // steps after the failing one are skipped for this bind.
        try {
            // Stored so the shared click listener can get from the clicked view back to this
            // holder and its current adapter position.
            holder.thumbnail.setTag(holder);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, which is a quarter of the pixels; a swatch
            // that would otherwise decode at 200x200 comes out at 100x100.
            options.inSampleSize = 2;
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), resIds[position], options);
            holder.thumbnail.setImageBitmap(b);
            // the first 11 items never show the lock icon
            if (position < 11) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                // Only positions 11 to 21 consult ColorUnlockUtil here, and they pass it the
                // application context.
                if (ColorUnlockUtil.isUnlocked(context.getApplicationContext(), position)) {
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }
            }

            holder.thumbnail.setOnClickListener(clickListener);
            if (selectedIndex == position) {
                holder.background.setBackgroundResource(DrawableIds.color_item_selected);
            } else {
                // Resource 0 clears the background, so a recycled holder does not keep the
                // highlight from the row it showed before.
                holder.background.setBackgroundResource(0);
            }

        } catch (Exception | OutOfMemoryError e) {

        }

    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflating the row throws, including OutOfMemoryError, this returns null instead of
        // throwing.
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.color_list_item, parent, false);
            ColorViewHolder holder = new ColorViewHolder(v);
            return holder;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }


    }

    public void release() {


    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type.
        return 1;
    }

    public void setSelectedIndex(int index) {
        // Accepts -1 (clear) through resIds.length - 1. With 22 swatches, 22 or -2 is ignored, and
        // so is a value equal to the current selection, which avoids a needless full rebind.
        if (index >= -1 && index <= resIds.length - 1 && selectedIndex != index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    private final class ColorItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ColorViewHolder holder = (ColorViewHolder) v.getTag();
            // Read when the click happens, so it gives the holder's position at that moment rather
            // than the position it was bound with.
            int position = holder.getAdapterPosition();
            // Unlike binding, this checks ColorUnlockUtil for every position, including 0 to 10.
            if (ColorUnlockUtil.isUnlocked(context.getApplicationContext(), position)) {
                selectedIndex = position;
                // A full refresh is used so that the old row loses its highlight and the new row
                // gains it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.setProgress(position);
                }

            } else if (listener != null) {
                // selectedIndex stays unchanged for a locked swatch; the holder is passed to the
                // callback as it is.
                listener.onItemSelected(holder, position);
            }


        }
    }

    /**
     * Looks up the row's child views once when the row is created, so binding does not search the
     * layout again.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public FrameLayout background;
        public ImageView lockIcon;
        public RotateLoading loading;

        public ColorViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.color_item_image);
            background = (FrameLayout) itemView.findViewById(ViewIds.color_item_background);
            lockIcon = (ImageView) itemView.findViewById(ViewIds.color_item_lock);
            loading = (RotateLoading) itemView.findViewById(ViewIds.color_item_loading);

        }
    }
}
