package com.telvivo.photolib.FreePath.Json;

import java.util.ArrayList;

/**
 * A photo cell of a grid layout: the ids of its corner points, in drawing order.
 */
public class JsonFrame {
    public String id;
    public ArrayList<String> polygon = new ArrayList<>();
}
