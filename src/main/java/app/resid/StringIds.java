/*
 * Holds one fixed int id, assigned once when the class loads.
 */
package app.resid;

public final class StringIds {
  public static final int stringIdA;

  static {
    stringIdA = 2131689645;
  }
}
