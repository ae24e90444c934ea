/*
 * Shows a two-tab pager: a photo picker under "Gallery" and a PixabayFragment under "Image".
 * onAttach stores the host activity, and onCreateView inflates a new root each time.
 * onActivityCreated then builds both pages in mode 2, passes the activity to the Pixabay page, and
 * links the pager to the tab layout through the child fragment manager.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.pixabay.PixabayFragment;
import com.common.code.util.DensityUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PickerTabFragment extends Fragment {
    private View rootView;
    private FragmentActivity activity;
    /**
     * The page count comes from this array, so its order must match the fragment list built in
     * onActivityCreated: index 0 is the photo picker and index 1 is Pixabay.
     */
    private String[] tabTitles = new String[]{"Gallery","Image"};

    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
            super(fragmentManager);
            this.fragments = fragmentList;
        }

        @Override
        public int getCount() {
            // Counts titles rather than fragments, so the list passed in must have at least two
            // entries.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the base FragmentPagerAdapter id, which is the position.
            return super.getItemId(position);
        }
    }

    private TabPagerAdapter pagerAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onAttach and onCreateView, so both the activity and the freshly inflated
        // rootView are set by this point.
        super.onActivityCreated(savedInstanceState);
        TabLayout tabLayout = this.rootView.findViewById(ViewIds.pickerTabLayout);
        ViewPager viewPager = this.rootView.findViewById(ViewIds.pickerViewPager);
        PhotoPickerFragment photoPickerFragment = PhotoPickerFragment.newInstance();
        photoPickerFragment.setMode(2);
        PixabayFragment pixabayFragment = PixabayFragment.newInstance();
        pixabayFragment.setActivity(this.activity);
        pixabayFragment.setMode(2);
        List<Fragment> list = new ArrayList();
        list.add(photoPickerFragment);
        list.add(pixabayFragment);
        // The adapter is created only once; on later calls the newly built page list is discarded
        // and the first adapter, with its first pages, is attached to the new ViewPager.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), list);
        }
        viewPager.setAdapter(this.pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }
    /**
     * Sets the panel to 300 dp; it has no effect before onCreateView.
     */
    public void applyDefaultHeight(){
        if (this.rootView != null) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            params.height = DensityUtil.dp2px(300.0f);
            this.rootView.setLayoutParams(params);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is recorded only when the context is a FragmentActivity; otherwise the
        // field stays null and that null is what the Pixabay page receives.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(ResourceIds2.fragmentPickerTab, viewGroup, false);
        return this.rootView;
    }
}
