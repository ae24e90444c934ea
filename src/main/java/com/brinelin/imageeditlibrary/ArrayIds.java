/*
 * Gathers the string-array resource ids of the editor screens as constants, each copied from the
 * generated R.array field. Callers then read the arrays through one class instead of R.
 */
package com.brinelin.imageeditlibrary;

/**
 * String arrays of the editor screens, each the R field of its name.
 */
public final class ArrayIds {
    // photo editor
    public static final int filterNames = R.array.filterNames;
    /**
     * One array per filter group, read by its R name.
     */
    public static final int architecture = R.array.architecture;
    public static final int blackWhite = R.array.blackWhite;
    public static final int delicacy = R.array.delicacy;
    public static final int fantastic = R.array.fantastic;
    public static final int film = R.array.film;
    public static final int foodie = R.array.foodie;
    public static final int life = R.array.life;
    public static final int nature = R.array.nature;
    public static final int outsideR = R.array.outsideR;
    public static final int outsideV = R.array.outsideV;
    public static final int polaroid = R.array.polaroid;
    public static final int portraitB = R.array.portraitB;
    public static final int portraitM = R.array.portraitM;
    public static final int quality_filter_names = R.array.quality_filter_names;
    public static final int retro_filter_names = R.array.retro_filter_names;
    public static final int seaside_filter_names = R.array.seaside_filter_names;
    public static final int season_filter_names = R.array.season_filter_names;
    public static final int still_life_filter_names = R.array.still_life_filter_names;
    /**
     * A separate resource from blackWhite.
     */
    public static final int blackWhite2 = R.array.blackWhite2;
    // SavePathDialog
    public static final int option_items = R.array.clip_option_items;
}
