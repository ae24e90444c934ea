/*
 * Builds the tab strip that switches sticker categories. Indexes 0 and 1 are fixed tabs that show
 * built-in icons; in paths they are empty-string placeholders. Every later tab shows a bitmap
 * decoded from an image path supplied through setPaths. Tapping a tab highlights it and calls
 * fragment.selectTab with the tab position and a folder. The folder is empty for the fixed tabs
 * and is the parent directory of the tab image for the others, so the fragment knows which
 * folder's stickers to show.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;

import java.io.File;
import java.util.ArrayList;

public class ImageFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int selectedIndex = 0;
    private StickerFragment fragment;
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();

    public ImageFileAdapter(StickerFragment fragment) {
        this.fragment = fragment;

        // When the fragment has no application context yet, its fallback context is used instead.
        context = fragment.getAppContext();
        if(context==null)context=fragment.getFallbackContext();
        // The two placeholders reserve indexes 0 and 1 so positions line up with the fixed tabs.
        // setPaths adds them again after every clear.
        paths.add("");
        paths.add("");
    }

    public void selectItem(int position) {
        try {
            // The fixed tabs pass an empty folder, and the fragment tells them apart by position.
            // A file tab is handled differently: at position 3 with path /a/b/icon.png it calls
            // selectTab("/a/b", 3).
            if(position == 0 || position == 1) {
                selectedIndex = position;
                notifyDataSetChanged();
                fragment.selectTab("", position);
            }else{
                selectedIndex = position;
                notifyDataSetChanged();
                File parent = new File(paths.get(position));
                fragment.selectTab(parent.getParent(), position);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces every file tab. Element i of pathList becomes tab i + 2, behind the two fixed tabs.
     */
    public void setPaths(ArrayList<String> pathList) {
        paths.clear();
        paths.add("");
        paths.add("");

        for (int i = 0; i < pathList.size(); i++) {
            paths.add(pathList.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.item_sticker_tab, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileHolder = (FileViewHolder) holder;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fileHolder.imageView.getLayoutParams();
        // Fixed icons are 40dp and file icons 25dp. Because holders are recycled between the two
        // kinds, the size is set on every bind.
        if(position == 0 || position == 1) {
            layoutParams.width = DensityUtil.dpToPx(40);
            layoutParams.height = DensityUtil.dpToPx(40);
        }else{
            layoutParams.width = DensityUtil.dpToPx(25);
            layoutParams.height = DensityUtil.dpToPx(25);
        }
        fileHolder.imageView.setLayoutParams(layoutParams);

        try {
            if (position == 0) {
                fileHolder.imageView.setImageResource(DrawableIds.ic_sticker_tab_recent);
            } else if(position == 1){
                fileHolder.imageView.setImageResource(DrawableIds.ic_sticker_tab_default);
            }else{
                // BitmapFactory.decodeFile returns null for an unreadable or undecodable file, and
                // setting a null bitmap leaves the tab blank.
                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));
                fileHolder.imageView.setImageBitmap(bitmap);
            }
            // The lock icon is hidden on every tab in this strip.
            fileHolder.checkView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        // Both branches are needed because a recycled container may still carry the selected
        // background.
        if (selectedIndex == position) {
            fileHolder.container.setBackgroundResource(DrawableIds.bg_sticker_tab_selected);
        } else {
            fileHolder.container.setBackgroundResource(0);
        }
        // The click reuses the position captured at bind time. That position only stays valid
        // while setPaths has not changed the list since.
        fileHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView imageView, checkView;

        public FileViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.tab_layout);
            imageView = view.findViewById(ViewIds.item_image);
            checkView = view.findViewById(ViewIds.lock_icon);
        }
    }
}
