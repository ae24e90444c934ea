/*
 * Holds two fixed ids; SyveLorAdapter passes firstId to overridePendingTransition as the enter
 * animation.
 */
package app.resid;

public final class MiscIds {
  public static final int firstId;

  public static final int secondId;

  static {
    firstId = 2130771980;
    secondId = 2130771982;
  }
}
