package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.PromoDialogs;
import com.base.common.easylut.LutFilter;
import com.base.common.easylut.LutFilterFactory;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

/**
 * Base adapter for LUT-based filter presets.
 * Uses LUT index as the preset identity, arrays for names, cached LutFilter instances.
 */
public abstract class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> implements Releasable {

    protected Context context;
    protected Resources resources;
    protected Bitmap sourceBitmap;
    protected FilterApplyListener listener;
    protected ImageView indicator;
    public FrameLayout container;
    /**
     * -1 means nothing is selected. 0 is the original photo, and 1 to n-1 are the LUT presets.
     */
    protected int selectedIndex = -1;

    // Cached arrays and LUT cache
    protected String[] names;
    /**
     * Same length as names. Slot 0 holds the source bitmap. The other slots stay null until their
     * thumbnail task finishes.
     */
    protected Bitmap[] thumbnails;
    protected String[] filePaths;
    /**
     * Keyed by list position. Entry 0 is an empty LUT that is never evicted. Other entries are
     * built on bind and released when their view is recycled, unless that position is selected.
     */
    protected ArrayMap<Integer, LutFilter> lutCache = new ArrayMap<>();
    // Guards lutCache writes, background reads and filter use, and the released flag
    private final Object lutLock = new Object();
    private boolean released;

    // Most recently started thumbnail task
    protected BitmapLoadTask loadTask;

    public PresetAdapter(Context context, Bitmap sourceBitmap, FilterApplyListener listener) {
        this.context = context;
        this.resources = context.getResources();
        this.sourceBitmap = sourceBitmap;
        this.listener = listener;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
        } else {
        }

        // Load names array
        names = loadNames(resources);
        if (names != null && names.length > 0) {
        } else {
        }

        // Create thumbnail array with first slot = source bitmap
        thumbnails = new Bitmap[names.length];
        // loadNames must return at least one entry, because slot 0 is written unconditionally.
        thumbnails[0] = sourceBitmap;

        // Load file paths
        filePaths = loadFilePaths(context);
        if (filePaths != null && filePaths.length > 0) {
        } else {
        }

        // Initialize LUT cache with empty LUT for original (index 0)
        if (lutCache != null) lutCache.put(0, LutFilterFactory.empty());
    }

    /**
     * Return the LUT names array for this filter type.
     */
    public abstract String[] loadNames(Resources resources);

    /**
     * Return the local LUT file paths for this filter type.
     */
    public abstract String[] loadFilePaths(Context context);

    /**
     * Called when a filter is selected. Subclass routes to the correct applyXxx method.
     *
     * @param filter   The LutFilter to apply
     * @param position The LUT index
     * @param name     The filter name
     */
    public abstract void onFilterSelected(LutFilter filter, int position, String name);

    /**
     * Renders one thumbnail off the main thread by applying the cached LUT for a position to the
     * full source bitmap.
     */
    private class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private PresetViewHolder holder;
        private int position;

        public BitmapLoadTask(PresetViewHolder h, int p) {
            holder = h;
            position = p;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            synchronized (lutLock) {
                if (released || sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return null;
                }
                if (lutCache == null) return null;
                int pos = params[0];
                try {
                    // If the entry was removed by a recycle before this runs, or apply throws, the
                    // result is null and the holder keeps showing the source bitmap.
                    LutFilter filter = lutCache.get(pos);
                    return filter.apply(sourceBitmap);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // thumbnails is null after release(), so a late result is dropped instead of stored.
            if (bitmap != null && thumbnails != null) {
                thumbnails[position] = bitmap;
                if (holder.getAdapterPosition() == position) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        }
    }

    public class PresetViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public ImageView thumbnail;
        public TextView nameLabel;
        public ImageView selectedIcon;
        public ImageView adIcon;

        public PresetViewHolder(View v) {
            super(v);
            frame = v.findViewById(ViewIds.frame);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            nameLabel = v.findViewById(ViewIds.nameLabel);
            selectedIcon = v.findViewById(ViewIds.selectedIcon);
            adIcon = v.findViewById(ViewIds.adIcon);
        }
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.presetItem, parent, false);
        return new PresetViewHolder(v);
    }

    @Override
    public void onViewRecycled(PresetViewHolder holder) {
        super.onViewRecycled(holder);
        int pos = holder.getAdapterPosition();
        // getAdapterPosition returns -1 for a holder with no position, so those are skipped along
        // with the original.
        if (pos <= 0 || pos == selectedIndex) return;  // Skip original (index 0) and the selected filter - keep them cached

        // Release LutFilter for recycled position
        if (lutCache != null) {
            // The next bind of this position rebuilds the filter from its file.
            synchronized (lutLock) {
                LutFilter filter = lutCache.remove(pos);
                if (filter != null) {
                    filter.release();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final PresetViewHolder holder, final int position) {
        if (selectedIndex == position) {
            if (position == 0) {
                holder.selectedIcon.setImageResource(DrawableIds.iconOriginalSelected);
            } else {
                holder.selectedIcon.setImageResource(DrawableIds.iconFilterSelected);
            }
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // Original photo (position 0) is never premium
        if (position > 0) {
            // The lock icon is hidden when either "is_remove_ad" or "is_prime_month" is set.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)&&!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.adIcon.setVisibility(View.VISIBLE);
            } else {
                holder.adIcon.setVisibility(View.GONE);
            }
        } else {
            holder.adIcon.setVisibility(View.GONE);
        }

        // In variant N the first effect is free as well as the original photo
        if (ChannelChecker.isVariantN(context.getPackageName())) {
            // This runs after the general rule and overrides it. Positions 0 and 1 are unlocked,
            // and 2 onward are locked.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)&&!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                if (position > 1) {
                    // Premium filter - always lock by default
                    holder.adIcon.setVisibility(View.VISIBLE);
                } else {
                    // Free filter or original - always unlock
                    holder.adIcon.setVisibility(View.GONE);
                }
            } else {
                holder.adIcon.setVisibility(View.GONE);
            }
        }

        // Resolve LutFilter from cache, or create if missing
        if (thumbnails != null && names != null) {
            try {
                if (position > 0) {
                    LutFilter filter = lutCache.get(position);
                    if (filter == null && position > 0) {
                        // Position n reads filePaths[n - 1] because position 0 has no file. For
                        // example, position 3 loads filePaths[2].
                        filter = LutFilterFactory.builder().setBitmap(BitmapFactory.decodeFile(filePaths[position - 1])).build();
                        synchronized (lutLock) {
                            lutCache.put(position, filter);
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                // Decode or build failures, including OutOfMemoryError, are reported as an "edit
                // error" broadcast limited to this package. The item is then left without a name,
                // thumbnail or click listener.
                if (context != null) {
                    Intent broadcast = new Intent("edit error");
                    broadcast.setPackage(context.getPackageName());
                    context.sendBroadcast(broadcast);
                }
                holder.nameLabel.setText("");
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setOnClickListener(null);
                return;
            }
            Bitmap currentThumb = thumbnails[position];

            // The untouched source is shown until the filtered thumbnail is ready.
            if (currentThumb == null) {
                holder.thumbnail.setImageBitmap(sourceBitmap);
                loadTask = new BitmapLoadTask(holder, position);
                loadTask.execute(position);
            } else {
                holder.thumbnail.setImageBitmap(currentThumb);
            }

            holder.nameLabel.setText(names[position]);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ChannelChecker.isVariantN(context.getPackageName())) {

                        // In variant N, positions above 1 open the unlock dialog instead of
                        // selecting, unless "is_remove_ad", "is_prime_month" or "watch_ad_success"
                        // is set. The context must be an Activity for this cast.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_ad_success", false)) {
                            if (position>1){
                                PromoDialogs.showUnlockDialog((Activity) context,1);
                            }else {
                                selectPosition(position);
                            }

                        }else{
                            selectPosition(position);
                            // A successful ad watch unlocks one selection, because the flag is
                            // cleared right after it is used.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_ad_success",false).apply();
                        }

                    } else {
                        selectPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Shows the indicator and container, clears the current filter and hands over the LUT for
     * this position, then marks the position selected and rebinds every item to move the check
     * icon. Position 0 gets the empty LUT from the cache.
     */
    private void selectPosition(int position) {
        try {
            // setIndicator must be called first. Any exception in this block is swallowed, the
            // filter is not applied and the selection stays as it was.
            indicator.setVisibility(View.VISIBLE);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            listener.clearFilter();

            LutFilter filter = lutCache.get(position);
            if (position > 0 && filter == null) {
                filter = LutFilterFactory.builder().setBitmap(BitmapFactory.decodeFile(filePaths[position - 1])).build();
                synchronized (lutLock) {
                    lutCache.put(position, filter);
                }
            }
            onFilterSelected(filter, position, names[position]);
            selectedIndex = position;
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    public void clearSelection() {
        // -1 already means no selection, so the full rebind is skipped.
        if (selectedIndex == -1) return;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns zero after release(), which empties the list.
        return names != null ? names.length : 0;
    }

    public void setIndicator(ImageView i) {
        indicator = i;
    }

    public void setContainer(FrameLayout f) {
        container = f;
    }

    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
        notifyDataSetChanged();
    }

    /**
     * Release all cached resources.
     */
    @Override
    public void release() {
        // Waits for a running thumbnail task, and later tasks skip their work
        synchronized (lutLock) {
            released = true;
        }
        // Recycle all thumbnail bitmaps
        try {
            // thumbnails[0] is the source bitmap, so it is recycled here and the later source
            // check finds it already recycled.
            if (thumbnails != null) {
                for (Bitmap bitmap : thumbnails) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                thumbnails = null;
            }
        } catch (Exception ignored) {
        }

        // Release LutFilter instances
        if (lutCache != null) {
            int size = lutCache.size();
            for (int i = 0; i < size; i++) {
                LutFilter filter = lutCache.valueAt(i);
                if (filter != null) {
                    filter.release();
                }
            }
            lutCache = null;
        }

        // Clear arrays
        if (names != null) {
            for (String name : names) {
            }
            names = null;
        }

        if (filePaths != null) {
            for (String path : filePaths) {
            }
            filePaths = null;
        }

        // Recycle source bitmap
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ignored) {
        }

        // Cancel the last started load task
        if (loadTask != null) {
            // Only the last task is cancelled. Others return null once released is set, or
            // drop their result once thumbnails is null.
            loadTask.cancel(true);
        }

        context = null;
        resources = null;
        listener = null;
        indicator = null;
        container = null;
    }
}
