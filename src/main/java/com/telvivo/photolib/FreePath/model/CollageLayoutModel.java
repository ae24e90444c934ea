/*
 * Holds one collage layout: its kind (free or grid), its name, the points, segments and polygons
 * that describe it, and string-keyed cells.
 */
package com.telvivo.photolib.FreePath.model;

import java.util.ArrayList;
import java.util.HashMap;

public class CollageLayoutModel {
    public ArrayList<Edge> borders;
    public HashMap<String, Cell> cells = new HashMap<>();
    private boolean dirty = false;
    public String name;
    public ArrayList<Polygon> polygons;
    public ArrayList<AnchorPoint> points;
    public ArrayList<Segment> segments;
    public CollageLayoutType type;

    public enum CollageLayoutType{
        FREE,
        GRID
    }

    public CollageLayoutModel(CollageLayoutType type, String name){
        this.name = name;
        this.type = type;
        this.points = new ArrayList<>();
        this.segments = new ArrayList<>();
        this.polygons = new ArrayList<>();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();

        // Each cell's string is followed by ", ", trailing one included; an empty map gives an
        // empty string, and order follows HashMap iteration.
        for(Cell c: cells.values()){
            sb.append(c.toString() + ", ");
        }

        return sb.toString();
    }
}
