package app.resid;

import poster.maker.art.design.R;

/**
 * Layout ids of the frame lists.
 */
public final class LayoutRes {
  // home frames tab (TabAdapter, SyveLorAdapter)
  public static final int tabItem = R.layout.frame_tab_item;
  public static final int syveLorItem = R.layout.adapter_syvelor_item;
}
