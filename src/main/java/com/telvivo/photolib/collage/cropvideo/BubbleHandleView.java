/*
 * Holds the settings of one floating bubble overlay in a RelativeLayout: its top offset,
 * background colour, start and end times, line paint and left and right scroll values, each kept
 * in a plain field with accessors. The start and end time setters also pass their value on to an
 * attached FontBaseImageView. Attach that view with setBaseImageView before setting the times if
 * it is to receive them. Each constructor reads the screen width in pixels once.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.common.code.util.DensityUtil;
import com.example.fontlibs.FontBaseImageView;

public class BubbleHandleView extends RelativeLayout {
    private FontBaseImageView baseImageView;
    //悬浮层距离顶部
    private int bubbleTop = DensityUtil.dp2px(40f);
    //是否已经拖放
    private boolean inControl = false;
    private Paint linePaint;
    private Rect rect = new Rect();
    //  悬浮层背景色
    private int backColor;
    //悬浮层时间段
    private long startTime;
    private long endTime;
    //ui辅助刻度和时间尺滚动
    private int scrollLeft = 0;
    private int scrollRight = 0;
    private String className = this.getClass().getName();
    private boolean inRect;
    private int screenWidth;

    public BubbleHandleView(Context context) {
        super(context);
        // Read once from the display metrics at construction; nothing here refreshes it
        // afterwards.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public BubbleHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public BubbleHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public FontBaseImageView getBaseImageView() {
        return baseImageView;
    }

    public void setBaseImageView(FontBaseImageView baseImageView) {
        this.baseImageView = baseImageView;
    }

    public int getBubbleTop() {
        return bubbleTop;
    }

    public void setBubbleTop(int bubbleTop) {
        this.bubbleTop = bubbleTop;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Forwarding is skipped when no image view is attached, so a view attached later never
        // receives an end time that was set earlier.
        if (baseImageView != null)
            this.baseImageView.setEndTime(endTime);
    }

    public void setInControl(boolean inControl) {
        this.inControl = inControl;
    }

    public void setInRect(boolean inRect) {
        this.inRect = inRect;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public void setScrollLeft(int scrollLeft) {
        this.scrollLeft = scrollLeft;
    }

    public int getScrollRight() {
        return scrollRight;
    }

    public void setScrollRight(int scrollRight) {
        this.scrollRight = scrollRight;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Same rule as setEndTime: the start time reaches the image view only if it was attached
        // before this call.
        if (baseImageView != null)
            this.baseImageView.setStartTime(startTime);

    }

}
