/*
 * Holds three fixed int ids set in a static block, plus two color ids for the frame editor that
 * come from the generated R class.
 */
package app.resid;

import poster.maker.art.design.R;

public final class ColorIds {
  public static final int colorIdA;

  public static final int colorIdB;

  public static final int colorIdC;

  static {
    colorIdA = 2131099673;
    colorIdB = 2131099757;
    colorIdC = 2131099876;
  }

  // frame editor (SyveLorActivity)
  public static final int backIconTint = R.color.story_back_icon_tint;
  public static final int statusBar = R.color.story_status_bar;
}
