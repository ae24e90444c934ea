/*
 * Shows the drawables in bubbleResIds as a selectable list, loads each through Glide with shared
 * request options and borders the chosen row. For E and J package variants, rows 36 to 55 are
 * locked unless the is_remove_ad or the is_prime_month preference is true. A locked row shows a
 * lock icon, and tapping it sends a show_prime_view broadcast to the same package instead of
 * selecting it. Any other tap passes the position and its drawable ID to the listener, stores the
 * position and redraws every row. Row 0 is a "none" entry with a fixed icon.
 */
package com.example.fontlibs;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleViewHolder> {

    // 定义气泡资源ID, 第一个是特殊处理的占位
    public int[] bubbleResIds = {0,
            DrawableIds.bubble_1, DrawableIds.bubble_2, DrawableIds.bubble_3, DrawableIds.bubble_4, DrawableIds.bubble_5, DrawableIds.bubble_6,
            DrawableIds.bubble_7, DrawableIds.bubble_8, DrawableIds.bubble_9, DrawableIds.bubble_10, DrawableIds.bubble_11, DrawableIds.bubble_12,
            DrawableIds.bubble_13, DrawableIds.bubble_14, DrawableIds.bubble_15, DrawableIds.bubble_16, DrawableIds.bubble_17, DrawableIds.bubble_18,
            DrawableIds.bubble_19, DrawableIds.bubble_20, DrawableIds.bubble_21, DrawableIds.bubble_22, DrawableIds.bubble_23, DrawableIds.bubble_24,
            DrawableIds.bubble_25, DrawableIds.bubble_26, DrawableIds.bubble_27, DrawableIds.bubble_28, DrawableIds.bubble_29, DrawableIds.bubble_30,
            DrawableIds.bubble_31, DrawableIds.bubble_32, DrawableIds.bubble_33, DrawableIds.bubble_34, DrawableIds.bubble_35, DrawableIds.bubble_36,
            DrawableIds.bubble_37, DrawableIds.bubble_38, DrawableIds.bubble_39, DrawableIds.bubble_40, DrawableIds.bubble_41, DrawableIds.bubble_42,
            DrawableIds.bubble_43, DrawableIds.bubble_44, DrawableIds.bubble_45, DrawableIds.bubble_46, DrawableIds.bubble_47, DrawableIds.bubble_48,
            DrawableIds.bubble_49, DrawableIds.bubble_50, DrawableIds.bubble_51, DrawableIds.bubble_52, DrawableIds.bubble_53, DrawableIds.bubble_54,
            DrawableIds.bubble_55, DrawableIds.bubble_56, DrawableIds.bubble_57, DrawableIds.bubble_58, DrawableIds.bubble_59, DrawableIds.bubble_60,
            DrawableIds.bubble_61, DrawableIds.bubble_62, DrawableIds.bubble_63, DrawableIds.bubble_64, DrawableIds.bubble_65, DrawableIds.bubble_66,
            DrawableIds.bubble_67, DrawableIds.bubble_68, DrawableIds.bubble_69, DrawableIds.bubble_70, DrawableIds.bubble_71, DrawableIds.bubble_72,
            DrawableIds.bubble_73, DrawableIds.bubble_74, DrawableIds.bubble_75, DrawableIds.bubble_76, DrawableIds.bubble_77, DrawableIds.bubble_78,
            DrawableIds.bubble_79, DrawableIds.bubble_80, DrawableIds.bubble_81, DrawableIds.bubble_82, DrawableIds.bubble_83, DrawableIds.bubble_84,
            DrawableIds.bubble_85, DrawableIds.bubble_86, DrawableIds.bubble_87, DrawableIds.bubble_88, DrawableIds.bubble_89, DrawableIds.bubble_90,
            DrawableIds.bubble_91, DrawableIds.bubble_92, DrawableIds.bubble_93, DrawableIds.bubble_94, DrawableIds.bubble_95, DrawableIds.bubble_96,
            DrawableIds.bubble_97, DrawableIds.bubble_98, DrawableIds.bubble_99, DrawableIds.bubble_100, DrawableIds.bubble_101, DrawableIds.bubble_102
    };

    public static final int[] dimensions = new int[]{
            112, 112, 260, 170, 66, 77, 306, 200, 85, 95, 210, 150, 20, 64, 390, 150, 57, 93, 280, 140, 75, 28, 320, 220,
            24, 28, 410, 200, 50, 50, 340, 160, 56, 60, 300, 120, 35, 45, 320, 120, 92, 78, 250, 130, 55, 75, 271, 181,
            26, 70, 270, 180, 26, 70, 270, 180, 60, 60, 300, 230, 42, 46, 356, 116, 52, 34, 356, 116, 35, 46, 310, 95,
            41, 36, 360, 154, 50, 52, 315, 175, 55, 48, 310, 140, 70, 54, 284, 140, 59, 65, 330, 130, 64, 65, 300, 170,
            16, 70, 350, 170, 57, 48, 300, 160, 50, 55, 320, 160, 65, 72, 300, 100, 46, 95, 350, 110, 42, 50, 350, 110,
            42, 53, 350, 90, 94, 46, 300, 84, 45, 45, 350, 110, 35, 46, 360, 110, 22, 20, 310, 80, 90, 46, 350, 60, 82,
            68, 290, 120, 88, 40, 280, 120, 30, 20, 370, 120, 66, 125, 314, 190, 54, 47, 320, 188, 74, 72, 290, 170, 70,
            93, 320, 190, 20, 32, 390, 160, 20, 70, 390, 130, 34, 42, 390, 105, 20, 40, 390, 110, 40, 20, 390, 120, 38,
            8, 360, 100, 40, 12, 360, 80, 52, 30, 390, 110, 18, 35, 390, 140, 50, 66, 330, 160, 25, 75, 370, 80, 28, 80,
            390, 80, 107, 40, 280, 66, 40, 28, 390, 66, 47, 34, 360, 70, 48, 44, 380, 70, 84, 25, 390, 200, 30, 60, 340,
            230, 62, 46, 390, 210, 122, 73, 330, 204, 60, 20, 426, 216, 106, 104, 236, 260, 60, 30, 400, 264, 95, 40,
            350, 284, 24, 22, 410, 200, 35, 60, 360, 224, 88, 22, 390, 264, 88, 36, 380, 250, 31, 111, 240, 250, 95, 40,
            380, 150, 88, 24, 390, 264, 188, 21, 386, 158, 200, 20, 370, 158, 226, 29, 300, 146, 241, 32, 338, 136, 115,
            30, 290, 200, 150, 102, 312, 84, 187, 28, 284, 208, 155, 64, 312, 154, 28, 171, 396, 278, 63, 80, 226, 178,
            45, 82, 270, 208, 48, 72, 350, 234, 117, 10, 390, 166, 90, 28, 360, 100, 27, 113, 330, 134, 82, 12, 378, 118,
            30, 16, 504, 124, 120, 69, 405, 50, 74, 45, 438, 50, 78, 45, 428, 130, 50, 112, 440, 92, 29, 155, 388, 270,
            96, 72, 454, 202, 30, 68, 308, 150, 30, 40, 306, 208, 60, 68, 250, 175, 80, 30, 284, 200, 370, 33, 388, 136
    };

    /**
     * Adapter position of the bordered row; it starts at 0, the "none" entry, and is not
     * range-checked.
     */
    private int selectedPosition = 0;
    /**
     * While this is null every tap is ignored, including taps on locked rows, which then send no
     * broadcast either.
     */
    private OnBubbleItemClickListener bubbleClickListener;
    /**
     * Built once in the constructor and reused as the default options for every Glide load made by
     * this adapter.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions;

    private Context context;

    public interface OnBubbleItemClickListener {
        void onBubbleSelected(int position, int bubbleResId);
    }

    public BubbleAdapter(Context context) {
        this.context = context;
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        // The chained result is dropped, so this relies on Glide's RequestOptions setters changing
        // the object they are called on. The options cache all data on disk and skip the fade
        // animation and any transformation.
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().dontTransform();
    }

    @Override
    public BubbleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same item layout and inflation as the other image adapters; the holder sizes the cells.
        View view = LayoutInflater.from(context).inflate(EditResourceIds.layout_image_item, parent, false);
        return new BubbleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BubbleViewHolder holder, int position) {
        // 特殊处理第一个气泡
        if (position == 0) {
            // The placeholder row sets item_none directly and makes no Glide request.
            holder.bubbleImage.setImageResource(DrawableIds.item_none);
        } else {
            // thumbnail(0.1f) first shows a tenth-size version while the full image loads. into()
            // on a recycled ImageView replaces the request left from the row it showed before.
            com.bumptech.glide.Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(bubbleResIds[position])
                    .thumbnail(0.1f)
                    .into(holder.bubbleImage);
        }

      //variant - E
        if (ChannelChecker.isVariantE(context.getPackageName()) || ChannelChecker.isVariantJ(context.getPackageName())) {
            // Locking applies only when neither the is_remove_ad nor the is_prime_month flag is
            // true in the default SharedPreferences. Both default to false, so rows start locked
            // when the flags were never written.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                // The range is inclusive, 20 rows in all. Because position equals the drawable
                // number, these are bubble_36 to bubble_55.
                if (position >= 36 && position <= 55) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }else {
                    // Every branch sets the lock visibility explicitly, so a recycled holder never
                    // keeps the lock of an earlier row.
                    holder.lockIcon.setVisibility(View.GONE);
                }
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
        }else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // 设置点击事件
        holder.bubbleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole tap, lock check included, is skipped while no listener is set.
                if (bubbleClickListener != null) {
                    
                    //variant - E
                    if (ChannelChecker.isVariantE(context.getPackageName()) || ChannelChecker.isVariantJ(context.getPackageName())) {
                        // The lock condition is read again from preferences at tap time rather
                        // than taken from bind. A flag that changed since the last redraw
                        // therefore decides this tap even though the lock icon may still show the
                        // old state.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                            if (position >= 36 && position <= 55) {
                                // A locked row does not select: the show_prime_view broadcast is
                                // limited to this package by setPackage, and selectedPosition and
                                // the listener are left untouched.
                                Intent intent = new Intent("show_prime_view");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            } else {
                                // All three unlocked paths run the same sequence: report the
                                // position and its resource ID, store the position, then rebind
                                // all rows so the border moves.
                                bubbleClickListener.onBubbleSelected(position, bubbleResIds[position]);
                                selectedPosition = position;
                                notifyDataSetChanged();
                            }
                        } else {
                            bubbleClickListener.onBubbleSelected(position, bubbleResIds[position]);
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }

                    } else {
                        bubbleClickListener.onBubbleSelected(position, bubbleResIds[position]);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                }
            }
        });

        // 设置选中状态
        if (selectedPosition == position) {
            // The bordered drawable depends on DesCipher.isAuthorized for the package name;
            // resource 0 clears the border on other rows.
            if (DesCipher.isAuthorized(context.getPackageName())){
                holder.selectionBorder.setBackgroundResource(DrawableIds.item_selected_authorized);
            }else {
                holder.selectionBorder.setBackgroundResource(DrawableIds.item_selected);
            }
        } else {
            holder.selectionBorder.setBackgroundResource(0); // 透明边框
        }
    }

    /**
     * Neither checks the lock range nor calls the listener; the caller decides which position is
     * shown as chosen.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 103 rows: the placeholder plus bubble_1 to bubble_102.
        return bubbleResIds.length;
    }

    public void setOnBubbleItemClickListener(OnBubbleItemClickListener listener) {
        this.bubbleClickListener = listener;
    }

    static class BubbleViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView bubbleImage;
        View selectionBorder;
        FrameLayout adFrame;
        ImageView lockIcon;

        /**
         * Each cast needs the view to sit directly in a FrameLayout, or it throws
         * ClassCastException.
         */
        public BubbleViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.item_container);
            bubbleImage = itemView.findViewById(ViewIds.item_image);
            selectionBorder = itemView.findViewById(ViewIds.item_border);
            adFrame = itemView.findViewById(ViewIds.item_frame);
            lockIcon = itemView.findViewById(ViewIds.item_lock);

            // 设置容器宽高
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            // Width is the screen width less 50dp, split four ways; if dp2px(50) returns 150 on a
            // 1080px-wide screen, that is 232px. Height is a fixed 50dp.
            containerParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(50.0F)) / 4;
            containerParams.height = DensityUtil.dp2px(50.0F);
            container.setLayoutParams(containerParams);

            // 设置选中边框宽高
            FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) selectionBorder.getLayoutParams();
            borderParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(50.0F)) / 4;
            borderParams.height = DensityUtil.dp2px(50.0F);
            selectionBorder.setLayoutParams(borderParams);

            // 设置adFrame宽高
            FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adFrame.getLayoutParams();
            // adFrame gets the same quarter-width cell size as the container and the border, so
            // all three layers overlap exactly.
            adParams.width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(50.0F)) / 4;
            adParams.height = DensityUtil.dp2px(50.0F);
            adFrame.setLayoutParams(adParams);
        }
    }
}
