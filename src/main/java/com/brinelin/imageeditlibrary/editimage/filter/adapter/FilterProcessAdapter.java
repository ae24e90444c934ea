/*
 * Feeds a RecyclerView of filter thumbnails: each row shows the source bitmap run through one
 * ImageFilter from createFilter, a name from a string array resource, a selection mark and a pro
 * badge. Thumbnails are made lazily: onBindViewHolder shows the source first and starts a
 * ProcessTask that filters it on a worker thread, and onPostExecute caches the result in
 * processedBitmaps so later binds reuse it. A click either calls applyFilter, which hands the
 * chosen filter, index and name to the FilterApplyListener and redraws the selection, or opens an
 * unlock dialog. release() recycles the cached and source bitmaps and drops all references, after
 * which getItemCount returns 0.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.PromoDialogs;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;
import com.filter.photofilters.SampleFilters;
import com.filter.photofilters.imageprocessors.ImageFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterProcessAdapter extends RecyclerView.Adapter<FilterProcessAdapter.ProcessViewHolder> implements Releasable {

    private Context context;
    private Bitmap sourceBitmap;
    private FilterApplyListener filterListener;
    public ImageView previewView;
    public FrameLayout container;


    /**
     * One cached thumbnail per name, indexed by adapter position; slot 0 holds the source bitmap
     * itself and the other slots fill in as tasks finish.
     */
    private Bitmap[] processedBitmaps;
    /**
     * Index-aligned with filterNames; initFilters adds six entries (0–5) with null at 0, so
     * lookups by position assume the name array has no more than six entries.
     */
    private List<ImageFilter> filters = new ArrayList<ImageFilter>();
    /**
     * Holds only the most recently started task, which is the only one release() can cancel.
     */
    private ProcessTask processTask;

    private String[] filterNames;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;


    public FilterProcessAdapter(Context context, Bitmap inputBitmap, FilterApplyListener listener) {
        this.context = context;
        this.sourceBitmap = inputBitmap;
        this.filterListener = listener;
        Resources res = context.getResources();
        this.filterNames = res.getStringArray(ArrayIds.filterNames);
        this.processedBitmaps = new Bitmap[this.filterNames.length];
        // Because the original is slot 0, its row never starts a background task.
        this.processedBitmaps[0] = this.sourceBitmap;  // No process for no filter
        initFilters();
    }

    /**
     * Maps a position to a SampleFilters preset; 0 and any index outside 1–5 give null, which the
     * task and the listener receive as "no filter".
     */
    private ImageFilter createFilter(int index) {
        ImageFilter filter = null;
        switch (index) {
            case 0: filter = null; break;
            case 1: filter = SampleFilters.cool(); break;
            case 2: filter = SampleFilters.warm(); break;
            case 3: filter = SampleFilters.vivid(); break;
            case 4: filter = SampleFilters.fade(); break;
            case 5: filter = SampleFilters.mono(); break;
        }
        return filter;
    }

    private void initFilters() {
        // The bound of 6 matches the cases handled in createFilter.
        for (int i = 0; i < 6; i++) {
            ImageFilter filter = createFilter(i);
            this.filters.add(filter);
        }
    }

    /**
     * Shows the preview and container if they were set, asks the listener to apply the filter at
     * position (null for 0), then records the selection and rebinds every row so the checkmark
     * moves.
     */
    private void applyFilter(int position) {
        if (this.previewView != null) {

            this.previewView.setVisibility(View.VISIBLE);
        }

        if (this.container != null)
            this.container.setVisibility(View.VISIBLE);

        if (this.filterListener != null) {
            this.filterListener.clearFilter();  // Clear old filters
            this.filterListener.applyProcessorFilter(this.filters.get(position), position, this.filterNames[position]);
        }
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns early when nothing is marked, avoiding a full rebind.
     */
    public void clearSelection() {
        if (this.selectedPosition == -1) return;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows the string array, not the filters list.
        return this.filterNames != null ? this.filterNames.length : 0;
    }

    @Override
    public void onBindViewHolder(ProcessViewHolder holder, int position) {

        // Show checkmark for selected
        if (this.selectedPosition == position) {
            // The original row uses a different checkmark drawable from the filtered rows.
            if (position == 0)
                holder.selectedMark.setImageResource(DrawableIds.selectedOriginal);
            else
                holder.selectedMark.setImageResource(DrawableIds.selectedFilter);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // The badge checks run in order and a later match overrides an earlier one. By default
        // each row above 0 is badged unless either preference flag is true; for example row 3 with
        // both flags false starts VISIBLE, an N package keeps it (3 > 1) and a P package hides it
        // (3 is not above 3).
        if (position > 0) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.proBadge.setVisibility(View.GONE);
            } else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }
        } else {
            holder.proBadge.setVisibility(View.GONE);
        }
        // Hides the badge on every row, though the N and P checks below can still set it again.
        if (ChannelChecker.isVariantH(context.getPackageName())) {

            holder.proBadge.setVisibility(View.GONE);

        }
        if (ChannelChecker.isVariantN(context.getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.proBadge.setVisibility(View.GONE);
            } else {
                // Under N, rows 0 and 1 stay free and rows from 2 up are badged.
                if (position > 1) {
                    holder.proBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.proBadge.setVisibility(View.GONE);
                }
            }
        }

        if (ChannelChecker.isVariantP(context.getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.proBadge.setVisibility(View.GONE);
            } else {
                // Under P, rows 0–3 stay free and rows from 4 up are badged.
                if (position > 3) {
                    holder.proBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.proBadge.setVisibility(View.GONE);
                }
            }
        }

        // Both arrays are null after release(), so the bind stops here and the row keeps its old
        // image, name and listener.
        if (this.processedBitmaps == null || this.filterNames == null) return;
        Bitmap displayed = this.processedBitmaps[position];
        // A slot stays null until its task returns a bitmap; a task that yields null leaves it
        // null, so each later bind of that row starts another task.
        if (displayed == null) {
            // Set source initially
            holder.thumbnail.setImageBitmap(this.sourceBitmap);

            // Process in background
            processTask = new ProcessTask(holder, position);
            // Each bind overwrites processTask, so earlier tasks that are still running are no
            // longer referenced.
            processTask.execute(position);
        } else {
            holder.thumbnail.setImageBitmap(displayed);
        }

        holder.nameLabel.setText(this.filterNames[position]);
        // The listener captures the position of this bind.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Errors from applying, OutOfMemoryError included, are swallowed here. A failed
                // click leaves the selection as it was.
                try {
                    // For N packages, a click applies when either flag or watch_ad_success is set;
                    // watch_ad_success is reset right after, so it unlocks a single click.
                    // Otherwise rows above 1 open the unlock dialog, and the cast requires the
                    // context to be an Activity.
                    if (ChannelChecker.isVariantN(context.getPackageName())) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_ad_success", false)){
                            applyFilter(position);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_ad_success", false).apply();

                        } else {
                            if (position > 1) PromoDialogs.showUnlockDialog((Activity) context, 1);
                            else applyFilter(position);
                        }
                    } else {
                        applyFilter(position);


                    }
                } catch (OutOfMemoryError | Exception e) { }

            }
        });
    }

    public void setContainer(FrameLayout frameLayout) {
        this.container = frameLayout;
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.filterItem, parent, false);
        return new ProcessViewHolder(itemView);
    }

    public void setPreviewView(ImageView imageView) {
        this.previewView = imageView;
    }

    /**
     * Moves the mark without calling the listener, unlike applyFilter; a value matching no row
     * marks nothing.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        try {
            if (this.processedBitmaps != null) {
                for (Bitmap bmp : this.processedBitmaps) {
                    if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                }
                this.processedBitmaps = null;
            }
        } catch (Exception e) {
        }

        if (this.filters != null) {
            for (int i = 0; i < this.filters.size(); i++) {
                this.filters.remove(i);
            }
            this.filters.clear();
            this.filters = null;
        }
        if (this.filterNames != null) {
            for (String name : this.filterNames) {
                name = null;
            }
            this.filterNames = null;
        }
        try {
            // Slot 0 of processedBitmaps is this same bitmap, so the loop above has normally
            // recycled it already and the isRecycled check skips a second recycle.
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                this.sourceBitmap = null;
            }
        } catch (Exception e) {
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute; any other task still
        // running finds processedBitmaps null and stores nothing.
        if (processTask != null) processTask.cancel(true);
        this.context = null;
        this.filterListener = null;
        previewView = null;
        container = null;
    }

    public class ProcessViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView thumbnail;
        public TextView nameLabel;
        public ImageView selectedMark;
        public ImageView proBadge;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(ViewIds.filterItemContainer);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.filterItemThumb);
            nameLabel = (TextView) itemView.findViewById(ViewIds.filterItemName);
            selectedMark = (ImageView) itemView.findViewById(ViewIds.filterItemSelected);
            proBadge = (ImageView) itemView.findViewById(ViewIds.filterItemProBadge);
        }
    }

    /**
     * Runs one filter on the source on a worker thread and stores the result on the main thread.
     * It reads the adapter's filters and sourceBitmap directly, so it returns null once release()
     * has cleared or recycled them.
     */
    private class ProcessTask extends AsyncTask<Integer, Void, Bitmap> {
        private ProcessViewHolder holder;
        private int position;

        public ProcessTask(ProcessViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap result = null;
            try {
                if (filters == null) {
                    return null;
                }
                ImageFilter filter = filters.get(position);
                if (filter == null) {
                    return null;  // No filter
                }
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return null;
                }

                // Process a copy of the source bitmap
                try {
                    // Any Exception or OutOfMemoryError from building or filtering the bitmap
                    // leaves result null, and the row keeps showing the source.
                    result = filter.processFilter(Bitmap.createBitmap(sourceBitmap));
                } catch (OutOfMemoryError | Exception e) {
                }

            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The holder may have been rebound to another row while the task ran, so the image is
            // set only if it still shows the same position; the cache is filled either way.
            if (result != null && processedBitmaps != null) {
                processedBitmaps[position] = result;
                if (this.holder.getAdapterPosition() == position) this.holder.thumbnail.setImageBitmap(result);
            }
            // If result null, keep source - already set
        }
    }
}
