/*
 * Holds one public array of eleven consecutive int constants and no behavior.
 */
package com.astuetz.a;

public final class b_2 {
    public static final int[] a = {2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262};
}
