/*
 * Shows one sticker bitmap centred in the view, taken either from a given bitmap or loaded from a
 * file path. The path is kept so getBmpPath can return it. The paint set up in initPaint is passed
 * to drawBitmap, so its alpha applies to the sticker. setPaintColor changes that paint and
 * redraws.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elder.utils.BitmapLoader;

public class Design_FrameStickerView extends AppCompatImageView {
    private Paint stickerPaint;
    private Bitmap stickerBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private String bmpPath;
    public Design_FrameStickerView(Context context) {
        super(context);
        this.setWillNotDraw(false);
        this.initPaint();
    }

    public void initPaint() {
        this.stickerPaint = new Paint();
        this.stickerPaint.setAntiAlias(true);
        this.stickerPaint.setDither(true);
        this.stickerPaint.setColor(Color.BLUE);
        this.stickerPaint.setStyle(Paint.Style.STROKE);
        this.stickerPaint.setStrokeWidth(5.0F);
        this.stickerPaint.setTextSize(45.0F);
    }

    public String getBmpPath() {
        return this.bmpPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.stickerBitmap != null) {
            // Centres by half the size difference, e.g. a 300 px view and a 120 px sticker give a
            // left of 90. A sticker larger than the view gets a negative offset and is cropped.
            float left = ((float)this.getWidth() - (float)this.bitmapWidth) / 2.0F;
            float top = ((float)this.getHeight() - (float)this.bitmapHeight) / 2.0F;
            canvas.drawBitmap(this.stickerBitmap, left, top, this.stickerPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Leaves bmpPath unchanged and does not invalidate. The caller must trigger a redraw for the
     * new sticker to show.
     */
    public void setImage(Bitmap imageBitmap) {
        this.stickerBitmap = Bitmap.createBitmap(imageBitmap);
        this.bitmapWidth = this.stickerBitmap.getWidth();
        this.bitmapHeight = this.stickerBitmap.getHeight();
    }

    public void setPaintColor(int color) {
        this.stickerPaint.setColor(color);
        this.invalidate();
    }


    public Design_FrameStickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
        this.initPaint();
    }

    /**
     * Loading must succeed, because the width and height are read right away. Unlike the other
     * setters, this one invalidates.
     */
    public void setImage(String stickerFilename) {
        this.bmpPath = stickerFilename;
        this.stickerBitmap = BitmapLoader.loadBitmap(this.getContext(), stickerFilename);
        this.bitmapWidth = this.stickerBitmap.getWidth();
        this.bitmapHeight = this.stickerBitmap.getHeight();
        this.invalidate();
    }

    /**
     * Records the path for getBmpPath but builds the bitmap from the one passed in, and does not
     * invalidate. The first draw after layout shows it.
     */
    public void loadSticker(Bitmap sticker, String bmpPath) {
        this.bmpPath = bmpPath;
        this.stickerBitmap = Bitmap.createBitmap(sticker);
        this.bitmapWidth = this.stickerBitmap.getWidth();
        this.bitmapHeight = this.stickerBitmap.getHeight();

    }
}
