/*
 * Radio button that forces its compound drawable to a fixed icon size, 50dp square unless XML
 * attributes give other dimensions. The size is read once in the constructors. onMeasure reapplies
 * it as the drawable's bounds after every measure pass, so the drawable's own intrinsic size is
 * ignored.
 */
package com.bramerel.collage.photo.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.picker.util.DisplayUtils;

public class MyRadioButton extends AppCompatRadioButton {

    /**
     * Icon size in pixels, converted from dp once at construction and truncated to int when used
     * as bounds.
     */
    private float iconWidth, iconHeight;
    private Context context;

    public MyRadioButton(Context context) {
        super(context);
        iconWidth = DisplayUtils.dpToPx(context, 50.0F);
        iconHeight = DisplayUtils.dpToPx(context, 50.0F);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        Drawable topDrawable = drawables[1];
        Drawable rightDrawable = drawables[2];
        Drawable bottomDrawable = drawables[3];
        // Each branch passes null for the other three slots, so when several drawables are set
        // only the last one checked here stays on the button, in the order left, right, top,
        // bottom.
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
            setCompoundDrawables(leftDrawable, null, null, null);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
            setCompoundDrawables(null, null, rightDrawable, null);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
            setCompoundDrawables(null, topDrawable, null, null);
        }
        if (bottomDrawable != null) {
            bottomDrawable.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
            setCompoundDrawables(null, null, null, bottomDrawable);
        }
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIdTable.attrIdsGroup85);
        // Index 1 of the styled attributes is the width and index 0 the height; each falls back to
        // 50dp in pixels when not set.
        iconWidth = a.getDimension(1, DisplayUtils.dpToPx(context, 50.0F));
        iconHeight = a.getDimension(0, DisplayUtils.dpToPx(context, 50.0F));
        this.context = context;
        a.recycle();
    }
}
