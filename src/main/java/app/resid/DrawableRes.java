package app.resid;

import poster.maker.art.design.R;

/**
 * Drawable ids of the frame lists.
 */
public final class DrawableRes {
  // home frames tab (TabAdapter, SyveLorAdapter)
  public static final int tabSelectedBackground = R.drawable.frame_tab_selected_bg;
  public static final int tabNormalBackground = R.drawable.frame_tab_normal_bg;
  public static final int defaultStoryImage = R.drawable.shape_placeholder_image;
  public static final int proBadgeIcon = R.drawable.pro_sign;
  public static final int freeBadgeIcon = R.drawable.free;
}
