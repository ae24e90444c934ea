/*
 * Binds TemplateBean items as template previews. Each preview has two views, Y5 and Z5, that are
 * 100 dp wide and as tall as the aspect ratio gives. The preview image is loaded into Y5 with
 * Glide, and each row is marked with a pro-or-free badge and a video indicator.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.TemplateBean;
import com.common.code.util.DensityUtil;

import java.util.List;

public class TemplateAdapter extends BaseQuickAdapter<TemplateBean, BaseViewHolder> {

  private Context context;
  private String sourceDir;
  private float aspectRatio;
  private RequestOptions requestOptions;

  public TemplateAdapter(int layoutResId, List<TemplateBean> data, Context context, String sourceDir,
      float aspectRatio) {
    super(layoutResId, data);
    this.context = context;
    this.sourceDir = sourceDir;
    this.aspectRatio = aspectRatio;
    this.requestOptions = new RequestOptions();
    // Previews are cached on disk, skipped in memory, shown with placeholder M5 while loading, and
    // sized for a 400 by 400 pixel target.
    this.requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(ResourceIds.M5).override(400, 400);

    // Ratios of 4 or more are clamped to 3.5: at 3 px per dp, a ratio of 5 gives round(300 / 3.5)
    // = 86 px of height instead of 60.
    if (this.aspectRatio >= 4.0f) {
      this.aspectRatio = 3.5f;
    }
  }

  @Override protected void convert(BaseViewHolder helper, TemplateBean item) {
    // sb is made visible and registered for the base adapter's child-click callback.
    helper.setVisible(ViewIds.sb, true).addOnClickListener(ViewIds.sb);
    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) helper.getView(ViewIds.Y5).getLayoutParams();
    params1.width = DensityUtil.dpToPx(100.0f);
    // Height is 100 dp divided by the ratio and rounded, e.g. 300 px at a ratio of 1.5 gives 200
    // px; a positive ratio is needed for a finite height.
    params1.height = Math.round((DensityUtil.dpToPx(100.0f) / aspectRatio));
    helper.getView(ViewIds.Y5).setLayoutParams(params1);

    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) helper.getView(ViewIds.Z5).getLayoutParams();
    params2.width = DensityUtil.dpToPx(100.0f);
    params2.height = Math.round((DensityUtil.dpToPx(100.0f)/aspectRatio));
    helper.getView(ViewIds.Z5).setLayoutParams(params2);

    // Loads through the base adapter's mContext rather than the context field.
    Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(item.getImageUrl()).thumbnail(0.1f).into((ImageView)helper.getView(ViewIds.Y5));

    if(!item.isPro()) {
      // Non-pro templates get badge E2, and pro templates get Y4.
      helper.setImageResource(ViewIds.T5, ResourceIds.E2);
    } else {
      helper.setImageResource(ViewIds.T5, ResourceIds.Y4);
    }
    // N5 is shown only for video templates and is hidden again on a recycled row.
    if (item.isVideo()) {
      helper.setVisible(ViewIds.N5, true);
    } else {
      helper.setVisible(ViewIds.N5,false);
    }
  }
}
