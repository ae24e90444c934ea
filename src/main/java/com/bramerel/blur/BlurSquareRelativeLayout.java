/*
 * A RelativeLayout measured with its width spec in place of the height spec, so the height is
 * constrained exactly like the width; an exact width therefore gives a square box for the
 * children.
 */
package com.bramerel.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BlurSquareRelativeLayout extends RelativeLayout {
  public BlurSquareRelativeLayout(final Context context) {
    super(context);
  }

  public BlurSquareRelativeLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public BlurSquareRelativeLayout(final Context context, final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 使控件宽高一致
   */
  @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
