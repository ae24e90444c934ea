/*
 * Hosts the design element views that the add*Frame methods create: a photo with its border line
 * and change icon, a text, a solid shape, a sticker, or a line frame. Each add method stores the
 * width and height scales and derives scaledWidth and scaledHeight from the parent size. It then
 * registers a global-layout listener that finishes setup once the view tree has been laid out. On
 * touch, the container deselects its siblings, selects itself and tells the activity. It also
 * deletes itself when pressed on the top-left delete icon, or drags by rewriting its FrameLayout
 * margins. The move listener brackets each gesture with this container's identity.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bramerel.collage.photo.grid.frames.ImageActivity;
import com.bramerel.collage.photo.grid.frames.SyveLorLayout;

import poster.maker.art.design.R;

public class Design_FrameImgLayout extends FrameLayout {
    /**
     * End value of the 0 to 100 animators run over CONFIG_ANIMATION_DURATION milliseconds.
     */
    private static final int DEFAULT_CONTROL_ALPHA = 100;
    private static final int CONFIG_ANIMATION_DURATION = 2000;
    private Bitmap addImgBitmap;
    private int lastRawX;
    private int lastRawY;
    private int startLeft;
    private int startTop;
    private int startRight;
    private int startBottom;
    /**
     * While true and an image view exists, dispatchDraw paints a light gray fill with the
     * add-image icon centred. setChangeIconVisible(true) clears it.
     */
    private boolean showAddImg = true;
    private boolean selected = false;
    private ImageActivity activity;
    OnMoveListener moveListener = null;
    private Paint borderPaint;
    /**
     * Fractions of the parent size. The add methods turn them into scaledWidth and scaledHeight,
     * e.g. parentWidth 1080 with a widthScale of 0.5 gives 540.
     */
    private double widthScale;
    private double heightScale;
    private Bitmap rotateBitmap;
    private RectF rotateRect;
    private Bitmap deleteBitmap;
    private RectF deleteRect;
    int scaledWidth;
    int scaledHeight;
    private Path borderPath;
    long timestamp = 0L;

    /*
    *   Img子组件相关View
    * */
    ImageView changeIconView;
    /**
     * Set only by the constructor that takes the story layout. ACTION_DOWN uses it to deselect
     * every sibling container before selecting this one.
     */
    private SyveLorLayout storyLayout;
    /**
     * Each child view stays null until its add method runs. The has* methods test exactly that.
     */
    Design_FrameImgView imgView;
    Design_FrameTextView textView;
    Design_FrameShapeView shapeView;
    Design_FrameStickerView stickerView;
    Design_FrameLineView lineView;
    Design_FrameLineView frameLineBView;


    @SuppressLint("WrongConstant")
    public void setChangeIconVisible(boolean visible) {
        if (visible) {
            if (changeIconView.getVisibility() == GONE) {
                if (changeIconView != null) {
                    changeIconView.setVisibility(VISIBLE);
                }

                ValueAnimator animator = ValueAnimator.ofInt(0, DEFAULT_CONTROL_ALPHA);
                animator.setDuration((long) CONFIG_ANIMATION_DURATION);
                animator.addUpdateListener(new ChangeIconAnimatorListener(this));
                animator.start();
                // Stops dispatchDraw from painting the add-image placeholder from the next frame
                // on.
                showAddImg = false;
            }
        } else {
            if (changeIconView != null) {
                changeIconView.setVisibility(GONE);
            }
        }
    }

    boolean animating = false;
    ValueAnimator iconAnimator = ValueAnimator.ofInt(0, DEFAULT_CONTROL_ALPHA);

    /**
     * Constructor for programmatic creation inside a story layout. The context must be an
     * ImageActivity, because init casts it.
     */
    public Design_FrameImgLayout(Context context, SyveLorLayout layout) {
        super(context);
        this.storyLayout = layout;
        this.init(context);
    }

    public Design_FrameImgLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }





    /**
     * Both callbacks receive the value set through setIdentity, so the listener can tell
     * containers apart.
     */
    public interface OnMoveListener {
        void onMoveStart(int identity);
        void onMoveEnd(int identity);
    }

    public void setOnHandleMoveLayout(OnMoveListener _moveListener) {
        this.moveListener = _moveListener;
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw unless this is cleared, and onDraw paints the selection
        // border.
        this.setWillNotDraw(false);
        this.activity = (ImageActivity)context;
        this.addImgBitmap = com.blankj.utilcode.util.ImageUtils.getBitmap(R.drawable.ic_frame_addimg);
        this.rotateBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sticker_rotate_white);
        this.deleteBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sticker_delete_white);
        // Both rects sit at the origin with the bitmaps' own sizes. deleteRect is both where the
        // delete icon is drawn and its hit area on ACTION_DOWN. rotateRect only sets the border
        // inset.
        this.rotateRect = new RectF(0.0F, 0.0F, (float) this.rotateBitmap.getWidth(), (float) this.rotateBitmap.getHeight());
        this.deleteRect = new RectF(0.0F, 0.0F, (float) this.deleteBitmap.getWidth(), (float) this.deleteBitmap.getHeight());
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPath = new Path();
        this.borderPaint.setDither(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(4.0F);
        this.borderPaint.setColor(Color.parseColor("#A8A8A8"));
        // Dashes of 18 px drawn and 10 px skipped.
        this.borderPaint.setPathEffect(new DashPathEffect(new float[]{18.0F, 10.0F}, 0.0F));
    }

    @SuppressLint({"WrongConstant"})
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The placeholder is painted before super.dispatchDraw so that any children draw over it.
        // For example, a 600 px wide view with a 100 px icon puts the icon's left edge at 250.
        boolean drawAddImg = this.hasImageView() && this.showAddImg;
        if (drawAddImg) {
            canvas.drawColor(Color.parseColor("#F2F2F2"));
            float left = (this.getWidth() - this.addImgBitmap.getWidth()) / 2.0F;
            float top = (this.getHeight() - this.addImgBitmap.getHeight()) / 2.0F;
            canvas.drawBitmap(this.addImgBitmap, left, top, null);
        }

        super.dispatchDraw(canvas);
    }

    public void setSelectMe(boolean isSelected) {
        this.selected = isSelected;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border only appears on a selected text or sticker container. It is inset by half the
        // icon sizes so its corners meet the icon centres: with a 48 px delete icon the path
        // starts at (24, 24). Only the delete icon is drawn here.
        if(selected && (hasTextView() || hasStickerView())){
            int w = this.getWidth();
            int h = this.getHeight();
            this.borderPath.reset();
            this.borderPath.moveTo(this.deleteRect.width() / 2.0F, this.deleteRect.height() / 2.0F);
            this.borderPath.lineTo((float)w - this.rotateRect.width() / 2.0F, this.deleteRect.height() / 2.0F);
            this.borderPath.lineTo((float)w - this.rotateRect.width() / 2.0F, (float)h - this.rotateRect.height() / 2.0F);
            this.borderPath.lineTo(this.deleteRect.width() / 2.0F, (float)h - this.rotateRect.height() / 2.0F);
            this.borderPath.close();
            canvas.drawPath(this.borderPath, this.borderPaint);
            canvas.drawBitmap(this.deleteBitmap, (Rect)null, this.deleteRect, (Paint)null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves while dragging. Local
        // coordinates would shift with it and make the deltas jitter.
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();

        // The text child sees every event first, whatever this container then does with it.
        if(this.hasTextView()){
            textView.handleTouch(event);
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                storyLayout.deselectAll();
                this.selected = true;
                this.activity.onImgLayoutSelected(this);

                if(this.moveListener != null) {
                    this.moveListener.onMoveStart(this.identity);
                }

                float realX = event.getX();
                float realY = event.getY();
                // Hit-tests in local coordinates against the top-left delete icon. It removes the
                // selected layout from the parent, which is cast to SyveLorLayout, and returns the
                // activity to its workspace. The rest of the down handling still runs.
                if (this.deleteRect.contains(realX, realY)) {
                    ((SyveLorLayout)this.getParent()).removeSelectedLayout();
                    activity.showWorkspace();
                }
            /*
            *  获得当前 要移动的 组件到父布局的距离
            * */
                this.startLeft = this.getLeft();
                // Snapshots the current bounds. ACTION_MOVE shifts these copies and turns them
                // into new layout params.
                this.startRight = this.getRight();
                this.startTop = this.getTop();
                this.startBottom = this.getBottom();
                this.lastRawX = rawX;
                this.lastRawY = rawY;
                // The zone is fixed for the whole gesture at the point of the first touch.
                this.touchZone = this.computeTouchZone(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Asks for a fresh layout pass once the gesture ends, after the margin changes
                // made while moving.
                this.requestLayout();
                if(this.moveListener != null) {
                    this.moveListener.onMoveEnd(this.identity);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the previous event, and the last position is updated
                // straight away, so each move applies only the change since the last one.
                int dx = rawX - this.lastRawX;
                int dy = rawY - this.lastRawY;
                this.lastRawX = rawX;
                this.lastRawY = rawY;
                // Only the inner zone 25 moves the container. A touch that starts within 60 px of
                // an edge leaves the bounds unchanged. Example: with dx 5 and dy -3, left 100
                // becomes 105 and top 200 becomes 197, and the size stays the same.
                switch(this.touchZone) {
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    default:
                        break;
                    case 25:
                        this.startLeft += dx;
                        this.startTop += dy;
                        this.startRight += dx;
                        this.startBottom += dy;
                }

                // Assumes the parent is a FrameLayout. The size is kept as right minus left and
                // bottom minus top, and the position is given only through the left and top
                // margins.
                LayoutParams flp = (FrameLayout.LayoutParams)this.getLayoutParams();
                flp.width = this.startRight - this.startLeft;
                flp.height = this.startBottom - this.startTop;
                flp.setMargins(this.startLeft, this.startTop, 0, 0);
                this.setLayoutParams(flp);
        }
        return !this.hasFrameLineBView();//有width_line的子布局则不拦截，无则拦截
    }

    public boolean hasImageView() {
        return imgView != null;
    }

    @Nullable
    public Design_FrameImgView getImageView() {
        return imgView;
    }
    public boolean hasShapeView() { return  shapeView != null; }
    public Design_FrameShapeView getFrameShapeView() { return  shapeView; }
    public boolean hasStickerView() { return  stickerView != null; }
    public Design_FrameStickerView getFrameStickerView() { return  stickerView; }
    public boolean hasTextView() { return  textView != null; }
    public Design_FrameTextView getFrameTextView() { return  textView; }
    public Design_FrameLineView getFrameLineView() { return  lineView; }
    public boolean hasFrameLineBView() { return  frameLineBView != null; }
    public Design_FrameLineView getFrameLineBView() { return  frameLineBView; }


    /**
     * The colour string is handed to ShapeLayoutListener, which runs after layout. Nothing here
     * sets the shape's colour directly.
     */
    public void addShapeFrame(Context context, int parentWidth, int parentHeight, double _widthScale, double _heightScale, String color_code) {
        this.shapeView = new Design_FrameShapeView(context);
        this.shapeView.initPaint();
        this.widthScale = _widthScale;
        this.heightScale = _heightScale;
        this.scaledWidth = (int)((double)parentWidth * _widthScale);
        this.scaledHeight = (int)((double)parentHeight * _heightScale);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ShapeLayoutListener(this, color_code));
    }

    /**
     * textContent may be null. The listener passed in is attached to the text view so it receives
     * the text view's change events.
     */
    public void addTextFrame(Context context, @Nullable String textContent, int textSize, String color_code, int parentWidth, int parentHeight, double _widthScale, double _heightScale, Design_FrameTextView.ChangeTextListener listener) {
        textView = new Design_FrameTextView(context);
        textView.setup(textContent, textSize, color_code, false);
        this.widthScale = _widthScale;
        this.heightScale = _heightScale;

        this.scaledWidth = (int)((double)parentWidth * _widthScale);
        this.scaledHeight = (int)((double)parentHeight * _heightScale);

        textView.setChangeTextListener(listener);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new TextLayoutListener(this));
    }

    public void addLineFrame(Context context, int strokeWidth, String color_code, int parentWidth, int parentHeight, double _widthScale, double _heightScale) {
        this.frameLineBView = new Design_FrameLineView(context, strokeWidth, color_code);
        this.widthScale = _widthScale;
        this.heightScale = _heightScale;
        this.scaledWidth = (int)((double)parentWidth * _widthScale);
        this.scaledHeight = (int)((double)parentHeight * _heightScale);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new LineViewLayoutListener(this));
    }


    /**
     * Unlike the other add methods, this one leaves the scales and scaledWidth/scaledHeight
     * untouched. They keep whatever values they held before, which is 0 on a fresh container.
     */
    public void addStickerFrame(Context context, Bitmap loadBitmap, String bmpPath, int parentWidth, int parentHeight) {
        this.stickerView = new Design_FrameStickerView(context);
        this.stickerView.loadSticker(loadBitmap, bmpPath);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new StickerLayoutListener(this));
    }

    /**
     * Builds the change-icon button, hidden at first, with its click handler. It also builds the
     * photo view, which reports image changes through ImgChangeCallback, and a border line view
     * with the given stroke and colour.
     */
    public void addImageFrame(Context context, Bitmap loadBitmap, String bmpPath, float[] matrixValues, int strokeWidth, String color_code, boolean needEffect, int parentWidth, int parentHeight, double _widthScale, double _heightScale, boolean force) {
        this.changeIconView = new ImageView(context);
        this.changeIconView.setImageResource(R.drawable.ic_edit_img);
        this.changeIconView.setOnClickListener(new ChangeIconClickListener(this));
        this.imgView = new Design_FrameImgView(context);
        this.imgView.loadFrameImage(loadBitmap,  bmpPath,  matrixValues,  force);
        this.imgView.setOnChangeImgListener(new ImgChangeCallback(this));
        this.lineView = new Design_FrameLineView(context, strokeWidth, color_code);
        if(this.changeIconView != null) {
            this.changeIconView.setVisibility(GONE);
        }
        this.widthScale = _widthScale;
        this.heightScale = _heightScale;
        this.scaledWidth = (int)((double)parentWidth * _widthScale);
        this.scaledHeight = (int)((double)parentHeight * _heightScale);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this));
    }

    /**
     * Defaults to 0 until setIdentity is called. It is passed to the move listener on every
     * gesture start and end.
     */
    int identity = 0;
    public void setWidthScale(double widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(double heightScale) {
        this.heightScale = heightScale;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getIdentity() {
        return identity;
    }

    private int touchZone = 0;

    // Edge zones: 22 left, 21 top, 24 right, 23 bottom, 25 inner area (move)
    private int computeTouchZone(float x, float y) {
        // The width and height come from right minus left and bottom minus top, and are compared
        // with local touch coordinates in a 60 px band. Left is tested first, so the top-left
        // corner resolves to 22. Example: with a width of 300 and x = 250, 300 minus 250 is 50,
        // below 60, so the zone is 24 as long as x is at least 60 and y is at least 60.
        int left = this.getLeft();
        int right = this.getRight();
        int bottom = this.getBottom();
        int top = this.getTop();
        return x < 60.0F ? 22 : (y < 60.0F ? 21 : (right - left - x < 60.0F ? 24 : (bottom - top - y < 60.0F ? 23 : 25)));
    }

    /**
     * Only a shape child is recoloured. With no shape view the call does nothing.
     */
    public void setPaintColor(String mPaintColor) {
        if(shapeView != null){
            shapeView.setPaintColor(mPaintColor);
        }
    }

    public double getHeightScale() {
        return heightScale;
    }

    public double getWidthScale() {
        return widthScale;
    }

    /**
     * Returns the field itself, so a caller that changes it also moves the selection border inset.
     */
    public RectF getRotateScaleRectF() {
        return rotateRect;
    }
}
