/*
 * Acts as an overlay that draws a highlight rectangle and two action icons placed between a touch
 * point and an anchor point, and reports taps on those icons. Callers set the rectangle, anchor
 * and touch point, then turn drawing on with setNeedDrawBtn. setRatio resizes the view to an
 * aspect ratio. The listener must be set before a tap can land on an icon, as it is called without
 * a null check.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resid.DrawableRes;

import com.telvivo.photolib.puzzle.PieceActionIcon;
import com.common.code.util.DensityUtil;

public class EmergeButtonView extends View {

    private PieceActionIcon firstButton;
    private PieceActionIcon secondButton;
    private Paint borderPaint;
    private float buttonLeft;
    private float buttonRight;
    private float buttonTop;
    private float buttonBottom;
    private float anchorX;

    private boolean needDrawBtn;

    private float anchorY;
    private float touchX;
    private float touchY;


    private float ratio;
    EmergeButtonClickListener clickListener;

    public EmergeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        firstButton = new PieceActionIcon(context);
        secondButton = new PieceActionIcon(context);
        firstButton.setBitmapResource(DrawableRes.FIRST_ICON);
        secondButton.setBitmapResource(DrawableRes.SECOND_ICON);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(2));
        borderPaint.setColor(Color.parseColor("#1359F1"));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRect(float l, float t, float r, float b) {
        buttonLeft = l;
        buttonTop = t;
        buttonRight = r;
        buttonBottom = b;
    }


    public void setTouchPoint(float touchX, float touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        invalidate();
    }

    public void setAnchorPoint(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDrawBtn) {
            // off places the first icon 20dp right of the midpoint between touchX and anchorX and
            // the second 20dp left of it. With touchX 500 and anchorX 300 at density 2, off is 60,
            // putting the icons at 440 and 360 around midpoint 400. Each icon sits 15dp above its
            // own point's y.
            float off = (touchX - anchorX) / 2 - DensityUtil.dpToPx(20);
            firstButton.draw(canvas, touchX - off, touchY - DensityUtil.dpToPx(15), 1);
            secondButton.draw(canvas, anchorX + off, anchorY - DensityUtil.dpToPx(15), 1);
            canvas.drawRect(buttonLeft, buttonTop, buttonRight, buttonBottom, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Each branch trims 20dp from one dimension and derives the other from ratio: width /
        // ratio at ratio 1 or more, height * ratio below 1. Ratio 0, before setRatio runs, yields
        // width 0.
        if (ratio >= 1) {
            width = width - DensityUtil.dpToPx(20);
            height = (int) (width / ratio);
        } else {
            height = height - DensityUtil.dpToPx(20);
            width = (int) (height * ratio);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean enable = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (firstButton.hitTest(event)) {
                    enable = true;
                    clickListener.onPrimaryClick();
                } else if (secondButton.hitTest(event)) {
                    enable = true;
                    clickListener.onSecondaryClick();
                }
                break;
        }
        // Only a down on an icon is consumed; any other event returns false, so a missed down
        // passes to the views below.
        if (enable) {
            return true;
        }
        return false;

    }

    public void setEmergeBtnClickListener(EmergeButtonClickListener listener) {
        clickListener = listener;
    }

    public void setNeedDrawBtn(boolean needDrawBtn) {
        this.needDrawBtn = needDrawBtn;
        invalidate();
    }
    public void setRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    public interface EmergeButtonClickListener {
        public void onPrimaryClick();

        public void onSecondaryClick();
    }
}
