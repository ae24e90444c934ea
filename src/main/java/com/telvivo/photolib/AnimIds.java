package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Animations of the collage editor.
 */
public final class AnimIds {
    public static final int activityExit = R.anim.pz_activity_exit;
    public static final int activity_exit = R.anim.pz_activity_exit;
    public static final int enterAnim = R.anim.pz_enter_anim;
    public static final int exitAnim = R.anim.pz_exit_anim;
    public static final int fade_in = R.anim.pz_fade_in;
    public static final int fade_out = R.anim.pz_fade_out;
}
