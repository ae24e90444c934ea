/*
 * A RecyclerView that draws a trim range over its scrolling items: a panel between scrollPanelLeft
 * and scrollPanelRight, a mask outside each edge, side handles and a middle marker. initViews
 * inflates these parts without adding them as children, so this class measures, lays out and draws
 * them itself; initViews must run before the first measure. Times map to x linearly over
 * rangeWidth, starting at the head position, so setDuration and setRangeWidth must come before
 * setTrimStartTime and setTrimEndTime. On ACTION_DOWN, onTouchEvent tests the touch point against
 * rectangles captured in onLayout, then sends each move to the drag method for the part that was
 * hit. Each drag method updates a coordinate, notifies the listener and requests a layout, and
 * onLayout then moves the parts.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds2;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * description：视频剪辑控件
 */


public class VideoSpeedRangeBar extends RecyclerView {
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * True from the first middle-marker move until ACTION_UP.
     */
    private boolean panelDragging;
    /**
     * Same time unit as the trim times; timeToX divides by it and xToTime multiplies by it.
     */
    private long duration;
    private long trimStartTime;
    private long trimEndTime;
    private RelativeLayout panelView;
    private RelativeLayout leftMaskView;
    private RelativeLayout rightMaskView;
    private RelativeLayout middleHandleView;
    private RelativeLayout startHandleView;
    private RelativeLayout endHandleView;
    private BubbleHandleView bubbleView;
    private VideoSpeedRangeBar.OnRangeChangeListener listener;
    /**
     * Pixel width covering the whole duration; the time track runs from the head position to the
     * head position plus this width.
     */
    private int rangeWidth;
    private int measureWidthSpec;
    private int measureHeightSpec;
    /**
     * Top inset for the panel, the side handles and the middle marker; the masks start at y 0.
     */
    private int topOffset = DensityUtil.dp2px(5);
    /**
     * Each entry is measured with this view's specs in onMeasure.
     */
    private List<BubbleHandleView> bubbleHandles = new ArrayList<>();
    private String className = this.getClass().getName();
    private int editMode = 0;
    /**
     * Message 2 is sent 400 ms after a press lands in the panel and marks a long press; message 3
     * marks the press as cancelled. Both are handled on the thread that created this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    pressCancelled = true;
                    break;
                case 2: {
                    longPressTriggered = true;
                    pressCancelled = false;
                    break;
                }
            }
        }
    };
    //按下时触点坐标
    float downX = 0, downY = 0;
    //按下时左右拖放块位置
    int downScrollLeft = 0, downScrollRight = 0, downPanelWidth = 0, downMiddleLeft = 0, downMiddleRight = 0;
    //是否按到可拖动区域
    boolean inPanel = false, inLeftHandle = false, inRightHandle = false, inMiddleHandle = false, inEndHit = false;
    //是否长按拖放块
    private boolean longPressTriggered = false;
    //拖放块长按是否已经取消
    private boolean pressCancelled = false;
    //悬浮小窗口区域
    Stack<BubbleHandleView> bubbleStack = new Stack<>();

    private boolean isScrolling = false;
    private boolean isTrimming = false;
    private boolean isFlinging = false;

    //自动滚动任务
    private Runnable autoScrollForward = new Runnable() {

        @Override
        public void run() {
            // Scrolls 45 px per tick and posts itself again every 100 ms; the loop ends only when
            // removeCallbacks is called, as the drag methods and ACTION_UP do.
            smoothScrollBy(45, 0);
            postDelayed(autoScrollForward, 100);
        }

    };
    private Runnable autoScrollBackward = new Runnable() {

        @Override
        public void run() {
            // Mirror of the forward task: 45 px to the left every 100 ms until removed.
            smoothScrollBy(-45, 0);
            postDelayed(autoScrollBackward, 100);
        }

    };

    /**
     * The first four are copied from the children's bounds after each layout and tested on
     * ACTION_DOWN; endHitRect and bubbleHitRect stay empty here, and contains on an empty Rect
     * returns false.
     */
    Rect panelHitRect = new Rect();
    Rect leftHitRect = new Rect();
    Rect rightHitRect = new Rect();
    Rect middleHitRect = new Rect();
    Rect endHitRect = new Rect();
    Rect bubbleHitRect = new Rect();
    //剪辑拖放区间起点坐标
    private int scrollPanelLeft = DensityUtil.dp2px(0);
    //剪辑拖放区间终点坐标
    private int scrollPanelRight = DensityUtil.dp2px(180);
    //中间拖放块坐标
    private int middleLeft = 0, middleRight = 0;
    /**
     * Upper bound for getEndVisiblePosition, read once when the field is initialised.
     */
    private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

    public VideoSpeedRangeBar(Context context) {
        super(context);
    }

    public VideoSpeedRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSpeedRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called after the list items are drawn, so these parts appear on top of them; the masks are
     * drawn last and cover any handle area they overlap.
     */
    private void drawHandles(Canvas canvas) {
        drawChild(canvas, startHandleView, getDrawingTime());
        drawChild(canvas, endHandleView, getDrawingTime());
        drawChild(canvas, middleHandleView, getDrawingTime());
        drawChild(canvas, leftMaskView, getDrawingTime());
        drawChild(canvas, rightMaskView, getDrawingTime());


    }

    private void measureBubbles(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < bubbleHandles.size(); i++)
            measureChild(bubbleHandles.get(i), widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Moves the start edge by the finger's total offset from the down point, added to its position
     * at ACTION_DOWN, and clamps it to the head position. The listener is told the edge's time
     * before this move is applied.
     */
    private void dragLeftHandle(MotionEvent event) {
        // Stops any auto-scroll loop so the list stays still while the edge moves.
        removeCallbacks(autoScrollForward);
        removeCallbacks(autoScrollBackward);
        if (listener != null) {
            listener.onStartChanged(xToTime(this.scrollPanelLeft));
        }

        float newX = event.getX();
        float dx = newX - downX;


        // Measuring from the down snapshot rather than the last move keeps the edge exactly under
        // the finger with no drift building up.
        this.scrollPanelLeft = downScrollLeft + (int) dx;
        // Example: head 120, down at 180, dx -100 gives 80, which is at or below 120 while moving
        // left, so the edge is held at 120.
        if (scrollPanelLeft <= getHeadPosition() && dx < 0) {  //左边到头
            scrollPanelLeft = getHeadPosition();
            dx = 0;
        }
        // If the edges meet or cross while moving right, the start edge snaps to the right mask's
        // left side, which the last layout put at scrollPanelRight.
        if (scrollPanelRight - scrollPanelLeft <= 0 && dx > 0) {
            scrollPanelLeft = (rightMaskView.getLeft());
        }

        // The new span is written into the panel's width param so the next measure uses it;
        // onMeasure writes the same value again.
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = (scrollPanelRight - scrollPanelLeft);
        panelView.setLayoutParams(layoutParams);

        // The layout request reruns onLayout, which places the parts at the new coordinates and
        // refreshes the hit rectangles.
        panelView.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Mirror of dragLeftHandle for the end edge. It starts from downScrollRight, is clamped at
     * getEndPosition while moving right, and snaps to the left mask's right side when the edges
     * meet while moving left.
     */
    private void dragRightHandle(MotionEvent event) {
        removeCallbacks(autoScrollForward);
        removeCallbacks(autoScrollBackward);
        if (listener != null) {
            listener.onEndChanged(xToTime(this.scrollPanelRight));
        }
        float newX = event.getX();
        float dx = newX - downX;

        this.scrollPanelRight = downScrollRight + (int) dx;
        // Example: head 120 and rangeWidth 600 give an end position of 720; a rightward drag to
        // 750 is held at 720.
        if (scrollPanelRight >= getEndPosition() && dx > 0) {  //右边到头
            scrollPanelRight = getEndPosition();
            dx = 0;
        }
        if (scrollPanelRight - scrollPanelLeft <= 0 && dx < 0) {
            scrollPanelRight = (leftMaskView.getRight());
        }
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = scrollPanelRight - scrollPanelLeft;
        panelView.setLayoutParams(layoutParams);

        panelView.requestLayout();
        requestLayout();
        invalidate();
    }

    private void dragPanel(MotionEvent event) {
    }

    /**
     * Moves the middle marker by the finger's offset from downMiddleLeft and keeps it within the
     * panel span. The listener gets the marker's time before this move. A layout request is enough
     * because onLayout places the marker at middleLeft.
     */
    private void dragMiddleHandle(MotionEvent event) {
        panelDragging = true;

        if (listener != null) {
            listener.onScrollPanelMoved(xToTime(middleLeft));
        }
        float newX = event.getX();
        float dx = newX - downX;

        middleLeft = downMiddleLeft + (int) dx;

        // Example: panel 150 to 450, down at 400, dx +80 gives 480, which is held at 450.
        if (middleLeft >= scrollPanelRight && dx > 0) {  //右边到头
            middleLeft = scrollPanelRight;
            dx = 0;
        }
        if (middleLeft < scrollPanelLeft && dx < 0) {
            middleLeft = scrollPanelLeft;
        }

        requestLayout();
        invalidate();
    }

    /**
     * x at the end of the time track; xToTime of this value equals the duration.
     */
    private int getEndPosition() {
        return DensityUtil.dp2px(40f) + rangeWidth;
    }

    /**
     * Right edge of the last visible item, capped at the screen width; returns 0 for other layout
     * managers. The view found for that item is used directly, so at least one item must be laid
     * out.
     */
    private int getEndVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();
            View lastVisibleChildView = layoutManager.findViewByPosition(position);

            if (lastVisibleChildView.getRight() > screenWidth) return screenWidth;
            return lastVisibleChildView.getRight();
        }
        return 0;
    }

    /**
     * x for time 0; in onLayout the start handle always begins here.
     */
    private int getHeadPosition() {
        return DensityUtil.dp2px(40f);
    }

    /**
     * Estimates how far the content has scrolled, plus half the screen, assuming every item is as
     * wide as the first visible one. Example: position 3, width 100, left -40, screen 1080 gives
     * 300 + 40 + 540 = 880.
     */
    private int getScrollXDistance() {
        if (getLayoutManager() instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int width = firstVisibleChildView.getWidth();
            int range = position * width;
            return range - firstVisibleChildView.getLeft() + screenWidth / 2;
        }
        return 0;
    }

    /**
     * @description 时间转换为横坐标
     */
    private int timeToX(int time) {

        // Example: time 5000 of 10000 over rangeWidth 600 with head 120 gives 0.5 * 600 + 120 =
        // 420. The float division avoids integer truncation. With duration 0 the result is NaN or
        // infinity, and the int cast turns that into 0 or Integer.MAX_VALUE.
        return (int) (time / (float) duration * rangeWidth + getHeadPosition());

    }

    /**
     * Inverse of timeToX: x 420 with head 120 and rangeWidth 600 over 10000 gives 300 / 600 *
     * 10000 = 5000. An x left of the head gives a negative time.
     */
    private int xToTime(int x) {
        return (int) ((x - getHeadPosition()) / (float) rangeWidth * getmDuration());
    }

    /**
     * @description 初始化各布局
     */
    public void initViews() {

        // Each view takes this view's layout params but is not attached (false). onMeasure reads
        // panelView's params, so this must run before the first measure.
        View inflatePanelView = LayoutInflater.from(getContext()).inflate(ResourceIds2.rangePanelLayout, this, false);

        middleHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.middleHandleLayout, this, false);
        panelView = (RelativeLayout) inflatePanelView;
        leftMaskView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.leftMaskLayout, this, false);
        rightMaskView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.rightMaskLayout, this, false);

        startHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.sideHandleLayout, this, false);
        // Inflated a second time so the start and end handles are separate instances built from
        // the same layout.
        endHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.sideHandleLayout, this, false);

        bubbleView = (BubbleHandleView) LayoutInflater.from(getContext()).inflate(ResourceIds2.bubbleHandleLayout, this, false);


    }

    @Override
    public void onScrollStateChanged(int position) {
        super.onScrollStateChanged(position);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * The items are drawn first and the overlay after them, so the handles and masks sit above the
     * scrolled content.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawHandles(canvas);

    }

    /**
     * Asks the parent not to intercept on every event, including the first down, so an enclosing
     * scroll container does not take horizontal drags.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public int getEditMode() {
        return editMode;
    }

    /*****************对外公开接口函数*******************/

    public int getScrollPanelLeft() {
        return scrollPanelLeft;
    }

    public int getScrollPanelRight() {
        return scrollPanelRight;
    }

    public long getTrimEndTime() {
        return trimEndTime;
    }

    public long getTrimStartTime() {
        return trimStartTime;
    }

    public long getmDuration() {
        return this.duration;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return super.onInterceptTouchEvent(event);

    }

    /**
     * Lets RecyclerView place its items, then positions each overlay part from the stored
     * coordinates and copies the bounds into the hit rectangles used on the next ACTION_DOWN.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        panelView.layout(scrollPanelLeft, topOffset, scrollPanelRight, panelView.getMeasuredHeight());

        middleHandleView.layout(middleLeft, topOffset, middleHandleView.getMeasuredWidth() + middleLeft, topOffset + middleHandleView.getMeasuredHeight());


        // Each mask sits just outside the range: its measured width to the left of the start edge,
        // or to the right of the end edge.
        leftMaskView.layout(scrollPanelLeft - leftMaskView.getMeasuredWidth(), 0, scrollPanelLeft, leftMaskView.getMeasuredHeight());
        rightMaskView.layout(scrollPanelRight, 0, scrollPanelRight + rightMaskView.getMeasuredWidth(), rightMaskView.getMeasuredHeight());

        // The start handle fills from the head position to the start edge and shrinks to zero
        // width when the edge reaches the head.
        startHandleView.layout(getHeadPosition(), topOffset, scrollPanelLeft, topOffset + startHandleView.getMeasuredHeight());
        // The end handle fills the gap between the track end and the end edge, padded by dp2px(3f)
        // on the right. The branch orders the two x values so that the left edge stays below the
        // right edge.
        if (getEndPosition() < scrollPanelRight) {
            endHandleView.layout(getEndPosition(), topOffset, scrollPanelRight + DensityUtil.dp2px(3f), topOffset + endHandleView.getMeasuredHeight());
        } else {
            endHandleView.layout(scrollPanelRight, topOffset, getEndPosition() + DensityUtil.dp2px(3f), topOffset + endHandleView.getMeasuredHeight());
        }

        panelView.getHitRect(panelHitRect);
        leftMaskView.getHitRect(leftHitRect);
        rightMaskView.getHitRect(rightHitRect);
        middleHandleView.getHitRect(middleHitRect);

    }

    /**
     * Writes the current span into the panel's width param before measuring it, then measures each
     * overlay part with this view's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = scrollPanelRight - scrollPanelLeft;
        panelView.setLayoutParams(layoutParams);

        this.measureWidthSpec = widthMeasureSpec;
        this.measureHeightSpec = heightMeasureSpec;
        measureChild(panelView, widthMeasureSpec, heightMeasureSpec);
        measureChild(middleHandleView, widthMeasureSpec, heightMeasureSpec);

        measureChild(leftMaskView, widthMeasureSpec, heightMeasureSpec);
        measureChild(rightMaskView, widthMeasureSpec, heightMeasureSpec);

        measureChild(startHandleView, widthMeasureSpec, heightMeasureSpec);
        measureChild(endHandleView, widthMeasureSpec, heightMeasureSpec);
        measureBubbles(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * Classifies the gesture once on ACTION_DOWN and stores the positions at that moment. Each
     * move then goes to the first matching part: the panel (only after a long press), the left
     * mask area, the right mask area, then the middle marker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:


                pressCancelled = false;

                downX = event.getX();
                downY = event.getY();
                // These flags stay fixed for the whole gesture; a finger that leaves a rectangle
                // keeps dragging the part it first touched.
                inPanel = panelHitRect.contains((int) downX, (int) downY);
                inLeftHandle = leftHitRect.contains((int) downX, (int) downY);
                inRightHandle = rightHitRect.contains((int) downX, (int) downY);
                inMiddleHandle = middleHitRect.contains((int) downX, (int) downY);
                inEndHit = endHitRect.contains((int) downX, (int) downY);

                // Positions at the down event; the drag methods add the finger's total offset to
                // these.
                downScrollLeft = scrollPanelLeft;
                downScrollRight = scrollPanelRight;
                downPanelWidth = panelView.getMeasuredWidth();
                downMiddleLeft = middleLeft;
                downMiddleRight = middleRight;


                // A press in the panel arms a long press that fires after 400 ms unless the finger
                // moves or lifts first.
                if (inPanel) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 400);
                }


                break;

            case MotionEvent.ACTION_MOVE:
                isScrolling = false;
                isTrimming = false;
                isFlinging = false;
                {
                    // The horizontal travel goes through pxToDp; more than 7 cancels the pending
                    // long press, so a panel drag needs the finger held still for 400 ms.
                    int shiftX = DensityUtil.pxToDp(event.getX() - downX);
                    if (Math.abs(shiftX) > 7) {
                        handler.removeMessages(2);

                    }
                }
                // Each drag branch returns false and skips RecyclerView's handling, so the list
                // does not scroll while a part is dragged.
                if (inPanel && longPressTriggered) {  //拖拽

                    dragPanel(event);
                    return false;
                } else if (inLeftHandle) { //拖拽左块

                    dragLeftHandle(event);
                    return false;
                } else if (inRightHandle) { //拖拽右块

                    dragRightHandle(event);
                    return false;
                } else if (inMiddleHandle) { //拖拽中块

                    dragMiddleHandle(event);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                panelDragging = false;
                isScrolling = false;

                removeCallbacks(autoScrollBackward);
                removeCallbacks(autoScrollForward);
                // Drops a pending long press so it cannot fire after the finger lifts.
                handler.removeMessages(2);
                if (longPressTriggered) {
                    longPressTriggered = false;
                }
                {
                    {
                        // A lift within 10 px of the down point on both axes counts as a tap and
                        // is reported with a null handle, whatever part was touched.
                        if (listener != null && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                            listener.onBubbleClicked(null);
                        }
                    }
                }
                requestLayout();
                invalidate();
                break;
        }
        // Down and up events, and moves that hit no part, still go to RecyclerView, which scrolls
        // the list.
        return super.onTouchEvent(event);
    }


    /**
     * Moves nothing by itself; set the trim times after this and after setRangeWidth so their
     * coordinates use the new scale.
     */
    public void setDuration(long duration) {
        this.duration = duration;

    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        requestLayout();
        invalidate();
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    /**
     * @param trimEndTime
     * @description 设置视频剪辑结束时间
     */
    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
        // Moves both the end edge and the middle marker to the end time's x, so a new end time
        // resets the marker to the end of the range. The change shows at the next layout. Times
        // above Integer.MAX_VALUE wrap in the int cast.
        middleLeft = scrollPanelRight = timeToX((int) trimEndTime);

    }

    /**
     * @param trimStartTime
     * @description 设置视频剪辑起始时间
     */
    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
        // Only the start edge moves; the middle marker keeps its x even if that now lies left of
        // the start edge.
        scrollPanelLeft = timeToX((int) trimStartTime);
    }

    private void dragPanelPlaceholderGuard() {
    }


    /**
     * @description 设置回调监听器
     */
    public void setVideoTrimRangeBarListener(VideoSpeedRangeBar.OnRangeChangeListener listener) {
        // Holds one listener, and setting a new one replaces it; each call site checks for null,
        // so null turns off every callback.
        this.listener = listener;
    }


    /*****************监听接口定义***********************/

    /**
     * 监听接口
     */
    public interface OnRangeChangeListener {
        /**
         * Gets the start edge's time, in xToTime units, from before the current move.
         */
        void onStartChanged(int startTime);

        /**
         * Gets the end edge's time from before the current move.
         */
        void onEndChanged(int endTime);

        /**
         * Gets the middle marker's time from before the current move.
         */
        void onScrollPanelMoved(int startTime);


        /**
         * This class passes null here on every short tap.
         */
        void onBubbleClicked(BubbleHandleView handle);

    }
}
