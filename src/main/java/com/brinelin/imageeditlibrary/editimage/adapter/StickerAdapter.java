/*
 * Supplies the sticker grid for whichever tab StickerFragment selects, with the mode chosen by the
 * category passed to loadItems. Category 0 is the recent list. It reads sticker_table from
 * StickerDatabase, deletes entries whose files are no longer accessible, mirrors the rest into the
 * static StickerFragment.stickerPathList, and shows them after an "add" tile at position 0.
 * Category 1 copies StickerFragment.stickerFiles, and any other category lists a folder on disk.
 * Binding loads thumbnails with Glide and uses preference flags plus fragment.freeStickerPaths to
 * decide whether a lock badge shows. Clicks add a sticker through the fragment or open an unlock
 * dialog, and long clicks either delete from or add to the recent list.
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
import com.base.common.toast.ToastUtils2;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.PromoDialogs;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * StickerLongClickListener edits this list directly as well. In recent mode, index 0 is the
     * empty placeholder for the add tile.
     */
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * -1 means no item shows the selection mark.
     */
    public int selectedPosition = -1;
    public boolean recentMode;
    com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment fragment;
    private TextView emptyView;
    /**
     * Only loadItems assigns this field, and it always assigns the same value as recentMode. Both
     * are true for category 0 and false otherwise.
     */
    private boolean fileBacked;
    private RotateLoading loadingView;
    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

    public StickerAdapter(com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment fragment) {
        this.fragment = fragment;
        // Shared by every Glide load below. Originals and transformed results are cached on disk,
        // no fade animation or transformation is applied, and the placeholder drawable shows until
        // the image arrives.
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate().dontTransform().placeholder(DrawableIds.sticker_placeholder);
    }

    public void loadItems(String folder, int category) {
        // Each call replaces the whole list. The notifyDataSetChanged at the end redraws for
        // whichever branch ran.
        paths.clear();
        if (category == 0) {
            fileBacked = true;
            recentMode = true;
            SQLiteDatabase stickerDatabase = StickerDatabase.getInstance(fragment.getAppContext()).getReadableDatabase();
            Cursor cursor = stickerDatabase.query(
                    "sticker_table",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            // Both branches add the placeholder, so position 0 is the add tile even when the table
            // is empty.
            if (cursor != null && cursor.getCount() > 0) {
                paths.add("");  // placeholder for the first item
                // The shared static list is rebuilt from the table here, and the long-click
                // handlers then read and change that same list.
                com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList.clear();
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
                    if (path != null) {
                        // Rows whose file can no longer be accessed are deleted while the cursor
                        // is being walked, so the table drops them for good.
                        if (MediaStoreHelper.canAccessFile(fragment.getAppContext(), path)) {
                            com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList.add(path);
                        } else {
                            stickerDatabase.delete("sticker_table",
                                    " sticker_path_name = ? ",
                                    new String[]{path});
                        }
                    }
                }
                cursor.close();

                ArrayList<String> pathList = new ArrayList<>();
                pathList.addAll(com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList);
                // Reverses the cursor order. For example, rows returned as A, B, C give paths ["",
                // C, B, A].
                Collections.reverse(pathList);
                for (String path : pathList) {
                    paths.add(path);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                paths.add("");  // placeholder for the first item
            }
        } else if (category == 1) {
            fileBacked = false;
            recentMode = false;

            try {
                // Any exception while copying is ignored, and whatever was copied before it stays
                // in the list.
                for (int i = 0; i < com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerFiles.size(); i++) {
                    paths.add(com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerFiles.get(i));
                }
            }catch (Exception e){
            }
        } else {
            fileBacked = false;
            recentMode = false;
            loadFromDirectory(folder);
        }
        notifyDataSetChanged();
    }

    /**
     * Because of how loadItems pairs the two fields, this evaluates to false after any loadItems
     * call.
     */
    public boolean isFileBacked() {
        return fileBacked && !recentMode;
    }

    public void selectPath(final String path, final int position) {
        selectedPosition = position;
        notifyDataSetChanged();

        if (fragment != null) {
            fragment.addSticker(path, false);
        }
    }

    /**
     * Appends to paths and never clears it, so it relies on loadItems having cleared the list
     * first.
     */
    public void loadFromDirectory(String dir) {
        try {
            File folder = new File(dir);
            File[] listOfFiles = folder.listFiles();
            // Directories sort before files. Files compare by the integer value of the name before
            // the last dot, with the larger number first. A name with no dot, a non-numeric name,
            // or a folder that cannot be listed throws before anything is appended, which sends
            // control to the fallback.
            Collections.sort(Arrays.asList(listOfFiles), new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() && f2.isFile()) {
                        return -1;
                    } else if (f1.isFile() && f2.isDirectory()) {
                        return +1;
                    } else {
                        String fileName1 = f1.getName().substring(0, f1.getName().lastIndexOf("."));
                        String fileName2 = f2.getName().substring(0, f2.getName().lastIndexOf("."));
                        if (Integer.valueOf(fileName1) > Integer.valueOf(fileName2)) {
                            return -1;
                        } else {
                            return +1;
                        }
                    }
                }
            });

            for (File file : listOfFiles) {
                String name = file.getAbsolutePath();
                paths.add(name);
            }
            // The whole list is reversed, which turns the descending sort into ascending order.
            // For example, 1.png, 2.png and 10.png sort to 10, 2, 1 and end as 1, 2, 10.
            Collections.reverse(paths);
        } catch (Exception e) {
            // file names are not numeric or the folder cannot be listed: fall back to name order
            List<File> listOfFiles = FileUtil.listSortedFiles(dir, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            for (File file : listOfFiles) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public void setLoadingView(RotateLoading loadingView) {
        this.loadingView = loadingView;
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * The list is replaced without any notification, so the caller has to refresh the view.
     */
    public void setPaths(ArrayList<String> pathList) {
        paths.clear();
        for (int i = 0; i < pathList.size(); i++) {
            paths.add(pathList.get(i));
        }
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        String path = paths.get(position);
        // Both branches are needed because a recycled holder may still show an earlier mark.
        if (selectedPosition == position) {
            stickerHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            stickerHolder.selectedMark.setVisibility(View.GONE);
        }
        try {
            // In recent mode the lock badge is always hidden, and position 0 loads the add-sticker
            // icon instead of a file.
            if (fileBacked) {
                stickerHolder.adBadge.setVisibility(View.GONE);
                if (recentMode) {
                    if (position == 0) {
                        com.bumptech.glide.Glide.with(fragment.getAppContext())
                                .setDefaultRequestOptions(requestOptions)
                                .load(DrawableIds.ic_add_sticker)
                                .thumbnail(0.2f)
                                .into(stickerHolder.thumbnail);
                    } else {
                        // On Android 10 and later, a path that contains the app's package name and
                        // is not in the public picture directory loads directly. Any other path is
                        // loaded through a MediaStore content URI built from the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (path.contains(fragment.getAppContext().getPackageName()) && !BitmapLoader.isInPublicPictureDir(path)) {
                                com.bumptech.glide.Glide.with(fragment.getAppContext())
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(path)
                                        .thumbnail(0.2f)
                                        .into(stickerHolder.thumbnail);
                            } else {
                                com.bumptech.glide.Glide.with(fragment.getAppContext())
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(MediaStoreHelper.getImageUri(fragment.getAppContext(), path))
                                        .thumbnail(0.2f)
                                        .into(stickerHolder.thumbnail);
                            }
                        } else {
                            com.bumptech.glide.Glide.with(fragment.getAppContext())
                                    .setDefaultRequestOptions(requestOptions)
                                    .load(path)
                                    .thumbnail(0.2f)
                                    .into(stickerHolder.thumbnail);
                        }
                    }
                }
            } else {
                com.bumptech.glide.Glide.with(fragment.getAppContext())
                        .setDefaultRequestOptions(requestOptions)
                        .load(path)
                        .thumbnail(0.2f)
                        .into(stickerHolder.thumbnail);
                // the lock badge is shown unless the user is premium or the sticker is free
                if (!PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).getBoolean("is_prime_month", false)) {
                    stickerHolder.adBadge.setVisibility(View.VISIBLE);
                    boolean isFreeSticker = false;
                    // The match is a substring test: if any free entry appears anywhere in the
                    // path, the badge is hidden.
                    for (int i = 0; i < fragment.freeStickerPaths.size(); i++) {
                        if (path.contains(fragment.freeStickerPaths.get(i))) {
                            isFreeSticker = true;
                        }
                    }
                    if (isFreeSticker) {
                        stickerHolder.adBadge.setVisibility(View.GONE);
                    }
                } else {
                    stickerHolder.adBadge.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
        if (stickerHolder.thumbnail != null) {
            stickerHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The add tile calls addSticker with true and an empty path; the other
                        // branches pass false.
                        if (recentMode && position == 0) {
                            if (fragment != null) {
                                fragment.addSticker(path, true);
                            }
                        } else if (fileBacked) {
                            selectedPosition = position;
                            notifyDataSetChanged();

                            if (fragment != null) {
                                fragment.addSticker(path, false);
                            }
                        } else {
                            // The unlock dialog appears only when none of the three preference
                            // flags is set and the sticker is not free. Otherwise the sticker is
                            // added.
                            boolean isFreeSticker = false;
                            for (int i = 0; i < fragment.freeStickerPaths.size(); i++) {
                                String fileName = fragment.freeStickerPaths.get(i);
                                if (path.contains(fileName)) {
                                    isFreeSticker = true;
                                }
                            }

                            if (!PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).getBoolean("is_remove_ad", false)
                                    && !PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).getBoolean("is_prime_month", false)
                                    && !PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).getBoolean("watch_ad_success", false)) {
                                if (!isFreeSticker) {
                                    PromoDialogs.showUnlockDialog(fragment.getActivity(), 2);
                                } else {
                                    selectPath(path, position);
                                }
                            } else {
                                selectPath(path, position);
                                // After any flag-permitted add, watch_ad_success is cleared, so
                                // one rewarded success unlocks one pick.
                                PreferenceManager.getDefaultSharedPreferences(fragment.getAppContext()).edit()
                                        .putBoolean("watch_ad_success", false)
                                        .apply();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Recent items get the delete dialog, which does nothing at position 0. All other
            // items get the add-to-recent handler below.
            if (recentMode) {
                stickerHolder.thumbnail.setOnLongClickListener(new StickerLongClickListener(this, position));
            } else {
                stickerHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (MediaStoreHelper.canAccessFile(fragment.getAppContext(), path)) {
                            if (com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList.contains(path)) {  //exists
                                ToastUtils2.makeText(fragment.getAppContext(), StringRes.sticker_already_added, Toast.LENGTH_SHORT).show();
                            } else {
                                com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList.add(path);
                                ToastUtils2.makeText(fragment.getAppContext(), StringRes.sticker_added, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils2.makeText(fragment.getAppContext(), StringRes.sticker_not_found, Toast.LENGTH_SHORT).show();
                        }

                        // Each run inserts a row for every entry of stickerPathList, not only the
                        // path just added.
                        SQLiteDatabase db = StickerDatabase.getInstance(fragment.getAppContext()).getReadableDatabase();
                        for (String fontPath : com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment.stickerPathList) {
                            ContentValues v = new ContentValues();
                            v.put("sticker_path_name", fontPath);
                            db.insert("sticker_table", null, v);
                        }

                        // Returning true consumes the long press, so the click listener does not
                        // fire as well.
                        return true;
                    }
                });
            }
        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView adBadge;
        public View itemContainer;
        public View selectedMark;
        public FrameLayout frame;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.itemContainer = itemView.findViewById(ViewIds.sticker_item_layout);
            thumbnail = itemView.findViewById(ViewIds.sticker_image);
            selectedMark = itemView.findViewById(ViewIds.sticker_selected);
            frame = itemView.findViewById(ViewIds.lock_layout);
            adBadge = itemView.findViewById(ViewIds.lock_icon);
            // The cell width is one fifth of the screen width after 48dp is taken off. For
            // example, a 1080px screen at density 3 gives (1080 - 144) / 5 = 187px. The cast needs
            // a FrameLayout parent.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.itemContainer.getLayoutParams();
            layoutParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48)) / 5;
            layoutParams.height = DensityUtil.dpToPx(60);
            this.itemContainer.setLayoutParams(layoutParams);

            // The selection mark and the lock frame get the same size as the container, so they
            // cover the cell exactly.
            layoutParams = (FrameLayout.LayoutParams) selectedMark.getLayoutParams();
            layoutParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48)) / 5;
            layoutParams.height = DensityUtil.dpToPx(60);
            selectedMark.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) frame.getLayoutParams();
            layoutParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48)) / 5;
            layoutParams.height = DensityUtil.dpToPx(60);
            frame.setLayoutParams(layoutParams);
        }
    }

}
