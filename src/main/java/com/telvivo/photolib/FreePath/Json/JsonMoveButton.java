package com.telvivo.photolib.FreePath.Json;

import java.util.ArrayList;

/**
 * A draggable divider of a grid layout: the points its handle sits between (displayPoints), the
 * way it moves, and the points that move with it.
 */
public class JsonMoveButton {
    public String id;
    public ArrayList<String> displayPoints = new ArrayList<>();
    public Direction direction;
    public ArrayList<String> moveWith = new ArrayList<>();
}
