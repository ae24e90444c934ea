/*
 * Base for named layout points that turn into pixel coordinates inside a given Rect. Ordering,
 * equality and hashing all use only the name, so two points with the same name count as one in
 * sets and maps.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.geometry.PointF2;

import java.util.HashSet;

public abstract class AnchorPoint implements Comparable<AnchorPoint>{

    HashSet<AnchorPoint> links = new HashSet<>();
    public String name;
    public boolean visible = true;

    public abstract PointF2 toPixel(Rect box);

    @Override
    public int compareTo(AnchorPoint o) {
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object other){
        if(!(other instanceof AnchorPoint)){
            return false;
        }

        AnchorPoint oa = (AnchorPoint)other;
        return this == other || this.name.equals(oa.name);
    }

    @Override
    public int hashCode(){
        return name.hashCode();
    }

}
