/*
 * Hosts an image tool panel with two tabbed pages, a PhotoPickerFragment and a PixabayFragment,
 * over a ToolPanelFragment that is placed in a separate container. The panel reports results
 * through the ImageActionListener callbacks, and they are forwarded to the ImageFilterListener set
 * by setOnEditFilterkListener. Calls also go the other way: applyBitmap, applyColorMatrix and
 * selectTool pass work to the panel. collapse and expand switch between the panel container and
 * the tabs, resizing the root between 105 dp and 300 or 400 dp. The views and the panel exist only
 * after onActivityCreated has run setupPager, so the public methods depend on that order.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.filter.ToolPanelFragment;
import com.telvivo.photolib.collage.pixabay.PixabayFragment;
import com.common.code.util.DensityUtil;
import com.google.android.material.tabs.TabLayout;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageToolFragment extends Fragment implements ToolPanelFragment.ImageActionListener {

  /**
   * Set only when the host context is a PuzzleActivity. Otherwise it stays null, and the
   * fragment-manager call in setupPager throws inside its try, so the pager is never set up.
   */
  private PuzzleActivity activity;

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private View rootView;

  /**
   * Supplies both the tab titles and the adapter's page count. Its length must therefore equal the
   * number of fragments built in setupPager, which is two.
   */
  private String[] pageTitles = {"Gallery", "Image"};
  private View collapsedView;
  private ToolPanelFragment imagePanel;
  private ImageTabAdapter pagerAdapter;

  private ImageFilterListener filterListener;

  public static ImageToolFragment newInstance() {
    return new ImageToolFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // The inflated root is cached, so later onCreateView calls return the same View object.
    if (rootView == null) {
      rootView = inflater.inflate(ResourceIds2.fragmentImageTool, container, false);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // The height depends on screen width: 400 dp on wide screens, 300 dp otherwise.
    ViewGroup.LayoutParams params = rootView.getLayoutParams();
    if (ImageUtil.isWideScreen()) {
      //宽屏
      params.height = DensityUtil.dpToPx(400.0F);
    } else {
      params.height = DensityUtil.dpToPx(300.0F);
    }
    rootView.setLayoutParams(params);

    setupPager();
  }

  private void setupPager() {
    // Any exception stops setup at that step and is ignored. Fields assigned after the failing
    // step stay null, and methods such as collapse then throw into their own catch.
    try {
      collapsedView = rootView.findViewById(ViewIds.imagePanelContainer);
      tabLayout = (TabLayout) rootView.findViewById(ViewIds.imageTabLayout);
      viewPager = (ViewPager) rootView.findViewById(ViewIds.imageViewPager);

      PhotoPickerFragment piecePickFragment = PhotoPickerFragment.newInstance();
      piecePickFragment.setMode(0);
      PixabayFragment pixabayFragment = PixabayFragment.newInstance();
      pixabayFragment.setActivity(activity);
      pixabayFragment.setMode(0);
      List<Fragment> fragments = new ArrayList<>();
      fragments.add(piecePickFragment);
      fragments.add(pixabayFragment);

      // The panel goes into the activity's fragment manager, not the child manager, inside the
      // container that collapse shows. A new panel is added each time setupPager runs.
      imagePanel = ToolPanelFragment.newInstance();
      imagePanel.setOnHandleImgListener(this);
      imagePanel.setActivity(activity);
      activity.getSupportFragmentManager().beginTransaction().add(ViewIds.imagePanelContainer, imagePanel).commit();

      // The adapter is built only once, so a later setup keeps the first fragment list.
      if (pagerAdapter == null) {
        pagerAdapter = new ImageTabAdapter(getChildFragmentManager(), fragments);
      }
      viewPager.setAdapter(pagerAdapter);
      tabLayout.setupWithViewPager(viewPager);
      tabLayout.setTabMode(TabLayout.MODE_FIXED);
    } catch (Exception e) {
    }
  }

  /**
   * Results pass through unchanged. filterListener must be set before the panel fires, because it
   * is used without a check.
   */
  @Override
  public void onImageProcessed(Bitmap bitmap, int msg) {
    filterListener.onBitmapReady(bitmap, msg);
  }

  /**
   * A filter reset from the panel is reported to the listener as onConfirm.
   */
  @Override
  public void onFilterReset() {
    filterListener.onConfirm();
  }

  /**
   * A mask click is reported to the listener as onReset.
   */
  @Override
  public void onMaskClick() {
    filterListener.onReset();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof PuzzleActivity) {
      activity = (PuzzleActivity) context;
    }
  }

  /**
   * Null bitmaps are dropped. A call made before setupPager has created imagePanel throws, and the
   * exception is ignored.
   */
  public void applyBitmap(Bitmap bitmap, int msg) {
    if (bitmap != null) {
      try {
        imagePanel.updateBitmap(bitmap, msg);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Pages come from the supplied list, but the count and titles come from pageTitles, so index i
   * must mean the same page in both.
   */
  private class ImageTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ImageTabAdapter(FragmentManager fm, List<Fragment> list) {
      super(fm);
      this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return pageTitles[position];
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position);
    }
  }

  public void applyColorMatrix(ColorMatrix color) {
    imagePanel.applyColorMatrix(color);
  }

  public void selectTool(int type) {
    imagePanel.selectTool(type);
  }

  /**
   * Shows the panel container, hides the tabs and pager, and shrinks the root to 105 dp. expand
   * reverses every one of these steps.
   */
  public void collapse() {
    try {
      collapsedView.setVisibility(View.VISIBLE);
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      params.height = DensityUtil.dpToPx(105.0F);
      rootView.setLayoutParams(params);
    } catch (Exception e) {
    }
  }

  /**
   * Restores the full height using the same width rule as onActivityCreated, then returns to tab
   * 0, the PhotoPickerFragment page.
   */
  public void expand() {
    try {
      collapsedView.setVisibility(View.GONE);
      tabLayout.setVisibility(View.VISIBLE);
      viewPager.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      if (ImageUtil.isWideScreen()) {
        params.height = DensityUtil.dpToPx(400.0F);
      } else {
        params.height = DensityUtil.dpToPx(300.0F);
      }
      rootView.setLayoutParams(params);
      tabLayout.getTabAt(0).select();
    } catch (Exception e) {
    }
  }

  /**
   * Uses the same height rule as expand, but guards on rootView instead of using a try, so it does
   * nothing before onCreateView.
   */
  public void resetHeight() {
    if (rootView != null) {
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      if (ImageUtil.isWideScreen()) {
        params.height = DensityUtil.dpToPx(400.0F);
      } else {
        params.height = DensityUtil.dpToPx(300.0F);
      }
      rootView.setLayoutParams(params);
    }
  }

  public void setOnEditFilterkListener(ImageFilterListener listener) {
    this.filterListener = listener;
  }

  public interface ImageFilterListener {
    void onBitmapReady(Bitmap bitmap, int result);

    void onConfirm();

    void onReset();
  }
}
