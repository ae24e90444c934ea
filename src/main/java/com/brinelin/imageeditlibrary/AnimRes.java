/*
 * Exposes the animation resource ids used by the tool screens as constants, each copied from the
 * generated R.anim field. Screens can therefore refer to them through this one class.
 */
package com.brinelin.imageeditlibrary;

/** Animations of the tool screens. */
public final class AnimRes {
    public static final int activity_exit = R.anim.activity_exit;
    public static final int blur_drag = R.anim.blur_drag;
    public static final int blur_hide = R.anim.blur_hide;
    public static final int blur_show = R.anim.blur_show;
    public static final int exitAnimation = R.anim.exit_animation;
    public static final int releaseAnim = R.anim.release_anim;
    public static final int showAnim = R.anim.show_anim;
    public static final int touchAnim = R.anim.touch_anim;
    /**
     * activityEnter and activity_enter point at two distinct resources.
     */
    public static final int activityEnter = R.anim.activityEnter;
    public static final int activity_enter = R.anim.activity_enter;
    public static final int adjust_in = R.anim.adjust_in;
    public static final int blur_in = R.anim.blur_in;
    public static final int clipboard_enter = R.anim.clipboard_enter;
    public static final int clipboard_in = R.anim.clipboard_in;
    public static final int crop_in = R.anim.crop_in;
    public static final int cutout_enter = R.anim.cutout_enter;
    public static final int doodle_in = R.anim.doodle_in;
    public static final int effect_in = R.anim.effect_in;
    public static final int enter_anim = R.anim.enter_anim;
    public static final int filterStoreEnter = R.anim.filterStoreEnter;
    public static final int filterStoreExit = R.anim.filterStoreExit;
    public static final int flipper_in = R.anim.flipper_in;
    public static final int flipper_out = R.anim.flipper_out;
    public static final int mosaic_in = R.anim.mosaic_in;
    public static final int pickEnterAnim = R.anim.pickEnterAnim;
    public static final int recycling_transition_first = R.anim.recycling_transition_first;
    public static final int recycling_transition_second = R.anim.recycling_transition_second;
    public static final int storeEnterAnim = R.anim.storeEnterAnim;
    public static final int storeExitAnim = R.anim.storeExitAnim;
    public static final int store_enter = R.anim.store_enter;
    public static final int store_enter_anim = R.anim.store_enter_anim;
    public static final int store_exit = R.anim.store_exit;
    public static final int store_exit_anim = R.anim.store_exit_anim;
    /**
     * Same resource as activity_exit, so the two names give the same animation.
     */
    public static final int activityExit = R.anim.activity_exit;
    public static final int activity_out = R.anim.activity_out;
    public static final int close_exit = R.anim.close_exit;

    // clipboard editor (ClipboardActivity and its panels)
    public static final int enterAnim = R.anim.clip_enter_anim;
    /**
     * Each clipboard name maps to a resource of its own with the clip_ prefix.
     */
    public static final int enterAnimSecondary = R.anim.clip_enter_anim_secondary;
    public static final int enter_slide_in = R.anim.clip_enter_slide_in;
    /**
     * exitAnim and exit_anim both resolve to clip_exit_anim.
     */
    public static final int exitAnim = R.anim.clip_exit_anim;
    public static final int exitAnimSecondary = R.anim.clip_exit_anim_secondary;
    public static final int exit_anim = R.anim.clip_exit_anim;
    public static final int exit_slide_out = R.anim.clip_exit_slide_out;
    public static final int exit_to_home = R.anim.clip_exit_to_home;
    public static final int shapeEnterAnim = R.anim.clip_shape_enter_anim;
}
