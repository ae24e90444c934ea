/*
 * Short names for the R.id values of the text style panel's views, all with the story_f_ prefix,
 * so panel code can refer to a view without spelling out the resource name. Each field is read
 * once from R.id when the class is first used, so renaming a view id in the layout XML means
 * changing its R.id reference here as well. The class holds only constants and uses no other code.
 */
package app.poster;

import poster.maker.art.design.R;

/**
 * View ids of the text style panel (FontEditorFragment).
 */
public final class ViewIds {
    /**
     * The three alignment views share the align prefix; a view is found by id, so each of these
     * ids has to exist in the inflated layout.
     */
    public static final int alignCenter = R.id.story_f_alignCenter;
    public static final int alignLeft = R.id.story_f_alignLeft;
    public static final int alignRight = R.id.story_f_alignRight;
    /**
     * Art entries come as a button, a list and a panel, like the bubble, stroke, style and tag
     * groups further down.
     */
    public static final int artButton = R.id.story_f_artButton;
    public static final int artList = R.id.story_f_artList;
    public static final int artPanel = R.id.story_f_artPanel;
    public static final int bold = R.id.story_f_bold;
    public static final int bubbleButton = R.id.story_f_bubbleButton;
    public static final int bubbleLayoutPanel = R.id.story_f_bubbleLayoutPanel;
    public static final int bubbleList = R.id.story_f_bubbleList;
    /**
     * Capitalize, lowercase and uppercase are separate ids for the text case views, set apart from
     * the bold, italic, strike and underline ids.
     */
    public static final int capitalize = R.id.story_f_capitalize;
    public static final int closeButton = R.id.story_f_closeButton;
    /**
     * The colour picker group: grid and history lists, a container, and a preview frame with its
     * image.
     */
    public static final int colorGridList = R.id.story_f_colorGridList;
    public static final int colorHistoryList = R.id.story_f_colorHistoryList;
    public static final int colorPickerContainer = R.id.story_f_colorPickerContainer;
    public static final int colorPreviewFrame = R.id.story_f_colorPreviewFrame;
    public static final int colorPreviewImage = R.id.story_f_colorPreviewImage;
    public static final int effectPanel = R.id.story_f_effectPanel;
    public static final int fillPanel = R.id.story_f_fillPanel;
    public static final int fontList = R.id.story_f_fontList;
    public static final int fontPanel = R.id.story_f_fontPanel;
    /**
     * Font size, letter spacing, line spacing and transparency each have an edit id and a seek bar
     * id with the same stem.
     */
    public static final int fontSizeEdit = R.id.story_f_fontSizeEdit;
    public static final int fontSizeSeekBar = R.id.story_f_fontSizeSeekBar;
    public static final int italic = R.id.story_f_italic;
    public static final int letterSpacingEdit = R.id.story_f_letterSpacingEdit;
    public static final int letterSpacingSeekBar = R.id.story_f_letterSpacingSeekBar;
    public static final int lineSpacingEdit = R.id.story_f_lineSpacingEdit;
    public static final int lineSpacingSeekBar = R.id.story_f_lineSpacingSeekBar;
    public static final int lowercase = R.id.story_f_lowercase;
    public static final int mainPanel = R.id.story_f_mainPanel;
    public static final int outlinePanel = R.id.story_f_outlinePanel;
    public static final int resetStyle = R.id.story_f_resetStyle;
    /**
     * The shadow ids pair a label with a seek bar for radius, x and y, and add a colour list and a
     * panel.
     */
    public static final int shadowColorList = R.id.story_f_shadowColorList;
    public static final int shadowPanel = R.id.story_f_shadowPanel;
    public static final int shadowRadiusLabel = R.id.story_f_shadowRadiusLabel;
    public static final int shadowRadiusSeekBar = R.id.story_f_shadowRadiusSeekBar;
    public static final int shadowXLabel = R.id.story_f_shadowXLabel;
    public static final int shadowXSeekBar = R.id.story_f_shadowXSeekBar;
    public static final int shadowYLabel = R.id.story_f_shadowYLabel;
    public static final int shadowYSeekBar = R.id.story_f_shadowYSeekBar;
    public static final int sizePanel = R.id.story_f_sizePanel;
    public static final int strike = R.id.story_f_strike;
    /**
     * The stroke ids cover a button, a colour list and a size label, panel and seek bar.
     */
    public static final int strokeButton = R.id.story_f_strokeButton;
    public static final int strokeColorList = R.id.story_f_strokeColorList;
    public static final int strokeSizeLabel = R.id.story_f_strokeSizeLabel;
    public static final int strokeSizePanel = R.id.story_f_strokeSizePanel;
    public static final int strokeSizeSeekBar = R.id.story_f_strokeSizeSeekBar;
    public static final int styleButton = R.id.story_f_styleButton;
    public static final int styleList = R.id.story_f_styleList;
    /**
     * The tab ids are effect, font and main; the panel ids sit elsewhere in the list.
     */
    public static final int tabEffect = R.id.story_f_tabEffect;
    public static final int tabFont = R.id.story_f_tabFont;
    public static final int tabMain = R.id.story_f_tabMain;
    public static final int tagButton = R.id.story_f_tagButton;
    public static final int tagPanel = R.id.story_f_tagPanel;
    public static final int textEditButton = R.id.story_f_textEditButton;
    public static final int textInput = R.id.story_f_textInput;
    public static final int transparencyEdit = R.id.story_f_transparencyEdit;
    public static final int transparencySeekBar = R.id.story_f_transparencySeekBar;
    public static final int underline = R.id.story_f_underline;
    public static final int uppercase = R.id.story_f_uppercase;
}
