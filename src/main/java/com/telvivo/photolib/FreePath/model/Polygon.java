/*
 * Builds an Android Path for a closed polygon whose corners are AnchorPoints. Each corner is
 * turned into pixels in the given box at call time, so the outline follows anchors that have
 * moved. toPath makes a new Path, and fillPath appends the same outline to a Path the caller
 * passes in.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import com.telvivo.photolib.FreePath.geometry.PointF2;

import java.util.ArrayList;

public class Polygon {
    private int index;
    public Matrix matrix = new Matrix();
    private String label;
    private ArrayList<AnchorPoint> vertices = new ArrayList<>();

    public Polygon(int index){
        this.index = index;
    }

    public void addVertex(AnchorPoint anchorPoint){
        this.vertices.add(anchorPoint);
    }

    public void setLabel(String label){
        this.label = label;
    }


    public Path toPath(Rect box){
        // Fewer than three vertices give null, since they cannot close an area.
        if(vertices == null || vertices.size() <= 2)
            return null;

        Path path = new Path();

        for(int i=0;i<vertices.size();i++){
            AnchorPoint pixelPoint = vertices.get(i);
            PointF2 vertex = pixelPoint.toPixel(box);
            // The first vertex starts a new contour and each later vertex adds a straight line, in
            // list order; close then joins the last vertex back to the first.
            if(i==0){
                path.moveTo(vertex.x, vertex.y);
            }else{
                path.lineTo(vertex.x, vertex.y);
            }
        }
        path.close();

        return path;
    }

    /**
     * Adds a contour without resetting the path, so several polygons can share one Path; it does
     * nothing with fewer than three vertices or a null path.
     */
    public void fillPath(Path path, Rect box){
        if(vertices == null || vertices.size() <= 2 || path == null)
            return;

        for(int i=0;i<vertices.size();i++){
            AnchorPoint pixelPoint = vertices.get(i);
            PointF2 vertex = pixelPoint.toPixel(box);
            if(i==0){
                path.moveTo(vertex.x, vertex.y);
            }else{
                path.lineTo(vertex.x, vertex.y);
            }
        }
        path.close();
    }
}
