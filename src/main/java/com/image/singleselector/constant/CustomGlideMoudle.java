/*
 * Sets Glide to keep its request on a view under the tag id Ids.glide_tag_id, so the view's plain
 * setTag slot stays free for app use; no extra components are registered.
 */
package com.image.singleselector.constant;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.image.singleselector.Ids;

public class CustomGlideMoudle implements GlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder meterer) {
		//为glide的view tag指定自定义id
		ViewTarget.setTagId(Ids.glide_tag_id);
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry register) {

	}
}
