/*
 * Backs the sticker grid in one of three modes chosen by loadStickers: saved stickers read from
 * the sticker_table database, the fragment's static stickerFiles list, or the image files of a
 * directory. The cacheMode and deletable flags set there decide how onBindViewHolder loads each
 * thumbnail with Glide, whether the badge shows, and what a tap or long press does. Taps pass the
 * path to the fragment's addSticker and usually move selectedPosition. Long presses either add a
 * sticker to the fragment's savedStickers and the database, or open a dialog that removes a saved
 * one from both. The fragment's savedStickers list is shared state that this adapter reads, fills
 * and trims.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Host fragment. It supplies the context, savedStickers, stickerFiles and freeStickerDirs, and
     * receives every addSticker call made from this adapter.
     */
    StickerFragment3 fragment;

    /**
     * Default Glide options for every thumbnail load below. The constructor chains onto it disk
     * caching of all data, no animation, no transformation and a placeholder drawable.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
    /**
     * Items shown, one per cell. After loadStickers in saved mode, index 0 is an empty string for
     * the folder-icon entry cell, and real paths follow it.
     */
    public ArrayList<String> paths = new ArrayList<String>();
    /**
     * -1 means no cell is highlighted. Binding shows the selector only on the cell whose position
     * equals this value.
     */
    public int selectedPosition = -1;
    /**
     * Set to true only by saved mode (type 0). It then sends thumbnails through the storage-aware
     * loading branch and hides the badge.
     */
    private boolean cacheMode;
    /**
     * Set to true only by saved mode. It turns cell 0 into an entry cell and gives the other cells
     * the delete dialog on long press instead of the save action.
     */
    public boolean deletable;

    private RotateLoading loadingView;
    private TextView hintView;

    public StickerAdapter3(StickerFragment3 f) {
        fragment = f;
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(DrawableIds.placeholder);
    }

    /**
     * Clears paths and refills them by stickerPathType: 0 reads saved stickers from the database,
     * 1 copies the fragment's stickerFiles, and any other value lists dir. It ends with
     * notifyDataSetChanged so the whole grid rebinds.
     */
    public void loadStickers(String dir, int stickerPathType) {
        paths.clear();
        if (stickerPathType == 0) {
            cacheMode = true;
            deletable = true;

            // Saved paths the app can no longer open are deleted from sticker_table while the
            // cursor is read, so they do not reappear on the next load.
            StickerDatabase dbHelper = StickerDatabase.getInstance(fragment.getHostContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("sticker_table", null, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The entry cell goes first, before any saved path.
                paths.add("");
                // savedStickers is rebuilt from the database in row order. The grid receives it
                // reversed below.
                fragment.savedStickers.clear();
                while (cursor.moveToNext()) {
                    String pathName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_path_name"));
                    if (pathName != null) {
                        if (MediaStoreHelper.canAccessFile(fragment.getHostContext(), pathName)) {
                            fragment.savedStickers.add(pathName);
                        } else {
                            db.delete("sticker_table", " sticker_path_name = ? ", new String[]{pathName});
                        }
                    }
                }
                cursor.close();

                // newest saved stickers are shown first, after the leading entry
                ArrayList<String> copystickerPaths = new ArrayList<String>();
                copystickerPaths.addAll(fragment.savedStickers);
                Collections.reverse(copystickerPaths);
                for (String path : copystickerPaths) {
                    paths.add(path);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // No saved rows: the grid holds only the entry cell.
                paths.add("");
            }
        } else if (stickerPathType == 1) {
            cacheMode = false;
            deletable = false;

            // An exception stops the copy and keeps the paths already added.
            try {
                for (int i = 0; i < StickerFragment3.stickerFiles.size(); i++) {
                    String stickerFile = fragment.stickerFiles.get(i);
                    paths.add(stickerFile);
                }
            } catch (Exception e) {
            }
        } else {
            cacheMode = false;
            deletable = false;
            loadFromDirectory(dir);
        }
        notifyDataSetChanged();
    }

    /**
     * loadStickers always sets both flags to the same value, so this returns true only if
     * deletable is changed afterwards through its public field.
     */
    public boolean isCacheOnly() {
        return cacheMode && !deletable;
    }

    /**
     * Highlights position, rebinds every cell, then passes the path to the fragment with false,
     * the non-entry form of addSticker.
     */
    public void selectItem(String path, int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (fragment != null) {
            fragment.addSticker(path, false);
        }
    }

    /**
     * Appends the files of dir to paths. The main branch puts directories before files and orders
     * files by the number before their last dot, largest first, then reverses the whole paths
     * list. Example: 3.png, 10.png and a folder sort to folder, 10, 3 and end up as 3, 10, folder.
     * A name with no dot or a non-numeric stem throws, and the catch falls back to FileUtil's
     * listing sorted by name.
     */
    public void loadFromDirectory(String dir) {
        try {
            File[] files = new File(dir).listFiles();
            // Arrays.asList gives a view backed by files, so sorting fileList also reorders the
            // array that the loop below reads.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() && f2.isFile()) {
                        return -1;
                    } else if (f1.isFile() && f2.isDirectory()) {
                        return 1;
                    } else {
                        String f1Name = f1.getName().substring(0, f1.getName().lastIndexOf("."));
                        String f2Name = f2.getName().substring(0, f2.getName().lastIndexOf("."));
                        if (Integer.valueOf(f1Name).intValue() > Integer.valueOf(f2Name).intValue()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
            Collections.reverse(paths);
        } catch (Exception e) {
            for (File file : FileUtil.listSortedFiles(dir, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            })) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public void setLoadingView(RotateLoading loadingView) {
        this.loadingView = loadingView;
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    /**
     * Replaces the contents without notifying, so the caller must refresh the grid itself.
     */
    public void setStickerPaths(ArrayList<String> pathList) {
        paths.clear();
        for (int i = 0; i < pathList.size(); i++) {
            paths.add(pathList.get(i));
        }
    }

    /**
     * Called with -1 after a delete to clear the highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Sets the selector, loads the thumbnail and badge for the current mode, then attaches the
     * listeners. Load errors are swallowed so that one bad path does not stop the bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
        final String path = this.paths.get(position);

        if (selectedPosition == position) {
            stickerViewHolder.itemSelector.setVisibility(View.VISIBLE);
        } else {
            stickerViewHolder.itemSelector.setVisibility(View.GONE);
        }
        if (cacheMode) {
            stickerViewHolder.badgeView.setVisibility(View.GONE);
            if (deletable) {
                try {
                    // Cell 0 is the entry cell and shows the folder icon instead of its empty
                    // path.
                    if (position == 0) {
                        com.bumptech.glide.Glide.with(fragment.getHostContext()).setDefaultRequestOptions(requestOptions).load(DrawableIds.folderIcon).thumbnail(0.2f).into(stickerViewHolder.itemImage);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (path.contains(fragment.getHostContext().getPackageName()) && !BitmapLoader.isInPublicPictureDir(path)) {
                            com.bumptech.glide.Glide.with(fragment.getHostContext()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(stickerViewHolder.itemImage);
                        } else {
                            com.bumptech.glide.Glide.with(fragment.getHostContext()).setDefaultRequestOptions(requestOptions).load(MediaStoreHelper.getImageUri(fragment.getHostContext(), path)).thumbnail(0.2f).into(stickerViewHolder.itemImage);
                        }
                    }else{
                        com.bumptech.glide.Glide.with(fragment.getHostContext()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(stickerViewHolder.itemImage);
                    }
                } catch (Exception e2) {
                }

            }
        } else {
            try {
                // thumbnail(0.2f) asks Glide to show a fifth-size version while the full image
                // loads.
                com.bumptech.glide.Glide.with(fragment.getHostContext()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(stickerViewHolder.itemImage);

                // The badge is hidden on every cell if is_remove_ad or is_prime_month is true in
                // the default preferences. Otherwise it shows unless the path contains one of the
                // fragment's freeStickerDirs.
                if (PreferenceManager.getDefaultSharedPreferences(fragment.getHostContext()).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(fragment.getHostContext()).getBoolean("is_prime_month", false)) {
                    stickerViewHolder.badgeView.setVisibility(View.GONE);
                } else {
                    stickerViewHolder.badgeView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < fragment.freeStickerDirs.size(); i++) {
                        String freeStickerDir = fragment.freeStickerDirs.get(i);
                        if (path.contains(freeStickerDir)) {
                            stickerViewHolder.badgeView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e4) {
            }
        }

        if (stickerViewHolder.itemImage != null) {
            // position is captured at bind time. Every state change here calls
            // notifyDataSetChanged, so cells are rebound with current positions.
            stickerViewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Entry cell in saved mode: hands its empty path to the fragment with true
                        // and leaves the selection unchanged.
                        if (deletable && position == 0) {
                            if (fragment != null) fragment.addSticker(path, true);
                        } else if (cacheMode) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                            if (fragment != null) {
                                fragment.addSticker(path, false);
                            }
                        } else {
                            selectItem(path, position);
                        }
                    } catch (Exception exception) {
                    }
                }
            });
            // In saved mode a long press offers deletion; otherwise it saves the sticker.
            if (deletable) {
                stickerViewHolder.itemImage.setOnLongClickListener(new StickerAdapter3.LongPressListener(this, position));
            } else {
                stickerViewHolder.itemImage.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View p1) {
                        // Only paths the app can open are added, and a path already in
                        // savedStickers only shows the exists toast.
                        if (MediaStoreHelper.canAccessFile(fragment.getHostContext(), path)) {
                            if (fragment.savedStickers.contains(path)) {
                                ToastUtils2.makeText(fragment.getHostContext(), StringRes.stickerExists, Toast.LENGTH_SHORT).show();
                            } else {
                                fragment.savedStickers.add(path);
                                ToastUtils2.makeText(fragment.getHostContext(), StringRes.stickerAdded, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils2.makeText(fragment.getHostContext(), StringRes.stickerNotSupported, Toast.LENGTH_SHORT).show();
                        }
                        // Every path now in savedStickers is inserted into sticker_table.
                        // Returning true consumes the long press so no click follows.
                        StickerDatabase dbHelper = StickerDatabase.getInstance(fragment.getHostContext());
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        for (String stickerPath : fragment.savedStickers) {
                            ContentValues values = new ContentValues();
                            values.put("sticker_path_name", stickerPath);
                            db.insert("sticker_table", null, values);
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p2) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.stickerItemLayout, parent, false);
        return new StickerViewHolder(view);
    }

    /**
     * Finds the cell's views and gives the container, selector and badge container the same box:
     * 60 dp high and one fifth of the screen width after 48 dp is taken off. Example: if
     * dpToPx(48) is 144 on a 1080 px screen, each is (1080 - 144) / 5 = 187 px wide, with integer
     * division dropping the remainder.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public View itemContainer;
        public ImageView itemImage;
        public View itemSelector;
        public FrameLayout badgeContainer;
        public ImageView badgeView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(ViewIds.itemContainer);
            itemImage = (ImageView) itemView.findViewById(ViewIds.itemImage);
            itemSelector = itemView.findViewById(ViewIds.itemSelector);
            badgeContainer = (FrameLayout) itemView.findViewById(ViewIds.badgeContainer);
            badgeView = (ImageView) itemView.findViewById(ViewIds.badgeView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
            params.width = ((ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48.0F)) / 5);
            params.height = DensityUtil.dpToPx(60.0F);
            itemContainer.setLayoutParams(params);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemSelector.getLayoutParams();
            params2.width = ((ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48.0F)) / 5);
            params2.height = DensityUtil.dpToPx(60.0F);
            itemSelector.setLayoutParams(params2);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) badgeContainer.getLayoutParams();
            params3.width = ((ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(48.0F)) / 5);
            params3.height = DensityUtil.dpToPx(60.0F);
            badgeContainer.setLayoutParams(params3);
        }
    }

    /**
     * A single view type serves every cell.
     */
    @Override
    public int getItemViewType(int p1) {
        return 1;
    }

    /**
     * Long-press handler for saved mode. Position 0, the entry cell, is ignored; any other cell
     * opens a confirm dialog whose delete button removes that sticker.
     */
    class LongPressListener implements View.OnLongClickListener
    {
        final StickerAdapter3 adapter;
        final int position;

        LongPressListener(StickerAdapter3 adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public boolean onLongClick(View p1) {
            if (position != 0) {
                View layout = View.inflate(adapter.fragment.getHostContext(), EditResourceIds.stickerDeleteDialogLayout, null);
                TextView cancelButton = layout.findViewById(ViewIds.cancelButton);
                TextView deleteButton = layout.findViewById(ViewIds.deleteButton);
                Dialog dialog = new Dialog(adapter.fragment.getHostContext());
                dialog.setContentView(layout);
                // The window is made transparent so the inflated layout draws its own background.
                // If the dialog has a platform title divider, it is made transparent too.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                int titleDividerId = adapter.fragment.getHostContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View titleDivider = dialog.findViewById(titleDividerId);
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(0);
                }
                cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
                deleteButton.setOnClickListener(new DeleteClickListener(this, dialog));
                // Size and placement are applied after show(): 305 dp wide, height -2
                // (WRAP_CONTENT), centred vertically. Back cancels the dialog but a touch outside
                // does not, and errors while showing are swallowed.
                try {
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(DensityUtil.dpToPx(305.0F));
                    layoutParams.height = -2;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {
                }
            }
            // Consumes the long press even on the entry cell.
            return true;
        }

        /**
         * Only closes the dialog.
         */
        final class CancelClickListener implements View.OnClickListener
        {
            final LongPressListener owner;
            final Dialog dialog;

            CancelClickListener(LongPressListener owner, Dialog dialog) {
                this.owner = owner;
                this.dialog = dialog;
            }

            public void onClick(View p1) {
                dialog.dismiss();
            }
        }

        /**
         * Dismisses the dialog first, then removes the sticker at owner.position from
         * savedStickers, the grid and sticker_table and clears the highlight. Any exception shows
         * the deleteFailed toast instead.
         */
        final class DeleteClickListener implements View.OnClickListener
        {
            final LongPressListener owner;
            final Dialog dialog;

            DeleteClickListener(LongPressListener owner, Dialog dialog) {
                this.owner = owner;
                this.dialog = dialog;
            }

            public void onClick(View p1) {
                dialog.dismiss();
                try {
                    String deletePath = owner.adapter.paths.get(owner.position);
                    // the list is shown in reverse order, so remove by path rather than by position
                    fragment.savedStickers.remove(deletePath);
                    // deletePath is read from this same index above, so it must be taken before
                    // the entry is removed here.
                    owner.adapter.paths.remove(owner.position);
                    owner.adapter.setSelectedPosition(-1);
                    owner.adapter.notifyDataSetChanged();
                    StickerDatabase dbHelper = StickerDatabase.getInstance(owner.adapter.fragment.getHostContext());
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // Rows are matched by path, so every row holding this path is deleted.
                    db.delete("sticker_table", " sticker_path_name = ? ", new String[]{deletePath});
                } catch (Exception e) {
                    ToastUtils2.makeText(owner.adapter.fragment.getHostContext(), StringRes.deleteFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
