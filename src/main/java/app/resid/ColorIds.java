package app.resid;

/**
 * Assigned only in the static block, so not usable as switch case labels.
 */
public final class ColorIds {
  public static final int colorIdA;

  public static final int colorIdB;

  public static final int colorIdC;

  static {
    colorIdA = 2131099673;
    colorIdB = 2131099757;
    colorIdC = 2131099876;
  }
}
