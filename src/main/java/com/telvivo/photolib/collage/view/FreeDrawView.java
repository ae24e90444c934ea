/*
 * Draws one straight line between stored start and end points with a black 5px anti-aliased
 * stroke. Both ends get the same outlined marker chosen by setEndpointShape: 0 a circle, 1 a
 * square, 2 a triangle, 3 a star path, and any other value no marker. Each marker spans about 10px
 * around its endpoint and uses the line's paint.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
画一条线
并且线的两端头点可以选择样式
    圆圈
    正方形
    三角形
    五角星
 */
public class FreeDrawView extends View {
    private Paint paint;

    // 未变换实际坐标位置
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    //组件上左移动位置
    private int offsetX;
    private int offsetY;
    //起点和终点为同一个样式
    private int endpointShape = -1;// 默认未设置端点形状
    private final float touchRadius = 20;
    private ZoomGroup zoomGroup;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn first, so the endpoint markers are painted over its ends.
        canvas.drawLine(startX, startY, endX, endY, paint);
        // 绘制端点样式
        drawEndpoint(canvas, startX, startY);
        drawEndpoint(canvas, endX, endY);
    }

    private void drawEndpoint(Canvas canvas, float x, float y) {
        switch (endpointShape) {
            case 0: // 圆点
                canvas.drawCircle(x, y, 10, paint);
                break;
            case 1: // 正方形
                // A 20x20 square centered on the point.
                canvas.drawRect(new RectF(x - 10, y - 10, x + 10, y + 10), paint);
                break;
            case 2: // 三角形
                drawTriangle(canvas, x, y);
                break;
            case 3: // 五角星
                drawStar(canvas, x, y);
                break;
            default:
                // 默认不绘制任何形状
                break;
        }
    }


    /**
     * Alternates ten vertices: outer ones at radius 10 on angles 0, 144, 288, 432 and 576 degrees,
     * each followed by an inner one at radius 5 placed 72 degrees further on. Screen y grows
     * downward, so the angles run clockwise.
     */
    private void drawStar(Canvas canvas, float x, float y) {
        Path path = new Path();
        int numPoints = 5;
        float outerRadius = 10;
        float innerRadius = 5;
        for (int i = 0; i < numPoints; i++) {
            double angle = i * 144;
            float pointX = (float) (x + outerRadius * Math.cos(Math.toRadians(angle)));
            float pointY = (float) (y + outerRadius * Math.sin(Math.toRadians(angle)));
            if (i == 0) path.moveTo(pointX, pointY); else path.lineTo(pointX, pointY);
            angle += 72;
            pointX = (float) (x + innerRadius * Math.cos(Math.toRadians(angle)));
            pointY = (float) (y + innerRadius * Math.sin(Math.toRadians(angle)));
            path.lineTo(pointX, pointY);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Apex 10px above the point, and a 20px-wide base 10px below it.
     */
    private void drawTriangle(Canvas canvas, float x, float y) {
        Path path = new Path();
        path.moveTo(x, y - 10);
        path.lineTo(x - 10, y + 10);
        path.lineTo(x + 10, y + 10);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setEndpointShape(int shape) {
        endpointShape = shape;
        invalidate();
    }

    public void setZoomGroup(ZoomGroup group) {
        this.zoomGroup = group;
    }

    /**
     * Reads the first two entries, so the array needs at least two elements.
     */
    public void setOffset(int[] position) {
        offsetX = position[0];
        offsetY = position[1];
        invalidate();
    }

}
