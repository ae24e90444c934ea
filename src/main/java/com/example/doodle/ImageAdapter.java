/*
 * RecyclerView adapter for a grid of image thumbnails with lock icons, one-tap selection and a
 * checkmark. On bind, it sets the image, shows a lock icon based on the package-name variant and
 * two shared-preference flags, and sets the checkmark from the selection flags. On click, for
 * variants E and M a locked item sends a broadcast, and any other click marks that item as
 * selected, rebinds all rows and then calls the listener.
 */
package com.example.doodle;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private Context context;
    private List<Integer> imageIds;
    private List<Boolean> selectedFlags;
    private com.example.doodle.ImageAdapter.ImageItemClickListener listener;
/**
 * Set to 1 the first time item 0 is bound with no selection, so the default checkmark on item 0
 * only shows on that one bind.
 */
int firstItemShown=0;

    public ImageAdapter(Context context, List<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;

        // One flag per image, all false at first; clicks clear them all and set one.
        selectedFlags = new ArrayList<Boolean>();
        for (int i = 0; i < this.imageIds.size(); i++) {
            selectedFlags.add(false);
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        try {
            holder.thumbnail.setImageResource(imageIds.get(position));

            // In every branch, either "is_remove_ad" or "is_prime_month" being true removes all
            // lock icons.
            if(ChannelChecker.isVariantK(context.getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    // For variant K, positions 0 and 1 stay unlocked and every later one shows a
                    // lock.
                    if (position > 1) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                }
            }else  if (ChannelChecker.isVariantE(context.getPackageName())||ChannelChecker.isVariantM(context.getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    // For variants E and M, the last ten items show a lock: with 30 images,
                    // positions above 19, so 20 through 29.
                    if (position > imageIds.size() - 11) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                }
            }else {
                // Any other variant shows no lock icons.
                holder.lockIcon.setVisibility(View.GONE);
            }
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null!=listener){
                        // The click-time gate checks only variants E and M and uses the same
                        // last-ten rule as the icons, with the position captured at bind time.
                        if (ChannelChecker.isVariantE(context.getPackageName())||ChannelChecker.isVariantM(context.getPackageName())) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                                if (position > imageIds.size() - 11) {
                                    // The broadcast goes only to this app's own package, and the
                                    // click then ends without changing the selection.
                                    Intent intent = new Intent("show_prime_view");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    return;
                                }
                            }
                        }

                        // The current adapter position is read again here and used for the
                        // selection; NO_POSITION drops the click.
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        for (int i = 0; i < selectedFlags.size(); i++) {
                            selectedFlags.set(i, false);
                        }
                        selectedFlags.set(position, true);
                        // Rebinds every row so the checkmarks follow the new flags before the
                        // listener is called.
                        notifyDataSetChanged();
                        listener.onItemClick(view,position);
                    }
                }
            });

            if(holder.itemView!=null) {
                // Stores the checkmark view as the row's tag so code holding only the row view can
                // reach it.
                holder.itemView.setTag(holder.checkmark);
            }

            // Style
            if (selectedFlags.get(position)) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                // With nothing selected, item 0 gets the checkmark, but only on the first such
                // bind, because of firstItemShown.
                if (firstItemShown == 0 && position == 0) {
                    holder.checkmark.setVisibility(View.VISIBLE);
                    firstItemShown=1;
                } else {
                    holder.checkmark.setVisibility(View.GONE);
                }
            }

            // The variant chosen by package name picks the checkmark background; this runs on
            // every bind, whether the checkmark is shown or not.
            if (ChannelChecker.isVariantG(context.getPackageName())) {
                holder.checkmark.setBackgroundResource(DrawableIds.checkmark_bg_alt);
            } else {
                holder.checkmark.setBackgroundResource(DrawableIds.checkmark_bg);
            }
        }catch (Exception | OutOfMemoryError e){

        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(context).inflate(EditResourceIds.image_item, parent,
                false);
        ImageViewHolder vh = new ImageViewHolder(itemView);

        return vh;
    }

    @Override
    public int getItemCount() {
        return this.imageIds.size();
    }

    public void setOnRecyclerItemClickListener(com.example.doodle.ImageAdapter.ImageItemClickListener listener) {
        this.listener = listener;
    }

    public interface ImageItemClickListener {
        void onItemClick(View view, int position);
    }
}
