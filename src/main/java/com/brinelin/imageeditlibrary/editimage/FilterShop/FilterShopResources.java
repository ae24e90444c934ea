/*
 * Holds the fixed file names for the filter packs: a local folder prefix, plus one array of lut
 * image names and one array of thumbnail names for each pack. Every Luts array has a Thumbs
 * partner of the same length, and each entry carries the same suffix at the same index; for
 * example, blackWhiteLuts[1] and blackWhiteThumbs[1] both end in c2. Extensions do not always
 * match within a pair, so names must be copied as written rather than derived by swapping a
 * prefix.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;

/**
 * The arrays are public static but not final, so a change to any entry is seen by every reader;
 * only filterDirectory is a constant.
 */
public class FilterShopResources {

    /**
     * On Android File.separator is "/", so this evaluates to "filter/".
     */
    final static public String filterDirectory = "filter"+ File.separator;//本地文件夹

    /**
     * Three entries, r1 to r3; the trailing comma before the closing brace is legal Java and adds
     * no empty element, so the length stays 3.
     */
    public static String[] outsideRetroLuts = {"filter_lut_outside_retro_r1.png","filter_lut_outside_retro_r2.png","filter_lut_outside_retro_r3.png",};
    public static String[] blackWhiteLuts = {"filter_lut_blackwhite_c1.png","filter_lut_blackwhite_c2.png","filter_lut_blackwhite_c3.png",};
    public static String[] lifeLuts = {"filter_lut_life_1_k1.png","filter_lut_life_1_k2.png","filter_lut_life_1_k3.png",};
    /**
     * The b series starts at b0, and these lut files are png while the matching portraitBThumbs
     * entries are jpg.
     */
    public static String[] portraitBLuts = {"filter_lut_portrait_b0.png","filter_lut_portrait_b1.png","filter_lut_portrait_b2.png",};
    /**
     * Ten entries, m01 to m10, numbered with two digits so they also sort in order as plain
     * strings.
     */
    public static String[] portraitMLuts = {"filter_lut_portrait_m01.png","filter_lut_portrait_m02.png","filter_lut_portrait_m03.png","filter_lut_portrait_m04.png",
            "filter_lut_portrait_m05.png","filter_lut_portrait_m06.png","filter_lut_portrait_m07.png","filter_lut_portrait_m08.png","filter_lut_portrait_m09.png",
            "filter_lut_portrait_m10.png",};
    /**
     * Entries a0 to a2 in png; the matching thumbnails are jpg.
     */
    public static String[] foodieLuts = {"filter_lut_foodie_a0.png","filter_lut_foodie_a1.png","filter_lut_foodie_a2.png",};
    /**
     * Four entries, k1 to k4, matched one for one by seasideThumbs.
     */
    public static String[] seasideLuts = {"filter_lut_seaside_a_1_k1.png","filter_lut_seaside_a_1_k2.png","filter_lut_seaside_a_1_k3.png","filter_lut_seaside_a_1_k4.png",};
    /**
     * Six entries, c0 to c5.
     */
    public static String[] stillLifeLuts = {"filter_lut_stilllife_c0.png","filter_lut_stilllife_c1.png","filter_lut_stilllife_c2.png","filter_lut_stilllife_c3.png","filter_lut_stilllife_c4.png","filter_lut_stilllife_c5.png",};
    public static String[] architectureLuts = {"filter_lut_architecture_m0.png","filter_lut_architecture_m1.png","filter_lut_architecture_m2.png","filter_lut_architecture_m3.png",};
    public static String[] outsideVLuts = {"filter_lut_outside_v0.png","filter_lut_outside_v1.png","filter_lut_outside_v2.png",};
    /**
     * Eleven entries in three groups: s0 to s2, w0 to w3, then four named ones. The last two are
     * jpg and the rest png, while all eleven season thumbnails are jpg.
     */
    public static String[] seasonLuts = {"filter_lut_season_s0.png","filter_lut_season_s1.png","filter_lut_season_s2.png","filter_lut_season_w0.png","filter_lut_season_w1.png",
            "filter_lut_season_w2.png","filter_lut_season_w3.png","filter_lut_season_venus.png","filter_lut_season_warm.png","filter_lut_season_blue.jpg",
            "filter_lut_season_yellow.jpg",};
    public static String[] natureLuts = {"filter_lut_nature_k1.png","filter_lut_nature_k2.png","filter_lut_nature_k3.png","filter_lut_nature_k4.png",
            "filter_lut_nature_k5.png","filter_lut_nature_k6.png",};
    /**
     * Eight entries, k1 to k8.
     */
    public static String[] qualityLuts = {"filter_lut_quality_k1.png","filter_lut_quality_k2.png","filter_lut_quality_k3.png","filter_lut_quality_k4.png",
            "filter_lut_quality_k5.png","filter_lut_quality_k6.png","filter_lut_quality_k7.png","filter_lut_quality_k8.png",};
    public static String[] polaroidLuts = {"filter_lut_polaroid_k1.png","filter_lut_polaroid_k2.png","filter_lut_polaroid_k3.png","filter_lut_polaroid_k4.png",
            "filter_lut_polaroid_k5.png","filter_lut_polaroid_k6.png",};
    /**
     * All jpg; the earlier blackWhiteLuts set is a separate pack in png with c-numbered names.
     */
    public static String[] blackWhite2Luts = {"filter_lut_blackwhite_2_k1.jpg","filter_lut_blackwhite_2_k2.jpg","filter_lut_blackwhite_2_k3.jpg","filter_lut_blackwhite_2_k4.jpg","filter_lut_blackwhite_2_k5.jpg","filter_lut_blackwhite_2_k6.jpg","filter_lut_blackwhite_2_k7.jpg",};
    public static String[] delicacyLuts = {"filter_lut_delicacy_k1.jpg","filter_lut_delicacy_k2.jpg","filter_lut_delicacy_k3.jpg","filter_lut_delicacy_k4.jpg","filter_lut_delicacy_k5.jpg","filter_lut_delicacy_k6.jpg","filter_lut_delicacy_k7.jpg",};
    /**
     * Eight png entries, paired with eight jpg thumbnails in fantasticThumbs.
     */
    public static String[] fantasticLuts = {"filter_lut_fantastic_k1.png","filter_lut_fantastic_k2.png","filter_lut_fantastic_k3.png","filter_lut_fantastic_k4.png","filter_lut_fantastic_k5.png","filter_lut_fantastic_k6.png","filter_lut_fantastic_k7.png","filter_lut_fantastic_k8.png",};
    public static String[] filmLuts = {"filter_lut_film_k1.jpg","filter_lut_film_k2.jpg","filter_lut_film_k3.jpg","filter_lut_film_k4.jpg","filter_lut_film_k5.jpg","filter_lut_film_k6.jpg","filter_lut_film_k7.jpg",};
    /**
     * Eight entries, k1 to k8, the same count as retro2Thumbs.
     */
    public static String[] retro2Luts = {"filter_lut_retro_2_k1.jpg","filter_lut_retro_2_k2.jpg","filter_lut_retro_2_k3.jpg","filter_lut_retro_2_k4.jpg","filter_lut_retro_2_k5.jpg","filter_lut_retro_2_k6.jpg","filter_lut_retro_2_k7.jpg","filter_lut_retro_2_k8.jpg",};

    /**
     * The thumbnail arrays come in the same order as the lut arrays above, one per pack, so a
     * pack's partner array is found by swapping the Luts and Thumbs ending of the field name.
     */
    public static String[] outsideRetroThumbs = {"filter_thumb_outside_retro_r1.png","filter_thumb_outside_retro_r2.png","filter_thumb_outside_retro_r3.png",};
    public static String[] blackWhiteThumbs = {"filter_thumb_blackwhite_c1.png","filter_thumb_blackwhite_c2.png","filter_thumb_blackwhite_c3.png",};
    public static String[] lifeThumbs = {"filter_thumb_life_1_k1.png","filter_thumb_life_1_k2.png","filter_thumb_life_1_k3.png",};
    /**
     * jpg here, though the portraitBLuts entries are png; both arrays have three entries.
     */
    public static String[] portraitBThumbs = {"filter_thumb_portrait_b0.jpg","filter_thumb_portrait_b1.jpg","filter_thumb_portrait_b2.jpg",};
    /**
     * Ten entries, m01 to m10, matching portraitMLuts one for one.
     */
    public static String[] portraitMThumbs = {"filter_thumb_portrait_m01.jpg","filter_thumb_portrait_m02.jpg","filter_thumb_portrait_m03.jpg","filter_thumb_portrait_m04.jpg",
            "filter_thumb_portrait_m05.jpg","filter_thumb_portrait_m06.jpg","filter_thumb_portrait_m07.jpg","filter_thumb_portrait_m08.jpg","filter_thumb_portrait_m09.jpg",
            "filter_thumb_portrait_m10.jpg",};
    public static String[] foodieThumbs = {"filter_thumb_foodie_a0.jpg","filter_thumb_foodie_a1.jpg","filter_thumb_foodie_a2.jpg",};
    public static String[] seasideThumbs = {"filter_thumb_seaside_a_1_k1.png","filter_thumb_seaside_a_1_k2.png","filter_thumb_seaside_a_1_k3.png","filter_thumb_seaside_a_1_k4.png",};
    public static String[] stillLifeThumbs = {"filter_thumb_stilllife_c0.jpg","filter_thumb_stilllife_c1.jpg","filter_thumb_stilllife_c2.jpg","filter_thumb_stilllife_c3.jpg","filter_thumb_stilllife_c4.jpg","filter_thumb_stilllife_c5.jpg",};
    public static String[] architectureThumbs = {"filter_thumb_architecture_m0.jpg","filter_thumb_architecture_m1.jpg","filter_thumb_architecture_m2.jpg","filter_thumb_architecture_m3.jpg",};
    public static String[] outsideVThumbs = {"filter_thumb_outside_v0.jpg","filter_thumb_outside_v1.jpg","filter_thumb_outside_v2.jpg",};
    /**
     * Eleven entries, all jpg, in the same order as seasonLuts, including the named venus, warm,
     * blue and yellow ones at the end.
     */
    public static String[] seasonThumbs = {"filter_thumb_season_s0.jpg","filter_thumb_season_s1.jpg","filter_thumb_season_s2.jpg","filter_thumb_season_w0.jpg","filter_thumb_season_w1.jpg",
            "filter_thumb_season_w2.jpg","filter_thumb_season_w3.jpg","filter_thumb_season_venus.jpg","filter_thumb_season_warm.jpg","filter_thumb_season_blue.jpg",
            "filter_thumb_season_yellow.jpg",};
    /**
     * Six png entries, k1 to k6, matching natureLuts.
     */
    public static String[] natureThumbs = {"filter_thumb_nature_k1.png","filter_thumb_nature_k2.png","filter_thumb_nature_k3.png","filter_thumb_nature_k4.png",
            "filter_thumb_nature_k5.png","filter_thumb_nature_k6.png",};
    public static String[] qualityThumbs = {"filter_thumb_quality_k1.png","filter_thumb_quality_k2.png","filter_thumb_quality_k3.png","filter_thumb_quality_k4.png",
            "filter_thumb_quality_k5.png","filter_thumb_quality_k6.png","filter_thumb_quality_k7.png","filter_thumb_quality_k8.png",};
    public static String[] polaroidThumbs = {"filter_thumb_polaroid_k1.png","filter_thumb_polaroid_k2.png","filter_thumb_polaroid_k3.png","filter_thumb_polaroid_k4.png",
            "filter_thumb_polaroid_k5.png","filter_thumb_polaroid_k6.png",};
    public static String[] blackWhite2Thumbs = {"filter_thumb_blackwhite_2_k1.jpg","filter_thumb_blackwhite_2_k2.jpg","filter_thumb_blackwhite_2_k3.jpg","filter_thumb_blackwhite_2_k4.jpg","filter_thumb_blackwhite_2_k5.jpg","filter_thumb_blackwhite_2_k6.jpg","filter_thumb_blackwhite_2_k7.jpg",};
    public static String[] delicacyThumbs = {"filter_thumb_delicacy_k1.jpg","filter_thumb_delicacy_k2.jpg","filter_thumb_delicacy_k3.jpg","filter_thumb_delicacy_k4.jpg","filter_thumb_delicacy_k5.jpg","filter_thumb_delicacy_k6.jpg","filter_thumb_delicacy_k7.jpg",};
    /**
     * jpg, though the fantasticLuts entries are png.
     */
    public static String[] fantasticThumbs = {"filter_thumb_fantastic_k1.jpg","filter_thumb_fantastic_k2.jpg","filter_thumb_fantastic_k3.jpg","filter_thumb_fantastic_k4.jpg","filter_thumb_fantastic_k5.jpg","filter_thumb_fantastic_k6.jpg","filter_thumb_fantastic_k7.jpg","filter_thumb_fantastic_k8.jpg",};
    public static String[] filmThumbs = {"filter_thumb_film_k1.jpg","filter_thumb_film_k2.jpg","filter_thumb_film_k3.jpg","filter_thumb_film_k4.jpg","filter_thumb_film_k5.jpg","filter_thumb_film_k6.jpg","filter_thumb_film_k7.jpg",};
    /**
     * The last pair; retro2Thumbs[7] ends in k8, as retro2Luts[7] does.
     */
    public static String[] retro2Thumbs = {"filter_thumb_retro_2_k1.jpg","filter_thumb_retro_2_k2.jpg","filter_thumb_retro_2_k3.jpg","filter_thumb_retro_2_k4.jpg","filter_thumb_retro_2_k5.jpg","filter_thumb_retro_2_k6.jpg","filter_thumb_retro_2_k7.jpg","filter_thumb_retro_2_k8.jpg",};

}
