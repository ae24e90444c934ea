package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.common.code.util.DensityUtil;

/**
 * The story canvas of both frame editors: holds the frame's photos, texts, tags and stickers at a
 * width-to-height ratio, draws the alignment guides while an element is dragged, and renders itself
 * into the bitmap that is saved.
 */
public class SyveLorCard extends FrameLayout {

    // Guides asked for by the dragged element: a horizontal / vertical line through the centre, a
    // line on the left edge, a line through the vertical centre.
    public static boolean showHorizontalLine;
    public static boolean showVerticalLine;
    public static boolean leftAligned;
    public static boolean verticalCentered;
    // Measured height of the card, read by the elements to find its centre.
    public static int cardHeight;

    private float ratio;
    private int templatesIndex;
    private EmergeButtonView emergeButton;
    private DynamicEditTextLayout editTextLayout;
    private Paint guidePaint;

    public SyveLorCard(Context context) {
        this(context, null);
    }

    public SyveLorCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClipChildren(true);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.parseColor("#1359F1"));
        guidePaint.setStrokeWidth(DensityUtil.dpToPx(1));
    }

    /** The overlays that must keep the card's size: the emerge buttons and the text editor. */
    public void bindViews(EmergeButtonView emergeButton, DynamicEditTextLayout editTextLayout) {
        this.emergeButton = emergeButton;
        this.editTextLayout = editTextLayout;
    }

    public void setEmergeButton(EmergeButtonView emergeButton, DynamicEditTextLayout editTextLayout) {
        bindViews(emergeButton, editTextLayout);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        if (emergeButton != null) {
            emergeButton.setRatio(ratio);
        }
        if (editTextLayout != null) {
            editTextLayout.setRatio(ratio);
        }
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setTemplatesIndex(int templatesIndex) {
        this.templatesIndex = templatesIndex;
    }

    public int getTemplatesIndex() {
        return templatesIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            cardHeight = getMeasuredHeight();
            return;
        }
        // ratio is width over height, with 20dp reserved on the fixed side, as the emerge button
        // overlay measures itself, so both cover the same area.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratio >= 1) {
            width = width - DensityUtil.dpToPx(20);
            height = (int) (width / ratio);
        } else {
            height = height - DensityUtil.dpToPx(20);
            width = (int) (height * ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        cardHeight = getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (showHorizontalLine || verticalCentered) {
            canvas.drawLine(0, h / 2, w, h / 2, guidePaint);
        }
        if (showVerticalLine) {
            canvas.drawLine(w / 2, 0, w / 2, h, guidePaint);
        }
        if (leftAligned) {
            canvas.drawLine(1, 0, 1, h, guidePaint);
        }
    }

    /** The card as it shows, at its measured size, without guides. */
    public Bitmap createBitmap() {
        boolean h = showHorizontalLine, v = showVerticalLine, l = leftAligned, c = verticalCentered;
        showHorizontalLine = showVerticalLine = leftAligned = verticalCentered = false;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getMeasuredWidth()), Math.max(1, getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        showHorizontalLine = h;
        showVerticalLine = v;
        leftAligned = l;
        verticalCentered = c;
        return bitmap;
    }
}
