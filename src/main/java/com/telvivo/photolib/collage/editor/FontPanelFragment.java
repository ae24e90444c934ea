/*
 * Shows a panel with a font preview when its host is a PuzzleActivity, and locks dragging in that
 * activity when the panel's root view is tapped. The view is built only on the first onCreateView
 * call and then returned again on later calls.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;

public class FontPanelFragment extends Fragment {
    private View rootView;
    private void onRootClick(View v){
        // The cast relies on the click listener being attached only when the host was a
        // PuzzleActivity during inflation.
        PuzzleActivity activity = (PuzzleActivity) getActivity();
        activity.setDragLocked(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With any other host, rootView stays null and null is returned as the view.
        if(rootView == null && getActivity() instanceof PuzzleActivity){
            rootView = inflater.inflate(LayoutIds.B0,container,false);
            TextView previewFont = rootView.findViewById(ViewIds.E7);
            // The typeface is loaded from the app's assets once, when the view is first inflated.
            previewFont.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Nunito-Bold.ttf"));
            rootView.setOnClickListener(this::onRootClick);
        }
        return rootView;
    }
}
