package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class SizeAdjustingTextView extends AppCompatTextView {

    // Flag for text and/or size changes to force a resize
    private boolean needsRefit = false;
    /**
     * The size that fitting starts from after a text change. The setTextSize overrides keep it
     * current.
     */
    private float originalTextSize = getTextSize();

    private float maxTextSize = 0;

    // Lower bound for the text size
    private float minTextSize = 1;

    // Text view line spacing multiplier
    private float lineSpacingMultiplier = 1.0f;

    // Text view additional line spacing
    private float lineSpacingExtra = 0.0f;

    // Add ellipsis to text that overflows at the smallest text size
    private boolean addEllipsis = true;

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeAdjustingTextView(Context context) {
        this(context, null);
    }

    /**
     * @return Whether or not to add ellipsis to text that overflows at the
     * smallest text size
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * @return Upper size limit for text size
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * @return Lower size limit for text size
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fitting runs only when the bounds or the text changed. Limits use compound padding, so
        // drawables are excluded.
        if (changed || needsRefit) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            fitTextToSize(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only flags a refit; the fitting itself happens in onLayout.
        if (w != oldw || h != oldh) {
            needsRefit = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after) {
        // Restores the original size first, so fitting starts from it rather than from the last
        // shrunk size.
        needsRefit = true;
        resetTextSize();
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Applies the given text size in pixels together with the current line spacing.
     */
    private void applyTextSize(float size) {
        // Goes through the overridden setTextSize, so originalTextSize becomes the fitted size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
    }

    /**
     * @param rectBounds Sets all bounds for resizing to this rect
     */
    public void setBounds(RectF rectBounds) {
        // A null rect is ignored. Multi-line is forced so text can wrap while fitting.
        if (rectBounds != null) {
            setLeft((int) rectBounds.left);
            setTop((int) rectBounds.top);
            setRight((int) rectBounds.right);
            setBottom((int) rectBounds.bottom);
            setSingleLine(false);
            refitToBounds();
        }
    }

    /**
     * Steps 1px at a time from the current size: it shrinks while too tall, but not below
     * minTextSize, and grows, up to maxTextSize when set, while the next size still fits. At
     * minTextSize the result may still overflow.
     */
    private float findFittingTextSize(int width, final int height, final CharSequence text) {
        // Works on a copy, so trial sizes don't change the view's paint.
        final TextPaint textPaint = new TextPaint(getPaint());
        float targetSize = textPaint.getTextSize();
        int textHeight = measureTextHeight(text, textPaint, width, targetSize);

        // step the size one pixel at a time, never below minTextSize
        while (targetSize >= minTextSize) {

            if (textHeight > height) {
                // too tall
                if (targetSize <= minTextSize) {
                    // already at the lower limit, cannot shrink any further
                    break;
                }
                targetSize = Math.max(targetSize - 1.0f, minTextSize);
                textHeight = measureTextHeight(text, textPaint, width, targetSize);
            } else if (textHeight < height) {
                // too small
                float grownSize = targetSize + 1.0f;
                if (maxTextSize > 0 && grownSize > maxTextSize) {
                    // already at the upper limit, cannot grow any further
                    break;
                }
                // The grown size is measured before it is accepted, so growing never returns a
                // size that overflows.
                textHeight = measureTextHeight(text, textPaint, width, grownSize);
                if (textHeight > height) {
                    break;
                }
                targetSize = grownSize;
            } else {
                // just right
                return targetSize;
            }

        }
        return targetSize;
    }

    /**
     * Fits the text size to the given width and height
     */
    public void fitTextToSize(final int width, int height) {
        final CharSequence text = getText();
        // Empty text, no room or a zero original size leave the size unchanged and needsRefit set.
        if (TextUtils.isEmpty(text)
                || height <= 0
                || width <= 0
                || originalTextSize == 0) {
            return;
        }

        float textSize = findFittingTextSize(width, height, text);
        applyTextSize(textSize);
        needsRefit = false;

    }

    private int measureTextHeight(final CharSequence text, final TextPaint textPaint,
                                  final int width, final float textSize) {
        textPaint.setTextSize(textSize);
        // Uses the same spacing as rendering, with include-pad on, so measured height matches the
        // drawn height.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra,
                true);
        return staticLayout.getHeight();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so measurement uses the spacing actually applied.
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the upper text size limit and invalidate the view
     *
     * @param maxTextSize
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType bufferType) {
        super.setText(text, bufferType);
        // Before layout, width and height are 0, so this returns early and onLayout does the
        // fitting.
        refitToBounds();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    public void resetTextSize() {
        if (originalTextSize > 0) {
            // Calls super directly so originalTextSize is not overwritten by its own reset.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            if (maxTextSize <= 0) {
                maxTextSize = originalTextSize;
            }
        }
    }

    public void refitToBounds() {
        // Uses plain padding, while onLayout uses compound padding.
        final int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        final int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        fitTextToSize(widthLimit, heightLimit);
    }

}
