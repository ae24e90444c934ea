package com.telvivo.photolib;

/**
 * Resource ids of the collage screens, each pointing at its R field. Parts append their members in
 * their own block.
 */
public final class StringIds {

    private StringIds() {
    }

    // Resources of the collage panels (collage-panels).
    public static final int textInputHint = R.string.textInputHint;
}
