/*
 * Draws its text centered and filled with a horizontal two-color gradient across the view's
 * measured width. onDraw replaces the normal text drawing and rebuilds the gradient on each frame,
 * so the gradient follows the current width.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;

public class GradientColorTextView extends AppCompatTextView {
    private LinearGradient gradient;
    private int viewWidth = 0;
    private Paint paint;
    private Rect textBounds = new Rect();
    int startColor = ColorPickerPreference.convertToColorInt("#df53b7");
    int endColor = ColorPickerPreference.convertToColorInt("#666deb");

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        // This is the TextView's own paint, so the shader set below stays on it.
        paint = getPaint();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // With null positions the two colors spread evenly from x 0 to the width, and REPEAT tiles
        // the gradient beyond that.
        gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Integer halves place the text bounds in the middle: a 200x60 view with 80x20 text draws
        // at (60, 40).
        canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }
}
