/*
 * Short names for the R.drawable values used by the frames tab, the frame editor and its tag
 * picker, kept in one place so that code refers to a drawable by a stable name. The fields fall
 * into groups: tab backgrounds and badges, paired normal/selected or on/off icons for editor
 * buttons, and a numbered run of tag images. Each field is read once from R.drawable when the
 * class is first used; renaming a drawable file means changing its reference here.
 */
package app.resid;

import poster.maker.art.design.R;

/**
 * Drawable ids of the frame lists.
 */
public final class DrawableRes {
  // home frames tab (TabAdapter, SyveLorAdapter)
  public static final int tabSelectedBackground = R.drawable.frame_tab_selected_bg;
  /**
   * The selected and normal tab backgrounds are a pair, one per tab state.
   */
  public static final int tabNormalBackground = R.drawable.frame_tab_normal_bg;
  /**
   * The placeholder image is a shape drawable, by its resource name, not a bitmap.
   */
  public static final int defaultStoryImage = R.drawable.shape_placeholder_image;
  /**
   * The pro and free badges are two separate images, one per badge.
   */
  public static final int proBadgeIcon = R.drawable.pro_sign;
  public static final int freeBadgeIcon = R.drawable.free;

  // frame editor (SyveLorActivity, its views, FontEditorFragment, TagPickerFragment)
  public static final int FIRST_ICON = R.drawable.story_first_icon;
  public static final int SECOND_ICON = R.drawable.story_second_icon;
  /**
   * The absorb pair is an active and an idle image.
   */
  public static final int absorbActive = R.drawable.story_absorb_active;
  public static final int absorbIdle = R.drawable.story_absorb_idle;
  /**
   * Art, bubble, stroke, style, tag and text edit come as normal/selected pairs; bold, italic,
   * strike and underline come as on/off pairs.
   */
  public static final int artNormal = R.drawable.story_art_normal;
  public static final int artSelected = R.drawable.story_art_selected;
  public static final int blackSwatchBackground = R.drawable.story_black_swatch_bg;
  public static final int boldOff = R.drawable.story_bold_off;
  public static final int boldOn = R.drawable.story_bold_on;
  public static final int bubbleNormal = R.drawable.story_bubble_normal;
  public static final int bubbleSelected = R.drawable.story_bubble_selected;
  public static final int colorSwatch = R.drawable.story_color_swatch;
  /**
   * The edge handle, edit, photo placeholder and replace icons are single images with no second
   * state.
   */
  public static final int edgeHandle = R.drawable.story_edge_handle;
  public static final int ic_edit = R.drawable.story_ic_edit;
  public static final int ic_photo_placeholder = R.drawable.story_ic_photo_placeholder;
  public static final int ic_replace = R.drawable.story_ic_replace;
  public static final int italicOff = R.drawable.story_italic_off;
  public static final int italicOn = R.drawable.story_italic_on;
  public static final int strikeOff = R.drawable.story_strike_off;
  public static final int strikeOn = R.drawable.story_strike_on;
  public static final int strokeNormal = R.drawable.story_stroke_normal;
  public static final int strokeSelected = R.drawable.story_stroke_selected;
  public static final int styleNormal = R.drawable.story_style_normal;
  public static final int styleSelected = R.drawable.story_style_selected;
  public static final int tagNormal = R.drawable.story_tag_normal;
  public static final int tagSelected = R.drawable.story_tag_selected;
  public static final int textEditNormal = R.drawable.story_text_edit_normal;
  public static final int textEditSelected = R.drawable.story_text_edit_selected;
  public static final int underlineOff = R.drawable.story_underline_off;
  public static final int underlineOn = R.drawable.story_underline_on;
  /**
   * tag0 to tag22 are 23 tag images numbered in order; any code that picks one by number depends
   * on this count and order, so adding a tag means adding the next number at the end.
   */
  public static final int tag0 = R.drawable.story_tag0;
  public static final int tag1 = R.drawable.story_tag1;
  public static final int tag2 = R.drawable.story_tag2;
  public static final int tag3 = R.drawable.story_tag3;
  public static final int tag4 = R.drawable.story_tag4;
  public static final int tag5 = R.drawable.story_tag5;
  public static final int tag6 = R.drawable.story_tag6;
  public static final int tag7 = R.drawable.story_tag7;
  public static final int tag8 = R.drawable.story_tag8;
  public static final int tag9 = R.drawable.story_tag9;
  public static final int tag10 = R.drawable.story_tag10;
  public static final int tag11 = R.drawable.story_tag11;
  public static final int tag12 = R.drawable.story_tag12;
  public static final int tag13 = R.drawable.story_tag13;
  public static final int tag14 = R.drawable.story_tag14;
  public static final int tag15 = R.drawable.story_tag15;
  public static final int tag16 = R.drawable.story_tag16;
  public static final int tag17 = R.drawable.story_tag17;
  public static final int tag18 = R.drawable.story_tag18;
  public static final int tag19 = R.drawable.story_tag19;
  public static final int tag20 = R.drawable.story_tag20;
  public static final int tag21 = R.drawable.story_tag21;
  public static final int tag22 = R.drawable.story_tag22;
}
