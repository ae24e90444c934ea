/*
 * Adapter for the sticker grid, filled by loadStickers for the chosen category tab. Tab 0 lists
 * saved stickers from sticker_table after an add slot at position 0, tab 1 lists the fragment's
 * sticker file paths, and other tabs list files from a directory. cacheMode and deletable record
 * which kind is loaded and steer thumbnail loading, the ad badge, and tap and long-press handling.
 * A tap passes the path to the fragment's pickOrAddSticker. A long press either opens the delete
 * dialog or saves the sticker into the shared recent list and database.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * 贴图adapter
 */
public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Also read by StickerLongClickListener2 and DeleteClickListener in this package for their
     * context.
     */
    StickerFragment2 fragment;
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * -1 means no item is highlighted.
     */
    public int selectedPosition = -1;
    /**
     * True only for the saved-sticker tab; it enables the add slot at position 0 and the
     * delete-dialog long press.
     */
    public boolean deletable;

    /**
     * One options object is shared by every Glide request and configured once in the constructor.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
    private boolean cacheMode;
    private RotateLoading loadingView;
    private TextView hintView;

    public StickerAdapter2(StickerFragment2 fragment)
    {
        this.fragment = fragment;
        // Glide caches both source and transformed images on disk, skips animations and
        // transformations, and shows the placeholder until the image arrives.
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(com.brinelin.imageeditlibrary.DrawableIds.loadingPlaceholder);
    }

    /**
     * Rebuilds the grid for a tab; path is only used for tabs other than 0 and 1.
     */
    public void loadStickers(String path, int tab)
    {
        // Every tab starts from an empty list, which loadFromDirectory relies on because it
        // reverses the whole list.
        paths.clear();
        if (tab == 0)
        { // saved stickers from the database
            cacheMode = true;
            deletable = true;
            SQLiteDatabase db = StickerDatabase.getInstance(fragment.getContext()).getReadableDatabase();
            String[] columns = null;
            // Reads every column of every row, with no ordering requested.
            Cursor cursor = db.query(
                    "sticker_table",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            try {
            if (cursor != null && cursor.getCount() > 0)
            {
                // The empty string holds position 0 as the add slot.
                paths.add("");
                // recentStickerPaths is rebuilt from the database, keeping only files that are
                // still accessible.
                StickerFragment2.recentStickerPaths.clear();
                while (cursor.moveToNext())
                {
                    String itemPath = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
                    if (itemPath != null)
                    {
                        if (com.base.common.ads.MediaStoreHelper.canAccessFile(fragment.getContext(), itemPath))
                        {
                            StickerFragment2.recentStickerPaths.add(itemPath);
                        }
                        else
                        {
                            // Rows whose file can no longer be accessed are removed from the table
                            // so they are not listed again.
                            db.delete("sticker_table", " sticker_path_name = ? ", new String[]{itemPath});
                        }
                    }
                }
                cursor.close();
                // A copy is reversed so the shared recentStickerPaths keeps cursor order.
                ArrayList<String> copiedPaths = new ArrayList<>();
                copiedPaths.addAll(StickerFragment2.recentStickerPaths);
                // Reversing puts the last row read first: rows A, B, C appear as add slot, C, B,
                // A.
                Collections.reverse(copiedPaths);
                for (String copiedPath : copiedPaths)
                {
                    paths.add(copiedPath);
                }
            }
            else
            {
                // With no saved rows the list holds only the add slot.
                paths.add("");
            }
            } finally {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        else if (tab == 1)
        {
            cacheMode = false;
            deletable = false;
            try {
                // The tab 1 paths are copied as they are, with no add slot; a failure part way
                // leaves the list partly filled.
                for (int i = 0; i < StickerFragment2.stickerFilePaths.size(); i++)
                {
                    paths.add(StickerFragment2.stickerFilePaths.get(i));
                }
            } catch (Exception e) {}
        }
        else
        {
            cacheMode = false;
            deletable = false;
            loadFromDirectory(path);
        }
        notifyDataSetChanged();
    }

    /**
     * True only when cacheMode is on without deletable; loadStickers sets both to true for tab 0
     * and to false for every other tab.
     */
    public boolean isCacheOnly()
    {
        return cacheMode && !deletable;
    }

    /**
     * Highlights the position and hands the path to the fragment with false, the same call a tap
     * on a saved sticker makes.
     */
    public void selectItem(String path, int position)
    {
        this.selectedPosition = position;
        notifyDataSetChanged();
        if (fragment != null)
        {
            fragment.pickOrAddSticker(path, false);
        }
    }

    /**
     * Appends to paths and does not clear it. The primary sort needs names shaped
     * "<integer>.<ext>". Any exception falls back to FileUtil.listSortedFiles with a plain name
     * order, whether from a null listing, a name without a dot, or a stem that is not a number.
     */
    public void loadFromDirectory(String path) {
        try {
            File drr = new File(path);
            File[] fileList = drr.listFiles();
            // Directories sort before files. Between files the larger numeric stem comes first,
            // and equal stems return 1 rather than 0.
            Collections.sort(Arrays.asList(fileList), new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.isDirectory() && file2.isFile()) {
                        return -1;
                    }
                    if (file1.isFile() && file2.isDirectory()) {
                        return 1;
                    }
                    String str1 = file1.getName().substring(0, file1.getName().lastIndexOf("."));
                    String str2 = file2.getName().substring(0, file2.getName().lastIndexOf("."));
                    if (Integer.valueOf(str1) > Integer.valueOf(str2)) {
                        return -1;
                    }
                    return 1;
                }
            });
            for (File item : fileList) {
                paths.add(item.getAbsolutePath());
            }
            // Reverses the whole list, turning the descending order into ascending with
            // directories last: 10.png, 2.png, 1.png becomes 1.png, 2.png, 10.png.
            Collections.reverse(paths);
            return;
        } catch (Exception e) {}

        // The fallback compares names as strings and is not reversed, so 1.png, 10.png, 2.png stay
        // in that order.
        for (File item : com.common.code.util.FileUtil.listSortedFiles(path, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        })) {
            paths.add(item.getAbsolutePath());
        }
    }

    public void setLoadingView(RotateLoading loadingView)
    {
        this.loadingView = loadingView;
    }

    public void setHintView(TextView hintView)
    {
        this.hintView = hintView;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must notify the
     * adapter before the change shows.
     */
    public void setStickerPaths(ArrayList<String> paths)
    {
        this.paths.clear();
        for (int i = 0; i < paths.size(); i++)
        {
            this.paths.add(paths.get(i));
        }
    }

    /**
     * Passing -1 clears the highlight; the delete dialog does this after removing an item.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every item uses the same single view type.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                com.brinelin.imageeditlibrary.LayoutIds.stickerItem,
                parent,
                false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        final String path = paths.get(position);
        if (selectedPosition == position)
        {
            viewHolder.selectedMask.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.selectedMask.setVisibility(View.GONE);
        }
        // In cacheMode the ad badge never shows, and thumbnails are loaded only when deletable is
        // also set.
        if (cacheMode)
        {
            viewHolder.adBadge.setVisibility(View.GONE);
            if (deletable)
            {
                try {
                    // Position 0 is the add slot and shows the built-in thumbnail instead of its
                    // empty path.
                    if (position == 0)
                    {
                        com.bumptech.glide.Glide.with(fragment.getContext())
                                .setDefaultRequestOptions(requestOptions)
                                .load(com.brinelin.imageeditlibrary.DrawableIds.defaultThumbnail)
                                .thumbnail(0.2f)
                                .into(viewHolder.thumbnail);
                    }
                    else
                    {
                        // On Android 10 and later, a path that contains the app's package name and
                        // lies outside the public pictures folder is loaded by file path. Any
                        // other path is loaded through the content URI from getImageUri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            if (path.contains(fragment.getContext().getPackageName()) && !com.base.common.ads.BitmapLoader.isInPublicPictureDir(path))
                            {
                                com.bumptech.glide.Glide.with(fragment.getContext())
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(path)
                                        .thumbnail(0.2f)
                                        .into(viewHolder.thumbnail);
                            }
                            else
                            {
                                com.bumptech.glide.Glide.with(fragment.getContext())
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(com.base.common.ads.MediaStoreHelper.getImageUri(fragment.getContext(), path))
                                        .thumbnail(0.2f)
                                        .into(viewHolder.thumbnail);
                            }
                        }
                        else
                        {
                            // Before Android 10 every saved sticker is loaded straight from its
                            // file path.
                            com.bumptech.glide.Glide.with(fragment.getContext())
                                    .setDefaultRequestOptions(requestOptions)
                                    .load(path)
                                    .thumbnail(0.2f)
                                    .into(viewHolder.thumbnail);
                        }
                    }
                } catch (Exception e) {}
            }
        }
        else
        {
            try {
                com.bumptech.glide.Glide.with(fragment.getContext())
                        .setDefaultRequestOptions(requestOptions)
                        .load(path)
                        .thumbnail(0.2f)
                        .into(viewHolder.thumbnail);
                // The ad badge shows unless the is_remove_ad or the is_prime_month preference is
                // true.
                if (!PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("is_prime_month", false))
                {
                    viewHolder.adBadge.setVisibility(View.VISIBLE);
                    // A path that contains any entry of freeStickerPaths as a substring hides the
                    // badge again.
                    for (int j = 0; j < fragment.freeStickerPaths.size(); j++)
                    {
                        if (path.contains((String) fragment.freeStickerPaths.get(j)))
                        {
                            viewHolder.adBadge.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    viewHolder.adBadge.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
        }
        if (viewHolder.thumbnail != null)
        {
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // On the saved tab, a tap on the add slot calls pickOrAddSticker with its
                        // empty path and true.
                        if (deletable && position == 0)
                        {
                            if (fragment != null)
                            {
                                fragment.pickOrAddSticker(path, true);
                            }
                        }
                        else
                        {
                            // Both branches highlight the item and call pickOrAddSticker(path,
                            // false), the same effect as selectItem.
                            if (cacheMode)
                            {
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (fragment != null)
                                {
                                    fragment.pickOrAddSticker(path, false);
                                }
                            }
                            else
                            {
                                selectItem(path, position);
                            }
                        }
                    } catch (Exception e) {}
                }
            });

            // Saved stickers open the delete dialog on a long press; that listener ignores
            // position 0 itself.
            if (deletable)
            {
                viewHolder.thumbnail.setOnLongClickListener(new StickerLongClickListener2(this, position));
            }
            else
            {
                viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only an accessible file not already in the recent list is added; a
                        // duplicate or a missing file shows a toast instead.
                        if (com.base.common.ads.MediaStoreHelper.canAccessFile(fragment.getContext(), path))
                        {
                            if (StickerFragment2.recentStickerPaths.contains(path))
                            {
                                com.base.common.toast.ToastUtils2.makeText(fragment.getContext(), com.brinelin.imageeditlibrary.StringRes.stickerExists, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                StickerFragment2.recentStickerPaths.add(path);
                                com.base.common.toast.ToastUtils2.makeText(fragment.getContext(), com.brinelin.imageeditlibrary.StringRes.stickerAdded, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            com.base.common.toast.ToastUtils2.makeText(fragment.getContext(), com.brinelin.imageeditlibrary.StringRes.stickerNotFound, Toast.LENGTH_SHORT).show();
                        }
                        // On every long press, each entry in recentStickerPaths is inserted again,
                        // including entries saved earlier, even when the pressed file was missing.
                        // What happens to repeated rows depends on the table definition.
                        SQLiteDatabase db = StickerDatabase.getInstance(fragment.getContext()).getReadableDatabase();
                        for (String pathItem : StickerFragment2.recentStickerPaths)
                        {
                            ContentValues list = new ContentValues();
                            list.put("sticker_path_name", pathItem);
                            db.insert("sticker_table", null, list);
                        }
                        // Returning true consumes the long press, so the tap listener does not
                        // fire as well.
                        return true;
                    }
                });
            }
        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder
    {
        public View root;
        public ImageView thumbnail;
        public View selectedMask;
        public FrameLayout badgeContainer;
        public ImageView adBadge;

        public StickerViewHolder(View itemView)
        {
            super(itemView);
            root = itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.itemContainer);
            thumbnail = itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.thumbnail);
            selectedMask = itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.selectedMask);
            badgeContainer = itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.badgeContainer);
            adBadge = itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.adBadge);

            // Each cell is one fifth of the screen width minus 48dp wide and 60dp high. For
            // example, on a 1080px screen where dpToPx(48) is 144, the width is (1080 - 144) / 5 =
            // 187px after integer division. The casts require these views to sit in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
            params.width = (ScreenUtil.getScreenWidth() - com.common.code.util.DensityUtil.dpToPx(48.0F)) / 5;
            params.height = com.common.code.util.DensityUtil.dpToPx(60.0F);
            root.setLayoutParams(params);

            // The mask and the badge container get the same size so they cover the whole cell.
            params = (FrameLayout.LayoutParams) selectedMask.getLayoutParams();
            params.width = (ScreenUtil.getScreenWidth() - com.common.code.util.DensityUtil.dpToPx(48.0F)) / 5;
            params.height = com.common.code.util.DensityUtil.dpToPx(60.0F);
            selectedMask.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) badgeContainer.getLayoutParams();
            params.width = (ScreenUtil.getScreenWidth() - com.common.code.util.DensityUtil.dpToPx(48.0F)) / 5;
            params.height = com.common.code.util.DensityUtil.dpToPx(60.0F);
            badgeContainer.setLayoutParams(params);
        }
    }
}
