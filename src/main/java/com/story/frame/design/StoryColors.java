package com.story.frame.design;

import poster.maker.art.design.R;

/**
 * Colour ids of the frame designer (DesignSyveLorActivity).
 */
public final class StoryColors {
    public static final int statusBar = R.color.story_status_bar;
}
