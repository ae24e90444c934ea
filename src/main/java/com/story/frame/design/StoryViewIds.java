/*
 * Lets the frame designer's code look up its views by these constants instead of through R
 * directly. Each field only holds the R id it names, so if a view id is renamed or removed in a
 * layout, the matching line here stops compiling and has to follow the change.
 */
package com.story.frame.design;

import poster.maker.art.design.R;

/**
 * View ids of the frame designer (DesignSyveLorActivity) and its background colour dialog.
 */
public final class StoryViewIds {
    /**
     * Each field is named as its R id without the story_d_ prefix, and the fields run in
     * alphabetical order. Keeping both patterns when adding an id lets a reader go from a view
     * name to its constant without searching.
     */
    public static final int absorbCancelButton = R.id.story_d_absorbCancelButton;
    public static final int absorbColorPanel = R.id.story_d_absorbColorPanel;
    public static final int absorbColorView = R.id.story_d_absorbColorView;
    public static final int absorbConfirmButton = R.id.story_d_absorbConfirmButton;
    public static final int addDiyPictureButton = R.id.story_d_addDiyPictureButton;
    public static final int addTextButton = R.id.story_d_addTextButton;
    public static final int backgroundColorButton = R.id.story_d_backgroundColorButton;
    public static final int bottomPanel = R.id.story_d_bottomPanel;
    public static final int canvasContainer = R.id.story_d_canvasContainer;
    public static final int closeLayerButton = R.id.story_d_closeLayerButton;
    public static final int closePanelButton = R.id.story_d_closePanelButton;
    public static final int colorCancelButton = R.id.story_d_colorCancelButton;
    public static final int colorConfirmButton = R.id.story_d_colorConfirmButton;
    public static final int colorEditContainer = R.id.story_d_colorEditContainer;
    public static final int colorInput = R.id.story_d_colorInput;
    public static final int copyButton = R.id.story_d_copyButton;
    public static final int deleteButton = R.id.story_d_deleteButton;
    public static final int editTextButton = R.id.story_d_editTextButton;
    public static final int emergeButton = R.id.story_d_emergeButton;
    public static final int extraButton = R.id.story_d_extraButton;
    public static final int fragmentContainer = R.id.story_d_fragmentContainer;
    public static final int layerButton = R.id.story_d_layerButton;
    public static final int layerList = R.id.story_d_layerList;
    public static final int layerPanel = R.id.story_d_layerPanel;
    public static final int materialButton = R.id.story_d_materialButton;
    public static final int pickPictureButton = R.id.story_d_pickPictureButton;
    public static final int rotationLabel = R.id.story_d_rotationLabel;
    public static final int saveButton = R.id.story_d_saveButton;
    public static final int syveLorCard = R.id.story_d_syveLorCard;
    public static final int textInputContainer = R.id.story_d_textInputContainer;
}
