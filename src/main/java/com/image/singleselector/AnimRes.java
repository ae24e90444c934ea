/*
 * Integer animation resource ids; VideoActivity closes itself with exitAnim as its transition.
 */
package com.image.singleselector;

/**
 * 动画资源
 */
public final class AnimRes {
    public static final int enterAnim = 2130771980;
    public static final int exitAnim = 2130771982;
}
