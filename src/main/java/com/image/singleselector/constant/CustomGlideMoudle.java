package com.image.singleselector.constant;

import android.content.Context;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.m;
import com.bumptech.glide.n;
import com.bumptech.glide.request.b.k;
import com.image.singleselector.Ids;

/**
 * Module hooks for the image library. Only the first one has any effect; the registry hook is left
 * empty.
 */
public class CustomGlideMoudle implements a_2 {
	@Override
	public void a(Context context, n meterer) {
		//为glide的view tag指定自定义id
		k.a(Ids.glide_tag_id);
	}

	@Override
	public void a(Context context, m register) {

	}
}
