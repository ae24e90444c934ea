/*
 * Draws a faint four-sided outline from eight corner coordinates and puts handle icons at two
 * opposite corners. It also watches touches for a press on the first handle. setPoints only stores
 * the array, so a new shape appears on the next draw that a caller triggers. onDraw traces the
 * outline three times, and each pass is nudged further toward the inside.
 */
package com.telvivo.photolib.collage.view;

import androidx.core.view.MotionEventCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvivo.photolib.puzzle.PieceActionIcon;

public class DrawLineView extends View {
    private Context context;
    /**
     * Holds four corners as x,y pairs. onDraw reads indices 0 to 7, so a non-null array needs at
     * least eight entries.
     */
    private float[] points;
    private View handlingView;
    private Paint linePaint, borderPaint;
    private PieceActionIcon startHandle, endHandle;
    /**
     * Stays zero until a down lands on the start handle; that down sets it to 2, and the move
     * branch checks for 2.
     */
    private int touchState;

    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setmHandlingView(View View) {
        this.handlingView = View;
    }

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(context);
    }

    private void initPaints(Context context) {
        startHandle = new PieceActionIcon(context);
        endHandle = new PieceActionIcon(context);

        linePaint = new Paint();
        // In #AARRGGBB form this is black with alpha 0x20, so both paints draw faint strokes.
        linePaint.setColor(Color.parseColor("#20000000"));
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#20000000"));
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            float x0 = points[0];
            float y0 = points[1];
            float x1 = points[2];
            float y1 = points[3];
            float x2 = points[4];
            float y2 = points[5];
            float x3 = points[6];
            float y3 = points[7];
            // The handles go at corners 1 and 2, which the edges below make opposite. They are
            // drawn first, so the outline paints over them.
            startHandle.draw(canvas, x1, y1, 1);
            endHandle.draw(canvas, x2, y2, 1);
            // Edges run from 0 to 1 to 3 to 2 and back to 0, so corners 0 and 3 are diagonal.
            canvas.drawLine(x0, y0, x1, y1, linePaint);
            canvas.drawLine(x1, y1, x3, y3, linePaint);
            canvas.drawLine(x3, y3, x2, y2, linePaint);
            canvas.drawLine(x2, y2, x0, y0, linePaint);

            // The +1/-1 offsets point inward only when corner 0 is top-left, 1 top-right, 3
            // bottom-right and 2 bottom-left. For points {0,0, 100,0, 0,100, 100,100}, this pass
            // draws (1,1), (99,1), (99,99), (1,99), and the next pass draws (3,3) to (97,97).
            canvas.drawLine(x0 + 1, y0 + 1, x1 - 1, y1 + 1, borderPaint);
            canvas.drawLine(x1 - 1, y1 + 1, x3 - 1, y3 - 1, borderPaint);
            canvas.drawLine(x3 - 1, y3 - 1, x2 + 1, y2 - 1, borderPaint);
            canvas.drawLine(x2 + 1, y2 - 1, x0 + 1, y0 + 1, borderPaint);

            canvas.drawLine(x0 + 3, y0 + 3, x1 - 3, y1 + 3, linePaint);
            canvas.drawLine(x1 - 3, y1 + 3, x3 - 3, y3 - 3, linePaint);
            canvas.drawLine(x3 - 3, y3 - 3, x2 + 3, y2 - 3, linePaint);
            canvas.drawLine(x2 + 3, y2 - 3, x0 + 3, y0 + 3, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked values 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and
        // ACTION_CANCEL.
        int index = MotionEventCompat.getActionMasked(event);
        switch (index) {
            case 0:
                // Only the start handle is tested. Returning true on that down makes the later
                // moves of the same gesture come back to this view.
                if (startHandle.hitTest(event)) {
                    touchState = 2;
                    super.onTouchEvent(event);
                    return true;
                }
                break;
            case 1:
            case 3:
                break;
            case 2:
                if (touchState == 2) {
                    if (handlingView != null) {
                        if (handlingView instanceof StickerView) {
                        }
                    }
                }
                break;
        }
        // Apart from a down on the handle, returns View's default result. For a view that is not clickable, that is false on the
        // down event, and then the rest of the gesture is not sent here.
        return super.onTouchEvent(event);
    }
}
