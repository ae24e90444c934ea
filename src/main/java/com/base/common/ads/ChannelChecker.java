/*
 * Each public predicate hands its argument and one constant to matches, which compares them for
 * exact equality. The constant picks the result: a predicate tied to UNNAMED is false for any
 * input, and one tied to a named constant is true only for that exact package name. Several
 * predicates share a constant, so they always agree with each other. Only nine predicates can ever
 * answer true: the three MIX_CAMERA ones, the three PHOTO_EDITOR ones, the two S10_CAMERA ones and
 * isS9Camera.
 */
package com.base.common.ads;

/**
 * The channel switch of the shared code: the same sources are built under several package names,
 * and each predicate tells whether the package name passed in (the caller's getPackageName()) is
 * one given build. Callers branch on it for layouts, icons, save folders and which items lock.
 *
 * This build is poster.maker.art.design, which is none of the variants below, so here every
 * predicate answers false and the callers take their default branch. Only the builds whose package
 * name the tree itself names are listed by name; the others are unnamed and match no package.
 */
public class ChannelChecker {

    /**
     * Shared by isPhotoEditor, isPhotoEditorChannel and isPhotoEditorPackage; changing it moves
     * all three together.
     */
    private static final String PHOTO_EDITOR = "com.nice.photo.editor";
    /**
     * Shared by isMixCamera, isMixChannel and isMixPackage.
     */
    private static final String MIX_CAMERA = "com.camera.mix.camera";
    private static final String S9_CAMERA = "com.camera.s9.camera";
    /**
     * Used only by isS10Channel and isS10Package; the S10 second and third predicates use UNNAMED
     * and do not follow it.
     */
    private static final String S10_CAMERA = "com.camera.one.s10.camera";
    /** A build whose package name is not in the tree. */
    private static final String UNNAMED = null;

    /**
     * The shared test behind every predicate. A null channel answers false at once, so any
     * predicate tied to UNNAMED is false for all input, null included.
     */
    private static boolean matches(String packageName, String channel) {
        // Calling equals on the constant means a null packageName gives false instead of throwing.
        // The match is exact and case-sensitive, so a package name with any added suffix does not
        // match.
        return channel != null && channel.equals(packageName);
    }

    /**
     * False for any package name, because UNNAMED is null.
     */
    public static boolean isAdChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isAdFreeChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isAllFreeApp(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isAltStyleApp(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isAlternateChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * Same UNNAMED test: false whatever is passed, so callers always take their other branch.
     */
    public static boolean isChannelAllowed(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isCoolMiCamera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isCoolOsCam(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * Answers false for any input, as it is tied to UNNAMED.
     */
    public static boolean isCutBgPackage(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isDarkS2Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isDarkStylePackage(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isExtraLockChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * None of the icon variant predicates, one through eight, names a package; each is false for
     * any input, so the default icon branch is taken.
     */
    public static boolean isIconVariantEight(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantFive(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantFour(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantOne(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantSeven(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantSix(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantThree(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isIconVariantTwo(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * False for any input; isMiStyleChannel below behaves the same.
     */
    public static boolean isMiPackage(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isMiStyleChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * True only when packageName equals MIX_CAMERA exactly; isMixChannel and isMixPackage give the
     * same answer for any input.
     */
    public static boolean isMixCamera(String packageName) {
        return matches(packageName, MIX_CAMERA);
    }

    public static boolean isMixChannel(String packageName) {
        return matches(packageName, MIX_CAMERA);
    }

    public static boolean isMixPackage(String packageName) {
        return matches(packageName, MIX_CAMERA);
    }

    /**
     * Tied to UNNAMED, so it never reports a build without locks.
     */
    public static boolean isNoLockApp(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOneHwCamera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOneS20Camera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOneS24Camera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * Both OS13 predicates are tied to UNNAMED and are false for any input.
     */
    public static boolean isOs13Channel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOs13Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * The OS14 camera, channel and package predicates are all tied to UNNAMED.
     */
    public static boolean isOs14Camera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOs14Channel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isOs14Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isPartialLockChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * True only for an exact PHOTO_EDITOR match; the channel and package forms below test the same
     * constant.
     */
    public static boolean isPhotoEditor(String packageName) {
        return matches(packageName, PHOTO_EDITOR);
    }

    public static boolean isPhotoEditorChannel(String packageName) {
        return matches(packageName, PHOTO_EDITOR);
    }

    public static boolean isPhotoEditorPackage(String packageName) {
        return matches(packageName, PHOTO_EDITOR);
    }

    /**
     * False for any input.
     */
    public static boolean isPrimeRequired(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * The reward ad predicates, this one and the two after it, are all false for any input.
     */
    public static boolean isRewardAdApp(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isRewardAdEnabled(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isRewardedS20Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * One of only two predicates tied to S10_CAMERA; isS10Package answers the same for any input.
     */
    public static boolean isS10Channel(String packageName) {
        return matches(packageName, S10_CAMERA);
    }

    public static boolean isS10Package(String packageName) {
        return matches(packageName, S10_CAMERA);
    }

    /**
     * Tied to UNNAMED, unlike isS10Channel, so it is false even for the S10_CAMERA package name.
     */
    public static boolean isS10SecondChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS10ThirdChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * The S20 predicates here, like isOneS20Camera above, are false for any input.
     */
    public static boolean isS20Channel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS20Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS20StyleChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS24Camera(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS2Channel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * False for any input, as are the other S2 predicates around it.
     */
    public static boolean isS2Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isS2SecondChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * The only predicate that tests S9_CAMERA; true for that exact package name alone.
     */
    public static boolean isS9Camera(String packageName) {
        return matches(packageName, S9_CAMERA);
    }

    public static boolean isSCamera2(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isSecondS10Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isStrictLockChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isTargetChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isTargetPackage(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isThirdS10Package(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isUnlockedChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * Variants A through Q each test UNNAMED, so every one of them is false for any input.
     */
    public static boolean isVariantA(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantB(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantC(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantD(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantE(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantF(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantG(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantH(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantI(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantJ(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantK(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantL(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantM(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantN(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantO(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantP(String packageName) {
        return matches(packageName, UNNAMED);
    }

    public static boolean isVariantQ(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * False for any input.
     */
    public static boolean isWideLockChannel(String packageName) {
        return matches(packageName, UNNAMED);
    }

    /**
     * Tied to UNNAMED, so callers never choose the dark layout through this check.
     */
    public static boolean useDarkLayout(String packageName) {
        return matches(packageName, UNNAMED);
    }

}
