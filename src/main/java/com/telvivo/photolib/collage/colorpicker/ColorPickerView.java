/*
 * Keeps the picked colour as hue, saturation and value plus a separate alpha, and draws both the
 * square and the bar from that state. onSizeChanged splits the view into the square and the bar,
 * and onDraw paints them with gradients and marks the current colour. onTouchEvent turns touch
 * positions into new HSV values and tells the listener. setColor and getColor convert between that
 * state and an int colour.
 */
package com.telvivo.photolib.collage.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the hex colour panel: a saturation/value square with a hue bar on its right.
 * Touching either picks a colour (its alpha stays the one last set) and tells the listener.
 */
public class ColorPickerView extends View {

    /** Told of every colour the user picks. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Starts at hue 0, saturation 0, value 1, which is white, so the marker sits at the square's
     * top-left until a colour is set.
     */
    private final float[] hsv = {0f, 0f, 1f};
    /**
     * HSV has no alpha channel, so alpha is kept apart and put back by getColor; touches never
     * change it.
     */
    private int alpha = 0xFF;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /** Which part the current touch started on: 0 none, 1 square, 2 hue bar. */
    private int touchTarget;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3f);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /** Shows the colour; with callback the listener is told as for a pick. */
    public void setColor(int color, boolean callback) {
        alpha = Color.alpha(color);
        // colorToHSV drops the alpha, which is why it is saved on the line above first.
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The hue bar takes an eighth of the width and the gap a third of the bar. For w = 400
        // with no padding, the bar is 50 wide, the gap about 16.7, the square spans 0 to about
        // 333.3 and the bar about 350 to 400.
        float barWidth = w / 8f;
        float gap = barWidth / 3f;
        squareRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - barWidth - gap, h - getPaddingBottom());
        hueRect.set(squareRect.right + gap, squareRect.top, w - getPaddingRight(), squareRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first layout, or when padding leaves the square no room.
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // A vertical white-to-black gradient multiplied by a horizontal white-to-hue gradient
        // gives the square: top-left white, top-right the pure hue, and black all along the bottom
        // edge.
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);

        // Seven stops from hue 360 down to 0 in 60-degree steps, top to bottom: i = 0 gives 360, i
        // = 3 gives 180 and i = 6 gives 0, so the bar is red at both ends.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // Saturation grows to the right and value grows upward, the inverse of the mapping used in
        // onTouchEvent.
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 8f, markPaint);
        // Hue 360 is at the top of the bar; a hue of 90 puts the mark three quarters of the way
        // down.
        float hy = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hy - 2f, hueRect.right, hy + 2f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The target is fixed on ACTION_DOWN only, so a drag that leaves its part keeps
            // editing that part, with clamp holding the values at the edges.
            touchTarget = squareRect.contains(x, y) ? 1 : (hueRect.contains(x, y) ? 2 : 0);
        }
        if (touchTarget == 0) {
            // Returning false for a touch that began outside both parts leaves that gesture to the
            // parent.
            return false;
        }
        if (touchTarget == 1) {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else {
            // Inverse of the bar drawing: the top edge gives 360 and the bottom edge gives 0.
            hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // The up or cancel event still applies its position before the target is cleared, so the
        // next gesture chooses its part again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchTarget = 0;
        }
        return true;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
