/*
 * Holds two three-element int arrays filled in a static initializer, plus two int constants, 1 and
 * 0. The array references are final, but their elements can still be changed.
 */
package app.ui.style;

public final class StyleableIds {

    public static final int[] styleableFirst;
    
    public static final int[] styleableSecond;
    
    public static final int modeOn = 1;
    
    public static final int modeOff = 0;

    static {
        styleableFirst = new int[] { 
            2130968784,
            2130969039,
            2130969040
        };
        styleableSecond = new int[] { 
            2130968725,
            2130968813,
            2130969333
        };
    }
}
