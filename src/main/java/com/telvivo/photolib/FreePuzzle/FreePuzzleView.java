/*
 * Shows a stack of FreePuzzlePiece objects and turns touch gestures into edits of the selected
 * one. The pieces list sets both draw order and hit order: onDraw paints it first to last,
 * ACTION_DOWN tests it last to first, and selectPiece moves the chosen piece to the end so it is
 * on top for both. Each gesture runs through mode: ACTION_DOWN picks DRAG or ROTATE, a second
 * finger switches to ZOOM, moves act only past a drag threshold, and ACTION_UP fires the selection
 * callbacks and resets to NONE.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.picker.util.DisplayUtils;
import app.picker.util.RomUtils;

import com.base.common.ads.ConfigFlags;

import java.util.ArrayList;
import java.util.List;

public class FreePuzzleView extends View {
   /**
    * Solid 50×50 bitmap, white at first; setBorderBackgroundColor rebuilds it and passes it to the
    * pieces.
    */
   private Bitmap borderBitmap;
   private float density;
   private Paint fillPaint;
   private Paint borderPaint;
   private List<FreePuzzlePiece> pieces;
   private FreePuzzlePiece selectedPiece;
   private Mode mode;
   /**
    * True once the current gesture passes the drag threshold and cleared on ACTION_UP; a tap is an
    * UP while this is still false.
    */
   private boolean moved;
   /**
    * Pointer position at the last applied step; dragPiece and shiftPiece apply only the change
    * since this point.
    */
   private float lastX;
   private float lastY;
   /**
    * Finger distance at the last accepted zoom step; zoomPiece scales by the new distance divided
    * by this one.
    */
   private float lastSpan;
   private PointF midPoint;
   private OnPieceSelectedListener pieceSelectedListener;
   private OnPictureClickListener pictureClickListener;
   /**
    * Piece that was selected before the current one; ACTION_UP compares it with selectedPiece to
    * tell a repeat tap from a first tap.
    */
   private FreePuzzlePiece previousPiece;
   private boolean showBorders;
   private boolean lockPieces;
   private int borderColor;
   private float lastAngle;
   private float touchSlop;
   private PaintFlagsDrawFilter drawFilter;

   public FreePuzzleView(Context context) {
      this(context, null, 0);
   }

   public FreePuzzleView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.mode = Mode.NONE;
      this.pieces = new ArrayList<>();
      this.showBorders = false;
      this.lockPieces = false;
      this.borderColor = 0;
      // Pixels per dp, used as the stroke width so lines stay one dp wide on any screen.
      this.density = DisplayUtils.dpToPx(context.getApplicationContext(), 1.0F);
      this.borderPaint = new Paint();
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint.setStrokeWidth(this.density);
      this.borderPaint.setColor(-65536);
      this.borderPaint.setFilterBitmap(true);
      this.fillPaint = new Paint();
      this.fillPaint.setAntiAlias(true);
      this.fillPaint.setDither(true);
      this.fillPaint.setColor(-1);
      this.fillPaint.setStrokeWidth(this.density);
      this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
      // Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas in onDraw,
      // and clears no flag.
      this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      this.borderBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
      this.borderBitmap.eraseColor(Color.parseColor("#ffffff"));
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }

   /**
    * Needs two pointers. Example: pointers at (0,0) and (30,40) give 50.
    */
   private float distanceBetweenFingers(MotionEvent e) {
      float ex = e.getX(0) - e.getX(1);
      float ey = e.getY(0) - e.getY(1);
      return (float)Math.sqrt(ex * ex + ey * ey);
   }

   private PointF midpointOf(MotionEvent event) {
      float x = 0.5F * (event.getX(0) + event.getX(1));
      float y = 0.5F * (event.getY(0) + event.getY(1));
      return new PointF(x, y);
   }

   /**
    * Direction from pointer 1 to pointer 0, in degrees between -180 and 180; a difference of
    * (10,10) gives 45.
    */
   private float angleBetweenFingers(MotionEvent event) {
      double deltaX = event.getX(0) - event.getX(1);
      double deltaY = event.getY(0) - event.getY(1);
      return (float)Math.toDegrees(Math.atan2(deltaY, deltaX));
   }

   /**
    * Either x or y must change by more than 0.3 × touch slop. With a slop of 24 px, one axis
    * must move over 7.2 px.
    */
   private void checkDragThreshold(MotionEvent e) {
      // lastX and lastY still hold the ACTION_DOWN point here, because no drag step runs until
      // moved is true.
      if(Math.abs(e.getX() - this.lastX) > this.touchSlop * 0.3F || Math.abs(e.getY() - this.lastY) > this.touchSlop * 0.3F) {
         this.moved = true;
      }

   }

   /**
    * Moves the old selection to previousPiece, then removes and re-adds the new piece so it
    * appears once, at the end of the list, where it is drawn last and hit first. Selecting the
    * piece that is already selected makes previousPiece equal to it.
    */
   private void selectPiece(FreePuzzlePiece piece) {
      if(this.selectedPiece != null) {
         this.selectedPiece.setSelected(false);
         this.previousPiece = this.selectedPiece;
      }

      this.selectedPiece = piece;
      this.pieces.remove(piece);
      this.pieces.add(this.selectedPiece);
      this.selectedPiece.setSelected(true);
   }

   /**
    * Example: a last point of (100,100) and an event at (110,95) move the piece by (10,-5).
    * Storing the event point keeps the next step to the new change only.
    */
   private void dragPiece(FreePuzzlePiece piece, MotionEvent event) {
      if(piece != null) {
         piece.translate(event.getX() - this.lastX, event.getY() - this.lastY);
         this.lastX = event.getX();
         this.lastY = event.getY();
      }

   }

   /**
    * Rotates by the change in finger angle since the last step; with one pointer it does nothing.
    */
   private void rotatePiece(FreePuzzlePiece piece, MotionEvent event) {
      if(piece != null && event.getPointerCount() >= 2) {
         float angle = this.angleBetweenFingers(event);
         piece.rotate(angle - this.lastAngle);
         this.lastAngle = angle;
      }

   }

   /**
    * Acts only when both references are set. After an ACTION_UP, previousPiece equals
    * selectedPiece, so this clears the flag on the selected piece and forgets both.
    */
   private void deselectPiece() {
      if(this.selectedPiece != null) {
         if(this.previousPiece != null) {
            this.previousPiece.setSelected(false);
            this.selectedPiece = null;
            this.previousPiece = null;
         }

      }
   }

   /**
    * Rotate-button gesture: the one-finger move since the last step goes to rotateByDrag, and the
    * point is kept for the next step.
    */
   private void shiftPiece(FreePuzzlePiece piece, MotionEvent event) {
      if(piece != null) {
         piece.rotateByDrag(event.getX() - this.lastX, event.getY() - this.lastY);
         this.lastX = event.getX();
         this.lastY = event.getY();
      }

   }

   private void zoomPiece(FreePuzzlePiece piece, MotionEvent event) {
      if(piece != null && event.getPointerCount() >= 2) {
         float span = this.distanceBetweenFingers(event);
         // Example: lastSpan 200 and span 100 give 0.5; a bitmap width of 300 on a piece width of
         // 400 then gives a projected scale of 0.375, which is checked against the threshold.
         float scaleFactor = span / this.lastSpan;
         float tempScale = piece.bitmapRectF.width() * scaleFactor / piece.getWidth();
         // A step below the threshold is dropped without updating lastSpan, so the next factor is
         // measured from the last accepted distance.
         if(tempScale < FreePuzzlePiece.getScaleThreshold()) {
            return;
         }

         piece.scale(scaleFactor);
         this.lastSpan = span;
      }

   }

   public Bitmap getBorderBitmap() {
      return this.borderBitmap;
   }

   public FreePuzzlePiece getPuzzlePiece() {
      return this.selectedPiece;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.setDrawFilter(this.drawFilter);

      // Saving and restoring around each piece keeps one piece's canvas changes from reaching the
      // next.
      for(int i = 0; i < this.pieces.size(); ++i) {
         FreePuzzlePiece piece = this.pieces.get(i);
         canvas.save();
         piece.draw2(canvas, this.borderPaint);
         canvas.restore();
      }

   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // Content box inside the padding; width 1080 with 20 px of padding on each side gives left
      // 20 and right 1060.
      int paddingLeft = this.getPaddingLeft();
      int paddingTop = this.getPaddingTop();
      Rect rect = new Rect(paddingLeft, paddingTop, width - this.getPaddingRight(), height - this.getPaddingBottom());
      int size = this.pieces.size();

      for(int i = 0; i < size; ++i) {
         this.pieces.get(i).setPieceRange(rect);
         // Each piece gets the box and the total piece count to lay itself out.
         this.pieces.get(i).updateLayout(size);
      }

      this.invalidate();
   }

   // actions: 0 down, 1 up, 2 move, 5 second pointer down
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Masking strips the pointer index, so a second finger at any index matches
      // ACTION_POINTER_DOWN.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      if(action == MotionEvent.ACTION_DOWN) {
         this.lastX = event.getX();
         this.lastY = event.getY();
         // Called on every ACTION_DOWN, so setPictureClickListener must have been called before
         // the first touch.
         this.pictureClickListener.onPictureClick();

         int i;
         FreePuzzlePiece piece;
         // Tests from the top piece down, checking each piece's rotate button before its body; the
         // first hit sets the mode and ends the loop. With no hit, mode stays NONE from the last
         // UP.
         for(i = this.pieces.size() - 1; i >= 0; --i) {
            piece = this.pieces.get(i);
            ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: 不绘制边界");
            if(piece.isInRotateButton(this.lastX, this.lastY)) {
               ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: 触摸到了旋转按钮");
               this.mode = Mode.ROTATE;
               this.selectPiece(piece);
               return true;
            }

            if(piece.isInBorder(this.lastX, this.lastY)) {
               ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: 触摸到了图片区域");
               this.mode = Mode.DRAG;
               this.selectPiece(piece);
               return true;
            }
         }
      } else {
         if(action == MotionEvent.ACTION_UP) {
            switch(this.mode) {
            case NONE:
               // A tap with no movement on empty space clears the selection.
               if(!this.moved) {
                  ConfigFlags.logMessage("FreePuzzleView", "点击无图片区域");
                  this.deselectPiece();
               }
               break;
            case DRAG:
               // Tap without movement. Traced: a first tap on a piece leaves previousPiece as the
               // old selection, so onPieceUnselected fires; a second tap on the same piece makes
               // selectPiece set previousPiece to it, so onPieceSelected fires.
               if(this.previousPiece == this.selectedPiece && !this.moved) {
                  if(this.pieceSelectedListener != null && this.selectedPiece != null) {
                     this.pieceSelectedListener.onPieceSelected(this.selectedPiece);
                     ConfigFlags.logMessage("FreePuzzleView", "selected");
                  }
               } else if(this.previousPiece != this.selectedPiece && !this.moved && this.pieceSelectedListener != null && this.selectedPiece != null) {
                  this.pieceSelectedListener.onPieceUnselected(this.selectedPiece);
                  ConfigFlags.logMessage("FreePuzzleView", "no selected");
               }

               // Recording the selection here lets the next tap on the same piece count as a
               // repeat.
               this.previousPiece = this.selectedPiece;
               break;
            case ZOOM:
               this.previousPiece = this.selectedPiece;
               break;
            case ROTATE:
               this.previousPiece = this.selectedPiece;
               break;
            default:
               break;
            }

            // Reset so the next gesture starts in NONE with the threshold not yet passed.
            this.mode = Mode.NONE;
            this.moved = false;
            this.invalidate();
         } else if(action != MotionEvent.ACTION_MOVE) {
            if(action == MotionEvent.ACTION_POINTER_DOWN) {
               // Baselines for the first two-finger step, so zoom and rotate measure changes from
               // this moment. Mode turns to ZOOM only when a piece is selected, which includes a
               // drag already under way.
               this.lastSpan = this.distanceBetweenFingers(event);
               this.lastAngle = this.angleBetweenFingers(event);
               this.midPoint = this.midpointOf(event);
               if(this.selectedPiece != null) {
                  this.selectedPiece.setSelected(true);
                  this.mode = Mode.ZOOM;
               }
            }
         } else {
            // Until the threshold is passed nothing moves, so small jitter during a tap does not
            // shift the piece.
            if(!this.moved) {
               this.checkDragThreshold(event);
            }

            if(this.moved && this.selectedPiece != null) {
               switch(this.mode) {
               case DRAG:
                  ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: Drag模式");
                  this.dragPiece(this.selectedPiece, event);
                  break;
               case ZOOM:
                  ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: Zoom模式");
                  // Pinch and twist are applied in the same step, each from its own baseline.
                  this.zoomPiece(this.selectedPiece, event);
                  this.rotatePiece(this.selectedPiece, event);
                  break;
               case ROTATE:
                  ConfigFlags.logMessage("FreePuzzleView", "onTouchEvent: Rotate模式");
                  this.shiftPiece(this.selectedPiece, event);
                  break;
               default:
                  break;
               }

               this.invalidate();
               RomUtils.flag = false;
            }
         }
      }

      // Every event is consumed, so the view receives the whole gesture through ACTION_UP.
      return true;
   }

   public void setBorderBackgroundColor(int bgColor) {
      // Eight hex digits give the #AARRGGBB form that Color.parseColor reads; %08x prints a
      // negative int as its two's-complement bits, so -1 becomes "ffffffff".
      String hexColor = String.format("%08x", bgColor);
      Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.parseColor("#" + hexColor));
      this.borderBitmap = bitmap;
      this.setBorderBitmap(bitmap);
   }

   /**
    * Only pieces in the list at call time receive the bitmap; the size, radius and blur setters
    * below work the same way.
    */
   public void setBorderBitmap(Bitmap bitmap) {
      for(int i = 0; i < this.pieces.size(); ++i) {
         this.pieces.get(i).setBitmap(bitmap);
      }

   }

   public void setBorderColor(int mBorderColor) {
      this.borderColor = mBorderColor;
      this.setBorderBackgroundColor(mBorderColor);
   }

   public void setBorderSize(int size) {
      for(int i = 0; i < this.pieces.size(); ++i) {
         this.pieces.get(i).setBorderSize(size);
      }

   }

   public void setCircularSize(float radius) {
      for(int i = 0; i < this.pieces.size(); ++i) {
         this.pieces.get(i).setCornerRadius(radius);
      }

   }

   /**
    * A null listener is ignored, so an existing listener can't be cleared this way.
    */
   public void setOnPieceSelectedlistener(OnPieceSelectedListener listener) {
      if(listener != null) {
         this.pieceSelectedListener = listener;
      }

   }

   public void setPictureClickListener(OnPictureClickListener pictureClickListener) {
      this.pictureClickListener = pictureClickListener;
   }

   public void setShadowBlurRadius(float blurRadius) {
      for(int i = 0; i < this.pieces.size(); ++i) {
         this.pieces.get(i).setShadowRadius(blurRadius);
      }

   }

   public interface OnPictureClickListener {
      void onPictureClick();
   }

   public interface OnPieceSelectedListener {
      void onPieceSelected(FreePuzzlePiece piece);

      void onPieceUnselected(FreePuzzlePiece piece);
   }

   /**
    * NONE means no piece was hit, DRAG a piece body was touched, ZOOM a second finger came down
    * while a piece was selected, and ROTATE the rotate button was touched.
    */
   private enum Mode {
      NONE,
      DRAG,
      ZOOM,
      ROTATE
   }
}
