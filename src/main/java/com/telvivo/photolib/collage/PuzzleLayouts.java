/*
 * Builds collage layout lists and single layouts for the puzzle feature. The two list methods
 * gather whatever LayoutCatalog.getLayouts returns for a fixed range of arguments into a new
 * ArrayList. createLayout maps a numeric style id to one of nine layout classes, each built with
 * the given piece count.
 */
package com.telvivo.photolib.collage;

import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.telvivo.photolib.puzzle.layout.LayoutCatalog;
import com.telvivo.photolib.puzzle.layout.StyleEightLayout;
import com.telvivo.photolib.puzzle.layout.StyleFiveLayout;
import com.telvivo.photolib.puzzle.layout.StyleFourLayout;
import com.telvivo.photolib.puzzle.layout.StyleNineLayout;
import com.telvivo.photolib.puzzle.layout.StyleOneLayout;
import com.telvivo.photolib.puzzle.layout.StyleSevenLayout;
import com.telvivo.photolib.puzzle.layout.StyleSixLayout;
import com.telvivo.photolib.puzzle.layout.StyleThreeLayout;
import com.telvivo.photolib.puzzle.layout.StyleTwoLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayouts {

    /**
     * Return PuzzleLayouts list of all possibility.
     *
     * @return PuzzleLayouts list
     */
    public static List<PuzzleHolder> getAllLayouts() {
        // A fresh list is built on every call, so the caller owns it and may add or remove
        // entries. The catalog is queried in ascending order from 2 to 9, and each group is
        // appended after the one before it.
        List<PuzzleHolder> suggestedPuzzleLayouts = new ArrayList<>();
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(2));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(3));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(4));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(5));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(6));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(7));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(8));
        suggestedPuzzleLayouts.addAll(LayoutCatalog.getLayouts(9));
        return suggestedPuzzleLayouts;
    }

    /**
     * Return a PuzzleLayout instance
     *
     * @param puzzleLayoutId    layout id
     * @param pieceCounts the count of photo pieces
     * @return PuzzleLayout
     */
    public static PuzzleHolder createLayout(int puzzleLayoutId, int pieceCounts) {
        PuzzleHolder layout =null;
        // Ids 1 through 9 each select one style class; for example createLayout(4, 3) returns new
        // StyleFourLayout(3).
        switch (puzzleLayoutId) {
            case 1:
                layout = new StyleOneLayout(pieceCounts);
                break;
            case 2:
                layout = new StyleTwoLayout(pieceCounts);
                break;
            case 3:
                layout = new StyleThreeLayout(pieceCounts);
                break;
            case 4:
                layout = new StyleFourLayout(pieceCounts);
                break;
            case 5:
                layout = new StyleFiveLayout(pieceCounts);
                break;
            case 6:
                layout = new StyleSixLayout(pieceCounts);
                break;
            case 7:
                layout = new StyleSevenLayout(pieceCounts);
                break;
            case 8:
                layout = new StyleEightLayout(pieceCounts);
                break;
            case 9:
                layout = new StyleNineLayout(pieceCounts);
                break;
        }
        // Any id outside 1–9, such as 0 or 12, leaves layout null after the switch and falls back
        // to StyleOneLayout, so the method never returns null.
        if(layout==null) layout = new StyleOneLayout(pieceCounts);
        return layout;
    }

    /**
     * Return the basic PuzzleLayouts list.
     *
     * @return PuzzleLayouts list
     */
    public static List<PuzzleHolder> getBasicLayouts() {
        // Covers only arguments 2, 3 and 4, the first three groups that getAllLayouts also
        // requests; each call returns a new list.
        List<PuzzleHolder> basicLayouts = new ArrayList<>();
        basicLayouts.addAll(LayoutCatalog.getLayouts(2));
        basicLayouts.addAll(LayoutCatalog.getLayouts(3));
        basicLayouts.addAll(LayoutCatalog.getLayouts(4));
        return basicLayouts;
    }

}
