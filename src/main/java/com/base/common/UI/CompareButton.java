package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editors' "hold to see the original" button; the screen sets its touch listener. Its word
 * stands beside it in the frame that holds both (activity_image_edit_new), which shows and hides
 * with it.
 */
public class CompareButton extends WordImageView {

    public CompareButton(Context context) {
        super(context);
    }

    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
