/*
 * Shows a fixed row of thirteen choices: the unfiltered source, then H1 to H12, where each later
 * row's thumbnail is an overlay image file from FileStorage's directory blended over the source
 * bitmap. The constructor reads and sorts the directory listing so that position n pairs with the
 * nth file name, then works out the decode sample size. Binding rebuilds each thumbnail from disk
 * on every call, sets the ad badge from preferences and the package variant, and wires a tap to
 * applySelection. A selection rebuilds the blended image once more and hands it to
 * FilterApplyListener as a drawable. After release drops every reference and recycles the source,
 * getItemCount reports 0.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.basic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;
import com.brinelin.imageeditlibrary.editimage.download.FileStorage;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;

import java.io.File;
import java.util.Arrays;

public class HaloFilterAdapter extends RecyclerView.Adapter<HaloFilterAdapter.ItemViewHolder> implements Releasable {
    /**
     * Decode divisor for overlay files, set once by computeSampleSize; BitmapFactory treats values
     * below 1 as 1.
     */
    private int sampleSize;
    public ImageView indicatorImage;
    public FrameLayout indicatorContainer;
    /**
     * Sorted overlay file names, shifted up by one so index 0 holds an empty entry for the
     * original; null when the directory was unavailable or empty.
     */
    private String[] fileNames;
    /**
     * Row labels; the length of 13 sets the item count whatever number of files was found.
     */
    private String[] filterNames = new String[13];
    private BitmapDrawable previewDrawable;
    private Context context;
    private Resources resources;
    private FilterApplyListener listener;
    private Bitmap sourceBitmap;
    /**
     * -1 means no row is selected; any other value is the row that shows the selected icon.
     */
    private int selectedPosition = -1;

    public HaloFilterAdapter(Context context, Bitmap bitmap, FilterApplyListener listener) {
        filterNames[0] = "Original";
        filterNames[1] = "H1";
        filterNames[2] = "H2";
        filterNames[3] = "H3";
        filterNames[4] = "H4";
        filterNames[5] = "H5";
        filterNames[6] = "H6";
        filterNames[7] = "H7";
        filterNames[8] = "H8";
        filterNames[9] = "H9";
        filterNames[10] = "H10";
        filterNames[11] = "H11";
        filterNames[12] = "H12";
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        this.sourceBitmap = bitmap;
        loadFileNames(context);
        computeSampleSize();
    }

    // Draws the overlay file for this position, half transparent, over a copy of the source bitmap
    private Bitmap loadThumbnail(int i) {
        Bitmap bitmap;
        try {
            if (this.sourceBitmap == null || this.sourceBitmap.isRecycled()) {
                bitmap = null;
            } else {
                // The Canvas below draws the blend into this bitmap, which is what the method
                // returns.
                bitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), null, true);
            }
            Canvas canvas = new Canvas(bitmap);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = this.sampleSize;
            Bitmap decodeFile = BitmapFactory.decodeFile(FileStorage.getDirectoryPath(this.context.getApplicationContext()) + File.separator + this.fileNames[i], bitmapOptions);
            Paint paint = new Paint();
            // Alpha 90 of 255 lets about 35 percent of the overlay show over the source.
            paint.setAlpha(90);
            // The overlay is stretched to a square whose side is the source's longer edge and
            // drawn from the top-left, so it covers the whole source and the excess is clipped; a
            // 1200 x 800 source gives a 1200 x 1200 overlay whose bottom 400 rows fall outside the
            // canvas.
            if (this.sourceBitmap.getWidth() > this.sourceBitmap.getHeight()) {
                decodeFile = Bitmap.createScaledBitmap(decodeFile, this.sourceBitmap.getWidth(), this.sourceBitmap.getWidth(), true);
            } else {
                decodeFile = Bitmap.createScaledBitmap(decodeFile, this.sourceBitmap.getHeight(), this.sourceBitmap.getHeight(), true);
            }
            Rect rect = new Rect();
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                rect.set(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
                // The source is painted first so that the translucent overlay lands on top of it.
                canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
            }
            if (decodeFile != null && !decodeFile.isRecycled()) {
                canvas.drawBitmap(decodeFile, 0.0f, 0.0f, paint);
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a position past the end of fileNames, gives null, and the row
            // then shows no image.
            return null;
        }
    }

    private void computeSampleSize() {
        DisplayMetrics metrics = this.resources.getDisplayMetrics();
        TypedValue.applyDimension(1, 46.0f, metrics);
        // Converts 60 dp to whole pixels and divides by 800, truncating: at density 3.0 that is
        // 180 / 800 = 0.225, which becomes 0, so overlays are decoded at full size.
        this.sampleSize = (int) (((int) TypedValue.applyDimension(1, 60.0f, metrics)) * 1.0f / 800);
    }

    /**
     * Leaves fileNames null when the directory is unavailable or empty. onBindViewHolder then
     * binds no thumbnail, label or click handler. File.list gives no guaranteed order, so the
     * listing is sorted by name before each file is paired with a position.
     */
    private void loadFileNames(Context context) {
        String directory = FileStorage.getDirectoryPath(context.getApplicationContext());
        if (FileStorage.isDirectoryAvailable(context)) {
            String[] list = new File(directory).list();
            if (list != null && list.length > 0) {
                Arrays.sort(list);
                // index 0 is the original image and has no overlay file
                this.fileNames = new String[(list.length + 1)];
                // Names go to indices 1 to n, so row position equals file index: row 3 shows the
                // third file in sorted order.
                System.arraycopy(list, 0, this.fileNames, 1, list.length);
                this.fileNames[0] = "";
            }
        }
    }

    /**
     * Marks the position selected, shows the indicator views and hands a freshly built overlay
     * drawable to the listener. indicatorImage must be set first. If building or applying the
     * overlay fails, OutOfMemoryError included, because a full-size copy is built here, the
     * previous selection is restored.
     */
    private void applySelection(final int position) {
        // Kept so the catch can put the highlight back on the row that was selected before this
        // tap.
        int previousPosition = selectedPosition;
        try {
            selectedPosition = position;
            // Rebinds every visible row, which rebuilds each thumbnail from disk before the
            // selected overlay is built.
            notifyDataSetChanged();
            indicatorImage.setVisibility(View.VISIBLE);
            if (indicatorContainer != null)
                indicatorContainer.setVisibility(View.VISIBLE);
            createPreviewDrawable(position);
            if (listener != null && previewDrawable != null) {
                // The listener drops any current filter before the new drawable is applied, and
                // the row's label travels with the position.
                listener.clearFilter();
                listener.applyDrawableFilter(previewDrawable, position, filterNames[position]);
            }
        } catch (Exception | OutOfMemoryError e) {
            selectedPosition = previousPosition;
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        // Returns early so that an empty selection does not trigger a full rebind.
        if (selectedPosition == -1) return;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        // Position 0 gets its own selected icon; every other selected row shares the filter icon.
        if (selectedPosition == position) {
            if (position == 0)
                itemViewHolder.selectedIcon.setImageResource(DrawableIds.selectedOriginalIcon);
            else
                itemViewHolder.selectedIcon.setImageResource(DrawableIds.selectedFilterIcon);
            itemViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.selectedIcon.setVisibility(View.GONE);
        }
        // Default rule: every row after the original carries the ad badge unless the
        // "is_remove_ad" or "is_prime_month" preference is true.
        if (position > 0 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
            itemViewHolder.adBadge.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.adBadge.setVisibility(View.GONE);
        }
        // Package variant N overrides the default so that badges start at position 2; with either
        // flag set, all badges stay hidden.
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
        // Variant P is checked after N, so P's rule wins if both match; for P the badge starts at
        // position 4, so position 3 with no flags is shown by default but hidden here.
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
        // A row gets a thumbnail, label and click handler only when both arrays are present, which
        // excludes a released adapter and a missing file listing.
        if (filterNames != null && fileNames != null) {
            if (position != 0) {
                // Built from disk on every bind with no cache, so scrolling repeats the decode and
                // the full-size blend.
                itemViewHolder.thumbnail.setImageBitmap(loadThumbnail(position));
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                itemViewHolder.thumbnail.setImageBitmap(sourceBitmap);
            }
            itemViewHolder.label.setText(filterNames[position]);
            itemViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In variant N with no ad-removal, subscription or watched-ad flag, rows 0 and
                    // 1 stay free and any later row opens the unlock dialog, which casts context
                    // to Activity, so the adapter must be built with an Activity there.
                    if (com.base.common.ads.ChannelChecker.isVariantN(context.getPackageName())) {
                        if ((!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) && (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) && (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_ad_success", false))) {
                            if(position>1) {
                                com.base.common.ads.PromoDialogs.showUnlockDialog((Activity) context, 1);
                            }else{
                                applySelection(position);
                            }
                        } else {
                            // Reached when any of the three flags is set; the watched-ad flag is
                            // cleared afterwards even when another flag let the tap through.
                            applySelection(position);
                            // a watched ad unlocks a single use
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_ad_success", false).apply();
                        }
                    }else {
                        applySelection(position);
                    }
                }
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(EditResourceIds.filterItemLayout, viewGroup, false));
    }

    /**
     * Supplies the view that applySelection makes visible when a row is picked.
     */
    public void setIndicator(ImageView imageView) {
        indicatorImage = imageView;
    }

    /**
     * Optional; applySelection skips the container while it is null.
     */
    public void setContainer(FrameLayout frameLayout) {
        indicatorContainer = frameLayout;
    }

    /**
     * Moves the highlight without calling the listener or showing the indicator views.
     */
    public void setSelectedIndex(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void createPreviewDrawable(int position) {
        // Replaces the previous drawable with one built from this position's full-size blend,
        // using the constructor that takes no Resources.
        previewDrawable = new BitmapDrawable(loadThumbnail(position));
    }

    @Override
    public void release() {
        // With filterNames set to null below, getItemCount returns 0 and the list shows nothing.
        fileNames = null;
        if (filterNames != null) {
            for (String name : filterNames) {
                name = null;
            }
            filterNames = null;
        }
        try {
            // The bitmap passed to the constructor is recycled here, so the caller must not draw
            // it after release.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ignored) {

        }
        previewDrawable = null;
        context = null;
        resources = null;
        listener = null;
        indicatorImage = null;
        indicatorContainer = null;
    }

    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }

    /**
     * Holds the five views of one row, looked up once from the inflated item layout.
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
