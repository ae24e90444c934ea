/*
 * Hosts a tabbed collage panel in which a ViewPager, bound to a TabLayout, shows four pages: a
 * photo picker, a Pixabay page, an image source page and a net photo page. The root view is
 * inflated once and reused. onActivityCreated builds the pages, attaches a HexColorFragment as a
 * child in its own container and makes the image source page its color listener, then installs the
 * adapter. Colors stored through setPrimaryColor and setRgbValues are pushed into the image source
 * page each time page 2 is selected, and moving to any page other than 1 hides the soft keyboard.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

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
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

public class CollageTabsFragment extends Fragment {
    private ArrayList<Fragment> fragments;
    /**
     * Captured in onAttach, which the lifecycle runs before onActivityCreated; it is cast to
     * FragmentActivity for the pages that take an activity.
     */
    private Context context;
    private View rootView;
    private int selectedColorA;
    private int selectedColorB;
    /**
     * Stay -1 until setRgbValues is called, and are passed unchanged to restoreSelection when page
     * 2 opens.
     */
    private int colorRed = -1;
    private int colorGreen = -1;
    private int colorBlue = -1;
    private TabLayout tabLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PhotoPickerFragment photoPickerFragment = PhotoPickerFragment.newInstance();
        photoPickerFragment.setMode(1);
        NetPhotoFragment netPhotoFragment = NetPhotoFragment.newInstance();
        netPhotoFragment.setActivity((FragmentActivity) context);
        netPhotoFragment.setMode(1);
        ImageSourceFragment imageSourceFragment = ImageSourceFragment.newInstance();
        new ColorGridFragment();
        PixabayFragment pixabayFragment = PixabayFragment.newInstance();
        pixabayFragment.setActivity((FragmentActivity) context);
        pixabayFragment.setMode(1);
        // List order fixes the tab positions: 0 photo picker, 1 Pixabay, 2 image source, 3 net
        // photo. The index checks in onPageSelected depend on this order.
        fragments = new ArrayList<>();
        fragments.add(photoPickerFragment);
        fragments.add(pixabayFragment);
        fragments.add(imageSourceFragment);
        fragments.add(netPhotoFragment);
        this.rootView.findViewById(ViewIds.tabsPanel);
        ViewPager viewPager = (ViewPager) this.rootView.findViewById(ViewIds.tabsViewPager);
        View colorContainer = this.rootView.findViewById(ViewIds.hexColorContainer);
        // The child manager may already hold a HexColorFragment in this container after state
        // restore, so it is looked up first and a second copy is added only when none is found.
        HexColorFragment hexColorFragment = (HexColorFragment) getChildFragmentManager().findFragmentById(ViewIds.hexColorContainer);
        boolean hexColorAdded = hexColorFragment != null;
        if (!hexColorAdded) {
            hexColorFragment = new HexColorFragment();
        }
        // Set in both cases so that a restored picker also reports to the newly built image source
        // page.
        hexColorFragment.setOnColorChangedListener(imageSourceFragment);
        if (!hexColorAdded) {
            getChildFragmentManager()
                    .beginTransaction().add(ViewIds.hexColorContainer, hexColorFragment).commit();
        }
        imageSourceFragment.setHost(colorContainer, hexColorFragment);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ViewIds.tabLayout);
        // Child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        this.tabLayout.setupWithViewPager(viewPager);
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 2 is the image source page; the stored color and RGB values are pushed each
                // time it is shown, so the page reflects the latest setters.
                if (i == 2) {
                    imageSourceFragment.selectHexColor(selectedColorA);
                    imageSourceFragment.restoreSelection(colorRed, colorGreen, colorBlue);
                }
                // Every page except 1 (Pixabay) hides the keyboard. The catch absorbs failures
                // such as a null activity or no focused view.
                if (i != 1) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Cached so that later calls return the same view; the wide or normal layout is picked
        // only on first inflation.
        if (this.rootView == null) {
            if (ImageUtil.isWideScreen()) {
                this.rootView = inflater.inflate(ResourceIds2.collageTabsLargeLayout, container, false);
            } else {
                this.rootView = inflater.inflate(ResourceIds2.collageTabsLayout, container, false);
            }
        }
        return this.rootView;
    }

    public void resetTab() {
        if (this.tabLayout != null) {
            // Tab 0 is the photo picker page.
            this.tabLayout.getTabAt(0).select();
        }
    }

    public void setPrimaryColor(int colorA, int colorB) {
        this.selectedColorA = colorA;
        this.selectedColorB = colorB;
    }

    public void setRgbValues(int colorRed, int colorGreen, int colorBlue) {
        this.colorRed = colorRed;
        this.colorGreen = colorGreen;
        this.colorBlue = colorBlue;
    }

    public void updateHeight() {
        if (this.rootView != null) {
            // Needs the view to be attached already so that getLayoutParams has a value; the
            // height is 400dp on wide screens and 300dp otherwise.
            ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
            // Height set by device size
            if (ImageUtil.isWideScreen()) {
                layoutParams.height = DensityUtil.dp2px(400.0f);
            } else {
                layoutParams.height = DensityUtil.dp2px(300.0f);
            }
            this.rootView.setLayoutParams(layoutParams);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by page position, with one title for each of the four fragments in the list.
         */
        private final String[] titles = {"Gallery", "Image", "Color", "Pattern"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances held in the list, so each page keeps the setup done in
            // onActivityCreated.
            return CollageTabsFragment.this.fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so
            // all pages are rebuilt.
            return POSITION_NONE;
        }
    }
}
