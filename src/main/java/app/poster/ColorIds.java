package app.poster;

import poster.maker.art.design.R;

/**
 * Colour ids of the text style panel (FontEditorFragment).
 */
public final class ColorIds {
    public static final int accent = R.color.story_accent;
    public static final int tabNormal = R.color.story_tab_normal;
    public static final int tabSelected = R.color.story_tab_selected;
}
