/*
 * Holds two named integer resource identifiers as compile-time constants.
 */
package com.brinelin.imageeditlibrary;

public final class MiscResourceIds {
    public static final int res_7f1000cd = 2131755213;
    public static final int res_7f100246 = 2131755590;
}
