/*
 * Turns a list of effect entries into list rows that show a name, a thumbnail, a lock icon and a
 * selection mark. Selection lives in a parallel list of flags, one per item, and the constructor
 * starts with the first entry chosen. Tapping a thumbnail clears every flag, marks the tapped row,
 * rebinds all rows, and then reports the position and the item's name to the registered listener.
 * Each bind works out lock visibility again from the package's channel, two stored preference
 * flags and freeMode, so setFreeMode rebinds every row to apply a change.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.EditResourceIds;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder>
{
    /**
     * Used as passed in. The selected list is sized from it once, so the two lists must stay the
     * same length for bind and click to index both.
     */
    private List<EffectItem> items;

    public Boolean enabled = true;
    private OnItemClickListener listener;

    /**
     * One flag per item. At most one is true after a tap, because the click handler clears them
     * all first.
     */
    private List<Boolean> selected;
    /**
     * Picks which positions carry the lock icon. It is changed only through setFreeMode, which
     * also triggers a rebind.
     */
    private boolean freeMode;
    private Context context;


    public EffectAdapter(Context context,List<EffectItem> items)
    {
        this.context = context;
        this.items = items;
        this.selected = new ArrayList<>();
        for(int i=0;i<this.items.size();i++)
        {
            selected.add(false);
        }
        // Needs at least one item: on an empty list, set(0) throws IndexOutOfBoundsException.
        selected.set(0,true);


    }


    public interface OnItemClickListener
    {
        /**
         * pos is the row's layout position at tap time, and adjustMode is that item's name.
         */
        void onItemClick(View v, int pos,String adjustMode);
    }


    @Override
    public void onBindViewHolder(final EffectViewHolder holder, int position)
    {
        try
        {
            holder.nameText.setText(items.get(position).getName());
            // A resource id of -1 means the thumbnail comes from the stored image file
            if(items.get(position).getResourceId() == -1)
            {
                // Each -1 item decodes the same shared file path again on every bind.
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(EffectActivity.storeThumbPath));

            }
            else
            {
                holder.thumbnail.setImageResource(items.get(position).getResourceId());

            }


            // The lock icon marks premium effects while ads have not been removed
            if(ChannelChecker.isStrictLockChannel(context.getPackageName()))
            {
                // On strict-lock channels with neither preference set, free mode locks position 1
                // and positions 11 and up, while normal mode locks 10 and up. For example,
                // position 10 is unlocked in free mode (not above 10 and not 1) but locked in
                // normal mode (above 9).
                if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false))
                {
                    if(freeMode)
                    {
                        if(position>10 || position==1)
                        {
                            holder.lockIcon.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            holder.lockIcon.setVisibility(View.GONE);

                        }

                    }
                    else
                    {
                        if(position>9)
                        {
                            holder.lockIcon.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            holder.lockIcon.setVisibility(View.GONE);

                        }

                    }


                }
                else
                {
                    holder.lockIcon.setVisibility(View.GONE);

                }
            }
            else
            {
                // Outside strict-lock channels, the only lock possible is position 1 in free mode,
                // and the two channel checks below can still clear it.
                if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false))
                {
                    if(freeMode)
                    {
                        if(position==1)
                        {
                            holder.lockIcon.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            holder.lockIcon.setVisibility(View.GONE);

                        }
                    }
                    else
                    {

                        holder.lockIcon.setVisibility(View.GONE);

                    }

                }
                else
                {
                    holder.lockIcon.setVisibility(View.GONE);

                }

                // Both checks run after the preference logic, so either channel hides the lock
                // whatever was decided above.
                if(ChannelChecker.isUnlockedChannel(context.getPackageName()))
                {
                    holder.lockIcon.setVisibility(View.GONE);
                }

                if(ChannelChecker.isAdFreeChannel(context.getPackageName()))
                {
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }


            // The handler is attached anew on each bind. With no listener set, a tap changes
            // nothing, not even the selection.
            holder.thumbnail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // Reads the position at tap time rather than the bound position, which may
                        // be out of date once rows have moved.
                        int pos = holder.getLayoutPosition();
                        for (int i = 0; i < selected.size(); i++) {
                            selected.set(i,false);
                        }
                        selected.set(pos,true);
                        // Rebinding everything clears the mark on the previously selected row
                        // before the listener is told.
                        EffectAdapter.this.notifyDataSetChanged();
                        listener.onItemClick(v, pos,items.get(pos).getName());

                    }
                }
            });


            holder.itemView.setTag(holder.border);
            // Row 0 never shows the border, only the check icon when selected. Every other row
            // shows both together.
            if(position == 0)
            {
                if (selected.get(position))
                {
                    holder.border.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.border.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.GONE);

                }
            }
            else
            {
                if (selected.get(position))
                {
                    holder.border.setVisibility(View.VISIBLE);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.border.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.GONE);

                }
            }

        }
        catch (Exception|OutOfMemoryError e)
        {
            // Any failure while binding, including running out of memory on decode, is logged, and
            // the row keeps whatever was set before the failure.
            Log.e("EffectAdapter", "Failed to bind effect row " + position, e);
        }


    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(EditResourceIds.effect_list_item, parent, false);
        return new EffectViewHolder(view);
    }

    /**
     * Marks index 1 instead of 0 and does not rebind, so rows already on screen keep their old
     * marks until the next bind. Needs at least two items.
     */
    public void resetSelection()
    {
        selected.clear();
        for(int i=0;i<items.size();i++)
            selected.add(false);
        selected.set(1,true);
    }

    public void setFreeMode(boolean isFree)
    {
        freeMode = isFree;
        EffectAdapter.this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setOnRecyclerItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }
}
