/*
 * Unit tests for the spline helpers behind the curve editor: the tridiagonal solver, the
 * control-point rows that feed its right-hand side, and the mapping from points inside the curve's
 * on-screen box to the unit square that the filter receives.
 */
package com.adjust;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurveViewTest {

    @Test
    public void solveGivesTheTridiagonalSystemsSolution() {
        // The 4-1 matrix CurveView builds for five entries, with a known solution 1, 2, 3.
        float[][] m = {{4, 1, 0}, {1, 4, 1}, {0, 1, 4}};
        // With the solution 1, 2, 3 the rows give 4*1 + 2 = 6, 1 + 8 + 3 = 12 and 2 + 12 = 14.
        float[] rhs = {6, 12, 14};
        float[] solution = new float[3];
        SplineMath.solve(m, solution, rhs);
        assertEquals(1f, solution[0], 1e-5f);
        assertEquals(2f, solution[1], 1e-5f);
        assertEquals(3f, solution[2], 1e-5f);
        // The inputs stay as they were, because CurveView solves x and y with the same matrix.
        assertEquals(4f, m[0][0], 0f);
        assertEquals(6f, rhs[0], 0f);
    }

    @Test
    public void systemRowsHoldTensionTimesPointMinusTheEndNeighbour() {
        // The row starts from point (10, 20); with tension 6 and neighbour (1, 2) it holds 6*10 -
        // 1 = 59 and 6*20 - 2 = 118.
        SplineMath.ControlPoint row = new SplineMath.ControlPoint(new SplineMath.ControlPoint(10, 20));
        row.setTension(6);
        row.setNeighbor(new SplineMath.ControlPoint(1, 2));
        assertEquals(59f, row.x, 0f);
        assertEquals(118f, row.y, 0f);
        // After setPosition(-9, 2) the expected values are 59 - 9 = 50 and 118 + 2 = 120.
        row.setPosition(-9, 2);
        assertEquals(50f, row.x, 0f);
        assertEquals(120f, row.y, 0f);
    }

    @Test
    public void curvePointsMapFromTheBoxToTheUnitSquareSkippingTheCopy() {
        // The box is 200 by 200 from (100, 50). Point (200, 100) maps to x = (200 - 100) / 200 =
        // 0.5, and y is measured up from the bottom edge: (250 - 100) / 200 = 0.75.
        RectF box = new RectF(100, 50, 300, 250);
        List<SplineMath.ControlPoint> points = new ArrayList<>();
        SplineMath.ControlPoint first = new SplineMath.ControlPoint(100, 250);
        points.add(first);
        // The first point is added twice and only one copy is kept, so four entries yield three
        // curve points.
        points.add(first);
        points.add(new SplineMath.ControlPoint(200, 100));
        points.add(new SplineMath.ControlPoint(320, 40));
        PointF[] out = CurLineFilter.toCurvePoints(points, box);
        assertEquals(3, out.length);
        assertEquals(0f, out[0].x, 0f);
        assertEquals(0f, out[0].y, 0f);
        assertEquals(0.5f, out[1].x, 1e-6f);
        assertEquals(0.75f, out[1].y, 1e-6f);
        // Points past the box are clamped to its edges.
        assertEquals(1f, out[2].x, 0f);
        assertEquals(1f, out[2].y, 0f);
    }
}
