/*
 * Shows a fixed array of drawable resource ids as image rows, one row per entry. Every inflated
 * row gets the adapter itself as its click listener, and onBindViewHolder stores the bound
 * position in the row's tag. onClick then reads that tag back and reports it together with the
 * clicked view.
 */
package com.telvivo.photolib.collage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;

public class ImageResAdapter extends RecyclerView.Adapter<ImageResAdapter.ResourceViewHolder> implements
    View.OnClickListener {
  /**
   * The item count equals its length, and each entry is passed to setImageResource.
   */
  private int[] imageResIds;
  private OnItemClickListener listener;
  /**
   * Returned for every position, so all rows share one view type; the one-argument constructor
   * uses 0.
   */
  private int viewType;

  public ImageResAdapter(int[] imageResIds) {
    this(imageResIds, 0);
  }

  @Override public void onBindViewHolder(ResourceViewHolder holder, int position) {
    holder.imageView.setImageResource(imageResIds[position]);
    // The row is re-tagged on every bind, so a recycled row reports its current position.
    holder.itemView.setTag(position);
  }

  @Override public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(LayoutIds.f1, parent, false);
    itemView.setOnClickListener(this);
    return new ResourceViewHolder(itemView);
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public ImageResAdapter setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
    return this;
  }

  @Override public int getItemCount() {
    return imageResIds.length;
  }

  @Override public int getItemViewType(int position) {
    return viewType;
  }

  @Override public void onClick(View v) {
    // Clicks that arrive before a listener is set are dropped.
    if (listener != null) {
      listener.onItemClick(v, (int) v.getTag());
    }
  }

  protected static class ResourceViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ResourceViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(ViewIds.P5);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public ImageResAdapter(int[] imageResIds, int viewType) {
    this.imageResIds = imageResIds;
    this.viewType = viewType;
  }
}
