/*
 * Abstract RecyclerView adapter that shows one image per file of a set chosen by the subclass. The
 * constructor caches listFileNames once, fixing the item count until release(), while getFilePath
 * is called on every bind and every tap. Each bind loads the file with Glide at 200 by 200,
 * decides the premium badge from a channel check and two preference flags, and marks the row equal
 * to selectedPosition. A tap stores the position, rebinds all rows and sends the position and path
 * to onImageSelected.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public abstract class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Starts at 0, so the first row is marked before any tap. -1 means no mark.
    */
   public int selectedPosition = 0;
   private BackgroundSelectListener listener;
   
   // Application context only
   private Context appContext;

   /**
    * Built once in the constructor and applied as the default options of each load.
    */
   private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

   // Cached file names
   private String[] fileNames;

   /**
    * listFileNames is called from this constructor, so a subclass override runs before that
    * subclass's own fields are set and must not depend on them.
    */
   public ThumbnailAdapter(Context context, BackgroundSelectListener listener) {
      // Store only the application context
      this.appContext = context.getApplicationContext();
      this.listener = listener;
      
      // Cache file names once during initialization
      this.fileNames = listFileNames(context);
      
      // Caches every variant on disk, skips fade and transformation, and decodes at 200 by 200
      // pixels.
      requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().dontTransform().override(200, 200);
   }

   /**
    * Clear selection highlight
    */
   public void clearSelection() {
      selectedPosition = -1;
      notifyDataSetChanged();
   }

   /**
    * Clear selection
    */
   public void resetSelection() {
      selectedPosition = -1;
      notifyDataSetChanged();
   }

   /**
    * Release all resources
    */
   public void release() {
      // Rebinds first, then nulls the names, so the count drops to 0 and any later bind returns
      // early.
      clearSelection();
      appContext = null;
      listener = null;
      fileNames = null;
   }

   /**
    * List file names that belong to this thumbnail set
    */
   protected abstract String[] listFileNames(Context context);

   /**
    * Build an absolute path for given index. May return placeholder when out of range.
    */
   public abstract String getFilePath(Context context, int position);

   @Override
   public int getItemCount() {
      return fileNames != null ? fileNames.length : 0;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;

      // Guard against bad cases (e.g., missing assets/dirs)
      if (fileNames == null || position >= fileNames.length) {
         // Reached after release() or when the position lies beyond the cached names.
         return;
      }

      // The same path drives both the badge check and the image load.
      String filePath = getFilePath(appContext, position);

      // Check premium status
      if (ChannelChecker.isChannelAllowed(appContext.getPackageName())) {
         // Either flag hides the badge. With neither set, the badge shows only when the path
         // contains "bg_type_four_new".
         boolean is_remove_ad = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_remove_ad", false);
         boolean is_prime_month = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_prime_month", false);
         if (is_remove_ad || is_prime_month) {
            thumbnailHolder.premiumBadge.setVisibility(View.GONE);
         } else {
            // Only show premium badge for bg_type_four_new
            if (filePath.contains("bg_type_four_new")) {
               thumbnailHolder.premiumBadge.setVisibility(View.VISIBLE);
            } else {
               thumbnailHolder.premiumBadge.setVisibility(View.GONE);
            }
         }
      } else {
         thumbnailHolder.premiumBadge.setVisibility(View.GONE);
      }

      // thumbnail(0.1f) first shows a version at a tenth of the size. An exception thrown while
      // starting the load is ignored, so the click and mark setup below still run.
      try {
         com.bumptech.glide.Glide.with(appContext)
               .setDefaultRequestOptions(requestOptions)
               .load(filePath)
               .thumbnail(0.1f)
               .into(thumbnailHolder.thumbnail);
      } catch (Exception e) {
      }

      thumbnailHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The full rebind moves the mark. The path sent to the listener is resolved again at
            // tap time.
            selectedPosition = position;
            notifyDataSetChanged();
            if (listener != null) {
               listener.onImageSelected(position, getFilePath(appContext, position));
            }
         }
      });

      if (selectedPosition == position) {
         thumbnailHolder.selectedMark.setVisibility(View.VISIBLE);
      } else {
         thumbnailHolder.selectedMark.setVisibility(View.GONE);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
            .inflate(EditResourceIds.thumbnailItemLayout, parent, false);
      return new ThumbnailViewHolder(view);
   }

   public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

      public ImageView thumbnail;
      public View selectedMark;
      public ImageView premiumBadge;

      public ThumbnailViewHolder(View itemView) {
         super(itemView);
         this.thumbnail = itemView.findViewById(ViewIds.thumbnailId);
         this.selectedMark = itemView.findViewById(ViewIds.selectedMarkId);
         this.premiumBadge = itemView.findViewById(ViewIds.premiumBadgeId);
      }
   }

}
