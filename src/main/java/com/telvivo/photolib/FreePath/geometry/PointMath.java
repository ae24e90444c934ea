/*
 * Float geometry for the collage editor: stepping a distance along a line, measuring distance
 * between points, and testing whether a touch lies close to a segment along a chosen axis.
 */
package com.telvivo.photolib.FreePath.geometry;

import com.telvivo.photolib.FreePath.Json.Direction;

public class PointMath {

    /**
     * Steps dist from A toward B without clamping, so dist may overshoot B or be negative.
     * Horizontal and vertical lines avoid trigonometry; when A equals B, the horizontal branch
     * moves left by dist. For example, A(0, 0), B(30, 40) and dist 25 give (15, 20).
     */
    public static PointF2 pointAlongLine(PointF2 A, PointF2 B, float dist){
        PointF2 result = new PointF2(0, 0);
        float xa = A.x;
        float xb = B.x;
        float ya = A.y;
        float yb = B.y;

        if (ya == yb){
            // handle horizontal line
            if (xa < xb){
                result.x = xa + dist;
            } else {
                result.x = xa - dist;
            }
            result.y = ya;
            return result;
        } else if (xa == xb) {
            // handle vertical line
            if (ya < yb) {
                result.y = ya + dist;
            } else {
                result.y = ya - dist;
            }
            result.x = xa;
            return result;
        }

        double theta = Math.atan2((yb - ya), (xb - xa));

        PointF2 c = new PointF2(A);
        c.x = (float) Math.cos(theta) * dist;
        c.y = dist * (float) Math.sin(theta);

        result.x = A.x + c.x;
        result.y = A.y + c.y;

        return result;
    }


    // distance formula--yup
    public static float distance(PointF2 a, PointF2 b){
        float dx = b.x - a.x;
        float dy = b.y - a.y;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * For UP_DOWN, counts only hits whose x lies within the segment's x-span and measures the
     * vertical gap to the line at that x; LEFT_RIGHT does the same with y and the horizontal gap.
     * For example, a(0, 0), b(100, 100) and hit (50, 55) with UP_DOWN give a gap of 5, so maxDist
     * 10 returns true.
     */
    public static boolean isNearSegment(PointF2 a, PointF2 b, PointF2 hitpt, Direction orientation, float maxDist){
        float m = (a.y - b.y);
        float n = (a.x - b.x);
        Math.atan2(m, n);

        float x1 = a.x;
        float x2 = b.x;
        float y1 = a.y;
        float y2 = b.y;

        float ptX = hitpt.x;
        float ptY = hitpt.y;

        float deltaX = x2 - x1;
        float deltaY = y2 - y1;

        // When deltaX or deltaY is zero these float divisions give infinity or NaN without
        // throwing, and the strict comparisons below skip those cases.
        float lineEndpointY = (ptX - x1) / deltaX * deltaY + y1;
        float lineEndpointX = (ptY - y1) / deltaY * deltaX + x1;

        // -1 marks a hit outside the segment's span, which always returns false.
        double distance_squared = -1;
        if (orientation == Direction.UP_DOWN){
            if (x1 < x2){
                if (ptX >= x1 && ptX <= x2){
                    distance_squared = Math.pow(ptX - ptX, 2) + Math.pow(ptY - lineEndpointY, 2);
                }
            } else if (x2 < x1) {
                if (ptX >= x2 && ptX <= x1) {
                    distance_squared = Math.pow(ptX - ptX, 2) + Math.pow(ptY - lineEndpointY, 2);
                }
            }
        } else if (orientation == Direction.LEFT_RIGHT){
            if (y1 < y2){
                if (ptY >= y1 && ptY <= y2){
                    distance_squared = Math.pow(ptX - lineEndpointX, 2) + Math.pow(ptY - ptY, 2);
                }
            }else if (y2 < y1){
                if (ptY >= y2 && ptY <= y1){
                    distance_squared = Math.pow(ptX - lineEndpointX, 2) + Math.pow(ptY - ptY, 2);
                }
            }
        }

        if (distance_squared != -1 &&
                distance_squared <= Math.pow(maxDist, 2)){
            return true;
        }else{
            return false;
        }

    }


}
