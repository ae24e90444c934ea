/*
 * Records a named border edge: its Direction, the anchors that bound it and the anchors next to
 * it.
 */
package com.telvivo.photolib.FreePath.model;

import com.telvivo.photolib.FreePath.Json.Direction;

import java.util.ArrayList;

public class Edge {

    private Direction direction;
    public String name;
    private ArrayList<AnchorPoint> neighbors = new ArrayList<>();
    private ArrayList<AnchorPoint> starts = new ArrayList<>();


    public void addStart(AnchorPoint anchorPoint){
        starts.add(anchorPoint);
    }

    public void addNeighbor(AnchorPoint anchorPoint){
        neighbors.add(anchorPoint);
    }

    public Direction getDirection(){
        return direction;
    }

    /**
     * getStart needs at least one start added and getEnd at least two, since they read indexes 0
     * and 1 in addStart order; with fewer, the list throws.
     */
    public AnchorPoint getStart(){
        if(starts == null)
            return null;

        return starts.get(0);
    }

    public AnchorPoint getEnd(){
        if(starts == null)
            return null;
        return starts.get(1);
    }


    public void setDirection(Direction direction){
        this.direction = direction;
    }
}
