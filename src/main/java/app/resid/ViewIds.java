/*
 * Gathers view ids as public static final ints in two groups. The first group is blank finals,
 * each given a literal value in one static block. Because they are assigned there and not at
 * declaration, they are not compile-time constants: other classes read them at run time and cannot
 * use them as switch case labels. The second group copies ids from the generated R class, one per
 * frame-editor view. TabAdapter reads tabTitleId, and SyveLorAdapter reads storyImageId and
 * proBadgeId.
 */
package app.resid;

import poster.maker.art.design.R;

public final class ViewIds {
  /**
   * Uppercase series: each letter from A to Z pairs a primary id with a Secondary id. G is the
   * letter whose second slot is taken by tabTitleId instead.
   */
  public static final int viewIdA;

  /**
   * Each Secondary field is declared right after its primary and assigned in the same order in the
   * static block. Adding a letter means adding both the field and its assignment.
   */
  public static final int viewIdASecondary;

  public static final int viewIdB;

  public static final int viewIdBSecondary;

  public static final int viewIdC;

  public static final int viewIdCSecondary;

  public static final int viewIdD;

  public static final int viewIdDSecondary;

  public static final int viewIdE;

  public static final int viewIdESecondary;

  public static final int viewIdF;

  public static final int viewIdFSecondary;

  public static final int viewIdG;

  /**
   * TabAdapter.TabViewHolder finds the tab title with this id and casts it to TextView, so the
   * view it names in the tab item layout must be a TextView.
   */
  public static final int tabTitleId;

  public static final int viewIdH;

  public static final int viewIdHSecondary;

  public static final int viewIdI;

  public static final int viewIdISecondary;

  public static final int viewIdJ;

  public static final int viewIdJSecondary;

  public static final int viewIdK;

  public static final int viewIdKSecondary;

  public static final int viewIdL;

  public static final int viewIdLSecondary;

  public static final int viewIdM;

  public static final int viewIdMSecondary;

  /**
   * SyveLorAdapter finds the badge image with this id. It sits where the N primary would be in
   * the lettered series, so viewIdNSecondary has no viewIdN partner.
   */
  public static final int proBadgeId;

  public static final int viewIdNSecondary;

  public static final int viewIdO;

  public static final int viewIdOSecondary;

  public static final int viewIdP;

  public static final int viewIdPSecondary;

  public static final int viewIdQ;

  public static final int viewIdQSecondary;

  public static final int viewIdR;

  public static final int viewIdRSecondary;

  public static final int viewIdS;

  public static final int viewIdSSecondary;

  public static final int viewIdT;

  public static final int viewIdTSecondary;

  public static final int viewIdU;

  public static final int viewIdUSecondary;

  public static final int viewIdV;

  public static final int viewIdVSecondary;

  public static final int viewIdW;

  public static final int viewIdWSecondary;

  public static final int viewIdX;

  public static final int viewIdXSecondary;

  public static final int viewIdY;

  public static final int viewIdYSecondary;

  public static final int viewIdZ;

  public static final int viewIdZSecondary;

  /**
   * Lowercase series: letters A through Q each carry a primary, a Secondary and a Tertiary id.
   */
  public static final int viewIdLowerA;

  public static final int viewIdLowerASecondary;

  public static final int viewIdLowerATertiary;

  public static final int viewIdLowerB;

  public static final int viewIdLowerBSecondary;

  public static final int viewIdLowerBTertiary;

  public static final int viewIdLowerC;

  public static final int viewIdLowerCSecondary;

  public static final int viewIdLowerCTertiary;

  public static final int viewIdLowerD;

  public static final int viewIdLowerDSecondary;

  public static final int viewIdLowerDTertiary;

  public static final int viewIdLowerE;

  public static final int viewIdLowerESecondary;

  public static final int viewIdLowerETertiary;

  public static final int viewIdLowerF;

  public static final int viewIdLowerFSecondary;

  public static final int viewIdLowerFTertiary;

  public static final int viewIdLowerG;

  public static final int viewIdLowerGSecondary;

  public static final int viewIdLowerGTertiary;

  public static final int viewIdLowerH;

  public static final int viewIdLowerHSecondary;

  public static final int viewIdLowerHTertiary;

  public static final int viewIdLowerI;

  public static final int viewIdLowerISecondary;

  public static final int viewIdLowerITertiary;

  public static final int viewIdLowerJ;

  public static final int viewIdLowerJSecondary;

  public static final int viewIdLowerJTertiary;

  public static final int viewIdLowerK;

  public static final int viewIdLowerKSecondary;

  public static final int viewIdLowerKTertiary;

  public static final int viewIdLowerL;

  public static final int viewIdLowerLSecondary;

  public static final int viewIdLowerLTertiary;

  public static final int viewIdLowerM;

  public static final int viewIdLowerMSecondary;

  public static final int viewIdLowerMTertiary;

  public static final int viewIdLowerN;

  public static final int viewIdLowerNSecondary;

  public static final int viewIdLowerNTertiary;

  public static final int viewIdLowerO;

  public static final int viewIdLowerOSecondary;

  public static final int viewIdLowerOTertiary;

  public static final int viewIdLowerP;

  public static final int viewIdLowerPSecondary;

  public static final int viewIdLowerPTertiary;

  public static final int viewIdLowerQ;

  public static final int viewIdLowerQSecondary;

  public static final int viewIdLowerQTertiary;

  /**
   * From R on, the lowercase series drops the Tertiary id and keeps primary and Secondary pairs
   * through Y.
   */
  public static final int viewIdLowerR;

  public static final int viewIdLowerRSecondary;

  public static final int viewIdLowerS;

  public static final int viewIdLowerSSecondary;

  public static final int viewIdLowerT;

  public static final int viewIdLowerTSecondary;

  public static final int viewIdLowerU;

  public static final int viewIdLowerUSecondary;

  public static final int viewIdLowerV;

  public static final int viewIdLowerVSecondary;

  public static final int viewIdLowerW;

  public static final int viewIdLowerWSecondary;

  public static final int viewIdLowerX;

  public static final int viewIdLowerXSecondary;

  public static final int viewIdLowerY;

  public static final int viewIdLowerYSecondary;

  /**
   * Z ends the lowercase series with a primary id only.
   */
  public static final int viewIdLowerZ;

  /**
   * SyveLorAdapter.StoryViewHolder finds its image with this id. onBindViewHolder then casts
   * that view's layout params to FrameLayout.LayoutParams.
   */
  public static final int storyImageId;

  static {
    // Runs once, when the class is first used. Every blank final above must be definitely assigned
    // here, or the class does not compile. The values are literals, so they stay fixed whatever
    // the build's resource table holds.
    viewIdA = 2131362502;
    viewIdASecondary = 2131363746;
    viewIdB = 2131362503;
    viewIdBSecondary = 2131363747;
    viewIdC = 2131362504;
    viewIdCSecondary = 2131363748;
    viewIdD = 2131362576;
    viewIdDSecondary = 2131363749;
    viewIdE = 2131362577;
    viewIdESecondary = 2131363753;
    viewIdF = 2131362593;
    viewIdFSecondary = 2131363754;
    viewIdG = 2131362599;
    tabTitleId = 2131363782;
    viewIdH = 2131362620;
    viewIdHSecondary = 2131363788;
    viewIdI = 2131362724;
    viewIdISecondary = 2131363802;
    viewIdJ = 2131362726;
    viewIdJSecondary = 2131363803;
    viewIdK = 2131362741;
    viewIdKSecondary = 2131363824;
    viewIdL = 2131362756;
    viewIdLSecondary = 2131363825;
    viewIdM = 2131362954;
    viewIdMSecondary = 2131363826;
    proBadgeId = 2131362960;
    viewIdNSecondary = 2131363827;
    viewIdO = 2131363018;
    viewIdOSecondary = 2131363828;
    viewIdP = 2131363053;
    viewIdPSecondary = 2131363830;
    viewIdQ = 2131363071;
    viewIdQSecondary = 2131363839;
    viewIdR = 2131363074;
    viewIdRSecondary = 2131363844;
    viewIdS = 2131363088;
    viewIdSSecondary = 2131363850;
    viewIdT = 2131363309;
    viewIdTSecondary = 2131363851;
    viewIdU = 2131363311;
    viewIdUSecondary = 2131363852;
    viewIdV = 2131363313;
    viewIdVSecondary = 2131363854;
    viewIdW = 2131363340;
    viewIdWSecondary = 2131363855;
    viewIdX = 2131363341;
    viewIdXSecondary = 2131363856;
    viewIdY = 2131363342;
    viewIdYSecondary = 2131363861;
    viewIdZ = 2131363480;
    viewIdZSecondary = 2131363862;
    viewIdLowerA = 2131361911;
    viewIdLowerASecondary = 2131363481;
    viewIdLowerATertiary = 2131363868;
    viewIdLowerB = 2131362027;
    viewIdLowerBSecondary = 2131363483;
    viewIdLowerBTertiary = 2131363871;
    viewIdLowerC = 2131362029;
    viewIdLowerCSecondary = 2131363499;
    viewIdLowerCTertiary = 2131363874;
    viewIdLowerD = 2131362046;
    viewIdLowerDSecondary = 2131363513;
    viewIdLowerDTertiary = 2131363889;
    viewIdLowerE = 2131362073;
    viewIdLowerESecondary = 2131363514;
    viewIdLowerETertiary = 2131363897;
    viewIdLowerF = 2131362158;
    viewIdLowerFSecondary = 2131363553;
    viewIdLowerFTertiary = 2131363898;
    viewIdLowerG = 2131362189;
    viewIdLowerGSecondary = 2131363583;
    viewIdLowerGTertiary = 2131363899;
    viewIdLowerH = 2131362225;
    viewIdLowerHSecondary = 2131363584;
    viewIdLowerHTertiary = 2131363901;
    viewIdLowerI = 2131362228;
    viewIdLowerISecondary = 2131363585;
    viewIdLowerITertiary = 2131363969;
    viewIdLowerJ = 2131362237;
    viewIdLowerJSecondary = 2131363596;
    viewIdLowerJTertiary = 2131363992;
    viewIdLowerK = 2131362238;
    viewIdLowerKSecondary = 2131363597;
    viewIdLowerKTertiary = 2131363993;
    viewIdLowerL = 2131362242;
    viewIdLowerLSecondary = 2131363598;
    viewIdLowerLTertiary = 2131363997;
    viewIdLowerM = 2131362302;
    viewIdLowerMSecondary = 2131363599;
    viewIdLowerMTertiary = 2131363999;
    viewIdLowerN = 2131362367;
    viewIdLowerNSecondary = 2131363676;
    viewIdLowerNTertiary = 2131364000;
    viewIdLowerO = 2131362373;
    viewIdLowerOSecondary = 2131363732;
    viewIdLowerOTertiary = 2131364003;
    viewIdLowerP = 2131362380;
    viewIdLowerPSecondary = 2131363733;
    viewIdLowerPTertiary = 2131364007;
    viewIdLowerQ = 2131362381;
    viewIdLowerQSecondary = 2131363734;
    viewIdLowerQTertiary = 2131364094;
    viewIdLowerR = 2131362388;
    viewIdLowerRSecondary = 2131363735;
    viewIdLowerS = 2131362461;
    viewIdLowerSSecondary = 2131363736;
    viewIdLowerT = 2131362478;
    viewIdLowerTSecondary = 2131363737;
    viewIdLowerU = 2131362481;
    viewIdLowerUSecondary = 2131363738;
    viewIdLowerV = 2131362492;
    viewIdLowerVSecondary = 2131363739;
    viewIdLowerW = 2131362498;
    viewIdLowerWSecondary = 2131363741;
    viewIdLowerX = 2131362499;
    viewIdLowerXSecondary = 2131363742;
    viewIdLowerY = 2131362500;
    viewIdLowerYSecondary = 2131363743;
    viewIdLowerZ = 2131362501;
    storyImageId = 2131363745;
  }

  // frame editor (SyveLorActivity, its views, TagPickerFragment, TextInputFragment)
  public static final int absorbCancel = R.id.story_absorbCancel;
  /**
   * Unlike the literal block above, these aliases take their values from the generated R class
   * when the class initializes, so they track whatever ids the build gives the story_ resources.
   */
  public static final int absorbClose = R.id.story_absorbClose;
  public static final int absorbColorView = R.id.story_absorbColorView;
  public static final int absorbOk = R.id.story_absorbOk;
  public static final int absorbPanel = R.id.story_absorbPanel;
  public static final int absorbToggle = R.id.story_absorbToggle;
  public static final int addElement = R.id.story_addElement;
  public static final int addTag = R.id.story_addTag;
  public static final int addText = R.id.story_addText;
  public static final int angleText = R.id.story_angleText;
  public static final int backButton = R.id.story_backButton;
  public static final int bottomPanel = R.id.story_bottomPanel;
  public static final int close = R.id.story_close;
  public static final int controlButton = R.id.story_controlButton;
  public static final int delete = R.id.story_delete;
  public static final int editTextLayout = R.id.story_editTextLayout;
  public static final int emergeButton = R.id.story_emergeButton;
  public static final int fragmentContainer = R.id.story_fragmentContainer;
  public static final int fragmentPanel = R.id.story_fragmentPanel;
  public static final int frameCard = R.id.story_frameCard;
  public static final int loadingLayout = R.id.story_loadingLayout;
  public static final int loadingPercent = R.id.story_loadingPercent;
  public static final int panelConfirm = R.id.story_panelConfirm;
  public static final int panelTitle = R.id.story_panelTitle;
  /**
   * This is a different field from proBadgeId; SyveLorAdapter's item holder looks up proBadgeId,
   * not this one.
   */
  public static final int proBadge = R.id.story_proBadge;
  public static final int rotateButton = R.id.story_rotateButton;
  public static final int saveButton = R.id.story_saveButton;
  public static final int scaleButton = R.id.story_scaleButton;
  public static final int tagBadge = R.id.story_tagBadge;
  public static final int tagIcon = R.id.story_tagIcon;
  public static final int tagRecycler = R.id.story_tagRecycler;
  public static final int tagText = R.id.story_tagText;
  public static final int templateLoading = R.id.story_templateLoading;
  public static final int textInput = R.id.story_textInput;
  public static final int titleBar = R.id.story_titleBar;
  public static final int zoomGroup = R.id.story_zoomGroup;
}
