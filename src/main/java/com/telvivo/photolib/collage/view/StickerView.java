/*
 * Keeps a set of bitmap stickers, draws them, and lets a single finger select, drag, scale or
 * delete them. Pieces sit in an insertion-ordered map under keys from a rising counter, so the
 * last piece added is drawn last and ends up on top. A down picks a piece and a mode by testing
 * each piece's delete, scale and body rectangles. Moves past the touch slop then drag or scale the
 * selected piece, and up or cancel clears the mode.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedHashMap;

@Deprecated
public class StickerView extends View {

    private Paint paint = new Paint();
    /**
     * Key order is insertion order, which sets both the draw order and the order in which a down
     * tests the pieces.
     */
    private LinkedHashMap<Integer, StickerPiece> bank = new LinkedHashMap();
    /**
     * Incremented before each put, so keys start at 1. clearStickers does not reset it.
     */
    private int pieceCounter;
    private float downY;
    private float downX;
    private float lastX;
    private float lastY;
    private int touchSlop;
    private boolean moved;
    /**
     * Mirrors the piece-level selected flag. The up handler drops this reference when the piece's
     * own flag has been cleared.
     */
    private StickerPiece selectedPiece;
    private static int modeNone = 0;
    private static int modeDrag = 1;
    private static int modeDelete = 2;
    private static int modeScale = 3;
    private Context context;
    private int mode;

    /**
     * The flag is sticky: once either axis exceeds touchSlop from downX/downY, moved stays true
     * until up or cancel, and the reference point jumps to the current touch. With a slop of 8 and
     * a down at (100,100), a move to (105,109) sets moved and rebases the point to (105,109).
     */
    private void updateMoved(float x, float y) {
        if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
            this.moved = true;
            downX = x;
            downY = y;
        }
    }


    public StickerView(Context context) {
        super(context);
        initView(context);
    }


    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        mode = modeNone;
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }


    public void addSticker(Bitmap bitmap) {
        StickerPiece stickerPiece = new StickerPiece(getContext());
        stickerPiece.init(bitmap, this);
        if (selectedPiece != null) {
            selectedPiece.selected = false;
        }
        LinkedHashMap<Integer, StickerPiece> bank = this.bank;
        pieceCounter++;
        bank.put(Integer.valueOf(pieceCounter), stickerPiece);
        selectedPiece = stickerPiece;
        invalidate();
    }

    public void clearStickers() {
        this.bank.clear();
        invalidate();
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect what onDraw paints.
     */
    public LinkedHashMap<Integer, StickerPiece> getBank() {
        return this.bank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears no flags and turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, whatever each sticker's own paint sets.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        for (Integer key : this.bank.keySet()) {
            StickerPiece stickerPiece = bank.get(Integer.valueOf(key));
            stickerPiece.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedPiece != null && !selectedPiece.selected) {
                    selectedPiece = null;
                }
                if (selectedPiece != null) {
                    if (selectedPiece.selected && !moved) {
                    }

                }
                this.moved = false;
                mode = modeNone;
                invalidate();
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                updateMoved(touchX, touchY);
                if (moved) {
                    float dx;
                    float dy;
                    if (mode == modeDrag) {
                        // lastX/lastY were set at the down, so the first counted move carries the
                        // whole slop distance. For example, a down at (100,100) and a first move
                        // past the slop at (109,100) give dx = 9.
                        dx = touchX - lastX;
                        dy = touchY - lastY;
                        if (selectedPiece != null) {
                            selectedPiece.updatePosition(dx, dy);
                            invalidate();
                        }
                        lastX = touchX;
                        lastY = touchY;
                    } else if (mode == modeScale) {
                        dx = touchX - lastX;
                        dy = touchY - lastY;
                        if (selectedPiece != null) {
                            // The scale call receives the previous point as well as the delta.
                            selectedPiece.updateScale(lastX, lastY, dx, dy);
                            invalidate();
                        }
                        lastX = touchX;
                        lastY = touchY;
                    }
                }
                result = true;
                break;
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                int deleteIndex = -1;
                // Within one piece, delete is tested before scale, and scale before body. Later
                // pieces overwrite earlier matches, so the topmost piece under the finger becomes
                // selected and mode holds the result of the last match.
                for (Integer key : bank.keySet()) {
                    StickerPiece stickerPiece = bank.get(key);
                    if (stickerPiece.deleteRect.contains(touchX, touchY)) {
                        deleteIndex = key;
                        mode = modeDelete;
                    } else if (stickerPiece.scaleRect.contains(touchX, touchY)) {
                        result = true;
                        if (selectedPiece != null) {
                            selectedPiece.selected = false;
                        }
                        selectedPiece = stickerPiece;
                        selectedPiece.selected = true;
                        mode = modeScale;
                        lastX = touchX;
                        lastY = touchY;
                    } else if (stickerPiece.dstRect.contains(touchX, touchY)) {
                        result = true;
                        if (selectedPiece != null) {
                            selectedPiece.selected = false;
                        }
                        selectedPiece = stickerPiece;
                        selectedPiece.selected = true;
                        mode = modeDrag;
                        lastX = touchX;
                        lastY = touchY;
                    }
                }
                // When no scale or body hit consumed the down, a piece is selected and no mode was
                // set, this tap on empty space clears the selection.
                if (!result) {
                    if (selectedPiece != null && mode == modeNone) {
                        selectedPiece.selected = false;
                        selectedPiece = null;
                        result = true;
                    }
                }
                // Keys start at 1, so -1 means no delete hit. The mode check skips deletion when a
                // later piece in the loop matched by scale or body and replaced modeDelete.
                if (deleteIndex > 0 && (mode == modeDelete) ) {
                    bank.remove(Integer.valueOf(deleteIndex));
                    mode = modeNone;
                    invalidate();
                }
                break;
        }
        return result;
    }
}
