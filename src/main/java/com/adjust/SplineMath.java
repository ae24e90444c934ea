package com.adjust;

/**
 * Points and the linear solve behind CurveView's tone curves. CurveView builds a tridiagonal
 * system whose right-hand side rows are 6 * P[i] minus the pinned neighbour at either end, solves
 * it once for x and once for y, and turns the solution into Bezier handles.
 */
public final class SplineMath {

    private SplineMath() {
    }

    /** One point of a curve, in view pixels. */
    public static class ControlPoint {
        public float x;
        public float y;

        public ControlPoint() {
        }

        public ControlPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public ControlPoint(ControlPoint other) {
            this.x = other.x;
            this.y = other.y;
        }

        /** Scales both coordinates, so a row of the system holds tension * P. */
        public void setTension(float tension) {
            x *= tension;
            y *= tension;
        }

        /** Moves a known end neighbour to the right-hand side: the row becomes tension * P - N. */
        public void setNeighbor(ControlPoint neighbor) {
            x -= neighbor.x;
            y -= neighbor.y;
        }

        /** Offsets the point by the clamped deltas CurveView computes. */
        public void setPosition(float dx, float dy) {
            x += dx;
            y += dy;
        }
    }

    /** The two Bezier handles of a point: [0] leaves it, [1] enters it. */
    public static class HandlePair {
        public final ControlPoint[] handles;

        public HandlePair(ControlPoint out, ControlPoint in) {
            handles = new ControlPoint[]{out, in};
        }
    }

    /**
     * Solves matrix * solution = rhs by Gaussian elimination with partial pivoting on copies, so
     * neither the matrix nor rhs changes. A singular system leaves solution as it was.
     */
    public static void solve(float[][] matrix, float[] solution, float[] rhs) {
        int n = rhs.length;
        double[][] a = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = matrix[i][j];
            }
            a[i][n] = rhs[i];
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            if (a[pivot][col] == 0) {
                return;
            }
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            for (int row = col + 1; row < n; row++) {
                double f = a[row][col] / a[col][col];
                for (int k = col; k <= n; k++) {
                    a[row][k] -= f * a[col][k];
                }
            }
        }
        for (int row = n - 1; row >= 0; row--) {
            double sum = a[row][n];
            for (int k = row + 1; k < n; k++) {
                sum -= a[row][k] * solution[k];
            }
            solution[row] = (float) (sum / a[row][row]);
        }
    }
}
