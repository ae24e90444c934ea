package story.frame.library.main;

import poster.maker.art.design.R;

/**
 * Animation ids of the frame editor (SyveLorActivity).
 */
public final class AnimIds {
    public static final int openEnter = R.anim.activity_enter;
    public static final int closeExit = R.anim.close_exit;
}
