package com.common.code.util;

/**
 * The name PuzzleActivity uses for {@link DensityUtil}.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
