package com.telvivo.photolib;

/**
 * Resource id constants.
 */
public final class AttrIds {

    /**
     * Each name is its value in hex. For example, 0x7F030003 = 2130903043.
     */
    public static final int ATTR_7F030003 = 2130903043;
    public static final int ATTR_7F030004 = 2130903044;
    public static final int ATTR_7F03001A = 2130903066;
    public static final int ATTR_7F03001C = 2130903068;

    // Resources of the collage panels (collage-panels).
    public static final int effectLabels = R.array.effect_labels;

    // canvas screens (size units cm/in/mm/px, PhotoCanvasActivity size types)
    public static final int sizeUnits = R.array.size_units;
    public static final int sizeTypeNames = R.array.size_type_names;
    public static final int sizeTypeDescriptions = R.array.size_type_descriptions;
}
