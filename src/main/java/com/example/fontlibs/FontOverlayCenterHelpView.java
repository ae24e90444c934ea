/*
 * Draws snap guides over an editing area: short 50dp lines at the middle of the top and bottom
 * edges when horizontally centered, and at the middle of the left and right edges when vertically
 * centered. It can also show the rotation angle in whole degrees at the top center. Each setter
 * stores its value and calls invalidate so the next draw reflects it.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ColorRes;

public class FontOverlayCenterHelpView extends View {
    private Paint linePaint;
    private Paint textPaint;
    //是否水平居中
    private boolean isCenterHorizontal = true;
    //是否垂直居中
    private boolean isCenterVertical = true;
    //是否显示旋转旋转角度
    private boolean isShowRotateValue = false;
    private float rotateValue;


    public FontOverlayCenterHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(ColorRes.centerLineColor));
        // The line paint uses the fill style, but drawLine uses this 2dp stroke width for the
        // guide thickness.
        linePaint.setStrokeWidth(DensityUtil.dp2px(2.0f));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dp2px(16.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCenterHorizontal) {
            //上线
            canvas.drawLine(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, DensityUtil.dp2px(50.0f), linePaint);
            //下线
            canvas.drawLine(canvas.getWidth() / 2, canvas.getHeight() - DensityUtil.dp2px(50.0f), canvas.getWidth() / 2, canvas.getHeight(), linePaint);
        }
        if (isCenterVertical) {
            //垂直的左线
            canvas.drawLine(0, canvas.getHeight() / 2, DensityUtil.dp2px(50.0f), canvas.getHeight() / 2, linePaint);
            //垂直的右线
            canvas.drawLine(canvas.getWidth() - DensityUtil.dp2px(50.0f), canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, linePaint);
        }
        if (isShowRotateValue) {
            // rotateValue is already rounded, so the int cast only drops the .0; passing 12.6 to
            // setRotateValue shows 13°.
            String str = String.valueOf((int) rotateValue + "°");
            // Centers the text by subtracting half its measured width; the baseline sits at 16dp,
            // equal to the text size, which keeps the text near the top edge.
            canvas.drawText(str, canvas.getWidth() / 2 - textPaint.measureText(str) / 2, DensityUtil.dp2px(16.0f), textPaint);
        }
    }

    public void setIsCenterHorizontal(boolean isCenterHorizontal) {
        this.isCenterHorizontal = isCenterHorizontal;
        invalidate();
    }

    public void setIsCenterVertical(boolean centerVertical) {
        isCenterVertical = centerVertical;
        invalidate();
    }

    public void setIsShowRotateValue(boolean showRotateValue) {
        isShowRotateValue = showRotateValue;
        invalidate();
    }

    public void setRotateValue(float rotateValue) {
        // Math.round gives the nearest whole number, so -12.5 becomes -12 and 12.5 becomes 13.
        this.rotateValue = Math.round(rotateValue);
        invalidate();
    }
}
