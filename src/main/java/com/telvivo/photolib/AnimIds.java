/*
 * Names the anim resources the photolib screens pass as activity transitions, so callers use these
 * fields rather than R.
 */
package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Activity transitions of the photolib screens.
 */
public final class AnimIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int enterAnim = R.anim.activity_enter;
    public static final int exitAnim = R.anim.activity_exit;
    public static final int activityExit = R.anim.pz_activity_exit;
    /**
     * This is the same pz_activity_exit anim as activityExit, so either name gives the same
     * transition; exitAnim above is a different anim.
     */
    public static final int activity_exit = R.anim.pz_activity_exit;
    public static final int fade_in = R.anim.pz_fade_in;
    public static final int fade_out = R.anim.pz_fade_out;
}
