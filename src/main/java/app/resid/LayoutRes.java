package app.resid;

import poster.maker.art.design.R;

/**
 * Layout ids of the frame lists.
 */
public final class LayoutRes {
  // home frames tab (TabAdapter, SyveLorAdapter)
  public static final int tabItem = R.layout.frame_tab_item;
  public static final int syveLorItem = R.layout.adapter_syvelor_item;

  // frame editor (SyveLorActivity, FrameTagView, FontEditorFragment, TagPickerFragment, TextInputFragment)
  public static final int activitySyveLor = R.layout.story_activity_syvelor;
  public static final int fontEditorPanel = R.layout.story_font_editor_panel;
  public static final int fragmentTagPicker = R.layout.story_fragment_tag_picker;
  public static final int fragmentTextInput = R.layout.story_fragment_text_input;
  public static final int frameTag = R.layout.story_frame_tag;
  public static final int itemTag = R.layout.story_item_tag;
}
