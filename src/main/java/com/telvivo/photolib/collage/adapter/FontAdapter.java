/*
 * Lists fonts in one RecyclerView: positions 0 to 5 preview bundled asset fonts from fontFileNames
 * as sample text, and later positions show thumbnails of downloadable FontInfo items at index
 * position minus 6. Tapping an asset font or an already saved download reports it to the
 * OnFontSelectListener and moves the selection. Tapping a font not yet on disk starts an OkGo
 * download, and its FontDownloadCallback does the selecting once the file arrives.
 * selectedPosition and listener are package-visible because that callback writes and calls them
 * directly.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;

import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.online.FontInfo;
import com.common.code.util.FontDirUtils;

import java.io.File;
import java.util.ArrayList;

// The first 6 positions are bundled asset fonts; the rest are downloadable fonts from items.
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    /**
     * Must hold at least 6 names, since positions 0 to 5 index it directly; each name is resolved
     * under the fonts asset folder.
     */
    private String[] fontFileNames;
    /**
     * May be null, in which case only the 6 asset rows exist; otherwise row p at 6 or more maps to
     * items.get(p - 6).
     */
    private ArrayList<FontInfo> items;
    OnFontSelectListener listener;
    /**
     * Adapter position of the selected row, counting the asset rows; -1 means nothing is selected.
     * FontDownloadCallback also writes it after a successful download.
     */
    int selectedPosition = -1;
    /**
     * Position whose download was started last; rebinding any other row stops its spinner.
     */
    private int downloadPosition = -1;
    /**
     * Thumbnails skip the memory cache but are kept in the disk cache, without animation or
     * transformation.
     */
    private RequestOptions requestOptions;

    public FontAdapter(Context context, String[] fontFileNames, ArrayList<FontInfo> items) {
        this.context = context;
        this.fontFileNames = fontFileNames;
        this.items = items;
        this.requestOptions = new RequestOptions();
        this.requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform();
    }

    /**
     * There are three outcomes. An asset row reports "fonts/" plus its file name through
     * onFontSelected. A downloaded row reports the full adapter position, not the item index,
     * through onItemSelected. Any other row starts a download and leaves the selection unchanged
     * until that download succeeds.
     */
    private void handleItemClick(int position, FontViewHolder holder, View v) {
        if (position < 6) {
            this.listener.onFontSelected("fonts" + File.separator + this.fontFileNames[position]);
            this.selectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        int adapterPosition = position - 6;
        if (fileExists(FontDirUtils.getFontDir(this.context) + File.separator + this.items.get(adapterPosition).getName())) {
            this.listener.onItemSelected(position);
            this.selectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // Cancelling every pending OkGo request first keeps a single font download in flight.
        OkGo.getInstance().cancelAll();
        this.downloadPosition = position;
        holder.loadingView.start();
        OkGo.get(this.items.get(adapterPosition).getUrl()).execute(new FontDownloadCallback(this, FontDirUtils.getFontDir(this.context), this.items.get(adapterPosition).getName(), holder, position));
    }

    /**
     * A zero-length file counts as missing, so an empty file at the font path leads to a fresh
     * download instead of a selection.
     */
    public boolean fileExists(String path) {
        try {
            File file = new File(path);
            return file.exists() && file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // The check icon needs both the selection and, for a downloadable row, a non-empty file on
        // disk, so a selected row whose file is gone stays unmarked.
        if (this.selectedPosition == position) {
            if (position < 6) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else if (fileExists(FontDirUtils.getFontDir(this.context) + File.separator + this.items.get(position - 6).getName())) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        if (position != this.downloadPosition) {
            holder.loadingView.stop();
        }
        if (position < 6) {
            Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts" + File.separator + this.fontFileNames[position]);
            holder.previewText.setTypeface(typeface);
            // The label is the file name up to its first dot plus a sample, e.g. "Serif.ttf" gives
            // "Serif-AaBbCc"; each name needs a dot, since indexOf returns -1 and substring(0, -1)
            // throws.
            holder.previewText.setText(this.fontFileNames[position].substring(0, this.fontFileNames[position].indexOf('.')) + "-AaBbCc");
            holder.previewText.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            Glide.with(this.context).setDefaultRequestOptions(this.requestOptions).load(this.items.get(position - 6).getThumbnailUrl())
                    .into(holder.imageView);
            holder.previewText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position and holder of this bind; each rebind installs a new
        // one.
        holder.itemView.setOnClickListener(v -> {
            handleItemClick(position, holder, v);
        });
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(this.context).inflate(LayoutIds.v, parent, false));
    }

    public void setOnItemClickListener(OnFontSelectListener el) {
        this.listener = el;
    }

    /**
     * Matching is by substring, so name may be a full path. Asset names are searched first, and
     * their index is the position. Downloaded item names come next, at index plus 6, e.g. item 2
     * gives position 8. Only the old and new rows are notified, and if nothing matches the
     * selection stays as it was.
     */
    public void selectByName(String name) {
        int i;
        for (i = 0; i < this.fontFileNames.length; i++) {
            if (name.contains(this.fontFileNames[i])) {
                int old = this.selectedPosition;
                this.selectedPosition = i;
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(i);
                return;
            }
        }
        for (i = 0; i < this.items.size(); i++) {
            if (name.contains(this.items.get(i).getName())) {
                int pos = i + 6;
                int old = this.selectedPosition;
                this.selectedPosition = pos;
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(pos);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // 6 fixed asset rows come before the downloaded items; a null list leaves just those 6.
        if (this.items != null) {
            return 6 + this.items.size();
        }
        return 6;
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        RotateLoading loadingView;
        private TextView previewText;
        private ImageView selectedIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(ViewIds.I9);
            this.previewText = (TextView) itemView.findViewById(ViewIds.E6);
            this.loadingView = (RotateLoading) itemView.findViewById(ViewIds.z3);
            this.selectedIcon = (ImageView) itemView.findViewById(ViewIds.y3);
        }
    }

    /**
     * onItemSelected receives an adapter position of 6 or more for downloaded fonts, and
     * onFontSelected receives an asset-relative path for bundled ones.
     */
    public interface OnFontSelectListener {
        void onItemSelected(int i);

        void onFontSelected(String str);
    }
}
