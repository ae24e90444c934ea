/*
 * Shows one text label as a movable, rotatable piece: a FrameLayout that inflates the label
 * together with a delete handle and a rotate handle, and puts a border child beneath them. A
 * single touch listener serves both the piece and the rotate handle and tells them apart by tag.
 * Dragging the piece moves it with setX/setY. Dragging the rotate handle scales and turns the
 * piece about its pivot, adding to the stored scale and rotation fields. Each gesture is reported
 * through OnTextTouchListener. setText raises a flag that onLayout reads to re-measure the border,
 * and onLayout also records the rectangle that the border draws.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.brinelin.imageeditlibrary.editimage.theme.EditImageResources;
import com.brinelin.imageeditlibrary.editimage.view.MyTextView;

public class TextPiece extends FrameLayout {

    private final String logTag = "TextPiece";
    private int borderPadding;
    private int measuredWidth;
    private int measuredHeight;
    private int textMeasuredWidth;
    private int textMeasuredHeight;
    /**
     * Set by setText and cleared in onLayout once the border view has been asked to lay out again.
     */
    private boolean needsRemeasure;
    public boolean selected = false;

    private String text = "";
    private int textColor;
    private String textFont;

    private float cornerRadius;
    /**
     * Running scale, starting at 1; each rotate-handle move multiplies it by a ratio and then
     * pushes it into the View's own scale.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Running rotation in degrees, pushed into the View by the rotate handle and by rotateBy.
     */
    private float rotation;
    /**
     * Read from the view's translation in init and returned by getmTranslationX; no shown method
     * writes it again.
     */
    private float savedTranslationX;
    private float savedTranslationY;

    private Paint borderPaint;
    private RectF borderRect;
    private Rect wrapRect;
    private Paint paint;
    private boolean needDrawBorder;
    private int borderColor;
    private Context context;
    private BorderView2 borderView;
    /**
     * Screen-density-scaled distance from ViewConfiguration; half of it is the threshold for
     * counting a press as a drag.
     */
    private int touchSlop;
    private OnTextTouchListener pieceListener;

    public TextView textView;

    private ImageView deleteButton;
    private ImageView rotateButton;
    /**
     * Written in parent coordinates by onLayout, but the rotate handler rewrites both values in
     * screen coordinates before it uses them.
     */
    private float centerX;
    private float centerY;
    /**
     * Previous raw screen sample of a rotate-handle drag; -1 until the first ACTION_DOWN on the
     * handle.
     */
    private float prevRotateX = -1;
    private float prevRotateY = -1;
    private float rotateX = -1;
    private float rotateY = -1;

    /**
     * Raw screen point where the current press on the piece began, used only for the drag
     * threshold.
     */
    private float downRawX = -1;
    private float downRawY = -1;
    private float lastRawX = -1;
    private float lastRawY = -1;
    /**
     * True once the current press has become a drag; it stops onRelease from firing and is cleared
     * on up or cancel.
     */
    private boolean isMoved = false;

    public TextPiece(Context context) {
        this(context, null);
    }

    public TextPiece(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPiece(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * The order matters: views are inflated first so later steps can use the border view, then
     * paints, padding and rects are set up before any draw or layout pass can read them.
     */
    public void init(Context context) {
        this.context = context;
        // Temporary value; initPaints, which runs later, replaces it with 2dp converted to pixels.
        this.cornerRadius = 5.0f;
        this.needDrawBorder = true;
        this.savedTranslationX = this.getTranslationX();
        this.savedTranslationY = this.getTranslationY();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.rotation = 0.0f;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        // ViewGroups skip onDraw by default, and this turns it back on so the logging onDraw runs.
        this.setWillNotDraw(false);
        this.initViews();
        this.initPaints();
        this.initPadding();
        this.initRects();
    }

    public void initPadding() {
        // 10dp in pixels, kept on each side of the text; at density 3 this is 30px.
        this.borderPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, this.getResources().getDisplayMetrics());
    }

    public void initPaints() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(Color.GREEN);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, this.getResources().getDisplayMetrics());
        this.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.getResources().getDisplayMetrics());
        // Copies the anti-aliasing and round joins and caps of paint, then becomes a 5px stroke
        // whose colour comes from the edit theme.
        this.borderPaint = new Paint(this.paint);
        this.borderColor = -16777216;
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(5.0F);
        this.borderPaint.setColor(EditImageResources.getBorderColor(this.context));
        this.textColor = -16777216;
    }

    public void initRects() {
        this.wrapRect = new Rect();
        this.borderRect = new RectF();
    }

    public void initViews() {
        // Passing this as root attaches the inflated children straight to the piece, so the
        // lookups below search those children.
        View view = LayoutInflater.from(this.context).inflate(ResourceIds2.resLowerG1, this);
        this.textView = (MyTextView) view.findViewById(ViewIds.Uc);
        this.borderView = new BorderView2(this.context);
        this.deleteButton = (ImageView) view.findViewById(ViewIds.R5);
        this.rotateButton = (ImageView) view.findViewById(ViewIds.X5);
        this.deleteButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), EditImageResources.getDeleteIconResId(this.context)));
        this.rotateButton.setImageBitmap(EditImageResources.getRotateIconBitmap(this.context));
        // Index 0 puts the border first among the children, so the text and handles are drawn over
        // it.
        this.addView(this.borderView, 0);
        // These tags are the keys the shared touch listener compares against to decide whether a
        // drag moves or rotates.
        this.setTag("DraggableViewGroup");
        this.borderView.setTag("iv_border");
        this.rotateButton.setTag("iv_rotate");
        this.deleteButton.setTag("iv_delete");
        this.setOnTouchListener(this.touchListener);
        this.rotateButton.setOnTouchListener(this.touchListener);
        this.deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Nothing happens while the piece is detached; otherwise it removes itself first
                // and then notifies the listener, so onDelete sees an already removed piece.
                if (TextPiece.this.getParent() != null) {
                    ((ViewGroup) TextPiece.this.getParent()).removeView(TextPiece.this);
                    if (TextPiece.this.pieceListener != null) {
                        TextPiece.this.pieceListener.onDelete(TextPiece.this);
                    }

                }
            }
        });
    }

    /**
     * One listener for two views. On the piece it tracks tap against drag. On the rotate handle it
     * turns each move into a scale ratio and an angle change about the piece's on-screen centre.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            handled:
            {
                // Tag comparison picks the branch; a view with any other tag falls through and the
                // event is still consumed.
                if (view.getTag().equals("DraggableViewGroup")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ConfigFlags.logMessage("TextPiece", "sticker view action down");
                            TextPiece.this.downRawX = event.getRawX();
                            TextPiece.this.downRawY = event.getRawY();
                            if (TextPiece.this.pieceListener != null) {
                                TextPiece.this.pieceListener.onPress(TextPiece.this, TextPiece.this.downRawX, TextPiece.this.downRawY);
                            }
                            // The first move delta is taken from the down point. After the
                            // threshold is passed, the piece therefore jumps by the whole distance
                            // travelled so far. With touchSlop 16, either axis needs more than 8px,
                            // and a first accepted move of (9, 0) shifts the piece by (9, 0).
                            TextPiece.this.lastRawX = event.getRawX();
                            TextPiece.this.lastRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            ConfigFlags.logMessage("TextPiece", "sticker view action up" + ": " + TextPiece.this.isMoved);
                            // A press that never crossed the drag threshold counts as a tap and is
                            // reported as a release.
                            if (!TextPiece.this.isMoved && TextPiece.this.pieceListener != null) {
                                TextPiece.this.pieceListener.onRelease(TextPiece.this);
                            }
                            TextPiece.this.isMoved = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ConfigFlags.logMessage("TextPiece", "isMoved: " + TextPiece.this.isMoved);
                            // a drag counts once it passes half the touch slop on either axis
                            if (!TextPiece.this.isMoved) {
                                if (Math.abs(event.getRawX() - TextPiece.this.downRawX) > (float) TextPiece.this.touchSlop * 0.5F
                                        || Math.abs(event.getRawY() - TextPiece.this.downRawY) > (float) TextPiece.this.touchSlop * 0.5F) {
                                    TextPiece.this.isMoved = true;
                                    ConfigFlags.logMessage("TextPiece", "判定已经发生移动");
                                }

                                // Still under the threshold: leave the block without moving, while
                                // the event is still consumed below.
                                if (!TextPiece.this.isMoved) {
                                    break handled;
                                }
                            }

                            ConfigFlags.logMessage("TextPiece", "sticker view action move: " + TextPiece.this.isMoved);
                            // Raw screen coordinates are used because event.getX would be relative
                            // to the piece, which shifts under the finger as it is moved.
                            float dx = event.getRawX() - TextPiece.this.lastRawX;
                            float dy = event.getRawY() - TextPiece.this.lastRawY;
                            TextPiece.this.setX(TextPiece.this.getX() + dx);
                            TextPiece.this.setY(TextPiece.this.getY() + dy);
                            if (TextPiece.this.isMoved && TextPiece.this.pieceListener != null) {
                                TextPiece.this.pieceListener.onMove(TextPiece.this, dx, dy);
                            }
                            TextPiece.this.lastRawX = event.getRawX();
                            TextPiece.this.lastRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture clears the drag state but, unlike ACTION_UP,
                            // does not call onRelease.
                            TextPiece.this.isMoved = false;
                    }
                } else if (view.getTag().equals("iv_rotate")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ConfigFlags.logMessage("TextPiece", "iv_rotate action down");
                            // Coordinates here are raw screen values, like the centre. Each later
                            // move is compared with the previous sample, so rotation and scale are
                            // applied incrementally.
                            TextPiece.this.prevRotateX = event.getRawX();
                            TextPiece.this.prevRotateY = event.getRawY();
                            ConfigFlags.logMessage("TextPiece", "action down getX: " + TextPiece.this.prevRotateX);
                            ConfigFlags.logMessage("TextPiece", "action down getY: " + TextPiece.this.prevRotateY);
                            break;
                        case MotionEvent.ACTION_UP:
                            ConfigFlags.logMessage("TextPiece", "iv_rotate action up");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ConfigFlags.logMessage("TextPiece", "iv_rotate action move");
                            // Each move is measured against prevRotate, the previous sample, so
                            // the scale and angle changes build up step by step.
                            TextPiece.this.rotateX = event.getRawX();
                            TextPiece.this.rotateY = event.getRawY();
                            int[] parentLoc = new int[2];
                            ((View) TextPiece.this.getParent()).getLocationOnScreen(parentLoc);
                            // The centre in screen coordinates is the parent's screen origin plus
                            // the piece's position plus its pivot, so it matches the raw touch
                            // points.
                            TextPiece.this.centerX = parentLoc[0] + TextPiece.this.getX() + TextPiece.this.getPivotX();
                            TextPiece.this.centerY = parentLoc[1] + TextPiece.this.getY() + TextPiece.this.getPivotY();
                            ConfigFlags.logMessage("TextPiece", "rotate_newX: " + TextPiece.this.rotateX);
                            ConfigFlags.logMessage("TextPiece", "rotate_newY: " + TextPiece.this.rotateY);
                            double newDxSquared = Math.pow(TextPiece.this.rotateX - TextPiece.this.centerX, 2.0D);
                            double newDySquared = Math.pow(TextPiece.this.rotateY - TextPiece.this.centerY, 2.0D);
                            double oldDxSquared = Math.pow(TextPiece.this.prevRotateX - TextPiece.this.centerX, 2.0D);
                            double oldDySquared = Math.pow(TextPiece.this.prevRotateY - TextPiece.this.centerY, 2.0D);
                            float newDistance = (float) Math.sqrt(newDxSquared + newDySquared);
                            float oldDistance = (float) Math.sqrt(oldDxSquared + oldDySquared);
                            // Ratio of the finger's distance from the centre now to its distance
                            // before; going from 100px to 120px gives 1.2, which multiplies the
                            // running scale.
                            float scale = newDistance / oldDistance;
                            ConfigFlags.logMessage("TextPiece", "scale: " + scale);
                            TextPiece.this.scaleX *= scale;
                            TextPiece.this.scaleY *= scale;
                            ConfigFlags.logMessage("TextPiece", "getScaleX(): " + TextPiece.this.getScaleX());
                            ConfigFlags.logMessage("TextPiece", "getScaleY(): " + TextPiece.this.getScaleY());
                            TextPiece.this.setScaleX(TextPiece.this.scaleX);
                            TextPiece.this.setScaleY(TextPiece.this.scaleY);
                            // atan2 angles in degrees about the centre; moving from offset (100,
                            // 0) at 0° to (0, 100) at 90° adds 90 to rotation.
                            double oldAngle = Math.atan2(TextPiece.this.prevRotateY - TextPiece.this.centerY, TextPiece.this.prevRotateX - TextPiece.this.centerX) * 180.0D / Math.PI;
                            double newAngle = Math.atan2(TextPiece.this.rotateY - TextPiece.this.centerY, TextPiece.this.rotateX - TextPiece.this.centerX) * 180.0D / Math.PI;
                            // Java's % keeps the sign of the dividend, so rotation stays strictly
                            // between -360 and 360.
                            TextPiece.this.rotation = (float) (((double) TextPiece.this.rotation + (newAngle - oldAngle)) % 360.0D);
                            TextPiece.this.setRotation(TextPiece.this.rotation);
                            ConfigFlags.logMessage("TextPiece", "getRotation(): " + TextPiece.this.getRotation());
                            if (TextPiece.this.pieceListener != null) {
                                // Passes the new total rotation and this move's angle change in
                                // degrees.
                                TextPiece.this.pieceListener.onRotate(TextPiece.this, TextPiece.this.rotation, newAngle - oldAngle);
                            }

                            // The current sample becomes the reference for the next move.
                            TextPiece.this.prevRotateX = TextPiece.this.rotateX;
                            TextPiece.this.prevRotateY = TextPiece.this.rotateY;
                            TextPiece.this.postInvalidate();
                    }
                }
            }

            // Every event on both views is consumed, so neither the parent nor the views' own
            // click handling receives it.
            return true;
        }
    };

    /**
     * Adds to the stored rotation rather than replacing it; rotateBy(-r) brings the piece back to
     * 0.
     */
    public void rotateBy(float degrees) {
        this.rotation += degrees;
        this.setRotation(this.rotation);
    }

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

    public float getmRotation() {
        return this.rotation;
    }

    public float getmScaleX() {
        return this.scaleX;
    }

    public float getmScaleY() {
        return this.scaleY;
    }

    /**
     * Returns the translation captured in init, not the view's current getTranslationX.
     */
    public float getmTranslationX() {
        return this.savedTranslationX;
    }

    public float getmTranslationY() {
        return this.savedTranslationY;
    }

    /**
     * The border is drawn by its own child view, so this only logs around the FrameLayout's normal
     * drawing.
     */
    protected void onDraw(Canvas canvas) {
        ConfigFlags.logMessage("TextPiece", "onDraw()");
        ConfigFlags.logMessage("TextPiece", "mWrapRect: " + this.wrapRect.toString());
        super.onDraw(canvas);
        ConfigFlags.logMessage("TextPiece", "BorderView rectF: " + borderView.drawRect.toString());

    }

    /**
     * Reads measured sizes after the children are laid out, re-measures the border when needed,
     * and stores the bounds that BorderView2 draws from.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.measuredWidth = this.getMeasuredWidth();
        this.measuredHeight = this.getMeasuredHeight();
        ConfigFlags.logMessage("TextPiece", "onLayout() mMeasureWidth: " + this.measuredWidth);
        ConfigFlags.logMessage("TextPiece", "onLayout() mMeasureHeight: " + this.measuredHeight);
        this.textMeasuredWidth = this.textView != null ? this.textView.getMeasuredWidth() : 0;
        this.textMeasuredHeight = this.textView != null ? this.textView.getMeasuredHeight() : 0;
        ConfigFlags.logMessage("TextPiece", "onLayout() mTextMeasureWidth: " + this.textMeasuredWidth);
        ConfigFlags.logMessage("TextPiece", "onLayout() mTextMeasureHeight: " + this.textMeasuredHeight);
        // re-measure the border when the text changed or its size no longer wraps the text
        if (this.needsRemeasure || this.measuredWidth != this.borderView.getMeasuredWidth() && this.measuredHeight != this.borderView.getMeasuredHeight() || this.measuredWidth != this.textMeasuredWidth + this.borderPadding * 2 && this.measuredHeight != this.textMeasuredHeight + this.borderPadding * 2) {
            ConfigFlags.logMessage("TextPiece", "重新测量布局");
            this.borderView.requestLayout();
            this.needsRemeasure = false;
        }

        // Centre of the piece in parent coordinates, e.g. left 100 and right 300 give 200.
        this.centerX = 0.5F * (float) (left + right);
        this.centerY = 0.5F * (float) (top + bottom);
        ConfigFlags.logMessage("TextPiece", "mCenterX: " + this.centerX);
        ConfigFlags.logMessage("TextPiece", "mCenterY: " + this.centerY);
        // Bounds in parent coordinates; BorderView2.onDraw shifts them to its own origin before
        // drawing.
        this.wrapRect.set(left, top, right, bottom);
        ConfigFlags.logMessage("TextPiece", "mWrapRect: " + this.wrapRect.toString());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ConfigFlags.logMessage("TextPiece", "onMeasure()");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the colour for getTextColor and applies it to the label at once.
     */
    public void setColor(int color) {
        this.textColor = color;
        this.textView.setTextColor(this.textColor);
        this.invalidate();
    }

    /**
     * Loads the typeface from the app's assets by path; null is stored but leaves the current
     * typeface in place.
     */
    public void setFont(String font) {
        this.textFont = font;
        if (this.textFont != null) {
            this.textView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.textFont));
            this.invalidate();
        }

    }

    public boolean isNeedDrawBorder() {
        return needDrawBorder;
    }

    /**
     * GONE rather than INVISIBLE, so the border and both handles also stop taking part in layout.
     */
    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        if (this.needDrawBorder) {
            this.borderView.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
            this.rotateButton.setVisibility(View.VISIBLE);
        } else {
            this.borderView.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.GONE);
        }

        this.invalidate();
    }

    /**
     * Replaces the listener only when it differs; passing null clears it.
     */
    public void setOnTextTouchListener(OnTextTouchListener listener) {
        if (this.pieceListener != listener) {
            this.pieceListener = listener;
        }

    }

    /**
     * Updates the label while the piece is unrotated and then restores the angle, sets the
     * remeasure flag, and asks for layout so onLayout resizes the border around the new text.
     */
    public void setText(String text) {
        this.text = text;
        // With rotation 30 the piece goes to 0, the text changes, and it returns to 30; the stored
        // rotation ends up unchanged.
        float currentRotation = this.rotation;
        this.rotateBy(-currentRotation);
        this.textView.setText(this.text);
        this.rotateBy(currentRotation);
        this.needsRemeasure = true;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Same as setFont except that the path is read from the file system instead of assets.
     */
    public void setTypeface(String fontPath) {
        this.textFont = fontPath;
        if (this.textFont != null) {
            this.textView.setTypeface(Typeface.createFromFile(this.textFont));
            this.invalidate();
        }

    }

    /**
     * Child view that outlines the text; its size is taken from the text view and its outline from
     * the parent's wrapRect.
     */
    class BorderView2 extends View {
        RectF drawRect = new RectF();
        Rect bounds = new Rect();

        public BorderView2(Context context) {
            super(context);
        }

        public void draw(Canvas canvas) {
            super.draw(canvas);
        }

        /**
         * wrapRect (0, 0)-(300, 140) in the parent becomes (0, 0)-(300, 140) locally and, with
         * 20px padding, the outline (20, 20)-(280, 120).
         */
        protected void onDraw(Canvas canvas) {
            ConfigFlags.logMessage("TextPiece", "BorderView onDraw()");
            this.drawRect.set(TextPiece.this.wrapRect);
            this.drawRect.offsetTo(0.0F, 0.0F);
            this.drawRect.inset((float) TextPiece.this.borderPadding, (float) TextPiece.this.borderPadding);
            canvas.drawRoundRect(this.drawRect, TextPiece.this.cornerRadius, TextPiece.this.cornerRadius, TextPiece.this.borderPaint);
        }

        /**
         * The size ignores the measure specs: the text's measured size plus padding on each side,
         * so 200x60 text with 20px padding gives 240x100.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ConfigFlags.logMessage("TextPiece", "BorderView onMeasure(): ");
            ConfigFlags.logMessage("TextPiece", "BorderView mMeasureWidth: " + TextPiece.this.measuredWidth);
            ConfigFlags.logMessage("TextPiece", "BorderView mMeasureHeight: " + TextPiece.this.measuredHeight);
            this.setMeasuredDimension(TextPiece.this.textView.getMeasuredWidth() + TextPiece.this.borderPadding * 2, TextPiece.this.textView.getMeasuredHeight() + TextPiece.this.borderPadding * 2);
        }
    }

    /**
     * Callbacks fired by the touch listener and the delete handle; coordinates are raw screen
     * values and rotations are in degrees.
     */
    interface OnTextTouchListener {
        void onDelete(TextPiece piece);

        void onMove(TextPiece piece, float dx, float dy);

        void onPress(TextPiece piece, float rawX, float rawY);

        void onRelease(TextPiece piece);

        void onRotate(TextPiece piece, float rotation, double delta);
    }
}
