/*
 * Drives a RecyclerView of font thumbnails. Row 0 is the system font, and row i (i >= 1) uses
 * index i - 1 of fileNames and downloadUrls. Binding loads each thumbnail through Glide, shows a
 * download icon when the font file is absent from the fonts directory, and highlights
 * selectedPosition. Clicks go to FontItemClickListener, which works on this adapter's
 * package-level fields. The handler turns progress messages into dialog updates.
 */
package com.example.fontlibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int fontType;
    private List<String> previewUrls;
    private List<String> fileNames;
    private RequestOptions glideOptions;
    /**
     * context, activity, listener, downloadUrls, progressDialog, handler and selectedPosition are
     * package-private because FontItemClickListener reads and changes them.
     */
    Context context;

    Activity activity;
    OnFontSelectedListener listener;
    List<String> downloadUrls;
    LoadingDialog progressDialog;

    /**
     * Interface for font selection listener.
     */
    public interface OnFontSelectedListener {
        /**
         * position is the adapter row. fileName is "system" for row 0, otherwise the downloaded
         * file's name without a directory.
         */
        void onFontSelected(int position, String fileName);
    }

    public FontListAdapter(Context context, OnFontSelectedListener listener, List<String> fileNames, List<String> downloadUrls, List<String> previewUrls, int fontType) {
        this.glideOptions = new RequestOptions();
        this.context = context;
        this.listener = listener;
        this.fontType = fontType;
        this.fileNames = fileNames;
        this.downloadUrls = downloadUrls;
        this.previewUrls = previewUrls;
        // Thumbnails are cached on disk in full, decoded at 200x200, and shown without animation
        // or transformation.
        glideOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .override(200, 200);
    }

    /**
     * Creates the directory when needed and overwrites path/fileName with bytes. Every exception
     * is swallowed, so the caller gets no signal of success or failure. Both streams are closed in
     * finally, whichever step stopped.
     */
    public static void writeFile(byte[] bytes, String path, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(path + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    private void bindClickListener(FontViewHolder viewHolder, int position) {
        // A new listener is attached on every bind so that a recycled holder carries its current
        // position.
        viewHolder.thumbnail.setOnClickListener(new FontItemClickListener(this,position));
    }

    /**
     * Returns false instead of throwing on any error, such as a null path.
     */
    public boolean fileExists(String filePath) {
        boolean exists = false;
        try {
            exists = (new File(filePath).exists());
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    /**
     * Maps a font path to its adapter row. The first fileNames entry that contains the name
     * returned by FileUtil.getFileName gives i + 1, and no match gives 0, the system row. Example:
     * a match at fileNames[2] returns 3. Matching is by substring, so the earliest containing
     * entry wins.
     */
    public int indexOfFont(String path) {
        int index = 0;
        String fileName = FileUtil.getFileName(path);
        for (int i = 0; i < fileNames.size(); i++) {
            if (fileNames.get(i).contains(fileName)) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    /**
     * Builds a non-cancelable dialog at 0% and stores activity, without showing the dialog.
     * FontItemClickListener shows it when a download starts.
     */
    public void showProgressDialog(Activity activity) {
        this.activity = activity;
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading, please wait ...");
        progressDialog.setProgress(0);
    }

    int selectedPosition = 0;

    /**
     * Redraws only when the selection actually changes.
     */
    public void setSelectedPosition(int position) {
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter. A
     * what=0 message carries a percentage in arg1, and values above 100 are capped at 100.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (progressDialog != null) {
                    if (msg.arg1 <= 100) {
                        progressDialog.setProgress(msg.arg1);
                    } else {
                        progressDialog.setProgress(100);

                    }
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        // The extra row is the system-font entry at position 0.
        return 1 + fileNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            RequestBuilder<Drawable> drawable = Glide.with(context)
                    .setDefaultRequestOptions(glideOptions)
                    .load(DrawableIds.placeholder)
                    .thumbnail(0.1f);
            drawable.into(((FontViewHolder) holder).thumbnail);
            ((FontViewHolder) holder).downloadIcon.setVisibility(View.GONE);
        } else {
            // The fileNames entry is passed to Glide as the thumbnail source. Any exception thrown
            // while starting the request is ignored.
            String filePath = fileNames.get(position - 1);
            try {
                Glide.with(context)
                        .setDefaultRequestOptions(glideOptions)
                        .load(filePath).thumbnail(0.1f)
                        .into(((FontViewHolder) holder).thumbnail);
            } catch (Exception e) {

            }

            // The icon is hidden when the file named by the URL's last segment exists. This disk
            // check runs on every bind.
            if (fileExists(FontPaths.getFontsDir(context) + File.separator + downloadUrls.get(position - 1).substring(downloadUrls.get(position - 1).lastIndexOf("/") + 1))) {
                ((FontViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            } else {
                ((FontViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        if (selectedPosition == position) {
            // The selected row's drawable depends on whether DesCipher.isAuthorized accepts this
            // app's package name. The decryption runs on each bind of that row.
            if (DesCipher.isAuthorized(context.getPackageName())) {
                ((FontViewHolder) holder).selectedBackground.setBackgroundResource(DrawableIds.selectedBackground);
            } else {
                ((FontViewHolder) holder).selectedBackground.setBackgroundResource(DrawableIds.selectedBackgroundFallback);

            }
        } else {
            ((FontViewHolder) holder).selectedBackground.setBackgroundResource(0);
        }

        bindClickListener((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.fontListItem, parent, false);
        return new FontViewHolder(view);
    }

    /**
     * Gives container, thumbnail and selected background the same size: width (screen width -
     * 40dp) / 3 and height 40dp. Example: if dpToPx(40) returns 120, a 1080px screen gives (1080 -
     * 120) / 3 = 320px by 120px.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView downloadIcon;
        public View container;
        public View selectedBackground;

        public FontViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.container);
            thumbnail = itemView.findViewById(ViewIds.thumbnail);
            selectedBackground = itemView.findViewById(ViewIds.selectedBackground);
            downloadIcon = itemView.findViewById(ViewIds.downloadIcon);

            // The casts require these views' parents to be FrameLayouts, or a ClassCastException
            // is thrown.
            FrameLayout.LayoutParams fh = (FrameLayout.LayoutParams) container.getLayoutParams();
            fh.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(40)) / 3;
            fh.height = DensityUtil.dpToPx(40);
            container.setLayoutParams(fh);
            FrameLayout.LayoutParams fh1 = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
            fh1.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(40)) / 3;
            fh1.height = DensityUtil.dpToPx(40);
            thumbnail.setLayoutParams(fh1);
            FrameLayout.LayoutParams fh2 = (FrameLayout.LayoutParams) selectedBackground.getLayoutParams();
            fh2.width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(40)) / 3;
            fh2.height = DensityUtil.dpToPx(40);
            selectedBackground.setLayoutParams(fh2);
        }
    }
}
