/*
 * Holds the drawable ids of the collage panels under plain names, so panel code refers to these
 * fields instead of to R. Most members come in pairs that sit next to each other: each dynamic
 * effect has a plain id and a _press id, and the material and page buttons each have a plain id
 * and an _active id. Each field only holds the R drawable it names, so a removed or renamed
 * drawable makes its line fail to compile.
 */
package com.telvivo.photolib;

/**
 * Resource ids of the collage screens, each pointing at its R field. Parts append their members in
 * their own block.
 */
public final class ResourceDrawables {

    /**
     * Empty and private, so nothing can create an instance and the class stays a holder of static
     * constants.
     */
    private ResourceDrawables() {
    }

    // Resources of the collage panels (collage-panels).
    public static final int dynamic_effect_bigger = R.drawable.dynamic_effect_bigger;
    /**
     * From here on each effect is listed as its plain id followed by its _press id. When an effect
     * is added or removed, add or remove both lines so that no effect is left with only one of the
     * two.
     */
    public static final int dynamic_effect_bigger_press = R.drawable.dynamic_effect_bigger_press;
    public static final int dynamic_effect_bounce = R.drawable.dynamic_effect_bounce;
    public static final int dynamic_effect_bounce_press = R.drawable.dynamic_effect_bounce_press;
    public static final int dynamic_effect_clear = R.drawable.dynamic_effect_clear;
    public static final int dynamic_effect_clear_press = R.drawable.dynamic_effect_clear_press;
    public static final int dynamic_effect_fade_in = R.drawable.dynamic_effect_fade_in;
    public static final int dynamic_effect_fade_in_press = R.drawable.dynamic_effect_fade_in_press;
    public static final int dynamic_effect_flip = R.drawable.dynamic_effect_flip;
    public static final int dynamic_effect_flip_press = R.drawable.dynamic_effect_flip_press;
    public static final int dynamic_effect_pop = R.drawable.dynamic_effect_pop;
    public static final int dynamic_effect_pop_press = R.drawable.dynamic_effect_pop_press;
    public static final int dynamic_effect_print = R.drawable.dynamic_effect_print;
    public static final int dynamic_effect_print_press = R.drawable.dynamic_effect_print_press;
    public static final int dynamic_effect_rise = R.drawable.dynamic_effect_rise;
    public static final int dynamic_effect_rise_press = R.drawable.dynamic_effect_rise_press;
    public static final int dynamic_effect_roll = R.drawable.dynamic_effect_roll;
    public static final int dynamic_effect_roll_press = R.drawable.dynamic_effect_roll_press;
    public static final int dynamic_effect_shift = R.drawable.dynamic_effect_shift;
    public static final int dynamic_effect_shift_press = R.drawable.dynamic_effect_shift_press;
    public static final int dynamic_effect_sliding = R.drawable.dynamic_effect_sliding;
    public static final int dynamic_effect_sliding_press = R.drawable.dynamic_effect_sliding_press;
    public static final int dynamic_effect_text_rise = R.drawable.dynamic_effect_text_rise;
    public static final int dynamic_effect_text_rise_press = R.drawable.dynamic_effect_text_rise_press;
    public static final int dynamic_effect_trans = R.drawable.dynamic_effect_trans;
    public static final int dynamic_effect_trans_press = R.drawable.dynamic_effect_trans_press;
    /**
     * The material and page buttons follow the same pairing, with _active in place of _press.
     */
    public static final int dynamic_material_btn = R.drawable.dynamic_material_btn;
    public static final int dynamic_material_btn_active = R.drawable.dynamic_material_btn_active;
    public static final int dynamic_page_btn = R.drawable.dynamic_page_btn;
    public static final int dynamic_page_btn_active = R.drawable.dynamic_page_btn_active;
}
