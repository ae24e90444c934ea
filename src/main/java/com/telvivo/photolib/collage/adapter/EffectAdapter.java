/*
 * Shows one preview per entry of the effectLabels string array. Each preview is made off the main
 * thread by running PhotoProcessing.applyFilter, with the row's position as the filter index, on a
 * copy of the source bitmap. When a one-tenth-scale sample is entirely white, the task returns a
 * plain copy instead. Finished previews are cached in thumbnails by position and drawn only if the
 * holder still shows that position. The last five rows are locked unless either of two preference
 * flags is true. After release() recycles the bitmaps, cancels the latest task and drops
 * references, getItemCount reports zero rows.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AttrIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.callbacks.OnColorSelectListener;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> implements Releasable {
    private Context context;
    /**
     * One slot per label, filled by ThumbnailTask results. A null slot makes the row show
     * originalBitmap while its task runs.
     */
    private Bitmap[] thumbnails;
    private Bitmap originalBitmap;
    /**
     * -1 means nothing is selected. It is set by row taps and by setSelectedPosition, and shown as
     * selectedIcon on the matching row.
     */
    private int selectedPosition = -1;
    private OnColorSelectListener selectListener;
    /**
     * Each bind replaces this reference, so it holds only the most recently started task, and
     * release() can cancel only that one.
     */
    private ThumbnailTask thumbnailTask;
    
    public interface OnMaskClickListener {
        void onMaskClick();
    }
    
    private OnMaskClickListener maskListener;

    private String[] labels;

    /**
     * Slot 0 starts as the original bitmap object itself. Until a task result replaces it,
     * recycling the thumbnails also recycles originalBitmap.
     */
    public EffectAdapter(Context context, Bitmap originalBitmap, OnColorSelectListener selectListener) {
        this.context = context;
        this.originalBitmap = originalBitmap;
        this.selectListener = selectListener;
        // 初始化标签
        labels = context.getResources().getStringArray(AttrIds.effectLabels);
        // 初始化缩略图数组
        thumbnails = new Bitmap[labels.length];
        thumbnails[0] = this.originalBitmap;
    }

    /**
     * Meant for when the list is no longer shown. It nulls thumbnails, labels and context, which
     * binding and taps read. onPostExecute checks thumbnails and context, so results that arrive
     * late are dropped.
     */
    @Override
    public void release() {
        // 清理缩略图资源
        if (thumbnails != null) {
            for (Bitmap bitmap : thumbnails) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            thumbnails = null;
        }
        // 清理标签数组
        if (labels != null) {
            for (String label : labels) {
                label = null;
            }
            labels = null;
        }
        // 清理原始图片
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        // 取消异步任务
        if (thumbnailTask != null) {
            // With true, a running doInBackground is interrupted. AsyncTask then calls onCancelled
            // instead of onPostExecute.
            thumbnailTask.cancel(true);
        }
        // 清理监听器引用
        context = null;
        selectListener = null;
    }
    
    /**
     * Tied to one holder and one position. The same position is passed to execute as params[0],
     * which becomes the filter index.
     */
    private class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {
        private int position;
        private EffectViewHolder holder;
        
        public ThumbnailTask(EffectViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }
        
        @Override
        protected Bitmap doInBackground(Integer... params) {
            if (originalBitmap == null || originalBitmap.isRecycled()) return null;
            
            // Example: a 1080 x 1920 source is sampled at 108 x 192 only for the white check, and
            // the filter runs on a full-size copy. A side under 10 px gives a zero dimension,
            // which createScaledBitmap rejects; the catch turns that into null.
            try {
                // 1. 先生成小尺寸缩略图
                Bitmap smallBitmap = Bitmap.createScaledBitmap(originalBitmap, 
                    originalBitmap.getWidth() / 10, 
                    originalBitmap.getHeight() / 10, 
                    true);
                
                // 2. 检查小缩略图的颜色
                if (isAllWhite(smallBitmap)) {
                    // 纯白则返回原图
                    return Bitmap.createBitmap(originalBitmap);
                }
                
                // 3. 否则对原图处理
                return PhotoProcessing.applyFilter(Bitmap.createBitmap(originalBitmap), params[0]);
            } catch (Exception | Error e) {
                // 处理失败时返回 null
            }
            // The source being missing or recycled, or any caught Exception or Error such as
            // OutOfMemoryError from the full-size copies, all end here as null instead of a crash.
            return null;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result shows a short "Load failed" toast, but only while context has not been
            // cleared by release().
            if (result != null) {
                if (thumbnails != null) {
                    thumbnails[position] = result;
                    // The holder may have been recycled for another row while the task ran.
                    // Comparing getAdapterPosition keeps the bitmap off the wrong row, yet it is
                    // still cached in its own slot.
                    if (holder.getAdapterPosition() == position) holder.thumbnail.setImageBitmap(result);
                }
            } else {
                if (context != null) {
                    ToastUtils2.makeText(context, "Load failed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Compares only red, green and blue, so alpha is ignored and a transparent pixel with all
     * three at 255 counts as white. Scanning goes column by column and stops at the first pixel
     * that differs.
     */
    public boolean isAllWhite(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // 获取RGB分量，判断是否均为255
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                if (red != 255 || green != 255 || blue != 255) {
                    return false; // 发现非白色像素，直接退出
                }
            }
        }
        return true; // 所有像素均为白色
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds2.itemEffect, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EffectViewHolder holder, final int position) {

        // 在onBindViewHolder中添加IAP检查
        boolean isSubscribed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_pay_success", false) ||PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_sub_success", false)  ;

        // Example: with 20 labels, positions 15 to 19 show the lock. Either preference flag being
        // true unlocks all of them, and both are read from default shared preferences on every
        // bind.
        if (!isSubscribed && position >= labels.length - 5) { // 最后5个素材需要订阅
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        
        // 显示选中状态
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        
        if (thumbnails == null || labels == null) return;
        
        // 设置当前图片（可能是缩略图或加载中的占位图）
        if (thumbnails[position] == null) {
            // With no cached entry, the full source bitmap stands in until the task posts its
            // result.
            holder.thumbnail.setImageBitmap(originalBitmap); // 显示加载中占位图
        } else {
            holder.thumbnail.setImageBitmap(thumbnails[position]);
        }
        
        // 执行异步任务加载实际图片
        thumbnailTask = new ThumbnailTask(holder, position);
        // A new task starts on every bind, even when a cached preview exists, and its result
        // overwrites that slot. AsyncTask's default executor runs these tasks one after another.
        thumbnailTask.execute(position);
        
        holder.label.setText(labels[position]);
        
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // 在onBindViewHolder中添加IAP检查
                boolean isSubscribed = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_pay_success", false) || PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_sub_success", false) ;

                // The lock is checked again at tap time, so a purchase recorded after binding
                // unlocks the row without a rebind.
                if (!isSubscribed && position >= labels.length - 5) { // 最后5个素材需要订阅
                    Intent intent = new Intent(context, NewPayActivity.class);
                    context.startActivity(intent);
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The listener receives the row's label string as its second argument, not a
                    // colour.
                    if (selectListener != null) {
                        selectListener.onColorSelected(position, labels[position]);
                    }
                }

            }
        });
        
        // 添加遮罩图标点击事件
        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedIcon is visible only on the selected row, so this callback can only come
                // from that row.
                if (maskListener != null) {
                    maskListener.onMaskClick();
                }
            }
        });
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView thumbnail;
        public TextView label;
        public ImageView selectedIcon;
        public ImageView lockIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.containerId);
            thumbnail = itemView.findViewById(ViewIds.imageId);
            label = itemView.findViewById(ViewIds.labelId);
            selectedIcon = itemView.findViewById(ViewIds.selectedIconId);
            lockIcon = itemView.findViewById(ViewIds.lockIconId);
        }
    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.length : 0;
    }

    /**
     * The cache is not cleared, so filled slots keep previews of the old bitmap until each row's
     * new task finishes. Slot 0 is not reset to the new bitmap.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        // 需要重新生成所有效果
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
    
    public void setOnMaskClickListener(OnMaskClickListener listener) {
        this.maskListener = listener;
    }
}
