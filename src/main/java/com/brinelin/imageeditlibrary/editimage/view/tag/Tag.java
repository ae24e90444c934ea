/*
 * Shows editable text as a movable, rotatable tag. The tag inflates a layout holding a text view,
 * a delete icon and a rotate icon into itself. One touch listener serves both the container, which
 * it drags once a move passes half the touch slop, and the rotate icon, which turns the tag by the
 * change in finger angle around a pivot. Each gesture is reported to an optional TagListener.
 * onMeasure records the text width so that onLayout can widen the bounds around the text and
 * rebuild the pivot and border rects. init must run before any setter, since the setters use the
 * inflated views.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ads.ConfigFlags;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.theme.EditImageResources;
import com.brinelin.imageeditlibrary.editimage.view.MyTextView;

public class Tag extends FrameLayout {

    /**
     * Static, and set to 30 by every instance. innerRect is borderRect inset by this amount on
     * each side.
     */
    private static int borderInset;

    private final String logTag = "Tag";
    private Paint fillPaint;
    private int maxEms;
    private int measuredHeight;
    private int measuredWidth;
    private int textMeasureWidth;
    private int textColor;
    private float pivotX;
    private float pivotY;
    private float defaultOffset;
    /**
     * stickerRotation is the value applied through setRotation. The translation pair is captured
     * once in init and only offsets borderRect.
     */
    private float stickerScaleX;
    private float stickerScaleY;
    private float stickerRotation;

    private float stickerTranslationX;
    private float stickerTranslationY;
    public boolean active;

    private Paint strokePaint;
    private int strokeColor;

    private TagListener listener;
    private RectF borderRect;
    private RectF innerRect;
    private boolean needDrawBorder;

    private String text;
    private String textFont;
    private int touchSlop;
    private Context context;
    private ImageView deleteIcon;
    private ImageView rotateIcon;
    public TextView textView;

    /**
     * -1 marks these fields as not yet set by a touch.
     */
    private float lastRotateX = -1;
    private float lastRotateY = -1;
    private float rotateTouchX = -1;
    private float rotateTouchY = -1;
    private float downX = -1;
    private float downY = -1;

    private float lastX = -1;
    private float lastY = -1;
    private boolean moved = false;
    private final int[] parentLocation = new int[2];

    public Tag(Context context) {
        super(context);
        this.active = false;
        this.lastRotateX = -1;
        this.lastRotateY = -1;
        this.rotateTouchX = -1;
        this.rotateTouchY = -1;
        this.downX = -1;
        this.downY = -1;
        this.lastX = -1;
        this.lastY = -1;
        this.moved = false;
        // All three constructors reset the same fields and then call init.
        this.init(context);
    }

    public Tag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.active = false;
        this.lastRotateX = -1;
        this.lastRotateY = -1;
        this.rotateTouchX = -1;
        this.rotateTouchY = -1;
        this.downX = -1;
        this.downY = -1;
        this.lastX = -1;
        this.lastY = -1;
        this.moved = false;
        this.init(context);
    }

    public Tag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.active = false;
        this.lastRotateX = -1;
        this.lastRotateY = -1;
        this.rotateTouchX = -1;
        this.rotateTouchY = -1;
        this.downX = -1;
        this.downY = -1;
        this.lastX = -1;
        this.lastY = -1;
        this.moved = false;
        this.init(context);
    }

    public void initPaint() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setColor(-16711936);
        // Copies the fill paint's anti-alias, join, cap and colour settings, then turns it into a
        // 3 px outline.
        this.strokePaint = new Paint(this.fillPaint);
        this.strokeColor = -16777216;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(3.0F);
        this.strokePaint.setColor(this.strokeColor);
        this.textColor = -16777216;
    }

    public void initRects() {
        this.innerRect = new RectF();
        this.borderRect = new RectF();
    }

    public void initViews() {
        // Inflating with this as the root attaches the layout to the tag, so tv is the tag itself.
        // The cast needs a MyTextView at that id.
        View tv = LayoutInflater.from(context).inflate(EditResourceIds.view_tag, this);
        textView = (MyTextView) tv.findViewById(ViewIds.tag_text);
        deleteIcon = tv.findViewById(ViewIds.iv_delete);
        rotateIcon = tv.findViewById(ViewIds.iv_rotate);

        deleteIcon.setImageResource(EditImageResources.getDeleteIconResId(context));
        rotateIcon.setImageBitmap(EditImageResources.getRotateIconBitmap(context));

        // touchListener tells the container from the rotate icon by these tag strings, so a change
        // here needs the same change there.
        setTag("DraggableViewGroup");
        rotateIcon.setTag("iv_rotate");
        deleteIcon.setTag("iv_delete");

        // The container and the rotate icon share one listener, while the delete icon takes clicks
        // instead.
        setOnTouchListener(touchListener);
        rotateIcon.setOnTouchListener(touchListener);

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag with no parent ignores the click and onDelete is not called. Otherwise the
                // tag is removed first and then reported.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(Tag.this);

                    if (listener != null) {
                        listener.onDelete(Tag.this);
                    }
                }
            }
        });
    }

    public boolean isNeedDrawBorder() {
        return this.needDrawBorder;
    }

    /**
     * Rotation accumulates: calling rotateBy(10) twice from 0 leaves the view at 20°.
     */
    public void rotateBy(float degrees) {
        this.stickerRotation += degrees;
        this.setRotation(this.stickerRotation);
    }

    /**
     * Returns the field itself, and the next layout overwrites it.
     */
    public RectF getBorderRectF() {
        return this.borderRect;
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getTextFont() {
        return this.textFont;
    }

    public int getmMaxEms() {
        return this.maxEms;
    }

    public float getmRotation() {
        return this.stickerRotation;
    }

    public float getmScaleX() {
        return this.stickerScaleX;
    }

    public float getmScaleY() {
        return this.stickerScaleY;
    }

    public float getmTranslationX() {
        return this.stickerTranslationX;
    }

    public float getmTranslationY() {
        return this.stickerTranslationY;
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Raw screen coordinates are used so that movement measures the same even while setX
            // and setY shift the view under the finger.
            if (view.getTag().equals("DraggableViewGroup")) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ConfigFlags.logMessage(logTag, "sticker view action down");
                        downX = event.getRawX();
                        downY = event.getRawY();
                        if (listener != null) {
                            listener.onDown(Tag.this, downX, downY);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        ConfigFlags.logMessage(logTag, "isMoved: " + moved);
                        if (!moved) {
                            // A touch counts as a drag once either axis passes half the touch
                            // slop. Until then moves are consumed without moving the tag.
                            if (Math.abs(event.getRawX() - downX) > (touchSlop * 0.5f)
                                    ||
                                    Math.abs(event.getRawY() - downY) > (touchSlop * 0.5f)) {
                                // With a touch slop of 16 px the threshold is 8 px, so a 9 px move
                                // starts the drag.
                                moved = true;
                                ConfigFlags.logMessage(logTag, "判定已经发生移动");
                            }

                            if (!moved) {
                                return true;
                            }
                        }
                        ConfigFlags.logMessage(logTag, "sticker view action move: " + moved);
                        // On the first drag step lastX still holds the down point, so the distance
                        // covered below the threshold is applied in one jump rather than lost.
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        // setX and setY work through the view's translation, which the rotate
                        // branch subtracts.
                        setX(getX() + dx);
                        setY(getY() + dy);
                        if (moved && listener != null) {
                            listener.onMove(Tag.this, dx, dy);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        ConfigFlags.logMessage(logTag, "sticker view action up: " + moved);
                        // A gesture that never passed the threshold counts as a tap.
                        if (!moved) {
                            if (listener != null) {
                                listener.onClick(Tag.this);
                            }
                        }
                        moved = false;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture clears the drag flag without reporting a click.
                        moved = false;
                        break;
                }

            } else if (view.getTag().equals("iv_rotate")) {
                //如果事件作用于旋转图片上.就会对旋转进行处理.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ConfigFlags.logMessage(logTag, "iv_rotate action down");
                        ((View) getParent()).getLocationOnScreen(parentLocation);
                        // Subtracting the parent's screen position and the drag translation puts
                        // the touch in parent layout coordinates, the same space as pivotX and
                        // pivotY.
                        lastRotateX = event.getRawX() - parentLocation[0] - getTranslationX();
                        lastRotateY = event.getRawY() - parentLocation[1] - getTranslationY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ConfigFlags.logMessage(logTag, "iv_rotate action move");
                        ((View) getParent()).getLocationOnScreen(parentLocation);
                        rotateTouchX = event.getRawX() - parentLocation[0] - getTranslationX();
                        rotateTouchY = event.getRawY() - parentLocation[1] - getTranslationY();

                        // The rotation step is the change in the finger's angle around the pivot.
                        // With the pivot at (100, 100), a last point of (200, 100) gives 0° and a
                        // new point of (100, 200) gives 90°, so the tag turns +90.
                        double a = Math.atan2(lastRotateY - pivotY, lastRotateX - pivotX) * 180.0 / Math.PI;
                        double b = Math.atan2(rotateTouchY - pivotY, rotateTouchX - pivotX) * 180.0 / Math.PI;

                        double angle = b - a;
                        stickerRotation += angle;
                        setRotation(stickerRotation);
                        ConfigFlags.logMessage(logTag, "getRotation(): " + getRotation());
                        if (listener != null) {
                            listener.onRotate(Tag.this, stickerRotation, angle);
                        }

                        // The new point becomes the reference, so each move adds only its own
                        // increment.
                        lastRotateX = rotateTouchX;
                        lastRotateY = rotateTouchY;
                        postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ConfigFlags.logMessage(logTag, "iv_rotate action up");
                        break;
                }
            }

            // Every event is consumed, so this view keeps the rest of the gesture after
            // ACTION_DOWN.
            return true;
        }
    };

    /**
     * Called only because init calls setWillNotDraw(false). It logs the position and then draws as
     * usual.
     */
    protected void onDraw(Canvas canvas) {
        ConfigFlags.logMessage(logTag, "onDraw()");
        ConfigFlags.logMessage(logTag, "getX(): " + getX());
        ConfigFlags.logMessage(logTag, "getY(): " + getY());
        ConfigFlags.logMessage(logTag, "getLeft(): " + getLeft());
        ConfigFlags.logMessage(logTag, "getTop(): " + getTop());
        ConfigFlags.logMessage(logTag, "getRight(): " + getRight());
        ConfigFlags.logMessage(logTag, "getBottom(): " + getBottom());
        super.onDraw(canvas);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calculateBorderRect(changed, left, top, right, bottom);
    }

    // widens the layout so that it is centred on the measured text, then lays out again
    private void calculateBorderRect(boolean changed, int left, int top, int right, int bottom) {

        int textLeft = Math.round(this.textView.getX());
        // The pivot is the centre of the laid-out bounds. The widening below is equal on both
        // sides, so the centre does not change.
        pivotX = (left + right) * 0.5F;
        pivotY = (top + bottom) * 0.5F;

        // Shift binds looser than addition, so this halves textLeft + textMeasureWidth. For
        // example, getX 50 and width 200 give 150, and textLeft 20 plus text width 120 gives 70.
        // The offset is then 80, so each side widens by 40.
        int offset = Math.round(this.getX() + this.getWidth() * 0.5F - (textLeft + this.textMeasureWidth >> 1));
        ConfigFlags.logMessage(logTag, "dx: " + offset);
        int newLeft = left - (offset >> 1);
        int newRight = right + (offset >> 1);
        this.borderRect.set(newLeft, top, newRight, bottom);
        // Offset by the translation captured in init, not by later drags.
        borderRect.offset(this.stickerTranslationX, this.stickerTranslationY);
        // Children are laid out a second time against the widened bounds.
        super.onLayout(changed, newLeft, top, newRight, bottom);
        this.innerRect.set(borderRect.left + borderInset, borderRect.top + borderInset, borderRect.right - borderInset, borderRect.bottom - borderInset);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The text width is read here for the next onLayout, and it is 0 before textView
            // exists. If measuring throws, the fallback measures again and keeps the earlier
            // widths.
            this.measuredWidth = getMeasuredWidth();
            this.measuredHeight = getMeasuredHeight();
            this.textMeasureWidth = this.textView != null ? this.textView.getMeasuredWidth() : 0;
            ConfigFlags.logMessage(logTag, "mTextMeasureWidth: " + textMeasureWidth);
            this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
            return;
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
    }

    public void setColor(int color) {
        this.textColor = color;
        this.textView.setTextColor(color);
        this.invalidate();
    }

    public void setFont(String font) {
        this.textFont = font;
        // A null font is stored but leaves the current typeface in place. A non-null font is
        // loaded from the app's assets by path.
        if (this.textFont != null) {
            this.textView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.textFont));
            this.invalidate();
        }
    }

    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        if (this.needDrawBorder) {
            this.deleteIcon.setVisibility(View.VISIBLE);
            this.rotateIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the icons also take no space in layout.
            this.deleteIcon.setVisibility(View.GONE);
            this.rotateIcon.setVisibility(View.GONE);
        }
        this.invalidate();
    }

    public void setOnTagTouchListener(TagListener tagListener) {
        // Passing null clears the listener, and every callback site checks for null.
        if (this.listener != tagListener) {
            this.listener = tagListener;
        }
    }

    public void setText(String text) {
        this.text = text;
        // Rotation goes to zero while the text changes and then back (30 → 0 → 30), so
        // stickerRotation ends where it began. requestLayout then recomputes the text width and
        // the border rects.
        float rotation = this.stickerRotation;
        this.rotateBy(-rotation);
        this.textView.setText(this.text);
        this.rotateBy(rotation);
        this.requestLayout();
        this.invalidate();
    }

    public void setTypeface(String fontPath) {
        try {
            // The font is loaded from a file path. textFont is set before loading, so if loading
            // fails it holds the new path while the old typeface stays.
            this.textFont = fontPath;
            if (this.textFont != null) {
                this.textView.setTypeface(Typeface.createFromFile(this.textFont));
                this.invalidate();
            }
        } catch (Exception ex) {

        }
    }

    public void init(Context context) {
        this.context = context;
        this.defaultOffset = 5.0F;
        this.needDrawBorder = true;
        // Captured once here, and every layout offsets borderRect by these values.
        this.stickerTranslationX = this.getTranslationX();
        this.stickerTranslationY = this.getTranslationY();
        this.stickerScaleX = this.stickerScaleY = 1.0F;
        this.stickerRotation = 0.0F;
        ViewConfiguration configuration = ViewConfiguration.get(this.context);
        // The drag threshold in touchListener is half this value.
        this.touchSlop = configuration.getScaledTouchSlop();
        this.setWillNotDraw(false);
        // initViews must come before any setter that touches textView or the icons. initRects must
        // come before the first layout, which writes to both rects.
        initViews();
        initPaint();
        initBorderInset();
        this.initRects();
    }

    public void initBorderInset() {
        Tag.borderInset = 30;
    }

    /**
     * onDown receives raw screen coordinates and onMove the raw-pixel step. onRotate receives the
     * total and the step in degrees. onDelete comes after removal from the parent.
     */
    interface TagListener {
        void onClick(Tag sticker);

        void onDelete(Tag sticker);

        void onDown(Tag sticker, float downX, float downY);

        void onMove(Tag sticker, float moveX, float moveY);

        void onRotate(Tag sticker, float sumRotate, double rotate);
    }
}
