/*
 * A RelativeLayout that measures itself as a square whose side follows the width constraint.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec applies the same constraint to both
        // dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
