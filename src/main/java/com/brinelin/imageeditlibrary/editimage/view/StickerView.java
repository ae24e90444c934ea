/*
 * Keeps stickers in an insertion-ordered map keyed by integer and lets single touches pick one to
 * delete, drag or adjust by its corner handle, with a second finger scaling the selected one.
 * onDraw paints them in map order, so later entries cover earlier ones, and ACTION_DOWN hit-tests
 * every sticker in that same order so the last match, the one painted on top, decides. The down
 * event chooses the mode and the current sticker, move events feed the step since lastX/lastY into
 * the sticker's translate, rotateAndScale or scale, and the up events clear the mode and send a
 * package-scoped broadcast. The map returned by getBank is the live one, so changes to it show on
 * the next draw.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedHashMap;

public class StickerView extends View {
    /**
     * LinkedHashMap iteration keeps insertion order, which sets both paint order and hit-test
     * priority.
     */
    private LinkedHashMap<Integer, StickerOverlay> stickers;

    private Context context;

    private Paint highlightPaint = new Paint();
    private Paint stickerPaint = new Paint();

    private float scale = 1f;

    /**
     * Previous tracked pointer position; each move applies the step from here and then overwrites
     * it.
     */
    private float lastX;
    private float lastY;

    // 当前被选中的view
    private StickerOverlay currentSticker;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The mode is chosen on ACTION_DOWN, read on ACTION_MOVE, and put back to MODE_NONE on every
     * up or cancel.
     */
    private static int MODE_NONE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_SCALE = 3;

    private int mode;

    /**
     * 1 for one finger, 2 once a second finger lands, 0 once any finger lifts, which stops move
     * handling until the next ACTION_DOWN.
     */
    private int pointerCount = 0;
    /**
     * True when pointer 0 has the larger y value; only that pointer is followed for two-finger
     * scaling.
     */
    private boolean firstPointerHigher;

    private PointF touchPoint = new PointF();

    private void init(Context context) {
        this.context = context;

        mode = MODE_NONE;
        highlightPaint.setColor(Color.RED);
        highlightPaint.setAlpha(100);
        // Distance in pixels a finger may wander before a move counts as a drag.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        if(stickers == null) {
            stickers = new LinkedHashMap<Integer, StickerOverlay>();
        }
    }

    private boolean hasMoved;

    /**
     * Reference point for the slop test; moved to the current point each time the slop is passed.
     */
    private float downX;
    private float downY;
    private int touchSlop;
    private boolean isDragging;

    /**
     * Returns the map itself, not a copy.
     */
    public LinkedHashMap<Integer, StickerOverlay> getBank(){
        return stickers;
    }

    /**
     * Starts a drag once movement passes touchSlop on either axis; e.g. with a slop of 8 and a
     * down at (100,100), a move to (105,109) passes it on y and sets isDragging, which then stays
     * true until the next up or cancel.
     */
    private void updateMoveState(float currentX, float currentY) {
        boolean b1 = Math.abs(currentX - downX) <= touchSlop;
        boolean b2 = Math.abs(currentY - downY) <= touchSlop;
        if(!b1 || !b2) {
            isDragging = true;
            downX = currentX;
            downY = currentY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Turns on anti-aliasing and bitmap filtering for every sticker drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if(stickers != null && stickers.size() > 0) {
            for(int key : stickers.keySet()) {
                stickers.get(key).draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result only seeds handled; the method returns true regardless, so the
        // view keeps receiving the rest of the gesture.
        boolean handled = super.onTouchEvent(event);

        int current = event.getAction();
        int action = current & MotionEvent.ACTION_MASK;

        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                downX = x;
                downY = y;
                int selectedId = -1;
                // Every sticker is checked and later hits overwrite earlier ones, so the last
                // matching sticker in map order decides the mode.
                for(int key : stickers.keySet()) {
                    StickerOverlay sticker = stickers.get(key);
                    // The top-left handle is tested first, so a point inside both it and imageRect
                    // of the same sticker counts as delete.
                    if(sticker.topLeftHandleRect.contains(x,  y)) {
                        selectedId = key;
                        mode = MODE_DELETE;
                    } else if(sticker.bottomRightHandleRect.contains(x, y)) {
                        handled = true;
                        if (currentSticker != null) {
                            currentSticker.selected = false;
                        }
                        currentSticker = sticker;
                        currentSticker.selected = true;
                        mode = MODE_SCALE;
                        lastX = x;
                        lastY = y;
                    } else if(sticker.imageRect.contains(x,  y)) {
                        handled = true;
                        if (currentSticker != null) {
                            currentSticker.selected = false;
                        }
                        currentSticker = sticker;
                        currentSticker.selected = true;
                        mode = MODE_DRAG;
                        lastX = x;
                        lastY = y;
                        // 点中移动按钮
                    }
                }
                // A down on empty space clears the selection; handled is false only when the
                // superclass declined and no drag or scale region was hit.
                if(!handled && currentSticker != null && mode == MODE_NONE){
                    currentSticker.selected = false;
                    currentSticker = null;
                }
                // Removal happens only if the mode is still MODE_DELETE, that is, no later sticker
                // in the loop turned the press into a drag or scale.
                if(selectedId > 0 && mode == MODE_DELETE) {
                    // 点中删除按钮
                    stickers.remove(selectedId);
                    mode = MODE_NONE;
                    invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount = 2;
                //先判断哪个手指是高位，以高位为准进行操作。
                if(event.getY(0) > event.getY(1)){
                    firstPointerHigher = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                }else{
                    firstPointerHigher = false;
                    lastX = event.getX(1);
                    lastY = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(pointerCount == 1){
                    updateMoveState(x, y);
                    // Jitter within touchSlop moves nothing.
                    if(!isDragging) {
                        break;
                    }
                    //单手指移动或缩放
                    if(mode == MODE_DRAG){// 拖动
                        if (currentSticker != null) {
                            currentSticker.translate(x - lastX, y - lastY);
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }else if(mode == MODE_SCALE){// 缩放
                        if (currentSticker != null) {
                            // lastX/lastY is the point before this step and (x - lastX, y - lastY)
                            // the step itself.
                            currentSticker.rotateAndScale(lastX, lastY, x - lastX, y - lastY, true);
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }
                    hasMoved = true;
                }else if(pointerCount == 2){
                    //双手指，缩放。
                    try {
                        // Only the tracked pointer's step reaches scale; e.g. moving it from y 400
                        // to 430 gives dy 30.
                        float dx;
                        float dy;
                        if(firstPointerHigher){
                            dx = event.getX(0) - lastX;
                            dy = event.getY(0) - lastY;
                        }else{
                            dx = event.getX(1) - lastX;
                            dy = event.getY(1) - lastY;
                        }
                        if (currentSticker != null) {
                            currentSticker.scale(dx, dy);
                            invalidate();
                        }
                        if(firstPointerHigher){
                            lastX = event.getX(0);
                            lastY = event.getY(0);
                        }else{
                            lastX = event.getX(1);
                            lastY = event.getY(1);
                        }
                    }catch (Exception e){
                    }finally {
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger, even one of two, ends move handling until the next
                // ACTION_DOWN.
                pointerCount = 0;
                if (currentSticker != null && !currentSticker.selected) {
                    currentSticker = null;
                    hasMoved = false;
                }
                // A selected sticker pressed without passing touchSlop is still marked hasMoved.
                if (currentSticker != null && currentSticker.selected && !isDragging) {
                    hasMoved = true;
                }
                isDragging = false;
                mode = MODE_NONE;
                // setPackage limits delivery to receivers inside this app's own package.
                Intent sendValueIntent = new Intent("hide_rotate_value");
                sendValueIntent.setPackage(context.getPackageName());
                context.sendBroadcast(sendValueIntent);
                invalidate();
                break;
        }
        return true;
    }
}
