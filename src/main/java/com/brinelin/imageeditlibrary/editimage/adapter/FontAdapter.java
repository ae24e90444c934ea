/*
 * Lists font preview icons in a RecyclerView and tracks which font is highlighted. Items 0 and 1
 * never show a download mark. Items from 2 up show the mark while FontManager reports their font
 * as not downloaded. Each bind attaches a FontClickListener that holds this adapter, the position
 * and the holder. That listener and FontDownloadCallback read and write selectedIndex and listener
 * directly, so these package-private fields are state shared by all three classes.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.download.FontManager;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by item position in parallel with fontIcons; a click on a downloaded font passes the
     * entry at that position to onFontSelected.
     */
    public String[] fontPaths = {"fonts/brookes8.ttf", "fonts/firstcrush.ttf","","","","","","","","","",""};
    public int[] fontIcons = {
        DrawableIds.fontPreview0, DrawableIds.fontPreview1,DrawableIds.fontPreview2,
        DrawableIds.fontPreview3,DrawableIds.fontPreview4,DrawableIds.fontPreview5,
        DrawableIds.fontPreview6,DrawableIds.fontPreview7,DrawableIds.fontPreview8,
        DrawableIds.fontPreview9,DrawableIds.fontPreview10,DrawableIds.fontPreview11
    };

    /**
     * Position of the highlighted font, or -1 when no font is highlighted.
     */
    int selectedIndex = -1;
    Context context;
    OnFontSelectListener listener;
    Activity activity;

    public FontAdapter(Context context, OnFontSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This activity is passed to the download dialog when a font that is not yet downloaded is
     * clicked; until this is called the field is null.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static interface OnFontSelectListener {
        public void onFontSelected(int pos, String path);
        public void onFontDownloaded(int pos);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The valid range is -1 to fontIcons.length - 1. Out-of-range values are ignored, and an
     * unchanged value skips the rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        if(fontIcons == null) {
            return;
        }
        if(selectedIndex >= -1 && selectedIndex <= fontIcons.length -1) { //-1表示无背景
            if(this.selectedIndex != selectedIndex) {
                this.selectedIndex = selectedIndex;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks for the path first in fontPaths, then among the paths FontManager reports for
     * positions 2 to 11; the first hit becomes the selection. A null path leaves the selection
     * untouched, while a path found in neither place clears it to -1 and rebinds.
     */
    public void selectFontByPath(String path) {
        if(path == null) {
            return;
        }
        for(int i=0;i<fontPaths.length;i++) {
            if(path.equals(fontPaths[i])) {
                selectedIndex = i;
                notifyDataSetChanged();
                return ;
            }
        }


        // downloadable fonts occupy slots 2..11
        for (int i = 2; i < 12; i++) {
            if (FontManager.getFontPath(context.getApplicationContext(), i).equals(path)) {
                selectedIndex = i;
                notifyDataSetChanged();
                return ;
            }

        }

        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // fontPaths is indexed with these same positions, and both arrays hold twelve entries.
        return fontIcons.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FontHolder fontHolder = (FontHolder)holder;
        bindFontHolder(fontHolder, position);

        // The selected item gets the highlight background; resource 0 clears it from recycled
        // holders.
        if(selectedIndex == position) {
            fontHolder.iconView.setBackgroundResource(DrawableIds.fontSelectedBackground);
        } else {
            fontHolder.iconView.setBackgroundResource(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.fontItem, parent, false);
        FontHolder holder = new FontHolder(view);
        return holder;
    }

    public class FontHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public ImageView downloadMark;
        public RotateLoading loadingView;

        public FontHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(ViewIds.fontIcon);
            downloadMark = (ImageView)itemView.findViewById(ViewIds.fontDownloadMark);
            loadingView = (RotateLoading)itemView.findViewById(ViewIds.fontLoading);
        }
    }

    private void bindFontHolder(FontHolder fontHolder, int position) {
        fontHolder.iconView.setImageResource(fontIcons[position]);

        // Positions 0 and 1 never show the mark. A higher position shows it only while FontManager
        // reports that font as not downloaded.
        if (FontManager.isFontDownloaded(context.getApplicationContext(),position)) {
            fontHolder.downloadMark.setVisibility(View.GONE);
        } else {
            if (position > 1)
                fontHolder.downloadMark.setVisibility(View.VISIBLE);
            else
                fontHolder.downloadMark.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this holder, so download progress is drawn on the
        // holder that was bound when the click happened.
        fontHolder.iconView.setOnClickListener(new FontClickListener(this, position, fontHolder));
    }
}
