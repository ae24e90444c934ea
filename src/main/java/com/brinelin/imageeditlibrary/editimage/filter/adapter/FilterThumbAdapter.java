/*
 * Feeds a RecyclerView of texture-overlay effects: thirteen hard-coded names are paired by index
 * with the sorted files in the FileStorage directory, with slot 0 left for the original. Each
 * row's thumbnail is built on the main thread during bind by createThumbnail, which draws the
 * texture faintly over the source bitmap. A click either runs applyFilter, which builds the same
 * image into selectedDrawable and passes it to FilterApplyListener.applyDrawableEffect, or opens
 * an unlock dialog. Badge and unlock gating read the same preference flags and package checks as
 * FilterProcessAdapter, minus the check that hides every badge.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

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

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.PromoDialogs;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.download.FileStorage;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

import java.io.File;
import java.util.Arrays;

public class FilterThumbAdapter extends RecyclerView.Adapter<FilterThumbAdapter.ThumbViewHolder> implements Releasable {

    private Context context;
    private Resources resources;
    public ImageView previewView;
    public FrameLayout container;

    private FilterApplyListener filterListener;
    private Bitmap sourceBitmap;

    /**
     * The row count comes from these names, not from the number of texture files.
     */
    private String[] filterNames;
    private int selectedPosition = -1;


    /**
     * Entry 0 is an empty placeholder and entry i is the i-th file in sorted order. It stays null
     * when the directory is unavailable or empty.
     */
    private String[] fileNames;
    /**
     * Decode divisor for the texture files, set once by initSampleSize.
     */
    private int sampleSize;

    /**
     * Rebuilt by updateDrawable on each applyFilter and handed to the listener.
     */
    private BitmapDrawable selectedDrawable;

    public FilterThumbAdapter(Context context, Bitmap inputBitmap, FilterApplyListener listener) {
        // Positions 1–12 index fileNames, so every row finds a texture only if the directory holds
        // at least twelve files; for other rows createThumbnail's exception path returns null.
        this.filterNames = new String[]{"Original", "Autumn", "Layering", "Pattern", "Contrast", "Violet", "Pattern2", "RockPattern", "Angsa", "Pasir", "Smooth", "Relief", "AquaBlue"};
        this.context = context;
        this.resources = context.getResources();
        this.sourceBitmap = inputBitmap;
        this.filterListener = listener;
        // loadFileNames needs context and initSampleSize needs resources, so both run after the
        // fields are set.
        loadFileNames(context);
        initSampleSize();
    }



    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView thumbnail;
        public TextView nameLabel;
        public ImageView selectedMark;
        public ImageView proBadge;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(ViewIds.filterItemContainer);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.filterItemThumb);
            nameLabel = (TextView) itemView.findViewById(ViewIds.filterItemName);
            selectedMark = (ImageView) itemView.findViewById(ViewIds.filterItemSelected);
            proBadge = (ImageView) itemView.findViewById(ViewIds.filterItemProBadge);
        }
    }

    /**
     * The selection and rebind happen first. If building or applying the effect fails, with
     * OutOfMemoryError included, the previous selection is restored.
     */
    private void applyFilter(int position) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyDataSetChanged();

        try {
            if (this.previewView != null) {

                this.previewView.setVisibility(View.VISIBLE);
            }

            if (this.container != null)
                this.container.setVisibility(View.VISIBLE);

            // createThumbnail catches Exception itself and returns null, so an OutOfMemoryError
            // from decoding or scaling is what reaches the catch that restores the previous
            // selection.
            updateDrawable(position);
            if (this.filterListener != null && this.selectedDrawable != null) {
                this.filterListener.clearFilter();
                this.filterListener.applyDrawableEffect(this.selectedDrawable, position, filterNames[position]);
            }

        } catch (OutOfMemoryError | Exception e) {
            this.selectedPosition = previousPosition;
            notifyDataSetChanged();
        }

    }

    // Draws the texture file for this position at low alpha over a copy of the source bitmap
    private Bitmap createThumbnail(int position) {
        Bitmap bitmap = null;
        try {
            Bitmap paintBitmap = null;
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                // The result starts from Bitmap.createBitmap of the source, and the source is
                // drawn onto it again below before the texture.
                bitmap = Bitmap.createBitmap(this.sourceBitmap);
            }
            Canvas canvas = new Canvas(bitmap);
            String currentPath = FileStorage.getDirPath(context.getApplicationContext())
                    + File.separator + this.fileNames[position];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory treats values of 1 or less as 1, meaning a full-size decode.
            options.inSampleSize = this.sampleSize;

            paintBitmap = BitmapFactory.decodeFile(currentPath, options);

            Paint paint = new Paint();
            // An alpha of 90 out of 255 leaves the texture about 35% opaque.
            paint.setAlpha(90);

            Bitmap bmp = null;
            // The texture is scaled to a square whose side is the source's longer edge, so it
            // covers the whole image; an 800×600 source gets an 800×800 texture drawn from the
            // top-left, with the bottom 200 rows falling off the canvas.
            if (this.sourceBitmap.getWidth() > this.sourceBitmap.getHeight()) {
                bmp = Bitmap.createScaledBitmap(paintBitmap, this.sourceBitmap.getWidth(),this.sourceBitmap.getWidth(), true);
            } else {
                bmp = Bitmap.createScaledBitmap(paintBitmap, this.sourceBitmap.getHeight(),this.sourceBitmap.getHeight(), true);
            }
            Rect rect = new Rect();
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                rect.set(0, 0,
                        this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
                canvas.drawBitmap(this.sourceBitmap, 0, 0, null);
            }
            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, 0, 0, paint);
            }
        } catch (Exception e) {
            // Any Exception, such as a missing file (decodeFile returns null and scaling it
            // throws) or an index past fileNames, gives null; an Error passes through.
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return this.filterNames != null ? this.filterNames.length : 0;
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {

        // Show checkmark for selected
        if (this.selectedPosition == position) {
            if (position == 0)
                holder.selectedMark.setImageResource(DrawableIds.selectedOriginal);
            else
                holder.selectedMark.setImageResource(DrawableIds.selectedFilter);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // Same layered badge rules as the filter adapter without the hide-all check: by default
        // rows above 0 are badged unless either flag is set, then N frees rows 0–1 and P frees
        // rows 0–3. Row 2 with no flags stays badged under N and is cleared under P.
        if (position > 0) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.proBadge.setVisibility(View.GONE);
            } else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }
        } else {
            holder.proBadge.setVisibility(View.GONE);
        }
        if (ChannelChecker.isVariantN(context.getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.proBadge.setVisibility(View.GONE);
            } else {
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
                if (position > 3) {
                    holder.proBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.proBadge.setVisibility(View.GONE);
                }
            }
        }

        // With no texture files fileNames is null, so a new row gets no image, label or listener
        // and a reused row keeps those from its previous bind.
        if (this.filterNames != null && this.fileNames != null) {
            if (position != 0) {
                // Built synchronously on every bind, including each scroll back to the row;
                // nothing is cached.
                Bitmap thumbnail = createThumbnail(position);
                holder.thumbnail.setImageBitmap(thumbnail);
            } else {

                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    holder.thumbnail.setImageBitmap(this.sourceBitmap);
                }
            }

            holder.nameLabel.setText(this.filterNames[position]);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same gating as the filter adapter: watch_ad_success unlocks a single click
                    // and is reset after it, and without a flag, rows above 1 in an N package open
                    // the dialog, which requires an Activity context. No try/catch surrounds this
                    // listener; only applyFilter's own catch applies.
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

                }
            });

        }
    }

    public void setContainer(FrameLayout frameLayout) {
        this.container = frameLayout;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.filterItem, parent, false);
        return new ThumbViewHolder(itemView);
    }

    public void setPreviewView(ImageView imageView) {
        this.previewView = imageView;
    }

    /**
     * Marks a row without building a drawable or calling the listener.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (this.selectedPosition == -1) return;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Converts 60dp to pixels and divides by 320, truncating; at density 3.0, 60dp is 180px and
     * 180/320 = 0.56 becomes 0, so a value of 2 would take 640px.
     */
    private void initSampleSize() {
        DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, displayMetrics);
        int tempHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, displayMetrics);
        this.sampleSize = (int) (((float) tempHeight) * 1.0f / 320.0f);
    }

    private void loadFileNames(Context context) {
        String dirPath = FileStorage.getDirPath(context.getApplicationContext());
        if (FileStorage.isDirAvailable(context)) {
            // File.list() gives no guaranteed order, so the listing is sorted by name before
            // each texture is paired with a filter name.
            String[] fileArray = new File(dirPath).list();
            if (fileArray != null && fileArray.length > 0) {
                Arrays.sort(fileArray);
                // The extra slot shifts the files up by one so that they line up with the names;
                // files [a, b] become ["", a, b].
                this.fileNames = new String[(fileArray.length + 1)];
                System.arraycopy(fileArray, 0, this.fileNames, 1, fileArray.length);
                this.fileNames[0] = "";
            }
        }
    }

    public void updateDrawable(int position) {
        // For position 0 the empty file name makes the path point at the directory itself,
        // decoding yields null and createThumbnail returns null.
        selectedDrawable = new BitmapDrawable(createThumbnail(position));
    }

    @Override
    public void release() {
        this.fileNames = null;
        if (this.filterNames != null) {
            for (String name : this.filterNames) {
                name = null;
            }
            this.filterNames = null;
        }
        try {
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                this.sourceBitmap = null;
            }
        } catch (Exception e) {
        }
        this.selectedDrawable = null;
        this.context = null;
        this.resources = null;
        this.filterListener = null;
        this.previewView = null;
        this.container = null;
    }
}
