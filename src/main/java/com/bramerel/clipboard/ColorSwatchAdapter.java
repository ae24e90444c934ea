/*
 * Drives a RecyclerView of colour swatches in which positions 0 to 3 show fixed drawables and each
 * later position shows a solid colour parsed from colors. Tapping a swatch records its index in
 * selectedPosition, rebinds all rows so only that row carries the mark, and hands the index and
 * its colors entry to the listener. release() nulls the array, so getItemCount then returns zero
 * and the list is empty.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

public class ColorSwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Index of the marked swatch. -1 means no mark and is the initial value.
    */
   public int selectedPosition = -1;

   /**
    * RGB hex strings without '#', which is prepended before parsing. The four leading placeholders
    * line up with the drawable slots, so the first parsed colour sits at index 4.
    */
   public String[] colors = new String[] {
         "",
         "",
         "",
         "",// first four use drawable resources

         "ffffff", "000000", "7f7f7f", "cccccc",
         "a91718", "fceff9", "ffe1f1", "ff58a3",
         "ff9899", "ff6766", "c12534", "fe653c",
         "fe9900", "fdcd0b", "fdd45f", "fedfa6",
         "fceec9", "ffff01", "fbffc2", "c2d1b4",
         "aaff03", "c6c569", "9bab52", "24c752",
         "55cfb6", "689902", "688d6c", "9bc4ca",
         "b4d1d7", "84d6fe", "cde9ff", "e4f0ff",
         "dcd7eb", "b6bbd8", "adaad9", "85a0cb",
         "7f97d7", "414dce", "8e71ff", "c969f7",
         "8b2d9d", "3f0068", "473f34", "56361f",
         "69311a", "3b1e32", "461519", "223931",
         "18231d", "172a30"
   };
   private BackgroundSelectListener listener;
   private Context context;

   public ColorSwatchAdapter(Context context, BackgroundSelectListener listener) {
      this.context = context;
      this.listener = listener;
   }

   /**
    * Clear selection highlight
    */
   public void clearSelection() {
      // Identical to resetSelection: removes the mark and rebinds every row.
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
      // Drops the selection before the references. A null colors array makes the count 0, and a
      // null listener stops a late tap before it reads colors.
      clearSelection();
      context = null;
      listener = null;
      colors = null;
   }

   @Override
   public int getItemCount() {
      return colors == null ? 0 : colors.length;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      ColorSwatchViewHolder thumbnailHolder = (ColorSwatchViewHolder) holder;

      // For instance, position 5 builds "#000000" and paints black, while position 0 uses the
      // first slot drawable.
      if (position == 0) {
         thumbnailHolder.thumbnail.setBackgroundResource(DrawableIds.swatchSlot0);
      } else if (position == 1) {
         thumbnailHolder.thumbnail.setBackgroundResource(DrawableIds.swatchSlot1);
      } else if (position == 2) {
         thumbnailHolder.thumbnail.setBackgroundResource(DrawableIds.swatchSlot2);
      } else if (position == 3) {
         thumbnailHolder.thumbnail.setBackgroundResource(DrawableIds.swatchSlot3);
      } else {
         int color = Color.parseColor("#" + colors[position]);
         thumbnailHolder.thumbnail.setBackgroundColor(color);
      }
      // Each of the first four carries the word of what it does; colours carry none.
      thumbnailHolder.label.setText(position < 4 ? thumbnailHolder.label.getResources().getStringArray(StringRes.swatchSlotWords)[position] : "");

      // The final position is the index at bind time. After the selection changes, the rebind of
      // all rows moves the mark.
      thumbnailHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            selectedPosition = position;
            notifyDataSetChanged();
            if (listener != null) {
               listener.onOptionSelected(position, colors[position]);
            }
         }
      });


      // The selected row shows its mark with the badge hidden. Unselected rows show the badge only
      // at position 5, the "000000" entry.
      if (selectedPosition == position) {
         // is setected position
         thumbnailHolder.selectedMark.setVisibility(View.VISIBLE);
         thumbnailHolder.premiumBadge.setVisibility(View.GONE);
      } else {
         thumbnailHolder.selectedMark.setVisibility(View.GONE);
         // not selected, show premium based on position
         if (position == 5) {
            thumbnailHolder.premiumBadge.setVisibility(View.VISIBLE);
         } else {
            thumbnailHolder.premiumBadge.setVisibility(View.GONE);
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the row itself.
      View view = LayoutInflater.from(parent.getContext())
            .inflate(EditResourceIds.colorItemLayout, parent, false);
      return new ColorSwatchViewHolder(view);
   }


   /**
    * Keeps the four child views looked up once per inflated row for reuse on later binds.
    */
   public class ColorSwatchViewHolder extends RecyclerView.ViewHolder {

      public ImageView thumbnail;
      public TextView label;
      public View selectedMark;
      public View premiumBadge;

      public ColorSwatchViewHolder(View itemView) {
         super(itemView);
         this.thumbnail = itemView.findViewById(ViewIds.colorThumbnailId);
         this.label = itemView.findViewById(ViewIds.colorLabelId);
         this.selectedMark = itemView.findViewById(ViewIds.colorSelectedMarkId);
         this.premiumBadge = itemView.findViewById(ViewIds.colorPremiumBadgeId);
      }
   }
}
