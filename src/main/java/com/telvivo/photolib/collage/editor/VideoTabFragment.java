/*
 * Builds a video panel with a two-tab pager (a local video picker and a Pixabay video page) and a
 * trim area that hosts a VideoTrimFragment. onAttach must store the activity first, because
 * onCreateView uses it for the Pixabay page and to add the trim fragment through the activity's
 * fragment manager. The panel's height switches between 400 dp on large screens and 300 dp
 * otherwise, and collapseTo shrinks it to 105 dp. collapseTo, expandPanel and hidePanel all
 * forward to the trim fragment and swallow any exception, so a failed step leaves the rest undone
 * without any report.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.common.code.util.DensityUtil;
import com.google.android.material.tabs.TabLayout;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

public class VideoTabFragment extends Fragment {
    private View trimContainer;
    private FragmentActivity activity;
    private VideoTrimFragment childFragment;
    /**
     * Titles are looked up by position, so their order must match the fragment list: index 0 is
     * the picker and index 1 is Pixabay.
     */
    private String[] tabTitles = new String[]{"Gallery", "Video"};

    private class VideoPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public VideoPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;

        }

        @Override
        public int getCount() {
            // Counts fragments rather than titles, so every fragment added needs a matching title.
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return VideoTabFragment.this.tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // A new view is inflated on each call; if any step throws, the catch returns null and
            // the fragment has no view.
            this.rootView = layoutInflater.inflate(ResourceIds2.fragmentVideoTab, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
            if (ImageUtil.isLargeScreen()) {
                layoutParams.height = DensityUtil.dp2px(400.0f);
            } else {
                layoutParams.height = DensityUtil.dp2px(300.0f);
            }
            this.rootView.setLayoutParams(layoutParams);
            this.trimContainer = this.rootView.findViewById(ViewIds.videoTrimContainer);
            TabLayout tabLayout = this.rootView.findViewById(ViewIds.videoTabLayout);
            ViewPager viewPager = this.rootView.findViewById(ViewIds.videoViewPager);
            ArrayList fragments = new ArrayList();
            VideoPickerFragment videoPickerFragment = new VideoPickerFragment();
            PixabayVideoFragment pixabayFragment = PixabayVideoFragment.newInstance();
            pixabayFragment.setActivity(this.activity);
            fragments.add(videoPickerFragment);
            fragments.add(pixabayFragment);
            viewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager(), fragments));
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            this.childFragment = new VideoTrimFragment();
            // Added through the activity's fragment manager rather than the child manager, into
            // the container inside this fragment's layout.
            this.activity.getSupportFragmentManager().beginTransaction().add(ViewIds.videoTrimContainer, this.childFragment).commit();
            // Detaches the root from any parent so the caller can add it; the inflate call above
            // passes false for attaching, so this only applies if something else has attached it.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
            return this.rootView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects the given tab in the trim fragment and then shrinks the panel to 105 dp; if
     * childFragment or rootView is not yet set, the exception is swallowed and nothing changes.
     */
    public void collapseTo(int index) {
        try {
            this.childFragment.selectTab(index);
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            params.height = DensityUtil.dp2px(105.0f);
            this.rootView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the trim area, calls the trim fragment's triggerImageClick, and restores the full
     * height, which is 400 dp on large screens and 300 dp otherwise.
     */
    public void expandPanel() {
        try {
            if (this.trimContainer != null) {
                this.trimContainer.setVisibility(View.VISIBLE);
            }
            this.childFragment.triggerImageClick();
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            if (ImageUtil.isLargeScreen()) {
                params.height = DensityUtil.dp2px(400.0f);
            } else {
                params.height = DensityUtil.dp2px(300.0f);
            }
            this.rootView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Same as expandPanel except that the trim area is hidden; the height is still restored to the
     * full value.
     */
    public void hidePanel() {
        try {
            if (this.trimContainer != null) {
                this.trimContainer.setVisibility(View.GONE);
            }
            this.childFragment.triggerImageClick();
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            if (ImageUtil.isLargeScreen()) {
                params.height = DensityUtil.dp2px(400.0f);
            } else {
                params.height = DensityUtil.dp2px(300.0f);
            }
            this.rootView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Only forwards once onCreateView has created the trim fragment; calls made before that are
     * dropped.
     */
    public void setVideoView(VideoTextureView view) {
        VideoTrimFragment videoTrimFragment = this.childFragment;
        if (videoTrimFragment != null) {
            videoTrimFragment.setVideoView(view);
        }
    }
    /**
     * Restores the same large-screen-dependent height that onCreateView sets; it has no effect
     * before onCreateView.
     */
    public void applyDefaultHeight(){
        if (this.rootView != null) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            if (ImageUtil.isLargeScreen()) {
                params.height = DensityUtil.dp2px(400.0f);
            } else {
                params.height = DensityUtil.dp2px(300.0f);
            }
            this.rootView.setLayoutParams(params);
        }
    }
}
