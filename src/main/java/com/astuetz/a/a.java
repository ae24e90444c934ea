/*
 * Holds one public int constant and no behavior.
 */
package com.astuetz.a;

public final class a {
    public static final int a = 2131230874;
}
