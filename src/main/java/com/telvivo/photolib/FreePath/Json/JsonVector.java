package com.telvivo.photolib.FreePath.Json;

/**
 * A segment of a grid layout from the point named start to the point named end.
 */
public class JsonVector {
    public String id;
    public String start;
    public String end;
}
