package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.media.MediaLoader;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.VideoAdapter;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.image.singleselector.entry.Video;

import java.util.ArrayList;

/**
 * Grid of videos, three per row, filled once MediaLoader delivers the list.
 */
public class VideoPickerFragment extends Fragment {
    private VideoAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         Loads the videos; the callback receives the loaded list and refreshes the grid
         on the main thread
         */
        MediaLoader.loadVideos(getContext(), new MediaLoader.VideosCallback() {
            @Override
            public void onLoaded(ArrayList<Video> videos) {
                // adapter is created in onCreateView, so it must exist before this callback fires.
                // The list is handed over and the change notified on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    adapter.setVideos(videos);
                    refreshAdapter();
                });
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*
         Creates grid to render videos (with grid layout)
         */

        View view = inflater.inflate(LayoutIds.Y0, container, false);

        RecyclerView list = view.findViewById(ViewIds.ed);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Zero spacing between grid cells.
        list.addItemDecoration(new SpacingItemDecoration(0));

        adapter = new VideoAdapter(getContext());
        list.setAdapter(adapter);

        return view;
    }

}
