package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.puzzle.model.PieceGeometry;

import java.util.List;
import java.util.Locale;

/**
 * The photo grid on the collage canvas: PreviewPuzzleView's layout and drawing, plus the photos
 * (pieces) the user puts in, the border, corner and margin settings the draft stores, and touch:
 * a drag moves the photo under the finger inside its cell, a tap picks that photo (the handling
 * piece) and tells the picture click listener.
 */
public class PuzzleView extends PreviewPuzzleView {

    public interface PictureClickListener {
        void onPictureClick(PuzzleView puzzleView);

        void close();
    }

    public interface PieceSelectedListener {
    }

    private int bitmapNumber;
    private int itemTheme;
    private int borderProgress;
    private int cornerProgress;
    private int marginProgress;
    private String stringBackColor = "#ffffff";
    private boolean recoverMode;
    private List<PhotoPoints> pointsList;

    private final int tapSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private PuzzlePiece touchedPiece;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds the photo for cell index; the cell's area and matrix are set once a layout is there.
     */
    public void addPiece(Bitmap bitmap, int index) {
        PuzzlePiece piece = new PuzzlePiece(bitmap, index);
        pieces.add(piece);
        if (layout != null && index < layout.getAreaCount()) {
            placePiece(piece, index);
        }
        invalidate();
    }

    private void placePiece(PuzzlePiece piece, int index) {
        piece.setArea(layout.getArea(index));
        piece.setViewBounds(paddingRect);
        piece.getMatrix().set(PieceGeometry.generateMatrix(layout.getArea(index), piece.getWidth(), piece.getHeight(), extraSize));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (recoverMode) {
            applyPoints();
        }
    }

    /**
     * Puts each restored photo back where the draft saved its corners (1 top left, 2 top right,
     * 3 bottom left, 4 bottom right).
     */
    private void applyPoints() {
        if (pointsList == null) {
            return;
        }
        for (int i = 0; i < pieces.size() && i < pointsList.size(); i++) {
            PuzzlePiece piece = pieces.get(i);
            PhotoPoints p = pointsList.get(i);
            float[] src = {0, 0, piece.getWidth(), 0, 0, piece.getHeight(), piece.getWidth(), piece.getHeight()};
            float[] dst = {p.x1, p.y1, p.x2, p.y2, p.x3, p.y3, p.x4, p.y4};
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            piece.getMatrix().set(matrix);
        }
        invalidate();
    }

    public List<PuzzlePiece> getPuzzlePieces() {
        return pieces;
    }

    /**
     * The photo last tapped, or null.
     */
    public PuzzlePiece getHandlingPiece() {
        return activePiece;
    }

    public void replaceHandlingBitmap(Bitmap bitmap) {
        if (activePiece != null) {
            replacePieceBitmap(pieces.indexOf(activePiece), bitmap);
        }
    }

    public void replacePieceBitmap(int index, Bitmap bitmap) {
        if (index < 0 || index >= pieces.size()) {
            return;
        }
        PuzzlePiece piece = pieces.get(index);
        piece.setBitmap(bitmap);
        if (layout != null && index < layout.getAreaCount()) {
            placePiece(piece, index);
        }
        invalidate();
    }

    /**
     * Drops the border, the margin and the rounded corners.
     */
    public void clearBorder() {
        borderWidthAndHeight = 0;
        setCircleRadius(0);
        setOutLineWidth(0);
    }

    /**
     * Drops the photos; the layout stays.
     */
    public void release() {
        pieces.clear();
        activePiece = null;
        invalidate();
    }

    /**
     * Drops the photos and the layout.
     */
    public void releasePuzzle() {
        release();
        layout = null;
    }

    public void setPointsList(List<PhotoPoints> pointsList) {
        this.pointsList = pointsList;
    }

    /**
     * While set, the photos keep the positions of the restored draft (setPointsList) instead of
     * being fitted to their cells.
     */
    public void setRecoverMode(boolean recoverMode) {
        this.recoverMode = recoverMode;
    }

    public void setmPuzzleBitmapPathList(List<String> paths) {
        for (int i = 0; i < pieces.size() && i < paths.size(); i++) {
            pieces.get(i).setPath(paths.get(i));
        }
    }

    public int getBitmapNumber() {
        return bitmapNumber;
    }

    public void setBitmapNumber(int bitmapNumber) {
        this.bitmapNumber = bitmapNumber;
    }

    public int getItemTheme() {
        return itemTheme;
    }

    public void setItemTheme(int itemTheme) {
        this.itemTheme = itemTheme;
    }

    public int getBorderProgress() {
        return borderProgress;
    }

    public void setBorderProgress(int borderProgress) {
        this.borderProgress = borderProgress;
    }

    public int getCornerProgress() {
        return cornerProgress;
    }

    public void setCornerProgress(int cornerProgress) {
        this.cornerProgress = cornerProgress;
    }

    public int getMarginProgress() {
        return marginProgress;
    }

    public void setMarginProgress(int marginProgress) {
        this.marginProgress = marginProgress;
    }

    public String getStringBackColor() {
        return stringBackColor;
    }

    public void setStringBackColor(String stringBackColor) {
        this.stringBackColor = stringBackColor;
    }

    public void setBackColor(int color) {
        setBackgroundColor(color);
        setStringBackColor(String.format(Locale.US, "#%08X", color));
    }

    /**
     * The screen width in dp when the grid was made; a draft scales its positions by it.
     */
    public int getTheViewWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                touchedPiece = null;
                for (PuzzlePiece piece : pieces) {
                    if (piece.contains(x, y)) {
                        touchedPiece = piece;
                        break;
                    }
                }
                recoverMode = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedPiece != null && !touchedPiece.isColor()) {
                    touchedPiece.translate(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(x - downX) <= tapSlop && Math.abs(y - downY) <= tapSlop) {
                    activePiece = touchedPiece;
                    if (pictureClickListener != null) {
                        pictureClickListener.onPictureClick(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
