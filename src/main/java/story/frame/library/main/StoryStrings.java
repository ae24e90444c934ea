package story.frame.library.main;

import poster.maker.art.design.R;

/**
 * String ids of the frame editor (SyveLorActivity).
 */
public final class StoryStrings {
    public static final int errorMessage = R.string.story_error;
}
