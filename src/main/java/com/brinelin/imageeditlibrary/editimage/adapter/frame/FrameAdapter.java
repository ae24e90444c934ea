/*
 * Base RecyclerView adapter for frame thumbnails. Subclasses supply the count, drawable ids and
 * file paths through getImageCount, getFrameResId and getFramePath. Binding asks getFrameResId
 * first and loads that drawable with Glide; a result of -1 switches to a path built from the
 * position as a 1-based, two-digit index. All loads share one set of request options. A click
 * stores the position in selectedPosition, rebinds every row so that only that row shows its
 * selection border, and passes the position to the fragment's setOptimizationMode.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;

public abstract class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ShapeViewHolder> {
    private ShapeFrameFragment fragment;
    /**
     * Configured once in the constructor: cache everything on disk, no fade, no transformation,
     * and decode to a 200x200 target size.
     */
    private RequestOptions requestOptions = new RequestOptions();

    public FrameAdapter(ShapeFrameFragment fragment) {
        this.fragment = fragment;
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().override(200, 200);
    }

    /**
     * Starts at 0, so the first thumbnail shows its border before any click.
     */
    public int selectedPosition = 0;

    @Override
    public void onBindViewHolder(final ShapeViewHolder holder, final int position) {

        int id = getFrameResId(position);
        if (id != -1) {
            try {
                // thumbnail(0.2f) first shows a copy at 20% of the requested size while the full
                // load runs. Exceptions from Glide, such as the one for a destroyed activity, are
                // dropped and the view keeps its previous image.
                com.bumptech.glide.Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(id).thumbnail(0.2f).into(holder.thumbnail);
            } catch (Exception e) {

            }
        } else {
            // no bundled drawable: load the file named by the two-digit index
            String index = (position + 1) < 10 ? "0" + (position + 1) : (position + 1) + "";
            // The index is position + 1, padded to two digits: position 0 gives "01", 9 gives "10"
            // and 25 gives "26", while position 99 or above would give three digits.
            final String path = getFramePath(fragment.getContext().getApplicationContext(), index);
            try {
                com.bumptech.glide.Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(holder.thumbnail);
            } catch (Exception e) {

            }
        }



        // A new listener is created on each bind and captures the position it was bound with; that
        // bind-time position is what gets reported.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Refreshes every row so the previously selected row hides its border.
                notifyDataSetChanged();
                // After release() the fragment is null, so a click only updates the selection.
                if (fragment != null) {
                    fragment.setOptimizationMode(position);
                }
            }
        });

        if (selectedPosition == position) {
            holder.selectionBorder.setVisibility(View.VISIBLE);
        } else {
            holder.selectionBorder.setVisibility(View.GONE);

        }
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.frame_list_item, parent, false);
        ShapeViewHolder holder = new ShapeViewHolder(v);
        return holder;
    }

    /**
     * Drops the fragment reference so the adapter no longer holds it.
     */
    public void release() {
        fragment = null;
    }

    /**
     * Becomes the item count, so it must not exceed the number of positions getFrameResId can
     * answer.
     */
    protected abstract int getImageCount();

    protected abstract String getFramePath(Context context, String index);

    /**
     * Returning -1 makes binding load from getFramePath instead.
     */
    protected abstract int getFrameResId(int position);

    @Override
    public int getItemCount() {
        return getImageCount();
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectionBorder;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.frame_item_image);
            selectionBorder = itemView.findViewById(ViewIds.frame_item_selected);
        }
    }
}
