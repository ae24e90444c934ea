package com.telvivo.photolib.FreePath.Json;

import java.util.ArrayList;

/**
 * The root of collagelist.json: the list of grid layouts, read by CollageLayoutLoader with Gson.
 */
public class JsonCollageLayoutContainer {
    public ArrayList<JsonCollageLayout> layoutList = new ArrayList<>();
}
