package com.story.frame.design;

import poster.maker.art.design.R;

/**
 * Animation ids of the frame designer (DesignSyveLorActivity).
 */
public final class StoryAnims {
    public static final int activityEnter = R.anim.activity_enter;
    public static final int activityExit = R.anim.close_exit;
}
