/*
 * Shows shared designs as a thumbnail plus a sort label, with no click handling. A design's
 * getBitmap string holds either Base64-encoded image data or a file path. The two are told apart
 * only by length: more than 120 characters is treated as Base64. Decoded Base64 images are
 * rescaled using the screen width, which is read once in the constructor. Images loaded from a
 * file are shown as decoded.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.collage.bean.ShareDesignBean;
import com.common.code.util.FileUtil;
import com.bramerel.collage.photo.grid.view.CornerImageView;

import java.io.ByteArrayInputStream;
import java.util.List;

import poster.maker.art.design.R;

public class SharedDesignAdapter extends RecyclerView.Adapter<SharedDesignAdapter.SharedDesignViewHolder> {
    private List<ShareDesignBean> designs;
    private Activity activity;
    private int screenWidth;

    public SharedDesignAdapter(Activity activity, List<ShareDesignBean> designs) {
        this.activity = activity;
        this.designs = designs;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @NonNull
    @Override
    public SharedDesignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_shared_design_layout, parent, false);
        return new SharedDesignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SharedDesignViewHolder holder, int position) {
        // Bad Base64 throws, and data that does not decode gives a null bitmap whose getHeight
        // throws. Either way the exception is swallowed; the row keeps its sort text and no image.
        try {
            // Binding failures are swallowed. Bad Base64 throws. Data that does not decode gives a
            // null bitmap, and calling getHeight on it throws. Either way the row keeps its sort
            // text and shows no image.
            if (designs != null && designs.size() != 0) {
                String bitmapBase64 = designs.get(position).getBitmap();
                // The image is cleared before anything is decoded. A recycled row then shows no
                // image, rather than the previous design's, when decoding fails or the file is
                // missing.
                holder.thumbnail.setImageDrawable(null);
                holder.sortText.setText(designs.get(position).getSort());
                // 长字符串按 Base64 图片数据处理, 否则按文件路径处理
                if (bitmapBase64.length() > 120) {
                    Matrix matrix = new Matrix();

                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(designs.get(position).getBitmap(), Base64.DEFAULT)));
                    // Images taller than 300 px are shrunk to 40% on both axes, so 1000 × 2000
                    // becomes 400 × 800. Shorter images are doubled only when the screen is
                    // exactly 1080 or 1440 px wide, so 200 × 250 becomes 400 × 500 there. On a 720
                    // px screen that image stays 200 × 250.
                    if (bitmap.getHeight() > 300) {
                        matrix.postScale((float) 0.4, (float) 0.4);
                        // The last argument turns on filtering, so the resized copy is smoothed
                        // rather than sampled pixel by pixel.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else {
                        if (screenWidth == 1080 || screenWidth == 1440) {
                            matrix.postScale((float) 2, (float) 2);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        }
                    }
                    holder.thumbnail.setImageBitmap(bitmap);

                } else {
                    // A path with no file behind it leaves the image cleared on this bind.
                    if (FileUtil.isFileExists(bitmapBase64)) {
                        // A file-backed design is decoded at full size and gets none of the Base64
                        // rescaling.
                        Bitmap bitmap = BitmapFactory.decodeFile(designs.get(position).getBitmap());
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                }

            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public int getItemCount() {
        return designs == null ? 0 : designs.size();
    }

    static class SharedDesignViewHolder extends RecyclerView.ViewHolder {
        private CornerImageView thumbnail;
        private TextView sortText;

        public SharedDesignViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_mydesign);
            sortText = itemView.findViewById(R.id.tv_mydesign_sort);
            RelativeLayout itemLayout = itemView.findViewById(R.id.layout);
        }
    }
}
