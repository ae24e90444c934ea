/*
 * Binds a grid of template previews to a RecyclerView. For each position it picks either a bundled
 * drawable or a Glide load of the URL list, then shows free/pro and video badges from the parallel
 * proFlags and videoFlags lists. The localMode flag is read from the "RateSize" preferences at
 * construction and can be changed through setLocalMode; it decides how an item's image is loaded
 * and how many items getItemCount reports. A tap plays a short press animation on the card and,
 * outside local mode, reports the position and its two flags to the listener once the animation
 * ends.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Random;

import poster.maker.art.design.R;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    /**
     * Indexed by adapter position alongside imageUrls; false shows the free badge, true the pro
     * badge.
     */
    List<Boolean> proFlags;
    /**
     * Indexed by the same position; true shows the video badge, false hides it.
     */
    List<Boolean> videoFlags;
    private Context context;
    private List<String> imageUrls;
    /**
     * Built once in the constructor and reused as Glide's default options for every load; its
     * placeholder is overwritten on each non-local bind.
     */
    private RequestOptions requestOptions;
    /**
     * Six bundled previews, shown for positions 0 to 5 in local mode; their count is also the item
     * count when the URL list is empty in local mode.
     */
    private int[] defaultPreviewImages = new int[]{
            R.drawable.facebook14,
            R.drawable.instagram17, R.drawable.twitter03, R.drawable.twitter06, R.drawable.facebook08, R.drawable.facebook07};
    /**
     * Nine placeholders, one picked per non-local bind by nextInt(9), which yields 0 to 8.
     */
    private int[] placeholderImages = new int[]{R.drawable.shape_placeholder_image_1,
            R.drawable.shape_placeholder_image_2, R.drawable.shape_placeholder_image_3, R.drawable.shape_placeholder_image_4,
            R.drawable.shape_placeholder_image_5, R.drawable.shape_placeholder_image_6, R.drawable.shape_placeholder_image_7,
            R.drawable.shape_placeholder_image_8, R.drawable.shape_placeholder_image_9};
    TemplateItemClickListener itemClickListener;
    /**
     * Time of the last accepted tap, shared by all items, so one tap anywhere blocks taps on every
     * card for 1500 ms.
     */
    long lastClickTime;
    boolean localMode;


    public TemplateAdapter(Context context, List<String> imageUrls, List<Boolean> proFlags, List<Boolean> videoFlags) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.proFlags = proFlags;
        this.videoFlags = videoFlags;
        requestOptions = new RequestOptions();
        // Skips the memory cache but caches every variant on disk, and requests a center-cropped
        // bitmap of 430 by 430 pixels.
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.shape_placeholder_image)
                .override(430, 430);

        SharedPreferences rateSpefs = context.getSharedPreferences("RateSize", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        localMode = rateSpefs.getBoolean("isLocal", true);
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_template_layout, parent, false);
        return new TemplateViewHolder(view);
    }

    /**
     * No notify call is made, so rows already on screen keep their binding until they are rebound.
     */
    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        try {
            // A recycled holder may still carry the load started for its previous position;
            // clearing it stops that bitmap from landing in the reused view.
            if (holder.pendingTarget != null) {
                Glide.with(context).clear(holder.pendingTarget);
                holder.pendingTarget = null;
            }
            // Used only for local-mode positions from 6 up; it sets the bitmap first and only then
            // sets the badges.
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    holder.templateImage.setImageBitmap(resource);

                    // Only proFlags is size-checked; videoFlags is read at the same index, so it
                    // must be at least as long.
                    if (position < proFlags.size()) {
                        if (!proFlags.get(position)) {
                            holder.proBadge.setVisibility(View.VISIBLE);
                            holder.proBadge.setImageResource(R.drawable.free);
                        } else {
                            holder.proBadge.setVisibility(View.VISIBLE);
                            holder.proBadge.setImageResource(R.drawable.pro_sign);
                        }

                        if (videoFlags.get(position)) {
                            holder.videoBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.videoBadge.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    // Indexes defaultPreviewImages, which has six entries, so only positions 0 to
                    // 5 may take this branch.
                    if (position < 6) {
                        holder.templateImage.setImageResource(defaultPreviewImages[position]);
                    } else {
                        // The cleared bitmap goes back to Glide's pool and must not stay shown.
                        holder.templateImage.setImageDrawable(placeholder);
                    }


                }
            };

            // In local mode the first six items use the bundled preview images
            if (localMode) {
                if (position < 6) {
                    holder.templateImage.setImageResource(defaultPreviewImages[position]);
                } else {
                    // The target is kept so the next bind of this holder can clear it; positions 0
                    // to 5 start no load and keep no target.
                    holder.pendingTarget = Glide.with(context).setDefaultRequestOptions(requestOptions).asBitmap().load(imageUrls.get(position)).into(target);
                }
            } else {
                // Example: a draw of 4 selects shape_placeholder_image_5 as the placeholder for
                // this load.
                Random rand = new Random();
                int randNumber = rand.nextInt(9);
                requestOptions.placeholder(placeholderImages[randNumber]);
                // Loads straight into the ImageView, so Glide cancels any earlier request on that
                // view and no target needs storing.
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(imageUrls.get(position)).into(holder.templateImage);
                // Either purchase flag being true hides the badge; both default to false when
                // never set.
                Boolean p1 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success", false);
                Boolean p2 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success", false);
                // Paying users see no free/pro badge
                if (p1 || p2) {
                    holder.proBadge.setVisibility(View.GONE);
                } else {

                    // With an empty proFlags list the badge is left as the recycled view had it.
                    if (proFlags.size() != 0) {
                        if (!proFlags.get(position)) {
                            holder.proBadge.setVisibility(View.VISIBLE);
                            holder.proBadge.setImageResource(R.drawable.free);
                        } else {
                            holder.proBadge.setVisibility(View.VISIBLE);
                            holder.proBadge.setImageResource(R.drawable.pro_sign);
                        }
                    }
                }

                // Read regardless of purchase state, so the video badge always follows videoFlags
                // in this mode.
                if (!videoFlags.get(position)) {
                    holder.videoBadge.setVisibility(View.GONE);
                } else {
                    holder.videoBadge.setVisibility(View.VISIBLE);
                }
            }

            holder.templateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with lastClickTime at 1000 ms, a tap at 2000 ms is ignored (1000 is
                    // not over 1500) and a tap at 2600 ms is accepted.
                    if ((System.currentTimeMillis() - lastClickTime) > 1500) {
                        ObjectAnimator an1 = ObjectAnimator.ofFloat(holder.cardRoot, "scaleX", new float[]{1.0F, 0.95F});
                        ObjectAnimator an2 = ObjectAnimator.ofFloat(holder.cardRoot, "scaleX", new float[]{0.95F, 1.0F});
                        ObjectAnimator an3 = ObjectAnimator.ofFloat(holder.cardRoot, "scaleY", new float[]{1.0F, 0.95F});
                        ObjectAnimator an4 = ObjectAnimator.ofFloat(holder.cardRoot, "scaleY", new float[]{0.95F, 1.0F});
                        an4.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Local mode plays the animation but reports nothing; the flags
                                // are read at callback time from the current lists.
                                if (!localMode) {
                                    itemClickListener.onItemClick(position, proFlags.get(position), videoFlags.get(position));
                                }
                            }
                        });
                        AnimatorSet as = new AnimatorSet();
                        // an1 and an3 shrink the card to 95% on both axes together, then an2 and
                        // an4 restore it; the 200 ms set duration applies to each animator, so the
                        // press lasts about 400 ms.
                        as.play(an1).with(an3).before(an2).before(an4);
                        as.setDuration(200);
                        as.start();
                        // Stamped when the animation starts, not when it ends, so the 1500 ms
                        // window counts from the tap.
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Example: in local mode with an empty URL list the count is 6, so positions 0 to 5 show
        // bundled previews and no URL is read.
        if (localMode) {
            return imageUrls.size() == 0 ? defaultPreviewImages.length : imageUrls.size();
        } else {
            return imageUrls.size();
        }
    }

    public void setOnItemClickListener(TemplateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Receives the tapped position together with its pro and video flags.
     */
    public interface TemplateItemClickListener {
        void onItemClick(int position, boolean isPro, boolean isVideo);
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView templateImage;
        private ImageView proBadge;
        FrameLayout cardRoot;
        private ImageView videoBadge;
        /**
         * Glide target of the last local-mode load on this holder, or null; it is cleared at the
         * start of each bind.
         */
        private CustomTarget<Bitmap> pendingTarget;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateImage = itemView.findViewById(R.id.template_image);
            proBadge = itemView.findViewById(R.id.iv_ispro);
            cardRoot = itemView.findViewById(R.id.home_root_card);
            videoBadge = itemView.findViewById(R.id.isVideo_image);
        }
    }


}
