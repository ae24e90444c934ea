/*
 * Feeds a fixed list of fragments to a view pager, one page per list entry in list order.
 */
package com.bramerel.collage.photo.grid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PagerFragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so the pager has no position to ask getItem for.
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }
}
