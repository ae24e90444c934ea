package com.telvivo.photolib;

/**
 * Resource ids of the collage screens, each pointing at its R field. Parts append their members in
 * their own block.
 */
public final class ResourceLayouts {

    private ResourceLayouts() {
    }

    // Resources of the collage panels (collage-panels).
    public static final int fragment_color = R.layout.fragment_color;
    public static final int fragment_edit_dynamic = R.layout.fragment_edit_dynamic;
}
