/*
 * Hosts a text label, an inner border view and delete and rotate icons inside a FrameLayout, and
 * lets the user drag, scale and rotate the whole group. One touch listener serves both the piece
 * itself and the rotate icon, and tells them apart by the view tags set in initViews. Dragging the
 * body moves the piece by raw screen deltas. Dragging the rotate icon turns the distance and angle
 * from the pivot into a running scale and rotation, and counter-scales the icons and the border
 * stroke. onLayout records the bounds that BorderView2 reads when it draws, and callbacks go to an
 * optional OnTextTouchListener.
 */
package com.brinelin.imageeditlibrary.editimage.ui;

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
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.theme.EditImageResources;
import com.brinelin.imageeditlibrary.editimage.view.MyTextView;

//旋转 缩放布局
public class TextPiece extends FrameLayout {

    private final String TAG = "TextPiece";

    /**
     * System touch slop in pixels; half of it is the threshold that turns a drag on the body into
     * a move.
     */
    private int mTouchSlop;

    private Context mContext;

    private boolean mNeedDrawBorder;//是否需要绘制矩形边框（带删除 旋转图标）
    private Paint mBorderPaint;
    private RectF mBorderRectF;

    /**
     * Added at child index 0 so it is drawn beneath the inflated text and icons.
     */
    private BorderView2 mBorderView;
    private ImageView mDeleteView;
    private ImageView mRotateView;

    private Paint mPaint;

    private int mBorderColor;
    private float mBorderRadius;//边框圆角半径
    public boolean mIgnoreTouch = false;

    public TextView mTextView;

    private int mTextColor;
    private String mTextFont;

    private String mText = "";

    /**
     * Bounds from the last onLayout in parent coordinates; BorderView2 shifts them to its own
     * origin before drawing.
     */
    private Rect mWrapRect;
    private int mBorderPadding;//rect边距
    /**
     * Set by setText so the next onLayout asks the border view to measure again around the new
     * text.
     */
    private boolean mNeedRelayout;
    private int mMeasureWidth;
    private int mMeasureHeight;

    /**
     * Last raw screen point seen on the rotate icon; -1 until the first down on it, then updated
     * after every move so each step is incremental.
     */
    private float mTempRotateX = -1;
    private float mTempRotateY = -1;
    /**
     * Set in onLayout as the midpoint of the parent-space bounds, then overwritten during a rotate
     * drag with the pivot's screen position.
     */
    private float mCenterX, mCenterY;
    /**
     * Running scale and rotation applied through setScaleX/setScaleY/setRotation; the getters
     * report these tracked values, not values read back from the view.
     */
    private float mScaleX;
    private float mScaleY;
    private float mRotation;
    /**
     * Set only in init; drags move the piece through setX/setY, which does not update these.
     */
    private float mTranslationXStart;
    private float mTranslationYStart;
    /**
     * Text view's measured size from the last layout, compared with this view's size to decide
     * whether the border needs measuring again.
     */
    private int mTextMeasureWidth;
    private int mTextMeasureHeight;

    public TextPiece(Context context) {
// 此构造器用在当代码中创建TextPiece时使用
        this(context, null);
    }

    public TextPiece(Context context, AttributeSet attributeSet) {
//用于布局描述文件中的构造
        this(context, attributeSet, 0);
    }

    public TextPiece(final Context context, AttributeSet attributeSet, int defStyleAttr) {
//用于布局描述文件中的构造
        super(context, attributeSet, defStyleAttr);
        // init runs after super so resources and the default translation are already available.
        init(context);
    }

    public void init(final Context context) {
        // mContext must be set first because initViews and initPaint use it; mWrapRect is created
        // here before any layout can write to it.
        mContext = context;
        mBorderRadius = 5;
        mNeedDrawBorder = true;
        mTranslationXStart = this.getTranslationX();
        mTranslationYStart = this.getTranslationY();
        mScaleX = mScaleY = 1.0f;
        mRotation = 0.0f;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // FrameLayout skips onDraw by default; without this the onDraw override would not run.
        setWillNotDraw(false);
        initViews();
        initPaint();
        initBorderPadding();
        initRects();
    }

    public void initBorderPadding() {
        // 10 dp converted to pixels and truncated, e.g. 30 px at density 3, used on each side of
        // the text.
        mBorderPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics());

    }

    public void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.GREEN);
        int stroke_width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        // Replaces the 5 set in init with 2 dp truncated to int, e.g. 6 px at density 3.
        mBorderRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());

        // Copies the anti-alias, join and cap settings; the stroke width starts at 5 px and is
        // later rescaled to 5/scale during a rotate drag so it keeps its on-screen thickness.
        mBorderPaint = new Paint(mPaint);

        mBorderColor = Color.BLACK;

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(5);
        mBorderPaint.setColor(EditImageResources.getBorderColor(mContext));

        mTextColor = Color.BLACK;
    }

    public void initRects() {
        mWrapRect = new Rect();
        mBorderRectF = new RectF();
    }

    public void initViews() {

        // Inflating with this as root attaches the layout's children here, so the returned view is
        // this piece; the cast needs tvText to be a MyTextView.
        View view = LayoutInflater.from(mContext).inflate(EditResourceIds.textPieceLayout, this);
        mTextView = (MyTextView) view.findViewById(ViewIds.tvText);
        mBorderView = new BorderView2(mContext);
        mDeleteView = (ImageView) view.findViewById(ViewIds.ivDelete);
        mRotateView = (ImageView) view.findViewById(ViewIds.ivRotate);


        mDeleteView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                EditImageResources.getDeleteIconRes(mContext)));
        mRotateView.setImageBitmap(EditImageResources.getRotateIconBitmap(mContext));
        addView(mBorderView, 0);
        // The touch listener routes events by these tags, so changing them stops dragging or
        // rotating.
        setTag("DraggableViewGroup");
        mBorderView.setTag("iv_border");
        mRotateView.setTag("iv_rotate");
        mDeleteView.setTag("iv_delete");
        // The body and the rotate icon share one listener; the delete icon uses a click listener
        // instead.
        setOnTouchListener(mOnTouchListener);
        mRotateView.setOnTouchListener(mOnTouchListener);


        mDeleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes only when attached, then notifies the listener after removal.
                if (getParent() != null) {
                    ((ViewGroup) TextPiece.this.getParent()).removeView(TextPiece.this);
                    if (mOnTextTouchListener != null) {
                        mOnTextTouchListener.onDelete(TextPiece.this);
                    }
                }
            }
        });
    }


    public boolean isNeedDrawBorder() {
        return mNeedDrawBorder;
    }


    /**
     * Accumulates and applies the absolute angle, e.g. 30 then -10 leaves the view at 20 degrees.
     */
    public void rotateBy(float degrees) {
        mRotation += degrees;
        setRotation(mRotation);
    }

    public RectF getBorderRectF() {
        return mBorderRectF;
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public String getTextFont() {
        return mTextFont;
    }

    public float getmRotation() {
        return mRotation;
    }

    public float getmScaleX() {
        return mScaleX;
    }

    public float getmScaleY() {
        return mScaleY;
    }

    public float getmTranslationX() {
        return mTranslationXStart;
    }

    public float getmTranslationY() {
        return mTranslationYStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only logs; the visible border comes from BorderView2's onDraw.
        ConfigFlags.logMessage(TAG, "onDraw()");
        ConfigFlags.logMessage(TAG, "mWrapRect: " + mWrapRect.toString());
        super.onDraw(canvas);
        ConfigFlags.logMessage(TAG, "BorderView rectF: " + mBorderView.mBorderRect.toString());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mMeasureWidth = getMeasuredWidth();
        mMeasureHeight = getMeasuredHeight();
        ConfigFlags.logMessage(TAG, "onLayout() mMeasureWidth: " + mMeasureWidth);
        ConfigFlags.logMessage(TAG, "onLayout() mMeasureHeight: " + mMeasureHeight);
        // Null checks keep this from failing if layout runs before the text view is found.
        mTextMeasureWidth = mTextView != null ? mTextView.getMeasuredWidth() : 0;
        mTextMeasureHeight = mTextView != null ? mTextView.getMeasuredHeight() : 0;

        ConfigFlags.logMessage(TAG, "onLayout() mTextMeasureWidth: " + mTextMeasureWidth);
        ConfigFlags.logMessage(TAG, "onLayout() mTextMeasureHeight: " + mTextMeasureHeight);
        // && binds tighter than ||, so this runs when the flag is set, or both sides differ from
        // the border view, or both differ from text size plus two paddings, e.g. text 200x50 with
        // 30 px padding expects 260x110.
        if (mNeedRelayout || (mMeasureWidth != mBorderView.getMeasuredWidth()
                && mMeasureHeight != mBorderView.getMeasuredHeight())
                || mMeasureWidth != mTextMeasureWidth + mBorderPadding * 2
                && mMeasureHeight != mTextMeasureHeight + mBorderPadding * 2
        ) {
            ConfigFlags.logMessage(TAG, "重新测量布局");
            mBorderView.requestLayout();
            mNeedRelayout = false;
        }
        // Midpoint of the parent-space edges, e.g. l=100 and r=300 give 200.
        mCenterX = (l + r) * .5f;
        mCenterY = (t + b) * .5f;
        ConfigFlags.logMessage(TAG, "mCenterX: " + mCenterX);
        ConfigFlags.logMessage(TAG, "mCenterY: " + mCenterY);
        mWrapRect.set(l, t, r, b);
        ConfigFlags.logMessage(TAG, "mWrapRect: " + mWrapRect.toString());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ConfigFlags.logMessage(TAG, "onMeasure()");
        // Standard FrameLayout measuring; BorderView2 sets its own size from the text view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Callbacks for the piece's gestures; onRotate receives the accumulated rotation and the angle
     * change of the current move.
     */
    interface OnTextTouchListener {
        void onDelete(TextPiece textPiece);

        void onMove(TextPiece textPiece, float diffX, float diffY);

        void onClick(TextPiece textPiece);

        void onDown(TextPiece textPiece, float downRawX, float downRawY);

        void onRotate(TextPiece textPiece, float mRotation, double degrees);
    }

    /**
     * Keeps the color in mTextColor so getTextColor can report it.
     */
    public void setColor(int color) {
        mTextColor = color;
        mTextView.setTextColor(mTextColor);
        invalidate();
    }

    /**
     * Loads the font from assets; mTextFont is stored before loading, so it keeps the requested
     * path even if loading throws and the exception is swallowed.
     */
    public void setFont(String font) {
        try {
            this.mTextFont = font;
            if (font != null) {
                this.mTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                        mTextFont));
                invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * GONE also removes the border and icons from layout, not only from view.
     */
    public void setNeedDrawBorder(boolean mNeedDrawBorder) {

        this.mNeedDrawBorder = mNeedDrawBorder;
        if (mNeedDrawBorder) {
            mBorderView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
            mRotateView.setVisibility(View.VISIBLE);
        } else {
            mBorderView.setVisibility(View.GONE);
            mDeleteView.setVisibility(View.GONE);
            mRotateView.setVisibility(View.GONE);
        }

        invalidate();
    }

    /**
     * Assigning null clears the listener; every callback site checks for null.
     */
    public void setOnTextTouchListener(OnTextTouchListener onTextTouchListener) {
        if (mOnTextTouchListener != onTextTouchListener) {
            this.mOnTextTouchListener = onTextTouchListener;
        }
    }

    /**
     * Rotation is taken back to 0 while the text changes and then restored, e.g. 45 goes to 0 and
     * back to 45, so the net angle is unchanged.
     */
    public void setText(String text) {
        mText = text;
        float rotation = mRotation;
        rotateBy(-rotation);
        mTextView.setText(mText);
        rotateBy(rotation);
        // The flag makes the next onLayout ask the border view to measure again around the new
        // text size.
        mNeedRelayout = true;
        requestLayout();
        invalidate();
    }

    /**
     * Same as setFont but loads from a file path; a failed load is swallowed after the path is
     * already stored.
     */
    public void setTypeface(String typeFacePath) {
        try {
            this.mTextFont = typeFacePath;
            if (typeFacePath != null) {
                this.mTextView.setTypeface(Typeface.createFromFile(mTextFont));
                invalidate();
            }
        } catch (Exception e) {
        }
    }

    private OnTextTouchListener mOnTextTouchListener;

    /**
     * Inner view that reads the outer class's mWrapRect, padding, radius and border paint to draw
     * the frame.
     */
    class BorderView2 extends View {
        Rect mWrapRectCopy = new Rect();
        RectF mBorderRect = new RectF();

        public BorderView2(Context context) {
            super(context);
        }


        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);


        }

        @Override
        protected void onDraw(Canvas canvas) {
            ConfigFlags.logMessage(TAG, "BorderView onDraw()");
            // The bounds are moved to the origin and inset by the padding, e.g. (100,50,360,160)
            // becomes (0,0,260,110) and then (30,30,230,80) with 30 px padding.
            mBorderRect.set(mWrapRect);

            mBorderRect.offsetTo(0, 0);
            mBorderRect.inset(mBorderPadding, mBorderPadding);
            canvas.drawRoundRect(mBorderRect, mBorderRadius, mBorderRadius, mBorderPaint);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ConfigFlags.logMessage(TAG, "BorderView onMeasure(): ");
            ConfigFlags.logMessage(TAG, "BorderView mMeasureWidth: " + mMeasureWidth);
            ConfigFlags.logMessage(TAG, "BorderView mMeasureHeight: " + mMeasureHeight);
            // Ignores the parent's specs and always sizes itself to the text plus the padding on
            // each side.
            setMeasuredDimension(mTextView.getMeasuredWidth() + mBorderPadding * 2,
                    mTextView.getMeasuredHeight() + mBorderPadding * 2);
        }
    }

    /**
     * Set once a drag passes the slop, cleared on up or cancel; decides between click and move.
     */
    private boolean mIsMoved;
    /**
     * Raw screen point of the last down on the body; -1 before any touch.
     */
    private float mDownRawX = -1;
    private float mDownRawY = -1;
    private float mLastRawX = -1;
    private float mLastRawY = -1;

    /**
     * Returns true for every event, so both views keep receiving the rest of each gesture.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v.getTag().equals("DraggableViewGroup")) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ConfigFlags.logMessage(TAG, "sticker view action down");
                        mDownRawX = event.getRawX();
                        mDownRawY = event.getRawY();
                        if (mOnTextTouchListener != null) {
                            mOnTextTouchListener.onDown(TextPiece.this, mDownRawX, mDownRawY);
                        }
                        // The last point is the base of each move delta.
                        mLastRawX = event.getRawX();
                        mLastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ConfigFlags.logMessage(TAG, "isMoved: " + mIsMoved);
                        if (!mIsMoved) {
                            // Either axis must pass half the touch slop, e.g. with a 16px slop one
                            // axis needs more than 8px, so a purely straight drag also counts as a
                            // move.
                            if (Math.abs(event.getRawX() - mDownRawX) > mTouchSlop * 0.5f
                                    || Math.abs(event.getRawY() - mDownRawY) > mTouchSlop * 0.5f) {
                                mIsMoved = true;
                                ConfigFlags.logMessage(TAG, "判定已经发生移动");
                            }
                            // Until the slop is passed the last point is not updated, so the first
                            // real move jumps the whole distance, e.g. down at x=100 then a move
                            // to 109 with a 16 px slop moves by 9.
                            if (!mIsMoved) {
                                break;
                            }
                        }
                        ConfigFlags.logMessage(TAG, "sticker view action move: " + mIsMoved);
                        // Raw screen coordinates are used so the piece's own movement does not
                        // shift the delta.
                        float dx = event.getRawX() - mLastRawX;
                        float dy = event.getRawY() - mLastRawY;
                        TextPiece.this.setX(TextPiece.this.getX() + dx);
                        TextPiece.this.setY(TextPiece.this.getY() + dy);
                        if (mIsMoved && mOnTextTouchListener != null) {
                            mOnTextTouchListener.onMove(TextPiece.this, dx, dy);
                        }
                        mLastRawX = event.getRawX();
                        mLastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        ConfigFlags.logMessage(TAG, "sticker view action up: " + mIsMoved);
                        if (!mIsMoved && mOnTextTouchListener != null) {
                            mOnTextTouchListener.onClick(TextPiece.this);
                        }
                        mIsMoved = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mIsMoved = false;
                        break;
                }
            } else if (v.getTag().equals("iv_rotate")) {//点击旋转span
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ConfigFlags.logMessage(TAG, "iv_rotate action down");
                        // The down point on the icon becomes the reference for the first move's
                        // scale and angle.
                        mTempRotateX = event.getRawX();
                        mTempRotateY = event.getRawY();
                        ConfigFlags.logMessage(TAG, "action down getX: " + mTempRotateX);
                        ConfigFlags.logMessage(TAG, "action down getY: " + mTempRotateY);
                        break;
                    case MotionEvent.ACTION_UP:
                        ConfigFlags.logMessage(TAG, "iv_rotate action up");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ConfigFlags.logMessage(TAG, "iv_rotate action move");
                        float curX = event.getRawX();
                        float curY = event.getRawY();
                        int[] parentLoc = new int[2];
                        ((View) TextPiece.this.getParent()).getLocationOnScreen(parentLoc);
                        mCenterX = parentLoc[0] + TextPiece.this.getX() + TextPiece.this.getPivotX();
                        mCenterY = parentLoc[1] + TextPiece.this.getY() + TextPiece.this.getPivotY();
                        ConfigFlags.logMessage(TAG, "rotate_newX: " + curX);
                        ConfigFlags.logMessage(TAG, "rotate_newY: " + curY);

                        float mOldScale = mTempRotateX;
                        float mNewScale = curX;
                        float mOldscaleY = mTempRotateY;
                        float mNewScaleY = curY;

                        double oldX = Math.pow(mTempRotateX - mCenterX, 2);
                        double newX = Math.pow(curX - mCenterX, 2);
                        double oldY = Math.pow(mTempRotateY - mCenterY, 2);
                        double newY = Math.pow(curY - mCenterY, 2);

                        float dist_new = (float) Math.sqrt(newX + newY);
                        float dist_old = (float) Math.sqrt(oldX + oldY);

                        // This is the ratio of the new to the old distance from the centre, e.g.
                        // 50 then 100 gives 2, and it multiplies the running scale on every move.
                        float scale = dist_new / dist_old;
                        ConfigFlags.logMessage(TAG, "scale: " + scale);


                        // Running product, e.g. two moves at 1.5 and 2 give a scale of 3.
                        mScaleX = mScaleX * scale;
                        mScaleY = mScaleY * scale;
                        ConfigFlags.logMessage(TAG, "getScaleX(): " + getScaleX());
                        ConfigFlags.logMessage(TAG, "getScaleY(): " + getScaleY());
                        TextPiece.this.setScaleX(mScaleX);
                        TextPiece.this.setScaleY(mScaleY);
                        // Icons get the inverse scale so their size on screen stays the same, e.g.
                        // scale 2 gives icons 0.5.
                        mDeleteView.setScaleX(1 / mScaleX);
                        mDeleteView.setScaleY(1 / mScaleY);
                        mRotateView.setScaleX(1 / mScaleX);
                        mRotateView.setScaleY(1 / mScaleY);
                        mBorderPaint.setStrokeWidth((1 / mScaleX) * 5);
                        // Angles in degrees from atan2 with screen y pointing down, so a point
                        // moving from 0 to 10 degrees adds 10 to the rotation.
                        double angle1 = Math.atan2(mTempRotateY - mCenterY, mTempRotateX - mCenterX)
                                * 180 / Math.PI;

                        double angle2 = Math.atan2(curY - mCenterY, curX - mCenterX) * 180
                                / Math.PI;

                        // Java's % keeps the sign, so the stored angle stays strictly between -360
                        // and 360.
                        mRotation = (float) ((mRotation + (angle2 - angle1)) % 360);
                        TextPiece.this.setRotation(mRotation);
                        ConfigFlags.logMessage(TAG, "getRotation(): " + TextPiece.this
                                .getRotation());
                        if (mOnTextTouchListener != null) {
                            mOnTextTouchListener.onRotate(TextPiece.this, mRotation,
                                    angle2 - angle1);
                        }
                        // Resetting the reference makes the next move's scale and angle relative
                        // to this point.
                        mTempRotateX = curX;
                        mTempRotateY = curY;
                        // postInvalidate redraws the piece after the new transform is set.
                        TextPiece.this.postInvalidate();
                        break;
                }
            }
            return true;
        }
    };
}
