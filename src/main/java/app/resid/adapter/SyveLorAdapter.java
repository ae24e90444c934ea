/*
 * Binds story items and opens the frame editor when one is tapped. Each bind does three things. It
 * sizes the image from half the screen width, less a margin, divided by the item's ratio. It loads
 * the image with Glide. It shows a pro or free badge unless the is_pay_success or is_sub_success
 * preference is true. A tap starts SyveLorActivity with the item's index and enabled flag, behind
 * one shared 1.5 second debounce, and plays an enter transition only if setActivity was called.
 */
package app.resid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.DrawableRes;
import app.resid.LayoutRes;
import app.resid.MiscIds;
import app.resid.ViewIds;
import app.model.ParamHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

import java.util.ArrayList;

public class SyveLorAdapter extends RecyclerView.Adapter<SyveLorAdapter.StoryViewHolder> {
    /**
     * Shared by all items, so one debounce window covers every row. It starts at 0, so the first
     * tap always passes.
     */
    private long lastClickTime;

    private final Context context;

    /**
     * Kept by reference, not copied; the caller's list is what binding and getItemCount read.
     */
    private ArrayList<ParamHolder> stories;

    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

    private Activity activity;

    public SyveLorAdapter(Context context, ArrayList<ParamHolder> stories) {
        this.context = context;
        this.stories = stories;

        // Skips Glide's memory cache, caches all variants on disk, center-crops, and downsamples
        // to a 430 by 430 target; the placeholder shows until the image arrives.
        requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop()
                .placeholder(DrawableRes.defaultStoryImage)
                .override(430, 430);
    }

    /**
     * Example: a launch at t=10000 sets lastClickTime. Taps at 10900 and 11500 are dropped, since
     * 900 and 1500 are not above 1500, and 11600 launches. Dropped taps leave lastClickTime
     * unchanged, so they do not extend the window.
     */
    private void onItemClick(int position, View view) {
        // ignore taps that follow the previous one within 1.5 seconds
        if (System.currentTimeMillis() - lastClickTime > 1500) {
            Intent intent = new Intent(context, SyveLorActivity.class);
            // Sends the story's own index, not the adapter position. isPro carries isEnabled,
            // which the badge logic also treats as the pro marker.
            intent.putExtra("position", stories.get(position).getIndex());
            intent.putExtra("isPro", stories.get(position).isEnabled());
            context.startActivity(intent);
            // With no activity set, the launch uses the default transition; the 0 means no exit
            // animation.
            if (activity != null) activity.overridePendingTransition(MiscIds.firstId,0);
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, final int position) {
        try {
            // Height = (screen width - 64 dp) / 2 / ratio. For example, 912 px left after the
            // margin gives a 456 px column, and a ratio of 0.75 gives a height of 608 px.
            int itemHeight = (int) ((ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(64.0F)) / 2 / stories.get(position).getRatio());
            // Requires the image's parent to be a FrameLayout; otherwise the cast throws and the
            // catch ends the bind at this step.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.image.setLayoutParams(layoutParams);
            // Loads the story's label as the image source, with a thumbnail at 10% size shown
            // first.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(stories.get(position).getLabel())
                    .thumbnail(0.1f)
                    .into(holder.image);

            // Both flags are read from default shared preferences on every bind, so a flag set
            // elsewhere takes effect at the next rebind.
            boolean isPro = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success", false)
                    || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success", false);
            if (!isPro) {
                holder.proBadge.setVisibility(View.VISIBLE);
                if (stories.get(position).isEnabled()) {
                    holder.proBadge.setImageResource(DrawableRes.proBadgeIcon);
                } else {
                    holder.proBadge.setImageResource(DrawableRes.freeBadgeIcon);
                }
            } else {
                holder.proBadge.setVisibility(View.GONE);
            }


            // Set last, so a failure at any earlier step also skips this listener. It captures the
            // bound position, and onItemClick looks the story up again by that position.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        } catch (Exception e) {
            // a failed bind leaves the item as it is
        }

    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the layout params are right, but does not attach, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(LayoutRes.syveLorItem, parent, false);
        return new StoryViewHolder(view);
    }

    /**
     * Optional; used only for overridePendingTransition after a launch.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Looks up both views once per inflated item; every later bind reuses these references.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private ImageView proBadge;

        public StoryViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(ViewIds.storyImageId);
            proBadge = itemView.findViewById(ViewIds.proBadgeId);
        }
    }
}
