/*
 * Lists named filters and fills each row's thumbnail by running PhotoProcessing.applyFilter on the
 * source in a background AsyncTask, with the row position as the filter index. Results are cached
 * in processedBitmaps by position, and slot 0 holds the source itself, so a row renders once and
 * later binds reuse the result. A tap tells FilterApplyListener to apply the filter by index and
 * name, rather than handing over a bitmap, and then moves the highlight. release recycles every
 * cached bitmap and the source and cancels the latest task; a task that finishes afterwards sees
 * the null cache and drops its result.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

public class ProcessedFilterAdapter extends RecyclerView.Adapter<ProcessedFilterAdapter.ItemViewHolder> implements Releasable {
    public ImageView indicatorImage;
    public FrameLayout indicatorContainer;
    /**
     * Labels from the string array resource, or the twelve built-in names if loading it throws;
     * the array's length sets the row count and the cache size.
     */
    private String[] filterNames;
    private Context context;
    /**
     * Per-position thumbnail cache; a slot stays null until that position's task delivers a
     * result.
     */
    private Bitmap[] processedBitmaps;
    private Bitmap sourceBitmap;
    private FilterApplyListener listener;
    /**
     * Only the most recently started task, so release can cancel just this one.
     */
    private FilterTask task;
    private int selectedPosition = -1;

    public ProcessedFilterAdapter(Context context, Bitmap bitmap, FilterApplyListener listener) {
        this.context = context;
        this.sourceBitmap = bitmap;
        this.listener = listener;
        try {
            filterNames = context.getResources().getStringArray(ArrayIds.filterNames);
        } catch (Exception ignore) {
            filterNames = new String[]{"Original", "Soft", "Black", "Classic", "Gorgeous", "Retro", "Grace", "Film", "Memory", "Yogurt", "Fleeting", "Shine"};

        }
        processedBitmaps = new Bitmap[filterNames.length];
        // Slot 0 is the source itself, so the original row never starts a task.
        processedBitmaps[0] = sourceBitmap;
    }

    private void applySelection(final int position) {
        try {
            // The listener is called before the highlight moves, so if it throws, selectedPosition
            // and the indicators stay as they were and the error is swallowed.
            if (listener != null) {
                listener.clearFilter();
                listener.applyFilterByIndex(position, filterNames[position]);
            }
            selectedPosition = position;
            notifyDataSetChanged();
            if (indicatorImage != null) indicatorImage.setVisibility(View.VISIBLE);
            if (indicatorContainer != null)
                indicatorContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    public void clearSelection() {
        if (selectedPosition == -1) return;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        try {
            if (selectedPosition == position) {
                if (position == 0)
                    itemViewHolder.selectedIcon.setImageResource(DrawableIds.selectedOriginalIcon);
                else
                    itemViewHolder.selectedIcon.setImageResource(DrawableIds.selectedFilterIcon);

                itemViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.selectedIcon.setVisibility(View.GONE);
            }
            if (position > 0 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                itemViewHolder.adBadge.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.adBadge.setVisibility(View.GONE);
            }
            // Variant B hides all badges, though the N and P checks that follow can show them
            // again.
            if(com.base.common.ads.ChannelChecker.isVariantB(context.getPackageName())){
                itemViewHolder.adBadge.setVisibility(View.GONE);
            }
            // Variant N shows badges from position 2 on, and none when either flag is set; P is
            // checked after it, shows badges from position 4, and wins if both match.
            if (com.base.common.ads.ChannelChecker.isVariantN(context.getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    itemViewHolder.adBadge.setVisibility(View.GONE);
                } else {
                    if (position > 1) {
                        itemViewHolder.adBadge.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.adBadge.setVisibility(View.GONE);
                    }
                }
            }
            if (com.base.common.ads.ChannelChecker.isVariantP(context.getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    itemViewHolder.adBadge.setVisibility(View.GONE);
                } else {
                    if (position > 3) {
                        itemViewHolder.adBadge.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.adBadge.setVisibility(View.GONE);
                    }
                }
            }
            if (processedBitmaps != null && filterNames != null) {
                Bitmap bitmap = processedBitmaps[position];
                if (bitmap == null) {
                    // show the source until the filtered preview has been rendered in the background
                    itemViewHolder.thumbnail.setImageBitmap(sourceBitmap);
                    // The cache fills only in onPostExecute, so each bind of this position before
                    // then starts another task; execute runs tasks one at a time on AsyncTask's
                    // serial executor.
                    task = new FilterTask(itemViewHolder, position);
                    task.execute(position);
                } else {
                    itemViewHolder.thumbnail.setImageBitmap(bitmap);
                }
                itemViewHolder.label.setText(filterNames[position]);
                itemViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same gate as in the halo adapter: in variant N without any of the three
                        // flags, only rows 0 and 1 apply and later rows open the unlock dialog,
                        // which needs context to be an Activity.
                        if (com.base.common.ads.ChannelChecker.isVariantN(context.getPackageName())) {
                            if ((!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) && (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) && (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_ad_success", false))) {
                                if (position > 1) {
                                    com.base.common.ads.PromoDialogs.showUnlockDialog((Activity) context, 1);
                                } else {
                                    applySelection(position);
                                }
                            } else {
                                applySelection(position);
                                // a watched ad unlocks a single use
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_ad_success", false).apply();
                            }
                        } else {
                            applySelection(position);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(EditResourceIds.filterItemLayout, viewGroup, false));
    }

    public void setIndicatorImage(ImageView imageView) {
        indicatorImage = imageView;
    }

    public void setIndicatorContainer(FrameLayout frameLayout) {
        indicatorContainer = frameLayout;
    }

    /**
     * Moves the highlight without notifying the listener or showing the indicator views.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        try {
            // The loop also recycles slot 0, which is the source, so the later source check finds
            // it already recycled and skips it.
            if (processedBitmaps != null) {
                for (Bitmap bitmap : processedBitmaps) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                processedBitmaps = null;
            }
        } catch (Exception ignored) {
        }
        if (filterNames != null) {
            for (String name : filterNames) {
                name = null;
            }
            filterNames = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ignored) {
        }
        // Only the latest task is cancelled; an earlier task still running finds processedBitmaps
        // null in onPostExecute and discards its bitmap.
        if (task != null) task.cancel(true);
        context = null;
        listener = null;
        indicatorImage = null;
        indicatorContainer = null;
    }

    @Override
    public int getItemCount() {
        // After release filterNames is null, so the list reports no rows.
        return filterNames != null ? filterNames.length : 0;
    }

    /**
     * Renders one row's filtered thumbnail off the main thread and stores it in the cache when it
     * completes.
     */
    private class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
        private ItemViewHolder holder;
        private int position;

        public FilterTask(ItemViewHolder itemViewHolder, int i) {
            holder = itemViewHolder;
            position = i;
        }

        @Override
        protected Bitmap doInBackground(Integer... positions) {
            // sourceBitmap is read from the background thread; if it has been recycled or cleared,
            // the task returns null.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                int intValue = positions[0];
                try {
                    // The row position doubles as PhotoProcessing's filter index, so row n shows,
                    // and on tap applies, filter number n.
                    return PhotoProcessing.applyFilter(Bitmap.createBitmap(sourceBitmap), intValue);
                } catch (Exception | OutOfMemoryError ignored) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Dropped when rendering failed or the adapter was released in the meantime.
            if (bitmap != null && processedBitmaps != null) {
                processedBitmaps[position] = bitmap;
                // The holder may have been reused for another row while the task ran, so the image
                // is set only if the holder still shows this position; the cache keeps the bitmap
                // either way.
                if (holder.getAdapterPosition() == position)
                    holder.thumbnail.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same five views per row as in the halo adapter, looked up once when the holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView thumbnail;
        public TextView label;
        public ImageView selectedIcon;
        public ImageView adBadge;

        public ItemViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.filterItemContainer);
            thumbnail = view.findViewById(ViewIds.filterItemThumbnail);
            label = view.findViewById(ViewIds.filterItemLabel);
            selectedIcon = view.findViewById(ViewIds.filterItemSelected);
            adBadge = view.findViewById(ViewIds.filterItemAdBadge);
        }
    }
}
