/*
 * Holds one list of selected paths in a static field, shared across the whole process.
 * setSelectedPaths replaces the list, so references obtained earlier keep pointing at the old
 * list.
 */
package com.image.singleselector.entry;

import java.util.ArrayList;

public class SelectedPaths {
    public static ArrayList<String> selectedPaths = new ArrayList<>();

    public static ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public static void setSelectedPaths(ArrayList<String> selectedPaths) {
        SelectedPaths.selectedPaths = selectedPaths;
    }
}
