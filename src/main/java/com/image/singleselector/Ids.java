package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * 其他 id
 */
public final class Ids {
    /**
     * View tag key that Glide uses for its requests, so views keep their own setTag free.
     */
    public static final int glide_tag_id = R.id.glide_tag_id;
}
