/*
 * Shows a media grid in a RecyclerView whose rows are built by loadImages. A background task turns
 * the input list into a flat list in which a date header row (type 0, its date text kept in
 * mimeType) comes before the first entry of each new day, and each input becomes an image row
 * (type 1). Binding dispatches on that type: it either draws header text or loads a Glide
 * thumbnail, which on Android Q and later goes through a MediaStore content Uri looked up from the
 * file path. Taps and long presses on image rows read and change the shared selectedImages list
 * and the multiSelect flag, and each change is reported with the new count to the listener set by
 * setOnItemLongClickListener. Until a load finishes, displayItems is null and the grid is empty;
 * when a load finishes, the adapter refreshes and sends broadcasts limited to the app's own
 * package.
 */
package com.image.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.image.singleselector.view.SquareImageView;
import com.image.singleselector.DrawableRes;
import com.image.singleselector.IdRes;
import com.image.singleselector.LayoutRes;
import com.image.singleselector.entry.Image;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public; after construction only a long press writes it, always to true. While true, a tap
     * toggles selection instead of reporting a click.
     */
    public boolean multiSelect;
    /**
     * Decides whether the next loadImages shows a ProgressDialog; each finished load resets it to
     * true, so setShowProgress(false) covers only one load.
     */
    public boolean showProgress = true;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Adapter positions, meaning indices into displayItems with header rows counted, to mark as
     * selected when bound; it can only turn marks on, never off.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * Flat list of header and image rows built by loadImages; it stays null until the first
     * successful load, and getItemCount maps null to zero.
     */
    private ArrayList<Image> displayItems;
    /**
     * Selection in the order chosen; contains and remove rely on Image equality, and
     * getSelectedImages hands out this same list.
     */
    private ArrayList<Image> selectedImages = new ArrayList();
    private RequestOptions requestOptions;
    private SimpleDateFormat durationFormat;
    /**
     * Set in onPreExecute and onPostExecute of loadImages to time a load.
     */
    private long loadStartTime;
    private long loadEndTime;

    public ImageAdapter(Context context, int spanCount, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        inflater = LayoutInflater.from(context);
        durationFormat = new SimpleDateFormat("mm:ss");
        // Without UTC the Date built from a duration would be shifted by the device zone's offset,
        // so 125000 ms in a +05:30 zone would print "32:05" instead of "02:05".
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        requestOptions = new RequestOptions();
        // Thumbnails skip both Glide caches, are neither animated nor transformed, show the
        // placeholder while loading and are decoded at 200 by 200 pixels.
        requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().dontTransform().placeholder(DrawableRes.image_placeholder).override(200, 200);
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    /**
     * Row kind comes from the entry's type, which loadImages sets to 0 for date headers and 1 for
     * media; onCreateViewHolder treats any value other than 0 as media.
     */
    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayItems != null && displayItems.size() > 0) {
            Image image = displayItems.get(position);

            // The position's type decides here, not the holder class alone, because TimeViewHolder
            // extends ImageViewHolder and would also pass the second instanceof test.
            if (getItemViewType(position) == 0) {
                if (holder instanceof TimeViewHolder) {
                    bindTimeItem(image, holder, position);
                }
            } else {
                if (holder instanceof ImageViewHolder) {
                    bindImageItem(image, holder, position);
                }
            }
        }
    }

    private void bindTimeItem(final Image image, RecyclerView.ViewHolder holder, final int position) {
        TimeViewHolder timeHolder = ((TimeViewHolder) holder);
        String[] strings;
        // The font is loaded from assets again on every header bind.
        timeHolder.dateText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));

        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        // Header rows carry their date text in mimeType, written by loadImages as month, day and
        // year separated by single spaces.
        String dateString = image.mimeType;

        if (dateString != null) {
            strings = dateString.split(" ");

            // The third token is the year: for the current year a header such as "mar 05 <year>"
            // shows as "Mar 05", while for other years the full text keeps its year and only its
            // first letter is raised.
            if (strings[2].equals(String.valueOf(year))) {

                dateString = capitalize(strings[0]) + " " + strings[1];
            } else {
                dateString = capitalize(dateString);
            }
            timeHolder.dateText.setText(dateString);
        }
    }

    private void bindImageItem(final Image image, final RecyclerView.ViewHolder holder, final int position) {
        String path = image.path;
        final ImageViewHolder imageHolder = ((ImageViewHolder) holder);

        // Before Android Q the raw file path goes straight to Glide; from Q on, the path becomes a
        // MediaStore content Uri taken from the images or the video collection, as chosen by
        // isImagePath.
        if (imageHolder.thumbnail != null && path != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (ImageAdapter.isImagePath(path)) {
                    Uri imageUri = getImageUriFromPath(context, path);
                    // thumbnail(0.1f) first shows a copy at a tenth of the requested size while
                    // the full request loads.
                    Glide.with(context).setDefaultRequestOptions(requestOptions).asBitmap().load(imageUri).thumbnail(0.1f).into(imageHolder.thumbnail);
                } else {
                    Uri videoUri = getVideoUriFromPath(context, path);
                    Glide.with(context).setDefaultRequestOptions(requestOptions).asBitmap().load(videoUri).thumbnail(0.1f).into(imageHolder.thumbnail);
                }

            } else {
                Glide.with(context).setDefaultRequestOptions(requestOptions).asBitmap().load(path).thumbnail(0.1f).into(imageHolder.thumbnail);
            }
        }

        // Held views are reused across positions, so the selection marks are set first from
        // selectedImages and then shown also for positions in selectedPositions.
        if (imageHolder.selectedIcon != null) {
            imageHolder.selectedIcon.setVisibility(selectedImages.contains(image) ? View.VISIBLE : View.GONE);
        }
        if (imageHolder.selectionOverlay != null) {
            imageHolder.selectionOverlay.setVisibility(selectedImages.contains(image) ? View.VISIBLE : View.GONE);
        }

        // Rows whose path contains ".mp4" treat size as a duration in milliseconds, formatted in
        // UTC: 125000 becomes "02:05"; hours are not shown.
        if (path != null && path.contains(".mp4")) {

            long duration = image.size;
            if (imageHolder.durationText != null) {
                imageHolder.durationText.setText(durationFormat.format(new Date(duration)));
            }

            if (imageHolder.playIcon != null) {
                imageHolder.playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (imageHolder.durationText != null) {
                // Reused holders that last showed a video get their duration cleared and play icon
                // hidden here.
                imageHolder.durationText.setText("");
            }

            if (imageHolder.playIcon != null) {
                imageHolder.playIcon.setVisibility(View.GONE);
            }
        }

        // The listener captures this bound image but asks the holder for its current adapter
        // position when reporting, since the row may have moved after binding.
        imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a tap toggles the image in selectedImages and its marks at
                // once, and the click listener is not called.
                if (multiSelect) {
                    if (selectedImages.contains(image)) {
                        removeSelected(image);
                        setItemSelected(imageHolder, false);
                    } else {
                        addSelected(image);
                        setItemSelected(imageHolder, true);
                    }
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(image, holder.getAdapterPosition());
                    }
                }
            }
        });

        imageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press switches the whole adapter into multi-select mode, so later taps on
                // any row toggle selection too.
                multiSelect = true;

                if (selectedImages.contains(image)) {
                    removeSelected(image);
                    setItemSelected(imageHolder, false);
                } else {
                    addSelected(image);
                    setItemSelected(imageHolder, true);
                }
                // Returning true consumes the long press so no click fires after it.
                return true;
            }
        });

        // Entries are compared with the bound position, so header rows count toward them; a match
        // only turns the marks on.
        if (selectedPositions != null) {
            int selSize = selectedPositions.size();
            if (selSize > 0) {
                for (int i = 0; i < selSize; i++) {
                    int pos = selectedPositions.get(i);
                    if (position == pos) {
                        setItemSelected(imageHolder, true);
                    }
                }
            }
        }

    }

    /**
     * Looks up the MediaStore _ID whose DATA column equals path and returns the images base Uri
     * with that id appended. If no row matches, a new row is inserted for a file that exists, as
     * getVideoUriFromPath does, so rebinding a just-deleted work doesn't bring its row back. Any
     * exception yields null.
     */
    private static Uri getImageUriFromPath(Context context, String path) {
        try {
            final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                final Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    public static Uri getVideoUriFromPath(Context mContext, String videoPath) {
        try {
            Cursor cursor = mContext.getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.VideoColumns._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{videoPath}, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                File file = new File(videoPath);
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, videoPath);
                    return mContext.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Plain substring test anywhere in the string, not only at the end, and the loop bound of 12
     * must match the marker count. "/a/b.jpeg" matches "jpeg" and "/a/b.mp4" matches nothing; a
     * folder named webp makes every path inside it count. A null argument throws inside the try
     * and also gives false.
     */
    public static boolean isImagePath(String uri) {
        try {
            String[] strings = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg", "webp", "WEBP"};
            for (int i = 0; i < 12; i++) {
                if (uri.contains(strings[i])) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Appends without a duplicate check, so callers test contains first; the listener then gets
     * the image, true and the new count, for example 3 after the third selection.
     */
    private void addSelected(Image image) {
        selectedImages.add(image);
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemSelectionChanged(image, true, selectedImages.size());
        }
    }

    /**
     * Shows or hides the tick and the overlay together; unlike the bind code it does not test them
     * for null, so both views must exist in the row layout.
     */
    private void setItemSelected(ImageViewHolder imageHolder, boolean selected) {
        if (selected) {
            imageHolder.selectedIcon.setVisibility(View.VISIBLE);
            imageHolder.selectionOverlay.setVisibility(View.VISIBLE);
        } else {
            imageHolder.selectedIcon.setVisibility(View.GONE);
            imageHolder.selectionOverlay.setVisibility(View.GONE);
        }
    }


    /**
     * Removes the first equal entry and reports false with the count left afterwards.
     */
    private void removeSelected(Image image) {
        selectedImages.remove(image);
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemSelectionChanged(image, false, selectedImages.size());
        }
    }

    /**
     * Empties the selection without notifying the listener or redrawing, so marks on bound rows
     * stay until those rows are bound again; clearSelection does the same without the size check.
     */
    public void clearSelectedImages() {
        if (this.selectedImages != null && this.selectedImages.size() > 0) this.selectedImages.clear();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    /**
     * Null until the first successful load.
     */
    public ArrayList<Image> getItems() {
        return displayItems;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter what shows as selected on the
     * next bind.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Each call starts a separate AsyncTask. onPreExecute runs on the main thread and may show a
     * dialog, doInBackground reads inputImages off the main thread, and onPostExecute swaps in the
     * result. The caller must not change inputImages until the load ends.
     */
    public void loadImages(ArrayList<Image> inputImages) {
        new AsyncTask<Void, Void, ArrayList<Image>>() {
            ProgressDialog progressDialog;

            @Override
            protected ArrayList<Image> doInBackground(Void... voids) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
                    ArrayList<Image> imageRows = new ArrayList();
                    imageRows.clear();

                    int count = inputImages.size();
                    ArrayList<String> mDates = new ArrayList<>();
                    mDates.clear();
                    for (int i = 0; i < count; i++) {
                        Image image = inputImages.get(i);

                        // dateAdded is taken as seconds; multiplying by the long 1000L gives
                        // milliseconds in long arithmetic, and the day text uses the device's
                        // default locale and time zone.
                        String date = sdf.format(new Date(image.dateAdded * 1000L));
                        // A header is added only the first time a day is seen, so the input should
                        // be grouped by day. Dates A, B, A give header A, A, header B, B, A, and
                        // the last entry falls under header B.
                        if (!mDates.contains(date)) {
                            Image monthItem = new Image();
                            monthItem.setType(0);
                            // Header rows get the fixed path "time_item", with their date text in
                            // mimeType.
                            monthItem.setPath("time_item");
                            monthItem.setMimeType(date);
                            imageRows.add(monthItem);
                            mDates.add(date);
                        }
                        // Image rows are fresh copies holding type 1, dateAdded, size, name and
                        // path; no other fields of the input are copied.
                        Image imageItem = new Image();
                        imageItem.setType(1);
                        imageItem.setDateAdded(image.dateAdded);
                        imageItem.setSize(image.size);
                        imageItem.setName(image.name);
                        imageItem.setPath(image.path);
                        imageRows.add(imageItem);

                    }
                    return imageRows;
                } catch (Exception e) {

                }
                // Any exception yields null, which onPostExecute treats as a failed load, leaving
                // the old rows in place.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Image> images) {
                super.onPostExecute(images);
                try {
                    if (images != null) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // displayItems is replaced only here, on the main thread, followed by a
                        // full refresh because the row count and every header may change.
                        displayItems = images;
                        notifyDataSetChanged();
                        // Both broadcasts are limited to this app's package by setPackage.
                        context.sendBroadcast(new Intent("show_folder_image").setPackage(context.getPackageName()));


                        loadEndTime = System.currentTimeMillis();
                        long totalTime = loadEndTime - loadStartTime;
                        // showProgress returns to true after every completed load, whether it
                        // succeeded or failed.
                        showProgress = true;

                        context.sendBroadcast(new Intent("dismiss_progressdialog")
                                .setPackage(context.getPackageName()));

                    } else {
                        showProgress = true;
                        context.sendBroadcast(new Intent("dismiss_progressdialog")
                                .setPackage(context.getPackageName()));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                } catch (Exception e) {

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (showProgress) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Loading...");
                        // Back dismisses the dialog but does not cancel the task, while touches
                        // outside the dialog are ignored.
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        try {
                            // A failure to show the dialog is swallowed so the load still runs.
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                    }
                    loadStartTime = System.currentTimeMillis();

                } catch (Exception e) {

                }
            }
        }.execute();
    }

    public void clearSelection() {
        selectedImages.clear();
    }


    /**
     * Called for taps only while multiSelect is false.
     */
    public interface OnItemClickListener {
        public void onItemClick(Image image, int position);
    }

    /**
     * Receives every selection change, from taps in multi-select mode and from long presses, with
     * the total after the change.
     */
    public interface OnItemLongClickListener {
        public void onItemSelectionChanged(Image image, boolean added, int totalSelected);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    /**
     * Stored by reference; it takes effect on the next bind of each row.
     */
    public void setSelectedPositions(ArrayList<Integer> positions) {
        this.selectedPositions = positions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 inflates the header layout; every other type inflates the media layout.
        if (viewType == 0) {
            view = inflater.inflate(LayoutRes.time_item, parent, false);
            return new TimeViewHolder(view);
        } else {
            view = inflater.inflate(LayoutRes.image_item, parent, false);
            return new ImageViewHolder(view);
        }
    }

    /**
     * Raises only an ASCII lowercase first letter by subtracting 32 ('m' is 109 and becomes 'M' at
     * 77); other characters stay as they are, and str must have at least one character.
     */
    public String capitalize(String str) {
        char[] chars = str.toCharArray();
        if ((chars[0] >= 'a') && (chars[0] <= 'z')) chars[0] -= 32;
        return new String(chars);
    }

    /**
     * Looks up its views once per holder; any id missing from the inflated layout leaves that
     * field null, which bindImageItem tests for.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        SquareImageView thumbnail;
        ImageView selectedIcon;
        View selectionOverlay;
        TextView durationText;
        ImageView playIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SquareImageView) itemView.findViewById(IdRes.image_thumbnail);
            selectedIcon = (ImageView) itemView.findViewById(IdRes.image_selected);
            selectionOverlay = itemView.findViewById(IdRes.selection_mask);
            durationText = (TextView) itemView.findViewById(IdRes.video_duration);
            playIcon = (ImageView) itemView.findViewById(IdRes.video_icon);
        }
    }

    /**
     * Extends ImageViewHolder, so it also looks up the media ids in the header layout; only
     * dateText is used when binding.
     */
    static class TimeViewHolder extends ImageViewHolder {
        TextView dateText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(IdRes.date_text);
        }
    }
}
