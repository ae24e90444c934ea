/*
 * Adapter for the sticker category strip. Positions 0 and 1 are fixed entries holding empty
 * strings and shown with built-in icons, and every later entry is an image file path whose
 * thumbnail is decoded directly. Tapping an item stores it in selectedIndex and redraws the strip
 * so only that item gets the selected background. It then tells the fragment which tab to show,
 * passing the image's parent directory for file entries and an empty string for the fixed ones.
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

import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;

import java.io.File;
import java.util.ArrayList;

/**
 * 贴图分类 Adapter
 */
public class ImagePathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Index of the highlighted item; starts on the first fixed entry.
     */
    public int selectedIndex = 0;
    private Context context;
    private StickerFragment2 fragment;
    public ImagePathAdapter(StickerFragment2 fragment)
    {
        this.fragment = fragment;
        // Falls back to the fragment's getAppContext() when getContext() returns null.
        context = fragment.getContext();
        if (context == null)
        {
            context = fragment.getAppContext();
        }
        // The two placeholders reserve positions 0 and 1 even before setPaths is called.
        paths.add("");
        paths.add("");
    }

    public void selectPath(int index)
    {
        try {
            if (index == 0)
            {
                selectedIndex = index;
                notifyDataSetChanged();
                fragment.selectStickerTab("", index);
            }
            else if (index == 1)
            {
                selectedIndex = index;
                notifyDataSetChanged();
                fragment.selectStickerTab("", index);
            }
            else
            {
                // selectedIndex is set and the strip redrawn before the path lookup, so an index
                // past the list end still changes the highlight, but the fragment is not called
                // because the exception is swallowed.
                selectedIndex = index;
                notifyDataSetChanged();
                // For a path such as dir/cat/icon.png the tab key is dir/cat, so a category is
                // identified by its folder.
                File file = new File(paths.get(index));
                fragment.selectStickerTab(file.getParent(), index);
            }
        } catch (Exception e) {}
    }

    public void setPaths(ArrayList<String> paths)
    {
        this.paths.clear();
        this.paths.add("");
        this.paths.add("");
        // The caller's list is copied after the two placeholders, so caller index i ends up at
        // adapter position i + 2.
        for (int i = 0; i < paths.size(); i++)
        {
            this.paths.add(paths.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                com.brinelin.imageeditlibrary.LayoutIds.stickerCategoryItem,
                parent,
                false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final PathViewHolder viewHolder = (PathViewHolder) holder;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
        // Fixed entries get a 40dp icon and image entries a 25dp one.
        if (position == 0 || position == 1)
        {
            params.width = com.common.code.util.DensityUtil.dpToPx(40.0F);
            params.height = com.common.code.util.DensityUtil.dpToPx(40.0F);
        }
        else
        {
            params.width = com.common.code.util.DensityUtil.dpToPx(25.0F);
            params.height = com.common.code.util.DensityUtil.dpToPx(25.0F);
        }
        viewHolder.thumbnail.setLayoutParams(params);
        try {
            if (position == 0)
            {
                viewHolder.thumbnail.setImageResource(com.brinelin.imageeditlibrary.DrawableIds.defaultFolderIcon);
            }
            else if (position == 1)
            {
                viewHolder.thumbnail.setImageResource(com.brinelin.imageeditlibrary.DrawableIds.defaultFileIcon);
            }
            else
            {
                // A file that cannot be decoded gives a null bitmap, which leaves the thumbnail
                // empty.
                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));
                viewHolder.thumbnail.setImageBitmap(bitmap);
            }
            viewHolder.badge.setVisibility(View.GONE);
        } catch (Exception e) {}
        if (selectedIndex == position)
        {
            viewHolder.container.setBackgroundResource(com.brinelin.imageeditlibrary.DrawableIds.selectedBackground);
        }
        else
        {
            viewHolder.container.setBackgroundResource(0);
        }
        // The listener keeps this bind's position; selectPath calls notifyDataSetChanged, which
        // rebinds every item, so the kept positions are refreshed.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPath(position);
            }
        });
    }

    public class PathViewHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout container;
        public ImageView thumbnail;
        public ImageView badge;

        public PathViewHolder(View itemView)
        {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.container);
            thumbnail = (ImageView) itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.categoryIcon);
            badge = (ImageView) itemView.findViewById(com.brinelin.imageeditlibrary.ViewIds.adBadge);
        }
    }
}
