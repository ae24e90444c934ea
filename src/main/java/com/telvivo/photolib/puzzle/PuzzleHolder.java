package com.telvivo.photolib.puzzle;

import android.graphics.RectF;

import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PieceArea;

import java.util.ArrayList;
import java.util.List;

/**
 * A puzzle layout: cells given as fractions of the outer bounds, laid out in pixels by layout().
 * A style (StyleTwoLayout for two photos ...) picks its cells by theme.
 */
public abstract class PuzzleHolder {

    private final RectF outerBounds = new RectF();
    private final List<PieceArea> areas = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private final List<Line> outerLines = new ArrayList<>();
    protected int theme;

    protected PuzzleHolder(int theme) {
        this.theme = theme;
    }

    /**
     * The cells of this layout as {left, top, right, bottom} fractions of the outer bounds.
     */
    protected abstract float[][] getCells();

    public int getTheme() {
        return theme;
    }

    public void setOuterBounds(RectF bounds) {
        outerBounds.set(bounds);
    }

    public void reset() {
        areas.clear();
        lines.clear();
        outerLines.clear();
    }

    /**
     * Places each cell in the outer bounds; the inner lines are the cell edges that are not on the
     * outer bounds.
     */
    public void layout() {
        reset();
        float w = outerBounds.width();
        float h = outerBounds.height();
        for (float[] cell : getCells()) {
            PieceArea area = new PieceArea();
            area.rect.set(outerBounds.left + cell[0] * w, outerBounds.top + cell[1] * h,
                    outerBounds.left + cell[2] * w, outerBounds.top + cell[3] * h);
            areas.add(area);
            RectF r = area.rect;
            if (cell[2] < 1f) {
                lines.add(new Line(r.right, r.top, r.right, r.bottom));
            }
            if (cell[3] < 1f) {
                lines.add(new Line(r.left, r.bottom, r.right, r.bottom));
            }
        }
        RectF o = outerBounds;
        outerLines.add(new Line(o.left, o.top, o.right, o.top));
        outerLines.add(new Line(o.right, o.top, o.right, o.bottom));
        outerLines.add(new Line(o.left, o.bottom, o.right, o.bottom));
        outerLines.add(new Line(o.left, o.top, o.left, o.bottom));
    }

    public int getAreaCount() {
        return getCells().length;
    }

    /**
     * The laid out cell; before layout() runs it has an empty rect.
     */
    public PieceArea getArea(int index) {
        if (index < areas.size()) {
            return areas.get(index);
        }
        return new PieceArea();
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<Line> getOuterLines() {
        return outerLines;
    }

    /**
     * Cells for rows (horizontal) or columns of the given counts; weights[i] is the share of row
     * or column i, or null for equal shares.
     */
    public static float[][] grid(boolean rows, int[] counts, float[] weights) {
        int total = 0;
        for (int c : counts) {
            total += c;
        }
        float[][] cells = new float[total][];
        int k = 0;
        float start = 0f;
        for (int i = 0; i < counts.length; i++) {
            float size = weights == null ? 1f / counts.length : weights[i];
            float end = i == counts.length - 1 ? 1f : start + size;
            for (int j = 0; j < counts[i]; j++) {
                float a = (float) j / counts[i];
                float b = j == counts[i] - 1 ? 1f : (float) (j + 1) / counts[i];
                cells[k++] = rows ? new float[]{a, start, b, end} : new float[]{start, a, end, b};
            }
            start = end;
        }
        return cells;
    }
}
