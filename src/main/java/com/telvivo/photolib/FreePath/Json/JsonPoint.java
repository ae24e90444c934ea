package com.telvivo.photolib.FreePath.Json;

/**
 * A point of a grid layout. Without a vector it is fixed at (x, y), given as fractions of the
 * canvas. With a vector it lies on that vector at scalar (0..1 from its start); with a crossVector
 * too it is where the two vectors cross.
 */
public class JsonPoint {
    public String id;
    public float x;
    public float y;
    public String vector;
    public String crossVector;
    public float scalar;
    public boolean movable;

    public boolean isMovable() {
        return movable;
    }
}
