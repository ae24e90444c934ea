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
}
