/*
 * Static helpers that trim lists of collage layouts and turn a layout's polygons into paths or
 * bounding boxes for a given pixel rectangle. Each path is built fresh from Polygon.toPath for the
 * bounds passed in.
 */
package com.telvivo.photolib.FreePath.geometry;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.Polygon;

import java.util.ArrayList;
import java.util.List;

public class CollageLayoutModelUtil {

    /**
     * Copies elements 1 through 24, which is 24 layouts, so the list needs at least 25 entries or
     * get throws; a null list yields an empty result.
     */
    public static List<CollageLayoutModel> getLayoutsSkipFirst(List<CollageLayoutModel> layoutModels){
        ArrayList<CollageLayoutModel> out = new ArrayList<CollageLayoutModel>();
        if (layoutModels != null) {
            for (int i = 1; i < 25; i++) {
                out.add(layoutModels.get(i));
            }
        }
        return out;
    }

    /**
     * Copies every element after the first; a null, empty or one-element list yields an empty
     * result.
     */
    public static List<CollageLayoutModel> skipFirst(List<CollageLayoutModel> layoutModels){
        ArrayList<CollageLayoutModel> out = new ArrayList<CollageLayoutModel>();
        if (layoutModels != null) {
            for (int i = 1; i < layoutModels.size(); i++) {
                out.add(layoutModels.get(i));
            }
        }
        return out;
    }

    public static RectF getPieceBounds(Polygon poly, Rect bounds){
        RectF pathBounds = new RectF();
        Path path = poly.toPath(bounds);
        path.computeBounds(pathBounds, true);
        return pathBounds;
    }

    /**
     * Appends to outPathsList without clearing it, one path per polygon in polygon order; a null
     * model is logged and leaves the list unchanged.
     */
    public static void collectPaths(List<Path> outPathsList, CollageLayoutModel collageLayoutModel,
                                    Rect bounds){
        if (collageLayoutModel == null) {
            ConfigFlags.logMessage("CollageLayoutModelUtil", "参数collageLayoutModel = null");
            return;
        }

        ArrayList<Polygon> polygons = collageLayoutModel.polygons;
        for(int i = 0; i < polygons.size(); i++){
            Polygon polygon = polygons.get(i);
            Path polygonPath = polygon.toPath(bounds);
            outPathsList.add(polygonPath);
        }
    }



}
