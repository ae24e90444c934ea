/*
 * Stand-in for AdvancedPagerSlidingTabStrip (com.lhh.apst.library, not served by a registry): a
 * row of one icon tab per ViewPager page, with only the members this app calls.
 */
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Each tab shows the adapter's icon (the select icon on the current page) at the given bounds, or
 * the page title where the adapter gives no icons. A tap on a tab shows its page.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        Integer getPageIcon(int position);

        Integer getPageSelectIcon(int position);

        Rect getPageIconBounds(int position);
    }

    private ViewPager pager;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                Rect bounds = ((IconTabProvider) adapter).getPageIconBounds(i);
                LinearLayout holder = new LinearLayout(getContext());
                holder.setGravity(Gravity.CENTER);
                holder.addView(icon, new LayoutParams(bounds != null ? bounds.width() : LayoutParams.WRAP_CONTENT,
                        bounds != null ? bounds.height() : LayoutParams.WRAP_CONTENT));
                tab = holder;
            } else {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setText(adapter.getPageTitle(i));
                tab = title;
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    private void updateTabs() {
        PagerAdapter adapter = pager.getAdapter();
        if (!(adapter instanceof IconTabProvider)) {
            return;
        }
        IconTabProvider provider = (IconTabProvider) adapter;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab instanceof LinearLayout && ((LinearLayout) tab).getChildAt(0) instanceof ImageView) {
                Integer icon = i == pager.getCurrentItem() ? provider.getPageSelectIcon(i) : provider.getPageIcon(i);
                ImageView iconView = (ImageView) ((LinearLayout) tab).getChildAt(0);
                if (icon != null) {
                    iconView.setImageResource(icon);
                }
                iconView.setSelected(i == pager.getCurrentItem());
            }
        }
    }
}
