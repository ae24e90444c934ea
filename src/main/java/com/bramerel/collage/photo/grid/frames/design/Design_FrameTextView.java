/*
 * A custom View that draws a text string, possibly spanning several lines, centred inside itself
 * with a StaticLayout as wide as its widest line. Styling setters change one shared TextPaint and
 * redraw, and the letter-spacing, size, typeface and line-spacing setters also resize the parent
 * Design_FrameImgLayout, so that frame must be the direct parent. setup must run before any
 * setter, measure or draw, because it creates the paint, matrix and bounds rectangle. Taps passed
 * to handleTouch either select the view in the hosting ImageActivity or, on a quick second tap,
 * hand the text to the listener for editing.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.telvivo.photolib.puzzle.StaticLayoutUtils;
import com.common.code.util.FileUtil;
import com.bramerel.collage.photo.grid.frames.ImageActivity;

public class Design_FrameTextView extends View {

    private String text;
    private int textSizeSp;
    private Context context;
    private TextPaint textPaint;
    /**
     * letterSpacing is in ems for the paint, spacingMult is the line-spacing multiplier starting
     * at single spacing, and skewX is the horizontal shear given to the paint.
     */
    private float letterSpacing, spacingMult = 1f, skewX;
    private RectF textBounds;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String paintColor;
    private ChangeTextListener changeTextListener;
    private Matrix transformMatrix;
    private boolean bold;
    private long lastClickTime = 0L;

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so an
     * invalid colour fails here.
     */
    public void setup(String s, int textSize, String color, boolean bold) {
        this.paintColor = color;
        this.textSizeSp = textSize;
        this.text = s;
        this.transformMatrix = new Matrix();
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setTextSize(SizeUtils.sp2px(this.textSizeSp));
        textPaint.setColor(Color.parseColor(color));
        // Tall screens get a slightly smaller size for large text
        float f = (float) ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth();
        // For example, a 2340x1080 screen gives a ratio of about 2.17, so a 32 sp request is drawn
        // at 28 sp while textSizeSp stays 32. A 1920x1080 screen gives about 1.78 and keeps 32 sp.
        if (f > 1.8F) {
            if (textSize >= 30) {
                textPaint.setTextSize(SizeUtils.sp2px(this.textSizeSp - 4));
            } else {
                textPaint.setTextSize(SizeUtils.sp2px(this.textSizeSp));
            }
        } else {
            textPaint.setTextSize(SizeUtils.sp2px(this.textSizeSp));
        }
        textBounds = new RectF();

    }

    public Design_FrameTextView(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public Design_FrameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    /**
     * The parent frame becomes 1.3 times the widest line plus the rotate/scale rect's width, and
     * two line heights (font bottom minus top) plus that rect's height. The height does not grow
     * with the number of lines. The cast throws ClassCastException if the parent is another type.
     */
    private void resizeParent() {
        Design_FrameImgLayout frameImgLayout = (Design_FrameImgLayout) getParent();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameImgLayout.getLayoutParams();
        params.width = (int) (measureTextWidth(this.text) * 1.3f + frameImgLayout.getRotateScaleRectF().width());
        params.height = (int) (2 * (fontMetrics.bottom - fontMetrics.top) + frameImgLayout.getRotateScaleRectF().height());
        frameImgLayout.setLayoutParams(params);
    }

    public Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    public String getPaintColor() {
        return this.paintColor;
    }

    public float getSkewX() {
        return this.skewX;
    }

    public float getSpacingMult() {
        return this.spacingMult;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Converts the stored sp value, not the paint's real size, which setup may have made 4 sp
     * smaller on tall screens.
     */
    public int getTextSizeInPx() {
        return SizeUtils.sp2px(this.textSizeSp);
    }

    public int getTextSizeInSp() {
        return this.textSizeSp;
    }

    public TextPaint getmTextPaint() {
        return this.textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.transformMatrix.reset();
        // The layout width is the widest explicit line as returned by measureTextWidth.
        StaticLayout staticLayout = StaticLayoutUtils.createStaticLayout(this.text, textPaint, (int) measureTextWidth(this.text), this.alignment, this.spacingMult, 0.0F, true);
        canvas.save();
        // The matrix is reset first so offsets do not build up across draws. For example, a 400 px
        // view with a 300 px layout is shifted 50 px right.
        this.transformMatrix.postTranslate((getWidth() - staticLayout.getWidth()) / 2.0F, (getHeight() - staticLayout.getHeight()) / 2.0F);
        canvas.concat(this.transformMatrix);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.textBounds.left = 0;
        this.textBounds.top = 0;
        // Spans the measured size, less 10 px on the right and bottom.
        this.textBounds.right = getMeasuredWidth() - 10;
        this.textBounds.bottom = getMeasuredHeight() - 10;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        invalidate();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        textPaint.setFakeBoldText(bold);
        invalidate();
    }

    public void setChangeTextListener(ChangeTextListener changeTextListener1) {
        this.changeTextListener = changeTextListener1;
    }

    public void setLetterSpacing(float letterSpacing1) {
        this.letterSpacing = letterSpacing1;
        // Below API 21 only the field is stored, and the paint, parent size and drawing are left
        // as they were.
        if (Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(this.letterSpacing);
            resizeParent();
            invalidate();
        }
    }

    public void setPaintColor(String color) {
        this.paintColor = color;
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setSkewX(float skewX1) {
        this.skewX = skewX1;
        textPaint.setTextSkewX(this.skewX);
        invalidate();
    }

    public void setSpacingMult(float spacingMult1) {
        this.spacingMult = spacingMult1;
        Design_FrameImgLayout frameImgLayout = (Design_FrameImgLayout) getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameImgLayout.getLayoutParams();
        // Only the parent's height changes, set to the layout height at the new multiplier.
        // requestLayout applies the changed params.
        params.height = StaticLayoutUtils.createStaticLayout(this.text, textPaint, (int) measureTextWidth(this.text), this.alignment, this.spacingMult, 0.0F, true).getHeight();
        frameImgLayout.requestLayout();
        invalidate();
    }

    public void setText(String text1) {
        this.text = text1;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSizeSp = textSize;
        // Uses the exact sp size, without the tall-screen reduction that setup applies.
        textPaint.setTextSize(SizeUtils.sp2px(this.textSizeSp));
        resizeParent();
        invalidate();
    }

    public void setTypeFace(String path) {
        Typeface typeface;
        // Paths starting with "fonts" load from the app's assets, and other paths load from disk
        // if the file exists. If neither applies, the typeface stays the same but the parent is
        // still resized.
        if (path.startsWith("fonts")) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), path);
            this.textPaint.setTypeface(typeface);
        } else if (FileUtil.isFileExists(path)) {
            typeface = Typeface.createFromFile(path);
            this.textPaint.setTypeface(typeface);
        }
        resizeParent();
        invalidate();
    }

    public interface ChangeTextListener {
        void onChangeText(String currentText);
    }

    public void handleTouch(MotionEvent event) {
        // The first tap, timed against lastClickTime of 0, always selects. Each DOWN resets the
        // timer, so a rapid triple tap asks for an edit twice. A listener must be set and the
        // context must be an ImageActivity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A second tap within 300 ms counts as a double tap
            if (System.currentTimeMillis() - this.lastClickTime < 300) {
                changeTextListener.onChangeText(text);
            } else {
                ((ImageActivity) context).onTextViewSelected(Design_FrameTextView.this);
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    public boolean isBold() {
        return this.bold;
    }

    public float measureTextWidth(String str) {
        // Text without newlines is measured whole. Otherwise the result is the widest line, so
        // "hi\nhello" gives the width of "hello". The -1 limit keeps trailing empty lines.
        float width = textPaint.measureText(str);
        if (str.contains("\n")) {
            String[] strings = str.split("\n", -1);
            width = textPaint.measureText(strings[0]);
            for (int i = 0; i < strings.length; i++) {
                if (textPaint.measureText(strings[i]) > width) {
                    width = textPaint.measureText(strings[i]);
                }
            }
        }
        return width;
    }

}
