package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editors' "hold to see the original" button; the screen sets its touch listener.
 */
public class CompareButton extends AppCompatImageView {

    public CompareButton(Context context) {
        super(context);
    }

    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Its word stands beside it in the frame that holds both (activity_image_edit_new), which shows and hides with it. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View) getParent()).setVisibility(visibility);
    }
}
