/*
 * Mutable record of drawing settings: paint style, stroke width, cap and join, colour, alpha, blur
 * radius, dither and anti-alias flags, and optional path, path effect, transfer mode, mask filter,
 * bitmap, paint and a list of BrushInfo. Values are only stored and returned here, with nothing
 * checked or applied to a Paint.
 */
package com.example.doodle;

import android.graphics.Bitmap;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Xfermode;

import java.util.List;

/**
 * Every field keeps its Java default (0, false or null) until its setter runs, so callers must not
 * assume a style, cap, join or path is set.
 */
public class PaintConfig {
    private int blurRadius;
    private Path path;
    private PathEffect pathEffect;
    /**
     * The list of BrushInfo entries that this configuration holds.
     */
    private List<BrushInfo> items;
    private Paint.Style style;
    private boolean antiAlias;
    /**
     * The float strokeWidth and the int size are stored separately; nothing in this class links
     * the two.
     */
    private float strokeWidth;
    private Xfermode xfermode;
    private MaskFilter maskFilter;
    private int alpha;
    private boolean dither;
    /**
     * An int size, separate from the float strokeWidth.
     */
    private int size;
    private int color;
    /**
     * Can be set but has no getter here, so it cannot be read back through this class.
     */
    private Paint paint;
    private Bitmap bitmap;
    private Paint.Cap strokeCap;
    private Paint.Join strokeJoin;

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setPathEffect(PathEffect pathEffect) {
        this.pathEffect = pathEffect;
    }

    /**
     * Stores the caller's list as-is, so later changes to that list are seen through getItems.
     */
    public void setItems(List<BrushInfo> items) {
        this.items = items;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setXfermode(Xfermode xfermode) {
        this.xfermode = xfermode;
    }

    public int getAlpha() {
        return alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public int getColor() {
        return color;
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    public int getSize() {
        return size;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public Path getPath() {
        return path;
    }

    public PathEffect getPathEffect() {
        return pathEffect;
    }

    public List<BrushInfo> getItems() {
        return items;
    }

    public Paint.Style getStyle() {
        return style;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Xfermode getXfermode() {
        return xfermode;
    }

    public boolean isDither() {
        return dither;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setDither(boolean dither) {
        this.dither = dither;
    }

    /**
     * Stores the reference without copying, so drawing into the bitmap elsewhere changes what
     * getBitmap returns.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setStrokeJoin(Paint.Join strokeJoin) {
        this.strokeJoin = strokeJoin;
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The only way to reach this field, since no matching getter exists.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
