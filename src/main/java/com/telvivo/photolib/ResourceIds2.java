package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Holds one int per name, grouped by letter. Lowercase A to T each have three fields (plain, 0 and
 * 1); lowercase U to Z and every uppercase letter have two (plain and 0). The fields are final but
 * get their values in the static block, not at declaration, so they are not compile-time
 * constants. Other classes read them when this class is initialised instead of inlining them, and
 * they cannot be used as switch case labels.
 */
public final class ResourceIds2 {
    /**
     * Every blank final here must be assigned exactly once in the static block. A field left
     * unassigned, or assigned twice, is a compile error.
     */
    public static final int resLowerA;
    public static final int resLowerA0;
    public static final int resLowerA1;
    public static final int resLowerB;
    public static final int resLowerB0;
    public static final int resLowerB1;
    public static final int resLowerC;
    public static final int resLowerC0;
    public static final int resLowerC1;
    public static final int resLowerD;
    public static final int resLowerD0;
    public static final int resLowerD1;
    public static final int resLowerE;
    public static final int resLowerE0;
    public static final int resLowerE1;
    public static final int resLowerF;
    public static final int resLowerF0;
    public static final int resLowerF1;
    public static final int resLowerG;
    public static final int resLowerG0;
    public static final int resLowerG1;
    public static final int resLowerH;
    public static final int resLowerH0;
    public static final int resLowerH1;
    public static final int resLowerI;
    public static final int resLowerI0;
    public static final int resLowerI1;
    public static final int resLowerJ;
    public static final int resLowerJ0;
    public static final int resLowerJ1;
    public static final int resLowerK;
    public static final int resLowerK0;
    public static final int resLowerK1;
    public static final int resLowerL;
    public static final int resLowerL0;
    public static final int resLowerL1;
    public static final int resLowerM;
    public static final int resLowerM0;
    public static final int resLowerM1;
    public static final int resLowerN;
    public static final int resLowerN0;
    public static final int resLowerN1;
    public static final int resLowerO;
    public static final int resLowerO0;
    public static final int resLowerO1;
    public static final int resLowerP;
    public static final int resLowerP0;
    public static final int resLowerP1;
    public static final int resLowerQ;
    public static final int resLowerQ0;
    public static final int resLowerQ1;
    public static final int resLowerR;
    public static final int resLowerR0;
    public static final int resLowerR1;
    public static final int resLowerS;
    public static final int resLowerS0;
    public static final int resLowerS1;
    public static final int resLowerT;
    public static final int resLowerT0;
    public static final int resLowerT1;
    public static final int resLowerU;
    public static final int resLowerU0;
    public static final int resLowerV;
    public static final int resLowerV0;
    public static final int resLowerW;
    public static final int resLowerW0;
    public static final int resLowerX;
    public static final int resLowerX0;
    public static final int resLowerY;
    public static final int resLowerY0;
    public static final int resLowerZ;
    public static final int resLowerZ0;
    /**
     * Uppercase fields have no "1" variant.
     */
    public static final int resUpperA;
    public static final int resUpperA0;
    public static final int resUpperB;
    public static final int resUpperB0;
    public static final int resUpperC;
    public static final int resUpperC0;
    public static final int resUpperD;
    public static final int resUpperD0;
    public static final int resUpperE;
    public static final int resUpperE0;
    public static final int resUpperF;
    public static final int resUpperF0;
    public static final int resUpperG;
    public static final int resUpperG0;
    public static final int resUpperH;
    public static final int resUpperH0;
    public static final int resUpperI;
    public static final int resUpperI0;
    public static final int resUpperJ;
    public static final int resUpperJ0;
    public static final int resUpperK;
    public static final int resUpperK0;
    public static final int resUpperL;
    public static final int resUpperL0;
    public static final int resUpperM;
    public static final int resUpperM0;
    public static final int resUpperN;
    public static final int resUpperN0;
    public static final int resUpperO;
    public static final int resUpperO0;
    public static final int resUpperP;
    public static final int resUpperP0;
    public static final int resUpperQ;
    public static final int resUpperQ0;
    public static final int resUpperR;
    public static final int resUpperR0;
    public static final int resUpperS;
    public static final int resUpperS0;
    public static final int resUpperT;
    public static final int resUpperT0;
    public static final int resUpperU;
    public static final int resUpperU0;
    public static final int resUpperV;
    public static final int resUpperV0;
    public static final int resUpperW;
    public static final int resUpperW0;
    public static final int resUpperX;
    public static final int resUpperX0;
    public static final int resUpperY;
    public static final int resUpperY0;
    public static final int resUpperZ;
    public static final int resUpperZ0;

    static {
        // Uppercase fields are assigned before lowercase ones, the reverse of declaration order.
        // This has no effect, because no assignment reads another field.
        resUpperA = 2131558514;
        resUpperA0 = 2131558687;
        // Within each series the values rise with the letter, and the five series occupy separate
        // ranges: lowercase plain 2131558433–2131558513, uppercase plain 2131558514–2131558632,
        // lowercase 0 2131558634–2131558686, uppercase 0 2131558687–2131558727, lowercase 1
        // 2131558731–2131558816. No two fields share a value, so a new value must keep these
        // ranges disjoint to stay unique.
        resUpperB = 2131558515;
        resUpperB0 = 2131558691;
        resUpperC = 2131558516;
        resUpperC0 = 2131558692;
        resUpperD = 2131558520;
        resUpperD0 = 2131558693;
        resUpperE = 2131558523;
        resUpperE0 = 2131558694;
        resUpperF = 2131558524;
        resUpperF0 = 2131558695;
        resUpperG = 2131558527;
        resUpperG0 = 2131558696;
        resUpperH = 2131558531;
        resUpperH0 = 2131558697;
        resUpperI = 2131558536;
        resUpperI0 = 2131558700;
        resUpperJ = 2131558539;
        resUpperJ0 = 2131558704;
        resUpperK = 2131558547;
        resUpperK0 = 2131558706;
        resUpperL = 2131558551;
        resUpperL0 = 2131558709;
        resUpperM = 2131558553;
        resUpperM0 = 2131558710;
        resUpperN = 2131558554;
        resUpperN0 = 2131558711;
        resUpperO = 2131558571;
        resUpperO0 = 2131558713;
        resUpperP = 2131558577;
        resUpperP0 = 2131558715;
        resUpperQ = 2131558593;
        resUpperQ0 = 2131558716;
        resUpperR = 2131558601;
        resUpperR0 = 2131558717;
        resUpperS = 2131558602;
        resUpperS0 = 2131558718;
        resUpperT = 2131558620;
        resUpperT0 = 2131558719;
        resUpperU = 2131558621;
        resUpperU0 = 2131558720;
        resUpperV = 2131558622;
        resUpperV0 = 2131558721;
        resUpperW = 2131558623;
        resUpperW0 = 2131558723;
        resUpperX = 2131558624;
        resUpperX0 = 2131558724;
        resUpperY = 2131558625;
        resUpperY0 = 2131558726;
        resUpperZ = 2131558632;
        resUpperZ0 = 2131558727;
        // Lowercase fields: letters A to T also assign a "1" variant, U to Z do not.
        resLowerA = 2131558433;
        resLowerA0 = 2131558634;
        resLowerA1 = 2131558731;
        resLowerB = 2131558436;
        resLowerB0 = 2131558635;
        resLowerB1 = 2131558733;
        resLowerC = 2131558443;
        resLowerC0 = 2131558636;
        resLowerC1 = 2131558742;
        resLowerD = 2131558444;
        resLowerD0 = 2131558637;
        resLowerD1 = 2131558744;
        resLowerE = 2131558458;
        resLowerE0 = 2131558638;
        resLowerE1 = 2131558745;
        resLowerF = 2131558467;
        resLowerF0 = 2131558639;
        resLowerF1 = 2131558746;
        resLowerG = 2131558469;
        resLowerG0 = 2131558640;
        resLowerG1 = 2131558756;
        resLowerH = 2131558472;
        resLowerH0 = 2131558641;
        resLowerH1 = 2131558758;
        resLowerI = 2131558478;
        resLowerI0 = 2131558642;
        resLowerI1 = 2131558759;
        resLowerJ = 2131558481;
        resLowerJ0 = 2131558643;
        resLowerJ1 = 2131558760;
        resLowerK = 2131558482;
        resLowerK0 = 2131558644;
        resLowerK1 = 2131558767;
        resLowerL = 2131558484;
        resLowerL0 = 2131558646;
        resLowerL1 = 2131558768;
        resLowerM = 2131558491;
        resLowerM0 = 2131558649;
        resLowerM1 = 2131558769;
        resLowerN = 2131558492;
        resLowerN0 = 2131558652;
        resLowerN1 = 2131558789;
        resLowerO = 2131558498;
        resLowerO0 = 2131558653;
        resLowerO1 = 2131558797;
        resLowerP = 2131558499;
        resLowerP0 = 2131558657;
        resLowerP1 = 2131558801;
        resLowerQ = 2131558500;
        resLowerQ0 = 2131558665;
        resLowerQ1 = 2131558811;
        resLowerR = 2131558501;
        resLowerR0 = 2131558668;
        resLowerR1 = 2131558814;
        resLowerS = 2131558502;
        resLowerS0 = 2131558678;
        resLowerS1 = 2131558815;
        resLowerT = 2131558503;
        resLowerT0 = 2131558679;
        resLowerT1 = 2131558816;
        // From U onward only the plain and 0 fields exist; there is no resLowerU1.
        resLowerU = 2131558504;
        resLowerU0 = 2131558680;
        resLowerV = 2131558505;
        resLowerV0 = 2131558681;
        resLowerW = 2131558507;
        resLowerW0 = 2131558682;
        resLowerX = 2131558508;
        resLowerX0 = 2131558683;
        resLowerY = 2131558512;
        resLowerY0 = 2131558684;
        resLowerZ = 2131558513;
        resLowerZ0 = 2131558686;
    }
    // payment screen layouts (NewPayActivity, PrimeDetailActivity, WebViewActivity)
    public static final int activityNewPay = poster.maker.art.design.R.layout.activity_new_pay;
    public static final int itemPayBanner = poster.maker.art.design.R.layout.item_pay_banner;
    public static final int activityPrimeDetail = poster.maker.art.design.R.layout.activity_prime_detail;
    public static final int activityWebView = poster.maker.art.design.R.layout.activity_web_view;

    // Collage editor (PuzzleActivity and its canvas views)
    public static final int activity_puzzle = R.layout.pz_activity_puzzle;
    public static final int eraseTipDialog = R.layout.pz_erase_tip_dialog;
    public static final int saveOptionsDialog = R.layout.pz_save_options_dialog;
    public static final int shadowTipLayout = R.layout.pz_shadow_tip_layout;
    public static final int termsDialogLayout = R.layout.pz_terms_dialog_layout;
}
