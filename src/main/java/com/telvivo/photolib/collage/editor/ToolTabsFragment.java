/*
 * Tabbed editing panel for the collage. A ViewPager shows four pages built in onCreate
 * (PieceAlbumFragment, NetPieceFragment, ColorFragment and BackgroundFragment2), and a
 * HexColorFragment picker sits in its own container. Page callbacks are forwarded to the one
 * EditListener, each behind a null check, so the pages reach the host only through this class.
 * Picker colours go to onFilterChanged or onPieceChanged depending on pickerMode, which
 * setPanelVisible sets when a page opens the picker. The show*Tab methods switch pages by fixed
 * index, and the filter methods talk to a FilterFragment that is created in onCreate but kept out
 * of the page list.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.common.code.util.DensityUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ToolTabsFragment extends Fragment implements PieceAlbumFragment.OnPieceChangeListener,
        NetPieceFragment.OnNetPieceChangeListener, ColorFragment.ColorPanelListener,
        FilterFragment.OnFilterClickListener, BackgroundFragment2.BackgroundListener,
        HexColorFragment.ColorCallback {

  /**
   * Null until setOnEditPhotoListener is called. Every forwarding callback checks it, so events
   * that arrive earlier are dropped.
   */
  private EditListener editListener;

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TabPagerAdapter pagerAdapter;
  private View rootView;

  /**
   * Titles are looked up by page index, so their order must match the order in which onCreate adds
   * the fragments.
   */
  private String[] tabTitles = {"Gallery", "Pattern", "Color", "Border"};

  /**
   * The adapter reads its pages and their count straight from this list. Callers compare its size
   * with 5 to decide whether to call pagerAdapter.notifyDataSetChanged().
   */
  private List<Fragment> fragments = new ArrayList<>();
  private PieceAlbumFragment pieceFragment;
  private NetPieceFragment netPieceFragment;
  private ColorFragment colorItemFragment;
  /**
   * Created and wired like the pages but never added to fragments. It is reached only through the
   * filter methods and the removals in the colour callbacks.
   */
  private FilterFragment filterFragment;
  private BackgroundFragment2 colorFragment;

  /**
   * Set by setPanelVisible. True routes picker colours to onFilterChanged; false routes them to
   * onPieceChanged.
   */
  private boolean pickerMode;
  private HexColorFragment colorPickerFragment;
  private View pickerContainer;
  /**
   * Kept from onAttach so that setupTabs can add the picker through the host activity.
   */
  private Context context;

  public static ToolTabsFragment newInstance() {
    return new ToolTabsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    pieceFragment = PieceAlbumFragment.newInstance();
    netPieceFragment = NetPieceFragment.newInstance();
    colorItemFragment = ColorFragment.newInstance();
    filterFragment = FilterFragment.newInstance();
    colorFragment = BackgroundFragment2.newInstance();

    // The explicit indices 0 to 3 fix the page order that the show*Tab methods and the pos == 3
    // check rely on.
    fragments.add(0, pieceFragment);
    fragments.add(1, netPieceFragment);
    fragments.add(2, colorItemFragment);
    fragments.add(3, colorFragment);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // Cached so the same view is returned if onCreateView runs again.
    if (rootView == null) {
      rootView = inflater.inflate(ResourceIds2.fragmentToolTabs, container, false);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    try {
      setupTabs();
    } catch (Exception e) {
    }
  }

  private void setupTabs() {
    // context is cast to FragmentActivity. If it is unset or of another type, the cast throws and
    // the rest of setup is skipped by the catch in onActivityCreated.
    pickerContainer = rootView.findViewById(ViewIds.toolColorPickerContainer);
    // The picker goes into the activity's fragment manager, while the pages use the child manager.
    // A new picker is added each time setupTabs runs.
    colorPickerFragment = new HexColorFragment();
    colorPickerFragment.setOnColorChangedListener(this);
    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(ViewIds.toolColorPickerContainer, colorPickerFragment).commit();

    tabLayout = (TabLayout) rootView.findViewById(ViewIds.toolTabLayout);
    viewPager = (ViewPager) rootView.findViewById(ViewIds.toolViewPager);
    // Created only once, so a later setup puts the existing adapter back on the pager.
    if (pagerAdapter == null) {
      pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
    }
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);

    // This reaches into the TabLayout's first child and then that child's first child. It depends
    // on the TabLayout's internal view layout; a different structure throws a ClassCastException,
    // which onActivityCreated swallows.
    LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
    LinearLayout llTab = (LinearLayout) linearLayout.getChildAt(0);
    llTab.setPadding(0, 0, 0, 0);

    // The page fragments are created in onCreate, so they are not null when the listeners are wired
    // here.
    pieceFragment.setOnChangePieceListener(this);
    netPieceFragment.setOnChangeNetPieceListener(this);
    colorItemFragment.setOnColorItemClickListener(this);
    filterFragment.setOnFilterClickListener(this);
    colorFragment.setOnColorClickListener(this);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int pos) {
        // Index 3 is the BackgroundFragment2 page. Its resetScroll runs 200 ms after selection, on
        // the looper of the thread that created the Handler.
        if (pos == 3) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (colorFragment != null) {
                colorFragment.resetScroll();
              }
            }
          }, 200);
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

  /**
   * Reports the colour as a piece change. The adapter is refreshed only when the page list holds
   * exactly five entries.
   */
  @Override
  public void onColorPicked2(int color) {
    if (editListener != null) {
      editListener.onPieceChanged(color);
      if (fragments.size() == 5) {
        if (pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * The three slider callbacks map in order to border width, corner radius, and onBorderChanged.
   */
  @Override
  public void onFirstChanged(int width) {
    if (editListener != null) {
      editListener.onBorderWidthChanged(width);
    }
  }

  @Override
  public void onSecondChanged(int radius) {
    if (editListener != null) {
      editListener.onCornerRadiusChanged(radius);
    }
  }

  @Override
  public void onThirdChanged(int margin) {
    if (editListener != null) {
      editListener.onBorderChanged(margin);
    }
  }

  @Override
  public void onApply() {
    if (editListener != null) {
      editListener.onApply();
    }
  }

  /**
   * A mask click is forwarded as onReset.
   */
  @Override
  public void onMaskClicked() {
    if (editListener != null) {
      editListener.onReset();
    }
  }

  /**
   * Forwards pos unchanged to onFilterChanged.
   */
  @Override
  public void onColorPicked(int pos) {
    if (editListener != null) {
      editListener.onFilterChanged(pos);
    }
  }

  /**
   * Reports the path with isFilter false. With the four pages added in onCreate, size() < 5 holds,
   * so the adapter refreshes after each pick.
   */
  @Override
  public void onNetPieceSelected(String path) {
    if (editListener != null) {
      editListener.onImageChosen(path, false);
      if (fragments.size() < 5) {
        if (pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Same handling as a network piece: the path goes out with isFilter false, and the adapter
   * refreshes while there are fewer than five pages.
   */
  @Override
  public void onPieceSelected(String path) {
    if (editListener != null) {
      editListener.onImageChosen(path, false);
      if (fragments.size() < 5) {
        if (pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * A saved filter result is reported as an image path with isFilter true.
   */
  @Override
  public void onFilterSaved(String path) {
    if (editListener != null) {
      editListener.onImageChosen(path, true);
    }
  }

  @Override
  public void onHiddenChanged(boolean isVisibleToUser) {
    super.onHiddenChanged(isVisibleToUser);
    // The framework passes true when the fragment becomes hidden, so the picker container is
    // hidden on hide, not on show.
    if (isVisibleToUser) {
      if (pickerContainer != null) {
        pickerContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * In piece mode, a five-page list loses filterFragment before the refresh. For example, five
   * pages become four, and the pager redraws with four tabs.
   */
  @Override
  public void onHexColorEntered(int color) {
    if (pickerMode) {
      if (editListener != null) {
        editListener.onFilterChanged(color);
      }
    } else {
      if (editListener != null) {
        editListener.onPieceChanged(color);
        if (fragments.size() == 5) {
          fragments.remove(filterFragment);
          if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * Only hides the container. pickerMode keeps its last value until setPanelVisible runs again.
   */
  @Override
  public void dismiss() {
    try {
      if (pickerContainer != null) {
        pickerContainer.setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }
  }

  /**
   * The panel is always shown whatever pickerMode is. pickerMode only chooses where later colors
   * are routed.
   */
  @Override
  public void setPanelVisible(boolean pickerMode) {
    if (pickerContainer != null) {
      pickerContainer.setVisibility(View.VISIBLE);
    }
    this.pickerMode = pickerMode;
  }

  @Override
  public void onColorSelected(int color) {
    if (pickerMode) {
      if (editListener != null) {
        editListener.onFilterChanged(color);
      }
    } else {
      if (editListener != null) {
        editListener.onPieceChanged(color);
        if (fragments.size() == 5) {
          fragments.remove(filterFragment);
          if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * The page count follows the fragments list, and titles come from tabTitles by the same index.
   */
  private class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }
  }

  public void applyColorMatrix(ColorMatrix colorMatrix) {
    if (filterFragment != null) {
      filterFragment.applyColorMatrix(colorMatrix);
    }
  }

  public void refreshFilter() {
    if (filterFragment != null) {
      filterFragment.notifyFilterChanged();
    }
  }

  /**
   * Selects index 3, the BackgroundFragment2 page, on both the pager and the tabs, then resets its
   * scroll after 200 ms as onPageSelected does. Once tabLayout is set, getTabAt(3) must return a
   * tab.
   */
  public void showBorderTab() {
    if (viewPager != null) {
      viewPager.setCurrentItem(3);
    }
    if (tabLayout != null) {
      tabLayout.getTabAt(3).select();
    }
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (colorFragment != null) {
          colorFragment.resetScroll();
        }
      }
    }, 200);
  }

  /**
   * Index 2 is the ColorFragment page. The pager and the tab strip are both set so that they
   * agree.
   */
  public void showColorTab() {
    if (viewPager != null) {
      viewPager.setCurrentItem(2);
    }
    if (tabLayout != null) {
      tabLayout.getTabAt(2).select();
    }
  }

  public void showPieceTab() {
    if (viewPager != null) {
      viewPager.setCurrentItem(0);
    }
    if (tabLayout != null) {
      tabLayout.getTabAt(0).select();
    }
  }

  public void showNetPieceTab() {
    if (viewPager != null) {
      viewPager.setCurrentItem(1);
    }
    if (tabLayout != null) {
      tabLayout.getTabAt(1).select();
    }
  }

  /**
   * Passes progress to filterFragment unchanged.
   */
  public void setFilterAlpha(int progress) {
    if (filterFragment != null) {
      filterFragment.applyAlpha(progress);
    }
  }

  public void setOnEditPhotoListener(EditListener listener) {
    editListener = listener;
  }

  /**
   * Uses a fixed 300 dp, with no wide-screen rule.
   */
  public void resetHeight() {
    if (rootView != null) {
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      params.height = DensityUtil.dpToPx(300.0F);
      rootView.setLayoutParams(params);
    }
  }

  /**
   * Depending on the caller, onPieceChanged and onFilterChanged receive either a colour int or a
   * position. For example, onColorPicked2 sends a colour to onPieceChanged, while onColorPicked
   * sends a position to onFilterChanged.
   */
  public interface EditListener {
    void onPieceChanged(int position);

    void onImageChosen(String path, boolean isFilter);

    void onBorderWidthChanged(int width);

    void onCornerRadiusChanged(int radius);

    void onFilterChanged(int color);

    void onBorderChanged(int color);

    void onApply();

    void onReset();
  }
}
