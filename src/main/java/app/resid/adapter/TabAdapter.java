/*
 * Shows a fixed row of ten named tabs and tracks which one is selected. A tap first reports the
 * tab's name to the listener, then stores the new index. It then redraws every tab: the selected
 * one gets the selected background and dark text, and the rest get the normal background and white
 * text. setSelectedIndex changes the selection without calling the listener.
 */
package app.resid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.DrawableRes;
import app.resid.LayoutRes;
import app.resid.ViewIds;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    /**
     * Starts at 0, so "All" is selected until a tap or setSelectedIndex changes it. The index is
     * not range-checked, so getSelectedName throws ArrayIndexOutOfBoundsException for a value
     * outside 0 to 9.
     */
    private int selectedIndex;

    private String[] tabNames = new String[] { "All", "Magazine", "Season", "Travel", "Emotion", "Macaron", "Morandi", "Food", "Festival", "Film" };

    private Context context;

    private TabChangeListener listener;

    public TabAdapter(Context context) {
        this.context = context;
    }

    /**
     * The listener runs before selectedIndex changes, so getSelectedIndex called inside the
     * callback still returns the previous tab.
     */
    private void onTabClick(int position, View view) {
        if (listener != null) {
            listener.onTabSelected(tabNames[position]);
        }
        selectedIndex = position;

        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedName() {
        return tabNames[selectedIndex];
    }

    /**
     * Returns the live array, so writes to it change the labels shown after the next bind.
     */
    public String[] getTabNames() {
        return tabNames;
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, final int position) {
        holder.title.setText(tabNames[position]);

        // The selected and normal states differ in both background drawable and text color; each
        // bind sets both, so a recycled holder never keeps the other state.
        if (selectedIndex == position) {
            holder.itemView.setBackgroundResource(DrawableRes.tabSelectedBackground);
            holder.title.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.itemView.setBackgroundResource(DrawableRes.tabNormalBackground);
            holder.title.setTextColor(Color.rgb(255, 255, 255));
        }

        // Each bind replaces the click listener with one tied to this position.
        holder.itemView.setOnClickListener(view -> onTabClick(position, view));
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.tabItem, parent, false);
        return new TabViewHolder(view);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tabNames.length;
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        this.listener = listener;
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public TabViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(ViewIds.tabTitleId);
        }
    }

    public interface TabChangeListener {

        /**
         * Receives the tab name, not its index; call getSelectedIndex after the callback returns
         * to get the new index.
         */
        void onTabSelected(String name);
    }
}
