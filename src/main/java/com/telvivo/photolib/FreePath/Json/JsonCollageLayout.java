package com.telvivo.photolib.FreePath.Json;

import java.util.ArrayList;

/**
 * One grid layout of collagelist.json. Points are fixed (x, y in 0..1 of the canvas) or lie on a
 * vector; vectors join two points; frames are the photo cells, each a polygon of point ids; move
 * buttons are the draggable dividers.
 */
public class JsonCollageLayout {
    public String id;
    public ArrayList<JsonPoint> points = new ArrayList<>();
    public ArrayList<JsonVector> vectors = new ArrayList<>();
    public ArrayList<JsonFrame> frames = new ArrayList<>();
    public ArrayList<JsonMoveButton> moveButtons = new ArrayList<>();
}
