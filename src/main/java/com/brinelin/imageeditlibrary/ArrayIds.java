package com.brinelin.imageeditlibrary;

/**
 * String arrays of the editor screens, each the R field of its name. Each part adds its members in
 * its own block.
 */
public final class ArrayIds {
    // photo editor
    public static final int filterNames = R.array.filterNames;
}
