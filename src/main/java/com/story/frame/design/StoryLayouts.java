package com.story.frame.design;

import poster.maker.art.design.R;

/**
 * Layout ids of the frame designer (DesignSyveLorActivity).
 */
public final class StoryLayouts {
    public static final int activityDesignSyveLor = R.layout.story_activity_design_syvelor;
    public static final int dialogBackgroundColor = R.layout.story_dialog_background_color;
}
