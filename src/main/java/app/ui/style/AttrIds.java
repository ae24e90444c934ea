/*
 * Holds three fixed int constants.
 */
package app.ui.style;

public final class AttrIds {

    public static final int dimenOne = 2131099707;

    public static final int dimenTwo = 2131099712;

    public static final int dimenThree = 2131099717;
}
