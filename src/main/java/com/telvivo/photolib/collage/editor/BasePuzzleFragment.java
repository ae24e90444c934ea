/*
 * Base class for puzzle editor fragments that caches the host activity as a PuzzleActivity once
 * the activity has been created.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.collage.PuzzleActivity;

public abstract class BasePuzzleFragment extends Fragment {
    protected PuzzleActivity puzzleActivity;

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getPuzzleActivity();
    }

    /**
     * Casts getActivity() on first use and returns the cached reference after that; the cast
     * throws if the host is not a PuzzleActivity.
     */
    protected PuzzleActivity getPuzzleActivity() {
        if (this.puzzleActivity == null) {
            this.puzzleActivity = (PuzzleActivity) getActivity();
        }
        return this.puzzleActivity;
    }
}
