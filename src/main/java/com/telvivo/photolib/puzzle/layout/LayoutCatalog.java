package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.collage.PuzzleLayouts;
import com.telvivo.photolib.puzzle.PuzzleHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The puzzle layouts of each photo count (2 to 9). A layout is rows or columns of cells: first
 * every split into rows (or columns) of at most four cells with equal shares, then the two-row
 * and two-column splits at one third and two thirds. The layout picker's position blocks expect
 * 6, 6, 8, 17, 12, 9, 11 and 8 themes for 2 to 9 photos.
 */
public class LayoutCatalog {

    private static final int[] THEME_COUNTS = {6, 6, 8, 17, 12, 9, 11, 8};

    private static final Map<Integer, List<float[][]>> THEMES = new LinkedHashMap<>();

    public static int getThemeCount(int pieces) {
        return THEME_COUNTS[pieces - 2];
    }

    public static List<PuzzleHolder> getLayouts(int pieces) {
        List<PuzzleHolder> layouts = new ArrayList<>();
        for (int theme = 0; theme < getThemeCount(pieces); theme++) {
            layouts.add(PuzzleLayouts.createLayout(pieces, theme));
        }
        return layouts;
    }

    /**
     * The cells of theme (0 based) for the given photo count; a theme past the last gives the
     * first.
     */
    static synchronized float[][] getCells(int pieces, int theme) {
        List<float[][]> themes = THEMES.get(pieces);
        if (themes == null) {
            themes = buildThemes(pieces);
            THEMES.put(pieces, themes);
        }
        if (theme < 0 || theme >= themes.size()) {
            theme = 0;
        }
        return themes.get(theme);
    }

    private static List<float[][]> buildThemes(int pieces) {
        int wanted = getThemeCount(pieces);
        Map<String, float[][]> found = new LinkedHashMap<>();
        List<int[]> splits = new ArrayList<>();
        collectSplits(pieces, new ArrayList<Integer>(), splits);
        for (int[] split : splits) {
            add(found, grid(true, split, null));
            add(found, grid(false, split, null));
        }
        float third = 1f / 3f;
        float[][] weights = {{third, 1f - third}, {1f - third, third}};
        for (int[] split : splits) {
            if (split.length != 2) {
                continue;
            }
            for (float[] w : weights) {
                add(found, grid(true, split, w));
                add(found, grid(false, split, w));
            }
        }
        List<float[][]> themes = new ArrayList<>(found.values());
        return themes.subList(0, Math.min(wanted, themes.size()));
    }

    private static float[][] grid(boolean rows, int[] counts, float[] weights) {
        return PuzzleHolder.grid(rows, counts, weights);
    }

    /**
     * Every way to split the photos into one to four rows of one to four cells, shortest first.
     */
    private static void collectSplits(int left, List<Integer> current, List<int[]> out) {
        List<int[]> all = new ArrayList<>();
        collect(left, current, all);
        for (int length = 1; length <= 4; length++) {
            for (int[] split : all) {
                if (split.length == length) {
                    out.add(split);
                }
            }
        }
    }

    private static void collect(int left, List<Integer> current, List<int[]> out) {
        if (left == 0) {
            int[] split = new int[current.size()];
            for (int i = 0; i < split.length; i++) {
                split[i] = current.get(i);
            }
            out.add(split);
            return;
        }
        if (current.size() == 4) {
            return;
        }
        for (int n = 1; n <= Math.min(4, left); n++) {
            current.add(n);
            collect(left - n, current, out);
            current.remove(current.size() - 1);
        }
    }

    private static void add(Map<String, float[][]> found, float[][] cells) {
        List<String> keys = new ArrayList<>();
        for (float[] c : cells) {
            keys.add(String.format(Locale.US, "%.3f,%.3f,%.3f,%.3f", c[0], c[1], c[2], c[3]));
        }
        java.util.Collections.sort(keys);
        String key = keys.toString();
        if (!found.containsKey(key)) {
            found.put(key, cells);
        }
    }
}
