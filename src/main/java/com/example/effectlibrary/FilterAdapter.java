/*
 * Turns a list of filter entries into list rows with a name, a drawable thumbnail, a lock icon and
 * a selection border. No item starts selected, and lock visibility comes from the item's name,
 * tested against the channel the package name falls in and two stored preference flags. A tap
 * clears every selection flag, marks the tapped row, rebinds all rows and then reports the
 * position to the listener. The border shows only on the selected row while enabled is true.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.brinelin.imageeditlibrary.EditResourceIds;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<SimpleViewHolder>
{
    private List<EffectItem> items;
    int initialized = 0;

    /**
     * When false, no row shows the border, yet taps still update the selection flags.
     */
    public Boolean enabled = true;
    private OnItemClickListener listener;

    /**
     * All false at construction, so no border appears until the first tap.
     */
    private List<Boolean> selected;
    private Context context;


    public FilterAdapter(Context context,List<EffectItem> items)
    {
        this.context = context;
        this.items = items;
        this.selected = new ArrayList<>();
        for(int i=0;i<this.items.size();i++)
        {
            selected.add(false);
        }


    }


    public interface OnItemClickListener
    {
        /**
         * pos is the row's layout position read at tap time.
         */
        void onItemClick(View v, int pos);
    }


    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position)
    {
        holder.nameText.setText(items.get(position).getName());
        holder.thumbnail.setImageResource(items.get(position).getResourceId());

        // The lock icon marks premium filters while ads have not been removed
        if(ChannelChecker.isStrictLockChannel(context.getPackageName()))
        {
            if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false))
            {
                // Exact-match allow list: only these twelve names stay unlocked and every other
                // filter shows the lock. For example, "HL-1" is free but "HL-3" is locked.
                if (items.get(position).getName().equals("Magnifier") || items.get(position).getName().equals("Vignette")
                        || items.get(position).getName().equals("HL-1") || items.get(position).getName().equals("HL-2")
                        || items.get(position).getName().equals("SA-1") || items.get(position).getName().equals("SA-2")
                        || items.get(position).getName().equals("GL-1") || items.get(position).getName().equals("GL-2")
                        || items.get(position).getName().equals("DV-1") || items.get(position).getName().equals("DV-2")
                        || items.get(position).getName().equals("MA-1")|| items.get(position).getName().equals("MA-2")) {
                    holder.lockIcon.setVisibility(View.GONE);

                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);

                }
            }
            else
            {
                holder.lockIcon.setVisibility(View.GONE);

            }
        }
        else if(ChannelChecker.isWideLockChannel(context.getPackageName()) || ChannelChecker.isExtraLockChannel(context.getPackageName()))
        {
            if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false))
            {
                // Reverse rule: a name containing any of these six prefixes anywhere is locked.
                // For example, "SA-2" is locked while "HL-1" and "Vignette" are not.
                if (items.get(position).getName().contains("SA-") || items.get(position).getName().contains("BF-")
                        || items.get(position).getName().contains("GL-") || items.get(position).getName().contains("CA-")
                        || items.get(position).getName().contains("DV-") || items.get(position).getName().contains("MA-") ) {
                    holder.lockIcon.setVisibility(View.VISIBLE);

                } else {
                    holder.lockIcon.setVisibility(View.GONE);

                }
            }
            else
            {
                holder.lockIcon.setVisibility(View.GONE);

            }
        }
        else if(ChannelChecker.isPartialLockChannel(context.getPackageName()))
        {
            if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false))
            {
                // Like the wide rule but without "SA-" and "BF-", so those filters stay unlocked
                // on partial-lock channels.
                if (items.get(position).getName().contains("GL-") ||
                        items.get(position).getName().contains("CA-") || items.get(position).getName().contains("DV-") || items.get(position).getName().contains("MA-") ) {
                    holder.lockIcon.setVisibility(View.VISIBLE);

                } else {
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
            // Packages outside every lock channel never show the lock.
            holder.lockIcon.setVisibility(View.GONE);

        }





        holder.thumbnail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a listener, taps leave the selection unchanged.
                if (listener != null)
                {
                    int pos = holder.getLayoutPosition();
                    for (int i = 0; i < selected.size(); i++) {
                        selected.set(i,false);
                    }
                    selected.set(pos,true);
                    // Rebinding every row clears the border on the previously selected row before
                    // the listener runs.
                    FilterAdapter.this.notifyDataSetChanged();
                    listener.onItemClick(v, pos);

                }
            }
        });


        holder.itemView.setTag(holder.border);
        // Both branches below hide the border, so only a selected row in an enabled adapter shows
        // it.
        if (selected.get(position) && enabled)
        {
            holder.border.setVisibility(View.VISIBLE);
        }
        else
        {
            if(initialized==0 && position == 0)
            {
                holder.border.setVisibility(View.GONE);
                initialized = 1;
            }
            else
            {
                holder.border.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(EditResourceIds.filter_list_item, parent, false);
        return new SimpleViewHolder(view);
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
