package com.brinelin.imageeditlibrary;

/** Animations of the tool screens. */
public final class AnimRes {
    public static final int activityExit = R.anim.activity_exit;
    public static final int activity_exit = R.anim.activity_exit;
    public static final int activity_out = R.anim.activity_out;
    public static final int close_exit = R.anim.close_exit;
    public static final int store_enter = R.anim.store_enter;
    public static final int store_exit = R.anim.store_exit;
}
