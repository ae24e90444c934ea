/*
 * Reads a JSON collage description from the app's assets with Gson and turns each layout into a
 * CollageLayoutModel made of named anchor points, segments between them, polygon frames and
 * draggable border edges. For each layout a name-keyed point map is seeded with the four corners
 * and then filled in a fixed order: fixed points, vectors, points derived from vectors, then
 * frames and move buttons that look points up by name. Each stage resolves names against entries
 * that earlier stages put in the shared maps, so the call order matters. A free-form layout is
 * placed at the front of the returned list.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;

import com.telvivo.photolib.FreePath.Json.JsonCollageLayout;
import com.telvivo.photolib.FreePath.Json.JsonCollageLayoutContainer;
import com.telvivo.photolib.FreePath.Json.JsonFrame;
import com.telvivo.photolib.FreePath.Json.JsonMoveButton;
import com.telvivo.photolib.FreePath.Json.JsonPoint;
import com.telvivo.photolib.FreePath.Json.JsonVector;
import com.telvivo.photolib.FreePath.model.AnchorPoint;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CornerPoint;
import com.telvivo.photolib.FreePath.model.Edge;
import com.telvivo.photolib.FreePath.model.IntersectionPoint;
import com.telvivo.photolib.FreePath.model.Polygon;
import com.telvivo.photolib.FreePath.model.RatioPoint;
import com.telvivo.photolib.FreePath.model.Segment;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class CollageLayoutLoader {

    /**
     * Each JSON layout gets its own point and segment maps, so names resolve only within that
     * layout.
     */
    private ArrayList<CollageLayoutModel> buildLayouts(JsonCollageLayoutContainer container) {
        ArrayList<CollageLayoutModel> layouts = new ArrayList<CollageLayoutModel>();
        for (JsonCollageLayout jsonCollageLayout : container.layoutList) {
            CollageLayoutModel collageLayoutModel = new CollageLayoutModel(
                    CollageLayoutModel.CollageLayoutType.GRID, jsonCollageLayout.id);

            ArrayList<Polygon> polygonList = new ArrayList<>();
            ArrayList<Edge> moveButtons = new ArrayList<Edge>();

            HashMap<String, AnchorPoint> pointMap = new HashMap<>();
            HashSet<AnchorPoint> allCornerPoints = new HashSet<>();

            HashMap<String, Segment> segmentMap = new HashMap<>();
            // Seeds the map with the four corners under their own names, using copy() rather than
            // the constants, so JSON points, vectors and frames can refer to corners by name.
            pointMap.put(CornerPoint.LEFT_TOP.name, CornerPoint.LEFT_TOP.copy());
            pointMap.put(CornerPoint.LEFT_BOTTOM.name, CornerPoint.LEFT_BOTTOM.copy());
            pointMap.put(CornerPoint.RIGHT_TOP.name, CornerPoint.RIGHT_TOP.copy());
            pointMap.put(CornerPoint.RIGHT_BOTTOM.name, CornerPoint.RIGHT_BOTTOM.copy());

            // 已知的点
            buildFixedPoints(jsonCollageLayout, pointMap);
            // Must follow buildFixedPoints so vector ends that name fixed points or corners reuse
            // those objects; any other end name becomes an empty RatioPoint that
            // buildDerivedPoints completes later.
            buildVectors(jsonCollageLayout, pointMap, segmentMap);
            buildDerivedPoints(jsonCollageLayout, pointMap, segmentMap);
            buildFrames(jsonCollageLayout, polygonList, pointMap, allCornerPoints);
            buildMoveButtons(jsonCollageLayout, moveButtons, pointMap);

            // Only points used as a frame vertex reach the model, de-duplicated by the HashSet and
            // then put in their natural order.
            collageLayoutModel.points.addAll(allCornerPoints);
            Collections.sort(collageLayoutModel.points);
            // Segment order follows HashMap iteration, not the order in the JSON.
            collageLayoutModel.segments.addAll(segmentMap.values());
            collageLayoutModel.polygons = polygonList;
            collageLayoutModel.borders = moveButtons;
            layouts.add(collageLayoutModel);
        }
        return layouts;
    }

    /**
     * Each frame becomes a Polygon whose vertices are the named points in the frame's listed
     * order; the frame id becomes its label.
     */
    private void buildFrames(JsonCollageLayout jsonCollageLayout,
                             ArrayList<Polygon> polygonList, HashMap<String, AnchorPoint> pointMap,
                             HashSet<AnchorPoint> allCornerPoints) {
        for (JsonFrame jsonFrame : jsonCollageLayout.frames) {
            Polygon polygon = new Polygon(-1);
            for (Object x : jsonFrame.polygon) {
                AnchorPoint point = pointMap.get(x);
                polygon.addVertex(point);
                allCornerPoints.add(point);
            }
            polygon.setLabel(jsonFrame.id);
            polygonList.add(polygon);
        }
    }

    /**
     * Display points become the edge's start points and moveWith points become its neighbours,
     * both resolved by name through pointMap.
     */
    private void buildMoveButtons(JsonCollageLayout jsonCollageLayout,
                                  ArrayList<Edge> moveButtons, HashMap<String, AnchorPoint> pointMap) {
        for (JsonMoveButton jsonMoveButton : jsonCollageLayout.moveButtons) {
            Edge edge = new Edge();
            edge.name = jsonMoveButton.id;
            for (String key : jsonMoveButton.displayPoints) {
                edge.addStart(pointMap.get(key));
            }
            edge.setDirection(jsonMoveButton.direction);
            for (String key : jsonMoveButton.moveWith) {
                edge.addNeighbor(pointMap.get(key));
            }
            moveButtons.add(edge);
        }
    }

    /**
     * Handles only points defined by vectors: with crossVector set, the point is the intersection
     * of two named segments; with only vector set, it lies on that segment at the given scalar.
     * Points with neither were handled by buildFixedPoints.
     */
    private void buildDerivedPoints(JsonCollageLayout jsonCollageLayout,
                                    HashMap<String, AnchorPoint> pointMap, HashMap<String, Segment> segmentMap) {
        for (JsonPoint jsonPoint : jsonCollageLayout.points) {

            if (jsonPoint.crossVector != null) {
                // Any existing entry under this id is cast to IntersectionPoint and then left as
                // it is.
                IntersectionPoint ends = (IntersectionPoint) pointMap.get(jsonPoint.id);
                if (ends == null) {
                    Segment fromSegment = segmentMap.get(jsonPoint.vector);
                    Segment toSegment = segmentMap.get(jsonPoint.crossVector);
                    ends = new IntersectionPoint(jsonPoint.id, fromSegment, toSegment);
                    pointMap.put(ends.name, ends);
                }
            } else if (jsonPoint.vector != null) {
                RatioPoint point = (RatioPoint) pointMap.get(jsonPoint.id);
                if (point == null) {
                    Segment fromSegment = segmentMap.get(jsonPoint.vector);
                    point = new RatioPoint(jsonPoint.id, fromSegment, jsonPoint.scalar, jsonPoint.isMovable());
                    pointMap.put(point.name, point);
                } else {
                    // The placeholder RatioPoint made by buildVectors is completed in place, so
                    // the segment that already holds it sees the final position.
                    point.setSegment(segmentMap.get(jsonPoint.vector), jsonPoint.scalar);
                }
            }
        }
    }

    private void buildFixedPoints(JsonCollageLayout jsonCollageLayout,
                                  HashMap<String, AnchorPoint> pointMap) {
        for (JsonPoint jsonPoint : jsonCollageLayout.points) {
            // Points tied to a vector are built later from segments; a fixed point with a corner's
            // name replaces that corner copy.
            if (jsonPoint.vector != null) continue;

            CornerPoint tempCornerPoint = new CornerPoint(jsonPoint.id, jsonPoint.x, jsonPoint.y, jsonPoint.isMovable());
            pointMap.put(jsonPoint.id, tempCornerPoint);
        }
    }

    /**
     * Turns each JSON vector into a named Segment between two points looked up by name, creating a
     * placeholder RatioPoint for an end not yet in the map.
     */
    private void buildVectors(JsonCollageLayout jsonCollageLayout,
                              HashMap<String, AnchorPoint> pointMap, HashMap<String, Segment> segmentMap) {
        for (JsonVector jsonVector : jsonCollageLayout.vectors) {
            AnchorPoint start = pointMap.get(jsonVector.start);
            if (start == null) {
                start = new RatioPoint(jsonVector.start);
                pointMap.put(start.name, start);
            }

            AnchorPoint end = pointMap.get(jsonVector.end);
            if (end == null) {
                end = new RatioPoint(jsonVector.end);
                pointMap.put(end.name, end);
            }

            Segment segment = new Segment(start, end);
            segment.name = jsonVector.id;
            segmentMap.put(segment.name, segment);
        }

    }

    /**
     * Returns null when the asset cannot be opened or read; otherwise the grid layouts with the
     * free layout at index 0.
     */
    public ArrayList<CollageLayoutModel> loadLayouts(Context context) {
        InputStream is = null;

        ArrayList<CollageLayoutModel> layouts = null;
        try {
            is = context.getResources().getAssets().open("collagelist.json");
            Reader reader = new InputStreamReader(is);

            JsonCollageLayoutContainer layoutContainer = readContainer(reader);
            layouts = buildLayouts(layoutContainer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The free layout is inserted at index 0, so grid layouts start at index 1.
        if (layouts != null) {
            layouts.add(0, new CollageLayoutModel(
                    CollageLayoutModel.CollageLayoutType.FREE, "free"));
        }

        return layouts;
    }

    JsonCollageLayoutContainer readContainer(Reader reader) {
        return parseContainer(reader);
    }

    JsonCollageLayoutContainer parseContainer(Reader reader) {
        Gson gson = new Gson();

        JsonCollageLayoutContainer container = null;

        try {
            // Exceptions thrown by Gson are not caught here; the finally block still closes the
            // reader, which also closes the asset stream it wraps.
            container = gson.fromJson(reader, JsonCollageLayoutContainer.class);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return container;
    }


}
